// Stand-in for the image picker (com.pizidea.imagepicker): an album (folder) of images; equal when the folder path is.
package com.pizidea.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSet implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> imageItems = new ArrayList<>();

    public ImageSet(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageSet)) return false;
        ImageSet other = (ImageSet) o;
        return path == null ? other.path == null && name != null && name.equals(other.name) : path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? (name == null ? 0 : name.hashCode()) : path.toLowerCase().hashCode();
    }
}
