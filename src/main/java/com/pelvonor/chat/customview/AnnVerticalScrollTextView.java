/*
 * Vertically scrolling text view that only changes how each line's view is built: makeView
 * supplies a match-parent TextView inflated from ann_textview, and everything else is inherited
 * from AutoVerticalScrollTextView.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * 文字上下滚动
 */
public class AnnVerticalScrollTextView extends AutoVerticalScrollTextView {
    private LayoutInflater mInfalter;

    public AnnVerticalScrollTextView(Context context) {
        super(context);
        mInfalter = LayoutInflater.from(context);
    }

    public AnnVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfalter = LayoutInflater.from(context);
    }

    // 通过Factory生成TextView
    @Override
    public View makeView() {
        // The layout's root must be a TextView or this cast fails; inflating with a null parent
        // drops the root's XML layout params, which is why they are set explicitly below.
        TextView contentTxt = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ann_textview, null);
        contentTxt.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return contentTxt;
    }
}
