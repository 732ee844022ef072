package com.minenix.http;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.minenix.utils.common.CloseUtils;
import com.minenix.utils.common.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A multipart/form-data POST for uploads. Headers, the v/t/s signature and the JSON reply
 * parsing are JsonObjRequest's; only the body differs: every signed parameter becomes a text
 * part, and the file (when not null) one more part named fileKey.
 */
public class MultipartRequest extends JsonObjRequest {

    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    private final String mBoundary = "----MultipartBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final String mFileKey;
    private final File mFile;

    /**
     * The error listener comes before the listener here. The extra bundle's entries, if any, are
     * sent as additional text fields (signed with the rest).
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> listener,
            String fileKey, File file, Bundle extra) {
        super(Method.POST, url, listener, errorListener);
        mFileKey = fileKey;
        mFile = file;
        if (extra != null && !extra.isEmpty()) {
            Map<String, String> extraParams = new HashMap<>();
            for (String key : extra.keySet()) {
                Object value = extra.get(key);
                if (value != null) {
                    extraParams.put(key, String.valueOf(value));
                }
            }
            addParams(extraParams);
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(bos, "--" + mBoundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(bos, LINE_END);
                write(bos, entry.getValue());
                write(bos, LINE_END);
            }
            if (mFile != null) {
                write(bos, "--" + mBoundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + mFileKey + "\"; filename=\"" + mFile.getName() + "\"" + LINE_END);
                write(bos, "Content-Type: application/octet-stream" + LINE_END);
                write(bos, LINE_END);
                InputStream in = new FileInputStream(mFile);
                try {
                    IOUtils.copy(in, bos);
                } finally {
                    CloseUtils.close(in);
                }
                write(bos, LINE_END);
            }
            write(bos, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // Volley reports an exception thrown while the body is built to the error listener.
            throw new IllegalStateException("Cannot build the multipart body for " + mFile, e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(CHARSET));
    }
}
