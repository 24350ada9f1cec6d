/*
 * Shows a text label with a small image, loaded through Fresco, inside a container inflated from a
 * layout. setTvLabel shows or hides the container depending on whether the label is empty. A
 * private helper can paint the container with a two-colour horizontal gradient picked at random.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.Random;

/**
 * 直播列表view 展示类型
 */
public class LiveItemTypeView extends ConstraintLayout {

    public TextView tv_label;

    public SimpleDraweeView tags_pic;

    public View mView;

    public LiveItemTypeView(Context context) {
        this(context, null);
    }

    public LiveItemTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveItemTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.live_item_type_view, this);
        mView = findViewById(R.id.cl_container);
        tv_label = findViewById(R.id.tv_label);
        tags_pic = findViewById(R.id.tags_pic);
    }

    public void setTvLabel(String label, String url) {
        if (!TextUtils.isEmpty(label)) {
            // A null or empty label makes the container INVISIBLE, which keeps its space in the
            // layout and leaves the previous text and image in place.
            mView.setVisibility(VISIBLE);
            tv_label.setText(label);
            tags_pic.setImageURI(OtherUtils.getFileUrl(url));
        } else {
            mView.setVisibility(INVISIBLE);
        }
    }

    private void setBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // Picks one of the first six LIVE_ITEM_TYPE_BG entries, each read as a pair of colour
        // resource ids for the left and right ends.
        gradientDrawable.setColors(getColorsByRes(ImageRes.LIVE_ITEM_TYPE_BG[getResIndex()]));
        // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, giving 5 dp
        // top-left and 10 dp bottom-right, with the other corners square.
        gradientDrawable.setCornerRadii(new float[]{OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), 0, 0, OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), 0, 0});
        mView.setBackground(gradientDrawable);
    }

    private int getResIndex() {
        // A new Random is made on each call, and the result is 0 to 5.
        return new Random().nextInt(6);
    }

    private int[] getColorsByRes(int[] resId) {
        return new int[]{ContextCompat.getColor(getContext(), resId[0]), ContextCompat.getColor(getContext(), resId[1])};
    }


}
