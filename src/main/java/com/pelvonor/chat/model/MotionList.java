/*
 * Serializable list of motion items, each with id, name, cover, pic, length and price as Strings.
 * The list starts empty, so getMotion_list returns null only after setMotion_list is given null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MotionList implements Serializable {
    /**
     * Constant key string exposed for callers. Nothing in this class reads it.
     */
    public static final String REQUEST_CODE = "motion_list";
    /**
     * Initialised to an empty ArrayList. The setter replaces this reference instead of copying
     * entries into it.
     */
    private List<MotionItem> motion_list = new ArrayList<>();

    public List<MotionItem> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(List<MotionItem> motion_list) {
        this.motion_list = motion_list;
    }

    /**
     * Serializable so it can travel with its enclosing list. Length and price stay Strings with no
     * units applied here.
     */
    public static class MotionItem implements Serializable {
        private String id;
        private String name;
        private String cover;
        private String pic;
        private String length;
        private String price;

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

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
