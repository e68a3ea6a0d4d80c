package com.valvivio.video.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.utils.DialogUtil;

import java.lang.ref.WeakReference;

/**
 * Base of the screens: the call socket (CallBaseActivity), the heartbeat while screens are open,
 * the back arrow, the loading dialog, the input method and a handler that calls handleMessage.
 */
public class BaseActivity extends CallBaseActivity {

    protected Activity mthis;

    /**
     * Set by the activities that host the app's fragment pages (home, login): the roots, which
     * get no back arrow.
     */
    protected boolean mIsFragmentActivity = false;

    /**
     * Set before onCreate to give the status bar the action bar's colour.
     */
    protected boolean mIsActionBarColorStatusBar = false;

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mthis = this;
        super.onCreate(savedInstanceState);
        YZBApplication.pushActivity(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !mIsFragmentActivity) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (mIsActionBarColorStatusBar) {
            TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
                getWindow().setStatusBarColor(value.data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        YZBApplication.popActivity();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Shows the loading dialog with the message; the flags say whether a touch outside and the
     * back key close it.
     */
    protected void showLoadingDialog(String msg, boolean cancelOnTouchOutside, boolean cancelable) {
        dismissLoadingDialog();
        mLoadingDialog = DialogUtil.getProcessDialog(this, msg, cancelable, cancelOnTouchOutside);
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    protected void showLoadingDialog(int msgRes, boolean cancelOnTouchOutside, boolean cancelable) {
        showLoadingDialog(getString(msgRes), cancelOnTouchOutside, cancelable);
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    protected void hideInputMethod() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void showInputMethod(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Messages sent to a MyHandler of this activity.
     */
    protected void handleMessage(Message msg) {
    }

    /**
     * Hands its messages to the activity's handleMessage, while the activity is alive.
     */
    protected static class MyHandler<T extends BaseActivity> extends Handler {
        private final WeakReference<T> mActivity;

        public MyHandler(T activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            T activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.handleMessage(msg);
            }
        }
    }
}
