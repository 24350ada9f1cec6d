// Stand-in for the WuTa beauty SDK (com.benqu.wutasdk): the preview view, a plain surface here.
package com.benqu.wutasdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WTTextureView extends FrameLayout {
    public WTTextureView(Context context) {
        this(context, null);
    }

    public WTTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }
}
