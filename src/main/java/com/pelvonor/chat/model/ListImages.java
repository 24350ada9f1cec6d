package com.pelvonor.chat.model;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.List;

/**
 * Holds the local image list handed from the photo picker to its preview, too large for a bundle.
 */
public class ListImages {
    private static List<ImageItem> images;

    public static List<ImageItem> getImages() {
        return images;
    }

    public static void setImages(List<ImageItem> list) {
        images = list;
    }
}
