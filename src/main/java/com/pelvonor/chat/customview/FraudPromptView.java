/*
 * A container that only inflates the fraud_prompt_view layout into itself on construction. It has
 * no state or behaviour of its own.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovia.huadeng.R;

/**
 * 防骗提示气泡
 */
public class FraudPromptView extends ConstraintLayout {
    public FraudPromptView(Context context) {
        this(context, null);
    }

    public FraudPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FraudPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Runs for every constructor, since the shorter constructors all chain down to the
        // three-argument one.
        inflate(context, R.layout.fraud_prompt_view, this);
    }
}
