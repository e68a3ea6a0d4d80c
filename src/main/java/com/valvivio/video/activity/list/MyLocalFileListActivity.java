/*
 * Shows the locally recorded video files stored in the offline database in a pull-to-refresh list,
 * 20 rows per page, and lets the user play, retitle, re-address, delete or queue a file for
 * upload. Each adapter item action first stores its entity in selectRecordFileEntity, and every
 * dialog handler and upload-state method then reads that field, so it must be set before any of
 * them runs. Edits change the in-memory entity, persist it through OfflineFileDatabase, redraw the
 * adapter and post onRefreshComplete one second later. Queuing an upload starts a Handler runnable
 * that polls the database every 500 ms. The runnable copies the uploaded-segment count into the
 * matching list entry and stops once the count reaches the segment count or the file leaves the
 * uploading state, and onDestroy removes any pending poll.
 */
package com.valvivio.video.activity.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.adapter.MyLocaFileAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.MyDialog;
import com.valvivio.video.view.ToolBar;

import java.io.File;
import java.util.ArrayList;

public class MyLocalFileListActivity extends BaseListActivity{
	public static final int REFRESH_DONE = 0x01000001;
	private MyLocalFileListActivity mainActivity;
	
	private OfflineFileDatabase fileDatabase = null;
	private MyLocaFileAdapter mAdapter = null;
	private ArrayList<RecordFileEntity> recordFileList = null;
	/**
	 * Size of the last page fetched. It is kept in a field because the delayed onRefreshComplete
	 * in loadData reads it one second later, not at the time of the fetch.
	 */
	private int refreshFileCount = 0;
	
	/**
	 * Entity the user last acted on. The reused dialogs read this field when their buttons are
	 * clicked, so they act on whichever item was chosen most recently, not on the item that first
	 * built the dialog.
	 */
	private RecordFileEntity selectRecordFileEntity = null;
	
	private Dialog mEditTitleDialog = null;
	private EditText mEditTitleEt = null;
	
	private Dialog mEditAddressDialog = null;
	private EditText mEditAddressEt = null;
	
	private Dialog mRemoveConfirmDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_offline_local_file);
		mainActivity = this;
		initViews();
	}

	private void initViews() {
		ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
		my_toolbar.setTitle("本地视频");
		my_toolbar.setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fileDatabase = new OfflineFileDatabase(mainActivity);
		recordFileList = new ArrayList<RecordFileEntity>();
		mAdapter = new MyLocaFileAdapter(mainActivity);
		// Every callback records the item and then dispatches. onRemove and onRemoveUploadedFile
		// both lead to the same delete confirmation.
		mAdapter.setMyLocaFileItemOptionListener(new MyLocaFileAdapter.MyLocaFileItemOptionListener() {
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
			@Override
			public void onCancelUpload(RecordFileEntity rf) {
				selectRecordFileEntity = rf;
				switchUploading2Local();
			}
			@Override
			public void onRemoveUploadedFile(RecordFileEntity rf) {
				selectRecordFileEntity = rf;
				removeRecordFile();
			}
	    });
		mPullToRefreshListView.setAdapter(mAdapter);
		
		mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position counts header views, so they are subtracted to index
				// recordFileList. For example, with one header, position 1 maps to index 0.
				int curPos = position - ((ListView)mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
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
		// Runs every time the activity returns to the foreground, so the list is re-read from page
		// 0 and any pages added by load-more are dropped.
		loadData(false);
	}
	
	@Override
	protected void loadData(boolean isLoadMore) {
		super.loadData(isLoadMore);
		ArrayList<RecordFileEntity> rfl;
		// The number of rows already held is the offset. With 40 rows loaded, this asks for up to
		// 20 rows starting at row 40.
		if(isLoadMore)
			rfl = fileDatabase.selectLocalFile(recordFileList.size(), 20);
		else{
			rfl = fileDatabase.selectLocalFile(0, 20);
			// The list is cleared only after the first page has been fetched, so a refresh
			// replaces the old rows with that page.
			recordFileList.clear();
		}
		if(rfl != null)
			refreshFileCount = rfl.size();
		recordFileList.addAll(rfl);
		mAdapter.setData(recordFileList);
		mAdapter.notifyDataSetChanged();
		
		// The refresh indicator is ended one second later with the count of the page just fetched.
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshComplete(refreshFileCount);
			}
		}, 1000);

		// This loop only writes each fetched file and up to 10 of its segments to the log. It does
		// not change the list.
		for (int i = 0; i < rfl.size(); i++) {
			RecordFileEntity rf = rfl.get(i);
			BaseType.log(rf.filepath + " " + rf.md5sum + " " + rf.filesize + " " + rf.createtime + " " + rf.thumbpath 
					+ " " + rf.segmentcount + " " + rf.uploadcount);
			ArrayList<FileSegmentEntity> fsl = fileDatabase.selectFileSegment(rf.fileid, 0, 10);
			for (int j = 0; j < fsl.size(); j++) {
				FileSegmentEntity fs = fsl.get(j);
				BaseType.log(fs.filepath + " " + fs.md5sum + " " + fs.segmentsize + " " + fs.segmentindex);
			}
		}
	}

	private void showLocalVideo(String localPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/mp4");
		startActivity(intent);
	}
	
	/**
	 * The dialog is built once. Later calls refill the text field with the selected file's title
	 * and show it again.
	 */
	public void showTitleEditDialog(){
		if(null == mEditTitleDialog) {
			mEditTitleDialog = new MyDialog(mainActivity, R.style.mydialog_style, R.layout.mydialog_settitle);
			mEditTitleDialog.setCanceledOnTouchOutside(false);
			mEditTitleDialog.show();
			mEditTitleEt = (EditText) mEditTitleDialog.findViewById(R.id.mydialog_settitle_edittext);
            // Titles are capped at 20 characters, and the cursor is placed after the current text.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(20)};
            mEditTitleEt.setFilters(filters);
            mEditTitleEt.setText(selectRecordFileEntity.title);
            mEditTitleEt.setSelection(mEditTitleEt.getText().length());
			TextView mydialog_settitle_title = (TextView) mEditTitleDialog.findViewById(R.id.mydialog_settitle_title);
			mydialog_settitle_title.setText(getString(R.string.title_set_video_title));
	    	Button mydialog_settitle_cancle = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_cancle);
	    	Button mydialog_settitle_confirm = (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_confirm);
	    	mydialog_settitle_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditTitleDialog.dismiss();
				}
			});
	    	mydialog_settitle_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty title shows a warning and leaves the dialog open, so the stored
					// title is unchanged.
					if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
                        SingleToast.show(getApplicationContext(), R.string.msg_warning_title_not_null);
                        return;
                    }

					// The selected entity is updated in place and then persisted. The list is
					// redrawn from memory rather than reloaded from the database.
					selectRecordFileEntity.title = mEditTitleEt.getText().toString();
					fileDatabase.updateRecordFileInfo(selectRecordFileEntity);
					
									mAdapter.notifyDataSetChanged();
									mPullToRefreshListView.postDelayed(new Runnable() {
										@Override
										public void run() {
											onRefreshComplete(0);
										}
									}, 1000);
					mEditTitleDialog.dismiss();
				}
			});
		} else {
			// On reuse, only the text is refilled. The filter and button listeners set on the
			// first call stay in place.
			mEditTitleEt.setText(selectRecordFileEntity.title);
			mEditTitleDialog.show();
		}
	}

	public void switchLocal2Uploading() {
		// Flag 1 is the state the upload poller requires. The poller sets 2 on the list entry when
		// all segments are counted, and switchUploading2Local sets 0.
		selectRecordFileEntity.uploadflag = 1;
		fileDatabase.updateRecordFileFromLocal2Uploading(selectRecordFileEntity);
		
						mAdapter.notifyDataSetChanged();
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								onRefreshComplete(0);
							}
						}, 1000);
		// Starts polling after 500 ms. The runnable then reposts itself for as long as the
		// selected file's flag stays 1.
		handler.postDelayed(runnable, 500);
	}
	
	public void removeRecordFile() {
		if (null == mRemoveConfirmDialog) {
			mRemoveConfirmDialog = new MyDialog(mainActivity, R.style.mydialog_style, R.layout.mydialog);
			mRemoveConfirmDialog.setCanceledOnTouchOutside(false);
			mRemoveConfirmDialog.show();
			TextView mydialog_title = (TextView) mRemoveConfirmDialog.findViewById(R.id.mydialog_title);
			mydialog_title.setText(getString(R.string.dialog_confirm_delete_video));
			Button mydialog_cancle = (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_cancle);
			Button mydialog_confirm = (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_confirm);
			mydialog_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mRemoveConfirmDialog.dismiss();
				}
			});
			mydialog_confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file data is removed through OfflineRecordFile, and then its database
					// row is deleted by fileid. List.remove(Object) finds the in-memory row by
					// equals.
					OfflineRecordFile.deleteOfflineFile(selectRecordFileEntity);
					fileDatabase.deleteRecordFile(selectRecordFileEntity.fileid);
					
					recordFileList.remove(selectRecordFileEntity);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// After a delete, the count reported is the number of rows left in the
							// list.
							onRefreshComplete(recordFileList.size());
						}
					}, 1000);
					mRemoveConfirmDialog.dismiss();
				}
			});
		} else {
			mRemoveConfirmDialog.show();
		}
	}
	
	public void showAddressEditDialog(){
		// On reuse, the text field is refilled from the currently selected entity.
		if(mEditAddressDialog != null){
			mEditAddressEt.setText(selectRecordFileEntity.address);
			mEditAddressDialog.show();
		}
		else{
			// The address editor is built in code as the AlertDialog's view, and its input is
			// capped at 40 characters.
			mEditAddressEt = new EditText(this);
			InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(40)};
			mEditAddressEt.setFilters(filters);
			mEditAddressEt.setText(selectRecordFileEntity.address);
			mEditAddressEt.setSelection(mEditAddressEt.getText().length());
			mEditAddressDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.title_set_video_address)
					.setView(mEditAddressEt)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An AlertDialog positive button closes the dialog after this listener
							// returns. On empty input, the warning shows, the dialog still closes,
							// and the address stays unchanged.
							if (TextUtils.isEmpty(mEditAddressEt.getText().toString())) {
								SingleToast.show(getApplicationContext(), R.string.msg_warning_address_not_null);
								return;
							}
							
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
					})
					.setNegativeButton(R.string.cancel, null)
					.create();
			mEditAddressDialog.show();
		}
	}

	public void switchUploading2Local() {
		// Setting 0 makes the poller's next run return without reposting, which ends polling for
		// this file.
		selectRecordFileEntity.uploadflag = 0;
		fileDatabase.updateRecordFileFromUploading2Local(selectRecordFileEntity);
		
						mAdapter.notifyDataSetChanged();
						mPullToRefreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								onRefreshComplete(0);
							}
						}, 1000);
	}

    @Override
    protected void onDestroy() {
        // Drops any poll still queued so that it does not run after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * The Handler is created with no Looper argument, so it binds to the thread that builds the
     * activity, and the polls run on that thread.
     */
    Handler handler = new Handler();
    // Polls the upload progress of the selected file until all segments are uploaded
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
        	try{
	            // Polling ends once the selected file is no longer in the uploading state.
	            if(selectRecordFileEntity.uploadflag != 1)
	            	return;
	            // The next poll is scheduled before the database read, so it stays scheduled even
	            // when the code below throws into the catch.
	            handler.postDelayed(this, 500);
				// The stored record is read once per poll, and its uploadcount is copied into the
				// list entry that has the same fileid.
				RecordFileEntity tempEntity = fileDatabase.selectRecordFile(selectRecordFileEntity.fileid);
	            for(int i=0; i<recordFileList.size(); i++){
					if(recordFileList.get(i).fileid.equals(selectRecordFileEntity.fileid)){
						recordFileList.get(i).uploadcount = tempEntity.uploadcount;
						// When the counts match, for example 5 of 5 segments, the entry is marked
						// 2 and the repost queued above is cancelled.
						if(recordFileList.get(i).uploadcount == recordFileList.get(i).segmentcount){
							recordFileList.get(i).uploadflag = 2;
							handler.removeCallbacks(MyLocalFileListActivity.this.runnable);
						}
					}
				}
				// The list is handed back to the adapter and redrawn after every poll, so the
				// progress count stays current.
				mAdapter.setData(recordFileList);
	            mAdapter.notifyDataSetChanged();
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
}
