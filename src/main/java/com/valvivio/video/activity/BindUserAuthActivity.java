/*
 * Shows and changes which accounts are bound to the user, reading all state from the auth entries
 * of mUser through getToken. onClick starts BindPhoneActivity for an unbound phone. For unbound
 * Weibo, it runs the Weibo sign-in followed by a check request and a bind request. For a bound
 * social account, it sends an unbind. Every bind or unbind reply goes through mChangeCallBack,
 * which on success reloads the user, stores it app-wide and redraws the state. onActivityResult
 * sends the phone request's result to reloadUser and every other result to the Weibo SSO handler.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.share.model.PlatformActionListener;
import com.liulishuo.share.weibo.WeiboLoginManager;
import com.miteto.roadmonitor.R;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

/**
 * The accounts bound to the user (phone, Weibo, QQ, WeChat). An unbound phone is bound through
 * BindPhoneActivity, Weibo through its sign-in; a bound social account can be unbound. The user
 * comes in as "results" and is fetched again after every change.
 */
public class BindUserAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Separates the phone screen's result from results meant for the Weibo SSO handler.
     */
    private static final int REQUEST_CODE_BIND_PHONE = 1;

    private User mUser;
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_auth);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle("账号绑定");
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bind_phone_rl).setOnClickListener(this);
        findViewById(R.id.bind_weibo_rl).setOnClickListener(this);
        findViewById(R.id.bind_qq_rl).setOnClickListener(this);
        findViewById(R.id.bind_weixin_rl).setOnClickListener(this);

        // Falls back to the app-wide user when the caller passed none under "results".
        mUser = (User) getIntent().getSerializableExtra("results");
        if (mUser == null) {
            mUser = YZBApplication.getUser_2();
        }
        showState();
    }

    /**
     * Returns the token of the first auth entry of that type, "" when that token is null, or null
     * when there is no such entry. Only null counts as unbound, so an entry with no token still
     * shows as bound.
     */
    private String getToken(String type) {
        if (mUser.getAuth() != null) {
            for (User.AuthEntity auth : mUser.getAuth()) {
                if (type.equals(auth.getType())) {
                    return auth.getToken() == null ? "" : auth.getToken();
                }
            }
        }
        return null;
    }

    private void showState() {
        // The phone row shows the phone entry's token text itself, while the other rows show only
        // a bound or unbound label.
        String phone = getToken("phone");
        ((TextView) findViewById(R.id.bind_phone_state_tv)).setText(phone == null ? "未绑定" : phone);
        ((TextView) findViewById(R.id.bind_weibo_state_tv)).setText(getToken("sina") == null ? "未绑定" : "已绑定");
        ((TextView) findViewById(R.id.bind_qq_state_tv)).setText(getToken("qq") == null ? "未绑定" : "已绑定");
        ((TextView) findViewById(R.id.bind_weixin_state_tv)).setText(getToken("weixin") == null ? "未绑定" : "已绑定");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_rl:
                // Tapping a bound phone does nothing; this screen offers no phone unbind.
                if (getToken("phone") == null) {
                    startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_CODE_BIND_PHONE);
                }
                break;
            case R.id.bind_weibo_rl:
                if (getToken("sina") == null) {
                    bindWeibo();
                } else {
                    unbind("sina");
                }
                break;
            case R.id.bind_qq_rl:
                // QQ and WeChat can only be unbound here; taps on their unbound rows are ignored.
                if (getToken("qq") != null) {
                    unbind("qq");
                }
                break;
            case R.id.bind_weixin_rl:
                if (getToken("weixin") != null) {
                    unbind("weixin");
                }
                break;
        }
    }

    private void bindWeibo() {
        new WeiboLoginManager(this).login(new PlatformActionListener() {
            @Override
            public void onComplete(final Bundle userInfo) {
                // Values are read from the sign-in bundle; a missing "expiresin" reads as 0
                // through Bundle.getLong.
                final String openId = userInfo.getString("unionid");
                final String refreshToken = userInfo.getString("refreshtoken");
                final String accessToken = userInfo.getString("accesstoken");
                final long expiresIn = userInfo.getLong("expiresin");
                // The check request runs first, and the bind is sent only if it succeeds.
                ApiHelper.getInstance(BindUserAuthActivity.this).checkUserAuthBind("sina", openId, refreshToken, accessToken, expiresIn, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The bind reply goes through mChangeCallBack, so a success reloads the
                        // user and redraws the rows.
                        ApiHelper.getInstance(BindUserAuthActivity.this).userAuthBind("sina", openId, refreshToken, accessToken, expiresIn, "", mChangeCallBack);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // This error code gets its own message; any other error is shown as the
                        // server sent it.
                        if ("E_AUTH_MERGE_CONFLICTS".equals(errorInfo)) {
                            SingleToast.show(getApplicationContext(), R.string.msg_error_auth_conflicts);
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

            @Override
            public void onError() {
                SingleToast.show(getApplicationContext(), R.string.request_failed);
            }

            @Override
            public void onCancel() {
            }
        });
        // Fetched once the sign-in has started, so onActivityResult can pass the Weibo result to
        // it. It stays null until the first Weibo bind.
        mSsoHandler = WeiboLoginManager.getSsoHandler();
    }

    private void unbind(String type) {
        ApiHelper.getInstance(this).userAuthUnbind(type, mChangeCallBack);
    }

    /**
     * Shared by the bind and unbind requests.
     */
    private MyRequestCallBack<String> mChangeCallBack = new MyRequestCallBack<String>() {
        @Override
        public void onSuccess(String result) {
            SingleToast.show(getApplicationContext(), R.string.request_ok);
            reloadUser();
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
    };

    private void reloadUser() {
        ApiHelper.getInstance(this).getUserInfo(Preferences.getInstance(this).getUserNumber(), new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                // A null result, or a reply arriving while the screen is finishing, changes
                // nothing. Otherwise the new user is stored app-wide as well as locally.
                if (result != null && !isFinishing()) {
                    YZBApplication.setUser(result);
                    mUser = result;
                    showState();
                }
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone screen's result reloads the user only on RESULT_OK; a cancel leaves everything
        // as it was.
        if (requestCode == REQUEST_CODE_BIND_PHONE) {
            if (resultCode == RESULT_OK) {
                reloadUser();
            }
        } else if (mSsoHandler != null) {
            // Results with any other request code are passed to the Weibo SSO handler.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
