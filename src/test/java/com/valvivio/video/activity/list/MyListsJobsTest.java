/*
 * Robolectric tests of my live notices, my videos, topic videos, learning videos and message
 * groups. logIn registers and signs in a fresh account before each test, keeping it in me and
 * mySession. Each test seeds the server through api calls (notices, recordings, topics, follows,
 * learning progress), opens the screen, and drives rows, sheets and dialogs with StandIn's
 * helpers. It then checks the result on screen and through myNotices or myVideo. notice dates a
 * notice relative to now, and myVideos opens my video list and waits for a first row.
 */
package com.valvivio.video.activity.list;

import static com.valvivio.video.StandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liulishuo.share.ShareManager;
import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.activity.LiveNoticeSetActivity;
import com.valvivio.video.activity.LoginMainActivity;
import com.valvivio.video.activity.PlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 20 to 23: my live notices, my videos, learning videos, messages. */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String me;
    private String mySession;

    @Before
    public void logIn() throws Exception {
        use(app);
        me = register("secret1");
        mySession = signIn(app, me, "secret1").getSessionid();
    }

    @Test
    public void myNoticesPageStartDeleteAndPublish() throws Exception {
        // Started a minute ago, so this notice is due and sorts first.
        notice("due now", -60);
        for (int i = 1; i <= 20; i++) {
            // 20 more notices at i days ahead (i × 86400 seconds), giving 21 notices, one past a
            // page.
            notice("later " + i, i * 86400);
        }
        LiveNoticeListActivity screen = Robolectric.buildActivity(LiveNoticeListActivity.class).setup().get();
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        waitForScreen("a page of notices", () -> rows(list) == 20);
        pullUp(refresh);
        waitForScreen("the last notice", () -> rows(list) == 21);

        View due = row(list, 0);
        // The due notice offers a start button.
        assertEquals(View.VISIBLE, due.findViewById(R.id.live_notice_start_btn).getVisibility());

        due.findViewById(R.id.live_notice_delete_btn).performClick();
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForScreen("deleted", () -> rows(list) == 20);
        // The server keeps 20 notices after the delete.
        assertEquals(20, myNotices().length());
        View next = row(list, 0);
        assertEquals("later 1", ((TextView) next.findViewById(R.id.live_notice_title_tv)).getText().toString());
        // The next notice, "later 1", starts a day ahead, so it shows a countdown instead of a
        // start button.
        assertEquals(View.GONE, next.findViewById(R.id.live_notice_start_btn).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.live_notice_countdown_tv).getVisibility());
        next.findViewById(R.id.live_notice_share_btn).performClick();
        // Shared through the QQ item of the share sheet; the last ShareManager entry holds the
        // title and link.
        pickSheetItem(R.id.menu_share_qq);
        waitForScreen("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        ShareManager.Shared shared = ShareManager.getShared().get(ShareManager.getShared().size() - 1);
        assertEquals("later 1", shared.content.getTitle());
        // The URL is passed as the assertion message so a failing check prints it.
        assertTrue(shared.content.getURL(), shared.content.getURL().contains("/share/notice"));

        ((EditText) screen.findViewById(R.id.schedule_et)).setText("new show");
        // The schedule text becomes the new notice's title, looked up below as "new show".
        screen.findViewById(R.id.schedule_publish_btn).performClick();
        // The publish button starts LiveNoticeSetActivity, and the test builds it from that
        // started intent.
        LiveNoticeSetActivity set = Robolectric.buildActivity(LiveNoticeSetActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // publishing without a start time is refused
        set.findViewById(R.id.notice_publish_btn).performClick();
        // No start time has been chosen yet, so publishing is refused.
        assertEquals("请选择将来的开始时间", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.notice_time_tv).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date dialog is set to three days ahead.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date leads to a TimePickerDialog.
        waitForScreen("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 20:30 is the time checked in the stored notice.
        time.updateTime(20, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen("the time chosen", () -> !time.isShowing());
        // with a cover: an ended session leads to the login screen
        set.findViewById(R.id.notice_thumb_iv).performClick();
        // The cover pick is answered with a 64×36 JPEG written to the cache directory and returned
        // as a file Uri.
        File cover = new File(app.getCacheDir(), "cover.jpg");
        javax.imageio.ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", cover);
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        // The session is ended on the server before publishing.
        api("/appgw/userlogout", "sessionid", mySession);
        set.findViewById(R.id.notice_publish_btn).performClick();
        waitForScreen("the error", () -> app.getString(R.string.msg_session_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // Publishing with the ended session shows the invalid-session toast and starts
        // LoginMainActivity.
        assertEquals(LoginMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // mySession is replaced because myNotices below sends it.
        mySession = signIn(app, me, "secret1").getSessionid();
        set.findViewById(R.id.notice_publish_btn).performClick();
        // The screen finishes once the notice is published.
        waitForScreen("published", () -> set.isFinishing());
        JSONArray notices = myNotices();
        JSONObject added = null;
        // Notices are scanned by title; the last match wins.
        for (int i = 0; i < notices.length(); i++) {
            if ("new show".equals(notices.getJSONObject(i).getString("title"))) {
                added = notices.getJSONObject(i);
            }
        }
        assertNotNull("new show not published", added);
        // Worked value: the picked day formatted as yyyy-MM-dd, then " 20:30:00" from the time
        // dialog, with seconds at zero.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 20:30:00", added.getString("live_start_time"));
        // The uploaded cover is stored under /files/thumb/.
        assertTrue(added.getString("thumb").contains("/files/thumb/"));
    }

    @Test
    public void myVideosPageRenameAndGoPrivate() throws Exception {
        List<String> vids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            // Each id is inserted at the front, so vids runs newest first: vids.get(0) is clip20,
            // matching row 0.
            vids.add(0, recordVideo(mySession, "clip" + i));
        }
        ListView list = myVideos();
        // The PullToRefreshListView is the list's grandparent.
        pullUp((PullToRefreshListView) list.getParent().getParent());
        waitForScreen("the last video", () -> rows(list) == 21);

        tapRow(list, 0);
        // Tapping row 0 starts playback of the newest video.
        assertEquals(vids.get(0), shadowOf(app).getNextStartedActivity().getStringExtra("extra_video_id"));

        row(list, 0).findViewById(R.id.my_video_set_iv).performClick();
        pickSheetItem(R.id.menu_edit_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.mydialog_settitle_edittext);
        // an empty title is refused and the dialog stays
        title.setText("");
        // An empty title is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.mydialog_settitle_confirm).performClick();
        assertEquals(app.getString(R.string.msg_warning_title_not_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        title.setText("renamed");
        dialog.findViewById(R.id.mydialog_settitle_confirm).performClick();
        waitForScreen("renamed", () -> "renamed".equals(text(row(list, 0), R.id.my_video_title_tv)));
        // The rename is stored on the server.
        assertEquals("renamed", myVideo(vids.get(0)).getString("title"));

        row(list, 1).findViewById(R.id.mv_permission_tv).performClick();
        pickSheetItem(R.id.menu_private);
        waitForScreen("private", () -> app.getString(R.string.permission_private).equals(text(row(list, 1), R.id.mv_permission_tv)));
        // Choosing private sets permission 2 on the server as well as the row's label.
        assertEquals(2, myVideo(vids.get(1)).getInt("permission"));
    }

    @Test
    public void myVideoGetsANewThumbnailAndIsDeleted() throws Exception {
        String kept = recordVideo(mySession, "kept");
        // Newest first: row 0 is "gone" and row 1 is "kept".
        String gone = recordVideo(mySession, "gone");
        ListView list = myVideos();
        // The list's context is the screen that starts the pick and crop intents.
        VideoListActivity screen = (VideoListActivity) list.getContext();
        waitForScreen("two videos", () -> rows(list) == 2);

        row(list, 1).findViewById(R.id.my_video_set_iv).performClick();
        pickSheetItem(R.id.menu_change_thumb);
        // The cover panel is the latest dialog once it is showing with a title.
        waitForScreen("the cover panel", () -> ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null);
        // The sheet item is picked by position 2, not by id.
        pickSheetItem(2); // from the gallery
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a media content Uri, and the screen then asks for a crop.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop result is simulated by writing a JPEG to the path named in
        // MediaStore.EXTRA_OUTPUT before returning RESULT_OK.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        javax.imageio.ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The cover lands on row 1, the "kept" video.
        waitForScreen("the cover uploaded", () -> myVideo(kept).getString("thumb").contains("/files/thumb/"));

        row(list, 0).findViewById(R.id.my_video_set_iv).performClick();
        pickSheetItem(R.id.menu_remove);
        // Confirming removal in the dialog deletes row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_confirm).performClick();
        waitForScreen("deleted", () -> rows(list) == 1);
        assertEquals(app.getString(R.string.msg_remove_success), ShadowToast.getTextOfLatestToast());
        // myVideo returns null because the deleted vid is no longer listed.
        assertNull(myVideo(gone));
    }

    @Test
    public void topicVideoListShowsTheTopicsVideos() throws Exception {
        // Another account records these videos, so they are not mine.
        String sid = session(register("pw"), "pw");
        List<String> vids = new ArrayList<>();
        for (String title : new String[]{"patrol A", "patrol B"}) {
            vids.add(recordVideo(sid, title));
            // Each video is set to topic "37" right after recording.
            api("/appgw/videosettopic", "sessionid", sid, "vid", vids.get(vids.size() - 1), "topic_id", "37");
        }
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, new Intent(app, VideoListActivity.class)
                .putExtra("extra_type_video_list", VideoListActivity.TYPE_TOPIC_VIDEO_LIST).putExtra("extra_topic_id", "37")).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.refresh_lv)).getRefreshableView();
        // The condition asks for at least two rows, since the checks allow other videos in the
        // topic.
        waitForScreen("the topic's videos", () -> rows(list) >= 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            titles.add(text(row(list, i), R.id.video_desc));
        }
        assertTrue(titles.toString(), titles.contains("patrol A") && titles.contains("patrol B"));
        // The row is found by title, so the tap works whatever order the topic list uses.
        tapRow(list, titles.indexOf("patrol B"));
        assertEquals(vids.get(1), shadowOf(app).getNextStartedActivity().getStringExtra("extra_video_id"));
    }

    @Test
    public void learningVideosShowProgressPageAndPlay() throws Exception {
        String teacher = register("pw");
        String sid = session(teacher, "pw");
        List<String> vids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            vids.add(recordVideo(sid, "lesson" + i));
            // the last one learnt is listed first
            int progress = i == 20 ? 100 : i == 19 ? 0 : 50;
            api("/appgw/updatelearnprogress", "sessionid", mySession, "vid", vids.get(i), "progress", "" + progress);
        }
        LearnVideoListActivity screen = Robolectric.buildActivity(LearnVideoListActivity.class).setup().get();
        PullToRefreshListView refresh = screen.findViewById(R.id.refresh_lv);
        ListView list = refresh.getRefreshableView();
        waitForScreen("a page of lessons", () -> rows(list) == 20);
        // Progress 100 shows learn_progress_2, and progress 50 shows learn_progress_1.
        assertEquals(app.getString(R.string.learn_progress_2), text(row(list, 0), R.id.learn_video_progress_iv));
        // a lesson opened but not yet learnt shows no progress
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.learn_video_progress_iv).getVisibility());
        assertEquals(app.getString(R.string.learn_progress_1), text(row(list, 2), R.id.learn_video_progress_iv));
        pullUp(refresh);
        waitForScreen("the last lesson", () -> rows(list) == 21);

        tapRow(list, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The first row plays lesson20.
        assertEquals(vids.get(20), play.getStringExtra("extra_video_id"));
    }

    @Test
    public void messageListsShowAGroupAndOpenTheSender() throws Exception {
        String host = register("pw");
        // Me follows the host, whose 21 recordings are then expected as 21 live messages.
        api("/appgw/userfollowaction", "sessionid", mySession, "name", host, "action", "follow");
        String sid = session(host, "pw");
        for (int i = 0; i < 21; i++) {
            recordVideo(sid, "show" + i);
        }
        for (int i = 0; i < 2; i++) {
            // Two new accounts follow me, giving two new-fan messages.
            api("/appgw/userfollowaction", "sessionid", session(register("pw"), "pw"), "name", me, "action", "follow");
        }
        // a screen opened without its group closes
        MessageQueueListActivity wrong = Robolectric.buildActivity(MessageQueueListActivity.class).setup().get();
        // Without extra_message_group_id the screen finishes and shows the msg_error toast.
        assertTrue(wrong.isFinishing());
        assertEquals(app.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());

        // Group 2 lists the two follow messages, and the screen title is taken from the group name
        // extra.
        MessageQueueListActivity fans = Robolectric.buildActivity(MessageQueueListActivity.class,
                new Intent(app, MessageQueueListActivity.class).putExtra("extra_message_group_id", 2L)
                        .putExtra("extra_message_group_name", "新粉丝")).setup().get();
        ListView list = ((PullToRefreshListView) fans.findViewById(R.id.refresh_lv)).getRefreshableView();
        waitForScreen("two new fans", () -> rows(list) == 2);
        // The content ends with the fixed suffix "关注了你".
        assertTrue(text(row(list, 0), R.id.message_content_tv).endsWith("关注了你"));
        assertEquals("新粉丝", fans.getTitle().toString());

        // Group 1 pages the 21 recording messages newest first, so row 0 ends with "show20".
        NewMessageQueueListActivity lives = Robolectric.buildActivity(NewMessageQueueListActivity.class,
                new Intent(app, NewMessageQueueListActivity.class).putExtra("extra_message_group_id", 1L)).setup().get();
        PullToRefreshListView refresh = lives.findViewById(R.id.refresh_lv);
        ListView list2 = refresh.getRefreshableView();
        waitForScreen("a page of live messages", () -> rows(list2) == 20);
        assertTrue(text(row(list2, 0), R.id.new_message_title_tv).endsWith("show20"));
        pullUp(refresh);
        waitForScreen("the last live message", () -> rows(list2) == 21);
        tapRow(list2, 0);
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendsUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping a live message opens the host's profile.
        assertEquals(host, profile.getStringExtra("extra_user_id"));
    }

    /** My videos as the My tab opens them. */
    private ListView myVideos() {
        // Opened with TYPE_MY_VIDEO_LIST and no topic, as the My tab would open it.
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, new Intent(app, VideoListActivity.class)
                .putExtra("extra_type_video_list", VideoListActivity.TYPE_MY_VIDEO_LIST)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.refresh_lv)).getRefreshableView();
        // Callers record at least one video first, since this condition needs a row.
        waitForScreen("my videos", () -> rows(list) > 0);
        return list;
    }

    private JSONObject myVideo(String vid) throws Exception {
        // Only the first 100 of my videos are searched. The method returns the match or null, and
        // null is how deletion is checked.
        JSONArray videos = api("/appgw/uservideolist", "sessionid", mySession, "count", "100")
                .getJSONObject("retinfo").getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (vid.equals(videos.getJSONObject(i).getString("vid"))) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    private void notice(String title, int inSeconds) throws Exception {
        // The start is now plus inSeconds, formatted in the default time zone. The 1000L makes the
        // product a long, so offsets past 2,147,483 seconds (about 24.8 days) don't overflow int.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + inSeconds * 1000L));
        api("/appgw/livenoticeadd", "sessionid", mySession, "title", title, "live_start_time", start);
    }

    private JSONArray myNotices() throws Exception {
        // Returns retinfo.notices of my notice list, which tests read to count notices and to find
        // new ones.
        return api("/appgw/userlivenoticelist", "sessionid", mySession, "count", "0").getJSONObject("retinfo").getJSONArray("notices");
    }

    private static String text(View view, int id) {
        // Throws if the id is missing or does not name a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
