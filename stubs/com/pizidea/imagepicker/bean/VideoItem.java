// Stand-in for the image picker (com.pizidea.imagepicker): a listed video, with its length (ms) and cover.
package com.pizidea.imagepicker.bean;

public class VideoItem extends ImageItem {
    public long duration;
    public String thumb;
    public int cover_w;
    public int cover_h;

    public VideoItem(String path, String name, long time, String type, long duration) {
        super(path, name, time, type);
        this.duration = duration;
    }
}
