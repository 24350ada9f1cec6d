/*
 * Takes the "content" extra of each start command and, on a new thread, turns it into a bitmap,
 * either by decoding a data URI inline or by downloading a URL. It inserts that bitmap into the
 * media store. Back on the main thread it shows a success or failure toast and stops itself for
 * that start id.
 */
package com.pelvonor.chat;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvonor.chat.utils.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the QR code image a web page hands over ("content": an image URL or a data:image base64
 * URI) to the phone's gallery, then stops.
 */
public class QrCodeSaveService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String content = intent == null ? null : intent.getStringExtra("content");
        if (TextUtils.isEmpty(content)) {
            // Each start is stopped by its own id, so a later start that is still working keeps
            // the service alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Download and decoding run off the main thread, and any exception there leaves saved
        // false.
        new Thread(() -> {
            boolean saved = false;
            try {
                Bitmap bitmap = loadBitmap(content);
                if (bitmap != null) {
                    String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,
                            "qrcode_" + System.currentTimeMillis(), null);
                    // insertImage returns null when the insert fails, and loadBitmap returns null
                    // for bytes that don't decode as an image.
                    saved = uri != null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean ok = saved;
            mHandler.post(() -> {
                ToastUtils.getInstance().showToast(ok ? "二维码已保存到相册" : "保存失败");
                stopSelf(startId);
            });
        }).start();
        return START_NOT_STICKY;
    }

    private Bitmap loadBitmap(String content) throws Exception {
        if (content.startsWith("data:image")) {
            // Everything after the first comma is taken as the base64 payload; with no comma,
            // indexOf gives -1 and the whole string is decoded.
            byte[] bytes = Base64.decode(content.substring(content.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(content).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
