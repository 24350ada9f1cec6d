/*
 * Holds a list of Photo records. It is null until set, since no empty default is given.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class PhotoUploadResponse {
    private List<Photo> photo_list;

    public List<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<Photo> photo_list) {
        this.photo_list = photo_list;
    }

}
