/*
 * Shows the members of one fixed road-monitor group as a single list: its users, sorted live,
 * online, offline, followed by its sub-groups. Row positions map onto mGroupArray by index, users
 * first and groups after them, so the click and context-menu handlers subtract the header views
 * and, for groups, the user count. Tapping a user fetches their profile, saves them as a chat
 * contact and opens ChatActivity. Tapping a group opens LiveMemberListActivity, and a long press
 * on a user asks that user to go live. The whole group comes in one request, never paged.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.list.LiveMemberListActivity;
import com.valvivio.video.adapter.RoadMonitorGroupAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.RoadMonitorGroupArray;
import com.valvivio.video.bean.RoadMonitorGroupEntity;
import com.valvivio.video.bean.RoadMonitorUserEntity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.chat.bean.ChatUser;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.Collections;
import java.util.Comparator;

/**
 * The members tab: the users of the top road-monitor group (live first, then online) and its
 * sub-groups. A user opens a chat, a long press asks that user to go live, a group opens
 * LiveMemberListActivity.
 */
public class TabMemberListFragment extends BaseListFragment {

    /**
     * The group whose members this tab lists, passed to roadMonitorGroup on every load.
     */
    private static final String ROOT_GROUP_ID = "1000106";

    private RoadMonitorGroupAdapter mAdapter;
    /**
     * The last successful result, kept so row positions can be turned back into the user or group
     * behind them. It matches the adapter's order because it is sorted before both are set.
     */
    private RoadMonitorGroupArray mGroupArray;

    /**
     * Orders users live first, then online, then offline; equal ones keep their order.
     */
    public static class UserComparator implements Comparator<RoadMonitorUserEntity> {

        /**
         * A non-empty vid ranks a user 0, whatever the status. Otherwise status "online" gives 1,
         * and anything else, null included, gives 2.
         */
        private int rank(RoadMonitorUserEntity user) {
            if (!TextUtils.isEmpty(user.getVid())) {
                return 0;
            }
            return "online".equals(user.getStatus()) ? 1 : 2;
        }

        @Override
        public int compare(RoadMonitorUserEntity lhs, RoadMonitorUserEntity rhs) {
            // Ranks lie between 0 and 2, so the difference cannot overflow. Example: A online, B
            // with a vid and C offline rank 1, 0 and 2, and sort as B, A, C.
            return rank(lhs) - rank(rhs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);
        ((ToolBar) view.findViewById(R.id.my_toolbar)).setTitle("成员");
        mAdapter = new RoadMonitorGroupAdapter(getActivity());
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.member_lv);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the list's header views; subtracting them gives the index
                // into the adapter.
                int cur = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                if (mAdapter.getItemViewType(cur) == RoadMonitorGroupAdapter.TYPE_USER) {
                    RoadMonitorUserEntity user = mGroupArray.getUser_list().get(cur);
                    // A user whose name equals the stored user number is the viewer, so tapping
                    // their own row does nothing.
                    if (!Preferences.getInstance(getActivity()).getUserNumber().equals(user.getName())) {
                        chatToUser(user.getName());
                    }
                } else if (mAdapter.getItemViewType(cur) == RoadMonitorGroupAdapter.TYPE_GROUP) {
                    // Groups follow the users in the adapter, so the group index is the row index
                    // minus the user count. For example, with 5 users, row 6 is group 1.
                    RoadMonitorGroupEntity group = mGroupArray.getGroup_list().get(cur - mGroupArray.getUser_list_count());
                    Intent intent = new Intent(getActivity(), LiveMemberListActivity.class);
                    intent.putExtra("extra_group_id", group.getGroup_id());
                    intent.putExtra("extra_title", group.getGroup_name());
                    startActivity(intent);
                }
            }
        });
        // Registered on the inner ListView, whose AdapterContextMenuInfo positions also include
        // the header views.
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        loadData(false);
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        // Only user rows get the request-live menu; group rows get nothing from here.
        if (mAdapter.getItemViewType(pos) == RoadMonitorGroupAdapter.TYPE_USER) {
            getActivity().getMenuInflater().inflate(R.menu.request_live, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_request_live) {
            return super.onContextItemSelected(item);
        }
        // Uses the same header offset as clicks. The menu was only inflated for user rows, so pos
        // indexes the user list.
        int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        RoadMonitorUserEntity user = mGroupArray.getUser_list().get(pos);
        SingleToast.show(getActivity(), "请求直播:" + user.getNickname());
        // Sends the request from the logged-in user's name to the chosen user's id. Success adds
        // nothing, since the toast above has already been shown.
        ApiHelper.getInstance(getActivity()).publishrequestlive(YZBApplication.getUser_2().getName(), user.getUser_id(), true, new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                // Every server error is shown with this same fixed message, not with errorInfo.
                SingleToast.show(getActivity(), "对方不在线");
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
        return true;
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        // Start 0 and a size of 10000 fetch the whole group in one page; isLoadMore has no effect
        // on the request.
        ApiHelper.getInstance(getActivity()).roadMonitorGroup(0, 10000, ROOT_GROUP_ID, new MyRequestCallBack<RoadMonitorGroupArray>() {
            @Override
            public void onSuccess(RoadMonitorGroupArray result) {
                if (result != null && result.getUser_list() != null) {
                    // Sorting before mGroupArray and the adapter receive the result keeps the rows
                    // and the click index in the same order.
                    Collections.sort(result.getUser_list(), new UserComparator());
                }
                // A null result leaves the previous data in place. The refresh still ends, with
                // the adapter's current count.
                if (result != null) {
                    mGroupArray = result;
                    mAdapter.setData(result);
                    mAdapter.notifyDataSetChanged();
                }
                onRefreshComplete(mAdapter.getCount());
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getActivity(), errorInfo);
                onRefreshComplete(0);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }
        });
    }

    private void chatToUser(String userName) {
        // The dialog is dismissed on every callback path below.
        showLoadingDialog(R.string.loading_data, true, false);
        ApiHelper.getInstance(getActivity()).getUserInfo(userName, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                dismissLoadingDialog();
                if (result != null && getActivity() != null) {
                    // The chat contact is keyed by the profile's IM user name, with nickname and
                    // logo as its display data, and is saved before ChatActivity is started.
                    ChatUser chatUser = new ChatUser(result.getImuser());
                    chatUser.setNick(result.getNickname());
                    chatUser.setAvatar(result.getLogourl());
                    ChatHXSDKHelper.getInstance().saveContact(chatUser);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // "username" carries the IM account and "called_userid" the app user name.
                    intent.putExtra("username", result.getImuser());
                    intent.putExtra("called_userid", result.getName());
                    intent.putExtra("chatType", 1);
                    startActivity(intent);
                }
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
