// Stand-in for the WuTa beauty demo module (com.benqu.demo.wutasdk): the beauty camera recorder, with no camera or media.
package com.benqu.demo.wutasdk;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

public class WTBeauty {
    private File recording;

    public void initData(Activity activity) { }
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
    public void switchCamera() { }

    /** Starts a recording at filename; with no camera the file stays empty. */
    public void startRecordFile(String filename) throws IOException {
        recording = new File(filename);
        File dir = recording.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (!recording.exists() && !recording.createNewFile()) {
            throw new IOException("cannot create " + recording);
        }
    }

    public void stopRecordFile() {
        recording = null;
    }
}
