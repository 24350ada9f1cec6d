package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose top edge fades out, so older chat lines dissolve as they scroll away.
 */
public class FadingRecyclerView extends RecyclerView {

    public FadingRecyclerView(Context context) {
        this(context, null);
    }

    public FadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength((int) (40 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
