/*
 * Shows one row per recorded file in a list, with thumbnail, title, date and upload status, and
 * opens a per-row action sheet when the row's settings icon is tapped. The sheet's options depend
 * on the tapped entity's uploadflag, and the chosen action is passed to the registered
 * OfflineUploadFileItemOptionListener rather than handled here. The list itself is owned by the
 * caller and only referenced by setData.
 */
package com.valvivio.video.offline.UploadFile;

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
import com.valvivio.video.offline.general.RecordFileEntity;

import java.util.ArrayList;

public class OfflineUploadFileAdapter extends BaseAdapter {
	private Activity 						mActivity;
	/**
	 * Held by reference, so the caller can add or remove items and then call notifyDataSetChanged
	 * to refresh rows without calling setData again.
	 */
	private ArrayList<RecordFileEntity>		recordFileList;
	/**
	 * The entity of the row whose settings icon was tapped last; the sheet listeners read it when
	 * an option is picked.
	 */
	private RecordFileEntity				mSelectEntity;
	private BottomSheet						mBottomSheet;

	private	OfflineUploadFileItemOptionListener listener;

	public OfflineUploadFileAdapter(Activity context) {
		mActivity = context;
	}

	public void setData(ArrayList<RecordFileEntity> rfl) {
		recordFileList = rfl;
	}

	public String getItemStringId(int position) {
		return recordFileList.get(position).fileid;
	}

	@Override
	public int getCount() {
		// A null list, before setData is called, counts as zero rows, so the list shows empty
		// instead of failing.
		return recordFileList == null ? 0 : recordFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder 			holder;

		// Inflates and caches child views only for a new row; a recycled row reuses the ViewHolder
		// stored in its tag, which skips repeated findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_offline_local_file,
				parent, false);

			holder = new ViewHolder();
			holder.fileThumbIv = (ImageView) convertView.findViewById(R.id.offline_mv_video_logo_iv);
			holder.fileDateTv = (TextView) convertView.findViewById(R.id.offline_mv_video_date_tv);
			holder.fileSetIv = (ImageView) convertView.findViewById(R.id.offline_my_video_set_iv);
			holder.fileTitleTv = (TextView) convertView.findViewById(R.id.offline_my_video_title_tv);
			holder.fileStatusTv = (TextView) convertView.findViewById(R.id.offline_mv_live_status_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecordFileEntity entity = recordFileList.get(position);

		holder.fileThumbIv.setImageDrawable(Drawable.createFromPath(entity.thumbpath));
		holder.fileTitleTv.setText(entity.title);
		// Keeps the first ten characters of createtime, so createtime must be at least ten
		// characters long.
		holder.fileDateTv.setText(entity.createtime.subSequence(0, 10));
		// The entity is stored on the icon itself, so the click handler reads the entity of the
		// row's current position even after the view is recycled for another item.
		holder.fileSetIv.setTag(entity);
		holder.fileSetIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectEntity = (RecordFileEntity) v.getTag();

				showOperationMenu();
			}
		});

		// 0: local, 1: uploading, 2: uploaded
		if (entity.uploadflag == 0) {
			holder.fileStatusTv.setText(R.string.offline_local_file_str);
		} else if (entity.uploadflag == 1) {
			holder.fileStatusTv.setText(R.string.offline_uploading_file_str);
		} else if (entity.uploadflag == 2) {
			holder.fileStatusTv.setText(R.string.offline_uploaded_file_str);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView		fileThumbIv;	//缩略图
		TextView		fileTitleTv;
		TextView		fileDateTv;		//拍摄日期
		TextView		fileAddressTv;	//拍摄地址
		ImageView		fileSetIv;
		TextView		fileStatusTv;
	}

	public void setOfflineUploadFileItemOptionListener(OfflineUploadFileItemOptionListener l) {
		listener = l;
	}

	/**
	 * Builds a sheet only for uploadflag 1 (option to cancel the upload) or 2 (option to remove
	 * the uploaded file); for any other flag nothing is shown.
	 */
	private void showOperationMenu() {
		// the menu depends on the selected entity's state, so build it for each selection
		mBottomSheet = null;
		if (mSelectEntity.uploadflag == 1) {
			mBottomSheet = new BottomSheet.Builder(mActivity)
					.sheet(R.menu.upload_file_operation)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.menu_cancel_upload:
									// listener must have been set through
									// setOfflineUploadFileItemOptionListener before the user picks
									// an option.
									listener.onStopUpload(mSelectEntity);
									break;
								default:
									break;
							}
						}
					})
					.build();
		} else if (mSelectEntity.uploadflag == 2) {
			mBottomSheet = new BottomSheet.Builder(mActivity)
					.sheet(R.menu.uploaded_file_operation)
					.listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case R.id.menu_remove_uploaded_file:
									listener.onRemoveUploadedFile(mSelectEntity);
									break;
								default:
									break;
							}
						}
					})
					.build();
		}
		if (mBottomSheet != null) {
			mBottomSheet.show();
		}
	}

	public interface OfflineUploadFileItemOptionListener {
		public void onStopUpload(RecordFileEntity rf);
		public void onRemoveUploadedFile(RecordFileEntity rf);
	}
}
