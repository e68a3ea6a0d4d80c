/*
 * Feeds a list view with recommended users, one row per UserEntity, and lets the user tick which
 * ones to follow. setData replaces the backing list and refreshes the view. getView then inflates
 * or reuses a row, caches its child views in a ViewHolder, and fills in the avatar, VIP badge,
 * name or remark, gender icon, reason and follow box. The follow CheckBox writes its state back
 * into the row's UserEntity through two listeners: a change listener sets the selected flag and a
 * click listener sets the followed flag. Callers therefore read follow choices from the entities
 * afterwards.
 */
package com.valvivio.video.adapter;

import android.content.Context;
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
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * Starts as an empty list so getCount returns 0 before setData is called; setData keeps a
	 * reference to the caller's list rather than a copy.
	 */
	private List<UserEntity> mRecommendUsers;
	private LayoutInflater mLayoutInflater;

	public void setData(List<UserEntity> recommendUsers) {
		mRecommendUsers = recommendUsers;
		notifyDataSetChanged();
	}

	public RecommendUserAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mRecommendUsers = new ArrayList<UserEntity>();
	}

	public int getCount() {
		return mRecommendUsers.size();
	}

	public Object getItem(int position) {
		return mRecommendUsers.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final UserEntity user = mRecommendUsers.get(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_recommend_user, parent, false);

			holder = new ViewHolder();
			holder.userLogoIv = (ImageView) convertView
					.findViewById(R.id.icon_user_head);
			holder.icon_vip_iv = (ImageView) convertView
					.findViewById(R.id.icon_vip_iv);
			holder.followCb = (CheckBox) convertView
					.findViewById(R.id.follow_cb);
			holder.nicknameTv = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			holder.signatureTv = (TextView) convertView
					.findViewById(R.id.signature_tv);
			holder.recommendReasonTv = (TextView) convertView
					.findViewById(R.id.recommend_reason_tv);
			// Attached once per inflated row rather than once per bind, so it finds its entity
			// through the CheckBox tag; a recycled row therefore updates whichever user it
			// currently shows, and a null tag is ignored.
			holder.followCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					UserEntity userEntity = (UserEntity) buttonView.getTag();
					if (userEntity != null) {
						userEntity.setSelected(isChecked);
					}
				}
			});
			holder.dividerTv = (TextView) convertView
					.findViewById(R.id.divider_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must come before the setChecked calls below, because setChecked fires the change
		// listener, which would otherwise write the selected flag into the user this recycled row
		// showed before.
		holder.followCb.setTag(user);
		if (user.getVip() == 1) {
			holder.icon_vip_iv.setVisibility(View.VISIBLE);
		} else {
			holder.icon_vip_iv.setVisibility(View.GONE);
		}
		// Only the first row shows the header divider; every other row hides it so that a recycled
		// first-row view does not carry the header elsewhere.
		if(position == 0) {
			if(mRecommendUsers != null && mRecommendUsers.size()>0){
				holder.dividerTv.setVisibility(View.VISIBLE);
				holder.dividerTv.setText(R.string.top_recommend_user);
			}
		}else if(position != 0) {
			holder.dividerTv.setVisibility(View.GONE);
		}
		// The avatar loads asynchronously through the shared callback below, which falls back to a
		// default image when the load fails.
		Utils.getBitmapUtils(mContext).display(holder.userLogoIv,
				user.getLogourl(), bitmapLoadCallBack);

		holder.signatureTv.setText(user.getSignature());
		// 判断对方有备注显示备注
		if (TextUtils.isEmpty(user.getRemarks())) {
			holder.nicknameTv.setText(user.getNickname());
		} else {
			holder.nicknameTv.setText(user.getRemarks());
		}
		// Any gender value other than exactly "male", null included, gets the girl icon.
		if ("male".equals(user.getGender())) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.personal_icon_boy);

			holder.nicknameTv.setCompoundDrawablesWithIntrinsicBounds(null,
					null, drawable, null);

		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.personal_icon_girl);
			holder.nicknameTv.setCompoundDrawablesWithIntrinsicBounds(null,
					null, drawable, null);
		}
		// 列出推荐理由
		if (!TextUtils.isEmpty(user.getRecommend_reason())) {
			holder.recommendReasonTv.setVisibility(View.VISIBLE);
			holder.recommendReasonTv.setText(user.getRecommend_reason());
		} else {
			holder.recommendReasonTv.setVisibility(View.GONE);
		}

		// 注册账号与查询的账号相同时，隐藏关注CheckBox
		String name = Preferences.getInstance(mContext).getUserNumber();
		// INVISIBLE rather than GONE keeps the box's space in the row when the listed user is the
		// signed-in account itself.
		if (name.equals(user.getName())) {
			holder.followCb.setVisibility(View.INVISIBLE);
		} else {
			holder.followCb.setVisibility(View.VISIBLE);
			// Already-followed users always show a ticked box, and that tick also sets their
			// selected flag through the change listener; other users show their selected flag, so
			// followed 0 with selected true still gives a ticked box.
			if (user.getFollowed() != 1) {
				holder.followCb.setChecked(user.isSelected());
			}else {
				holder.followCb.setChecked(true);
			}
			final ViewHolder clickHolder=holder;
			// By the time a click arrives, the box has already toggled, so isChecked is the new
			// state and followed becomes 1 or 0 to match; a fresh listener is set on each bind so
			// that it captures the current user.
			holder.followCb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				if (clickHolder.followCb.isChecked()) {
					user.setFollowed(1);
				}else {
					user.setFollowed(0);
				}
					
				}
			});
		}
		return convertView;
	}

	/**
	 * One instance is shared by every row; the ImageView passed in is the one the load was started
	 * for.
	 */
	private BitmapLoadCallBack<ImageView> bitmapLoadCallBack = new BitmapLoadCallBack<ImageView>() {

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			container.setImageResource(R.drawable.somebody);
		}
	};

	/**
	 * Stored in the row view's tag when the row is inflated, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView userLogoIv;
		ImageView icon_vip_iv;
		CheckBox followCb;
		TextView nicknameTv;
		TextView signatureTv;
		TextView recommendReasonTv;
		TextView dividerTv;
	}

}
