/*
 * Shows one live-broadcast notice, fetched by the id in the launching intent, and lets the viewer
 * share it, subscribe to it and follow the broadcaster. Data moves in a fixed chain:
 * loadLiveNoticeDetail posts the notice to mHandler, handleMessage fills the views and calls
 * loadUserInfo, and that result is posted back to fill the broadcaster section. A one-minute
 * countdown tick runs through the same handler once the detail arrives. mLiveNoticeEntity and
 * mLiveNoticeUser stay null until their responses arrive, and the share, subscribe, follow and
 * profile actions each check them first.
 */
package com.valvivio.video.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Utils;

/**
 * Network callbacks never touch views directly; they post results to mHandler, so every view
 * update runs in handleMessage.
 */
public class LiveNoticeDetailActivity extends BaseActivity {
    private static final String TAG = LiveNoticeDetailActivity.class.getSimpleName();

    /**
     * Message codes for handleMessage: the notice detail, the broadcaster's profile, and the
     * countdown tick.
     */
    private static final int MSG_UPDATE_DETAIL = 10;
    private static final int MSG_UPDATE_USER_INFO = 11;
    private static final int MSG_UPDATE_COUNTDOWN_TIME = 12;
    /**
     * Tick period in milliseconds, as sendEmptyMessageDelayed expects: 60 * 1000 = 60,000 ms, one
     * minute.
     */
    private static final int INTERVAL_UPDATE_COUNTDOWN = 60 * 1000;

    private ImageView mThumbIv;
    private TextView mTitleTv;
    private TextView mDescTv;
    private ImageView mUserLogoIv;
    private TextView mNickNameTv;
    private TextView mSignatureTv;
    private TextView mCountInfoTv;
    private CheckBox mFollowCb;
    private TextView mStartTimeTv;
    private TextView mCountdownTv;
    private CheckBox mSubscribeCb;

    /**
     * Carries the network results and the countdown ticks to handleMessage; onDestroy removes the
     * pending ticks from it.
     */
    private MyHandler<LiveNoticeDetailActivity> mHandler;

    /**
     * Null until the detail response is handled; the share sheet, subscribeLiveNotice and the
     * countdown tick all read it.
     */
    private LiveNoticeEntity mLiveNoticeEntity;
    /**
     * Null until the profile response is handled; the follow listener and the avatar click do
     * nothing while it is null.
     */
    private User mLiveNoticeUser;

    private BottomSheet mShareSheet;

    /**
     * Set in onDestroy so a detail message handled afterwards does not start a new countdown tick.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_notice_detail);

        mHandler = new MyHandler<>(this);

        // Without a notice id there is nothing to load, so the screen closes at once, before any
        // view or listener is set up.
        String liveNoticeId = getIntent().getStringExtra("extra_live_notice_id");

        if (TextUtils.isEmpty(liveNoticeId)) {
            finish();
            return;
        }

        mThumbIv = (ImageView) findViewById(R.id.live_notice_thumb_iv);
        mTitleTv = (TextView) findViewById(R.id.live_notice_title_tv);
        mDescTv = (TextView) findViewById(R.id.live_notice_detail_tv);
        mUserLogoIv = (ImageView) findViewById(R.id.user_logo_iv);
        mNickNameTv = (TextView) findViewById(R.id.nickname_tv);
        mSignatureTv = (TextView) findViewById(R.id.signature_tv);
        mCountInfoTv = (TextView) findViewById(R.id.count_info_tv);
        mFollowCb = (CheckBox) findViewById(R.id.follow_cb);
        mStartTimeTv = (TextView) findViewById(R.id.live_notice_start_time_tv);
        mCountdownTv = (TextView) findViewById(R.id.live_notice_countdown_tv);
        mSubscribeCb = (CheckBox) findViewById(R.id.live_notice_subscribe_cb);

        // Placeholder text until the detail response supplies the real time span.
        mCountdownTv.setText(getString(R.string.video_schedule_countdown, "--"));

        // The sheet is built once here but reads mLiveNoticeEntity only when an item is tapped, so
        // taps before the detail loads do nothing. which is the id of the tapped menu item from
        // R.menu.share.
        mShareSheet = new BottomSheet.Builder(this).grid().sheet(R.menu.share).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (null != mLiveNoticeEntity) {
                    String title = mLiveNoticeEntity.getTitle();
                    String content = mLiveNoticeEntity.getTitle();
                    String url = mLiveNoticeEntity.getShare_url();
                    // a notice without a cover picture has no cached image to share
                    java.io.File image = Utils.getBitmapUtils(getApplicationContext()).getBitmapFileFromDiskCache(mLiveNoticeEntity.getThumb());
                    // If the thumbnail is not in the disk cache, the share content is built with a
                    // null image path.
                    String imageUrl = image == null ? null : image.getAbsolutePath();
                    ShareContent shareContent = new ShareContentWebpage(title, content, url, imageUrl);
                    // Four items pass the same content with a different target name; the copy item
                    // puts only the share URL on the clipboard.
                    switch (which) {
                        case R.id.menu_share_weibo:
                            Utils.shareContent(LiveNoticeDetailActivity.this, "weibo", shareContent);
                            break;
                        case R.id.menu_share_qq:
                            Utils.shareContent(LiveNoticeDetailActivity.this, "qq", shareContent);
                            break;
                        case R.id.menu_share_weixin:
                            Utils.shareContent(LiveNoticeDetailActivity.this, "weixin", shareContent);
                            break;
                        case R.id.menu_share_weixin_circle:
                            Utils.shareContent(LiveNoticeDetailActivity.this, "weixin_circle", shareContent);
                            break;
                        case R.id.menu_share_copy_url:
                            Utils.copyToClipboard(getApplicationContext(), shareContent.getURL());
                            break;
                    }
                }
            }
        }).build();

        findViewById(R.id.live_notice_share_btn).setOnClickListener(mOnClickListener);
        findViewById(R.id.live_notice_subscribe_cb).setOnClickListener(mOnClickListener);
        findViewById(R.id.close_iv).setOnClickListener(mOnClickListener);

        mUserLogoIv.setOnClickListener(mOnClickListener);

        // The follow request sends the broadcaster name and the new checked state. The label
        // changes only on success, and a failure leaves the label unchanged.
        mFollowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (mLiveNoticeUser != null) {
                    ApiHelper.getInstance(LiveNoticeDetailActivity.this).userFollow(mLiveNoticeUser.getName(), isChecked, buttonView, new MyRequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (isChecked) {
                                buttonView.setText(R.string.followed);
                            } else {
                                buttonView.setText(R.string.follow);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                }
            }
        });

        mSubscribeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The box stays disabled until the subscribe request reports back, so repeated
                // taps cannot stack requests. Every path in subscribeLiveNotice re-enables it.
                mSubscribeCb.setEnabled(false);
                subscribeLiveNotice(isChecked);
            }
        });

        // The last step of onCreate, so every view and listener exists before any response can be
        // handled.
        loadLiveNoticeDetail(liveNoticeId);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Handles the notice detail. Each image load falls back to a bundled drawable when it
            // fails.
            case MSG_UPDATE_DETAIL:
                LiveNoticeEntity entity = (LiveNoticeEntity) msg.obj;
                if (entity != null) {
                    Utils.getBitmapUtils(this).display(mThumbIv, entity.getThumb(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            container.setImageResource(R.drawable.video_loaded_bj);
                        }
                    });
                    mTitleTv.setText(entity.getTitle());

                    // The description view is made visible only for a non-empty text; otherwise it
                    // keeps the visibility set in the layout.
                    if (!TextUtils.isEmpty(entity.getDesc())) {
                        mDescTv.setVisibility(View.VISIBLE);
                        mDescTv.setText(entity.getDesc());
                    }

                    // A non-empty remark is shown in place of the broadcaster's nickname.
                    if (TextUtils.isEmpty(entity.getRemarks())) {
                        mNickNameTv.setText(entity.getNickname());
                    } else {
                        mNickNameTv.setText(entity.getRemarks());
                    }

                    Utils.getBitmapUtils(this).display(mUserLogoIv, entity.getLogourl(), new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            container.setImageResource(R.drawable.somebody);
                        }
                    });

                    // The VIP badge shows only when vip is exactly 1; any other value hides it.
                    if (entity.getVip() == 1) {
                        findViewById(R.id.user_vip_iv).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.user_vip_iv).setVisibility(View.GONE);
                    }

                    // Builds a localized pattern: the year, month and day words from resources sit
                    // between yyyy, MM and dd, followed by the weekday (E) and 24-hour time.
                    String datePattern = "yyyy" + getString(R.string.year) + "MM" + getString(R.string.month) + "dd" + getString(R.string.day) + " E HH:mm";
                    mStartTimeTv.setText(Utils.getFormatDate(entity.getLive_start_time(), datePattern));

                    mCountdownTv.setText(Utils.getCountdownTime(getApplicationContext(), entity.getLive_start_time_span()));
                    // This starts a self-rescheduling one-minute tick. It stops only through
                    // removeMessages in onDestroy, and is not started once destroyed.
                    if (!mDestroyed) {
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_TIME, INTERVAL_UPDATE_COUNTDOWN);
                    }

                    // setChecked fires mSubscribeCb's change listener whenever the state flips. At
                    // this point mLiveNoticeEntity is still unset, so subscribeLiveNotice only
                    // re-enables the box and sends no request.
                    if (entity.getSubscribe() == 1) {
                        mSubscribeCb.setText(R.string.subscribed);
                        mSubscribeCb.setChecked(true);
                    } else {
                        mSubscribeCb.setText(R.string.subscribe);
                        mSubscribeCb.setChecked(false);
                    }

                    // Stored only after the checkbox is set above. If it were stored first,
                    // loading the detail could send a subscribe request.
                    mLiveNoticeEntity = entity;

                    // The profile is requested only once the detail is in, using the broadcaster
                    // name taken from the notice.
                    loadUserInfo(entity.getName());
                }
                break;
            // Handles the broadcaster profile. An empty signature is replaced with a hint string.
            case MSG_UPDATE_USER_INFO:
                User user = (User) msg.obj;
                String signature = user.getSignature();
                if (TextUtils.isEmpty(signature)) {
                    signature = getString(R.string.hint_signature);
                }
                mSignatureTv.setText(signature);
                // When the broadcaster is the signed-in user, following and subscribing make no
                // sense, so both boxes are disabled and hidden.
                if (user.getName().equals(YZBApplication.getUser_2().getName())) {
                    mFollowCb.setText(R.string.this_is_self);
                    mFollowCb.setEnabled(false);
                    mFollowCb.setVisibility(View.GONE);
                    mSubscribeCb.setEnabled(false);
                    mSubscribeCb.setVisibility(View.GONE);
                } else {
                    mFollowCb.setEnabled(true);
                    // mLiveNoticeUser is assigned only after this setChecked, so the follow
                    // listener it may fire sees a null user and sends no request.
                    if (user.getFollowed() == 1) {
                        mFollowCb.setText(R.string.followed);
                        mFollowCb.setChecked(true);
                    } else {
                        mFollowCb.setText(R.string.follow);
                        mFollowCb.setChecked(false);
                    }
                }
                // The format arguments are, in order: live count, fans count, follow count.
                mCountInfoTv.setText(getString(R.string.user_count_info, user.getLiving_count(), user.getFans_count(), user.getFollow_count()));
                mLiveNoticeUser = user;
                break;
            // Runs only after a detail message has stored mLiveNoticeEntity, since that message
            // schedules the first tick. Example: a span of 300 reads 360 after the first tick and
            // 420 after the second.
            case MSG_UPDATE_COUNTDOWN_TIME:
                // Advance the span by one minute per tick and reschedule
                mLiveNoticeEntity.setLive_start_time_span(mLiveNoticeEntity.getLive_start_time_span() + 60);
                mCountdownTv.setText(Utils.getCountdownTime(this, mLiveNoticeEntity.getLive_start_time_span()));
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COUNTDOWN_TIME, INTERVAL_UPDATE_COUNTDOWN);
                break;
        }
    }

    /**
     * Dismisses a showing share sheet so it does not outlive its window. It also removes queued
     * ticks, which stops the self-rescheduling countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mShareSheet != null && mShareSheet.isShowing()) {
            mShareSheet.dismiss();
        }
        mHandler.removeMessages(MSG_UPDATE_COUNTDOWN_TIME);
    }

    /**
     * A null result is dropped. Failures go to NetworkUtil.handleRequestFailed, and errors are
     * left to the base callback.
     */
    private void loadLiveNoticeDetail(String liveNoticeId) {
        ApiHelper.getInstance(this).liveNoticeInfo(liveNoticeId, new MyRequestCallBack<LiveNoticeEntity>() {
            @Override
            public void onSuccess(LiveNoticeEntity result) {
                if (result != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_UPDATE_DETAIL;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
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
     * Same shape as loadLiveNoticeDetail, but builds the message with obtainMessage(what, obj).
     */
    private void loadUserInfo(String userId) {
        ApiHelper.getInstance(this).getUserInfo(userId, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                if (result != null) {
                    Message msg = mHandler.obtainMessage(MSG_UPDATE_USER_INFO, result);
                    mHandler.sendMessage(msg);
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
     * Called with the box already disabled. Every exit, including the early return when no notice
     * is loaded, re-enables it, except when the activity is finishing.
     */
    private void subscribeLiveNotice(final boolean subscribe) {
        if (mLiveNoticeEntity == null) {
            mSubscribeCb.setEnabled(true);
            return;
        }
        // The analytics event is recorded before the request, so it counts attempts, not
        // successes.
        Utils.statisticEvent(this, "live_notice_subscribe");
        // Sends the notice id and the new state. The checked state stays as the user left it, and
        // only the label follows a successful result.
        ApiHelper.getInstance(this).liveNoticeSubscribe(mLiveNoticeEntity.getNid(), subscribe, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // isFinishing guards each callback, so no view is changed once the screen is
                // closing.
                if (!isFinishing()) {
                    mSubscribeCb.setEnabled(true);
                }
                // A null success result re-enables the box but leaves the label as it was.
                if (result != null && !isFinishing()) {
                    if (subscribe) {
                        mSubscribeCb.setText(R.string.subscribed);
                    } else {
                        mSubscribeCb.setText(R.string.subscribe);
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                if (!isFinishing()) {
                    mSubscribeCb.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!isFinishing()) {
                    mSubscribeCb.setEnabled(true);
                }
            }
        });
    }

    /**
     * Shared click handler. The avatar opens the broadcaster's profile only once mLiveNoticeUser
     * is loaded, passing the user's name as extra_user_id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close_iv:
                    finish();
                    break;
                case R.id.user_logo_iv:
                    if (mLiveNoticeUser != null) {
                        Intent intent = new Intent(LiveNoticeDetailActivity.this, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id", mLiveNoticeUser.getName());
                        startActivity(intent);
                    }
                    break;
                case R.id.follow_cb:
                    mFollowCb.setChecked(!mFollowCb.isChecked());
                    break;
                // Opens the share sheet built in onCreate. Its items do nothing until the notice
                // detail has loaded.
                case R.id.live_notice_share_btn:
                    mShareSheet.show();
                    break;
            }
        }
    };
}
