/*
 * Lists labels for a user and opus, and changes label state. The list call builds its own request
 * on a lazily set shared queue. The other three methods only assemble a parameter map and pass it,
 * with an endpoint and the listener, to BaseManager.successRequest, so that helper decides success
 * or failure and tolerates a null listener.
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
import com.minenix.manager.ProductManager.OnGetSucceedListener;
import com.minenix.model.Label;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LabelManager {

	public interface OnGetLabelListListener{
		public void onErrorResponse(VolleyError error);
		public void onGetLabelList(List<Label> labelList);
	}
	
	private static RequestQueue requestQueue ;
	
	/**
	 * All four numbers are sent as decimal text without validation; a null parse result reaches
	 * the listener as onErrorResponse(null).
	 */
	public static void getLabelList(int pn, int ps, long userId, long opusId, final OnGetLabelListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/opus/label/my",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("LabelManager", "getLabelList ---------------- response : " + response);
						
						List<Label> labels = ResponseParserHelper.getDataList(Label.class, response);
						if(labels == null){
							listener.onErrorResponse(null);
						}else{
							listener.onGetLabelList(labels);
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
		map.put("userId", userId + "");
		map.put("opusId", opusId + "");
		request.addParams(map);
		
		requestQueue.add(request);
	}
	 
	
	/**
	 * tagControl is sent under the key labelControl alongside the opus id.
	 */
	public static void setLabelLimit(final int tagControl, long id, final OnGetSucceedListener listener){
		
		Map<String, String> map = new HashMap<>();
		map.put("id", id + "");
		map.put("labelControl", tagControl + "");
		
		BaseManager.successRequest(map, "http://server.example/api/opus/setLabelControl", listener);
	}
	
	/**
	 * Posts to the same endpoint as deleteLabels, but with the single id under the key id rather
	 * than ids.
	 */
	public static void deleteLabel(long id, final OnGetSucceedListener listener){
		
		Map<String, String> map = new HashMap<>();
		map.put("id", id + "");
		BaseManager.successRequest(map, "http://server.example/api/opus/label/cancel", listener);
	}
	
	
	
	public static void deleteLabels(List<Label> labels, final OnGetSucceedListener listener){
		// A null or empty list returns before any request is made, and the listener is not called
		// in that case.
		if(labels == null ){
			return;
		}
		if(labels.size() == 0){
			return;
		}
		
		Map<String, String> map = new HashMap<>();
		String ids = "";
		for (int i = 0 ; i < labels.size() ; i ++) {
			ids += labels.get(i).getId() + ",";
		}
		// Drops the trailing comma. For example, labels with ids 3 and 7 build "3,7," which
		// becomes "3,7". The empty-list check guarantees at least one comma, so the end index is
		// never negative.
		ids = ids.substring(0, ids.length() - 1);
		map.put("ids", ids + "");
		BaseManager.successRequest(map, "http://server.example/api/opus/label/cancel", listener);
	}
}
