/*
 * Shows one group's members and subgroups from a single roadMonitorGroup request, with the group
 * id and title taken from intent extras. The adapter reports view type 2 for user rows and 1 for
 * group rows; users come first, so group rows are offset by the user count. Tapping another user
 * fetches their profile and opens a chat, and tapping a group opens another instance of this
 * screen for that subgroup. Long-pressing a user offers a menu item that sends a live request to
 * them.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.adapter.RoadMonitorGroupAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.RoadMonitorGroupArray;
import com.valvivio.video.bean.RoadMonitorGroupEntity;
import com.valvivio.video.bean.RoadMonitorUserEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.chat.bean.ChatUser;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.fragment.TabMemberListFragment;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.Collections;

public class LiveMemberListActivity extends BaseListActivity {

    private RoadMonitorGroupAdapter mAdapter;

    /**
     * onCreate overwrites this with the extra_group_id extra.
     */
    private String mGroupId = "1000106";

    private RoadMonitorGroupArray mGroupArray;

    /**
     * Sender and receiver ids for the live request, set each time the menu item is chosen.
     */
    private String mFromid;
    private String mToid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_center);
        mGroupId = getIntent().getStringExtra("extra_group_id");
        String titleExtra = getIntent().getStringExtra("extra_title");

        ToolBar my_toolbar = (ToolBar) this.findViewById(R.id.my_toolbar);
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveMemberListActivity.this.finish();
            }
        });

        // The toolbar shows the extra title when there is one; otherwise the activity's own
        // setTitle is given a string resource.
        if(!TextUtils.isEmpty(titleExtra)){
            my_toolbar.setTitle(titleExtra);
        }else{
            setTitle(R.string.tab_title_square);
        }
        mAdapter = new RoadMonitorGroupAdapter(this);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Header views are subtracted first; with one header, a click at position 1 is row
                // 0.
                int curPos = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
                if(mAdapter.getItemViewType(curPos) == 2) {
                    // User rows come before group rows, so curPos indexes user_list directly.
                    final RoadMonitorUserEntity entity = mGroupArray.getUser_list().get(curPos);
                    // Rows whose name equals the stored user number are skipped, so no chat is
                    // opened with oneself.
                    if(!Preferences.getInstance(getApplicationContext()).getUserNumber().equals(entity.getName())){
                        // 去聊天
                        chatToUser(entity.getName());
                    }
                }else if(mAdapter.getItemViewType(curPos) == 1){
                    // Group rows follow the users, so the user count is subtracted; with 3 users,
                    // curPos 4 maps to group_list index 1.
                    RoadMonitorGroupEntity entity = mGroupArray.getGroup_list().get(curPos - mGroupArray.getUser_list_count());
                    if(entity != null){
                        Intent intent = new Intent(getApplicationContext(), LiveMemberListActivity.class);
                        intent.putExtra("extra_group_id", entity.getGroup_id());
                        intent.putExtra("extra_title", entity.getGroup_name());
                        startActivity(intent);
                    }
                }
            }
        });
        // Registered on the inner ListView so that long presses reach onCreateContextMenu.
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());

        loadData(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu position includes headers; only user rows (type 2) get the live-request menu.
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (mAdapter.getItemViewType(pos) == 2) {
            // 如果是用户的话，为用户添加上下文菜单
            getMenuInflater().inflate(R.menu.request_live, menu);
        }

        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_request_live:
                // Same header adjustment as the click handler, then an index into user_list.
                int pos = menuInfo.position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                RoadMonitorUserEntity user = mGroupArray.getUser_list().get(pos);
                SingleToast.show(getApplicationContext(), "请求直播:" + user.getNickname());   // 请求直播

                // The sender is the current user's name, while the receiver is the target's
                // user_id field.
                mFromid = YZBApplication.getUser_2().getName();
                mToid = user.getUser_id();

                // A successful request does nothing here; an error shows a toast.
                ApiHelper.getInstance(this).publishrequestlive(mFromid, mToid, true, new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        SingleToast.show(getApplicationContext(), "对方不在线");
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);

        // Paging follows the same rule as other lists, but each request asks for up to 10000
        // entries.
        int nextPageIndex = 0;

        if (isLoadMore && mNextPageIndex > 0) {
            nextPageIndex = mNextPageIndex;
        }
        ApiHelper.getInstance(this).roadMonitorGroup(nextPageIndex, 10000, mGroupId, new MyRequestCallBack<RoadMonitorGroupArray>() {
            @Override
            public void onSuccess(RoadMonitorGroupArray result) {
                // Results that arrive while the activity is finishing are ignored, including the
                // refresh-complete call.
                if (!LiveMemberListActivity.this.isFinishing()) {
                    if (result != null) {
                        // 先对用户排序
                        TabMemberListFragment.UserComparator comparator = new TabMemberListFragment.UserComparator();
                        // The users are sorted before mGroupArray is stored, so the positions used
                        // by the click and menu handlers match the sorted order the adapter shows.
                        Collections.sort(result.getUser_list(), comparator);

                        mGroupArray = result;
                        mAdapter.setData(result);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The adapter's count is reported, so a null result keeps the previous rows
                    // and their count.
                    onRefreshComplete(mAdapter.getCount());
                }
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
                onRefreshComplete(0);
            }
        });

    }
    /**
     * Shows a loading dialog, fetches the profile by name, saves the user as a chat contact with
     * nick and avatar, then opens ChatActivity with the IM user name; all three callbacks close
     * the dialog.
     */
    private void chatToUser(final String userId) {
        showLoadingDialog(R.string.loading_data, true, false);
        ApiHelper.getInstance(LiveMemberListActivity.this).getUserInfo(userId, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                if(result != null){
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("username", result.getImuser());
                    intent.putExtra("called_userid", result.getName());
                    intent.putExtra("chatType", 1);
                    ChatUser chatUser = new ChatUser(result.getImuser());
                    chatUser.setNick(result.getNickname());
                    chatUser.setAvatar(result.getLogourl());
                    // The contact is saved before the chat screen starts, so its nick and avatar
                    // are already stored when it opens.
                    ChatHXSDKHelper.getInstance().saveContact(chatUser);
                    startActivity(intent);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
            }
        });
    }
}
