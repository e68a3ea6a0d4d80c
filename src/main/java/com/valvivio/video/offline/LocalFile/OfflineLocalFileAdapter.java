/*
 * Backs a list of recorded files. setData supplies the entity list, getCount and getView read it,
 * and getView binds each row's thumbnail, title and date through a cached ViewHolder. Tapping a
 * row's settings icon stores that row's entity in mSelectEntity and opens a bottom sheet menu. The
 * chosen menu item is forwarded to the registered OfflineLocalFileItemOptionListener. The menu
 * handler calls that listener without a check, so setOfflineLocalFileItemOptionListener is
 * expected to run before any menu choice.
 */
package com.valvivio.video.offline.LocalFile;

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

public class OfflineLocalFileAdapter extends BaseAdapter {
    private ArrayList<RecordFileEntity> recordFileList;

    private Activity mActivity;

    private OfflineLocalFileItemOptionListener listener;

    public OfflineLocalFileAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setData(ArrayList<RecordFileEntity> recordFileList) {
        // The list reference is kept as given, not copied here; null makes getCount report zero
        // rows.
        this.recordFileList = recordFileList;
    }

    /**
     * 根据索引获取文件fileid
     */
    public String getItemStringId(int position) {
        // Uses the same positions as getView; a position outside 0 to getCount()-1 throws from
        // ArrayList.get.
        return recordFileList.get(position).fileid;
    }

    @Override
    public int getCount() {
        return (null == recordFileList) ? 0 : recordFileList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseType.log("position " + position);

        ViewHolder holder;

        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its child views are cached in a holder stored as the view's tag. Recycled rows skip both
        // steps and read the holder back.
        if (null == convertView) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_offline_local_file, parent, false);
            holder = new ViewHolder();
            holder.fileThumbIv = (ImageView) convertView.findViewById(R.id.offline_mv_video_logo_iv);
            holder.fileDateTv = (TextView) convertView.findViewById(R.id.offline_mv_video_date_tv);

            holder.fileSetIv = (ImageView) convertView.findViewById(R.id.offline_my_video_set_iv);
            holder.fileTitleTv = (TextView) convertView.findViewById(R.id.offline_my_video_title_tv);

            holder.fileStatusTv = (TextView) convertView.findViewById(R.id.offline_mv_live_status_tv);
            convertView.setTag(holder);//绑定ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }

        final RecordFileEntity fileEntity = recordFileList.get(position);
        // The thumbnail file is decoded again every time the row is bound. createFromPath returns
        // null when the file can't be decoded, which clears the image.
        holder.fileThumbIv.setImageDrawable(Drawable.createFromPath(fileEntity.thumbpath));

        holder.fileTitleTv.setText(fileEntity.title);
        // Keeps only the first ten characters, so createtime must hold at least ten. For a value
        // laid out as yyyy-MM-dd HH:mm:ss this is the yyyy-MM-dd part.
        holder.fileDateTv.setText(fileEntity.createtime.subSequence(0, 10));//得到年 月 日

        // The entity travels on the icon's tag, so the click handler gets the row the icon was
        // last bound to even after the view is recycled for another position.
        holder.fileSetIv.setTag(fileEntity);

        holder.fileSetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectEntity = (RecordFileEntity) v.getTag();
                showOperationMenu();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        ImageView fileThumbIv;//封面图片
        TextView fileDateTv;        //日期

        TextView fileStatusTv;      //录制成功 待上传

        ImageView fileSetIv;
        TextView fileTitleTv;       //标题
        TextView fileAddressTv;//地点
    }

    public interface OfflineLocalFileItemOptionListener {
        void onRemove(RecordFileEntity entity);

        void onUpload(RecordFileEntity entity);

        void changeAddress(RecordFileEntity entity);

        void changeTitle(RecordFileEntity entity);
    }

    public void setOfflineLocalFileItemOptionListener(OfflineLocalFileItemOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Entity of the row whose menu was opened last; written by the click handler in getView and
     * read by the bottom sheet listener.
     */
    private RecordFileEntity mSelectEntity;

    private BottomSheet mBottomSheet;

    private void showOperationMenu() {
        // The sheet is built once and reused. Its listener reads mSelectEntity at the moment an
        // item is chosen, so each showing acts on the latest selection. The upload entry is
        // removed from the menu and the switch has no case for it, so onUpload is not reached from
        // here.
        if (mBottomSheet == null) {
            mBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.local_file_operation).remove(R.id.menu_upload).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.menu_remove:
                            listener.onRemove(mSelectEntity);
                            break;
                        case R.id.menu_edit_address:
                            listener.changeAddress(mSelectEntity);
                            break;
                        case R.id.menu_edit_title:
                            listener.changeTitle(mSelectEntity);
                            break;
                    }
                }
            }).build();
        }
        mBottomSheet.show();
    }


}
