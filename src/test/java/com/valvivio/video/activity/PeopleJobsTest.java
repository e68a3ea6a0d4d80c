/*
 * Drives the profile, friend-import and live-notice screens under Robolectric against users and
 * data created through StandIn's API, then checks both what the screens show and what the server
 * reports afterwards. Each test starts signed in as a freshly registered user, me; other users are
 * registered inside the tests, and their session ids are used to create videos, notices or account
 * bindings directly. The tests move from screen to screen by taking the next started intent from
 * the shadow application or activity and building the target activity from it. The remark helper
 * hands a result back to the profile by hand. userInfo and noticeInfo query with the signed-in
 * session, so fields such as followed and remarks are as me sees them.
 */
package com.valvivio.video.activity;

import static com.valvivio.video.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liulishuo.share.ShareManager;
import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.list.SearchUserListActivity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.view.pulltozoomview.PullToZoomListViewEx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Jobs 17, 18 and 20: a user's profile, importing friends, a live notice's detail. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * Robolectric's application for the running test, handed to StandIn and used to read started
     * intents and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Name of the user signed in before each test; the contacts test also lists it as a phone
     * number and builds the device id from it.
     */
    private String me;

    @Before
    public void logIn() throws Exception {
        // Registers me with password secret1 and signs in with the returned name, so every test
        // starts signed in as me.
        use(app);
        me = register("secret1");
        signIn(app, me, "secret1");
    }

    @Test
    public void profileFromSearchPagesFollowsRemarksAndShowsPortrait() throws Exception {
        // The host gets 21 videos and two notices, one and two days ahead. The 22-row wait below
        // is 2 notices plus a first page of 20 videos, so the 21st video needs a second page.
        String host = register("secret2");
        String sid = session(host, "secret2");
        for (int i = 0; i < 21; i++) {
            recordVideo(sid, "clip" + i);
        }
        notice(sid, "notice A", 86400);
        notice(sid, "notice B", 2 * 86400);

        // Searching for the host's name; tapping the head icon in the first result only records an
        // intent, so the profile is built from the intent taken from the shadow application.
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_friends_et)).setText(host);
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.refresh_lv)).getRefreshableView();
        waitForScreen("search result", () -> row(found, 0) != null);
        row(found, 0).findViewById(R.id.icon_user_head).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        FriendsUserInfoActivity profile = Robolectric.buildActivity(FriendsUserInfoActivity.class, open).setup().get();
        // The profile's notice and video list is the root view inside the pull-to-zoom container.
        ListView list = (ListView) ((PullToZoomListViewEx) profile.findViewById(R.id.pull_to_zoom_view)).getPullRootView();
        waitForScreen("2 notices and a page of videos", () -> rows(list) == 22);
        assertEquals("ID:" + host, text(profile, R.id.mine_id_tv));
        // Selecting the last item scrolls to the end and loads the next page: 23 rows are the 2
        // notices and all 21 videos.
        list.setSelection(list.getCount() - 1);
        waitForScreen("the second page of videos", () -> rows(list) == 23);
        // that was the last page: the end of the list asks for no further one
        list.setSelection(list.getCount() - 1);
        // Advancing the main looper a second gives any further page request time to be sent and
        // logged; a logged request for start=21 would mean the profile asked past the last video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(log().lines().anyMatch(l -> l.contains("/uservideolist?") && l.contains("name=" + host + "&") && l.contains("start=21&")));

        // The operation icon follows the host: the toast confirms it on screen, and followed=1
        // confirms it on the server as me sees it.
        profile.findViewById(R.id.operation_action_iv).performClick();
        waitForScreen("follow", () -> app.getString(R.string.msg_follow_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, userInfo(host).getInt("followed"));

        remark(profile, "Boss");
        assertEquals("Boss", text(profile, R.id.mine_user_remarks_tv));
        waitForScreen("remark stored", () -> "Boss".equals(userInfo(host).optString("remarks")));
        // an emptied remark removes it
        remark(profile, "");
        // Once the remark is cleared, the set-remarks label shows its default text again and the
        // remark line is hidden.
        assertEquals("设置备注", text(profile, R.id.mine_set_remarks_tv));
        assertEquals(View.GONE, profile.findViewById(R.id.mine_user_remarks_tv).getVisibility());
        waitForScreen("remark removed", () -> userInfo(host).optString("remarks").isEmpty());

        // The portrait tap must start ImageShowerActivity with the host's logourl from userInfo
        // passed through unchanged.
        profile.findViewById(R.id.mine_portrait_iv).performClick();
        Intent portrait = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageShowerActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals(userInfo(host).getString("logourl"), portrait.getStringExtra("extra_key_user_portrait_url"));
        // the host has no portrait: the screen shows the default one; a tap closes it
        ImageShowerActivity shower = Robolectric.buildActivity(ImageShowerActivity.class, portrait).setup().get();
        ImageView image = shower.findViewById(R.id.image_shower_iv);
        // getCreatedFromResId tells which resource the shown drawable was made from, here the
        // default portrait.
        assertEquals(R.drawable.somebody, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertTrue(shower.isFinishing());
    }

    @Test
    public void noticeDetailFromProfileCountsDownSubscribesFollowsAndShares() throws Exception {
        String host = register("secret2");
        String sid = session(host, "secret2");
        // 9030 seconds ahead, since 2*3600 + 1800 + 30 = 9030.
        notice(sid, "coming soon", 2 * 3600 + 1800 + 30);
        // The profile is opened directly by user id rather than through search.
        FriendsUserInfoActivity profile = Robolectric.buildActivity(FriendsUserInfoActivity.class,
                new Intent(app, FriendsUserInfoActivity.class).putExtra("extra_user_id", host)).setup().get();
        ListView list = (ListView) ((PullToZoomListViewEx) profile.findViewById(R.id.pull_to_zoom_view)).getPullRootView();
        waitForScreen("the notice", () -> rows(list) == 1);
        // Scrolls past the list's header views to the first data row so that the notice row gets
        // laid out.
        list.setSelection(list.getHeaderViewsCount());
        waitForScreen("the notice row", () -> row(list, 0) != null);
        row(list, 0).findViewById(R.id.live_notice_thumb_iv).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The notice id travels in the intent and is needed by noticeInfo below.
        String nid = open.getStringExtra("extra_live_notice_id");

        LiveNoticeDetailActivity detail = Robolectric.buildActivity(LiveNoticeDetailActivity.class, open).setup().get();
        waitForScreen("the notice", () -> "coming soon".equals(text(detail, R.id.live_notice_title_tv)));
        // The follow box stays disabled until the host's info arrives, so this waits for the host
        // as well as for the notice.
        waitForScreen("its host", () -> detail.findViewById(R.id.follow_cb).isEnabled());
        String countdown = text(detail, R.id.live_notice_countdown_tv);
        // 2 h 30 min 30 s ahead at creation, shown within the next ten minutes; a minute later, one minute less
        assertTrue(countdown, countdown.matches("2小时(2\\d|30)分钟"));
        // The text before the minutes is three characters long, so characters 3 and 4 are the
        // two-digit minutes. For example, 29 read here must become 28 after the looper idles 60 s.
        int minutes = Integer.parseInt(countdown.substring(3, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("2小时" + (minutes - 1) + "分钟", text(detail, R.id.live_notice_countdown_tv));

        detail.findViewById(R.id.live_notice_subscribe_cb).performClick();
        waitForScreen("subscribed", () -> app.getString(R.string.subscribed).equals(text(detail, R.id.live_notice_subscribe_cb)));
        // subscribe is the notice's state for me; after unsubscribing, the test checks the
        // notice's subscribe_count, which must be back at 0.
        assertEquals(1, noticeInfo(nid).getInt("subscribe"));
        // tapping again takes the subscription back
        detail.findViewById(R.id.live_notice_subscribe_cb).performClick();
        waitForScreen("unsubscribed", () -> app.getString(R.string.subscribe).equals(text(detail, R.id.live_notice_subscribe_cb)));
        assertEquals(0, noticeInfo(nid).getInt("subscribe_count"));

        detail.findViewById(R.id.follow_cb).performClick();
        waitForScreen("followed", () -> app.getString(R.string.followed).equals(text(detail, R.id.follow_cb)));
        assertEquals(1, userInfo(host).getInt("followed"));

        // the notice has no cover picture
        detail.findViewById(R.id.live_notice_share_btn).performClick();
        pickSheetItem(R.id.menu_share_weixin);
        waitForScreen("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // ShareManager.getShared() holds the shares made so far, and the newest is last.
        ShareManager.Shared shared = ShareManager.getShared().get(ShareManager.getShared().size() - 1);
        assertEquals("weixin", shared.platform);
        assertEquals("coming soon", shared.content.getTitle());
    }

    @Test
    public void weiboFriendsAfterBindingWeiboAreFollowed() throws Exception {
        // Gives the device an ANDROID_ID built from me's name before the import screens open.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + me);
        // Each of three new users binds a sina account through userauthbind with a token built
        // from their own name, so that the import finds them.
        for (int i = 0; i < 3; i++) {
            String friend = register("secret2");
            api("/appgw/userauthbind", "sessionid", session(friend, "secret2"), "type", "sina",
                    "token", "wb" + friend);
        }
        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        // The Weibo button on the search screen starts the import screen; its intent is read from
        // the search activity's shadow.
        search.findViewById(R.id.weibo_friends).performClick();
        ImportContactsFriendActivity screen = Robolectric.buildActivity(ImportContactsFriendActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // no Weibo account bound yet: the screen offers to import it
        View importButton = screen.findViewById(R.id.import_button);
        waitForScreen("the import offer", () -> importButton.getVisibility() == View.VISIBLE);
        // Before the import, me's auth bindings hold no sina entry.
        assertFalse(userInfo(me).getJSONArray("auth").toString().contains("sina"));

        importButton.performClick();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.investlist_prl)).getRefreshableView();
        // A row 3 means at least four rows: row 0, which holds the follow-all item tapped below,
        // and the three friends.
        waitForScreen("the Weibo friends", () -> row(list, 3) != null);
        assertTrue(userInfo(me).getJSONArray("auth").toString().contains("sina"));

        // Following one friend removes that friend's row, so the count drops by exactly one while
        // row 1, now another friend, stays visible.
        int before = rows(list);
        row(list, 1).findViewById(R.id.button_phone).performClick();
        waitForScreen("one followed", () -> rows(list) == before - 1);
        assertEquals(app.getString(R.string.msg_follow_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, userInfo(me).getInt("follow_count"));
        assertEquals(View.VISIBLE, row(list, 1).getVisibility());
        // The item on row 0 follows the remaining friends; the wait accepts 3 or more because it
        // counts all of me's follows.
        row(list, 0).findViewById(R.id.layout_akey_item).performClick();
        waitForScreen("all followed", () -> userInfo(me).getInt("follow_count") >= 3);
    }

    @Test
    public void phoneContactsAreUploadedFollowedAndInvited() throws Exception {
        // Same per-user ANDROID_ID as in the Weibo test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + me);
        String alice = register("secret2");
        String bob = register("secret2");
        String dave = register("secret2");
        // me follows Dave before the import, so Dave belongs in the followed section rather than
        // the registered one.
        api("/appgw/userfollowaction", "sessionid", session(me, "secret1"), "name", dave, "action", "follow");
        // 15 rows of name and number: Alice (her number split by a space), Bob, Carol (with
        // dashes), me, ten unregistered numbers 13000002014 to 13000002023, and Dave.
        DeviceContacts.rows = new String[15][];
        DeviceContacts.rows[0] = new String[]{"张阿丽", alice.substring(0, 3) + " " + alice.substring(3)};
        DeviceContacts.rows[1] = new String[]{"Bob", bob};
        DeviceContacts.rows[2] = new String[]{"Carol", "130-0000-1234"};
        DeviceContacts.rows[3] = new String[]{"Me", me};
        for (int i = 4; i < 14; i++) {
            DeviceContacts.rows[i] = new String[]{"路人" + i, "130000020" + (10 + i)};
        }
        DeviceContacts.rows[14] = new String[]{"Dave", dave};
        // Registers DeviceContacts under the contacts authority, so the screen's contacts query is
        // answered from rows.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);

        SearchUserListActivity search = Robolectric.buildActivity(SearchUserListActivity.class).setup().get();
        search.findViewById(R.id.contacts_friends).performClick();
        ImportContactsFriendActivity screen = Robolectric.buildActivity(ImportContactsFriendActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.contact_lv)).getRefreshableView();
        // header, Alice, Bob, invite header, Carol and 10 others, followed header, Dave; my own number is not listed
        waitForScreen("the contacts", () -> rows(list) == 17);
        // Row 4 is the first unregistered contact, after the header, Alice, Bob and the invite
        // header.
        assertEquals("Carol", text(row(list, 4), R.id.real_name_tv));
        // scrolled down and back, rows are reused for the other kind and show only that kind's parts
        int headers = list.getHeaderViewsCount();
        // Scrolls 40 pixels at a time to the end and back to the top, checking after each step
        // that reused row views show only their own kind's parts.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(40);
            rowsShowTheirOwnKind(list);
        }
        // At the end, the first visible position lies past both registered rows, so those rows did
        // scroll out and their views were reused.
        assertTrue(list.getFirstVisiblePosition() > headers + 2);
        // Row 14 is 路人13, because rows 5 to 14 hold 路人4 to 路人13.
        assertEquals("路人13", text(row(list, 14), R.id.real_name_tv));
        while (list.getFirstVisiblePosition() > 0) {
            list.scrollListBy(-40);
            rowsShowTheirOwnKind(list);
        }
        assertEquals("张阿丽", text(row(list, 1), R.id.real_name_tv));
        // Registered contacts show no invite button area.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.button_layout).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.button_layout).getVisibility());

        // Following Alice removes her row (17 to 16), and Bob moves up to row 1.
        row(list, 1).findViewById(R.id.button_phone).performClick();
        waitForScreen("Alice followed", () -> rows(list) == 16);
        assertEquals(View.VISIBLE, row(list, 1).getVisibility());
        assertEquals("Bob", text(row(list, 1), R.id.real_name_tv));
        row(list, 1).findViewById(R.id.button_phone).performClick();
        // Following Bob removes his row and the now-empty registered header (16 to 14). me's
        // follows reach 3 (Dave, Alice, Bob), and the invite header becomes row 0.
        waitForScreen("Bob followed", () -> rows(list) == 14);
        assertEquals(3, userInfo(me).getInt("follow_count"));
        assertEquals(app.getString(R.string.contact_friend_invite), text(row(list, 0), R.id.tv_status));

        // Row 1 is now Carol: her invite opens an SMS to her number with the dashes removed, and
        // the body starts with a mention of her name.
        row(list, 1).findViewById(R.id.button_layout).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13000001234", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("@Carol"));
    }

    /** Shown rows 1-2 (registered) have no followed mark; 4-14 (contacts) no nickname or follow button; 16 (followed) no follow button. */
    private static void rowsShowTheirOwnKind(ListView list) {
        // Positions include the list's header views, so subtracting getHeaderViewsCount gives the
        // adapter row the javadoc counts; getChildAt takes an index among visible children, hence
        // the offset from the first visible position.
        for (int p = list.getFirstVisiblePosition(); p <= list.getLastVisiblePosition(); p++) {
            int row = p - list.getHeaderViewsCount();
            View v = list.getChildAt(p - list.getFirstVisiblePosition());
            if (row == 1 || row == 2) {
                assertEquals(View.GONE, v.findViewById(R.id.user_logo).getVisibility());
            } else if (row >= 4 && row <= 16 && row != 15) {
                assertEquals(View.GONE, v.findViewById(R.id.button_phone).getVisibility());
            }
            // getCompoundDrawables returns left, top, right and bottom, so index 2 is the drawable
            // to the right of the signature text.
            if (row >= 4 && row <= 14) {
                assertEquals("", text(v, R.id.signature_tv));
                assertNull(((TextView) v.findViewById(R.id.signature_tv)).getCompoundDrawables()[2]);
            }
        }
    }

    /** The phone's contacts, as the device's contacts provider holds them. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so the test can fill it before Robolectric creates the provider. query returns
         * every row whatever the uri, selection or sort, so each row needs one value per projected
         * column, in projection order.
         */
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * onCreate returning true reports the provider as loaded; the write operations change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Opens RemarkActivity from the intent the profile started for a result, submits the text,
     * then hands the result code and intent back with receiveResult, because Robolectric does not
     * deliver activity results by itself.
     */
    private void remark(FriendsUserInfoActivity profile, String text) {
        profile.findViewById(R.id.mine_set_remarks_tv).performClick();
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, request).setup().get();
        ((EditText) remark.findViewById(R.id.remark_remarks_et)).setText(text);
        remark.findViewById(R.id.btn_submit).performClick();
        assertTrue(remark.isFinishing());
        shadowOf(profile).receiveResult(request, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
    }

    private static void notice(String sid, String title, int inSeconds) throws Exception {
        // Formats the start time in the default time zone as yyyy-MM-dd HH:mm:ss; the milliseconds
        // are computed as a long.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + inSeconds * 1000L));
        api("/appgw/livenoticeadd", "sessionid", sid, "title", title, "live_start_time", start);
    }

    private JSONObject userInfo(String name) throws Exception {
        // Uses the session stored for the signed-in user, so followed and remarks are relative to
        // me.
        return api("/appgw/userinfo", "sessionid", Preferences.getInstance(app).getSessionId(), "name", name)
                .getJSONObject("retinfo");
    }

    private JSONObject noticeInfo(String nid) throws Exception {
        return api("/appgw/livenoticeinfo", "sessionid", Preferences.getInstance(app).getSessionId(),
                "noticeid", nid).getJSONObject("retinfo");
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view so that any id in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
