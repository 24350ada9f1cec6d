package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that inflates its own layout (getLayoutId) into itself. init reads attributes
 * before the layout is chosen; initView then looks up the inflated views.
 */
public abstract class CustomBaseViewRelative extends RelativeLayout {
    protected Context context;

    public CustomBaseViewRelative(Context context) {
        this(context, null);
    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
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
