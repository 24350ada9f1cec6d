/*
 * Holds one invite log line as two ready-made strings, a type text and a creation time text, which
 * are shown as given with nothing parsed.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class InviterLog implements Serializable {
    private String type_text;
    private String created_at_text;

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }
}
