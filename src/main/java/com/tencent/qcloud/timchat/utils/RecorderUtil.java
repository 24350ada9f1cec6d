package com.tencent.qcloud.timchat.utils;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records one voice message (AMR) into the chat cache and measures its length in seconds.
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private long timeInterval;
    private boolean isRecording;

    public void startRecording() {
        filePath = FileUtil.getCacheFilePath(System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "startRecording failed", e);
        }
        startTime = System.currentTimeMillis();
    }

    public void stopRecording() {
        timeInterval = (System.currentTimeMillis() - startTime) / 1000;
        if (recorder == null) return;
        try {
            if (isRecording) {
                recorder.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, "stopRecording failed", e);
        }
        recorder.release();
        recorder = null;
        isRecording = false;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Length of the last recording in whole seconds.
     */
    public long getTimeInterval() {
        return timeInterval;
    }

    public boolean isRecording() {
        return isRecording;
    }
}
