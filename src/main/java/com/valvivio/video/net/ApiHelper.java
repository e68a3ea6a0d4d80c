/*
 * Turns app-level actions such as login, account binding, follows, video and live lists,
 * broadcasting, notices, messages and phone contacts into string parameter maps, and hands them to
 * a shared RequestUtil, which reports the outcome to the caller's MyRequestCallBack. Many methods
 * read the stored session id from Preferences on each call, so a session saved after login is used
 * by the next request without rebuilding this object. Several request builders start from
 * getLocationInfo, which goes through getLocation and the LocationManager, so those requests also
 * register location updates. The only way to obtain an instance is getInstance, and that is also
 * the only path that assigns the static RequestUtil every request depends on.
 */
package com.valvivio.video.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.FriendsArray;
import com.valvivio.video.bean.HkDeviceEntityArray;
import com.valvivio.video.bean.LearnVideoEntityArray;
import com.valvivio.video.bean.LiveInfoEntity;
import com.valvivio.video.bean.LiveInfoEntityArray;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.bean.MessageEntityArray;
import com.valvivio.video.bean.NewMessageEntityArray;
import com.valvivio.video.bean.NewMessageItemEntityArray;
import com.valvivio.video.bean.RoadMonitorGroupArray;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.UpdateInfoEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserOnlineArray;
import com.valvivio.video.bean.UserSettingEntity;
import com.valvivio.video.bean.VersionInfo;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.bean.VideoKeyWordsEntity;
import com.valvivio.video.bean.VideoWatchUserEntityArray;
import com.valvivio.video.bean.socket.baidumap;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.push.BaiduPushHelper;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiHelper {
    /**
     * Log tag; its text is the simple class name of ApiConstant, not of this class, so log filters
     * must use that name.
     */
    private final static String TAG = ApiConstant.class.getSimpleName();
    /**
     * Holds the application context taken in the constructor, so the long-lived singleton never
     * keeps the Activity or Service that first asked for it.
     */
    private final Context mContext;
    /**
     * Static, and assigned only in the private constructor; every request method dispatches
     * through it, so it is null until the first getInstance call.
     */
    private static RequestUtil sRequestUtil;
    /**
     * Created lazily by getInstance and then kept for the life of the process; later contexts
     * passed to getInstance are ignored.
     */
    private static ApiHelper mInstance = null;
    // One listener per provider, kept so that each request replaces its own registration.
    private final LocationListener mGpsListener = new IdleLocationListener();
    private final LocationListener mNetworkListener = new IdleLocationListener();

    /** Keeps a provider's updates running; fixes are read with getLastKnownLocation. */
    private static class IdleLocationListener implements LocationListener {
        /**
         * Fixes delivered here are dropped; because the provider keeps running, a later
         * getLastKnownLocation call in getLocation can return a newer fix.
         */
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Runs only from getInstance. It stores the application context rather than the given one, and
     * sets the static RequestUtil from the caller's context.
     */
    private ApiHelper(Context context) {
        mContext = context.getApplicationContext();
        sRequestUtil = RequestUtil.getInstance(context);
    }

    /**
     * Lazy singleton without locking: the first call builds the instance and later calls return it
     * unchanged. For example, a call from an Activity followed by one from a Service share one
     * object whose mContext is the application context.
     */
    public static ApiHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiHelper(context);
        }

        return mInstance;
    }

    /**
     * Builds the device-identity parameters for login and register: push id, channel id and app id
     * from the push helper, the device id from Utils, then the GPS keys from getLocationInfo when
     * a fix exists. It returns a new mutable HashMap, so callers may add to it. Merge order
     * matters: userRegister uses this map as its base so caller params win, while userLoginByPhone
     * and loginBySNSAccount merge it last so these keys win.
     */
    public Map<String, String> getExtPushInfo() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("push_id", BaiduPushHelper.getInstance(mContext).getPushID());
        paramMap.put("channel_id", BaiduPushHelper.getInstance(mContext).getChannelID());
        paramMap.put("dev_token", Utils.getDeviceId(mContext));
        paramMap.put("app_id", BaiduPushHelper.getInstance(mContext).getAppID());
        // Adds nothing when no fix is available, so gps_latitude and gps_longitude can be absent
        // from login and register requests.
        paramMap.putAll(getLocationInfo());
        return paramMap;
    }


    /**
     * Returns gps_latitude and gps_longitude as decimal strings when getLocation yields a fix,
     * otherwise an empty mutable map. Any exception from the lookup is printed and swallowed, so
     * callers never see a location failure. Example: a fix at 31.2, 121.5 gives gps_latitude
     * "31.2" and gps_longitude "121.5"; no fix gives an empty map that callers such as
     * getLiveNowList still extend with their own keys.
     */
    public Map<String, String> getLocationInfo() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Map<String, String> paramMap = new HashMap<>();
        // Only a guard on the service lookup; getLocation looks the LocationManager up again from
        // its own context argument.
        if (lm != null) {
            Location location = null;
            try {
                location = getLocation(mContext);
                if (location != null) {
                    paramMap.put("gps_latitude", "" + location.getLatitude());
                    paramMap.put("gps_longitude", "" + location.getLongitude());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return paramMap;
    }

    /**
     * Asks an external coordinate-conversion service for a result parsed as baidumap, through
     * getAsGson2. The parameter map stays empty because both values are concatenated into the
     * query string; the latitude argument is placed in x and the longitude argument in y.
     */
    public void convert(String longitude, String latitude, @NonNull MyRequestCallBack<baidumap> listener) {
        Map<String, String> paramMap = new HashMap<>();
        String url="http://api.map.baidu.com/ag/coord/convert?from=0&to=4"+"&x="+latitude+"&y="+longitude;
        sRequestUtil.getAsGson2(url, paramMap, baidumap.class, listener);
    }

    /**
     * Sends this device's push identifiers to the server. The device token comes from
     * Utils.getDeviceId rather than from a parameter, and no session id is included, so it can run
     * before login.
     */
    public void deviceRegister(String appId, String pushId, String channelId, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("push_id", pushId);
        paramMap.put("channel_id", channelId);
        paramMap.put("app_id", appId);
        paramMap.put("dev_token", Utils.getDeviceId(mContext));
        sRequestUtil.getAsString(ApiConstant.DEVICE_ONLINE(), paramMap, listener);
    }

    /**
     * Asks the server to merge file segments named in files under filename, with md5sum, title and
     * address sent as given. The session is sent under session_id, not the sessionid key most
     * other requests use.
     */
    public void fileSegmentMerger(String filename, String files, String md5sum, String title, String address, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("session_id", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("filename", filename);
        paramMap.put("files", files);
        paramMap.put("md5sum", md5sum);
        paramMap.put("title", title);
        paramMap.put("address", address);
        sRequestUtil.getAsString(ApiConstant.MERGER_FILE_SEGMENT(), paramMap, listener);
    }

    /**
     * The "" + prefix turns phoneNumber into text, so a null number is sent as the string "null";
     * smsType is sent as its decimal form, for example 2 becomes "2".
     */
    public void smsSend(String phoneNumber, int smsType, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", "" + phoneNumber);
        paramMap.put("type", "" + smsType);
        sRequestUtil.getAsString(ApiConstant.SMS_SEND(), paramMap, listener);
    }

    /**
     * Forwards all three values unchanged with no local checks, so a wrong code is reported only
     * through the listener.
     */
    public void smsVerify(String smsId, String smsCode, String authType, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sms_id", smsId);
        paramMap.put("sms_code", smsCode);
        paramMap.put("authtype", authType);
        sRequestUtil.getAsString(ApiConstant.SMS_VERIFY(), paramMap, listener);
    }

    /**
     * Starts from getExtPushInfo and then adds the caller's params, so any caller key with the
     * same name, such as gps_latitude, replaces the computed value. The response is parsed into a
     * User.
     */
    public void userRegister(Map<String, String> params, @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> paramMap = getExtPushInfo();
        paramMap.putAll(params);

        sRequestUtil.getAsGson(ApiConstant.USER_REGISTER(), paramMap, User.class, listener);
    }

    /**
     * Takes no parameter map; getAsGson3 receives only the URL and the result type.
     */
    public void getVersionInfo( @NonNull MyRequestCallBack<VersionInfo> listener) {
        sRequestUtil.getAsGson3(ApiConstant.APK_VERSION_INFO(), VersionInfo.class, listener);
    }

    /**
     * The password is hashed with Utils.getMD5 before sending. If hashing throws, the listener
     * gets onFailure("Can not get md5") and no request is made. getExtPushInfo is merged last, so
     * its keys overwrite any same-named entries put above.
     */
    public void userLoginByPhone(String phoneNumber, String password,String versionname, @NonNull MyRequestCallBack<User> listener) {
        String md5 = "";
        try {
            md5 = Utils.getMD5(password);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "getMD5 string failed !", e);
        }
        // md5 keeps its initial empty value when NoSuchAlgorithmException is caught, so the empty
        // check doubles as the failure test.
        if (md5.isEmpty()) {
            Logger.e(TAG, "user register failed, md5 password is empty!");
            listener.onFailure("Can not get md5");
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("authtype", "phone");
        paramMap.put("token", "" + phoneNumber);
        paramMap.put("password", md5);
        paramMap.put("version_name", versionname);
        paramMap.put("device", "android");
        paramMap.putAll(getExtPushInfo());

        sRequestUtil.getAsGson(ApiConstant.USER_LOGIN(), paramMap, User.class, listener);
    }

    /**
     * Uses the same hashing and early onFailure path as userLoginByPhone; no session id is sent,
     * so the account is chosen by the phone number alone.
     */
    public void userResetPassword(String phoneNumber, String password, @NonNull MyRequestCallBack<String> listener) {
        String md5 = "";
        try {
            md5 = Utils.getMD5(password);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "getMD5 string failed !", e);
        }
        if (md5.isEmpty()) {
            Logger.e(TAG, "user register failed, md5 password is empty!");
            listener.onFailure("Can not get md5");
            return;
        }

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("phone", "" + phoneNumber);
        paramMap.put("password", md5);
        sRequestUtil.getAsString(ApiConstant.USER_RESET_PASSWORD(), paramMap, listener);
    }

    /**
     * Sends only the stored session id, under sessionid; the listener receives the raw response
     * string to interpret.
     */
    public void userSessionCheck( @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsString(ApiConstant.USER_SESSION_CHECK(), paramMap, listener);
    }

    /**
     * Logs in with a third-party account: the openId is sent as token, the access token always,
     * and refresh_token only for authType "sina". Device push info is merged last, overriding any
     * same-named keys. The response is parsed into a User, as with the phone login that shares
     * this endpoint.
     */
    public void loginBySNSAccount(String authType, String name, String logoUrl, String gender, String openId, String accessToken, String refreshToken, long expiresIn, @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", name);
        params.put("authtype", authType);
        // 登录的是openid
        params.put("token", openId);
        params.put("logourl", logoUrl);
        params.put("access_token", accessToken);
        // authType is dereferenced here, so it must not be null.
        if (authType.equals("sina")) {
            params.put("refresh_token", refreshToken);
        }
        // expiresIn 返回的是绝对时间， 我们需要的是相对时间
        params.put("expires_in", "" + (expiresIn - System.currentTimeMillis() / 1000));
        params.put("gender", gender);

        params.putAll(getExtPushInfo());
        sRequestUtil.getAsGson(ApiConstant.USER_LOGIN(), params, User.class, listener);
    }

    /**
     * 检查是否已经与第三方账号绑定
     */
    public void checkUserAuthBind(String type, String openId, String refreshToken, String access_token, long expiresIn,
                                  @NonNull MyRequestCallBack<String> listener) {
        // Null or empty openId, access_token and refreshToken are left out instead of being sent
        // blank, and expires_in is sent only when positive. That is how checkUserPhoneBind's ""
        // and -1 arguments reduce the request to type, token and sessionid.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if (openId != null && !"".equals(openId)) {
            params.put("token", openId);
        }
        if (access_token != null && !"".equals(access_token)) {
            params.put("access_token", access_token);
        }
        if (refreshToken != null && !"".equals(refreshToken)) {
            params.put("refresh_token", refreshToken);
        }
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        if (expiresIn > 0) {
            params.put("expires_in", "" + expiresIn);
        }
        sRequestUtil.getAsString(ApiConstant.USER_AUTH_CHECK(), params, listener);
    }

    public void checkUserPhoneBind(String phoneNumber, @NonNull MyRequestCallBack<String> listener) {
        // Reuses the third-party bind check with type "phone" and the number as token; the blank
        // tokens and -1 expiry make checkUserAuthBind omit access_token, refresh_token and
        // expires_in.
        checkUserAuthBind("phone", phoneNumber + "", "", "", -1, listener);
    }

    /**
     * 绑定第三方账号
     */
    public void userAuthBind(String type, String openId, String refreshToken, String access_token, long expiresIn,
                             String pwd, @NonNull MyRequestCallBack<String> listener) {
        // Follows the same optional-field rules as checkUserAuthBind, plus a password hashed with
        // MD5 when pwd is non-empty. If hashing throws, the error is logged and the request still
        // goes out without a password.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        if (openId != null && !"".equals(openId)) {
            params.put("token", openId);
        }
        if (access_token != null && !"".equals(access_token)) {
            params.put("access_token", access_token);
        }
        if (refreshToken != null && !"".equals(refreshToken)) {
            params.put("refresh_token", refreshToken);
        }
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        if (expiresIn > 0) {
            params.put("expires_in", "" + expiresIn);
        }
        if (pwd != null && !"".equals(pwd)) {
            try {
                params.put("password", Utils.getMD5(pwd));
            } catch (NoSuchAlgorithmException e) {
                Logger.e(TAG, "getMD5 string failed !", e);
            }
        }
        sRequestUtil.getAsString(ApiConstant.USER_AUTH_BIND(), params, listener);
    }

    public void bindPhone(String phoneNumber, String pwd, @NonNull MyRequestCallBack<String> listener) {
        // Binds a phone number as a "phone" auth entry. The blank tokens and -1 make userAuthBind
        // send only type, token, sessionid and, when pwd is given, the hashed password.
        userAuthBind("phone", phoneNumber + "", "", "", -1, pwd, listener);
    }

    /**
     * 反馈意见
     * <p>
     * sessionid required string ; 用户登录返回的sessionid
     * email  optional string  ; 邮箱
     * content optional string ; 反馈内容
     */
    public void feedbackRequest(String feedbackMsg, String contact, @NonNull MyRequestCallBack<String> listener) {
        // feedbackMsg and contact must be non-null because methods are called on them; empty
        // strings are omitted, so the server sees the key missing rather than blank. The contact
        // value is sent under the key email.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        if (!feedbackMsg.equalsIgnoreCase("")) {
            paramMap.put("content", feedbackMsg);
        }
        if (!contact.equalsIgnoreCase("")) {
            paramMap.put("email", contact);
        }
        sRequestUtil.getAsString(ApiConstant.FEEDBACK(), paramMap, listener);
    }


    /**
     * 获取令人活动推荐用户
     */
    public void getTopRecommendUserList( @NonNull MyRequestCallBack<UserArray> loadCallback){
        // Falls back to the literal "guestSessionid" when no session is stored, so this list can
        // load before login. getSessionId must return non-null, since isEmpty is called on it.
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        sRequestUtil.getAsGson(ApiConstant.TOP_RECOMMEND_USER_LIST(), paramMap, UserArray.class, loadCallback);
    }





    /**
     * 获取推荐用户列表
     * <p>
     * sessionid required string ; 用户登录返回的sessionid
     */
    public void getUserRecommendList( @NonNull MyRequestCallBack<UserArray> loadCallback) {
        // Uses the same guest fallback as getTopRecommendUserList, with type fixed at "1"; the
        // overload with type, start and count lets the caller choose these.
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        paramMap.put("type", "1");
        sRequestUtil.getAsGson(ApiConstant.USER_RECOMMEND_LIST(), paramMap, UserArray.class, loadCallback);
    }




    /**
     * Fetches top-level video categories: parent_id "0", type "video", and the first 20 entries
     * starting at 0, with the guest fallback for the session.
     */
    public void getFisrtPage( @NonNull MyRequestCallBack<VideoKeyWordsEntity> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        paramMap.put("parent_id", "0");
        paramMap.put("type", "video");
        paramMap.put("start", "0");
        paramMap.put("count", "20");
        sRequestUtil.getAsGson(ApiConstant.VIDEO_CLASSIFY(), paramMap, VideoKeyWordsEntity.class, loadCallback);
    }

    /**
     * Same as getFisrtPage but with the caller's parent; a null or empty parentId leaves parent_id
     * out of the request.
     */
    public void getSecondPage( @NonNull MyRequestCallBack<VideoKeyWordsEntity> loadCallback, String parentId) {
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        if (!TextUtils.isEmpty(parentId)) {
            paramMap.put("parent_id", parentId);
        }
        paramMap.put("type", "video");
        paramMap.put("start", "0");
        paramMap.put("count", "20");
        sRequestUtil.getAsGson(ApiConstant.VIDEO_CLASSIFY(), paramMap, VideoKeyWordsEntity.class, loadCallback);
    }

    /**
     * Identical to getSecondPage except that type is "liveshare".
     */
    public void getSecondList( @NonNull MyRequestCallBack<VideoKeyWordsEntity> loadCallback, String parentId) {
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        if (!TextUtils.isEmpty(parentId)) {
            paramMap.put("parent_id", parentId);
        }
        paramMap.put("type", "liveshare");
        paramMap.put("start", "0");
        paramMap.put("count", "20");
        sRequestUtil.getAsGson(ApiConstant.VIDEO_CLASSIFY(), paramMap, VideoKeyWordsEntity.class, loadCallback);
    }

    /**
     * Unlike the category calls, this goes to VIDEO_KEY_WORDS with index 0, a fixed group_id and
     * count 10000, which asks for up to that many entries in one page.
     */
    public void getDepartment( @NonNull MyRequestCallBack<VideoKeyWordsEntity> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.isEmpty()) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }

        paramMap.put("index", "0");
        paramMap.put("group_id", "1000000");
        paramMap.put("count", "10000");
        sRequestUtil.getAsGson(ApiConstant.VIDEO_KEY_WORDS(), paramMap, VideoKeyWordsEntity.class, loadCallback);
    }

    /**
     * 获取推荐用户列表
     * <p>
     * sessionid required string ; 用户登录返回的sessionid，未登录时使用游客sessionid
     * type 小于0时传空字符串
     */
    public void getUserRecommendList(int type, int start, int count, @NonNull MyRequestCallBack<UserArray> loadCallback) {
        // Keeps the guest fallback; equalsIgnoreCase("") here acts the same as isEmpty. type is
        // sent when it is 0 or more and as an empty string otherwise: type 2 gives "2", type -1
        // gives "".
        Map<String, String> paramMap = new HashMap<>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.equalsIgnoreCase("")) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        paramMap.put("start", "" + start);
        paramMap.put("count", "" + count);
        paramMap.put("type", type > -1 ? "" + type : "");
        sRequestUtil.getAsGson(ApiConstant.USER_RECOMMEND_LIST(), paramMap, UserArray.class, loadCallback);
    }

    /**
     * Identifies the user by the stored session alone and parses the reply into a User.
     */
    public void getUserImInfo( @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.USER_IM_INFO(), paramMap, User.class, listener);
    }

    /**
     * Shares the USER_INFO endpoint with getUserInfo, but looks the user up by imuser instead of
     * name.
     */
    public void getUserInfoByImuser(String userImuser, @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("imuser", userImuser);
        sRequestUtil.getAsGson(ApiConstant.USER_INFO(), paramMap, User.class, listener);
    }

    /**
     * Same endpoint as getUserInfoByImuser, keyed by name.
     */
    public void getUserInfo(String userName, @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("name", userName);
        sRequestUtil.getAsGson(ApiConstant.USER_INFO(), paramMap, User.class, listener);
    }

    /**
     * Sends the imuser value to GET_NAME and parses the reply into a User, like the info lookups
     * above.
     */
    public void getName(String userImuser, @NonNull MyRequestCallBack<User> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("imuser", userImuser);
        sRequestUtil.getAsGson(ApiConstant.GET_NAME(), paramMap, User.class, listener);
    }

    /**
     * 退出
     * <p>
     * sessionid required string ; 用户登录返回的sessionid
     */
    public void userLogout( @NonNull MyRequestCallBack<String> listener) {
        // Only tells the server; this method leaves the stored session id in Preferences
        // untouched.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsString(ApiConstant.USER_LOGOUT(), paramMap, listener);
    }

    /**
     * 修改用户基本信息
     * <p>
     * sessionid         required string  ;用户登录返回的sessionid
     * nickname          昵称
     * birthday          生日
     * gender            性别
     * signature         用户签名
     * location          所在地，为空时使用默认所在地
     **/
    public void userEditInfo(String userName, String birthday, String location, String gender, String signature, @NonNull MyRequestCallBack<String> listener) {
        // A null or empty location is replaced with the default_user_location string resource
        // before sending, so location is never blank. The other fields are put exactly as given.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("nickname", userName);
        paramMap.put("birthday", birthday);
        paramMap.put("gender", gender);
        paramMap.put("signature", signature);
        if (TextUtils.isEmpty(location)) {
            location = mContext.getString(R.string.default_user_location);
        }
        paramMap.put("location", location);
        sRequestUtil.getAsString(ApiConstant.USER_EDIT_INFO(), paramMap, listener);
    }

    public void uploadThumb(String url, Map<String, String> paramMap, Bitmap bitmap, String filePath, @NonNull MyRequestCallBack<String> listener) {
        // Thin pass-through: the caller supplies the URL and the full parameter map, and no
        // session id is added here.
        sRequestUtil.uploadFile(url, paramMap, bitmap, filePath, listener);
    }

    /**
     * index and count are sent as decimal strings under start and count; userName is sent as
     * keyword.
     */
    public void userSearch(String userName, int index, int count, @NonNull MyRequestCallBack<UserArray> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("keyword", userName);
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_SEARCH(), paramMap, UserArray.class, listener);
    }

    /**
     * 关注/取消关注
     * <p>
     * sessionid required string   ;用户登录返回的sessionid
     * name required string   ;对方用户名
     * action required string   ;操作 follow关注 unfollow取消关注
     */
    public void userFollow(String userName, String action, @NonNull MyRequestCallBack<String> listener) {
        // userName and action must be non-null; empty values are omitted. The boolean userFollow
        // overload below passes "follow" or "unfollow" as the action.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        if (!userName.equalsIgnoreCase("")) {
            paramMap.put("name", userName);
        }
        if (!action.equalsIgnoreCase("")) {
            paramMap.put("action", action);
        }
        sRequestUtil.getAsString(ApiConstant.USER_FOLLOW_ACTION_API(), paramMap, listener);
    }

    /**
     * 批量关注
     * 参数：多个关注对象之间以","分割
     */
    public void userMultiFollow(List<String> userNames, @NonNull MyRequestCallBack<String> listener) {
        // Joins the names with commas, with no comma after the last: ["a","b","c"] gives "a,b,c".
        // An empty list gives "" and the request is still sent.
        StringBuilder sb = new StringBuilder();
        int arraySize = userNames.size();
        for (int i = 0; i < arraySize; i++) {
            if (i < arraySize - 1) {
                sb.append(userNames.get(i)).append(",");
            } else {
                sb.append(userNames.get(i));
            }
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("namelist", sb.toString());
        sRequestUtil.getAsString(ApiConstant.USER_MULTI_FOLLOW(), paramMap, listener);
    }

    /**
     * 解绑第三方账号
     */
    public void userAuthUnbind(String type, @NonNull MyRequestCallBack<String> listener) {
        // type is sent as given together with the stored session.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("type", type);
        sRequestUtil.getAsString(ApiConstant.USER_AUTH_UNBIND(), paramMap, listener);
    }

    /**
     * 添加/取消订阅 该用户  指定接口
     * <p>
     * sessionid required string   ;用户登录返回的sessionid
     * name required string   ;对方用户名
     * subscribe required string   ;操作
     * device  required string  ;设备
     */
    public void userSubscribe(String userName, String subscribe, String device, @NonNull MyRequestCallBack<String> listener) {
        // All values are sent as given; subscribe is a caller string here, unlike
        // liveNoticeSubscribe, which maps a boolean to "1" or "0".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("name", userName);
        paramMap.put("device", device);
        paramMap.put("subscribe", subscribe);
        sRequestUtil.getAsString(ApiConstant.USER_SUBSCRIBE(), paramMap, listener);
    }

    public void userEditRemarks(String name, String remarks, @NonNull MyRequestCallBack<String> listener) {
        // A Hashtable rejects null keys and values, so a null session id, name or remarks throws
        // NullPointerException at put, before any request is made.
        Map<String, String> paramMap = new Hashtable<String, String>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("name", name);
        paramMap.put("remarks", remarks);
        sRequestUtil.getAsString(ApiConstant.USER_EDIT_REMARKS(), paramMap, listener);
    }

    public void userEditSetting(boolean live, boolean follow, boolean disturb, @NonNull MyRequestCallBack<String> listener) {
        // Booleans become "1" or "0": live true, follow false, disturb true sends live=1,
        // follow=0, disturb=1. As a Hashtable, the map throws on a null session id.
        Map<String, String> paramMap = new Hashtable<String, String>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("live", live ? "1" : "0");
        paramMap.put("follow", follow ? "1" : "0");
        paramMap.put("disturb", disturb ? "1" : "0");
        sRequestUtil.getAsString(ApiConstant.USER_EDIT_SETTING(), paramMap, listener);
    }

    public void userSettingInfo( @NonNull MyRequestCallBack<UserSettingEntity> loadCallback) {
        // Hashtable again, so a null session id throws here rather than being sent.
        Map<String, String> paramMap = new Hashtable<String, String>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.USER_SETTING_INFO(), paramMap, UserSettingEntity.class, loadCallback);
    }

    public void userHeartBeat() {
        // Fire-and-forget: location keys plus the session, with a callback that discards both
        // outcomes, so callers never learn whether the heartbeat reached the server.
        Map<String, String> paramMap = getLocationInfo();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsString(ApiConstant.USER_HEART_BT(), paramMap, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // do nothing here
            }

            @Override
            public void onFailure(String msg) {
                // do nothing here
            }
        });
    }

    /**
     * 观众列表
     * <p>
     * sessionid     string    ;观众sessionid
     * vid           string    ;视频vid
     * index         integer   ;第几条开始
     * count         integer   ;取多少个
     */
    public void watchVideoUserList(String vid, int index, int count, @NonNull MyRequestCallBack<VideoWatchUserEntityArray> listener) {
        // Hashtable, so a null vid or session id throws before sending; index and count are sent
        // under index and count rather than start.
        Map<String, String> params = new Hashtable<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("index", "" + index);
        params.put("count", "" + count);
        params.put("vid", vid);
        sRequestUtil.getAsGson(ApiConstant.WATCH_USER_LIST(), params, VideoWatchUserEntityArray.class, listener);
    }

    /**
     * 获取关注列表
     */
    public void getFollowList(String name, int start, int count, @NonNull MyRequestCallBack<UserArray> loadCallback) {
        // Uses the guest fallback; name must be non-null, and an empty name leaves it out of the
        // request.
        Map<String, String> paramMap = new HashMap<String, String>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.equalsIgnoreCase("")) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        if (!name.equalsIgnoreCase("")) {
            paramMap.put("name", name);
        }
        paramMap.put("start", "" + start);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_FOLLOWER_LIST(), paramMap, UserArray.class, loadCallback);
    }

    /**
     * 获取粉丝列表
     * sessionid required string ; 用户的sessionid
     */
    public void getFanList(String name, int start, int count, @NonNull MyRequestCallBack<UserArray> loadCallback) {
        // Same shape as getFollowList, sent to the fan-list endpoint.
        Map<String, String> paramMap = new HashMap<String, String>();
        String sessionId = Preferences.getInstance(mContext).getSessionId();
        if (!sessionId.equalsIgnoreCase("")) {
            paramMap.put("sessionid", sessionId);
        } else {
            paramMap.put("sessionid", "guestSessionid");
        }
        if (!name.equalsIgnoreCase("")) {
            paramMap.put("name", name);
        }
        paramMap.put("start", "" + start);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_FAN_LIST(), paramMap, UserArray.class, loadCallback);
    }

    /**
     * 关注的人的视频列表
     * <p>
     * sessionid                             观众的sessionid
     * start                                 第几个开始
     * count                                 取多少个
     * gps*  optional string (gps_latitude&gps_longitude) 地址定位
     */
    public void getFollowerVideoList(int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> listener) {
        // Starts from getLocationInfo, so the gps keys go along when a fix exists; index is sent
        // as start.
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_FOLLOWER_VIDEO_LIST(), params, VideoEntityArray.class, listener);
    }

    /**
     * Same location-seeded shape as getFollowerVideoList, sent to the live recommendation
     * endpoint.
     */
    public void getLiveRecommendList(int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> listener) {
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LIVE_RECOMMEND_LIST(), params, VideoEntityArray.class, listener);
    }

    /**
     * Location-seeded like the overload below, with topicid added as given.
     */
    public void getLiveNowList(String topic, int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> listener) {
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("topicid", topic);
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LIVE_NOW_LIST(), params, VideoEntityArray.class, listener);
    }

    /**
     * Same as the topic overload without topicid.
     */
    public void getLiveNowList(int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> listener) {
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LIVE_NOW_LIST(), params, VideoEntityArray.class, listener);
    }


    /**
     * Location-seeded as well; vid is sent as given and the reply is parsed into a single
     * VideoEntity.
     */
    public void getWatchVideo(String vid, @NonNull MyRequestCallBack<VideoEntity> listener) {
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("vid", vid);
        sRequestUtil.getAsGson(ApiConstant.WATCH_START(), params, VideoEntity.class, listener);
    }

    /**
     * parentId is sent as its decimal form, for example 0L gives "0"; type is passed through
     * unchanged.
     */
    public void getTopicList(int index, int count, long parentId, String type, @NonNull MyRequestCallBack<TopicsArray> loadCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("parent_id", "" + parentId);
        params.put("start", "" + index);
        params.put("count", "" + count);
        params.put("type", type);
        sRequestUtil.getAsGson(ApiConstant.TOPIC_LIST(), params, TopicsArray.class, loadCallback);
    }

    /**
     * Pages videos of one topic; topicId is sent as given under topicid.
     */
    public void getTopicVideoList(String topicId, int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> loadCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("topicid", topicId);
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.TOPIC_VIDEO_LIST(), params, VideoEntityArray.class, loadCallback);
    }

    /**
     * Pages learning videos with start and count only, parsed into LearnVideoEntityArray.
     */
    public void getLearnVideoList(int index, int count, @NonNull MyRequestCallBack<LearnVideoEntityArray> loadCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LEARN_VIDEO_LIST(), params, LearnVideoEntityArray.class, loadCallback);
    }

    /**
     * All filter values are put as given with no emptiness checks, so blank strings are sent as
     * blank values.
     */
    public void searchVideoList(String topicId, String groupid, String starttime, String endTime, int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> loadCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("topicid", topicId);
        params.put("groupid", groupid);
        params.put("starttime", starttime);
        params.put("endtime", endTime);
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.SEARCH_VIDEO_LIST(), params, VideoEntityArray.class, loadCallback);
    }

    /**
     * keyword goes through "" +, so a null keyword is sent as "null", while topicId and type are
     * put unchanged.
     */
    public void criteriasearchvideolist(String topicId, int index, int count, String keyword, String type, @NonNull MyRequestCallBack<VideoEntityArray> loadCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("topicid", topicId);
        params.put("start", "" + index);
        params.put("count", "" + count);
        params.put("keyword", "" + keyword);
        params.put("type", type);
        sRequestUtil.getAsGson(ApiConstant.CRITERIA_SEARCH_VIDEO_LIST(), params, VideoEntityArray.class, loadCallback);
    }

    /**
     * Location-seeded list of one user's videos, chosen by name.
     */
    public void getUserVideoList(String name, int index, int count, @NonNull MyRequestCallBack<VideoEntityArray> listener) {
        Map<String, String> params = getLocationInfo();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("name", name);
        params.put("start", "" + index);
        params.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_VIDEO_LIST(), params, VideoEntityArray.class, listener);
    }

    /**
     * Fire-and-forget progress report: progress is sent as a decimal string and both outcomes are
     * discarded.
     */
    public void updateLearnProgress(String vid, int progress) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        params.put("vid", vid);
        params.put("progress", "" + progress);
        sRequestUtil.getAsString(ApiConstant.UPDATE_LEARN_PROGRESS(), params, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // do nothing here
            }

            @Override
            public void onFailure(String msg) {
                // do nothing here
            }
        });
    }

    /**
     * The listener receives the raw response string; nothing is parsed here.
     */
    public void getWeiboFindFriendsList(int index, int count, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsString(ApiConstant.WEIBO_FIND_FRIENDS(), paramMap, listener);
    }

    /**
     * 关注全部：新浪微博好友，或按设备id关注通讯录好友
     */
    public void getUserFollowAll(String type, @NonNull MyRequestCallBack<String> listener) {
        // The value "sina" selects the weibo follow-all endpoint with only the session. Any other
        // value is treated as a device id and sent as devid to the contacts follow-all endpoint;
        // for example "abc123" sends devid=abc123.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        if ("sina".equals(type)) {
            sRequestUtil.getAsString(ApiConstant.WEIBO_FOLLOW_ALL(), paramMap, listener);
        } else {
            paramMap.put("devid", type);
            sRequestUtil.getAsString(ApiConstant.CONTACT_FOLLO_WALL(), paramMap, listener);
        }
    }

    /**
     * Always sends action "follow", to the same endpoint that userFollow uses.
     */
    public void getUserFollowAction(String name, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("name", name);
        paramMap.put("action", "follow");
        sRequestUtil.getAsString(ApiConstant.USER_FOLLOW_ACTION_API(), paramMap, listener);
    }

    /**
     * Pages the phone-contact friends recorded for the given device id.
     */
    public void getPhoneContactFriend(int index, int count, String device, @NonNull MyRequestCallBack<UserArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        paramMap.put("devid", device);
        sRequestUtil.getAsGson(ApiConstant.CONTACT_FRIENDS(), paramMap, UserArray.class, loadCallback);
    }

    /**
     * The contacts JSON is sent through postAsString, with the session and devid as separate
     * params.
     */
    public void uploadPhoneContact(JSONObject json, String device, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("devid", device);
        sRequestUtil.postAsString(ApiConstant.CONTACT_UPLOAD_PHONE(), json, paramMap, listener);
    }

    /**
     * Same shape as uploadPhoneContact, sent to the update endpoint.
     */
    public void updatePhoneContact(JSONObject json, String device, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("devid", device);
        sRequestUtil.postAsString(ApiConstant.CONTACT_UPDATE_PHONE(), json, paramMap, listener);
    }

    /**
     * Same shape again, sent to the remove endpoint.
     */
    public void removePhoneContact(JSONObject json, String device, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("devid", device);
        sRequestUtil.postAsString(ApiConstant.CONTACT_REMOMOVE_PHONE(), json, paramMap, listener);
    }

    /**
     * likeCount is sent under count as a decimal string, for example 3 gives "3".
     */
    public void videoLike(String vid, int likeCount, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("count", "" + likeCount);
        sRequestUtil.getAsString(ApiConstant.VIDEO_LIKE(), paramMap, listener);
    }

    /**
     * Pages the friend list, parsed into FriendsArray.
     */
    public void getUserFriendList(int index, int count, @NonNull MyRequestCallBack<FriendsArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.USER_FRIEND_LIST(), paramMap, FriendsArray.class, loadCallback);
    }

    /**
     * Sends the description as given with the video id.
     */
    public void videoReport(String vid, String description, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("description", description);
        sRequestUtil.getAsString(ApiConstant.VIDEO_INFORM(), paramMap, listener);
    }

    /**
     * The topic id is sent under topic_id, with an underscore, unlike the topicid key the list
     * methods use.
     */
    public void videoSetTopic(String vid, String topicId, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("topic_id", topicId);
        sRequestUtil.getAsString(ApiConstant.VIDEO_SET_TOPIC(), paramMap, listener);
    }

    /**
     * 设置录像标题
     */
    public void videoSetTitle(String vid, String title, @NonNull MyRequestCallBack<String> listener) {
        // Sends the new title as given for the video id.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("title", title);
        sRequestUtil.getAsString(ApiConstant.VIDEO_SET_TITLE(), paramMap, listener);
    }

    /**
     * 录像上传信息
     */
    public void videoGetUploadInfo(String vid, @NonNull MyRequestCallBack<LiveInfoEntity> listener) {
        // Reply parsed into a LiveInfoEntity, the same type livePrepare and liveStart return.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        sRequestUtil.getAsGson(ApiConstant.VIDEO_GET_UPLOAD_INFO(), paramMap, LiveInfoEntity.class, listener);
    }

    /**
     * permission is sent as its decimal form.
     */
    public void videoSetPermission(String vid, int permission, @NonNull MyRequestCallBack<String> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("permission", "" + permission);
        sRequestUtil.getAsString(ApiConstant.VIDEO_SET_PERMISSION(), paramMap, listener);
    }

    /**
     * 删除自己的视频
     */
    public void videoRemove(String vid, @NonNull MyRequestCallBack<String> listener) {
        // Sends only the session and the video id.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        sRequestUtil.getAsString(ApiConstant.VIDEO_REMOVE(), paramMap, listener);
    }

    /**
     * 直播准备
     */
    public void livePrepare(@NonNull MyRequestCallBack<LiveInfoEntity> listener) {
        // Sends only the session; the reply is parsed into a LiveInfoEntity.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.LIVE_PREPARE(), paramMap, LiveInfoEntity.class, listener);
    }

    /**
     * 直播状态更新
     */
    public void liveUpdateStatus(String vid, int status, @NonNull MyRequestCallBack<String> listener) {
        // No session id is sent; the request names the broadcast only by vid, with status as a
        // decimal string.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("vid", vid);
        paramMap.put("status", "" + status);
        sRequestUtil.getAsString(ApiConstant.LIVE_UPDATE_STATUS(), paramMap, listener);
    }

    /**
     * 私密的回复
     */
    public void publishrequestlive(String sameuserid, String toid, boolean busercode, @NonNull MyRequestCallBack<String> listener) {
        // No session id; the boolean is sent as publish "1" or "0" along with fromid and toid.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("fromid", sameuserid);
        paramMap.put("toid", toid);
        paramMap.put("publish", busercode?"1":"0");
        sRequestUtil.getAsString(ApiConstant.PUBLISHREQUESTLIVE(), paramMap, listener);
    }

    /**
     * 私录 选择授权用户
     *
     * uid 用户uid
     tousers 可观看私密视频的用户uid，多个用逗号
     vid 视频vid
     */
    public void publishlivewatch(String uid, String vid,List<String> userArray, @NonNull MyRequestCallBack<String> listener) {
        // Uses the same comma join as userMultiFollow: ["7","9"] gives "7,9" and an empty list
        // gives "". No session id is sent; uid identifies the caller.
        Map<String, String> paramMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        int arraySize = userArray.size();
        for (int i = 0; i < arraySize; i++) {
            if (i < arraySize - 1) {
                sb.append(userArray.get(i)).append(",");
            } else {
                sb.append(userArray.get(i));
            }
        }


        paramMap.put("uid", uid);
        paramMap.put("tousers", sb.toString());
        paramMap.put("vid", vid);

        sRequestUtil.getAsString(ApiConstant.PUBLISLIVEWATCH(), paramMap, listener);
    }

    /**
     * 直播开始
     *
     * allow_list 允许查看的用户
     * vid 视频id
     * noticeid 预告id，为空时不传
     * mode 1-->仅音频
     */
    public void liveStart(String vid, String title, int permission, String quality, boolean showGps, String gps_latitude, String gps_longitude,
                          boolean useThumb, boolean isAudioOnly, String allow_list, String noticeid, @NonNull MyRequestCallBack<LiveInfoEntity> listener) {
        // Seeded from getLocationInfo, but the next lines put the caller's gps_latitude and
        // gps_longitude under the same keys, so the caller's values always replace the device fix,
        // even when they are null.
        Map<String, String> paramMap = getLocationInfo();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        paramMap.put("title", title);
        paramMap.put("permission", permission+"");
        paramMap.put("quality", quality);
        paramMap.put("gps", showGps ? "1" : "0");
        paramMap.put("gps_latitude", gps_latitude);
        paramMap.put("gps_longitude", gps_longitude);
        paramMap.put("thumb", useThumb ? "1" : "0");
        paramMap.put("mode", isAudioOnly ? "1" : "0");

        // noticeid is sent only when non-empty, so a live not tied to a notice leaves the key out.
        if (!TextUtils.isEmpty(noticeid)) {
            paramMap.put("noticeid", noticeid);
        }

        // allow_list is sent as given, without joining or checks.
        paramMap.put("allow_list", allow_list);
        sRequestUtil.getAsGson(ApiConstant.LIVE_START(), paramMap, LiveInfoEntity.class, listener);
    }

    /**
     * 直播结束
     */
    public void liveStop(String vid, @NonNull MyRequestCallBack<VideoEntity> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("vid", vid);
        sRequestUtil.getAsGson(ApiConstant.LIVE_STOP(), paramMap, VideoEntity.class, listener);
    }

    public void liveNoticeAdd(String time, String title, String desc, boolean useThumb, Bitmap bitmap, int permission, String allow_list, @NonNull MyRequestCallBack<String> listener) {
        // A random file name is generated on every call but used only when useThumb is true. With
        // a thumbnail the request goes through uploadFile with the bitmap; otherwise the same
        // parameters go to the same endpoint through getAsString.
        String fileName = Utils.getRandomImageFileName();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("live_start_time", time);
        paramMap.put("title", title);
        paramMap.put("desc", desc);
        paramMap.put("thumb", useThumb ? "1" : "0");
        paramMap.put("permission", permission+"");
        paramMap.put("allow_list", allow_list);

        if (useThumb) {
            sRequestUtil.uploadFile(ApiConstant.LIVE_NOTICE_ADD(), paramMap, bitmap, fileName, listener);
        } else {
            sRequestUtil.getAsString(ApiConstant.LIVE_NOTICE_ADD(), paramMap, listener);
        }
    }

    /**
     * 直播预告删除
     */
    public void liveNoticeDelete(String nid, @NonNull MyRequestCallBack<String> listener) {
        // Sends only the session and the notice id.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("noticeid", nid);
        sRequestUtil.getAsString(ApiConstant.LIVE_NOTICE_DELETE(), paramMap, listener);
    }

    /**
     * 直播预告获取单条
     */
    public void liveNoticeInfo(String nid, @NonNull MyRequestCallBack<LiveNoticeEntity> listener) {
        // Reply parsed into a single LiveNoticeEntity.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("noticeid", nid);
        sRequestUtil.getAsGson(ApiConstant.LIVE_NOTICE_INFO(), paramMap, LiveNoticeEntity.class, listener);
    }

    /**
     * 直播预告推荐列表
     */
    public void liveNoticeRecommendList(int index, int count, @NonNull MyRequestCallBack<LiveInfoEntityArray> listener) {
        // Pages recommended notices with start and count.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LIVE_NOTICE_RECOMMEND_LIST(), paramMap, LiveInfoEntityArray.class, listener);
    }

    /**
     * 根据用户名获取预告
     */
    public void liveNoticeUser(String userName, int index, int count, @NonNull MyRequestCallBack<LiveInfoEntityArray> listener) {
        // The name is sent under username, not the name key used by other user lookups.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("username", userName);
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.LIVE_NOTICE_USERS_LIST(), paramMap, LiveInfoEntityArray.class, listener);
    }

    /**
     * 直播预告  与用户订阅
     */
    public void liveNoticeSubscribe(String noticeid, boolean subscribe, @NonNull MyRequestCallBack<String> listener) {
        // The boolean becomes subscribe "1" or "0".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("noticeid", noticeid);
        paramMap.put("subscribe", subscribe ? "1" : "0");
        sRequestUtil.getAsString(ApiConstant.LIVE_NOTICE_SUBSCRIBE(), paramMap, listener);
    }

    /**
     * 上传封面
     */
    public void liveNoticeUploadThumb(String noticeid, String filePath, Bitmap bitmap, @NonNull MyRequestCallBack<String> listener) {
        // Uploads the bitmap or file for a notice through uploadFile, with noticeid added to the
        // params.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("noticeid", noticeid);
        sRequestUtil.uploadFile(ApiConstant.LIVE_NOTICE_UPLOAD_THUMB(), paramMap, bitmap, filePath, listener);
    }

    /**
     * APP版本检测，与服务器对比
     */
    public void checkUpdate(String version, @NonNull MyRequestCallBack<UpdateInfoEntity> listener) {
        // No session id; only the version and the fixed device "android" are sent, and the reply
        // is parsed into UpdateInfoEntity.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("version", version);
        paramMap.put("device", "android");
        sRequestUtil.getAsGson(ApiConstant.CHECK_UPDATE(), paramMap, UpdateInfoEntity.class, listener);
    }

    /**
     * Sends only the session; the reply is parsed into MessageEntityArray.
     */
    public void getMessageGroup( @NonNull MyRequestCallBack<MessageEntityArray> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.MESSAGE_GROUPS(), paramMap, MessageEntityArray.class, listener);
    }





    /**
     * The group is sent under group_id, while getMessageItemList uses groupid.
     */
    public void getMessageList(String groupId, @NonNull MyRequestCallBack<MessageEntityArray> listener) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("group_id", groupId);
        sRequestUtil.getAsGson(ApiConstant.MESSAGE_LIST(), paramMap, MessageEntityArray.class, listener);
    }

    /**
     * Sends only the session; the reply is parsed into NewMessageEntityArray.
     */
    public void getMessageGroupList( @NonNull MyRequestCallBack<NewMessageEntityArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.MESSAGE_GROUP_LIST(), paramMap, NewMessageEntityArray.class, loadCallback);
    }

    /**
     * No session id; group_id is the fixed value "1000106".
     */
    public void getHkDevicesList( @NonNull MyRequestCallBack<HkDeviceEntityArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("group_id", "1000106" );
        sRequestUtil.getAsGson(ApiConstant.HK_DEVICES_LIST(), paramMap, HkDeviceEntityArray.class, loadCallback);
    }


    /**
     * index and count are sent as start and count, and the group under groupid.
     */
    public void getMessageItemList(int index, int count, String groupId, @NonNull MyRequestCallBack<NewMessageItemEntityArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("groupid", groupId);
        paramMap.put("start", "" + index);
        paramMap.put("count", "" + count);

        sRequestUtil.getAsGson(ApiConstant.MESSAGE_ITEM_LIST(), paramMap, NewMessageItemEntityArray.class, loadCallback);
    }

    /**
     * Convenience form with no follow-up callback.
     */
    public void userFollow(String id, boolean isFollow, View view) {
        userFollow(id, isFollow, view, null);
    }

    /**
     * Disables the view for the duration of the request and re-enables it on every outcome, shows
     * a toast, and on a non-empty success adjusts the cached user's follow count by one. The
     * outcome is then forwarded to callBack when one is given.
     */
    public void userFollow(String id, boolean isFollow, final View view, final MyRequestCallBack<String> callBack) {
        if (view != null) {
            view.setEnabled(false);
        }
        String action = isFollow ? "follow" : "unfollow";
        final int successRes = isFollow ? R.string.msg_follow_success : R.string.msg_unfollow_success;
        final int failed = isFollow ? R.string.msg_follow_failed : R.string.msg_unfollow_failed;
        // getInstance returns this same singleton, so this dispatches to the string overload with
        // "follow" or "unfollow".
        getInstance(mContext).userFollow(id, action, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "follow result : " + result);
                // An empty result skips the toast and the counter change, but the view is still
                // re-enabled and callBack.onSuccess still runs.
                if (!TextUtils.isEmpty(result)) {
                    SingleToast.show(mContext, successRes);
                    // The user from YZBApplication.getUser_2 is dereferenced without a null check,
                    // so it must be set before a follow succeeds.
                    User user = YZBApplication.getUser_2();
                    if (isFollow) {
                        // Example: a follow count of 10 becomes 11 after a follow; an unfollow
                        // would make it 9.
                        user.setFollow_count(user.getFollow_count() + 1);
                    } else {
                        user.setFollow_count(user.getFollow_count() - 1);
                    }
                }
                if (view != null) {
                    view.setEnabled(true);
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(String errorInfo) {
                // Runs the base handler first, then shows the server's error text followed by the
                // generic failure message.
                super.onError(errorInfo);
                SingleToast.show(mContext, errorInfo);
                SingleToast.show(mContext, failed);
                if (view != null) {
                    view.setEnabled(true);
                }
                if (callBack != null) {
                    callBack.onError(errorInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message goes to NetworkUtil.handleRequestFailed before the generic
                // failure toast is shown.
                NetworkUtil.handleRequestFailed(msg);
                SingleToast.show(mContext, failed);
                if (view != null) {
                    view.setEnabled(true);
                }
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Paging uses the keys index and count here, not start.
     */
    public void roadMonitorGroup(int index,int count,String group_id, @NonNull MyRequestCallBack<RoadMonitorGroupArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        paramMap.put("group_id", group_id);
        paramMap.put("index", "" + index);
        paramMap.put("count", "" + count);
        sRequestUtil.getAsGson(ApiConstant.ROAD_MONITOR_GROUP(), paramMap, RoadMonitorGroupArray.class, loadCallback);
    }


    /**
     * Sends only the session; the reply is parsed into UserOnlineArray.
     */
    public void useronlinelist( @NonNull MyRequestCallBack<UserOnlineArray> loadCallback) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sessionid", Preferences.getInstance(mContext).getSessionId());
        sRequestUtil.getAsGson(ApiConstant.USER_ONLINE_LIST(), paramMap, UserOnlineArray.class, loadCallback);
    }




    /**
     * Tries GPS first: it registers updates and reads the last known GPS fix. Only if that yields
     * null does it do the same with the network provider. The result is null when both providers
     * are disabled, when neither has a cached fix, or when an exception is thrown; for example,
     * requestLocationUpdates throws SecurityException without location permission. getLocationInfo
     * calls this with mContext.
     */
    public Location getLocation(Context context) {
        Location location = null;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The LocationManager is used without a null check here; getLocationInfo checks its own
        // lookup before calling this.
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {

            try {
                if (isGPSEnabled) {
                    // Minimum interval of 60000 ms and minimum distance of 1 m. Callbacks run on
                    // the main looper. Reusing the same listener object means repeated calls
                    // update the existing registration rather than adding another.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            60000,
                            1,
                            mGpsListener, context.getMainLooper());

                    Logger.d(TAG, "GPS Enabled");
                    // May return null right after registering if the provider has no cached fix
                    // yet; the new registration only helps later calls.
                    location = mLocationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                // Example: with GPS on and a cached GPS fix, the network provider is neither
                // registered nor read. With GPS on but no cached fix, the network fix is used if
                // one exists.
                if (isNetworkEnabled && location == null) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            1,
                            mNetworkListener, context.getMainLooper());

                    Logger.d(TAG, "Network Enabled");
                    location = mLocationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            } catch (Exception e) {
                // Any exception ends the lookup; location keeps whatever fix was found before the
                // throw, possibly null.
                Logger.e(TAG, "Get location failed! ", e);
            }

        }

        return location;
    }
}
