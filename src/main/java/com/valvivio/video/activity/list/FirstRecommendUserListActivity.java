/*
 * Shows recommended users with every one preselected, and follows the selected ones in a single
 * request when the complete menu item is pressed. onStart resets mCurrentTab to the top-recommend
 * tab and calls loadData. loadData picks a request by mCurrentTab, and the contacts branch and
 * loadContactFriends both switch back to the top tab and call loadData again, so contact results
 * come first and top recommendations follow. The follow-all checkbox and userMultiFollow read the
 * same two lists, mTopRecommendUsers and mPhoneContactFriends. Contact upload runs in an
 * AsyncTask, and MyHandler falls back to loadData if that task is still running after a time
 * limit.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.adapter.RecommendUserAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.ContactsUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FirstRecommendUserListActivity extends BaseListActivity {

    private static final String TAG = FirstRecommendUserListActivity.class.getSimpleName();

    /**
     * Values of mCurrentTab; each selects one branch of loadData.
     */
    private static final int TAB_TOP_RECOMMEND = 1;
    private static final int TAB_RECOMMEND_CONTACTS = 2;

    /**
     * In milliseconds: 10 * 1000 = 10 seconds before MyHandler gives up on a still-running contact
     * upload task.
     */
    private static final int UPLOAD_CONTACT_TIME_OUT_DURATION = 10 * 1000;

    /**
     * Message id that MyHandler reacts to; other ids are ignored.
     */
    private static final int MSG_FORCE_LOAD_RECOMMEND_LIST = 100;

    private RecommendUserAdapter mAdapter;
    private MyHandler mHandler;
    private int mCurrentTab = TAB_TOP_RECOMMEND;

    private List<UserEntity> mTopRecommendUsers;
    private List<UserEntity> mPhoneContactFriends;
    private List<UserEntity> mCurrentUsers;

    /**
     * Held so MyHandler can check its status and cancel it.
     */
    private AsyncTask uploadContactTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_recommend_user);
        setTitle(R.string.title_recommend_user);

        mHandler = new MyHandler(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        ((CheckBox) findViewById(R.id.tip_first_follow_all_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Walks both lists, not only the rows the adapter shows, so the follow-all choice
                // reaches every candidate that userMultiFollow will read.
                for (UserEntity entity : mTopRecommendUsers) {
                    entity.setSelected(isChecked);
                }
                for (UserEntity entity : mPhoneContactFriends) {
                    entity.setSelected(isChecked);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mTopRecommendUsers = new ArrayList<UserEntity>();
        mPhoneContactFriends = new ArrayList<UserEntity>();
        mCurrentUsers = new ArrayList<UserEntity>();

        mAdapter = new RecommendUserAdapter(this);;
        // Starts bound to the empty contacts list; each successful load later rebinds it with
        // setData.
        mAdapter.setData(mPhoneContactFriends);
        // Pulling is disabled, so paging only happens through the explicit loadData calls in this
        // class.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_complete:
                // The follow request is asynchronous, so its callback can run after this activity
                // has finished.
                userMultiFollow();
                startActivity(new Intent(FirstRecommendUserListActivity.this, HomeTabActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces the top-recommend branch on every start, whatever tab the last load left set.
        mCurrentTab = TAB_TOP_RECOMMEND;
        loadData(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        int nextPageIndex = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            nextPageIndex = mNextPageIndex;
        }
        if (mCurrentTab == TAB_TOP_RECOMMEND) {
            //topRecommend
            ApiHelper.getInstance(this).getUserRecommendList(-1, nextPageIndex, 20,
                    new MyRequestCallBack<UserArray>() {
                        @Override
                        public void onSuccess(UserArray result) {
                            if (result != null) {
                                // Replaces the previous batch, then marks every user selected, so
                                // by default pressing complete follows all of them.
                                mTopRecommendUsers.clear();
                                mTopRecommendUsers.addAll(result.getUsers());
                                for (UserEntity entity : mTopRecommendUsers) {
                                    entity.setSelected(true);
                                }
                                mCurrentUsers.addAll(mTopRecommendUsers);
                                // The adapter gets the response's list, which holds the same
                                // UserEntity objects as mTopRecommendUsers, so checkbox changes to
                                // those entities show after notifyDataSetChanged.
                                mAdapter.setData(result.getUsers());
                                mAdapter.notifyDataSetChanged();
                                dismissLoadingDialog();
                            }
                            onRefreshComplete(result == null ? 0 : result.getCount());
                        }
                        @Override
                        public void onError(String errorInfo) {
                            super.onError(errorInfo);
                            SingleToast.show(getApplicationContext(), errorInfo);
                            dismissLoadingDialog();
                            onRefreshComplete(0);
                        }
                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                            Logger.w(TAG, "getTopRecommendUserList failed: " + msg);
                            dismissLoadingDialog();
                            onRequestFailed(msg);
                        }
                    });
        } else if (mCurrentTab == TAB_RECOMMEND_CONTACTS) {
            //recommendPhoneContacts
            ApiHelper.getInstance(this).getUserRecommendList(0, nextPageIndex, 20,
                    new MyRequestCallBack<UserArray>() {
                        @Override
                        public void onSuccess(UserArray result) {
                            if (result != null) {
                                mPhoneContactFriends.clear();
                                mPhoneContactFriends.addAll(result.getUsers());
                                mCurrentUsers.addAll(mPhoneContactFriends);
                                mAdapter.notifyDataSetChanged();

                                //获取顶部推荐用户
                                mCurrentTab = TAB_TOP_RECOMMEND;
                                loadData(false);
                            }

                        }
                        @Override
                        public void onError(String errorInfo) {
                            super.onError(errorInfo);
                            SingleToast.show(getApplicationContext(), errorInfo);
                            dismissLoadingDialog();
                        }
                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                            Logger.w(TAG, "getUserRecommendList failed: " + msg);
                            dismissLoadingDialog();

                        }
                    });
        }
        dismissLoadingDialog();
    }

    /**
     * Builds the contacts JSON off the main thread, then uploads it together with the device id.
     * Success goes on to loadContactFriends and stores the "is_contact_uploaded" flag. The delayed
     * handler message started at the end acts as a timeout for the background step only.
     */
    private void uploadContacts() {
        showLoadingDialog("", false, true);
        uploadContactTask = new AsyncTask<Object, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                return ContactsUtil.getInstance(FirstRecommendUserListActivity.this).getUploadContactsJson();
            }

            @Override
            protected void onPostExecute(JSONObject contactJson) {
                super.onPostExecute(contactJson);
                // When no JSON is produced, nothing is uploaded and the loading dialog stays until
                // something else dismisses it.
                if (contactJson != null) {
                    ApiHelper.getInstance(FirstRecommendUserListActivity.this).uploadPhoneContact(contactJson,
                            Utils.getDeviceId(getApplicationContext()), new MyRequestCallBack<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    loadContactFriends();
                                    // Written only after the server accepted the upload.
                                    Preferences.getInstance(getApplicationContext()).putBoolean("is_contact_uploaded", true);
                                }

                                @Override
                                public void onError(String errorInfo) {
                                    super.onError(errorInfo);
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    NetworkUtil.handleRequestFailed(msg);
                                    dismissLoadingDialog();
                                }
                            });
                }
            }
        };
        uploadContactTask.execute();

        // Example: if building the JSON takes 12 seconds, at 10 seconds the task is still RUNNING,
        // so MyHandler cancels it and loads the top list. If the task already finished, the status
        // check fails and the message does nothing.
        mHandler.sendEmptyMessageDelayed(MSG_FORCE_LOAD_RECOMMEND_LIST, UPLOAD_CONTACT_TIME_OUT_DURATION);
    }

    /**
     * Fetches the first 20 phone-contact friends for this device and removes two kinds of entry:
     * users whose type is 1, and the current user found by name. Every kept entry is reset to not
     * followed. After that, or after a null response, it chains into the top-recommend load.
     */
    private void loadContactFriends() {
        ApiHelper.getInstance(this).getPhoneContactFriend(0, 20, Utils.getDeviceId(this),
                new MyRequestCallBack<UserArray>() {
                    @Override
                    public void onSuccess(UserArray result) {
                        if (result != null) {
                            mPhoneContactFriends.clear();
                            List<UserEntity> userEntityList = new ArrayList<>();
                            for (int i = 0, size = result.getUsers().size(); i < size; i++  ) {
                                UserEntity u = result.getUsers().get(i);
                                // Type-1 users are queued for removal; all others get followed set
                                // to 0.
                                if (u.getType() == 1) {
                                    userEntityList.add(u);
                                } else {
                                    u.setFollowed(0);
                                }

                                // The signed-in user's own entry is also queued for removal, found
                                // by name through YZBApplication.getUser_2().
                                if (!TextUtils.isEmpty(u.getName()) && YZBApplication.getUser_2().getName().equals(u.getName())) {
                                    userEntityList.add(u);
                                }
                            }
                            // Removal happens after the loop so the list is not changed while it
                            // is being indexed. An entry queued twice is still removed.
                            result.getUsers().removeAll(userEntityList);

                            mPhoneContactFriends.addAll(result.getUsers());
                            mCurrentUsers.addAll(mPhoneContactFriends);
                            mAdapter.setData(result.getUsers());
                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs even when result is null, so the top list still loads. Its success
                        // handler rebinds the adapter to the top-recommend users.
                        mCurrentTab = TAB_TOP_RECOMMEND;
                        loadData(false);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Gathers the names of selected users from both lists and sends one userMultiFollow request.
     * No request is made when nothing is selected.
     */
    private void userMultiFollow() {
        final List<String> nameList = new ArrayList<String>();
        for (UserEntity entity : mTopRecommendUsers) {
            if (entity.isSelected()) {
                nameList.add(entity.getName());
            }
        }
        for (UserEntity entity : mPhoneContactFriends) {
            if (entity.isSelected()) {
                nameList.add(entity.getName());
            }
        }
        if (nameList.size() > 0) {
            ApiHelper.getInstance(this).userMultiFollow(nameList,
                    new MyRequestCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.d(TAG, "user multi follow success!");
                            // Adds the number of names sent to the signed-in user's follow count.
                            // Example: 3 selected and a count of 5 gives 8.
                            YZBApplication.getUser_2().setFollow_count(YZBApplication.getUser_2().getFollow_count() + nameList.size());
                        }

                        @Override
                        public void onError(String errorInfo) {
                            super.onError(errorInfo);
                            SingleToast.show(getApplicationContext(), errorInfo);
                        }

                        @Override
                        public void onFailure(String msg) {
                            NetworkUtil.handleRequestFailed(msg);
                        }
                    });
        }

    }

    /**
     * Static, and holding the activity only through a SoftReference, so a pending delayed message
     * does not keep the activity strongly reachable. If the reference has been cleared, the
     * message is dropped.
     */
    protected static class MyHandler extends Handler {

        private SoftReference<FirstRecommendUserListActivity> softReference;

        public MyHandler(FirstRecommendUserListActivity activity) {
            softReference = new SoftReference<FirstRecommendUserListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FirstRecommendUserListActivity activity = softReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_FORCE_LOAD_RECOMMEND_LIST:
                        // Only a task still in the RUNNING state is cancelled and replaced by a
                        // direct top-recommend load. A finished task means the upload path already
                        // took over.
                        if (activity.uploadContactTask != null && activity.uploadContactTask.getStatus() == AsyncTask.Status.RUNNING) {
                            activity.uploadContactTask.cancel(true);
                            activity.loadData(false);
                        }
                        break;
                }

            }

        }
    }

}
