/*
 * Fetches comments for an opus through two overloads that call the same endpoint. One pages by a
 * minId cursor and returns the next cursor read from the response. The other asks for ps items and
 * always reports "-1" as the cursor. Both parse the data list as Comment, turn a null result into
 * onErrorResponse(null), and send network errors through the shared helper before the listener.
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
import com.minenix.model.Comment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentManager {

	/**
	 * 自定义接口类 用来解决ui 与 model的交流问题
	 */
	public interface OnGetCommentListListener {
		public void onErrorResponse(VolleyError error);
		public void onGetComment(List<Comment> commentList, String minId);
	}
	
	/**
	 * Set from the application context the first time either overload runs, then shared by both.
	 */
	private static RequestQueue requestQueue ;
	
	/**
	 * minId is forwarded unchanged as the cursor for this page; the cursor for the next page comes
	 * from the reply.
	 */
	public static void getCommentList(long opusId, String minId, final OnGetCommentListListener listener){
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/opus/comment/detail",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CommentManager", "getCommentList ---------------- response : " + response);
						List<Comment> comments = ResponseParserHelper.getDataList(Comment.class, response);
						if(comments == null){
							listener.onErrorResponse(null);
						}else {
							// The new cursor is read only after the list parsed, so the listener
							// never gets a cursor without its comments.
							String newMinId = ResponseParserHelper.getMinId(response);
							Log.i("CommentManager", "newMinId : " + newMinId);
							listener.onGetComment(comments, newMinId);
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
		map.put("minId", minId);
		map.put("opusId", opusId+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}

	/**
	 * This overload sends ps in place of minId, so no cursor goes to the server and any cursor in
	 * the reply is ignored.
	 */
	public static void getCommentList(long opusId, int ps, final OnGetCommentListListener listener) {
		
		if (requestQueue == null) {
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		
		
		JsonObjRequest request = new JsonObjRequest(Method.POST, "http://server.example/api/opus/comment/detail",
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("CommentManager", "getCommentList ---------------- response : " + response);
						List<Comment> comments = ResponseParserHelper.getDataList(Comment.class, response);
						if(comments == null){
							listener.onErrorResponse(null);
						}else {
							// Every successful callback of this overload gets the literal "-1" as
							// the cursor rather than a value read from the response.
							listener.onGetComment(comments, "-1");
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
		map.put("ps", ps+"");
		map.put("opusId", opusId+"");
		request.addParams(map);
		
		requestQueue.add(request);
	}
	
	
	
}
