/*
 * Inflates a tab layout with a text label and a red-dot image into this view and caches both
 * children, so callers can reach the label or show and hide the dot.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovia.huadeng.R;

public class XiaMiTabView extends ConstraintLayout {

    private TextView mTextView;
    private ImageView mIvDotView;

    /**
     * If the cached label is null, this looks it up again, which only finds it if a view with that
     * id is a descendant by then.
     */
    public TextView getTextView() {
        if (mTextView == null) {
            mTextView = findViewById(R.id.textview);
        }
        return mTextView;
    }

    public ImageView getRedDotView() {
        if (mIvDotView == null) {
            mIvDotView = findViewById(R.id.iv_red);
        }
        return mIvDotView;
    }

    public XiaMiTabView(Context context) {
        this(context, null);
    }

    public XiaMiTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so the layout is inflated once however the view is
     * created.
     */
    public XiaMiTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated children under this view, which lets the
        // lookups below find them.
        inflate(context, R.layout.xiami_tab_layout, this);
        mTextView = findViewById(R.id.textview);
        mIvDotView = findViewById(R.id.iv_red);
    }

    public void showRedDot(boolean isShow) {
        // Does nothing when no dot view was found; unlike getRedDotView, it does not retry the
        // lookup.
        if (mIvDotView != null) {
            // GONE rather than INVISIBLE, so a hidden dot takes no layout space.
            mIvDotView.setVisibility(isShow? View.VISIBLE: View.GONE);
        }
    }

}
