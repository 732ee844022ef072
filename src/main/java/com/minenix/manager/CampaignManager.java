/*
 * Wraps the campaign POST calls: campaign lists, a campaign's products, its detail, and a rank
 * list. Each method lazily takes the shared request queue, builds a response and error listener
 * pair, adds any form parameters and enqueues the request. Its own listener interface then
 * receives either the parsed result or an error. When parsing yields null, onErrorResponse is
 * called with null, while transport errors pass the real VolleyError after the shared
 * network-error helper runs, so listeners must accept a null error. The detail call also stores a
 * server-to-device clock offset on the returned campaign.
 */
package com.minenix.manager;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.CampaignHelper;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.Campaign;
import com.minenix.model.HomeTopicListModel;
import com.minenix.model.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CampaignManager {
	
	/**
	 * Shared by every method here and set from the application context on first use.
	 */
	private static RequestQueue requestQueue ;
	
	/**
	 * Each interface below pairs with one request method. In every one of them, onErrorResponse
	 * may receive null when the response parsed to nothing.
	 */
	public interface OnGetCampaignListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetCampaignList(List<Campaign> campaignList);
	}
	
	public interface OnGetCampaignProductListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetCampaignProductList(List<Product> campaignProductList);
	}
	
	public interface OnGetHomeCampaignProductListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetCampaignProductList(List<HomeTopicListModel> models);
	}
	
	public interface OnGetCapaignDetailListener{
		public void onErrorResponse(VolleyError error);
		void onGetCapaignDetail(Campaign campaign);
	}
	public interface OnGetMyRank{
		public void onErrorResponse(VolleyError error);
		public void onGetProductList(List<Product> productList);
	}
	
	/**
	 * pn and ps are sent as decimal text without range checks, so zero or negative values reach
	 * the server unchanged.
	 */
	public static void getCampaignList(int pn, int ps, final OnGetCampaignListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/activity/list",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CampaignManager", "getCampainList ---------------- response : " + response);
						List<Campaign> campainList = ResponseParserHelper.getCampainList(response);
						if(campainList == null){
							// A null error marks a parse failure, so a listener that reads error
							// details must check for null first.
							listener.onErrorResponse(null);
						}else {
							listener.onGetCampaignList(campainList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("pn", pn+"");
		map.put("ps", ps+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}
	
	/**
	 * 获取活动首页  活动图片 列表
	 * @param listener
	 */
	public static void getHomeCampaignProductList( final OnGetHomeCampaignProductListListener listener){
		// No form parameters are added for this call; only the queue setup and listeners are
		// built.
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/activity/homeList",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CampaignManager", "getHomeCampaignProductList ---------------- response : " + response);
						// The parsed elements are HomeTopicListModel objects, not products, even
						// though the listener method shares its name with the product-list
						// interface.
						List<HomeTopicListModel> productList = ResponseParserHelper.getHomeTopicListModels(response);
						if(productList == null){
							listener.onErrorResponse(null);
						}else {
							listener.onGetCampaignProductList(productList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		requestQueue.add(request);
		
	}

	/**
	 * The campaign id is sent under the key activityId together with pn, and no page size is sent,
	 * unlike getCampaignList.
	 */
	public static void getCampaignProductList(int pn, long campaignId,
			final OnGetCampaignProductListListener listener) {
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/activity/opus",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CampainManager", "getCampaignProductList ---------------- response : " + response);
						// The generic item parser is used with Product.class; a null result, not
						// an empty list, is the only case treated as an error.
						List<Product> productList = ResponseParserHelper.getItemList(Product.class, response);
						if(productList == null){
							listener.onErrorResponse(null);
						}else {
							listener.onGetCampaignProductList(productList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("pn", pn+"");
		map.put("activityId", campaignId+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}
	
	public static void getCampaignDetail(long campaignId, final OnGetCapaignDetailListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/activity/detail",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CampaignManager", "getCampaignDetail ---------------- response : " + response);
						// The detail is parsed as one object rather than a list, and a null object
						// ends the callback before the clock offset is computed.
						Campaign campaign = ResponseParserHelper.getDataObj(Campaign.class, response);
						if(campaign == null){
							listener.onErrorResponse(null);
							return;
						}
						
						// 计算时间差,用于计算活动剩余时间
						long lap = CampaignHelper.stringToLong(campaign.getSystemTime()) - (System.currentTimeMillis()/1000);
						// The device time is truncated to whole seconds, so systemTime must also
						// be in seconds for lap to make sense. For example, systemTime "1000100"
						// with currentTimeMillis 1000000500 gives 1000000 s, so lap = 100, meaning
						// the server clock reads 100 s ahead.
						campaign.setTimeLap(lap);
						
						listener.onGetCapaignDetail(campaign);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", campaignId+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}

	
	/**
	 * Sends activityId and pn under the same keys as getCampaignProductList, and parses the reply
	 * the same way.
	 */
	public static void getMyRank(int pn, long activityid, final OnGetMyRank listener) {
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/activity/myRank",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CampaignManager", "getMyRank ---------------- response : " + response);
						List<Product> productList = ResponseParserHelper.getItemList(Product.class, response);
						if(productList == null){
							listener.onErrorResponse(null);
						}else {
							listener.onGetProductList(productList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("activityId", activityid+"");
		map.put("pn", pn+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}
	
}
