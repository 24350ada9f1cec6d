package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * An invite poster; content is its image.
 */
public class Poster implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
