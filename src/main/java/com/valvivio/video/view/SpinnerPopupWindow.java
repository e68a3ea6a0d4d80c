/*
 * Shows a list of arbitrary objects in a popup ListView with one black text row each. setList
 * copies the given elements into the window's own list and refreshes the adapter. The row labels
 * and the click callback both read that copy, so later changes to the caller's list do not show
 * until setList runs again.
 */
package com.valvivio.video.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.VideoKeyWordsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list picker. A tap hands the tapped element and its position to the AdapterItemClick.
 * An element that is a TopicsArray or VideoKeyWordsEntity stands for its topic at that position.
 */
public class SpinnerPopupWindow extends PopupWindow {

    private final Context mContext;
    private final AdapterItemClick mItemClick;
    /**
     * Filled only by setList; the adapter and the click listener index into it by row position.
     */
    private final List<Object> mList = new ArrayList<Object>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Text colour is set only when a row is inflated; recycled rows keep that colour, so
            // only their text is updated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) convertView).setTextColor(Color.BLACK);
            }
            ((TextView) convertView).setText(getLabel(mList.get(position), position));
            return convertView;
        }
    };

    public SpinnerPopupWindow(Context context, AdapterItemClick itemClick) {
        super(context);
        mContext = context;
        mItemClick = itemClick;
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the stored element itself, not its label, together with the row position.
                mItemClick.itemClick(mList.get(position), position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes key and touch input while it is shown; with outside touches
        // enabled and a background set, a tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setList(List<?> list) {
        mList.clear();
        // A null list throws NullPointerException from addAll after the old elements have already
        // been cleared.
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private static String getLabel(Object item, int position) {
        if (item instanceof TopicsArray) {
            return ((TopicsArray) item).getTopics().get(position).getDescription();
        } else if (item instanceof VideoKeyWordsEntity) {
            return ((VideoKeyWordsEntity) item).getTopics().get(position).getDescription();
        }
        // Any other element, including null, is labelled by String.valueOf, so a null element
        // shows as the text "null".
        return String.valueOf(item);
    }
}
