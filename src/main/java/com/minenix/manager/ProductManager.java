/*
 * Sends requests about a single work. getProductDetail builds its own Volley request, parses one
 * Product and reports through OnGetProductDetailListener, where a null error marks a null parse
 * result. Every other method here only builds a parameter map and hands it with an endpoint to
 * BaseManager.successRequest, which reports through OnGetSucceedListener's onSuccess or onFailed.
 * Only getProductDetail uses this class's lazily assigned RequestQueue; the map-building methods
 * never touch it.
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
import com.minenix.model.Product;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ProductManager:作品管理者，负责作品相关的业务逻辑处理
 */
public class ProductManager {

    /**
     * Used only by getProductDetail and assigned from AppCtx on its first call.
     */
    private static RequestQueue requestQueue;


    /**
     * 获取作品详情
     * @param opusId
     * @param listener
     */
    public static void getProductDetail(long opusId ,final OnGetProductDetailListener listener){
        if(null==requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/get";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductManager", "getProductDetail ---------------- response : " + response);
                // getDataObj yields a single Product; a null result is reported as
                // onErrorResponse(null), so the listener can tell it apart from a network failure.
                Product product = ResponseParserHelper.getDataObj(Product.class,response);
                if(product==null){
                    listener.onErrorResponse(null);
                }else{
                    listener.onGetProductDetail(product);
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
        // The work id is sent under the key "id", e.g. 57L is sent as "57".
        map.put("id",opusId+"");
        request.addParams(map);
        requestQueue.add(request);
    }




    /**
     * 踩
     * @param opusId
     */
    public static void disLikeProduct(long opusId, OnGetSucceedListener listener) {
        // Same pattern as the other single-id actions: one "id" entry, with sending the request,
        // reading the reply and choosing the callback all left to BaseManager.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/unLike",listener);
    }

    /**
     * 喜欢
     * @param opusId
     */
    public static void likeProduct(long opusId, OnGetSucceedListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/like",listener);
    }

    /**
     * 收藏
     * @param opusId
     * @param listener
     */
    public static void collectProduct(long opusId, OnGetSucceedListener listener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/collect",listener);
    }

    /**
     * 取消收藏
     * @param opusId
     * @param listener
     */
    public static void unCollectProduct(long opusId, OnGetSucceedListener listener){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/unCollect",listener);
    }

    /**
     * 发表评论
     * @param opusId
     * @param listener
     */
    public static void sendComment(long opusId,long toUserId,String content ,OnGetSucceedListener listener){
        Map<String , String > map = new HashMap<String, String>();
        map.put("opusId",opusId+"");
        map.put("toUserId",toUserId+"");
        // Concatenating "" turns a null content into the text "null", so a null comment is sent as
        // that word instead of being left out.
        map.put("content",content+"");
        BaseManager.successRequest(map, "http://app.service-host.example/api/opus/comment/add", listener);
    }

    /**
     * 删除作品
     * @param opusId
     * @param listener
     */
    public static void deleteProduct(long opusId, OnGetSucceedListener listener){
        Map<String , String > map = new HashMap<String, String>();
        // Uses the plural key "ids" with one id, the same key the comma-joined methods below fill
        // with several ids.
        map.put("ids",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/del",listener);
    }
    /**
     * 转发作品
     * @param opusId
     * @param listener
     */
    public static void setProductShared(long opusId, OnGetSucceedListener listener){
        Map<String , String > map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/transmit",listener);
    }
    /**
     * 设置作品分享
     * @param opusId
     * @param listener
     */
    public static void shareProduct(long opusId, OnGetSucceedListener listener){
        Map<String , String > map = new HashMap<String, String>();
        map.put("id",opusId+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/setShare",listener);
    }
    /**
     * With ids 3 and 7 the loop builds "3,7," and the substring drops the final comma, leaving
     * "3,7". At least one id is required: with none, s stays empty and substring(0, -1) throws
     * StringIndexOutOfBoundsException before any request is made.
     */
    public static void inspectProduct(OnGetSucceedListener listener ,long... opusId){
        Map<String , String > map = new HashMap<String, String>();

        // 以逗号拼接id，并去掉末尾的逗号
        String s = "";
        for(int i = 0;i<opusId.length;i++){
            s+=opusId[i]+",";
        }
        s = s.substring(0,s.length()-1);
        map.put("ids",s+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/inspect",listener);
    }

    /**
     * Builds "ids" exactly as inspectProduct does, with the same need for at least one id, and
     * sends it to a different endpoint.
     */
    public static void passStarProduct(OnGetSucceedListener listener ,long... opusId){
        Map<String , String > map = new HashMap<String, String>();
        String s = "";
        for(int i = 0;i<opusId.length;i++){
            s+=opusId[i]+",";
        }
        s = s.substring(0,s.length()-1);
        map.put("ids",s+"");
        BaseManager.successRequest(map,"http://app.service-host.example/api/opus/add2Star",listener);
    }



    /**
     * Callback for getProductDetail; onErrorResponse gets null when the Product parsed to null and
     * a VolleyError for a network failure.
     */
    public interface OnGetProductDetailListener{
        void onGetProductDetail(Product product);
        void onErrorResponse(VolleyError error);
    }
    /**
     * Outcome of every request routed through BaseManager.successRequest; neither method carries
     * data, and BaseManager decides which one runs.
     */
    public interface OnGetSucceedListener{
            void onSuccess();
        void onFailed();
    }
}
