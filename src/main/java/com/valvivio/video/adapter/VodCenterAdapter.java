package com.valvivio.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the topic centre: a topic's picture, name and title. setData replaces the rows with a
 * copy of the given list; the caller refreshes the view.
 */
public class VodCenterAdapter extends BaseAdapter {

    private Context mContext;
    private List<TopicsEntity> mTopics = new ArrayList<TopicsEntity>();

    public VodCenterAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<TopicsEntity> topics) {
        mTopics.clear();
        mTopics.addAll(topics);
    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vod_center, parent, false);
            holder = new ViewHolder();
            holder.thumbIv = (ImageView) convertView.findViewById(R.id.vod_center_thumb_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.vod_center_name_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.vod_center_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicsEntity topic = mTopics.get(position);
        holder.nameTv.setText(topic.getDescription());
        holder.titleTv.setText(topic.getTitle());
        Utils.getBitmapUtils(mContext).display(holder.thumbIv, topic.getThumb());
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumbIv;
        TextView nameTv;
        TextView titleTv;
    }
}
