/*
 * Holds a flat gift list whose entries each carry an int id, a name, a picture filename and a
 * price string. The list starts empty, and both classes are Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftSendList implements Serializable {
    /**
     * Holds the same text as GiftList.REQUEST_CODE.
     */
    public static final String REQUEST_GIFT_CODE = "gift_list";
    private List<GiftItem> gift_list = new ArrayList<>();

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    /**
     * A different type from GiftList.GiftItem despite the shared name. Code that imports both must
     * qualify which one it means, and the id and price types differ between them.
     */
    public static class GiftItem implements Serializable {
        private int id;
        private String name;
        private String filename;
        private String price;

        public int getId() {
            return id;
        }

        public void setId(int id) {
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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
