/*
 * Robolectric tests of the people screens: user search and invites, recommended users, followed
 * and fans lists, first-run recommendations, the who-may-watch picker, and the combined user and
 * video search. logIn registers and signs in a fresh account before each test, keeping its name in
 * me and its session id in mySession. Tests seed the server through api calls and the accounts
 * helper, drive the screens with StandIn's row, tapRow, pullUp and waitForScreen, then read server
 * state back through user to check what the taps sent. The tests expect 20 rows per page, so most
 * create 21 accounts and pull up once to reach the last.
 */
package com.valvivio.video.activity.list;

import static com.valvivio.video.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liulishuo.share.ShareManager;
import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.bean.FriendsArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.chat.activity.ChatActivity;
import com.valvivio.video.net.ApiConstant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 18, 19, 24 and 25: finding people, fans and followed lists, who may watch, search. */
@RunWith(RobolectricTestRunner.class)
public class FriendListsJobsTest {
    /**
     * Robolectric application for building intents and reading string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Name returned by register for this test's own account; other accounts follow it or are
     * looked up by it.
     */
    private String me;
    /**
     * Session id from signIn, sent with every api call made as me, user lookups included.
     */
    private String mySession;

    @Before
    public void logIn() throws Exception {
        // A new account per test means counts such as follow_count start at zero, which the follow
        // checks rely on.
        use(app);
        me = register("secret1");
        mySession = signIn(app, me, "secret1").getSessionid();
    }

    @Test
    public void searchUsersPagesAndFollows() throws Exception {
        // Nickname prefix and search keyword, built from "s" and me past its first five
        // characters.
        String tag = "s" + me.substring(5);
        // 21 accounts nicknamed tag_0 to tag_20, one more than a page; none of them follows me.
        accounts(21, i -> tag + "_" + i, false);
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        search.findViewById(R.id.weixin_friends).performClick();
        // The invite is checked by its success toast, then by the last entry ShareManager
        // recorded.
        waitForScreen("invited", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        ShareManager.Shared invite = ShareManager.getShared().get(ShareManager.getShared().size() - 1);
        assertEquals("weixin", invite.platform);
        // The invite carries the server's invite_url for me.
        assertEquals(user(me).getString("invite_url"), invite.content.getURL());

        EditText keyword = search.findViewById(R.id.search_friends_et);
        // searching with an empty keyword is refused
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.msg_keyword_is_empty), ShadowToast.getTextOfLatestToast());
        keyword.setText(tag);
        PullToRefreshListView refresh = search.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        // The first page holds 20 of the 21 matches; pulling up loads the 21st.
        waitForScreen("a page of users", () -> rows(list) == 20);
        pullUp(refresh);
        waitForScreen("the last user", () -> rows(list) == 21);

        // Data rows start after the list's header views, so the header count is the position of
        // the first user; row(list, 0) is that same user's view.
        UserEntity first = (UserEntity) list.getItemAtPosition(list.getHeaderViewsCount());
        ((CheckBox) row(list, 0).findViewById(R.id.follow_cb)).performClick();
        waitForScreen("followed", () -> app.getString(R.string.msg_follow_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server then reports that user as followed.
        assertEquals(1, user(first.getName()).getInt("followed"));
    }

    @Test
    public void recommendedUsersChosenAreFollowedOnLeaving() throws Exception {
        // 21 plain accounts so the recommendations can fill more than one page.
        accounts(21, null, false);
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        search.findViewById(R.id.interested_friends).performClick();
        // The screen is built from the intent the click started, and the controller is kept so its
        // lifecycle can be ended later.
        ActivityController<RecommendUserListActivity> controller = Robolectric.buildActivity(
                RecommendUserListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RecommendUserListActivity screen = controller.get();
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        waitForScreen("a page of users", () -> rows(list) == 20);
        pullUp(refresh);
        waitForScreen("more users", () -> rows(list) > 20);

        tapRow(list, 0);
        tapRow(list, 1);
        // a second tap takes the choice back
        tapRow(list, 1);
        // Only row 0 remains chosen, so its name is the one expected to be followed.
        String chosen = ((UserEntity) list.getItemAtPosition(list.getHeaderViewsCount())).getName();
        shadowOf(screen).clickMenuItem(R.id.menu_complete);
        assertTrue(screen.isFinishing());
        // The follow is expected only as the screen leaves, so the lifecycle is driven through
        // destroy before the server is polled.
        controller.pause().stop().destroy();
        // A follow_count of exactly 1 shows the withdrawn choice was not sent.
        waitForScreen("the follow sent", () -> user(me).getInt("follow_count") == 1);
        assertEquals(1, user(chosen).getInt("followed"));
    }

    @Test
    public void followedAndFansListsPageAndToggleFollows() throws Exception {
        // 21 accounts that each follow me.
        List<String> pool = accounts(21, null, true);
        // Me follows all of them in one call, so each one both follows and is followed by me.
        api("/appgw/usermultifollow", "sessionid", mySession, "namelist", String.join(",", pool));

        ListView followed = pagedList(FollowersListActivity.class, 21);
        CheckBox follow = row(followed, 0).findViewById(R.id.follow_cb);
        assertTrue(follow.isChecked());
        follow.performClick();
        waitForScreen("unfollowed", () -> app.getString(R.string.msg_unfollow_success).equals(ShadowToast.getTextOfLatestToast()));
        // The assertion ties row 0 to pool.get(0), the first account created.
        assertEquals(0, user(pool.get(0)).getInt("followed"));

        ListView fans = pagedList(FansListActivity.class, 21);
        CheckBox followBack = row(fans, 0).findViewById(R.id.follow_cb);
        // After the unfollow above, the same user's fans row is unticked, and clicking it follows
        // back.
        assertFalse(followBack.isChecked());
        followBack.performClick();
        waitForScreen("followed back", () -> app.getString(R.string.msg_follow_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, user(pool.get(0)).getInt("followed"));

        // on someone else's fans list my own row offers no follow button
        FansListActivity theirs = Robolectric.buildActivity(FansListActivity.class,
                new Intent(app, FansListActivity.class).putExtra("extra_user_id", pool.get(1))).setup().get();
        // On pool.get(1)'s fans list only me follows that account, so the list has a single row.
        ListView list = ((PullToRefreshListView) theirs.findViewById(R.id.refresh_lv)).getRefreshableView();
        waitForScreen("their fan", () -> rows(list) == 1);
        // The button is hidden with INVISIBLE, not removed with GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.follow_cb).getVisibility());
    }

    /** Opens a list screen as the host would, and pages it to its n rows. */
    private static ListView pagedList(Class<? extends Activity> screen, int n) {
        // Built with the default intent and no extras.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        PullToRefreshListView refresh = activity.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        // n is expected to be above 20: the first condition needs a full page of 20 rows, and the
        // second needs a count that one pull can reach.
        waitForScreen("a page", () -> rows(list) == 20);
        pullUp(refresh);
        waitForScreen("the next page", () -> rows(list) == n);
        return list;
    }

    @Test
    public void firstRunFollowsOnlyTheChosenRecommendedUsers() throws Exception {
        // Three accounts so the first-run list has at least three users.
        accounts(3, null, false);
        FirstRecommendUserListActivity screen = Robolectric.buildActivity(FirstRecommendUserListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.refresh_lv)).getRefreshableView();
        waitForScreen("the recommended users", () -> rows(list) >= 3);
        // The third row starts ticked before any tap.
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.follow_cb)).isChecked());
        // untick everyone, then choose two
        screen.findViewById(R.id.tip_first_follow_all_cb).performClick();
        // The follow-all box acts as a toggle here: one click clears every tick, which is checked
        // on row 0.
        waitForScreen("none chosen", () -> !((CheckBox) row(list, 0).findViewById(R.id.follow_cb)).isChecked());
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            row(list, i).findViewById(R.id.follow_cb).performClick();
            // Names are read at header count plus i, the same rows just ticked.
            chosen.add(((UserEntity) list.getItemAtPosition(list.getHeaderViewsCount() + i)).getName());
        }
        shadowOf(screen).clickMenuItem(R.id.menu_complete);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Exactly two follows are sent, matching the two ticked rows rather than all the users
        // shown.
        waitForScreen("the follows sent", () -> user(me).getInt("follow_count") == 2);
        for (String name : chosen) {
            assertEquals(1, user(name).getInt("followed"));
        }
    }

    @Test
    public void whoMayWatchListsFriendsByLetterAndReturnsTheChoice() throws Exception {
        String[] names = {"张", "闫", "7号"};
        // Names by i: i=0 gives "张0", i=1 gives "闫1", i=2 gives "7号2", and i=20 gives "Amy"; all
        // 21 follow me.
        List<String> pool = accounts(21, i -> i == 20 ? "Amy" : names[i % 3] + i, true);
        // Me follows them all, as in the fans test.
        api("/appgw/usermultifollow", "sessionid", mySession, "namelist", String.join(",", pool));

        VideoLimitSetListActivity screen = Robolectric.buildActivity(VideoLimitSetListActivity.class).setup().get();
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        // Choosing selected friends shows the list.
        screen.findViewById(R.id.limit_selection_ll).performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        waitForScreen("a page of friends", () -> rows(list) == 20);
        // On the first page the top row is under the letter "Y".
        assertEquals("Y", text(row(list, 0), R.id.friend_letter_tv));
        pullUp(refresh);
        waitForScreen("the last friend", () -> rows(list) == 21);
        // Once the last page arrives the list is re-sorted, and the account nicknamed Amy moves to
        // row 0 under "A".
        waitForScreen("sorted in", () -> "Amy".equals(text(row(list, 0), R.id.friend_nickname_tv)));
        assertEquals("A", text(row(list, 0), R.id.friend_letter_tv));
        tapRow(list, 0);
        tapRow(list, 1);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.allow_cb)).isChecked());
        String second = ((FriendsArray.FriendsEntity) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getName();

        // choosing another kind hides the list; choosing selected friends again keeps the ticks
        screen.findViewById(R.id.limit_private_ll).performClick();
        // Switching to private hides the list with GONE; choosing selected friends again shows it
        // with the ticks kept.
        assertEquals(View.GONE, refresh.getVisibility());
        screen.findViewById(R.id.limit_selection_ll).performClick();
        shadowOf(screen).clickMenuItem(R.id.menu_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Worked result: limit type 4, and an allowed list of pool.get(20) (Amy's account, row 0)
        // followed by the row 1 name, separated by a comma.
        assertEquals(4, result.getIntExtra("extra_vieo_limit_type", -1));
        assertEquals(pool.get(20) + "," + second, result.getStringExtra("extra_video_limit_allow_list"));
    }

    @Test
    public void searchFindsUsersToChatWithAndATopicsVideos() throws Exception {
        // Keyword and nickname prefix built from "q" and me past its first five characters.
        String tag = "q" + me.substring(5);
        // Two accounts, tag_0 and tag_1; friend is tag_0's account name.
        String friend = accounts(2, i -> tag + "_" + i, false).get(0);
        SearchActivity users = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText keyword = users.findViewById(R.id.search_et);
        ListView list = users.findViewById(R.id.listview);
        // an empty keyword is refused, one that finds nobody shows the empty picture
        enter(keyword, " ");
        // A keyword of one space is refused as empty.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        enter(keyword, "nobody" + tag);
        // A keyword matching nobody shows the empty picture.
        waitForScreen("nothing found", () -> users.findViewById(R.id.empty_iv).getVisibility() == View.VISIBLE);
        // a search that can't reach the server stops the progress and says so
        ApiConstant.setYLBHost(HOST, 1);
        enter(keyword, tag);
        waitForScreen("users failed", () -> users.findViewById(R.id.loading_process_bar).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.msg_network_bad_check_retry), ShadowToast.getTextOfLatestToast());
        ApiConstant.setYLBHost(HOST, PORT);
        enter(keyword, tag);
        // Both matching users render as list children.
        waitForScreen("two users", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(tag + "_0", text(list.getChildAt(0), R.id.nickname_tv));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // peekNextStartedActivity checks without taking the intent, so getNextStartedActivity
        // below still finds it.
        waitForScreen("the chat", () -> shadowOf(users).peekNextStartedActivity() != null);
        Intent chat = shadowOf(users).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the friend's imuser as stored on the server.
        assertEquals(user(friend).getString("imuser"), chat.getStringExtra("username"));

        list.getChildAt(0).findViewById(R.id.icon_user_head).performClick();
        // Tapping the head opens the friend's profile, built from the intent the tap started.
        FriendsUserInfoActivity profile = Robolectric.buildActivity(FriendsUserInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        waitForScreen("the profile", () -> profile.findViewById(R.id.chat_ll).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.chat_ll).performClick();
        // The profile's chat button finishes the profile and starts ChatActivity.
        assertTrue(profile.isFinishing());
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Signs in as the friend with "pw", the password accounts gives every account.
        String sid = session(friend, "pw");
        String vid = recordVideo(sid, "crash " + tag);
        // Only the first video is given topic "361"; the second has none.
        api("/appgw/videosettopic", "sessionid", sid, "vid", vid, "topic_id", "361");
        recordVideo(sid, "other " + tag);
        // Opened with topic "36", the search lists a single video, whose id is checked against vid
        // when played.
        SearchActivity videos = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("extra_topic_id", "36")).setup().get();
        ListView list2 = videos.findViewById(R.id.listview);
        enter(videos.findViewById(R.id.search_et), tag);
        waitForScreen("the topic's video", () -> list2.getChildCount() == 1);
        list2.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(vid, play.getStringExtra("extra_video_id"));
        // a later search finding nothing hides the earlier videos; one that fails stops the progress
        enter(videos.findViewById(R.id.search_et), "nobody" + tag);
        waitForScreen("no videos", () -> videos.findViewById(R.id.empty_iv).getVisibility() == View.VISIBLE);
        // The empty picture replaces the list, which is GONE.
        assertEquals(View.GONE, list2.getVisibility());
        // A failing port again; only the stopped progress bar is checked, and the host is put back
        // afterwards.
        ApiConstant.setYLBHost(HOST, 1);
        enter(videos.findViewById(R.id.search_et), tag);
        waitForScreen("videos failed", () -> videos.findViewById(R.id.loading_process_bar).getVisibility() == View.GONE);
        ApiConstant.setYLBHost(HOST, PORT);
    }

    /** n fresh accounts (password "pw"), named by nick when given, following me when asked. */
    private List<String> accounts(int n, java.util.function.IntFunction<String> nick, boolean fans) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String phone = register("pw");
            // A session is opened only when a nickname or a follow is needed.
            if (nick != null || fans) {
                String sid = session(phone, "pw");
                if (nick != null) {
                    api("/appgw/usereditinfo", "sessionid", sid, "nickname", nick.apply(i));
                }
                if (fans) {
                    // The new account follows me.
                    api("/appgw/userfollowaction", "sessionid", sid, "name", me, "action", "follow");
                }
            }
            // Account names are returned in creation order, which tests use to match rows with
            // server checks.
            out.add(phone);
        }
        return out;
    }

    /**
     * Reads retinfo of the userinfo call for any name, seen through my session; tests read
     * followed, follow_count, invite_url and imuser from it.
     */
    private JSONObject user(String name) throws Exception {
        return api("/appgw/userinfo", "sessionid", mySession, "name", name).getJSONObject("retinfo");
    }

    /**
     * Types the text, then sends a full Enter press, down then up. The field is focused and
     * recorded as the activity's current focus first, so the key reaches it as the focused view.
     */
    private static void enter(EditText field, String text) {
        field.requestFocus();
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(View view, int id) {
        // Throws if the id is missing or does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
