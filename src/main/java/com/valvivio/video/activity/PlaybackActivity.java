/*
 * Plays one recorded video full screen. The URL from the intent goes to the VideoView. When the
 * video is prepared, the state text is hidden and playback starts. When it completes, a toast is
 * shown and the screen closes. Playback pauses with the activity and the player is stopped when it
 * is destroyed.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.utils.SingleToast;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Replays a finished live from "extra_video_url"; the screen closes when the video ends.
 */
public class PlaybackActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        final TextView stateTv = (TextView) findViewById(R.id.playback_state_tv);
        String url = getIntent().getStringExtra("extra_video_url");
        mVideoView = (VideoView) findViewById(R.id.playback_video_view);
        // Both listeners are attached before the path is set, so they are in place when
        // preparation and completion happen.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                stateTv.setVisibility(View.GONE);
                mVideoView.setVideoLayout(2);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                SingleToast.show(getApplicationContext(), R.string.msg_play_complete);
                finish();
            }
        });
        mVideoView.setVideoPath(url);
        findViewById(R.id.playback_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a running video is paused; nothing in this class resumes it when the screen
        // returns.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback ends the stream once the screen is gone.
        mVideoView.stopPlayback();
    }
}
