/*
 * Base activity for call signalling. Each instance becomes the callback of the shared
 * CallSocketUtils, connects in onResume when the network is up, and unbinds call events in
 * onPause. Connect errors, timeouts and disconnects retry initCallServer only while the network is
 * available. onGetCallOK parses each message into a CallEntity and acts on its status: it opens
 * VoiceActivity for incoming or outgoing calls and for statuses 2 to 4, and shows a toast for 6
 * and 7. Subclasses set isOpenActivity and isRecording to steer those choices.
 */
package com.valvivio.video.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.CallEntity;
import com.valvivio.video.chat.activity.VoiceActivity;
import com.valvivio.video.net.GsonParse;
import com.valvivio.video.socket.CallSocketUtils;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

public class CallBaseActivity extends AppCompatActivity implements CallSocketUtils.CallSocketCallback{


    protected boolean isOpenActivity = false;
    protected boolean isRecording = false;

    protected CallSocketUtils mCallSocketUtils;
    private CallEntity callEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One instance for the application; each activity registers itself as the receiver of
        // socket callbacks in onCreate and again in onResume.
        mCallSocketUtils = CallSocketUtils.getInstance(getApplication());
        mCallSocketUtils.setCallSocketCallback(this);

        callEntity = new CallEntity();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mCallSocketUtils.setCallSocketCallback(this);

        if (Utils.isNetworkAvailable(this)) {
            mCallSocketUtils.initCallServer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration and connect done in onResume.
        mCallSocketUtils.unbindCallEvent();
    }


    @Override
    public void onConnectError(String message) {
        Log.i("CallSocket", "socket onConnectError(), " + message);
        // With no network nothing retries here; the next onResume tries again if the network is
        // back.
        if (Utils.isNetworkAvailable(this)) {
            mCallSocketUtils.initCallServer();
        }
    }

    @Override
    public void onConnectTimeout(String message) {
        Log.i("CallSocket", "socket onConnectTimeout(), " + message);
        if (Utils.isNetworkAvailable(this)) {
            mCallSocketUtils.initCallServer();
        }
    }

    @Override
    public void onDisconnect(String message) {
        Log.i("CallSocket", "socket onDisconnect(), " + message);
        if (Utils.isNetworkAvailable(this)) {
            mCallSocketUtils.initCallServer();
        }
    }

    @Override
    public void onGetCallOK(String message) {
        Log.i("CallSocket", "socket onGetCallOK(), " + message);
        // Each message replaces the stored entity, so only the latest call state is kept.
        callEntity = new GsonParse<CallEntity>().parse(message, CallEntity.class);

        switch (callEntity.getStatus()) {
            case 1: // 接收到呼叫请求
                // The current user's name decides the role: matching called_userid means an
                // incoming call, and matching call_userid means this user placed it. A message
                // naming neither does nothing.
                if (YZBApplication.getUser_2().getName().equals(callEntity.getCalled_userid())) {
                    if (isRecording) {
                        // While recording, no call screen opens; instead a request with status 7,
                        // this user, the caller and the call id is sent back. Status 7 is the same
                        // code the case 7 branch below answers with a toast.
                        mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), callEntity.getCall_userid(), 7, callEntity.getId());
                    }
                    else {
                        //被呼叫
                        Intent intent = new Intent(CallBaseActivity.this, VoiceActivity.class);
                        // call_socket_type tells VoiceActivity the role, and call_called_userid
                        // carries the other party in each case.
                        intent.putExtra("call_socket_type", "called_userid");
                        intent.putExtra("call_called_userid", callEntity.getCall_userid());
                        intent.putExtra("call_entity", callEntity);
                        startActivity(intent);
                    }

                } else if (YZBApplication.getUser_2().getName().equals(callEntity.getCall_userid())) {
                    //呼叫
                    Intent intent = new Intent(CallBaseActivity.this, VoiceActivity.class);
                    intent.putExtra("call_socket_type", "call_userid");
                    intent.putExtra("call_called_userid", callEntity.getCalled_userid());
                    intent.putExtra("call_entity", callEntity);
                    startActivity(intent);
                }
                break;
            case 2:
                // Statuses 2 to 4 reopen VoiceActivity with the entity only when a subclass has
                // set isOpenActivity; otherwise they are ignored.
                if (isOpenActivity) {
                    Intent intent2 = new Intent(CallBaseActivity.this, VoiceActivity.class);
                    intent2.putExtra("call_entity", callEntity);
                    startActivity(intent2);
                }
                break;
            case 3:
                if (isOpenActivity) {
                    Intent intent3 = new Intent(CallBaseActivity.this, VoiceActivity.class);
                    intent3.putExtra("call_entity", callEntity);
                    startActivity(intent3);
                }
                break;
            case 4:
                if (isOpenActivity) {
                    Intent intent4 = new Intent(CallBaseActivity.this, VoiceActivity.class);
                    intent4.putExtra("call_entity", callEntity);
                    startActivity(intent4);
                }
                break;
            case 6: // 对方正在呼叫中
                SingleToast.show(CallBaseActivity.this, "对方正在呼叫中，请稍后再试");
                break;
            case 7: // 对方正在直播中
                SingleToast.show(CallBaseActivity.this, "对方正在直播中");
                // Any other status, 5 included, matches no case and is ignored.
                break;
        }
    }
}
