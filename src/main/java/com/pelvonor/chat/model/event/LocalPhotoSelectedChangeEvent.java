package com.pelvonor.chat.model.event;

/**
 * Posted when the number of picked local photos changes.
 */
public class LocalPhotoSelectedChangeEvent {
    public int count;

    public LocalPhotoSelectedChangeEvent(int count) {
        this.count = count;
    }
}
