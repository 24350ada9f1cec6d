// Stand-in for the image picker (com.pizidea.imagepicker): reads images (type 0) or videos (type 1) from MediaStore off the main thread.
package com.pizidea.imagepicker.data.impl;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.ImageSet;
import com.pizidea.imagepicker.bean.VideoItem;
import com.pizidea.imagepicker.data.OnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalDataSource {
    public static final int TYPE_IMAGE = 0, TYPE_VIDEO = 1;
    private final Context context;

    public LocalDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public void provideMediaItems(OnImagesLoadedListener listener, int type) {
        restartProvideMediaItems(listener, type);
    }

    public void restartProvideMediaItems(final OnImagesLoadedListener listener, final int type) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (type == TYPE_VIDEO) {
                List<ImageItem> videos = queryVideos();
                main.post(() -> listener.onVideoLoaded(videos));
            } else {
                List<ImageSet> sets = queryImages();
                main.post(() -> listener.onImagesLoaded(sets));
            }
        }).start();
    }

    /** The first set holds every image (newest first); then one set per folder. */
    private List<ImageSet> queryImages() {
        List<ImageSet> result = new ArrayList<>();
        ImageSet all = new ImageSet("所有图片", null);
        Map<String, ImageSet> folders = new LinkedHashMap<>();
        String[] cols = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).exists()) continue;
                ImageItem item = new ImageItem(path, c.getString(1), c.getLong(2), "image");
                all.imageItems.add(item);
                String dir = new File(path).getParent();
                ImageSet set = folders.get(dir);
                if (set == null) {
                    set = new ImageSet(new File(dir).getName(), dir);
                    set.cover = item;
                    folders.put(dir, set);
                }
                set.imageItems.add(item);
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: nothing to list
        }
        if (all.imageItems.isEmpty()) return result;
        all.cover = all.imageItems.get(0);
        result.add(all);
        result.addAll(folders.values());
        return result;
    }

    private List<ImageItem> queryVideos() {
        List<ImageItem> result = new ArrayList<>();
        String[] cols = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
        try (Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).exists()) continue;
                VideoItem item = new VideoItem(path, c.getString(1), c.getLong(2), "video", c.getLong(3));
                item.cover_w = c.getInt(4);
                item.cover_h = c.getInt(5);
                result.add(item);
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: nothing to list
        }
        return result;
    }
}
