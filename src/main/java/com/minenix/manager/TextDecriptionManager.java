/*
 * Fetches a single text description chosen either by type or by activity id, using a POST request
 * on a lazily assigned RequestQueue. The response is parsed with
 * ResponseParserHelper.getTextDescription instead of the generic getDataObj. A null result is
 * reported as onErrorResponse(null), while network failures reach the listener as a VolleyError
 * after RequestErrorHelper.onNetworkConnectError.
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
import com.minenix.model.TextDescription;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TextDecriptionManager:文本描述管理者，负责获取文本描述的业务逻辑
 */
public class TextDecriptionManager {

    private static RequestQueue requestQueue;

    /**
     * 根据文本描述类型或者活动ID获取看文本描述
     *
     * @param type eg:2
     * @param activityId eg:活动Id
     */
    public static void getTextDescription(int type,long activityId,final OnTextDescriptionListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/textdescription/getOne";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TextDecriptionManager", "getTextDescription ---------------- response : " + response);
               TextDescription textDescription = ResponseParserHelper.getTextDescription(response);
                // A null description is reported as an error, so onGetOneTextDescription is never
                // called with null.
                if(textDescription == null){
                    listener.onErrorResponse(null);
                }else {
                    listener.onGetOneTextDescription(textDescription);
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
        // An activityId of -1 means no activity, and then only type is sent, e.g. type 2 gives
        // type="2". Any other activityId, such as 15, sends activityId="15" and drops type, so the
        // two keys never appear together.
        if(activityId == -1){
            map.put("type",type+"");
        }else {
            map.put("activityId",activityId +"");
        }

        request.addParams(map);
        requestQueue.add(request);
    }
    /**
     * Delivers one TextDescription per call, through onGetOneTextDescription.
     */
    public interface OnTextDescriptionListListener{
        void onGetOneTextDescription(TextDescription textDescription);
        void onErrorResponse(VolleyError error);
    }
}
