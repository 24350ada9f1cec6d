/*
 * Builds the two bare views a message bubble holds: a text view whose colour depends on the sender
 * side, and a fixed-size picture view that loads a remote image.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

/**
 * The plain views the chat message types put into their bubble: a text and a picture.
 */
final class MessageViews {

    private MessageViews() {
    }

    static TextView text(Context context, CharSequence text, boolean self) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // White text for my own messages, black80 for the other party's.
        tv.setTextColor(context.getResources().getColor(self ? R.color.white : R.color.black80));
        tv.setText(text);
        return tv;
    }

    static ImageView image(Context context, String url, int widthDp, int heightDp) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width and height are given in dp and converted, so the view keeps its size whatever the
        // picture's.
        iv.setLayoutParams(new LinearLayout.LayoutParams(OtherUtils.dpToPx(widthDp), OtherUtils.dpToPx(heightDp)));
        iv.setBackgroundColor(0xFFDDDDDD);
        // With no url the grey background stays as the whole view and no load starts.
        if (url != null && !url.isEmpty()) {
            OtherUtils.displayImage(context, OtherUtils.getFileUrl(url), iv);
        }
        return iv;
    }
}
