// Stand-in for the image picker (com.pizidea.imagepicker): starts the picker screens and hands their results to the caller's listener.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pelvonor.chat.model.Photo;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.pizidea.imagepicker.ui.activity.VideoGridActivity;

import java.util.ArrayList;
import java.util.List;

public class AndroidImagePicker {
    public static final String EXTRA_MODE = "picker_mode", EXTRA_SHOW_CAMERA = "picker_show_camera",
            EXTRA_LIMIT = "picker_limit", EXTRA_CROP_SIZE = "picker_crop_size", EXTRA_KEEP_RATIO = "picker_keep_ratio";
    public static final int MODE_CROP = 0, MODE_MULTI = 1, MODE_VIDEO = 2;

    private static AndroidImagePicker sInstance;
    private OnImageCropCompleteListener mCropListener;
    private OnImagePickCompleteListener mPickListener;

    public interface OnImageCropCompleteListener {
        /** ratio is the width / height of the cropped bitmap. */
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    public interface OnImagePickCompleteListener {
        /** items are the picked files; photos (the app's own uploaded photos) stay empty for local picks. */
        void onImagePickComplete(List<ImageItem> items, List<Photo> photos);
    }

    public static synchronized AndroidImagePicker getInstance() {
        if (sInstance == null) sInstance = new AndroidImagePicker();
        return sInstance;
    }

    public void pickAndCrop(Activity act, boolean showCamera, int cropSize, OnImageCropCompleteListener listener) {
        pickAndCrop(act, showCamera, cropSize, listener, false);
    }

    /** Picks one image and crops it to a square of at most cropSize px; with keepRatio the whole image is kept (scaled). */
    public void pickAndCrop(Activity act, boolean showCamera, int cropSize, OnImageCropCompleteListener listener, boolean keepRatio) {
        mCropListener = listener;
        act.startActivity(new Intent(act, ImagesGridActivity.class).putExtra(EXTRA_MODE, MODE_CROP)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera).putExtra(EXTRA_CROP_SIZE, cropSize).putExtra(EXTRA_KEEP_RATIO, keepRatio));
    }

    /** Picks up to limit images. */
    public void pickMulti(Activity act, boolean showCamera, int limit, OnImagePickCompleteListener listener) {
        mPickListener = listener;
        act.startActivity(new Intent(act, ImagesGridActivity.class).putExtra(EXTRA_MODE, MODE_MULTI)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera).putExtra(EXTRA_LIMIT, Math.max(1, limit)));
    }

    /** Picks one video; the list handed back holds one VideoItem. */
    public void pickSingleVideo(Activity act, OnImagePickCompleteListener listener) {
        mPickListener = listener;
        act.startActivity(new Intent(act, VideoGridActivity.class).putExtra(EXTRA_MODE, MODE_VIDEO));
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener listener) {
        if (mCropListener == listener) mCropListener = null;
    }

    public void notifyImageCropComplete(Bitmap bmp, float ratio) {
        if (mCropListener != null) mCropListener.onImageCropComplete(bmp, ratio);
    }

    public void notifyImagePickComplete(List<ImageItem> items) {
        OnImagePickCompleteListener l = mPickListener;
        mPickListener = null;
        if (l != null) l.onImagePickComplete(items, new ArrayList<>());
    }
}
