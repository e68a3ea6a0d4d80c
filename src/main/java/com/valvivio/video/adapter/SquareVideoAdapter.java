/*
 * Binds a list of video entities to two row layouts: entities whose pinned value equals
 * TYPE_HEADER get a large header row, and every other entity gets a compact row. Both kinds of row
 * keep their views in one shared ViewHolder, which holds the union of both layouts' views. Both
 * rows load the thumbnail and the uploader's logo through the bitmap loader from Utils, with a
 * fallback drawable if a load fails. Tapping the thumbnail opens PlayerActivity for the video's
 * vid, and tapping the logo asks Utils to show that user's info.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.utils.Utils;

import java.util.List;

public class SquareVideoAdapter extends BaseAdapter {
    /**
     * getItemViewType returns the entity's pinned value, so an entity with pinned == 1 gets the
     * header layout and any other value gets the compact one.
     */
    private static final int TYPE_HEADER = 1;
    /**
     * Stores the caller's list as given. getCount treats null as empty, but getView and
     * getItemViewType index the list directly, so it must be non-null whenever rows are requested.
     */
    private List<VideoEntity> mVideos;
    private Context mContext;

    public SquareVideoAdapter(Context context, List<VideoEntity> list) {
        mContext = context;
        mVideos = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never calls getView against it.
        return mVideos == null ? 0 : mVideos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the VideoEntity, so callers of getItem get an Integer
        // back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view recycles a convertView only into rows with the same type, so a header view
        // is never handed to a compact row. This works only while getItemViewType stays within 0
        // and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final VideoEntity video = mVideos.get(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            // A recycled view without a holder tag is not reused; a fresh header layout is
            // inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_video_header, parent, false);
                holder.userPhoto = (ImageView) convertView.findViewById(R.id.square_user_logo_iv);
                holder.square_header_vip_iv = (ImageView) convertView.findViewById(R.id.square_header_vip_iv);
                holder.username = (TextView) convertView.findViewById(R.id.square_nickname_vt);
                holder.userLocation = (TextView) convertView.findViewById(R.id.square_user_location_tv);
                holder.videoImg = (ImageView) convertView.findViewById(R.id.header_img);
                holder.videoDesc = (TextView) convertView.findViewById(R.id.video_title_tv);
                holder.watchCount = (TextView) convertView.findViewById(R.id.watching_count);
                holder.likeCount = (TextView) convertView.findViewById(R.id.zan_count);
                holder.videoSeeCount = (TextView) convertView.findViewById(R.id.watch_count);
                holder.commentCount = (TextView) convertView.findViewById(R.id.oth_count);
                holder.livingIv = (ImageView) convertView.findViewById(R.id.square_living_iv);
                
                
                convertView.setTag(holder);
            }
            // Reads the holder back from the tag, whether it was just created or came with a
            // recycled view.
            holder = (ViewHolder) convertView.getTag();
              
            // Both branches set visibility because a recycled row keeps whatever the previous
            // entity left on it.
            if(video.getVip() == 1){
            	holder.square_header_vip_iv.setVisibility(View.VISIBLE);
            }else{
            	holder.square_header_vip_iv.setVisibility(View.GONE);
            }
            
            holder.videoDesc.setText(video.getTitle());

            // The shortened count from Utils.getShortCount is inserted into the watching_count
            // format string. The other three counts show the shortened text alone.
            holder.watchCount.setText(mContext.getString(R.string.watching_count, Utils.getShortCount(mContext, video.getWatching_count())));
            holder.commentCount.setText(Utils.getShortCount(mContext, video.getComment_count()));
            holder.likeCount.setText(Utils.getShortCount(mContext, video.getLike_count()));
            holder.videoSeeCount.setText(Utils.getShortCount(mContext, video.getWatch_count()));
            
        	// Non-empty remarks take precedence over the nickname. TextUtils.isEmpty treats both
        	// null and "" as empty.
        	if(TextUtils.isEmpty(video.getRemarks())){
        		holder.username.setText(video.getNickname());
        	}else{
        		holder.username.setText(video.getRemarks());
        	}
            
            holder.userLocation.setText(video.getLocation());
            // A living flag of exactly 1 shows the live indicator, and any other value hides it.
            if(video.getLiving()==1){
            	holder.livingIv.setVisibility(View.VISIBLE);
            }else{
            	holder.livingIv.setVisibility(View.GONE);
            }
        } else {
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_video, parent, false);
                holder.videoImg = (ImageView) convertView.findViewById(R.id.video_img);
                holder.square_vip_iv = (ImageView)convertView.findViewById(R.id.square_vip_iv);
                holder.userPhoto = (ImageView) convertView.findViewById(R.id.square_user_logo_iv);
                holder.username = (TextView) convertView.findViewById(R.id.user_name_tv);
                holder.videoDesc = (TextView) convertView.findViewById(R.id.video_desc);
                holder.videoDateTv = (TextView) convertView.findViewById(R.id.square_video_date_tv);
                holder.videoTimeTv = (TextView) convertView.findViewById(R.id.square_video_time_tv);
                holder.videoLikeCount = (TextView) convertView.findViewById(R.id.video_like_count);
                holder.videoCommentCount = (TextView) convertView.findViewById(R.id.video_comment_count);
                holder.videoWatchCount = (TextView) convertView.findViewById(R.id.video_watch_count);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            
            // Uses the same remarks-over-nickname rule as the header row.
            if(TextUtils.isEmpty(video.getRemarks())){
        		holder.username.setText(video.getNickname());
        	}else{
        		holder.username.setText(video.getRemarks());
        	}
            if(video.getVip() == 1){
            	holder.square_vip_iv.setVisibility(View.VISIBLE);
            }else{
            	holder.square_vip_iv.setVisibility(View.GONE);
            }
            
            // A non-zero id is shown with a prefix: for example, id 42 shows "NO.42". An id of 0
            // hides the field entirely.
            if(video.getId()!=0){
                holder.videoDateTv.setVisibility(View.VISIBLE);
                holder.videoDateTv.setText("NO." +video.getId());
            }else{
            	 holder.videoDateTv.setVisibility(View.GONE);
            }
            // Compact rows show the raw counts as plain numbers, unlike the shortened counts in
            // the header row.
            holder.videoLikeCount.setText(video.getLike_count() + "");
            holder.videoCommentCount.setText(video.getComment_count() + "");
            holder.videoWatchCount.setText(video.getWatch_count() + "");
            // Keeps only the text before the first space: "A B" shows "A", and a value with no
            // space is shown whole. getLive_stop_time must not return null here, or split throws.
            holder.videoTimeTv.setText(video.getLive_stop_time().split(" ")[0].toString());
            holder.videoDesc.setText(video.getTitle());
        }

        // videoImg and userPhoto exist in both layouts, so these image loads and the listeners
        // below apply to every row. A failed thumbnail load shows the video_loaded_bj placeholder.
        Utils.getBitmapUtils(mContext).display(holder.videoImg, video.getThumb(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                imageView.setImageResource(R.drawable.video_loaded_bj);
            }
        });
        // A failed logo load falls back to the somebody drawable.
        Utils.getBitmapUtils(mContext).display(holder.userPhoto, video.getLogourl(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                imageView.setImageResource(R.drawable.somebody);
            }
        });
        
        // Listeners are set again on every bind, so a recycled row always captures the entity it
        // currently shows, not an earlier one.
        holder.videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlayerActivity.class);
                intent.putExtra("extra_video_id", video.getVid());
                // The static flag on PlayerActivity is set before the launch.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                PlayerActivity.flag = true;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        
        holder.userPhoto.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Utils.showUserInfo(mContext,video.getName());
			}
        	
        });

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The pinned value is returned directly as the view type. The list view requires it to be
        // 0 or 1, matching getViewTypeCount.
        VideoEntity video = mVideos.get(position);
        return video.getPinned();
    }

    /**
     * Only the fields found in the inflated layout are filled: header rows leave the compact-only
     * fields null, and compact rows leave the header-only fields null.
     */
    private static class ViewHolder {
        ImageView userPhoto;
        ImageView videoImg;
        TextView username;
        TextView videoDesc;
        TextView videoTimeTv;
        TextView videoDateTv;
        TextView videoLikeCount;
        TextView videoCommentCount;
        TextView videoWatchCount;
        TextView userLocation;
        TextView watchCount;
        TextView likeCount;
        TextView commentCount;
        TextView videoSeeCount;
        ImageView livingIv;
        ImageView square_vip_iv;
        ImageView square_header_vip_iv;
        
    }
}
