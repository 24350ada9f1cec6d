// Stand-in for the image picker (com.pizidea.imagepicker): shows a local image (or a video's first frame) through Glide.
package com.pizidea.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideImgLoader {
    public void onPresentImage(ImageView imageView, String imageUri, int size) {
        if (size > 0) Glide.with(imageView).load(new File(imageUri)).override(size, size).centerCrop().into(imageView);
        else Glide.with(imageView).load(new File(imageUri)).centerCrop().into(imageView);
    }
}
