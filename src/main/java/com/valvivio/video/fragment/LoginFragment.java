/*
 * Builds the phone-and-password login screen and sends the entered credentials to
 * ApiHelper.userLoginByPhone. Each input has a clear icon that shows only while its field holds
 * text, and the phone field starts with the number saved under "login_phone_number". On success
 * the IM login runs, the user is stored in Preferences and YZBApplication, and HomeTabActivity
 * replaces the hosting activity. The close icon opens a dialog that chooses between two
 * server-configuration screens. The offline button opens OfflineLiveActivity1 without logging in.
 */
package com.valvivio.video.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.activity.ServerConfigActivity;
import com.valvivio.video.activity.ServerConfigSpareActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.offline.OfflineLiveActivity1;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.utils.VersionUtils;
import com.valvivio.video.view.MyDialog;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private EditText mUserNameEt;
    private EditText mPasswordEt;
    /**
     * Created on the first call to showConfirmDialog and then reused, so its listeners and the
     * selection carry over from one opening to the next.
     */
    private Dialog confirmDialog;
    private boolean isChecked_1;
    private boolean isChecked_2;
    /**
     * 0 opens ServerConfigActivity and 1 opens ServerConfigSpareActivity on confirm; it starts at
     * 0.
     */
    private int serverflag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        ImageView clearPhoneNumberIv = (ImageView) view.findViewById(R.id.clear_phone_number_iv);
        ImageView clearPasswordIv = (ImageView) view.findViewById(R.id.clear_password_iv);

        view.findViewById(R.id.close_iv).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.offline_login_btn).setOnClickListener(this);
        clearPhoneNumberIv.setOnClickListener(this);
        clearPasswordIv.setOnClickListener(this);

        mUserNameEt = (EditText) view.findViewById(R.id.user_name_et);
        mPasswordEt = (EditText) view.findViewById(R.id.password_et);
        // The TextWatcher is attached only after this prefill, so it never sees the saved number,
        // and the clear icon for a prefilled field is shown by hand just below.
        mUserNameEt.setText(Preferences.getInstance(getActivity()).getString("login_phone_number", ""));
        if (!mUserNameEt.getText().toString().isEmpty()) {
            clearPhoneNumberIv.setImageResource(R.drawable.login_icon_edit_clear);
            clearPhoneNumberIv.setVisibility(View.VISIBLE);
        }
        mUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any length other than zero shows the icon, so the icon hides exactly when the
                // field becomes empty.
                if (charSequence.length() > 0) {
                    clearPhoneNumberIv.setVisibility(View.VISIBLE);
                } else if (charSequence.length() == 0) {
                    clearPhoneNumberIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focus starts on the phone field, whether or not it was prefilled.
        mUserNameEt.requestFocus();
        return view;
    }

    private void showConfirmDialog() {
        // The views and listeners are wired only on the first call; later calls just show the same
        // dialog again.
        if (confirmDialog == null) {
            confirmDialog = new MyDialog(getActivity(), R.style.mydialog_style, R.layout.mydialog);
            confirmDialog.setCanceledOnTouchOutside(false);// 触屏外面不消失
            confirmDialog.show();
            // Hiding ll_1 and showing ll_2 makes the shared dialog layout show the server chooser.
            confirmDialog.findViewById(R.id.ll_1).setVisibility(View.GONE);
            confirmDialog.findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
            ((TextView) confirmDialog.findViewById(R.id.please_choose)).setText("请选择");
            TextView server_main = (TextView) confirmDialog.findViewById(R.id.server_main);
            final CheckBox radio_btn_1 = (CheckBox) confirmDialog.findViewById(R.id.radio_btn_1);
            TextView server_prepare = (TextView) confirmDialog.findViewById(R.id.server_prepare);
            final CheckBox radio_btn_2 = (CheckBox) confirmDialog.findViewById(R.id.radio_btn_2);
            Button cancle = (Button) confirmDialog.findViewById(R.id.cancle);
            Button confirm = (Button) confirmDialog.findViewById(R.id.confirm);
            // Each handler repaints both boxes so that the pair looks like a radio group, and it
            // sets serverflag on every change of its own box, whether to checked or unchecked.
            radio_btn_1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isChecked_1 = isChecked;
                    serverflag = 0;
                    radio_btn_1.setBackgroundResource(R.drawable.have_choose);
                    radio_btn_2.setBackgroundResource(R.drawable.no_choose);
                }
            });
            radio_btn_2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isChecked_2 = isChecked;
                    serverflag = 1;
                    radio_btn_1.setBackgroundResource(R.drawable.no_choose);
                    radio_btn_2.setBackgroundResource(R.drawable.have_choose);
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If neither box was touched, serverflag is still 0 and the main server screen
                    // opens; the dialog is dismissed in either case.
                    if (serverflag == 0) {
                        startActivity(new Intent(getActivity(), ServerConfigActivity.class));
                    }
                    if (serverflag == 1) {
                        startActivity(new Intent(getActivity(), ServerConfigSpareActivity.class));
                    }
                    confirmDialog.dismiss();
                }
            });


        } else {
            confirmDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view, because every button in this layout shares
        // this one listener.
        switch (view.getId()) {
            case R.id.close_iv:
                showConfirmDialog();
                break;
            case R.id.clear_phone_number_iv:
                mUserNameEt.setText("");
                mUserNameEt.requestFocus();
                break;
            case R.id.clear_password_iv:
                mPasswordEt.setText("");
                mPasswordEt.requestFocus();
                break;
            case R.id.offline_login_btn:
                startActivity(new Intent(getActivity(), OfflineLiveActivity1.class));
                break;
            case R.id.login_btn:
                // An empty phone or password shows a prompt and leaves the switch before any
                // event, loading dialog or request.
                if (mUserNameEt.getText().toString().isEmpty()) {
                    SingleToast.show(getActivity(), R.string.prompt_username_input, 1);
                    break;
                }

                if (mPasswordEt.getText().toString().isEmpty()) {
                    SingleToast.show(getActivity(), R.string.prompt_password_input, 1);
                    break;
                }
                Utils.statisticEvent(getActivity(), "login");

                // The callbacks below dismiss this dialog once the request ends.
                showLoadingDialog(R.string.loading_data, false, true);
                ApiHelper.getInstance(getActivity()).userLoginByPhone(mUserNameEt.getText().toString(),
                        mPasswordEt.getText().toString(), VersionUtils.getVersion(getActivity()), new MyRequestCallBack<User>() {
                            @Override
                            public void onSuccess(User user) {
                                // getActivity() is null after the fragment detaches, so a late
                                // response does nothing except dismiss the dialog.
                                if (user != null && getActivity() != null) {
                                    // A password equal to the phone number still logs in, but the
                                    // user gets a warning to change it.
                                    if (mUserNameEt.getText().toString().equals(mPasswordEt.getText().toString())) {
                                        SingleToast.show(getActivity(), R.string.msg_need_to_change_password, 1);
                                    }
                                    // IM login and storing the user happen before HomeTabActivity
                                    // starts, and finish() then takes the login screen off the
                                    // back stack so that Back does not return to it.
                                    UserUtils.userLogin(user.getImuser(), user.getImpwd());
                                    Preferences.getInstance(getActivity()).storageUserInfo(user);
                                    startActivity(new Intent(getActivity(), HomeTabActivity.class));
                                    YZBApplication.setUser(user);
                                    getActivity().finish();
                                }
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onError(String errorInfo) {
                                super.onError(errorInfo);
                                Logger.d(TAG, "onError, errorInfo: " + errorInfo);
                                if (getActivity() != null) {
                                    // Only E_USER_NOT_EXISTS and E_AUTH get their own message
                                    // here, and any other code shows no message from this method.
                                    if ("E_USER_NOT_EXISTS".equals(errorInfo)) {
                                        SingleToast.show(getActivity(), R.string.msg_phone_not_registered);
                                    } else if (errorInfo.equals("E_AUTH")) {
                                        SingleToast.show(getActivity(), R.string.msg_password_wrong);
                                    }

                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                // A network-level failure always ends with the generic
                                // login-failed message and the loading dialog dismissed.
                                NetworkUtil.handleRequestFailed(msg);
                                SingleToast.show(getActivity(), R.string.msg_login_failed);
                                dismissLoadingDialog();
                            }
                        });
                break;

        }

    }
}
