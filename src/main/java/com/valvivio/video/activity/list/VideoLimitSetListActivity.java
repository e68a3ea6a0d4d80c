/*
 * Lets the user pick one of four visibility levels for a video and, for the selective level, tick
 * which friends may see it, then hands both back to the caller as an activity result. The four
 * radio buttons sit in separate rows, so the checked-change listener enforces single choice by
 * hand through mLastCheckedRb, and each choice also records an integer in mLimitType. Friends are
 * fetched page by page through ApiHelper, tagged with pinyin and an index letter, merged into
 * mFriends, re-sorted and shown by the letter-sort adapter. Tapping a friend row flips its
 * checkbox and the matching entity's selected flag, and the menu's complete item returns the type
 * plus the adapter's allowed ids.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valvivio.video.adapter.FriendLetterSortAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.FriendsArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.CharacterParser;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 视频类型限制设置
 */
public class VideoLimitSetListActivity extends BaseListActivity {

    private static final String TAG = VideoLimitSetListActivity.class.getSimpleName();

    /**
     * Shared list backing the adapter; it is cleared on refresh, appended on load-more and
     * re-sorted in place after each page, so adapter rows follow its order.
     */
    private List<FriendsArray.FriendsEntity> mFriends;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    private FriendLetterSortAdapter mAdapter;

    /**
     * Chosen level as sent back to the caller: 0 public, 2 private, 3 friends, 4 selected friends;
     * it starts at 0, matching the initial mLastCheckedRb.
     */
    private int mLimitType = 0;

    /**
     * Radio button checked most recently, used to uncheck the previous choice because the buttons
     * are not grouped together.
     */
    private CompoundButton mLastCheckedRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_limit);
        setTitle(R.string.permission_setting);

        mFriends = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        initView();
        loadData(false);
    }

    private void initView() {
        mLastCheckedRb = (RadioButton) findViewById(R.id.limit_public_rb);
        // The friend list only matters for the selective level, so it stays hidden until that
        // radio button is checked.
        mPullToRefreshListView.setVisibility(View.GONE);
        findViewById(R.id.limit_public_ll).setOnClickListener(mOnClickListener);
        findViewById(R.id.limit_private_ll).setOnClickListener(mOnClickListener);
        findViewById(R.id.limit_friends_ll).setOnClickListener(mOnClickListener);
        findViewById(R.id.limit_selection_ll).setOnClickListener(mOnClickListener);
        ((RadioButton)findViewById(R.id.limit_public_rb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.limit_private_rb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.limit_friends_rb)).setOnCheckedChangeListener(mOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.limit_selection_rb)).setOnCheckedChangeListener(mOnCheckedChangeListener);

        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox allowCb = (CheckBox) view.findViewById(R.id.allow_cb);
                allowCb.setChecked(!allowCb.isChecked());
                // Positions from the pull-to-refresh list include header views, so the header
                // count is subtracted to get the index into mFriends; for example, with one
                // header, position 3 maps to mFriends.get(2).
                FriendsArray.FriendsEntity friend = mFriends.get(position - ((ListView)mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount());
                friend.setSelected(allowCb.isChecked());
            }
        });

        mAdapter = new FriendLetterSortAdapter(this);
        // The adapter gets the same list instance, which is why notifyDataSetChanged alone is
        // enough after mFriends changes.
        mAdapter.setData(mFriends);
        mPullToRefreshListView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        // A refresh always starts at page 0; load-more uses mNextPageIndex only when it is
        // positive, otherwise it also falls back to page 0.
        int nextPage = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            nextPage = mNextPageIndex;
        }

        ApiHelper.getInstance(this).getUserFriendList(nextPage, 20, new MyRequestCallBack<FriendsArray>() {
            @Override
            public void onSuccess(FriendsArray result) {
                Logger.d(TAG, "loadData result : " + result);
                if (result != null) {
                    // On a refresh the old entries are dropped first, so a pull never duplicates
                    // friends already shown.
                    if (!isLoadMore) {
                        mFriends.clear();
                    }
                    // Letters must be filled before sorting, because PinyinComparator reads the
                    // sort letter of every entry.
                    filledLetters(result.getFriends());
                    mFriends.addAll(result.getFriends());
                    // The whole list is re-sorted after each page, so a later page's entries are
                    // placed among earlier ones by letter rather than appended at the end.
                    Collections.sort(mFriends, pinyinComparator);
                    mAdapter.notifyDataSetChanged();
                    mNextPageIndex = result.getNext();
                }
                // A null result still ends the refresh, reported with a count of 0.
                onRefreshComplete(result == null ? 0 : result.getCount());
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
                // Network-level failures go through both the shared handler and the base
                // activity's failure path instead of onRefreshComplete.
                onRequestFailed(msg);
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
                // The result is set before finish so the caller receives the chosen type and
                // allowed ids.
                returnResult();
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 为数据填充拼音和排序字母
     */
    private void filledLetters(List<FriendsArray.FriendsEntity> data) {
        int length = data.size();

        for (int i = 0; i < length; i++) {
            FriendsArray.FriendsEntity friend = data.get(i);
            // The nickname is converted to its pinyin spelling, which becomes both the stored
            // pinyin and the source of the index letter.
            String str = characterParser.getSelling(friend.getNickname());

            friend.setPinyin(str);
            // Only the first character is used, upper-cased; for example, a spelling "zhang" gives
            // "Z", while one starting with a digit gives "1" and falls to "#".
            String sortString = str.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                friend.setSortLetter(sortString.toUpperCase());
            } else {
                friend.setSortLetter("#");
            }
        }
    }

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private class PinyinComparator implements Comparator<FriendsArray.FriendsEntity> {

        @Override
        public int compare(FriendsArray.FriendsEntity o1, FriendsArray.FriendsEntity o2) {
            //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            if (o1.getSortLetter().equals(o2.getSortLetter())) {
                // Entries with the same letter compare equal, and since Collections.sort is stable
                // they keep their arrival order within that letter.
                return 0;
            }
            // "#" entries always sort after lettered ones, so non-alphabetic names end up at the
            // bottom; other letters compare alphabetically.
            if (o1.getSortLetter().equals("@")
                    || o2.getSortLetter().equals("#")) {
                return -1;
            } else if (o1.getSortLetter().equals("#")
                    || o2.getSortLetter().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetter().compareTo(o2.getSortLetter());
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a check event changes mLimitType; unchecks leave it alone, except that
            // unchecking the selective button hides the friend list again.
            switch (buttonView.getId()) {
                case R.id.limit_public_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_public");
                        mLimitType = 0;
                    }
                    break;
                case R.id.limit_private_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_private");
                        mLimitType = 2;
                    }
                    break;
                case R.id.limit_friends_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_friends");
                        mLimitType = 3;
                    }
                    break;
                case R.id.limit_selection_rb:
                    if (isChecked) {
                        Utils.statisticEvent(getApplicationContext(), "live_permission_part");
                        mLimitType = 4;
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    } else {
                        mPullToRefreshListView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    mLimitType = 0;
                    break;
            }

            // Unchecking the previous button fires this listener again with isChecked false, which
            // is what hides the list when leaving the selective level; the reference is swapped
            // only afterwards.
            if(isChecked)
            {
                mLastCheckedRb.setChecked(false);
                mLastCheckedRb = buttonView;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row click looks up its own radio button inside the row view and checks it,
            // which routes through mOnCheckedChangeListener exactly as a direct tap would.
            switch (v.getId()) {
                case R.id.limit_public_ll:
                    ((RadioButton)v.findViewById(R.id.limit_public_rb)).setChecked(true);
                    break;
                case R.id.limit_private_ll:
                    ((RadioButton)v.findViewById(R.id.limit_private_rb)).setChecked(true);
                    break;
                case R.id.limit_friends_ll:
                    ((RadioButton)v.findViewById(R.id.limit_friends_rb)).setChecked(true);
                    break;
                case R.id.limit_selection_ll:
                    ((RadioButton)v.findViewById(R.id.limit_selection_rb)).setChecked(true);
                    break;

                default:
                    break;
            }
        }
    };

    private void returnResult() {
        Intent intent = new Intent();
        // The allowed ids come from the adapter for every level, not only the selective one, so
        // the caller receives them alongside the type.
        intent.putExtra("extra_vieo_limit_type", mLimitType);
        intent.putExtra("extra_video_limit_allow_list", mAdapter.getAllowIds());
        setResult(RESULT_OK, intent);
    }
}
