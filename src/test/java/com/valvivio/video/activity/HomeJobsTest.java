/*
 * Runs the app's home screen, its tabs, video search and the My tab as end-to-end flows under
 * Robolectric. Each test first seeds accounts and videos through StandIn.api, then signs in a
 * fresh user with signInFresh and starts HomeTabActivity with startHome. From there it clicks
 * views, reads the intents the shadows record, and builds each next screen by hand from those
 * intents. Data arrives asynchronously, so every check that depends on loaded data first polls
 * with StandIn.waitFor. The helpers read list rows, spinner items, map markers and tab fragments
 * straight from the view tree and adapters.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.fragment.ResourceListFragment;
import com.valvivio.video.fragment.TabLiveMapFragment3;
import com.valvivio.video.fragment.TabMemberListFragment;
import com.valvivio.video.fragment.TabMyFragment;
import com.valvivio.video.fragment.TabVodCenterFragment3;
import com.valvivio.video.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 8-11 and 13: the home screen, its tabs, video search and the My tab, after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The Robolectric application of the current test, fetched again in setUp. Its
     * package-manager, popup and toast shadows are read through it.
     */
    private Application app;

    /**
     * Runs before each test body, so every StandIn call in the tests and helpers comes after
     * StandIn.use has seen this test's application.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
    }

    /** Job 8: update offer, GPS prompt, tabs by radio buttons and broadcasts, unread dot, back twice to exit. */
    @Test
    public void homeOffersUpdateSwitchesTabsShowsUnreadDotAndExitsOnSecondBack() throws Exception {
        // The signed-in user is kept so the chat message sent later can be addressed to its chat
        // account.
        User me = signInFresh();
        // The device runs the release before the one the stand-in offers (seed.json).
        String offered = StandIn.api("/appgw/version").getJSONObject("retinfo").getString("version_name");
        // Writes into the package info Robolectric keeps for this app, so the home screen reads
        // 2.0.8 as its own version. This has to happen before startHome, which is when the version
        // check runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.8";
        ActivityController<HomeTabActivity> c = startHome();
        HomeTabActivity home = c.get();
        // The offer appears only after the version reply arrives, so the test polls for it.
        // updateDialog only counts a showing dialog that has the version text view.
        StandIn.waitFor("update offer", () -> updateDialog() != null);
        Dialog update = updateDialog();
        assertEquals(app.getString(R.string.new_version, offered), ((TextView) update.findViewById(R.id.tv_new_version)).getText().toString());
        update.findViewById(R.id.btn_update_later).performClick();
        assertFalse(update.isShowing());

        // Index 0 is the first dialog shown in this test. The GPS prompt is expected to have
        // opened before the update offer and to still be showing once the offer is closed.
        Dialog gps = ShadowDialog.getShownDialogs().get(0);
        assertTrue(gps instanceof AlertDialog && gps.isShowing());
        ((AlertDialog) gps).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor("prompt closed", () -> !gps.isShowing());
        // The prompt's positive button is expected to open the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Fragment tags equal the broadcast action strings, so assertTab can look up each page by
        // the action that selects it. The square tab is checked first because it is the one shown
        // on start.
        assertTab(home, R.id.tab_square, "action_tab_square", TabLiveMapFragment3.class);
        ((RadioButton) home.findViewById(R.id.tab_concern)).performClick();
        assertTab(home, R.id.tab_concern, "action_tab_concern", TabVodCenterFragment3.class);
        // Broadcasts switch tabs just as the radio buttons do. The action strings are used exactly
        // as the app spells them.
        home.sendBroadcast(new Intent("action_go_tab_mine"));
        assertTab(home, R.id.tab_my, "action_go_tab_mine", TabMyFragment.class);
        home.sendBroadcast(new Intent("action_tab_massage"));
        assertTab(home, R.id.tab_message, "action_tab_massage", TabMemberListFragment.class);
        home.sendBroadcast(new Intent("action_tab_square"));
        assertTab(home, R.id.tab_square, "action_tab_square", TabLiveMapFragment3.class);
        // Returning to the square tab must show its live pager again, not only select the radio
        // button.
        assertTrue("the live topics are back", liveTabPager(home).isShown());

        // The dot starts hidden because the fresh account has no chat messages yet.
        View dot = home.findViewById(R.id.message_unread_tip_iv);
        assertEquals(View.GONE, dot.getVisibility());
        chatFrom(loginApi(StandIn.register(StandIn.SEED_PASSWORD)), me);
        // The pause and resume make the activity run its resume path again, where the unread dot
        // is checked after the message from the other account.
        c.pause().resume();
        assertEquals(View.VISIBLE, dot.getVisibility());
        ((RadioButton) home.findViewById(R.id.tab_message)).performClick();
        c.pause().resume();
        // Even with the message still unread, selecting the members tab and resuming leaves the
        // dot hidden.
        assertEquals("the dot never shows on the members tab", View.GONE, dot.getVisibility());

        // The first back press only shows the toast. The second one finishes the activity.
        home.onBackPressed();
        assertEquals(app.getString(R.string.msg_click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Job 9: review tab -> topic page -> sub-topic -> topic video list -> play. */
    @Test
    public void reviewTabListsSubTopicVideosAndPlaysOne() throws Exception {
        // The videos come from a second account logged in through the API, so the signed-in test
        // user owns none of them.
        String[] maker = loginApi(StandIn.register(StandIn.SEED_PASSWORD));
        // The tag makes titles unique per run. For a phone of 13800001234, substring(5) gives
        // 001234.
        String tag = maker[0].substring(5);
        String vid1 = makeVideo(maker[1], "回看一" + tag, "231", false);
        // One video is stopped and one is left live, and both are expected in the sub-topic's list
        // below.
        String vid2 = makeVideo(maker[1], "回看二" + tag, "231", true);
        signInFresh();
        HomeTabActivity home = startHome().get();
        ((RadioButton) home.findViewById(R.id.tab_concern)).performClick();
        StandIn.waitFor("video topics", () -> pager(home, R.id.video_viewpager) != null);
        ViewPager pager = pager(home, R.id.video_viewpager);
        // texts joins every tab title of the indicator with a trailing space, hence the trim.
        assertEquals("工作 搞笑 学习 交通事故 道路巡查", texts(home.findViewById(R.id.video_indicator)).trim());

        ListView rows = pageList(pager, 0);
        // Each row's joined text is expected to carry its name twice.
        assertEquals(List.of("工作 工作", "日常巡逻 日常巡逻", "应急处置 应急处置"), rowTexts(rows));
        // Row 1 is the sub-topic both videos were filed under with topic id 231.
        click(rows, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NowLiveListActivity.class.getName(), open.getComponent().getClassName());
        // The review path opens the shared list screen with list type 5.
        assertEquals(5, open.getIntExtra("extra_type_video_list", 0));

        // Robolectric only records the started intent, so the list activity is built by hand from
        // it.
        NowLiveListActivity list = Robolectric.buildActivity(NowLiveListActivity.class, open).setup().get();
        assertEquals("日常巡逻", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("no list/map toggle for a topic list", View.GONE, list.findViewById(R.id.list_mode_panel_id).getVisibility());
        ListView videos = listOf(list);
        // Rows load asynchronously; the second title is awaited, then the first must be there too.
        StandIn.waitFor("topic videos", () -> rowTexts(videos).toString().contains("回看二" + tag));
        assertTrue(rowTexts(videos).toString().contains("回看一" + tag));
        // Each title must open the player with the id that makeVideo returned for that title.
        assertEquals(vid2, playedBy(list, videos, "回看二" + tag));
        assertEquals(vid1, playedBy(list, videos, "回看一" + tag));
    }

    /** Job 10: live centre -> topic -> live-now list and map with online users -> play. */
    @Test
    public void liveCentreListsLiveVideosOnListAndMap() throws Exception {
        // Three accounts log in. The account named idle makes no video, so it can only appear as
        // an online user.
        String[] a = loginApi(StandIn.register(StandIn.SEED_PASSWORD));
        String[] b = loginApi(StandIn.register(StandIn.SEED_PASSWORD));
        String[] idle = loginApi(StandIn.register(StandIn.SEED_PASSWORD));
        // Both videos are live, in sub-topics 231 and 232, and are expected together under the
        // parent topic opened below.
        String vidA = makeVideo(a[1], "直播甲" + a[0], "231", true);
        makeVideo(b[1], "直播乙" + b[0], "232", true);
        signInFresh();
        HomeTabActivity home = startHome().get();
        StandIn.waitFor("live topics", () -> liveTabPager(home) != null);
        ViewPager pager = liveTabPager(home);
        // The live centre has one more page than the review tab. Index 3 is expected to be the
        // road-camera page backed by ResourceListFragment.
        assertEquals("工作 搞笑 学习 路况监控 交通事故 道路巡查", texts(home.findViewById(R.id.livemap_indicator)).trim());
        // Moving to page 3 lets its fragment build its view before the type check. The pager is
        // then returned to page 0 for the sub-topic list.
        pager.setCurrentItem(3);
        StandIn.waitFor("road camera page", () -> pageFragment(pager, 3).getView() != null);
        assertTrue(pageFragment(pager, 3) instanceof ResourceListFragment);
        pager.setCurrentItem(0);

        ListView rows = pageList(pager, 0);
        // The first page is expected to list exactly three sub-topics.
        StandIn.waitFor("sub-topics", () -> rowTexts(rows).size() == 3);
        click(rows, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The live-now list opens with type 2 and the parent topic id 23, which covers both
        // videos.
        assertEquals(2, open.getIntExtra("extra_type_video_list", 0));
        assertEquals("23", open.getStringExtra("extra_topic_id"));

        NowLiveListActivity list = Robolectric.buildActivity(NowLiveListActivity.class, open).setup().get();
        ListView videos = listOf(list);
        StandIn.waitFor("live videos", () -> rowTexts(videos).toString().contains("直播乙" + b[0]));
        assertTrue(rowTexts(videos).toString().contains("直播甲" + a[0]));
        TextView devices = (TextView) list.findViewById(R.id.live_device_number);
        TextView online = (TextView) list.findViewById(R.id.live_onlinepeople_number);
        StandIn.waitFor("online users", () -> online.getText().length() > 0);
        // The device count must equal the number of data rows, that is adapter count minus header
        // and footer views.
        assertEquals("" + (videos.getAdapter().getCount() - videos.getHeaderViewsCount() - videos.getFooterViewsCount()),
                devices.getText().toString());
        // Accounts a, b and idle all logged in, so at least three users are expected online.
        assertTrue(Integer.parseInt(online.getText().toString()) >= 3);

        View map = list.findViewById(R.id.live_map_mv);
        // The text panel is hidden in list mode and appears only in map mode, while the list
        // becomes INVISIBLE rather than GONE.
        assertEquals(View.GONE, list.findViewById(R.id.live_txt_lin).getVisibility());
        list.findViewById(R.id.live_map_mode_rl).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.refresh_lv).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.live_txt_lin).getVisibility());
        // Markers are found by content description equal to the nickname. Tapping idle's marker
        // must start nothing.
        marker(map, nickname(idle)).get(0).performClick();
        assertNull("an online user without a video opens nothing", shadowOf(list).getNextStartedActivity());
        List<View> aMarkers = marker(map, nickname(a));
        // Account a is expected to have one marker for its video and one as an online user. The
        // first match is taken to be the video marker.
        assertTrue("a's video and a as an online user", aMarkers.size() >= 2);
        aMarkers.get(0).performClick();
        assertEquals(vidA, shadowOf(list).getNextStartedActivity().getStringExtra("extra_video_id"));
        // Switching back to list mode shows the list again, and a row tap must play the same video
        // as the marker.
        list.findViewById(R.id.live_list_mode_rl).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.refresh_lv).getVisibility());
        assertEquals(vidA, playedBy(list, videos, "直播甲" + a[0]));
    }

    /** Job 11: search by topic, department and dates, then by keyword in the results. */
    @Test
    public void searchByTopicDepartmentDatesThenKeyword() throws Exception {
        // Two videos go under topic 231 and one under 361. The search must return the first two
        // and not the third.
        String[] maker = loginApi(StandIn.register(StandIn.SEED_PASSWORD));
        String tag = maker[0].substring(5);
        makeVideo(maker[1], "巡查早" + tag, "231", false);
        String vid2 = makeVideo(maker[1], "巡查晚" + tag, "231", false);
        makeVideo(maker[1], "事故" + tag, "361", false);
        signInFresh();
        HomeTabActivity home = startHome().get();
        ((RadioButton) home.findViewById(R.id.tab_concern)).performClick();
        StandIn.waitFor("video topics", () -> pager(home, R.id.video_viewpager) != null);
        // The toolbar's right button on the review tab opens the search screen.
        home.findViewById(R.id.toolbar_right).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoSearchActivity1.class.getName(), open.getComponent().getClassName());

        VideoSearchActivity1 search = Robolectric.buildActivity(VideoSearchActivity1.class, open).setup().get();
        Spinner topic = (Spinner) search.findViewById(R.id.spinner_video_classify_1);
        Spinner sub = (Spinner) search.findViewById(R.id.spinner_video_classify_2);
        Spinner department = (Spinner) search.findViewById(R.id.belongto_department);
        // Both spinners fill asynchronously, so the test waits until each has an adapter before
        // reading items.
        StandIn.waitFor("sub-topics", () -> sub.getAdapter() != null && department.getAdapter() != null);
        assertEquals(List.of("工作", "日常巡逻", "应急处置"), items(sub));
        assertEquals(List.of("路政管理处", "高速公路巡查大队", "道路监控中心"), items(department));
        assertEquals("工作", topic.getSelectedItem());
        // Sub-topic index 1 maps to topic id 231 and department index 2 to group id 1000106, as
        // the intent checks below show.
        sub.setSelection(1);
        department.setSelection(2);
        StandIn.waitFor("selection", () -> sub.getSelectedItemPosition() == 1);
        String year = new SimpleDateFormat("yyyy").format(new Date());
        // The start year defaults to last year. For a current year of 2025 the expected text is
        // 2024 followed by the year suffix.
        assertEquals(Integer.parseInt(year) - 1 + "年", text(search, R.id.start_spinner_year));
        search.findViewById(R.id.start_spinner_month).performClick();
        ListView months = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Month positions are zero-based, so position 2 is the third month and the start date
        // becomes the first of that month.
        months.performItemClick(null, 2, 2);
        assertEquals("03月", text(search, R.id.start_spinner_month));
        search.findViewById(R.id.btn_search).performClick();
        open = shadowOf(search).getNextStartedActivity();
        // A search result opens the list screen with type 7. The end date defaults to today in
        // yyyy-MM-dd.
        assertEquals(7, open.getIntExtra("extra_type_video_list", 0));
        assertEquals("231", open.getStringExtra("extra_topic_id"));
        assertEquals("1000106", open.getStringExtra("extra_group_id"));
        assertEquals(Integer.parseInt(year) - 1 + "-03-01", open.getStringExtra("extra_search_start_time"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), open.getStringExtra("extra_search_end_time"));

        NowLiveListActivity results = Robolectric.buildActivity(NowLiveListActivity.class, open).setup().get();
        ListView videos = listOf(results);
        StandIn.waitFor("found videos", () -> rowTexts(videos).toString().contains("巡查晚" + tag));
        String found = rowTexts(videos).toString();
        assertTrue(found.contains("巡查早" + tag));
        assertFalse("another topic's video", found.contains("事故" + tag));

        TextView keyword = (TextView) results.findViewById(R.id.search_Text);
        // A keyword of only spaces is rejected with a toast and does not search.
        keyword.setText("  ");
        results.findViewById(R.id.btn_Search_r).performClick();
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        keyword.setText("晚" + tag);
        results.findViewById(R.id.btn_Search_r).performClick();
        // The keyword matches only the later title, so exactly one data row must remain.
        StandIn.waitFor("keyword results", () -> !rowTexts(videos).toString().contains("巡查早" + tag));
        assertEquals(1, videos.getAdapter().getCount() - videos.getHeaderViewsCount() - videos.getFooterViewsCount());
        assertEquals(vid2, playedBy(results, videos, "巡查晚" + tag));
    }

    /** Job 13: profile and counts from userinfo, every row opens its screen, edit profile saves, push settings load. */
    @Test
    public void myTabShowsProfileOpensEachRowAndSavesEdit() throws Exception {
        User me = signInFresh();
        // Profile fields are set through the API before the home screen starts, so the My tab
        // loads them from userinfo.
        StandIn.api("/appgw/usereditinfo", "sessionid", me.getSessionid(), "signature", "值班" + me.getName(),
                "location", "宁波", "gender", "male");
        makeVideo(me.getSessionid(), "我的一", "231", false);
        makeVideo(me.getSessionid(), "我的二", "232", false);
        ActivityController<HomeTabActivity> c = startHome();
        HomeTabActivity home = c.get();
        ((RadioButton) home.findViewById(R.id.tab_my)).performClick();
        StandIn.waitFor("profile", () -> text(home, R.id.mine_signature_tv).equals("值班" + me.getName()));
        assertEquals("ID:" + me.getName(), text(home, R.id.mine_id_tv));
        assertEquals(me.getNickname(), text(home, R.id.mine_user_name_tv));
        assertEquals(app.getString(R.string.male), text(home, R.id.mine_gender_tv));
        assertEquals("宁波", text(home, R.id.mine_location_tv));
        // Both videos made above count. The learning count stays 0 because nothing was added to
        // it.
        assertEquals("2", text(home, R.id.video_count_tv));
        assertEquals("0", text(home, R.id.my_learn_count_tv));

        // rows and screens are parallel arrays. Each click must start the screen at the same
        // index, named relative to the activity package.
        int[] rows = {R.id.item_schedule_rl, R.id.item_account_bind_rl, R.id.item_add_friend_rl, R.id.item_about_us_rl,
                R.id.item_message_notice_rl, R.id.item_reset_password_rl, R.id.mine_portrait_iv,
                R.id.my_remote_file_ll, R.id.my_local_file_ll, R.id.my_learn_file_ll, R.id.operation_action_iv};
        String[] screens = {"list.LiveNoticeListActivity", "BindUserAuthActivity", "list.SearchUserListActivity",
                "AboutActivity", "PushNoticeSettingActivity", "ResetPasswordActivity", "ImageShowerActivity",
                "list.VideoListActivity", "list.MyLocalFileListActivity", "list.LearnVideoListActivity", "UserInfoActivity"};
        Intent open = null;
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            open = shadowOf(home).getNextStartedActivity();
            assertEquals("com.valvivio.video.activity." + screens[i], open.getComponent().getClassName());
        }
        // After the loop, open holds the intent from the last entry, the edit-profile screen,
        // which carries the signature as description.
        assertEquals("值班" + me.getName(), open.getStringExtra("description"));

        UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        TextView nickname = (TextView) edit.findViewById(R.id.user_nickname_et);
        assertEquals(me.getNickname(), nickname.getText().toString());
        // A nickname of only a space is rejected with a toast.
        nickname.setText(" ");
        edit.findViewById(R.id.user_info_commit_btn).performClick();
        assertEquals(app.getString(R.string.msg_nickname_empty), ShadowToast.getTextOfLatestToast());
        // Part of the account name keeps the new nickname unique per run.
        nickname.setText("新名" + me.getName().substring(7));
        ((TextView) edit.findViewById(R.id.user_location_et)).setText("温州");
        edit.findViewById(R.id.user_info_commit_btn).performClick();
        // The edit screen finishes once the save succeeds. The stored values are then read back
        // from userinfo.
        StandIn.waitFor("saved", edit::isFinishing);
        JSONObject info = StandIn.api("/appgw/userinfo", "sessionid", me.getSessionid()).getJSONObject("retinfo");
        assertEquals("新名" + me.getName().substring(7), info.getString("nickname"));
        assertEquals("温州", info.getString("location"));

        // A stop and start cycle makes the home screen show the edited profile.
        c.pause().stop().start().resume();
        assertEquals("新名" + me.getName().substring(7), text(home, R.id.mine_user_name_tv));
        assertEquals("温州", text(home, R.id.mine_location_tv));

        // Stored settings turn follow off and disturb on while leaving live unchanged. The
        // checkboxes must mirror that once loaded.
        StandIn.api("/appgw/usereditsetting", "sessionid", me.getSessionid(), "follow", "0", "disturb", "1");
        home.findViewById(R.id.item_message_notice_rl).performClick();
        PushNoticeSettingActivity push = Robolectric.buildActivity(PushNoticeSettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        CheckBox disturb = push.findViewById(R.id.setting_disturb_cb);
        // The disturb box becomes checked only after the stored settings arrive, so it is the one
        // awaited.
        StandIn.waitFor("stored settings", disturb::isChecked);
        assertTrue(((CheckBox) push.findViewById(R.id.setting_live_cb)).isChecked());
        assertFalse(((CheckBox) push.findViewById(R.id.setting_follow_cb)).isChecked());
    }

    // ---------- helpers ----------

    /** A fresh account signed in through the app, also on the chat service as LoginFragment does. */
    private User signInFresh() throws Exception {
        // The account is registered and signed in through the app, then logged in on the chat
        // service. The method returns only once the chat user name matches the account's imuser.
        User user = StandIn.signIn(app, StandIn.register(StandIn.SEED_PASSWORD), StandIn.SEED_PASSWORD);
        UserUtils.userLogin(user.getImuser(), user.getImpwd());
        StandIn.waitFor("chat login", () -> user.getImuser().equals(EMChat.getInstance().getUserName()));
        return user;
    }

    private ActivityController<HomeTabActivity> startHome() {
        // setup runs create, start and resume, so the returned controller holds a resumed home
        // screen.
        return Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup();
    }

    /** {phone, sessionid, nickname, imuser, impwd} of an account, logged in on the stand-in directly. */
    private static String[] loginApi(String phone) throws Exception {
        // The API expects the password as the MD5 of the seed password.
        JSONObject u = StandIn.api("/appgw/userlogin", "authtype", "phone", "token", phone,
                "password", Utils.getMD5(StandIn.SEED_PASSWORD)).getJSONObject("retinfo");
        return new String[]{phone, u.getString("sessionid"), u.getString("nickname"), u.getString("imuser"),
                u.getString("impwd")};
    }

    private static String nickname(String[] account) {
        // Index 2 of the array from loginApi is the nickname.
        return account[2];
    }

    /** A video made as RecorderActivity makes one: prepare, start with a position, topic; stopped unless live. */
    private static String makeVideo(String session, String title, String topic, boolean live) throws Exception {
        // liveprepare hands out the vid that the later calls use. livestop runs only for videos
        // that should no longer be live.
        String vid = StandIn.api("/appgw/liveprepare", "sessionid", session).getJSONObject("retinfo").getString("vid");
        StandIn.api("/appgw/livestart", "sessionid", session, "vid", vid, "title", title, "gps", "1",
                "gps_latitude", "30.29", "gps_longitude", "120.15");
        StandIn.api("/appgw/videosettopic", "sessionid", session, "vid", vid, "topic_id", topic);
        if (!live) {
            StandIn.api("/appgw/livestop", "sessionid", session, "vid", vid);
        }
        return vid;
    }

    /** Another user sends a chat message to me; then the app is on the chat service as me again. */
    private static void chatFrom(String[] other, User me) {
        // The other account sends the message and then chat is logged back in as me. That second
        // login is awaited, so the message counts as unread for me.
        chatLogin(other[3], other[4]);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("你好"));
        message.setReceipt(me.getImuser());
        EMChatManager.getInstance().sendMessage(message, new Done());
        chatLogin(me.getImuser(), me.getImpwd());
    }

    private static void chatLogin(String user, String password) {
        // Returns only once the chat service reports this user name. Login failures surface
        // through Done.
        EMChatManager.getInstance().login(user, password, new Done());
        StandIn.waitFor("chat login " + user, () -> user.equals(EMChat.getInstance().getUserName()));
    }

    /**
     * A chat callback that fails any call with an AssertionError carrying the service's message,
     * and ignores success and progress.
     */
    private static class Done implements EMCallBack {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(message);
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    }

    private static void assertTab(HomeTabActivity home, int radio, String tag, Class<? extends Fragment> page) {
        // Waits until the fragment with this tag is visible. Then it checks the radio button, the
        // page class and that the content holds exactly one child.
        StandIn.waitFor("tab " + tag, () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        });
        assertTrue(((RadioButton) home.findViewById(radio)).isChecked());
        assertTrue(page.isInstance(home.getSupportFragmentManager().findFragmentByTag(tag)));
        ViewGroup content = (ViewGroup) home.findViewById(R.id.real_tab_content);
        assertEquals("one page at a time", 1, content.getChildCount());
    }

    private static ViewPager liveTabPager(HomeTabActivity home) {
        // Null until the live pager has its adapter.
        return pager(home, R.id.live_viewpager);
    }

    /** The topic pager of the current tab once its pages are built. */
    private static ViewPager pager(Activity home, int id) {
        // Returning null until the adapter is set lets callers use this as a waitFor condition.
        ViewPager pager = (ViewPager) home.findViewById(id);
        return pager != null && pager.getAdapter() != null ? pager : null;
    }

    private static Fragment pageFragment(ViewPager pager, int i) {
        // Reads the page fragment through the adapter's getItem.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private static ListView pageList(ViewPager pager, int i) {
        // Waits for the page's view, then for more than one data row, before handing back the
        // inner ListView of the pull-to-refresh list.
        StandIn.waitFor("page " + i, () -> pageFragment(pager, i).getView() != null);
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                pageFragment(pager, i).getView().findViewById(R.id.vod_item_lv)).getRefreshableView();
        StandIn.waitFor("rows of page " + i, () -> rowTexts(rows).size() > 1);
        return rows;
    }

    private static ListView listOf(Activity list) {
        // The inner ListView of the screen's pull-to-refresh list, used for row reads and clicks.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.refresh_lv))
                .getRefreshableView();
    }

    /** The text of each data row of a list, as its adapter draws it. */
    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        // With no adapter yet the list is empty, so waitFor conditions simply stay false.
        if (list.getAdapter() == null) {
            return out;
        }
        // Header and footer views are skipped. With a count of 5, one header and one footer,
        // positions 1 to 3 are read.
        int end = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = list.getHeaderViewsCount(); i < end; i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)).trim());
        }
        return out;
    }

    /**
     * Depth-first joins the text of every TextView under v, each followed by a space. Two views A
     * and B give "A B ".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void click(ListView list, int row) {
        // row counts data rows only, so the header count is added to get the adapter position.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the row showing the title and returns the video id the player is opened with. */
    private static String playedBy(Activity screen, ListView list, String title) {
        // Clicks the first row whose text contains the title and expects the player to open. If no
        // row matches, it fails and lists the rows it saw.
        List<String> rows = rowTexts(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(title)) {
                click(list, i);
                Intent play = shadowOf(screen).getNextStartedActivity();
                assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
                return play.getStringExtra("extra_video_id");
            }
        }
        throw new AssertionError("no row " + title + " in " + rows);
    }

    private static List<View> marker(View map, String title) {
        // Collects every direct child of the map whose content description equals the title. It
        // fails if none match.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
            View m = ((ViewGroup) map).getChildAt(i);
            if (title.equals(String.valueOf(m.getContentDescription()))) {
                out.add(m);
            }
        }
        assertFalse("no marker " + title, out.isEmpty());
        return out;
    }

    private static List<String> items(Spinner spinner) {
        // Each adapter item as text, in adapter order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    private static String text(Activity a, int id) {
        // The current text of the TextView with this id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog updateDialog() {
        // Only a showing dialog with the version text view counts as the update offer. Otherwise
        // it returns null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.tv_new_version) != null ? d : null;
    }
}
