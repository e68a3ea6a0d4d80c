/*
 * Backs a list view that shows live notices first and then videos, with each row built fresh from
 * either mLiveNotices or mVideos depending on its position. Rows for notices wire up a subscribe
 * toggle that calls ApiHelper and then writes the new state back into the entity, so the next
 * rebuild shows it. A share button stores its notice in mSelectedLiveNotice and opens one shared
 * bottom sheet, whose listener reads that field to build the share payload. The setters only swap
 * the lists, so callers must call notifyDataSetChanged afterwards for the list to redraw.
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
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The two lists are laid out back to back: indices below mLiveNotices.size() are notices, and the
 * rest are videos offset by that size.
 */
public class FriendsVideoAdapter extends BaseAdapter {

    /**
     * Row kinds that getView switches on; only TYPE_LIST and TYPE_LIVE_NOTICE come back from
     * getItemViewType.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_LIST = 1;
    private static final int TYPE_LIVE_NOTICE = 2;
    private Context mContext;
    private List<VideoEntity> mVideos;
    /**
     * Notices take the first positions of the list, ahead of every video.
     */
    private List<LiveNoticeEntity> mLiveNotices;
    /**
     * Set by a row's share button just before the sheet opens, and read by the sheet listener when
     * a channel is picked; while it is null, picking a channel does nothing.
     */
    private LiveNoticeEntity mSelectedLiveNotice;
    /**
     * Built once in the constructor and reused by every notice row, so its listener must read
     * mSelectedLiveNotice rather than capture a row.
     */
    private BottomSheet mShareSheet;

    /**
     * The context is cast to Activity for the sheet builder, so passing a non-Activity context
     * throws ClassCastException here. Both lists start empty, so getCount is 0 until a setter
     * runs.
     */
    public FriendsVideoAdapter(Context context) {
        mContext = context;
        mVideos = new ArrayList<VideoEntity>();
        mLiveNotices = new ArrayList<LiveNoticeEntity>();
        // Grid layout of the items in R.menu.share; the listener receives the picked item's id as
        // which.
        mShareSheet = new BottomSheet.Builder((Activity) mContext).grid().sheet(R.menu.share)
                .listener(new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips the whole share if no share button has been tapped yet.
                        if (mSelectedLiveNotice != null) {
                            String title = mSelectedLiveNotice.getTitle();
                            // The body text of the share is the notice title as well; no separate
                            // description field is read.
                            String content = mSelectedLiveNotice.getTitle();
                            String shareUrl = mSelectedLiveNotice.getShare_url();

                            // The image goes to the share as a local file path, looked up in the
                            // bitmap disk cache by the notice's thumbnail URL; it is null when the
                            // thumbnail is not cached yet.
                            File imageFile = Utils.getBitmapUtils(mContext).getBitmapFileFromDiskCache(mSelectedLiveNotice.getThumb());
                            // A missing cache file yields a null image path, so the share goes out
                            // without a picture instead of failing.
                            String shareImage = imageFile != null ? imageFile.getAbsolutePath() : null;

                            ShareContent shareContent = new ShareContentWebpage(title, content, shareUrl, shareImage);

                            // which holds the menu item id; the four social items pass a channel
                            // key to Utils.shareContent, the copy item puts only the URL on the
                            // clipboard, and any other id is ignored.
                            switch (which) {
                                case R.id.menu_share_weibo:
                                    Utils.shareContent(mContext, "weibo", shareContent);
                                    break;
                                case R.id.menu_share_qq:
                                    Utils.shareContent(mContext, "qq", shareContent);
                                    break;
                                case R.id.menu_share_weixin:
                                    Utils.shareContent(mContext, "weixin", shareContent);
                                    break;
                                case R.id.menu_share_weixin_circle:
                                    Utils.shareContent(mContext, "weixin_circle", shareContent);
                                    break;
                                case R.id.menu_share_copy_url:
                                    Utils.copyToClipboard(mContext, shareContent.getURL());
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                }).build();
    }

    /**
     * Keeps the caller's list reference as is and does not notify; a null list would make getCount
     * throw NullPointerException.
     */
    public void setVideoList(List<VideoEntity> list) {
        mVideos = list;
    }

    public void setLiveNoticeList(List<LiveNoticeEntity> list) {
        mLiveNotices = list;
    }

    @Override
    public int getCount() {
        // Total rows is notices plus videos, e.g. 2 notices and 3 videos give 5 rows, positions 0
        // to 4.
        return mVideos.size() + mLiveNotices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the entity, so callers cannot fetch row
        // data through getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 notices, positions 0 and 1 map to TYPE_LIVE_NOTICE and positions 2 onward map to
        // TYPE_LIST.
        return position < mLiveNotices.size() ? TYPE_LIVE_NOTICE : TYPE_LIST;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Only delegates to BaseAdapter; the subscribe and delete callbacks call it to rebuild rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Inflates a new row on every call and ignores the recycled convertView, so each bind rebuilds
     * views and listeners from the current entity state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        switch (type) {
            case TYPE_LIST:
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_my_video, parent, false);

                ImageView videoThumbIv = (ImageView) convertView.findViewById(R.id.mv_video_logo_iv);
                TextView titleTv = (TextView) convertView.findViewById(R.id.my_video_title_tv);
                final TextView flow_number_txt = (TextView) convertView.findViewById(R.id.flow_number_txt);
                TextView likeCountTv = (TextView) convertView.findViewById(R.id.mv_like_count_tv);
                TextView commentCountTv = (TextView) convertView.findViewById(R.id.mv_comment_count_tv);
                TextView watchCountTv = (TextView) convertView.findViewById(R.id.mv_watch_count_tv);
                TextView liveStatusTv = (TextView) convertView.findViewById(R.id.mv_live_status_tv);
                TextView dataTimeTv = (TextView) convertView.findViewById(R.id.mv_video_date_tv);
                // The shared item_my_video layout carries a settings icon and a permission label
                // that this list hides.
                convertView.findViewById(R.id.my_video_set_iv).setVisibility(View.GONE);
                convertView.findViewById(R.id.mv_permission_tv).setVisibility(View.GONE);
                // Video index is the position minus the notice count, e.g. 2 notices and position
                // 3 read mVideos.get(1).
                final VideoEntity videoEntity = mVideos.get(position - mLiveNotices.size());
                // Loads the thumbnail asynchronously through the cached BitmapUtils; a failed load
                // shows the video_loaded_bj placeholder.
                Utils.getBitmapUtils(mContext).display(videoThumbIv, videoEntity.getThumb(), new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        imageView.setImageResource(R.drawable.video_loaded_bj);
                    }
                });
                flow_number_txt.setText("NO." + videoEntity.getId());
                titleTv.setText(videoEntity.getTitle());
                watchCountTv.setText(videoEntity.getWatch_count() + "");
                commentCountTv.setText(videoEntity.getComment_count() + "");
                likeCountTv.setText(videoEntity.getLike_count() + "");
                // The date text set here is replaced right away by whichever branch below runs.
                dataTimeTv.setText(Utils.getFormatDate(videoEntity.getLive_stop_time(), "yyyy-MM-dd"));
                // A living value of 1 swaps the date for the "is living" label and a distinct
                // background; any other value shows the stop date as yyyy-MM-dd.
                if (1 == videoEntity.getLiving()) {
                    dataTimeTv.setText(R.string.is_living);
                    dataTimeTv.setBackgroundResource(R.drawable.video_living_bg);
                } else {
                    dataTimeTv.setText(Utils.getFormatDate(videoEntity.getLive_stop_time(), "yyyy-MM-dd"));
                    dataTimeTv.setBackgroundResource(R.drawable.video_date_info_bg);
                }
                // Tapping the thumbnail opens the player, keyed by the video's vid under
                // "extra_video_id", not by the id shown as NO.
                videoThumbIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        intent.putExtra("extra_video_id", videoEntity.getVid());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case TYPE_LIVE_NOTICE:
                // Notices sit at the start, so the position indexes mLiveNotices directly.
                final LiveNoticeEntity entity = mLiveNotices.get(position);
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_notice, parent, false);
                convertView.setBackgroundResource(R.color.background_grad);
                // The holder is never attached with setTag; it only groups this row's lookups and
                // is captured by the subscribe callback to restyle the button.
                holder = new ViewHolder();
                holder.thumbIv = (ImageView) convertView.findViewById(R.id.live_notice_thumb_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.live_notice_title_tv);
                holder.subscribedTv = (TextView) convertView.findViewById(R.id.live_notice_subscribe_tv);
                holder.countdownTv = (TextView) convertView.findViewById(R.id.live_notice_countdown_tv);
                holder.shareBtn = (Button) convertView.findViewById(R.id.live_notice_share_btn);
                holder.subscribeBtn = (Button) convertView.findViewById(R.id.live_notice_delete_btn);
                holder.startBtn = (Button) convertView.findViewById(R.id.live_notice_start_btn);
                holder.userLogoIv = (ImageView) convertView.findViewById(R.id.user_logo_iv);
                holder.live_vip_iv = (ImageView) convertView.findViewById(R.id.live_vip_iv);
                holder.nickNameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
                holder.signatureTv = (TextView) convertView.findViewById(R.id.signature_tv);

                // Avatar, nickname and signature are hidden, though the code below still fills
                // them.
                holder.userLogoIv.setVisibility(View.GONE);
                holder.nickNameTv.setVisibility(View.GONE);
                holder.signatureTv.setVisibility(View.GONE);

                // For the user's own notice the button is disabled; its text and colours are then
                // reset by the subscription block below, but the disabled state stays.
                if (Preferences.getInstance(mContext).getUserNumber().equals(entity.getName())) {
                    holder.subscribeBtn.setText(R.string.subscribe);
                    holder.subscribeBtn.setBackgroundResource(R.drawable.round_green_line_bg);
                    holder.subscribeBtn.setTextColor(mContext.getResources().
                            getColor(R.color.base_blue));
                    holder.subscribeBtn.setEnabled(false);
                }

                // Avatar load falls back to the somebody drawable on failure.
                Utils.getBitmapUtils(mContext).display(holder.userLogoIv, entity.getLogourl(),
                        new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView container, String uri,
                                                        Bitmap bitmap, BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                container.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                container.setImageResource(R.drawable.somebody);
                            }

                        });

                // Tapping the avatar opens the user profile, passing the notice's name as
                // "extra_user_id".
                holder.userLogoIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id", entity.getName());
                        mContext.startActivity(intent);
                    }
                });
                String signature;
                // An empty or null signature shows the hint string instead.
                if (TextUtils.isEmpty(entity.getSignature())) {
                    signature = mContext.getString(R.string.hint_signature);
                } else {
                    signature = entity.getSignature();
                }
                holder.signatureTv.setText(signature);
                // A non-empty remark takes precedence over the nickname.
                if (TextUtils.isEmpty(entity.getRemarks())) {
                    holder.nickNameTv.setText(entity.getNickname());
                } else {
                    holder.nickNameTv.setText(entity.getRemarks());
                }
                if (entity.getVip() == 1) {
                    holder.live_vip_iv.setVisibility(View.VISIBLE);
                } else {
                    holder.live_vip_iv.setVisibility(View.GONE);
                }

                // A subscribe value of 1 shows the "subscribed" style; any other value shows the
                // "subscribe" call to action.
                if (entity.getSubscribe() == 1) {
                    holder.subscribeBtn.setText(R.string.subscribed);
                    holder.subscribeBtn.setBackgroundResource(R.drawable.round_green_line_bg);
                    holder.subscribeBtn.setTextColor(mContext.getResources().
                            getColor(R.color.base_blue));
                } else {
                    holder.subscribeBtn.setText(R.string.subscribe);
                    holder.subscribeBtn.setBackgroundResource(R.drawable.round_btn_bg);
                    holder.subscribeBtn.setTextColor(mContext.getResources().
                            getColor(R.color.text_white));
                }
                holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Utils.statisticEvent(mContext, "live_notice_subscribe");

                        // Direction is fixed at click time: the request subscribes when the notice
                        // is not yet subscribed and unsubscribes otherwise, and the success branch
                        // applies that same direction.
                        final boolean subscribe = entity.getSubscribe() != 1;
                        ApiHelper.getInstance(mContext).
                                liveNoticeSubscribe(entity.getNid(), subscribe,
                                        new MyRequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(String result) {
                                                // A null result leaves both the entity and the
                                                // button unchanged.
                                                if (result != null && holder.subscribeBtn != null) {
                                                    if (subscribe) {
                                                        holder.subscribeBtn.
                                                                setText(R.string.subscribed);
                                                        // Writing the state and count into the entity
                                                        // matters because rows are rebuilt from entities;
                                                        // e.g. a count of 4 becomes 5 on subscribe and 3 on
                                                        // unsubscribe.
                                                        entity.setSubscribe(1);
                                                        entity.setSubscribe_count(
                                                                entity.getSubscribe_count() + 1);
                                                        holder.subscribeBtn.setBackgroundResource(
                                                                R.drawable.round_green_line_bg);
                                                        holder.subscribeBtn.setTextColor(
                                                                mContext.getResources().
                                                                        getColor(R.color.base_blue));
                                                    } else {
                                                        holder.subscribeBtn.setText(
                                                                R.string.subscribe);
                                                        entity.setSubscribe(0);
                                                        entity.setSubscribe_count(
                                                                entity.getSubscribe_count() - 1);
                                                        holder.subscribeBtn.setBackgroundResource(
                                                                R.drawable.round_btn_bg);
                                                        holder.subscribeBtn.setTextColor(
                                                                mContext.getResources().
                                                                        getColor(R.color.text_white));
                                                    }
                                                    // Rebuilds every row so the subscribed-count text
                                                    // reflects the updated entity.
                                                    FriendsVideoAdapter.this.notifyDataSetChanged();
                                                }
                                            }

                                            // A server-side error is shown to the user as a toast
                                            // with the returned message.
                                            @Override
                                            public void onError(String errorInfo) {
                                                super.onError(errorInfo);
                                                SingleToast.show(mContext, errorInfo);
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                // Transport failures go to the shared network
                                                // failure handler, with no toast here.
                                                NetworkUtil.handleRequestFailed(msg);
                                            }
                                        });
                    }

                });

                // A positive start span combined with living == 1 shows the living label; every
                // other case shows a countdown built from the span.
                if (entity.getLive_start_time_span() > 0 && entity.getLiving() == 1) {
                    holder.countdownTv.setText(R.string.video_schedule_living);
                } else {
                    holder.countdownTv.setText(Utils.getCountdownTime(mContext,
                            entity.getLive_start_time_span()));
                }
                // Uses the default display config, with no failure callback for this image.
                Utils.getBitmapUtils(mContext).display(holder.thumbIv, entity.getThumb());
                holder.titleTv.setText(entity.getTitle());
                // Count text is the number followed by a localized suffix, e.g. 5 plus the suffix
                // string.
                holder.subscribedTv.setText(entity.getSubscribe_count()
                        + mContext.getString(R.string.video_schedule_subscribed_count));

                holder.shareBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.statisticEvent(mContext, "live_notice_share");

                        // Stored in the shared field because the one sheet serves every row; the
                        // most recent tap decides what gets shared.
                        mSelectedLiveNotice = entity;
                        mShareSheet.show();
                    }
                });
                // Live notices open the player by vid; a non-live notice with a negative start
                // span opens the detail page, and any other span does nothing on tap.
                holder.thumbIv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (entity.getLiving() == 1) {
                            Intent intent = new Intent(mContext, PlayerActivity.class);
                            intent.putExtra("extra_video_id", entity.getVid());
                            mContext.startActivity(intent);
                        } else {
                            if (entity.getLive_start_time_span() < 0) {
                                Intent intent = new Intent(mContext, LiveNoticeDetailActivity.class);
                                intent.putExtra("extra_live_notice_id", entity.getNid());
                                mContext.startActivity(intent);
                            }
                        }
                    }

                });

                break;
        }

        return convertView;
    }

    /**
     * Plain grouping of one notice row's views; startBtn is looked up but not used after that.
     */
    private static class ViewHolder {
        ImageView thumbIv;
        TextView titleTv;
        TextView subscribedTv;
        TextView countdownTv;
        Button shareBtn;
        Button subscribeBtn;
        Button startBtn;
        ImageView userLogoIv;
        ImageView live_vip_iv;
        TextView nickNameTv;
        TextView signatureTv;
    }

    /**
     * Shows a confirmation dialog, and confirming sends a delete request for the notice's nid.
     */
    private void showDeleteConfirmDialog(final LiveNoticeEntity entity) {
        Dialog dialog = DialogUtil.getButtonsDialog((Activity) mContext,
                R.string.dialog_title_confirm_delete_live_notice,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiHelper.getInstance(mContext).liveNoticeDelete(entity.getNid(),
                                new MyRequestCallBack<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        // Skips touching the adapter once the hosting activity is
                                        // finishing.
                                        if (!((Activity) mContext).isFinishing()) {
                                            // Removes the first element equal to the entity, which
                                            // shifts every later position down by one before the
                                            // rebuild.
                                            mLiveNotices.remove(entity);
                                            FriendsVideoAdapter.this.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onError(String errorInfo) {
                                        // Only delegates to the base callback; unlike the
                                        // subscribe path, no toast is shown here.
                                        super.onError(errorInfo);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        // Transport failures go to the shared network failure
                                        // handler, as in the subscribe request.
                                        NetworkUtil.handleRequestFailed(msg);
                                    }
                                });
                    }
                });
        dialog.show();
    }

}
