/*
 * Shows topics in a list, one row each, with a title, a description, a thumbnail loaded onto the
 * row's root view and an icon loaded into an ImageView. The adapter owns its list, and setData
 * replaces that list's contents with a copy of the caller's items. Images are fetched through the
 * BitmapUtils returned by Utils.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {
    private Context context;
    private List<TopicsEntity> mList;

    public TopicsAdapter(Context context) {
        this.context = context;
        // The list is created here and never reassigned, so getCount is safe before setData is
        // called.
        mList = new ArrayList<TopicsEntity>();
    }

    /**
     * Copies the items instead of keeping the caller's list. This method does not call
     * notifyDataSetChanged, so the list view refreshes only when the caller asks it to.
     */
    public void setData(List<TopicsEntity> data) {
        mList.clear();
        mList.addAll(data);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so item data has to come from the caller's own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder itemViewHolder = null;
        // Only a freshly inflated view gets a new holder. A recycled view already carries the
        // holder in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_topics, viewGroup, false);
            itemViewHolder = new ViewHolder();
            itemViewHolder.rootView = view.findViewById(R.id.topic_item_ll);
            itemViewHolder.iconIv = (ImageView) view.findViewById(R.id.topic_icon_iv);
            itemViewHolder.topicTv = (TextView) view.findViewById(R.id.topic_tv);
            itemViewHolder.topicSubtitleTv = (TextView) view.findViewById(R.id.topic_subtitle_tv);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ViewHolder) view.getTag();
        }

        TopicsEntity item = mList.get(i);

        itemViewHolder.topicTv.setText(item.getTitle());
        itemViewHolder.topicSubtitleTv.setText(item.getDescription());

        BitmapUtils bitmapUtils = Utils.getBitmapUtils(context);
        // The thumbnail URL is loaded onto the row's root view, and the icon URL into iconIv.
        bitmapUtils.display(itemViewHolder.rootView, item.getThumb());
        bitmapUtils.display(itemViewHolder.iconIv, item.getIcon());

        return view;
    }



    /**
     * Puts a loaded bitmap to the left of a TextView's text. A failed load leaves the TextView
     * unchanged.
     */
    private BitmapLoadCallBack<TextView> topicIconCallBack = new BitmapLoadCallBack<TextView>() {
        @Override
        public void onLoadCompleted(TextView textView, String s, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom bitmapLoadFrom) {
            Drawable drawable = new BitmapDrawable(bitmap);
            // setCompoundDrawables uses the drawable's bounds exactly as given, so the bounds are
            // set to the bitmap's own size first; without them the drawable would have no area to
            // draw in.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void onLoadFailed(TextView textView, String s, Drawable drawable) {
        }
    };

    protected static class ViewHolder {
        View rootView;
        ImageView iconIv;
        TextView topicTv;
        TextView topicSubtitleTv;
    }
}
