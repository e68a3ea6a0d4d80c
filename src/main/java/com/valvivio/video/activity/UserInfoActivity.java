/*
 * One profile form serves two flows, and onCreate chooses between them with mIsRegister. Tapping
 * the logo opens an image picker. The decoded picture is kept in mLogoBitmap until the form is
 * submitted. The commit button checks the nickname and calls register or editInfo. register sends
 * the form with the intent's account extras, then stores the new user, logs in to IM and starts
 * the logo upload in the background. editInfo saves the text fields and then uploads a picked
 * logo. Every path of that upload ends in done, which refreshes the cached user before the screen
 * closes.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.UploadThumbAsyncTask;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.ToolBar;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Profile form. With "extra_is_register" true it completes a phone registration (authtype, token
 * and the MD5 password come from RegisterFragment) and goes on to GuideFollowFriendsActivity;
 * otherwise it edits the logged-in user's profile, prefilled from TabMyFragment's bundle.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Lets onActivityResult tell the image picker's reply apart.
     */
    private static final int REQUEST_CODE_IMAGE = 1;

    private ImageView mLogoIv;
    private EditText mNicknameEt;
    private RadioButton mMaleRb;
    private RadioButton mFemaleRb;
    private EditText mBirthdayEt;
    private EditText mLocationEt;
    private EditText mSignatureEt;

    private boolean mIsRegister;
    /**
     * Null until a picture is decoded; both submit paths upload a logo only when it is set.
     */
    private Bitmap mLogoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // A missing extra means edit mode.
        mIsRegister = getIntent().getBooleanExtra("extra_is_register", false);

        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle(mIsRegister ? "完善资料" : "编辑资料");
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLogoIv = (ImageView) findViewById(R.id.user_logo_iv);
        mNicknameEt = (EditText) findViewById(R.id.user_nickname_et);
        mMaleRb = (RadioButton) findViewById(R.id.user_male_rb);
        mFemaleRb = (RadioButton) findViewById(R.id.user_female_rb);
        mBirthdayEt = (EditText) findViewById(R.id.user_birthday_et);
        mLocationEt = (EditText) findViewById(R.id.user_location_et);
        mSignatureEt = (EditText) findViewById(R.id.user_signature_et);
        mLogoIv.setOnClickListener(this);
        findViewById(R.id.user_info_commit_btn).setOnClickListener(this);

        // Edit mode prefills from the intent extras, so its caller has to pass the profile bundle.
        if (!mIsRegister) {
            Bundle extras = getIntent().getExtras();
            mNicknameEt.setText(extras.getString("nickname"));
            mBirthdayEt.setText(extras.getString("birthday"));
            mLocationEt.setText(extras.getString("city"));
            mSignatureEt.setText(extras.getString("description"));
            String logoUrl = extras.getString("headimgurl");
            if (!TextUtils.isEmpty(logoUrl)) {
                Utils.getBitmapUtils(this).display(mLogoIv, logoUrl);
            }
            // Any sex other than "male", including a missing one, selects female.
            if ("male".equals(extras.getString("sex"))) {
                mMaleRb.setChecked(true);
            } else {
                mFemaleRb.setChecked(true);
            }
        } else {
            // A new registration starts with male selected.
            mMaleRb.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_logo_iv:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_CODE_IMAGE);
                break;
            case R.id.user_info_commit_btn:
                // The nickname is trimmed, so one made only of spaces counts as empty; the other
                // fields may be left blank.
                if (TextUtils.isEmpty(mNicknameEt.getText().toString().trim())) {
                    SingleToast.show(this, R.string.msg_nickname_empty);
                    return;
                }
                if (mIsRegister) {
                    register();
                } else {
                    editInfo();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request, a cancelled pick or a reply without a Uri is ignored.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode; mLogoBitmap then stays
                // null, so no upload follows and the image view is cleared.
                mLogoBitmap = BitmapFactory.decodeStream(in);
                in.close();
                mLogoIv.setImageBitmap(mLogoBitmap);
            } catch (Exception e) {
                // A read error is only logged, and the previously picked picture, if any, is kept.
                Logger.e(TAG, "read logo failed", e);
            }
        }
    }

    private String getGender() {
        // The same "male"/"female" values that onCreate reads from the "sex" extra.
        return mMaleRb.isChecked() ? "male" : "female";
    }

    private void register() {
        Bundle extras = getIntent().getExtras();
        Map<String, String> params = new HashMap<String, String>();
        // The token extra is sent twice, once as token and once as phone.
        params.put("authtype", extras.getString("authtype"));
        params.put("token", extras.getString("token"));
        params.put("phone", extras.getString("token"));
        params.put("password", extras.getString("password"));
        params.put("nickname", mNicknameEt.getText().toString().trim());
        params.put("gender", getGender());
        // Birthday, location and signature are sent untrimmed and may be empty strings.
        params.put("birthday", mBirthdayEt.getText().toString());
        params.put("location", mLocationEt.getText().toString());
        params.put("signature", mSignatureEt.getText().toString());
        showLoadingDialog(R.string.submit_data, false, true);
        ApiHelper.getInstance(this).userRegister(params, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                dismissLoadingDialog();
                // A null user only closes the dialog, and the form stays open.
                if (user == null) {
                    return;
                }
                SingleToast.show(getApplicationContext(), R.string.msg_registered_success);
                // The upload gets a null listener, so its outcome is not awaited; sessionid is
                // appended directly to the address from USER_UPLOAD_LOGO().
                if (mLogoBitmap != null) {
                    new UploadThumbAsyncTask(null).execute(ApiConstant.USER_UPLOAD_LOGO() + "sessionid=" + user.getSessionid(), mLogoBitmap);
                }
                // The user is set app-wide, stored, and logged in to IM before the guide screen
                // opens; finish removes the form from the back stack.
                YZBApplication.setUser(user);
                Preferences.getInstance(getApplicationContext()).storageUserInfo(user);
                UserUtils.userLogin(user.getImuser(), user.getImpwd());
                startActivity(new Intent(UserInfoActivity.this, GuideFollowFriendsActivity.class));
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
                // E_USER_EXISTS is turned into the phone-already-registered message; other error
                // codes are shown as they come.
                if ("E_USER_EXISTS".equals(errorInfo)) {
                    SingleToast.show(getApplicationContext(), R.string.msg_phone_registered);
                } else {
                    SingleToast.show(getApplicationContext(), errorInfo);
                }
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                NetworkUtil.handleRequestFailed(msg);
                SingleToast.show(getApplicationContext(), R.string.msg_registered_errer);
            }
        });
    }

    private void editInfo() {
        showLoadingDialog(R.string.submit_data, false, true);
        // Arguments go in the order nickname, birthday, location, gender, signature.
        ApiHelper.getInstance(this).userEditInfo(mNicknameEt.getText().toString().trim(), mBirthdayEt.getText().toString(),
                mLocationEt.getText().toString(), getGender(), mSignatureEt.getText().toString(), new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (mLogoBitmap != null) {
                            // The logged-in user's stored session id authorizes the upload.
                            String url = ApiConstant.USER_UPLOAD_LOGO() + "sessionid=" + Preferences.getInstance(getApplicationContext()).getSessionId();
                            new UploadThumbAsyncTask(new UploadThumbAsyncTask.UploadListener() {
                                @Override
                                public void uploadSuccess() {
                                    done();
                                }

                                @Override
                                public void uploadFailed() {
                                    // The text fields are already saved, so a failed upload only
                                    // shows a toast and still goes on to done.
                                    SingleToast.show(getApplicationContext(), R.string.request_failed);
                                    done();
                                }
                            }).execute(url, mLogoBitmap);
                        } else {
                            done();
                        }
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // Errors close the dialog but keep the form open for another try.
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

    /**
     * The "my" tab shows the cached user, so it is fetched again before the screen closes.
     */
    private void done() {
        // The loading dialog opened by editInfo stays up until this refresh answers; each of the
        // three outcomes then closes the screen.
        ApiHelper.getInstance(this).getUserInfo(Preferences.getInstance(this).getUserNumber(), new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                // A null user leaves the previously cached one in place.
                if (user != null) {
                    YZBApplication.setUser(user);
                }
                dismissLoadingDialog();
                finish();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
                finish();
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                dismissLoadingDialog();
                finish();
            }
        });
    }
}
