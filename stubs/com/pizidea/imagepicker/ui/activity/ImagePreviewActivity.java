// Stand-in for the image picker (com.pizidea.imagepicker): shows one local image full screen, zoomable; a tap closes it.
package com.pizidea.imagepicker.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ImagePreviewActivity extends Activity {
    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView view = new PhotoView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setOnClickListener(v -> finish());
        setContentView(view);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) Glide.with(this).load(new File(path)).into(view);
    }
}
