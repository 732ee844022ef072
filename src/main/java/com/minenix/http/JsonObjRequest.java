/*
 * A Volley request that parses the response body into a JSONObject and sends signed form
 * parameters plus device headers. Callers add parameters with addParams. On each getParams call, a
 * version and a Unix-seconds timestamp are stamped and a fresh MD5 signature is stored under "s",
 * all while holding the RequestLocker monitor. getHeaders rebuilds the headers from DeviceHelper's
 * static fields on every call.
 */
package com.minenix.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.minenix.helper.DeviceHelper;
import com.minenix.utils.coding.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;

    /**
     * ConcurrentHashMap rejects null keys and values, so a null parameter or a null DeviceHelper.v
     * makes put or putAll throw NullPointerException.
     */
    private Map<String, String> mParams = new ConcurrentHashMap<>();

    public JsonObjRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errlistener) {
        super(method, url, errlistener);
        mListener = listener;
    }

    public JsonObjRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Map里保存的是请求的参数,加入版本号和时间戳后进行签名
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        synchronized (RequestLocker.inst()) {

            long currentTime = System.currentTimeMillis() / 1000;

            mParams.put("v", DeviceHelper.v);
            mParams.put("t", currentTime + "");

            // The old signature is removed so the map holds only the new one; getSignCode also
            // skips "s" when it builds its input.
            mParams.remove("s");

            // 请求参数签名
            String signCode = getSignCode(mParams);

            mParams.put("s", signCode);

            Log.i("mParams参数", "" + mParams);
        }
        return mParams;
    }

    /**
     * 解析接口返回的数据
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers. An unsupported charset or invalid JSON
            // is returned as a ParseError instead of being thrown.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * 重写getHeaders()方法 设置HTTP的头部参数
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so changes to DeviceHelper's fields take effect on the
        // next request.
        Map<String, String> params = new HashMap<>();
        params.put("Host", "api.example");
        params.put("did", DeviceHelper.did);
        params.put("deviceId", DeviceHelper.deviceId);
        params.put("mac", DeviceHelper.mac);
        params.put("apn", DeviceHelper.apn);
        params.put("lat", DeviceHelper.lat + "");
        params.put("lon", DeviceHelper.lon + "");
        params.put("net", DeviceHelper.net);
        params.put("ua", DeviceHelper.ua);
        params.put("os", DeviceHelper.os + "");
        params.put("osv", DeviceHelper.osv);
        params.put("ver", DeviceHelper.ver);
        params.put("r", DeviceHelper.r);
        params.put("brand", DeviceHelper.brand);
        params.put("channelId", DeviceHelper.channelId);
        params.put("userId", DeviceHelper.userId + "");
        params.put("lId", DeviceHelper.lId);
        Log.i("JsonRequest", "网络请求参数---------->" + params);
        return params;
    }

    public void addParams(Map<String, String> params) {
        if (mParams == null) {
            mParams = new ConcurrentHashMap<>();
        }
        // A null map is ignored. Keys that are already present are overwritten, and getParams
        // resets "v", "t" and "s" anyway.
        if (params != null)
            mParams.putAll(params);
    }

    /**
     * @param oriMap 待排序Map
     * @return 根据Key排序、返回TreeMap
     */
    public Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }

        // Keys are ordered by their leading integer, with keys that have no leading digits counted
        // as 0, then by plain string order. For example, "9b" comes before "10a", and "a" before
        // "b". Null or empty input returns null.
        TreeMap<String, String> sortedMap = new TreeMap<>(new Comparator<String>() {

            @Override
            public int compare(String key1, String key2) {
                int intKey1 = 0, intKey2 = 0;
                try {
                    intKey1 = getInt(key1);
                    intKey2 = getInt(key2);
                } catch (Exception e) {
                    intKey1 = 0;
                }
                if (intKey1 != intKey2) {
                    return intKey1 < intKey2 ? -1 : 1;
                }
                return key1.compareTo(key2);
            }
        });

        sortedMap.putAll(oriMap);

        return sortedMap;
    }

    /**
     * Reads the digits at the start of the text. No leading digits, or a run too long for an int,
     * gives 0.
     */
    private int getInt(String text) {
        int i = 0;
        try {
            Pattern p = Pattern.compile("^\\d+");
            Matcher m = p.matcher(text);
            if (m.find()) {
                i = Integer.valueOf(m.group());
            }
            return i;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return i;
        }
    }

    private String getSignCode(Map<String, String> value) {
        String result = null;
        if (value != null && value.size() != 0) {
            String key1;
            List<String> keys = new ArrayList<>();
            Iterator iterator = value.keySet().iterator();
            while (iterator.hasNext()) {
                key1 = (String) iterator.next();
                keys.add(key1);
            }
            // Plain string order is used here, not sortMapByKey's numeric comparator.
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();

            int size = 0;
            for (String key : keys) {
                if (!key.equals("s")) {
                    sb.append(key).append("=").append(value.get(key)).append('&');
                    size++;
                } else {
                    Log.d("SWatcher", value.toString());
                }
            }
            // The input ends with the salt key and the number of signed parameters plus 200. For
            // example, parameters a, t and v give "a=1&t=…&v=…&" followed by the salt and "=203"
            // before hashing.
            sb.append("YOUR_SIGN_SALT");
            sb.append("=");
            // 参与签名的参数个数加200
            sb.append(size + 200);
            result = MD5Utils.hexdigest(sb.toString());
        }
        return result;
    }
}
