/*
 * Robolectric tests that drive the app's push handling by sending the push service's broadcast
 * actions to the application, then checking the notifications posted and the activities started
 * from them. setUp signs a user in and keeps the shadow of the notification manager. deliver packs
 * a message into an ACTION_MESSAGE broadcast and waits for a notification. tapNotification fires
 * the notification posted with id 0 and takes the activity it started. The tests therefore rely on
 * the receiver posting each message's notification under id 0, and on deliver clearing the earlier
 * ones first.
 */
package com.valvivio.video.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.FriendsUserInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 33: push messages through BdPushMessageReceiver, registered in the manifest for the push service's actions. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
        StandIn.signIn(app, "13800000001", StandIn.SEED_PASSWORD);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow records posted notifications, so the tests can count them and look one up by
        // its id.
        notifications = shadowOf(manager);
    }

    /** What the push service broadcasts for a pass-through message. */
    private void deliver(String title, String description, JSONObject custom) throws Exception {
        // custom goes in as a nested JSON object inside the message string; no separate
        // EXTRA_CUSTOM_CONTENT extra is sent, so the receiver must read custom_content out of the
        // message itself.
        JSONObject message = new JSONObject().put("title", title).put("description", description)
                .put("custom_content", custom);
        // Cancelling first makes the wait below see only this message's notification, and leaves
        // no earlier one behind under id 0.
        manager.cancelAll();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message.toString()));
        // The broadcast is handled after sendBroadcast returns, so the check waits until at least
        // one notification exists instead of reading at once.
        StandIn.waitFor("notification " + title, () -> notifications.size() > 0);
    }

    /** Taps the posted notification and returns the screen it starts. */
    private Intent tapNotification() throws Exception {
        Notification n = notifications.getNotification(0);
        // Firing the content PendingIntent under Robolectric records the activity start on the
        // shadow application; getNextStartedActivity also removes it from that queue, so each tap
        // sees only its own start.
        n.contentIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void bindRegistersDeviceAndMessageOpensProfile() throws Exception {
        // A fresh channel per run keeps the log search from matching a line left by an earlier
        // bind.
        String channel = "ch" + System.nanoTime();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, "app1").putExtra(PushMessageReceiver.EXTRA_USER_ID, "push1")
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channel));
        // The bind counts as done only once a deviceonline request carrying this channel appears
        // in the log with a line ending in "-> ok".
        StandIn.waitFor("deviceonline with " + channel, () -> StandIn.log().lines()
                .anyMatch(l -> l.contains("/appgw/deviceonline?") && l.contains("channel_id=" + channel) && l.endsWith("-> ok")));
        assertEquals(channel, BaiduPushHelper.getInstance(app).getChannelID());

        // Type 2 with a name is a follow message; the tap is expected to open that account's
        // profile.
        deliver("新的关注", "李娜 关注了你", new JSONObject().put("type", 2).put("name", "13800000002"));
        Notification n = notifications.getNotification(0);
        assertEquals("新的关注", shadowOf(n).getContentTitle().toString());
        assertEquals("李娜 关注了你", shadowOf(n).getContentText().toString());

        Intent profile = tapNotification();
        assertEquals(FriendsUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The screen is built from the tapped intent, and the profile name appears only after it
        // has loaded, hence the wait on the name view.
        FriendsUserInfoActivity page = Robolectric.buildActivity(FriendsUserInfoActivity.class, profile).setup().get();
        StandIn.waitFor("profile of 13800000002", () -> {
            TextView name = page.findViewById(R.id.mine_user_name_tv);
            return name != null && "李娜".equals(name.getText().toString());
        });
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        // Type 0 carries a video id, which must reach the player as extra_video_id.
        deliver("直播", "", new JSONObject().put("type", 0).put("vid", "v42").put("username", "13800000002"));
        Intent player = tapNotification();
        assertEquals("com.valvivio.video.activity.PlayerActivity", player.getComponent().getClassName());
        assertEquals("v42", player.getStringExtra("extra_video_id"));

        // Here the type is the string "1" rather than a number, so the receiver has to accept both
        // forms.
        deliver("预告", "", new JSONObject().put("type", "1").put("noticeid", "n7"));
        assertEquals("com.valvivio.video.activity.list.LiveNoticeListActivity", tapNotification().getComponent().getClassName());

        deliver("广场", "", new JSONObject().put("type", 3));
        Intent square = tapNotification();
        assertEquals("com.valvivio.video.activity.HomeTabActivity", square.getComponent().getClassName());
        // The default of 0 makes the check fail when the tab extra is missing.
        assertEquals(R.id.tab_square, square.getIntExtra("extra_tab_id", 0));

        // Type 9 is none of the types above and still lands on the home screen.
        deliver("首页", "", new JSONObject().put("type", 9));
        assertEquals("com.valvivio.video.activity.HomeTabActivity", tapNotification().getComponent().getClassName());

        // A notification shown by the push service itself opens the same screen when clicked.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "直播")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, new JSONObject().put("vid", "v43").toString()));
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity returns the same one.
        StandIn.waitFor("clicked notification", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("v43", shadowOf(app).getNextStartedActivity().getStringExtra("extra_video_id"));

        manager.cancelAll();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, "not json"));
        // Idling the main looper runs the queued broadcast, so the null check comes after the
        // malformed message has been handled and is not simply too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(0));
    }
}
