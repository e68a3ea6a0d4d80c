/*
 * Binds a phone number through three chained requests. sendSms asks for an SMS code of type 2 and
 * stores the returned sms_id. verifyAndBind checks the typed code against that id. Only if that
 * succeeds does bind send the number and the password. Both buttons share onClick, which validates
 * the phone number first. A loading dialog shown before the verify request stays up through bind
 * and is dismissed by whichever callback ends the chain.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.JsonParserUtil;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.ValidateParam;
import com.valvivio.video.view.TimeButton;
import com.valvivio.video.view.ToolBar;

/**
 * Binds a phone number to the account: SMS code (type 2), code check, then bind with a login
 * password. On success the number goes back to the caller as "extra_user_phone".
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private EditText mPasswordEt;
    private TimeButton mCodeBtn;
    /**
     * Set by a successful sendSms. While it is empty, commit is refused.
     */
    private String mSmsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle(R.string.title_bind_phone);
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneEt = (EditText) findViewById(R.id.bind_phone_et);
        mCodeEt = (EditText) findViewById(R.id.bind_code_et);
        mPasswordEt = (EditText) findViewById(R.id.bind_password_et);
        mCodeBtn = (TimeButton) findViewById(R.id.bind_get_code_btn);
        mCodeBtn.setOnClickListener(this);
        findViewById(R.id.bind_commit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is validated for both buttons, so an invalid number stops even the code
        // request.
        final String phone = mPhoneEt.getText().toString().trim();
        if (!ValidateParam.validatePhone(phone)) {
            SingleToast.show(this, R.string.msg_phone_number_invalid);
            return;
        }
        switch (v.getId()) {
            case R.id.bind_get_code_btn:
                // Taps during the countdown are ignored, so no second SMS is requested while it
                // runs.
                if (!mCodeBtn.isTiming()) {
                    sendSms(phone);
                }
                break;
            case R.id.bind_commit_btn:
                // Commit needs a code requested in this screen (mSmsId) and a typed code. A typed
                // code with no prior request is still refused.
                if (TextUtils.isEmpty(mSmsId) || TextUtils.isEmpty(mCodeEt.getText())) {
                    SingleToast.show(this, R.string.msg_verify_code_empty);
                } else if (mPasswordEt.getText().length() < 6) {
                    SingleToast.show(this, R.string.msg_password_length);
                } else {
                    verifyAndBind(phone);
                }
                break;
        }
    }

    private void sendSms(String phone) {
        ApiHelper.getInstance(this).smsSend(phone, 2, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed twice: its result info is read as a string, and that string
                // is parsed again as JSON to get sms_id.
                String retInfo = JsonParserUtil.getResultInfo(JsonParserUtil.getJsonObject(result));
                mSmsId = JsonParserUtil.getString(JsonParserUtil.getJsonObject(retInfo), "sms_id");
                // The countdown starts only after a successful send, so a failed request can be
                // retried at once.
                mCodeBtn.startTime();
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

    private void verifyAndBind(final String phone) {
        showLoadingDialog(R.string.submit_data, false, true);
        ApiHelper.getInstance(this).smsVerify(mSmsId, mCodeEt.getText().toString(), "phone", new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The loading dialog is not dismissed here; it stays up through the bind request.
                bind(phone);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
                // The server's error text is replaced by a fixed verify-failed message.
                SingleToast.show(getApplicationContext(), R.string.msg_verify_failed);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    private void bind(final String phone) {
        ApiHelper.getInstance(this).bindPhone(phone, mPasswordEt.getText().toString(), new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                // The countdown is cleared before the screen finishes.
                mCodeBtn.clearTimer();
                // The caller receives RESULT_OK with the bound number under "extra_user_phone".
                setResult(RESULT_OK, new Intent().putExtra("extra_user_phone", phone));
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
                SingleToast.show(getApplicationContext(), errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
}
