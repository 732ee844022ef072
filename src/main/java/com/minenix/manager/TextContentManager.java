/*
 * Fetches one page of text content items of a given type with a POST request on a lazily assigned
 * RequestQueue and parses them with ResponseParserHelper.getDataList. The result goes to
 * OnTextContentListListener either as the list with the page number read from the response, or as
 * an error. A null list is reported as onErrorResponse(null). Network failures arrive as a
 * VolleyError, after RequestErrorHelper.onNetworkConnectError runs.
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
import com.minenix.model.TextContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * TextContentManager:文本内容管理者，负责获取文本内容列表的业务逻辑
 */
public class TextContentManager {

    private static RequestQueue requestQueue;

    /**
     * 获取文本内容列表
     */
    public static void getTextContentList(int page,int  type,final OnTextContentListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/textcontent/list";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TextContentManager", "getTextContentList ---------------- response : " + response);
                List<TextContent> list = ResponseParserHelper.getDataList(TextContent.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    // Shadows the page argument, so the listener gets the page the response
                    // reports.
                    int page = ResponseParserHelper.getPage(response);
                    listener.onGetTextContentList(list, page);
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

        // Only pn and type are sent; no ps page size is set, unlike
        // TemplateManager.getTemplateList.
        map.put("pn",page+"");
        map.put("type",type+"");
        request.addParams(map);
        requestQueue.add(request);
    }
    public interface OnTextContentListListener{
        void onGetTextContentList(List<TextContent> list,int page);
        void onErrorResponse(VolleyError error);
    }
}
