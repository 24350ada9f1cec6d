package com.pelvonor.chat.modules.me.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.customview.NoScrollGridView;

/**
 * The grid of the recharge, VIP and pay type pickers: a grid that shows all its rows.
 */
public class ScrollGrideView extends NoScrollGridView {

    public ScrollGrideView(Context context) {
        super(context);
    }

    public ScrollGrideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollGrideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
