// Stand-in for DanmakuFlameMaster (master.flame.danmaku): a view that scrolls added comments right to left in lanes.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private static final float SPEED_DP_PER_MS = 0.12f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> mItems = new ArrayList<>();
    private final float mDensity;
    private long mLastFrame;
    private int mNextLane;
    private boolean mShown = true;

    private static class Item {
        String text;
        int color, lane;
        float x, width;
    }

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        mStroke.setTextSize(mPaint.getTextSize());
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(2 * mDensity);
        mStroke.setColor(0x99000000);
    }

    /** Adds one comment entering at the right edge, in the next lane. */
    public void addDanmaku(CharSequence text, int color) {
        Item item = new Item();
        item.text = String.valueOf(text);
        item.color = color;
        item.width = mPaint.measureText(item.text);
        item.x = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int lanes = Math.max(1, (int) (getHeight() / laneHeight()));
        item.lane = mNextLane++ % lanes;
        mItems.add(item);
        if (mItems.size() == 1) {
            mLastFrame = SystemClock.uptimeMillis();
            postInvalidateOnAnimation();
        }
    }

    public void addDanmaku(CharSequence text) {
        addDanmaku(text, 0xFFFFFFFF);
    }

    public void show() {
        mShown = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        mShown = false;
        setVisibility(INVISIBLE);
    }

    public boolean isShown() {
        return mShown && super.isShown();
    }

    public void clear() {
        mItems.clear();
        invalidate();
    }

    /**
     * This stub's release only clears; in DanmakuFlameMaster, release also stops the view's
     * drawing handler and thread.
     */
    public void release() {
        clear();
    }

    private float laneHeight() {
        return mPaint.getTextSize() * 1.6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float dx = (now - mLastFrame) * SPEED_DP_PER_MS * mDensity;
        mLastFrame = now;
        for (Iterator<Item> it = mItems.iterator(); it.hasNext(); ) {
            Item item = it.next();
            item.x -= dx;
            if (item.x + item.width < 0) {
                it.remove();
                continue;
            }
            float y = (item.lane + 1) * laneHeight() - mPaint.getTextSize() * 0.4f;
            canvas.drawText(item.text, item.x, y, mStroke);
            mPaint.setColor(item.color);
            canvas.drawText(item.text, item.x, y, mPaint);
        }
        if (!mItems.isEmpty()) postInvalidateOnAnimation();
    }
}
