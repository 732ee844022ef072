/*
 * Wraps the error part of a response. The constructor copies msg and code from a JSON object, and
 * isSucess reports success only when that code is "1000".
 */
package com.minenix.model;

import org.json.JSONObject;

public class ReponseData {
    public String requestId;
    public ErrorInfo errorVo;

    public static class ErrorInfo {
        public String msg;
        public String code;

        @Override
        public String toString() {
            return "ErrorInfo [msg=" + msg + ", code=" + code + "]";
        }

    }

    /**
     * A null errvo leaves errorVo null, and a missing key gives "" through optString instead of
     * null.
     */
    public ReponseData(JSONObject errvo) {
        if (errvo != null) {
            errorVo = new ErrorInfo();
            errorVo.msg = errvo.optString("msg");
            errorVo.code = errvo.optString("code");
        }
    }

    public static final String SUCESS_CODE = "1000";

    public boolean isSucess() {

        // Returns false when there is no error object, so a response built from null never counts
        // as success.
        return errorVo == null ? false : SUCESS_CODE.equals(errorVo.code);

    }

    @Override
    public String toString() {
        return "ReponseData [requestId=" + requestId + ", errorVo=" + errorVo + "]";
    }

}
