// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the static library set-up
// and profiling calls. There are no native libraries to load: the stand-in VideoView plays in Java.
package tv.danmaku.ijk.media.player;

import android.os.SystemClock;
import android.util.Log;

public final class IjkMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    private static long sProfileStart = -1;
    private static String sProfileName;

    private IjkMediaPlayer() {
    }

    /** libLoader: the loader the real library takes; unused, nothing native is loaded. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
        sProfileName = libName;
        sProfileStart = SystemClock.elapsedRealtime();
    }

    public static void native_profileEnd() {
        if (sProfileStart >= 0) {
            Log.d(TAG, "profile " + sProfileName + ": " + (SystemClock.elapsedRealtime() - sProfileStart) + " ms");
            sProfileStart = -1;
        }
    }
}
