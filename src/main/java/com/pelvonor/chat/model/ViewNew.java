/*
 * Holds a single count value, stored as a String rather than a number.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ViewNew implements Serializable {
    private String count;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
