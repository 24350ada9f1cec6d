/*
 * A serializable music entry with String id, name, cover and file, held in plain fields behind
 * getters and setters. Every field is null until set.
 */
package com.pelvonor.chat.modules.videoauth.model;

import java.io.Serializable;

public class MusicEntity implements Serializable {
    private String id;
    private String name;
    private String cover;
    private String file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

}
