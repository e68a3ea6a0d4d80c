// Stand-in for ijkplayer's video widget (tv.danmaku.ijk.media.widget.VideoView, with the app's
// setOfflineTrue): it decodes and draws nothing. It takes the path, learns the media size (a local
// file's length, or the Content-Length of an http(s) url) off the main thread, and reports
// prepared on the main thread. The duration is that size played at a nominal 1 Mbit/s
// (125 bytes per ms). With no size (rtmp and other streams) an offline video (setOfflineTrue) is
// given a fixed 60 s, and any other is a live stream: duration 0, never completes.
// While playing, the position advances with elapsed time; completion is reported at the duration.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends SurfaceView {
    private static final long BYTES_PER_MS = 125;
    private static final int OFFLINE_DEFAULT_DURATION_MS = 60000;

    private final IMediaPlayer mPlayer = new IMediaPlayer() {
    };
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mBasePosition = mDuration;
            mPlaying = false;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mPlayer);
            }
        }
    };

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    private boolean mOffline;
    private int mGeneration;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private boolean mPlaying;
    private int mDuration;
    private long mBasePosition;
    private long mStartedAt;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks this view's video as an offline recording (a file), not a live stream. */
    public void setOfflineTrue() {
        mOffline = true;
    }

    public void setVideoLayout(int layout) {
        requestLayout();
    }

    public void setVideoPath(final String path) {
        stopPlayback();
        final int generation = mGeneration;
        final boolean offline = mOffline;
        new Thread("VideoView-prepare") {
            @Override
            public void run() {
                final long size = mediaSize(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (size > 0) {
                            mDuration = (int) Math.max(1, size / BYTES_PER_MS);
                        } else {
                            mDuration = offline ? OFFLINE_DEFAULT_DURATION_MS : 0;
                        }
                        mPrepared = true;
                        if (mOnBufferingUpdateListener != null) {
                            mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, getBufferPercentage());
                        }
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(mPlayer);
                        }
                        if (mStartWhenPrepared) {
                            start();
                        }
                    }
                });
            }
        }.start();
    }

    public void start() {
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        if (mPlaying) {
            return;
        }
        if (mDuration > 0 && mBasePosition >= mDuration) {
            mBasePosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlaying) {
            mBasePosition = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void seekTo(long msec) {
        if (!mPrepared) {
            return;
        }
        mBasePosition = mDuration > 0 ? Math.max(0, Math.min(msec, mDuration)) : 0;
        mStartedAt = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleCompletion();
        }
    }

    public void stopPlayback() {
        mGeneration++;
        mHandler.removeCallbacks(mCompletion);
        mPrepared = false;
        mStartWhenPrepared = false;
        mPlaying = false;
        mDuration = 0;
        mBasePosition = 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getCurrentPosition() {
        long position = mBasePosition + (mPlaying ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return (int) (mDuration > 0 ? Math.min(position, mDuration) : position);
    }

    /** The duration in ms once prepared (0 for a live stream), -1 before. */
    public int getDuration() {
        return mPrepared ? mDuration : -1;
    }

    /** Nothing is streamed ahead: a prepared file counts as fully buffered, a live stream as not at all. */
    public int getBufferPercentage() {
        return mPrepared && mDuration > 0 ? 100 : 0;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /** The stand-in never buffers, so it has no info events to report. */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every layout mode (2 = stretch, the one the app sets) fills the given space: there is no
        // picture whose aspect ratio could be kept.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, mDuration - mBasePosition);
        }
    }

    private static long mediaSize(String path) {
        if (path == null) {
            return 0;
        }
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                long length = conn.getResponseCode() < 300 ? conn.getContentLength() : 0;
                conn.disconnect();
                return length;
            }
            if (!path.contains("://") || path.startsWith("file://")) {
                return new File(path.startsWith("file://") ? path.substring(7) : path).length();
            }
        } catch (Exception e) {
            android.util.Log.w("VideoView", "size of " + path + ": " + e);
        }
        return 0;
    }
}
