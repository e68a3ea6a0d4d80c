/*
 * Keeps one app-wide socket.io connection to the call server and relays its events to a single
 * CallSocketCallback on the main thread. initCallServer opens the socket on port 8801 of the API
 * host. bindCallEvent subscribes to the error, timeout and disconnect events plus an event named
 * after the current user, which carries incoming call data, and sendCallReq emits outgoing
 * requests. unbindCallEvent and destroyInstance tear the connection down. setCallSocketCallback
 * should be called before connecting, because the listeners call the callback without a null
 * check.
 */
package com.valvivio.video.socket;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.CallEntity;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.socket.emitter.Emitter;
import com.valvivio.video.socket.socketio.IO;
import com.valvivio.video.socket.socketio.Socket;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.net.URISyntaxException;
import java.util.Timer;

/**
 * Socket.io 的一些封装的方法
 */
public class CallSocketUtils {
    private static CallSocketUtils callSocketUtils = null;

    private Context mContext;

    /**
     * Bound to the main looper; every listener posts through it so that the callback runs on the
     * main thread.
     */
    private Handler mHandler;

    /**
     * Set to true by the error, timeout and disconnect listeners; it is public and static so other
     * code can check whether the call link dropped.
     */
    public static boolean socketTimeOut = false;
    private CallSocketCallback mCallSocketCallback;

    private Socket mSocket = null;
    private Timer mTimer;

    private CallSocketUtils(Application application) {
        mContext = application.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static CallSocketUtils getInstance(Application application) {
        if (callSocketUtils == null) {
            callSocketUtils = new CallSocketUtils(application);
        }
        return callSocketUtils;
    }

    /**
     * Disconnects and clears the singleton, so the next getInstance builds a fresh object with no
     * socket and no callback.
     */
    public static void destroyInstance() {
        if (callSocketUtils != null) {
            callSocketUtils.unbindCallEvent();
            callSocketUtils= null;
        }
    }

    //----------连接 CallSockect 服务器------------
    public void initCallServer() {
        try {
            // A connected socket is kept as is. Otherwise the old socket's listeners are removed
            // and it is disconnected before a new one replaces it, so two sockets do not stay
            // subscribed at once.
            if (mSocket == null || (!mSocket.connected())) {
                unbindCallEvent();
                mSocket = IO.socket("http://" + ApiConstant.SERVER_HOSTNAME + ":8801");
                if (mSocket != null) {
                    bindCallEvent();
                }
            }
        } catch (URISyntaxException e) {
            // Reached when the host constant does not form a valid URI; the user sees a toast and
            // mSocket stays null.
            SingleToast.show(mContext, "呼叫服务连接失败");
        }
    }

    /**
     * 开始绑定监听
     */
    private void bindCallEvent() {
        mSocket.on("connect_error", onConnectError);
        mSocket.on("connect_timeout", onConnectTimeout);
        mSocket.on("disconnect", onDisconnect);
        // Incoming call messages arrive on an event named after the logged-in user's name, so that
        // user must be set before connecting.
        mSocket.on(YZBApplication.getUser_2().getName(), onGetCallOK);

        //连接服务器
        mSocket.connect();
    }

    /**
     * Removes the listeners using the current user's name, then disconnects and drops the socket;
     * a later initCallServer creates a new one.
     */
    public void unbindCallEvent() {
        if (mSocket != null) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectTimeout);
            mSocket.off("disconnect", onDisconnect);
            mSocket.off(YZBApplication.getUser_2().getName(), onGetCallOK);
            mSocket.disconnect();
            mSocket = null;
        }
    }

    //发送呼叫请求
    public void sendCallReq(String call_userid,String called_userid,int type,long id) {
        CallEntity callEntity=new CallEntity(call_userid,called_userid,type,id);
        if (mSocket != null) {
            // The CallEntity is sent as JSON text on the callsocket event; with no socket the
            // request is dropped without any notice.
            mSocket.emit("callsocket", Utils.toJSON(callEntity).toString());
        }
    }

    private Emitter.Listener onGetCallOK = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // args[0] is cast to String, so the server must send this event's payload as a
                    // string.
                    mCallSocketCallback.onGetCallOK((String) args[0]);
                }
            });
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    socketTimeOut = true;
                    mCallSocketCallback.onDisconnect("呼叫连接中断");
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    socketTimeOut = true;
                    mCallSocketCallback.onConnectError("呼叫连接错误");
                }
            });
        }
    };

    private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    socketTimeOut = true;
                    mCallSocketCallback.onConnectTimeout("呼叫连接超时");
                }
            });
        }
    };

    public void setCallSocketCallback(CallSocketCallback callSocketCallback) {
        mCallSocketCallback = callSocketCallback;
    }

    public interface CallSocketCallback {
        void onConnectError(String errorMsg);
        void onConnectTimeout(String errorMsg);
        void onDisconnect(String errorMsg);
        void onGetCallOK(String callEntityJson);
    }
}
