/*
 * Lists online users from a UserOnlineArray, one checkbox row per user, and keeps the checked
 * users' ids in a list instead of in the recycled views. Each bind stores the row's position in
 * the checkbox tag before setting its checked state. The shared change listener uses that tag to
 * add or remove the right user id. setallselect rewrites the whole selection, and getselectuser
 * exposes the list itself.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.RoadMonitorUserEntity;
import com.valvivio.video.bean.UserOnlineArray;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Online-user list with a checkbox per row. Checked users' ids are collected in selectedUserIds.
 */
public class WatchLiveListAdapter extends BaseAdapter{
    /**
     * The log tag is taken from UserUtils' class name, not from this adapter.
     */
    private static final String TAG = UserUtils.class.getSimpleName();
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_USER = 2;
    private UserOnlineArray mUserArray;
    private Context mContext;
    private boolean isSelect;
    private boolean followCbisChecked;
    class Item {
    	private Integer id;
    	private String name;
    }

    private List<String> selectedUserIds = new ArrayList<String>();

    public WatchLiveListAdapter(Context context) {
        mContext = context;
    }


    /**
     * 设置数据
     * @param array
     */
    public void setData(final UserOnlineArray array) {
        // Replaces the data but leaves selectedUserIds as it is, so ids picked from earlier data
        // stay selected.
        mUserArray = array;
    }
    
    /**
     * 设置全选数据
     * @param isAllSelected
     */
    public void setallselect(final boolean isAllSelected){
    	// Updates the selected ids at once; rows already on screen show it only when they are
    	// rebound.
    	selectedUserIds.clear();
    	// Clearing comes first, so passing false, or calling before any data is set, leaves the
    	// selection empty.
    	if (isAllSelected && mUserArray != null) {
    		for (RoadMonitorUserEntity user : mUserArray.getOnlineusers()) {
    			selectedUserIds.add(user.getUser_id());
    		}
    	}
    }
    
    public List<String> getselectuser(){
    	// Returns the adapter's own list, so later checkbox changes show up in what the caller
    	// holds.
    	return selectedUserIds;
    }

    public String getItemStringId(int position) {
        return "";
    }
    
    public void setSelectflag(boolean isSelect){
    	this.isSelect = isSelect;
    }


    @Override
    public int getCount() {
        // Zero until setData is called. After that, getOnlineusers must return a non-null list.
        return mUserArray == null ? 0 : mUserArray.getOnlineusers().size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return BaseAdapter's default, so every row shares one view type.
        if (mUserArray == null) {
            return super.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup) {
        final ViewHolder groupHolder;
        Logger.d(TAG, " result: ");

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_road_monitor_group, viewGroup, false);
            groupHolder = new ViewHolder();
            groupHolder.userLogoIv = (ImageView) view.findViewById(R.id.icon_user_head);
            groupHolder.fans_icon_vip_iv = (ImageView) view.findViewById(R.id.fans_icon_vip_iv);
            groupHolder.followCb = (CheckBox) view.findViewById(R.id.follow_cb1);
            groupHolder.nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            groupHolder.signatureTv = (TextView) view.findViewById(R.id.signature_tv);
            // The listener is attached once per inflated view and survives recycling. It finds its
            // user through the position tag instead of a captured position.
            groupHolder.followCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        //自定义事件
                	// the row position bound last to this recycled checkbox
                	int boundPosition = (Integer) compoundButton.getTag();
                	if(b){
                		String userId = mUserArray.getOnlineusers().get(boundPosition).getUser_id();
                		// Checking contains first keeps a user id from being added twice.
                		if (!selectedUserIds.contains(userId)) {
                			selectedUserIds.add(userId);
                		}
                	}else{
                		// Removes by user id; an id that is not in the list leaves it unchanged.
                		selectedUserIds.remove(mUserArray.getOnlineusers().get(boundPosition).getUser_id());
                	}

                }
            });
            // The VIP icon is hidden once, when the row is inflated, and no bind makes it visible
            // again.
            groupHolder.fans_icon_vip_iv.setVisibility(View.GONE);
            view.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) view.getTag();
        }
        RoadMonitorUserEntity entity =mUserArray.getOnlineusers().get(position);
        groupHolder.nicknameTv.setText(entity.getNickname());
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_online);
        // setCompoundDrawables needs explicit bounds. The online icon gets its own size and sits
        // to the right of the nickname.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        groupHolder.nicknameTv.setCompoundDrawables(null, null, drawable, null);
        groupHolder.nicknameTv.setCompoundDrawablePadding(4);
        Utils.getBitmapUtils(mContext).display(groupHolder.userLogoIv, entity.getLogourl());
        groupHolder.signatureTv.setText(R.string.status_online);
        // The tag is set before setChecked, so if the listener fires it reads this row's position,
        // not the one the view was last bound to.
        groupHolder.followCb.setTag(position);
        // The box shows whether this row's id is selected. setChecked fires the listener only when
        // the state actually changes, and then the id list already matches it.
        groupHolder.followCb.setChecked(selectedUserIds.contains(entity.getUser_id()));
        return view;
    }

    private static class ViewHolder {
        ImageView userLogoIv;
        TextView nicknameTv;
        TextView signatureTv;
        CheckBox followCb;
        ImageView fans_icon_vip_iv;
    }
}
