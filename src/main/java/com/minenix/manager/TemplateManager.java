/*
 * Fetches templates and music: two paged lists and two lookups by numeric id, each sent as a POST
 * request on a lazily assigned RequestQueue and parsed with ResponseParserHelper. The template
 * list pages by page number and reports the page read from the response, while the music list
 * pages by a minId cursor. Network failures run RequestErrorHelper.onNetworkConnectError before
 * the listener's onErrorResponse. The methods treat a null parse result differently:
 * getTemplateList and getMusicById report it as an error, while getMusicList and getTemplateById
 * pass it to the success callback.
 */
package com.minenix.manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.Music;
import com.minenix.model.Theme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * TemplateManager:模板管理者，负责获取模板和音乐的业务逻辑
 */
public class TemplateManager {

    /**
     * Shared by all four methods and assigned from AppCtx on whichever call comes first.
     */
    private static RequestQueue requestQueue;

    /**
     * 获取模板列表
     */
    public static void getTemplateList(final OnGetThemeListListener listener, int newType, String isRecommend, int page) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/template/list";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TemplateManager", "getTemplateList ---------------- response : " + response);
                // A null list from getDataList is reported as onErrorResponse(null); any non-null
                // list, even an empty one, counts as success.
                List<Theme> list = ResponseParserHelper.getDataList(Theme.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    // This local page shadows the method's page argument, so the listener gets the
                    // page number read from the response, not the one that was requested.
                    int page = ResponseParserHelper.getPage(response);
                    listener.getThemeList(list, page);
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
        // A newType of -1 means no type filter. With newType 3 the body is newType="3", pn, ps;
        // with -1 it is isRecommend, pn, ps instead, so the two filters are never sent together.
        if (newType != -1) {
            map.put("newType", newType + "");
        } else {
            map.put("isRecommend", isRecommend);
        }
        map.put("pn", page + "");
        // The page size is fixed at 20 items per request, and callers cannot change it.
        map.put("ps", "20");
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * 获取音乐列表
     * @param minId
     * @param listener
     */
    public static void getMusicList(String minId,final OnGetMusicListListener listener){
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/music/list";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TemplateManager", "getMusicList ---------------- response : " + response);
                List<Music> list = ResponseParserHelper.getDataList(Music.class,response);
                // minId is read even when the list is null, and both reach getMusicList unchecked,
                // so the listener must cope with a null list.
                String newMinId = ResponseParserHelper.getMinId(response);
               listener.getMusicList(list,newMinId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(error);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("minId",minId);
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * 根据ID获取音乐
     * @param audioId
     */
    public static void getMusicById(int audioId , final OnGetMusicListener listener){
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/music/get";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TemplateManager", "getMusicById ---------------- response : " + response);
               Music music = ResponseParserHelper.getDataObj(Music.class,response);
               // A null Music is reported as an error, and the early return means getMusic is
               // never called with null.
               if (music == null) {
                   listener.onErrorResponse(null);
                   return;
               }
               listener.getMusic(music);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(error);
            }
        });
        Map<String , String > map = new HashMap<String, String>();
        map.put("id",audioId+"");
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * 根据模板ID获取模板
     * @param templateId
     * @param listener
     */
    public static void getTemplateById(int templateId,final OnGetTemplateListener listener){
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/template/get";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TemplateManager", "getTemplateById ---------------- response : " + response);
               Theme theme = ResponseParserHelper.getDataObj(Theme.class,response);
                // The parsed Theme is passed on without a check, so getTemplate may receive null.
                listener.getTemplate(theme);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(error);
            }
        });
        Map<String, String> map=new HashMap<String,String>();
        // The int template id is sent as its decimal text, e.g. 12 becomes "12".
        map.put("id",templateId+"");
        request.addParams(map);
        requestQueue.add(request);

    }
    public interface  OnGetMusicListListener{
        void getMusicList(List<Music> list,String minId);
        void onErrorResponse(VolleyError error);
    }
    public interface OnGetMusicListener{
        void getMusic(Music music);
        void onErrorResponse(VolleyError error);
    }
    public interface OnGetTemplateListener{
        void getTemplate(Theme theme);
        void onErrorResponse(VolleyError error);
    }

    /**
     * page is the value read from the response by getPage, not the page that was requested.
     */
    public interface OnGetThemeListListener {
        void getThemeList(List<Theme> list, int page);

        void onErrorResponse(VolleyError error);
    }

}
