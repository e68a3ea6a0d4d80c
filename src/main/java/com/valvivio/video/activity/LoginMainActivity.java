/*
 * Swaps one fragment container between a login page and a register page, and signs in through
 * Weibo. Button clicks and the "action_go_login" broadcast both go through showLogin or
 * showRegister, which replace the container and show the login links row only with the login page.
 * A Weibo sign-in passes the SDK's user bundle to loginByWeibo, which asks the server for a
 * session. On success it stores the user and opens the home tabs. On E_USER_NOT_EXISTS it copies
 * the bundle into the activity's own intent and shows the register page. The SDK's answer must be
 * forwarded in onActivityResult through the SsoHandler kept when login starts.
 */
package com.valvivio.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.liulishuo.share.model.PlatformActionListener;
import com.liulishuo.share.weibo.WeiboLoginManager;
import com.miteto.roadmonitor.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseFragmentActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.fragment.LoginFragment;
import com.valvivio.video.fragment.RegisterFragment;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

/**
 * Launcher: hosts the login page and the register page. The register page asks for the login page
 * with the "action_go_login" broadcast; a Weibo account that is not registered yet goes to the
 * register page with its account data in the intent, where RegisterFragment reads it.
 */
public class LoginMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = LoginMainActivity.class.getSimpleName();

    private View mLoginLinks;
    private SsoHandler mSsoHandler;

    /**
     * Dropping accType means a later fresh onCreate with this intent, or a register page opened
     * afterwards, no longer sees a pending Weibo registration.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getIntent().removeExtra("accType");
            showLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        mLoginLinks = findViewById(R.id.login_links_ll);
        findViewById(R.id.go_register_tv).setOnClickListener(this);
        findViewById(R.id.weibo_login_tv).setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(mReceiver, new IntentFilter("action_go_login"));

        // After recreation the fragment manager restores the shown page itself, so a page is only
        // picked on a fresh start.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra("accType")) {
                showRegister();
            } else {
                showLogin();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void showLogin() {
        showPage(new LoginFragment());
        mLoginLinks.setVisibility(View.VISIBLE);
    }

    private void showRegister() {
        showPage(new RegisterFragment());
        mLoginLinks.setVisibility(View.GONE);
    }

    private void showPage(Fragment fragment) {
        // commitAllowingStateLoss lets the switch run from a broadcast or a network callback even
        // after state was saved; such a switch may then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_register_tv:
                showRegister();
                break;
            case R.id.weibo_login_tv:
                // The SsoHandler is read from the manager right after login starts, so
                // onActivityResult can hand the Weibo app's reply back to the SDK.
                WeiboLoginManager weiboLoginManager = new WeiboLoginManager(this);
                weiboLoginManager.login(new PlatformActionListener() {
                    @Override
                    public void onComplete(Bundle userInfo) {
                        loginByWeibo(userInfo);
                    }

                    @Override
                    public void onError() {
                        SingleToast.show(getApplicationContext(), R.string.msg_login_failed);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                mSsoHandler = WeiboLoginManager.getSsoHandler();
                break;
        }
    }

    private void loginByWeibo(final Bundle userInfo) {
        // Each of the three callbacks below dismisses this dialog.
        showLoadingDialog(R.string.loading_data, false, true);
        // Fields are read by key from the SDK bundle; a missing "expiresin" reads as 0 through
        // Bundle.getLong.
        ApiHelper.getInstance(this).loginBySNSAccount("sina", userInfo.getString("nickname"), userInfo.getString("headimgurl"),
                userInfo.getString("sex"), userInfo.getString("unionid"), userInfo.getString("accesstoken"),
                userInfo.getString("refreshtoken"), userInfo.getLong("expiresin"), new MyRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        dismissLoadingDialog();
                        // The isFinishing check stops a late reply from opening the home tabs
                        // after the user has left this screen.
                        if (user != null && !isFinishing()) {
                            // IM login, stored preferences and the app-wide user are all set
                            // before the home tabs open; finish drops this screen from the back
                            // stack.
                            UserUtils.userLogin(user.getImuser(), user.getImpwd());
                            Preferences.getInstance(getApplicationContext()).storageUserInfo(user);
                            YZBApplication.setUser(user);
                            startActivity(new Intent(LoginMainActivity.this, HomeTabActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        dismissLoadingDialog();
                        Logger.d(TAG, "weibo login error: " + errorInfo);
                        if ("E_USER_NOT_EXISTS".equals(errorInfo)) {
                            // A new Weibo account registers with a phone number on the register page.
                            getIntent().putExtras(userInfo);
                            // accType is what onCreate and the go-login receiver look for;
                            // authtype is set alongside it with the same value.
                            getIntent().putExtra("accType", "sina");
                            getIntent().putExtra("authtype", "sina");
                            showRegister();
                        } else {
                            SingleToast.show(getApplicationContext(), errorInfo);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        NetworkUtil.handleRequestFailed(msg);
                        SingleToast.show(getApplicationContext(), R.string.msg_login_failed);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler stays null until a Weibo login has started, so results that arrive before
        // then are not forwarded.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
