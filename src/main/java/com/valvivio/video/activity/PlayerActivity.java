/*
 * Plays one video or live stream, picked by the extra_video_id intent extra, and runs the overlay
 * around it: host details, a strip of watching users, a live comment list, like bubbles, a share
 * sheet, report and follow actions, and hold-to-record voice comments. onCreate builds the views,
 * registers a connectivity receiver and hooks the activity into the SocketUtils singleton.
 * loadVideoInfo then fetches the video, gives the player its path and calls initChatServer, after
 * which socket callbacks such as onJoinOK, onNewComment and onStatusUpdate keep the overlay in
 * step with the room. MyHandler drives one-second UI ticks (seek bar, elapsed or start time) that
 * the lifecycle methods start and cancel. The bubble view's like counter is shared state, drained
 * either by the socket's getLikeCount or by onStop. Many panels and dialogs branch on
 * mIsRecording, which selects an alternate variant of the screen.
 */
package com.valvivio.video.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.utils.EmoticonsUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.adapter.VideoCommentAdapter;
import com.valvivio.video.adapter.VideoVoicePlayClickListener;
import com.valvivio.video.adapter.WatchingUserAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BasePlayerActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoWatchUserEntityArray;
import com.valvivio.video.bean.socket.InfoUpdate;
import com.valvivio.video.bean.socket.JoinOk;
import com.valvivio.video.bean.socket.NewComment;
import com.valvivio.video.bean.socket.TopicUpdate;
import com.valvivio.video.bean.socket.WatchingUserEntity;
import com.valvivio.video.chat.utils.CommonUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.DownloadVoiceThread;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.socket.SocketApiHelper;
import com.valvivio.video.socket.SocketUtils;
import com.valvivio.video.utils.Base64Utils;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.MyRecyclerView;
import com.valvivio.video.view.bubble.BubbleView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Implements three callback interfaces: view clicks all go through onClick's switch on the view
 * id, SocketUtils.SocketCallback delivers room events as raw JSON strings that SocketApiHelper
 * parses, and the keyboard bar listener delivers text sends and the audio button's touch stream.
 */
public class PlayerActivity extends BasePlayerActivity implements View.OnClickListener, SocketUtils.SocketCallback, XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener {
    private static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Holds this activity; it is assigned in onCreate before the superclass runs.
     */
    public PlayerActivity mthis;
    /**
     * Video id read from the intent in onCreate; the report dialog, the like flush in onStop and
     * the learn-progress calls all send it. It stays null when mIsRecording is already set at
     * onCreate.
     */
    protected String mVideoId;
    /**
     * Index of the flipper page on show: 0 is the operation panel and 1 the clear panel. onFling
     * only changes it when the result stays within 0..1.
     */
    protected int viewSize = 0;

    /**
     * Setup order matters here: the layout must be set before initUIComponents looks views up, and
     * mHandler, the socket singleton and the native player libraries must exist before
     * initVideoView and loadVideoInfo run at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field already refers to this activity while the
        // base class's onCreate runs.
        mthis = this;
        super.onCreate(savedInstanceState);

        // Keeps the screen lit for as long as this window is visible, so playback does not blank
        // out after the idle timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets this window dismiss a non-secure keyguard when it comes to the front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Fed only from onTouchEvent; its listener switches flipper pages on horizontal flings.
        detector = new GestureDetector(this, onGestureListener);

        // Report reasons for showReportDialog, which preselects index 0, so the array needs at
        // least one entry.
        videoReportReasons = getResources().getStringArray(R.array.report_reason);
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Dim wake lock held only while a voice comment is being recorded in OnAudioSendTouch;
        // onPause also releases it. It is separate from mWakeLock, which covers playback.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat_yzb");
        setContentView(R.layout.activity_player);

        // Must follow setContentView, since every findViewById inside needs the inflated layout.
        initUIComponents();

        IntentFilter intent = new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.setPriority(1000);
        mNetworkReceiver = new NetTypeReceiver();
        // Unregistered in onDestroy; the receiver toggles the network error view and may trigger a
        // chat reconnect.
        registerReceiver(mNetworkReceiver, intent);

        // The handler takes a soft reference to this activity; it must exist before onStart, the
        // progress loop and loadVideoInfo post to it.
        mHandler = new MyHandler(this);
        mSocketUtils = SocketUtils.getInstance(this);
        // The singleton now reports room events to this activity; onDestroy calls
        // SocketUtils.destroyInstance to drop it.
        mSocketUtils.setSocketCallback(this);

        // init player
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Native profiling begins here and is ended by native_profileEnd in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mRandom = new Random();
        mCommentList = new ArrayList<NewComment>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With reverse layout, adapter position 0 is drawn at the bottom edge, so the
        // scrollToPosition(0) calls after each comment update bring that bottom item into view.
        linearLayoutManager.setReverseLayout(true);
        mCommentListView.setLayoutManager(linearLayoutManager);
        mCommentListView.setItemAnimator(new DefaultItemAnimator());
        mCommentListView.setHasFixedSize(true);
        mCommentAdapter = new VideoCommentAdapter(this);
        mCommentAdapter.setData(mCommentList);
        mCommentListView.setAdapter(mCommentAdapter);
        mCommentAdapter.setOnItemClickListener(new VideoCommentAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Tapping a comment installs a text listener that yields an "@nickname:" reply
                // prefix. Replying to yourself is detected by nickname equality, not account name,
                // and gives a toast with an empty prefix.
                final NewComment newComment = (NewComment) data;
                mEmotionKeyBoardBar.setTextListener(new XhsEmoticonsKeyBoardBar.TextListener() {
                    @Override
                    public String setTextString() {
                        String nickname = newComment.getNickname();
                        String reply;
                        if (YZBApplication.getUser_2().getNickname().equals(newComment.getNickname())) {
                            SingleToast.show(getApplicationContext(), getString(R.string.msg_should_reply_self));
                            reply = "";
                        } else {
                            mEmotionKeyBoardBar.showInput();
                            reply = "@" + nickname + ":";
                        }
                        return reply;
                    }
                });

            }
        });

        // When not recording, an empty extra shows a toast and nothing else: mVideoView stays null
        // and no request or progress loop starts, which is why setProgress and onStart null-check
        // the view.
        if (!mIsRecording) {
            mVideoId = getIntent().getStringExtra("extra_video_id");
            if (TextUtils.isEmpty(mVideoId)) {
                SingleToast.show(this, R.string.msg_video_url_null);
            } else {
                initVideoView();
                loadVideoInfo(mVideoId);
                // Starts the SHOW_PROGRESS loop that MyHandler keeps rescheduling about once per
                // second.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    }

    private void initUIComponents() {
        mLoadingView = findViewById(R.id.video_loaded);
        animation_video = (ImageView) findViewById(R.id.animation_video);
        animation_video.setImageResource(R.drawable.video_loaded_animation);
        // The frames are played in a loop until hideInitLoadingView or onDestroy stops them.
        mLoadingAnimationDrawable = (AnimationDrawable) animation_video.getDrawable();
        mLoadingAnimationDrawable.setOneShot(false);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Must run before initWatchingUserList, because it calls initFloatingView, which finds
        // mWatchingUserRv inside the inflated panel.
        addViewFlipper();

        // initWatching user list
        initWatchingUserList();
    }

    /**
     * Builds the two flipper pages. Both panels are inflated with root and attachToRoot false, so
     * they get layout params for that parent but are attached only by ViewFlipper.addView.
     */
    private void addViewFlipper() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        View operationView = inflater.inflate(R.layout.activity_player_operation_pannel, root, false);
        initFloatingView(operationView);
        View clearView = inflater.inflate(R.layout.activity_player_clear_pannel, root, false);
        // viewFlipper内的布局可以进行动画转场
        mViewFlipper.addView(operationView, 0);
        mViewFlipper.addView(clearView, 1);
    }

    /**
     * Binds every overlay field from the operation panel passed in; initVideoView later reads
     * mProgress, so this must run before it.
     */
    private void initFloatingView(View view) {

        mUserLogoIv = (ImageView) view.findViewById(R.id.player_user_logo_iv);
        mUserVipIv = (ImageView) view.findViewById(R.id.live_vip_iv);
        mNicknameTv = (TextView) view.findViewById(R.id.player_nickname_tv);
        mLocationTv = (TextView) view.findViewById(R.id.player_location_tv);
        mUserFollowTv = (TextView) view.findViewById(R.id.player_user_follow_tv);
        mVideoTopicTv = (TextView) view.findViewById(R.id.player_category_tv);
        mVideoTitleTv = (TextView) view.findViewById(R.id.player_title_tv);
        mDurationTv = (TextView) view.findViewById(R.id.player_duration_tv);
        mWatchCountInfoTv = (TextView) view.findViewById(R.id.player_watch_info_count_tv);
        // Placeholder counts of zero until loadVideoInfo or onInfoUpdate fills real numbers.
        mWatchCountInfoTv.setText(getString(R.string.watch_info_count, 0, 0));
        mWatchCountInfoTv.setOnClickListener(this);
        mWatchingUserRv = (MyRecyclerView) view.findViewById(R.id.watching_user_rv);
        mCommentListView = (RecyclerView) view.findViewById(R.id.video_comment_lv);
        mBubbleView = (BubbleView) view.findViewById(R.id.bubble_view);
        mWatchUserLv = (ListView) view.findViewById(R.id.watch_user_lv);
        // Fourteen level frames indexed by micImageHandler's message what, so valid indices are 0
        // to 13; indices 7 through 13 all show the record_animate_08 frame.
        mRecorderAnimateImages = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02), getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04), getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06), getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_08), getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_08)};
        recordingContainer = (RelativeLayout) view.findViewById(R.id.recording_container);
        micImage = (ImageView) view.findViewById(R.id.mic_image);
        recordingHint = (TextView) view.findViewById(R.id.recording_hint);
        // The recorder posts its level messages to micImageHandler, which swaps the mic image.
        mVoiceRecorder = new VoiceRecorder(micImageHandler);
        mEmotionKeyBoardBar = (XhsEmoticonsKeyBoardBar) view.findViewById(R.id.kv_bar);
        mEmotionKeyBoardBar.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
        mEmotionKeyBoardBar.setOnKeyBoardBarViewListener(this);
        // Stays hidden until the comment button, a comment tap or the send-message action calls
        // showInput.
        mEmotionKeyBoardBar.hideInput(); //初始化默认隐藏

        mUserLogoIv.setOnClickListener(this);
        mUserFollowTv.setOnClickListener(this);
        view.findViewById(R.id.player_bottom_comment_btn).setOnClickListener(this);
        view.findViewById(R.id.player_bottom_home_btn).setOnClickListener(this);
        mPlayerBottomShareBtn = (ImageView) view.findViewById(R.id.player_bottom_share_btn);
        mPlayerBottomPauseBtn = (ImageView) view.findViewById(R.id.player_bottom_pause_btn);

        mPlayerBottomShareBtn.setOnClickListener(this);
        mPlayerBottomPauseBtn.setOnClickListener(this);
        player_bottom_seekbar_re = (RelativeLayout) view.findViewById(R.id.player_bottom_seekbar_re);
        mEndTime = (TextView) view.findViewById(R.id.player_bottom_time_total);
        mCurrentTime = (TextView) view.findViewById(R.id.player_bottom_time_current);
        player_bottom_time_re = (RelativeLayout) view.findViewById(R.id.player_bottom_time_re);
        mProgress = (SeekBar) view.findViewById(R.id.player_bottom_seekbar);

        view.findViewById(R.id.player_report_btn).setOnClickListener(this);
        view.findViewById(R.id.player_bottom_progress_btn).setOnClickListener(this);
        // Viewers see the comment list and the looping loading overlay, which onPrepared later
        // fades out.
        if (!mIsRecording) {
            mCommentListView.setVisibility(View.VISIBLE);
            showInitLoadingView();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 父类中得到系统服务的方法
        View toolBtnView = inflater.inflate(R.layout.view_toolbtn_right_simple, null);
        toolBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmotionKeyBoardBar.del();
            }
        });


        // Maps the chosen menu id to a SHARE_TYPE constant. An id that matches no case leaves
        // mShareType at its previous value, which is 0 (SHARE_TYPE_WEIBO) before any choice.
        mSharePanel = new BottomSheet.Builder(this).grid().sheet(R.menu.share).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case R.id.menu_share_weibo:
                        mShareType = SHARE_TYPE_WEIBO;
                        break;
                    case R.id.menu_share_qq:
                        mShareType = SHARE_TYPE_QQ;
                        break;
                    case R.id.menu_share_weixin:
                        mShareType = SHARE_TYPE_WEIXIN;
                        break;
                    case R.id.menu_share_weixin_circle:
                        mShareType = SHARE_TYPE_WEIXIN_CIRCLE;
                        break;
                    case R.id.menu_share_copy_url:
                        mShareType = SHARE_TYPE_COPY;
                        break;
                }

                if (!mIsRecording) {
                    // Copying happens here because shareVideo's switch has no case for
                    // SHARE_TYPE_COPY; for that type shareVideo only shows and then dismisses its
                    // loading dialog.
                    if (mShareType == SHARE_TYPE_COPY) {
                        Utils.copyToClipboard(getApplicationContext(), mCurrentVideo.getShare_url());
                    }
                    // The video title is passed both as the share title and as its content text.
                    shareVideo(mCurrentVideo.getTitle(), mCurrentVideo.getTitle(), mCurrentVideo.getShare_url(), mCurrentVideo.getShare_thumb_url());
                } else {
                    // The alternate variant shares empty strings for every field.
                    shareVideo("", "", "", "");
                }
            }
        }).build();
        initWatchingUserList();
    }

    /**
     * Refreshes the seek bar and time labels from the player and returns the current position in
     * milliseconds, which MyHandler uses to line up the next tick. It returns 0 without touching
     * anything while mVideoView is null or the user is dragging the thumb.
     */
    private long setProgress() {
        if (mVideoView == null || mDragging) {
            return 0;
        }
        int position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();
        if (mProgress != null) {
            // A duration of 0 or less leaves the primary progress unchanged. Example: position
            // 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250, a quarter of the 0..1000
            // range set in initVideoView.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // The buffer percentage is scaled to the same 0..1000 range, so 45 percent becomes
            // 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        // Cached so onProgressChanged can turn a bar value back into milliseconds without asking
        // the player.
        mDuration = duration;

        if (mEndTime != null) {
            mEndTime.setText(generateTime(mDuration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(generateTime(position));
        }

        return position;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached, rounding to the nearest
     * second. Examples: 65499 ms gives 65.999, truncated to 65 seconds, so "01:05"; 3725400 ms
     * gives 3725 seconds, so "01:02:05".
     */
    private static String generateTime(long position) {
        int totalSeconds = (int) ((position / 1000.0) + 0.5);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString() : String.format(
                Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Sets up the horizontal strip of watching users. Each call builds a fresh empty
     * mWatchingUsers list and adapter; a tap opens the user card for that entity's name.
     */
    private void initWatchingUserList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(false);
        mWatchingUserRv.setLayoutManager(linearLayoutManager);
        mWatchingUserRv.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onChange(View view, int position) {
            }
        });

        mWatchingUsers = new ArrayList<WatchingUserEntity>();
        mWatchingAdapter = new WatchingUserAdapter(this, mWatchingUsers);
        mWatchingAdapter.setOnItemClickListener(new WatchingUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position at or past the end of the list, for example after
                // onUserLeave or onJoinOK shrank it.
                if (position < mWatchingUsers.size()) {
                    showUserInfoView(mWatchingUsers.get(position).getName());
                }
            }
        });
        mWatchingUserRv.setAdapter(mWatchingAdapter);
    }

    /**
     * Finds the player view and wires its touch, prepared, buffering, completion and info
     * listeners plus the seek bar. loadVideoInfo later calls setVideoPath on this view, so this
     * must run first.
     */
    private void initVideoView() {
        mVideoView = (VideoView) findViewById(R.id.player_surface_view);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setOnClickListener(this);
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The shape array is read from resources on every touch event.
                int[] shapeArray = getResources().getIntArray(R.array.like_heart_drawable);
                // nextInt(length) yields 0..length-1, so any entry of like_heart_drawable can be
                // picked. The array needs at least one entry, because nextInt(0) throws.
                mBubbleView.setShapeIndex(mRandom.nextInt(shapeArray.length));
                // Whether the touch counts as handled is decided by the bubble view.
                return mBubbleView.onTouchEvent(event);
            }
        });

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                mVideoView.setVideoLayout(2);
                mVideoView.start();
                // Playback holds the partial mWakeLock from here; it is let go in onDestroy or
                // when onStatusUpdate ends a live stream.
                acquireWakeLock();
                // 如果直播开始则隐藏屏幕加载提示
                hideInitLoadingView();
            }
        });

        mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                Logger.d(TAG, "onBufferingUpdate(), percent: " + percent);
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Completion reports progress 100, while loadVideoInfo reports 50 as soon as the
                // info request is sent.
                ApiHelper.getInstance(PlayerActivity.this).updateLearnProgress(mVideoId, 100);
                mPlayerBottomPauseBtn.setImageResource(R.drawable.mediacontroller_play_button);
                Toast.makeText(PlayerActivity.this, R.string.msg_play_complete, Toast.LENGTH_SHORT).show();
            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Logger.d(TAG, "what: " + what + ", extra: " + extra);
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // Records that buffering interrupted playback so BUFFERING_END restarts
                        // it; onStart also checks this flag to restart after returning.
                        mIsNeedResume = true;
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        showLoadingDialog(R.string.loading_data, false, true);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mIsNeedResume) {
                            mVideoView.start();
                        }
                        dismissLoadingDialog();
                        break;
                }
                // Every info code is reported as handled, including those the switch ignores.
                return true;
            }
        });

        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
                seeker.setThumbOffset(1);
            }
            // A max of 1000 makes the bar per-mille, matching the 1000L factor in setProgress and
            // the divide by 1000 in onProgressChanged.
            mProgress.setMax(1000);
        }
    }

    /**
     * Reveals the info block and bubble view once video data has arrived; the alternate variant
     * shows the duration label instead of the bottom action bar.
     */
    protected void showAllInfoViews() {
        findViewById(R.id.live_info_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.bubble_view).setVisibility(View.VISIBLE);
        if (mIsRecording) {
            mDurationTv.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.player_bottom_action_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading overlay and starts its frame animation, doing nothing if the overlay is
     * already on screen so the animation is not restarted.
     */
    private void showInitLoadingView() {
        if (mLoadingView != null && !mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.VISIBLE);
            // 播放动画
            mLoadingAnimationDrawable.start();
        }
    }

    /**
     * Plays the fade-out animation first and only sets the overlay GONE and stops its frames when
     * that animation ends; an overlay that is not shown is left alone.
     */
    private void hideInitLoadingView() {
        if (mLoadingView != null && mLoadingView.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_init_loading_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLoadingView.setVisibility(View.GONE);
                    // 停止播放动画
                    mLoadingAnimationDrawable.stop();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLoadingView.startAnimation(animation);
        }
    }

    /**
     * Requests the video record and, on success, fills the overlay, points the player at play_url
     * and joins the chat room; the socket's onJoinOK then supplies comments and watchers. Errors
     * toast, and network failures close the activity.
     */
    private void loadVideoInfo(String videoId) {
        Utils.statisticEvent(getApplicationContext(), "play_video");
        ApiHelper.getInstance(this).getWatchVideo(videoId, new MyRequestCallBack<VideoEntity>() {
            @Override
            public void onSuccess(VideoEntity result) {
                Logger.d(PlayerActivity.class, "success result: " + result);
                // Responses arriving after finish() are ignored, and so is a null body.
                if ((result != null) && (!isFinishing())) {
                    mCurrentVideo = result;
                    // Only when start and stop times are equal after trimming, living is 0 and
                    // living_status is 2 is the view put into its offline mode before the path is
                    // set.
                    if ((result.getLive_start_time().trim().equals(result.getLive_stop_time().trim())) && (result.getLiving() == 0) && (result.getLiving_status() == 2)) {
                        mVideoView.setOfflineTrue();
                    }
                    mVideoView.setVideoPath(result.getPlay_url());
                    mVideoView.requestFocus();
                    // INVISIBLE rather than GONE, so the share button keeps its space in the
                    // bottom bar.
                    mPlayerBottomShareBtn.setVisibility(View.INVISIBLE);
                    Utils.getBitmapUtils(getApplicationContext()).display(mUserLogoIv, result.getLogourl(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            container.setImageResource(R.drawable.somebody);
                        }
                    });
                    if (result.getVip() == 1) {
                        mUserVipIv.setVisibility(View.VISIBLE);
                    } else {
                        mUserVipIv.setVisibility(View.GONE);
                    }
                    // A non-empty remark for the host is shown in place of the nickname.
                    if (TextUtils.isEmpty(result.getRemarks())) {
                        mNicknameTv.setText(result.getNickname());
                    } else {
                        mNicknameTv.setText(result.getRemarks());
                    }

                    mLocationTv.setText(result.getLocation());
                    // The follow shortcut appears only on another account's video that the user
                    // does not follow yet; account names are compared, not nicknames.
                    if (!result.getName().equals(YZBApplication.getUser_2().getName())) {
                        if (result.isFollowed() != 1) {
                            mUserFollowTv.setVisibility(View.VISIBLE);
                        }
                    }
                    mWatchCountInfoTv.setText(getString(R.string.watch_info_count, result.getWatch_count(), result.getWatching_count()));
                    mVideoTitleTv.setText(result.getTitle());
                    if (result.getTopicEntity() != null && !TextUtils.isEmpty(result.getTopicEntity().getTitle())) {
                        mVideoTopicTv.setVisibility(View.VISIBLE);
                        mVideoTopicTv.setText(result.getTopicEntity().getTitle());
                    }
                    // Joins the chat room for this video; the join answer arrives through
                    // onJoinOK.
                    mSocketUtils.initChatServer(result);
                    // A living value of 1 takes the live path: no pause button, and
                    // MSG_REFRESH_START_TIME repeats every second to show elapsed time. Any other
                    // value shows the seek bar and sends MSG_REFRESH_NATURE_TIME once, which does
                    // not reschedule itself.
                    if (result.getLiving() == 1) {
                        ((TextView) mLoadingView.findViewById(R.id.video_text)).setText(R.string.loading_live_tips);
                        // 是直播的隐藏播放button
                        mPlayerBottomPauseBtn.setVisibility(View.GONE);
                        mStartTime = Utils.formatServerDate(result.getLive_start_time());
                        mHandler.sendEmptyMessage(MSG_REFRESH_START_TIME);
                    } else {
                        ((TextView) mLoadingView.findViewById(R.id.video_text)).setText(R.string.loading_video_tips);
                        player_bottom_seekbar_re.setVisibility(View.VISIBLE);
                        mDurationTv.setCompoundDrawables(null, null, null, null);
                        mStartTime = Utils.formatServerDate(result.getLive_start_time());
                        mHandler.sendEmptyMessage(MSG_REFRESH_NATURE_TIME);
                    }

                    if (result.getName().equals(YZBApplication.getUser_2().getName())) {
                    }

                    showAllInfoViews();
                    List<WatchingUserEntity> users = result.getWatching_list();

                    // Watchers from the info response are appended; a later onJoinOK clears and
                    // replaces them.
                    if (users != null && users.size() > 0) {
                        mWatchingUsers.addAll(users);
                        mWatchingAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                Logger.d(PlayerActivity.class, "error result: " + errorInfo);
                if (!isFinishing()) {
                    String errorCode = errorInfo;
                    // A missing video gets a dialog whose button finishes the activity; the toast
                    // below still runs for every error code, that one included.
                    if ("E_VIDEO_NOT_EXISTS".equals(errorCode)) {
                        DialogUtil.getOneButtonDialog(PlayerActivity.this, getResources().getString(R.string.not_video_dialog), false, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();

                    } else if ("E_VIDEO_PERM".equals(errorCode)) {
                    }
                    SingleToast.show(getApplicationContext(), errorInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A transport-level failure closes the player, unlike onError, which keeps it
                // open.
                NetworkUtil.handleRequestFailed(msg);
                finish();
            }
        });

        // Runs as soon as the info request is issued, without waiting for its answer.
        ApiHelper.getInstance(this).updateLearnProgress(videoId, 50);
    }

    /**
     * Fetches the watcher list and shows only nicknames, mapping each user to a one-key map that
     * SimpleAdapter binds from "nickname" to nickname_tv. A null result or null user list leaves
     * the list view untouched.
     */
    private void loadWatchUsers(String vid) {
        ApiHelper.getInstance(this).watchVideoUserList(vid, 0, 10000, new MyRequestCallBack<VideoWatchUserEntityArray>() {
            @Override
            public void onSuccess(VideoWatchUserEntityArray result) {
                if (result != null && result.getUsers() != null) {
                    List<Map<String, String>> data = new ArrayList<Map<String, String>>();
                    for (UserEntity user : result.getUsers()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("nickname", user.getNickname());
                        data.add(map);
                    }
                    SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.item_watch_user, new String[]{"nickname"}, new int[]{R.id.nickname_tv});
                    mWatchUserLv.setAdapter(adapter);
                    mWatchUserLv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }


    /**
     * Shares a webpage card. The thumbnail is resolved to a local file path on a background
     * thread, then the card is dispatched on the main thread by mShareType, and the loading dialog
     * shown here is dismissed at the end in every case.
     */
    protected void shareVideo(final String title, final String content, final String url, final String imageUrl) {
        showLoadingDialog(R.string.sharing, false, true);
        AsyncTask<Object, Integer, String> loadImageTask = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // With no arguments the task yields an empty path, which onPostExecute replaces
                // with the bundled logo.
                return (params != null && params.length > 0) ? Utils.getLocalImagePath(params[0].toString()) : "";
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                String shareImage = filePath;
                // Falls back to app_logo.png in the app's files directory when no local thumbnail
                // path came back.
                if (TextUtils.isEmpty(filePath)) {
                    shareImage = getFilesDir() + File.separator + "app_logo.png";
                }
                ShareContent sharePic = new ShareContentWebpage(title, content, url, shareImage);
                // No case matches SHARE_TYPE_COPY or any unknown type, so those only dismiss the
                // dialog.
                switch (mShareType) {
                    case SHARE_TYPE_WEIBO:
                        Utils.shareContent(PlayerActivity.this, "weibo", sharePic);
                        break;
                    case SHARE_TYPE_QQ:
                        Utils.shareContent(PlayerActivity.this, "qq", sharePic);
                        break;
                    case SHARE_TYPE_WEIXIN:
                        Utils.shareContent(PlayerActivity.this, "weixin", sharePic);
                        break;
                    case SHARE_TYPE_WEIXIN_CIRCLE:
                        Utils.shareContent(PlayerActivity.this, "weixin_circle", sharePic);
                        break;
                }
                dismissLoadingDialog();
            }
        };
        loadImageTask.execute(imageUrl);
    }

    /**
     * Resumes playback only if an earlier stop or buffering set mIsNeedResume. The progress loop
     * is removed before being re-sent so returning to the screen never leaves two SHOW_PROGRESS
     * loops running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mVideoView != null && mIsNeedResume && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
        if (mVideoView != null) {
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Releases the recording wake lock, stops any voice comment being played and throws away an
     * unfinished recording; errors while discarding are logged and swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) wakeLock.release();
        if (VideoVoicePlayClickListener.isPlaying && VideoVoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VideoVoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }

        try {
            // 停止录音
            if (mVoiceRecorder.isRecording()) {
                mVoiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.w(TAG, "", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pauses the player and marks it for resume in onStart, cancels any pending debounced seek and
     * the progress loop, then flushes likes tapped so far to the server.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.pause();
            mIsNeedResume = true;
        }
        mHandler.removeCallbacks(lastRunnable);
        mHandler.removeMessages(SHOW_PROGRESS);

        Logger.d(TAG, "like count: " + mBubbleView.getLikeCount());
        // The bubble counter is zeroed before the request goes out, so the same likes are not sent
        // again by a later onStop or by getLikeCount; if the request fails they are not restored.
        if (mBubbleView.getLikeCount() > 0 && !TextUtils.isEmpty(mVideoId)) {
            int likeCount = mBubbleView.getLikeCount();
            mBubbleView.setLikeCount(0);
            ApiHelper.getInstance(this).videoLike(mVideoId, likeCount, new MyRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(TAG, "Commit video like count success!");
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    String errorCode = errorInfo;
                    if ("E_VIDEO_NOT_EXISTS".equals(errorCode)) {
                        Logger.d(TAG, errorCode);
                    } else if ("E_VIDEO_LIKE_SELF".equals(errorCode)) {
                        Logger.e(TAG, "Should not Video list self!");
                    }
                    SingleToast.show(getApplicationContext(), errorInfo);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                }
            });
        }
    }

    /**
     * Opens the profile card for a user name. The card view and its dialog are built once and
     * reused; the dialog is shown only after the profile loads, and that callback stores nickName,
     * isFollowedFlag and mWatchedUserId for the send-message and follow clicks in onClick.
     */
    private void showUserInfoView(final String userId) {
        if (mUserInfoView == null) {
            mUserInfoView = LayoutInflater.from(this).inflate(R.layout.live_user_info, null);
            mUserInfoView.findViewById(R.id.live_user_info_ll).setVisibility(View.VISIBLE);
        }

        if (mUserInfoDialog == null) {
            mUserInfoDialog = DialogUtil.getCustomDialog(this, mUserInfoView, true, true);
        }

        Button reportBtn = (Button) mUserInfoView.findViewById(R.id.live_report_btn);
        ImageView closeIv = (ImageView) mUserInfoView.findViewById(R.id.close_iv);
        final ImageView userVipIv = (ImageView) mUserInfoView.findViewById(R.id.live_user_vip_iv);
        final ImageView userLogoIv = (ImageView) mUserInfoView.findViewById(R.id.live_user_portrait_iv);
        final TextView nicknameTv = (TextView) mUserInfoView.findViewById(R.id.mine_user_name_tv);
        final TextView userIdTv = (TextView) mUserInfoView.findViewById(R.id.mine_id_tv);
        final TextView userGenderTv = (TextView) mUserInfoView.findViewById(R.id.mine_gender_tv);
        final TextView locationTv = (TextView) mUserInfoView.findViewById(R.id.mine_location_tv);
        final TextView signatureTv = (TextView) mUserInfoView.findViewById(R.id.mine_signature_tv);
        final TextView videoCountTv = (TextView) mUserInfoView.findViewById(R.id.video_count_tv);

        Button sendMessageBtn = (Button) mUserInfoView.findViewById(R.id.live_user_send_message);
        final Button followBtn = (Button) mUserInfoView.findViewById(R.id.live_user_follow);

        reportBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        sendMessageBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        // The follow button is hidden before every request; onSuccess sets its text and enabled
        // state.
        followBtn.setVisibility(View.GONE);

        ApiHelper.getInstance(this).getUserInfo(userId, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    Utils.getBitmapUtils(PlayerActivity.this).display(userLogoIv, user.getLogourl());
                    if (user.getVip() == 1) {
                        userVipIv.setVisibility(View.VISIBLE);
                    } else {
                        userVipIv.setVisibility(View.GONE);
                    }
                    nicknameTv.setText(user.getNickname());
                    nickName = user.getNickname();
                    userIdTv.setText(user.getName());
                    // Any gender value other than "male", null included, is shown as female.
                    if ("male".equals(user.getGender())) {
                        userGenderTv.setText(getString(R.string.male));
                        Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_boy);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        userGenderTv.setCompoundDrawables(nav_up, null, null, null);
                    } else {
                        userGenderTv.setText(getString(R.string.female));
                        Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_girl);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        userGenderTv.setCompoundDrawables(nav_up, null, null, null);
                    }
                    locationTv.setText(user.getLocation());
                    if (TextUtils.isEmpty(user.getSignature())) {
                        signatureTv.setText(R.string.hint_signature);
                    } else {
                        signatureTv.setText(user.getSignature());
                    }
                    videoCountTv.setText("" + user.getLiving_count());
                    isFollowedFlag = user.getFollowed();
                    // The card compares against the stored user number to detect the signed-in
                    // user and disables following yourself.
                    if (user.getName().equals(Preferences.getInstance(getApplicationContext()).getUserNumber())) {
                        followBtn.setText(R.string.this_is_self);
                        followBtn.setEnabled(false);
                    } else {
                        followBtn.setEnabled(true);
                        if (user.getFollowed() == 1) {
                            followBtn.setText(R.string.followed);
                        } else {
                            followBtn.setText(R.string.follow);
                        }
                    }
                    mUserInfoDialog.show();
                    mWatchedUserId = user.getName();
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }


    /**
     * Shows the watcher list from what was loaded before; only when the list is empty does it
     * fetch, and it needs mCurrentVideo for the id. onTouchEvent hides the list again on the next
     * finger lift.
     */
    private void showWatchUsers() {
        if (mWatchUserLv.getCount() > 0) {
            mWatchUserLv.setVisibility(View.VISIBLE);
        } else if (mCurrentVideo != null) {
            loadWatchUsers(mCurrentVideo.getVid());
        }
    }

    /**
     * Builds the end-of-stream card, first closing the user and report dialogs. The card view and
     * dialog are created once; viewers get follow and home actions, the alternate variant gets
     * replay, delete and save. Counts are filled in both cases, but only the alternate variant
     * shows the dialog.
     */
    protected void showPlayEndView(final String vid, String videoTitle, int watchCount, int likeCount, int commentCount, final String videoUrl) {
        if (mUserInfoDialog != null && mUserInfoDialog.isShowing()) {
            mUserInfoDialog.dismiss();
        }

        if (mReportVideoDialog != null && mReportVideoDialog.isShowing()) {
            mReportVideoDialog.dismiss();
        }

        if (mPlayerEndDialog == null) {
            mPlayEndView = LayoutInflater.from(this).inflate(R.layout.live_end_playback, null);
            mPlayEndView.setVisibility(View.VISIBLE);
            mPlayerEndDialog = DialogUtil.getCustomDialog(this, mPlayEndView, false, false);
        }

        TextView titleTv = (TextView) mPlayEndView.findViewById(R.id.lep_title_tv);
        TextView watchCountTv = (TextView) mPlayEndView.findViewById(R.id.ed_view_number_tv);
        TextView likeCountTv = (TextView) mPlayEndView.findViewById(R.id.ed_like_number_tv);
        TextView commentCountTv = (TextView) mPlayEndView.findViewById(R.id.ed_comment_number_tv);
        Button deleteBtn = (Button) mPlayEndView.findViewById(R.id.ep_delete_immediately_btn);
        Button saveBtn = (Button) mPlayEndView.findViewById(R.id.ep_save_video_btn);
        ImageView playIv = (ImageView) mPlayEndView.findViewById(R.id.lep_play_iv);
        ImageView homeIv = (ImageView) mPlayEndView.findViewById(R.id.lep_home_iv);
        final Button followBtn = (Button) mPlayEndView.findViewById(R.id.lep_follow_btn);

        if (!mIsRecording) {
            mPlayEndView.findViewById(R.id.lep_two_buttons_ll).setVisibility(View.GONE);
            playIv.setVisibility(View.GONE);
            homeIv.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.tip_live_end_recommend_to_square);
            // An already followed host has the follow button hidden.
            if (mCurrentVideo.isFollowed() == 1) {
                followBtn.setVisibility(View.GONE);
                followBtn.setText(R.string.followed);
            }

            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action is chosen from the current follow state. On a non-empty reply,
                    // the video's flag, the button text and the signed-in user's local follow
                    // count all change together.
                    String followAction = mCurrentVideo.isFollowed() == 1 ? "unfollow" : "follow";
                    final String action = followAction;
                    ApiHelper.getInstance(PlayerActivity.this).userFollow(mCurrentVideo.getName(), followAction, new MyRequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                User user = YZBApplication.getUser_2();
                                if (action.equals("follow")) {
                                    mCurrentVideo.setFollowed(1);
                                    followBtn.setText(R.string.followed);
                                    user.setFollow_count(user.getFollow_count() + 1);
                                } else {
                                    mCurrentVideo.setFollowed(0);
                                    followBtn.setText(R.string.follow_plus);
                                    user.setFollow_count(user.getFollow_count() - 1);
                                }
                            }
                        }

                        @Override
                        public void onError(String errorInfo) {
                            super.onError(errorInfo);
                        }

                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                        }
                    });
                }
            });

            homeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the home screen on the square tab without a transition, and
                    // closes the player.
                    Intent intent = new Intent(PlayerActivity.this, HomeTabActivity.class);
                    intent.putExtra("extra_tab_id", R.id.tab_square);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            titleTv.setText(videoTitle);

            playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.statisticEvent(getApplicationContext(), "live_playback");
                    startActivity(new Intent(PlayerActivity.this, PlaybackActivity.class)
                            .putExtra("extra_video_url", videoUrl));
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.statisticEvent(getApplicationContext(), "live_delete");
                    // The activity finishes right after the delete request is sent, without
                    // waiting for the reply; the callback still lowers the local video count on
                    // success.
                    ApiHelper.getInstance(PlayerActivity.this).videoRemove(vid, new MyRequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.d(TAG, "Remove video success!");
                            User user = YZBApplication.getUser_2();
                            user.setLiving_count(user.getLiving_count() - 1);
                        }

                        @Override
                        public void onError(String errorInfo) {
                            super.onError(errorInfo);
                            SingleToast.show(getApplicationContext(), errorInfo);
                        }

                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                        }
                    });

                    finish();
                }
            });

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.statisticEvent(getApplicationContext(), "live_save");
                    finish();
                }
            });
        }

        watchCountTv.setText("" + watchCount);
        likeCountTv.setText("" + likeCount);
        commentCountTv.setText("" + commentCount);
        // Viewers only get a toast, so the card built above is shown just in the alternate
        // variant.
        if (!isFinishing()) {
            if (mIsRecording) {
                mPlayerEndDialog.show();
            } else {
                Toast.makeText(this, R.string.tip_live_end_recommend_to_square, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the no-network dialog, creating it on first use; its button finishes the activity.
     * Nothing happens once the activity is finishing.
     */
    protected void showNetworkInvalidDialog() {
        if (!isFinishing()) {
            if (mNetworkInvalidDialog != null) {
                mNetworkInvalidDialog.show();
            } else {
                mNetworkInvalidDialog = DialogUtil.getOneButtonDialog(this, getResources().getString(R.string.no_network_dialog), false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                mNetworkInvalidDialog.show();
            }
        }
    }

    /**
     * Dismisses the no-network dialog if it exists and is showing.
     */
    protected void dismissNetworkInvalidDialog() {
        if (mNetworkInvalidDialog != null && mNetworkInvalidDialog.isShowing()) {
            mNetworkInvalidDialog.dismiss();
        }
    }

    /**
     * Shows the inline network error strip; a resId of 0 or less keeps the text it already has.
     */
    protected void showNetworkInvalidView(int resId) {
        View view = findViewById(R.id.net_error_ll);
        if (view != null) {
            if (resId > 0)
                ((TextView) view.findViewById(R.id.net_error_tv)).setText(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the inline network error strip if the layout has one.
     */
    protected void hideNetworkInvalidView() {
        View view = findViewById(R.id.net_error_ll);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * One click handler for the overlay and the user card. close_iv, live_report_btn,
     * live_user_send_message and live_user_follow live inside the card built by showUserInfoView,
     * so they can only fire after it has been shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                mUserInfoDialog.dismiss();
                break;

            case R.id.player_bottom_comment_btn:
                mEmotionKeyBoardBar.showInput();
                break;

            case R.id.player_bottom_share_btn:
                mSharePanel.show();
                break;

            case R.id.player_bottom_pause_btn:
                // Toggles playback and swaps the button icon to match the new state.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlayerBottomPauseBtn.setImageResource(R.drawable.mediacontroller_play_button);
                } else {
                    mVideoView.start();
                    mPlayerBottomPauseBtn.setImageResource(R.drawable.mediacontroller_pause_button);
                }
                break;

            case R.id.player_bottom_home_btn:
                finish();
                break;

            case R.id.player_user_logo_iv:
                // The alternate variant opens the card for the stored user number; otherwise the
                // host's card is opened once video data is present.
                if (mIsRecording) {
                    showUserInfoView(Preferences.getInstance(this).getUserNumber());
                } else if (mCurrentVideo != null) {
                    showUserInfoView(mCurrentVideo.getName());
                }
                break;

            case R.id.player_user_follow_tv:
                // Uses the userFollow overload that also takes the clicked view; the shortcut is
                // hidden once a non-empty reply arrives.
                ApiHelper.getInstance(this).userFollow(mCurrentVideo.getName(), true, v, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result) && !isFinishing()) {
                            v.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
                break;

            case R.id.player_watch_info_count_tv:
                showWatchUsers();
                break;

            case R.id.live_report_btn:
                showReportDialog();
                break;

            case R.id.live_user_send_message:
                // Installs a text listener that yields "@nickname:" for the user on the card; the
                // card is dismissed either way, and your own nickname gives a toast with empty
                // text.
                mEmotionKeyBoardBar.setTextListener(new XhsEmoticonsKeyBoardBar.TextListener() {
                    @Override
                    public String setTextString() {
                        String msg;
                        if (YZBApplication.getUser_2().getNickname().equals(nickName)) {
                            SingleToast.show(getApplicationContext(), getString(R.string.msg_should_reply_self));
                            msg = "";
                            mUserInfoDialog.dismiss();
                        } else {
                            mEmotionKeyBoardBar.showInput();
                            mUserInfoDialog.dismiss();
                            msg = "@" + nickName + ":";
                        }
                        return msg;
                    }
                });
                break;

            case R.id.live_user_follow:
                // Toggles following for the user last loaded into the card, using isFollowedFlag
                // and mWatchedUserId set by showUserInfoView's success callback.
                String followAction = isFollowedFlag == 1 ? "unfollow" : "follow";
                final String followedFlag = followAction;
                ApiHelper.getInstance(this).userFollow(mWatchedUserId, followAction, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "follow result : " + result);
                        Button followBtn = (Button) mUserInfoView.findViewById(R.id.live_user_follow);
                        if (!TextUtils.isEmpty(result)) {
                            User user = YZBApplication.getUser_2();
                            if (followedFlag.equals("follow")) {
                                followBtn.setText(R.string.followed);
                                isFollowedFlag = 1;
                                user.setFollow_count(user.getFollow_count() + 1);
                            } else {
                                followBtn.setText(R.string.follow);
                                isFollowedFlag = 0;
                                user.setFollow_count(user.getFollow_count() - 1);
                            }

                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        SingleToast.show(PlayerActivity.this, R.string.request_failed);
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
                break;
        }
    }

    /**
     * Back first closes an open user card; only when none is showing does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mUserInfoDialog != null && mUserInfoDialog.isShowing()) {
            mUserInfoDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tears down in dependency order: stop playback and time ticks, stop the loading frames,
     * dismiss and drop each dialog, unregister the receiver, clear the lists, drop the socket
     * singleton, then release the playback wake lock and end native profiling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideInitLoadingView();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mHandler.removeMessages(MSG_REFRESH_NATURE_TIME);
            mHandler.removeMessages(MSG_REFRESH_START_TIME);
        }

        if (mLoadingAnimationDrawable != null && mLoadingAnimationDrawable.isRunning()) {
            mLoadingAnimationDrawable.stop();
        }
        mLoadingAnimationDrawable = null;

        if (mPlayerEndDialog != null && mPlayerEndDialog.isShowing()) {
            mPlayerEndDialog.dismiss();
        }
        mPlayerEndDialog = null;

        if (mUserInfoDialog != null && mUserInfoDialog.isShowing()) {
            mUserInfoDialog.dismiss();
        }
        mUserInfoDialog = null;

        if (mReportVideoDialog != null && mReportVideoDialog.isShowing()) {
            mReportVideoDialog.dismiss();
        }
        mReportVideoDialog = null;

        if (mNetworkInvalidDialog != null && mNetworkInvalidDialog.isShowing()) {
            mNetworkInvalidDialog.dismiss();
        }
        mNetworkInvalidDialog = null;

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }

        // The lists are set to null after clearing, so any socket callback reaching this activity
        // later would find no list.
        mCommentList.clear();
        mCommentList = null;

        mWatchingUsers.clear();
        mWatchingUsers = null;

        SocketUtils.destroyInstance();
        releaseWakeLock();
        // Closes the profiling session begun in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }


    protected BottomSheet mSharePanel;
    /**
     * Chosen in the share sheet listener and read by shareVideo; its default 0 equals
     * SHARE_TYPE_WEIBO.
     */
    protected int mShareType;
    protected static final int SHARE_TYPE_WEIBO = 0;
    protected static final int SHARE_TYPE_QQ = 1;
    protected static final int SHARE_TYPE_WEIXIN = 2;
    protected static final int SHARE_TYPE_WEIXIN_CIRCLE = 3;
    protected static final int SHARE_TYPE_COPY = 4;
    protected BubbleView mBubbleView;
    protected ImageView mUserLogoIv;
    protected ImageView mUserVipIv;
    protected TextView mNicknameTv;
    protected TextView mLocationTv;
    protected TextView mWatchCountInfoTv;
    protected MyRecyclerView mWatchingUserRv;
    protected TextView mVideoTitleTv;
    protected TextView mVideoTitleTv_1;
    protected TextView mVideoTopicTv;
    protected TextView mDurationTv;
    protected View mLoadingView;
    protected View mPlayEndView;
    protected Dialog mPlayerEndDialog;
    /**
     * Like and comment totals from the last onInfoUpdate, passed to showPlayEndView when a live
     * stream ends.
     */
    protected int mLikeCount;
    protected int mCommentCount;
    protected List<WatchingUserEntity> mWatchingUsers;
    protected WatchingUserAdapter mWatchingAdapter;
    protected VideoCommentAdapter mCommentAdapter;
    protected RecyclerView mCommentListView;
    protected String mWatchedUserId;
    protected View mUserInfoView;
    protected Dialog mUserInfoDialog;
    protected ViewFlipper mViewFlipper;
    protected ArrayList<NewComment> mCommentList;
    /**
     * These handler codes are distinct from SHOW_PROGRESS, so the lifecycle methods can cancel
     * each tick kind on its own.
     */
    protected static final int MSG_REFRESH_START_TIME = 101;
    protected static final int MSG_REFRESH_COUNTDOWN_TIME = 102;
    protected static final int MSG_REFRESH_NATURE_TIME = 103;
    protected Random mRandom;
    /**
     * Time in milliseconds set from the server's live start time; the start-time tick measures
     * elapsed time from it, and the countdown tick subtracts 1000 from it each second.
     */
    protected long mStartTime;
    private TextView mUserFollowTv;
    protected String mTopicTitle;
    protected VideoEntity mCurrentVideo;

    private static final int SHOW_PROGRESS = 1001;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; it stops setProgress and its loop
     * from fighting the user's drag.
     */
    private boolean mDragging;
    /**
     * Last duration read by setProgress, used to turn a 0..1000 bar value into milliseconds.
     */
    private long mDuration;
    public static boolean flag;

    private AnimationDrawable mLoadingAnimationDrawable;
    private ProgressBar mProgress;
    private RelativeLayout player_bottom_seekbar_re;
    private RelativeLayout player_bottom_time_re;
    private ImageView mPlayerBottomShareBtn;
    private ImageView mPlayerBottomPauseBtn;
    /**
     * Pending debounced seek; onProgressChanged replaces it and onStop cancels it.
     */
    private Runnable lastRunnable;
    private ImageView animation_video;
    private TextView mEndTime, mCurrentTime;

    /**
     * On a connect error, reconnects only while a network is available; otherwise NetTypeReceiver
     * reconnects when connectivity returns, provided SocketUtils.socketTimeOut is set.
     */
    @Override
    public void onConnectError(String json) {
        Logger.i(TAG, "socket onConnectError(), " + json);
        if (Utils.isNetworkAvailable(PlayerActivity.this)) {
            SocketUtils.getInstance(PlayerActivity.this).reconnectionChatServer();
        }
    }

    /**
     * Same rule as onConnectError: retry at once only while the device reports a network.
     */
    @Override
    public void onConnectTimeout(String json) {
        Logger.i(TAG, "socket onConnectTimeout(), " + json);
        if (Utils.isNetworkAvailable(PlayerActivity.this)) {
            SocketUtils.getInstance(PlayerActivity.this).reconnectionChatServer();
        }
    }

    /**
     * Same rule as onConnectError: retry at once only while the device reports a network.
     */
    @Override
    public void onDisconnect(String json) {
        Logger.i(TAG, "socket onDisconnect(), " + json);
        if (Utils.isNetworkAvailable(PlayerActivity.this)) {
            SocketUtils.getInstance(PlayerActivity.this).reconnectionChatServer();
        }
    }

    /**
     * Join answer for the room: replaces the comment list and the watcher strip with the server's
     * state and calls socketTimer. It then starts a download for each audio comment whose file is
     * missing from the voice folder.
     */
    @Override
    public void onJoinOK(String json) {
        Logger.i(TAG, "socket onJoinOK(), " + json);
        if (!isFinishing()) {
            JoinOk joinOk = SocketApiHelper.getInstance(getApplicationContext()).getJoinOk(json);
            mCommentList.clear();
            mCommentList.addAll(joinOk.getComments());
            // The comments are reversed in place before display; with the reverse layout, position
            // 0 sits at the bottom edge that scrollToPosition(0) targets.
            Collections.reverse(mCommentList);
            mCommentAdapter.notifyDataSetChanged();
            mCommentListView.scrollToPosition(0);
            mWatchingUsers.clear();
            mWatchingUsers.addAll(joinOk.getWatching_list());
            mWatchingAdapter.notifyDataSetChanged();
            mSocketUtils.socketTimer();

            if (mIsRecording) {
                // Only the alternate variant seeds the bubble counter with the video's existing
                // like count.
                mBubbleView.addLikeCount(joinOk.getVideo_info().getLike_count());
            }

            for (NewComment newComment : mCommentList) {
                if (newComment.getType().equals("audio")) {
                    File file = new File(PathUtil.getInstance().getVoicePath() + "/" + newComment.getContent());
                    // The canonical-path check means a content name such as "../x.amr", which
                    // resolves outside the voice folder, is never downloaded; a name already
                    // present as a regular file is skipped too.
                    if (isInVoiceFolder(file) && (!file.exists() || !file.isFile())) {
                        String downLoadUrl = "http://" + ApiConstant.SERVER_HOSTNAME + ":" + ApiConstant.SERVER_HOSTPORT + newComment.getUrl();
                        new DownloadVoiceThread(downLoadUrl, newComment.getContent()).start();
                    }
                }
            }
        }
    }

    @Override
    public void onJoinError(String json) {
        Logger.i(TAG, "socket onJoinError(), " + json);
        String[] josnArr = SocketApiHelper.getInstance(getApplicationContext()).getJoinError(json);
        String first = josnArr[0];
        String second = josnArr[1];
    }

    /**
     * Appends one pushed comment and scrolls to position 0. Audio comments get the same
     * missing-file and voice-folder checks as in onJoinOK before a download thread starts.
     */
    @Override
    public void onNewComment(String json) {
        if (!isFinishing()) {
            NewComment newComment = SocketApiHelper.getInstance(PlayerActivity.this).getNewComment(json);
            if (newComment != null) {
                mCommentList.add(newComment);
                mCommentAdapter.notifyDataSetChanged();
                mCommentListView.scrollToPosition(0);
                if (newComment.getType().equals("audio")) {
                    File file = new File(PathUtil.getInstance().getVoicePath() + "/" + newComment.getContent());
                    if (isInVoiceFolder(file) && (!file.exists() || !file.isFile())) {
                        String downLoadUrl = "http://" + ApiConstant.SERVER_HOSTNAME + ":" + ApiConstant.SERVER_HOSTPORT + newComment.getUrl();
                        new DownloadVoiceThread(downLoadUrl, newComment.getContent()).start();
                    }
                }
            }
        }
    }

    /**
     * Tells whether a file resolves, after canonicalisation, strictly inside the voice folder. The
     * trailing separator matters: with base /v/voice, /v/voice/a.amr passes, while /v/voice2/a.amr
     * and the folder itself do not. Any IOException counts as outside.
     */
    private static boolean isInVoiceFolder(File file) {
        try {
            String basePath = new File(String.valueOf(PathUtil.getInstance().getVoicePath())).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds the joining user to the strip. The label pairs watchCount from the last onInfoUpdate
     * with the size of mWatchingUsers, the list given to the adapter at setup.
     */
    @Override
    public void onUserJoin(String json) {
        Logger.i(TAG, "socket onUserJoin(), " + json);
        if (!isFinishing()) {
            WatchingUserEntity userJoin = SocketApiHelper.getInstance(PlayerActivity.this).userJoinAndLeave(json);
            mWatchingAdapter.add(userJoin);
            mWatchCountInfoTv.setText(getString(R.string.watch_info_count, watchCount, mWatchingUsers.size()));
        }
    }

    /**
     * Total watch count from the latest onInfoUpdate, reused by the join and leave labels; 0 until
     * the first update.
     */
    private int watchCount;

    /**
     * Removes the leaving user from the strip and refreshes the label the same way onUserJoin
     * does.
     */
    @Override
    public void onUserLeave(String json) {
        Logger.i(TAG, "socket onUserLeave(), " + json);
        if (!isFinishing()) {
            WatchingUserEntity userLeave = SocketApiHelper.getInstance(PlayerActivity.this).userJoinAndLeave(json);
            mWatchingAdapter.removeItem(userLeave);
            mWatchCountInfoTv.setText(getString(R.string.watch_info_count, watchCount, mWatchingUsers.size()));
        }
    }

    /**
     * Stores the server totals: watchCount feeds the join and leave labels, and mCommentCount,
     * mLikeCount and mViewCount are what showPlayEndView displays when the stream ends.
     */
    @Override
    public void onInfoUpdate(String json) {
        Logger.i(TAG, "socket onInfoUpdate(), " + json);
        if (!isFinishing()) {
            InfoUpdate infoUpdate = SocketApiHelper.getInstance(PlayerActivity.this).getInfoUpdate(json);
            watchCount = infoUpdate.getWatch_count();
            mWatchCountInfoTv.setText(getString(R.string.watch_info_count, infoUpdate.getWatch_count(), mWatchingUsers.size()));
            mCommentCount = infoUpdate.getComment_count();
            mLikeCount = infoUpdate.getLike_count();
            mViewCount = infoUpdate.getWatch_count();
        }
    }

    /**
     * The parsed array holds live first and status second. A live value of 0 or a status of 3 ends
     * viewing: the player stops, the end view appears, comment events are unbound and the playback
     * wake lock is released. A status of 2 also shows a toast.
     */
    @Override
    public void onStatusUpdate(String json) {
        Logger.i(TAG, "socket onStatusUpdate(), " + json);
        if (!isFinishing()) {
            int[] statusUpdate = SocketApiHelper.getInstance(getApplicationContext()).statusUpdate(json);
            int live = statusUpdate[0];
            int status = statusUpdate[1];
            if (live == 0 || status == 3) {
                if (!mIsRecording) {
                    if (mVideoView != null && (mVideoView.isPlaying())) {
                        mVideoView.stopPlayback();
                    }
                    dismissLoadingDialog();
                    // Reads mCurrentVideo, so this path expects loadVideoInfo to have succeeded
                    // earlier.
                    showPlayEndView(mCurrentVideo.getVid(), mCurrentVideo.getTitle(), mViewCount, mLikeCount, mCommentCount, mCurrentVideo.getPlay_url());
                    mSocketUtils.unbindCommentEvent();
                    releaseWakeLock();
                }
            }
            if (status == 2) {
                SingleToast.show(PlayerActivity.this, R.string.msg_live_is_sharing);
            }
        }
    }

    /**
     * View total taken from the last onInfoUpdate for the end-of-stream card.
     */
    protected int mViewCount;

    /**
     * Server-switch events are only logged.
     */
    @Override
    public void onSwitchServer(String json) {
        Logger.i(TAG, "socket onSwitchServer(), " + json);
    }

    @Override
    public void onGetComments(String json) {
        Logger.i(TAG, "socket onGetComments(), " + json);
        SocketApiHelper.getInstance(PlayerActivity.this).getComment(json);
    }

    /**
     * Adds the pushed like count, the first array element, to the bubble view.
     */
    @Override
    public void onLike(String json) {
        Logger.i(TAG, "socket onLike(), " + json);
        if (!isFinishing()) {
            String[] like = SocketApiHelper.getInstance(getApplicationContext()).getLike(json);
            int count = Integer.parseInt(like[0]);
            String extra = like[1];
            mBubbleView.addLikeCount(count);
        }
    }

    /**
     * Replaces the topic label text with the pushed topic title.
     */
    @Override
    public void onTopicUpdate(String json) {
        Logger.i(TAG, "socket onTopicUpdate(), " + json);
        if (!isFinishing()) {
            TopicUpdate topicUpdate = SocketApiHelper.getInstance(PlayerActivity.this).getTopicUpdate(json);
            mVideoTopicTv.setText(topicUpdate.getTitle());
        }
    }

    /**
     * The second array element is the new title shown on the overlay.
     */
    @Override
    public void onTitleUpdate(String json) {
        Logger.i(TAG, "socket onTitleUpdate(), " + json);
        if (!isFinishing()) {
            String[] titleUpdate = SocketApiHelper.getInstance(getApplicationContext()).getTitleUpdate(json);
            String first = titleUpdate[0];
            String title = titleUpdate[1];
            mVideoTitleTv.setText(title);
        }
    }

    /**
     * Socket pull for locally tapped likes: returns the bubble counter and zeroes it, so each like
     * is reported once, either here or by onStop. Once the activity is finishing it returns 0 and
     * leaves the counter alone.
     */
    @Override
    public int getLikeCount() {
        int count = 0;
        if (!isFinishing()) {
            count = mBubbleView.getLikeCount();
            Logger.d(TAG, "socket getLikeCount() count: " + count);
            mBubbleView.setLikeCount(0);
        }
        return count;
    }

    private GestureDetector detector;
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

        //用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        //用户按下触摸屏、快速移动后松开即前动作由一个MotionEvent ACTION_DOWN, 多个ACTION_MOVE, 一个ACTION_UP触发
        //e1：第1个ACTION_DOWN MotionEvent
        //e2：最后一个ACTION_MOVE MotionEvent
        //velocityX：X轴上的移动速度，像素/秒
        //velocityY：Y轴上的移动速度，像素/秒
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts when the horizontal travel exceeds 120 px either way. Example: going
            // from x=500 to x=300 gives 200 > 120, so it moves from page 0 to the clear panel;
            // going from x=300 to x=500 gives -200 < -120, so it moves back. Vertical speed and
            // travel are ignored.
            boolean hasShowedNext = false;
            if (e1 == null || e2 == null) {
                return hasShowedNext;
            }
            if (e1.getX() - e2.getX() > 120) {
                if (viewSize < 1) {
                    viewSize++;
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.pannel_right_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.pannel_left_out));
                    mViewFlipper.showNext();
                }
                // The fling is reported as handled even when already at the last page and nothing
                // moved.
                hasShowedNext = true;
            } else if (e1.getX() - e2.getX() < -120) {

                if (viewSize > 0) {
                    viewSize--;
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.pannel_left_in));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.pannel_right_out));

                    mViewFlipper.showPrevious();

                    if (!mIsRecording && mCurrentVideo != null && !mCurrentVideo.getName()
                            .equals(YZBApplication.getUser_2().getName())) {
                    }
                }
                // Likewise reported as handled at the first page, where nothing moves.
                hasShowedNext = true;
            }
            return hasShowedNext;
        }

        //用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
        @Override
        public void onLongPress(MotionEvent e) {
        }

        //用户按下触摸屏，并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        //用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        //用户长按触摸屏，尚未松开或拖动，由一个1个MotionEvent ACTION_DOWN触发
        //注意和onDown()的区别，强调的是没有松开或者拖动的状态
        @Override
        public void onShowPress(MotionEvent e) {
        }
    };

    /**
     * Gets only touches that no child view consumed. Lifting a finger hides the keyboard input and
     * the watcher list, then the event goes on to the gesture detector, whose answer is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mEmotionKeyBoardBar.hideInput();
                if (mWatchUserLv.isShown()) {
                    mWatchUserLv.setVisibility(View.GONE);
                }
                break;
        }

        return detector.onTouchEvent(event);
    }

    /**
     * Runs the UI ticks for the activity through a soft reference, so a message arriving after the
     * activity has been reclaimed is dropped; each repeating case reschedules itself.
     */
    protected class MyHandler extends Handler {

        private SoftReference<PlayerActivity> softReference;

        public MyHandler(PlayerActivity activity) {
            softReference = new SoftReference<PlayerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerActivity activity = softReference.get();
            long pos;
            if (activity != null) {
                switch (msg.what) {
                    // Shows the formatted start time once; unlike the other cases it does not
                    // reschedule.
                    case MSG_REFRESH_NATURE_TIME: //实时刷新时间
                        if (activity.mVideoView != null) {
                            String watchTime = Utils.formatToServerDate(activity.mStartTime);
                            activity.mDurationTv.setText(watchTime);
                        }
                        break;

                    case MSG_REFRESH_START_TIME: // 刷新直播观看时间
                        activity.mDurationTv.setText(Utils.getDurationTime(activity, activity.mStartTime, System.currentTimeMillis()));
                        sendEmptyMessageDelayed(MSG_REFRESH_START_TIME, 1000L);
                        break;

                    case MSG_REFRESH_COUNTDOWN_TIME:
                        if (activity.mVideoView != null && activity.mVideoView.isPlaying()) {
                            // The break leaves the whole switch, so a negative mStartTime also
                            // skips the reschedule below and ends the countdown loop.
                            if (activity.mStartTime < 0) {
                                break;
                            }
                            activity.mDurationTv.setText(Utils.getDurationTime(activity, activity.mStartTime));
                            activity.mStartTime -= 1000L;
                        }
                        sendEmptyMessageDelayed(MSG_REFRESH_COUNTDOWN_TIME, 1000L);
                        break;

                    // The next tick is aligned to the next whole second of playback: at position
                    // 3400 ms the delay is 1000 - 400 = 600 ms. While dragging no new tick is
                    // queued; onStopTrackingTouch restarts the loop.
                    case SHOW_PROGRESS:
                        pos = setProgress();
                        if (!mDragging) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        break;
                }
            }
        }
    }

    private String videoReportTitle;
    /**
     * Follow state of the user on the card, 1 meaning followed; set by showUserInfoView and
     * flipped by the live_user_follow click.
     */
    private int isFollowedFlag;
    private String[] videoReportReasons;
    private ListView mWatchUserLv;

    private Dialog mReportVideoDialog;


    private NetTypeReceiver mNetworkReceiver;
    private Dialog mNetworkInvalidDialog;

    /**
     * Sets the mic image to the frame whose index is the message's what value, 0 to 13 for
     * mRecorderAnimateImages.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            micImage.setImageDrawable(mRecorderAnimateImages[msg.what]);
        }
    };

    // 检测网络状态变化
    private class NetTypeReceiver extends BroadcastReceiver {

        /**
         * Name of the last connected network type; empty means no connection seen yet or the last
         * broadcast reported none.
         */
        String type = "";

        /**
         * On each connectivity broadcast: if a network is up, reconnects the chat when
         * SocketUtils.socketTimeOut is set, and hides the error strip only on the change from no
         * type to mobile or Wi-Fi. If no network is up, it shows the strip and clears type.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    String name = networkInfo.getTypeName();
                    if (SocketUtils.socketTimeOut) {
                        // The flag is cleared before reconnecting, so one timeout triggers one
                        // reconnect from here.
                        SocketUtils.socketTimeOut = false;
                        SocketUtils.getInstance(PlayerActivity.this).reconnectionChatServer();
                    }
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            // A later switch between mobile and Wi-Fi while type is already set
                            // changes nothing.
                            if (TextUtils.isEmpty(type)) {
                                hideNetworkInvalidView();
                                type = name;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            if (TextUtils.isEmpty(type)) {
                                hideNetworkInvalidView();
                                type = name;
                            }
                            break;
                    }
                } else {
                    showNetworkInvalidView(R.string.network_error_message);
                    type = "";
                }
            }
        }
    }

    private ImageView micImage;

    /**
     * Created in initFloatingView with micImageHandler; OnAudioSendTouch starts and stops it, and
     * onPause discards an unfinished recording.
     */
    private VoiceRecorder mVoiceRecorder;
    private Drawable[] mRecorderAnimateImages;
    private PowerManager.WakeLock wakeLock;
    /**
     * Playback wake lock, created on first acquireWakeLock and set back to null by
     * releaseWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;
    private RelativeLayout recordingContainer;
    private TextView recordingHint;
    private AudioManager mAM;

    /**
     * Set when stop or buffering interrupts playback; onStart and BUFFERING_END restart the player
     * when it is true.
     */
    protected boolean mIsNeedResume;
    /**
     * Selects the alternate variant of panels, sharing, end view and recording. onCreate and
     * initFloatingView read it, so it must be set before they run.
     */
    protected boolean mIsRecording;

    protected XhsEmoticonsKeyBoardBar mEmotionKeyBoardBar;
    protected SocketUtils mSocketUtils;

    protected MyHandler mHandler;
    private VideoView mVideoView;

    /**
     * Every call state returns at once without any action.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                default:
                    return;
            }
        }
    };
    /**
     * Nickname of the user last loaded into the card; the send-message listener prefixes replies
     * with it.
     */
    private String nickName;

    @Override
    public void OnKeyBoardStateChange(int state, int height) {
    }

    /**
     * Sends non-empty text as a "txt" comment through the socket, then clears and hides the input;
     * empty text is ignored.
     */
    @Override
    public void OnSendBtnClick(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mSocketUtils.sendCommentReq(msg, "", null, 0, "txt");
            mEmotionKeyBoardBar.clearText();
            mEmotionKeyBoardBar.hideInput();
        }
    }

    /**
     * Hold-to-talk for the audio button: down starts recording, moving above the button's top edge
     * arms a cancel, and lifting either discards or sends. Refused in the alternate variant. True
     * is returned while the gesture is tracked, false once it is dropped.
     */
    @Override
    public boolean OnAudioSendTouch(View v, MotionEvent event) {
        if (mIsRecording) {
            SingleToast.show(this, "直播中不可以录音");
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording needs external storage; without it the gesture is dropped.
                if (!CommonUtils.isExitsSdcard()) {
                    String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                    SingleToast.show(this, st4);
                    return false;
                }
                try {
                    v.setPressed(true);
                    // The dim wake lock is held for the whole recording and released on lift, on
                    // failure, or in onPause.
                    wakeLock.acquire();
                    if (VideoVoicePlayClickListener.isPlaying) {
                        VideoVoicePlayClickListener.currentPlayListener.stopPlayVoice();
                    }
                    recordingContainer.setVisibility(View.VISIBLE);
                    recordingHint.setText(getString(R.string.move_up_to_cancel));
                    recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    mVoiceRecorder.startRecording(null, "ysb", this);
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (mVoiceRecorder != null)
                        mVoiceRecorder.discardRecording();
                    recordingContainer.setVisibility(View.INVISIBLE);
                    SingleToast.show(this, R.string.recoding_fail);
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // A negative y means the finger has moved above the button's top edge, so
                // releasing there will discard the recording.
                if (event.getY() < 0) {
                    recordingHint.setText(getString(R.string.release_to_cancel));
                    recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                } else {
                    recordingHint.setText(getString(R.string.move_up_to_cancel));
                    recordingHint.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                recordingContainer.setVisibility(View.INVISIBLE);
                if (wakeLock.isHeld()) wakeLock.release();
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    mVoiceRecorder.discardRecording();
                } else {
                    // stop recording and send voice file
                    String st1 = getResources().getString(R.string.Recording_without_permission);
                    String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                    String st3 = getResources().getString(R.string.send_failure_please);
                    try {
                        // A positive length is sent; -1011 gets the permission message and any
                        // other value the too-short message. Any exception on the way gives the
                        // send-failure message.
                        int length = mVoiceRecorder.stopRecoding();
                        if (length > 0) {
                            String filePath = mVoiceRecorder.getVoiceFilePath();
                            // Takes the file name after the voice folder prefix. Example: with
                            // folder /s/voice and path /s/voice/ysb1.amr, splitting on "/s/voice/"
                            // gives ["", "ysb1.amr"], so element 1 is sent as the content with the
                            // file's Base64 body.
                            String[] splitFilePaths = filePath.split(PathUtil.getInstance().getVoicePath() + "/");
                            mSocketUtils.sendCommentReq(splitFilePaths[1], "",
                                    Base64Utils.encodeBase64File(mVoiceRecorder.getVoiceFilePath()),
                                    length, "audio");

                        } else if (length == -1011) {
                            SingleToast.show(this, st1);
                        } else {
                            SingleToast.show(this, st2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SingleToast.show(this, st3);
                    }
                }
                return true;
            default:
                // Any other action, such as a cancel, hides the overlay and discards the recording
                // without touching the wake lock.
                recordingContainer.setVisibility(View.INVISIBLE);
                if (mVoiceRecorder != null) {
                    mVoiceRecorder.discardRecording();
                }
                return false;
        }
    }

    @Override
    public void OnVideoBtnClick() {

    }

    @Override
    public void OnMultimediaBtnClick() {

    }

    /**
     * Acquires the partial playback lock, creating it on first use with ON_AFTER_RELEASE; called
     * from onPrepared each time the player is ready.
     */
    protected void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        mWakeLock.acquire();
    }

    /**
     * Releases the playback lock and drops it, so the next acquireWakeLock builds a new one; with
     * no lock it does nothing.
     */
    protected void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Drag handling for the seek bar: the start of a drag stops the progress loop and mutes music,
     * bar changes queue a debounced seek, and the end of the drag unmutes and restarts the loop
     * one second later.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // From here until onStopTrackingTouch, setProgress returns early, so the loop does not
            // move the thumb under the user's finger.
            mDragging = true;
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mPlayerBottomPauseBtn.setImageResource(R.drawable.mediacontroller_play_button);
            } else {
                mVideoView.start();
                mPlayerBottomPauseBtn.setImageResource(R.drawable.mediacontroller_pause_button);
            }
            mHandler.removeMessages(SHOW_PROGRESS);
            // Music stays muted for the whole drag and is unmuted in onStopTrackingTouch.
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;
            // Converts the per-mille bar value to milliseconds: with mDuration 120000 and progress
            // 250, newPosition is 120000 * 250 / 1000 = 30000 ms. Changes made by code rather than
            // the user return early above.
            final long newPosition = (mDuration * progress) / 1000;
            String time = generateTime(newPosition);
            // Debounce: each change cancels the pending seek and queues a new one 200 ms later, so
            // only the last position in a quick drag is sought, while the time label follows every
            // change.
            mHandler.removeCallbacks(lastRunnable);
            lastRunnable = new Runnable() {
                @Override
                public void run() {
                    mVideoView.seekTo(newPosition);
                }
            };
            mHandler.postDelayed(lastRunnable, 200);
            if (mCurrentTime != null) {
                mCurrentTime.setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Removes any queued tick before queuing one, so only one progress loop is left
            // running.
            mHandler.removeMessages(SHOW_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

    /**
     * Closes the user card, then shows the report dialog, building it on first use. The selected
     * reason starts at index 0 and is kept in videoReportTitle between openings; confirming sends
     * it with mVideoId and closes the dialog without waiting for the reply.
     */
    private void showReportDialog() {

        if (mUserInfoDialog != null) {
            mUserInfoDialog.dismiss();
        }

        if (mReportVideoDialog != null) {
            mReportVideoDialog.show();
        } else {
            videoReportTitle = videoReportReasons[0];
            mReportVideoDialog = new AlertDialog.Builder(this).setTitle(R.string.title_report)
                    .setSingleChoiceItems(videoReportReasons, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoReportTitle = videoReportReasons[which];
                        }
                    }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApiHelper.getInstance(PlayerActivity.this).
                                    videoReport(mVideoId, videoReportTitle, new MyRequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            SingleToast.show(getApplicationContext(), R.string.msg_report_video_success);
                                        }

                                        @Override
                                        public void onError(String errorInfo) {
                                            super.onError(errorInfo);
                                            SingleToast.show(getApplicationContext(), errorInfo);
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            NetworkUtil.handleRequestFailed(msg);
                                        }
                                    });
                            mReportVideoDialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mReportVideoDialog.dismiss();
                        }
                    }).create();
            mReportVideoDialog.show();
        }
    }
}
