/*
 * Shows the signed-in user's profile page by building a pull-to-zoom scroll view from three
 * inflated layouts, filling its text fields, portrait, VIP badge and bound-account icons from a
 * User, and sending taps on to other screens. The user reaches initUserInfo in one of two ways:
 * from the application's cached user in onStart, or from the getUserInfo request, whose success
 * caches the result and then repaints. initUserInfo also fills the shared bundle that the
 * account-binding screen, the profile-editing screen and the portrait viewer receive, so those
 * taps carry profile data only after a user has been shown. Logout goes through a reusable confirm
 * dialog and a logout request that ends on the login screen.
 */
package com.valvivio.video.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.AboutActivity;
import com.valvivio.video.activity.BindUserAuthActivity;
import com.valvivio.video.activity.ImageShowerActivity;
import com.valvivio.video.activity.LoginMainActivity;
import com.valvivio.video.activity.PushNoticeSettingActivity;
import com.valvivio.video.activity.ResetPasswordActivity;
import com.valvivio.video.activity.UserInfoActivity;
import com.valvivio.video.activity.list.LearnVideoListActivity;
import com.valvivio.video.activity.list.LiveNoticeListActivity;
import com.valvivio.video.activity.list.MyLocalFileListActivity;
import com.valvivio.video.activity.list.SearchUserListActivity;
import com.valvivio.video.activity.list.VideoListActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.MyDialog;
import com.valvivio.video.view.RoundImageView;
import com.valvivio.video.view.pulltozoomview.PullToZoomScrollViewEx;

public class TabMyFragment extends BaseFragment implements View.OnClickListener {
    private TextView mineId;
    private TextView mineUserName;
    private TextView mGenderTv;
    private ImageView mine_vip_iv;
    private TextView mineLocation;
    private TextView mineSignature;
    private TextView mVideoCountTv;
    private RoundImageView mPortraitIv;
    private TextView mLearnCountTv;
    private TextView mLocalFileCountTv;
    /**
     * Holds the profile extras passed on by onClick. It is empty until initUserInfo first runs
     * with a non-null user, and each later call overwrites the keys with the newest user.
     */
    private Bundle bundle = new Bundle();
    /**
     * Created on the first logout tap and reused on later ones. onDestroy dismisses it.
     */
    private Dialog confirmDialog;
    /**
     * Created in loadViewForCode. initUserInfo reads it for the local file count, so it must exist
     * before any user is displayed.
     */
    private OfflineFileDatabase fileDatabase = null;

    /**
     * Kept so that initUserInfo can find the account-bind icons anywhere in the inflated tree.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Runs before the header is resized and before getUserInfo, so the header, zoom and
        // content views and all field references exist before a user can be delivered.
        loadViewForCode(view, container);
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);
        scrollView.setParallax(false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // Header keeps a 16:9 ratio to the screen width
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0f * (mScreenWidth / 16.0f)));
        // Example: a 1080 px wide screen gives 9 × (1080 / 16) = 9 × 67.5 = 607.5, which the cast
        // truncates to a 607 px header height.
        scrollView.setHeaderLayoutParams(layoutParams);
        // Asks the server for fresh data whenever the view is created. onStart may also paint the
        // cached user, so the screen can be drawn twice.
        getUserInfo();
        return view;
    }

    /**
     * Builds the header (portrait and VIP badge), the zoom view (edit action) and the content
     * view, and registers this fragment as their click listener so that onClick dispatches every
     * tap by view id.
     */
    private void loadViewForCode(View view, ViewGroup container) {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_head_view, container, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_zoom_view, container, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_content_view, container, false);
        zoomView.findViewById(R.id.operation_action_iv).setOnClickListener(this);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        mPortraitIv = (RoundImageView) headView.findViewById(R.id.mine_portrait_iv);
        mine_vip_iv = (ImageView) headView.findViewById(R.id.mine_vip_iv);
        mPortraitIv.setOnClickListener(this);
        fileDatabase = new OfflineFileDatabase(getActivity());
        initProfileContent(contentView);
    }

    /**
     * Registers each row and button here against this fragment's onClick, then keeps references to
     * the text fields that initUserInfo fills.
     */
    private void initProfileContent(View contentView) {
        contentView.findViewById(R.id.item_schedule_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_account_bind_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_add_friend_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_about_us_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_location_set_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_message_notice_rl).setOnClickListener(this);
        contentView.findViewById(R.id.item_reset_password_rl).setOnClickListener(this);
        contentView.findViewById(R.id.logout_btn).setOnClickListener(this);
        contentView.findViewById(R.id.my_remote_file_ll).setOnClickListener(this);
        contentView.findViewById(R.id.my_local_file_ll).setOnClickListener(this);
        contentView.findViewById(R.id.my_learn_file_ll).setOnClickListener(this);


        mineId = (TextView) contentView.findViewById(R.id.mine_id_tv);
        mineUserName = (TextView) contentView.findViewById(R.id.mine_user_name_tv);
        mGenderTv = (TextView) contentView.findViewById(R.id.mine_gender_tv);
        mineLocation = (TextView) contentView.findViewById(R.id.mine_location_tv);
        mineSignature = (TextView) contentView.findViewById(R.id.mine_signature_tv);
        mVideoCountTv = (TextView) contentView.findViewById(R.id.video_count_tv);
        mLearnCountTv = (TextView) contentView.findViewById(R.id.my_learn_count_tv);
        mLocalFileCountTv = (TextView) contentView.findViewById(R.id.local_file_count_tv);
    }

    /**
     * Returns early when the fragment has no activity or the activity is finishing, because the
     * getUserInfo callback can arrive after the screen has gone. A null user changes only the
     * three social icons.
     */
    private void initUserInfo(User user) {
        if (this.getActivity() == null || this.getActivity().isFinishing()) {
            return;
        }

        // The three social icons start out disabled and are re-enabled only by a matching auth
        // entry, so an account that is not bound shows as disabled.
        view.findViewById(R.id.account_bind_qq_iv).setEnabled(false);
        view.findViewById(R.id.account_bind_wexin_iv).setEnabled(false);
        view.findViewById(R.id.account_bind_weibo_iv).setEnabled(false);

        if (user != null) {
            // Each auth entry's type is compared by exact string. Types that match none of the
            // four values are ignored.
            for (User.AuthEntity auth : user.getAuth()) {
                if ("phone".equals(auth.getType())) {
                    view.findViewById(R.id.account_bind_phone_iv).setEnabled(true);
                } else if ("qq".equals(auth.getType())) {
                    view.findViewById(R.id.account_bind_qq_iv).setEnabled(true);
                } else if ("weixin".equals(auth.getType())) {
                    view.findViewById(R.id.account_bind_wexin_iv).setEnabled(true);
                } else if ("sina".equals(auth.getType())) {
                    view.findViewById(R.id.account_bind_weibo_iv).setEnabled(true);
                }
            }
            // Loads the portrait from the user's logo URL into the round image view through the
            // shared bitmap utility.
            Utils.getBitmapUtils(getActivity()).display(mPortraitIv, user.getLogourl());
            mineId.setText("ID:" + user.getName());
            mineUserName.setText(user.getNickname());
            mineUserName.getPaint().setFakeBoldText(true);
            // Any gender other than exactly "male", including null, gets the female label and
            // icon.
            if ("male".equals(user.getGender())) {
                mGenderTv.setText(getString(R.string.male));
                Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_boy);
                // setCompoundDrawables does not size the drawable itself, so the bounds are set to
                // its minimum size first; without them the icon would not show.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mGenderTv.setCompoundDrawables(nav_up, null, null, null);
            } else {
                mGenderTv.setText(getString(R.string.female));
                Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_girl);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mGenderTv.setCompoundDrawables(nav_up, null, null, null);
            }
            // The badge shows only when the VIP value is exactly 1. Any other value hides it with
            // GONE, so it takes no space.
            if (user.getVip() == 1) {
                mine_vip_iv.setVisibility(View.VISIBLE);
            } else {
                mine_vip_iv.setVisibility(View.GONE);
            }

            mineLocation.setText(user.getLocation());
            // An empty signature is replaced by the hint text so that the field is not blank.
            if (user.getSignature().equalsIgnoreCase("")) {
                mineSignature.setText(getString(R.string.hint_signature));
            } else {
                mineSignature.setText(user.getSignature());
            }
            // These keys are what the bind, edit and portrait screens read from the bundle.
            // "results" carries the whole User as a Serializable.
            bundle.putString("nickname", user.getNickname());
            bundle.putString("headimgurl", user.getLogourl());
            bundle.putString("sex", user.getGender());
            bundle.putString("city", user.getLocation());
            bundle.putString("description", user.getSignature());
            bundle.putString("birthday", user.getBirthday());
            bundle.putBoolean("extra_is_register", false);
            bundle.putSerializable("results", user);
            // The counts are turned into strings first, because TextView.setText(int) would treat
            // the number as a string resource id.
            mVideoCountTv.setText("" + user.getLiving_count());
            mLearnCountTv.setText("" + user.getLearn_count());
            if (mLocalFileCountTv != null) {
                // The local file count comes from the offline file database on the device, not
                // from the server response.
                mLocalFileCountTv.setText("" + fileDatabase.selectLocalFileCount());
            }
        }
    }

    @Override
    public void onStart() {
        // Runs every time the fragment becomes visible, so returning from the edit screen repaints
        // from the cached user when there is one and otherwise requests it.
        super.onStart();
        if (YZBApplication.getUser_2() != null) {
            initUserInfo(YZBApplication.getUser_2());
        } else {
            getUserInfo();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_schedule_rl:
                Utils.statisticEvent(getActivity(), "mine_live_notice");
                startActivity(new Intent(getActivity(), LiveNoticeListActivity.class));
                break;
            case R.id.item_account_bind_rl:
                Utils.statisticEvent(getActivity(), "mine_bind_account");
                Intent userInfoIntent = new Intent(getActivity(), BindUserAuthActivity.class);
                // Passes the profile bundle built by initUserInfo, which holds no keys if no user
                // has been shown yet.
                userInfoIntent.putExtras(bundle);
                startActivity(userInfoIntent);
                break;
            case R.id.item_add_friend_rl:
                Utils.statisticEvent(getActivity(), "mine_search_friend");
                startActivity(new Intent(getActivity(), SearchUserListActivity.class));
                break;
            case R.id.item_about_us_rl:
                Utils.statisticEvent(getActivity(), "mine_about_yzb");
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.item_message_notice_rl:
                Utils.statisticEvent(getActivity(), "mine_push_message");
                startActivity(new Intent(getActivity(), PushNoticeSettingActivity.class));
                break;
            case R.id.item_reset_password_rl:
                Intent resetPasswordIntent = new Intent(getActivity(), ResetPasswordActivity.class);
                resetPasswordIntent.setAction("action_reset_password");
                startActivity(resetPasswordIntent);
                break;
            case R.id.logout_btn:
                Utils.statisticEvent(getActivity(), "mine_logout");
                showConfirmDialog();
                break;
            case R.id.mine_portrait_iv:
                Utils.statisticEvent(getActivity(), "mine_user_logo");
                Intent showImage = new Intent(getActivity(), ImageShowerActivity.class);
                // Takes the portrait URL from the bundle, so it is null if no user has been
                // displayed yet.
                showImage.putExtra("extra_key_user_portrait_url", bundle.getString("headimgurl"));
                showImage.putExtra("extra_from_activity", TabMyFragment.class.getSimpleName());
                startActivity(showImage);
                break;
            case R.id.operation_action_iv:
                Utils.statisticEvent(getActivity(), "edit_user_info");
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("extra_is_register", false);
                // The bundle also carries "extra_is_register" as false, so the extra set just
                // above is overwritten with the same value.
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.my_remote_file_ll:
                Utils.statisticEvent(getActivity(), "mine_videos");
                Intent videoListIntent = new Intent(getActivity(), VideoListActivity.class);
                videoListIntent.putExtra("extra_type_video_list", "my_video_list");
                startActivity(videoListIntent);
                break;
            case R.id.my_local_file_ll:
                Utils.statisticEvent(getActivity(), "mine_fans");
                startActivity(new Intent(getActivity(), MyLocalFileListActivity.class));
                break;
            case R.id.my_learn_file_ll:
                Intent learnIntent = new Intent(getActivity(), LearnVideoListActivity.class);
                startActivity(learnIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * The first call builds the dialog, shows it, and only then looks up the title and buttons so
     * that the dialog's layout is in place. Later calls show the same instance again with its
     * listeners intact.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MyDialog(getActivity(), R.style.mydialog_style, R.layout.mydialog);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            TextView mydialog_title = (TextView) confirmDialog.findViewById(R.id.mydialog_title);
            mydialog_title.setText(getString(R.string.content_confirm_exit));

            Button mydialog_cancle = (Button) confirmDialog.findViewById(R.id.mydialog_cancle);
            Button mydialog_confirm = (Button) confirmDialog.findViewById(R.id.mydialog_confirm);

            mydialog_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only hides the dialog, which keeps it for reuse.
                    confirmDialog.dismiss();
                }
            });

            mydialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not dismissed here. When logout finishes the activity,
                    // onDestroy dismisses it.
                    logout();
                }
            });
        } else {
            confirmDialog.show();
        }
    }

    /**
     * On success the stored login state is cleared before the login screen opens and the host
     * activity finishes. onError still goes to login but leaves Preferences untouched, and
     * onFailure only reports the network failure and stays on this screen. The first two check for
     * a missing or detached fragment first, since the reply can come late.
     */
    public void logout() {
        ApiHelper.getInstance(getActivity()).userLogout(new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                Preferences.getInstance(YZBApplication.getApp()).logout();
                getActivity().startActivity(new Intent(getActivity(), LoginMainActivity.class));
                getActivity().finish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().startActivity(new Intent(getActivity(), LoginMainActivity.class));
                getActivity().finish();
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    /**
     * Requests the user by the number stored in Preferences. On success it caches the user in the
     * application before painting it, so a later onStart can reuse it. On failure it only reports
     * the network error.
     */
    public void getUserInfo() {
        String userNumber = Preferences.getInstance(getActivity()).getUserNumber();
        ApiHelper.getInstance(getActivity()).getUserInfo(userNumber, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                YZBApplication.setUser(result);
                initUserInfo(result);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
}
