package com.pelvonor.chat.customview;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span centred vertically on the text line (a CenterImageSpan aligned to the baseline).
 */
public class VerticalImageSpan extends CenterImageSpan {

    public VerticalImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }
}
