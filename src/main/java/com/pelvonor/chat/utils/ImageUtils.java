package com.pelvonor.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap rotation and compression for uploads.
 */
public class ImageUtils {
    /** Compressed images aim to stay under this size. */
    private static final int MAX_SIZE = 450 * 1024;
    private static final int MAX_SIDE = 1920;

    public static Bitmap photoRotation(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the image at imgPath down to at most 1920 px a side and writes it as JPEG to outPath,
     * lowering the quality until it fits 450 KB.
     *
     * @param deleteSrc delete imgPath afterwards (when it is not outPath)
     */
    public static void compressAndGenImage(String imgPath, String outPath, boolean deleteSrc) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imgPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() > MAX_SIZE && quality > 10) {
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        try (FileOutputStream fos = new FileOutputStream(outPath)) {
            os.writeTo(fos);
        }
        bitmap.recycle();
        if (deleteSrc && !new File(imgPath).getAbsolutePath().equals(new File(outPath).getAbsolutePath())) {
            new File(imgPath).delete();
        }
    }
}
