/*
 * Runs one screen for three flows, chosen from the hosting activity's intent: phone registration,
 * password reset (action "action_reset_password"), and binding a phone to a social-login account
 * (any accType other than "phone"). Control moves in two steps tracked by mStep. In the first, the
 * register button asks the server to send an SMS code, and sendSms stores the returned mSmsId.
 * Typing a 4-character code calls verifySmsCode, whose success moves mStep to the commit step, and
 * the next button press validates the password and resets it, hands off to UserInfoActivity, or
 * calls snsUserRegistration. The three text watchers keep mPhoneNumber, mSmsCode and mPassword in
 * step with the fields, and every return to the login screen goes out as an "action_go_login"
 * broadcast.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.GuideFollowFriendsActivity;
import com.valvivio.video.activity.TextActivity;
import com.valvivio.video.activity.UserInfoActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.JsonParserUtil;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.UploadThumbAsyncTask;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.utils.ValidateParam;
import com.valvivio.video.view.TimeButton;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values of mStep. In the first step the register button requests an SMS code, and in the
     * second it submits the password. Only a successful verifySmsCode moves to the second step,
     * and the phone watcher moves back to the first whenever the number becomes shorter than 11
     * characters.
     */
    private static final int STEP_GET_VERIFICATION_CODE = 1;
    private static final int STEP_COMMIT_USER_INFO = 2;

    /**
     * Tag put on a clear icon when its field holds text; onClick empties a field only when its
     * icon carries this tag.
     */
    private static final int EDIT_CLEAR_TAG = 1100;
    private static final int EDIT_VERIFY_PASS_TAG = 1200;

    private static final String KEY_COUNTRY = "country";
    private static final String KEY_PHONE = "phone";
    private View mRootView;
    private EditText mPhoneNumberEt;
    private EditText mVerificationEt;
    private EditText mPasswordEt;
    private ImageView mVerificationIv;
    private ImageView mPhoneVerifyIv;
    private ImageView mPasswordVerifyIv;

    private TimeButton mRegisterBtn;
    private View mVerificationRl;
    private View mPasswordRl;

    /**
     * "phone" means plain phone registration; any other value means a social account is binding a
     * phone, and the intent extras are then kept in mSnsUserBundle.
     */
    private String mAuthType;
    private String mPhoneNumber;
    private String mSmsCode;
    private String mPassword;
    private Bundle mSnsUserBundle;
    /**
     * Id returned by the SMS send request and required by smsVerify; while it is empty,
     * verifySmsCode refuses to contact the server.
     */
    private String mSmsId;
    /**
     * Sent with smsSend: 1 in reset-password mode and 0 in register mode, set in onCreateView.
     */
    private int mSmsType;
    private int mStep = STEP_GET_VERIFICATION_CODE;
    private boolean mIsResetPasswordMode = false;
    private static final String TAG = RegisterFragment.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * initView must run before the phone field is filled, because setText fires the phone watcher,
     * which touches mPhoneVerifyIv and mVerificationEt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);
        initView();
        Intent intent = getActivity().getIntent();
        mAuthType = intent.getStringExtra("accType");
        mPhoneNumber = intent.getStringExtra("extra_phone_number");
        if (TextUtils.isEmpty(mAuthType)) {

            mAuthType = "phone";
        }
        // The whole extras bundle is kept; snsUserRegistration later reads the social profile keys
        // from it.
        if (!mAuthType.equals("phone")) {
            mSnsUserBundle = getActivity().getIntent().getExtras();
        }
        // A non-empty number is put in the field, which fires the watcher and so also sets
        // mPhoneNumber and the check icon.
        if (TextUtils.isEmpty(mPhoneNumber)){
            mPhoneNumber = "";
        } else {
            mPhoneNumberEt.setText(mPhoneNumber);
        }
        mIsResetPasswordMode = "action_reset_password".equals(getActivity().getIntent().getAction());
        if (mIsResetPasswordMode){
            setupResetPasswordView();
            mSmsType = 1;
        } else {
            setupRegisterView();
            mSmsType = 0;
        }

        // This runs after the register or reset setup so that the bind title replaces theirs; the
        // login link keeps whatever visibility that earlier call gave it.
        if (!mAuthType.equals("phone")) {
            setupBindPhoneView();
        }

        return mRootView;
    }

    /**
     * Writes the current number back into the activity's intent, so a later onCreateView in the
     * same activity reads it back from extra_phone_number and refills the field.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().getIntent().putExtra("extra_phone_number", mPhoneNumber);
    }

    private void initView() {
        mVerificationRl = mRootView.findViewById(R.id.verification_rl);
        mPasswordRl = mRootView.findViewById(R.id.password_rl);
        mRootView.findViewById(R.id.close_iv).setOnClickListener(RegisterFragment.this);
        mRootView.findViewById(R.id.reg_login_tv).setOnClickListener(RegisterFragment.this);
        mPhoneNumberEt = (EditText) mRootView.findViewById(R.id.register_phone_et);
        mPhoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: at 11 characters the number is checked with ValidateParam and the pass
                // or fail icon is shown, and the code field is emptied, which fires its own
                // watcher with length 0. From 1 to 10 characters the clear icon and tag are shown
                // and the flow drops back to the first step. Longer input matches no branch and
                // changes nothing.
                mPhoneNumber = s.toString();
                Logger.i(TAG,"Phone Number: " + mPhoneNumber);
                if (mPhoneNumber.length() == 0) {
                    mPhoneVerifyIv.setImageDrawable(null);
                    mStep = STEP_GET_VERIFICATION_CODE;
                } else if (mPhoneNumber.length() == 11) {
                    if (ValidateParam.validatePhone(mPhoneNumber)) {
                        mPhoneVerifyIv.setImageResource(R.drawable.login_icon_test_pass);
                        mVerificationEt.setText("");
                    } else {
                        mPhoneVerifyIv.setImageResource(R.drawable.login_icon_test_fail);
                        mVerificationEt.setText("");
                    }

                } else if (mPhoneNumber.length() > 0 && mPhoneNumber.length() < 11) {
                    mPhoneVerifyIv.setImageResource(R.drawable.login_icon_edit_clear);
                    mPhoneVerifyIv.setTag(EDIT_CLEAR_TAG);
                    mStep = STEP_GET_VERIFICATION_CODE;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Puts the cursor in the phone field when the screen opens.
        mPhoneNumberEt.requestFocus();

        mPhoneVerifyIv = (ImageView) mRootView.findViewById(R.id.clear_phone_number_iv);
        mPhoneVerifyIv.setOnClickListener(RegisterFragment.this);

        mVerificationEt = (EditText) mRootView.findViewById(R.id.verification_et);
        mVerificationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the exact length 4 triggers verification, so a fifth character triggers
                // nothing. The password field is emptied and its row shown before the request goes
                // out.
                mSmsCode = s.toString();
                if (mSmsCode.length() == 0) {
                    mVerificationIv.setImageDrawable(null);
                } else if (mSmsCode.length() == 4) {//验证码输入满4位后，进行校验
                    mVerificationIv.setImageResource(R.drawable.login_icon_edit_clear);
                    mPasswordEt.setText("");
                    mPasswordRl.setVisibility(View.VISIBLE);
                    verifySmsCode();

                } else if (mSmsCode.length() > 0 && mSmsCode.length() < 4) {
                    mVerificationIv.setImageResource(R.drawable.login_icon_edit_clear);
                    mVerificationIv.setTag(EDIT_CLEAR_TAG);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mVerificationIv = (ImageView) mRootView.findViewById(R.id.clear_verification_iv);
        mVerificationIv.setOnClickListener(this);

        mPasswordEt = (EditText) mRootView.findViewById(R.id.reg_password_et);
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty password shows the clear icon and tag; length and content rules
                // are checked only when the button is pressed.
                mPassword = s.toString();
                if (mPassword.length() == 0) {
                    mPasswordVerifyIv.setImageDrawable(null);
                } else {
                    mPasswordVerifyIv.setImageResource(R.drawable.login_icon_edit_clear);
                    mPasswordVerifyIv.setTag(EDIT_CLEAR_TAG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordVerifyIv = (ImageView) mRootView.findViewById(R.id.clear_password_iv);
        mPasswordVerifyIv.setOnClickListener(this);

        mRegisterBtn = (TimeButton) mRootView.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(RegisterFragment.this);

        TextView privacy = (TextView) mRootView.findViewById(R.id.privacy);
        privacy.setOnClickListener(RegisterFragment.this);
        TextView service = (TextView) mRootView.findViewById(R.id.service);
        service.setOnClickListener(RegisterFragment.this);

    }
    /**
     * Register mode shows the statement block and the link back to login.
     */
    private void setupRegisterView() {
        ((TextView) mRootView.findViewById(R.id.reg_title_tv)).setText(R.string.register);
        mRootView.findViewById(R.id.reg_statement_ll).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.reg_login_tv).setVisibility(View.VISIBLE);
    }

    /**
     * Reset mode hides both the statement block and the login link.
     */
    private void setupResetPasswordView() {
        ((TextView) mRootView.findViewById(R.id.reg_title_tv)).setText(R.string.title_reset_password);
        mRootView.findViewById(R.id.reg_statement_ll).setVisibility(View.GONE);
        mRootView.findViewById(R.id.reg_login_tv).setVisibility(View.GONE);
    }
    /**
     * Bind mode changes the title, hides the statement block and shows the bind tip.
     */
    private void setupBindPhoneView(){
        ((TextView) mRootView.findViewById(R.id.reg_title_tv)).setText(R.string.title_bind_phone);
        mRootView.findViewById(R.id.reg_statement_ll).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tip_bind_phone_tv).setVisibility(View.VISIBLE);
    }

    /**
     * Only the clear icons get tags in this class, and they are Integers, so toString then
     * parseInt gives back 1100; untagged views get -1.
     */
    @Override
    public void onClick(View v) {
        int tag = -1;
        if (v.getTag() == null) {
            tag = -1;
        } else {
            tag = Integer.parseInt(v.getTag().toString());
        }
        switch (v.getId()) {
            // The login link and the close icon send the same broadcast, and its receiver decides
            // what is shown next.
            case R.id.reg_login_tv:
                getActivity().sendBroadcast(new Intent("action_go_login"));
                break;
            case R.id.close_iv:
                getActivity().sendBroadcast(new Intent("action_go_login"));
                break;
            case R.id.clear_phone_number_iv:
                if (tag == EDIT_CLEAR_TAG) {
                    mPhoneNumberEt.setText("");
                }
                break;
            case R.id.clear_verification_iv:
                if (tag == EDIT_CLEAR_TAG) {
                    mVerificationEt.setText("");
                }
                break;
            case R.id.clear_password_iv:
                if (tag == EDIT_CLEAR_TAG) {
                    mPasswordEt.setText("");
                }
                break;
            // One button serves both steps, branching on mStep.
            case R.id.register_btn:

                // The first step checks the number is present and passes
                // ValidateParam.validatePhone before any SMS is requested.
                if (mStep == STEP_GET_VERIFICATION_CODE) {
                    if (TextUtils.isEmpty(mPhoneNumber)) {
                        SingleToast.show(getActivity(),getString(R.string.msg_phone_number_empty));
                        return;
                    }
                    if (!ValidateParam.validatePhone(mPhoneNumber)) {
                        SingleToast.show(getActivity(),getString(R.string.msg_phone_number_invalid));
                        return;
                    }
                    sendSms();
                } else {

                    // The checks run in a fixed order: code field, phone, empty password, the
                    // validator codes 1 to 3 (each mapped to the space, Chinese or asterisk
                    // message), then a minimum of 6 characters. The first failure shows its toast
                    // and stops.
                    int type = ValidateParam.validateUserPasswords(mPassword);

                    if (TextUtils.isEmpty(mVerificationEt.getText())) {
                        SingleToast.show(getActivity(), R.string.msg_verify_code_empty);
                        return;
                    } else if (TextUtils.isEmpty(mPhoneNumber)) {
                        SingleToast.show(getActivity(),getString(R.string.msg_phone_number_empty));
                        return;
                    } else if (TextUtils.isEmpty(mPassword)) {
                        SingleToast.show(getActivity(), R.string.msg_password_empty);
                        return;
                    } else if (1 == type) {
                        SingleToast.show(getActivity(), R.string.msg_password_space);
                        return;
                    } else if (2 == type) {
                        SingleToast.show(getActivity(), R.string.msg_password_chinese);
                        return;
                    } else if (3 == type) {
                        SingleToast.show(getActivity(), R.string.msg_password_asterisk);
                        return;
                    } else if (mPassword.length() < 6) {
                        SingleToast.show(getActivity(), R.string.msg_password_length);
                        return;
                    }
                    if (mStep == STEP_COMMIT_USER_INFO) {
                        if (mIsResetPasswordMode){
                            Utils.statisticEvent(getActivity(), "reset_password");
                            // The reset sends the phone and password to the server. On success it
                            // goes back to login only while the activity is still alive, because
                            // the callback may arrive after it has finished.
                            ApiHelper.getInstance(getActivity()).userResetPassword(mPhoneNumber, mPassword, new MyRequestCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    SingleToast.show(getActivity(), R.string.msg_reset_password_success);
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().sendBroadcast(new Intent("action_go_login"));
                                    }
                                }

                                @Override
                                public void onError(String errorInfo) {
                                    super.onError(errorInfo);

                                }

                                @Override
                                public void onFailure(String msg) {
                                    NetworkUtil.handleRequestFailed(msg);
                                    SingleToast.show(getActivity(),R.string.msg_reset_password_failed);
                                }
                            });
                        } else {
                            // Plain phone registration makes no server call here. It passes
                            // authtype, the phone as token and the MD5 of the password to
                            // UserInfoActivity, then finishes this activity.
                            if (mAuthType.equals("phone")) {
                                Utils.statisticEvent(getActivity(), "register");
                                Bundle bundle = new Bundle();

                                bundle.putString("authtype", "phone");
                                bundle.putString("token", "" + mPhoneNumber);
                                String pwd = "";
                                if (!mPassword.isEmpty()) {
                                    try {
                                        pwd = Utils.getMD5(mPassword);
                                        // If MD5 is unavailable, the exception is only logged and
                                        // the password key is left out of the bundle.
                                        bundle.putString("password", pwd);
                                    } catch (NoSuchAlgorithmException e) {
                                        Logger.e(TAG,"getMD5 string failed !",e);
                                    }
                                }
                                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                                intent.putExtra("extra_is_register", true);
                                intent.putExtras(bundle);

                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // A social account completes registration here, using the profile
                                // from the intent plus the verified phone and password.
                                snsUserRegistration(mSnsUserBundle);
                            }
                        }

                    }


                }
                break;
            case R.id.privacy:
                Intent intent = new Intent(getActivity(), TextActivity.class);
                startActivity(intent);
                break;
            case R.id.service:
                Intent serviceIntent = new Intent(getActivity(), TextActivity.class);
                startActivity(serviceIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog shows while the request runs and is dismissed on every callback path.
     */
    private void sendSms() {
        showLoadingDialog("", false, true);

        // The response wraps a result-info string that is parsed again as JSON to read sms_id and
        // registered.
        ApiHelper.getInstance(getActivity()).smsSend(mPhoneNumber, mSmsType, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    String retInfo = JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result));
                    JSONObject jsonObject = JsonParserUtil.getJsonObject(retInfo);
                    mSmsId = JsonParserUtil.getString(jsonObject, "sms_id");
                    // The flag must match the mode: reset needs registered == 1 and registration
                    // needs 0. A match shows the pass icon and starts the button's countdown,
                    // while a mismatch only shows a toast. Any other value starts nothing.
                    if (1 == JsonParserUtil.getInt(jsonObject, "registered")) {
                        if (mIsResetPasswordMode) {
                            //开始计时
                            mPhoneVerifyIv.setImageResource(R.drawable.login_icon_test_pass);
                            mRegisterBtn.startTime();
                        } else {
                            SingleToast.show(getActivity(), R.string.msg_phone_registered);
                        }
                    } else if (0 ==
                            JsonParserUtil.getInt(JsonParserUtil.getJsonObject(retInfo), "registered")) {
                        if (mIsResetPasswordMode){
                            SingleToast.show(getActivity(), R.string.msg_phone_not_registered);
                        } else {
                            //开始计时
                            mPhoneVerifyIv.setImageResource(R.drawable.login_icon_test_pass);
                            mRegisterBtn.startTime();
                        }
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
                // Server error codes are mapped to toasts. The "user exists" and "user not exists"
                // codes are shown only in the mode where they block the flow.
                if (errorInfo.equals("E_SMS_INTERVAL")) {//获取验证码时间间隔过短
                    SingleToast.show(getActivity(), R.string.msg_get_sms_duration_too_short);
                } else if (errorInfo.equals("E_SMS_SERVICE")) {
                    SingleToast.show(getActivity(), R.string.msg_server_exception_retry);
                } else if (errorInfo.equals("E_USER_EXISTS")) {
                    if (!mIsResetPasswordMode) {
                        SingleToast.show(getActivity(), R.string.msg_phone_registered);
                    }
                } else if (errorInfo.equals("E_USER_NOT_EXISTS")){
                    if (mIsResetPasswordMode){
                        SingleToast.show(getActivity(), R.string.msg_phone_not_registered);
                    }
                }

            }

            @Override
            public void onFailure(String msg) {
                // On a network failure the countdown is cleared and the label reset so the user
                // can request again.
                NetworkUtil.handleRequestFailed(msg);
                dismissLoadingDialog();
                mRegisterBtn.clearTimer();
                mRegisterBtn.setText(R.string.get_verification);
            }
        });

    }

    /**
     * Returns early when Utils.isNetworkAvailable reports no network, or when no SMS has been sent
     * yet, so verifying needs a prior successful sendSms.
     */
    private void verifySmsCode() {
        if (!Utils.isNetworkAvailable(getActivity(), true)) {
            return;
        }

        if (TextUtils.isEmpty(mSmsId)) {
            SingleToast.show(getActivity(), R.string.msg_verify_failed);
            return;
        }
        // The auth type is sent with the code, and the response carries registered and conflicted
        // flags.
        ApiHelper.getInstance(getActivity()).smsVerify(mSmsId, mSmsCode,
                mAuthType, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if (!TextUtils.isEmpty(result)) {
                            String retInfo = JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result));
                            JSONObject jsonObject = JsonParserUtil.getJsonObject(retInfo);
                            mVerificationIv.setImageResource(R.drawable.login_icon_test_pass);
                            mRegisterBtn.clearTimer();
                            // Once verified, the countdown stops. A registered flag of 1 or 0 both
                            // move mStep to the commit step, with the button label set to commit
                            // or register-complete by mode. In register mode a flag of 1 shows the
                            // already-registered toast instead of a new label.
                            if (1 == JsonParserUtil.getInt(jsonObject, "registered")) {
                                if (mIsResetPasswordMode) {
                                    mRegisterBtn.setText(R.string.commit);
                                } else {
                                    SingleToast.show(getActivity(), R.string.msg_phone_registered);
                                }
                                mStep = STEP_COMMIT_USER_INFO;
                            } else if (0 ==
                                    JsonParserUtil.getInt(JsonParserUtil.getJsonObject(retInfo), "registered")) {
                                if (mIsResetPasswordMode){
                                    mRegisterBtn.setText(R.string.commit);
                                } else {
                                    mRegisterBtn.setText(R.string.register_complete);
                                }
                                mStep = STEP_COMMIT_USER_INFO;
                            }

                            // conflicted == 1 means the social account is already bound, which is
                            // reported with a toast only.
                            if (1 == JsonParserUtil.getInt(jsonObject, "conflicted")) {
                                SingleToast.show(getActivity(), R.string.msg_sns_account_have_bind);
                            } else if (0 ==
                                    JsonParserUtil.getInt(JsonParserUtil.getJsonObject(retInfo), "conflicted")) {
                            }
                        } else {
                            // An empty response body counts as a failed verification.
                            mVerificationIv.setImageResource(R.drawable.login_icon_test_fail);
                            SingleToast.show(getActivity(), R.string.msg_verify_failed);
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // The label is reset only when no countdown is running, so a running
                        // countdown keeps its timer and text.
                        if (!mRegisterBtn.isTiming()) {
                            mRegisterBtn.clearTimer();
                            mRegisterBtn.setText(R.string.get_verification);
                        }
                        mVerificationIv.setImageResource(R.drawable.login_icon_test_fail);
                        SingleToast.show(getActivity(), R.string.msg_verify_failed);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A network failure always clears the countdown and restores the
                        // request-code label.
                        mRegisterBtn.clearTimer();
                        mRegisterBtn.setText(R.string.get_verification);
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
    }

    /**
     * Reads the social profile from the bundle and registers it with the phone and password in one
     * request.
     */
    private void snsUserRegistration(Bundle snsUserBundle) {
        final String unionId = snsUserBundle.getString("unionid");
        final String refreshToken = snsUserBundle.getString("refreshtoken");
        final String accessToken = snsUserBundle.getString("accesstoken");
        final long expiresIn = snsUserBundle.getLong("expiresin");
        final String authType = snsUserBundle.getString("authtype");
        final String logoUrl = snsUserBundle.getString("headimgurl");
        final String gender = snsUserBundle.getString("sex");
        Map<String, String> params = new HashMap<String, String>();
        String birthday = snsUserBundle.getString("birthday");
        String location = snsUserBundle.getString("location");
        String signature = snsUserBundle.getString("signature");
        final String nickname = snsUserBundle.getString("nickname");
        // A nickname is required: without one a toast is shown and no request is made.
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        } else {
            SingleToast.show(getActivity(), R.string.msg_nickname_empty);
            return;
        }
        // Each of the three known auth types records its own statistics event; other types record
        // none.
        if ("weixin".equals(authType)) {
            Utils.statisticEvent(getActivity(), "register_weixin");
        } else if ("sina".equals(authType)) {
            Utils.statisticEvent(getActivity(), "register_weibo");
        } else if ("qq".equals(authType)) {
            Utils.statisticEvent(getActivity(), "register_qq");
        }

        params.put("token", unionId);
        params.put("gender", gender);

        params.put("access_token", accessToken);
        params.put("refresh_token", refreshToken);
        // The bundle holds the expiry as epoch seconds, and the request wants seconds remaining.
        // Example: expiresin 1700007200 and currentTimeMillis 1700000000000 give 1700000000
        // seconds now, so "7200" is sent.
        params.put("expires_in",
                ((expiresIn - System.currentTimeMillis() / 1000) + ""));

        params.put("phone", "" + mPhoneNumber);

        params.put("password", mPassword);

        params.put("birthday", birthday);
        params.put("location", location);
        params.put("signature", signature);
        params.put("authtype", authType);
        params.put("nickname", nickname);
        // The logo URL is sent only when present.
        if (!TextUtils.isEmpty(logoUrl)) {
            params.put("logourl", logoUrl);
        }
        // The dialog blocks further input until one of the callbacks dismisses it.
        showLoadingDialog(R.string.submit_data, false, true);
        ApiHelper.getInstance(getActivity()).userRegister(params,
                new MyRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        dismissLoadingDialog();
                        SingleToast.show(getActivity(), R.string.msg_registered_success);

                        // 本地头像文件需要在注册成功后上传
                        if (!TextUtils.isEmpty(logoUrl) && !logoUrl.startsWith("http") && new File(logoUrl).exists()){
                            // Reached only when logoUrl is a non-empty local path not starting
                            // with "http" and naming an existing file. It is decoded and uploaded
                            // with the new session id appended to the upload URL, because a local
                            // file can be uploaded only after the account exists.
                            Bitmap mPortraitBitmap = BitmapFactory.decodeFile(logoUrl);
                            UploadThumbAsyncTask uploadTask =
                                    new UploadThumbAsyncTask(null);
                            String url = ApiConstant.USER_UPLOAD_LOGO() + "sessionid=" + user
                                    .getSessionid();
                            uploadTask.execute(url, mPortraitBitmap);
                            user.setLogourl(logoUrl);
                        }
                        // The returned user is stored globally and in Preferences, and its chat
                        // credentials go to UserUtils.userLogin before the next screen opens.
                        YZBApplication.setUser(user);
                        Preferences.getInstance(getActivity()).storageUserInfo(user);
                        UserUtils.userLogin(user.getImuser(),user.getImpwd());
                        // The guide screen opens only while the activity is still alive.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            startActivity(new Intent(getActivity(), GuideFollowFriendsActivity.class));
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // "E_USER_EXISTS" first shows the registered message, and then the raw
                        // error code is shown as a toast for every error.
                        if ("E_USER_EXISTS".equals(errorInfo)) {
                            SingleToast.show(getActivity(), R.string.msg_phone_registered);
                        }
                        SingleToast.show(getActivity(), errorInfo);
                        dismissLoadingDialog();

                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        NetworkUtil.handleRequestFailed(msg);
                        SingleToast.show(getActivity(), R.string.msg_registered_errer);
                    }
                });
    }
}
