/*
 * Holds a gift log as one list of entries. Each entry records a gift's name, picture filename,
 * price and creation time, the sender's and receiver's nickname and avatar, and a Vip_data object.
 * The eight text values are strings stored as given, behind plain getters and setters. Both
 * classes are Serializable so the log can pass through Java serialization.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class GiftLogList implements Serializable {
    /**
     * Null until set, with no empty default, unlike GiftList's lists.
     */
    private List<GiftLogListBean> gift_log_list;

    public List<GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(List<GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    public static class GiftLogListBean implements Serializable {
        private String name;
        /**
         * price and created_at are strings, not numbers, so sorting or summing entries needs
         * parsing first, and that parsing can fail on non-numeric text.
         */
        private String price;
        private String filename;
        private String created_at;
        private String user_nickname;
        private String user_avatar;
        private String to_nickname;
        private String to_user_avatar;
        /**
         * Serializing an entry also serializes this object when it is non-null, so Vip_data has to
         * implement Serializable or writing the entry throws NotSerializableException.
         */
        private Vip_data vip_data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        public String getTo_nickname() {
            return to_nickname;
        }

        public void setTo_nickname(String to_nickname) {
            this.to_nickname = to_nickname;
        }

        public String getTo_user_avatar() {
            return to_user_avatar;
        }

        public void setTo_user_avatar(String to_user_avatar) {
            this.to_user_avatar = to_user_avatar;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }
    }
}
