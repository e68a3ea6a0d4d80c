/*
 * Search screen that runs either a user search or a topic-limited video search through the same
 * text box and list. The extras read at creation decide the mode: a non-empty topic id makes
 * search() call the video query for that topic, otherwise it calls the user search, while the chat
 * flag only changes the hint text. Pressing enter trims the text, rejects an empty keyword with a
 * toast, shows the progress bar and hides the empty-state views, then calls search(). Each reply
 * builds a new adapter and toggles the list, progress and empty-state views. User results also get
 * a click handler that fetches the chosen user's profile and opens a chat with them.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.keyboard.utils.Utils;
import com.valvivio.video.adapter.SearchAdapter;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.chat.bean.ChatUser;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频直播的搜索页面
 */
public class SearchActivity extends BaseActivity {

    private ListView listview;                                                //listview
    private SearchAdapter mAdapter;                                           //listview的适配器
    private List<VideoEntity> mVideoList = new ArrayList<VideoEntity>();      //视频list
    private EditText search_et;                                               //搜索编辑框
    private boolean tag;                                                      //是否来自聊天页
    private TextView tv_cancel_search;                                        //搜索框右边的取消
    private List<UserEntity> user_list = new ArrayList<>();                   //用户list
    public static final int TYPE_NOW_LIST = 2;
    /**
     * An empty or absent value selects the user search in search(); any other value selects the
     * video search filtered by it.
     */
    private String topicId;                                                   //话题标签id
    private String keyword;                                                   //搜索的关键词
    private ImageView empty_iv;                                               //列表无数据的展示图片
    private TextView empty_title_tv;                                          //列表无数据的展示文字
    private ProgressBar loading_process_bar;                                  //加载数据状态条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // Extras must be read before initView, which uses the chat flag to pick the hint.
        parseInt();
        initView();
    }

    /**
     * 传值
     */
    private void parseInt() {
        Intent intent = getIntent();
        if (intent != null) {
            topicId = intent.getStringExtra("extra_topic_id");
            // Defaults to false when the extra is missing, which gives the longer hint.
            tag = intent.getBooleanExtra("chatpage", false);
        }
    }

    /**
     * 设置绑定
     */
    private void initView() {
        search_et = (EditText) findViewById(R.id.search_et);
        if (tag)
            search_et.setHint("用户名/工号");
        else
            search_et.setHint("视频标题/用户名/工号/流水号");
        tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
        listview = (ListView) findViewById(R.id.listview);
        empty_iv = (ImageView) findViewById(R.id.empty_iv);
        empty_title_tv =  (TextView) findViewById(R.id.empty_title_tv);
        loading_process_bar = (ProgressBar) findViewById(R.id.loading_process_bar);
        tv_cancel_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
                Utils.closeSoftKeyboard(mthis);
            }
        });
        search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the enter key is handled; any other key passes through untouched.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mthis.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Stored in the field so that search() reads the same trimmed keyword that was
                    // checked here.
                    keyword = search_et.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        SingleToast.show(mthis, "搜索内容不能为空");
                    } else {
                        // The progress bar is shown and the empty-state views are hidden before
                        // the request. Each callback hides the progress bar again.
                        loading_process_bar.setVisibility(View.VISIBLE);
                        empty_iv.setVisibility(View.GONE);
                        empty_title_tv.setVisibility(View.GONE);
                        search();
                    }
                }
                // Returning false lets the text box also process the key, including enter.
                return false;
            }
        });
    }

    /**
     * 设置用户列表的点击，进入私聊
     *
     * @param results
     */
    private void onclick(final UserArray results) {
        // The click handler indexes into this captured list, which stays tied to the reply it came
        // from; a plain ListView has no header rows, so the position is used directly as the
        // index.
        final List<UserEntity> users = results.getUsers();
        // Each successful non-empty user search installs a new handler, replacing the one from the
        // previous search.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog stays up until the profile request returns; every callback dismisses
                // it.
                showLoadingDialog(R.string.loading_data, true, false);
                String name = users.get(position).getName();
                ApiHelper.getInstance(mthis).getUserInfo(name, new MyRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User result) {
                        // A null profile opens nothing but still closes the dialog.
                        if (result != null) {
                            Intent intent = new Intent(mthis, ChatActivity.class);
                            intent.putExtra("username", result.getImuser());
                            intent.putExtra("chatType", 1);
                            // The contact is saved under the profile's im user name, with its
                            // nickname and logo, before the chat opens; the same im user name is
                            // passed as the username extra.
                            ChatUser user = new ChatUser(result.getImuser());
                            user.setNick(result.getNickname());
                            user.setAvatar(result.getLogourl());
                            ChatHXSDKHelper.getInstance().saveContact(user);
                            startActivity(intent);
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        dismissLoadingDialog();
                    }
                });

            }
        });
    }

    /**
     * 用户或视频搜索
     */
    private void search() {
        // Both branches request the first page, starting at 0 with 20 items; this screen does no
        // paging.
        if (TextUtils.isEmpty(topicId)) {
            ApiHelper.getInstance(this).userSearch(keyword, 0, 20, new MyRequestCallBack<UserArray>() {

                @Override
                public void onSuccess(UserArray result) {
                    if (result != null) {
                        // A non-empty list fills the list view through a new adapter; an empty one
                        // hides the list and shows the empty-state image and text instead.
                        if (result.getUsers().size() != 0) {
                            user_list.clear();
                            user_list.addAll(result.getUsers());
                            listview.setVisibility(View.VISIBLE);
                            // A new adapter is built for each reply and given only the user list,
                            // with null for the videos.
                            mAdapter = new SearchAdapter(mthis, null, user_list);
                            // type is a static field shared by every SearchAdapter instance; it is
                            // set to match the list this adapter was given before the adapter is
                            // attached.
                            SearchAdapter.type = "UserEntity";
                            listview.setAdapter(mAdapter);
                            loading_process_bar.setVisibility(View.GONE);
                            empty_iv.setVisibility(View.GONE);
                            empty_title_tv.setVisibility(View.GONE);
                            // Only user results become clickable; the video branch installs no
                            // item handler.
                            onclick(result);
                        } else {
                            listview.setVisibility(View.GONE);
                            loading_process_bar.setVisibility(View.GONE);
                            empty_iv.setVisibility(View.VISIBLE);
                            empty_title_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // Failures and errors only hide the progress bar, so any list already on
                    // screen stays as it was.
                    NetworkUtil.handleRequestFailed(msg);
                    loading_process_bar.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    SingleToast.show(getApplicationContext(), errorInfo);
                    loading_process_bar.setVisibility(View.GONE);
                }
            });
        } else {
            // The video query is limited to the topic id and also carries the keyword and the type
            // string "video".
            ApiHelper.getInstance(this).criteriasearchvideolist(topicId, 0, 20, keyword, "video", new MyRequestCallBack<VideoEntityArray>() {

                @Override
                public void onSuccess(VideoEntityArray result) {
                    Logger.d(VideoListActivity.class, "Result: " + result);
                    if (result != null) {
                        if (result.getVideos().size() != 0) {
                            mVideoList.clear();
                            mVideoList.addAll(result.getVideos());
                            // Mirrors the user branch: the video list is passed and the user list
                            // is null.
                            mAdapter = new SearchAdapter(mthis, mVideoList, null);
                            SearchAdapter.type = "VideoEntity";
                            listview.setAdapter(mAdapter);
                            listview.setVisibility(View.VISIBLE);
                            loading_process_bar.setVisibility(View.GONE);
                            empty_iv.setVisibility(View.GONE);
                            empty_title_tv.setVisibility(View.GONE);
                        } else {
                            listview.setVisibility(View.GONE);
                            loading_process_bar.setVisibility(View.GONE);
                            empty_iv.setVisibility(View.VISIBLE);
                            empty_title_tv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                    loading_process_bar.setVisibility(View.GONE);
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    SingleToast.show(getApplicationContext(), errorInfo);
                    loading_process_bar.setVisibility(View.GONE);
                }
            });
        }
    }
}
