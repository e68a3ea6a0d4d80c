/*
 * Feeds camera rows to a list view: getCount reports the size of the item list passed in, and
 * getView inflates or reuses a row, caches its three child views in a ViewHolder kept as the
 * view's tag, then sets icon backgrounds and text from the CameraListItemData at that position.
 * The constructor keeps the caller's lists as given, without copying them.
 */
package com.velvimex.cameralist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.share.R;

import java.util.List;

public class CameraListViewAdapter extends BaseAdapter
{	
	private List<CameraListItemData> mItemDataList = null;
	private List<String> mPlayingIdList = null;
	private LayoutInflater mListContainer = null;			//视图容器
	
	public final class ViewHolder
	{
			public ImageView icon;			//图片控件
			public TextView text;			//文本控件
			public ImageView statusIcon;	//状态图片
	}
	
	public CameraListViewAdapter(Context context, List<CameraListItemData> itemList, List<String> playingIdList)
	{
		mItemDataList = itemList;
		mPlayingIdList = playingIdList;
		mListContainer = LayoutInflater.from(context);	//创建视图容器并设置上下文
	}
	
	@Override
	public int getCount()
	{
		// A null list gives zero rows instead of throwing.
		return mItemDataList != null ? mItemDataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the position itself, so an id only matches the same item while the list
		// order stays unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// Children are looked up only when a row is first inflated; a recycled convertView already
		// carries its ViewHolder in its tag, which avoids findViewById on every bind.
		if(convertView == null)
		{
			//获取list_item布局文件的视图
			holder = new ViewHolder();
			convertView = mListContainer.inflate(R.layout.expandlist_group, null);
			//获取控件对象
			holder.icon = (ImageView)convertView.findViewById(R.id.img_user_photo);
			holder.text = (TextView)convertView.findViewById(R.id.txt_group_name);
			holder.statusIcon = (ImageView)convertView.findViewById(R.id.arrow_img);
			
			//设置控件集到convertView
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A null item leaves the row showing whatever icons and text its recycled view last held.
		CameraListItemData itemData = mItemDataList.get(position);
		if(itemData!=null)
		{
			// Types 1 and 2 set both icons. Type 3 sets only the main icon and clears statusIcon.
			if(itemData.dataType == 1)
			{
				holder.icon.setBackgroundResource(R.drawable.abc_btn_check_to_on_mtrl_000);
				holder.statusIcon.setBackgroundResource(R.drawable.abc_dialog_material_background_dark);
			}
			else if(itemData.dataType == 2)
			{
				holder.icon.setBackgroundResource(R.drawable.abc_ic_go_search_api_mtrl_alpha);
				holder.statusIcon.setBackgroundResource(R.drawable.abc_dialog_material_background_dark);
			}
			else if(itemData.dataType == 3)
			{
				// Passing 0 removes any status background left over from a recycled type 1 or 2
				// row.
				holder.statusIcon.setBackgroundResource(0);
				// cameraType 1 and 2 each pick their own icon, and any other value falls back to
				// the default check icon.
				if(itemData.cameraType == 1)
				{
					holder.icon.setBackgroundResource(R.drawable.abc_btn_check_to_on_mtrl_015);
				}
				else if(itemData.cameraType == 2)
				{
					holder.icon.setBackgroundResource(R.drawable.abc_btn_radio_to_on_mtrl_000);
				}
				else
				{
					holder.icon.setBackgroundResource(R.drawable.abc_btn_check_material);
				}
			}
			// Text is set for every non-null item whatever its dataType, so a dataType outside 1
			// to 3 changes only the text.
			holder.text.setText(itemData.text);
		}
		
		return convertView;
	}

}
