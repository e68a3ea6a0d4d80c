/*
 * Shows learning videos as rows with a cover, author avatar and name, a NO. label built from the
 * entity id, a progress badge and a date or watch-count line. Tapping the cover opens the player,
 * and tapping the avatar calls Utils.showUserInfo. The adapter starts with an empty list until
 * setData swaps in the caller's list and refreshes. getView reads that list directly, so later
 * changes to it appear only after the adapter is notified.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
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
import com.valvivio.video.bean.LearnVideoEntity;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyLearnVideoAdapter extends BaseAdapter {

	public static int TYPE_COMMON = 0;
	public static int TYPE_MINE = 1;
	public static int TYPE_OTHERS = 2;
	public static int TYPE_LIVE = 3;//直播
	public static int TYPE_TOPIC = 4;

	private List<LearnVideoEntity> mList;
	private LearnVideoEntity mSelectVideo;
	private VideoItemOptionListener listener;
	private Activity mActivity;

	public MyLearnVideoAdapter(Activity activity) {
		mActivity = activity;
		mList = new ArrayList<LearnVideoEntity>();
	}

	/**
	 * Replaces the list reference without copying and redraws all rows.
	 */
	public void setData(List<LearnVideoEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return mList.size();
	}

	@Override public Object getItem(int position) {
		// Returns the position itself rather than the entity, so callers needing the video must
		// index their own list.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override public View getView(int position, View convertView, ViewGroup parent) {

		final LearnVideoEntity videoEntity = mList.get(position);

		// A view with no ViewHolder tag is inflated afresh just like a null one, so only views
		// this adapter tagged are reused.
		if (convertView == null || convertView.getTag() == null) {

			ViewHolder mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_learn_video, parent, false);
			mHolder.videoThumbIv = (ImageView) convertView.findViewById(R.id.video_img);
			mHolder.square_video_end_tv = (TextView) convertView.findViewById(R.id.square_video_end_tv);

			mHolder.userLogoIv = (ImageView) convertView.findViewById(R.id.square_user_logo_iv);
			mHolder.square_vip_iv = (ImageView) convertView.findViewById(R.id.square_vip_iv);

			mHolder.usernameTv = (TextView) convertView.findViewById(R.id.user_name_tv);

			mHolder.titleTv = (TextView) convertView.findViewById(R.id.video_desc);

			mHolder.dateTv = (TextView) convertView.findViewById(R.id.square_video_date_tv);
			mHolder.watchCountTv = (TextView) convertView.findViewById(R.id.video_see_count);

			mHolder.progressIv = (TextView) convertView.findViewById(R.id.learn_video_progress_iv);
			convertView.setTag(mHolder);
		}

		final ViewHolder holderTag = (ViewHolder) convertView.getTag();


		if(videoEntity.getVip()==1){
			holderTag.square_vip_iv.setVisibility(View.VISIBLE);
		}else {
			holderTag.square_vip_iv.setVisibility(View.GONE);
		}

		// Thresholds: below 1 hides the badge, above 99 shows learn_progress_2, and 1 through 99
		// shows learn_progress_1; e.g. 100 gets learn_progress_2 and 99 gets learn_progress_1.
		if(videoEntity.getProgress()<1){
			holderTag.progressIv.setText(R.string.learn_progress_0);
			holderTag.progressIv.setVisibility(View.GONE);
		}else if(videoEntity.getProgress()>99){
			holderTag.progressIv.setText(R.string.learn_progress_2);
			holderTag.progressIv.setVisibility(View.VISIBLE);
		}else{
			holderTag.progressIv.setText(R.string.learn_progress_1);
			holderTag.progressIv.setVisibility(View.VISIBLE);

		}
		// The label is "NO." followed by the entity id, e.g. id 15 gives NO.15.
		holderTag.square_video_end_tv.setText("NO."+videoEntity.getId());

		if (TextUtils.isEmpty(videoEntity.getRemarks())) {
			holderTag.usernameTv.setText(videoEntity.getNickname());
		} else {
			holderTag.usernameTv.setText(videoEntity.getRemarks());
		}
		holderTag.watchCountTv.setVisibility(View.GONE);


		// The date field shows the shortened watch count from Utils.getShortCount for live
		// entries, and the start time formatted by Utils.getSimpleTime for all others; the
		// separate watch-count view is always hidden above.
		if(videoEntity.getLiving()==1){
			holderTag.dateTv.setText(Utils.getShortCount(mActivity, videoEntity.getWatch_count()));
		}else {
			holderTag.dateTv.setText(""+Utils.getSimpleTime(mActivity,videoEntity.getLive_start_time()));
		}
		// The avatar falls back to the somebody drawable when loading fails.
		Utils.getBitmapUtils(mActivity).display(holderTag.userLogoIv, videoEntity.getLogourl(), new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig,
					BitmapLoadFrom bitmapLoadFrom) {
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
				imageView.setImageResource(R.drawable.somebody);
			}
		});
		// Listeners are rebound on every call so a recycled row opens this position's user and
		// video.
		holderTag.userLogoIv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Utils.showUserInfo(mActivity, videoEntity.getName());
			}
		});
		holderTag.titleTv.setText(videoEntity.getTitle());
		// On failure the cover shows video_loaded_bj as its image.
		Utils.getBitmapUtils(mActivity).display(holderTag.videoThumbIv, videoEntity.getThumb(), new BitmapLoadCallBack<ImageView>() {
			@Override public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig,
					BitmapLoadFrom bitmapLoadFrom) {
				imageView.setImageBitmap(bitmap);
			}

			@Override public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
				imageView.setImageResource(R.drawable.video_loaded_bj);
			}
		});
		holderTag.videoThumbIv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				intent.putExtra("extra_video_id", videoEntity.getVid());
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setVideoItemOptionListener(VideoItemOptionListener l) {
		listener = l;
	}

	/**
	 * Callbacks for actions on a single video; the adapter stores one through
	 * setVideoItemOptionListener.
	 */
	public interface VideoItemOptionListener {

		void privateVideo(LearnVideoEntity video);

		void publicVideo(LearnVideoEntity video);

		void changeTitle(LearnVideoEntity video);

		void changeThumb(LearnVideoEntity video);

		void onShare(LearnVideoEntity link);

		void onRemove(LearnVideoEntity video);
	}

	/**
	 * Row views cached as the row's tag; getView looks up and fills only the fields it displays.
	 */
	protected static class ViewHolder {
		ImageView videoThumbIv;
		TextView square_video_end_tv;
		ImageView videoSetIv;

		TextView progressIv, usernameTv, titleTv, dateTv, likeCountTv, commentCountTv, watchCountTv, liveStateTv, permissionTv;
		ImageView userLogoIv;
		ImageView square_vip_iv;
	}

}
