/*
 * Names one gift by a String id, a name and a file name, all null until set; the class is
 * Serializable with no declared serialVersionUID.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Contact_gift implements Serializable {
    private String id;
    private String name;
    private String filename;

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

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
