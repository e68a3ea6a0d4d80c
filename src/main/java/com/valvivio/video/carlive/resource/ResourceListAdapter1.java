/*
 * Backs a list of mixed resource records (control units, regions, cameras and lines) and opens the
 * live view when a camera row is tapped. setData swaps the list and redraws it. getView shows each
 * record's name from getItemDesc and binds a click that runs through gotoNextLevelList to
 * gotoLive, which stores the camera in TempData before starting LiveActivity.
 */
package com.valvivio.video.carlive.resource;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.live.LiveActivity;
import com.valvivio.video.view.RoundImageView;

import java.util.List;

public class ResourceListAdapter1  extends BaseAdapter {

	private Activity activity;

	/**
	 * Holds any of the record types getItemDesc knows. It stays null until setData is called, and
	 * getCount and getItem treat that as an empty list.
	 */
	private List<?> data;


	public ResourceListAdapter1( Activity activity) {
		this.activity = activity;
	}

	public void setData(List<?> data) {
		this.data = data;
		// Makes an attached ListView query getCount again and redraw after the list reference
		// changes.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return data != null ? data.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object itemData;
		ViewHolder holder;
		// Only a new row inflates the layout and caches its two views in a ViewHolder tag;
		// recycled rows reuse those lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.carlive_simple_item_layout,null);
			holder.itemtxt =  (TextView) convertView.findViewById(R.id.resource_name_id);
			holder.iconImage =   (RoundImageView) convertView.findViewById(R.id.resource_icon_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		itemData = getItem(position);
		String name = getItemDesc(itemData);
		holder.itemtxt.setText(name);
		// The listener is replaced on every bind, because a recycled row would otherwise keep the
		// record of the position it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoNextLevelList(itemData);
			}
		});
		return convertView;
	}

	// 跳转到下一级列表
	protected void gotoNextLevelList(Object info) {
		// Other record types fall through, so tapping a control unit, region or line row does
		// nothing.
		if (info instanceof CameraInfo) {
			gotoLive((CameraInfo) info);
		}
	}

	// Open the live view of a camera
	protected void gotoLive(CameraInfo cInfo) {
		if (cInfo == null) {
			Log.e(Constants.LOG_TAG, "gotoLive():: fail");
			return;
		}
			Intent it = new Intent(activity, LiveActivity.class);
			it.putExtra("camera_id", cInfo.cameraID);
		// LiveActivity receives only the id through the intent, so the full CameraInfo is placed
		// in the shared TempData singleton before the start call.
		TempData.getIns().setCameraInfo(cInfo);
		activity.startActivity(it);
	}

	private static final class ViewHolder {
		RoundImageView iconImage;
		TextView  itemtxt;
		ImageView iv_arrow_next;
	}

	/**
	 * Lines use lineName while the other three types use name. Any other object, including null,
	 * yields null.
	 */
	private String getItemDesc(Object itemData) {
		String name = null;
		if (itemData instanceof ControlUnitInfo) {
			ControlUnitInfo info = (ControlUnitInfo) itemData;
			name = info.name;
		} else if (itemData instanceof RegionInfo) {
			RegionInfo info = (RegionInfo) itemData;
			name = info.name;
		} else if (itemData instanceof CameraInfo) {
			CameraInfo info = (CameraInfo) itemData;
			name = info.name;
		} else if (itemData instanceof LineInfo) {
			LineInfo info = (LineInfo) itemData;
			name = info.lineName;
		}
		return name;
	}

}
