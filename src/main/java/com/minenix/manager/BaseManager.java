/*
 * Provides two shared request helpers. One is a generic POST that reduces any response to success
 * or failure. The other fetches configuration and parses it into a map of sort lists. Both lazily
 * obtain the app-wide request queue, attach form parameters and enqueue the request, and results
 * arrive only through listener callbacks. LabelManager builds parameter maps and hands them to
 * successRequest.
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
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.Sort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseManager {

	private static RequestQueue requestQueue ;
	/**
	 * The listener may be null, because both paths check it before calling. A transport error and
	 * a server reply that isSuccessed rejects both end in onFailed, and the VolleyError itself is
	 * not passed on. The map and url are used exactly as given.
	 */
	public static void successRequest(Map<String, String> map, String url ,final ProductManager.OnGetSucceedListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, url,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("BaseManager", "successRequest ---------------- response : " + response);
						boolean b = ResponseParserHelper.isSuccessed(response);

						if (listener != null) {
							if(b){
								listener.onSuccess();
							}else{
								listener.onFailed();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						if (listener != null) {
							listener.onFailed();
						}
					}
				});
		
		request.addParams(map);
		requestQueue.add(request);
	}
	
	
	public interface OnGetSortListener{
		void getSortListener(Map<String, List<Sort>> map);
		void errorResponse();
	}
	
	public static void getSort(final OnGetSortListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/common/initConfig",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("BaseManager", "getSort ---------------- response : " + response);
						Map<String , List<Sort>> map = ResponseParserHelper.getSort(response);
						// When parsing yields null, neither callback runs, so the listener
						// receives nothing for that request.
						if(map != null){
							listener.getSortListener(map);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// This error path skips the shared network-error helper and only notifies
						// the listener.
						listener.errorResponse();
					}
				});
		HashMap<String, String> hashMap = new HashMap<String,String>();
		// Appending to "" turns the stored tip message id into the text form the parameter map
		// requires.
		hashMap.put("tipMessageId", SharedPreferencesHelper.getTipMessageId() + "");
		request.addParams(hashMap);
		requestQueue.add(request);
	}
	
	
}
