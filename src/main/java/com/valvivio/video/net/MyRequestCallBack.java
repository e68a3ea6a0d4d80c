package com.valvivio.video.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valvivio.video.utils.Logger;

import java.lang.reflect.Type;

/**
 * The result of one request: onSuccess with the parsed result, onError with the server's error
 * code, onFailure when the request itself failed.
 */
public abstract class MyRequestCallBack<T> {
    private static final String TAG = MyRequestCallBack.class.getSimpleName();

    public abstract void onSuccess(T result);

    public abstract void onFailure(String msg);

    public void onError(String errorInfo) {
        Logger.d(TAG, "request error: " + errorInfo);
    }

    public void parseGson(String json, Class clazz) {
        parseGson(json, (Type) clazz);
    }

    @SuppressWarnings("unchecked")
    public void parseGson(String json, Type type) {
        T result;
        try {
            result = (T) new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e(TAG, "parse result failed: " + json, e);
            onFailure(e.getMessage());
            return;
        }
        onSuccess(result);
    }
}
