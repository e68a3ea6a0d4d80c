/*
 * Shows a pull-to-refresh list of videos, fetched in pages of 20 either for the current user or
 * for a topic, depending on the list type passed in the launching intent. Tapping a row opens the
 * player. Each per-item option from the adapter (share, rename, remove, change thumbnail, change
 * permission) receives the row, and all but publicVideo store it in mSelectVideo, which the share
 * panel, dialogs and upload callbacks read afterwards. Changing a thumbnail is a chain: the upload
 * URL is fetched, the picker panel is shown, and onActivityResult takes the picked or captured
 * image through a crop step and then uploads it. Paging state, the list view and the empty view
 * come from BaseListActivity.
 */
package com.valvivio.video.activity.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.MyVideoAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.LiveInfoEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.UploadThumbAsyncTask;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.MyDialog;
import com.valvivio.video.view.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseListActivity {

    /**
     * Rows shown by the adapter. A refresh clears and refills it, load-more appends to it, and
     * removal deletes from it in place, each followed by an adapter notification.
     */
    private List<VideoEntity> mVideos;


    private BottomSheet mSharePanel;
    private MyVideoAdapter mMyVideoAdapter;
    /**
     * The row the last item option was invoked on. The share panel, title dialog, remove dialog
     * and thumbnail upload all act on whatever this holds when they run.
     */
    private VideoEntity mSelectVideo;
    private Dialog mRemoveConfirmDialog;
    private Dialog mEditTitleDialog;
    private EditText mEditTitleEt;
    /**
     * Upload target returned by getVideoGetUploadInfo; it is set before the thumbnail panel is
     * shown and used when the cropped image is uploaded.
     */
    private String mUpdateThumbUrl;
    private BottomSheet mSetThumbPanel;



    private static final String IMAGE_FILE_NAME = "video_thumb";
    /**
     * Crop output size passed to startPhotoZoom, a 16:9 frame (640 / 360 = 1.78).
     */
    private static final int HEAD_PORTRAIT_WIDTH = 640;
    private static final int HEAD_PORTRAIT_HEIGHT = 360;
    /**
     * The three request codes are distinct so onActivityResult can tell a gallery pick (0), a
     * camera capture (1) and the crop result (2) apart; the first two are also handed to the
     * thumbnail panel.
     */
    private static final int REQUEST_CODE_IMAGE = 0;
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_RESULT = 2;
    public static final String TYPE_MY_VIDEO_LIST = "my_video_list";
    public static final String TYPE_TOPIC_VIDEO_LIST = "topic_video_list";

    /**
     * Crop output file returned by startPhotoZoom in the pick or capture step and read back in the
     * crop-result step.
     */
    private File mSdcardTempPic;
    private String mVideoListType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ToolBar my_toolbar = (ToolBar) findViewById( R.id.my_toolbar );
        my_toolbar.setTitle("平台视频");
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideos = new ArrayList<>();
        // Any value other than the two type constants, including a missing extra, gives
        // TYPE_COMMON in the adapter, and loadData then sends no request at all.
        mVideoListType = getIntent().getStringExtra("extra_type_video_list");
        int type = MyVideoAdapter.TYPE_COMMON;
        if (TYPE_MY_VIDEO_LIST.equals(mVideoListType)) {
            type = MyVideoAdapter.TYPE_MINE;
        } else if (TYPE_TOPIC_VIDEO_LIST.equals(mVideoListType)) {
            type = MyVideoAdapter.TYPE_TOPIC;
        }
        mMyVideoAdapter = new MyVideoAdapter(this, type);
        mMyVideoAdapter.setData(mVideos);
        mPullToRefreshListView.setAdapter(mMyVideoAdapter);
        mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);
        mMyVideoAdapter.setVideoItemOptionListener(mVideoItemOptionListener);

        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(VideoListActivity.this, PlayerActivity.class);
                // Positions from the ListView count header views, so they are shifted back; with
                // one header, tapping position 1 opens mVideos index 0.
                intent.putExtra("extra_video_id", mVideos.get(i - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                startActivity(intent);
            }
        });

        //sharepanel 分享层
                mSharePanel = new BottomSheet.Builder(this).grid().sheet(R.menu.share)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The video title is used as both the share title and the share
                                // text.
                                String title = mSelectVideo.getTitle();
                                String content = mSelectVideo.getTitle();
                                String shareUrl = mSelectVideo.getShare_url();
                                // The thumbnail is looked up only in the bitmap disk cache; if it
                                // is not cached, the share goes out with a null image path.
                                File shareImageFile = Utils.getBitmapUtils(VideoListActivity.this).getBitmapFileFromDiskCache(mSelectVideo.getThumb());
                                String shareImage = shareImageFile != null ? shareImageFile.getAbsolutePath() : null;
                                ShareContent shareContent = new ShareContentWebpage(title, content, shareUrl, shareImage);
                                // The clicked menu item id picks the channel; the copy-url item
                                // skips sharing and puts only the share URL on the clipboard.
                                switch (i) {
                                    case R.id.menu_share_weibo:
                                        Utils.shareContent(VideoListActivity.this, "weibo", shareContent);
                                        break;
                                    case R.id.menu_share_qq:
                                        Utils.shareContent(VideoListActivity.this, "qq", shareContent);
                                        break;
                                    case R.id.menu_share_weixin:
                                        Utils.shareContent(VideoListActivity.this, "weixin", shareContent);
                                        break;
                                    case R.id.menu_share_weixin_circle:
                                        Utils.shareContent(VideoListActivity.this, "weixin_circle", shareContent);
                                        break;
                                    case R.id.menu_share_copy_url:
                                        Utils.copyToClipboard(VideoListActivity.this, shareContent.getURL());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).build();
                // Built once here with the image file name and the camera and gallery request
                // codes, whose results come back through onActivityResult.
                mSetThumbPanel = Utils.getSetThumbBottomPanel(this, IMAGE_FILE_NAME, REQUEST_CODE_CAMERA, REQUEST_CODE_IMAGE);
                // The first load is a refresh, so it requests page 0 and replaces the list.
                loadData(false);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);

        // A refresh always asks for page 0. Load-more uses the page number stored from the
        // previous response, but only if it is positive, so with mNextPageIndex 0 a load-more
        // request asks for page 0 again and appends its rows.
        int pageIndex = 0;
        if(isLoadMore && mNextPageIndex > 0){
            pageIndex = mNextPageIndex;
        }
        // The two branches differ only in the request: the user's videos, called with an empty
        // first argument, or a topic's videos by the topic id extra; both ask for 20 rows.
        if (TYPE_MY_VIDEO_LIST.equals(mVideoListType)) {
            ApiHelper.getInstance(VideoListActivity.this).getUserVideoList("", pageIndex, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);

                    if (result != null) {
                        // isLoadMore is captured by the callback. A refresh drops old rows only
                        // once a non-null response arrives, so an error or failure keeps the
                        // previous list on screen.
                        if(!isLoadMore){
                            mVideos.clear();
                        }
                        mVideos.addAll(result.getVideos());
                        mMyVideoAdapter.notifyDataSetChanged();
                        // The server's next page number is remembered for the following load-more
                        // call.
                        mNextPageIndex = result.getNext();
                    }

                    // A null result is reported as a count of 0.
                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);

                    SingleToast.show(VideoListActivity.this, errorInfo);
                    // An error response shows the message and reports 0 rows; a transport failure
                    // below goes to onRequestFailed instead of onRefreshComplete.
                    onRefreshComplete(0);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }
            });
        } else if (TYPE_TOPIC_VIDEO_LIST.equals(mVideoListType)) {
            // Read on every load rather than stored, so refresh and load-more both use the
            // launching intent's topic.
            String topicId = getIntent().getStringExtra("extra_topic_id");
            ApiHelper.getInstance(VideoListActivity.this).getTopicVideoList(topicId, pageIndex, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);

                    if (result != null) {
                        if(!isLoadMore){
                            mVideos.clear();
                        }
                        mVideos.addAll(result.getVideos());
                        mMyVideoAdapter.notifyDataSetChanged();
                        mNextPageIndex = result.getNext();
                    }

                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);

                    SingleToast.show(VideoListActivity.this, errorInfo);
                    onRefreshComplete(0);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }
            });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dialogs and bottom sheets still showing are dismissed as the activity is destroyed,
        // since a dialog left attached to a finished activity's window is reported as a leaked
        // window.
        super.onDestroy();
        if (mRemoveConfirmDialog != null && mRemoveConfirmDialog.isShowing()) {
            mRemoveConfirmDialog.dismiss();
        }
        if (mEditTitleDialog != null && mEditTitleDialog.isShowing()) {
            mEditTitleDialog.dismiss();
        }

        if (mSharePanel != null && mSharePanel.isShowing()) {
            mSharePanel.dismiss();
        }

        if(mSetThumbPanel != null && mSetThumbPanel.isShowing()){
            mSetThumbPanel.dismiss();
        }
    }

    /**
     * Each callback except publicVideo stores the chosen row before opening a panel or dialog,
     * because those read mSelectVideo later rather than receiving the row. publicVideo uses its
     * parameter directly.
     */
    private MyVideoAdapter.VideoItemOptionListener mVideoItemOptionListener = new MyVideoAdapter.VideoItemOptionListener() {
        @Override
        public void onShare(VideoEntity selectVideo) {
            mSelectVideo = selectVideo;
            mSharePanel.show();
        }

        @Override
        public void changeTitle(VideoEntity selectVideo) {
            mSelectVideo = selectVideo;
            showTitleEditDialog();
        }

        @Override
        public void onRemove(VideoEntity selectVideo) {
            mSelectVideo = selectVideo;
            showRemoveConfirmDialog();
        }

        @Override
        public void changeThumb(VideoEntity selectVideo) {
            mSelectVideo = selectVideo;
            // The picker panel is shown only after the upload URL request succeeds, so
            // mUpdateThumbUrl is set before any image can be uploaded.
            getVideoGetUploadInfo(selectVideo.getVid());
        }

        @Override
        public void privateVideo(final VideoEntity selectVideo) {
            mSelectVideo = selectVideo;
            // On success the permission value sent (2 here, 0 in publicVideo) is written into the
            // row so the adapter redraws it without a reload; errors and failures leave the row
            // unchanged.
            ApiHelper.getInstance(getApplicationContext()).videoSetPermission(selectVideo.getVid(), 2, new MyRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    selectVideo.setPermission(2);
                    mMyVideoAdapter.notifyDataSetInvalidated();

                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                }
            });
        }

        @Override
        public void publicVideo(final VideoEntity selectVideo) {
            ApiHelper.getInstance(getApplicationContext()).videoSetPermission(selectVideo.getVid(), 0, new MyRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    selectVideo.setPermission(0);
                    mMyVideoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                }
            });
        }
    };

    /**
     * The dialog is created once and its buttons are bound on the first call; later calls reuse it
     * and only refill the text from the selected row.
     */
    public void showTitleEditDialog() {
        if (mEditTitleDialog == null) {
            mEditTitleDialog = new MyDialog(this, R.style.mydialog_style, R.layout.mydialog_settitle);
            mEditTitleDialog.setCanceledOnTouchOutside(false);
            mEditTitleDialog.show();

            mEditTitleEt = (EditText) mEditTitleDialog.findViewById(R.id.mydialog_settitle_edittext);
            // Limits typed titles to 20 characters; the cursor is then placed after the prefilled
            // title.
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            mEditTitleEt.setFilters(filters);
            mEditTitleEt.setText(mSelectVideo.getTitle());
            mEditTitleEt.setSelection(mEditTitleEt.getText().length());

            TextView mydialog_settitle_title = (TextView) mEditTitleDialog.findViewById(R.id.mydialog_settitle_title);
            mydialog_settitle_title.setText(getString(R.string.title_set_video_title));

            Button mydialog_settitle_cancle = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_cancle);
            Button mydialog_settitle_confirm = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_confirm);
            mydialog_settitle_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEditTitleDialog.dismiss();
                }
            });
            mydialog_settitle_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty title is refused with a warning, and the dialog stays open.
                    if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
                        SingleToast.show(getApplicationContext(), R.string.msg_warning_title_not_null);
                    } else {
                        // The callback reads mSelectVideo and the edit text when the response
                        // arrives, not when the request is sent.
                        ApiHelper.getInstance(VideoListActivity.this).videoSetTitle(mSelectVideo.getVid(), mEditTitleEt.getText().toString(), new MyRequestCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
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
                        // The dialog closes as soon as the request is sent; the row changes only
                        // if the server accepts the title.
                        mEditTitleDialog.dismiss();
                    }
                }
            });
        } else {
            // the dialog is reused, so show the currently selected video's title
            mEditTitleEt.setText(mSelectVideo.getTitle());
            mEditTitleEt.setSelection(mEditTitleEt.getText().length());
            mEditTitleDialog.show();
        }
    }

    private void showRemoveConfirmDialog() {
        // Built once like the title dialog; its confirm button acts on whatever mSelectVideo holds
        // when tapped.
        if (mRemoveConfirmDialog == null) {
            mRemoveConfirmDialog = new MyDialog(this, R.style.mydialog_style, R.layout.mydialog);
            mRemoveConfirmDialog.setCanceledOnTouchOutside(false);
            mRemoveConfirmDialog.show();

            TextView mydialog_title = (TextView) mRemoveConfirmDialog.findViewById(R.id.mydialog_title);
            mydialog_title.setText(getString(R.string.dialog_confirm_delete_video));

            Button mydialog_cancle = (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_cancle);

            Button mydialog_confirm = (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_confirm);

            mydialog_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRemoveConfirmDialog.dismiss();
                }
            });

            mydialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSelectedVideo();
                    //数据删除后还是要延迟更新isEmpty的状态
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // List size is never negative, so this reports the current size. The
                            // one-second delay is fixed and does not wait for the removal
                            // response.
                            onRefreshComplete(mVideos.size() < 0 ? 0 : mVideos.size());
                        }
                    }, 1000);
                    mRemoveConfirmDialog.dismiss();
                }
            });
        } else {
            mRemoveConfirmDialog.show();
        }
    }

    public void removeSelectedVideo() {
        // Captured into a final local so the callback removes the row that was selected when the
        // request was sent, even if another row is selected meanwhile.
        final VideoEntity removedVideo = mSelectVideo;
        ApiHelper.getInstance(this).videoRemove(removedVideo.getVid(), new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SingleToast.show(getApplicationContext(), R.string.msg_remove_success);
                // Removal goes through List.remove(Object), which drops the first element equal to
                // the captured row.
                mVideos.remove(removedVideo);
                mMyVideoAdapter.notifyDataSetChanged();
                //更新用户直播视频数，减1操作
                User user = YZBApplication.getUser_2();
                // The count is decremented only after a successful removal; errors and failures
                // leave it unchanged.
                user.setLiving_count(user.getLiving_count() - 1);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);

                SingleToast.show(getApplicationContext(), R.string.msg_remove_failed);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                SingleToast.show(getApplicationContext(), R.string.msg_remove_failed);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop ends the flow here, so no crop or upload starts.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_IMAGE:
                // The gallery returns the picked image URI, which is cropped to 640 by 360; the
                // crop result comes back with REQUEST_CODE_RESULT.
                mSdcardTempPic = Utils.startPhotoZoom(this, data.getData(), HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, REQUEST_CODE_RESULT);
                break;
            case REQUEST_CODE_CAMERA:
                // The camera result's intent is not read. The photo is taken from the
                // IMAGE_FILE_NAME file at the external storage root, which requires mounted
                // storage.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    mSdcardTempPic = Utils.startPhotoZoom(this, Uri.fromFile(tempFile), HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, REQUEST_CODE_RESULT);
                } else {
                    SingleToast.show(this, this.getResources().getString(R.string.msg_alert_no_sd_card));
                }
                break;
            case REQUEST_CODE_RESULT:
                // The upload starts only if the crop produced a file; the bitmap is decoded from
                // it and sent with the URL fetched earlier.
                if (mSdcardTempPic != null && mSdcardTempPic.exists()) {
                    AsyncTask<Object, Void, Integer> uploadTask = new UploadThumbAsyncTask(new UploadThumbAsyncTask.UploadListener() {
                        @Override
                        public void uploadSuccess() {
                            // On success the row's thumbnail is pointed at the local cropped file,
                            // so the new image shows without a reload.
                            mSelectVideo.setThumb(mSdcardTempPic.getAbsolutePath());
                            mMyVideoAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void uploadFailed() {
                            SingleToast.show(VideoListActivity.this, R.string.msg_set_video_thumb_failed);
                        }
                    });

                    uploadTask.execute(mUpdateThumbUrl, BitmapFactory.decodeFile(mSdcardTempPic.getAbsolutePath()));
                }
                break;
        }
    }

    private void getVideoGetUploadInfo(String vid) {
        ApiHelper.getInstance(VideoListActivity.this).videoGetUploadInfo(vid, new MyRequestCallBack<LiveInfoEntity>() {

            @Override
            public void onSuccess(LiveInfoEntity result) {

                // A null result shows neither the panel nor a message.
                if (result != null) {
                    mUpdateThumbUrl = result.getUpload_thumb_url();
                    //去弹出选择图片框的
                    mSetThumbPanel.show();
                }
            }


            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(VideoListActivity.this, errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                // A failure only shows the raw message, unlike the other requests here, which pass
                // failures to NetworkUtil.
                SingleToast.show(VideoListActivity.this, msg);
            }
        });
    }
}
