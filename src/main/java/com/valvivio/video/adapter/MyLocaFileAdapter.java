/*
 * Binds a list of locally recorded files to rows that show a thumbnail read from a file path, a
 * title, a date and an upload state, and opens a bottom-sheet menu for each row whose choices go
 * to a registered listener. getView fills each row and stores the row's entity on its settings
 * icon. A click on that icon copies the entity into mSelectEntity and calls showOperationMenu,
 * which picks one of three menus by upload flag: 0 for local, 1 for uploading and 2 for uploaded.
 * The menu callbacks read mSelectEntity when an item is tapped, so they act on the row last
 * clicked.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.RecordFileEntity;

import java.util.ArrayList;

public class MyLocaFileAdapter extends BaseAdapter {

	private Activity mActivity;

	private BottomSheet mBottomSheet;

	private ArrayList<RecordFileEntity> recordFileList;

	/**
	 * Set from the clicked icon's tag just before a menu is built; the menu handlers read it when
	 * an item is chosen.
	 */
	private RecordFileEntity mSelectEntity;

	private MyLocaFileItemOptionListener listener;

	public MyLocaFileAdapter(Activity c) {
		mActivity = c;
	}

	/**
	 * Keeps the caller's list reference without copying it and without notifying observers, so the
	 * caller has to call notifyDataSetChanged for the list to redraw. Until this is called,
	 * getCount reports zero.
	 */
	public void setData(ArrayList<RecordFileEntity> rfl) {
		recordFileList = rfl;
	}

	/**
	 * Returns the fileid of the entity at the given position, which must be below getCount.
	 */
	public String getItemStringId(int position) {
		return recordFileList.get(position).fileid;
	}

	@Override
	public int getCount() {
		return recordFileList == null ? 0 : recordFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseType.log("position " + position);
		ViewHolder itemViewHolder;
		// Inflates the row and caches its child views only for a fresh row; a recycled row reuses
		// the ViewHolder kept in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_offline_local_file, parent, false);
			itemViewHolder = new ViewHolder();
			itemViewHolder.fileThumbIv = (ImageView) convertView.findViewById(R.id.offline_mv_video_logo_iv);
			itemViewHolder.fileDateTv = (TextView) convertView.findViewById(R.id.offline_mv_video_date_tv);
			itemViewHolder.fileSetIv = (ImageView) convertView.findViewById(R.id.offline_my_video_set_iv);
			itemViewHolder.fileTitleTv = (TextView) convertView.findViewById(R.id.offline_my_video_title_tv);
			itemViewHolder.fileStatusTv = (TextView) convertView.findViewById(R.id.offline_mv_live_status_tv);
			itemViewHolder.fileProgressTv = (TextView) convertView.findViewById(R.id.offline_mv_live_progress_tv);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ViewHolder) convertView.getTag();
		}
		// Every view below is reset on each bind because the row may be recycled from another
		// entity; the date shown is the first ten characters of createtime.
		RecordFileEntity entity = recordFileList.get(position);
		itemViewHolder.fileThumbIv.setImageDrawable(Drawable.createFromPath(entity.thumbpath));
		itemViewHolder.fileTitleTv.setText(entity.title);
		// 时间
		itemViewHolder.fileDateTv.setText(entity.createtime.subSequence(0, 10));
		// The entity is stored on the icon's tag rather than captured, so the click handler reads
		// whichever entity was last bound to this recycled view.
		itemViewHolder.fileSetIv.setTag(entity);
		itemViewHolder.fileSetIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSelectEntity = (RecordFileEntity) view.getTag();
				showOperationMenu();
			}
		});
		// Each known flag overwrites both status views, which clears any progress text a recycled
		// row may still show.
		if (entity.uploadflag == 0) {
			itemViewHolder.fileProgressTv.setText("");
			itemViewHolder.fileStatusTv.setText(R.string.offline_local_file_str);
		} else if (entity.uploadflag == 1) {
			// Integer percentage, multiplied before dividing so that small ratios do not drop to
			// zero: an uploadcount of 3 and a segmentcount of 8 give 300 / 8 = 37, shown as
			// "(37%)".
			itemViewHolder.fileProgressTv.setText("(" + entity.uploadcount * 100 / entity.segmentcount + "%)");
			itemViewHolder.fileStatusTv.setText(R.string.offline_uploading_file_str);
		} else if (entity.uploadflag == 2) {
			itemViewHolder.fileProgressTv.setText("");
			itemViewHolder.fileStatusTv.setText(R.string.offline_uploaded_file_str);
		}
		return convertView;
	}

	public void setMyLocaFileItemOptionListener(MyLocaFileItemOptionListener l) {
		listener = l;
	}

	/**
	 * A new sheet is built on every call because the menu resource depends on the selected
	 * entity's upload flag.
	 */
	private void showOperationMenu() {
		if (mSelectEntity.uploadflag == 0) {
			mBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.local_file_operation).listener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the id of the tapped menu item; ids not listed in a case are
					// ignored.
					switch (which) {
					case R.id.menu_edit_address:
						listener.changeAddress(mSelectEntity);
						break;
					case R.id.menu_edit_title:
						listener.changeTitle(mSelectEntity);
						break;
					case R.id.menu_upload:
						listener.onUpload(mSelectEntity);
						break;
					case R.id.menu_remove:
						listener.onRemove(mSelectEntity);
						break;
					}
				}
			}).build();
		} else if (mSelectEntity.uploadflag == 1) {
			mBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.upload_file_operation).listener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case R.id.menu_cancel_upload:
						listener.onCancelUpload(mSelectEntity);
						break;
					}
				}
			}).build();
		} else if (mSelectEntity.uploadflag == 2) {
			mBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.uploaded_file_operation).listener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case R.id.menu_remove_uploaded_file:
						listener.onRemoveUploadedFile(mSelectEntity);
						break;
					}
				}
			}).build();
		}
		mBottomSheet.show();

	}

	private static class ViewHolder {
		ImageView fileThumbIv;
		ImageView fileSetIv;
		TextView fileTitleTv;
		TextView fileDateTv;
		TextView fileStatusTv;
		TextView fileAddressTv;
		TextView fileProgressTv;
	}

	/**
	 * The callbacks receive the entity that was selected when the menu opened; the menu handlers
	 * in showOperationMenu are what call them.
	 */
	public interface MyLocaFileItemOptionListener {
		// 移除
		void onRemove(RecordFileEntity entity);

		// 上传
		void onUpload(RecordFileEntity entity);

		// 取消上传
		void onCancelUpload(RecordFileEntity entity);

		// 删除已上传文件
		void onRemoveUploadedFile(RecordFileEntity entity);

		// 修改标题
		void changeTitle(RecordFileEntity entity);

		// 修改地址
		void changeAddress(RecordFileEntity entity);
	}
}
