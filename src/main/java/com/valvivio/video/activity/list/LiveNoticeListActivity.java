/*
 * Shows the current user's live notices as a paged pull-to-refresh list and opens a screen for
 * each tapped item. onCreate wires the publish button, styles the empty view and binds an adapter
 * to the shared mLiveNotices list. loadData fills that list in place from the network callback and
 * records mNextPageIndex for the next load-more. onStart triggers a fresh reload, so the list is
 * rebuilt whenever the activity becomes visible.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.LiveNoticeDetailActivity;
import com.valvivio.video.activity.LiveNoticeSetActivity;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.LiveNoticeAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.LiveInfoEntityArray;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LiveNoticeListActivity extends BaseListActivity {
    /**
     * The adapter holds this same list instance, and loadData clears and fills it in place before
     * notifying the adapter, so the field must not be reassigned after onCreate.
     */
    private List<LiveNoticeEntity> mLiveNotices;
    private LiveNoticeAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_video_schedule);
        
        setContentView(R.layout.activity_live_notice_list);
        // The button forwards whatever is typed in the schedule field, which may be empty, as the
        // title extra for the setup screen.
        findViewById(R.id.schedule_publish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.statisticEvent(getApplicationContext(), "live_notice_add");
                String title = ((EditText) findViewById(R.id.schedule_et)).getText().toString();
                Intent intent = new Intent(LiveNoticeListActivity.this, LiveNoticeSetActivity.class);
                intent.putExtra("extra_video_schedule_title", title);
                startActivity(intent);
            }
        });
        TextView emptyTv = mEmptyView.getTitleTextView();
        Utils.setTextLeftDrawable(LiveNoticeListActivity.this, emptyTv,
                R.drawable.personal_icon_trailer_empty);
        emptyTv.setText(R.string.tip_no_video_schedule);
        emptyTv.setTextColor(getResources().getColor(R.color.text_gray));
        emptyTv.setGravity(Gravity.BOTTOM);
        
        mLiveNotices = new ArrayList<LiveNoticeEntity>();
        mAdapter = new LiveNoticeAdapter(this, mLiveNotices, 1);
        mPullToRefreshListView.setAdapter(mAdapter);
        
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions include the list's header views
                int headerCount = ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
                // ListView positions count header views too, so the header count is subtracted to
                // get the list index; with one header, tapping position 1 opens mLiveNotices index
                // 0.
                LiveNoticeEntity notice = mLiveNotices.get(position - headerCount);
                // A living value of exactly 1 opens the player by video id; any other value opens
                // the detail screen by notice id.
                if (notice.getLiving() == 1) {
                    Intent intent = new Intent(LiveNoticeListActivity.this, PlayerActivity.class);
                    intent.putExtra("extra_video_id", notice.getVid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LiveNoticeListActivity.this, LiveNoticeDetailActivity.class);
                    intent.putExtra("extra_live_notice_id", notice.getNid());
                    startActivity(intent);
                }
            }
        });
    }
    
    @Override
    protected void loadData(boolean isLoadMore) {
       super.loadData(isLoadMore);
       
       // A refresh always asks for page 0, while a load-more uses mNextPageIndex only when it is
       // above 0 and otherwise also asks for page 0; each request asks for 20 items.
       int pageIndex = 0;
       if (isLoadMore && mNextPageIndex > 0) {
           pageIndex = mNextPageIndex;
       }
       ApiHelper.getInstance(this).liveNoticeUser(Preferences.getInstance(this).getUserNumber(), pageIndex, 20, new MyRequestCallBack<LiveInfoEntityArray>() {
           @Override
           public void onSuccess(LiveInfoEntityArray result) {
               if (result != null) {
                   // A refresh replaces the whole list, and a load-more appends the new page;
                   // mNextPageIndex is then taken from the response for the next load-more.
                   if (!isLoadMore) {
                       mLiveNotices.clear();
                   }
                   mLiveNotices.addAll(result.getNotices());
                   mAdapter.notifyDataSetChanged();
                   mNextPageIndex = result.getNext();
                   onRefreshComplete(result.getCount());
                   return;
               }
               // A null result, an error and a failure all end the refresh with count 0, so the
               // pull-to-refresh state is closed on every path.
               onRefreshComplete(0);
           }
           
           @Override
           public void onError(String errorInfo) {
               super.onError(errorInfo);
               onRefreshComplete(0);
           }
           
           @Override
           public void onFailure(String msg) {
               NetworkUtil.handleRequestFailed(msg);
               onRefreshComplete(0);
           }
       });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate rebuilds the list each time the activity returns
        // to view, including after coming back from the screens it opens.
        loadData(false);
    }
}
