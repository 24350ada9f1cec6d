// Stand-in for okhttputils (com.zhy.http.okhttp): saves the response body to destFileDir/destFileName, reporting progress.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, destFileName);
        // This stub writes to a .part file and then renames it, unlike the library, which writes
        // straight into the target file.
        File tmp = new File(dir, destFileName + ".part");
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(tmp)) {
            int len;
            float last = -1;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                // This stub posts progress only every 1% or at the end, unlike the library, which
                // posts after every chunk.
                if (progress - last >= 0.01f || progress >= 1f) {
                    last = progress;
                    OkHttpUtils.runOnMain(() -> inProgress(progress, total, id));
                }
            }
            fos.flush();
        }
        if (file.exists()) file.delete();
        if (!tmp.renameTo(file)) throw new java.io.IOException("cannot write " + file);
        return file;
    }
}
