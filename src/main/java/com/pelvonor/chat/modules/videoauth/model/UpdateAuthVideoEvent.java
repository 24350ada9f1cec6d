package com.pelvonor.chat.modules.videoauth.model;

/**
 * Posted on EventBus after a new auth video was uploaded; newVideoPath is its server file name.
 */
public class UpdateAuthVideoEvent {
    public String newVideoPath;

    public UpdateAuthVideoEvent(String newVideoPath) {
        this.newVideoPath = newVideoPath;
    }
}
