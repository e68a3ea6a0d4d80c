package com.valvivio.video.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.valvivio.video.utils.DialogUtil;

/**
 * Base of the app's fragments: the loading dialog.
 */
public class BaseFragment extends Fragment {

    private Dialog mLoadingDialog;

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Shows the loading dialog with the message; the flags say whether a touch outside and the
     * back key close it.
     */
    protected void showLoadingDialog(String msg, boolean cancelOnTouchOutside, boolean cancelable) {
        dismissLoadingDialog();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingDialog = DialogUtil.getProcessDialog(getActivity(), msg, cancelable, cancelOnTouchOutside);
        mLoadingDialog.show();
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
}
