/*
 * Backs a search results list that shows either videos or users, chosen by the shared static type
 * string rather than by the lists passed in. getCount and getItem read that string to pick the
 * video list or the user list. getView then branches on the runtime class of the item it gets
 * back, binding a video card or a user row through a cached holder. Images load through
 * Utils.getBitmapUtils with fallback drawables, and taps start PlayerActivity, Utils.showUserInfo
 * or FriendsUserInfoActivity. Callers must set type before the list asks for its count, since any
 * other value yields an empty list.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.utils.Utils;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Static, so one value is shared by every instance. "UserEntity" selects the user list,
	 * "VideoEntity" the video list, and anything else, including null, makes the adapter report no
	 * rows.
	 */
	public static String type;
	private List<VideoEntity> list;
	private List<UserEntity> lists;

	/**
	 * Both lists are kept by reference, so later changes to them appear after notifyDataSetChanged
	 * without building a new adapter.
	 */
	public SearchAdapter(Context context, List<VideoEntity> list,
			List<UserEntity> lists) {
		this.context = context;
		this.list = list;
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The constant is the receiver of equals, so a null type falls through to the zero count
		// instead of throwing.
		if ("UserEntity".equals(type)) {
			return lists.size();
		} else if ("VideoEntity".equals(type)) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if ("UserEntity".equals(type)) {
			return lists.get(position);
		} else if ("VideoEntity".equals(type)) {
			return list.get(position);
		}
		// Returned when type matches neither key, in which case getView binds nothing.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item's class decides which branch binds, so the row layout follows whichever list
		// type selected.
		Object object = getItem(position);
		if (object instanceof VideoEntity) {
			final VideoEntity video = (VideoEntity) object;
			ViewHolder holder = null;
			// A fresh item_square_video card is inflated only when no recycled view is given.
			// Otherwise the holder stored in its tag supplies the child views without repeating
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_square_video, parent, false);
				holder.videoImg = (ImageView) convertView
						.findViewById(R.id.video_img);
				holder.square_vip_iv = (ImageView) convertView
						.findViewById(R.id.square_vip_iv);
				holder.userPhoto = (ImageView) convertView
						.findViewById(R.id.square_user_logo_iv);
				holder.username = (TextView) convertView
						.findViewById(R.id.user_name_tv);
				holder.videoDesc = (TextView) convertView
						.findViewById(R.id.video_desc);
				holder.videoDateTv = (TextView) convertView
						.findViewById(R.id.square_video_date_tv);
				holder.videoTimeTv = (TextView) convertView
						.findViewById(R.id.square_video_time_tv);
				holder.videoLikeCount = (TextView) convertView
						.findViewById(R.id.video_like_count);
				holder.videoCommentCount = (TextView) convertView
						.findViewById(R.id.video_comment_count);
				holder.videoWatchCount = (TextView) convertView
						.findViewById(R.id.video_watch_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A non-empty remark overrides the nickname as the displayed name.
			if (TextUtils.isEmpty(video.getRemarks())) {
				holder.username.setText(video.getNickname());
			}else {
				holder.username.setText(video.getRemarks());
			}
			// Only a vip value of exactly 1 shows the badge. Any other value hides it, which also
			// clears a badge left on a recycled card.
			if (video.getVip() == 1) {
				holder.square_vip_iv.setVisibility(View.VISIBLE);
			}else {
				holder.square_vip_iv.setVisibility(View.GONE);
			}
			// An id of 0 hides the number; an id of 42, for example, shows as "NO.42".
			if (video.getId() != 0) {
				holder.videoDateTv.setVisibility(View.VISIBLE);
				holder.videoDateTv.setText("NO."+video.getId());
			} else {
				holder.videoDateTv.setVisibility(View.GONE);
			}
			holder.videoLikeCount
					.setText(String.valueOf(video.getLike_count()));
			holder.videoCommentCount.setText(String.valueOf(video
					.getComment_count()));
			holder.videoWatchCount.setText(String.valueOf(video
					.getWatch_count()));
			// Keeps only the text before the first space of the stop time, so a value "A B" shows
			// as "A".
			holder.videoTimeTv.setText(video.getLive_stop_time().split(" ")[0]
					.toString());
			holder.videoDesc.setText(video.getTitle());

			// Loads the thumbnail asynchronously; on failure the video_loaded_bj placeholder is
			// set instead.
			Utils.getBitmapUtils(context).display(holder.videoImg,
					video.getThumb(), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView,
								String url, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							imageView.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView,
								String url, Drawable drawable) {
							imageView.setImageResource(R.drawable.video_loaded_bj);
						}
					});
			// Same pattern for the uploader's logo, falling back to the somebody drawable.
			Utils.getBitmapUtils(context).display(holder.userPhoto,
					video.getLogourl(), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView,
								String url, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							imageView.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView imageView,
								String url, Drawable drawable) {
							imageView.setImageResource(R.drawable.somebody);
						}
					});
			// Listeners are set on every bind because a recycled card must capture the video it
			// now shows. The thumbnail and the whole card both open the player for this video's
			// vid after raising PlayerActivity.flag.
			holder.videoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlayerActivity.class);
					intent.putExtra("extra_video_id",
							video.getVid());
					PlayerActivity.flag = true;
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run when the stored context is not
					// an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			holder.userPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The video's name, not its nickname, identifies the uploader.
					Utils.showUserInfo(context, video.getName());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlayerActivity.class);
					intent.putExtra("extra_video_id",
							video.getVid());
					PlayerActivity.flag = true;
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else if (object instanceof UserEntity) {
			final UserEntity userEntity = (UserEntity) object;
			ContactViewHolder holder;
			if (convertView == null) {
				holder = new ContactViewHolder();
				// User rows use item_road_monitor_group. The check box, letter icon and vip badge
				// visibilities are fixed once at inflation, since the bind code below never
				// changes them.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_road_monitor_group, parent, false);
				holder.userLogoIv = (ImageView) convertView
						.findViewById(R.id.icon_user_head);
				holder.fans_icon_vip_iv = (ImageView) convertView.findViewById(R.id.fans_icon_vip_iv);
				holder.followCb = (CheckBox) convertView
						.findViewById(R.id.follow_cb1);
				holder.nicknameTv = (TextView) convertView
						.findViewById(R.id.nickname_tv);
				holder.signatureTv = (TextView) convertView
						.findViewById(R.id.signature_tv);
				holder.letter_iv = (ImageView) convertView
						.findViewById(R.id.letter_iv);
				holder.followCb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// The listener reads the entity from the box's own tag and skips
								// the update when no tag is set.
								UserEntity info = (UserEntity) buttonView
										.getTag();
								if (info != null) {
									info.setSelected(isChecked);
								}
							}
						});
				holder.followCb.setVisibility(View.GONE);
				holder.letter_iv.setVisibility(View.VISIBLE);
				holder.fans_icon_vip_iv.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			// Every user row is shown as offline with the offline drawable beside the name,
			// whatever the entity holds.
			holder.signatureTv.setText(R.string.status_offline);
			Utils.setTextRightDrawable(context, holder.nicknameTv,R.drawable.ic_offline);
			holder.letter_iv.setImageResource(R.drawable.letter);
			holder.nicknameTv.setText(userEntity.getNickname());
			Utils.getBitmapUtils(context).display(holder.userLogoIv,
					userEntity.getLogourl());
			holder.userLogoIv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					// Opens the profile for this user's name, with the flag extra set to false.
					Intent intent=new Intent(context,FriendsUserInfoActivity.class);
					intent.putExtra("extra_user_id",userEntity.getName());
					intent.putExtra("flag",false);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated user row, stored as that row's tag.
	 */
	private static class ContactViewHolder {
		ImageView userLogoIv;
		ImageView fans_icon_vip_iv;
		CheckBox followCb;
		TextView nicknameTv;
		TextView signatureTv;
		ImageView letter_iv;
	}

	/**
	 * Caches the child views of one video card; getView fills and reads only some of these fields.
	 */
	private static class ViewHolder {
		ImageView videoImg;
		TextView videoDateTv;
		TextView videoTimeTv;
		TextView videoDesc;
		TextView commentCount;
		TextView likeCount;
		TextView watchCount;
		ImageView userPhoto;
		TextView userLocation;
		ImageView livingIv;
		TextView username;
		TextView videoSeeCount;
		TextView videoLikeCount;
		TextView videoCommentCount;
		TextView videoWatchCount;
		ImageView square_vip_iv;
		ImageView square_header_vip_iv;
	}
}
