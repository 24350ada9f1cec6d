// Stand-in for Leonids (com.leonids): a one-shot burst of drawable particles drawn over a parent view.
package com.leonids;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final ViewGroup mParent;
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    private final int mMaxParticles;
    private final long mTimeToLive;
    private final float mDp;
    private final Random mRandom = new Random();
    private float mMinScale = 1f, mMaxScale = 1f, mMinSpeed, mMaxSpeed, mMinAngle, mMaxAngle;
    private float mAccel, mAccelAngle, mMinRotSpeed, mMaxRotSpeed;
    private long mFadeOut;
    private Interpolator mFadeInterpolator = new LinearInterpolator();

    private static class Particle {
        Bitmap bmp;
        float scale, vx, vy, rotSpeed;
    }

    public ParticleSystem(ViewGroup parentView, Resources res, int maxParticles, int[] drawableRedIds, long timeToLive) {
        mParent = parentView;
        mMaxParticles = maxParticles;
        mTimeToLive = timeToLive;
        mDp = res.getDisplayMetrics().density;
        for (int id : drawableRedIds) {
            Bitmap b = BitmapFactory.decodeResource(res, id);
            if (b != null) mBitmaps.add(b);
        }
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
        return this;
    }

    /** Speeds in dp per ms, angles in degrees (0 = right, 90 = down). */
    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAccel = acceleration;
        mAccelAngle = angle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        mMinRotSpeed = minRotationSpeed;
        mMaxRotSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        mFadeOut = milliseconds;
        mFadeInterpolator = interpolator;
        return this;
    }

    private float rnd(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    /** Emits numParticles at once from the centre of emitter; they live timeToLive ms, then the overlay goes away. */
    public void oneShot(View emitter, int numParticles, Interpolator interpolator) {
        if (mBitmaps.isEmpty()) return;
        int[] pl = new int[2], el = new int[2];
        mParent.getLocationInWindow(pl);
        emitter.getLocationInWindow(el);
        final float ox = el[0] - pl[0] + emitter.getWidth() / 2f, oy = el[1] - pl[1] + emitter.getHeight() / 2f;
        final List<Particle> particles = new ArrayList<>();
        for (int i = 0; i < Math.min(numParticles, mMaxParticles); i++) {
            Particle p = new Particle();
            p.bmp = mBitmaps.get(mRandom.nextInt(mBitmaps.size()));
            p.scale = rnd(mMinScale, mMaxScale);
            double a = Math.toRadians(rnd(mMinAngle, mMaxAngle));
            float speed = rnd(mMinSpeed, mMaxSpeed) * mDp;
            p.vx = (float) (speed * Math.cos(a));
            p.vy = (float) (speed * Math.sin(a));
            p.rotSpeed = rnd(mMinRotSpeed, mMaxRotSpeed);
            particles.add(p);
        }
        final float ax = (float) (mAccel * mDp * Math.cos(Math.toRadians(mAccelAngle)));
        final float ay = (float) (mAccel * mDp * Math.sin(Math.toRadians(mAccelAngle)));
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final Matrix m = new Matrix();
        final float[] time = {0};
        final View overlay = new View(mParent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                float t = time[0];
                float fadeStart = mTimeToLive - mFadeOut;
                int alpha = t <= fadeStart || mFadeOut <= 0 ? 255
                        : (int) (255 * (1 - mFadeInterpolator.getInterpolation(Math.min(1f, (t - fadeStart) / mFadeOut))));
                paint.setAlpha(alpha);
                for (Particle p : particles) {
                    float x = ox + p.vx * t + ax * t * t / 2, y = oy + p.vy * t + ay * t * t / 2;
                    m.reset();
                    m.postTranslate(-p.bmp.getWidth() / 2f, -p.bmp.getHeight() / 2f);
                    m.postScale(p.scale, p.scale);
                    m.postRotate(p.rotSpeed * t / 1000f);
                    m.postTranslate(x, y);
                    canvas.drawBitmap(p.bmp, m, paint);
                }
            }
        };
        mParent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(mTimeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(va -> {
            time[0] = (float) va.getAnimatedValue() * mTimeToLive;
            overlay.invalidate();
            if (va.getAnimatedFraction() >= 1f) mParent.removeView(overlay);
        });
        animator.start();
    }
}
