/*
 * Fades the left and right edges of a horizontal list: the list is drawn into an offscreen layer,
 * and each half is then masked with an alpha gradient. onSizeChanged builds both gradients from
 * the width, draw applies them, and onScrolled sets two flags so that an edge whose scroll limit
 * is reached is drawn without a fade. The top flag stands for the left end and the bottom flag for
 * the right end.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 边缘渐隐效果的HorizontalRecyclerView
 */
public class HorizontalFadingRecyclerView extends RecyclerView {

    private static final String TAG = "FadingRecyclerView";

    private Paint paintTop;
    private Paint paintBottom;

    private int height;
    private int width;
    private int spanPixel = 100;

    /**
     * Both flags start false, so both fades show until onScrolled runs.
     */
    private boolean scrolledToTop;

    private boolean scrolledToBottom;

    public HorizontalFadingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public HorizontalFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizontalFadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paintTop = new Paint();
        paintTop.setAntiAlias(true);
        // DST_IN keeps the list pixels already drawn, scaled by the paint's alpha, so opaque parts
        // of the gradient leave content as is and transparent parts erase it.
        paintTop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paintBottom = new Paint();
        paintBottom.setAntiAlias(true);
        paintBottom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setSpanPixel(int spanPixel) {
        this.spanPixel = spanPixel;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;

        // Alpha climbs from 0 to full over the first 20% of the left half, which is width/10, so a
        // 1000 px view fades over 0-100 px.
        LinearGradient shaderTop = new LinearGradient(0, 0, width / 2, 0, new
                int[]{0x00000000, 0xff000000, 0xff000000}, new float[]{0, 0.2f, 1}, Shader.TileMode.CLAMP);
        paintTop.setShader(shaderTop);

        // This mask mirrors the left one from the right edge, so a 1000 px view fades over
        // 900-1000 px.
        LinearGradient shaderBottom = new LinearGradient(width, 0, width / 2, 0,
                new int[]{0x00000000, 0xff000000, 0xff000000}, new float[]{0, 0.2f, 1},
                Shader.TileMode.CLAMP);
        paintBottom.setShader(shaderBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer confines the masks to this view's pixels; drawn straight onto the canvas, they
        // would also erase what the parent drew beneath.
        canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        if (!scrolledToTop) {
            canvas.drawRect(0, 0, width / 2, height, paintTop);
        }
        if (!scrolledToBottom) {
            canvas.drawRect(width / 2, 0, width, height,
                    paintBottom);
        }
        canvas.restore();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Both flags are cleared first. Each is set on its own, so when everything fits,
        // both fades are dropped.
        scrolledToTop = false;
        scrolledToBottom = false;
        if (!canScrollHorizontally(-1)) {
            onScrolledToTop();
        }
        if (!canScrollHorizontally(1)) {
            onScrolledToBottom();
        }
    }

    public void onScrolledToTop() {
        scrolledToTop = true;
        invalidate();
    }

    private void onScrolledToBottom() {
        scrolledToBottom = true;
        invalidate();
    }

}
