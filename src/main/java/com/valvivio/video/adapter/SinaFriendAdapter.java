/*
 * Shows imported Weibo friends in three sections, in order: friends already registered in the app,
 * friends not registered, and friends already followed. Each section is preceded by a header row
 * when it is non-empty. setData appends server results, getCount recomputes the header flags and
 * returns the total, and getView maps each position back to a section and an index using those
 * flags. getCount must therefore run before getView for the flags to be current. Registered
 * friends can be followed one at a time through userAttentionFriends, which collapses the row
 * before removing it, or all at once through the header button and attentionFriends. Unregistered
 * rows offer a Weibo invite share, and registered and followed rows open FriendsUserInfoActivity.
 */
package com.valvivio.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.bean.ImportSinaFriends;
import com.valvivio.video.bean.ImportSinaFriendsList;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SinaFriendAdapter extends BaseAdapter {
    private List<ImportSinaFriends> registered = new ArrayList<ImportSinaFriends>();
    private List<ImportSinaFriends> unregistered = new ArrayList<ImportSinaFriends>();
    private List<ImportSinaFriends> followed = new ArrayList<ImportSinaFriends>();
    /**
     * Set to registered in getCount. deleteCell removes from it, so a deletion edits the
     * registered list.
     */
    private List<ImportSinaFriends> beans;
    /**
     * Header counts are 0 or 1. getCount sets each to 1 when its section is non-empty and to 0
     * otherwise. deleteCell and attentionFriends also reset registeredHeader to 0.
     */
    int registeredHeader = 0;
    int unregisteredHeader = 0;
    int followedHeader = 0;
    /**
     * Length in milliseconds of the row collapse animation.
     */
    private static final int ANIMATION_DURATION = 200;
    private Context mContext;

    public SinaFriendAdapter(Context context) {
        mContext = context;
    }

    /**
     * For each section, an empty current list is replaced by the incoming list itself, while a
     * non-empty one gets the incoming entries appended. Paged results therefore accumulate until
     * reset is called.
     */
    public void setData(ImportSinaFriendsList listEntities) {
        if (registered != null && registered.size() == 0) {
            registered = listEntities.getRegistered();
        } else {
            registered.addAll(listEntities.getRegistered());
        }
        if (unregistered != null && unregistered.size() == 0) {
            unregistered = listEntities.getUnregistered();
        } else {
            unregistered.addAll(listEntities.getUnregistered());
        }
        if (followed != null && followed.size() == 0) {
            followed = listEntities.getFollowed();
        } else {
            followed.addAll(listEntities.getFollowed());
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the three lists without notifying, so the view changes only on the next setData or
     * notifyDataSetChanged. Because setData may have stored the incoming lists themselves, those
     * list objects are emptied too.
     */
    public void reset() {
        registered.clear();
        unregistered.clear();
        followed.clear();
    }

    @Override
    public int getCount() {
        // Alongside the count, this call refreshes beans and the three header flags that getView
        // and deleteCell depend on.
        beans = registered;
        registeredHeader = registered.size() != 0 ? 1 : 0;
        unregisteredHeader = unregistered.size() != 0 ? 1 : 0;
        followedHeader = followed.size() != 0 ? 1 : 0;
        // For example, 2 registered, 3 unregistered and 1 followed give 2+1+3+1+1+1 = 9 rows.
        // Position 0 is the registered header, 1 and 2 are registered friends, and 3 is the invite
        // divider. Positions 4 to 6 are unregistered friends, 7 is the followed divider and 8 is
        // the followed friend.
        return registered.size() + registeredHeader + unregistered.size() +
                unregisteredHeader + followed.size() + followedHeader;
    }

    @Override
    public Object getItem(int position) {
        // getView resolves rows from positions itself, so no item or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        // Header and divider rows are inflated fresh on every call and are never taken from
        // convertView.
        if (position == 0 && registered.size() > 0) {
            view = View.inflate(mContext, R.layout.user_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.show_item_layout);
            Button layout_key_item = (Button) layout.findViewById(R.id.layout_akey_item);
            layout_key_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attentionFriends();
                }
            });
            // The follow-all panel shows only with two or more registered friends. With one, the
            // header row stays but its panel is hidden.
            if (registered.size() >= 2) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else if (registered.size() == 0 && unregistered.size() > 0 && position == 0) {
            // With no registered section, position 0 is the invite divider.
            view = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setText(mContext.getString(R.string.contact_friend_invite));
        } else if (position == (registered.size() + registeredHeader) && unregistered.size() > 0) {
            // The invite divider sits right after the registered rows, at registered.size() plus
            // its header.
            view = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setText(mContext.getString(R.string.contact_friend_invite));
        } else if (unregistered.size() == 0 && position == (registered.size() + registeredHeader)) {
            // With no unregistered section, the followed divider takes that same slot.
            view = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setText(mContext.getString(R.string.contact_friend_followed));
        } else if (position == (unregistered.size() + unregisteredHeader + registered.size() + registeredHeader) && followed.size() > 0) {
            // Otherwise the followed divider follows the unregistered rows; in the example,
            // 2+1+3+1 puts it at position 7.
            view = View.inflate(mContext, R.layout.item_text_divider, null);
            TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_status.setText(mContext.getString(R.string.contact_friend_followed));
        }else {
            ViewHolder holder;
            // A recycled view is reused only when its root is a RelativeLayout not collapsed after
            // a follow. Otherwise a fresh item_contact_user row is inflated.
            if (convertView != null && convertView instanceof RelativeLayout
                    && convertView.getVisibility() == View.VISIBLE) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(mContext, R.layout.item_contact_user, null);
                holder = new ViewHolder();
                holder.imageview = (RoundImageView) convertView.findViewById(R.id.contact_user_logo_iv);
                holder.imageview.setVisibility(View.VISIBLE);
                holder.realNameTv = (TextView) convertView.findViewById(R.id.real_name_tv);
                holder.nickNameTv = (TextView) convertView.findViewById(R.id.signature_tv);
                holder.appname_button = (Button) convertView.findViewById(R.id.button_phone);
                holder.button_layout = (LinearLayout) convertView.findViewById(R.id.button_layout);
                holder.user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
                holder.show_item_layout = (RelativeLayout) convertView.findViewById(R.id.show_item);
                convertView.setTag(holder);
            }
            // Clearing the name and the item click listener first keeps a recycled row from
            // carrying a previous friend's identity or click target into another section.
            holder.name = null;
            holder.show_item_layout.setOnClickListener(null);
            // Registered rows sit at positions 1 to registered.size(), so subtracting the header
            // gives the list index; position 2 in the example maps to index 1.
            if (registered.size() > 0 && position <= registered.size() + registeredHeader) {
                final ImportSinaFriends entity = registered.get(position - registeredHeader);
                holder.name = entity.getName();
                holder.appname_button.setVisibility(View.VISIBLE);
                holder.button_layout.setVisibility(View.GONE);
                holder.user_logo.setVisibility(View.GONE);
                holder.realNameTv.setText(entity.getWeibo_nick());
                if (TextUtils.isEmpty(entity.getRemarks())) {
                    holder.nickNameTv.setText(entity.getNickname());
                } else {
                    holder.nickNameTv.setText(entity.getRemarks());
                }
                //is men or women.
                if ("male".equals(entity.getGender())) {
                    // Any gender other than "male", including null, shows the girl icon.
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.personal_icon_boy);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.personal_icon_girl);
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                // An empty or null logo clears the image the recycled view holds.
                if (entity.getWeibo_logo() != null && !"".equals(entity.getWeibo_logo())) {
                    Utils.getBitmapUtils(mContext).display(holder.imageview, entity.getWeibo_logo());
                } else {
                    holder.imageview.setImageDrawable(null);
                }
                // The row view is captured so the follow callback can check whether it still shows
                // this friend before animating it.
                final View finalConvertView = convertView;
                holder.appname_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userAttentionFriends(finalConvertView, position, entity.getName());
                    }
                });
                holder.imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id", entity.getName());
                        mContext.startActivity(intent);
                    }
                });
            }
            // Positions from registered.size() plus both headers onward reach this block. The
            // branches below compute the unregistered index, and when none matches, get stays null
            // and the row is left to the followed block.
            if (unregistered.size() > 0 && position >= (registered.size() + registeredHeader + unregisteredHeader)) {
                ImportSinaFriends get = null;
                if (position == unregistered.size()) {
                    get = unregistered.get(position - (registered.size() + unregisteredHeader + registeredHeader));
                } else if ((position <= unregistered.size()) && registered.size() > 0) {
                    get = unregistered.get(position - (registered.size() + registeredHeader + unregisteredHeader));
                } else if (position >= unregistered.size() && position <= unregistered.size() + registered.size() + unregisteredHeader + registeredHeader) {
                    // In the example, position 4 fails the two tests above and lands here, giving
                    // index 4 - (2+1+1) = 0, while position 6 gives 2. Position 8 fails every
                    // test, so a followed row leaves get null.
                    get = unregistered.get(position - (registered.size() + unregisteredHeader + registeredHeader));
                } else if (followed.size() > 0) {
                    if (registered.size() > 1 && followed.size() > 0 && position <= registeredHeader + registered.size() + unregistered.size() + unregisteredHeader) {
                        get = unregistered.get(position - (registered.size() + registeredHeader + followed.size() + followedHeader + unregisteredHeader));
                    }else if (registered.size() == 1 && position < unregistered.size()) {
                        get = unregistered.get(position - (registered.size() + registeredHeader + 1 + unregisteredHeader));
                    }else if (position < unregistered.size() && registered.size() <= 0) {
                        get = unregistered.get(position - unregisteredHeader);
                    }
                } else {
                    get = unregistered.get(position - unregisteredHeader);
                }
                final ImportSinaFriends finalEntity = get;
                if (finalEntity != null) {
                    if (finalEntity.getWeibo_logo() != null && !"".equals(finalEntity.getWeibo_logo())) {
                        Utils.getBitmapUtils(mContext).display(holder.imageview, finalEntity.getWeibo_logo());
                    } else {
                        holder.imageview.setImageDrawable(null);
                    }
                    // An unregistered row shows only the Weibo nick, so the nickname text and
                    // gender icon that a recycled registered row would carry are cleared.
                    holder.nickNameTv.setText("");
                    holder.nickNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.user_logo.setVisibility(View.GONE);
                    holder.appname_button.setVisibility(View.GONE);
                    holder.button_layout.setVisibility(View.VISIBLE);
                    holder.realNameTv.setText(finalEntity.getWeibo_nick());
                    holder.button_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The invite is a web page share whose link is the common share URL
                            // followed by the current user's number. Its image is app_logo.png
                            // from the app's files directory, and it is sent through the "weibo"
                            // channel.
                            ShareContent shareContent = new ShareContentWebpage(mContext.getString(R.string.title_share), getInviteMsg(finalEntity.getWeibo_nick()),
                                    mContext.getString(R.string.common_share_url) + Preferences.getInstance(mContext).getUserNumber(),
                            mContext.getFilesDir() + File.separator + "app_logo.png");
                            Utils.shareContent(mContext, "weibo", shareContent);
                        }
                    });
                }
            }
            // Followed rows start after both earlier sections and all three headers; in the
            // example, position 8 gives index 8-1-2-1-3-1 = 0.
            if (followed.size() > 0 && position >= (registered.size() + registeredHeader + unregistered.size() + unregisteredHeader +followedHeader)) {
                final ImportSinaFriends entity = followed.get(position - registeredHeader - registered.size() - unregisteredHeader - unregistered.size() - followedHeader);
                holder.realNameTv.setText(entity.getWeibo_nick());
                holder.button_layout.setVisibility(View.GONE);
                holder.appname_button.setVisibility(View.GONE);
                holder.user_logo.setVisibility(View.VISIBLE);
                if (entity.getWeibo_logo() != null && !"".equals(entity.getWeibo_logo())) {
                    Utils.getBitmapUtils(mContext).display(holder.imageview, entity.getWeibo_logo());
                } else {
                    holder.imageview.setImageDrawable(null);
                }
                // Only followed rows make the whole item open the friend's profile; registered
                // rows open it from the avatar instead.
                holder.show_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendsUserInfoActivity.class);
                        intent.putExtra("extra_user_id", entity.getName());
                        mContext.startActivity(intent);
                    }
                });
            }
            // The recycled or newly inflated row is what getView returns for data rows.
            view = convertView;
        }
        return view;
    }

    /**
     * Holds one data row's child views plus name, which is the registered friend the row currently
     * shows, or null for rows in the other sections.
     */
    static class ViewHolder {
        RelativeLayout show_item_layout;
        ImageView user_logo;
        LinearLayout button_layout;
        Button appname_button;
        RoundImageView imageview;
        TextView realNameTv;
        TextView nickNameTv;
        String name;
    }

    /**
     * index is one-based: the entity at index - 1 in beans is removed once the collapse finishes.
     * notifyDataSetChanged then makes getCount recompute the registered header flag.
     */
    private void deleteCell(final View view, final int index) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (beans.size() != 0) {
                    beans.remove(index - 1);
                    registeredHeader = 0;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        };
        collapse(view, al);
    }

    /**
     * Shrinks the view's height linearly from its measured height to zero over ANIMATION_DURATION,
     * then hides it.
     */
    private void collapse(final View view, Animation.AnimationListener al) {
        final int initialHeight = view.getMeasuredHeight();
        Animation anim = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    // On the final frame the view is set GONE, which is why getView will not reuse
                    // it as convertView.
                    view.setVisibility(View.GONE);
                } else {
                    // For instance, a 120-pixel row at interpolatedTime 0.25 is set to 120 - 30 =
                    // 90.
                    view.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // True because the animation changes the view's layout size.
                return true;
            }
        };
        if (al !=null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ANIMATION_DURATION);
        view.startAnimation(anim);
    }

    private String getInviteMsg(String weibo_nick) {
        // Builds "@" plus the nick, followed by the common invite message resource text.
        return "@" + weibo_nick + mContext.getResources().getString(R.string.common_share_message);
    }

    private void attentionFriends() {
        // On success every registered friend counts as followed, so that section and its header
        // are dropped at once.
        ApiHelper.getInstance(mContext).getUserFollowAll("sina", new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String resultInfo) {
                registered.clear();
                registeredHeader = 0;
                notifyDataSetChanged();
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_success));
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_failed));
            }
            @Override
            public void onFailure(String errorInfo) {
                // Request failures go to NetworkUtil.handleRequestFailed without a toast.
                NetworkUtil.handleRequestFailed(errorInfo);
            }
        });
    }

    private void userAttentionFriends(final View v, final int index, String name) {
        // On success the entry is found again by name, since the registered list may have changed
        // while the request ran.
        ApiHelper.getInstance(mContext).getUserFollowAction(name, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String resultInfo) {
                int current = -1;
                for (int i = 0; i < registered.size(); i++) {
                    if (TextUtils.equals(name, registered.get(i).getName())) {
                        current = i;
                        break;
                    }
                }
                // If the friend is no longer in registered, only the toast is shown.
                if (current >= 0) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // The row is animated away only if its view still shows this friend. A view
                    // recycled for someone else is left alone, and the entry is removed directly
                    // instead.
                    if (holder != null && TextUtils.equals(name, holder.name)) {
                        // current + 1 matches deleteCell's one-based index.
                        deleteCell(v, current + 1);
                    } else {
                        registered.remove(current);
                        notifyDataSetChanged();
                    }
                }
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_success));
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(mContext, mContext.getString(R.string.msg_follow_failed));
            }

            @Override
            public void onFailure(String errorInfo) {
                NetworkUtil.handleRequestFailed(errorInfo);
            }
        });
    }
}
