/*
 * Serializable wish item with public fields; wid and status are ints, the rest, coin and progress
 * included, are strings.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Wish implements Serializable {
    public int wid;
    public String wish_id;
    public String name;
    public String icon;
    public String intro;
    public String coin;
    public String progress;
    public int status;
}
