/*
 * Robolectric tests that drive the road-camera screens. In the first test the home tab opens a
 * camera tree, a region row opens RoadManagerActivity with a list and a map, and a map marker
 * opens LiveActivity. The other tests build the resource-list activities and the SDK demo screen
 * directly. Data arrives asynchronously, so each check comes after a StandIn.waitFor condition.
 * Intents an activity starts are only recorded by its shadow, so the test takes them out and
 * builds the next activity by hand. Rows are read through rows, firstText and find, which walk the
 * view tree.
 */
package com.valvivio.video.carlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.miteto.roadmonitor.R;
import com.velvimex.cameralist.CameraListItemData;
import com.velvimex.cameralist.CameraListViewAdapter;
import com.velvimex.demo.AddInterfaceTestActivity;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.carlive.live.LiveActivity;
import com.valvivio.video.carlive.resource.ResourceListActivity;
import com.valvivio.video.carlive.resource.ResourceListActivity1;
import com.valvivio.video.carlive.resource.RoadManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.widget.VideoView;

/** Road cameras (job 29): the VMS stand-in's tree, a region's list and map, a camera's live view; the SDK demo (job 30). */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * One application object serves every build in a test, and StandIn.use is applied to it before
     * each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandIn.use(app);
    }

    @Test
    public void liveCentreCameraPageShowsTreeRegionMapAndLiveView() {
        StandIn.signIn(app, "13800000001", StandIn.SEED_PASSWORD);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class,
                new Intent(app, HomeTabActivity.class)).setup().get();
        // The topic tabs appear only once loaded, so the lookup is repeated until the tab text
        // shows up; then the tab is found again and clicked.
        StandIn.waitFor("live topics", () -> find(home.findViewById(R.id.livemap_indicator), "路况监控") != null);
        find(home.findViewById(R.id.livemap_indicator), "路况监控").performClick();
        // The tree view does not exist until the topic page is shown, so the null check must come
        // before the cast.
        StandIn.waitFor("camera tree", () -> home.findViewById(R.id.expandlistview) != null
                && ((ViewGroup) home.findViewById(R.id.expandlistview)).getChildCount() > 0);
        ExpandableListView tree = home.findViewById(R.id.expandlistview);
        assertEquals(Arrays.asList("127.0.0.1"), rows(tree));
        // Clicking the control-unit row expands it. Only laid-out rows are children, so the count
        // goes from 1 to 4: the unit, two regions and one camera.
        tree.performItemClick(tree.getChildAt(0), 0, tree.getItemIdAtPosition(0));
        StandIn.waitFor("control unit open", () -> tree.getChildCount() == 4);
        assertEquals(Arrays.asList("127.0.0.1", "Region 1", "Region 2", "Camera 0-1"), rows(tree));

        // find returns the row itself for list rows, so the click goes to the whole row.
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // region's intent.
        find(tree, "Camera 0-1").performClick();
        assertEquals("cam-0-1", shadowOf(home).getNextStartedActivity().getStringExtra("camera_id"));
        find(tree, "Region 1").performClick();
        Intent region = shadowOf(home).getNextStartedActivity();
        assertEquals(RoadManagerActivity.class.getName(), region.getComponent().getClassName());
        // Building from the recorded intent gives RoadManagerActivity the same extras the tree put
        // on it.
        RoadManagerActivity road = Robolectric.buildActivity(RoadManagerActivity.class, region).setup().get();
        ListView list = road.findViewById(R.id.ctrlunit_list);
        StandIn.waitFor("region list", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Camera 11-1", "Camera 11-2"), rows(list));
        // The device count must match the two camera rows listed for the region.
        assertEquals("2", ((TextView) road.findViewById(R.id.device_number)).getText().toString());

        // In map mode each camera is a child of the MapView, with the camera's name as its content
        // description. String.valueOf turns a missing description into "null", so that case fails
        // the comparison instead of throwing.
        road.findViewById(R.id.map_mode_rl).performClick();
        MapView map = road.findViewById(R.id.live_map_mv);
        assertEquals(View.VISIBLE, map.getVisibility());
        List<String> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            markers.add(String.valueOf(map.getChildAt(i).getContentDescription()));
        }
        assertEquals(Arrays.asList("Camera 11-1", "Camera 11-2"), markers);
        // The second marker is Camera 11-2, and the toolbar check below confirms that this is the
        // camera that was opened.
        map.getChildAt(1).performClick();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class,
                shadowOf(road).getNextStartedActivity()).setup().get();
        TextView state = live.findViewById(R.id.live_state_tv);
        // The state text changes to the playing label only once playback starts, so the test waits
        // for it before checking the video view.
        StandIn.waitFor("live view", () -> "直播中".equals(state.getText().toString()));
        assertNotNull(find(live.findViewById(R.id.my_toolbar), "Camera 11-2"));
        assertTrue(((VideoView) live.findViewById(R.id.live_video_view)).isPlaying());
    }

    /** The list screens outside the live centre: ResourceListActivity1 and the one-level variant. */
    @Test
    public void resourceListActivitiesShowTheTree() {
        ResourceListActivity1 two = Robolectric.buildActivity(ResourceListActivity1.class,
                new Intent(app, ResourceListActivity1.class)).setup().get();
        ExpandableListView tree = two.findViewById(R.id.expandlistview);
        StandIn.waitFor("tree", () -> tree.getChildCount() > 0);
        tree.performItemClick(tree.getChildAt(0), 0, tree.getItemIdAtPosition(0));
        StandIn.waitFor("control unit open", () -> tree.getChildCount() == 4);
        assertEquals(Arrays.asList("127.0.0.1", "Region 1", "Region 2", "Camera 0-1"), rows(tree));

        // With region_id 12 this screen lists only region 12's cameras, one level deep.
        ResourceListActivity one = Robolectric.buildActivity(ResourceListActivity.class,
                new Intent(app, ResourceListActivity.class).putExtra("region_id", 12)).setup().get();
        ExpandableListView level = one.findViewById(R.id.expandlistview);
        StandIn.waitFor("region level", () -> level.getChildCount() == 2);
        assertEquals(Arrays.asList("Camera 12-1", "Camera 12-2"), rows(level));
        // a row of this one-level list has no children: tapping it leaves the list as it is
        level.performItemClick(level.getChildAt(0), 0, level.getItemIdAtPosition(0));
        // Running the main looper's pending work lets anything the click posted take effect before
        // the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Camera 12-1", "Camera 12-2"), rows(level));
        assertNull(ShadowToast.getTextOfLatestToast());

        // child mode: the given unit is the one group, and what lies under it are its children
        ControlUnitInfo unit = new ControlUnitInfo();
        unit.controlUnitID = 1;
        unit.name = "Unit 1";
        // These are static fields, so they are set before setup builds the activity, and they stay
        // set for the rest of the process.
        ResourceListActivity.info1 = unit;
        ResourceListActivity.fromChild = true;
        ActivityController<ResourceListActivity> child = Robolectric.buildActivity(ResourceListActivity.class,
                new Intent(app, ResourceListActivity.class)).setup();
        ExpandableListView units = child.get().findViewById(R.id.expandlistview);
        StandIn.waitFor("unit", () -> units.getChildCount() == 1);
        // The group is expanded directly. The idle lets the expansion lay out the four rows before
        // they are read.
        units.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Unit 1", "Region 1", "Region 2", "Camera 0-1"), rows(units));
        child.destroy();
    }

    /** Job 30: the SDK demo screen nothing opens, from its intent: one empty title line, no click answered. */
    @Test
    public void sdkDemoScreenShowsAnEmptyTitleLine() {
        // The activity is built from a plain intent with no extras.
        AddInterfaceTestActivity demo = Robolectric.buildActivity(AddInterfaceTestActivity.class,
                new Intent(app, AddInterfaceTestActivity.class)).setup().get();
        TextView title = demo.findViewById(R.id.action_bar_title);
        assertEquals("", title.getText().toString());
        assertEquals(View.GONE, demo.findViewById(R.id.action_bar_subtitle).getVisibility());
        // performClick returns false when no click listener is attached, so this proves the title
        // answers no tap.
        assertFalse(title.performClick());

        // the demo's camera list binds a camera's name into its row
        CameraListItemData camera = new CameraListItemData();
        camera.dataType = 3;
        camera.text = "Camera 0-1";
        // A null convertView makes the adapter create a new row, so the name must come from the
        // binding itself.
        View row = new CameraListViewAdapter(app, Arrays.asList(camera), new ArrayList<String>()).getView(0, null, null);
        assertEquals("Camera 0-1", firstText(row));
    }

    /** The first text of each row the list shows. */
    private static List<String> rows(AbsListView list) {
        // Only rows currently laid out are children, so rows off screen are not in the result.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(firstText(list.getChildAt(i)));
        }
        return out;
    }

    /**
     * Searches depth first in child order and returns the first TextView's text. A TextView with
     * empty text yields "" and ends the search; a view with no TextView under it yields null.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // The instanceof test in the loop condition makes a view that is neither a TextView nor a
        // group fall straight through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = firstText(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The shown view holding a TextView with this text (the row itself for list rows). */
    private static View find(View v, String text) {
        // The match is on the whole text, so "Region 1" does not match "Region 10".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                // Inside a list, the list's own child is returned instead of the inner TextView.
                // In the tree, a row holding a TextView "Region 1" yields the row, so the click
                // reaches the row. Outside lists, the deepest match is returned.
                return v instanceof AbsListView ? ((ViewGroup) v).getChildAt(i) : found;
            }
        }
        return null;
    }
}
