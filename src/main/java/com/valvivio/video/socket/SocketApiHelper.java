/*
 * Parses socket.io payloads for a live room into arrays or beans, and builds two small JSON
 * payloads for sending. Each hand-written parser reads two fields, falls back to an empty string
 * or zero for an absent or null key, and returns a two-slot array. The bean methods delegate to
 * GsonParse. The constants give the live and status codes that callers compare against. The only
 * state is the singleton and its context.
 */
package com.valvivio.video.socket;

import android.content.Context;

import com.valvivio.video.bean.socket.GetComment;
import com.valvivio.video.bean.socket.InfoUpdate;
import com.valvivio.video.bean.socket.JoinOk;
import com.valvivio.video.bean.socket.NewComment;
import com.valvivio.video.bean.socket.TopicUpdate;
import com.valvivio.video.bean.socket.WatchingUserEntity;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.GsonParse;

import org.json.JSONObject;

/**
 * SocketIO api
 */
public class SocketApiHelper {

    private static final String TAG = ApiConstant.class.getSimpleName();

    /**
     * 直播状态-没有直播>没有播放视频
     */
    public static final int STATE_LIVING_END = 3;
    /**
     * 直播状态-非直播>没有播放视频
     */
    public static final int LIVE_STOP = 0;
    /**
     * 直播状态-正常直播>没有播放视频
     */
    public static final int LIVING = 1;
    /**
     * 直播状态-正常
     */
    public static final int STATE_LIVING = 1;

    public static final int STATE_STATUS_NORMAL = 0;
    public static final int STATE_STATUS_NOT_ACTIVE = 1;
    public static final int STATE_STATUS_SHARING = 2;

    private static SocketApiHelper mInstance;

    private final Context mContext;

    private SocketApiHelper(Context context) {
        mContext = context;
    }

    /**
     * Keeps the first context it is given; later calls return the same instance whatever argument
     * they pass.
     */
    public static SocketApiHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SocketApiHelper(context);
        }
        return mInstance;
    }

    /** getSwitchServer json解析 */
    public String[] getSwitchServer(String json) {
        String chat_server_ip = "";
        String chatServerPort = "";
        String[] josnArr = new String[2];
        try {
            JSONObject obj = new JSONObject(json);
            // Checking both has and isNull guards against a missing key and against an explicit
            // JSON null.
            if (obj.has("chat_server_ip") && !obj.isNull("chat_server_ip")) {
                chat_server_ip = obj.getString("chat_server_ip");
            }
            if (obj.has("chat_server_port") && !obj.isNull("chat_server_port")) {
                chatServerPort = obj.getString("chat_server_port");
            }
            josnArr[0] = chat_server_ip;
            josnArr[1] = chatServerPort;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return josnArr;
    }

    /** getJoinError json解析 */
    public String[] getJoinError(String json) {
        // The code is returned as text, so a payload with no code yields "0"; invalid JSON yields
        // two nulls.
        int code = 0;
        String message = "";
        String[] josnArr = new String[2];
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("code") && !obj.isNull("code")) {
                code = obj.getInt("code");
            }
            if (obj.has("message") && !obj.isNull("message")) {
                message = obj.getString("message");
            }
            josnArr[0] = code + "";
            josnArr[1] = message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return josnArr;
    }

    /** statusUpdate json解析 */
    public int[] statusUpdate(String json) {
        int live = 0;
        int status = 0;
        int[] josnArr = new int[2];
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("live") && !obj.isNull("live")) {
                live = obj.getInt("live");
            }
            if (obj.has("status") && !obj.isNull("status")) {
                status = obj.getInt("status");
            }
            josnArr[0] = live;
            josnArr[1] = status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return josnArr;
    }

    /** getLike json解析 */
    public String[] getLike(String json) {
        int count = 0;
        String name = "";
        String[] josnArr = new String[2];
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("count") && !obj.isNull("count")) {
                count = obj.getInt("count");
            }
            if (obj.has("name") && !obj.isNull("name")) {
                name = obj.getString("name");
            }
            josnArr[0] = count + "";
            josnArr[1] = name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return josnArr;
    }

    /** getTitleUpdate json解析 */
    public String[] getTitleUpdate(String json) {
        String vid = "";
        String title = "";
        String[] josnArr = new String[2];
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("vid") && !obj.isNull("vid")) {
                vid = obj.getString("vid");
            }
            if (obj.has("title") && !obj.isNull("title")) {
                title = obj.getString("title");
            }
            josnArr[0] = vid + "";
            josnArr[1] = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return josnArr;
    }

    /** getJoinOk */
    public JoinOk getJoinOk(String json) {
        JoinOk joinOk = null;
        joinOk = new GsonParse<JoinOk>().parse(json, JoinOk.class);
        return joinOk;
    }

    /** 监听用户进入和离开 */
    public WatchingUserEntity userJoinAndLeave(String json) {
        WatchingUserEntity watchingUserEntity = null;
        watchingUserEntity = new GsonParse<WatchingUserEntity>().parse(json, WatchingUserEntity.class);
        return watchingUserEntity;
    }

    /** getComment */
    public GetComment getComment(String json) {
        GetComment getComment = null;
        getComment = new GsonParse<GetComment>().parse(json, GetComment.class);
        return getComment;
    }

    /** getTopicUpdate */
    public TopicUpdate getTopicUpdate(String json) {
        TopicUpdate topicUpdate = null;
        topicUpdate = new GsonParse<TopicUpdate>().parse(json, TopicUpdate.class);
        return topicUpdate;
    }

    /** newComment */
    public NewComment getNewComment(String json) {
        NewComment newComment = null;
        newComment = new GsonParse<NewComment>().parse(json, NewComment.class);
        return newComment;
    }

    /** infoUpdate */
    public InfoUpdate getInfoUpdate(String json) {
        InfoUpdate infoUpdate = null;
        infoUpdate = new GsonParse<InfoUpdate>().parse(json, InfoUpdate.class);
        return infoUpdate;
    }

    /** send compliment json */
    public String generateJson(int count) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("count", count + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(object);
    }

    /** Refresh comment infoUpdate json */
    public String refreshComment(String startId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("start_id", startId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(object);
    }

}
