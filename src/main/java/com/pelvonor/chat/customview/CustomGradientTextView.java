/*
 * Draws the text twice: first in opaque white with the shadow configured on the TextView, then
 * again with a two-color linear gradient shader over it. The gradient runs across the full width,
 * or down the full height when the direction attribute is "2". Its colors come from styled
 * attributes or from setColors, and the shader is rebuilt on every draw.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavovia.huadeng.R;

public class CustomGradientTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Gradient colors in start-to-end order; empty until initAttrs or setColors fills it.
     */
    private int[] mColors = new int[0];
    private boolean isHorizontal;

    public CustomGradientTextView(Context context) {
        super(context);
    }

    public CustomGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomGradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Attributes are read by index: 0 is the start color, 1 is the direction string, and 2 is the
     * end color.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomGradientTextView);
        // 渐变方向 2：垂直  其余：水平
        isHorizontal = !"2".equals(array.getString(1));
        mColors = new int[]{
                array.getColor(0, 0xFFFFFF),
                array.getColor(2, 0x000000)
        };
        array.recycle();
        // When a shader is set, the paint uses only the alpha of the text color, so opaque white
        // keeps the gradient pass fully opaque.
        setTextColor(0xFFFFFFFF);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 先绘制带阴影的文字，再在其上绘制渐变文字
        getPaint().setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
        // Clears the previous frame's gradient so this first pass draws plain colored text under
        // the shadow.
        getPaint().setShader(null);
        super.onDraw(canvas);
        // Removes the shadow so the gradient pass does not draw a second one.
        getPaint().clearShadowLayer();

        // For a 200 px wide view, the start color sits at x = 0 and the end color at x = 200;
        // REPEAT tiling only matters outside that span.
        if (isHorizontal) {
            // 渐变方向的开始和结束
            getPaint().setShader(new LinearGradient(0, 0,
                    getWidth(), 0, mColors,
                    null, Shader.TileMode.REPEAT));
        } else {
            getPaint().setShader(new LinearGradient(0, 0,
                    0, getHeight(), mColors,
                    null, Shader.TileMode.REPEAT));
        }
        // Second pass paints the same glyphs with the shader over the shadowed first pass.
        super.onDraw(canvas);
    }


    public void setColors(int[] colors) {
        // The array is cloned, so later changes to the caller's array do not affect drawing;
        // colors must not be null.
        mColors = colors.clone();
        invalidate();
    }
}
