/*
 * Shows a star count as "x" followed by the given text, e.g. "12" becomes "x12", and hides the
 * whole view when the text is null or empty.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovia.huadeng.R;

public class PKStarView extends ConstraintLayout {

    private static final String FORMAT_STAT_NUMBER = "x%s";
    private TextView mTvNumber;

    public PKStarView(Context context) {
        super(context);
        init(context);
    }

    public PKStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PKStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.pk_star_view, this);
    }

    @Override
    protected void onFinishInflate() {
        // mTvNumber is only found here, so it stays null when this view is built in code rather
        // than inflated from XML.
        super.onFinishInflate();
        mTvNumber = findViewById(R.id.tv_star_number);
    }

    public void setStarNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            setVisibility(GONE);
            return;
        }
        // Covers that case: the call then does nothing, and the view is not made visible.
        if (mTvNumber == null) {
            return;
        }
        // Undoes a GONE set by an earlier empty value.
        setVisibility(VISIBLE);
        mTvNumber.setText(String.format(FORMAT_STAT_NUMBER, number));
    }
}
