/*
 * Find-friends screen that switches between a panel of invite and import options and a searchable
 * user list. Any non-empty text in the keyword box fires a fresh search and hides the panel in
 * favour of the list, and clearing the box brings the panel back. Searches can also come from the
 * keyboard's search action, the search menu item, or an incoming intent that carries a keyword.
 * loadData keeps the paging index in the base class and drops replies for keywords no longer in
 * the box. Pull-from-end paging is turned on only when the results outnumber the visible rows.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liulishuo.share.model.ShareContent;
import com.liulishuo.share.model.ShareContentWebpage;
import com.valvivio.video.activity.ImportContactsFriendActivity;
import com.valvivio.video.adapter.FollowerFansAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchUserListActivity extends BaseListActivity implements View.OnClickListener {

    private View mFriendsCategoryView;
    private EditText mKeyWordEt;

    /**
     * Shared with the adapter by reference and changed in place.
     */
    private List<UserEntity> mUsers = new ArrayList<>();
    private FollowerFansAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_user_list);

        setTitle(R.string.find_friends);
        mFriendsCategoryView = findViewById(R.id.friends_category_ll);
        // Returning false leaves the touch unconsumed, so the panel's normal touch handling
        // continues after the keyboard is hidden.
        mFriendsCategoryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideInputMethod();
                return false;
            }
        });
        mKeyWordEt = (EditText) findViewById(R.id.search_friends_et);
        mKeyWordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query; returning false keeps the editor's
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData(false);
                }
                return false;
            }
        });

        mKeyWordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves at least one character starts a new first-page search, so
                // typing sends one request per change, and the staleness check in loadData
                // discards replies for older text.
                if (s.toString().length() >= 1) {
                    loadData(false);
                    mFriendsCategoryView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }
                if (s.toString().length() == 0) {
                    mFriendsCategoryView.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAdapter = new FollowerFansAdapter(getApplicationContext(), 1);
        mAdapter.setData(mUsers);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Paging starts disabled and is switched on only by whetherPullToRefresh once the results
        // overflow the screen.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Hides the keyboard on any touch of the list and returns false, so scrolling and item
        // taps still work.
        mPullToRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideInputMethod();
                return false;
            }
        });
        // When opened with this action and a non-empty keyword, the screen shows results straight
        // away instead of the panel.
        if ("action_go_search_user".equals(getIntent().getAction())) {
            String keyword = getIntent().getStringExtra("extra_username_keyword");
            if (!TextUtils.isEmpty(keyword)) {
                mKeyWordEt.setText(keyword);
                loadData(false);
                mFriendsCategoryView.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
            }
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.weixin_friends).setOnClickListener(this);
        findViewById(R.id.qq_friends).setOnClickListener(this);
        findViewById(R.id.weibo_friends).setOnClickListener(this);
        findViewById(R.id.contacts_friends).setOnClickListener(this);
        findViewById(R.id.interested_friends).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weixin_friends:
                Utils.shareContent(this, "weixin", getInviteShareContent());
                break;
            case R.id.qq_friends:
                Utils.shareContent(this, "qq", getInviteShareContent());
                break;
            // Two option rows open the same import screen and are told apart by the isType extra:
            // 1 here, 2 for contacts.
            case R.id.weibo_friends: {
                Intent intent = new Intent(this, ImportContactsFriendActivity.class);
                intent.putExtra("isType", 1);
                startActivity(intent);
            }
            break;
            case R.id.contacts_friends: {
                Intent intent = new Intent(this, ImportContactsFriendActivity.class);
                intent.putExtra("isType", 2);
                startActivity(intent);
            }
            break;
            case R.id.interested_friends:
                startActivity(new Intent(getApplicationContext(), RecommendUserListActivity.class));
                break;
        }
    }

    private ShareContent getInviteShareContent() {
        // The invite text is the number label, the stored user number, two spaces, then the follow
        // prompt; the share uses the current user's nickname as title, their invite url as link,
        // and app_logo.png from the app's files directory as image.
        String inviteMsg = getResources().getString(R.string.my_yb_number) +
                Preferences.getInstance(getApplicationContext()).getUserNumber() +
                "  " + getResources().getString(R.string.follow_my);
        return new ShareContentWebpage(YZBApplication.getUser_2().getNickname(), inviteMsg,
                YZBApplication.getUser_2().getInvite_url(), getFilesDir() + File.separator + "app_logo.png");
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);

        // Captured once so that the reply can be compared with the box's text when it arrives.
        final String keyword = mKeyWordEt.getText().toString().trim();
        // An empty keyword only shows a toast and sends no request, although super.loadData has
        // already run.
        if (TextUtils.isEmpty(keyword)) {
            SingleToast.show(this, R.string.msg_keyword_is_empty);
        } else {
            // The next index from the last reply is used only when loading more and that index is
            // positive, otherwise 0.
            int pageIndex = isLoadMore && mNextPageIndex > 0 ? mNextPageIndex : 0;
            ApiHelper.getInstance(this).userSearch(keyword, pageIndex, 20, new MyRequestCallBack<UserArray>() {
                @Override
                public void onSuccess(UserArray result) {
                    // A reply for a keyword that is no longer in the box is ignored.
                    if (!keyword.equals(mKeyWordEt.getText().toString().trim())) {
                        return;
                    }
                    // A fresh search clears the list even when the reply body is null, which
                    // leaves the list empty.
                    if (!isLoadMore) {
                        mUsers.clear();
                    }

                    if (result != null) {
                        mUsers.addAll(result.getUsers());
                        mNextPageIndex = result.getNext();
                        whetherPullToRefresh(mUsers);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The result count, or 0 for a null body, ends the refresh in the base class.
                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }

                @Override
                public void onError(String errorInfo) {
                    // Errors show a fixed no-friend message instead of the error text.
                    SingleToast.show(SearchUserListActivity.this, R.string.no_friend);
                    onRefreshComplete(0);
                }
            });
        }
    }

    /**
     * Compares the result count with the last visible row position: 25 users with position 9 last
     * visible turn on pull-from-end, while 5 users with position 5 disable it. It runs before the
     * adapter is notified, so the position comes from the rows laid out for the previous data.
     */
    private void whetherPullToRefresh(List<UserEntity> usersEntities) {
        if (usersEntities.size() > mPullToRefreshListView.getRefreshableView().getLastVisiblePosition()) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Adds no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search_ic:
                // Checks the raw text: an empty box gets focus, the keyboard and a toast, while
                // whitespace-only text passes here and is then rejected by the trimmed check in
                // loadData.
                if (TextUtils.isEmpty(mKeyWordEt.getText().toString())) {
                    mKeyWordEt.requestFocus();
                    showInputMethod(mKeyWordEt);
                    SingleToast.show(this, R.string.msg_keyword_is_empty);
                } else {
                    mFriendsCategoryView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    loadData(false);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach the activity and close the keyboard.
        hideInputMethod();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The keyboard is hidden whenever the screen leaves view.
        hideInputMethod();
    }
}
