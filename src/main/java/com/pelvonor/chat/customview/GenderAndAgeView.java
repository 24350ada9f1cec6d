/*
 * A pill-shaped badge that shows a gender icon and an age. Sizes, colours and spacing are read
 * from XML attributes in init, and applied to the child views once they are inflated. setData
 * picks the icon and background colour from the gender code and draws the background with a
 * private rounded-rectangle Drawable.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * 性别和年龄
 */
public class GenderAndAgeView extends LinearLayout {

    private String gender;

    public void setData(String gender, String age) {
        this.gender = gender;
        int bgColor;
        int iconId;
        // Only the exact string "2" selects the female icon and colour. Any other value, including
        // null, gets the male ones.
        if ("2".equals(gender)) {
            bgColor = R.color.gender_female_bg;
            iconId = R.drawable.icon_female;
        } else {
            bgColor = R.color.gender_male_bg;
            iconId = R.drawable.icon_male;
        }

        mIvGender.setImageResource(iconId);
        mTvAge.setText(age);
        // A new RoundDrawable is created on each call, using the radius read in init.
        setBackground(new RoundDrawable(ContextCompat.getColor(getContext(), bgColor), mRadius));
    }

    private ImageView mIvGender;
    private TextView mTvAge;


    private int mRadius;
    private int mGap;
    private int mAgeTextColor;
    private float mAgeTextSize;
    private int mGenderIconHeight;
    private int mGenderIconWidth;

    /**
     * Fills its bounds with one solid colour as a rounded rectangle whose corner radius is the
     * same on both axes.
     */
    private class RoundDrawable extends Drawable {

        private Paint paint;

        private int color, radius;

        private RectF drawRect;

        public RoundDrawable(int color, int radius) {
            this.color = color;
            this.radius = radius;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            drawRect = new RectF();
        }

        @Override
        protected void onBoundsChange(@NonNull Rect bounds) {
            super.onBoundsChange(bounds);
            // The bounds are copied on each change, so the drawable follows the size of the view
            // it is set on.
            drawRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawRoundRect(drawRect, radius, radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIvGender = findViewById(R.id.iv_gender_icon);
        mTvAge = findViewById(R.id.tv_age);
        mTvAge.setTextColor(mAgeTextColor);

        // A zero value means the attribute was not set, so the layout's own text size or icon
        // dimension is kept. The gap defaults to 3dp in init, so it is applied unless it is set to
        // zero explicitly.
        if (mAgeTextSize != 0) {
            mTvAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAgeTextSize);
        }
        if (mGap != 0) {
            // The params are changed in place before the first layout pass, so no re-layout
            // request is made.
            LinearLayout.LayoutParams tvParams = (LayoutParams) mTvAge.getLayoutParams();
            tvParams.leftMargin = mGap;
        }

        if (mGenderIconHeight != 0) {
            LayoutParams ivParams = (LayoutParams) mIvGender.getLayoutParams();
            ivParams.height = mGenderIconHeight;
        }
        if (mGenderIconWidth != 0) {
            LayoutParams ivParams = (LayoutParams) mIvGender.getLayoutParams();
            ivParams.width = mGenderIconWidth;
        }

    }


    public GenderAndAgeView(Context context) {
        this(context, null);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public GenderAndAgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // The attributes are read by index in the declared styleable order: 0 is the age text
        // colour (white by default), 1 the text size, 2 the corner radius, 3 the gap, 4 the icon
        // height and 5 the icon width.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenderAndAgeView);
        mRadius = a.getDimensionPixelOffset(2, OtherUtils.dpToPx(3));
        mGap = a.getDimensionPixelOffset(3, OtherUtils.dpToPx(3));
        mAgeTextColor = a.getColor(0, Color.WHITE);
        mAgeTextSize = a.getDimension(1, 0);
        mGenderIconHeight = a.getDimensionPixelOffset(4, 0);
        mGenderIconWidth = a.getDimensionPixelOffset(5, 0);
        a.recycle();


        // The children are added here, but their lookup waits for onFinishInflate, which is why
        // the attribute values are kept in fields until then.
        inflate(context, R.layout.gender_and_age_view, this);
        // 默认是水平放置
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }
}
