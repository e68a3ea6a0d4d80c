/*
 * Keeps one shared chat connection for the app: it opens a Socket.IO-style socket to the chat
 * server named by a video or live entity, registers a fixed set of event listeners, and sends a
 * join request. It relays each server event, as a raw JSON string, to one SocketCallback on the
 * main thread. The server address and join ids are cached, so reconnectionChatServer and a
 * server-sent switchServer event can rebuild the socket and rejoin the same session.
 * setSocketCallback must be called before connecting, because every listener and the like timer
 * call mSocketCallback directly. Outgoing traffic is join, comment, like and start_id, and likes
 * are batched by a 4-second Timer.
 */
package com.valvivio.video.socket;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.CommentJoinReqEntity;
import com.valvivio.video.bean.CommentSendCommentReqEntity;
import com.valvivio.video.bean.LiveInfoEntity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.socket.emitter.Emitter;
import com.valvivio.video.socket.socketio.IO;
import com.valvivio.video.socket.socketio.Socket;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * use emit to hold the encapsulated protocol
 * use onObserver protocol analysis to return to specific business classes
 * 将协议进行封装，屏蔽只需要的Action
 */
public class SocketUtils {
    private static final String TAG = SocketUtils.class.getSimpleName();
    /**
     * The shared instance. getInstance creates it lazily and destroyInstance clears it.
     */
    private static SocketUtils socketUtils = null;
    /**
     * Holds the application context rather than the activity, so the long-lived singleton does not
     * keep an activity alive.
     */
    private Context mContext;
    private Socket mSocket = null;
    /**
     * Bound to the main looper; every listener posts through it so callbacks run on the UI thread
     * even though socket events arrive on other threads.
     */
    private Handler mHandler;
    private SocketCallback mSocketCallback;
    /**
     * Like-batching timer. socketTimer creates it; unbindCommentEvent and destroyInstance cancel
     * it.
     */
    private Timer mTimer;
    /**
     * Passed into the join emit. Within this class it is only ever set to true, by the disconnect,
     * connect-error and timeout listeners.
     */
    public static boolean socketTimeOut = false;
    /**
     * The cached join parameters and server address below are reused by reconnectionChatServer and
     * parseSwitchServer. Each init call overwrites only its own fields: the live path never clears
     * watchId, and the video path never clears liveId, so a later rejoin sends whatever both last
     * held.
     */
    private String vId;
    private int watchId;
    private int liveId;
    private String chatServerPort;
    private String charServerIp;

    private SocketUtils(Context activity) {
        mContext = activity.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first call creates the instance; later calls return the same object and ignore their
     * activity argument.
     */
    public static SocketUtils getInstance(Activity activity) {
        if (socketUtils == null) {
            socketUtils = new SocketUtils(activity);
        }
        return socketUtils;
    }

    /**
     * Unbinds first, which also cancels the timer when a socket exists. The explicit cancel covers
     * the case where the socket is already null but a timer is still scheduled.
     */
    public static void destroyInstance() {
        if (socketUtils != null) {
            socketUtils.unbindCommentEvent();
            if (socketUtils.mTimer != null) {
                socketUtils.mTimer.cancel();
                socketUtils.mTimer = null;
            }
            socketUtils = null;
        }
    }

    /**
     * Returns silently if the IP or port is null. A new socket is built only when none exists or
     * the current one is not connected, so a call while connected keeps the existing session and
     * cached fields unchanged.
     */
    public void initChatServer(final VideoEntity result) {
        if (result.getChat_server_ip() == null || result.getChat_server_port() == null) {
            return;
        }
        try {
            if (mSocket == null || !mSocket.connected()) {
                // Disconnects and detaches the old socket's listeners before the field is
                // replaced, so the old connection cannot keep delivering events.
                unbindCommentEvent();
                mSocket = IO.socket("http://" + result.getChat_server_ip() + ":" + result.getChat_server_port());
                if (mSocket != null) {
                    this.bindCommentEvent();
                    vId = result.getVid();
                    watchId = result.getWatchid();
                    chatServerPort = result.getChat_server_port();
                    charServerIp = result.getChat_server_ip();
                    // A video session joins with its watch id and a live id of 0.
                    this.sendJoinReq(result.getVid(), result.getWatchid(), 0);
                }
            }
        } catch (URISyntaxException e) {
            SingleToast.show(mContext, R.string.msg_failed_connect_chat_server);
        }

    }


    /**
     * Live counterpart of the method above. It joins with watch id 0 and the entity's live id, and
     * caches liveId instead of watchId.
     */
    public void initChatServer(final LiveInfoEntity result) {
        if (result.getChat_server_ip() == null || result.getChat_server_port() == null) {
            return;
        }
        try {
            if (mSocket == null || !mSocket.connected()) {
                unbindCommentEvent();
                mSocket = IO.socket("http://" + result.getChat_server_ip() + ":" + result.getChat_server_port());
                if (mSocket != null) {
                    this.bindCommentEvent();
                    chatServerPort = result.getChat_server_port();
                    charServerIp = result.getChat_server_ip();
                    vId = result.getVid();
                    liveId = result.getLive_id();
                    this.sendJoinReq(result.getVid(), 0, result.getLive_id());
                }
            }
        } catch (URISyntaxException e) {
            SingleToast.show(mContext, R.string.msg_failed_connect_chat_server);
        }

    }

    /**
     * Acts only when a socket object exists but is not connected. After unbindCommentEvent or
     * destroyInstance the socket is null, so this does nothing and a fresh initChatServer is
     * needed.
     */
    public void reconnectionChatServer() {
        try {
            if (mSocket != null && !mSocket.connected()) {
                Logger.i(TAG, "reconnectionChatServer=" + "http://" + charServerIp + ":" + chatServerPort + "vId =" + vId + "liveId =" + liveId);
                unbindCommentEvent();
                mSocket = IO.socket("http://" + charServerIp + ":" + chatServerPort);
                if (mSocket != null) {
                    this.bindCommentEvent();
                    this.sendJoinReq(vId, watchId, liveId);
                }
            }
        } catch (URISyntaxException e) {
            SingleToast.show(mContext, R.string.msg_failed_connect_chat_server);
        }
    }

    /**
     * Registers 15 listeners and only then calls connect, so connection errors and timeouts raised
     * while connecting reach a listener. Callers must set mSocket before calling.
     */
    private void bindCommentEvent() {
        mSocket.on("connect_error", onConnectError);
        mSocket.on("connect_timeout", onConnectTimeout);
        mSocket.on("disconnect", onDisconnect);
        mSocket.on("joinOK", onJoinOK);
        mSocket.on("joinError", onJoinError);
        mSocket.on("newComment", onNewComment);
        mSocket.on("userJoin", onUserJoin);
        mSocket.on("userLeave", onUserLeave);
        mSocket.on("infoUpdate", onInfoUpdate);
        mSocket.on("statusUpdate", onStatusUpdate);
        mSocket.on("switchServer", onSwitchServer);
        mSocket.on("getComments", onGetComments);
        mSocket.on("titleUpdate", onTitleUpdate);
        mSocket.on("topicUpdate", onTopicUpdate);
        mSocket.on("like", onLike);
        mSocket.connect();
    }

    /**
     * Public, so callers can drop the connection. It also cancels the like timer, so socketTimer
     * must be called again to resume like batching. It does nothing when there is no socket.
     */
    public void unbindCommentEvent() {
        if (mSocket != null) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mSocket.disconnect();
            // off is given the same listener field instances that bindCommentEvent registered, so
            // each call removes exactly that registration.
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectTimeout);
            mSocket.off("disconnect", onDisconnect);
            mSocket.off("joinOK", onJoinOK);
            mSocket.off("joinError", onJoinError);
            mSocket.off("newComment", onNewComment);
            mSocket.off("userJoin", onUserJoin);
            mSocket.off("userLeave", onUserLeave);
            mSocket.off("infoUpdate", onInfoUpdate);
            mSocket.off("statusUpdate", onStatusUpdate);
            mSocket.off("switchServer", onSwitchServer);
            mSocket.off("getComments", onGetComments);
            mSocket.off("titleUpdate", onTitleUpdate);
            mSocket.off("topicUpdate", onTopicUpdate);
            mSocket.off("like", onLike);
            // With the field null, every send method becomes a no-op and reconnectionChatServer
            // skips.
            mSocket = null;
        }
    }

    /**
     * The session id comes from stored preferences at call time, so a join after re-login uses the
     * current session.
     */
    private void sendJoinReq(String vID, int watchId, int liveid) {
        String mSessionID = Preferences.getInstance(mContext).getSessionId();
        Logger.i(TAG, "sendJoinReq=" + "vId =" + vId + "liveId =" + liveId);
        CommentJoinReqEntity joinReq = new CommentJoinReqEntity(mSessionID, vID, watchId, liveid);
        if (mSocket != null) {
            // Uses the emits variant, passing the current socketTimeOut flag along with the
            // serialized join request.
            mSocket.emits("join", socketTimeOut, Utils.toJSON(joinReq).toString());
        }
    }

    /**
     * Serializes the comment fields to JSON and sends them as "comment". The message is dropped
     * without notice when no socket exists.
     */
    public void sendCommentReq(String content, String reply_id, String file, int length, String type) {
        CommentSendCommentReqEntity sendCommentReq = new CommentSendCommentReqEntity(content,
                reply_id, file, length, type);

        if (mSocket != null) {
            mSocket.emit("comment", Utils.toJSON(sendCommentReq).toString());
        }
    }

    public void sendLike(int count) {
        // Reads the field once into a local, so the null check and the emit use the same socket
        // even if the main thread replaces mSocket while the timer thread is calling this.
        Socket socket = mSocket;
        if (socket != null) {
            socket.emit("like", SocketApiHelper.getInstance(mContext).generateJson(count));
            Logger.i(TAG, "onLike" + SocketApiHelper.getInstance(mContext).generateJson(count));
        }
    }

    /**
     * After a 4000 ms delay and then every 4000 ms, the task asks the callback for the pending
     * like count on the Timer's background thread. For example, 3 taps in a window give one "like"
     * emit carrying 3; a count of 0 sends nothing.
     */
    public void socketTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int count = mSocketCallback.getLikeCount();
                if (count > 0) {
                    sendLike(count);
                }
            }
        }, 4000, 4000);
    }

    /**
     * Sends the "start_id" event with a payload built by SocketApiHelper from the given comment
     * id.
     */
    public void refreshComment(String startId) {
        if (mSocket != null) {
            mSocket.emit("start_id", SocketApiHelper.getInstance(mContext).refreshComment(startId));
        }
    }

    private void sendLeaveReq() {
        if (mSocket != null) {
            mSocket.emit("leave", "");
        }
    }


    /**
     * The helper's array is used as [IP, port]. If either is null or empty, the current socket is
     * kept. Otherwise the old socket is torn down, a new one is bound, and the session rejoins
     * with the cached vId, watchId and liveId.
     */
    private void parseSwitchServer(String dataJson) {
        String[] arr = SocketApiHelper.getInstance(mContext).getSwitchServer(dataJson);
        if (arr[0] == null || arr[0].equals("") || arr[1] == null || arr[1].equals("")) {
            return;
        }
        unbindCommentEvent();
        try {
            mSocket = IO.socket("http://" + arr[0] + ":" + arr[1]);
        } catch (URISyntaxException e) {
            // The old socket is already unbound here, so after a failure no socket remains and
            // reconnectionChatServer will also skip.
            SingleToast.show(mContext, R.string.msg_failed_connect_chat_server);
            return;
        }

        if (mSocket != null) {
            this.bindCommentEvent();
            // The cached address is updated only after the socket is created, so a later reconnect
            // targets the new server.
            charServerIp = arr[0];
            chatServerPort = arr[1];
            this.sendJoinReq(vId, watchId, liveId);
        }
    }

    /**
     * Each listener below runs its callback on the main thread and casts the first event argument
     * to a String before passing it on unchanged.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks the session as timed out, which later join emits pass along.
                    socketTimeOut = true;
                    mSocketCallback.onDisconnect((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    socketTimeOut = true;
                    // The callback receives a localized message, not the server's payload.
                    mSocketCallback.onConnectError(mContext.getResources().getString(
                            R.string.msg_failed_connect_chat_server));
                }
            });
            // Runs on the socket's event thread, outside the posted runnable.
            Logger.e(TAG, " onConnectError "+ args[0].toString());
        }
    };

    private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Marks the session as timed out and hands the callback the localized timeout
                    // message instead of the event data.
                    socketTimeOut = true;
                    mSocketCallback.onConnectTimeout(mContext.getResources().getString(
                            R.string.msg_socket_connection_timeout));
                }
            });
        }
    };

    private Emitter.Listener onJoinOK = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The joinOK payload reaches the callback as raw JSON; this class does not
                    // parse it.
                    mSocketCallback.onJoinOK((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onJoinError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Join failures are only reported; nothing here retries the join.
                    mSocketCallback.onJoinError((String) args[0]);
                }
            });
        }
    };


    private Emitter.Listener onNewComment = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new comment's raw JSON is handed to the callback unparsed.
                    mSocketCallback.onNewComment((String) args[0]);

                }
            });
        }
    };


    private Emitter.Listener onUserJoin = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onUserJoin((String) args[0]);

                }
            });
        }
    };

    private Emitter.Listener onUserLeave = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onUserLeave((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onInfoUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onInfoUpdate((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onStatusUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onStatusUpdate((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onSwitchServer = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback sees the switch payload first, then parseSwitchServer replaces
                    // the socket in the same main-thread runnable.
                    mSocketCallback.onSwitchServer((String) args[0]);
                    parseSwitchServer((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onGetComments = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The comment list arrives as one JSON string for the callback to parse.
                    mSocketCallback.onGetComments((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onTitleUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onTitleUpdate((String) args[0]);

                }
            });
        }
    };

    private Emitter.Listener onTopicUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSocketCallback.onTopicUpdate((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onLike = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Relays likes pushed by the server; sendLike emits on the same event name.
                    mSocketCallback.onLike((String) args[0]);
                }
            });
        }
    };

    /**
     * Every event method is called on the main thread. getLikeCount is the exception: the like
     * timer calls it from its background thread.
     */
    public interface SocketCallback {
        void onDisconnect(String dataJson);

        void onConnectError(String dataJson);

        void onConnectTimeout(String dataJson);

        void onJoinOK(String dataJson);

        void onJoinError(String dataJson);

        void onNewComment(String dataJson);

        void onUserJoin(String dataJson);

        void onUserLeave(String userJson);

        void onInfoUpdate(String dataJson);

        void onStatusUpdate(String dataJson);

        void onSwitchServer(String dataJson);

        void onGetComments(String dataJson);

        void onTitleUpdate(String dataJson);

        void onTopicUpdate(String dataJson);

        void onLike(String dataJson);

        /**
         * Returns the number of likes to send in the next batch; only positive values are sent.
         */
        int getLikeCount();
    }

    /**
     * Must be set before any init call, because the listeners and the timer use the callback
     * without checking for null.
     */
    public void setSocketCallback(SocketCallback socketCallback) {
        this.mSocketCallback = socketCallback;
    }
}
