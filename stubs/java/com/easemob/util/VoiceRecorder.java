// Stand-in for the easemob chat SDK (com.easemob.util.VoiceRecorder): records an AMR-NB clip into
// the voice folder (PathUtil) with android.media.MediaRecorder, posting the input level (0..13)
// to the given handler as msg.what every 100 ms. When the recorder ran but wrote no file (no
// microphone, as under Robolectric), stopRecoding writes the clip as AMR-NB NO_DATA frames
// (silence) for the recorded time. stopRecoding returns the length in seconds, or
// FILE_INVALID (-1011) when the recorder could not be started (e.g. no permission).
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecorder {
    public static final int FILE_INVALID = -1011;
    private static final int LEVELS = 14;

    private final Handler mHandler;
    private MediaRecorder mRecorder;
    private boolean mRecording;
    private boolean mRecorderFailed;
    private long mStartTime;
    private String mVoiceFilePath;

    private final Runnable mLevelPoll = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) {
                return;
            }
            int amplitude = 0;
            try {
                amplitude = mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
            } catch (RuntimeException e) {
                // the recorder is not running
            }
            mHandler.sendEmptyMessage(Math.min(LEVELS - 1, amplitude * LEVELS / 0x8000));
            mHandler.postDelayed(this, 100);
        }
    };

    public VoiceRecorder(Handler handler) {
        mHandler = handler;
    }

    /** appKey is not used; the file is named after toUser and the start time. Returns its path. */
    public String startRecording(String appKey, String toUser, Context context) {
        discardRecording();
        File file = new File(PathUtil.getInstance().getVoicePath(), toUser + System.currentTimeMillis() + ".amr");
        mVoiceFilePath = file.getAbsolutePath();
        mRecorderFailed = false;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setOutputFile(mVoiceFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            mRecorderFailed = true;
            releaseRecorder();
        }
        mRecording = true;
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.post(mLevelPoll);
        return mVoiceFilePath;
    }

    public int stopRecoding() {
        if (!mRecording) {
            return 0;
        }
        mRecording = false;
        mHandler.removeCallbacks(mLevelPoll);
        long durationMs = SystemClock.elapsedRealtime() - mStartTime;
        releaseRecorder();
        if (mRecorderFailed) {
            new File(mVoiceFilePath).delete();
            return FILE_INVALID;
        }
        File file = new File(mVoiceFilePath);
        if (file.length() == 0) {
            try {
                writeSilence(file, durationMs);
            } catch (IOException e) {
                return FILE_INVALID;
            }
        }
        return (int) (durationMs / 1000);
    }

    public void discardRecording() {
        if (mRecording) {
            mRecording = false;
            mHandler.removeCallbacks(mLevelPoll);
            releaseRecorder();
            new File(mVoiceFilePath).delete();
        }
    }

    public boolean isRecording() {
        return mRecording;
    }

    public String getVoiceFilePath() {
        return mVoiceFilePath;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private static void writeSilence(File file, long durationMs) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write("#!AMR\n".getBytes("US-ASCII"));
        // one 20 ms frame each: frame type 15 (NO_DATA), quality bit set
        byte[] frames = new byte[(int) (durationMs / 20)];
        java.util.Arrays.fill(frames, (byte) 0x7C);
        out.write(frames);
        out.close();
    }
}
