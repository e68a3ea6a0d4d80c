/*
 * Plays a VMS camera's live stream in an ijk VideoView. onCreate sets up the toolbar and the view.
 * startLive then asks for the address on a worker thread, using the login in TempData and the
 * server in Config, and posts play to the main thread. play sets the path, and the prepared
 * listener starts playback. Every status goes through onMessageCallback, which posts to the main
 * looper so it can be called from any thread. onDestroy empties that handler, so a late post does
 * not touch a closed screen.
 */
package com.valvivio.video.carlive.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.Config;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.playback.PlayBackParams;
import com.valvivio.video.carlive.util.UIUtil;
import com.valvivio.video.view.ToolBar;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Live view of the camera "camera_id" (the camera itself is in TempData): its live stream address
 * is asked from the VMS with the session of the last login, then the stream plays in the video
 * view. Progress comes back through onMessageCallback.
 */
public class LiveActivity extends BaseActivity implements LiveCallBack {

    /**
     * Codes for onMessageCallback; any other value is still posted but changes nothing.
     */
    public static final int MSG_GET_URL_FAILED = 1;
    public static final int MSG_PLAY_CONNECTING = 2;
    public static final int MSG_PLAY_STARTED = 3;

    /**
     * Bound to the main looper, so work posted from the worker thread runs where views may be
     * touched; onDestroy clears it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoView mVideoView;
    private TextView mStateTv;
    private String mCameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        mCameraId = getIntent().getStringExtra("camera_id");
        CameraInfo cameraInfo = TempData.getIns().getCameraInfo();

        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        // Falls back to the camera id when TempData holds no camera or the camera has an empty
        // name.
        toolBar.setTitle(cameraInfo != null && !TextUtils.isEmpty(cameraInfo.name) ? cameraInfo.name : mCameraId);
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStateTv = (TextView) findViewById(R.id.live_state_tv);
        mVideoView = (VideoView) findViewById(R.id.live_video_view);
        // setVideoPath prepares the stream asynchronously; only once it is prepared does playback
        // start and the state read "直播中".
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mVideoView.start();
                onMessageCallback(MSG_PLAY_STARTED);
            }
        });
        startLive();
    }

    private void startLive() {
        final ServInfo loginData = TempData.getIns().getLoginData();
        // Without a login or a camera id it reports failure at once and starts no thread.
        if (loginData == null || TextUtils.isEmpty(mCameraId)) {
            onMessageCallback(MSG_GET_URL_FAILED);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RealPlayURL url = new RealPlayURL();
                // A blocking network call, which is why it runs on this thread; on success the SDK
                // fills url.
                boolean ok = VMSNetSDK.getInstance().getRealPlayURL(Config.getIns().getServerAddr(), loginData.sessionID, mCameraId, url);
                // A true result with an empty url1 also counts as failure; the SDK's last error is
                // logged so the cause is kept.
                if (!ok || TextUtils.isEmpty(url.url1)) {
                    Log.e(Constants.LOG_TAG, "getRealPlayURL failed, " + UIUtil.getErrorDesc());
                    onMessageCallback(MSG_GET_URL_FAILED);
                    return;
                }
                final PlayBackParams params = new PlayBackParams();
                params.url = url.url1;
                // play reads only url and surfaceView, so the user id stored here is not used on
                // this screen.
                params.name = loginData.userID;
                params.surfaceView = mVideoView;
                // Back to the main thread, because setVideoPath works on the view.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play(params);
                    }
                });
            }
        }).start();
    }

    private void play(PlayBackParams params) {
        // The screen may have been closed while the address request ran; a closing activity does
        // not start playback.
        if (isFinishing()) {
            return;
        }
        // The state shows "connecting" before the path is set, and preparation then moves it on to
        // "started".
        onMessageCallback(MSG_PLAY_CONNECTING);
        ((VideoView) params.surfaceView).setVideoPath(params.url);
    }

    @Override
    public void onMessageCallback(final int message) {
        // Always posted, even from the main thread, so the text changes after the current work and
        // never runs on the worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (message) {
                    case MSG_GET_URL_FAILED:
                        mStateTv.setText("获取视频地址失败");
                        UIUtil.showToast(LiveActivity.this, "获取视频地址失败");
                        break;
                    case MSG_PLAY_CONNECTING:
                        mStateTv.setText("正在连接…");
                        break;
                    case MSG_PLAY_STARTED:
                        mStateTv.setText("直播中");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending post, including a play or status update still queued
        // from the worker.
        mHandler.removeCallbacksAndMessages(null);
        // Stops and releases the player so the stream does not keep running after the screen is
        // gone.
        mVideoView.stopPlayback();
    }
}
