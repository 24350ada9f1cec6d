/*
 * Draws a ring of coloured arcs behind the layout's children. setItems and setStrokeWidth store
 * their input and invalidate, and onDraw rebuilds every arc from the current list each time. Each
 * arc's sweep is the item's share of the summed non-negative values, and the arcs follow one
 * another clockwise from twelve o'clock. The ring spans the full view bounds, so a non-square
 * layout draws an oval.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring split into coloured arcs, one per item in proportion to its value, drawn behind its
 * children (the figure shown inside the ring).
 */
public class AnnularStatisticsLayout extends FrameLayout {

    public static class Item {
        public final int color;
        public final int value;

        public Item(int color, int value) {
            this.color = color;
            this.value = value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private final RectF rect = new RectF();

    public AnnularStatisticsLayout(Context context) {
        this(context, null);
    }

    public AnnularStatisticsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this line the ring would never be drawn.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setItems(List<Item> list) {
        items.clear();
        if (list != null) items.addAll(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        // Negative values count as zero, both here and in each sweep.
        for (Item item : items) total += Math.max(item.value, 0);
        // An empty list or all-zero values draw nothing and avoid a division by zero.
        if (total == 0) return;
        float half = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the outer edge of the ring inside the view instead of
        // clipped.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float start = -90;
        for (Item item : items) {
            // Example: values 1 and 3 give sweeps of 90 and 270 degrees, from -90 to 0 and from 0
            // to 270.
            float sweep = 360f * Math.max(item.value, 0) / total;
            paint.setColor(item.color);
            canvas.drawArc(rect, start, sweep, false, paint);
            start += sweep;
        }
    }
}
