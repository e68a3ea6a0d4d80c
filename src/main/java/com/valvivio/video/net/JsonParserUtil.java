package com.valvivio.video.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's reply envelope {"retval", "reterr", "retinfo"}: retval is "ok" on success,
 * else an E_* code, with the error text in reterr; retinfo holds the result.
 */
public class JsonParserUtil {

    private static final String RETVAL_OK = "ok";

    /**
     * null when the text is not a JSON object.
     */
    public static JSONObject getJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isResponseOk(JSONObject json) {
        return json != null && RETVAL_OK.equals(json.optString("retval"));
    }

    /**
     * retinfo as JSON text, "" when there is none.
     */
    public static String getResultInfo(JSONObject json) {
        if (json == null || json.isNull("retinfo")) {
            return "";
        }
        return json.optString("retinfo");
    }

    /**
     * The error text, or the error code when the reply has no text.
     */
    public static String getErrorInfo(JSONObject json) {
        if (json == null) {
            return "";
        }
        String error = json.optString("reterr");
        return TextUtils.isEmpty(error) ? json.optString("retval") : error;
    }

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }
}
