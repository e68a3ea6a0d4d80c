/*
 * Wraps one shared xUtils HttpUtils client behind IRequestHelper, so callers get GET and POST
 * results through MyRequestCallBack rather than raw HTTP responses. Each xUtils callback here
 * turns the reply body into a JSONObject with JsonParserUtil and branches on isResponseOk.
 * Accepted replies go to onSuccess or parseGson, rejected ones mostly to handleErrorInfo, and
 * transport errors to onFailure with the library's message. The GET helpers set the cache expiry
 * to zero on the shared client before each send. uploadFile stands apart: it builds a multipart
 * body by hand over HttpURLConnection and blocks the calling thread until the reply has been read.
 */
package com.valvivio.video.net;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XUtilsRequest implements IRequestHelper {
    private static final String TAG = XUtilsRequest.class.getSimpleName();

    /**
     * One client serves every instance and every request, so settings changed on it, such as the
     * cache expiry below, live on this shared object rather than on a single call.
     */
    private static HttpUtils mHttpUtils = new HttpUtils();
    private static String sAppUA;

    static {
        // Runs once when the class loads, so every request sent through mHttpUtils carries the
        // agent string from NetworkUtil.getAppUA(). uploadFile does not use this client and gets
        // no such header from here.
        mHttpUtils.configUserAgent(NetworkUtil.getAppUA());
    }

    /**
     * Passes the raw response text to onSuccess only when JsonParserUtil accepts it, so the caller
     * gets the whole envelope and not just the result part.
     */
    @Override
    public void getAsString(String url, final MyRequestCallBack<String> callBack) {
        Logger.d(TAG, "Request url: " + url);
        // An expiry of 0 keeps xUtils from answering this GET from its HTTP cache, so repeated
        // calls to the same URL fetch fresh data.
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.d(TAG, "getAsString() success: " + responseInfo.result);
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    callBack.onSuccess(responseInfo.result);
                } else {
                    handleErrorInfo(jsonObject, callBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network and HTTP-level failures never reach the JSON check; only the library's
                // message string is passed on.
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Unwraps the result part with getResultInfo and hands it to parseGson with clazz. An empty or
     * missing result counts as success with null, so callers must handle a null value.
     */
    @Override
    public void getAsGson(String url, final Class clazz, final MyRequestCallBack<?> callBack) {
        Logger.d(TAG, "Request url: " + url);
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.d(TAG, "getAsGson() success: " + responseInfo.result);
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    String info = JsonParserUtil.getResultInfo(jsonObject);
                    if (!TextUtils.isEmpty(info)) {
                        callBack.parseGson(info, clazz);
                    } else {
                        callBack.onSuccess(null);
                    }
                } else {
                    handleErrorInfo(jsonObject, callBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Runs the same steps as getAsGson, with the same cache setting, the same unwrapping and the
     * same null case.
     */
    @Override
    public void getAsGson2(String url, final Class clazz, final MyRequestCallBack<?> callBack) {
        Logger.d(TAG, "Request url: " + url);
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.d(TAG, "getAsGson() success: " + responseInfo.result);
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    String info = JsonParserUtil.getResultInfo(jsonObject);
                    if (!TextUtils.isEmpty(info)) {
                        callBack.parseGson(info, clazz);
                    } else {
                        callBack.onSuccess(null);
                    }
                } else {
                    handleErrorInfo(jsonObject, callBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(msg);
            }
        });
    }


    /**
     * Expects the result part to be a JSON object with a users array, e.g.
     * {"users":[{...},{...}]}. The array is turned back into text and parsed as List<User> through
     * a TypeToken, because a Class cannot carry the element type.
     */
    @Override
    public void getAsUserList(String url, final MyRequestCallBack<List<User>> callBack) {
        Logger.d(TAG, "Request url: " + url);
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.d(TAG, "getAsGsons() success: " + responseInfo.result);
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    String info = JsonParserUtil.getResultInfo(jsonObject);
                    JSONArray userArray = null;
                    try {
                        userArray = new JSONObject(info).getJSONArray("users");
                    } catch (JSONException e) {
                        // A result without a users array lands here and leaves userArray null, so
                        // the caller gets onSuccess(null) rather than an error.
                        Logger.w(TAG, "get users json object failed!" + e);
                    }
                    if (userArray != null) {
                        callBack.parseGson(userArray.toString(), new TypeToken<List<User>>() {
                        }.getType());
                    } else {
                        callBack.onSuccess(null);
                    }
                } else {
                    handleErrorInfo(jsonObject, callBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Sends params in the URL query string even though the method is POST, so the body stays
     * empty. params must not be null, and an empty map adds nothing.
     */
    @Override
    public void postAsGson(String url, Map<String, String> params, final Class clazz, final MyRequestCallBack<?> callBack) {
        List<NameValuePair> list = new ArrayList<>();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            // Each pair reads its key and value from the map entry when the library asks for them,
            // not when the pair is built.
            NameValuePair nvp = new NameValuePair() {
                @Override
                public String getName() {
                    return entry.getKey();
                }

                @Override
                public String getValue() {
                    return entry.getValue();
                }
            };
            list.add(nvp);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(list);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Logger.d(TAG, "getAsGson() success: " + responseInfo.result);
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    String info = JsonParserUtil.getResultInfo(jsonObject);
                    if (!TextUtils.isEmpty(info)) {
                        callBack.parseGson(info, clazz);
                    } else {
                        callBack.onSuccess(null);
                    }
                } else {
                    handleErrorInfo(jsonObject, callBack);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Sends params as form body fields, unlike postAsGson, and does not log the request or the
     * reply.
     */
    @Override
    public void postAsString(String url, Map<String, String> params, final MyRequestCallBack<String> callBack) {
        List<NameValuePair> list = new ArrayList<>();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            NameValuePair nvp = new NameValuePair() {
                @Override
                public String getName() {
                    return entry.getKey();
                }

                @Override
                public String getValue() {
                    return entry.getValue();
                }
            };
            list.add(nvp);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(list);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                if (JsonParserUtil.isResponseOk(jsonObject)) {
                    callBack.onSuccess(responseInfo.result);
                } else {
                    // Goes straight to onError with JsonParserUtil.getErrorInfo instead of
                    // handleErrorInfo, so an E_SESSION reply here does not start a re-login.
                    callBack.onError(JsonParserUtil.getErrorInfo(jsonObject));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Appends params to the URL and sends jsonObject as a UTF-8 JSON body. A null or empty params
     * map leaves the URL as given.
     */
    @Override
    public void postAsString(String url, Map<String, String> params, JSONObject jsonObject, final MyRequestCallBack<String> callBack) {
        if (params != null && !params.isEmpty()) {
            String paramStr = NetworkUtil.getParams(params);
            url += paramStr;
            // Only spaces are escaped, and only when params were appended; other characters in the
            // URL pass through unchanged.
            url = url.replace(" ", "%20");
        }
        Logger.d(TAG, "Request url: " + url);
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Content-Type", "application/json");
        // If building the entity fails, for example with a null jsonObject, the exception is
        // printed and the POST still goes out with no body.
        try {
            requestParams.setBodyEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Logger.d(TAG, "getAsString() success: " + responseInfo.result);
                        JSONObject jsonObject = JsonParserUtil.getJsonObject(responseInfo.result);
                        if (JsonParserUtil.isResponseOk(jsonObject)) {
                            callBack.onSuccess(responseInfo.result);
                        } else {
                            handleErrorInfo(jsonObject, callBack);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        callBack.onFailure(msg);
                    }
                });
    }

    /**
     * Blocks the calling thread for the whole upload, so Android does not allow it on the main
     * thread. callBack runs on that same thread, and onSuccess gets the full reply text with no
     * JSON check.
     */
    @Override
    public void uploadFile(String uploadUrl, Map<String, String> params, Bitmap bitmap, String fileName, final MyRequestCallBack<String> callBack) {
        String result = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        // The bitmap is first encoded into memory through Utils.bitmap2Bytes and then read back in
        // 1024-byte chunks below.
        InputStream sourceFileUri = new ByteArrayInputStream(Utils.bitmap2Bytes(bitmap));
        if (params != null && !params.isEmpty()) {
            // Unlike the JSON post, spaces in the appended params are not escaped here.
            uploadUrl += NetworkUtil.getParams(params);
        }
        HttpURLConnection con = null;
        try {
            URL url = new URL(uploadUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must match the markers written below: the part opens with
            // --***** and the body ends with --*****--, each followed by CRLF.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Single multipart "file" part holding the bitmap bytes
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + end);
            ds.writeBytes("Content-Type: " + "image/jpeg" + end);
            // The blank line ends the part headers, and the file bytes follow directly after it.
            ds.writeBytes(end);

            int bytesRead, bufferSize;
            byte[] buffer;
            bufferSize = 1024;
            buffer = new byte[bufferSize];
            while ((bytesRead = sourceFileUri.read(buffer)) != -1) {
                ds.write(buffer, 0, bytesRead);
            }
            // This CRLF ends the file data before the closing marker; without it the last bytes of
            // the image would run into the boundary line.
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            sourceFileUri.close();
            ds.flush();

            // getInputStream sends the request and waits for the reply status. A 4xx or 5xx reply
            // throws here and ends in onFailure.
            InputStream is = con.getInputStream();
            int ch;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // This property is global to the process, so it affects every later HttpURLConnection
            // and not just this upload.
            System.setProperty("http.keepAlive", "false");
            while ((ch = is.read()) != -1) {
                // The raw bytes are collected and decoded as UTF-8 once the response is complete.
                b.write(ch);
            }
            ds.close();
            result = b.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the callback gets onFailure and the method returns early; the
            // finally block still disconnects first.
            callBack.onFailure(e.getMessage());
            return;
        } finally {
            // Disconnecting also closes the streams that an error left open.
            if (con != null) {
                con.disconnect();
            }
        }
        // result holds the decoded reply here, which is empty text when the server sends no body.
        callBack.onSuccess(result);
    }

    /**
     * Reports the retval field of a rejected reply through onError and, when it equals E_SESSION,
     * also asks the application to log in again.
     */
    @Override
    public void handleErrorInfo(JSONObject jsonObject, MyRequestCallBack callBack) {
        String errorInfo = "";
        try {
            if (jsonObject != null) {
                errorInfo = jsonObject.getString("retval");
            }
        } catch (JSONException e) {
            // A missing retval leaves errorInfo empty, so onError receives empty text and no
            // re-login follows.
            e.printStackTrace();
        }
        // onError runs before reLogin, so the caller sees the error first. A null jsonObject also
        // ends up here, with empty text.
        callBack.onError(errorInfo);
        // 重新登录
        if (!errorInfo.isEmpty() && "E_SESSION".equals(errorInfo)) {
            YZBApplication.reLogin();
        }
    }
}
