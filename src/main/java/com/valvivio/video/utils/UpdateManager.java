/*
 * Checks a server for a newer app build and, when one is found, shows a dialog whose download
 * action opens the returned URL through an ACTION_VIEW intent. checkUpdateInfo prompts on any
 * non-null result. checkVersionUpdate prompts only when upgrade finds the server's dotted version
 * name numerically higher than the installed one. Both callbacks store the URL in mDownloadApkUrl,
 * and the download runnable later reads it from there. A handler bound to the constructing thread
 * turns progress and completion messages into progress-bar updates or a launch of the package
 * installer for the APK saved under SAVE_FILE_NAME.
 */
package com.valvivio.video.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.UpdateInfoEntity;
import com.valvivio.video.bean.VersionInfo;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;

import java.io.File;
import java.lang.ref.SoftReference;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();
    /**
     * Context used for API calls, dialogs, resources, toasts and starting activities.
     */
    private Context mContext;

    // 返回的安装包url
    private String mDownloadApkUrl;
    // 进度条与通知ui刷新的handler和msg常量
    private ProgressBar mProgress;

    /**
     * Holds only the dialog built by showNoticeDialog; the upgrade dialog is local, so getDialog
     * returns null until checkUpdateInfo has shown its notice.
     */
    private Dialog mDialog;

    /**
     * Message codes dispatched by MyHandler.handleMessage.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_COMPLETE = 2;

    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private boolean interceptFlag = false;
    // 升级保存路径
    private static final String SAVE_PATH = Utils.CACHE_DOWNLOAD_DIR;
    // 升级保存名称
    private static final String SAVE_FILE_NAME = SAVE_PATH + "/valvivio.apk";

    /**
     * Value copied into mProgress when MSG_UPDATE_PROGRESS is handled.
     */
    private int progress;
    private Handler mHandler;

    private static UpdateManager mInstance;

    private UpdateManager(Context context) {
        this.mContext = context;
        mHandler = new MyHandler(this);
    }

    /**
     * Every call builds a new manager for the given context and overwrites mInstance, so no
     * manager is reused between calls.
     */
    public static UpdateManager getInstance(Context context) {
        mInstance = new UpdateManager(context);
        return mInstance;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo() {
        // Unlike checkVersionUpdate, no version comparison is made here: any non-null result shows
        // the notice dialog.
        ApiHelper.getInstance(mContext).checkUpdate("1", new MyRequestCallBack<UpdateInfoEntity>() {
            @Override
            public void onSuccess(UpdateInfoEntity result) {
                Logger.d(TAG, "result : " + result);
                if (result != null) {
                    showNoticeDialog();
                    // Assigned after the dialog is shown; the runnable reads it only once the user
                    // presses download.
                    mDownloadApkUrl = result.getUpdate_url();
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(mContext, errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    /**
     * 检测版本更新
     */
    public void checkVersionUpdate(final boolean isAlert){
        ApiHelper.getInstance(mContext).getVersionInfo(new MyRequestCallBack<VersionInfo>() {

            @Override
            public void onSuccess(VersionInfo versionInfo) {
                // A null result, or a server version equal to or older than the installed one,
                // falls through to the else branch.
                if(null != versionInfo && upgrade(versionInfo.getVersion_name())){
                    showUpgradeDialog(versionInfo);
                    mDownloadApkUrl = versionInfo.getVersion_url();
                }else {
                    // With isAlert false, the up-to-date case shows nothing.
                    if(isAlert){
                        SingleToast.show(mContext, R.string.msg_version_is_the_latest);
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(mContext, errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                // Transport failures go to NetworkUtil, while server-reported errors in onError
                // are toasted.
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }


    /**
     * 显示新版本对话框
     */
    private void showUpgradeDialog(VersionInfo info){
        final Dialog dialog = new Dialog(mContext, R.style.normal_dialog);

        Window win=dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        // The 100-pixel side padding combined with MATCH_PARENT width keeps the dialog inset from
        // the screen edges.
        win.getDecorView().setPadding(100, 0, 100, 0);
        WindowManager.LayoutParams lp=win.getAttributes();
        lp.width= WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        dialog.setContentView(R.layout.dialog_find_new_version);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();

        TextView newVersionTv = (TextView) dialog.findViewById(R.id.tv_new_version);
        TextView updateContentTv = (TextView) dialog.findViewById(R.id.tv_update_content);
        Button laterBtn = (Button) dialog.findViewById(R.id.btn_update_later);
        Button nowBtn = (Button) dialog.findViewById(R.id.btn_update_now);

        // Each format string takes one argument: the version name, then the change description.
        newVersionTv.setText(String.format(mContext.getResources().getString(R.string.new_version), info.getVersion_name()));
        updateContentTv.setText(String.format(mContext.getResources().getString(R.string.update_content), info.getVersion_content()));

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        nowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showDownloadDialog();
            }
        });
        // version_type must be a decimal integer string, or parseInt throws NumberFormatException.
        // Any nonzero value hides the later button, and because the dialog is not cancelable,
        // update now becomes the only way out; 0 keeps both buttons.
        int type = Integer.parseInt(info.getVersion_type());
        if(type != 0){
            laterBtn.setVisibility(View.GONE);
        }
    }

    public Dialog getDialog(){
        return mDialog;
    }


    /**
     * 显示软件更新对话框
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        downloadApk();
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so getInstance
     * must run on a thread that has one, such as the main thread. The soft reference keeps queued
     * messages from holding the manager strongly, and a message is dropped if the reference has
     * been cleared.
     */
    private static class MyHandler extends Handler {
        private SoftReference<UpdateManager> softReference;

        public MyHandler(UpdateManager updateManager) {
            softReference = new SoftReference<UpdateManager>(updateManager);
        }
        @Override
        public void handleMessage(Message msg) {
            UpdateManager updateManager = softReference.get();
            if(updateManager == null){
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:// 更新进度
                    // Pushes the progress field into the progress bar on the handler's thread.
                    updateManager.mProgress.setProgress(updateManager.progress);
                    break;
                case MSG_DOWNLOAD_COMPLETE:// 下载完毕，开始安装
                    updateManager.installApk();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 下载apk
     */
    private void downloadApk() {
        // A new thread is started on each call, and the runnable runs on that thread.
        Thread downLoadThread = new Thread(mDownloadApkRunnable);
        downLoadThread.start();
    }

    /**
     * 下载线程
     */
    private Runnable mDownloadApkRunnable = new Runnable() {
        @Override
        public void run() {
            // 直接跳转浏览器下载
            Intent intent = new Intent();

            intent.setAction("android.intent.action.VIEW");
            // The intent goes to whichever app handles VIEW for this URL, typically a browser, so
            // the download happens outside this class and nothing is written to SAVE_FILE_NAME
            // here.
            Uri content_url = Uri.parse(mDownloadApkUrl);
            intent.setData(content_url);

            mContext.startActivity(intent);
        }


    };


    /**
     * 安装APK
     */
    private void installApk() {
        File apkFile = new File(SAVE_FILE_NAME);
        // Returns silently when nothing has been saved at SAVE_FILE_NAME.
        if (!apkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * APK版本升级比较
     *
     */
    private boolean upgrade(String newVersion){
        // Compares the two versions segment by segment from the left and stops at the first
        // difference; equal versions return false. Segments compare as numbers, so new "1.2.10"
        // against current "1.2.9" finds 10 > 9 and returns true.
        boolean isUpgrade = false;

        String currentVersion = VersionUtils.getVersion(mContext);

        // An empty new or current version never counts as an upgrade.
        if(TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(currentVersion)){
            return false;
        }

        int[] currentVersionNum = getNums(currentVersion);
        int[] newVersionNum = getNums(newVersion);

        // Only the new version's segments are walked, so extra current segments are ignored: new
        // "1.2" against current "1.2.1" matches on both segments and returns false. New "1.2.1"
        // against current "1.2" compares 1 with the implied 0 and returns true.
        for(int i=0; i<newVersionNum.length; i++){
            // 当前版本段数较少时，缺少的段按0比较
            int currentNum = i < currentVersionNum.length ? currentVersionNum[i] : 0;
            if(newVersionNum[i] > currentNum ){
                isUpgrade = true;
                break;
            }else if(newVersionNum[i] < currentNum){
                isUpgrade = false;
                break;
            }
        }
        return isUpgrade;
    }

    /**
     * Splits on literal dots and parses each piece as an int, so "1.2.3" becomes [1, 2, 3]. A
     * non-numeric or empty inner segment, as in "1..2", throws NumberFormatException, while split
     * drops trailing empty pieces, so "1.2." gives [1, 2].
     */
    private int[] getNums(String version){
        String[] strs = version.split("\\.");
        int[] nums = new int[strs.length];

        for(int j=0; j<nums.length; j++){
            nums[j] = Integer.parseInt(strs[j]);
        }
        return nums;
    }
}
