/*
 * Holds one public boolean flag, set by its only constructor.
 */
package com.pelvonor.chat.model.event;

public class DynamicRedEvent {
    public boolean show;

    public DynamicRedEvent(boolean show) {
        this.show = show;
    }
}
