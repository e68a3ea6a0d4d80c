/*
 * Supplies list rows for messages. getView inflates the row layout only when no recycled view
 * comes in, then fills its title, content and time text views from the message at that position.
 * setData only swaps the list reference and does not notify observers, so the list view shows new
 * data only once the caller notifies it.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.MessageEntityArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of one group: title, text and time. The list given to setData is shown as it is.
 */
public class MessageQueueAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<MessageEntityArray.MessageEntity> mMessages = new ArrayList<MessageEntityArray.MessageEntity>();

    public MessageQueueAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<MessageEntityArray.MessageEntity> messages) {
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // but leaves adding the row to the list view.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_queue, parent, false);
        }
        MessageEntityArray.MessageEntity message = mMessages.get(position);
        ((TextView) convertView.findViewById(R.id.message_title_tv)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.message_content_tv)).setText(message.getContent());
        ((TextView) convertView.findViewById(R.id.message_time_tv)).setText(message.getCreate_time());
        return convertView;
    }
}
