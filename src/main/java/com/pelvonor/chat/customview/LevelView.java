/*
 * Shows a level number next to an icon on a rounded coloured background, choosing the icon and
 * colour from ImageRes tables by level range. The constructor reads styled attributes and inflates
 * the chosen layout into itself. onFinishInflate then looks up the text and icon children and, for
 * the default layout only, applies the attribute overrides. setLevel forwards to the charm or
 * wealth variant according to mType, which comes from the attribute and is also updated by the
 * variant calls. A level of 0 hides the whole view.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * 等级view
 */
public class LevelView extends LinearLayout {

    private TextView mTvLevel;

    private ImageView mIvLevelIcon;

    /**
     * Any value other than TYPE_LIVE, including the attribute default 0, selects the wealth tables
     * in setLevel.
     */
    private int mType;

    private int mLayoutRes;

    private int mRadius;

    //财富等级用
    private final int TYPE_WEALTH = 1;

    //魅力等级用
    private final int TYPE_LIVE = 2;

    public void setLevel(int level) {
        if (mType == TYPE_LIVE) {
            //魅力等级
            setLiveLevel(level);
        } else {
            //财富等级
            setWealthLevel(level);
        }
    }

    /**
     * 魅力等级，按等级区间选取背景色和图标
     *
     * @param level
     */
    public void setLiveLevel(int level) {
        // Returning here leaves the text, icon, background and mType as they were, so a later
        // setLevel keeps the previous variant.
        if (level == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        mType = TYPE_LIVE;
        int index;
        // Ranges map to table indices: 1-49 step by 10 (37 gives 3), 50-499 step by 50 from 5 (120
        // gives 6), and 500-999 step by 100 from 14 (750 gives 16, 999 gives 18). The tables
        // therefore need at least 19 entries, and 1000 and above use the last entry.
        if (level < 50) {
            index = level / 10;
        } else if (level > 49 && level < 500) {
            index = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            index = (level - 500) / 100 + 14;
        } else {
            index = ImageRes.CHARM_LEVEL_ICON.length - 1;
        }

        int colorId = ImageRes.CHARM_LEVEL_BG_COLOR[index];
        int resId = ImageRes.CHARM_LEVEL_ICON[index];

        setBackground(new RoundDrawable(ContextCompat.getColor(getContext(), colorId), mRadius));
        mTvLevel.setText(level + "");
        mIvLevelIcon.setImageResource(resId);
    }

    /**
     * 财富等级，按等级区间选取背景色和图标
     *
     * @param level
     */
    public void setWealthLevel(int level) {
        // Unlike the charm variant, the type is recorded even when the level is 0.
        mType = TYPE_WEALTH;
        if (level == 0) {
            //没有等级
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int index;
        if (level < 50) {
            index = level / 10;
        } else if (level > 49 && level < 500) {
            index = level / 50 + 4;
        } else if (level > 499 && level < 1000) {
            index = (level - 500) / 100 + 14;
        } else {
            // The fallback takes the colour table's length but also indexes the icon table, so the
            // icon table must be at least as long.
            index = ImageRes.WEALTH_LEVEL_BG_COLOR.length - 1;
        }

        int colorId = ImageRes.WEALTH_LEVEL_BG_COLOR[index];
        int resId = ImageRes.WEALTH_LEVEL_ICON[index];
        mTvLevel.setText(level + "");
        mIvLevelIcon.setImageResource(resId);
        setBackground(new RoundDrawable(ContextCompat.getColor(getContext(), colorId), mRadius));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These references are only assigned when onFinishInflate runs, which happens when this
        // view is inflated from XML; the setters rely on them.
        mIvLevelIcon = findViewById(R.id.iv_level_icon);
        mTvLevel = findViewById(R.id.tv_level);
        if (mLayoutRes != R.layout.level_view) {
            //如果使用其他布局就不做下面的动作
            return;
        }
        mTvLevel.setTextColor(mLevelTextColor);
        // A zero size, gap or icon height leaves the layout's own value; the text colour is always
        // applied, white by default.
        if (mLevelTextSize != 0) {
            mTvLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLevelTextSize);
        }
        if (mGap != 0) {
            // The cast assumes the text and icon are direct children of this LinearLayout.
            LayoutParams layoutParams = (LayoutParams) mTvLevel.getLayoutParams();
            layoutParams.leftMargin = mGap;
        }
        if (mLevelIconHeight != 0) {
            LayoutParams layoutParams = (LayoutParams) mIvLevelIcon.getLayoutParams();
            layoutParams.height = mLevelIconHeight;
        }
    }

    private int mGap;

    private int mLevelTextColor;

    private float mLevelTextSize;

    private int mLevelIconHeight;

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by raw index, so 0 to 6 must match the positions the LevelView
        // styleable gives layout, gap, icon height, text colour, text size, radius and type.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LevelView);
        mType = array.getInt(6, 0);
        mLayoutRes = array.getResourceId(0, R.layout.level_view);
        mRadius = array.getDimensionPixelOffset(5, OtherUtils.dpToPx(3));
        mGap = array.getDimensionPixelOffset(1, 0);
        mLevelTextColor = array.getColor(3, Color.WHITE);
        mLevelTextSize = array.getDimension(4, 0);
        mLevelIconHeight = array.getDimensionPixelOffset(2, 0);
        array.recycle();
        // Inflating with this as root attaches the layout's children directly to this view.
        inflate(context, mLayoutRes, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    /**
     * Fills its bounds with a rounded rectangle of one colour; alpha and colour filters are
     * ignored.
     */
    private class RoundDrawable extends Drawable {

        private int color;

        private int radius;

        private Paint paint;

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
            // The rectangle is rebuilt from the new bounds, so the fill follows the view's current
            // size.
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
            return PixelFormat.UNKNOWN;
        }
    }


}
