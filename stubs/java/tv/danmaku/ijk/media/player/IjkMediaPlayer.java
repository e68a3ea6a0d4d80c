// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the static library set-up
// and profiling calls. There are no native libraries to load: the stand-in VideoView plays in Java.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    private IjkMediaPlayer() {
    }

    /** libLoader: the loader the real library takes; unused, nothing native is loaded. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
