/*
 * Feeds video entries to a list in one of two row layouts, chosen by the type passed to the
 * constructor. TYPE_TOPIC gets a square card with the author's avatar, name, live badge and viewer
 * count; every other type gets a personal row with counters, live state, a serial number and a
 * permission label. Both layouts share one ViewHolder class and the common tail of getView, which
 * sets the title, loads the thumbnail in the background and makes it open PlayerActivity. Only for
 * TYPE_MINE do the settings icon and the permission label open bottom-sheet menus. Those menus are
 * built once, reused, and report the chosen action on mSelectVideo to the registered listener.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.cocosw.bottomsheet.BottomSheet;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyVideoAdapter extends BaseAdapter {

	public static int TYPE_COMMON = 0;
	public static int TYPE_MINE = 1;
	public static int TYPE_OTHERS = 2;
	public static int TYPE_LIVE = 3;
	public static int TYPE_TOPIC = 4;

	private Activity mActivity;

	private BottomSheet mBottomSheet;

	private BottomSheet mPermissionBottomSheet;

	private List<VideoEntity> mList;

	private VideoEntity mSelectVideo;

	private VideoItemOptionListener listener;

	/**
	 * Fixed at construction, so every row of one adapter takes the same layout branch and recycled
	 * views always come from that same layout.
	 */
	private int mType;

	public MyVideoAdapter(Activity c, int type) {
		mActivity = c;
		// Starts as an empty list so that getCount works before setData is called.
		mList = new ArrayList<VideoEntity>();
		mType = type;
	}

	/**
	 * Replaces the list reference and redraws at once; the list is not copied, so later changes
	 * made by the caller need another notifyDataSetChanged.
	 */
	public void setData(List<VideoEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity; callers that need the entity must
		// index the list they passed to setData.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoEntity videoEntity = mList.get(position);
		ViewHolder viewHolder;
		if (mType == TYPE_TOPIC) {
			ViewHolder topicViewHolder;
			// Builds a new holder when there is no view or no tag; either way the tag is read back
			// below, so topicViewHolder always ends up as the holder attached to convertView.
			if (convertView == null || convertView.getTag() == null) {
				topicViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_square_video, parent, false);
				topicViewHolder.videoThumbIv = (ImageView) convertView.findViewById(R.id.video_img);
				topicViewHolder.userLogoIv = (ImageView) convertView.findViewById(R.id.square_user_logo_iv);
				topicViewHolder.square_vip_iv = (ImageView) convertView.findViewById(R.id.square_vip_iv);
				topicViewHolder.usernameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
				topicViewHolder.titleTv = (TextView) convertView.findViewById(R.id.video_desc);
				topicViewHolder.dateTv = (TextView) convertView.findViewById(R.id.square_video_date_tv);
				topicViewHolder.watchCountTv = (TextView) convertView.findViewById(R.id.video_see_count);
				convertView.setTag(topicViewHolder);
			}
			topicViewHolder = (ViewHolder) convertView.getTag();
			viewHolder = topicViewHolder;

			// Every visibility setting and text below is set on each bind, since a recycled card
			// may still show another entry's state.
			if (videoEntity.getVip() == 1) {
				topicViewHolder.square_vip_iv.setVisibility(View.VISIBLE);
			} else {
				topicViewHolder.square_vip_iv.setVisibility(View.GONE);
			}
			// Remarks take precedence over the nickname; an empty or null remark falls back to the
			// nickname.
			if (TextUtils.isEmpty(videoEntity.getRemarks())) {
				topicViewHolder.usernameTv.setText(videoEntity.getNickname());
			} else {
				topicViewHolder.usernameTv.setText(videoEntity.getRemarks());
			}
			// A living value of 1 shows the live badge with the viewer count; any other value
			// shows the ended label and the start time as formatted by Utils.getSimpleTime.
			if (videoEntity.getLiving() == 1) {
				topicViewHolder.dateTv.setText(R.string.is_living);
				topicViewHolder.dateTv.setBackgroundResource(R.drawable.video_living_bg);
				Utils.setTextLeftDrawable(mActivity, topicViewHolder.watchCountTv, R.drawable.now_people);
				topicViewHolder.watchCountTv.setText(Utils.getShortCount(mActivity, videoEntity.getWatch_count()));
			} else {
				topicViewHolder.dateTv.setText(R.string.living_end);
				topicViewHolder.dateTv.setBackgroundResource(R.drawable.video_date_info_bg);
				Utils.setTextLeftDrawable(mActivity, topicViewHolder.watchCountTv, R.drawable.now_end);
				topicViewHolder.watchCountTv.setText("" + Utils.getSimpleTime(mActivity, videoEntity.getLive_start_time()));
			}

			// Loads the avatar in the background; on failure the placeholder avatar is set so that
			// a recycled card does not keep the previous picture.
			Utils.getBitmapUtils(mActivity).display(topicViewHolder.userLogoIv, videoEntity.getLogourl(),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
							imageView.setImageResource(R.drawable.somebody);
						}
					});
			// The handler captures this bind's entity, and it is replaced on each bind, so a
			// recycled view opens the current author's profile through getName.
			topicViewHolder.userLogoIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.showUserInfo(mActivity, videoEntity.getName());
				}
			});
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_my_video, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.videoThumbIv = (ImageView) convertView.findViewById(R.id.mv_video_logo_iv);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.my_video_title_tv);
				viewHolder.likeCountTv = (TextView) convertView.findViewById(R.id.mv_like_count_tv);
				viewHolder.commentCountTv = (TextView) convertView.findViewById(R.id.mv_comment_count_tv);
				viewHolder.watchCountTv = (TextView) convertView.findViewById(R.id.mv_watch_count_tv);
				viewHolder.liveStateTv = (TextView) convertView.findViewById(R.id.mv_live_status_tv);
				viewHolder.permissionTv = (TextView) convertView.findViewById(R.id.mv_permission_tv);
				viewHolder.dateTv = (TextView) convertView.findViewById(R.id.mv_video_date_tv);
				viewHolder.videoSetIv = (ImageView) convertView.findViewById(R.id.my_video_set_iv);
				viewHolder.user = (TextView) convertView.findViewById(R.id.user);

				viewHolder.flow_number_txt1 = (TextView) convertView.findViewById(R.id.flow_number_txt);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Counts pass through Utils.getShortCount before they are shown.
			viewHolder.watchCountTv.setText("" + Utils.getShortCount(mActivity, videoEntity.getWatch_count()));
			viewHolder.commentCountTv.setText("" + Utils.getShortCount(mActivity, videoEntity.getComment_count()));
			viewHolder.likeCountTv.setText("" + Utils.getShortCount(mActivity, videoEntity.getLike_count()));
			// A living value of 1 writes the live label into both the state view and the date
			// view; otherwise the state is cleared and the date view shows the start time
			// formatted as yyyy-MM-dd.
			if (1 == videoEntity.getLiving()) {
				viewHolder.liveStateTv.setText(R.string.is_living);
				viewHolder.dateTv.setText(R.string.is_living);
				viewHolder.dateTv.setBackgroundResource(R.drawable.video_living_bg);
			} else {
				viewHolder.liveStateTv.setText("");
				viewHolder.dateTv.setText(Utils.getFormatDate(videoEntity.getLive_start_time(), "yyyy-MM-dd"));
				viewHolder.dateTv.setBackgroundResource(R.drawable.video_date_info_bg);
			}
			viewHolder.videoSetIv.setTag(videoEntity);
			// Click listeners are set for every type but act only when the adapter is TYPE_MINE.
			// They store the captured entity as mSelectVideo before the menu opens, because the
			// reused menu reads that field.
			viewHolder.videoSetIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mType == TYPE_MINE) {
						mSelectVideo = videoEntity;
						showOperationMenu();
					}
				}
			});
			viewHolder.permissionTv.setTag(videoEntity);
			viewHolder.permissionTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mType == TYPE_MINE) {
						mSelectVideo = videoEntity;
						showPermissionMenu();
					}
				}
			});
			// An id of 0 hides the serial label; any other id is shown with a prefix, so id 42
			// reads "NO.42".
			if (videoEntity.getId() != 0) {
				viewHolder.flow_number_txt1.setVisibility(View.VISIBLE);
				viewHolder.flow_number_txt1.setText("NO." + videoEntity.getId());
			} else {
				viewHolder.flow_number_txt1.setVisibility(View.GONE);
			}
			// A permission value that is not listed here, such as 1, clears the text and icon so
			// nothing from a recycled view stays visible.
			switch (videoEntity.getPermission()) {
			// Cases 3 and 4 share the partial-visibility icon and differ only in their text.
			case 0:
				Utils.setTextLeftDrawable(mActivity, viewHolder.permissionTv, R.drawable.personal_video_open);
				viewHolder.permissionTv.setText(R.string.permission_public);
				break;
			case 2:
				Utils.setTextLeftDrawable(mActivity, viewHolder.permissionTv, R.drawable.personal_video_private);
				viewHolder.permissionTv.setText(R.string.permission_private);
				break;
			case 3:
				Utils.setTextLeftDrawable(mActivity, viewHolder.permissionTv, R.drawable.personal_video_part);
				viewHolder.permissionTv.setText(R.string.permission_friends);
				break;
			case 4:
				Utils.setTextLeftDrawable(mActivity, viewHolder.permissionTv, R.drawable.personal_video_part);
				viewHolder.permissionTv.setText(R.string.permission_part_friends);
				break;
			default:
				viewHolder.permissionTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.permissionTv.setText("");
				break;
			}
		}
		// Shared by both layouts; both branches fill titleTv and videoThumbIv.
		viewHolder.titleTv.setText(videoEntity.getTitle());

		// The failure callback sets the default image so that a recycled row does not keep the
		// previous thumbnail.
		Utils.getBitmapUtils(mActivity).display(viewHolder.videoThumbIv, videoEntity.getThumb(),
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						container.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
						imageView.setImageResource(R.drawable.video_loaded_bj);
					}
				});
		// Opens the player and passes the video's vid under the extra key "extra_video_id".
		viewHolder.videoThumbIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * The sheet is built on first use and then reused. Its handler reads mSelectVideo at tap time,
	 * so the field set by the row's click decides which video the action applies to.
	 */
	private void showOperationMenu() {
		if (mBottomSheet == null) {
			mBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.video_operation)
					.listener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Menu item ids not listed here are ignored.
							switch (which) {
							case R.id.menu_edit_title:
								listener.changeTitle(mSelectVideo);
								break;
							case R.id.menu_remove:
								listener.onRemove(mSelectVideo);
								break;
							case R.id.menu_change_thumb:
								listener.changeThumb(mSelectVideo);
								break;
							}
						}
					}).build();
		}
		mBottomSheet.show();
	}

	/**
	 * Built once, like the operation menu; only the public and private choices are forwarded,
	 * although rows can show other permission values.
	 */
	private void showPermissionMenu() {
		if (mPermissionBottomSheet == null) {
			mPermissionBottomSheet = new BottomSheet.Builder(mActivity).sheet(R.menu.video_permission)
					.listener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case R.id.menu_public:
								listener.publicVideo(mSelectVideo);
								break;
							case R.id.menu_private:
								listener.privateVideo(mSelectVideo);
								break;
							}
						}
					}).build();
		}
		mPermissionBottomSheet.show();
	}

	/**
	 * Dismisses whichever of the two sheets has been created and skips any that is still null.
	 */
	private void dismissMenu() {
		if (mBottomSheet != null) {
			mBottomSheet.dismiss();
		}
		if (mPermissionBottomSheet != null) {
			mPermissionBottomSheet.dismiss();
		}
	}

	/**
	 * One holder type serves both layouts, so fields that a branch does not look up stay null for
	 * that layout.
	 */
	protected static class ViewHolder {
		ImageView videoThumbIv;

		ImageView userLogoIv;

		ImageView videoSetIv;

		ImageView square_vip_iv;

		TextView titleTv;

		TextView dateTv;

		TextView user;

		TextView permissionTv;

		TextView likeCountTv;

		TextView commentCountTv;

		TextView usernameTv;

		TextView liveStateTv;

		TextView watchCountTv;

		TextView flow_number_txt1;

	}

	/**
	 * Implemented by the host; the bottom-sheet handlers call these with the video that was
	 * selected when the menu opened.
	 */
	public interface VideoItemOptionListener {

		void onRemove(VideoEntity video);

		void changeTitle(VideoEntity video);

		void changeThumb(VideoEntity video);

		void publicVideo(VideoEntity video);

		void privateVideo(VideoEntity video);

		void onShare(VideoEntity video);
	}

}
