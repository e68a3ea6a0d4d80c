/*
 * Builds the rows of a list of contact-based friends in three sections: users registered in the
 * app, phone contacts to invite by SMS, and users already followed. Each section gets one header
 * or divider row only when it has entries. setData sorts incoming UserEntity records into three
 * lists by type, getCount totals the rows and sets the header flags, and getView maps each
 * position back to a section and a list index using those flags. Following one registered user or
 * all of them goes through ApiHelper, and on success the row collapses or the section is cleared
 * before notifyDataSetChanged redraws the list.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.StringUtil;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactFriendAdapter extends BaseAdapter {

    /**
     * Context used to inflate rows, read Preferences and resources, show toasts and start
     * activities from click handlers.
     */
    private Context mContext;
    /**数据存储的列表*/
    private List<UserEntity> mFriendsRegistered = new ArrayList<UserEntity>();
    /**
     * Phone contacts that are not app users (type 1), shown with an SMS invite button.
     */
    private List<UserEntity> mFriendsUnregistered = new ArrayList<UserEntity>();
    /**
     * Users already followed (type 2), shown last with their logo and remark or nickname.
     */
    private List<UserEntity> mFriendsFollowed = new ArrayList<UserEntity>();
    /**
     * unregisteredHeader, followedHeader and registeredHeader are 0 or 1 and count the header
     * rows of the unregistered, followed and registered sections. getCount sets them, so
     * getView's position arithmetic relies on getCount having run first.
     */
    private int unregisteredHeader=0;
    private int followedHeader=0;
    private int registeredHeader=0;
    /**
     * Length of the row collapse in milliseconds, used by collapse.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * The adapter starts empty; rows appear only after setData.
     */
    public PhoneContactFriendAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * Appends to the three lists rather than replacing them, so calling it twice without reset
     * shows each user twice.
     */
    public void setData(List<UserEntity> listEntities) {
        // Phone number of the logged-in account, compared against each entry's phone to drop the
        // user's own record.
        String phone = "";
        phone += Preferences.getInstance(mContext).
                getString("login_phone_number", "");

        String name = Preferences.getInstance(mContext).getUserNumber();
        int n = listEntities.size();
        for (int i = 0; i < n; i++) {
            UserEntity user = listEntities.get(i);
            // An entry is skipped when either its phone matches the login phone or its name
            // matches the stored user number, so the current user never appears in any section.
            if (phone.equals(user.getPhone())||name.equals(user.getName())) {

            } else {
                // Entries whose type is not 0, 1 or 2 fall through every branch and are dropped.
                if (user.getType() == 2) {//关注
                    mFriendsFollowed.add(user);
                } else if (user.getType() == 0) {//注册用户
                    mFriendsRegistered.add(user);
                } else if (user.getType() == 1) {//手机联系人
                    mFriendsUnregistered.add(user);
                }
            }

        }
        // One notify after the whole batch, so the list redraws once rather than per entry.
        notifyDataSetChanged();

    }

    /**
     * Clears all three lists without notifying, so the view keeps its old rows until setData or
     * another notifyDataSetChanged runs.
     */
    public void reset() {
        mFriendsRegistered.clear();
        mFriendsUnregistered.clear();
        mFriendsFollowed.clear();
    }

    /**
     * Total rows = entries in the three lists plus one header per non-empty list; this also
     * refreshes the header flags that getView relies on.
     */
    @Override
    public int getCount() {
        // A header flag is 1 only for a non-empty list, so an empty section takes no row at all.
        if (mFriendsRegistered.size()!=0){
            registeredHeader=1;
        }else {
            registeredHeader=0;
        }
        if (mFriendsUnregistered.size()!=0){
            unregisteredHeader=1;
        }else {
            unregisteredHeader=0;
        }
        if (mFriendsFollowed.size()!=0){
            followedHeader=1;
        }else {
            followedHeader=0;
        }
        // Example: 2 registered, 0 unregistered and 3 followed give 2+1+0+0+3+1 = 7 rows.
        return mFriendsRegistered.size() + registeredHeader + mFriendsUnregistered.size() + unregisteredHeader + mFriendsFollowed.size() + followedHeader;
    }

    /**
     * Rows are built directly from the three lists by position, so no item object is handed out
     * here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Row order is: registered header and registered users, invite divider and phone contacts,
     * followed divider and followed users; the header branches are tested first, the user row code
     * last.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;
        // With registered users, position 0 is the follow-all header built from user_item.
        if (position == 0 && mFriendsRegistered.size() > 0) {
            ret = View.inflate(mContext,R.layout.user_item,null);
            RelativeLayout layout= (RelativeLayout) ret.findViewById(R.id.show_item_layout);
            Button layout_akey_item= (Button) layout.findViewById(R.id.layout_akey_item);
            layout_akey_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attentionFriends();
                }
            });
            // The follow-all block is shown only with at least 2 registered users; with exactly
            // one, the header row stays but its content is hidden.
            if (mFriendsRegistered.size()>=2){
                layout.setVisibility(View.VISIBLE);
            }else {
                layout.setVisibility(View.GONE);
            }
        } else if (mFriendsRegistered.size() == 0&&position ==0 && mFriendsUnregistered.size() > 0) {
            ret = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv = (TextView) ret.findViewById(R.id.tv_status);
            tv.setText(R.string.contact_friend_invite);
        } else if (position ==mFriendsRegistered.size()+registeredHeader && mFriendsUnregistered.size() > 0) {
            ret = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv = (TextView) ret.findViewById(R.id.tv_status);
            tv.setText(R.string.contact_friend_invite);
        } else if (mFriendsUnregistered.size() ==0 && position ==mFriendsRegistered.size()+registeredHeader) {
            ret = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv = (TextView) ret.findViewById(R.id.tv_status);
            tv.setText(R.string.contact_friend_followed);
        } else if (position ==mFriendsUnregistered.size()+unregisteredHeader+mFriendsRegistered.size()+registeredHeader && mFriendsFollowed.size() > 0) {
            ret = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv = (TextView) ret.findViewById(R.id.tv_status);
            tv.setText(R.string.contact_friend_followed);
        } else {
            // Any position not caught above is a user row; the three fill blocks below each test
            // their own position range on the same holder.
            ViewHolder holder = null;

            // Only a RelativeLayout convertView is reused as a user row with its ViewHolder;
            // anything else, such as a header view or a row collapsed after a follow, gets a new
            // item_contact_user.
            if (convertView != null && convertView instanceof RelativeLayout
                    && convertView.getVisibility() == View.VISIBLE) {
                ret = convertView;
                holder = (ViewHolder) ret.getTag();
            } else {
                ret = View.inflate(mContext, R.layout.item_contact_user, null);
                holder = new ViewHolder();
                holder.imageview = (RoundImageView) ret.findViewById(R.id.contact_user_logo_iv);
                holder.realNameTv = (TextView) ret.findViewById(R.id.real_name_tv);
                holder.nickNameTv = (TextView) ret.findViewById(R.id.signature_tv);
                holder.appname_button = (Button) ret.findViewById(R.id.button_phone);
                holder.button_layout = (LinearLayout) ret.findViewById(R.id.button_layout);
                holder.user_logo = (ImageView) ret.findViewById(R.id.user_logo);
                holder.contact_user_vip_iv = (ImageView) ret.findViewById(R.id.contact_user_vip_iv);
                holder.show_item_layout= (RelativeLayout) ret.findViewById(R.id.show_item);
                ret.setTag(holder);
            }
            // A recycled row may still carry a followed row's click listener; only the followed
            // block sets it again.
            holder.show_item_layout.setOnClickListener(null);
            /*APP内好友填入*/
            if (mFriendsRegistered.size() > 0 && position <= mFriendsRegistered.size()+registeredHeader) {
                // Registered users start right after their one header row, so list index =
                // position - registeredHeader (position 1 maps to index 0).
                final UserEntity entity = mFriendsRegistered.get(position-registeredHeader);
                // Registered rows show the single follow button and hide the invite layout and the
                // followed logo, since recycled rows may show either.
                holder.appname_button.setVisibility(View.VISIBLE);
                holder.button_layout.setVisibility(View.GONE);
                holder.user_logo.setVisibility(View.GONE);
                holder.realNameTv.setText(entity.getContact_name());
                holder.nickNameTv.setText(entity.getNickname());

                // Only the exact string male gets the boy icon; any other value, null included,
                // gets the girl icon, drawn at the right end of the nickname.
                if ("male".equals(entity.getGender())) {
                    Drawable leftDrawable = mContext.getResources()
                            .getDrawable(R.drawable.personal_icon_boy);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
                } else {
                    Drawable leftDrawable = mContext.getResources()
                            .getDrawable(R.drawable.personal_icon_girl);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
                }
                holder.imageview.setVisibility(View.VISIBLE);
                // The placeholder is set before any download so a recycled row does not keep the
                // previous user's picture while the new one loads.
                holder.imageview.setImageResource(R.drawable.somebody);
                // The VIP badge is set in both directions because the holder may come from a VIP
                // row.
                if (entity.getVip() == 1){
                    holder.contact_user_vip_iv.setVisibility(View.VISIBLE);
                }else {
                    holder.contact_user_vip_iv.setVisibility(View.GONE);
                }

                /** logo **/
                if (entity.getLogourl() != null && !"".equals(entity.getLogourl())) {
                    // The image loads asynchronously; a failed load shows the placeholder again.
                    Utils.getBitmapUtils(mContext).display(holder.imageview, entity.getLogourl(),new BitmapLoadCallBack<RoundImageView>(){

                        @Override
                        public void onLoadCompleted(RoundImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(RoundImageView container, String uri, Drawable drawable) {
                            container.setImageResource(R.drawable.somebody);
                        }
                    });
                }
                // The row view is captured so a successful follow can animate this row away.
                final View view=ret;
                holder.appname_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The follow request is keyed by the user's name; the row to remove is
                        // later found by that name, not by position.
                        userAttentionFriends(view,position,entity.getName());
                    }
                });
                // Tapping the avatar opens the user's profile, passing the name as extra_user_id.
                holder.imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id",entity.getName());
                        mContext.startActivity(intent);
                    }
                });
            }
            /*手机联系人填入*/
            if (mFriendsUnregistered.size() > 0 && position >= mFriendsRegistered.size()+registeredHeader+unregisteredHeader) {
                // The first three branches compute index = position - (registeredHeader +
                // registered count + unregisteredHeader); e.g. 3 registered users and 4 contacts
                // put the contacts at positions 5 to 8, so position 5 maps to index 0.
                UserEntity entity =null;
                if (position==mFriendsUnregistered.size()){
                    entity = mFriendsUnregistered.get(position-(registeredHeader+mFriendsRegistered.size()+unregisteredHeader));
                }else if (position<=mFriendsUnregistered.size()&&(mFriendsRegistered.size()>0)){
                    entity = mFriendsUnregistered.get(position-(registeredHeader+mFriendsRegistered.size()+unregisteredHeader));
                }else if (position>=mFriendsUnregistered.size()&&position <=(mFriendsUnregistered.size()+mFriendsRegistered.size()+unregisteredHeader+registeredHeader)) {
                    entity = mFriendsUnregistered.get(position - (registeredHeader + mFriendsRegistered.size() + unregisteredHeader));
                }else if(mFriendsFollowed.size()>0){
                    if (mFriendsRegistered.size()>1&&(mFriendsFollowed.size()>0)&&position<=(registeredHeader+mFriendsRegistered.size()+mFriendsUnregistered.size()+unregisteredHeader)) {
                        entity = mFriendsUnregistered.get(position - (registeredHeader + mFriendsRegistered.size() + mFriendsFollowed.size() + followedHeader + unregisteredHeader));
                    }else if (mFriendsRegistered.size()==1&&(position<mFriendsUnregistered.size())){
                        entity = mFriendsUnregistered.get(position - (registeredHeader + mFriendsRegistered.size() + 1 + unregisteredHeader));
                    }else if (position<mFriendsUnregistered.size()&&(mFriendsRegistered.size()<=0))
                    {
                        entity = mFriendsUnregistered.get(position-unregisteredHeader);
                    }
                }else {entity = mFriendsUnregistered.get(position-unregisteredHeader);}
                // If no branch picked an entry, only the VIP badge is reset and the other fields
                // below are left as they were.
                if (entity==null){
                    holder.contact_user_vip_iv.setVisibility(View.GONE);
                }else if (entity.getVip() == 1){
                    holder.contact_user_vip_iv.setVisibility(View.VISIBLE);
                }else {
                    holder.contact_user_vip_iv.setVisibility(View.GONE);
                }
                final UserEntity finalEntity = entity;
                if (entity!=null){
                    // Contact rows show the invite layout and hide the follow button, logo and
                    // avatar; the nickname text and its gender icon are cleared because a recycled
                    // registered or followed row may have set them.
                    holder.button_layout.setVisibility(View.VISIBLE);
                    holder.appname_button.setVisibility(View.GONE);
                    holder.user_logo.setVisibility(View.GONE);
                    holder.realNameTv.setText(entity.getContact_name());
                    holder.nickNameTv.setText("");
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.imageview.setVisibility(View.GONE);
                }
                final UserEntity finalEntity1 = entity;
                holder.button_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the messaging app through ACTION_SENDTO with an smsto: URI built
                        // from the contact's phone passed through StringUtil.splitString.
                        Uri uri = Uri.parse("smsto:" + StringUtil.splitString(finalEntity.getPhone()));
                        if (finalEntity1!=null){
                            // The prefilled message is @ plus the contact name, the share message
                            // text, the share URL and the current user number, joined without
                            // separators.
                            String msg = "@" + finalEntity1.getContact_name()
                                    + mContext.getResources().getString(R.string.common_share_message) +
                                    mContext.getResources().getString(R.string.common_share_url) +
                                    Preferences.getInstance(mContext).getUserNumber();
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            // sms_body is the extra name messaging apps read as the prefilled
                            // text.
                            intent.putExtra("sms_body", msg);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
            /*已关注用户填入*/
            UserEntity entity;
            // Followed index = position - (registeredHeader + registered + unregisteredHeader +
            // unregistered + followedHeader); e.g. 2 registered, 3 contacts and 2 followed give an
            // offset of 1+2+1+3+1 = 8, so positions 8 and 9 map to indexes 0 and 1.
            if (mFriendsFollowed.size()> 0 && position >= registeredHeader+mFriendsRegistered.size()+unregisteredHeader+mFriendsUnregistered.size()+followedHeader) {
                holder.contact_user_vip_iv.setVisibility(View.GONE);
                 entity = mFriendsFollowed.get((position-registeredHeader-mFriendsRegistered.size()-unregisteredHeader-mFriendsUnregistered.size()-followedHeader));
                holder.imageview.setVisibility(View.VISIBLE);
                holder.imageview.setImageResource(R.drawable.somebody);
                holder.realNameTv.setText(entity.getContact_name());
                // A remark set on the followed user is shown in place of the nickname.
                if (TextUtils.isEmpty(entity.getRemarks())) {
                    holder.nickNameTv.setText(entity.getNickname());
                } else {
                    holder.nickNameTv.setText(entity.getRemarks());
                }
                if ("male".equals(entity.getGender())) {
                    Drawable leftDrawable = mContext.getResources()
                            .getDrawable(R.drawable.personal_icon_boy);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
                } else {
                    Drawable leftDrawable = mContext.getResources()
                            .getDrawable(R.drawable.personal_icon_girl);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
                }
                if (entity==null){
                    holder.contact_user_vip_iv.setVisibility(View.GONE);
                }else if (entity.getVip() == 1){
                    holder.contact_user_vip_iv.setVisibility(View.VISIBLE);
                }else {
                    holder.contact_user_vip_iv.setVisibility(View.GONE);
                }

                holder.user_logo.setVisibility(View.VISIBLE);
                // Followed rows show the user logo and hide the invite and follow buttons, because a
                // recycled view may carry either state.
                holder.button_layout.setVisibility(View.GONE);
                holder.appname_button.setVisibility(View.GONE);
                /** logo **/
                if (entity.getLogourl() != null && !"".equals(entity.getLogourl())) {
                    Utils.getBitmapUtils(mContext).display(holder.imageview, entity.getLogourl(),new BitmapLoadCallBack<RoundImageView>(){

                        @Override
                        public void onLoadCompleted(RoundImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(RoundImageView container, String uri, Drawable drawable) {
                            container.setImageResource(R.drawable.somebody);
                        }
                    });
                }
                final UserEntity finalEntity2 = entity;
                // The whole followed row opens the profile, unlike registered rows where only the
                // avatar does.
                holder.show_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id",finalEntity2.getName());
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        return ret;
    }

    /**
     * Caches the child views of item_contact_user in the row's tag, so a reused row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {

        RoundImageView imageview;
        ImageView user_logo;
        TextView realNameTv;
        TextView nickNameTv;
        LinearLayout button_layout;
        Button appname_button;
        ImageView contact_user_vip_iv;
        RelativeLayout show_item_layout;

    }

    /**
     * index is 1-based, matching a registered row's position after its header, so entry index-1 is
     * removed; userAttentionFriends passes i+1 for this reason.
     */
    private void deleteCell(final View v,final int index) {
        // The entry is captured before the animation and removed by object, so a change to the
        // list during the animation does not shift which user is removed.
        final UserEntity target = mFriendsRegistered.get(index-1);
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The list may already be empty by the time the animation ends, since
                // attentionFriends clears it on success.
                if (mFriendsRegistered.size()!=0){
                mFriendsRegistered.remove(target);}
                // Dropping the header flag at once keeps positions consistent until getCount
                // recomputes it.
                if (mFriendsRegistered.size() == 0) {
                    registeredHeader = 0;
                }
                // The redraw rebuilds the rows, and getView inflates a fresh view for a slot whose
                // old view was collapsed to GONE.
                notifyDataSetChanged();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

        collapse(v, al);
    }

    /**
     * Shrinks the view's height to zero, then hides it.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        // The height is read once at the start; each frame scales from this value, not from the
        // shrinking current height.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of setting height 0, which makes
                // getView's reuse check skip it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height = initial - initial × progress, truncated; e.g. 120 px at progress
                    // 0.25 gives 120 - 30 = 90 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Callers pass a listener to act when the collapse ends, as deleteCell does to remove the
        // entry.
        if (al!=null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }
    /**
     * Follows all registered users in one request keyed by device id. On success the registered
     * section and its header are dropped by clearing the list and setting registeredHeader to 0, so getCount
     * stops counting that header.
     */
    private void attentionFriends(){
        ApiHelper.getInstance(mContext).getUserFollowAll(Utils.getDeviceId(mContext),new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                mFriendsRegistered.clear();
                registeredHeader=0;
                notifyDataSetChanged();
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_success));

            }
            @Override
            public void onError(String errorInfo) {
                // The base callback's error handling runs before the failure toast.
                super.onError(errorInfo);
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_failed));
            }

            @Override
            public void onFailure(String msg) {
                // Transport failures are handed to NetworkUtil instead of showing the
                // follow-failed toast.
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
    /**
     * Follows one registered user by name; on success the first registered entry with that name
     * collapses and is removed, and if none matches only the success toast appears.
     */
    private void userAttentionFriends(final View v, final int index, final String name) {
        ApiHelper.getInstance(mContext).getUserFollowAction(name,new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                for (int i = 0; i < mFriendsRegistered.size(); i++) {
                    if (TextUtils.equals(name, mFriendsRegistered.get(i).getName())) {
                        // i+1 turns the list index into the 1-based index deleteCell expects.
                        deleteCell(v,i+1);
                        break;
                    }
                }
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_success));
            }
            @Override
            public void onError(String errorInfo) {
                // The base callback's error handling runs before the follow-failed toast.
                super.onError(errorInfo);
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_failed));
            }

            @Override
            public void onFailure(String msg) {
                // Transport failures go to NetworkUtil, and the row stays in the list.
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
}
