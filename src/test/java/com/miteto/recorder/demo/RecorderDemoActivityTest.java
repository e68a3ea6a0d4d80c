/*
 * Drives RecorderDemoActivity end to end under Robolectric against the StandIn server. The server
 * setting and the RecorderJobsTest device setup come first because the activity reads them as it
 * is built. The test then waits for the preview view and checks the streamer's link. It starts
 * streaming and counts sent video packets from a baseline. It turns on the flash, takes a picture,
 * switches to the front camera and checks that packets keep flowing. Finally it releases the
 * native data and polls until the streamer reports it has stopped.
 */
package com.miteto.recorder.demo;

import static com.valvivio.video.activity.RecorderJobsTest.camera;
import static com.valvivio.video.activity.RecorderJobsTest.field;
import static com.valvivio.video.activity.RecorderJobsTest.frames;
import static com.valvivio.video.activity.RecorderJobsTest.startServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;

import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.R;
import com.telmebex.streamer.RtmpStreamer;
import com.valvivio.video.StandIn;
import com.valvivio.video.activity.RecorderJobsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecorderDemoActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the next test does not inherit the service the
        // recorder started.
        RecorderJobsTest.endService();
    }

    @Test
    public void streamsToTheServerSettingWithFlashPictureAndCameraSwitchThenStopsWhenTheConnectionDrops() {
        StandIn.use(RuntimeEnvironment.getApplication());
        RecorderJobsTest.device();
        ActivityController<RecorderDemoActivity> c = Robolectric.buildActivity(RecorderDemoActivity.class).setup();
        RecorderDemoActivity a = c.get();
        StandIn.waitFor("preview", () -> ((ViewGroup) a.findViewById(R.id.surfaceView)).getChildCount() > 0);
        RtmpStreamer streamer = (RtmpStreamer) field(a, "streamer");
        // The link must begin with the StandIn host and the demo stream path, which shows the
        // activity took the server set by StandIn.use rather than a built-in address.
        assertTrue(((String) field(streamer, "ffmpegLink")).startsWith("rtmp://" + StandIn.HOST + "/myapp/demostream"));

        a.findViewById(R.id.start_camera_id).performClick();
        // Baseline packet count taken before waiting. The later checks need more than 5, then more
        // than 10, above it, so the second wait only passes if frames kept going out after the
        // camera switch.
        int sent = FfmpegNdk.testVideo(0);
        frames(a, "video packets sent", () -> FfmpegNdk.testVideo(0) > sent + 5);

        a.findViewById(R.id.flashlight_camera_id).performClick();
        a.findViewById(R.id.take_pic_id).performClick();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "oupai");
        frames(a, "picture saved", () -> pictures.list() != null && pictures.list().length > 0);
        // The flash click has to have set torch mode on the open camera for this to hold, checked
        // after the picture is saved.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(a).getParameters().getFlashMode());
        a.findViewById(R.id.switch_camera_id).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        frames(a, "front camera frames sent", () -> FfmpegNdk.testVideo(0) > sent + 10);

        // The RTMP server closes the connection: the sends fail and the demo stops the streamer.
        FfmpegNdk.releaseData();
        // Each poll calls startServices again before asking the streamer, then the main looper is
        // idled by waitFor between checks.
        StandIn.waitFor("streamer stopped", () -> {
            startServices();
            return streamer.hasStopped();
        });
        // Takes the activity through the rest of its lifecycle so camera and stream teardown code
        // also runs.
        c.pause().stop().destroy();
    }
}
