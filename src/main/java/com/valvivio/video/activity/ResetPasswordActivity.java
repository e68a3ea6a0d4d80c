/*
 * Changes the signed-in user's password in two server steps. It first logs in with the phone
 * number stored in Preferences and the current password typed in the top field, and only when that
 * returns a user does it send the new password to the reset request. Three text watchers copy each
 * field into a String field on every edit, and onClick validates those copies before the chain
 * starts. onCreate hides the layout's registration-only parts. A successful reset shows a toast
 * and finishes the activity, and login errors with known codes show toasts.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.utils.ValidateParam;
import com.valvivio.video.utils.VersionUtils;
import com.valvivio.video.view.ToolBar;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    private EditText mOriginPasswordEt;
    private ImageView mPhoneVerifyIv;
    private EditText mFirstPasswordEt;
    private ImageView mVerificationIv;
    private EditText mSecondPasswordEt;
    private Button mCommitBtn;
    /**
     * mOriginPassword mirrors the top field (register_phone_et) and is sent as the current
     * password in the login check; it is never null after onCreate.
     */
    private String mOriginPassword;
    /**
     * mFirstPassword mirrors verification_et and is the new password passed to resetPassword.
     */
    private String mFirstPassword;
    /**
     * mSecondPassword mirrors reg_password_et, the confirmation, and must equal mFirstPassword
     * before any request is made.
     */
    private String mSecondPassword;

    /**
     * Value a clear icon's view tag must parse to before a click empties its field.
     */
    private static final int EDIT_CLEAR_TAG = 1100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_reset_password );
        initView();

        // The extra is read under the "extra_phone_number" key, but its value prefills the
        // current-password field; when it is missing, the field stays blank and the String falls
        // back to "".
        mOriginPassword = getIntent().getStringExtra( "extra_phone_number" );
        if (TextUtils.isEmpty( mOriginPassword )) {
            mOriginPassword = "";
        } else {
            // setText fires the watcher, which also copies the value into mOriginPassword.
            mOriginPasswordEt.setText( mOriginPassword );
        }
        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setLeftTitle("返回");
        my_toolbar.setTitle("重置密码");
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These views belong to the shared layout, which this screen reuses without its statement
        // and login link.
        findViewById( R.id.reg_statement_ll ).setVisibility( View.GONE );
        findViewById( R.id.reg_login_tv ).setVisibility( View.GONE );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the field's latest text back into the launching intent under the key onCreate
        // reads, so a later read of that intent sees the current value.
        getIntent().putExtra( "extra_phone_number", mOriginPassword );
    }

    private void initView() {
        mOriginPasswordEt = (EditText) findViewById( R.id.register_phone_et );
        mOriginPasswordEt.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mOriginPassword = s.toString();
                Logger.i( TAG, "Phone Number changed" );
                // An emptied field loses its clear icon's drawable.
                if (mOriginPassword.length() == 0) {
                    mPhoneVerifyIv.setImageDrawable( null );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        } );
        // Focus starts on the current-password field.
        mOriginPasswordEt.requestFocus();
        mPhoneVerifyIv = (ImageView) findViewById( R.id.clear_phone_number_iv );
        mPhoneVerifyIv.setOnClickListener( this );
        mFirstPasswordEt = (EditText) findViewById( R.id.verification_et );
        mFirstPasswordEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFirstPassword = s.toString();
                if (mFirstPassword.length() == 0) {
                    mVerificationIv.setImageDrawable( null );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        } );
        mVerificationIv = (ImageView) findViewById( R.id.clear_verification_iv );
        mVerificationIv.setOnClickListener( this );
        mSecondPasswordEt = (EditText) findViewById( R.id.reg_password_et );
        mSecondPasswordEt.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSecondPassword = s.toString();
                if (mSecondPassword.length() == 0) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        } );
        mCommitBtn = (Button) findViewById( R.id.register_btn );
        mCommitBtn.setText( R.string.commit );
        mCommitBtn.setOnClickListener( this );
        TextView privacy = (TextView) findViewById( R.id.privacy );
        privacy.setOnClickListener( this );
        TextView service = (TextView) findViewById( R.id.service );
        service.setOnClickListener( this );
    }

    @Override
    public void onClick(View v) {
        // tag stays -1 for views without a tag, so the clear cases below do nothing for them.
        int tag = -1;
        if (v.getTag() != null) {
            tag = Integer.parseInt( v.getTag().toString() );
        }
        switch (v.getId()) {
            case R.id.service:
                Intent intent = new Intent( this, TextActivity.class );
                startActivity( intent );
                break;
            case R.id.privacy:
                Intent intent2 = new Intent( this, TextActivity.class );
                startActivity( intent2 );
                break;
            case R.id.clear_phone_number_iv:
                if (tag == EDIT_CLEAR_TAG) {
                    mOriginPasswordEt.setText( "" );
                }
                break;
            case R.id.clear_verification_iv:
                if (tag == EDIT_CLEAR_TAG) {
                    mFirstPasswordEt.setText( "" );
                }
                break;
            case R.id.register_btn:
                // The checks run in this order, so only the first problem found is reported: new
                // password empty, then current password empty, then confirmation empty.
                if (TextUtils.isEmpty( mFirstPasswordEt.getText() )) {
                    SingleToast.show( this, R.string.msg_verify_code_empty );
                } else if (TextUtils.isEmpty( mOriginPassword )) {
                    SingleToast.show( this, getString( R.string.msg_phone_number_empty ) );
                } else if (TextUtils.isEmpty( mSecondPassword )) {
                    SingleToast.show( this, R.string.msg_password_empty );
                } else {

                    // The validation type is computed on the confirmation only; the other checks
                    // are meaningful because the two entries must be equal.
                    int type = ValidateParam.validateUserPasswords( mSecondPassword );
                    // Example: new "abc12" and confirmation "abc12" are equal; if the type is not
                    // 1, 2 or 3, the length check still stops them because 5 < 6, so no request is
                    // sent.
                    if (!mSecondPassword.equals( mFirstPassword )) {
                    SingleToast.show( this, R.string.msg_password_not_same );
                } else if (1 == type) {
                        SingleToast.show( this, R.string.msg_password_space );
                    } else if (2 == type) {
                        SingleToast.show( this, R.string.msg_password_chinese );
                    } else if (3 == type) {
                            SingleToast.show( this, R.string.msg_password_asterisk );
                        } else if (mSecondPassword.length() < 6) {
                            SingleToast.show( this, R.string.msg_password_length );
                    } else {
                        Utils.statisticEvent( this, "reset_password" );
                        // Reached only when the confirmation equals the new password, passes the
                        // type check and has at least 6 characters.
                        verifyAndResetPassword();
                    }
                }
                break;
            case R.id.close_iv:
                sendBroadcast( new Intent( "action_go_login" ) );
                break;
            case R.id.reg_login_tv:
                sendBroadcast( new Intent( "action_go_login" ) );
                break;
        }
    }

    private void verifyAndResetPassword() {
        // The loading dialog stays up until one of the login callbacks dismisses it.
        showLoadingDialog( R.string.loading_data, false, true );
        // 先验证用户密码，再重置新密码
        final String userNumber = Preferences.getInstance( this ).getString("login_phone_number", "");
        ApiHelper.getInstance( this ).userLoginByPhone( userNumber, mOriginPassword, VersionUtils.getVersion( this ), new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null && !isFinishing()) {
                    // The reset request starts before the returned user is saved to Preferences
                    // and YZBApplication.
                    resetPassword( userNumber );
                    Preferences.getInstance( getApplicationContext() ).storageUserInfo( user );
                    YZBApplication.setUser( user );
                } else {
                    // Also reached when the activity is finishing, so a toast can show even though
                    // a user came back.
                    SingleToast.show( getApplicationContext(), R.string.msg_password_wrong );
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(String msg) {
                super.onError( msg );
                Logger.d( TAG, "onError, errorInfo: " + msg );
                if (!isFinishing()) {
                    // Only these two codes get a message; any other code gets only the base
                    // handling, and the dialog is dismissed only while the activity is still
                    // alive.
                    if ("E_USER_NOT_EXISTS".equals( msg )) {
                        SingleToast.show( getApplicationContext(), R.string.msg_phone_not_registered );
                    } else if (msg.equals( "E_AUTH" )) {
                        SingleToast.show( getApplicationContext(), R.string.msg_password_wrong );
                    }
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed( msg );
                dismissLoadingDialog();
            }
        } );
    }

    private void resetPassword(String userNumber) {
        // Sends mFirstPassword as the new password for the number used in the login step.
        ApiHelper.getInstance( getApplicationContext() ).userResetPassword(userNumber, mFirstPassword, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                SingleToast.show( getApplicationContext(), R.string.msg_reset_password_success, Toast.LENGTH_LONG );
                // The screen closes only after the server confirms the reset.
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError( errorInfo );
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed( msg );
            }
        } );
    }
}
