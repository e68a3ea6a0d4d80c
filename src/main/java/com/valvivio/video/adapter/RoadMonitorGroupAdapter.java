/*
 * Shows road-monitor entries in one list: first every user from a RoadMonitorGroupArray, then
 * every group, all drawn with the same row layout. Position decides the kind of row. Positions
 * below the user count are users, and the next group-count positions are groups at index position
 * minus user count. getItemViewType holds this rule, and getView, getItemStringId and getCount
 * build on it. User rows show a live, online or offline status and open a friend profile when the
 * avatar is tapped; group rows show member counts and a logo.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.bean.RoadMonitorGroupArray;
import com.valvivio.video.bean.RoadMonitorGroupEntity;
import com.valvivio.video.bean.RoadMonitorUserEntity;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.utils.Utils;

public class RoadMonitorGroupAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setData is called; while it is null, getCount reports 0 and getItemViewType falls
     * back to the BaseAdapter type.
     */
    private RoadMonitorGroupArray mGroupArray;

    /**
     * Returned by getItemViewType for user and group positions; any other position gets the
     * BaseAdapter default of 0.
     */
    public static final int TYPE_GROUP = 1, TYPE_USER = 2;

    public RoadMonitorGroupAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(RoadMonitorGroupArray groupArray){
        mGroupArray = groupArray;
    }

    /**
     * Returns the user id for a user position, the group id for a group position, and "" for any
     * other position; with 3 users and 2 groups, position 1 gives the second user's id and
     * position 4 gives the second group's id.
     */
    public String getItemStringId(int position) {
        String stringId = "";
        if (getItemViewType(position) == TYPE_USER) {
            stringId = mGroupArray.getUser_list().get(position).getUser_id();
        } else if (getItemViewType(position) == TYPE_GROUP) {
            int index = position - mGroupArray.getUser_list_count();
            stringId = mGroupArray.getGroup_list().get(index).getGroup_id();
        }
        return stringId;
    }

    @Override
    public int getCount() {
        // The total row count is users plus groups, so 3 users and 2 groups give 5 rows.
        return ((mGroupArray == null) ? 0 : (mGroupArray.getGroup_list_count()
                + mGroupArray.getUser_list_count()));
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
        // Users come first: with 3 users and 2 groups, positions 0 to 2 are TYPE_USER, positions 3
        // and 4 are TYPE_GROUP (3-3=0 and 4-3=1, both below 2), and position 5 falls through to
        // the default type.
        return mGroupArray == null ? super.getItemViewType(position) : (position < mGroupArray
                .getUser_list_count() ? TYPE_USER : (position - mGroupArray.getUser_list_count() < mGroupArray
                .getGroup_list_count()) ? TYPE_GROUP : super.getItemViewType(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_road_monitor_group, parent, false);
            holder = new ViewHolder();
            holder.userLogoIv = (ImageView) convertView.findViewById(R.id.icon_user_head);
            holder.fans_icon_vip_iv = (ImageView) convertView.findViewById(R.id.fans_icon_vip_iv);
            holder.followCb = (CheckBox) convertView.findViewById(R.id.follow_cb1);
            holder.nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.signatureTv = (TextView) convertView.findViewById(R.id.signature_tv);
            holder.letter_iv = (ImageView) convertView.findViewById(R.id.letter_iv);

            holder.followCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    UserEntity userEntity = (UserEntity) buttonView.getTag();
                    if (userEntity != null) {
                        userEntity.setSelected(isChecked);
                    }
                }
            });

            // These three settings run only when a row is first inflated, and no later bind
            // changes them, so every reused row keeps the follow box and VIP badge hidden and the
            // envelope icon shown.
            holder.followCb.setVisibility(View.GONE);// 关注按钮
            holder.letter_iv.setVisibility(View.VISIBLE);//信封图标
            holder.fans_icon_vip_iv.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every position not typed as a user, including out-of-range ones, is drawn as a group
        // row.
        if(getItemViewType(position) == TYPE_USER){

            // Set on every bind because a recycled view may come from a group row that shows the
            // list icon.
            holder.letter_iv.setImageResource(R.drawable.letter);

            RoadMonitorUserEntity item = mGroupArray.getUser_list().get(position);
            holder.nicknameTv.setText(item.getNickname());
            Utils.getBitmapUtils(mContext).display(holder.userLogoIv,item.getLogourl());
            if(getItemViewType(position) == TYPE_USER) {
                // Re-reads the user at click time using the captured position, then sends that
                // user's name as "extra_user_id", with flag false, to the profile screen.
                holder.userLogoIv.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        RoadMonitorUserEntity item = mGroupArray.getUser_list().get(position);
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id", item.getName());
                        intent.putExtra("flag", false);
                        mContext.startActivity(intent);//带值跳转
                    }
                });
            }

            // A non-empty vid marks the user as live and outranks the online status; otherwise
            // only the exact string "online" counts as online, and anything else, null included,
            // shows as offline.
            if (!TextUtils.isEmpty(item.getVid())) {
                holder.signatureTv.setText(R.string.status_living);
                Utils.setTextRightDrawable(mContext,holder.nicknameTv, R.drawable.ic_living);
            } else {
                if ("online".equals(item.getStatus())) {
                    holder.signatureTv.setText(R.string.status_online);
                    Utils.setTextRightDrawable(mContext,holder.nicknameTv, R.drawable.ic_online);
                } else {
                    holder.signatureTv.setText(R.string.status_offline);
                    Utils.setTextRightDrawable(mContext,holder.nicknameTv,R.drawable.ic_offline);
                }
            }

        }else{
            holder.letter_iv.setImageResource(R.drawable.list_icon);

            int index = position - mGroupArray.getUser_list_count();
            RoadMonitorGroupEntity item = mGroupArray.getGroup_list().get(index);
            // Counts appear as name(live/online/users), so a group "North" with 1 live, 4 online
            // and 10 members reads "North(1/4/10)".
            holder.nicknameTv.setText(item.getGroup_name() + "(" + item.getLive_count() + "/" +
                    item.getOnline_count() + "/" + item.getUser_count() + ")");
            // Group rows pass -1 where user rows pass a status icon resource.
            Utils.setTextRightDrawable(mContext,holder.nicknameTv,-1);

            // Cleared because a recycled view may still hold a user's status text.
            holder.signatureTv.setText("");
            // An empty or null logo URL shows the bundled default photo instead of starting a
            // load.
            if(TextUtils.isEmpty(item.getGroup_logo_url())) {
                holder.userLogoIv.setImageResource(R.drawable.group_default_photo);
            } else {
                Utils.getBitmapUtils(mContext).display(holder.userLogoIv, item.getGroup_logo_url());
            }
            // Removes any profile-opening listener left over from a user row that this view showed
            // before.
            holder.userLogoIv.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Stored in the row's tag so reused rows skip the child-view lookups.
     */
    private static class ViewHolder {
        ImageView userLogoIv;
        ImageView fans_icon_vip_iv;
        CheckBox followCb;
        ImageView letter_iv;
        TextView nicknameTv;
        TextView signatureTv;
    }
}
