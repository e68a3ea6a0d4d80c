/*
 * Tests offline recording, the local file lists and the segmented upload under Robolectric. setUp
 * fakes a back camera, a 720p camcorder profile and free external storage, and opens the offline
 * file database that the assertions read. Both setUp and tearDown stop the uploader thread,
 * because Robolectric keeps statics between tests. record writes random bytes into the file the
 * recorder created, so the saved clip's md5 and segment count can be checked against known data.
 * The list helpers read rows through the adapter, menu and press drive bottom sheets and dialogs,
 * and await advances the main looper's clock while polling. The upload tests sign in through
 * StandIn and compare the file StandIn stored with the recorded bytes.
 */
package com.valvivio.video.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.activity.LoginMainActivity;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.activity.list.MyLocalFileListActivity;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.offline.LocalFile.OfflineLocalFileListActivity;
import com.valvivio.video.offline.RecordFile.OfflineRecordActivity;
import com.valvivio.video.offline.UploadFile.OfflineUploadFileListActivity;
import com.valvivio.video.offline.UploadFile.OfflineUploadThread;
import com.valvivio.video.offline.fragment.RecordSuccessFragment;
import com.valvivio.video.offline.fragment.UploadVideoFragment;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.OfflineFileSegment;
import com.valvivio.video.offline.general.RecordFileEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import tv.danmaku.ijk.media.widget.VideoView;

/** Jobs 26-28: offline recording, the local file lists, and the segmented upload. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    /**
     * Clip sizes are chosen relative to this segment size, so that they fall on or just past
     * segment boundaries.
     */
    private static final int SEGMENT = OfflineFileSegment.FILE_SEGMENT_SIZE;
    /**
     * Counts every clip recorded in the process and seeds its bytes, so each clip differs from the
     * others; being static, it keeps counting across tests.
     */
    private static int clips;
    /**
     * Opened fresh in each setUp and closed in tearDown; every database assertion reads through
     * it.
     */
    private OfflineFileDatabase db;

    /** A fresh uploader, and the device: a back camera with a 720p profile and enough free storage. */
    @Before
    public void setUp() throws Exception {
        stopUploader();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing, and the next line gives that same camera id a
        // 720p profile.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_720P, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 2, 48000));
        // Registers block counts for the external storage directory, so a free-space check there
        // sees storage available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        db = new OfflineFileDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The uploader is stopped before the database closes, so its thread does not outlive this
        // test's database.
        stopUploader();
        db.close();
    }

    @Test
    public void recordedClipIsQueuedUploadedAndMergedOnTheServer() throws Exception {
        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The offline login button starts the offline screen, which is built from the intent it
        // started.
        login.findViewById(R.id.offline_login_btn).performClick();
        OfflineLiveActivity1 offline = Robolectric.buildActivity(OfflineLiveActivity1.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Switches to the tab that holds the recorder buttons that record clicks.
        offline.findViewById(R.id.tab_2).performClick();
        // 2 × SEGMENT + 1000 bytes splits into two full segments and one of 1000 bytes, hence the
        // segment count of 3 checked below.
        byte[] clip = record(offline, 2 * SEGMENT + 1000);
        assertEquals(offline.getString(R.string.save_file_warning_str), ShadowToast.getTextOfLatestToast());
        RecordFileEntity rf = db.selectLocalRecordFile(0, 20).get(0);
        assertEquals(md5(clip), rf.md5sum);
        assertEquals(3, rf.segmentcount);
        assertTrue(new File(rf.thumbpath).length() > 0);

        // Signing in comes after recording, so the clip was made while signed out.
        StandIn.use(login);
        StandIn.signIn(login, StandIn.register(StandIn.SEED_PASSWORD), StandIn.SEED_PASSWORD);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        home.findViewById(R.id.tab_my).performClick();
        // Running the main looper lets the My tab lay out before its local-file entry is clicked.
        idle();
        home.findViewById(R.id.my_local_file_ll).performClick();
        ActivityController<MyLocalFileListActivity> mine = Robolectric.buildActivity(
                MyLocalFileListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = list(mine.get());
        assertEquals(offline.getString(R.string.offline_local_file_str), status(list, 0));
        menu(list, 0, R.id.menu_upload);
        // Right after upload is chosen, the row shows the uploading status with progress "(0%)".
        assertEquals(offline.getString(R.string.offline_uploading_file_str) + "(0%)", status(list, 0));
        // The user looks away while it uploads: the list reloads on resume.
        mine.pause().resume();
        // Both the row text and the database flag must show the upload as finished; await gives
        // the 10-second uploader cycle up to 60 seconds of wall time.
        await("the upload", () -> status(list, 0).equals(offline.getString(R.string.offline_uploaded_file_str))
                && db.selectRecordFile(rf.fileid).uploadflag == OfflineFileDatabase.UPLOADED_FILE);

        // StandIn keeps the merged upload under files/videos by file name, and equal bytes show
        // that the three segments were joined in order.
        assertArrayEquals(clip, Files.readAllBytes(new File(StandIn.DIR, "files/videos/" + rf.filename).toPath()));
        // The upload count matches the three segments the clip was split into.
        assertEquals(3, db.selectRecordFile(rf.fileid).uploadcount);
        offline.findViewById(R.id.tab_3).performClick();
        idle();
        ListView uploaded = list(offline, UploadVideoFragment.class);
        assertEquals(offline.getString(R.string.offline_uploaded_file_str), status(uploaded, 0));
        // the uploaded row plays the merged video
        uploaded.performItemClick(null, uploaded.getHeaderViewsCount(), 0);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(offline).getNextStartedActivity()).setup();
        VideoView video = player.get().findViewById(R.id.player_surface_view);
        // isPlaying is polled while await advances the main looper.
        await("the merged video plays", video::isPlaying);
        // The player is paused, stopped and destroyed before the test ends.
        player.pause().stop().destroy();
    }

    @Test
    public void failedSegmentUploadStaysQueuedAndIsRetried() throws Exception {
        OfflineRecordActivity recorder = Robolectric.buildActivity(OfflineRecordActivity.class).setup().get();
        // SEGMENT + 1 bytes gives two segments, the second one byte long; nothing is signed in
        // while recording.
        byte[] clip = record(recorder, SEGMENT + 1);
        RecordFileEntity rf = db.selectLocalRecordFile(0, 20).get(0);
        StandIn.use(recorder);
        StandIn.signIn(recorder, StandIn.register(StandIn.SEED_PASSWORD), StandIn.SEED_PASSWORD);
        // HomeTabActivity is built so that, as stopUploader's comment describes, it starts the
        // uploader afresh for this test.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        MyLocalFileListActivity mine = Robolectric.buildActivity(MyLocalFileListActivity.class).setup().get();
        // Port 0 picks a free port. The dropper accepts each connection, reads only the request
        // line, counts the ones for the segment upload, and closes the socket without sending a
        // reply.
        try (ServerSocket cut = new ServerSocket(0)) {
            AtomicInteger dropped = new AtomicInteger();
            Thread dropper = new Thread(() -> {
                // The loop ends once the server socket is closed at the end of the try block; the
                // accept that was waiting then throws and is caught.
                while (!cut.isClosed()) {
                    try (Socket s = cut.accept()) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (line != null && line.contains("/webgw/upload/uploadsegment")) {
                            dropped.incrementAndGet();
                        }
                    } catch (Exception e) {
                        // closed: the test goes on
                    }
                }
            });
            // As a daemon, the dropper thread cannot keep the JVM running after the test.
            dropper.setDaemon(true);
            dropper.start();
            // The network drops every connection while the upload starts.
            ApiConstant.setYLBHost(StandIn.HOST, cut.getLocalPort());
            menu(list(mine), 0, R.id.menu_upload);
            await("a dropped upload", () -> dropped.get() > 0);
        }
        // StandIn.use is applied again after setYLBHost pointed the uploads at the now-closed
        // port; the upload below then has to finish on a later attempt.
        StandIn.use(home);
        // The file stayed queued through the dropped attempts, and a later uploader cycle
        // completes it with the same bytes.
        await("the retried upload", () -> db.selectRecordFile(rf.fileid).uploadflag == OfflineFileDatabase.UPLOADED_FILE);
        assertArrayEquals(clip, Files.readAllBytes(new File(StandIn.DIR, "files/videos/" + rf.filename).toPath()));
    }

    @Test
    public void localListsPlayRenameDeleteQueueAndCancel() throws Exception {
        OfflineLiveActivity tabs = Robolectric.buildActivity(OfflineLiveActivity.class).setup().get();
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        OfflineRecordActivity recorder = openTab(host, 1, OfflineRecordActivity.class);
        // Four 1000-byte clips are recorded, each a single segment.
        for (int i = 0; i < 4; i++) {
            record(recorder, 1000);
        }
        OfflineLocalFileListActivity local = openTab(host, 0, OfflineLocalFileListActivity.class);
        // The three screens below show the same database files, and each check deletes the newest
        // one, so they see 4, 3 and then 2 rows.
        checkLocalList(local, list(local), 4);

        OfflineLiveActivity1 offline = Robolectric.buildActivity(OfflineLiveActivity1.class).setup().get();
        checkLocalList(offline, list(offline, RecordSuccessFragment.class), 3);

        MyLocalFileListActivity mine = Robolectric.buildActivity(MyLocalFileListActivity.class).setup().get();
        checkLocalList(mine, list(mine), 2);
        // Taken after the deletions, index 0 is the newest file still left.
        RecordFileEntity last = db.selectLocalRecordFile(0, 20).get(0);
        menu(list(mine), 0, R.id.menu_upload);

        OfflineUploadFileListActivity uploads = openTab(host, 2, OfflineUploadFileListActivity.class);
        ListView list = list(uploads);
        // status joins the status and progress texts, so this equality means the progress text is
        // empty.
        assertEquals(uploads.getString(R.string.offline_uploading_file_str), status(list, 0));
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent play = shadowOf(uploads).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // Clicking an upload row plays that file, identified by its file id.
        assertEquals(last.fileid, play.getStringExtra("extra_video_id"));
        // Cancelling removes the row from the upload list and returns the file's flag to
        // LOCAL_FILE.
        menu(list, 0, R.id.menu_cancel_upload);
        assertEquals(0, rows(list));
        assertEquals(OfflineFileDatabase.LOCAL_FILE, db.selectRecordFile(last.fileid).uploadflag);
    }

    @Test
    public void splitGivesWholeSegmentsInOrderEachWithItsMd5() throws Exception {
        // By ceiling division (size + SEGMENT − 1) / SEGMENT, the expected segment counts are 0,
        // 1, 1 and 3; an empty file gives no segments.
        for (int size : new int[]{0, 1, SEGMENT, 2 * SEGMENT + 1}) {
            File file = File.createTempFile("clip", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
            byte[] data = new byte[size];
            // Seeding by size makes each file's bytes repeat from run to run.
            new Random(size).nextBytes(data);
            Files.write(file.toPath(), data);
            RecordFileEntity rf = new RecordFileEntity();
            rf.fileid = "f" + size;
            rf.filename = file.getName();
            rf.filepath = file.getPath();
            List<FileSegmentEntity> segments = OfflineFileSegment.splitRecordFile(rf);
            assertEquals((size + SEGMENT - 1) / SEGMENT, segments.size());
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (int i = 0; i < segments.size(); i++) {
                FileSegmentEntity fs = segments.get(i);
                byte[] piece = Files.readAllBytes(new File(fs.filepath).toPath());
                // Segments are named after the file with "-", the index and ".sg", and their
                // indexes run from 0 in order.
                assertEquals(rf.filename + "-" + i + ".sg", fs.filename);
                assertEquals(i, fs.segmentindex);
                assertEquals(md5(piece), fs.md5sum);
                // Every segment but the last is exactly SEGMENT bytes. Only the last may be
                // shorter; for 2 × SEGMENT + 1 it is one byte.
                assertEquals(i < segments.size() - 1 ? SEGMENT : piece.length, piece.length);
                joined.write(piece);
            }
            // Joining the segments in index order gives back the original bytes.
            assertArrayEquals(data, joined.toByteArray());
        }
    }

    /** One local list of n files, newest first: play, rename (the dialog shows each file's own title), change the address, delete. */
    private void checkLocalList(Activity screen, ListView list, int n) {
        // A snapshot of the files, newest first, taken before any change, so later lookups use the
        // ids of the rows as they were.
        List<RecordFileEntity> files = db.selectLocalRecordFile(0, 20);
        assertEquals(n, rows(list));
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        // Action, MIME type and path are compared as one string, so a failure shows all three at
        // once.
        assertEquals(Intent.ACTION_VIEW + " video/mp4 " + files.get(0).filepath,
                play.getAction() + " " + play.getType() + " " + play.getData().getPath());

        menu(list, 0, R.id.menu_edit_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) StandIn.find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).setText("路口" + n);
        press(dialog, true);
        assertEquals("路口" + n, text(list, 0, R.id.offline_my_video_title_tv));
        assertEquals("路口" + n, db.selectRecordFile(files.get(0).fileid).title);
        // The second row's rename dialog must be filled with that file's own title, not the one
        // just typed; it is then cancelled.
        menu(list, 1, R.id.menu_edit_title);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(files.get(1).title,
                ((EditText) StandIn.find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).getText().toString());
        press(dialog, false);

        menu(list, 0, R.id.menu_edit_address);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) StandIn.find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).setText("北门" + n);
        press(dialog, true);
        assertEquals("北门" + n, db.selectRecordFile(files.get(0).fileid).address);
        // Changing the address leaves the row count unchanged, and reopening the dialog shows the
        // saved address.
        assertEquals(n, rows(list));
        menu(list, 0, R.id.menu_edit_address);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("北门" + n, ((EditText) StandIn.find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).getText().toString());
        press(dialog, false);

        menu(list, 0, R.id.menu_remove);
        press(ShadowDialog.getLatestDialog(), true);
        // Removing a file drops one row, deletes both the clip and its thumbnail, and removes the
        // database record.
        assertEquals(n - 1, rows(list));
        assertFalse(new File(files.get(0).filepath).exists() || new File(files.get(0).thumbpath).exists());
        assertNull(db.selectRecordFile(files.get(0).fileid));
    }

    /**
     * Records a clip: play starts the recorder, the camera writes the clip to the recorder's
     * output (Robolectric's recorder writes nothing, so the test does), stop saves it.
     */
    private static byte[] record(Activity screen, int size) throws Exception {
        screen.findViewById(R.id.offline_recorder_play_id).performClick();
        // Play creates an empty .mp4 in the record folder. The first zero-length one is taken,
        // which works because every earlier clip was filled with at least one byte.
        File out = Arrays.stream(new File(Environment.getExternalStorageDirectory(), "ylbrecord").listFiles())
                .filter(f -> f.getName().endsWith(".mp4") && f.length() == 0).findFirst().get();
        byte[] clip = new byte[size];
        // ++clips gives each clip its own seed.
        new Random(++clips).nextBytes(clip);
        Files.write(out.toPath(), clip);
        // The device's decoder gives a frame for the thumbnail; Robolectric serves only unscaled ones.
        String path = out.getPath();
        // Metadata registered for this exact path: a 64 × 48 video lasting 2000 ms, with a frame
        // at 1,000,000 µs, which is one second in, halfway through.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Pressing close stops recording and saves the clip, so the rows and the toast exist once
        // record returns.
        screen.findViewById(R.id.offline_recorder_close_id).performClick();
        return clip;
    }

    /** The tab's activity, started with the intent the tab host would deliver. */
    private static <T extends Activity> T openTab(TabHost host, int tab, Class<T> type) {
        host.setCurrentTab(tab);
        // The tab spec's shadow exposes the intent the tab would launch, and the assertion checks
        // that it targets the expected activity before it is built.
        Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.refresh_lv)).getRefreshableView();
    }

    private static ListView list(FragmentActivity screen, Class<? extends Fragment> page) {
        // Searches the activity's fragments for the page. That page's list has the id topic_lv
        // rather than refresh_lv, and an AssertionError is thrown when the page is absent.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.topic_lv)).getRefreshableView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static int rows(ListView list) {
        // Counts only data rows by taking headers and footers off the adapter count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row as the list draws it now. */
    private static View row(ListView list, int i) {
        // Calling getView with no convertView builds the row from the adapter's current data,
        // whether or not it is on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static String status(ListView list, int i) {
        View row = row(list, i);
        TextView progress = row.findViewById(R.id.offline_mv_live_progress_tv);
        // Concatenating with "" joins the two CharSequences; an empty progress text leaves just
        // the status.
        return ((TextView) row.findViewById(R.id.offline_mv_live_status_tv)).getText() + "" + progress.getText();
    }

    /** Taps the row's menu button and picks the item from the bottom sheet. */
    private static void menu(ListView list, int i, int itemId) {
        row(list, i).findViewById(R.id.offline_my_video_set_iv).performClick();
        // The sheet item is picked by id, and running the looper afterwards lets any work the
        // choice posted run before the caller checks.
        StandIn.pickSheetItem(itemId);
        idle();
    }

    /** Confirms or cancels an alert dialog (android:id/button1, button2) or one of the app's own dialogs. */
    private static void press(Dialog dialog, boolean ok) {
        // The ids are tried in order, and the first one present in the dialog is clicked, which
        // covers both alert dialogs and the app's own dialogs; the test fails if none is found.
        int[] ids = ok ? new int[]{android.R.id.button1, R.id.mydialog_settitle_confirm, R.id.mydialog_confirm}
                : new int[]{android.R.id.button2, R.id.mydialog_settitle_cancle, R.id.mydialog_cancle};
        for (int id : ids) {
            if (dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                idle();
                return;
            }
        }
        fail("no button in " + dialog);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like StandIn.waitFor, but the app's clock runs too (the lists poll every 500 ms); the uploader cycles every 10 s. */
    private static void await(String what, BooleanSupplier condition) {
        // Each pass advances the app's clock by 500 ms and then checks the condition. It sleeps
        // 100 ms of real time so that background threads can progress, and it fails after 60
        // seconds of wall time.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            StandIn.sleep(100);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving 32 characters, the form the
        // md5sum fields are compared in.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The uploader runs once per process and Robolectric keeps statics between tests: stop it, so
     * that HomeTabActivity starts it afresh for this test's database.
     */
    private static void stopUploader() throws Exception {
        // After the run flag is cleared, the wait lasts until no thread has a stack frame from any
        // class in the uploader's package. Only then are the static references cleared, so a
        // stopping thread can't find them emptied.
        setStatic(OfflineUploadThread.class, "isRunning", false);
        StandIn.waitFor("the uploader to stop", () -> Thread.getAllStackTraces().keySet().stream()
                .flatMap(t -> Arrays.stream(t.getStackTrace()))
                .noneMatch(e -> e.getClassName().startsWith(OfflineUploadThread.class.getPackage().getName() + ".")));
        setStatic(OfflineUploadThread.class, "mainActivity", null);
        setStatic(HomeTabActivity.class, "offlineUploadThread", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField with setAccessible reaches private fields, and set with a null target
        // writes the static value.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
