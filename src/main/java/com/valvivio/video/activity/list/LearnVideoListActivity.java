/*
 * Shows a paged list of learning videos and lets the user open, retitle, remove or re-thumbnail
 * one of them. Each page comes from ApiHelper into mVideos, the list handed to the adapter, and
 * every change to that list is followed by notifyDataSetChanged. Tapping a row starts
 * PlayerActivity with the video id and the type "learn". Title editing, removal and the thumbnail
 * upload all act on mSelectVideo and dereference it, so it must be set before any of them runs. A
 * new thumbnail arrives in steps through onActivityResult: a gallery pick or camera capture starts
 * a crop, and the crop result is uploaded by UploadThumbAsyncTask.
 */
package com.valvivio.video.activity.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.MyLearnVideoAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.LearnVideoEntity;
import com.valvivio.video.bean.LearnVideoEntityArray;
import com.valvivio.video.bean.User;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.UploadThumbAsyncTask;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LearnVideoListActivity extends BaseListActivity {

    /**
     * Request codes that tell the results apart in onActivityResult; the gallery and camera
     * results both start a crop that reports back with REQUEST_CODE_RESULT.
     */
    private static final int REQUEST_CODE_IMAGE = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_RESULT = 2;

    /**
     * Crop output size in pixels passed to Utils.startPhotoZoom, a 16:9 frame (640 / 360 = 16 /
     * 9).
     */
    private static final int HEAD_PORTRAIT_WIDTH = 640;
    private static final int HEAD_PORTRAIT_HEIGHT = 360;
    /**
     * File name in the external storage root where the camera result is read from.
     */
    private static final String IMAGE_FILE_NAME = "video_thumb";


    private MyLearnVideoAdapter mMyVideoAdapter;
    /**
     * Handed to the adapter once in onCreate; refresh clears it, load-more appends to it, and
     * removal deletes from it.
     */
    private List<LearnVideoEntity> mVideos;

    /**
     * Target video of the edit, remove and thumbnail paths; each reads it without a null check.
     */
    private LearnVideoEntity mSelectVideo;

    private Dialog mEditTitleDialog;
    private EditText mEditTitleEt;

    private Dialog mRemoveConfirmDialog;

    private String mUpdateThumbUrl;
    /**
     * Crop output file returned by Utils.startPhotoZoom; it is checked for existence when the crop
     * result arrives, and its path becomes the video's thumbnail once the upload succeeds.
     */
    private File mSdcardTempPic;
    private String mVideoListType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_video_list);

        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("学习视频");
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mVideos = new ArrayList<>();
        mMyVideoAdapter = new MyLearnVideoAdapter(this);
        mMyVideoAdapter.setData(mVideos);

        mPullToRefreshListView.setAdapter(mMyVideoAdapter);

        mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);

        // The click position i counts the list's header views, so they are subtracted to index
        // mVideos; with one header, tapping the first video gives i = 1 and index 0.
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(LearnVideoListActivity.this, PlayerActivity.class);
                intent.putExtra("extra_video_id",
                        mVideos.get(i - ((ListView)mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                intent.putExtra("extra_video_type", "learn");
                startActivity(intent);
            }
        });
        // First load always starts from page 0.
        loadData(false);
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);

        final int nextPageIndex;

        // Load-more continues from the server's next index only when that index is positive; a
        // refresh, or a next index of 0, starts again at page 0. With mNextPageIndex = 3 a
        // load-more asks for page 3.
        if (isLoadMore && mNextPageIndex > 0) {
            nextPageIndex = mNextPageIndex;
        } else {
            nextPageIndex = 0;
        }

        // Each request asks for 20 videos.
        ApiHelper.getInstance(LearnVideoListActivity.this).getLearnVideoList(nextPageIndex, 20,
                new MyRequestCallBack<LearnVideoEntityArray>() {
                    @Override
                    public void onSuccess(LearnVideoEntityArray result) {
                        Logger.d(LearnVideoListActivity.class, "Result: " + result);
                        if (result != null) {
                            // A refresh replaces the current rows, while a load-more appends to
                            // them.
                            if (!isLoadMore) {
                                mVideos.clear();
                            }
                            mVideos.addAll(result.getVideos());
                            mMyVideoAdapter.notifyDataSetChanged();
                            // The server's next-page index is kept for the following load-more.
                            mNextPageIndex = result.getNext();
                        }
                        // A null result reports a count of 0 to the base class.
                        onRefreshComplete(result == null ? 0 : result.getCount());
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        SingleToast.show(LearnVideoListActivity.this, errorInfo);
                        onRefreshComplete(0);
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                        // Failures go to onRequestFailed instead of onRefreshComplete.
                        onRequestFailed(msg);
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so they do not outlive the activity's window.
        if (mRemoveConfirmDialog != null && mRemoveConfirmDialog.isShowing()) {
            mRemoveConfirmDialog.dismiss();
        }
        if (mEditTitleDialog != null && mEditTitleDialog.isShowing()) {
            mEditTitleDialog.dismiss();
        }
    }

    /**
     * The dialog and its EditText are built on the first call and reused afterwards; later calls
     * only refill the text from the current mSelectVideo.
     */
    public void showTitleEditDialog() {
        if (mEditTitleDialog != null) {
            mEditTitleEt.setText(mSelectVideo.getTitle());
            mEditTitleDialog.show();
        } else {
            mEditTitleEt = new EditText(this);
            // Titles are capped at 20 characters as they are typed.
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            mEditTitleEt.setFilters(filters);
            mEditTitleEt.setText(mSelectVideo.getTitle());
            mEditTitleEt.setSelection(mEditTitleEt.getText().length());
            mEditTitleDialog = new AlertDialog.Builder(this).setTitle(R.string.title_set_video_title).setView(mEditTitleEt).setPositiveButton(
                    R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty title only raises a toast; the AlertDialog button still
                            // closes the dialog.
                            if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
                                SingleToast.show(getApplicationContext(), R.string.msg_warning_title_not_null);
                            } else {
                                ApiHelper.getInstance(LearnVideoListActivity.this).videoSetTitle(
                                        mSelectVideo.getVid(), mEditTitleEt.getText().toString(), new MyRequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // The local title changes only after the server
                                                // accepts it, and the text is read again from the
                                                // field when the callback runs.
                                                mSelectVideo.setTitle(mEditTitleEt.getText().toString());
                                                mMyVideoAdapter.notifyDataSetChanged();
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
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            mEditTitleDialog.show();
        }
    }

    /**
     * Built once and reused; confirming calls removeSelectedVideo and then closes the dialog.
     */
    private void showRemoveConfirmDialog() {
        if (mRemoveConfirmDialog != null) {
            mRemoveConfirmDialog.show();
        } else {
            mRemoveConfirmDialog = DialogUtil.getButtonsDialog(this, getString(R.string.dialog_confirm_delete_video),
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       removeSelectedVideo();
                                                                       dialog.dismiss();
                                                                   }
                                                               });
            mRemoveConfirmDialog.show();
        }
    }

    public void removeSelectedVideo() {
        ApiHelper.getInstance(this).videoRemove(mSelectVideo.getVid(), new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SingleToast.show(LearnVideoListActivity.this.getApplicationContext(), R.string.msg_remove_success);
                // List.remove(Object) drops the first entry equal to mSelectVideo, and only after
                // the server confirms the removal.
                mVideos.remove(mSelectVideo);
                mMyVideoAdapter.notifyDataSetChanged();
                // The application's user record has its living count lowered by one to match the
                // removed video.
                User user = YZBApplication.getUser_2();
                user.setLiving_count(user.getLiving_count() - 1);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(LearnVideoListActivity.this.getApplicationContext(), R.string.msg_remove_failed);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                SingleToast.show(LearnVideoListActivity.this.getApplicationContext(), R.string.msg_remove_failed);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, not only RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE:
                    // The picked image's Uri is cropped, and the crop's output file is kept for
                    // the REQUEST_CODE_RESULT step.
                    mSdcardTempPic = Utils.startPhotoZoom(this, data.getData(), HEAD_PORTRAIT_WIDTH,HEAD_PORTRAIT_HEIGHT,REQUEST_CODE_RESULT);
                    break;
                case REQUEST_CODE_CAMERA:
                    // The captured image is read from the external storage root, so it is only
                    // cropped while storage is mounted; otherwise a toast is shown.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        mSdcardTempPic = Utils.startPhotoZoom(this, Uri.fromFile(tempFile), HEAD_PORTRAIT_WIDTH,HEAD_PORTRAIT_HEIGHT,REQUEST_CODE_RESULT);
                    } else {
                        SingleToast.show(this, getResources().getString(R.string.msg_alert_no_sd_card));
                    }
                    break;
                case REQUEST_CODE_RESULT:
                    // The upload runs only when the crop file exists; its bitmap is decoded on the
                    // calling thread and passed with mUpdateThumbUrl as the task's two parameters.
                    if (mSdcardTempPic != null && mSdcardTempPic.exists()) {
                        AsyncTask<Object, Void, Integer> uploadTask = new UploadThumbAsyncTask(new UploadThumbAsyncTask.UploadListener() {
                            @Override
                            public void uploadSuccess() {
                                // On success the row shows the local cropped file rather than a
                                // server URL.
                                mSelectVideo.setThumb(mSdcardTempPic.getAbsolutePath());
                                mMyVideoAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void uploadFailed() {
                                SingleToast.show(LearnVideoListActivity.this, R.string.msg_set_video_thumb_failed);
                            }
                        });
                        uploadTask.execute(mUpdateThumbUrl, BitmapFactory.decodeFile(mSdcardTempPic.getAbsolutePath()));
                    }
                    break;
            }
        }
    }
}
