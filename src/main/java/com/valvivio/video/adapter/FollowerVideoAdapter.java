/*
 * Binds video entries to feed rows. Each row shows the uploader's portrait, VIP badge and name,
 * plus the video's location, title, start time, like, comment and watch counts, thumbnail and a
 * live badge. Only mRecorderVideos drives the row count and items. The constructor keeps the
 * caller's list as that field, and setData refills it in place. Tapping the play icon starts
 * PlayerActivity with the video id, and tapping the portrait opens the uploader's info through
 * Utils.showUserInfo.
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FollowerVideoAdapter extends BaseAdapter {
	private Context mContext;

	private List<VideoEntity> mRecorderVideos;
	private List<VideoEntity> mLivingVideos;
	private LayoutInflater layoutInflater;
	
	/**
	 * Shared by every row's portrait: shows the loaded image, or the default avatar image when
	 * loading fails.
	 */
	private BitmapLoadCallBack<ImageView> bitmapLoadCallBack = new BitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			container.setImageResource(R.drawable.somebody);
		}
	};

	public FollowerVideoAdapter(Context context, List<VideoEntity> videoList) {
		this.mContext = context;
		// Stored directly, not copied, so the caller's list and this adapter share one list.
		mRecorderVideos = videoList;
		mLivingVideos = new ArrayList<VideoEntity>();
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Empties and refills the shared list in place. It does not call notifyDataSetChanged, so the
	 * caller must do that before the rows change.
	 */
	public void setData(List<VideoEntity> recorderVideos) {
		mRecorderVideos.clear();
		mRecorderVideos.addAll(recorderVideos);
	}

	@Override
	public int getCount() {
		return mRecorderVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecorderVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_follower_video, parent, false);

			holder = new ViewHolder();
			holder.userPortraitIv = (ImageView) convertView.findViewById(R.id.itf_portrait_iv);
			holder.itf_vip_iv = (ImageView) convertView.findViewById(R.id.itf_vip_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.itf_title_tv);
			holder.livingStateTv = (TextView)convertView.findViewById(R.id.itf_living_state_tv);
			holder.likeCountTv = (TextView) convertView.findViewById(R.id.itf_like_count_tv);
			holder.commentCountTv = (TextView) convertView.findViewById(R.id.itf_comment_count_tv);
			holder.watchCountTv = (TextView) convertView.findViewById(R.id.itf_watch_count_tv);
			holder.subtitleTv = (TextView) convertView.findViewById(R.id.itf_subtitle_tv);
			holder.dateTimeTv = (TextView) convertView.findViewById(R.id.itf_date_time_tv);
			holder.videoLogoIv = (ImageView) convertView.findViewById(R.id.itf_screenshot_iv);
			holder.locationTv = (TextView) convertView.findViewById(R.id.itf_location_tv);
			holder.playIconIv = (ImageView) convertView.findViewById(R.id.itf_play_icon_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's video rather than the one a
		// recycled row showed before.
		final VideoEntity videoEntity = mRecorderVideos.get(position);
		BitmapUtils bitmapUtils = Utils.getBitmapUtils(mContext);
		bitmapUtils.display(holder.userPortraitIv, videoEntity.getLogourl(), bitmapLoadCallBack);

		// Both branches set visibility because a recycled row may still carry the previous video's
		// badge state.
		if (videoEntity.getVip() == 1) {
			holder.itf_vip_iv.setVisibility(View.VISIBLE);
		} else {
			holder.itf_vip_iv.setVisibility(View.GONE);
		}

		// A non-empty remark is shown in place of the nickname; null and empty remarks both fall
		// back to it.
		if (TextUtils.isEmpty(videoEntity.getRemarks())) {
			holder.titleTv.setText(videoEntity.getNickname());
		} else {
			holder.titleTv.setText(videoEntity.getRemarks());
		}

		holder.locationTv.setText(videoEntity.getLocation());
		// 设置subtitle
		holder.subtitleTv.setText(videoEntity.getTitle());
		// Utils.getSimpleTime turns the live start time span into the text shown.
		holder.dateTimeTv.setText(Utils.getSimpleTime(mContext, videoEntity.getLive_start_time_span()));
		// Concatenating with an empty string turns each count into a string before it is set as
		// the text.
		holder.likeCountTv.setText(videoEntity.getLike_count() + "");
		holder.commentCountTv.setText(videoEntity.getComment_count() + "");
		holder.watchCountTv.setText(videoEntity.getWatch_count() + "");
		// A per-call callback: on failure it sets a background drawable instead of an image,
		// unlike the portrait callback, which sets the default avatar image.
		bitmapUtils.display(holder.videoLogoIv, videoEntity.getThumb(), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
				imageView.setBackgroundResource(R.drawable.video_loaded_bj);
			}
		});

		// Only a living value of exactly 1 shows the live label; every other value hides it with
		// GONE.
		if(1 == videoEntity.getLiving()){
			holder.livingStateTv.setVisibility(View.VISIBLE);
		}else{
			holder.livingStateTv.setVisibility(View.GONE);
		}
		// Listeners are set again on every bind so a reused row opens the video and user it now
		// shows. NEW_TASK is added because mContext need not be an Activity.
		holder.playIconIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlayerActivity.class);
				intent.putExtra("extra_video_id", videoEntity.getVid());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		holder.userPortraitIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showUserInfo(mContext, videoEntity.getName());
			}
		});
		return convertView;

	}

	/**
	 * Views looked up once per inflated row and stored in its tag, so reused rows skip
	 * findViewById.
	 */
	protected static class ViewHolder {
		ImageView userPortraitIv;
		ImageView itf_vip_iv;
		ImageView videoLogoIv;
		TextView titleTv;
		TextView livingStateTv;
		TextView subtitleTv;
		TextView dateTimeTv;
		TextView likeCountTv;
		TextView commentCountTv;
		TextView watchCountTv;
		TextView locationTv;
		ImageView playIconIv;
	}

}
