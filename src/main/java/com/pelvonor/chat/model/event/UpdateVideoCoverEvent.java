/*
 * Holds three public strings, a cover file name, a file name and a length, each set by the
 * constructor.
 */
package com.pelvonor.chat.model.event;

public class UpdateVideoCoverEvent {
    public String cover_filename;
    public String filename;
    public String length;

    public UpdateVideoCoverEvent(String cover_filename, String filename, String length) {
        this.cover_filename = cover_filename;
        this.filename = filename;
        this.length = length;
    }
}
