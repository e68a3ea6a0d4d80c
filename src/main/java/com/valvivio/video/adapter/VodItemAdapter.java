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
 * Rows of a topic page: the topic itself, then its sub-topics, each with its icon and name. The
 * list given to setData is shown as it is, so later changes to it show after notifyDataSetChanged.
 */
public class VodItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<TopicsEntity> mTopics = new ArrayList<TopicsEntity>();

    public VodItemAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<TopicsEntity> topics) {
        mTopics = topics;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vod_item, parent, false);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.vod_item_icon_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.vod_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicsEntity topic = mTopics.get(position);
        holder.nameTv.setText(topic.getDescription());
        Utils.getBitmapUtils(mContext).display(holder.iconIv, topic.getIcon());
        return convertView;
    }

    private static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}
