/*
 * Receives callbacks from the push SDK, logs each one and keeps the shared BaiduPushHelper state
 * in step: the bound flag, the saved push ids and a running log text. After every bind callback
 * the ids are also registered with the app server through ApiHelper. Pass-through messages are
 * parsed into a title, a description and a custom JSON string. assembleIntent maps that JSON's
 * type to a target activity, and sendNM posts a notification that opens it, while
 * onNotificationClicked starts the same target directly. Apart from onMessage and
 * onNotificationArrived, each callback also appends a summary line through updateContent.
 */
package com.valvivio.video.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 百度推送的处理类
 *
 */
public class BdPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = BdPushMessageReceiver.class.getSimpleName();

    /**
     * Not set in a constructor; onBind, onUnbind and updateContent each fetch it again, so it
     * stays null in a receiver instance until one of them has run.
     */
    private BaiduPushHelper mPusherHelper;

    /**
     * Used both as the notification id and as the PendingIntent request code, so each new message
     * replaces the previous notification instead of stacking a second one.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Values of the custom JSON's type field. DEFAULT has the same value as VIDEO, so custom JSON
     * with no type opens the player page; type 3 opens the square tab and any other value opens
     * the home screen.
     */
    private static final int NOTIFICATION_TYPE_VIDEO = 0;
    private static final int NOTIFICATION_TYPE_LIVE_NOTICE = 1;
    private static final int NOTIFICATION_TYPE_FOLLOWED = 2;
    private static final int NOTIFICATION_TYPE_DEFAULT = 0;

    /**
     * KEY_USER_ID reads the "name" field, which feeds the followed-user page, while the separate
     * "username" field is what the player extras store under "name".
     */
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_USER_ID = "name";

    /**
     * Only errorCode 0 marks the helper as bound, but saving the ids, logging and the server
     * registration below run for every errorCode.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        Logger.d(TAG, responseString);

        mPusherHelper = BaiduPushHelper.getInstance(context);

        if (errorCode == 0) {
            // 绑定
            mPusherHelper.setBind(true);
        }
        mPusherHelper.savePushInfo(appid, userId, channelId);
        updateContent(responseString);

        // Registers appid, userId and channelId with the app server; success and error are only
        // logged, and request failures go to NetworkUtil's shared handler.
        ApiHelper.getInstance(context).deviceRegister(appid, userId, channelId, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "success : " + result);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                Logger.d(TAG, "onError : " + errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });

    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Logger.d(TAG, "onMessage() message: " + message + "\n customContent: " + customContentString);
        // An empty message is ignored. Text that is not a JSON object makes the constructor throw,
        // and the catch below logs it and posts nothing.
        if (!TextUtils.isEmpty(message)) {
            try {
                String title = "";
                String description = "";
                String customContent = "";

                JSONObject messageJson = new JSONObject(message);
                // Absent or null fields stay as empty strings, so a message carrying only a title
                // still produces a notification.
                if (!messageJson.isNull("title")) {
                    title = messageJson.getString("title");
                }
                if (!messageJson.isNull("description")) {
                    description = messageJson.getString("description");
                }
                if (!messageJson.isNull("custom_content")) {
                    customContent = messageJson.getString("custom_content");
                }

                // Without custom_content, customContent stays "", new JSONObject("") throws inside
                // assembleIntent, null comes back, and the fallback below opens the home screen.
                Intent intent = assembleIntent(context, customContent);
                if (intent == null) {
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.HomeTabActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                sendNM(context, title, description, intent);
            } catch (Exception e) {
                Logger.w(TAG, "onMessage parsing failed !", e);
            }
        }
    }

    /**
     * Builds the launch intent for a custom JSON string. It returns null when the string does not
     * parse, a field has the wrong type or a class cannot be loaded, because intent is assigned
     * only after Class.forName succeeds. Callers must handle null.
     */
    private Intent assembleIntent(Context context, String customContent) {
        Intent intent = null;
        try {
            String vid = "";
            String userId = "";
            String nickname = "";
            String user_id = "";
            String noticeid = "";
            // Example: {"type":1,"noticeid":"42"} leaves the other values empty and yields a
            // LiveNoticeListActivity intent with extra_live_notice_id "42".
            int type = NOTIFICATION_TYPE_DEFAULT;
            JSONObject customJson = new JSONObject(customContent);
            if (!customJson.isNull("vid")) {
                vid = customJson.getString("vid");
            }
            if (!customJson.isNull("noticeid")) {
                noticeid = customJson.getString("noticeid");
            }
            if (!customJson.isNull("type")) {
                type = customJson.getInt("type");
            }
            if (!customJson.isNull(KEY_USER_ID)) {
                user_id = customJson.getString(KEY_USER_ID);
            }
            if (!customJson.isNull("username")) {
                userId = customJson.getString("username");
            }
            if (!customJson.isNull("nickname")) {
                nickname = customJson.getString("nickname");
            }
            if (!customJson.isNull("groupid")) {
                customJson.getString("groupid");
            }
            if (!customJson.isNull("groupname")) {
                customJson.getString("groupname");
            }
            // Targets are resolved by class name at run time. A renamed class therefore fails
            // here, is caught below and results in null rather than a compile error.
            switch (type) {
                case NOTIFICATION_TYPE_VIDEO:
                    // 视频详情页
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.PlayerActivity"));
                    Bundle bundle = new Bundle();
                    // The player receives the video id, the sender's username under "name", the
                    // nickname, and fromPush set to true.
                    bundle.putString("extra_video_id", vid);
                    bundle.putString("name", userId);
                    bundle.putString(KEY_NICKNAME, nickname);
                    bundle.putBoolean("fromPush", true);
                    intent.putExtras(bundle);
                    break;
                case NOTIFICATION_TYPE_LIVE_NOTICE:
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.list.LiveNoticeListActivity"));
                    intent.putExtra("extra_live_notice_id", noticeid);
                    break;
                case NOTIFICATION_TYPE_FOLLOWED:
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.FriendsUserInfoActivity"));
                    intent.putExtra("extra_user_id", user_id);
                    break;
                case 3: // 首页广场标签
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.HomeTabActivity"));
                    Bundle bundle1 = new Bundle();
                    // Passes the square tab's view id so the home screen can select that tab on
                    // launch.
                    bundle1.putInt("extra_tab_id", R.id.tab_square);
                    intent.putExtras(bundle1);
                    break;
                default: // 首页
                    intent = new Intent(context, Class.forName("com.valvivio.video.activity.HomeTabActivity"));
                    break;
            }
            // Every branch assigns intent, so the flag always applies. NEW_TASK is what allows
            // onNotificationClicked to start the intent from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            Logger.w(TAG, "assembleIntent failed !", e);
        }
        return intent;
    }

    /**
     * Posts a single notification whose tap fires the given intent. Because the request code is
     * fixed and FLAG_UPDATE_CURRENT is set, an existing PendingIntent is reused with the new
     * intent's extras, so a tap opens the latest message's target.
     */
    private void sendNM(Context context, String title, String contentText, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The second setDefaults call overwrites the first, so DEFAULT_ALL (sound, lights and
        // vibration) is what ends up applied.
        Notification notify = new Notification.Builder(context)
                .setAutoCancel(true)// 点击后自动消失
                .setTicker(contentText)// 设置在status
                // bar上显示的提示文字
                .setSmallIcon(R.drawable.app_logo)// 设置通知小ICON

                .setContentTitle(title)
                .setContentText(contentText)
                .setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())// 设置该通知发生的时间
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .getNotification();

        nm.notify(NOTIFICATION_ID, notify);// 通过通知管理器发送通知
    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "Notification title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.d(TAG, "onNotificationClicked(), " + notifyString);
        // With empty custom content nothing is started and the click is only logged. Otherwise the
        // same mapping used by onMessage picks the activity, and a parse failure leaves only the
        // log entry.
        if (!TextUtils.isEmpty(customContentString)) {
            Intent intent = assembleIntent(context, customContentString);
            if (intent != null) {
                // Started from the application context, which depends on the NEW_TASK flag set in
                // assembleIntent.
                context.getApplicationContext().startActivity(intent);
            }
        }
        updateContent(notifyString);
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags 设置成功的tag
     * @param failTags    设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.d(TAG, responseString);
        updateContent(responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags 成功删除的tag
     * @param failTags    删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.d(TAG, responseString);
        updateContent(responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Logger.d(TAG, responseString);
        updateContent(responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Logger.d(TAG, responseString);
        // Fetched again because this receiver instance may never have run onBind; only a
        // successful unbind clears the bound flag.
        mPusherHelper = BaiduPushHelper.getInstance(context);
        if (errorCode == 0) {
            mPusherHelper.setBind(false);
        }
        updateContent(responseString);
    }

    /**
     * Appends one timestamped line to the log text held by the helper. For example, existing text
     * "10-02-03: onBind ..." plus the content "onUnbind errorCode=0 ..." becomes two lines, the
     * new one prefixed with the current time as HH-mm-ss.
     */
    private void updateContent(String content) {
        Logger.d(TAG, "updateContent, content: "+ content);
        // Each broadcast gets a new receiver, so the helper is fetched here too, not only in onBind.
        mPusherHelper = BaiduPushHelper.getInstance(YZBApplication.getApp());
        String logText = "" + mPusherHelper.getLogText();
        // The newline is added only when earlier text exists, so the first entry does not begin
        // with a blank line.
        if (!logText.equals("")) {
            logText += "\n";
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINA);
        logText += sDateFormat.format(new Date()) + ": ";
        logText += content;
        mPusherHelper.setLogText(logText);
    }

}
