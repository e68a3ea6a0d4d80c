/*
 * Backs a RecyclerView of watching users, where each row shows the entity's logo (loaded through
 * the shared BitmapUtils) and its name. The adapter keeps the caller's list by reference. Each add
 * or remove method changes that list and sends the matching RecyclerView insert or remove
 * notification while holding lock, so edits made to the list from outside get no notification. A
 * user's name serves as its identity for getId and removeItem. Row clicks go to an optional
 * listener along with the row's current adapter position.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.BitmapUtils;
import com.valvivio.video.bean.socket.WatchingUserEntity;
import com.valvivio.video.utils.Utils;

import java.util.Collection;
import java.util.List;

public class WatchingUserAdapter extends RecyclerView.Adapter<WatchingUserAdapter.ViewHolder> {
    private final Object lock = new Object();
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private List<WatchingUserEntity> mListData;
    private BitmapUtils mBitmapUtils;
    public WatchingUserAdapter(Context context, List<WatchingUserEntity> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mListData = data;
        mBitmapUtils = Utils.getBitmapUtils(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    public String getId(int position) {
        return mListData.get(position).getName();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.item_watching_user, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mLogoIv = (ImageView) view.findViewById(R.id.watching_user_logo_iv);
        viewHolder.mName = (TextView)view.findViewById(R.id.watching_user_name_tv);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        mBitmapUtils.display(viewHolder.mLogoIv, mListData.get(i).getLogourl());
        viewHolder.mName.setText(mListData.get(i).getName());
        // The click listener is attached only if one was set before this row was bound; setting it
        // later affects only rows bound afterwards.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of using i, which can be stale
                    // after inserts or removals; a click that finds NO_POSITION is dropped.
                    int position = viewHolder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(viewHolder.itemView, position);
                    }
                }
            });
        }
    }

    public void add(int location, WatchingUserEntity object) {
        synchronized (lock) {
            mListData.add(location, object);
            notifyItemInserted(location);
        }
    }

    public boolean add(WatchingUserEntity object) {
        boolean result;
        synchronized (lock) {
            // Size is taken before adding, so with 3 items the new one lands at index 3 and that
            // index is notified.
            int lastIndex = mListData.size();
            if (mListData.add(object)) {
                notifyItemInserted(lastIndex);
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public boolean addAll(int location, Collection<? extends WatchingUserEntity> collection) {
        boolean result;
        synchronized (lock) {
            // An empty collection leaves the list unchanged, so addAll returns false and nothing
            // is notified.
            if (mListData.addAll(location, collection)) {
                notifyItemRangeInserted(location, collection.size());
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public boolean addAll(Collection<? extends WatchingUserEntity> collection) {
        boolean result;
        synchronized (lock) {
            int lastIndex = mListData.size();
            if (mListData.addAll(collection)) {
                notifyItemRangeInserted(lastIndex, collection.size());
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean removeItem(WatchingUserEntity object) {
        boolean result;
        synchronized (lock) {
            int index = -1;
            int count = mListData.size();
            // The loop does not stop at the first match, so the last item with that name is
            // removed: for names [a, b, a], removing a drops index 2, and only one item goes per
            // call.
            for (int i = 0; i < count; i++) {
                if (mListData.get(i).getName().equals(object.getName())) {
                    index = i;
                }
            }

            if (index > -1 && mListData.remove(index) != null) {
                notifyItemRemoved(index);
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Child views are looked up once in onCreateViewHolder and kept here, so binding does no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mLogoIv;
        TextView mName;

        public ViewHolder(View view) {
            super(view);

        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
