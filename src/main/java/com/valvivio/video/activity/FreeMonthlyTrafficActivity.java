/*
 * Runs a two-step phone sign-up screen for a free monthly traffic offer: the user enters a phone
 * number, requests an SMS code, then types the code to have it checked by the server. Two text
 * watchers copy the fields into mPhoneNumber and mSmsCode and switch the clear icons and step.
 * sendSms stores the sms_id that verifySmsCode later needs, so a code can only pass after a
 * successful send. mStep, shared by the watchers, the callbacks and the click handler, decides
 * whether the register button requests a code.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.JsonParserUtil;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.ValidateParam;

public class FreeMonthlyTrafficActivity extends BaseActivity {
    private static final String TAG = FriendsUserInfoActivity.class.getSimpleName();

    /**
     * Tag stored on a clear icon while it shows the edit-clear drawable; the click handler parses
     * the view tag and compares it with this value before emptying a field.
     */
    private static final int EDIT_CLEAR_TAG = 1100;

    /**
     * mStep starts at 0, the int default, so the register button does nothing until an edit to the
     * phone field sets step 1.
     */
    private static final int STEP_GET_VERIFICATION_CODE = 1;
    private static final int STEP_COMMIT_USER_INFO = 2;

    private ImageView mPhoneVerifyIv;
    private EditText mPhoneNumberEt;

    private ImageView mVerificationIv;
    private EditText mVerificationEt;

    private String mPhoneNumber;
    private String mSmsCode;
    /**
     * Filled only by a successful sendSms; verifySmsCode refuses to run while it is empty.
     */
    private String mSmsId;
    private int mStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_monthly_traffic);
        setTitle(R.string.free_traffic_monthly);
        findViewById(R.id.register_btn).setOnClickListener(mOnClickListener);

        mPhoneNumberEt = (EditText) findViewById(R.id.register_phone_et);
        mPhoneVerifyIv = (ImageView) findViewById(R.id.clear_phone_number_iv);
        mPhoneVerifyIv.setOnClickListener(mOnClickListener);

        mVerificationEt = (EditText) findViewById(R.id.verification_et);
        mVerificationIv = (ImageView) findViewById(R.id.clear_verification_iv);
        mVerificationIv.setOnClickListener(mOnClickListener);

        mPhoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneNumber = s.toString();
                Logger.i(TAG, "Phone Number: " + mPhoneNumber);

                // Icon state follows length: empty hides the icon and resets the step, 11
                // characters validates, 1 to 10 shows a tagged clear icon. Example: "138" has
                // length 3, so the clear icon appears and step becomes 1.
                if (mPhoneNumber.length() == 0) {
                    mPhoneVerifyIv.setImageDrawable(null);
                    mStep = STEP_GET_VERIFICATION_CODE;
                } else if (mPhoneNumber.length() == 11) {
                    boolean isValidPhone = ValidateParam.validatePhone(mPhoneNumber);

                    if (isValidPhone) {
                        mPhoneVerifyIv.setImageResource(R.drawable.login_icon_test_pass);

                        // A valid full number discards any code typed for an earlier number. The
                        // phone icon's tag is left as set at shorter lengths, so tapping the pass
                        // icon still clears the number.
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
        mPhoneNumberEt.requestFocus();

        mVerificationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSmsCode = s.toString();

                if (mSmsCode.length() == 0) {
                    mVerificationIv.setImageDrawable(null);
                } else if (mSmsCode.length() == 4) {
                    verifySmsCode();
                } else if (mSmsCode.length() > 0 && mSmsCode.length() <= 4) {
                    mVerificationIv.setImageResource(R.drawable.login_icon_edit_clear);
                    mVerificationIv.setTag(EDIT_CLEAR_TAG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void verifySmsCode() {
        // Without an sms_id from an earlier send there is nothing to verify against, so only the
        // failure toast is shown.
        if (TextUtils.isEmpty(mSmsId)) {
            SingleToast.show(getApplicationContext(), R.string.msg_verify_failed);
            return;
        }
        ApiHelper.getInstance(this).smsVerify(mSmsId, mSmsCode, "phone", new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mVerificationIv.setImageResource(R.drawable.login_icon_test_pass);
                // In step 2 the register click handler, which acts only in step 1, no longer
                // requests codes.
                mStep = STEP_COMMIT_USER_INFO;
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                mVerificationIv.setImageResource(R.drawable.login_icon_test_fail);
                SingleToast.show(getApplicationContext(), R.string.msg_verify_failed);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    private void sendSms() {
        // Each of the three callbacks below dismisses this dialog, so it closes on success, server
        // error and request failure alike.
        showLoadingDialog("", false, true);
        ApiHelper.getInstance(this).smsSend(mPhoneNumber, ApiConstant.VALUE_SMS_TYPE_REGISTER, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                // The response is parsed in two stages: the result info is pulled from the outer
                // JSON, then parsed again to read sms_id.
                String retInfo = JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result));
                mSmsId = JsonParserUtil.getString(JsonParserUtil.getJsonObject(retInfo), "sms_id");
            }

            @Override
            public void onError(String errorInfo) {
                // Error codes other than the two checked here get only the base callback's
                // handling and no toast.
                super.onError(errorInfo);
                dismissLoadingDialog();
                if (errorInfo.equals("E_SMS_INTERVAL")) {//获取验证码时间间隔过短
                    SingleToast.show(getApplicationContext(), R.string.msg_get_sms_duration_too_short);
                } else if (errorInfo.equals("E_SMS_SERVICE")) {
                    SingleToast.show(getApplicationContext(), R.string.msg_server_exception_retry);
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_phone_number_iv: {
                    // Break, not return, so the tag check after the switch runs and empties the
                    // phone field when the icon carries the clear tag.
                    break;
                }

                case R.id.clear_verification_iv: {
                    if (Integer.parseInt(v.getTag().toString()) == EDIT_CLEAR_TAG) {
                        mVerificationEt.setText("");
                    }
                    // Return skips the trailing tag check, so clearing the code never also clears
                    // the phone number.
                    return;
                }

                case R.id.register_btn: {
                    // Only step 1 requests a code; in step 0 or step 2 the click has no effect.
                    if (mStep == STEP_GET_VERIFICATION_CODE) {
                        if (TextUtils.isEmpty(mPhoneNumber)) {
                            SingleToast.show(getApplicationContext(), getString(R.string.msg_phone_number_empty));
                            break;
                        }

                        if (!ValidateParam.validatePhone(mPhoneNumber)) {
                            SingleToast.show(getApplicationContext(), getString(R.string.msg_phone_number_invalid));
                            break;
                        }

                        sendSms();
                    }
                    break;
                }

                default:
                    // Other views leave before the tag check.
                    return;
            }

            // Clears the phone number when the clicked view carries the clear tag
            if (v.getTag() != null && Integer.parseInt(v.getTag().toString()) == EDIT_CLEAR_TAG) {
                // Emptying the field fires the phone watcher's length-zero branch, which hides the
                // icon and resets the step to 1.
                mPhoneNumberEt.setText("");
            }
        }
    };
}
