/*
 * Sends POST requests that fetch lists of works and the recommendation list, then hands the parsed
 * results to the listener interfaces declared at the end of the class. Each static method gets the
 * shared RequestQueue on first use and builds a request with two callbacks. The success callback
 * parses the JSON with ResponseParserHelper. The error callback calls
 * RequestErrorHelper.onNetworkConnectError before telling the listener. Paging works by cursor:
 * the caller passes a minId, and the success path reads a new minId, plus a maxId for some lists,
 * from the same response. A null VolleyError in onErrorResponse marks a response whose list parsed
 * to null; a non-null one comes from the network layer.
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
import com.minenix.model.Recommend;
import com.minenix.model.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ProductListManager:产品列表管理者，负责管理获取产品列表的相关业务逻辑
 */
public class ProductListManager{

    /**
     * Shared by every method of this class and assigned from AppCtx by whichever method runs
     * first, so no setup call is needed before the first request; nothing in this class resets it.
     */
    private static RequestQueue requestQueue;

    /**
     * 获取首页的所有作品
     * @param minId 作品最小id
     * @param tag 标签
     * @param isStar 榜单类型
     * @param listener 各种回调
     */
    public static void getHomeProductList(String minId, String tag, int isStar, final OnGetProductListListener listener) {
        // The null check runs on every call, so only the first call fetches the queue and every
        // later call reuses that same instance.
        if(null==requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/square";
        // Both anonymous callbacks capture the final listener and dereference it without a check,
        // so listener must not be null; Volley delivers either the response callback or the error
        // callback for a request, not both.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getProductList ---------------- response : " + response);
                // A null result from getItemList is treated as a failed request, while a non-null
                // list, even an empty one, goes down the success branch.
                List<Product> list = ResponseParserHelper.getItemList(Product.class, response);
                if (list == null ) {
                     // Passing null instead of a VolleyError lets a listener tell an unparsable
                     // body apart from a network failure, so every onErrorResponse implementation
                     // must accept null.
                     listener.onErrorResponse(null);
                } else {
                    // Both cursors are read from the same response as the list, so the caller can
                    // hand newMinId back as minId on its next request.
                    String newMinId = ResponseParserHelper.getMinId(response);
                    String newMaxId = ResponseParserHelper.getMaxId(response);
                    listener.getProductListResult(list, newMinId, newMaxId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The app-wide network error handling runs first, before the listener is told.
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(error);
            }
        });
        // isStar is turned into text by string concatenation, so 1 is sent as "1"; minId and tag
        // are put into the map unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("minId", minId);
        map.put("tag", tag);
        map.put("isStar", isStar + "");
        request.addParams(map);
        // Adding the request to the queue starts it, so the parameters must already be attached at
        // this point.
        requestQueue.add(request);
    }

    /**
     * 获取推荐列表
     */
    public static void getRecommentProduct(final OnRecommendListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/recommend";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getRecommentProduct ---------------- response : " + response);
                List<Recommend> list = ResponseParserHelper.getItemList(Recommend.class, response);
                // The list goes to getRecommendResult without a null check, so whatever
                // getItemList returns, null included, reaches the listener; onErrorResponse is
                // reached here only through the network error path.
                listener.getRecommendResult(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(error);
            }
        });
        // No parameter map is built for this endpoint, so the request is queued straight after it
        // is constructed.
        requestQueue.add(request);
    }


    /**
     * 查看他人作品
     */
    public static void getUserProducts(String minId, long hisUserId, final OnGetMyProductListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/hislist";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getUserProducts ---------------- response : " + response);
                // Same null handling as the home list, but only the min cursor is read, which
                // matches OnGetMyProductListListener having no maxId argument.
                List<Product> list = ResponseParserHelper.getItemList(Product.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    String newMinId = ResponseParserHelper.getMinId(response);
                    listener.onGetMyProductList(list, newMinId);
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
        // The long user id is sent as its decimal text, e.g. 42L becomes "42".
        map.put("hisUserId",  hisUserId+"");
        map.put("minId", minId);
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * 获取我收藏的作品列表
     *
     * @param minId    最小id
     * @param listener 回调
     */
    public static void getCollectProductList(String minId, final OnGetProductListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/opusCollect";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getCollectProductList ---------------- response : " + response);
                List<Product> list = ResponseParserHelper.getItemList(Product.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    String newMinId = ResponseParserHelper.getMinId(response);
                    String newMaxId = ResponseParserHelper.getMaxId(response);
                    listener.getProductListResult(list, newMinId, newMaxId);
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
        // Only minId is sent here; there is no tag or isStar as in getHomeProductList.
        map.put("minId", minId);
        request.addParams(map);
        requestQueue.add(request);
    }
    /**
     * 获取 我的 作品
     */
    public static void getMyProductList(String minId, final OnGetMyProductListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/list";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getMyProductList ---------------- response : " + response);
                List<Product> list = ResponseParserHelper.getItemList(Product.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    String newMinId = ResponseParserHelper.getMinId(response);
                    // Same success shape as getUserProducts, but no hisUserId parameter is sent.
                    listener.onGetMyProductList(list, newMinId);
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
        request.addParams(map);
        requestQueue.add(request);
    }
    /**
     * 获取 活动作品 作品
     * @param minId 作品最小id
     */
    public static void getActionProductList(String minId,int ps, final OnGetProductListListener listener) {
        if (null == requestQueue) requestQueue = AppCtx.getInstance().getRequestQueue();
        String url = "http://app.service-host.example/api/opus/dynamicList";
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ProductListManager", "getActionProductList ---------------- response : " + response);
                // Reads the list with getDataList rather than getItemList, the parser the template
                // and text content lists also use.
                List<Product> list = ResponseParserHelper.getDataList(Product.class, response);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    String newMinId = ResponseParserHelper.getMinId(response);
                    String newMaxId = ResponseParserHelper.getMaxId(response);
                    listener.getProductListResult(list, newMinId, newMaxId);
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
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * Receives the results of getRecommentProduct, where getRecommendResult gets the parser's
     * return value unchecked.
     */
    public interface OnRecommendListener{
        void getRecommendResult(List<Recommend> list);

        void onErrorResponse(VolleyError error);
    }

    /**
     * Shared by the home, favorites and activity lists; minId and maxId are the strings returned
     * by ResponseParserHelper.
     */
    public interface OnGetProductListListener {

        void getProductListResult(List<Product> list,String minId,String maxId);

        void onErrorResponse(VolleyError error);
    }

    public interface OnGetTagListListener{
        void getTagList(List<Tag> list);

        void onErrorResponse(VolleyError error);
    }

    /**
     * Single-cursor callback shared by getUserProducts and getMyProductList.
     */
    public interface OnGetMyProductListListener{
        void onGetMyProductList(List<Product> list,String minId);

        void onErrorResponse(VolleyError error);
    }
}
