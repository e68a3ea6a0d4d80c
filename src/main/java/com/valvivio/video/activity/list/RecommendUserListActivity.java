/*
 * Shows a list of recommended users that can be ticked and then followed all at once. Each time
 * the screen starts, the first page is requested and replaces the list. Tapping a row flips its
 * checkbox and copies the new state into the matching UserEntity's selected flag. When the screen
 * stops, including after the complete menu item finishes it, the names of the selected users are
 * sent in one follow request and their flags are cleared, so the next reload starts with nothing
 * ticked.
 */
package com.valvivio.video.activity.list;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.adapter.RecommendUserAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserListActivity extends BaseListActivity {

    private static final String TAG = RecommendUserListActivity.class.getSimpleName();

    /**
     * Backing list shared with the adapter by reference; it is only cleared and refilled in place
     * before notifying the adapter, never replaced.
     */
    private List<UserEntity> mUserList = new ArrayList<>();
    private RecommendUserAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        setTitle(R.string.interested_friends);

        mListAdapter = new RecommendUserAdapter(this);
        mListAdapter.setData(mUserList);

        mPullToRefreshListView.setAdapter(mListAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CheckBox followCb = (CheckBox) view.findViewById(R.id.follow_cb);
                followCb.setChecked(!followCb.isChecked());
                // Header rows count toward the click position, so they are subtracted to get the
                // list index; with one header, position 1 maps to mUserList index 0.
                UserEntity user = mUserList.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount());
                // The selection is kept on the entity so that userMultiFollow can read it later,
                // independent of the row view.
                user.setSelected(followCb.isChecked());
            }
        });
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
                // Finishing leads to onStop, which is where the selected follows are actually
                // submitted.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first, and always reloads from the first page.
        loadData(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Submitting here sends selections whenever the screen leaves view, not only when the
        // complete item is tapped.
        userMultiFollow();
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        // The stored next index is used only when loading more and that index is positive,
        // otherwise 0; for example isLoadMore with mNextPageIndex 20 gives 20, and with 0 gives 0.
        int pageIndex = isLoadMore && mNextPageIndex > 0 ? mNextPageIndex : 0;
        ApiHelper.getInstance(this).getUserRecommendList(-1, pageIndex, 20, new MyRequestCallBack<UserArray>() {
            @Override
            public void onSuccess(UserArray user) {
                if (user != null) {
                    // A fresh load replaces the list, while a load-more appends to it.
                    if (!isLoadMore) {
                        mUserList.clear();
                    }
                    mUserList.addAll(user.getUsers());
                    mListAdapter.notifyDataSetChanged();
                    mNextPageIndex = user.getNext();
                }

                // The result count, or 0 for a null body, is handed to the base class to end the
                // refresh.
                onRefreshComplete(user == null ? 0 : user.getCount());
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getApplicationContext(), errorInfo);
                onRefreshComplete(0);
            }
        });
    }

    /**
     * Flags are reset while collecting names, before the request is sent, so the same users are
     * not resent on the next stop whatever the outcome.
     */
    private void userMultiFollow() {
        final List<String> nameList = new ArrayList<>();
        for (UserEntity user : mUserList) {
            if (user.isSelected()) {
                nameList.add(user.getName());
                user.setSelected(false);
            }
        }
        // No request is made when nothing was selected.
        if (nameList.size() > 0) {
            mListAdapter.notifyDataSetChanged();
            ApiHelper.getInstance(this).userMultiFollow(nameList, new MyRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(TAG, "user multi follow success!");
                    // The local follow count grows by the number of names sent, for example 12
                    // plus 3 selected gives 15, without re-reading it from the server.
                    YZBApplication.getUser_2().setFollow_count(YZBApplication.getUser_2().getFollow_count() + nameList.size());
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    SingleToast.show(getApplicationContext(), errorInfo);
                }
            });
        }
    }
}
