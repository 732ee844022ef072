/*
 * Fetches the list of columns and, for one column, a page of its works, then hands the parsed
 * results to listeners supplied by the caller. Both methods share one request queue, taken from
 * AppCtx on first use. If parsing yields no list, onErrorResponse is called with null. A network
 * failure also runs RequestErrorHelper's connection-error handling and passes the VolleyError on.
 * A null error therefore marks an unusable reply rather than a lost connection.
 */
package com.minenix.manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.Mark;
import com.minenix.model.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MarkManager {

	/**
	 * Filled by whichever method runs first and reused by both after that.
	 */
	private static RequestQueue requestQueue = null;

	public static void getMarkList(String minId, final OnGetMarkListListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/wowcolumn/list", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MarkList", "MarkList" + " ---------------- response : " + response);
				List<Mark> jsonDataList = ResponseParserHelper.getItemList(Mark.class, response);
				// A null list means the reply could not be parsed into Mark items. An empty list
				// still counts as success.
				if (jsonDataList == null){
					listener.onErrorResponse(null);
					return;
				}
				listener.getMarkList(jsonDataList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.onErrorResponse(error);
			}
		});
		// Sent as an empty map, so the column list request carries no filters.
		Map<String, String> params = new HashMap<String, String>();
		request.addParams(params);
		requestQueue.add(request);
	}
	
	public static void getMarkDetailList(final String minId, long markId, final OnGetMarkDetailListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/wowcolumn/opus", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MarkDetail", "MarkDetail" + " ---------------- response : " + response);
				List<Product> jsonDataList = ResponseParserHelper.getItemList(Product.class, response);
				if (jsonDataList == null){
					listener.onErrorResponse(null);
					return;
				}
				// The minId read from this reply goes to the listener, so the caller can pass it
				// back as minId to fetch the next page.
				String newMinId = ResponseParserHelper.getMinId(response);
				Log.i("CampainManager", "newMinId : " + newMinId);
				listener.getMarkDetailList(jsonDataList, newMinId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.onErrorResponse(error);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("minId", minId);
		// The numeric id is sent as text; for example, 42 becomes "42".
		params.put("wowcolumnId", "" + markId);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	public interface OnGetMarkListListener{
		public void getMarkList(List<Mark> markList);
		public void onErrorResponse(VolleyError error);
	}
	
	public interface OnGetMarkDetailListener{
		public void getMarkDetailList(List<Product> productList, String newMinId);
		public void onErrorResponse(VolleyError error);
	}
	
}
