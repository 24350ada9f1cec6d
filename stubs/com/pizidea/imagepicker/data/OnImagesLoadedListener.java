// Stand-in for the image picker (com.pizidea.imagepicker): receives the device's albums or videos, on the main thread.
package com.pizidea.imagepicker.data;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.ImageSet;

import java.util.List;

public interface OnImagesLoadedListener {
    void onImagesLoaded(List<ImageSet> imageSets);

    void onVideoLoaded(List<ImageItem> imageList);
}
