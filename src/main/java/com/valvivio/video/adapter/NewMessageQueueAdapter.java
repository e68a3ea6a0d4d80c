/*
 * Supplies list rows for one message group. Each row shows the title of the item's content, the
 * nickname of the user in that content's data, the item's creation time and that user's logo,
 * which is handed to the bitmap helper from Utils. As in the plain message adapter, setData swaps
 * the list reference without notifying observers. Rows are reused when the list view passes one
 * back.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.NewMessageItemEntityArray;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of one group: the sender's logo and nickname, the message title and its time. The
 * list given to setData is shown as it is.
 */
public class NewMessageQueueAdapter extends BaseAdapter {

    private Context mContext;
    private List<NewMessageItemEntityArray.ItemsEntity> mItems = new ArrayList<NewMessageItemEntityArray.ItemsEntity>();

    public NewMessageQueueAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<NewMessageItemEntityArray.ItemsEntity> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_message_queue, parent, false);
        }
        NewMessageItemEntityArray.ItemsEntity item = mItems.get(position);
        // An item whose content is null, or whose content has null data, throws a
        // NullPointerException in the lines below.
        NewMessageItemEntityArray.ItemsEntity.ContentEntity content = item.getContent();
        ((TextView) convertView.findViewById(R.id.new_message_title_tv)).setText(content.getTitle());
        ((TextView) convertView.findViewById(R.id.new_message_nickname_tv)).setText(content.getData().getNickname());
        ((TextView) convertView.findViewById(R.id.new_message_time_tv)).setText(item.getCreate_time());
        // The helper is fetched again for every row and is given the row's ImageView together with
        // the logo URL of the content's user.
        Utils.getBitmapUtils(mContext).display((ImageView) convertView.findViewById(R.id.new_message_logo_iv),
                content.getData().getLogourl());
        return convertView;
    }
}
