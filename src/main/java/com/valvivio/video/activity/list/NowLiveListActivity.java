/*
 * Shows a pageable list of videos from the server and, for the live list, a map with one marker
 * per video plus markers for users who are online. Intent extras choose the list kind (mType) and
 * the query values. loadData picks one of four ApiHelper requests from mType, and each successful
 * response updates the shared mVideoList, the adapter and the paging index, then calls
 * refreshMapView. refreshMapView rebuilds the video markers and then requests the online-user
 * list, whose callback adds more markers and recentres the map. Tapping a row or a video marker
 * opens PlayerActivity with that video's id, and the MapView follows the activity's resume, pause
 * and destroy calls.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.miteto.roadmonitor.R;
import com.keyboard.utils.Utils;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.SquareVideoAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.UserOnlineArray;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on inherited members not declared here (mPullToRefreshListView, mNextPageIndex, mthis,
 * onRefreshComplete, onRequestFailed); the base loadData is called before each request is sent.
 */
public class NowLiveListActivity extends BaseListActivity {

    /**
     * List kinds read from the extra extra_type_video_list; onCreate maps 5, 2 and 7 to the type
     * strings video, live and liveshare, while 6 is also set by the search button.
     */
    public static final int TYPE_SEARCH_VIDEO_LIST = 7;
    public static final int TYPE_NOW_LIST = 2;
    public static final int TYPE_TOPIC_VIDEO_LIST = 5;
    public static final int TYPE_CRITERIA_SEARCH_VIDEO_LIST = 6;
    private static final String TOPIC_WORK_ID = "23";
    private static final String TOPIC_FUNNY_ID = "24";
    private SquareVideoAdapter mAdapter;
    /**
     * Current list kind that loadData branches on; a search switches it to
     * TYPE_CRITERIA_SEARCH_VIDEO_LIST for the rest of the activity's life, so later refreshes also
     * run the keyword search.
     */
    private int mType;
    private String mTopicId;
    /**
     * Backing list shared by the adapter and refreshMapView; it is changed in place and followed
     * by notifyDataSetChanged, so replacing the object would detach it from the adapter.
     */
    private List<VideoEntity> mVideoList;
    private ToolBar mToolBar;
    private String startTimeStr;
    private String endTimeStr;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    /**
     * Markers now on the map in insertion order, video markers first and online-user markers
     * after; getUserOnlineList centres the map on element 0.
     */
    private ArrayList<Marker> mMarkerList = null;
    private LayoutInflater mInflater;
    private TextView live_device_number;
    /**
     * Content type sent with the keyword search; it stays null when the list kind is 6 or any
     * value other than 2, 5 or 7.
     */
    private String type;
    private String groupId;
    private EditText etInput;
    private String keyword = null;
    private Button searchBtn = null;
    List<VideoEntity> videos;
    private View list_search;
    private TextView live_onlinepeople_number;
    private View live_list_indictor;
    private View live_map_indictor;
    private RelativeLayout live_list_mode_rl;
    private RelativeLayout live_map_mode_rl;
    private LinearLayout live_txt_lin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView because the inflated layout contains a
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_now_live_list);
        mInflater = LayoutInflater.from(this);
        mToolBar = (ToolBar) findViewById(R.id.my_toolbar);
        mToolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        live_device_number = (TextView) findViewById(R.id.live_device_number);
        live_onlinepeople_number = (TextView) findViewById(R.id.live_onlinepeople_number);
        // When a title is passed, it replaces the toolbar title and the right-hand text is
        // blanked.
        String title = getIntent().getStringExtra("extra_title");
        if (!TextUtils.isEmpty(title)) {
            mToolBar.setTitle(title);
            mToolBar.setRightText("");
        }
        // A missing extra falls back to the live list.
        mType = getIntent().getIntExtra("extra_type_video_list", TYPE_NOW_LIST);
        if (mType == TYPE_TOPIC_VIDEO_LIST) {
            type = "video";
        } else if (mType == TYPE_NOW_LIST) {
            type = "live";
        } else if (mType == TYPE_SEARCH_VIDEO_LIST) {
            type = "liveshare";
        }
        mTopicId = getIntent().getStringExtra("extra_topic_id");
        groupId = getIntent().getStringExtra("extra_group_id");
        startTimeStr = getIntent().getStringExtra("extra_search_start_time");
        endTimeStr = getIntent().getStringExtra("extra_search_end_time");
        mVideoList = new ArrayList<>();
        mAdapter = new SquareVideoAdapter(getApplicationContext(), mVideoList);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                // List positions include header rows, so the header count is subtracted; with one
                // header, tapping position 1 opens mVideoList.get(0).
                intent.putExtra("extra_video_id", mVideoList.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                startActivity(intent);
            }
        });

        // Must run before loadData, because refreshMapView iterates mMarkerList, which is created
        // in initBaiduMap, and the mode click handlers read mapView.
        initBaiduMap();
        list_search = findViewById(R.id.list_search);
        etInput = (EditText) findViewById(R.id.search_Text);
        View sv = findViewById(R.id.btn_Search_r);
        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is trimmed, so input of only spaces counts as empty; that case shows
                // a toast and sends no request.
                keyword = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    SingleToast.show(mthis, "搜索内容不能为空！");
                    return;
                } else {
                    // Switching mType here means this and every later loadData call goes to the
                    // criteria search with the current keyword and type.
                    mType = TYPE_CRITERIA_SEARCH_VIDEO_LIST;
                    Utils.closeSoftKeyboard(mthis);
                    loadData(true);
                }
            }
        });
        // Only the live list gets the list/map mode toggle; the other kinds hide the mode panel
        // and the text row above the map.
        if(mType == TYPE_NOW_LIST){
                BaseType.log("Try to init baidumap");
                live_list_mode_rl = (RelativeLayout) findViewById(R.id.live_list_mode_rl);
                live_map_mode_rl = (RelativeLayout) findViewById(R.id.live_map_mode_rl);
                live_list_indictor = findViewById(R.id.live_list_indictor);
                live_map_indictor = findViewById(R.id.live_map_indictor);
                // Starts in list mode: the map indicator and the counts row are hidden until the
                // map tab is pressed.
                live_map_indictor.setVisibility(View.GONE);
                live_txt_lin = (LinearLayout) findViewById(R.id.live_txt_lin);
                live_txt_lin.setVisibility(View.GONE);
                View live_list_line = findViewById(R.id.live_list_line);
                live_list_line.setVisibility(View.VISIBLE);
                live_map_mode_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching to map mode happens only when the map is not already shown;
                        // the list is made INVISIBLE rather than GONE.
                        if (mapView.getVisibility() != View.VISIBLE ) {
                            live_list_indictor.setVisibility(View.INVISIBLE);
                            live_map_indictor.setVisibility(View.VISIBLE);
                            live_txt_lin.setVisibility(View.VISIBLE);
                            mapView.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                live_list_mode_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching back to list mode happens only from map mode; the map and the
                        // counts row become INVISIBLE.
                        if (mapView.getVisibility() == View.VISIBLE ) {
                            live_list_indictor.setVisibility(View.VISIBLE);
                            live_map_indictor.setVisibility(View.INVISIBLE);
                            live_txt_lin.setVisibility(View.INVISIBLE);
                            mapView.setVisibility(View.INVISIBLE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        }else {
                View v = (View) findViewById(R.id.list_mode_panel_id);
                v.setVisibility(View.GONE);
                live_txt_lin = (LinearLayout) findViewById(R.id.live_txt_lin);
                live_txt_lin.setVisibility(View.GONE);
        }

        // The first load is not a load-more, so it asks from offset 0 and, on success, replaces
        // the list contents.
        loadData(false);
    }

    /**
     * Binds the MapView, creates the empty marker list, sets a fixed starting centre and registers
     * the marker tap handler.
     */
    private void initBaiduMap() {
        mapView = (MapView) findViewById(R.id.live_map_mv);
        BaiduMap mBaiduMap = mapView.getMap();
        baiduMap = mBaiduMap;
        mMarkerList = new ArrayList<Marker>();
        // This starting centre at zoom 18 stays until getUserOnlineList recentres the map on the
        // first marker.
        LatLng cenpt = new LatLng(36.050495, 103.840878);
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt).zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker this class adds gets an extra-info Bundle with a vid string, from
                // refreshMapView or getUserOnlineList.
                Bundle b = marker.getExtraInfo();
                // online-user markers carry vid "-1" and have no video to play
                if (!b.getString("vid").equals("-1")) {
                    Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent.putExtra("extra_video_id", b.getString("vid"));
                    startActivity(intent);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers calls after onDestroy, which sets mapView to null.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Clearing baiduMap makes responses that arrive after destruction skip adding overlays,
        // since refreshMapView and getUserOnlineList check it for null.
        baiduMap = null;
        mapView = null;
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        // Offset example: a first load or pull refresh uses 0; a load-more with mNextPageIndex 20
        // uses 20; a load-more with mNextPageIndex 0 or below falls back to 0.
        int position = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            position = mNextPageIndex;
        }

        if (mType == TYPE_NOW_LIST) {
            // Live list request, filtered by mTopicId, starting at position.
            ApiHelper.getInstance(this).getLiveNowList(mTopicId, position, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    if (result != null) {
                        // A refresh replaces the list, while a load-more appends the new page
                        // after the items already shown.
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        mVideoList.addAll(result.getVideos());
                        mNextPageIndex = result.getNext();
                        mAdapter.notifyDataSetChanged();
                        refreshMapView();
                    }
                    // A null result still ends the refresh, reporting a count of 0.
                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    // Server-side errors show the message and end the refresh with a count of 0.
                    SingleToast.show(getApplicationContext(), errorInfo);
                    onRefreshComplete(0);
                }

                @Override
                public void onFailure(String msg) {
                    // Transport failures go to the shared network handler and to the base
                    // onRequestFailed instead of onRefreshComplete.
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }
            });
        } else if (mType == TYPE_SEARCH_VIDEO_LIST) {
            // Search request that adds the group id and the start and end times from the intent to
            // the topic id and offset.
            ApiHelper.getInstance(this).searchVideoList(mTopicId, groupId, startTimeStr, endTimeStr, position, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);
                    if (result != null) {
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        mVideoList.addAll(result.getVideos());
                        mAdapter.notifyDataSetChanged();
                        refreshMapView();
                        mNextPageIndex = result.getNext();
                    }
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
                    onRequestFailed(msg);
                }
            });
        } else if (mType == TYPE_CRITERIA_SEARCH_VIDEO_LIST) {
            // The keyword search always asks from offset 0 and clears the list whatever isLoadMore
            // is, so it shows one page of 20 results.
            ApiHelper.getInstance(this).criteriasearchvideolist(mTopicId, 0, 20, keyword, type, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);
                    if (result != null) {
                        mVideoList.clear();
                        mVideoList.addAll(result.getVideos());
                        mAdapter.notifyDataSetChanged();
                        refreshMapView();
                        mNextPageIndex = result.getNext();
                    }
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
                    onRequestFailed(msg);
                }
            });
        } else {
            // Topic request; it also serves any mType value that matches none of the branches
            // above.
            ApiHelper.getInstance(this).getTopicVideoList(mTopicId, position, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);
                    if (result != null) {
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        // videos keeps a reference to this page's items after they are copied into
                        // mVideoList.
                        videos = result.getVideos();
                        mVideoList.addAll(videos);
                        mAdapter.notifyDataSetChanged();
                        refreshMapView();
                        mNextPageIndex = result.getNext();
                    }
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
                    onRequestFailed(msg);
                }
            });
        }
    }

    /**
     * Rebuilds all markers from mVideoList, then requests online users, whose markers are appended
     * afterwards.
     */
    public void refreshMapView() {
        // The device count label shows the number of loaded videos, not a server total.
        live_device_number.setText("" + mVideoList.size());
        // Tracked markers are removed one by one, then the whole map is cleared, so no earlier
        // video or online-user marker survives.
        for (int i = 0; i < mMarkerList.size(); i++) {
            mMarkerList.get(i).remove();
        }
        mMarkerList.clear();
        if (baiduMap != null) {
            baiduMap.clear();
        }
        for (int i = 0; i < mVideoList.size(); i++) {
            // Each video's stored GPS latitude and longitude give its marker position.
            LatLng latLng = new LatLng(mVideoList.get(i).getGps_latitude(), mVideoList.get(i).getGps_longitude());
            View view = mInflater.inflate(R.layout.live_map_bitmap_background, null);
            TextView live_map_bitmap_bg_firstTextView = (TextView) view.findViewById(R.id.live_map_bitmap_bg_firstTextView);
            TextView live_map_bitmap_bg_secondTextView = (TextView) view.findViewById(R.id.live_map_bitmap_bg_secondTextView);
            live_map_bitmap_bg_firstTextView.setText(mVideoList.get(i).getNickname().toString());
            live_map_bitmap_bg_secondTextView.setVisibility(View.GONE);
            // The inflated layout, showing the nickname with its second line hidden, is rendered
            // into the marker icon.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
            MarkerOptions markerOptions = new MarkerOptions().
                    title(mVideoList.get(i).getNickname().toString())
                    .icon(bitmap)
                    .position(latLng);

            // When baiduMap is null, no markers are added, but the count label is still updated
            // and the online request is still sent.
            if (baiduMap != null) {
                Marker m = (Marker) baiduMap.addOverlay(markerOptions);
                Bundle b = new Bundle();
                // The video id stored here is what the marker tap handler passes to
                // PlayerActivity.
                b.putString("vid", mVideoList.get(i).getVid());
                m.setExtraInfo(b);
                mMarkerList.add(m);
            }
        }
        // Each successful loadData call therefore also triggers one online-user request.
        getUserOnlineList();
    }

    /**
     * Requests the users online and adds a marker for each, then centres the map on the first
     * tracked marker.
     */
    private void getUserOnlineList() {
        ApiHelper.getInstance(this).useronlinelist(new MyRequestCallBack<UserOnlineArray>() {
            @Override
            public void onSuccess(UserOnlineArray result) {
                if (result != null) {
                    // The online count comes from the server's count field, not from the number of
                    // markers drawn.
                    live_onlinepeople_number.setText("" + result.getCount());
                    for (int i = 0; i < result.getOnlineusers().size(); i++) {
                        LatLng latLng = new LatLng(result.getOnlineusers().get(i).getGps_latitude(), result.getOnlineusers().get(i).getGps_longitude());
                        View view = mInflater.inflate(R.layout.live_map_bitmap_background, null);
                        TextView live_map_bitmap_bg_firstTextView = (TextView) view.findViewById(R.id.live_map_bitmap_bg_firstTextView);
                        TextView live_map_bitmap_bg_secondTextView = (TextView) view.findViewById(R.id.live_map_bitmap_bg_secondTextView);
                        live_map_bitmap_bg_firstTextView.setText(result.getOnlineusers().get(i).getNickname());
                        // Removing the text's compound drawables makes user markers look different
                        // from video markers, which share the same layout.
                        live_map_bitmap_bg_firstTextView.setCompoundDrawables(null, null, null, null);
                        live_map_bitmap_bg_secondTextView.setVisibility(View.GONE);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                        MarkerOptions markerOptions = new MarkerOptions().
                                title(result.getOnlineusers().get(i).getNickname().toString())
                                .icon(bitmap)
                                .position(latLng);

                        if (baiduMap != null) {
                            Marker m = (Marker) baiduMap.addOverlay(markerOptions);
                            Bundle b = new Bundle();
                            // vid "-1" tells the marker tap handler not to open the player for
                            // this marker.
                            b.putString("vid", "-1");
                            m.setExtraInfo(b);
                            mMarkerList.add(m);
                        }
                    }
                    // Centre example: with 3 video markers and 2 user markers, the map moves to
                    // the first video; with no videos, it moves to the first online user; with no
                    // markers, the view is left as it was.
                    if (mMarkerList.size() > 0) {
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(mMarkerList.get(0).getPosition()).zoom(18).build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        if (baiduMap != null) {
                            baiduMap.setMapStatus(mMapStatusUpdate);
                        }
                    }
                }
            }

            // Errors from this request show no toast and leave the counts and markers as they
            // were.
            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                // Failures go only to the shared network handler; the video list and its markers
                // stay on screen.
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }
}
