/*
 * Requests attitude entries with the fixed parameter type=2, then hands the parsed list and a max
 * id read from the response to a listener. A response whose list cannot be parsed also goes to
 * onErrorResponse, through an error created here, so that callback covers both transport errors
 * and unusable responses.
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
import com.minenix.model.Attitude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AttitudeManager {

	private static RequestQueue requestQueue ;
	
	public interface OnGetAttitudeListListener{
		public void onErrorResponse(VolleyError error);
		public void getAttitudeList(List<Attitude> attitude, String newMaxId);
	}
	
	public static void getAttitudeList(final OnGetAttitudeListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/star/find",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("AttitudeManager", "getAttitudeList ---------------- response : " + response);
						List<Attitude> attitude = ResponseParserHelper.getAttitudeList(response);
						// The max id is read before the list is checked, but it reaches the
						// listener only when the list is non-null. It is passed on exactly as
						// parsed.
						String newMaxId = ResponseParserHelper.getMaxId(response);
						Log.i("AttitudeManager", "getAttitudeList ---------------- newMaxId : " + newMaxId);
						
						// Unlike the campaign, comment and font managers, this path passes a
						// non-null VolleyError carrying a message. The return stops
						// getAttitudeList from being called with a null list.
						if(attitude == null){
							listener.onErrorResponse(new VolleyError("no attitude list in response"));
							return;
						}
						
						listener.getAttitudeList(attitude, newMaxId);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestErrorHelper.onNetworkConnectError();
						listener.onErrorResponse(error);
					}
				});
		
		Map<String, String> map = new HashMap<>();
		// The type is always the literal "2", because callers have no way to pick another value
		// through this method.
		map.put("type", "2");
		request.addParams(map);
		requestQueue.add(request);
		
	}
	
	
}
