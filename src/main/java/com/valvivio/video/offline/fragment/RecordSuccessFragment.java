/*
 * Lists recorded video files fetched from an offline database, twenty at a time, and lets the user
 * play, retitle, re-address, delete or queue each one for upload. loadData fills recordFileList
 * and hands that same list to the adapter. The adapter's item-option callbacks first store the
 * touched entry in selectRecordFileEntity, then act or open a dialog. Every dialog handler
 * therefore works on whichever entry was picked last. The dialogs are built on first use and
 * reused, with their text refreshed on later shows, and the list reloads on resume and whenever
 * the page becomes visible after its view exists.
 */
package com.valvivio.video.offline.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.offline.LocalFile.OfflineLocalFileAdapter;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 录制成功 */
public class RecordSuccessFragment extends BaseListFragment{
	
	private OfflineLocalFileAdapter mAdapter;
	private OfflineFileDatabase fileDatabase;
	private ArrayList<RecordFileEntity> recordFileList;
	
	private View view;

	/**
	 * Size of the most recently fetched page, read when the delayed refresh-complete callback
	 * runs; if the database returns null it keeps its previous value.
	 */
	private int refreshFileCount = 0;
	
	/**
	 * Set by every adapter option callback before the matching action runs; dialog buttons read
	 * and change this object when clicked, not when opened.
	 */
	private RecordFileEntity selectRecordFileEntity=null;
	
	private Dialog mEditTitleDialog = null;
	private EditText mEditTitleEt = null;
	private Dialog mEditAddressDialog = null;
	private EditText mEditAddressEt = null;

	private Dialog mRemoveConfirmDialog=null;

	/**
	 * True only between onCreateView and onDetach, so setUserVisibleHint does not call loadData
	 * before the database and adapter exist.
	 */
	private boolean isViewInited = false;

	private List<VideoEntity> mVideoList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity's screen on while this page is attached.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_category, container, false);
		findViews();
		isViewInited = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mEmptyView.setEmptyIcon(R.drawable.personal_empty_video);

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//下拉刷新默认加上一个headerview所有会出现数组越界
				int curPos=position-((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
				// Indexes recordFileList directly, relying on the adapter showing entries in list
				// order; with one header view, position 3 maps to entry 2.
				RecordFileEntity entity=recordFileList.get(curPos);
				BaseType.log(entity.filepath);
				showLocalVideo(entity.filepath);
			}
			
		});

		// Registers the inner ListView, not the pull-to-refresh wrapper, for context menus.
		registerForContextMenu(mPullToRefreshListView.getRefreshableView());
	}

	private void findViews(){
		mPullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.topic_lv);
		// The database and adapter are created here, so loadData depends on onCreateView having
		// run first.
		fileDatabase=new OfflineFileDatabase(getActivity());
		
		recordFileList=new ArrayList<RecordFileEntity>();

		mAdapter = new OfflineLocalFileAdapter(getActivity());
		mAdapter.setOfflineLocalFileItemOptionListener(new OfflineLocalFileAdapter.OfflineLocalFileItemOptionListener() {
			
			@Override
			public void onUpload(RecordFileEntity rf) {
				// Each callback records the entry before acting, because the actions and dialogs
				// take no argument and read selectRecordFileEntity instead.
				selectRecordFileEntity=rf;
				switchLocal2Uploading();
			}
			
			@Override
			public void changeTitle(RecordFileEntity rf) {
				selectRecordFileEntity=rf;
				showTitleEditDialog();
			}
			
			@Override
			public void onRemove(RecordFileEntity rf) {
				selectRecordFileEntity=rf;
				removeRecordFile();
			}
			
			@Override
			public void changeAddress(RecordFileEntity rf) {
				selectRecordFileEntity=rf;
				showAddressEditDialog();
			}

		});
		mPullToRefreshListView.setAdapter(mAdapter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		loadData(false);
	}

	@Override
	protected void loadData(boolean isLoadMore) {
		super.loadData(isLoadMore);
		ArrayList<RecordFileEntity> rfl;
		// Load-more uses the current list size as the offset, so with 40 entries shown it asks for
		// offset 40, count 20 and appends; a fresh load asks for offset 0 and clears the list
		// first.
		if(isLoadMore){
			rfl = fileDatabase.selectLocalRecordFile(recordFileList.size(), 20);
		}else{
			rfl = fileDatabase.selectLocalRecordFile(0, 20);
			recordFileList.clear();
		}

		if(rfl != null){
			refreshFileCount = rfl.size();
		}
		recordFileList.addAll(rfl);
		
		// The adapter gets the same list object, so later removals and in-place edits show up
		// after notifyDataSetChanged without calling setData again.
		mAdapter.setData(recordFileList);
		mAdapter.notifyDataSetChanged();
		// The count passed is read when the runnable fires one second later, not when it is
		// posted.
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshComplete(refreshFileCount);
			}
		}, 1000);

		ArrayList<FileSegmentEntity> fsl;
		for(int i = 0; i < rfl.size(); i++){
			RecordFileEntity rf = rfl.get(i);
			BaseType.log(rf.filepath+" "+rf.md5sum+" "+rf.filesize+" "+rf.createtime
					+" "+rf.thumbpath+" "+rf.segmentcount);
			// Logs up to ten segments of each newly fetched file; nothing here changes the list.
			fsl = fileDatabase.selectFileSegment(rf.fileid, 0, 10);
			for(int j = 0; j < fsl.size(); j++){
				FileSegmentEntity fs = fsl.get(j);
				BaseType.log(fs.filepath+" "+fs.md5sum+" "+fs.segmentsize+" "+fs.segmentindex);
			}
		}
	}

	private void showLocalVideo(String localPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// Hands the file to whichever installed app handles video/mp4 through a file URI.
		intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/mp4");  
		startActivity(intent); 
	}
	
	public void showTitleEditDialog() {
		// The dialog and its listeners are built only once; later calls just reset the text from
		// the newly selected entry and show it again.
		if(mEditTitleDialog==null){
			mEditTitleDialog= new MyDialog(getActivity(), R.style.mydialog_style, R.layout.mydialog_settitle);
			mEditTitleDialog.setCanceledOnTouchOutside(false);
			mEditTitleDialog.show();
			mEditTitleEt= (EditText) mEditTitleDialog.findViewById(R.id.mydialog_settitle_edittext);
			// Titles are capped at 20 characters.
			InputFilter[] filters = { new InputFilter.LengthFilter(20) };
			mEditTitleEt.setFilters(filters);
			mEditTitleEt.setText(selectRecordFileEntity.title);
			mEditTitleEt.setSelection(mEditTitleEt.getText().length());
			
			TextView mydialog_settitle_title= (TextView) mEditTitleDialog.findViewById(R.id.mydialog_settitle_title);
			mydialog_settitle_title.setText(getString(R.string.title_set_video_title));
			Button mydialog_settitle_cancle= (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_cancle);
			Button mydialog_settitle_confirm= (Button) mEditTitleDialog.findViewById(R.id.mydialog_settitle_confirm);
			
			mydialog_settitle_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditTitleDialog.dismiss();
				}
			});
			mydialog_settitle_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty title shows a warning and returns early, leaving this custom dialog
					// open.
					if (TextUtils.isEmpty(mEditTitleEt.getText().toString())) {
						SingleToast.show(getActivity(), R.string.msg_warning_title_not_null);
						return;
					}

					// The entity is edited in place; because the same object sits in
					// recordFileList, the adapter shows the new title without a reload.
					selectRecordFileEntity.title=mEditTitleEt.getText().toString();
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
		}else{
			// Reuse path: the text is reset, but the cursor position and length filter come from
			// the first build.
			mEditTitleEt.setText(selectRecordFileEntity.title);
			mEditTitleDialog.show();
		}
	}

	public void switchLocal2Uploading(){
		// Marks the entry for upload, persists that, and drops it from this page's list, so it
		// disappears here without a reload.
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
	
	public void removeRecordFile(){
		if(mRemoveConfirmDialog==null){
			mRemoveConfirmDialog = new MyDialog(getActivity(), R.style.mydialog_style, R.layout.mydialog);
			mRemoveConfirmDialog.setCanceledOnTouchOutside(false);
			mRemoveConfirmDialog.show();
			TextView mydialog_title= (TextView) mRemoveConfirmDialog.findViewById(R.id.mydialog_title);
			mydialog_title.setText(getString(R.string.dialog_confirm_delete_video));
			Button mydialog_cancle= (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_cancle);
			Button mydialog_confirm= (Button) mRemoveConfirmDialog.findViewById(R.id.mydialog_confirm);

			mydialog_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRemoveConfirmDialog.dismiss();
				}
			});
			mydialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the stored file data first, then its database row, then the
					// in-memory entry.
					OfflineRecordFile.deleteOfflineFile(selectRecordFileEntity);
					fileDatabase.deleteRecordFile(selectRecordFileEntity.fileid);
					
					recordFileList.remove(selectRecordFileEntity);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Unlike the edit paths, this passes the remaining list size rather
							// than 0.
							onRefreshComplete(recordFileList.size());
						}
					}, 1000);
					mRemoveConfirmDialog.dismiss();
				}
			});

		}else{
			mRemoveConfirmDialog.show();
		}
	}
	
	public void showAddressEditDialog(){
		if(mEditAddressDialog == null){
			// The address dialog is a standard AlertDialog wrapping a plain EditText capped at 40
			// characters.
			mEditAddressEt = new EditText(getActivity());
			InputFilter[] filters={ new InputFilter.LengthFilter(40) };
			mEditAddressEt.setFilters(filters);
			mEditAddressEt.setText(selectRecordFileEntity.address);
			mEditAddressEt.setSelection(mEditAddressEt.getText().length());

			mEditAddressDialog=new AlertDialog.Builder(getActivity())
			.setTitle(R.string.title_set_video_address)
			.setView(mEditAddressEt)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // The positive button of an AlertDialog dismisses it by default, so an empty
					 // address shows the warning but the dialog still closes with nothing saved.
					 if(TextUtils.isEmpty(mEditAddressEt.getText().toString())){
						 SingleToast.show(getActivity(), R.string.msg_warning_address_not_null);
					 }else{
						 selectRecordFileEntity.address=mEditAddressEt.getText().toString();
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
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		}else{
			mEditAddressEt.setText(selectRecordFileEntity.address);
		}
		// Shown on both the first and reuse paths.
		mEditAddressDialog.show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads from offset 0 each time the page becomes visible, but only once the view has
		// been created.
		if (isVisibleToUser && isViewInited) {
			loadData(false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a later visibility change does not reload against a detached fragment.
		isViewInited = false;
	}
}
