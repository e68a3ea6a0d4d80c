/*
 * Runs the broadcaster's side of a live video. It shows a setup panel for cover, title, privacy,
 * resolution, topic and share target, then streams the camera over RTMP with a comment overlay and
 * an end screen. Startup opens the rear camera, picks capture sizes and asks the server for a
 * video id and push URL; when that arrives, a background task builds the RtmpStreamer and then the
 * preview. Pressing start reports the live to the server and either streams at once or, when a
 * share box is checked, first grabs a frame, shares it and streams once the activity resumes.
 * Streamer state events, network changes and reconnect events all meet in mLiveStreamState and
 * three stop/reconnect flags, which decide when a stopped stream is restarted, while a visible
 * mPreparedView marks the time before streaming starts.
 */
package com.valvivio.video.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.RtmpStreamerFactory;
import com.telmebex.streamer.callback.ConnectionNotifier;
import com.telmebex.streamer.manager.CameraManager;
import com.valvivio.video.activity.list.WatchLiveListActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.LiveInfoEntity;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoKeyWordsEntity;
import com.valvivio.video.bean.socket.JoinOk;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.fragment.TabSquareTopicFragment;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.UploadThumbAsyncTask;
import com.valvivio.video.socket.SocketApiHelper;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.AdapterItemClick;
import com.valvivio.video.view.CustomDialog;
import com.valvivio.video.view.MyDialog;
import com.valvivio.video.view.SpinnerPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecorderActivity extends PlayerActivity {
    private static final String TAG = RecorderActivity.class.getSimpleName();
    /**
     * Used for covers from both the camera and the gallery: onActivityResult passes this 640 by
     * 360 size to Utils.startPhotoZoom.
     */
    private static final int HEAD_PORTRAIT_WIDTH = 640; // 封面裁剪宽
    private static final int HEAD_PORTRAIT_HEIGHT = 360;// 封面裁剪高
    /**
     * The resolution dialog offers two encode sizes: high is 360 wide by 640 tall and normal is
     * 272 by 480. initSurfaceView starts with high. captureCallback reuses 640 and 480 as the
     * width and height it scales a screenshot to.
     */
    private static final int ENCODE_PIC_NORMAL_HEIGHT = 480;//标清编码高
    private static final int ENCODE_PIC_HIGH_HEIGHT = 640;//高清编码高
    private static final int ENCODE_PIC_NORMAL_WIDTH = 272;//标清编码宽
    private static final int ENCODE_PIC_HIGH_WIDTH = 360;//高清编码宽
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. The camera
     * code is also checked there by its literal value 10, so the rear camera is reacquired
     * whatever the result.
     */
    private static final int REQUEST_CODE_SET_VIDEO_PERMISSION = 2;
    private static final int REQUEST_CODE_BIND_PHONE = 3;
    private static final int REQUEST_CODE_MEMBER = 4;
    private static final int REQUEST_CODE_RESULT = 1;
    private static final int REQUEST_CODE_CAMERA = 10;
    private static final int REQUEST_CODE_IMAGE = 11;
    /**
     * Bitrate bounds in kbps, handed to the streamer's init together with defaultBitRate (300).
     * startRecorder turns on adaptive bitrate before it starts streaming.
     */
    private static final int MIN_BITRATE = 200;//最小码率(kbps)
    private static final int MAX_BITRATE = 900;//最大码率(kbps)
    /**
     * File under the external storage root where the camera app is asked to write the cover photo;
     * onActivityResult then crops it from there.
     */
    private static final String IMAGE_FILE_NAME = "video_thumb";//视频封面图片名称

    private FrameLayout mSurfaceView;
    private CameraPreview mCameraPreview;

    /**
     * Cropped cover returned by Utils.startPhotoZoom. If the file exists when liveStart runs, the
     * request says a thumbnail is coming, and after success the file is decoded and uploaded to
     * the returned upload URL.
     */
    private File mSdcardTempThumb;
    /**
     * Filled from livePrepare's response. The video id goes into every later server call, the push
     * URL is handed to the streamer's init, and the share link is used by every share and by the
     * clipboard copy.
     */
    private String mVid;
    private String mLiveUrl;
    private String mLiveShareUrl;
    /**
     * Defaults in onCreate to either the notice title from the intent or a string built from the
     * user's nickname. The title dialog changes it, and shareVideo uses it as both title and
     * content.
     */
    private String mLiveTitle;
    /**
     * Changes only when the privacy dialog's finish view is tapped, which copies the pending
     * mLimitType (0 from the public radio, 2 from the private one) into it. It is sent with
     * liveStart.
     */
    private int mVideoLimitType;
    /**
     * A first-level spinner pick sets it and a later second-level pick overwrites it. liveStart's
     * success sends it to the server through setVideoTopic.
     */
    private String mTopicId;

    private String mVideoAllowFriendList = "";//好友可见
    /**
     * Three flags decide whether a stopped stream (state 5) is restarted. updateNetworkState sets
     * mStoppedByNetwork when it stops a stream because the network is gone; liveStop sets
     * mStoppedByUser; connectionNotifier holds mIsNeedReconnect true while the streamer reports it
     * is reconnecting.
     */
    private boolean mStoppedByNetwork = false;
    private boolean mStoppedByUser = false;
    private boolean mIsNeedReconnect = false;

    private ProgressBar mPrepareProgressBar;
    private View mRecorderView;
    private View mPreparedView;
    private View mOptionsView;
    private TextView mLiveTipsTv;
    private TextView mLiveShareTitleTv;

    private CheckBox mShareToSinaCb;
    private CheckBox mShareToWeixinCb;
    private CheckBox mShareToWeixinCircleCb;
    private CheckBox mShareToQQCb;

    /**
     * The share box that is checked at the moment, so onShareCheckChange can uncheck it when
     * another box is checked and keep at most one share target.
     */
    private CheckBox mLasCheckedShareToCb;
    private Dialog mEditTitleDialog;
    private Dialog mTopicSetDialog;
    private Dialog mConfirmStopDialog;
    private Dialog mRecordFailedDialog;
    private String mFromuid;
    private String mTouid;
    private String mMsgbody;
    private String mNoticeId;

    private RtmpStreamer mStreamer = null;
    private CameraManager mCameraManager = null;
    /**
     * Capture sizes chosen by getOptimalResolution in obtainCameraResolutions. Each stays 0 when
     * its camera offers no size whose width is in the 320 to 1280 range, or when there is no front
     * camera, and is passed to init as it stands.
     */
    private int defaultRareWidth;//默认后置摄像头宽  竖屏
    private int defaultRareHeight;//默认后置摄像头高 竖屏
    private int defaultFrontWidth;//默认前置摄像头宽  竖屏
    private int defaultFrontHeight;//默认前置摄像头高  竖屏
    /**
     * Display rotation handed to the streamer's init as it stands.
     */
    private int defaultDisplayRotation = 90;//默认旋转角度
    private int defaultBitRate = 300;//默认码率
    private boolean mIsShowLocation = true;
    private ArrayAdapter<String> firstAdapter;
    private ArrayAdapter<String> secondAdapter;
    private List<Object> firstData = new ArrayList<>();
    private List<Object> secondData = new ArrayList<>();
    /**
     * loadData uses this page index only for a load-more call and only when it is above 0;
     * otherwise it asks for page 0.
     */
    private int mNextPageIndex;
    /**
     * Latest first-level topic list from loadData. Tapping tv_first opens no popup until it has
     * arrived.
     */
    private TopicsArray results;

    /**
     * Last id reported by streamerStateCallback. The callback logs 1 as ready, 3 as streaming, 5
     * as stopped and 7 as an error while starting; the lifecycle, network and reconnect code
     * compare against these values.
     */
    private int mLiveStreamState;
    private List<Camera.Size> possibleRareResolutions;
    private List<Camera.Size> possibleFrontResolutions;
    /**
     * Second-level list for the current first-level pick. It is reset to null while a new list is
     * requested, so tv_second ignores taps until the response arrives.
     */
    private VideoKeyWordsEntity entity;

    private TextView tv_first;
    private TextView tv_second;
    private SpinnerPopupWindow mSpinerPopWindow;

    private List<TopicsEntity> mTopics;
    private Map<String, Long> mTopicsMap;
    private String type = "liveshare";

    /**
     * Set once a share has been handed to the parent's shareVideo. onResume then starts the stream
     * if the streamer still reports state 1, and clears the flag.
     */
    private boolean mIsSharing;

    public static String latitude;
    public static String longitude;
    /**
     * Static selector for which section shareDialog shows: PERMISSION, RES or TAKEPHOTO. Each
     * caller sets it just before calling shareDialog.
     */
    public static String FLAG;
    public static final String RES = "res";
    public static final String TAKEPHOTO = "takephoto";
    public static final String PERMISSION = "permission";
    private View ll_takePhoto;
    private View permission_container;
    private View res_container;
    private View other_view;
    private TextView high_res;
    private TextView common_res;
    private Button take_photo;
    private Button select_local_img;
    private Button btn_cancel;
    private CustomDialog mCustomDialog;
    private HashMap<Integer, Camera.Size> resolutions;
    private CompoundButton limit_public_rb;
    private CompoundButton limit_private_rb;
    private TextView tv_finish;
    private View limit_public_ll;
    private View limit_private_ll;
    private String gps_latitude;
    private String gps_longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so the values are already in place while the
        // parent's setup runs.
        mIsRecording = true;
        mStoppedByUser = false;
        mIsNeedReconnect = false;
        super.onCreate(savedInstanceState);

        // Optional notice id from the intent. It is passed through unchanged to liveStart.
        mNoticeId = getIntent().getStringExtra("extra_live_notice_id");

        initUIComponents();
        //开启摄像头
        mCameraManager = new CameraManager();
        // aquireCamera returns null when the rear camera can't be opened, and
        // obtainCameraResolutions returns false when it can't reopen it. Both cases show the same
        // tip and toast and skip livePrepare, so no streamer or preview is built.
        if (mCameraManager.aquireCamera(false) != null) {
            if (obtainCameraResolutions()) {
                mLiveTipsTv.setText(R.string.live_check_network);
                String noticeTitle = getIntent().getStringExtra("extra_live_notice_title");
                // With no notice title, the default title gets the nickname of the stored user, or
                // an empty string when no user object is loaded yet.
                if (TextUtils.isEmpty(noticeTitle)) {
                    mLiveTitle = getString(R.string.live_title_default,
                            YZBApplication.getUser_2() != null ? YZBApplication.getUser_2().getNickname() : "");
                } else {
                    mLiveTitle = noticeTitle;
                }

                // Requests the video id and push URL without starting the live; the preview is
                // built from this response. The network check comes after it, so with no network
                // the request is still made and only the tip text changes.
                livePrepare(false);
                if (!Utils.isNetworkAvailable(this)) {
                    mLiveTipsTv.setText(R.string.msg_network_invalid);
                } else if (YZBApplication.getUser_2() == null) {
                    ApiHelper.getInstance(this).getUserInfo(Preferences.getInstance(this).getUserNumber(), new MyRequestCallBack<User>() {
                        @Override
                        public void onSuccess(User result) {
                            YZBApplication.setUser(result);
                        }

                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                        }
                    });
                }
            } else {
                mLiveTipsTv.setText(R.string.camera_open_error);
                SingleToast.show(this, R.string.msg_no_permission_open_camera);
            }
        } else {
            mLiveTipsTv.setText(R.string.camera_open_error);
            SingleToast.show(this, R.string.msg_no_permission_open_camera);
        }

        // The GPS position is read here and read again in liveStart, so the start request carries
        // the newest position available.
        if (ApiHelper.getInstance(this).getLocation(this) != null) {
            Map<String, String> locMap = new HashMap<String, String>();
            locMap = ApiHelper.getInstance(this).getLocationInfo();
            gps_latitude = locMap.get("gps_latitude");
            gps_longitude = locMap.get("gps_longitude");
        }

    }


    private void initUIComponents() {
        if (mBubbleView != null) {
            mBubbleView.setEnabled(false);
        }

        // The recorder layout sits in a ViewStub and is inflated once here. The share boxes, share
        // title and options bar come from it; the setup panel is found in the activity's own
        // layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.recorder_view_stub);
        mRecorderView = viewStub.inflate();
        mSurfaceView = (FrameLayout) mRecorderView.findViewById(R.id.surfaceView);

        mPreparedView = findViewById(R.id.live_ready_rl);
        mPreparedView.findViewById(R.id.live_ready_close).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_cover_rb).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_share_title_tv).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_start_btn).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_title_rb).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_resolution_rb).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_resolution_audio_tv).setOnClickListener(mOnClickListener);
        mPreparedView.findViewById(R.id.live_resolution_video_tv).setOnClickListener(mOnClickListener);
        tv_first = (TextView) mPreparedView.findViewById(R.id.tv_first);
        // Both spinner labels start with the placeholder text. tv_second stays disabled until a
        // first-level topic is picked in MyAdapterItemClick.
        tv_first.setText("请选择");
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: if a popup is open, a tap closes it. Otherwise the
                // first-level list is rebuilt, the second label is reset, and the popup is shown,
                // but only after results has arrived.
                if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
                    mSpinerPopWindow.dismiss();
                } else {
                    if (results != null) {
                        addFirstData();
                    }
                    tv_second.setText("请选择");
                    if (results != null) {
                        showSpinWindow(tv_first);
                    }
                }
            }
        });
        tv_second = (TextView) mPreparedView.findViewById(R.id.tv_second);
        tv_second.setEnabled(false);
        tv_second.setText("请选择");
        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
                    mSpinerPopWindow.dismiss();
                } else {
                    // No popup opens until the second-level list for the current first-level pick
                    // has loaded.
                    if (entity == null) {
                        return;
                    }
                    if (secondData.size() > 0) {
                        secondData.clear();
                    }
                    // The list holds the same entity object once per topic, so item i stands for
                    // topic i. MyAdapterItemClick reads entity.getTopics().get(position). For
                    // example, 3 topics give [entity, entity, entity].
                    for (int i = 0; i < entity.getTopics().size(); i++) {
                        secondData.add(entity);
                    }
                    // A new popup is built on each tap. mSpinerPopWindow is shared by both
                    // spinners, and showSpinWindow shows whichever popup was built last.
                    mSpinerPopWindow = new SpinnerPopupWindow(RecorderActivity.this, new MyAdapterItemClick());
                    mSpinerPopWindow.setList(secondData);
                    showSpinWindow(tv_second);
                }
            }
        });
        // loadData(false) fills mTopics and results asynchronously; until a first-level topic is
        // picked, the tips view stays disabled.
        mTopics = new ArrayList<>();
        loadData(false);
        ((CheckBox) mPreparedView.findViewById(R.id.live_limit_cb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((CheckBox) mPreparedView.findViewById(R.id.live_gps_cb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPrepareProgressBar = (ProgressBar) mPreparedView.findViewById(R.id.live_prepare_pb);
        mLiveTipsTv = (TextView) mPreparedView.findViewById(R.id.live_tips_tv);
        mLiveTipsTv.setOnClickListener(mOnClickListener);
        // Disabled until a first-level topic is chosen. Once enabled, tapping it calls liveStart
        // just like the start button does.
        mLiveTipsTv.setEnabled(false);

        //分享listener
        mShareToSinaCb = (CheckBox) mRecorderView.findViewById(R.id.share_weibo_cb);
        mShareToWeixinCb = (CheckBox) mRecorderView.findViewById(R.id.share_weixin_cb);
        mShareToWeixinCircleCb = (CheckBox) mRecorderView.findViewById(R.id.share_weixin_circle_cb);
        mShareToQQCb = (CheckBox) mRecorderView.findViewById(R.id.share_qq_cb);
        mShareToSinaCb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mShareToWeixinCb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mShareToWeixinCircleCb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mShareToQQCb.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mLiveShareTitleTv = (TextView) mRecorderView.findViewById(R.id.live_share_title_tv);
        // The share target shows a placeholder until a share box is checked; onShareCheckChange
        // then puts the platform's name there.
        mLiveShareTitleTv.setText(getString(R.string.live_share_to, "..."));

        mOptionsView = mRecorderView.findViewById(R.id.live_options_ll);
        mOptionsView.findViewById(R.id.live_options_left_arrow_iv).setOnClickListener(mOnClickListener);
        mOptionsView.findViewById(R.id.live_title_iv).setOnClickListener(mOnClickListener);
        mOptionsView.findViewById(R.id.live_mute_cb).setOnClickListener(mOnClickListener);
        ((CheckBox) mOptionsView.findViewById(R.id.live_mute_cb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        mOptionsView.findViewById(R.id.live_options_right_arrow_iv).setOnClickListener(mOnClickListener);
        ((CheckBox) mOptionsView.findViewById(R.id.live_flash_cb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((CheckBox) mOptionsView.findViewById(R.id.live_cut_cb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        mOptionsView.findViewById(R.id.live_stop_iv).setOnClickListener(mOnClickListener);
        mOptionsView.findViewById(R.id.select_notify_users_btn).setOnClickListener(mOnClickListener);
    }

    /**
     * Drops the current popup 20 pixels below the given label and makes it as wide as the label.
     * Any view other than tv_first is treated as tv_second.
     */
    private void showSpinWindow(TextView tv) {
        if (tv == tv_first) {
            mSpinerPopWindow.setWidth(tv_first.getWidth());
            mSpinerPopWindow.showAsDropDown(tv_first, 0, 20);
        } else {
            mSpinerPopWindow.setWidth(tv_second.getWidth());
            mSpinerPopWindow.showAsDropDown(tv_second, 0, 20);
        }
    }

    /**
     * Same pattern as the second-level list: results is added once per topic, so position i
     * indexes results.getTopics(). The popup is built here but shown only by the tv_first tap.
     */
    private void addFirstData() {
        if (firstData.size() > 0) {
            firstData.clear();
        }
        for (int i = 0; i < results.getTopics().size(); i++) {
            firstData.add(results);
        }
        mSpinerPopWindow = new SpinnerPopupWindow(RecorderActivity.this, new MyAdapterItemClick());
        mSpinerPopWindow.setList(firstData);
    }

    /**
     * Asks for 20 topics per page. A load-more appends to mTopics, any other load replaces it, and
     * each successful response also replaces results and rebuilds the first-level popup.
     */
    private void loadData(final boolean isLoadMore) {
        int pageIndex = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            pageIndex = mNextPageIndex;
        }
        ApiHelper.getInstance(this).getTopicList(pageIndex, 20, 0, type, new MyRequestCallBack<TopicsArray>() {
            @Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
                    if (!isLoadMore) {
                        mTopics.clear();
                    }
                    mTopics.addAll(result.getTopics());
                    getSpinnerData(result);
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(RecorderActivity.this, errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    private void getSpinnerData(final TopicsArray result) {
        results = result;
        addFirstData();
    }

    /**
     * An empty id does nothing. Otherwise entity is cleared before the request, so a failed
     * request leaves tv_second inert until another first-level pick succeeds.
     */
    private void addSpinnerSecondData(String id) {
        if (!TextUtils.isEmpty(id)) {
            entity = null;
            ApiHelper.getInstance(this).getSecondList(new MyRequestCallBack<VideoKeyWordsEntity>() {
                @Override
                public void onSuccess(VideoKeyWordsEntity result) {
                    entity = result;
                    if (secondData.size() > 0) {
                        secondData.clear();
                    }
                    for (int i = 0; i < result.getTopics().size(); i++) {
                        secondData.add(result);
                    }
                    mSpinerPopWindow = new SpinnerPopupWindow(RecorderActivity.this, new MyAdapterItemClick());
                    mSpinerPopWindow.setList(secondData);
                }

                @Override
                public void onFailure(String msg) {
                }
            }, id);
        }
    }

    /**
     * startRecorderAfterPrepared is true only on the E_VIDEO_NOT_PREPARED path in liveStart. A
     * fresh prepare then chains straight into another liveStart.
     */
    private void livePrepare(final boolean startRecorderAfterPrepared) {
        ApiHelper.getInstance(this).livePrepare(new MyRequestCallBack<LiveInfoEntity>() {
            @Override
            public void onSuccess(LiveInfoEntity result) {
                Logger.d(TAG, "result : " + result);
                // A response that arrives after the activity has started finishing is dropped, so
                // no preview is built for a closing screen.
                if (result != null && !isFinishing()) {
                    mVid = result.getVid();
                    mLiveUrl = result.getLive_url();
                    mLiveShareUrl = result.getShare_url();

                    // The preview and streamer are built only once. A repeated prepare only
                    // refreshes the id and URLs. The progress bar jumps to 80% of its max here (80
                    // of 100) and to full in initSurfaceView's onPostExecute.
                    if (mCameraPreview == null) {
                        mPrepareProgressBar.setProgress((int) (mPrepareProgressBar.getMax() * 0.8f));
                        initSurfaceView();
                    }

                    if (startRecorderAfterPrepared) {
                        liveStart();
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                // When the account has no bound phone, the dialog opens BindPhoneActivity. If its
                // result carries a non-empty phone, onActivityResult runs livePrepare(false)
                // again.
                if ("E_USER_PHONE_NOT_EXISTS".equals(errorInfo)) {
                    if (!isFinishing()) {
                        DialogUtil.getButtonsDialog(RecorderActivity.this,
                                getString(R.string.dialog_title_bind_phone), false, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), BindPhoneActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
                            }
                        }).show();
                    }
                } else {
                    SingleToast.show(getApplicationContext(), errorInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
    /**
     * @param list
     * @return size 宽度在320~1280之间的最大尺寸，优先取16:9
     */
    private Camera.Size getOptimalResolution(List<Camera.Size> list) {
        // Works in two passes. The first keeps the widest size within 0.01 of 16:9 (1.7778) whose
        // width is 320 to 1280; if none matches, the second keeps the widest size in the same
        // width range at any ratio. For [1920x1080, 1280x720, 640x480], 1920 fails the width limit
        // and 1280x720 wins. For [800x600, 640x480], the first pass finds nothing and the second
        // picks 800x600. If no size is in range, it returns null.
        Camera.Size mSize = null;
        for (Camera.Size size : list) {
            float ratio = (float) size.width / size.height;
            if (Math.abs(ratio - 1.7778f) <= 0.01f && size.width >= 320 && size.width <= 1280) {
                // The first match seeds the result. Only a strictly wider size replaces it, so of
                // two equal widths the earlier one in the list is kept.
                if (mSize == null) {
                    mSize = size;
                }
                if (size.width > mSize.width) {
                    mSize = size;
                }
            }
        }
        // 没有16:9的尺寸时不限比例
        if (mSize == null) {
            for (Camera.Size size : list) {
                if (size.width >= 320 && size.width <= 1280) {
                    if (mSize == null) {
                        mSize = size;
                    }
                    if (size.width > mSize.width) {
                        mSize = size;
                    }
                }
            }
        }
        return mSize;
    }

    /**
     * @return 判断是否成功开启摄像头
     */
    private boolean obtainCameraResolutions() {
        // Releases the camera before each getResolutions call and reacquires the rear camera at
        // the end; returns true only if that last aquireCamera succeeds. An empty rear list or an
        // empty front list returns false with the camera released. Exceptions while reading front
        // sizes are printed, and the front defaults then stay 0.
        boolean ret = false;
        mCameraManager.releaseCamera();
        possibleRareResolutions = mCameraManager.getResolutions(false);
        if (!possibleRareResolutions.isEmpty()) {
            resolutions = new HashMap<Integer, Camera.Size>();
            //选取适配里面的较大值
            Camera.Size size = getOptimalResolution(possibleRareResolutions);
            if (size != null) {
                defaultRareWidth = size.width;
                defaultRareHeight = size.height;
            }
            mCameraManager.releaseCamera();
            // A negative id means there is no front camera. possibleFrontResolutions then stays
            // null and the front defaults stay 0 when they are handed to init.
            int frontCameraId = mCameraManager.haveFrontCamera();
            if (frontCameraId >= 0) {//如果有前置摄像头
                try {
                    possibleFrontResolutions = mCameraManager.getResolutions(true);//获取前置摄像头适配尺寸集合
                    if (possibleFrontResolutions.isEmpty()) {
                        return ret;
                    }
                    size = getOptimalResolution(possibleFrontResolutions);
                    if (size != null) {
                        defaultFrontWidth = size.width;
                        defaultFrontHeight = size.height;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCameraManager.releaseCamera();//重新释放对前置摄像头的占用
            }
            if (mCameraManager.aquireCamera(false) != null) {
                ret = true;//重新占用后置摄像头
            }
        }
        return ret;
    }

    private void initSurfaceView() {
        // The streamer is created and initialised on the AsyncTask thread pool, off the UI thread.
        // onPostExecute runs on the UI thread, so the preview that wraps mStreamer is built only
        // after init has returned.
        AsyncTask initTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                mStreamer = RtmpStreamerFactory.getInstance().getStreamerInstance();
                mStreamer.setEncodeResolution(ENCODE_PIC_HIGH_WIDTH, ENCODE_PIC_HIGH_HEIGHT);
                // init gets the push URL, the bitrates, the sizes and size lists chosen for both
                // cameras, and the three callbacks below. The 2000 argument is passed as it
                // stands.
                mStreamer.init(mCameraManager, mLiveUrl, 2000, defaultBitRate, MIN_BITRATE, MAX_BITRATE,
                        defaultRareWidth, defaultRareHeight,
                        defaultFrontWidth, defaultFrontHeight,
                        defaultDisplayRotation, possibleFrontResolutions, possibleRareResolutions,
                        streamerStateCallback, captureCallback, RecorderActivity.this, connectionNotifier);
                return mStreamer;
            }

            @Override
            protected void onPostExecute(Object o) {
                mCameraPreview = new CameraPreview(RecorderActivity.this, mCameraManager, mStreamer);
                mSurfaceView.addView(mCameraPreview);
                mPrepareProgressBar.setProgress(mPrepareProgressBar.getMax());
                mLiveTipsTv.setText(R.string.live_prepare_to_start);
                // The start button becomes usable only at this point, after the preview has been
                // added.
                mPreparedView.findViewById(R.id.live_start_btn).setEnabled(true);
                ((RadioButton) mPreparedView.findViewById(R.id.live_start_btn)).setChecked(true);
            }
        };
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the start request with the title, privacy type, location choice, cover flag and notice
     * id. On success it connects chat, starts or shares, sets the topic and uploads the cover.
     */
    private void liveStart() {
        Utils.statisticEvent(getApplicationContext(), "start_recorder");
        if (ApiHelper.getInstance(this).getLocation(this) != null) {
            Map<String, String> locMap = new HashMap<String, String>();
            locMap = ApiHelper.getInstance(this).getLocationInfo();
            gps_latitude = locMap.get("gps_latitude");
            gps_longitude = locMap.get("gps_longitude");
        }
        // The thumbnail flag is true only when a cropped cover file exists on disk. The friend
        // list is sent as the empty string it starts with.
        ApiHelper.getInstance(this).liveStart(mVid, mLiveTitle,
                mVideoLimitType, "normal", mIsShowLocation, gps_latitude,
                gps_longitude, mSdcardTempThumb != null && mSdcardTempThumb.exists(), false, mVideoAllowFriendList, mNoticeId, new MyRequestCallBack<LiveInfoEntity>() {
                    @Override
                    public void onSuccess(LiveInfoEntity result) {
                        Logger.d(TAG, "live start result : " + result);
                        if (result != null) {
                            // The chat connection is started from the start response before
                            // streaming begins.
                            mSocketUtils.initChatServer(result);
                            // With no share box checked, streaming starts at once. Otherwise
                            // liveShare("") grabs a frame first, and the stream is started in
                            // onResume after the share.
                            if (!mShareToWeixinCb.isChecked() && !mShareToSinaCb.isChecked() &&
                                    !mShareToWeixinCircleCb.isChecked() && !mShareToQQCb.isChecked()) {
                                startRecorder();
                            } else {
                                liveShare("");
                            }
                            // Re-enables the start button, which the click handler disabled. On a
                            // failed start only the tips view can retry.
                            mPreparedView.findViewById(R.id.live_start_btn).setEnabled(true);
                            mCommentListView.setVisibility(View.VISIBLE);
                            setVideoTopic(mTopicId);
                            // The cropped cover is decoded and uploaded to the response's upload
                            // URL. The listener ignores both outcomes, so an upload failure
                            // doesn't affect the live.
                            if (mSdcardTempThumb != null && mSdcardTempThumb.exists()) {
                                AsyncTask<Object, Void, Integer> uploadTask
                                        = new UploadThumbAsyncTask(new UploadThumbAsyncTask.UploadListener() {
                                    @Override
                                    public void uploadSuccess() {
                                    }

                                    @Override
                                    public void uploadFailed() {
                                    }
                                });
                                uploadTask.execute(result.getUpload_thumb_url(), BitmapFactory.decodeFile(mSdcardTempThumb.getAbsolutePath()));
                            }
                            isRecording = true;
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // E_VIDEO_NOT_PREPARED triggers livePrepare(true), whose success calls
                        // liveStart again. Any other error is only shown as a toast.
                        if ("E_VIDEO_NOT_PREPARED".equals(errorInfo)) {
                            livePrepare(true);
                        } else {
                            SingleToast.show(getApplicationContext(), errorInfo);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
    }

    private void setVideoTopic(String id) {
        ApiHelper.getInstance(this).videoSetTopic(mVid, id, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(TAG, "set video topic success");
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    /**
     * Skipped while finishing. The loading dialog shown here is dismissed in onResume when the
     * user comes back from the share.
     */
    private void liveShare(String imgUrl) {
        if (!isFinishing()) {
            showLoadingDialog(R.string.loading_sharing, false, true);
            shareVideo(mLiveTitle, mLiveTitle, mLiveShareUrl, imgUrl);
        }
    }

    @Override
    protected void shareVideo(String title, String content, String url, String imgUrl) {
        // Ignores its title, content and url parameters and always uses the live title and share
        // link. An empty imgUrl asks the streamer for a picture; captureCallback saves it and
        // calls liveShare with the file path, which re-enters here with a non-empty imgUrl and
        // hands off to the parent. mShareType 4 copies the link to the clipboard instead.
        if (mShareType == 4) {
            Utils.copyToClipboard(getApplicationContext(), mLiveShareUrl);
        } else {
            String t = mLiveTitle;
            String c = mLiveTitle;
            String u = mLiveShareUrl;
            if (TextUtils.isEmpty(imgUrl)) {
                // 先截图，截图完成后在回调里再分享
                if (mStreamer != null) {
                    mStreamer.takePicture();
                }
            } else {
                super.shareVideo(t, c, u, imgUrl);
                mIsSharing = true;
            }
        }
    }

    /**
     * Adaptive bitrate is enabled before starting. Hiding mPreparedView marks the live as started,
     * and onBackPressed, setVideoTitle and onDestroy all check that. The start time is stored and
     * message 101 is sent to mHandler; every stop path removes 101 and every restart path sends it
     * again.
     */
    private void startRecorder() {
        if (mStreamer != null) {
            mStreamer.enableAdaptiveBitRate();
            mStreamer.startStreamer();
        }
        showLivingInfo();
        mPreparedView.setVisibility(View.GONE);
        acquireWakeLock();
        mStartTime = System.currentTimeMillis(); //获取当前时间
        mDurationTv.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(101);
    }

    @Override
    public void onJoinOK(String message) {
        super.onJoinOK(message);
        if (!isFinishing()) {
            // A join answer with live 0 or status 3 ends the stream locally, the same way a
            // confirmed stop does.
            JoinOk result = SocketApiHelper.getInstance(getApplicationContext()).getJoinOk(message);
            // 直播已被停止时结束推流
            if (result.getVideo_status().getLive() == 0 || result.getVideo_status().getStatus() == 3) {
                dismissLoadingDialog();
                liveStop();
                releaseWakeLock();
            }
        }
    }

    /**
     * The flags are set before the streamer stops, so the state 5 event that follows does not
     * restart it. The end view appears at once with zero counts and is refreshed with the server's
     * watch, like and comment counts when the stop succeeds. Success also reports state 3 and adds
     * one to the user's living count. E_VIDEO_ALREADY_STOPPED shows a dialog whose button finishes
     * the activity.
     */
    protected void liveStop() {
        mIsNeedReconnect = false;
        mStoppedByUser = true;
        if (mStreamer != null) {
            // Each stop that should stay stopped passes true here first. Only the reconnecting
            // path in connectionNotifier passes false.
            mStreamer.setReturnInstance(true); //设置返回实例为真
            mStreamer.stopStreamer();
        }
        showPlayEndView(mVid, mLiveTitle, 0, 0, 0, "");
        mHandler.removeMessages(101);
        ApiHelper.getInstance(this).liveStop(mVid, new MyRequestCallBack<VideoEntity>() {
            @Override
            public void onSuccess(VideoEntity result) {
                updateRecorderState(3);
                showPlayEndView(mVid, mLiveTitle, result.getWatch_count(), result.getLike_count(), result.getComment_count(), result.getPlay_url());
                YZBApplication.getUser_2().setLiving_count(YZBApplication.getUser_2().getLiving_count() + 1);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                if (!isFinishing()) {
                    if ("E_VIDEO_ALREADY_STOPPED".equals(errorInfo)) {
                        DialogUtil.getOneButtonDialog(RecorderActivity.this, getString(R.string.dialog_title_live_stop), false, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    } else {
                        SingleToast.show(getApplicationContext(), errorInfo);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
        // The wake lock taken in startRecorder is released right away, without waiting for the
        // stop request to answer.
        releaseWakeLock();

    }

    private void updateRecorderState(int state) {
        ApiHelper.getInstance(this).liveUpdateStatus(mVid, state, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Logger.d(TAG, "updateRecorderState success!");
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private void showLivingInfo() {
        showAllInfoViews();
        mOptionsView.setVisibility(View.VISIBLE);

        User result = YZBApplication.getUser_2();
        if (result != null) {
            Utils.getBitmapUtils(getApplicationContext()).display(mUserLogoIv, result.getLogourl());
            if (TextUtils.isEmpty(result.getRemarks())) {
                mNicknameTv.setText(result.getNickname());
            } else {
                mNicknameTv.setText(result.getRemarks());
            }

            mLocationTv.setText(result.getLocation());
            mVideoTopicTv.setText("#TAG");
            mVideoTitleTv.setText(mLiveTitle);
            mEmotionKeyBoardBar.clearText();
        }
    }

    /**
     * Decodes the frame, scales it to 640 by 480, and rotates it 90 degrees, giving a 480 by 640
     * portrait image. It is saved as a timestamped JPEG under Utils.CACHE_SHARE_DIR, and that path
     * goes to liveShare. The scaled and rotated bitmaps are recycled once they have been used.
     */
    private RtmpStreamer.CaptureCallback captureCallback = new RtmpStreamer.CaptureCallback() {
        @Override
        public void pictureTaken(byte[] data) {

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, ENCODE_PIC_HIGH_HEIGHT, ENCODE_PIC_NORMAL_HEIGHT, true);

            //图片旋转问题
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(90);
            Bitmap rotaBitmap = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(),
                    resizeBitmap.getHeight(), matrix, true);
            resizeBitmap.recycle();
            String mediaPath = Utils.CACHE_SHARE_DIR + File.separator + "tmp_screenshot_" + System.currentTimeMillis() + ".jpg";
            Utils.saveBitmap(rotaBitmap, mediaPath);
            liveShare(mediaPath);
            rotaBitmap.recycle();
        }
    };

    /**
     * Only ids 5 and 12 trigger actions; the others are logged. Every id, including unknown ones,
     * is stored in mLiveStreamState after it is handled, so during handling the field still holds
     * the previous state.
     */
    private RtmpStreamer.StreamerStateCallback streamerStateCallback = new RtmpStreamer.StreamerStateCallback() {
        @Override
        public void event(int id) {

            if (id == 1) {
                Log.d("StreamDebug", "State ready");
            } else if (id == 2) {
                Log.d("StreamDebug", "State starting");
            } else if (id == 3) {
                Log.d("StreamDebug", "State streaming");
            } else if (id == 4) {
                Log.d("StreamDebug", "State stopping");
            } else if (id == 5) {
                Log.d("StreamDebug", "State stopped");
                // A stopped stream restarts here only while a reconnect is pending and the user
                // has not stopped it. reset is called before startStreamer, as on every restart
                // path.
                if (mIsNeedReconnect && !mStoppedByUser && mStreamer != null) {
                    mStreamer.reset();
                    mStreamer.startStreamer();
                }
            } else if (id == 6) {
                Log.d("StreamDebug", "State invalid");
            } else if (id == 7) {
                Log.e("StreamDebug", "State error starting");
            } else if (id == 8) {
                Log.e("StreamDebug", "State error streaming");
            } else if (id == 12) {
                // Id 12 is logged as a failure to create AudioRecord. The stream is stopped for
                // good, and the dialog is posted with runOnUiThread; its button finishes the
                // activity.
                Log.e("StreamDebug", "State error create AudioRecord");
                if (mStreamer != null) {
                    mStreamer.setReturnInstance(true);
                    Log.e("StreamDebug", "stopStreamer() by AudioRecord error");
                    mStreamer.stopStreamer();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog audioInvalidDialog = DialogUtil.getOneButtonDialog(RecorderActivity.this,
                                getResources().getString(R.string.title_audio_record_error), false, false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                });
                        audioInvalidDialog.show();
                    }
                });
            } else {
                Log.d(TAG, "Invalid event :" + id);
            }
            mLiveStreamState = id;
        }
    };


    /**
     * When the network is lost while the stream is live (3), the stream is stopped, marked as
     * stopped by the network, and a dialog is shown. When the network returns, the stream restarts
     * only if it is in state 5 and the network caused the stop; a stop by the user in state 5 is
     * left alone.
     */
    protected void updateNetworkState(boolean bNetAvailable) {
        if (bNetAvailable) {
            if (mLiveStreamState == 5 && mStoppedByNetwork) {
                SingleToast.show(getApplicationContext(), R.string.network_ok_message);
                if (mStreamer != null) {
                    mStreamer.reset();
                    mStreamer.startStreamer();
                }
                mStoppedByNetwork = false;
                mHandler.sendEmptyMessage(101);
            }
        } else {
            if (mLiveStreamState == 3) {
                if (mStreamer != null) {
                    mStreamer.setReturnInstance(true);
                    mStreamer.stopStreamer();
                }
                mStoppedByNetwork = true;
                mHandler.removeMessages(101);
                showNetworkInvalidDialog();
            }
        }
    }

    /**
     * 需要重连推流码,该回调方法处理方法在推流.init()后方法处于非UIThread,需要操作UI时被runOnUithread
     */
    private ConnectionNotifier connectionNotifier = new ConnectionNotifier() {

        @Override
        public void reconnectState(int event) {
            // Event 9 is logged as reconnecting. UI changes are posted to the UI thread.
            // mIsNeedReconnect is set before the stop, so the state 5 event that follows restarts
            // the streamer through streamerStateCallback. If the stream is instead stuck at 7 (an
            // error while starting), it is restarted directly.
            if (event == 9) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkInvalidView(R.string.network_invalid_try_reconnect);
                        mHandler.removeMessages(101);
                    }
                });
                mIsNeedReconnect = true;

                //Attention: need restart RtmpStreamer during reconnect
                Log.e("StreamDebug", "net state: reconnecting");
                if (mLiveStreamState == 3 && mStreamer != null) {
                    mStreamer.setReturnInstance(false);
                    Log.e("StreamDebug", "stopStreamer() in reconnecting");
                    mStreamer.stopStreamer();
                }
                //推流启动失败时，程序强制重连
                if (mLiveStreamState == 7 && !mStoppedByUser && mStreamer != null) {
                    mStreamer.reset();
                    mStreamer.startStreamer();
                }
            } else if (event == 10) {
                // Event 10 is logged as reconnected. It acts only if a reconnect was pending: it
                // hides the warning, shows a toast, sends message 101 again and clears the flag.
                if (mIsNeedReconnect) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideNetworkInvalidView();
                            SingleToast.show(getApplicationContext(), R.string.network_ok_message);
                            mHandler.sendEmptyMessage(101);
                        }
                    });
                    mIsNeedReconnect = false;
                }
                Log.e("StreamDebug", "net state: reconnected");
            } else if (event == 11) {
                // Event 11 is logged as a failed reconnect. The flag is cleared before the stop,
                // so the state 5 event that follows does not restart the stream. The stream then
                // stays stopped and the network dialog is shown.
                Log.e("StreamDebug", "net state: failed reconnect");
                mIsNeedReconnect = false;
                if (mStreamer != null) {
                    mStreamer.setReturnInstance(true);
                    Log.e("StreamDebug", "stopStreamer() by error_reconnect");
                    mStreamer.stopStreamer();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeMessages(101);
                        showNetworkInvalidDialog();
                    }
                });
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The take_photo handler releases the camera before opening the camera app, so it is
        // reacquired here even if that request was cancelled.
        if (requestCode == 10) {
            mCameraManager.aquireCamera(false);
        }

        // A cancelled result skips the switch entirely, so an earlier cover or binding state stays
        // as it was.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    if (mSdcardTempThumb != null && mSdcardTempThumb.exists()) {
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    //判断是否挂载了SD卡
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdcardTempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        mSdcardTempThumb = Utils.startPhotoZoom(this, Uri.fromFile(sdcardTempFile), HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, 1);
                    } else {
                        SingleToast.show(this, getResources().getString(R.string.msg_alert_no_sd_card));
                    }
                    break;
                case REQUEST_CODE_IMAGE:
                    // A gallery pick is cropped from the content URI returned in data, to the same
                    // 640 by 360 size.
                    mSdcardTempThumb = Utils.startPhotoZoom(this, data.getData(), HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, 1);
                    break;
                case REQUEST_CODE_SET_VIDEO_PERMISSION:
                    break;
                case REQUEST_CODE_BIND_PHONE:
                    // A non-empty bound phone repeats livePrepare(false), which failed earlier
                    // with E_USER_PHONE_NOT_EXISTS.
                    String phone = data.getStringExtra("extra_user_phone");
                    Logger.d(TAG, "bind phone: " + phone);
                    if (!TextUtils.isEmpty(phone)) {
                        livePrepare(false);
                    }
                    break;
                case REQUEST_CODE_MEMBER:

                    break;
            }
        }
    }

    /**
     * Shared by the setup panel, the options bar and the cover section of the custom dialog;
     * setListener attaches it to that dialog's buttons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.live_ready_close: {
                    Utils.statisticEvent(getApplicationContext(), "live_prepare_close");
                    finish();
                    break;
                }
                case R.id.live_start_btn: {
                   // Disabled after calling liveStart so a second tap can't send another start.
                   // liveStart's success enables it again.
                   liveStart();
                    view.setEnabled(false);

                    break;
                }
                case R.id.live_tips_tv: {
                    liveStart();
                    break;
                }
                case R.id.live_cover_rb: {
                    Utils.statisticEvent(getApplicationContext(), "live_prepare_cover");
                    // FLAG must be set before shareDialog, because the dialog picks its visible
                    // section from it.
                    FLAG = TAKEPHOTO;
                    shareDialog();
                    break;
                }
                case R.id.live_title_rb: {
                    Utils.statisticEvent(getApplicationContext(), "live_prepare_title");
                    showTitleEditDialog();
                    break;
                }
                case R.id.live_resolution_rb: {
                    FLAG = RES;
                    shareDialog();
                    break;
                }

                case R.id.select_notify_users_btn: {
                    Intent intent = new Intent(RecorderActivity.this, WatchLiveListActivity.class);
                    intent.putExtra("vid", mVid);
                    startActivity(intent);
                    break;
                }
                case R.id.live_title_iv: {
                    Utils.statisticEvent(getApplicationContext(), "live_change_title");
                    showTitleEditDialog();
                    break;
                }
                case R.id.live_cut_cb: {
                    Utils.statisticEvent(getApplicationContext(), "live_switch");
                    break;
                }
                case R.id.live_flash_cb: {
                    Utils.statisticEvent(getApplicationContext(), "live_flash");
                    break;
                }
                case R.id.live_options_right_arrow_iv: {
                    // The two arrows switch which half of the options bar is visible: right shows
                    // the left half, left shows the right half.
                    findViewById(R.id.live_options_right_ll).setVisibility(View.GONE);
                    findViewById(R.id.live_options_left_ll).setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.live_options_left_arrow_iv: {
                    findViewById(R.id.live_options_right_ll).setVisibility(View.VISIBLE);
                    findViewById(R.id.live_options_left_ll).setVisibility(View.GONE);
                    break;
                }
                case R.id.live_stop_iv: {
                    Utils.statisticEvent(getApplicationContext(), "live_stop");
                    showConfirmStopDialog();
                    break;
                }

                case R.id.other_view:
                    mCustomDialog.dismiss();
                    break;
                case R.id.take_photo: //从相机获取
                    //用户点击了从照相机获取
                    mCameraManager.releaseCamera();
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //判断存储卡是否可以用，可用进行存储
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    }
                    startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
                    mCustomDialog.dismiss();
                    break;
                case R.id.select_local_img:
                    //用户点击了从图库相册中获取
                    Intent intentFromGallery = new Intent();
                    intentFromGallery.setType("image/*");
                    intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intentFromGallery, REQUEST_CODE_IMAGE);
                    mCustomDialog.dismiss();
                    break;
                case R.id.btn_cancel:
                    mCustomDialog.dismiss();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.live_mute_cb: {
                    Utils.statisticEvent(getApplicationContext(), "live_mute");
                    if (mStreamer != null) {
                        mStreamer.switchAudioMute();
                    }
                    break;
                }
                case R.id.live_flash_cb: {
                    if (mStreamer != null) {
                        mStreamer.switchFlashlight();
                    }
                    break;
                }
                case R.id.live_cut_cb: {
                    if (mStreamer != null) {
                        // toggleCamera switches the stream's camera using the preview. Afterwards
                        // the flash box is enabled only while this box is checked, and is reset to
                        // unchecked when it is. If that unchecks a checked flash box, this
                        // listener fires again and calls switchFlashlight.
                        mStreamer.toggleCamera(mCameraPreview);
                    }
                    CheckBox flashCb = (CheckBox) mOptionsView.findViewById(R.id.live_flash_cb);
                    flashCb.setEnabled(isChecked);
                    if (isChecked) {
                        flashCb.setChecked(false);
                    }
                    break;
                }
                case R.id.share_weibo_cb: {
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_weibo");
                        // Each share box, when it is checked, sets mShareType to its own code: 0,
                        // 2, 3 or 1 in the order of these cases. Unchecking a box keeps the last
                        // code.
                        mShareType = 0;
                    }
                    onShareCheckChange(button, isChecked, getString(R.string.weibo));
                    break;
                }
                case R.id.share_weixin_cb: {
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_weixin");
                        mShareType = 2;
                    }
                    onShareCheckChange(button, isChecked, getString(R.string.weixin));
                    break;
                }
                case R.id.share_weixin_circle_cb: {
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_weixin_circle");
                        mShareType = 3;
                    }
                    onShareCheckChange(button, isChecked, getString(R.string.weixin_circle));
                    break;
                }
                case R.id.share_qq_cb: {
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_qq");
                        mShareType = 1;
                    }
                    onShareCheckChange(button, isChecked, getString(R.string.qq));
                    break;
                }
                case R.id.live_limit_cb: {
                    Utils.statisticEvent(getApplicationContext(), "live_prepare_permission");
                    // Any change of this box opens the privacy section. The box's own checked
                    // state is not read; only the dialog's finish view changes mVideoLimitType.
                    FLAG = PERMISSION;
                    shareDialog();
                    break;
                }
                case R.id.live_gps_cb : {
                    // The tip text depends on the new state. It is shown, faded out, and hidden
                    // when the animation ends. mIsShowLocation takes the box state and is sent
                    // with liveStart.
                    final TextView tipTv = (TextView) mPreparedView.findViewById(R.id.live_gps_tip_tv);

                    Animation animation = AnimationUtils.loadAnimation(RecorderActivity.this, R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tipTv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_location_on");
                        tipTv.setText(R.string.tip_gps_share_close);
                    } else {
                        Utils.statisticEvent(getApplicationContext(), "live_prepare_location_off");
                        tipTv.setText(R.string.tip_gps_share_open);
                    }
                    tipTv.setVisibility(View.VISIBLE);
                    tipTv.startAnimation(animation);
                    mIsShowLocation = isChecked;
                }
            }
        }
    };

    /**
     * Makes the share boxes behave like radio buttons: checking one unchecks the previous one and
     * names the target. Unchecking does nothing here, so the share label keeps the last name.
     */
    private void onShareCheckChange(CompoundButton button, boolean isChecked, String shareTo) {
        if (isChecked) {
            if (mLasCheckedShareToCb != null) {
                mLasCheckedShareToCb.setChecked(false);
            }
            mLasCheckedShareToCb = (CheckBox) button;
            mLiveShareTitleTv.setText(getString(R.string.live_share_to, shareTo));
        }
    }

    /**
     * The dialog is built once and shown again on later calls. Titles are limited to 20
     * characters. Confirming with empty text only shows a toast. Otherwise the trimmed text is
     * applied and the keyboard is hidden. Both buttons dismiss the dialog.
     */
    public void showTitleEditDialog() {
        if (mEditTitleDialog == null) {
            mEditTitleDialog = new MyDialog(this, R.style.mydialog_style, R.layout.mydialog_settitle);

            mEditTitleDialog.setCanceledOnTouchOutside(false);

            mEditTitleDialog.show();

            final EditText mEditTitleEt = (EditText) mEditTitleDialog.findViewById(R.id.mydialog_settitle_edittext);
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            mEditTitleEt.setFilters(filters);
            TextView mydialog_settitle_title = (TextView) mEditTitleDialog.findViewById(R.id.mydialog_settitle_title);
            mydialog_settitle_title.setText(getString(R.string.title_set_video_title));
            Button mydialog_settitle_cancle = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_cancle);
            Button mydialog_settitle_confirm = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_confirm);

            mydialog_settitle_cancle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mEditTitleDialog.dismiss();
                }
            });

            mydialog_settitle_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
                        SingleToast.show(getApplicationContext(), R.string.msg_warning_title_not_null);
                    } else {
                        setVideoTitle(mEditTitleEt.getText().toString().trim());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditTitleEt.getWindowToken(), 0);
                    }

                    mEditTitleDialog.dismiss();
                }
            });
        } else {
            mEditTitleDialog.show();
        }

    }

    private void showTopicSetDialog(final String[] topics) {
        if (mTopicSetDialog != null) {
            mTopicSetDialog.show();
        } else {
            ApiHelper.getInstance(this).getTopicList(0, 20, 0, type, new MyRequestCallBack<TopicsArray>() {
                @Override
                public void onSuccess(TopicsArray result) {
                    if (result != null) {
                        String[] topics = new String[result.getCount()];
                        mTopicsMap = new HashMap<String, Long>();
                        int n = result.getTopics().size();
                        for (int i = 0; i < n; i++) {
                            TopicsEntity topicsEntity = result.getTopics().get(i);
                            mTopicsMap.put(topicsEntity.getTitle(), topicsEntity.getId());
                            topics[i] = topicsEntity.getTitle();
                        }

                        showTopicSetDialog(topics);
                    }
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
            if (topics != null) {
                mTopicSetDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.title_select_topic)
                        .setSingleChoiceItems(topics, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mTopicTitle = topics[i];
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ApiHelper.getInstance(RecorderActivity.this).videoSetTopic(mVid, String.valueOf(mTopicsMap.get(mTopicTitle)),
                                        new MyRequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(String result) {
                                                mVideoTopicTv.setText(mTopicTitle);
                                                mVideoTopicTv.setVisibility(View.VISIBLE);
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
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            }
        }
    }

    /**
     * Built once and reused. Releasing the back key only dismisses the dialog, and tapping outside
     * doesn't. Confirm calls liveStop before dismissing.
     */
    private void showConfirmStopDialog() {
        if (mConfirmStopDialog == null) {
            mConfirmStopDialog = new MyDialog(this, R.style.mydialog_style, R.layout.mydialog);
            mConfirmStopDialog.setCanceledOnTouchOutside(false);
            mConfirmStopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            mConfirmStopDialog.show();
            TextView mydialog_title = (TextView) mConfirmStopDialog.findViewById(R.id.mydialog_title);
            mydialog_title.setText(getString(R.string.title_confirm_stop_live));
            Button mydialog_cancle = (Button) mConfirmStopDialog.findViewById(R.id.mydialog_cancle);
            Button mydialog_confirm = (Button) mConfirmStopDialog.findViewById(R.id.mydialog_confirm);

            mydialog_cancle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mConfirmStopDialog.dismiss();
                }
            });

            mydialog_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    liveStop();
                    mConfirmStopDialog.dismiss();
                }
            });
        } else {
            mConfirmStopDialog.show();
        }
    }

    /**
     * Built once and reused. Its button resets and restarts the streamer, sends message 101 again
     * and clears mIsSharing.
     */
    private void showRecordFailedDialog() {
        if (mRecordFailedDialog != null) {
            mRecordFailedDialog.show();
        } else {
            mRecordFailedDialog = DialogUtil.getOneButtonDialog(this, getString(R.string.title_recorder_error), false, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mStreamer != null) {
                        mStreamer.reset();
                        mStreamer.startStreamer();
                    }
                    mHandler.sendEmptyMessage(101);
                    mIsSharing = false;
                    dialogInterface.dismiss();
                }
            });
            mRecordFailedDialog.show();
        }
    }

    @Override
    public void OnSendBtnClick(String commentString) {
        // Empty comments are ignored. Others go to the chat socket with type "txt", and the input
        // is cleared.
        if (!TextUtils.isEmpty(commentString)) {
            mSocketUtils.sendCommentReq(commentString, "", null, 0, "txt");
            mEmotionKeyBoardBar.clearText();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the loading dialog that liveShare showed before leaving for the share.
        dismissLoadingDialog();
        // A stream in state 5 is restarted on return, unless the parent's end dialog is showing,
        // which it is after a stop. Then, if a share is pending and the streamer is still ready
        // (1), streaming begins for the first time.
        if ((mPlayerEndDialog == null || !mPlayerEndDialog.isShowing()) && mLiveStreamState == 5) {
            if (mStreamer != null) {
                mStreamer.reset();
                mStreamer.startStreamer();
            }
            mHandler.sendEmptyMessage(101);
            mIsSharing = false;
        }
        if (mIsSharing && mLiveStreamState == 1) {
            startRecorder();
            mIsSharing = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops synchronously, and only while streaming (3). onResume restarts it when the state
        // reads 5.
        if (mLiveStreamState == 3) {
            if (mStreamer != null) {
                mStreamer.stopSync();
            }
            mHandler.removeMessages(101);
        }
    }

    @Override
    protected void onDestroy() {
        // Message 101 is removed, the preview's surface callback is detached and the camera is
        // released.
        super.onDestroy();
        mHandler.removeMessages(101);
        if (mCameraPreview != null) {
            mCameraPreview.getHolder().removeCallback(mCameraPreview);
        }
        mCameraManager.releaseCamera();
        // A visible setup panel means startRecorder never ran, so destroyIfNotStart is called only
        // then; the panel is hidden before the field is cleared.
        if (mStreamer != null && mPreparedView.isShown()) {
            mStreamer.destroyIfNotStart();
        }
        if (mPreparedView != null && mPreparedView.isShown()) {
            mPreparedView.setVisibility(View.GONE);
        }
        mPreparedView = null;
        // Each reusable dialog is dismissed if it is showing and its field is nulled.
        if (mTopicSetDialog != null && mTopicSetDialog.isShowing()) {
            mTopicSetDialog.dismiss();
        }
        mTopicSetDialog = null;
        if (mConfirmStopDialog != null && mConfirmStopDialog.isShowing()) {
            mConfirmStopDialog.dismiss();
        }
        mConfirmStopDialog = null;
        if (mRecordFailedDialog != null && mRecordFailedDialog.isShowing()) {
            mRecordFailedDialog.dismiss();
        }
        mRecordFailedDialog = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes an open topic popup first.
        if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
            mSpinerPopWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // If the keyboard is open, back hides it, and during a live it also brings back the
        // options bar. On the setup panel back works as usual. During a live it asks for
        // confirmation before stopping.
        if (mEmotionKeyBoardBar.isInputShow()) {
            if (!mPreparedView.isShown()) {
                mOptionsView.setVisibility(View.VISIBLE);
            }
            mEmotionKeyBoardBar.hideInput();
        } else if (mPreparedView.isShown()) {
            super.onBackPressed();
        } else {
            showConfirmStopDialog();
        }
    }

    /**
     * Before the live starts, the title is only kept locally and goes out with liveStart. Once
     * live, it is sent to the server, and the overlay shows it after success.
     */
    private void setVideoTitle(final String title) {
        mLiveTitle = title;
        if (!mPreparedView.isShown()) {
            ApiHelper.getInstance(this).videoSetTitle(mVid, mLiveTitle, new MyRequestCallBack<String>() {

                @Override
                public void onSuccess(String result) {
                    mVideoTitleTv.setText(mLiveTitle);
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
            mOptionsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter 内部类 --> listview 子项点击事件的处理
     */
    public class MyAdapterItemClick implements AdapterItemClick {

        /**
         * position indexes the topic list inside the object passed in. A first-level pick stores
         * its id under "first_spinner_txt", enables the second spinner and the tips view, and
         * loads the second list. A second-level pick replaces mTopicId with its own id.
         */
        @Override
        public void itemClick(Object object, int position) {
            if (object instanceof TopicsArray) {
                tv_second.setEnabled(true);
                mLiveTipsTv.setEnabled(true);
                TopicsArray result = (TopicsArray) object;
                long id = result.getTopics().get(position).getId();
                String pa = String.valueOf(id);
                Preferences.getInstance(mthis).putString("first_spinner_txt", pa);
                mTopicId = pa;
                addSpinnerSecondData(pa);
                tv_first.setText(result.getTopics().get(position).getDescription());
            } else if (object instanceof VideoKeyWordsEntity) {
                VideoKeyWordsEntity result = (VideoKeyWordsEntity) object;
                mTopicId = result.getTopics().get(position).getId();
                tv_second.setText(result.getTopics().get(position).getDescription());
            }
            mSpinerPopWindow.dismiss();
        }

    }
    private int mLimitType = 0;

    /**
     * The dialog is created once, but its views are looked up and their listeners attached again
     * on every call. FLAG has to be non-null here, because a switch on a null String throws.
     */
    public void shareDialog() {
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(mthis, R.layout.dialog_layout, R.style.MyDialogStyle);
        }
        other_view = mCustomDialog.findViewById(R.id.other_view);
        //视频权限
        permission_container = mCustomDialog.findViewById(R.id.permission_container);
        limit_public_ll = mCustomDialog.findViewById(R.id.limit_public_ll);
        limit_private_ll = mCustomDialog.findViewById(R.id.limit_private_ll);
        tv_finish = (TextView) mCustomDialog.findViewById(R.id.tv_finish);
        limit_public_rb = (RadioButton) mCustomDialog.findViewById(R.id.limit_public_rb);
        limit_private_rb = (RadioButton) mCustomDialog.findViewById(R.id.limit_private_rb);
        click();

        //清晰度
        res_container = mCustomDialog.findViewById(R.id.res_container);
        high_res = (TextView) mCustomDialog.findViewById(R.id.high_res);
        common_res = (TextView) mCustomDialog.findViewById(R.id.common_res);
        // Each resolution choice changes the encode size only when a streamer exists, and then
        // shows the choice on the setup button. The dialog closes either way.
        high_res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStreamer != null) {
                    mStreamer.setEncodeResolution(ENCODE_PIC_HIGH_WIDTH, ENCODE_PIC_HIGH_HEIGHT);
                    String res = high_res.getText().toString();
                    ((TextView) findViewById(R.id.live_resolution_rb)).setText(res);
                }
                mCustomDialog.dismiss();
            }
        });
        common_res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStreamer != null) {
                    mStreamer.setEncodeResolution(ENCODE_PIC_NORMAL_WIDTH, ENCODE_PIC_NORMAL_HEIGHT);
                    String res = common_res.getText().toString();
                    ((TextView) findViewById(R.id.live_resolution_rb)).setText(res);
                }
                mCustomDialog.dismiss();
            }
        });

        //用户截图
        ll_takePhoto = mCustomDialog.findViewById(R.id.ll_takePhoto);
        take_photo = (Button) mCustomDialog.findViewById(R.id.take_photo);
        select_local_img = (Button) mCustomDialog.findViewById(R.id.select_local_img);
        btn_cancel = (Button) mCustomDialog.findViewById(R.id.btn_cancel);

        switch (FLAG) {
            case PERMISSION:
                permission_container.setVisibility(View.VISIBLE);
                res_container.setVisibility(View.GONE);
                ll_takePhoto.setVisibility(View.GONE);
                break;
            case RES:
                permission_container.setVisibility(View.GONE);
                res_container.setVisibility(View.VISIBLE);
                ll_takePhoto.setVisibility(View.GONE);
                break;
            case TAKEPHOTO:
                permission_container.setVisibility(View.GONE);
                res_container.setVisibility(View.GONE);
                ll_takePhoto.setVisibility(View.VISIBLE);
                break;
        }
        setListener();
        mCustomDialog.show();
        CustomDialog.setDialogWidthFillParent(mthis, mCustomDialog);
    }

    /**
     * Each row forwards taps to its radio button, and each radio unchecks the other. The choice
     * stays pending in mLimitType until tv_finish copies it. For example, tapping private and then
     * finish sets mVideoLimitType to 2. Tapping private and then closing through other_view leaves
     * it as it was.
     */
    private void click() {
        limit_public_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limit_public_rb.setChecked(true);
            }
        });
        limit_private_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limit_private_rb.setChecked(true);
            }
        });
        limit_public_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    limit_public_rb.setChecked(true);
                    limit_private_rb.setChecked(false);
                    mLimitType = 0;
                }
            }
        });
        limit_private_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    limit_private_rb.setChecked(true);
                    limit_public_rb.setChecked(false);
                    mLimitType = 2;
                }
            }
        });
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoLimitType = mLimitType;
                mCustomDialog.dismiss();
            }
        });
    }

    /**
     * Routes the outside area, camera, gallery and cancel buttons to mOnClickListener. Each of
     * them dismisses the dialog.
     */
    public void setListener() {
        other_view.setOnClickListener(mOnClickListener);
        take_photo.setOnClickListener(mOnClickListener);
        select_local_img.setOnClickListener(mOnClickListener);
        btn_cancel.setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.limit_public_ll:
                    RadioButton limit_public_rb = (RadioButton) v.findViewById(R.id.limit_public_rb);
                    limit_public_rb.setChecked(true);
                    break;
                case R.id.limit_private_ll:
                    RadioButton limit_private_rb = (RadioButton) v.findViewById(R.id.limit_private_rb);
                    limit_private_rb.setChecked(true);
                    break;
                case R.id.tv_finish:
                    mCustomDialog.dismiss();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.limit_public_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_public");
                        mLimitType = 0;
                    }
                    break;
                case R.id.limit_private_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_private");
                        mLimitType = 2;
                    }
                    break;
            }
            if (isChecked) {
                SingleToast.show(mthis, "++++id是++++++" + buttonView.getId());
                limit_public_rb.setChecked(false);
                limit_public_rb = buttonView;
            }
        }
    };
}
