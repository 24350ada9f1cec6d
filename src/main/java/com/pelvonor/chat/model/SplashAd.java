/*
 * Holds one splash entry: is_show, image, url and title as strings, and time as a long.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class SplashAd implements Serializable {
    /**
     * Kept as a String rather than a boolean, so any check compares text. It is null if never set.
     */
    private String is_show;
    private String image;
    private String url;
    private String title;
    /**
     * A long that defaults to 0 and is the only numeric field here.
     */
    private long time;

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
