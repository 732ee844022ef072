/*
 * Fetches a single advertisement with a POST request and reports it to a listener the caller
 * supplies. The request queue is taken from the app context on the first call and reused
 * afterwards. The response is parsed into a list, and only its first element is passed on.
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
import com.minenix.model.Advertisement;

import java.util.List;

import org.json.JSONObject;

public class AdvertisementManager {

	/**
	 * Null until the first request, then set from the application context and reused by later
	 * calls of this class.
	 */
	private static RequestQueue requestQueue ;
	
	public interface OnGetAdvertisementListener{
		public void onErrorResponse(VolleyError error);
		public void getAd(Advertisement ad);
	}
	
	
	public static void getAdvertisement(final OnGetAdvertisementListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/ad/get",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("AdvertisementManager", "getAdvertisement ---------------- response : " + response);
						List<Advertisement> ad = ResponseParserHelper.getDataList(Advertisement.class, response);
						// A missing or empty parsed list produces getAd(null), not an error, so
						// callers must read a null ad as "no advertisement".
						if(ad == null || ad.size() == 0){
							listener.getAd(null);
						}else{
							listener.getAd(ad.get(0));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures go through the shared network-error helper first,
						// then reach the listener with the original error.
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		requestQueue.add(request);
	}
	
	
}
