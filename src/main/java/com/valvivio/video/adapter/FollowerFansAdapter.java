/*
 * Binds a list of users to rows showing avatar, VIP badge, display name with a gender icon,
 * signature and a follow checkbox. The checkbox's look depends on whether the adapter was built
 * for followed users or for fans. Tapping the checkbox flips the user's followed flag, disables
 * the box and sends a follow or unfollow request through ApiHelper. Tapping the avatar opens the
 * signed-in user's own tab or the other user's profile. setData replaces the whole list, and each
 * row's checkbox carries its current UserEntity as a tag so the one change listener per inflated
 * row updates whichever user the row shows.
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
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.utils.Utils;

import java.util.List;

public class FollowerFansAdapter extends BaseAdapter {
	/**
	 * Mode given to the constructor; getView uses it to pick the checkbox background.
	 */
	public static final int TYPE_FOLLOWER = 1;
	public static final int TYPE_FANS = 2;

	private final Context context;
	private LayoutInflater layoutInflater;
	private List<UserEntity> users;
	private int mCurrentType;
	
	/**
	 * Shared by every row: shows the loaded avatar, or the default avatar image when loading
	 * fails.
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

	public FollowerFansAdapter(Context context, int type) {
		this.context = context;
		mCurrentType = type;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself rather than a copy and asks the list view to redraw at once.
	 */
	public void setData(List<UserEntity> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the name field, which this adapter also uses as the id for follow requests and the
	 * profile screen.
	 */
	public String getUserId(int position) {
		return users.get(position).getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 异步加载列表中的图片 convertView=null,实例化item
		final UserEntity user = users.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_follower_fans, parent, false);
			holder = new ViewHolder();
			holder.userLogoIv = (ImageView) convertView.findViewById(R.id.icon_user_head);
			holder.fans_icon_vip_iv = (ImageView) convertView.findViewById(R.id.fans_icon_vip_iv);
			holder.followCb = (CheckBox) convertView.findViewById(R.id.follow_cb);
			holder.nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
			holder.signatureTv = (TextView) convertView.findViewById(R.id.signature_tv);
			// Created once per inflated row. It reads the UserEntity from the checkbox tag instead
			// of capturing one, because the row is reused for other positions. Any setChecked
			// call, including those further down in getView, fires it and writes selected onto the
			// tagged user.
			holder.followCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					UserEntity info = (UserEntity) buttonView.getTag();
					if (info != null){
						info.setSelected(isChecked);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must come before setChecked below: the change listener writes into whatever user the tag
		// holds, so tagging later would mark the previous occupant of a recycled row.
		holder.followCb.setTag(user);

		Utils.getBitmapUtils(context).display(holder.userLogoIv, user.getLogourl(), bitmapLoadCallBack);
		holder.signatureTv.setText(user.getSignature());

		// A non-empty remark takes priority; null and empty remarks both fall back to the
		// nickname.
		if (TextUtils.isEmpty(user.getRemarks())) {
			holder.nicknameTv.setText(user.getNickname());
		} else {
			holder.nicknameTv.setText(user.getRemarks());
		}

		// 是否v用户
		if (user.getVip() == 1) {
			holder.fans_icon_vip_iv.setVisibility(View.VISIBLE);
		} else {
			holder.fans_icon_vip_iv.setVisibility(View.GONE);
		}

		// 设置性别
		if ("male".equals(user.getGender())) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.personal_icon_boy);
			holder.nicknameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		} else {
			Drawable drawable = context.getResources().getDrawable(R.drawable.personal_icon_girl);
			holder.nicknameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}

		// The signed-in user's own row hides the checkbox with INVISIBLE, which keeps its space in
		// the row.
		if (Preferences.getInstance(context).getUserNumber().equals(user.getName())) {
			// 如果是自己，隐藏follow checkbox
			holder.followCb.setVisibility(View.INVISIBLE);
		} else {
			holder.followCb.setVisibility(View.VISIBLE);
			// Follower list: faned other than 1 gets the follow style and faned 1 gets the
			// mutual-fans style; the fans list always gets the fans style.
			if (mCurrentType == TYPE_FOLLOWER) {
				if (user.getFaned() != 1) {
					holder.followCb.setBackgroundResource(R.drawable.btn_mutual_follow);
				} else {
					holder.followCb.setBackgroundResource(R.drawable.btn_mutual_fans);
				} 
				
			} else if (mCurrentType == TYPE_FANS) {
					holder.followCb.setBackgroundResource(R.drawable.btn_mutual_fans);
			}
			// A user with followed 1 always shows checked, which through the change listener also
			// sets selected to true; any other value shows the user's selected flag.
			if (user.getFollowed() != 1) {
				holder.followCb.setChecked(user.isSelected());
			} else {
				// 已经关注
				holder.followCb.setChecked(true);
			}
			// Final copy so the anonymous click listener can use this row's holder.
			final ViewHolder capturedHolder = holder;
			holder.followCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the checkbox has already toggled, so isChecked is
					// the new state. Checking sets followed to 1 and requests a follow; unchecking
					// sets 0 and requests an unfollow. The box is disabled before the request and
					// passed to it.
					if (capturedHolder.followCb.isChecked()) {
						user.setFollowed(1);
					} else {
						user.setFollowed(0);
					}
					capturedHolder.followCb.setEnabled(false);
					ApiHelper.getInstance(context).userFollow(user.getName(), 1 == user.getFollowed(), (CompoundButton) v);
				}
			});
		}
		
		holder.userLogoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Matching the row's name with the stored user number chooses the own tab in
				// HomeTabActivity; any other user opens FriendsUserInfoActivity.
				// FLAG_ACTIVITY_NEW_TASK is set because context need not be an Activity.
				if (user.getName().equals(Preferences.getInstance(context).getUserNumber())) {
					Intent intent = new Intent(context, HomeTabActivity.class);
					intent.putExtra("extra_tab_id", R.id.tab_my);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, FriendsUserInfoActivity.class);
					intent.putExtra("extra_user_id", user.getName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
		});
		return convertView;

	}

	/**
	 * Views looked up once per inflated row and kept in its tag, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView userLogoIv;
		ImageView fans_icon_vip_iv;
		CheckBox followCb;
		TextView nicknameTv;
		TextView signatureTv;
	}

}
