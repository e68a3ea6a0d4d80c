/*
 * Declares the transport that RequestUtil hands each request to; RequestUtil uses an XUtilsRequest
 * instance. Results reach the caller through a MyRequestCallBack rather than return values. The
 * GET and POST variants deliver a raw string, a Gson-parsed bean or a user list, and uploadFile
 * sends a bitmap under a given file name.
 */
package com.valvivio.video.net;

import android.graphics.Bitmap;

import com.valvivio.video.bean.User;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IRequestHelper {
    public void getAsString(String url, MyRequestCallBack<String> callback);

    public void getAsGson(String url, Class clazz, MyRequestCallBack<?> callBack);

    public void getAsGson2(String url, Class clazz, MyRequestCallBack<?> callBack);

    public void getAsUserList(String url, MyRequestCallBack<List<User>> callback);

    public void postAsGson(String url, Map<String, String> params, Class clazz, MyRequestCallBack<?> callBack);

    public void postAsString(String url, Map<String, String> params, MyRequestCallBack<String> callback);

    public void postAsString(String url, Map<String, String> params, JSONObject jsonObj, MyRequestCallBack<String> callback);

    public void uploadFile(String url, Map<String, String> params, Bitmap bitmap, String fileName, MyRequestCallBack<String> callback);

    public void handleErrorInfo(JSONObject json, MyRequestCallBack callBack);
}
