/*
 * Serves as the object a WebView page calls into. Its annotated methods take optional JSON strings
 * from the page and turn them into EventBus events for recorder control, upload, template use,
 * opening a work and toggling the menu. One method instead opens a user page directly through
 * StepIntoHelper. The Context given to the constructor backs both the toast and that navigation.
 * Parse errors in most methods are caught and printed, so the page gets no error back.
 */
package com.minenix.service;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.minenix.eventbus.DetailPauseRecorderEvent;
import com.minenix.eventbus.DetailPlayRecorderEvent;
import com.minenix.eventbus.DetailStartRecorderEvent;
import com.minenix.eventbus.DetailStopRecorderEvent;
import com.minenix.eventbus.DetailUploadRecorderEvent;
import com.minenix.eventbus.StepIntoUserInfoEvent;
import com.minenix.eventbus.ToUseTemplateMakeEvent;
import com.minenix.eventbus.ToggleOpusMenuEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Theme;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页js的bridge
 */
public class DetailJSBridge {
	
	/**
	 * Used by showToast and by the user-info navigation; the bridge holds it as long as the bridge
	 * itself lives.
	 */
	private Context context;
	public DetailJSBridge( Context context){
		this.context = context;
	}  
	 	/**
		    * 显示Toast
		    */
		public void showToast(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Plain int addition. It wraps on overflow, so Integer.MAX_VALUE + 1 gives
		 * Integer.MIN_VALUE.
		 */
		public int sum(int num1,int num2){
			return num1 + num2;
		}
		
		/**
		 * Ignores all input and builds the same three-record array on every call. If a put throws,
		 * the array built so far is still returned as text.
		 */
		public String jsontohtml(){
			JSONArray jsonArr = new JSONArray();
			try { 
			{//构造第一个数据
				JSONObject json1 = new JSONObject();
				json1.put("name", "aaron");
				json1.put("age", 25);
				json1.put("address", "中国上海");
				jsonArr.put(json1);
			}
			{//构造第二个数据
				JSONObject json2 = new JSONObject();
				json2.put("name", "jacky");
				json2.put("age", 22);
				json2.put("address", "中国北京");
				jsonArr.put(json2);
			}
			{//构造第三个数据
				JSONObject json3 = new JSONObject(); 
				json3.put("name", "vans");
				json3.put("age", 26);
				json3.put("address", "中国深圳");
				// Only the third record carries this extra key, so the records do not all share
				// one set of keys.
				json3.put("phone", "10000000000");
				jsonArr.put(json3);
			}

			} catch (JSONException e) {
			e.printStackTrace();
			}
			return jsonArr.toString();
		}
		/**
		 * 开始录音
		 */
		@JavascriptInterface
		public void wsi_h2n_start_record(){
			// Each recorder method posts a new empty event and returns at once. What happens next
			// depends on whichever subscribers are registered.
			EventBus.getDefault().post(new DetailStartRecorderEvent());
		}
		/**
		 * 停止录音
		 */
		@JavascriptInterface
		public void wsi_h2n_stop_record(){
			EventBus.getDefault().post(new DetailStopRecorderEvent());
		}
		/**
		 * 播放录音
		 */
		@JavascriptInterface
		public void wsi_h2n_play_voice(){
			EventBus.getDefault().post(new DetailPlayRecorderEvent());
		}
		/**
		 * 停止播放
		 */
		@JavascriptInterface
		public void wsi_h2n_stop_voice(){
			EventBus.getDefault().post(new DetailPauseRecorderEvent());
		}
		/**
		 * 使用添加的录音做作品
		 */
		@JavascriptInterface
		public void wsi_h2n_upload_voice(String json){
			// Gson fills the event fields from matching JSON keys. Unlike wsi_h2n_start_make there
			// is no catch here, so a parse exception leaves this method.
			DetailUploadRecorderEvent event = new Gson().fromJson(json, DetailUploadRecorderEvent.class);
			EventBus.getDefault().post(event);
		}
		/**
		 * 使用模板开始制作
		 */
		@JavascriptInterface
		public void wsi_h2n_start_make(String json){ 
			try {
				 // Any failure in parsing or posting is printed and swallowed, so nothing is
				 // posted for bad JSON.
				 Theme theme = new Gson().fromJson(json, Theme.class);
				 EventBus.getDefault().post(new ToUseTemplateMakeEvent(theme));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 去向作品详情页
		 */
		@JavascriptInterface
		public void wsi_h2n_open_opus(String json){
			 JSONObject object;
			try {
				// Builds a StepIntoUserInfoEvent from four keys. optString gives "" and optLong
				// gives 0 for any key that is absent.
				object = new JSONObject(json);
				if(object != null){
					StepIntoUserInfoEvent event = new StepIntoUserInfoEvent();
					event.setUrl(object.optString("url"));
					event.setTitle(object.optString("title"));
					event.setId(object.optLong("id"));
					event.setLogoUrl(object.optString("logoUrl"));
					EventBus.getDefault().post(event);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 去向个人详情页
		 */
		@JavascriptInterface
		public void wsi_h2n_show_userinfo_page(String json){
			JSONObject object;
			try {
				object = new JSONObject(json);
				if(object != null){
					// Navigates directly with the stored context instead of posting an event. A
					// missing userId is passed on as 0.
					StepIntoHelper.toUserInfo(context, object.optLong("userId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//切换菜单显示隐藏效果
		@JavascriptInterface
		public void wsi_h2n_toggle_opus_menu(String json){
			JSONObject object;
			try {
				object = new JSONObject(json);
				if(object != null){
					// optBoolean yields false when "flag" is absent or not boolean. For example,
					// {"flag":true} posts true and {} posts false.
					boolean flag = object.optBoolean("flag");
					EventBus.getDefault().post(new ToggleOpusMenuEvent(flag));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
}
