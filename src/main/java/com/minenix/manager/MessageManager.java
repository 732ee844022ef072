/*
 * Wraps server calls for SMS codes, password reset, phone registration, reporting, and the
 * message, notice and activity feeds. Each call builds a POST with form parameters and adds it to
 * the application's Volley queue. Instance methods, reached through getInstance, pass the caller's
 * Volley listeners straight through and leave the reply unparsed. Static methods parse the reply
 * with ResponseParserHelper and call a specific listener interface declared at the end. They share
 * one request queue, cached from AppCtx on first use. Feeds page either by a minId cursor returned
 * with each reply or by a page number pn. Simple actions that only report success are handed to
 * BaseManager.successRequest.
 */
package com.minenix.manager;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.http.MultipartRequest;
import com.minenix.model.MessageCount;
import com.minenix.model.Notice;
import com.minenix.model.ProductMessage;
import com.minenix.model.ReponseData;
import com.minenix.model.TopicMessage;
import com.minenix.model.TypeMessage;
import com.minenix.model.UserInfoData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageManager {
	private static MessageManager mInstance = null;
	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Used only by the static methods, which fill it lazily; the instance methods fetch the queue
	 * from AppCtx on every call.
	 */
	private static RequestQueue requestQueue = null;
	
	public ReponseData reponseData;
	public UserInfoData user;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static MessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new MessageManager();
		}
		return mInstance;
	}
	
	// 获取短信验证码
	public void getMobileCode(int type, String mobile, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = "https://app.sample.example/api/user/getMobileCode";  
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, listener, errorListener);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("mobile", mobile);
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	// 验证校验码是否正确
	public void validateMobileCode(String mobile, String mobileCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = "https://app.sample.example/api/user/validateMobileCode";  
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, listener, errorListener);
		Map<String, String> params = new HashMap<String, String>();
		// String.valueOf turns a null code or phone number into the text "null" instead of leaving
		// the parameter out.
		params.put("mobileCode", String.valueOf(mobileCode));
		params.put("mobile", String.valueOf(mobile));
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	// 获取新密码
	public void getNewPassWord(String mobile, String mobileCode, String pass, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = "https://app.sample.example/api/user/resetPassword";  
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, listener, errorListener);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobileCode", mobileCode);
		params.put("mobile", mobile);
		params.put("password", pass);
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	// 注册手机号
	public void registMobile(final String fileKey, File file, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		Bundle b =new Bundle();
		// With a file, registration is sent as a multipart request so the file can go under
		// fileKey. Without one, a plain form request goes to the same URL, so both paths reach the
		// same endpoint.
		if (file != null){
			Log.i("MessageManager", "带文件注册手机号--------");
			MultipartRequest request = new MultipartRequest("https://app.sample.example/api/user/mobileReg", errorListener, listener, fileKey, file, b) {
				@Override
				protected void deliverResponse(JSONObject response) {
					super.deliverResponse(response);
				}
			};
			request.addParams(params);
			AppCtx.getInstance().getRequestQueue().add(request);
		} else {
			Log.i("MessageManager", "不带文件注册手机号--------");
			JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "https://app.sample.example/api/user/mobileReg", listener, errorListener);
			request.addParams(params);
			AppCtx.getInstance().getRequestQueue().add(request);
		}
	}
	
	// 举报
	public void sendReport(String opusId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		String url = "http://app.sample.example/api/opus/report";  
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, listener, errorListener);
		Map<String, String> params = new HashMap<String, String>();
		params.put("opusId", opusId);
		// The content field is always sent empty, so the report carries only the work id.
		params.put("content", "");
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	
	/**
	 * Sends no parameters. The parsed count goes to the listener without a null check, so the
	 * listener decides what a missing count means.
	 */
	public static void getMessageCount(final OnGetMessageCountListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/message/count", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getMessageCount" + " ---------------- response : " + response);
				MessageCount messageCount = ResponseParserHelper.getMessageCount(response);
				listener.getMessageCount(messageCount);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		requestQueue.add(request);
	}
	
	public static void getNotificationList(String minId, final OnGetNotificationListListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/notice/list", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getNotificationList" + " ---------------- response : " + response);
				List<Notice> noticeList = ResponseParserHelper.getNoticeList(response);
				// The list and the next minId come from the same reply. The caller can pass the
				// minId back on the next call to continue the feed.
				String newMinId = ResponseParserHelper.getMinId(response);
				listener.getNotificationList(noticeList, newMinId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("minId", minId);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	public static void getMessageList(String minId, final OnGetMessageListListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/message/my", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getMessageList" + " ---------------- response : " + response);
				// These entries are grouped by message type, parsed by a parser just for them
				// instead of the generic getDataList.
				List<TypeMessage> typeList = ResponseParserHelper.getMessageList(response);
				String newMinId = ResponseParserHelper.getMinId(response);
				listener.getMessageList(typeList, newMinId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("minId", minId);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	/**
	 * Uses the same endpoint, parsing and listener type as getMessageList, plus a type parameter
	 * that narrows the feed.
	 */
	public static void getLikeMessageList(int type, String minId, final OnGetMessageListListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/message/my", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getMessageList" + " ---------------- response : " + response);
				List<TypeMessage> typeList = ResponseParserHelper.getMessageList(response);
				String newMinId = ResponseParserHelper.getMinId(response);
				listener.getMessageList(typeList, newMinId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "" + type);
		params.put("minId", minId);
		// Despite its text, this logs only the requested type, before any response exists.
		Log.i("MessageManager", "getMessageList" + " ---------------- response : " + "type : " + type);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	/**
	 * Handled entirely by BaseManager.successRequest with an empty parameter map.
	 */
	public static void clearMessage(final ProductManager.OnGetSucceedListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		BaseManager.successRequest(params, "http://app.sample.example/api/message/clear", listener);
	}
	
	public static void modifyNotice(boolean isTrue, final ProductManager.OnGetSucceedListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The switch is sent as "1" for on and "0" for off.
		if (isTrue){
			params.put("noticeSwitch", "1");
		} else {
			params.put("noticeSwitch", "0");
		}
		BaseManager.successRequest(params, "http://app.sample.example/api/user/settings", listener);
	}
	
	/**
	 * Unlike the other static requests, a network error here only calls getError and skips
	 * RequestErrorHelper's connection handling.
	 */
	public static void getNewActionMessage(final OnGetNewActionMessageListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/user/message", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getNewActionMessage" + " ---------------- response : " + response);
				// The reply is reduced to one count, passed on as a long.
				long num = ResponseParserHelper.getActionMessage(response);
				listener.getNewActionMessage(num);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.getError();
			}
		});
		requestQueue.add(request);
	}
	
	/**
	 * The caller supplies the endpoint, so one parsing path into ProductMessage items serves
	 * several feeds. pn selects the page and is sent as decimal text.
	 */
	public static void getCommonMessage(int pn, String url, final OnGetCommonMessageListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getCommonMessage" + " ---------------- response : " + response);
				List<ProductMessage> productList = ResponseParserHelper.getDataList(ProductMessage.class, response);
				listener.getCommonMessage(productList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", "" + pn);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	/**
	 * Pages by pn like getCommonMessage, but on a fixed endpoint and parsed into TopicMessage
	 * items.
	 */
	public static void getTopicMessage(int pn, final OnGetTopicMessageListener listener){
		if (requestQueue == null){
			requestQueue = AppCtx.getInstance().getRequestQueue();
		}
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample.example/api/activity/my", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("MessageManager", "getTopicMessage" + " ---------------- response : " + response);
				List<TopicMessage> topicList = ResponseParserHelper.getDataList(TopicMessage.class, response);
				listener.onGetTopicMessage(topicList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorHelper.onNetworkConnectError();
				listener.getError();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("pn", "" + pn);
		request.addParams(params);
		requestQueue.add(request);
	}
	
	public static void deleteMessage(long messageId, final ProductManager.OnGetSucceedListener listener){
		Map<String, String> params = new HashMap<String, String>();
		// A single id is sent as decimal text under the plural key "ids".
		params.put("ids", "" + messageId);
		BaseManager.successRequest(params, "http://app.sample.example/api/message/del", listener);
	}
	
	public static void readMessage(long messageId, final ProductManager.OnGetSucceedListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + messageId);
		// Marking as read posts the id under the key "id" to an activity endpoint, unlike
		// deleteMessage, which uses "ids" on the message endpoint.
		BaseManager.successRequest(params, "http://app.sample.example/api/activity/readMessage", listener);
	}

	/**
	 * Each listener pairs one result callback with getError. The static methods call getError when
	 * the request fails at the network level.
	 */
	public interface OnGetMessageCountListener{
		public void getMessageCount(MessageCount messageCount);
		public void getError();
	}
	
	public interface OnGetNotificationListListener{
		public void getNotificationList(List<Notice> noticeList, String newMinId);
		public void getError();
	}
	
	public interface OnGetMessageListListener{
		public void getMessageList(List<TypeMessage> typeList, String newMinId);
		public void getError();
	}
	
	public interface OnGetNewActionMessageListener{
		public void getNewActionMessage(long number);
		public void getError();
	}
	
	public interface OnGetCommonMessageListener{
		public void getCommonMessage(List<ProductMessage> productList);
		public void getError();
	}
	
	public interface OnGetLabelMessageListener{
		public void getLabelMessage(List<ProductMessage> productList);
		public void getError();
	}
	
	public interface OnGetTopicMessageListener{
		public void onGetTopicMessage(List<TopicMessage> topicList);
		public void getError();
	}
}
