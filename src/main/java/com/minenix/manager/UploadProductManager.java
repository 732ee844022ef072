/*
 * Uploads a finished work as a multipart archive, and can also upload a recorded voice label for
 * an existing work. Both upload methods share one lazily created request queue and one `request`
 * field, which always holds the most recently built multipart request. The product upload marks
 * its request with the "uploadProduct" tag. It also calls cancelUpload after either outcome, so
 * the held request and any queued requests with that tag are cleared. The label upload uses its
 * own tag and ends without any cleanup.
 */
package com.minenix.manager;

import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.MultipartRequest;
import com.minenix.model.Label;
import com.minenix.utils.coding.MD5Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadProductManager {
    /**
     * Shared by both upload methods and fetched from AppCtx the first time either one runs, so no
     * setup call is needed.
     */
    private static RequestQueue requestQueue;
    /**
     * The label upload overwrites this field too, which is why cancelUpload checks the tag before
     * cancelling what it holds.
     */
    private static MultipartRequest request;

    /**
     * onFailed receives 1 when the request itself errored and 2 when the server answered but
     * ResponseParserHelper.isSuccessed rejected the reply.
     */
    public interface OnUploadProductSuccessListener {
        void onSuccess(Map<String, String> params);

        void onFailed(int type);
    }

    public interface OnUploadLabelSuccessListener {
        void onSuccess(Label label);

        void onFailed();
    }

    /**
     * Sends the file under the multipart field "zip" along with the form fields below. Both
     * callbacks call the listener without a null check, so the listener must not be null.
     */
    public static void uploadProduct(File file, String name, String des, int templateId, int musicId, String tag,
                                     int photoNum, int isShare, String content, long activityId, int haveRecord,
                                     String unionId, int nameStatus, int descriptionStatus,
                                     final OnUploadProductSuccessListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        Bundle bundle = new Bundle();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onFailed(1);
                cancelUpload();
            }
        };
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean isSuccess = ResponseParserHelper.isSuccessed(jsonObject);
                if (isSuccess) {
                    Map<String, String> params = ResponseParserHelper.getLogoAndShareUrl(jsonObject);
                    listener.onSuccess(params);
                } else {
                    listener.onFailed(2);
                }
                // Runs after either outcome, so finishing one upload also cancels any other
                // request still queued under the "uploadProduct" tag.
                cancelUpload();
            }
        };
        request = new MultipartRequest("http://app.sample-api.example/api/opus/add", errorListener, responseListener, "zip", file, bundle) {
            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }
        };

        Map<String, String> params = new HashMap<>();
        // Appending "" turns each value into a string, so a null String argument is sent as the
        // text "null" rather than left out.
        params.put("name", name + "");
        params.put("description", des + "");
        params.put("templateId", templateId + "");
        params.put("musicId", musicId + "");
        params.put("tag", tag + "");
        params.put("photoNum", photoNum + "");
        params.put("isShare", isShare + "");
        params.put("content", content + "");
        params.put("haveRecord", haveRecord + "");
        // The value sent is MD5Utils.hexdigest of unionId, not unionId itself.
        params.put("md5", MD5Utils.hexdigest(unionId));
        // Elapsed whole seconds since AppCtx.intoMakeTime, truncated by integer division: 125400
        // ms gives "125".
        params.put("spendTime",(System.currentTimeMillis()-AppCtx.intoMakeTime)/1000 +"");
        params.put("nameStatus", nameStatus + "");
        params.put("descriptionStatus", descriptionStatus + "");

        // An activityId of -1 leaves the field out of the form.
        if (activityId != -1) {
            params.put("activityId", activityId + "");
        }

        request.addParams(params);
        // Sets a one-hour timeout. The negative retry count leaves no retry attempts, so a timeout
        // fails the request at once and goes to errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(3600000, -100, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // cancelUpload matches on this tag.
        request.setTag("uploadProduct");
        requestQueue.add(request);
    }

    public static void cancelUpload() {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }
        requestQueue.cancelAll("uploadProduct");
        // The held request is cancelled only if it is a product upload, so a pending label upload
        // held here is left alone.
        if (request != null && "uploadProduct".equals(request.getTag())) {
            request.cancel();
        }
    }

    /**
     * Uploads a recording as a label on the work opusId. Errors go straight to listener.onFailed
     * without RequestErrorHelper, and nothing is cancelled afterwards.
     */
    public static void uploadProductLabelRecorder(File file, long opusId, long userId, String domId, int sound_time, int x, int y, final OnUploadLabelSuccessListener listener) {

        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        Bundle bundle = new Bundle();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onFailed();
            }
        };
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean isSuccess = ResponseParserHelper.isSuccessed(jsonObject);
                if (isSuccess) {
                    // On success, the data object of the reply is parsed into a Label and handed
                    // to the listener.
                    Label label = ResponseParserHelper.getDataObj(Label.class, jsonObject);
                    listener.onSuccess(label);
                } else {
                    listener.onFailed();
                }
            }
        };
        request = new MultipartRequest("http://app.sample-api.example/api/opus/label/add", errorListener, responseListener, "zip", file, bundle) {
            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("opusId", opusId + "");
        params.put("userId", userId + "");
        params.put("domId", domId + "");
        params.put("type", "2");
        params.put("soundTime", sound_time + "");
        params.put("x", x + "");
        params.put("y", y + "");
        params.put("source", "1");

        request.addParams(params);
        // Sets a five-minute timeout, with the same negative retry count as the product upload.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, -100, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // This separate tag keeps cancelUpload's cancelAll from reaching this request.
        request.setTag("uploadVoiceLabel");
        requestQueue.add(request);
    }
}
