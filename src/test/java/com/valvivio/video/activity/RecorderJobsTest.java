/*
 * Drives the recorder screen end to end under Robolectric against the server reached through
 * StandIn. Each test registers and signs in a fresh phone user, opens the recorder (usually from
 * the home tab), picks a topic and title, goes live, and checks the screen and the server's lists
 * or request log. Static helpers act as the device: device() installs two cameras and a paced
 * microphone, frames() feeds preview frames, and startServices() hands queued service intents to
 * one shared StreamerService. Most checks poll through StandIn.waitFor because the work is
 * asynchronous, and tearDown closes the recorder and the service before the next test.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.miteto.roadmonitor.R;
import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.StreamerService;
import com.telmebex.streamer.manager.CameraManager;
import com.liulishuo.share.ShareManager;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.list.LiveNoticeListActivity;
import com.valvivio.video.activity.list.WatchLiveListActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import tv.danmaku.ijk.media.widget.VideoView;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    private static final String PASSWORD = "123456";
    /**
     * Static so the static helpers can reach it. It is created from the first queued intent and
     * cleared by endService after every test, so one test's service never receives the next test's
     * intents.
     */
    private static ServiceController<StreamerService> service;
    private Application app;
    private String phone;
    /**
     * Set by open(); it stays null when a test never opens the recorder, and tearDown checks for
     * that.
     */
    private ActivityController<RecorderActivity> recorder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.use(app);
        // Cameras and microphone are installed before any activity is built, because the recorder
        // looks for a camera while it is being set up.
        device();
        // register returns the new phone number, which video() later matches against each entry's
        // name field to find this user's videos.
        phone = StandIn.register(PASSWORD);
        StandIn.signIn(app, phone, PASSWORD);
    }

    @After
    public void tearDown() {
        if (recorder != null) {
            // Ends the recorder's lifecycle before the service is torn down.
            recorder.pause().stop().destroy();
        }
        endService();
    }

    @Test
    public void goLiveFromHomeStreamShowCommentsAndStop() throws Exception {
        RecorderActivity a = prepareFromHome();
        topicAndTitle(a, "Bridge inspection");
        start(a);
        // Filtering by topic 231 also proves the live was filed under the topic chosen in
        // topicAndTitle.
        JSONObject live = video("livenowlist", "topicid", "231");
        assertEquals("Bridge inspection", live.getString("title"));
        String vid = live.getString("vid");

        // This is a baseline packet count. Waiting for more than five packets beyond it shows that
        // frames keep flowing, not just one leftover packet.
        int sent = FfmpegNdk.testVideo(0);
        frames(a, "video packets sent", () -> FfmpegNdk.testVideo(0) > sent + 5);

        IO.Options o = new IO.Options();
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        // The viewer uses websockets only and connects to the port after StandIn.PORT; forceNew
        // stops it from reusing an existing connection.
        Socket viewer = IO.socket("http://" + StandIn.HOST + ":" + (StandIn.PORT + 1), o);
        viewer.connect();
        // The viewer is a second, newly registered user, joined to this live by its vid.
        viewer.emit("join", new JSONObject().put("sid", StandIn.session(StandIn.register(PASSWORD), PASSWORD)).put("vid", vid).toString());
        // Formatted with 0 and 1, watch_info_count gives the text the counter shows once one
        // viewer has joined.
        StandIn.waitFor("viewer on the broadcaster's screen", () -> a.getString(R.string.watch_info_count, 0, 1)
                .equals(((TextView) a.findViewById(R.id.player_watch_info_count_tv)).getText().toString()));
        viewer.emit("comment", new JSONObject().put("content", "watch the left lane").put("type", "txt").toString());
        // One comment and a like of count 3 give the 1 and the 3 checked later on the end dialog.
        viewer.emit("like", new JSONObject().put("count", 3).toString());
        StandIn.waitFor("comment on the broadcaster's screen",
                () -> shows(a.findViewById(R.id.video_comment_lv), "watch the left lane"));

        // Taken before stopping, so the same streamer can still be polled after the activity ends
        // the live.
        RtmpStreamer streamer = (RtmpStreamer) field(a, "mStreamer");
        Dialog end = stop(a);
        assertNull(video("livenowlist"));
        // startServices runs inside the poll so any service intents the stop queued are delivered
        // while waiting.
        StandIn.waitFor("streamer stopped", () -> {
            startServices();
            return streamer.hasStopped();
        });
        assertEquals("Bridge inspection", ((TextView) end.findViewById(R.id.lep_title_tv)).getText().toString());
        StandIn.waitFor("likes and comments counted", () -> "3".equals(((TextView) end.findViewById(R.id.ed_like_number_tv))
                .getText().toString()) && "1".equals(((TextView) end.findViewById(R.id.ed_comment_number_tv)).getText().toString()));
        viewer.close();
        // Saving finishes the activity, and the video then stays in this user's video list under
        // the same vid.
        end.findViewById(R.id.ep_save_video_btn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(vid, video("uservideolist", "name", phone).getString("vid"));
    }

    @Test
    public void coverAndPrivacyThenEndDialogReplaysAndDeletes() throws Exception {
        RecorderActivity a = prepareFromHome();
        topicAndTitle(a, "Night patrol");
        a.findViewById(R.id.live_cover_rb).performClick();
        // Choosing the local-image entry of the cover dialog starts a gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_local_img).performClick();
        File picked = jpeg(new File(app.getCacheDir(), "picked.jpg"));
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Returns the picked file as the gallery result; the activity answers by starting a crop
        // request.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // No crop screen runs, so the test writes a JPEG at the path given in EXTRA_OUTPUT before
        // reporting success.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

        a.findViewById(R.id.live_limit_cb).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        // Choosing the private limit makes the server record permission 2 for the video.
        limit.findViewById(R.id.limit_private_ll).performClick();
        limit.findViewById(R.id.tv_finish).performClick();
        start(a);
        // thumb stays empty until the cover upload finishes, so the video is read only after that.
        StandIn.waitFor("cover uploaded", () -> !video("uservideolist", "name", phone).optString("thumb").isEmpty());
        JSONObject live = video("uservideolist", "name", phone);
        assertEquals(2, live.getInt("permission"));

        Dialog end = stop(a);
        // After stopping, the video stays in the user's list with living set to 0.
        assertEquals(0, video("uservideolist", "name", phone).getInt("living"));
        // The play icon must open PlaybackActivity with the same play_url the server returned.
        end.findViewById(R.id.lep_play_iv).performClick();
        Intent replay = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(live.getString("play_url"), replay.getStringExtra("extra_video_url"));
        // The replay runs in its own controller and is ended here, so tearDown only has the
        // recorder left to close.
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, replay).setup();
        StandIn.waitFor("replay plays", ((VideoView) playback.get().findViewById(R.id.playback_video_view))::isPlaying);
        playback.pause().stop().destroy();
        // Deleting finishes the recorder and removes the video on the server, so video() returns
        // null.
        end.findViewById(R.id.ep_delete_immediately_btn).performClick();
        assertTrue(a.isFinishing());
        StandIn.waitFor("video deleted", () -> video("uservideolist", "name", phone) == null);
    }

    @Test
    public void flashSwitchCameraAndNotifyUsersDuringTheLive() throws Exception {
        RecorderActivity a = prepareFromHome();
        topicAndTitle(a, "Ramp closure");
        start(a);
        a.findViewById(R.id.live_flash_cb).performClick();
        // startServices runs in the poll so any service intent from the flash click is delivered
        // while waiting for torch mode.
        StandIn.waitFor("torch on", () -> {
            startServices();
            return Camera.Parameters.FLASH_MODE_TORCH.equals(camera(a).getParameters().getFlashMode());
        });
        a.findViewById(R.id.live_cut_cb).performClick();
        // Switching must open the front camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        // Retitling during the live has to update both the on-screen title and the server's
        // listing.
        a.findViewById(R.id.live_title_iv).performClick();
        Dialog title = ShadowDialog.getLatestDialog();
        ((TextView) title.findViewById(R.id.mydialog_settitle_edittext)).setText("Ramp reopened");
        title.findViewById(R.id.mydialog_settitle_confirm).performClick();
        StandIn.waitFor("new title shown", () -> "Ramp reopened".equals(((TextView) a.findViewById(R.id.player_title_tv)).getText().toString()));
        assertEquals("Ramp reopened", video("livenowlist").getString("title"));

        String vid = video("livenowlist").getString("vid");
        a.findViewById(R.id.select_notify_users_btn).performClick();
        Intent notify = shadowOf(a).getNextStartedActivity();
        assertEquals(vid, notify.getStringExtra("vid"));
        // Registers another user and gives it a session, so the watch list has an online user to
        // select.
        StandIn.session(StandIn.register(PASSWORD), PASSWORD);
        WatchLiveListActivity w = Robolectric.buildActivity(WatchLiveListActivity.class, notify).setup().get();
        StandIn.waitFor("online users listed", () -> shows(w.findViewById(R.id.live_watchlist), w.getString(R.string.status_online)));
        w.findViewById(R.id.allselectbutton).performClick();
        StandIn.waitFor("users ticked", () -> StandIn.find(w.findViewById(R.id.live_watchlist),
                v -> v instanceof CheckBox && ((CheckBox) v).isChecked()) != null);
        // The right toolbar button sends the invitation and finishes the list screen.
        w.findViewById(R.id.toolbar_right).performClick();
        StandIn.waitFor("invitation sent", w::isFinishing);
        assertTrue(logged("/appgw/publishlivewatch?", "vid=" + vid, "-> ok"));
        // Guards against an empty tousers value, followed either directly by the next parameter or
        // by a space.
        assertFalse(logged("/appgw/publishlivewatch?", "vid=" + vid, "tousers=&")
                || logged("/appgw/publishlivewatch?", "vid=" + vid, "tousers= "));
        stop(a);
    }

    @Test
    public void normalResolutionNoLocationAndAScreenshotSharedBeforeStreaming() throws Exception {
        RecorderActivity a = prepareFromHome();
        topicAndTitle(a, "Toll gate");
        // Selects the common resolution, then toggles the location checkbox, which the livestart
        // request must show as gps=0.
        a.findViewById(R.id.live_resolution_rb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_res).performClick();
        a.findViewById(R.id.live_gps_cb).performClick();
        a.findViewById(R.id.share_weixin_cb).performClick();
        // Baseline share count: the new share entry is expected at exactly this index.
        int shared = ShareManager.getShared().size();
        a.findViewById(R.id.live_start_btn).performClick();
        // Start is clicked directly instead of through start(), and preview frames are fed until
        // the share list grows.
        frames(a, "screenshot shared", () -> ShareManager.getShared().size() > shared);
        ShareManager.Shared weixin = ShareManager.getShared().get(shared);
        assertEquals("weixin", weixin.platform);
        assertEquals("Toll gate", weixin.content.getTitle());
        File image = new File(weixin.content.getImageUrl());
        assertTrue(image.isFile() && image.getName().startsWith("tmp_screenshot_"));
        String vid = video("livenowlist").getString("vid");
        assertTrue(logged("/appgw/livestart?", "vid=" + vid, "gps=0", "-> ok"));

        // Pausing and resuming must not bring back the ready panel.
        recorder.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.live_ready_rl).getVisibility());
        // 640 × 480 × 3 / 2 = 460,800 bytes, room for one full frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // After the common-resolution choice the test frame must be 272 × 480 × 3 / 2 = 195,840
        // bytes.
        frames(a, "frames sent", () -> FfmpegNdk.getTestFrame(frame, frame.length) == 272 * 480 * 3 / 2);
        stop(a);
    }

    @Test
    public void aNoticesStartButtonGoesLiveUnderTheNoticeTitle() throws Exception {
        // The notice starts 60,000 ms (one minute) ago, so its start button is already shown;
        // permission is 0.
        String nid = StandIn.api("/appgw/livenoticeadd", "sessionid", Preferences.getInstance(app).getSessionId(),
                "title", "Scheduled check", "live_start_time", "" + (System.currentTimeMillis() - 60000), "permission", "0")
                .getJSONObject("retinfo").getString("noticeid");
        LiveNoticeListActivity notices = Robolectric.buildActivity(LiveNoticeListActivity.class).setup().get();
        AtomicReference<View> startButton = new AtomicReference<>();
        // The notice list loads asynchronously, so each poll rescans the whole window for a
        // visible start button.
        StandIn.waitFor("notice with a start button", () -> {
            startButton.set(StandIn.find(notices.getWindow().getDecorView(),
                    v -> v.getId() == R.id.live_notice_start_btn && v.getVisibility() == View.VISIBLE));
            return startButton.get() != null;
        });
        startButton.get().performClick();
        // The notice's start button opens the recorder directly, not through the home tab.
        RecorderActivity a = open(shadowOf(notices).getNextStartedActivity());
        StandIn.waitFor("live prepared", () -> a.findViewById(R.id.live_start_btn).isEnabled());
        start(a);
        JSONObject live = video("livenowlist");
        assertEquals("Scheduled check", live.getString("title"));
        // The notice's info must now point to the same vid as the live.
        assertEquals(live.getString("vid"), StandIn.api("/appgw/livenoticeinfo", "sessionid",
                Preferences.getInstance(app).getSessionId(), "noticeid", nid).getJSONObject("retinfo").getString("vid"));
        stop(a);
    }

    @Test
    public void startPreparesAgainWhenThePreparedVideoIsGone() throws Exception {
        RecorderActivity a = prepareFromHome();
        topicAndTitle(a, "Second try");
        // This is the vid prepared when the recorder opened, read from the activity.
        String first = (String) field(a, "mVid");
        // Removing it on the server makes the first livestart fail; start must then prepare again
        // and go live under a new vid.
        StandIn.api("/appgw/videoremove", "sessionid", Preferences.getInstance(app).getSessionId(), "vid", first);
        start(a);
        JSONObject live = video("livenowlist");
        assertNotEquals(first, live.getString("vid"));
        assertEquals("Second try", live.getString("title"));
        // The failed attempt shows up in the log as E_VIDEO_NOT_PREPARED for the first vid.
        assertTrue(logged("/appgw/livestart?", "vid=" + first, "-> E_VIDEO_NOT_PREPARED"));
        stop(a);
    }

    @Test
    public void withoutACameraTheScreenSaysSo() {
        // Removes all camera info, so no camera can be opened while the recorder is set up.
        ShadowCamera.clearCameraInfo();
        RecorderActivity a = open(new Intent(app, RecorderActivity.class));
        assertEquals(a.getString(R.string.camera_open_error), ((TextView) a.findViewById(R.id.live_tips_tv)).getText().toString());
        assertEquals(a.getString(R.string.msg_no_permission_open_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.live_start_btn).isEnabled());
    }

    @Test
    public void accountWithoutPhoneIsSentToBindOne() throws Exception {
        // the seeded Weibo-only account: the Weibo sign-in on this (the start harness's) device
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // Signs in through the login screen's third-party button, replacing the phone user from
        // setUp.
        login.findViewById(R.id.weibo_login_tv).performClick();
        StandIn.waitFor("Weibo login", login::isFinishing);
        // The nickname check confirms that the seeded account is the one now signed in.
        User user = YZBApplication.getUser_2();
        assertEquals("微博老用户", user.getNickname());

        RecorderActivity a = open(new Intent(app, RecorderActivity.class));
        StandIn.waitFor("bind dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // button1 is the dialog's positive button, which leads to the bind screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The bind screen may start after the click returns, so the poll keeps taking the next
        // started activity.
        StandIn.waitFor("bind screen", () -> {
            next.set(shadowOf(a).getNextStartedActivity());
            return next.get() != null;
        });
        Intent bind = next.get();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // Baseline count of liveprepare requests for this session; binding a phone must send at
        // least one more.
        long prepares = count("/appgw/liveprepare?sessionid=" + user.getSessionid());
        shadowOf(a).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("extra_user_phone", StandIn.newPhone()));
        StandIn.waitFor("prepared again", () -> count("/appgw/liveprepare?sessionid=" + user.getSessionid()) > prepares);
        // The start button is still disabled after the new prepare.
        assertFalse(a.findViewById(R.id.live_start_btn).isEnabled());
    }

    // ---- the device and the host ----

    /** The phone's hardware: a back and a front camera, and a microphone giving samples in real time. */
    public static void device() {
        // Each camera is registered under an id equal to its facing constant, so back is 0 and
        // front is 1. The front-camera check after switching relies on this.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Sleeps for as long as size samples last at 44,100 per second (4,410 samples take
                // 100 ms). It then reports every requested sample as read and leaves data as it
                // is.
                StandIn.sleep(size * 1000L / 44100);
                return size;
            }
        });
    }

    /** Delivers the intents the app sent to StreamerService, as the host does, to one running service. */
    public static void startServices() {
        Intent i;
        // Drains every service start the application has queued; getNextStartedService removes
        // each intent it returns.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                // Only the first intent creates the service; later intents go to the same
                // instance.
                service = Robolectric.buildService(StreamerService.class, i).create();
            }
            // Every intent is delivered with flags 0 and start id 1.
            service.withIntent(i).startCommand(0, 1);
        }
    }

    public static void endService() {
        if (service != null) {
            service.destroy();
            // Clearing the field lets the next test create a fresh service.
            service = null;
        }
    }

    public static Camera camera(Activity a) {
        // The first child of surfaceView is the preview view, and its private cameraManager field
        // holds the open camera.
        return ((CameraManager) field(((ViewGroup) a.findViewById(R.id.surfaceView)).getChildAt(0), "cameraManager")).getCamera();
    }

    /** The preview surface appears and the camera delivers frames until the condition holds. */
    public static void frames(Activity a, String what, BooleanSupplier until) {
        CameraPreview preview = (CameraPreview) ((ViewGroup) a.findViewById(R.id.surfaceView)).getChildAt(0);
        // Announces the fake surface to every registered callback, as a real surface appearing
        // would.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = camera(a);
        // Frame buffers follow the camera's preview size at 3/2 bytes a pixel; for example, 640 ×
        // 480 gives 460,800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        StandIn.waitFor(what, () -> {
            startServices();
            // Each poll delivers queued service intents, sends one preview frame, then tests the
            // condition.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            return until.getAsBoolean();
        });
    }

    public static Object field(Object o, String name) {
        try {
            // Looks only at fields declared by the object's own class, not inherited ones; any
            // reflective failure is rethrown unchecked.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the screens ----

    private RecorderActivity open(Intent intent) {
        // The controller is stored in the field so tearDown can close it.
        recorder = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        RecorderActivity a = recorder.get();
        // Robolectric's ViewAnimator shadow does not wrap the index on the first addView as the
        // platform does; show the operation panel a device shows.
        ((ViewFlipper) a.findViewById(R.id.viewFlipper)).setDisplayedChild(0);
        return a;
    }

    /** The home screen's live button opens the recorder, which prepares the live. */
    private RecorderActivity prepareFromHome() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The live tab must start RecorderActivity, and that intent is then used to build the
        // recorder.
        home.findViewById(R.id.tab_live).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), next.getComponent().getClassName());
        RecorderActivity a = open(next);
        // The tests treat an enabled start button as the live being prepared.
        StandIn.waitFor("live prepared", () -> a.findViewById(R.id.live_start_btn).isEnabled());
        return a;
    }

    /** Topic 工作 / 日常巡逻 (231) from the two-level picker, and the title. */
    private static void topicAndTitle(RecorderActivity a, String title) {
        // Waits for the activity's results field, and later its entity field, to be non-null
        // before opening each picker, so row 0 can be clicked.
        StandIn.waitFor("topics loaded", () -> field(a, "results") != null);
        pick(a, R.id.tv_first, 0);
        StandIn.waitFor("sub-topics loaded", () -> field(a, "entity") != null);
        pick(a, R.id.tv_second, 0);
        a.findViewById(R.id.live_title_rb).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.mydialog_settitle_edittext)).setText(title);
        d.findViewById(R.id.mydialog_settitle_confirm).performClick();
    }

    private static void start(RecorderActivity a) {
        // The start counts as done once the ready panel is hidden.
        a.findViewById(R.id.live_start_btn).performClick();
        StandIn.waitFor("live started", () -> a.findViewById(R.id.live_ready_rl).getVisibility() == View.GONE);
    }

    /** Stop and confirm: livestop, then status 3 sent to liveupdatestatus; returns the end dialog. */
    private static Dialog stop(RecorderActivity a) {
        a.findViewById(R.id.live_stop_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_confirm).performClick();
        // mVid is read after confirming, so the log checks use the vid the activity holds at stop
        // time.
        String vid = (String) field(a, "mVid");
        StandIn.waitFor("live stopped", () -> logged("/appgw/livestop?", "vid=" + vid, "-> ok")
                && logged("/appgw/liveupdatestatus?", "vid=" + vid, "status=3", "-> ok"));
        // Once both requests are logged, the latest dialog is the end dialog the callers inspect.
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Activity a, int spinner, int position) {
        a.findViewById(spinner).performClick();
        // The spinner click opens a popup whose content view the code casts to a ListView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The row view comes fresh from the adapter, and the position is also passed as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static boolean shows(View v, String text) {
        // Matches any TextView under v whose text contains the given text, not only one equal to
        // it.
        return StandIn.find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text)) != null;
    }

    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        // Writes a 64 × 36 RGB image as JPEG; it is all black because a new BufferedImage is
        // zero-filled.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    // ---- the stand-in ----

    /** This user's first video in a list of the stand-in, or null. */
    private JSONObject video(String list, String... params) {
        try {
            // Six fixed entries come first, then the caller's pairs. With (topicid, 231) the
            // request carries sessionid, the session, start 0, count 100, topicid and 231.
            String[] kv = new String[params.length + 6];
            System.arraycopy(new String[]{"sessionid", Preferences.getInstance(app).getSessionId(), "start", "0",
                    "count", "100"}, 0, kv, 0, 6);
            System.arraycopy(params, 0, kv, 6, params.length);
            JSONArray videos = StandIn.api("/appgw/" + list, kv).getJSONObject("retinfo").getJSONArray("videos");
            for (int i = 0; i < videos.length(); i++) {
                // Only the first video whose name equals this test's phone is returned; other
                // users' videos are skipped.
                if (phone.equals(videos.getJSONObject(i).getString("name"))) {
                    return videos.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Requests in the stand-in's log holding all the parts. */
    private static long count(String... parts) {
        // Counts log lines that start with "HTTP " and contain every part, in any order; for
        // example, a livestart line must hold both the vid and "-> ok".
        return StandIn.log().lines().filter(l -> l.startsWith("HTTP ") && Arrays.stream(parts).allMatch(l::contains)).count();
    }

    private static boolean logged(String... parts) {
        return count(parts) > 0;
    }
}
