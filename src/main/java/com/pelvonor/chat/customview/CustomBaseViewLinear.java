package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * LinearLayout that inflates its own layout (getLayoutId) into itself. init reads attributes
 * before the layout is chosen; initView then looks up the inflated views.
 */
public abstract class CustomBaseViewLinear extends LinearLayout {
    protected Context context;

    public CustomBaseViewLinear(Context context) {
        this(context, null);
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
    }

    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
