/*
 * Combines the first video track of one file with the first audio track of another into a new MP4,
 * with both cut at a time limit. startMux reports the start on the caller's thread, runs mux on a
 * new thread, and then posts success or failure to the main thread through the handler. mux sets
 * up two extractors and a muxer and copies the video samples first. It uses the time of the last
 * video sample to cut the audio, so the audio never runs past the video.
 */
package com.pelvonor.chat.videomuxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.videomuxer.listener.VideoMuxListener;

import java.nio.ByteBuffer;

/**
 * Puts a music track under a recorded video: the video track of videoPath and the audio track of
 * audioPath, cut at maxDurationUs, written to outPath. Works on a background thread; the listener
 * hears back on the main thread.
 */
public class VideoMuxerHelper {
    private final String videoPath;
    private final String audioPath;
    private final long maxDurationUs;
    private final String outPath;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VideoMuxerHelper(String videoPath, String audioPath, int maxDurationUs, String outPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.maxDurationUs = maxDurationUs;
        this.outPath = outPath;
    }

    public void startMux(final VideoMuxListener listener) {
        listener.muxStart();
        new Thread(() -> {
            boolean ok;
            try {
                mux();
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
            final boolean succeed = ok;
            handler.post(() -> {
                if (succeed) listener.muxSucceed(outPath);
                else listener.muxFail();
            });
        }).start();
    }

    private void mux() throws Exception {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoTrack = selectTrack(video, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            // Both tracks are required; when either is missing, the call fails before the muxer,
            // and so the output file, is created.
            if (videoTrack < 0 || audioTrack < 0) {
                throw new IllegalStateException("missing track");
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // MediaMuxer needs every track added before start, and it accepts samples only after
            // start.
            int outVideo = muxer.addTrack(video.getTrackFormat(videoTrack));
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            long videoEnd = copy(video, muxer, outVideo, maxDurationUs);
            // Example: with a 15 s limit and a 10 s video whose last sample is at 9.97 s, audio
            // samples after 9.97 s are dropped.
            copy(audio, muxer, outAudio, Math.min(videoEnd, maxDurationUs));
            muxer.stop();
        } finally {
            // Runs on success and failure alike, and frees both extractors and the muxer if it was
            // created.
            video.release();
            audio.release();
            if (muxer != null) muxer.release();
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // Only the first track whose MIME type starts with the prefix is selected, so the
            // extractor reads from that track alone.
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** Copies samples up to endUs; returns the time of the last sample written. */
    private static long copy(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = 0;
        while (true) {
            info.size = extractor.readSampleData(buffer, 0);
            // readSampleData returns a negative size at the end of the stream; a sample stamped
            // exactly endUs is still written.
            if (info.size < 0 || extractor.getSampleTime() > endUs) break;
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(track, buffer, info);
            // If no sample is written, 0 is returned, so the audio then keeps only samples stamped
            // at time 0.
            last = info.presentationTimeUs;
            extractor.advance();
        }
        return last;
    }
}
