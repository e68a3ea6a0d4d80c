/*
 * Renders live-broadcast notices as rows with a cover, title, subscriber count and a countdown or
 * status text, in one of two modes fixed at construction. In TYPE_MINE mode the owner gets a start
 * button once the scheduled time has come, plus a button that deletes the notice on the server
 * after a confirm dialog and then drops it from the list. In any other mode the row shows the
 * poster's avatar, name and signature, and that same button toggles a subscription through
 * ApiHelper, updating the entity in place. One bottom share sheet is built in the constructor and
 * shared by all rows: a row's share button stores its entity in mSelectedLiveNotice before showing
 * the sheet, and the sheet's listener reads that field when an item is picked. The context must be
 * an Activity, because it is cast for the sheet, the delete dialog and the finishing check.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.activity.LiveNoticeDetailActivity;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.activity.RecorderActivity;
import com.valvivio.video.activity.list.LiveNoticeListActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.util.List;

@SuppressWarnings("deprecation")
public class LiveNoticeAdapter extends BaseAdapter {

	/**
	 * Mode values for the type argument: TYPE_MINE hides the poster's user fields and wires start
	 * and delete, while every other value takes the public branch with avatar, name and subscribe
	 * toggle.
	 */
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_MINE = 1;

	private final Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Held by reference, not copied, so removing a deleted notice here also shrinks the list the
	 * caller passed in.
	 */
	private List<LiveNoticeEntity> mLiveNotices;

	private int type;

	private BottomSheet mShareSheet;
	/**
	 * Set by a row's share button just before the sheet is shown; while it is still null, picking
	 * a sheet item does nothing.
	 */
	private LiveNoticeEntity mSelectedLiveNotice;

	public LiveNoticeAdapter(final Context context, List<LiveNoticeEntity> liveNotices, int type) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		mLiveNotices = liveNotices;
		this.type = type;

		// Throws ClassCastException at construction if the context is not an Activity.
		mShareSheet = new BottomSheet.Builder((Activity) context).grid().sheet(R.menu.share).listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mSelectedLiveNotice != null) {
					String title = mSelectedLiveNotice.getTitle();
					String content = mSelectedLiveNotice.getTitle();
					String shareUrl = mSelectedLiveNotice.getShare_url();
					// The image is passed as a local path to the disk-cached copy of the thumbnail
					// URL, not as the URL itself; a notice without a cover picture has none.
					java.io.File image = Utils.getBitmapUtils(context).getBitmapFileFromDiskCache(mSelectedLiveNotice.getThumb());
					String shareImage = image == null ? null : image.getAbsolutePath();
					ShareContent shareContent = new ShareContentWebpage(title, content, shareUrl, shareImage);
					// which is the id of the menu item picked from R.menu.share; the first four
					// ids pass the same webpage content to Utils.shareContent with a different
					// channel key, copy-url puts only the share URL on the clipboard, and any
					// other id is ignored.
					switch (which) {
					case R.id.menu_share_weixin:
						Utils.shareContent(context, "weixin", shareContent);
						break;
					case R.id.menu_share_weixin_circle:
						Utils.shareContent(context, "weixin_circle", shareContent);
						break;
					case R.id.menu_share_qq:
						Utils.shareContent(context, "qq", shareContent);
						break;
					case R.id.menu_share_weibo:
						Utils.shareContent(context, "weibo", shareContent);
						break;
					case R.id.menu_share_copy_url:
						Utils.copyToClipboard(context, shareContent.getURL());
						break;
					default:
						break;
					}
				}
			}
		}).build();
	}

	@Override
	public int getCount() {
		return mLiveNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return mLiveNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final LiveNoticeEntity entity = mLiveNotices.get(position);

		// Visibility of the user fields and the public-mode button label are set only when a row
		// is first inflated; type is never reassigned, so recycled rows keep the right setup.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_live_notice, parent, false);
			holder = new ViewHolder();
			holder.thumbIv = (ImageView) convertView.findViewById(R.id.live_notice_thumb_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.live_notice_title_tv);
			holder.subscribedTv = (TextView) convertView.findViewById(R.id.live_notice_subscribe_tv);
			holder.countdownTv = (TextView) convertView.findViewById(R.id.live_notice_countdown_tv);
			holder.shareBtn = (Button) convertView.findViewById(R.id.live_notice_share_btn);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.live_notice_delete_btn);
			holder.startBtn = (Button) convertView.findViewById(R.id.live_notice_start_btn);
			holder.userLogoIv = (ImageView) convertView.findViewById(R.id.user_logo_iv);
			holder.live_vip_iv = (ImageView) convertView.findViewById(R.id.live_vip_iv);
			holder.nickNameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
			holder.signatureTv = (TextView) convertView.findViewById(R.id.signature_tv);
			if (type == TYPE_MINE) {
				holder.userLogoIv.setVisibility(View.GONE);
				holder.nickNameTv.setVisibility(View.GONE);
				holder.signatureTv.setVisibility(View.GONE);
			} else {
				holder.userLogoIv.setVisibility(View.VISIBLE);
				holder.nickNameTv.setVisibility(View.VISIBLE);
				holder.signatureTv.setVisibility(View.VISIBLE);
				// In public mode the delete button doubles as the subscribe toggle; its label is
				// set again on every bind further down.
				holder.deleteBtn.setText(R.string.subscribe);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copy so the anonymous subscribe callback below can capture the holder.
		final ViewHolder finalHolder = holder;

		if (entity.getVip() == 1) {
			holder.live_vip_iv.setVisibility(View.VISIBLE);
		} else {
			holder.live_vip_iv.setVisibility(View.GONE);
		}
		if (type == TYPE_MINE) {
			if (entity.getLive_start_time_span() >= 0) {// 当前时间大于等于直播开始时间
				if (entity.getLiving() != 1) {// 预约时间到且当前不是直播状态时显示开始直播
					holder.startBtn.setVisibility(View.VISIBLE);
					holder.countdownTv.setVisibility(View.GONE);
				} else {
					holder.startBtn.setVisibility(View.GONE);
					holder.countdownTv.setVisibility(View.VISIBLE);
					holder.countdownTv.setText(R.string.video_schedule_finish);
				}
			} else {
				holder.startBtn.setVisibility(View.GONE);
				holder.countdownTv.setVisibility(View.VISIBLE);
				String countdown = Utils.getCountdownTime(context, entity.getLive_start_time_span());
				holder.countdownTv.setText(countdown);
			}

			// Listeners are replaced on every bind so a recycled row acts on this position's
			// entity, not the one it showed before.
			holder.startBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.statisticEvent(context, "live_notice_start");
					Intent intent = new Intent(context, RecorderActivity.class);
					// RecorderActivity receives the notice id and title under these extra keys.
					intent.putExtra("extra_live_notice_id", entity.getNid());
					intent.putExtra("extra_live_notice_title", entity.getTitle());
					context.startActivity(intent);
				}
			});
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.statisticEvent(context, "live_notice_delete");
					// The row disappears only after the confirm dialog and a successful server
					// response, never on the tap alone.
					showDeleteConfirmDialog(entity);
				}
			});
		} else {
			// The avatar falls back to the somebody drawable when loading fails.
			Utils.getBitmapUtils(context).display(holder.userLogoIv, entity.getLogourl(), new BitmapLoadCallBack<ImageView>() {
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}

				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					container.setImageResource(R.drawable.somebody);
				}
			});
			holder.userLogoIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping your own avatar opens the notice list, while anyone else's opens
					// their profile keyed by the entity's name.
					if (YZBApplication.getUser_2().getName().equals(entity.getName())) {
						Intent intent = new Intent(context, LiveNoticeListActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, FriendsUserInfoActivity.class);
						intent.putExtra("extra_user_id", entity.getName());
						context.startActivity(intent);
					}
				}
			});

			// TextUtils.isEmpty treats null and "" alike, so both show the hint string.
			String signature = TextUtils.isEmpty(entity.getSignature()) ? context.getString(R.string.hint_signature) : entity.getSignature();
			holder.signatureTv.setText(signature);

			// A non-empty remark takes precedence over the nickname.
			if (TextUtils.isEmpty(entity.getRemarks())) {
				holder.nickNameTv.setText(entity.getNickname());
			} else {
				holder.nickNameTv.setText(entity.getRemarks());
			}
			// The user's own notice is shown as subscribed and disabled, so they cannot toggle it.
			if (YZBApplication.getUser_2().getName().equals(entity.getName())) {
				holder.deleteBtn.setText(R.string.subscribed);
				holder.deleteBtn.setEnabled(false);
				holder.deleteBtn.setBackgroundResource(R.drawable.round_green_line_bg);
				holder.deleteBtn.setTextColor(context.getResources().getColor(R.color.base_blue));
			} else {
				// recycled rows may have been disabled for the user's own notice
				holder.deleteBtn.setEnabled(true);
				if (entity.getSubscribe() == 1) {
					holder.deleteBtn.setText(R.string.subscribed);
					holder.deleteBtn.setBackgroundResource(R.drawable.round_green_line_bg);
					holder.deleteBtn.setTextColor(context.getResources().getColor(R.color.base_blue));
				} else {
					holder.deleteBtn.setText(R.string.subscribe);
					holder.deleteBtn.setBackgroundResource(R.drawable.round_btn_bg);
					holder.deleteBtn.setTextColor(context.getResources().getColor(R.color.text_white));
				}
			}
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.statisticEvent(context, "live_notice_subscribe");
					// The request direction follows the entity's state at tap time: subscribe == 1
					// sends an unsubscribe, any other value sends a subscribe.
					final boolean subscribe = entity.getSubscribe() != 1;
					ApiHelper.getInstance(context).liveNoticeSubscribe(entity.getNid(), subscribe, new MyRequestCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							// Only a non-null result updates the row; flag and count are changed
							// locally rather than refetched, e.g. a count of 7 becomes 8 on
							// subscribe or 6 on unsubscribe.
							if (result != null && finalHolder.deleteBtn != null) {
								if (subscribe) {
									finalHolder.deleteBtn.setText(R.string.subscribed);
									entity.setSubscribe(1);
									entity.setSubscribe_count(entity.getSubscribe_count() + 1);
									finalHolder.deleteBtn.setBackgroundResource(R.drawable.round_green_line_bg);
									finalHolder.deleteBtn.setTextColor(context.getResources().getColor(R.color.base_blue));
								} else {
									finalHolder.deleteBtn.setText(R.string.subscribe);
									entity.setSubscribe(0);
									entity.setSubscribe_count(entity.getSubscribe_count() - 1);
									finalHolder.deleteBtn.setBackgroundResource(R.drawable.round_btn_bg);
									finalHolder.deleteBtn.setTextColor(context.getResources().getColor(R.color.text_white));
								}
								// Rebinds every row, so subscribedTv shows the new count and the
								// button styling is reapplied from the updated entity.
								LiveNoticeAdapter.this.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(String errorInfo) {
							super.onError(errorInfo);
							// Server errors are shown as a toast; transport failures go to
							// NetworkUtil instead.
							SingleToast.show(context, errorInfo);
						}

						@Override
						public void onFailure(String msg) {
							NetworkUtil.handleRequestFailed(msg);
						}
					});
				}
			});
			// The live label appears only when the span is positive and living is 1; in every
			// other case the countdown text is computed from the span, whatever its sign.
			if (entity.getLive_start_time_span() > 0 && entity.getLiving() == 1) {
				holder.countdownTv.setText(R.string.video_schedule_living);
			} else {
				String countdown = Utils.getCountdownTime(context, entity.getLive_start_time_span());
				holder.countdownTv.setText(countdown);
			}
		}

		// Cover loads use the shared bitmapLoadCallBack field, which on failure sets a placeholder
		// background rather than the image.
		Utils.getBitmapUtils(context).display(holder.thumbIv, entity.getThumb(), bitmapLoadCallBack);
		holder.titleTv.setText(entity.getTitle());
		// The count is placed in front of the localized suffix, e.g. 12 followed by the suffix
		// string.
		holder.subscribedTv.setText(entity.getSubscribe_count() + context.getString(R.string.video_schedule_subscribed_count));
		holder.shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.statisticEvent(context, "live_notice_share");
				// Records which notice the shared sheet should act on; the sheet's listener reads
				// this field when an item is chosen.
				mSelectedLiveNotice = entity;
				mShareSheet.show();
			}
		});
		holder.thumbIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A live notice opens the player by video id, and one whose start is still ahead
				// opens the detail screen; a past, non-live notice ignores the tap.
				if (entity.getLiving() == 1) {
					Intent intent = new Intent(context, PlayerActivity.class);
					intent.putExtra("extra_video_id", entity.getVid());
					context.startActivity(intent);
				} else if (entity.getLive_start_time_span() < 0) {
					Intent intent = new Intent(context, LiveNoticeDetailActivity.class);
					intent.putExtra("extra_live_notice_id", entity.getNid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Shows a confirm dialog whose click action calls liveNoticeDelete; on success the entity is
	 * removed from the list unless the activity is finishing, while failures and errors leave the
	 * list unchanged and show no message.
	 */
	private void showDeleteConfirmDialog(final LiveNoticeEntity entity) {
		Dialog dialog = DialogUtil.getButtonsDialog((Activity) context, R.string.dialog_title_confirm_delete_live_notice, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApiHelper.getInstance(context).liveNoticeDelete(entity.getNid(), new MyRequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						// Skips touching the list and views when the hosting activity is already
						// closing by the time the response arrives.
						if (!((Activity) context).isFinishing()) {
							// List.remove(Object) uses equals and drops the first matching
							// element.
							mLiveNotices.remove(entity);
							notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(String msg) {
					}

					@Override
					public void onError(String errorInfo) {
						super.onError(errorInfo);
					}

				});
			}
		});
		dialog.show();
	}

	/**
	 * Cached child views of one inflated row, stored as the row view's tag so rebinding skips
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView thumbIv;
		TextView titleTv;
		TextView subscribedTv;
		TextView countdownTv;
		Button shareBtn;
		Button deleteBtn;
		Button startBtn;
		ImageView userLogoIv;
		ImageView live_vip_iv;
		TextView nickNameTv;
		TextView signatureTv;
	}

	/**
	 * Shared by every cover image load; on failure it sets video_loaded_bj as the view's
	 * background, not its image.
	 */
	private BitmapLoadCallBack<ImageView> bitmapLoadCallBack = new BitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			container.setBackgroundResource(R.drawable.video_loaded_bj);
		}
	};

}
