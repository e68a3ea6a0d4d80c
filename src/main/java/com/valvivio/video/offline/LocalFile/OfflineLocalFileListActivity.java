/*
 * Lists the locally stored offline recordings from OfflineFileDatabase in a pull-to-refresh list,
 * 20 rows per page, and lets the user play, retitle, re-address, delete or queue a file for
 * upload. Each adapter item callback first stores the tapped RecordFileEntity in
 * selectRecordFileEntity and then opens a dialog or acts on it. The dialogs are built once and
 * reused, and their confirm handlers read selectRecordFileEntity when clicked, so they always act
 * on the latest selection. Edits change the entity in place, persist it through the database, and
 * then notify the adapter. The first page is reloaded on every onResume.
 */
package com.valvivio.video.offline.LocalFile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineLocalFileListActivity extends BaseListActivity {

    public static final int REFRESH_DONE = 0x1000001;

    private OfflineLocalFileListActivity mainActivity = null;
    private OfflineFileDatabase fileDatabase = null;
    private List<VideoEntity> mVideoList;
    private OfflineLocalFileAdapter mAdapter = null;
    private ArrayList<RecordFileEntity> recordFileList = null;
    /**
     * Number of rows in the page most recently fetched by loadData; it is passed to
     * onRefreshComplete one second after the load.
     */
    private int refreshFileCount = 0;
    /**
     * Set by every adapter item callback before its action runs; the title, address and delete
     * dialogs act on whatever entity it holds at click time.
     */
    private RecordFileEntity selectRecordFileEntity = null;

    /**
     * These dialogs and their edit fields start null, are created on first use, and are then
     * reshown with refreshed text.
     */
    private Dialog    mEditTitleDialog     = null;
    private EditText  mEditTitleEt         = null;
    private Dialog    mEditAddressDialog   = null;
    private EditText  mEditAddressEt       = null;
    private Dialog    mRemoveConfirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_offline_local_file);
        mainActivity = this;
        initViews();
    }

    private void initViews() {
        // 标题栏
        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("易视宝");
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fileDatabase = new OfflineFileDatabase(mainActivity);
        recordFileList = new ArrayList<>();

        mAdapter = new OfflineLocalFileAdapter(this);
        // Each callback records the tapped entity before dispatching, because the helper methods
        // below take no argument and read selectRecordFileEntity.
        mAdapter.setOfflineLocalFileItemOptionListener(new OfflineLocalFileAdapter.OfflineLocalFileItemOptionListener() {
            @Override
            public void onUpload(RecordFileEntity rf) {
                selectRecordFileEntity = rf;
                switchLocal2Uploading();
            }

            @Override
            public void changeTitle(RecordFileEntity rf) {
                selectRecordFileEntity = rf;
                showTitleEditDialog();
            }

            @Override
            public void onRemove(RecordFileEntity rf) {
                selectRecordFileEntity = rf;
                removeRecordFile();
            }

            @Override
            public void changeAddress(RecordFileEntity rf) {
                selectRecordFileEntity = rf;
                showAddressEditDialog();
            }
        });
        mPullToRefreshListView.setAdapter(mAdapter);
        mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the pull-to-refresh header views, so they are subtracted
                // to index recordFileList; with one header, position 1 maps to index 0.
                int curPos = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
                RecordFileEntity entity = recordFileList.get(curPos);
                BaseType.log(entity.filepath);
                showLocalVideo(entity.filepath);
            }
        });
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen becomes visible, so the list matches
        // the database.
        loadData(false);
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        ArrayList<RecordFileEntity> rfl = null;
        if (isLoadMore) {
            // The next page starts at the number of rows already shown; with 40 rows loaded, this
            // fetches rows 40 to 59.
            rfl = fileDatabase.selectLocalRecordFile(recordFileList.size(), 20);
        } else {
            rfl = fileDatabase.selectLocalRecordFile(0, 20);
            // The list is cleared only on a full refresh, after the first page has been queried.
            recordFileList.clear();
        }
        if (rfl != null) refreshFileCount = rfl.size();
        recordFileList.addAll(rfl);

        mAdapter.setData(recordFileList);
        mAdapter.notifyDataSetChanged();
        // Completion is reported after a one-second delay and carries the count of rows this page
        // returned.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete(refreshFileCount);
            }
        }, 1000);


        // Logs each file in the page together with up to its first 10 segment rows.
        for (int i = 0; i < rfl.size(); i++) {
            RecordFileEntity rf = rfl.get(i);
            BaseType.log(rf.filepath + " " + rf.md5sum + " " + rf.filesize + " " + rf.createtime + " " + rf.thumbpath + " " + rf.segmentcount);

            ArrayList<FileSegmentEntity> fsl = fileDatabase.selectFileSegment(rf.fileid, 0, 10);
            for (int j = 0; j < fsl.size(); j++) {
                FileSegmentEntity fs = fsl.get(j);
                BaseType.log(fs.filepath + " " + fs.md5sum + " " + fs.segmentsize + " " + fs.segmentindex);
            }
        }
    }

    private void showLocalVideo(String localPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the file to any installed viewer as a file URI typed video/mp4.
        intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/mp4");
        startActivity(intent);
    }

    /**
     * 显示/编辑视频标题
     */
    public void showTitleEditDialog() {
        // On reuse, only the field text is reset to the selected entity's title before the dialog
        // is shown again.
        if (mEditTitleDialog != null) {
            mEditTitleEt.setText(selectRecordFileEntity.title);
            mEditTitleDialog.show();
        } else {
            mEditTitleEt = new EditText(this);
            // Titles are capped at 20 characters while typing.
            InputFilter[] filters = {new InputFilter.LengthFilter(20)};
            mEditTitleEt.setFilters(filters);
            mEditTitleEt.setText(selectRecordFileEntity.title);
            // Places the cursor after the existing text.
            mEditTitleEt.setSelection(mEditTitleEt.getText().length());
            mEditTitleDialog = new AlertDialog.Builder(this).setTitle(R.string.title_set_video_title)
                    .setView(mEditTitleEt)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty title is rejected with a toast and nothing is saved; the
                            // dialog still closes because AlertDialog buttons dismiss by default.
                            if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
                                SingleToast.show(getApplicationContext(), R.string.msg_warning_title_not_null);
                            } else {
                                // The entity is changed in place, saved, and the adapter is told
                                // to redraw its rows.
                                selectRecordFileEntity.title = mEditTitleEt.getText().toString();
                                fileDatabase.updateRecordFileInfo(selectRecordFileEntity);
                                mAdapter.notifyDataSetChanged();
                                mPullToRefreshListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefreshComplete(0);
                                    }
                                }, 1000);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            mEditTitleDialog.show();
        }
    }

    public void switchLocal2Uploading() {
        // uploadflag 1 moves the record from the local state to the uploading state in the
        // database, and the record is then taken out of this local list.
        selectRecordFileEntity.uploadflag = 1;
        fileDatabase.updateRecordFileFromLocal2Uploading(selectRecordFileEntity);
        recordFileList.remove(selectRecordFileEntity);
        mAdapter.notifyDataSetChanged();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete(0);
            }
        }, 1000);
    }

    public void removeRecordFile() {
        // The confirm dialog is created once; its handler reads selectRecordFileEntity when
        // clicked, so a reused dialog deletes the current selection.
        if (mRemoveConfirmDialog != null) {
            mRemoveConfirmDialog.show();
        } else {
            mRemoveConfirmDialog = DialogUtil.getButtonsDialog(this,
                    getString(R.string.dialog_confirm_delete_video), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The video and thumbnail files are deleted first, then the database row by
                    // fileid, then the entry in the displayed list.
                    OfflineRecordFile.deleteOfflineFile(selectRecordFileEntity);
                    fileDatabase.deleteRecordFile(selectRecordFileEntity.fileid);
                    recordFileList.remove(selectRecordFileEntity);
                    mAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            mRemoveConfirmDialog.show();
        }
    }

    /**
     * 显示/修改地址
     */
    public void showAddressEditDialog() {
        if (mEditAddressDialog != null) {
            // On reuse, the field is refilled with the selected entity's address.
            mEditAddressEt.setText(selectRecordFileEntity.address);
            mEditAddressDialog.show();
        } else {
            mEditAddressEt = new EditText(this);
            // Addresses are capped at 40 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(40)};
            mEditAddressEt.setFilters(filters);
            mEditAddressEt.setText(selectRecordFileEntity.address);
            mEditAddressEt.setSelection(mEditAddressEt.getText().length());
            mEditAddressDialog = new AlertDialog.Builder(this).setTitle(R.string.title_set_video_address)
                    .setView(mEditAddressEt).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty address is refused with a toast and the stored value is
                            // kept.
                            if (TextUtils.isEmpty(mEditAddressEt.getText().toString())) {
                                SingleToast.show(getApplicationContext(), R.string.msg_warning_address_not_null);
                            } else {
                                selectRecordFileEntity.address = mEditAddressEt.getText().toString();
                                fileDatabase.updateRecordFileInfo(selectRecordFileEntity);
                                mAdapter.notifyDataSetChanged();
                                mPullToRefreshListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefreshComplete(0);
                                    }
                                }, 1000);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).create();
            mEditAddressDialog.show();
        }
    }
}
