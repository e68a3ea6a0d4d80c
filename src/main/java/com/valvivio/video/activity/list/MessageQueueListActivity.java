/*
 * Shows the messages of one group, chosen by the group id in the launching intent and optionally
 * titled with the group name. onCreate checks the id, binds an adapter to mList and loads once.
 * Results then replace the list only on a refresh.
 */
package com.valvivio.video.activity.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.miteto.roadmonitor.R;
import com.valvivio.video.adapter.MessageQueueAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.MessageEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

public class MessageQueueListActivity extends BaseListActivity {
    private long mMessageGroupId;
    private List<MessageEntityArray.MessageEntity> mList;
    private MessageQueueAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_queue);
        String extraTitle = getIntent().getStringExtra("extra_message_group_name");
        if (!TextUtils.isEmpty(extraTitle)) {
            setTitle(extraTitle);
        }
        
        // A missing id reads as -1, and any negative id finishes the activity before the list and
        // adapter exist, so loadData never runs without a group.
        mMessageGroupId = getIntent().getLongExtra("extra_message_group_id", -1L);
        if (mMessageGroupId < 0) {
            SingleToast.show(this, R.string.msg_error);
            finish();
            return;
        }
        
        mList = new ArrayList<MessageEntityArray.MessageEntity>();
        mAdapter = new MessageQueueAdapter(this);
        mAdapter.setData(mList);
        mPullToRefreshListView.setAdapter(mAdapter);
        loadData(false);
    }
    
    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        
        // The group id is sent as its decimal string, and no page index is passed, so every call
        // asks for the same list.
        ApiHelper.getInstance(this).getMessageList(mMessageGroupId + "", new MyRequestCallBack<MessageEntityArray>() {
            @Override
            public void onSuccess(MessageEntityArray result) {
                if (result != null) {
                    // Only a refresh replaces the contents; a load-more response leaves the list
                    // unchanged but still passes its count to onRefreshComplete.
                    if (!isLoadMore) {
                        mList.clear();
                        mList.addAll(result.getMessages());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                onRefreshComplete(result == null ? 0: result.getCount());
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getApplicationContext(), errorInfo);
                onRefreshComplete(0);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                // Unlike onError, a network failure goes through onRequestFailed rather than
                // onRefreshComplete(0).
                onRequestFailed(msg);
            }
        });
    }
}
