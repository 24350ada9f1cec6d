/*
 * Pairs an image filename with a selected flag that starts false. The no-argument constructor
 * leaves filename null, and the one-argument constructor sets it.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Image implements Serializable {
    private String filename;

    /**
     * Changed only through setSelected and independent of the filename, so two Images with the
     * same filename can differ in selection.
     */
    private boolean selected;

    public Image() {
    }

    public Image(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

}
