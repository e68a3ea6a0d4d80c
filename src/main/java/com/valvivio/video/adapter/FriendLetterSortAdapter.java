package com.valvivio.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.FriendsArray;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends sorted by the first letter of their pinyin; the first friend of each letter shows the
 * letter above it. Each row has a check box for the friends allowed to watch. The list given to
 * setData is shown as it is.
 */
public class FriendLetterSortAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendsArray.FriendsEntity> mFriends = new ArrayList<FriendsArray.FriendsEntity>();

    public FriendLetterSortAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<FriendsArray.FriendsEntity> friends) {
        mFriends = friends;
    }

    /**
     * The names of the checked friends, comma separated, as the server's allow_list takes them.
     */
    public String getAllowIds() {
        StringBuilder ids = new StringBuilder();
        for (FriendsArray.FriendsEntity friend : mFriends) {
            if (friend.isSelected()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(friend.getName());
            }
        }
        return ids.toString();
    }

    @Override
    public int getCount() {
        return mFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_letter_sort, parent, false);
        }
        FriendsArray.FriendsEntity friend = mFriends.get(position);
        TextView letterTv = (TextView) convertView.findViewById(R.id.friend_letter_tv);
        if (position == 0 || !friend.getSortLetter().equals(mFriends.get(position - 1).getSortLetter())) {
            letterTv.setVisibility(View.VISIBLE);
            letterTv.setText(friend.getSortLetter());
        } else {
            letterTv.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.friend_nickname_tv)).setText(friend.getNickname());
        ((CheckBox) convertView.findViewById(R.id.allow_cb)).setChecked(friend.isSelected());
        Utils.getBitmapUtils(mContext).display((ImageView) convertView.findViewById(R.id.friend_logo_iv), friend.getLogourl());
        return convertView;
    }
}
