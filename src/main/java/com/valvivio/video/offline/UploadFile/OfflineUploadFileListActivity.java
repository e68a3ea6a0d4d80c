/*
 * Lists recorded files from the offline database twenty at a time, reloading the first page on
 * each resume and appending the next page when more are requested. The adapter holds a reference
 * to this screen's list, so each change is made to recordFileList and then announced with
 * notifyDataSetChanged. Row actions come back through the adapter's listener, which saves the
 * chosen entity in selectRecordFileEntity before calling cancelUploadFile or removeUploadedFile.
 * Tapping a row opens PlayerActivity with the file's id.
 */
package com.valvivio.video.offline.UploadFile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;
import com.valvivio.video.utils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * OfflineUploadFileListActivity
 * 已上传录像列表界面
 */
public class OfflineUploadFileListActivity extends BaseListActivity {
	/**
	 * Public message code declared here for refresh completion.
	 */
	public static final int 								REFRESH_DONE = 0x01000001;
	private List<VideoEntity> 								mVideoList;

	private OfflineFileDatabase                             fileDatabase = null;
	private OfflineUploadFileAdapter                        mAdapter = null;
	private ArrayList<RecordFileEntity> 					recordFileList = null;
	/**
	 * Number of rows returned by the latest page query; it is passed to onRefreshComplete after a
	 * delay.
	 */
	private int												refreshFileCount = 0;
	private OfflineUploadFileListActivity 					mainActivity;

	/**
	 * Set by the adapter callbacks just before cancelUploadFile or removeUploadedFile runs; both
	 * methods and the delete dialog read it from this field.
	 */
	private RecordFileEntity								selectRecordFileEntity = null;

	private Dialog											mEditTitleDialog = null;
	private EditText										mEditTitleEt = null;
	private Dialog                                          mEditAddressDialog = null;
	private EditText                                        mEditAddressEt = null;
	private Dialog 											mRemoveConfirmDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_offline_local_file);
		mainActivity = this;

		initViews();
	}

	private void initViews() {
		fileDatabase = new OfflineFileDatabase(mainActivity);
		recordFileList = new ArrayList<RecordFileEntity>();

		mAdapter = new OfflineUploadFileAdapter(this);
		mAdapter.setOfflineUploadFileItemOptionListener(new OfflineUploadFileAdapter.OfflineUploadFileItemOptionListener() {
			@Override
			public void onStopUpload(RecordFileEntity rf) {
				selectRecordFileEntity = rf;
				cancelUploadFile();
			}

			@Override
			public void onRemoveUploadedFile(RecordFileEntity rf) {
				selectRecordFileEntity = rf;
				removeUploadedFile();
			}
		});

		mPullToRefreshListView.setAdapter(mAdapter);
		mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header views, so subtracting the header count gives the
				// index in recordFileList; for example, position 3 with one header gives index 2.
				int curPos = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();

				RecordFileEntity entity = recordFileList.get(curPos);

				BaseType.log(entity.filepath);

				Intent intent = new Intent(OfflineUploadFileListActivity.this.getApplicationContext(), PlayerActivity.class);
				intent.putExtra("extra_video_id", entity.fileid);
				startActivity(intent);
			}
		});
		registerForContextMenu(mPullToRefreshListView.getRefreshableView());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads from the first page each time the screen returns, so changes made elsewhere,
		// such as an upload finishing, appear.
		loadData(false);
	}

	@Override
	protected void loadData(boolean isLoadMore) {
		super.loadData(isLoadMore);

		ArrayList<RecordFileEntity> rfl = null;
		if (isLoadMore) {
			// Uses the number of rows already loaded as the offset: with 40 rows loaded, this asks
			// for rows 40 to 59.
			rfl = fileDatabase.selectUploadRecordFile(recordFileList.size(), 20);
		} else {
			rfl = fileDatabase.selectUploadRecordFile(0, 20);
			// A fresh load drops the old rows before the first page is added back.
			recordFileList.clear();
		}

		if (rfl != null) {
			refreshFileCount = rfl.size();
		} else {
			rfl = new ArrayList<RecordFileEntity>();
		}
		recordFileList.addAll(rfl);

		mAdapter.setData(recordFileList);
		mAdapter.notifyDataSetChanged();
		// Refresh completion is posted one second later, not called directly.
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshComplete(refreshFileCount);
			}
		}, 1000);

		// Writes each loaded file and up to ten of its segments to the log; this loop does not
		// change the displayed data.
		for (int i = 0; i < rfl.size(); i++) {
			RecordFileEntity rf = rfl.get(i);
			BaseType.log(rf.filepath + " " + rf.md5sum + " " + rf.filesize + " "
					+ rf.createtime + " " + rf.thumbpath + " " + rf.segmentcount);

			ArrayList<FileSegmentEntity> fsl = fileDatabase.selectFileSegment(rf.fileid, 0, 10);
			for (int j = 0; j < fsl.size(); j++) {
				FileSegmentEntity fs = fsl.get(j);
				BaseType.log(fs.filepath + " " + fs.md5sum + " " + fs.segmentsize + " "
						+ fs.segmentindex);
			}
		}
	}

	public void cancelUploadFile() {
		// Sets the flag to 0 (local) before the database update so the stored row and the
		// in-memory entity agree; the row then leaves this list.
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
		// The confirm dialog is built once and reused; its click handler reads
		// selectRecordFileEntity when clicked, so a reused dialog acts on the entity chosen most
		// recently.
		if (mRemoveConfirmDialog != null) {

			mRemoveConfirmDialog.show();
		} else {
			mRemoveConfirmDialog = DialogUtil.getButtonsDialog(OfflineUploadFileListActivity.this,
					getString(R.string.dialog_confirm_delete_video), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the file on disk first, then its database row, then the row
							// in the list, so the list matches the stored data after the dialog
							// closes.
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
}
