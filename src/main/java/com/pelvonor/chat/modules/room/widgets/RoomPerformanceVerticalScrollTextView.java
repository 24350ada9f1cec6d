/*
 * Rotates through a list of performance items, showing one at a time with content text, a gift
 * name formatted into a string resource and a gift image, each entering with a 1200 ms vertical
 * slide. startAnimationList() copies the list and starts at index 0; next() shows the item at
 * mStart, starts the enter slide and posts a message that calls next() again 3000 ms later,
 * wrapping back to the first item after the last. stopAnimation() and onDetachedFromWindow()
 * remove pending messages to break this loop, and with an empty list next() blanks the views and
 * posts nothing.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.chatroom.widget.CustomBaseViewRelative;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomPerformanceVerticalScrollTextView extends CustomBaseViewRelative {
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    /**
     * Used as the delay in milliseconds between items.
     */
    private static final int MESSAGE_WHAT_DELAYED = 3000;

    private Rotate3dAnimation mInUp;
    private Rotate3dAnimation mOutUp;
    private List<SkillList.SkillListBean> mList = new ArrayList<>();
    /**
     * Index of the next item to show; next() wraps it to 0 once it reaches the list size.
     */
    private int mStart;
    private MyHandler mMyHandler;
    private TextView mContent;
    private TextView mName;
    private SimpleDraweeView mImage;

    public RoomPerformanceVerticalScrollTextView(Context context) {
        super(context);
    }

    public RoomPerformanceVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // The handler and child views are bound here; next() uses them without null checks.
        mMyHandler = new MyHandler(this);
        mContent = (TextView) findViewById(R.id.performance_content);
        mName = (TextView) findViewById(R.id.performance_name);
        mImage = (SimpleDraweeView) findViewById(R.id.performance_image);
    }

    private void init() {
        // Created lazily, so repeated startAnimationList calls reuse the same animation objects.
        if (mInUp == null)
            mInUp = createAnim(true, true);
        if (mOutUp == null)
            mOutUp = createAnim(false, true);
    }

    private Rotate3dAnimation createAnim(boolean turnIn, boolean turnUp) {
        Rotate3dAnimation rotation = new Rotate3dAnimation(turnIn, turnUp);
        rotation.setDuration(1200);
        // With fill-after off the transform is dropped when the slide ends, leaving the view at
        // its layout position.
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
    }

    public void startAnimationList(List<SkillList.SkillListBean> list) {
        // The caller's list is copied, so later changes to it do not affect the rotation.
        mList.clear();
        mList.addAll(list);
        init();
        // Messages left from an earlier run are removed so two timers never advance the same list.
        mMyHandler.removeCallbacksAndMessages(null);
        mStart = 0;
        next();
    }

    public void stopAnimation() {
        if (mList != null && !mList.isEmpty())
            mList.clear();
        if (mMyHandler != null)
            mMyHandler.removeCallbacksAndMessages(null);
        // With the list now empty, next() blanks text and image and schedules nothing, which ends
        // the loop.
        next();
    }

    private void next() {
        if (mList.isEmpty()) {
            mContent.setText("");
            mName.setText("");
            mImage.setImageDrawable(null);
        } else {
            // With 3 items mStart goes 0, 1, 2 and then 3 resets to 0; this also covers a new list
            // shorter than the old index.
            if (mStart >= mList.size()) mStart = 0;
            mContent.setText(mList.get(mStart).getContent());
            // The gift name is inserted into the setting_performance_number format string.
            mName.setText(String.format(getContext().getResources().getString(R.string.setting_performance_number), mList.get(mStart).getGift_name()));
            mImage.setImageURI(OtherUtils.getFileUrl(mList.get(mStart).getGift_filename()));
            // startAnimation resets the start time, so the enter slide plays again for every item.
            startAnimation(mInUp);
            // The next call comes 3000 ms later; the 1200 ms slide leaves about 1800 ms of rest on
            // each item.
            mMyHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_HIDE, MESSAGE_WHAT_DELAYED);
            mStart++;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing messages stops next() from running after detach; any running slide is cancelled
        // and cleared as well.
        if (mMyHandler != null)
            mMyHandler.removeCallbacksAndMessages(null);
        if (getAnimation() != null) {
            getAnimation().cancel();
            clearAnimation();
            setAnimation(null);
        }
    }

    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the view be collected while a delayed message is still queued;
         * handleMessage then does nothing.
         */
        private final WeakReference<RoomPerformanceVerticalScrollTextView> mPerformanceView;

        public MyHandler(RoomPerformanceVerticalScrollTextView show) {
            this.mPerformanceView = new WeakReference<>(show);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomPerformanceVerticalScrollTextView show = mPerformanceView.get();
            if (show == null) return;
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    show.next();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_vertical_scroll_performance;
    }

    /**
     * An inner (non-static) class, so getWidth and getHeight in initialize resolve to the
     * enclosing view, since Animation has no such methods.
     */
    class Rotate3dAnimation extends Animation {
        private final boolean mTurnIn;
        private final boolean mTurnUp;
        private Camera mCamera;
        private float mCenterX;
        private float mCenterY;

        public Rotate3dAnimation(boolean turnIn, boolean turnUp) {
            mTurnIn = turnIn;
            mTurnUp = turnUp;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            // Travel distance is the view's full height; a height of 120 gives 120 px of travel.
            mCenterY = getHeight();
            mCenterX = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;
            // turnUp gives +1 and anything else -1, flipping the direction of travel.
            int derection = mTurnUp ? 1 : -1;
            final Matrix matrix = t.getMatrix();
            camera.save();
            if (mTurnIn) {
                // Entering, the offset goes from -H at time 0 to 0 at time 1, e.g. H = 120 at time
                // 0.25 gives -90; leaving, it goes from 0 to H.
                camera.translate(0.0f, derection * mCenterY * (interpolatedTime - 1.0f), 0.0f);
            } else {
                camera.translate(0.0f, derection * mCenterY * (interpolatedTime), 0.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // The pre and post translations wrap the camera matrix around the point (width,
            // height).
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
