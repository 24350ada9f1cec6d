// Stand-in for the image picker (com.pizidea.imagepicker): crops the picked image to a movable square (or keeps it whole) and hands the bitmap back.
package com.pizidea.imagepicker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pizidea.imagepicker.AndroidImagePicker;

public class ImageCropActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    private Bitmap bitmap;
    private CropView cropView;
    private int cropSize;
    private boolean keepRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropSize = getIntent().getIntExtra(AndroidImagePicker.EXTRA_CROP_SIZE, 1024);
        keepRatio = getIntent().getBooleanExtra(AndroidImagePicker.EXTRA_KEEP_RATIO, false);
        bitmap = decode(getIntent().getStringExtra(EXTRA_PATH));
        if (bitmap == null) {
            Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this);
        root.addView(cropView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xCC222222);
        bar.addView(button("取消", v -> finish()), new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(button("确定", v -> confirm()), new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    private TextView button(String text, View.OnClickListener l) {
        TextView b = new TextView(this);
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setTextSize(16);
        b.setGravity(Gravity.CENTER);
        int p = (int) (14 * getResources().getDisplayMetrics().density);
        b.setPadding(p, p, p, p);
        b.setOnClickListener(l);
        return b;
    }

    /** Decodes at most about 2048 px on the long side, turned upright by the EXIF orientation. */
    private static Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > 2048) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignored) {
        }
        if (degrees == 0) return b;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private void confirm() {
        RectF img = cropView.image, frame = cropView.frame;
        if (img.width() <= 0) return;
        float scale = bitmap.getWidth() / img.width();
        int x = Math.max(0, Math.round((frame.left - img.left) * scale));
        int y = Math.max(0, Math.round((frame.top - img.top) * scale));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(frame.width() * scale)));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(frame.height() * scale)));
        Bitmap out = Bitmap.createBitmap(bitmap, x, y, w, h);
        float shrink = Math.min(1f, cropSize / (float) Math.max(w, h));
        if (shrink < 1f) out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(w * shrink)), Math.max(1, Math.round(h * shrink)), true);
        AndroidImagePicker.getInstance().notifyImageCropComplete(out, out.getWidth() / (float) out.getHeight());
        setResult(RESULT_OK);
        finish();
    }

    private class CropView extends View {
        final RectF image = new RectF(), frame = new RectF();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float lastX, lastY;

        CropView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float s = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            float bw = bitmap.getWidth() * s, bh = bitmap.getHeight() * s;
            image.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            if (keepRatio) {
                frame.set(image);
            } else {
                float side = Math.min(bw, bh);
                frame.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, image, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(0, 0, getWidth(), frame.top, paint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float dx = e.getX() - lastX, dy = e.getY() - lastY;
                dx = Math.max(image.left - frame.left, Math.min(dx, image.right - frame.right));
                dy = Math.max(image.top - frame.top, Math.min(dy, image.bottom - frame.bottom));
                frame.offset(dx, dy);
                invalidate();
            }
            lastX = e.getX();
            lastY = e.getY();
            return true;
        }
    }
}
