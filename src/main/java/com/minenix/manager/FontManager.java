/*
 * Fetches fonts using a minId cursor and returns the parsed fonts together with the cursor read
 * from the response. It uses the lazily set shared queue. A null parse result gives
 * onErrorResponse(null), and a transport error passes through the shared network-error helper
 * before reaching the listener.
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
import com.minenix.model.Font;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FontManager {

	
	private static RequestQueue requestQueue ;
	
	public interface OnGetFontListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetFontList(List<Font> fontList, String minId);
	}
	
	public static void getFontList(String minId ,final OnGetFontListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/font/list",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("FontManager", "getFontList ---------------- response : " + response);
						List<Font> font = ResponseParserHelper.getFontProducts(response);
						if(font == null){
							listener.onErrorResponse(null);
						}else {
							// The cursor is read only when the font list parsed, so it always
							// arrives together with a non-null list.
							String newMinId = ResponseParserHelper.getMinId(response);
							Log.i("FontManager", "newMinId : " + newMinId);
							listener.onGetFontList(font,newMinId);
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
		// minId is sent exactly as the caller passed it; nothing here checks it for null or
		// format.
		map.put("minId", minId);
		request.addParams(map);
		requestQueue.add(request);
	}
	
	
	
}
