/*
 * Sends account requests (third-party login, profile fetch, profile edit and registration) through
 * the application's Volley queue and keeps the last parsed reply on a shared singleton. Login,
 * edit and registration replies are parsed with Gson into reponseData. When a reply is a success
 * and carries a "data" object, that object is also parsed into user, so each later reply of these
 * kinds overwrites both fields. Login and profile edit also store the raw "data" JSON through
 * SharedPreferencesHelper; registration does not. Callers get the object from getInstance and read
 * user once their callback has run.
 */
package com.minenix.manager;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.app.AppCtx;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.http.MultipartRequest;
import com.minenix.model.ReponseData;
import com.minenix.model.UserInfoData;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class LoginDataManager {
	private static LoginDataManager mInstance = null;
	public final String TAG = this.getClass().getSimpleName();
	
	public ReponseData reponseData;
	public UserInfoData user;

	/**
	 * Created on the first call and reused afterwards, so reponseData and user are shared by every
	 * caller of this class.
	 */
	public static LoginDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new LoginDataManager();
		}
		return mInstance;
	}

	// 三方登录
	public void ThirdLoginData(Map<String, String> params, final OnLoginSuccessListener listener) {
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "https://app.sample.example/api/user/thirdLogin", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("LoginMainFragment", "response  ==============  " + response);
				
				Gson gson = new Gson();
				// Parsed before any branching, so reponseData reflects even a refused reply.
				reponseData = gson.fromJson(response.toString(), ReponseData.class);
				if(reponseData.isSucess()){
					JSONObject jsonObject = response.optJSONObject("data");
					if (jsonObject != null){
						user = gson.fromJson(jsonObject.toString(), UserInfoData.class);
						// The raw "data" text is stored, not the Gson object, so the saved form
						// also keeps fields that UserInfoData does not map.
						SharedPreferencesHelper.setLoginSucceedData(jsonObject.toString());
						listener.onSuccessed(user);
						return;
					}
				}
				// A refusal carries the server's message; a success without data is a failed reply.
				if (reponseData.isSucess()) {
					listener.onError();
				} else {
					listener.onSuccessed(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError();
			}
		});
		
		Log.i("LoginDataManager", "参数--------"  + params);
		// This runs after the log line, so the logged params lack this key. The caller's own map
		// gains the token because it is changed in place. The "" prefix turns a null token into
		// the text "null".
		params.put("umengToken", "" + AppCtx.getInstance().getUmengDeviceToken());
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	public void getMyData(Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		// The override only passes the reply on, so the caller's listener gets the JSON unparsed
		// and neither user nor reponseData changes.
		JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "https://app.sample.example/api/user/my", listener, errorListener){
			@Override
			protected void deliverResponse(JSONObject response) {
				super.deliverResponse(response);
			}
		};
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	// 修改用户信息
	public void modifyUserData(final String fileKey, File file, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		Bundle b =new Bundle();
		// deliverResponse parses and stores the reply before calling super, so user is already
		// updated when the caller's listener runs. Any parse exception is swallowed, and the
		// listener still receives the raw response.
		MultipartRequest request = new MultipartRequest("https://app.sample.example/api/user/mod", errorListener, listener, fileKey, file, b) {
			@Override
			protected void deliverResponse(JSONObject response) {
				try {
					Gson gson = new Gson();
					reponseData = gson.fromJson(response.toString(), ReponseData.class);
					if(reponseData.isSucess()){
						JSONObject jsonObject = response.optJSONObject("data");
						if (jsonObject != null){
							SharedPreferencesHelper.setLoginSucceedData(jsonObject.toString());
							user = gson.fromJson(jsonObject.toString(), UserInfoData.class);
						}
					}
				} catch (Exception e) {
				}
				
				super.deliverResponse(response);
			}
		};
		// params may be null here; regData passes its map to addParams without this check.
		if (params != null){
			request.addParams(params);
		} 
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	
	// 注册用户信息
	public void regData(final String fileKey, File file, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		Bundle b =new Bundle();
		MultipartRequest request = new MultipartRequest("https://app.sample.example/api/user/reg", errorListener, listener, fileKey, file, b) {
			@Override
			protected void deliverResponse(JSONObject response) {
				try {
					Gson gson = new Gson();
					reponseData = gson.fromJson(response.toString(), ReponseData.class);
					// Only user and reponseData are updated; unlike modifyUserData, nothing is
					// written to SharedPreferencesHelper.
					if(reponseData.isSucess()){
						JSONObject jsonObject = response.optJSONObject("data");
						if (jsonObject != null){
							user = gson.fromJson(jsonObject.toString(), UserInfoData.class);
						}
					}
				} catch (Exception e) {
				}
				
				super.deliverResponse(response);
			}
		};
		
		request.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(request);
	}
	
	/**
	 * 登录成功监听器
	 */
	public interface OnLoginSuccessListener {
		public void onSuccessed(UserInfoData user);
		public void onError();
	}
}
