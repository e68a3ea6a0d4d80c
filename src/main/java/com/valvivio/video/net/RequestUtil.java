package com.valvivio.video.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.utils.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {
    private static final String TAG = RequestUtil.class.getSimpleName();
    private static IRequestHelper sRequestHelper;
    private static RequestUtil mInstance;

    private RequestUtil(Context context) {
        sRequestHelper = new XUtilsRequest();
    }

    public static RequestUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestUtil(context);
        }
        return mInstance;
    }

    /**
     *
     *
     * 这是发送GET方式的请求 并把response以字符串的形式进行解析,
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param callback      MyRequestCallBack<String>
     */
    public void getAsString(String url, Map<String, String> params, MyRequestCallBack<String> callback) {
        statisticRequestEvent(url);
        if (params != null && !params.isEmpty()) {
            url = url + NetworkUtil.getParams(params);
            url = url.replace(" ", "%20");
        }
        sRequestHelper.getAsString(url, callback);
    }


    /**
     *
     *
     * 这是发送GET方式的请求 并已Gson的形式解析服务器返回信息,
     * 最终返回的效果是以Java bean Object的形式返回给调用者
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param clazz         Class
     * @param callback      MyRequestCallBack<?>
     */
    public void getAsGson(String url, Map<String, String> params,
                          Class clazz, MyRequestCallBack<?> callback) {
        statisticRequestEvent(url);
        if (params != null && !params.isEmpty()) {
            url = url + NetworkUtil.getParams(params);
            url = url.replace(" ", "%20");
            Log.i("netlog", "getAsGson:" + url);
        }
        sRequestHelper.getAsGson(url, clazz, callback);
    }

    /**
     *
     *
     * 这是发送GET方式的请求 并已Gson的形式解析服务器返回信息,
     * 最终返回的效果是以Java bean Object的形式返回给调用者
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param clazz         Class
     * @param callback      MyRequestCallBack<?>
     */
    public void getAsGson2(String url, Map<String, String> params,
                          Class clazz, MyRequestCallBack<?> callback) {
        statisticRequestEvent(url);
        if (params != null && !params.isEmpty()) {
            url = url + NetworkUtil.getParams(params);
            url = url.replace(" ", "%20");
        }
        sRequestHelper.getAsGson2(url, clazz, callback);
    }

    public void getAsGson3(String url, Class clazz,
                          MyRequestCallBack<?> callback) {

        sRequestHelper.getAsGson(url, clazz, callback);
    }

    /**
     *
     *
     * 这是发送GET方式的请求 返回一个list Object
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param callback      MyRequestCallBack<List<User>
     */
    public void getAsUserList(String url, Map<String, String> params,
                              MyRequestCallBack<List<User>> callback) {
        if (params != null && !params.isEmpty()) {
            url = url + NetworkUtil.getParams(params);
            url = url.replace(" ", "%20");
        }
        sRequestHelper.getAsUserList(url, callback);
    }


    /**
     *
     *
     * 这是发送POST方式的请求 并按照Gson的形式解析服务器返回结果,
     * 最终以Java bean objecy的形式返回给调用者
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param clazz         Class
     * @param callback      MyRequestCallBack<?>
     */
    public void postAsGson(String url, Map<String, String> params,
                           Class clazz, MyRequestCallBack<?> callback) {
        sRequestHelper.postAsGson(url, params, clazz, callback);
    }

    /**
     *
     *
     * 这是发送POST方式的请求 并把response以字符串的形式进行解析,
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param callback      MyRequestCallBack<String>
     */
    public void postAsString(String url, Map<String, String> params,
                             MyRequestCallBack<String> callback) {
        sRequestHelper.postAsString(url, params, callback);
    }

    /**
     *  post发送json串
     */
    public void postAsString(String url, JSONObject jsonObj, Map<String, String> params,
                             MyRequestCallBack<String> callback) {
        statisticRequestEvent(url);
        sRequestHelper.postAsString(url, params, jsonObj, callback);
    }

    /**
     *
     *
     * 这是发送POST方式的请求, 此方法是用来上传文件的
     *
     *
     * @param url           String
     * @param params        Map<String, String>
     * @param bmp           Bitmap
     * @param imgName       String
     * @param callback      MyRequestCallBack<String>
     */
    public void uploadFile(String url, Map<String, String> params, Bitmap bmp,
                           String imgName, MyRequestCallBack<String> callback) {
        statisticRequestEvent(url);
        sRequestHelper.uploadFile(url, params, bmp, imgName, callback);
    }

    private void statisticRequestEvent(String url) {
        int index = url.lastIndexOf("/");
        int end = url.indexOf("?");
        if (end < 0) {
            end = url.length();
        }
        String apiName = url.substring(index+1,end);
        Utils.statisticEvent(YZBApplication.getApp(),apiName);
    }
}
