/*
 * Shows the record-file entries that OfflineFileDatabase returns as upload records in a
 * pull-to-refresh list backed by OfflineUploadFileAdapter, twenty at a time. Data reloads from
 * offset zero on resume and whenever the fragment becomes visible after its views exist; loading
 * more appends from the current list size. The adapter's item callbacks store the chosen entity in
 * selectRecordFileEntity, which cancelUploadFile and the removal dialog then act on. Tapping a row
 * opens PlayerActivity with that file's id.
 */
package com.valvivio.video.offline.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.UploadFile.OfflineUploadFileAdapter;
import com.valvivio.video.offline.UploadFile.OfflineUploadFileListActivity;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;
import com.valvivio.video.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class UploadVideoFragment extends BaseListFragment {
    private View view;
    private OfflineUploadFileAdapter mAdapter;
    private OfflineUploadFileListActivity mainActivity;
    private List<VideoEntity> mVideoList;
    private EditText mEditTitleEt;
    private EditText mEditAddressEt;
    private Dialog mEditTitleDialog;
    private Dialog mEditAddressDialog;
    private Dialog mRemoveConfirmDialog;

    private OfflineFileDatabase fileDatabase;
    private ArrayList<RecordFileEntity> recordFileList;
    /**
     * Entity the last adapter callback acted on; cancelUploadFile and the removal dialog's confirm
     * button read it, so it must be set before either runs.
     */
    private RecordFileEntity selectRecordFileEntity;

    /**
     * Size of the latest page fetched, passed to onRefreshComplete after the delay; it keeps its
     * previous value when the query returns null.
     */
    private int refreshFileCount = 0;

    /**
     * Set in initViews and cleared in onDetach, so setUserVisibleHint, which a pager can call
     * before onCreateView, only loads once the database and adapter exist.
     */
    private boolean isViewInited = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        initViews();
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header views take up positions, so the index is shifted back before
                // reading recordFileList; with one header, the first data row at position 1 maps
                // to index 0.
                position = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
                RecordFileEntity entity = recordFileList.get(position);
                BaseType.log(entity.filepath);

                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("extra_video_id", entity.fileid);
                startActivity(intent);

            }
        });
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
    }

    private void initViews() {
        isViewInited = true;
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.topic_lv);

        // The database, list and adapter are created here, so loadData depends on onCreateView
        // having run first.
        fileDatabase = new OfflineFileDatabase(getActivity());
        recordFileList = new ArrayList<RecordFileEntity>();
        mAdapter = new OfflineUploadFileAdapter(getActivity());
        mAdapter.setOfflineUploadFileItemOptionListener(new OfflineUploadFileAdapter.OfflineUploadFileItemOptionListener() {
            @Override
            public void onStopUpload(RecordFileEntity rf) {
                // cancel upload file
                selectRecordFileEntity = rf;
                cancelUploadFile();
            }

            @Override
            public void onRemoveUploadedFile(RecordFileEntity rf) {
                // confirm to remove file
                selectRecordFileEntity = rf;
                removeUploadedFile();
            }
        });
        mPullToRefreshListView.setAdapter(mAdapter);
    }

    //onResume的时候开始加载数据
    public void onResume() {
        super.onResume();
        loadData(false);
    }

    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        ArrayList<RecordFileEntity> rfl;
        if(isLoadMore) {
            // Paging continues from what is already shown: with 20 entries loaded, this asks for
            // up to 20 more starting at offset 20.
            rfl = fileDatabase.selectUploadRecordFile(recordFileList.size(), 20);
        }else{
            rfl = fileDatabase.selectUploadRecordFile(0, 20);
            // A full reload starts again at offset 0 and drops the old entries so nothing is
            // listed twice.
            recordFileList.clear();
        }
        if(rfl != null) {
            refreshFileCount = rfl.size();
        }
        recordFileList.addAll(rfl);
        mAdapter.setData(recordFileList);
        mAdapter.notifyDataSetChanged();
        // The refresh-complete call is posted one second later with the fetched page size rather
        // than made at once.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete(refreshFileCount);
            }
        }, 1000);

        // Logs every fetched file and up to its first 10 segments, running one segment query per
        // file.
        for(int i = 0; i < rfl.size(); i++) {
            RecordFileEntity rf = rfl.get(i);
            BaseType.log(rf.filepath + " " + rf.md5sum + " " + rf.filesize + " " + rf.createtime + " " + rf.thumbpath + " " + rf.segmentcount);

            ArrayList<FileSegmentEntity> fsl = fileDatabase.selectFileSegment(rf.fileid, 0, 10);
            for(int j = 0; j < fsl.size(); j++) {
                FileSegmentEntity fs = fsl.get(j);
                BaseType.log(fs.filepath + " " + fs.md5sum + " " + fs.segmentsize + " " + fs.segmentindex);
            }
        }

    }

    public void cancelUploadFile() {
        // update database to finish uploading
        selectRecordFileEntity.uploadflag = 0;
        fileDatabase.updateRecordFileFromUploading2Local(selectRecordFileEntity);
        recordFileList.remove(selectRecordFileEntity);
        mAdapter.notifyDataSetChanged();
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete(0);
            }
        }, 1000);

    }

    public void removeUploadedFile() {
        // The dialog is built and wired only once; later calls just show it again. Its confirm
        // handler reads selectRecordFileEntity at click time, so a reused dialog still acts on the
        // most recent selection.
        if(mRemoveConfirmDialog == null) {
            mRemoveConfirmDialog = new MyDialog(getActivity(), R.style.mydialog_style,
                    R.layout.mydialog);
            mRemoveConfirmDialog.setCanceledOnTouchOutside(false);
            mRemoveConfirmDialog.show();
            TextView mydialog_title = (TextView) mRemoveConfirmDialog
                    .findViewById(R.id.mydialog_title);
            mydialog_title
                    .setText(getString(R.string.dialog_confirm_delete_video));

            Button mydialog_cancle = (Button) mRemoveConfirmDialog
                    .findViewById(R.id.mydialog_cancle);
            Button mydialog_confirm = (Button) mRemoveConfirmDialog
                    .findViewById(R.id.mydialog_confirm);

            mydialog_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRemoveConfirmDialog.dismiss();
                }
            });
            mydialog_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // delete file and database entry
                    OfflineRecordFile.deleteOfflineFile(selectRecordFileEntity);
                    fileDatabase.deleteRecordFile(selectRecordFileEntity.fileid);
                    recordFileList.remove(selectRecordFileEntity);
                    mAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefreshComplete(recordFileList.size());
                        }
                    }, 1000);
                    mRemoveConfirmDialog.dismiss();
                }
            });
        }else {
            mRemoveConfirmDialog.show();
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewInited) {
            loadData(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isViewInited = false;
    }
}
