/*
 * Supplies one page view to the banner library. createView builds a SimpleDraweeView that crops to
 * fill the page, and UpdateUI then loads the item's url into that same view, so UpdateUI depends
 * on createView having run first.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One banner page: shows the ad picture at the given url.
 */
public class LocalImageHolderView implements Holder<String> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The string is passed unchanged as the image url.
        imageView.setImageURI(data);
    }
}
