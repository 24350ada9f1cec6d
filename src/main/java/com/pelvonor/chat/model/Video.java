/*
 * Holds one video record. Some fields are public and can be read or written directly, while the
 * rest are private behind getters and setters. like_count, dislike_count and like have no
 * accessors at all. Numbers are ints or longs, but is_seen and price are strings.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Video implements Serializable {
    public int id;
    /**
     * A long, while id is an int. uid has no public field and must go through getUid and setUid.
     */
    private long uid;
    public String filename;
    private String cover;
    public String cover_filename;
    private int length;
    public String is_seen;
    public long public_at;
    public int like_count;
    public int dislike_count;
    public int like;
    /**
     * pay is an int and price a String, and no code here keeps the two in step.
     */
    private int pay;
    private String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(String is_seen) {
        this.is_seen = is_seen;
    }

    public long getPublic_at() {
        return public_at;
    }

    public void setPublic_at(long public_at) {
        this.public_at = public_at;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
