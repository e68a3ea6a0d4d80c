/*
 * Shows another user's profile: a zoomable header with avatar, VIP badge and follow toggle, a
 * summary header with remarks and counts, and a list of that user's live notices and videos.
 * onCreate finds the user either from the "extra_user_id" extra or by resolving an IM username
 * through loadUserByImUsername. getUserInfo then fills the header and calls loadLiveNotices, whose
 * success in turn calls loadData(0), so notices always arrive before the first video page. The
 * activity owns mVideos and mLiveNotices and hands the same instances to the adapter. mCurrentUser
 * stays null until the profile loads, and both the chat click and the remarks result rely on it.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.valvivio.video.activity.list.MyLocalFileListActivity;
import com.valvivio.video.adapter.FriendsVideoAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.LiveInfoEntityArray;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.chat.bean.ChatUser;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.EmptyView;
import com.valvivio.video.view.RoundImageView;
import com.valvivio.video.view.pulltozoomview.PullToZoomListViewEx;

import java.util.ArrayList;
import java.util.List;

public class FriendsUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for RemarkActivity; onActivityResult only acts on results carrying this code.
	 */
	private static final int REQUEST_SET_REMARKS = 10;

	private CheckBox mOperationIconCb;
	private PullToZoomListViewEx mPullToZoomListViewEx;
	private ImageView mVipIv;

	private TextView mRemarksTv;
	private String mUserId;
	private RoundImageView mUserLogoIv;
	/**
	 * Created in onCreate before initView so the adapter holds this same instance; loadData clears
	 * or appends to it in place.
	 */
	private List<VideoEntity> mVideos;

	private List<LiveNoticeEntity> mLiveNotices;
	private FriendsVideoAdapter mMyVideoAdapter;
	private EmptyView mEmptyView;
	/**
	 * Set only after a successful profile load, so onStart uses a non-empty value to tell that the
	 * profile has already been shown once.
	 */
	private String mUserPortraitUrl;
	private View mChatBar;
	TextView mine_set_remarks;
	/**
	 * Null until getUserInfo succeeds; the chat bar stays hidden until then and dereferences this
	 * when clicked.
	 */
	private User mCurrentUser;
private String finish;
    /**
     * Read from the "flag" extra, defaulting to true; decides whether the chat click hands a
     * result back to the caller or opens ChatActivity itself.
     */
    private boolean flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_user_info);
		// Both lists must exist before initView, because the adapter is given these references
		// there.
		mVideos = new ArrayList<VideoEntity>();
		mLiveNotices = new ArrayList<LiveNoticeEntity>();
		initView();
		Intent intent = getIntent();
		// A user id extra takes precedence; otherwise an IM username is resolved first, and with
		// neither the screen closes at once.
		mUserId = getIntent().getStringExtra("extra_user_id");
        flag = getIntent().getBooleanExtra("flag",true);
		if (!TextUtils.isEmpty(mUserId)) {
			getUserInfo();
		} else {

			String imUsername = intent.getStringExtra("username");
			if (!TextUtils.isEmpty(imUsername)) {
				loadUserByImUsername(imUsername);
			} else {
				finish();
			}
		}
		// Logs into the IM chat service whichever lookup path was taken, so the chat bar can work.
		if (!ChatHXSDKHelper.getInstance().isLogined()) {
			UserUtils.userLogin();
		}
	}
	
	
	private void initView() {
		mUserLogoIv = (RoundImageView) findViewById(R.id.mine_portrait_iv);
		mVipIv = (ImageView) findViewById(R.id.mine_vip_iv);
		mUserLogoIv.setOnClickListener(this);
		
		
		mEmptyView = new EmptyView(this);
		mPullToZoomListViewEx = (PullToZoomListViewEx) findViewById(R.id.pull_to_zoom_view);
		mMyVideoAdapter = new FriendsVideoAdapter(this);
		mMyVideoAdapter.setVideoList(mVideos);
		mMyVideoAdapter.setLiveNoticeList(mLiveNotices);
		mPullToZoomListViewEx.setAdapter(mMyVideoAdapter);
		mPullToZoomListViewEx.setParallax(false);
		mPullToZoomListViewEx.getLoadDataCallback(new PullToZoomListViewEx.LoadDataCallback() {

			@Override
			public FriendsUserInfoActivity loading() {
				return FriendsUserInfoActivity.this;
			}
		});
		mPullToZoomListViewEx.getPullRootView().addFooterView(mEmptyView);
		mOperationIconCb = (CheckBox) mPullToZoomListViewEx.findViewById(R.id.operation_action_iv);
        mOperationIconCb.setBackgroundResource(R.drawable.ic_person_follow);
        if(YZBApplication.getUser_2().getName().equals(mUserId)){
        	mOperationIconCb.setVisibility(View.GONE);
        }
        ImageView mUserInfoBack = (ImageView) mPullToZoomListViewEx.findViewById(R.id.user_info_back);
        mUserInfoBack.setVisibility(View.VISIBLE);
        mUserInfoBack.setOnClickListener(this);
        mChatBar = findViewById(R.id.chat_ll);
        mChatBar.setOnClickListener(this);
        // Sizes the zoom header to a 16:9 ratio of the screen width; for a width of 1080 the
        // height is (int) (9 × 67.5) = 607 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        AbsListView.LayoutParams localObject = new AbsListView.LayoutParams(width,
                (int) (9.0F * (width / 16.0F)));
        mPullToZoomListViewEx.setHeaderLayoutParams(localObject);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches clicks from the avatar, the back arrow, the local file row and the chat bar.
		switch (v.getId()) {
		case R.id.mine_portrait_iv:
			// Opens the full-size portrait and passes this class's simple name so the viewer knows
			// where it was started from.
			Intent showImage = new Intent(this, ImageShowerActivity.class);
			showImage.putExtra("extra_key_user_portrait_url", mUserPortraitUrl);
			showImage.putExtra("extra_from_activity", FriendsUserInfoActivity.class.getSimpleName());
			startActivity(showImage);
			break;
			case R.id.user_info_back:
				onBackPressed();
				break;
		case R.id.my_local_file_ll:
			Intent followIntent = new Intent(getApplicationContext(), MyLocalFileListActivity.class);
			followIntent.putExtra("extra_user_id", mUserId);
			startActivity(followIntent);
			break;
        case R.id.chat_ll:
            // With flag set, the IM username and chatType 1 go back to the caller as RESULT_OK;
            // otherwise the same extras start ChatActivity directly. Both branches cache the
            // contact's nickname and avatar first, so the chat screen can show them.
            if(flag){
                Intent intent=new Intent();
                intent.putExtra("username",mCurrentUser.getImuser());
                intent.putExtra("chatType", 1);
                ChatUser user=new ChatUser(mCurrentUser.getImuser());
                user.setNick(mCurrentUser.getNickname());
                user.setAvatar(mCurrentUser.getLogourl());
                ChatHXSDKHelper.getInstance().saveContact(user);
                setResult(RESULT_OK,intent);
            }else {
                Intent intent=new Intent(this, ChatActivity.class);
                intent.putExtra("username",mCurrentUser.getImuser());
                intent.putExtra("chatType", 1);
                ChatUser user=new ChatUser(mCurrentUser.getImuser());
                user.setNick(mCurrentUser.getNickname());
                user.setAvatar(mCurrentUser.getLogourl());
                ChatHXSDKHelper.getInstance().saveContact(user);
                startActivity(intent);
            }
            // Closes the profile in both chat branches, after the result is set or the chat screen
            // is started.
            finish();
			break;
		default:

			break;
		}
	}
	@Override
	protected void onStart() {
		// On the first start the portrait URL is still empty and getUserInfo drives loading; on
		// later returns this reloads notices, and through them the videos.
		super.onStart();
		if (!TextUtils.isEmpty(mUserPortraitUrl)) {
			loadLiveNotices(mUserId);
		}
	}

	/* 关注监听 */
	private CompoundButton.OnCheckedChangeListener mFollowChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean follow) {
			ApiHelper.getInstance(FriendsUserInfoActivity.this).userFollow(mUserId, follow,
					button);
		}
	};

    /**
     * Next video page index reported by the server; loadLiveNotices resets it to 0 and each loaded
     * page overwrites it with result.getNext().
     */
    public  int nextPage;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-cancelled remark result is handled, and the header labels are updated in
		// place without reloading the profile.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_SET_REMARKS:
				// Relies on a non-cancelled result always carrying an intent.
				String remarks = data.getStringExtra("extra_user_remarks");
				if (mCurrentUser != null) {
					mCurrentUser.setRemarks(remarks);
					// Empty remarks hide the remarks line and switch the button back to its "set"
					// label; otherwise the button shows the "modify" label.
					if (TextUtils.isEmpty(remarks)) {
						mine_set_remarks.setText("设置备注");
						mRemarksTv.setVisibility(View.GONE);
					} else {
						mRemarksTv.setVisibility(View.VISIBLE);
						mRemarksTv.setText(remarks);
						mine_set_remarks.setText("修改备注");
					}
				}
				break;
			}
		}
	}
	/**
	 * 加载用户信息并显示头像、关注状态和资料头部
	 */
	public void getUserInfo() {
		ApiHelper.getInstance(getApplicationContext()).getUserInfo(mUserId,
				new MyRequestCallBack<User>() {
					@Override
					public void onSuccess(User result) {
						// Ignores results that arrive after the activity has started finishing, so
						// no views of a closing screen are touched.
						if (result != null && !isFinishing()) {
							Utils.getBitmapUtils(getApplicationContext()).display(mUserLogoIv,
									result.getLogourl(),new BitmapLoadCallBack<RoundImageView>() {
										@Override
										public void onLoadCompleted(
												RoundImageView container,
												String uri, Bitmap bitmap,
												BitmapDisplayConfig config,
												BitmapLoadFrom from) {
											  container.setImageBitmap(bitmap);
										}

										@Override
										public void onLoadFailed(
												RoundImageView container,
												String uri, Drawable drawable) {
												// Falls back to the default avatar when the portrait
												// can't be loaded.
												container.setImageResource(R.drawable.somebody);
										}
									});
							
							if (result.getVip() == 1) {
								mVipIv.setVisibility(View.VISIBLE);
							}
							// The checked state is applied before the listener is attached, so
							// showing the server's follow state doesn't itself send a follow
							// request.
							mOperationIconCb
									.setChecked(result.getFollowed() == 1);
							// 这个checked必须在这里设置
							mOperationIconCb
									.setOnCheckedChangeListener(mFollowChangeListener);
							mUserPortraitUrl = result.getLogourl();
							// On the viewer's own profile both the follow toggle and the chat bar
							// are hidden.
							if (result.getName().equals(Preferences.getInstance(getApplicationContext()).getUserNumber())) {
								mOperationIconCb.setVisibility(View.GONE);
								mChatBar.setVisibility(View.GONE);
							} else {
								mChatBar.setVisibility(View.VISIBLE);
							}
							// Adds a new summary header on every successful profile load.
							addUserHeaderView(result);
							mCurrentUser = result;
							// Loads notices for the name returned by the server, which is also the
							// value mUserId holds on the IM lookup path.
							loadLiveNotices(result.getName());
						}
					}

                    @Override
					public void onError(String errorInfo) {
						super.onError(errorInfo);
						SingleToast.show(FriendsUserInfoActivity.this,
								errorInfo);
					}

					@Override
					public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
					}
				});
	}

	/**
	 * Builds the summary header from a User, registers remark editing, and appends it as a list
	 * header. mRemarksTv and mine_set_remarks are kept in fields so onActivityResult can update
	 * them later; before this method runs they are null.
	 */
	private void addUserHeaderView(final User user) {
		View convertView = View.inflate(this, R.layout.user_summary_info, null);
		mRemarksTv = (TextView) convertView.findViewById(R.id.mine_user_remarks_tv);
		mine_set_remarks = (TextView) convertView.findViewById(R.id.mine_set_remarks_tv);
		TextView mine_user_name = (TextView) convertView.findViewById(R.id.mine_user_name_tv);
		TextView userId = (TextView) convertView.findViewById(R.id.mine_id_tv);
		TextView mine_gender = (TextView) convertView.findViewById(R.id.mine_gender_tv);
		TextView mine_signature = (TextView) convertView.findViewById(R.id.mine_signature_tv);
		TextView mine_location = (TextView) convertView.findViewById(R.id.mine_location_tv);
		TextView video = (TextView) convertView.findViewById(R.id.video_count_tv);
		TextView localfiles = (TextView) convertView.findViewById(R.id.local_file_count_tv);
		TextView learncount= (TextView) convertView.findViewById(R.id.my_learn_count_tv);
		View mine_middle_ll=convertView.findViewById(R.id.mine_middle_ll);
		if (!TextUtils.isEmpty(user.getRemarks())) {
			mine_set_remarks.setText("修改备注");
		} else {
			mine_set_remarks.setText("设置备注");
		}
		// The middle section of the summary layout is never shown on this screen.
		mine_middle_ll.setVisibility(View.GONE);
		LinearLayout localfile_ll = (LinearLayout) convertView.findViewById(R.id.my_local_file_ll);
		localfile_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mine_set_remarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remark editor receives the user's nickname, current remarks and name, and
				// its reply comes back through REQUEST_SET_REMARKS.
				Intent intent = new Intent(getApplicationContext(), RemarkActivity.class);
				intent.putExtra("extra_nickname", user.getNickname());
				intent.putExtra("extra_user_remarks", user.getRemarks());
				intent.putExtra("extra_user_id", user.getName());
				startActivityForResult(intent, REQUEST_SET_REMARKS);
			}
		});
		mine_set_remarks.setVisibility(View.VISIBLE);
		
		if (!TextUtils.isEmpty(user.getRemarks())) {
			mRemarksTv.setText(user.getRemarks());
			mRemarksTv.setVisibility(View.VISIBLE);
		}
		mine_user_name.setText(user.getNickname());
		userId.setText("ID:" + user.getName());
		// Any gender value other than "male", null included, is shown as female with the girl
		// icon.
		if ("male".equals(user.getGender())) {
			mine_gender.setText(getString(R.string.male));
			Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_boy);
			// setCompoundDrawables needs explicit bounds; these use the drawable's own minimum
			// size.
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight()); 
			mine_gender.setCompoundDrawables(nav_up, null, null, null); 
		} else {
			mine_gender.setText(getString(R.string.female));
			Drawable nav_up = getResources().getDrawable(R.drawable.personal_icon_girl);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight()); 
			mine_gender.setCompoundDrawables(nav_up, null, null, null); 
		}
		mine_location.setText(user.getLocation());
		if (TextUtils.isEmpty(user.getSignature())) {
			mine_signature.setText(R.string.hint_signature);
		} else {
			mine_signature.setText(user.getSignature());
		}
		// The three counters show the living count, the fans count and the learn count, in that
		// order.
		video.setTextColor(getResources().getColor(R.color.text_gray));
		video.setText("" + user.getLiving_count());
		localfiles.setText("" + user.getFans_count());
		BaseType.log("learncount " + user.getLearn_count());
		learncount.setText(""+user.getLearn_count());
		mPullToZoomListViewEx.getPullRootView().addHeaderView(convertView);
	}

	private void loadLiveNotices(String name) {
		// Shows the loading footer, then fetches the user's notices with 0 for both numeric
		// arguments.
		mEmptyView.showLoadingView();
		ApiHelper.getInstance(this).liveNoticeUser(name, 0,0,
				new MyRequestCallBack<LiveInfoEntityArray>() {
					@Override
					public void onSuccess(LiveInfoEntityArray result) {
						if (result != null && !isFinishing()) {
							// Replaces rather than appends to the notices, then restarts video
							// paging at 0 so both lists reload together.
							mLiveNotices.clear();
							mLiveNotices.addAll(result.getNotices());
							mMyVideoAdapter.setLiveNoticeList(mLiveNotices);
							nextPage = 0;
							loadData(0);
						}
					}

                    @Override
					public void onError(String errorInfo) {
						super.onError(errorInfo);
						// Both errors and network failures switch the footer to its error state;
						// no video load follows in either case.
						mEmptyView.showErrorView();
					}

					@Override
					public void onFailure(String msg) {
						NetworkUtil.handleRequestFailed(msg);
						mEmptyView.showErrorView();
					}
				});
	}

	public void loadData(int pageIndex) {
		// Requests pages of 20 videos; page 0 replaces the current list and any other index
		// appends to it.
		mEmptyView.showLoadingView();
		ApiHelper
				.getInstance(this)
				.getUserVideoList(mUserId, pageIndex, 20,
						new MyRequestCallBack<VideoEntityArray>() {
							@Override
							public void onSuccess(
									final VideoEntityArray result) {
								Logger.d(FriendsUserInfoActivity.class,
										"Result: " + result);
								if (result != null && !isFinishing()) {
									nextPage = result.getNext();
									if (pageIndex == 0) {
										mVideos.clear();
									}
									mVideos.addAll(result.getVideos());
									mMyVideoAdapter.setVideoList(mVideos);
									mMyVideoAdapter.notifyDataSetChanged();
									// The list's removeView is called after both a usable and a
									// null result.
									mPullToZoomListViewEx.removeView();
									mEmptyView.hide();
								} else {
									mPullToZoomListViewEx.removeView();
								}
								ListView listView = (ListView) mPullToZoomListViewEx
										.getPullRootView();
								// Counts only real rows by leaving out header and footer views.
								// For example, two summary headers and the empty footer give
								// getCount() 3, so 3 − 2 − 1 = 0 and the empty view is shown.
								int count = listView.getCount()
										- listView.getHeaderViewsCount()
										- listView.getFooterViewsCount();
								if (count == 0) {
									mEmptyView.showEmptyView();
								}
							}

                            @Override
							public void onError(String errorInfo) {
								super.onError(errorInfo);
								SingleToast.show(FriendsUserInfoActivity.this,
										errorInfo);
								// An API error shows a toast and the error footer; a network
								// failure is handed to NetworkUtil and then also shows the error
								// footer.
								mEmptyView.showErrorView();
							}

							@Override
							public void onFailure(String msg) {
								NetworkUtil.handleRequestFailed(msg);
								mEmptyView.showErrorView();
							}
						});
	}
	
	/**
	 * 通过环信ID获取用户信息
	 * @param imUsername
	 */
	private void loadUserByImUsername(String imUsername) {
		// On success the returned name becomes mUserId and the normal getUserInfo path takes over.
		// A null result or an error leaves the screen open with no profile loaded.
		ApiHelper.getInstance(this).getUserInfoByImuser(imUsername,
				new MyRequestCallBack<User>() {
					@Override
					public void onSuccess(User result) {
						if (isFinishing()) {
							return;
						}
						if (result != null) {
							mUserId = result.getName();
							getUserInfo();
						}
					}

					@Override
					public void onError(String errorInfo) {
						super.onError(errorInfo);
					}

					@Override
					public void onFailure(String msg) {
						NetworkUtil.handleRequestFailed(msg);
					}
				});
	}

}
