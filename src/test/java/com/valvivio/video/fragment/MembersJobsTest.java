/*
 * Drives the members tab and a sub-group's user list through real activities under Robolectric,
 * with StandIn applied to the application before each test. Accounts are registered and signed in
 * through StandIn, and screens are built from the intents the previous screen started. Rows are
 * found by the id each adapter item reports, and the list is scrolled until the row is drawn.
 * Results are checked on the UI, on started intents, and on lines of StandIn's log. position maps
 * an id to a ListView position, row turns that position into a drawn view or null while scrolling,
 * and click fires the item click for that view; each waitFor retries until row stops returning
 * null.
 */
package com.valvivio.video.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.activity.list.LiveMemberListActivity;
import com.valvivio.video.adapter.RoadMonitorGroupAdapter;
import com.valvivio.video.chat.activity.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Members tab (job 12): road-monitor groups, a sub-group's users, chat, request a live. */
@RunWith(RobolectricTestRunner.class)
public class MembersJobsTest {
    private static final String PASSWORD = "abc123";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with StandIn.use applied to the application.
        StandIn.use(app);
    }

    @Test
    public void membersTabSubGroupChatAndRequestLive() throws Exception {
        String target = StandIn.register(PASSWORD); // registering signs the account in: it is online
        String me = StandIn.register(PASSWORD);
        // Only me is signed in on the device; target stays online from its own registration.
        StandIn.signIn(app, me, PASSWORD);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app, HomeTabActivity.class)).setup().get();
        // Clicking this tab brings up the member_lv list that the wait below polls for.
        home.findViewById(R.id.tab_message).performClick();
        // The condition is polled repeatedly, because row returns null and scrolls the list while
        // the group row is still off screen.
        StandIn.waitFor("members tab", () -> home.findViewById(R.id.member_lv) != null
                && row(list(home, R.id.member_lv), "1000107") != null);
        ListView groups = list(home, R.id.member_lv);
        assertNotNull(row(groups, "13800000001"));
        TextView name = row(groups, "1000107").findViewById(R.id.nickname_tv);
        // The group row shows the title followed by an opening parenthesis; the full text is the
        // assertion message, so a failure shows what was drawn.
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("北区监控组("));
        click(groups, row(groups, "1000107"));
        // Robolectric does not launch the next screen, so the intent is taken from the home
        // activity's shadow and carries the clicked group's id.
        Intent sub = shadowOf(home).getNextStartedActivity();
        assertEquals("1000107", sub.getStringExtra("extra_group_id"));

        // The sub-group screen is built by hand from that intent.
        LiveMemberListActivity group = Robolectric.buildActivity(LiveMemberListActivity.class, sub).setup().get();
        ListView users = list(group, R.id.refresh_lv);
        StandIn.waitFor("sub-group users", () -> row(users, target) != null);
        // target has been online since registration, so its signature field shows the online
        // label.
        assertEquals("在线", ((TextView) row(users, target).findViewById(R.id.signature_tv)).getText().toString());
        requestLive(users, target);
        // Waits for StandIn's log to show a call with status 1 addressed to both users. The next
        // line then checks that the request API call went from me to target and was answered ok.
        StandIn.waitFor("call on the stand-in", () -> logged("CALL status 1 ", " to [" + me + ", " + target + "]"));
        assertTrue(logged("/appgw/publishrequestlive?", "toid=" + target, "fromid=" + me, " -> ok"));

        click(users, row(users, target));
        AtomicReference<Intent> chat = new AtomicReference<>();
        // Other activities may be started before the chat, so each poll drains one started intent
        // and keeps only a ChatActivity one. The intent is held in an AtomicReference, because the
        // lambda can't assign a local variable.
        StandIn.waitFor("chat", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                chat.set(next);
            }
            return chat.get() != null;
        });
        // The chat username is the user id prefixed with "im", while called_userid carries the
        // plain id.
        assertEquals("im" + target, chat.get().getStringExtra("username"));
        assertEquals(target, chat.get().getStringExtra("called_userid"));
    }

    /** Online users come before offline ones; an offline user can't be asked; one's own row opens nothing. */
    @Test
    public void subGroupOrderOfflineRequestAndOwnRow() throws Exception {
        // The offline user is made through API calls only, so the device's own sign-in is not
        // touched.
        String offline = offlineAccount();
        String me = StandIn.register(PASSWORD);
        StandIn.signIn(app, me, PASSWORD);
        // Opens the sub-group screen directly with a group id and title, without going through the
        // home tab.
        LiveMemberListActivity group = Robolectric.buildActivity(LiveMemberListActivity.class,
                new Intent(app, LiveMemberListActivity.class).putExtra("extra_group_id", "1000107")
                        .putExtra("extra_title", "北区监控组")).setup().get();
        ListView users = list(group, R.id.refresh_lv);
        StandIn.waitFor("sub-group users", () -> row(users, offline) != null);
        // me is signed in and therefore online, so it must be listed, and listed before the
        // offline user.
        assertTrue(position(users, me) >= 0 && position(users, me) < position(users, offline));
        assertEquals("离线", ((TextView) row(users, offline).findViewById(R.id.signature_tv)).getText().toString());

        requestLive(users, offline);
        // Asking an offline user shows a refusal toast, and the API log shows the request answered
        // with E_USER_NOT_EXISTS.
        StandIn.waitFor("refusal", () -> "对方不在线".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("/appgw/publishrequestlive?", "toid=" + offline, "fromid=" + me, " -> E_USER_NOT_EXISTS"));

        StandIn.waitFor("own row", () -> row(users, me) != null);
        // The latest dialog is recorded before the click. The unchanged dialog and the absence of
        // a started activity together show that clicking one's own row opened nothing.
        Dialog menu = ShadowDialog.getLatestDialog();
        click(users, row(users, me));
        assertSame("no user info is loaded for a chat", menu, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void requestLive(ListView users, String userId) {
        // A long press opens the context menu as an AlertDialog. The wait lasts until its list has
        // drawn exactly one item, which must be the request-live entry before it is clicked.
        row(users, userId).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StandIn.waitFor("context menu", () -> items.getChildCount() == 1);
        assertEquals("请求直播", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
    }

    private static ListView list(android.app.Activity activity, int id) {
        // The view with this id is a PullToRefreshListView; the inner ListView holds the adapter
        // and the header views.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The list position of the user or group with this id, or -1. */
    private static int position(ListView list, String id) {
        // The adapter is wrapped in a HeaderViewListAdapter, so items are searched in the wrapped
        // adapter and the header count is added back. For example, item 2 with one header is
        // ListView position 3.
        RoadMonitorGroupAdapter adapter = (RoadMonitorGroupAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id.equals(adapter.getItemStringId(i))) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    /** The shown row of the user or group with this id; null while the list scrolls to it. */
    private static View row(ListView list, String id) {
        int pos = position(list, id);
        // An off-screen row is scrolled to with setSelection, and null is returned so that the
        // caller's waitFor retries after layout. A visible row is the child at position minus the
        // first visible position; for example, position 5 with position 3 first gives child 2.
        if (pos >= 0 && (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition())) {
            list.setSelection(pos);
            return null;
        }
        return pos < 0 ? null : list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static void click(ListView list, View row) {
        // Maps the view back to its ListView position, headers included, as performItemClick
        // expects.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Whether a line of the stand-in's log holds all the parts. */
    private static boolean logged(String... parts) {
        // The log is split into lines, and a line matches only if it contains every part, so all
        // the parts of one request must appear on the same line.
        return StandIn.log().lines().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains));
    }

    /** A new account (in the sub-group new accounts join) signed out again, so it is offline. */
    private static String offlineAccount() throws Exception {
        // Registers a phone account the way the app would: send an SMS, verify it with the code
        // StandIn gives for that phone, and register. It then logs out the returned session. The
        // phone number is returned because it serves as the user id that the list rows are matched
        // against.
        String phone = StandIn.newPhone();
        String smsId = StandIn.api("/appgw/smssend", "phone", phone, "type", "0").getJSONObject("retinfo")
                .getString("sms_id");
        StandIn.api("/appgw/smsverify", "sms_id", smsId, "sms_code", StandIn.smsCode(phone), "authtype", "phone");
        String session = StandIn.api("/appgw/userregister", "authtype", "phone", "token", phone,
                "password", PASSWORD, "nickname", "off" + phone.substring(7)).getJSONObject("retinfo").getString("sessionid");
        StandIn.api("/appgw/userlogout", "sessionid", session);
        return phone;
    }
}
