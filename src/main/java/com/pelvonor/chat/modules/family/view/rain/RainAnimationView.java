/*
 * Drops a list of gift images from just above the top edge down past the bottom of the screen, in
 * batches of five released 800 ms apart. rain() stops any rain still running and calls
 * createView(), which builds one 100dp ImageView per gift and picks a left margin for each that
 * keeps it apart from earlier drops in its batch, then starts a Timer. Each timer tick posts to
 * the main thread, which starts the next batch's TranslateAnimation, and the last batch cancels
 * the timer. Each drop removes its own view when it ends, and once all have ended finish() hides
 * this view and resets mViews, mDoneNumber and the timer.
 */
package com.pelvonor.chat.modules.family.view.rain;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvonor.chat.common.im.model.ReceiveChatUpedGift;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RainAnimationView extends FrameLayout {

    /**
     * Every drop view, in gift order; batch n is the index range [5n, 5n+5).
     */
    private List<View> mViews;
    private static final int DEFAULT_PER = 5;
    /**
     * Index of the batch last released; -1 before the first tick.
     */
    private int mStartPos = -1;
    private int mViewSize;
    private List<ReceiveChatUpedGift> mRains; //数据源
    private int mDoneNumber = 0; // 完成的数量

    private int mWindowWidth;
    private int mWindowHeight;
    private static final float RELATIVE_DROP_DURATION_OFFSET = 0.25f;
    private static final int DEFAULT_DROP_DURATION = 2400;
    /**
     * Mean fall time in ms; each drop gets 0.75x to 1.25x of it, so 1800 to 3000 ms with the
     * default.
     */
    private int mDropAverageDuration = DEFAULT_DROP_DURATION;

    private Timer mTimer;
    private List<Integer> mLeftMargins = new ArrayList<>();//每个view的位置
    /**
     * Random tries before calculate() picks a margin from the free gaps instead.
     */
    private static final int MAX_CREATE_MARGIN_COUNT = 20;
    /**
     * Tries made by createUsableMargin for the current view; generateView sets it to 0 before each
     * view.
     */
    private int mCreateUsableMarginCount = 0;

    public RainAnimationView(Context context) {
        super(context);
        init();
    }

    public RainAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RainAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RainAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * A null or empty list is ignored. A rain still falling is stopped first, and stored margins
     * are reset on each call, so spacing is only checked against the views created in this call.
     */
    public void rain(List<ReceiveChatUpedGift> rains) {
        if (rains == null || rains.size() == 0) return;
        finish();
        mLeftMargins.clear();
        mRains = rains;
        createView();
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // The tick runs on the timer's thread: the batch is released on the main thread, and
            // not at all once the rain has stopped. mStartPos starts at -1, so the first tick
            // (delay 0) releases batch 0.
            post(() -> {
                if (mTimer == null) return;
                mStartPos++;
                startRainAnimation();
            });
        }
    }

    /**
     * Releases batch mStartPos, views [5*mStartPos, 5*mStartPos+5) cut to the list end. When the
     * end reaches the list size the timer is cancelled and nulled, so the posted runnable skips
     * any later tick. Example: with 12 views, tick 2 gives mEnd 15, cut to 12, which starts views
     * 10 and 11 and stops the timer; with exactly 10 views the timer stops at tick 1, so no empty
     * batch runs.
     */
    private void startRainAnimation() {
        int mEnd = mStartPos * DEFAULT_PER + DEFAULT_PER;
        if (mEnd >= mViews.size()) {
            mEnd = mViews.size();
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        List<View> subViews = mViews.subList(mStartPos * DEFAULT_PER, mEnd);
        for (int i = 0; i < subViews.size(); i++) {
            View view = subViews.get(i);
            startDropAnimationForSingleView(view);
        }
    }

    /**
     * Reuses the Timer made in init() or makes a new one if finish() nulled it; the first tick
     * runs at once, then one every 800 ms.
     */
    private void startRain() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mStartPos = -1;
        mTimer.schedule(new MyTimerTask(), 0, 800);
    }


    /**
     * 创建view
     */
    private void createView() {
        if (mRains == null || mRains.size() == 0) return;
        // Size and screen dimensions are read again on every rain.
        mViewSize = dip2px(100f);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mWindowHeight = displayMetrics.heightPixels;
        mWindowWidth = displayMetrics.widthPixels;
        setVisibility(VISIBLE);
        // Views are added in gift order, so mViews, mLeftMargins and mRains share indexes; each
        // view sits just above the top edge until its batch falls.
        for (int i = 0; i < mRains.size(); i++) {
            View view = generateView(i, mRains.get(i).getFile_name());
            addView(view);
            mViews.add(view);
        }
        startRain();
    }


    private View generateView(int index, String url) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(mViewSize, mViewSize);

        // The retry count restarts per view, so each view gets up to 20 random tries.
        mCreateUsableMarginCount = 0;
        int leftMargin = createUsableMargin(index);
        // Stored before the next view is made, because isUsable and calculate read earlier margins
        // by index.
        mLeftMargins.add(leftMargin);
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = -mViewSize;
        imageView.setLayoutParams(layoutParams);

        OtherUtils.glideLoadImage(OtherUtils.getFileUrl(url), imageView, getContext(), false);
        return imageView;
    }

    /**
     * Returns a left margin in px. A single gift is centred: width 1080 and size 300 give 390.
     * Otherwise a random x in [0, width) is moved left so the view fits and is kept if isUsable
     * accepts it; if not, the method calls itself, and on the 20th try a rejected margin is
     * replaced by calculate().
     */
    private int createUsableMargin(int i) {
        mCreateUsableMarginCount++;
        if (mRains.size() == 1) {
            return (mWindowWidth - mViewSize) / 2;
        }
        int leftMargin = (int) (mWindowWidth * mRandom.nextFloat());
        if (leftMargin + mViewSize >= mWindowWidth)
            leftMargin = mWindowWidth - mViewSize;
        boolean isUsable = isUsable(i, leftMargin);
        if (mCreateUsableMarginCount == MAX_CREATE_MARGIN_COUNT) {
            return isUsable ? leftMargin : calculate(i);
        } else {
            return isUsable ? leftMargin : createUsableMargin(i);
        }
    }

    /**
     * Builds the free gaps of the current batch in list: the space from the left edge to the first
     * earlier view, the space between each pair of neighbours (margin difference minus view size),
     * then the space right of the last earlier view. It takes the index of the largest positive
     * gap; index 0, which is also the result when no gap is positive, returns 16dp.
     */
    private int calculate(int i) {
        int startIndex = ((((i) / 5)) * 5);
        // This equals i for i >= 0 (i = 7 gives 2 + 5), so only the views before i in its batch of
        // five are read; the size check keeps the bound within the stored margins.
        int endIndex = i % 5 + (i / 5) * 5;
        if (mLeftMargins.size() < endIndex) endIndex = mLeftMargins.size();
        List<Integer> list = new ArrayList<>();
        List<Integer> leftMarginList = new ArrayList<>();
        for (int j = startIndex; j < endIndex; j++) {
            int leftMargin = mLeftMargins.get(j);
            leftMarginList.add(leftMargin);
            int delta = leftMargin - (j == startIndex ? 0 : mLeftMargins.get(j - 1));
            if (j != startIndex) delta -= mViewSize;
            list.add(delta);
            if (j == endIndex - 1) {
                list.add(mWindowWidth - leftMargin - mViewSize);
            }
        }

        int max = 0;
        int maxPos = 0;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j) > max) {
                max = list.get(j);
                maxPos = j;
            }
        }
        if (maxPos == 0) return dip2px(16f);
        else if (maxPos == leftMarginList.size()) return mWindowWidth - dip2px(16);
        return (leftMarginList.get(maxPos - 1) - mViewSize) / 2;
    }

    /**
     * Rejects a margin closer than half a view size to any earlier view in the same batch of five:
     * with size 300, margins 100 and 240 clash because 140 < 150. The first view of a batch (i % 5
     * == 0) has no earlier views and is always accepted.
     */
    private boolean isUsable(int i, int leftMargin) {
        int startIndex = ((((i) / 5)) * 5);
        int endIndex = i % 5 + (i / 5) * 5;
        if (mLeftMargins.size() < endIndex) endIndex = mLeftMargins.size();
        boolean isUsable = true;
        for (int j = startIndex; j < endIndex; j++) {
            int margin = mLeftMargins.get(j);
            if (Math.abs(margin - leftMargin) < mViewSize / 2)
                isUsable = false;
        }
        return isUsable;
    }

    /**
     * 开始执行单个view的下落动画
     * @param view
     */
    private void startDropAnimationForSingleView(final View view) {

        // Moves only vertically, from the layout position above the top edge down by size + screen
        // height + size/2 px, so the view ends fully below the screen.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.ABSOLUTE, mViewSize + mWindowHeight + mViewSize / 2);
        // floatAround(1, 0.25) gives a factor in [0.75, 1.25), so drops released together land at
        // different times.
        int duration = (int) (mDropAverageDuration * floatAround(1, RELATIVE_DROP_DURATION_OFFSET));
        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each drop removes itself, and when the count of ended drops reaches the number
                // of views, finish() hides and resets this view.
                removeView(view);
                if (mViews != null) {
                    mDoneNumber++;
                    if (mDoneNumber == mViews.size())
                        finish();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }


    /**
     * Runs from every constructor, so mViews and the first Timer exist before rain() is called.
     */
    private void init() {
        mViews = new ArrayList<>();
        mTimer = new Timer();
    }

    /**
     * Truncates toward zero; at density 3, 100dp gives 300 px.
     */
    private int dip2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }


    private int getWindowHeight() {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.y;
    }


    /**
     * Resets the per-rain state so the next rain counts ended drops from zero.
     */
    private void clearViews() {
        mViews.clear();
        mDoneNumber = 0;
        removeAllViews();
    }


    /**
     * Stop the rain
     */
    public void finish() {
        // The timer is stopped before the views are cleared, so a tick posted later returns early
        // instead of indexing into an emptied mViews.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        setVisibility(GONE);
        // From the last child down: a cleared drop ends at once and removes itself from the view.
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            getChildAt(i).clearAnimation();
        }
        clearViews();
    }


    private Random mRandom = new Random();

    private float floatAround(float baseline, float offset) {
        return floatInRange(baseline - offset, baseline + offset);
    }

    /**
     * Maps nextFloat in [0, 1) linearly onto [from, to); from 0.75, to 1.25 and a draw of 0.5 give
     * 1.0.
     */
    private float floatInRange(float from, float to) {
        if (mRandom == null)
            mRandom = new Random();
        return from + (to - from) * mRandom.nextFloat();
    }
}
