/*
 * Robolectric tests that open VideoSearchActivity, EmptyActivity, ResourceListActivity and
 * OfflineLiveActivity with the intents a host would send, then check what each screen shows, which
 * toast it raises, or which activity and extras it starts. Each test begins with StandIn.use(app),
 * and content that loads after setup is awaited through StandIn.waitFor with a named condition.
 * The two search tests share startSearch, which builds the search screen and waits on its topic
 * spinner. Assertions compare flattened text: items reads a Spinner's adapter entries as strings,
 * and texts walks a view tree gathering every TextView's text.
 */
package com.valvivio.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.carlive.resource.ResourceListActivity;
import com.valvivio.video.offline.OfflineLiveActivity;
import com.valvivio.video.offline.LocalFile.OfflineLocalFileListActivity;
import com.valvivio.video.offline.RecordFile.OfflineRecordActivity;
import com.valvivio.video.offline.UploadFile.OfflineUploadFileListActivity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.RecordFileEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 37: the superseded variant screens, opened as their hosts would open them. */
@RunWith(RobolectricTestRunner.class)
public class VariantScreensTest {
    /**
     * The Robolectric application, used to build intents, read string resources and open the
     * offline database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts after StandIn has been given this
        // application.
        StandIn.use(app);
    }

    /** Topics and departments from topiclist; the search hands topic, department and times to the results list. */
    @Test
    public void videoSearchFiltersByTopicDepartmentAndTimes() {
        VideoSearchActivity search = startSearch();
        Spinner topic = search.findViewById(R.id.topic_list_id);
        Spinner department = search.findViewById(R.id.department_list_id);
        // Expected entries in adapter order; position 4 is the topic and position 2 the department
        // chosen below.
        assertEquals(List.of("工作", "搞笑", "学习", "交通事故", "道路巡查"), items(topic));
        assertEquals(List.of("路政管理处", "高速公路巡查大队", "道路监控中心"), items(department));

        Spinner endYear = search.findViewById(R.id.endtime_year_id);
        // Only the end year moves, one entry past its initial selection; the start spinners keep
        // their defaults, which give the start time asserted at the end.
        endYear.setSelection(endYear.getSelectedItemPosition() + 1);
        topic.setSelection(4);
        department.setSelection(2);
        // The click is expected to start NowLiveListActivity rather than show a toast, and
        // getNextStartedActivity takes that intent off the shadow's queue.
        search.findViewById(R.id.search_button_id).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NowLiveListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("extra_type_video_list", 0));
        // Worked case: topic position 4 ("道路巡查") is sent as topic id "37", and department position
        // 2 ("道路监控中心") is sent as group id "1000106".
        assertEquals("37", open.getStringExtra("extra_topic_id"));
        assertEquals("1000106", open.getStringExtra("extra_group_id"));
        assertEquals("2015-01-01 00:00:00", open.getStringExtra("extra_search_start_time"));
    }

    /** What the search refuses: a start after the end, a day the month does not have. */
    @Test
    public void videoSearchRefusesEndBeforeStartAndImpossibleDates() {
        VideoSearchActivity search = startSearch();
        Spinner startYear = search.findViewById(R.id.starttime_year_id);
        // The last start year lies past the default end, so the first click fails on ordering.
        startYear.setSelection(startYear.getCount() - 1);
        search.findViewById(R.id.search_button_id).performClick();
        assertEquals(app.getString(R.string.error_end_time_and_start_time_str), ShadowToast.getTextOfLatestToast());

        // With the first year restored, the second month entry and the thirtieth day entry make a
        // day that the format check refuses.
        startYear.setSelection(0);
        ((Spinner) search.findViewById(R.id.starttime_month_id)).setSelection(1);
        ((Spinner) search.findViewById(R.id.starttime_day_id)).setSelection(29);
        search.findViewById(R.id.search_button_id).performClick();
        assertEquals(app.getString(R.string.error_start_time_format_str), ShadowToast.getTextOfLatestToast());
        // Both refused clicks left the started-activity queue empty.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void emptyPageShowsTheTopicTitle() {
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class,
                new Intent(app, EmptyActivity.class).putExtra("extra_topic_title", "交通事故")).setup().get();
        // texts gathers every TextView under the toolbar, so the title is found whatever view
        // holds it.
        assertTrue(texts(empty.findViewById(R.id.my_toolbar)).contains("交通事故"));
    }

    /** Opened as ResourceListActivity1 is, with no extras: the platform's top level after the device list. */
    @Test
    public void resourceListShowsThePlatformTopLevel() {
        ResourceListActivity list = Robolectric.buildActivity(ResourceListActivity.class,
                new Intent(app, ResourceListActivity.class)).setup().get();
        ExpandableListView tree = list.findViewById(R.id.expandlistview);
        // The condition waited on is the tree having at least one child view, since it fills after
        // setup.
        StandIn.waitFor("top level", () -> tree.getChildCount() > 0);
        // The whole tree, flattened through its adapter and trimmed of the trailing space, is
        // exactly this one text, so no other row is shown.
        assertEquals("127.0.0.1", texts(tree).trim());
        // Loading the list raised no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Three tabs, each an activity; the first, shown at start, lists the recordings kept on the device. */
    @Test
    public void offlineLiveShowsItsThreeTabs() {
        // One recording is stored before the screen opens so the first tab's list has a row to
        // show; the database handle is closed once the row is written.
        RecordFileEntity rf = new RecordFileEntity();
        rf.fileid = "variant-1";
        rf.title = "离线巡查";
        rf.createtime = "2024-05-06 07:08:09";
        OfflineFileDatabase db = new OfflineFileDatabase(app);
        db.insertRecordFile(rf);
        db.close();
        OfflineLiveActivity offline = Robolectric.buildActivity(OfflineLiveActivity.class,
                new Intent(app, OfflineLiveActivity.class)).setup().get();
        ShadowTabHost tabs = shadowOf((TabHost) offline.findViewById(android.R.id.tabhost));
        // Each row holds the tab's tag (a title string), its indicator text and the activity class
        // its content intent names.
        String[][] want = {
                {app.getString(R.string.title_activity_offline_local_file), "录制成功", OfflineLocalFileListActivity.class.getName()},
                {app.getString(R.string.title_activity_offline_recorder), "录制视频", OfflineRecordActivity.class.getName()},
                {app.getString(R.string.title_activity_offline_upload_file), "上传视频", OfflineUploadFileListActivity.class.getName()}};
        for (String[] tab : want) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(tabs.getSpecByTag(tab[0]));
            // The indicator view is flattened with texts and trimmed, since each TextView
            // contributes a trailing space.
            assertEquals(tab[1], texts(spec.getIndicatorAsView()).trim());
            assertEquals(tab[2], spec.getContentAsIntent().getComponent().getClassName());
        }
        // The first tab is the current one after setup.
        assertEquals(want[0][0], tabs.getCurrentTabSpec().getTag());

        // The local-files screen is built from the current tab's own content intent, as the tab
        // host would start it.
        OfflineLocalFileListActivity local = Robolectric.buildActivity(OfflineLocalFileListActivity.class,
                shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent()).setup().get();
        // The stored title must reach the list's rendered rows.
        StandIn.waitFor("local recordings", () -> texts(local.findViewById(R.id.refresh_lv)).contains("离线巡查"));
    }

    /** Opened as TabVodCenterFragment opens it; returns once the stand-in's topics are in. */
    private VideoSearchActivity startSearch() {
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class,
                new Intent(app, VideoSearchActivity.class)).setup().get();
        Spinner topic = search.findViewById(R.id.topic_list_id);
        // Waits on the topic spinner holding more than one entry before the search screen is
        // returned.
        StandIn.waitFor("topics", () -> topic.getAdapter().getCount() > 1);
        return search;
    }

    /**
     * Returns String.valueOf of each adapter item in order, so labels compare as plain strings; an
     * empty adapter gives an empty list.
     */
    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    /**
     * Works depth first. A ListView with an adapter renders every item through getView with no
     * recycled view, which covers rows not attached to the screen. A TextView, buttons and edit
     * fields included, gives its text plus one space so neighbours don't run together. A ViewGroup
     * joins its children in order, and anything else, null included, gives an empty string. The
     * ListView check comes first because a ListView is also a ViewGroup.
     */
    private static String texts(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            StringBuilder sb = new StringBuilder();
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                sb.append(texts(list.getAdapter().getView(i, null, list)));
            }
            return sb.toString();
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
