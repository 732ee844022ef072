/*
 * Sends the app's music-list, template-list and single-music lookups as Volley POST requests
 * through the shared request queue in AppCtx, and hands each response to the caller's listener.
 * For the two list requests, deliverResponse first parses the JSON with Gson into the musics or
 * themes field. It then calls super, so a caller's onResponse can already read the parsed result
 * from getInstance(). The instance is created on first use and reused afterwards.
 */
package com.minenix.manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.minenix.app.AppCtx;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.MusicInfo;
import com.minenix.model.ReponseData;
import com.minenix.model.ThemeInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetMusicAndThemeDataManager {

	public final String TAG = this.getClass().getSimpleName();

	/**
	 * Written by delivered responses, and the last one delivered wins. A response whose success
	 * flag is false or that has no "data" object leaves the previous value; a parse exception sets
	 * it to null.
	 */
	public MusicInfo musics;
	public ThemeInfo themes;

	private static GetMusicAndThemeDataManager mInstance;

	public static GetMusicAndThemeDataManager getInstance() {

		if(mInstance == null){
			mInstance = new GetMusicAndThemeDataManager();
		}
		return mInstance;
	}

	

	public void getMusicData(Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {

		Map<String, String> params = new HashMap<String, String>();
		// Requests page 1 with up to 100 items.
		params.put("pn", "1");
		params.put("ps", "100");

		JsonObjRequest jsonObjRequest = new JsonObjRequest(Request.Method.POST,"http://app.musicshow.example/api/music/list",listener,errorListener){
			@Override
			protected void deliverResponse(JSONObject response) {
				try{
					Gson gson = new Gson();
					ReponseData reponseData = gson.fromJson(response.toString(), ReponseData.class);
					// Only a response flagged successful by ReponseData has its "data" object
					// parsed.
					if(reponseData.isSucess()){//success
					JSONObject data =  response.optJSONObject("data");
						if(data != null){
							musics = gson.fromJson(data.toString(), MusicInfo.class);
						}
					}
				}catch(Exception e){
					musics = null;
					Log.e(TAG, "music list parse failed", e);
				}

				// Called after parsing, even when parsing failed, so the caller's success listener
				// always runs and a parse error never reaches errorListener.
				super.deliverResponse(response);


			}
		};
		// Parameters are attached before the request is handed to the queue, which may begin
		// sending it at once.
		jsonObjRequest.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(jsonObjRequest);
	}

	
	public void getThemeData(String type,String isRecommend,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("type",type );
		params.put("isRecommend", isRecommend);
		params.put("pn", "1");
		// Page 1 with up to 20 templates, filtered by the caller's type and isRecommend values.
		params.put("ps", "20");

		JsonObjRequest jsonObjRequest = new JsonObjRequest(Request.Method.POST,"http://app.musicshow.example/api/template/list",listener,errorListener){
			@Override
			protected void deliverResponse(JSONObject response) {
				try{
					Gson gson = new Gson();
					ReponseData reponseData = gson.fromJson(response.toString(), ReponseData.class);
					if(reponseData.isSucess()){//success
					JSONObject data =  response.optJSONObject("data");
						if(data != null){
							themes = gson.fromJson(data.toString(), ThemeInfo.class);
						}
					}
				}catch(Exception e){
					themes = null;
					Log.e(TAG, "template list parse failed", e);
				}

				super.deliverResponse(response);

			}
		};
		Log.i(TAG, "模板列表--------"+params);
		jsonObjRequest.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(jsonObjRequest);
	}

	public void getMusicUrlById(String id,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){

		Map<String, String> params = new HashMap<String, String>();
		params.put("id",id );

		// Nothing is parsed or stored here; the override only passes the raw response on to the
		// caller's listener.
		JsonObjRequest jsonObjRequest = new JsonObjRequest(Request.Method.POST,"http://app.musicshow.example/api/music/get",listener,errorListener){
			@Override
			protected void deliverResponse(JSONObject response) {
				super.deliverResponse(response);
			}
		};
		jsonObjRequest.addParams(params);
		AppCtx.getInstance().getRequestQueue().add(jsonObjRequest);

	}


}
