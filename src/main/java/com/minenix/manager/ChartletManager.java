/*
 * Loads chartlets either by one id or grouped by key for a type, using POST requests on the lazily
 * set shared queue. The two calls treat missing data differently. The by-id call reports
 * onErrorResponse(null). The list call replaces a null or empty map with a new empty HashMap, so a
 * successful callback always receives a non-null map.
 */
package com.minenix.manager;

import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.Chartlet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChartletManager {

	private static RequestQueue requestQueue ;
	
	public interface OnGetChartletListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetChartletList(Map<String, List<Chartlet>> chartletMap);
	}
	public interface OnGetChartletListener{
		public void onErrorResponse(VolleyError error);
		public void onGetChartlet(Chartlet chartlet);
	}
	
	
	/**
	 * The single id goes under the key ids; the reply is still parsed as a list, and only its
	 * first element is used.
	 */
	public static void getChartletById(long ids ,final OnGetChartletListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/chartlet/getByIds",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("ChartletManager", "getChartletById ---------------- response : " + response);
						List<Chartlet> chartlet = ResponseParserHelper.getDataList(Chartlet.class, response);
						// An empty list is handled like a parse failure. The return stops get(0)
						// from throwing IndexOutOfBoundsException on an empty list.
						if(chartlet == null || chartlet.size() == 0 ){
							listener.onErrorResponse(null);
							return;
						}
						listener.onGetChartlet(chartlet.get(0));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		Map<String, String> map = new HashMap<>();
		map.put("ids", ids + "");
		request.addParams(map);
		requestQueue.add(request);
	}
	
	public static void getChartletList(int type ,final OnGetChartletListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/chartlet/listByType",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("ChartletManager", "getChartletList ---------------- response : " + response);
						Map<String, List<Chartlet>> chartlet = ResponseParserHelper.getChartletProducts(response);
						// Because a fresh empty map is substituted, listeners can iterate without
						// a null check, but they cannot tell an empty reply from an unparseable
						// one.
						if(chartlet == null || chartlet.isEmpty()){
							listener.onGetChartletList(new HashMap<String, List<Chartlet>>());
						}else {
							listener.onGetChartletList(chartlet);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<>();
		// The type is sent as decimal text and is not validated here.
		map.put("type", "" + type);
		request.addParams(map);
		requestQueue.add(request);
	}
	
	
}
