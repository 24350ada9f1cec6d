/*
 * A serializable header banner entry: a picture URL and a flag that marks the entry as a picture.
 */
package com.pelvonor.chat.modules.userinfo.model;

import java.io.Serializable;

public class UserHeaderPic implements Serializable {
    private String pictureUrl;

    /**
     * Starts true, so an entry made without setPicture counts as a picture.
     */
    private boolean picture = true;

    public boolean isPicture() {
        return picture;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

}
