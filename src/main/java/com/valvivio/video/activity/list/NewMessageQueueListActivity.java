/*
 * Shows the messages of one message group, fetched from the server through ApiHelper 20 per page,
 * and opens a user's profile when a message is tapped. The group id and optional title come from
 * intent extras, and a missing or negative id shows an error and finishes the activity. loadData
 * asks for page 0 on refresh and the server-supplied next index on load-more, and its callbacks
 * fill mList and end the refresh indicator.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.adapter.NewMessageQueueAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.NewMessageItemEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

public class NewMessageQueueListActivity extends BaseListActivity {

    private List<NewMessageItemEntityArray.ItemsEntity> mList;
    private NewMessageQueueAdapter mAdapter;
    private long mMessageGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_queue);


        String title = getIntent().getStringExtra("extra_message_group_name");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        // A missing extra yields -1, which fails the check below.
        mMessageGroupId = getIntent().getLongExtra("extra_message_group_id", -1);

        if (mMessageGroupId < 0) {
            SingleToast.show(this, R.string.msg_error);
            finish();
        }

        mList = new ArrayList<>();
        mAdapter = new NewMessageQueueAdapter(this);
        mAdapter.setData(mList);
        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) mPullToRefreshListView.getRefreshableView();
                // Header views are subtracted from the position. The tapped message's content data
                // name is passed to the profile screen as extra_user_id.
                final NewMessageItemEntityArray.ItemsEntity.ContentEntity.DataEntity user = mList.get(position - listView.getHeaderViewsCount()).getContent().getData();
                Intent intent = new Intent(getApplicationContext(), FriendsUserInfoActivity.class);
                intent.putExtra("extra_user_id", user.getName());
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the first page each time the activity becomes visible.
        loadData(false);
    }


    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);

        int pageIndex = 0;

        // Load-more uses the next index saved from the previous response. A value of zero or less
        // falls back to page 0.
        if (isLoadMore && mNextPageIndex > 0) {
            pageIndex = mNextPageIndex;
        }

        // The group id is sent to the server as a string.
        ApiHelper.getInstance(this).getMessageItemList(pageIndex, 20, mMessageGroupId + "", new MyRequestCallBack<NewMessageItemEntityArray>() {
            @Override
            public void onSuccess(NewMessageItemEntityArray result) {
                // A refresh replaces the list contents and a load-more appends the next page. A
                // null result leaves the list as it is.
                if (result != null) {
                    if (!isLoadMore) {
                        mList.clear();
                    }
                    mList.addAll(result.getItems());
                    mAdapter.notifyDataSetChanged();
                    // Saved for the next load-more request.
                    mNextPageIndex = result.getNext();
                }
                // The result's count is reported, or 0 when no result arrived.
                onRefreshComplete(result == null ? 0 : result.getCount());
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getApplicationContext(), errorInfo);
                // On an error reply, the message is shown and the refresh ends with a count of 0.
                onRefreshComplete(0);
            }

            @Override
            public void onFailure(String msg) {
                // Transport failures go to the shared network handler and then to the base class's
                // failure handling.
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }
        });
    }
}
