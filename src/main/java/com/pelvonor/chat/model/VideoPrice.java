/*
 * Holds one price option, made of id, price_detail text and an int is_select, and supports copying
 * through clone.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VideoPrice implements Serializable, Cloneable {
    private String id;
    private String price_detail;
    private int is_select;

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow field-by-field copy, so the copy shares the same
            // immutable String instances.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this catch is not expected to run. The checked
            // exception becomes an AssertionError instead of being declared.
            throw new AssertionError(e);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice_detail() {
        return price_detail;
    }

    public void setPrice_detail(String price_detail) {
        this.price_detail = price_detail;
    }

    public int getIs_select() {
        return is_select;
    }

    public void setIs_select(int is_select) {
        this.is_select = is_select;
    }
}
