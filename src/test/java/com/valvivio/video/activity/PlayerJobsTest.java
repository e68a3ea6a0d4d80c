/*
 * Plays recordings and lives in PlayerActivity under Robolectric against StandIn's HTTP API at
 * HOST:PORT and its socket.io live room at PORT + 1. The tests check the screen, the server's
 * records and what other room clients receive. setUp registers an owner, keeps the owner's session
 * for creating videos and acting as host, and signs the app in as a second user, the viewer.
 * Screens are built through controller(), which records each controller for tearDown. join() opens
 * extra room clients that log each event as its name, a space and its payload; has() and last()
 * search that log. until() polls a Check through StandIn.waitFor, and idle() moves the main
 * looper's clock.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.easemob.util.PathUtil;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.socket.SocketUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import tv.danmaku.ijk.media.widget.VideoView;

/** Job 15: watching a recording or a live (PlayerActivity) against the stand-in and its live room. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Password shared by every user these tests register.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Every screen opened, so that tearDown can back out of those a test left open.
     */
    private final List<ActivityController<PlayerActivity>> screens = new ArrayList<>();
    /**
     * Room clients opened by join(), closed in tearDown.
     */
    private final List<Socket> sockets = new ArrayList<>();
    private Application app;
    private String viewer;
    private String owner;
    /**
     * Owner's session id, used to create videos and to act as host in the room.
     */
    private String ownerSid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
        owner = StandIn.register(PASSWORD);
        ownerSid = StandIn.session(owner, PASSWORD);
        viewer = StandIn.register(PASSWORD);
        // Only the viewer is signed in within the app; the owner acts only through the API and
        // join().
        StandIn.signIn(app, viewer, PASSWORD);
    }

    /** Leaves the screens still open, as the user would: the live-room socket is an app-wide singleton. */
    @After
    public void tearDown() {
        // Closes the extra room clients first, then backs out of each screen; a controller that
        // leave() already destroyed in the test is skipped so its lifecycle is not driven twice.
        for (Socket s : sockets) {
            s.close();
        }
        for (ActivityController<PlayerActivity> c : screens) {
            if (!c.get().isDestroyed()) {
                leave(c);
            }
        }
    }

    @Test
    public void recordingPlaysWithControlsAndLearningProgress() throws Exception {
        // 1,250,000 zero bytes merged into a recording; the player then reports a 10000 ms
        // duration and the title and address given at merge.
        String vid = recording(1250000);
        PlayerActivity a = open(vid);
        VideoView video = a.findViewById(R.id.player_surface_view);
        until("recording plays", video::isPlaying);
        assertEquals(10000, video.getDuration());
        assertEquals("crossing", text(a, R.id.player_title_tv));
        assertEquals("north gate", text(a, R.id.player_location_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_bottom_seekbar_re).getVisibility());
        // Progress is the viewer's learning progress from learnvideolist: 50 while playing, 100
        // once played to the end.
        until("learning progress 50", () -> progress(vid) == 50);

        // The pause button toggles: the first click pauses and the second resumes.
        a.findViewById(R.id.player_bottom_pause_btn).performClick();
        assertFalse(video.isPlaying());
        a.findViewById(R.id.player_bottom_pause_btn).performClick();
        assertTrue(video.isPlaying());
        // Advancing the main looper 10 s, the reported duration, plays the recording to its end,
        // which shows the completion toast.
        idle(10000);
        assertEquals(a.getString(R.string.msg_play_complete), ShadowToast.getTextOfLatestToast());
        until("learning progress 100", () -> progress(vid) == 100);
    }

    @Test
    public void liveCommentsReachBothSidesAndNewestStaysInView() throws Exception {
        String vid = live("road works", "0");
        List<String> ownerGot = new CopyOnWriteArrayList<>();
        // The owner joins as host before the viewer's screen opens, so every room event the viewer
        // causes lands in ownerGot.
        Socket host = join(ownerSid, vid, ownerGot);
        PlayerActivity a = open(vid);
        VideoView video = a.findViewById(R.id.player_surface_view);
        until("live plays", video::isPlaying);
        // A live has no pause button.
        assertEquals(View.GONE, a.findViewById(R.id.player_bottom_pause_btn).getVisibility());
        until("host sees the viewer join", () -> has(ownerGot, "userJoin", viewer));

        a.findViewById(R.id.player_bottom_comment_btn).performClick();
        XhsEmoticonsKeyBoardBar bar = a.findViewById(R.id.kv_bar);
        // Row 0 of the keyboard bar holds its controls by index: the test types into child 1,
        // sends with child 4, switches to voice with child 0 and holds child 2 to talk.
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        ((EditText) row.getChildAt(1)).setText("slow traffic");
        row.getChildAt(4).performClick();
        until("host receives the comment", () -> has(ownerGot, "newComment", "slow traffic"));
        assertFalse(bar.isShown());

        // shown() counts only rows inside the list's bounds, so finding note 10 means the newest
        // comment was scrolled into view.
        for (int i = 1; i <= 10; i++) {
            host.emit("comment", new JSONObject().put("content", "note " + i).put("type", "txt").toString());
        }
        until("newest comment in view", () -> shown(a.findViewById(R.id.video_comment_lv)).contains("note 10"));

        // An audio comment carries its file as Base64 starting with the AMR header, and the app
        // stores it under the voice path by its content name.
        host.emit("comment", new JSONObject().put("content", "v1.amr").put("type", "audio").put("length", 2)
                .put("file", Base64.getEncoder().encodeToString("#!AMR\n||||".getBytes())).toString());
        File voice = new File(PathUtil.getInstance().getVoicePath(), "v1.amr");
        until("voice comment downloaded", voice::isFile);

        // After switching to voice input, holding the talk view for 2100 ms of looper time records
        // a comment whose length the host receives as 2 seconds.
        View talk = row.getChildAt(2);
        row.getChildAt(0).performClick();
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        idle(2100);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        until("host receives the voice comment", () -> has(ownerGot, "newComment", "\"length\":2"));
        // The host's last newComment carries a url path on the HTTP server whose bytes must start
        // with the AMR header; ISO_8859_1 maps each byte to one char, so the binary content
        // decodes without loss.
        String url = last(ownerGot, "newComment").getString("url");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIn.HOST + ":" + StandIn.PORT + url).openConnection();
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("#!AMR"));
    }

    @Test
    public void secondViewerJoinsAndLeavesAndHisInfoDialogReports() throws Exception {
        String vid = live("junction", "0");
        PlayerActivity a = open(vid);
        RecyclerView watchers = a.findViewById(R.id.watching_user_rv);
        // The server must list the viewer in the room before the screen's watcher list is checked.
        until("viewer in the room", () -> watching(vid).contains(viewer));
        until("viewer shown", () -> watchers.getAdapter().getItemCount() == 1);
        String second = StandIn.register(PASSWORD);
        // A second user joins through a bare room client; the screen's watcher list and count
        // label must rise to 2.
        Socket other = join(StandIn.session(second, PASSWORD), vid, new CopyOnWriteArrayList<>());
        until("second viewer shown", () -> watchers.getAdapter().getItemCount() == 2);
        assertTrue(text(a, R.id.player_watch_info_count_tv).endsWith("在线 2"));

        // Waits until the recycler has laid out both rows before child 1 is read.
        StandIn.waitForScreen("second viewer's row", () -> watchers.getChildCount() == 2);
        assertEquals(second, ((TextView) watchers.getChildAt(1).findViewById(R.id.watching_user_name_tv)).getText().toString());
        watchers.getChildAt(1).performClick();
        until("info dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.live_user_info_ll);
        assertEquals(second, ((TextView) info.getRootView().findViewById(R.id.mine_id_tv)).getText().toString());
        info.getRootView().findViewById(R.id.live_user_send_message).performClick();
        XhsEmoticonsKeyBoardBar bar = a.findViewById(R.id.kv_bar);
        // Send message prefills the comment box with "@u", the second viewer's name from index 7
        // on, and a colon.
        assertEquals("@u" + second.substring(7) + ":",
                ((EditText) ((ViewGroup) bar.getChildAt(0)).getChildAt(1)).getText().toString());

        // Reopens the info dialog to report the second viewer; the report dialog's positive button
        // sends the first reason from report_reason.
        watchers.getChildAt(1).performClick();
        until("info dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.live_report_btn).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("report sent", () -> a.getString(R.string.msg_report_video_success).equals(ShadowToast.getTextOfLatestToast()));
        String reason = a.getResources().getStringArray(R.array.report_reason)[0];
        // One videoinform log line must hold this video and the reason URL-encoded as UTF-8.
        assertTrue(logged("/appgw/videoinform?", "vid=" + vid, "description=" + URLEncoder.encode(reason, "UTF-8")));

        // Tapping the count shows the watcher name list with both viewers.
        a.findViewById(R.id.player_watch_info_count_tv).performClick();
        ListView names = a.findViewById(R.id.watch_user_lv);
        until("watcher names", () -> names.getVisibility() == View.VISIBLE && names.getCount() == 2);

        // Closing the second client leaves the room: the row, the count label and the server's
        // list all drop back to the viewer alone.
        other.close();
        until("second viewer gone", () -> watchers.getAdapter().getItemCount() == 1);
        assertTrue(text(a, R.id.player_watch_info_count_tv).endsWith("在线 1"));
        assertFalse(watching(vid).contains(second));
    }

    @Test
    public void likesGoOutOverTheSocketAndTheRestOnStop() throws Exception {
        String vid = live("bridge", "0");
        List<String> ownerGot = new CopyOnWriteArrayList<>();
        join(ownerSid, vid, ownerGot);
        ActivityController<PlayerActivity> c = controller(vid);
        View video = c.get().findViewById(R.id.player_surface_view);
        until("viewer joined", () -> has(ownerGot, "userJoin", viewer));
        // Each touch-down on the video is one like; the first three reach the host over the socket
        // as a count of 3, and the server stores 3.
        for (int i = 0; i < 3; i++) {
            video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        }
        until("host sees 3 likes", () -> has(ownerGot, "like", "\"count\":3"));
        assertEquals(3, likes(vid));
        // Two more likes are sent when the screen stops, bringing the server to 5.
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        c.pause().stop();
        until("likes sent on stop", () -> likes(vid) == 5);
        // After restart and resume, one more like goes out on leaving; waiting for at least 6 and
        // then asserting exactly 6 fails if any like is counted twice.
        c.restart().resume();
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        leave(c);
        until("the new like sent on leaving", () -> likes(vid) >= 6);
        assertEquals(6, likes(vid));
    }

    @Test
    public void followTheHost() throws Exception {
        String vid = live("tunnel", "0");
        PlayerActivity a = open(vid);
        // The follow label appears once the host's info has loaded and hides after a successful
        // follow.
        View follow = a.findViewById(R.id.player_user_follow_tv);
        until("follow label", () -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        until("followed", () -> follow.getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.msg_follow_success), ShadowToast.getTextOfLatestToast());
        JSONObject host = StandIn.api("/appgw/userinfo", "sessionid", Preferences.getInstance(app).getSessionId(),
                "name", owner).getJSONObject("retinfo");
        assertEquals(1, host.getInt("followed"));

        // A fresh screen for the same live keeps the label hidden, as the loaded info now shows
        // the viewer following the host.
        PlayerActivity again = open(vid);
        until("info loaded", () -> "tunnel".equals(text(again, R.id.player_title_tv)));
        assertEquals(View.GONE, again.findViewById(R.id.player_user_follow_tv).getVisibility());
    }

    @Test
    public void titleTopicAndStatusUpdatesThenLiveEnds() throws Exception {
        String vid = live("ring road", "0");
        PlayerActivity a = open(vid);
        VideoView video = a.findViewById(R.id.player_surface_view);
        until("live plays", video::isPlaying);
        until("joined", () -> watching(vid).contains(viewer));
        // Title, topic and status changes made through the API reach the open screen: topic 36
        // shows the category text asserted below, and status 2 shows the sharing toast.
        StandIn.api("/appgw/videosettitle", "sessionid", ownerSid, "vid", vid, "title", "ring road closed");
        until("title", () -> "ring road closed".equals(text(a, R.id.player_title_tv)));
        StandIn.api("/appgw/videosettopic", "sessionid", ownerSid, "vid", vid, "topic_id", "36");
        until("topic", () -> "交通事故".equals(text(a, R.id.player_category_tv)));
        StandIn.api("/appgw/liveupdatestatus", "vid", vid, "status", "2");
        until("sharing", () -> a.getString(R.string.msg_live_is_sharing).equals(ShadowToast.getTextOfLatestToast()));

        // Stopping the live stops playback, shows the end toast and removes the viewer from the
        // room.
        StandIn.api("/appgw/livestop", "sessionid", ownerSid, "vid", vid);
        until("live ended", () -> a.getString(R.string.tip_live_end_recommend_to_square).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(video.isPlaying());
        until("left the room", () -> !watching(vid).contains(viewer));
    }

    /** A chat connection lost while offline is made again, in the same room, when the network returns. */
    @Test
    public void reconnectsWhenTheNetworkReturns() throws Exception {
        String vid = live("overpass", "0");
        List<String> ownerGot = new CopyOnWriteArrayList<>();
        Socket host = join(ownerSid, vid, ownerGot);
        PlayerActivity a = open(vid);
        until("viewer joined", () -> has(ownerGot, "userJoin", viewer));
        // Going offline: the shadow connectivity manager reports no active network, and the
        // connectivity broadcast tells the app, which shows the network error bar.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(cm);
        // The current active network, kept so that it can be restored below.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("network error shown", () -> a.findViewById(R.id.net_error_ll).getVisibility() == View.VISIBLE);

        // Reads the private mSocket of the app's SocketUtils singleton by reflection and
        // disconnects it, so the room connection is lost while offline.
        Field f = SocketUtils.class.getDeclaredField("mSocket");
        f.setAccessible(true);
        ((com.valvivio.video.socket.socketio.Socket) f.get(SocketUtils.getInstance(a))).disconnect();
        until("viewer left", () -> has(ownerGot, "userLeave", viewer));
        // socketTimeOut turning true shows the app noticed the disconnect before the network
        // returns.
        until("the app saw the disconnect", () -> SocketUtils.socketTimeOut);
        // Cleared so that the next wait can match only the rejoin, not the first userJoin.
        ownerGot.clear();
        net.setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network and broadcasting again must make the app rejoin the same room and
        // hide the error bar; a host comment then has to reach the screen.
        until("viewer back", () -> has(ownerGot, "userJoin", viewer));
        assertEquals(View.GONE, a.findViewById(R.id.net_error_ll).getVisibility());
        host.emit("comment", new JSONObject().put("content", "welcome back").put("type", "txt").toString());
        until("comment after reconnect", () -> shown(a.findViewById(R.id.video_comment_lv)).contains("welcome back"));
    }

    /** A missing video closes on OK; a refused one only tells why, and socket errors then find no room to rejoin. */
    @Test
    public void videoMissingOrNotAllowed() throws Exception {
        // An unknown video id shows a dialog whose OK button closes the screen.
        PlayerActivity missing = open("novideo");
        until("missing dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("missing video closed", missing::isFinishing);

        PlayerActivity refused = open(live("private", "2"));
        until("refusal told", () -> "E_VIDEO_PERM".equals(ShadowToast.getTextOfLatestToast()));
        // A connect error reported to the refused screen must not close it once the looper has
        // run.
        refused.onConnectError("call relay unreachable");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isFinishing());
    }

    // ---- helpers ----

    private PlayerActivity open(String vid) {
        // Returns only the activity; the controller is still kept in screens for tearDown.
        return controller(vid).get();
    }

    private ActivityController<PlayerActivity> controller(String vid) {
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // shown before the panel fix below.
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("extra_video_id", vid)).setup();
        // Robolectric's ViewAnimator shadow does not wrap the index that addView(view, 0) moves to 1:
        // show the operation panel, as ViewAnimator does on a device.
        ((ViewFlipper) c.get().findViewById(R.id.viewFlipper)).setDisplayedChild(0);
        screens.add(c);
        return c;
    }

    /** Back out of the screen. */
    private static void leave(ActivityController<PlayerActivity> c) {
        // finish() comes first, so isFinishing() is true while pause, stop and destroy run, as
        // when the user backs out.
        c.get().finish();
        c.pause().stop().destroy();
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Lets checks call StandIn.api, which throws checked exceptions; any exception is rethrown
     * unchecked instead of being read as false.
     */
    private static void until(String what, Check check) {
        StandIn.waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due, including the
        // screen's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MotionEvent touch(int action) {
        // A single-pointer event at (10, 10) with no meta state, stamped with the current uptime
        // for both its down time and event time.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts the list shows on screen. */
    private static String shown(ViewGroup list) {
        // Idles 50 ms first so pending layout and scrolling finish; then only children overlapping
        // 0..height count, which leaves out rows scrolled off.
        idle(50);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.getBottom() > 0 && item.getTop() < list.getHeight()) {
                b.append(((TextView) item.findViewById(R.id.comment_content_tv)).getText()).append('\n');
            }
        }
        return b.toString();
    }

    private static boolean has(List<String> got, String event, String text) {
        for (String s : got) {
            // The entry must start with the event name plus a space, so an event whose name merely
            // prefixes another's does not match.
            if (s.startsWith(event + " ") && s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the payload of the latest entry for the event; at least one such entry must exist,
     * since found stays null otherwise.
     */
    private static JSONObject last(List<String> got, String event) throws Exception {
        String found = null;
        for (String s : got) {
            if (s.startsWith(event + " ")) {
                found = s.substring(event.length() + 1);
            }
        }
        return new JSONObject(found);
    }

    /** Another client of the live room (the host or a second viewer), recording what it receives. */
    private Socket join(String sid, String vid, List<String> got) throws Exception {
        IO.Options o = new IO.Options();
        // forceNew gives this client its own connection instead of a shared manager, no
        // reconnection means close() ends it for good, and websocket only skips polling.
        o.forceNew = true;
        o.reconnection = false;
        o.transports = new String[]{"websocket"};
        Socket s = IO.socket("http://" + StandIn.HOST + ":" + (StandIn.PORT + 1), o);
        for (String e : new String[]{"newComment", "userJoin", "userLeave", "like"}) {
            // Each listener logs the event name, a space and its first argument as text.
            s.on(e, args -> got.add(e + " " + args[0]));
        }
        s.connect();
        // The join payload names the session and the video; socket.io's client buffers emits made
        // before the connection opens.
        s.emit("join", new JSONObject().put("sid", sid).put("vid", vid).toString());
        sockets.add(s);
        return s;
    }

    /** Whether the stand-in logged a request line holding all the parts. */
    private static boolean logged(String... parts) {
        // True when any single log line contains every part.
        return StandIn.log().lines().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains));
    }

    /** The watchers the stand-in has in the video's room. */
    private static String watching(String vid) throws Exception {
        // The whole reply as text, so callers can search it for a user name.
        return StandIn.api("/appgw/watchuserlist", "vid", vid).toString();
    }

    private int likes(String vid) throws Exception {
        // Scans the owner's first 50 videos; returns -1 when the video is not among them, which
        // keeps until() waiting.
        JSONArray list = StandIn.api("/appgw/uservideolist", "name", owner, "start", "0", "count", "50")
                .getJSONObject("retinfo").getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            if (vid.equals(list.getJSONObject(i).getString("vid"))) {
                return list.getJSONObject(i).getInt("like_count");
            }
        }
        return -1;
    }

    private int progress(String vid) throws Exception {
        // The same scan over the signed-in viewer's learning list, returning its progress.
        JSONArray list = StandIn.api("/appgw/learnvideolist", "sessionid", Preferences.getInstance(app).getSessionId(),
                "start", "0", "count", "50").getJSONObject("retinfo").getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            if (vid.equals(list.getJSONObject(i).getString("vid"))) {
                return list.getJSONObject(i).getInt("progress");
            }
        }
        return -1;
    }

    private String live(String title, String permission) throws Exception {
        // liveprepare hands out the vid, and livestart opens the live with the title and
        // permission: tests pass "0" for a live the viewer may watch and "2" for one the viewer is
        // refused.
        String vid = StandIn.api("/appgw/liveprepare", "sessionid", ownerSid).getJSONObject("retinfo").getString("vid");
        StandIn.api("/appgw/livestart", "sessionid", ownerSid, "vid", vid, "title", title, "permission", permission);
        return vid;
    }

    /** An offline clip of size bytes, uploaded as one segment and merged as OfflineUploadThread does. */
    private String recording(int size) throws Exception {
        // name and boundary carry nanoTime so repeated calls do not collide; the segment is sent
        // as name + ".0" with the data's MD5 in the query.
        byte[] data = new byte[size];
        String name = "clip" + System.nanoTime() + ".mp4", md5 = md5(data), boundary = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StandIn.HOST + ":" + StandIn.PORT
                + "/webgw/upload/uploadsegment?filename=" + name + ".0&md5sum=" + md5).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            // A hand-written multipart body: one file part header, the raw bytes, then the closing
            // boundary.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + ".0\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The upload reply must contain "ok" before the merge is requested.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ok\""));
        // mergefile joins the listed segment into a video with the title and address the recording
        // test asserts, and returns its vid.
        return StandIn.api("/webgw/upload/mergefile", "session_id", ownerSid, "filename", name, "files", name + ".0",
                "md5sum", md5, "title", "crossing", "address", "north gate").getJSONObject("retinfo").getString("vid");
    }

    private static String md5(byte[] b) throws Exception {
        // BigInteger(1, ...) reads the digest as positive, and %032x pads it to 32 hex digits even
        // when it has leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }
}
