/*
 * Builds a vertical white layout in code: an image view kept at a 0.5625 width-to-height ratio on
 * top and a centred link TextView below. setData loads the poster image and sets the link; the
 * height listener hears each height change, and getCacheBitmapFromView renders the laid-out view
 * into a new bitmap.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.listener.PosterHeightListener;
import com.pelvonor.chat.model.Poster;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * An invite poster: the poster image with the share link under it; reports its height and draws
 * itself into a bitmap for saving and sharing.
 */
public class PosterView extends LinearLayout {
    private final SimpleDraweeView mImage;
    private final TextView mLink;
    private PosterHeightListener mListener;

    public PosterView(Context context) {
        this(context, null);
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mImage = new SimpleDraweeView(context);
        // Aspect ratio is width over height, so 0.5625 is 9:16 and a 1080 px wide image is 1920 px
        // tall.
        mImage.setAspectRatio(0.5625f);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLink = new TextView(context);
        mLink.setGravity(Gravity.CENTER);
        mLink.setTextColor(Color.DKGRAY);
        mLink.setTextSize(12);
        addView(mLink, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(Poster poster, String shareLink) {
        if (poster != null) {
            // A null poster leaves the current image and only updates the link.
            mImage.setImageURI(OtherUtils.getFileUrl(poster.getContent()));
        }
        mLink.setText(shareLink);
    }

    public void setPosterHeightListener(PosterHeightListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only real height changes are reported; the first layout counts, as oldh is then 0.
        if (mListener != null && h != oldh) {
            mListener.onHeightChange(h);
        }
    }

    public Bitmap getCacheBitmapFromView() {
        // Before layout the size is 0, and a bitmap cannot have a zero dimension, so null is
        // returned.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the background, image and link at the current size into the new bitmap.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
