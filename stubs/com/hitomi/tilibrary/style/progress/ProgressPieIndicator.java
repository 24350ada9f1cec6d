// Stand-in for Transferee (com.hitomi.tilibrary): a filling pie in the middle of a loading page.
package com.hitomi.tilibrary.style.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressPieIndicator implements IProgressIndicator {
    private final SparseArray<PieView> mPies = new SparseArray<>();

    private static class PieView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF oval = new RectF();
        int progress;

        PieView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = getResources().getDisplayMetrics().density * 2;
            oval.set(s, s, getWidth() - s, getHeight() - s);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(s);
            paint.setColor(0xCCFFFFFF);
            canvas.drawOval(oval, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, -90, progress * 3.6f, true, paint);
        }
    }

    @Override
    public void attach(int position, FrameLayout parent) {
        PieView pie = new PieView(parent.getContext());
        pie.setVisibility(View.GONE);
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        parent.addView(pie, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mPies.put(position, pie);
    }

    @Override
    public void onStart(int position) {
        PieView pie = mPies.get(position);
        if (pie != null) pie.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int position, int progress) {
        PieView pie = mPies.get(position);
        if (pie != null) {
            pie.progress = progress;
            pie.invalidate();
        }
    }

    @Override
    public void onFinish(int position) {
        PieView pie = mPies.get(position);
        if (pie != null) pie.setVisibility(View.GONE);
    }
}
