/*
 * Holds the gift panel's three lists: ordinary gifts, boxes and eggs. BoxListBean and EggBean
 * extend GiftItem without adding members, so all three lists carry the same fields and differ only
 * in element type. All three lists start empty rather than null. Every type here is Serializable,
 * so a whole GiftList can go through Java serialization as long as every object it references is
 * serializable too.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftList implements Serializable {
    /**
     * Holds the same text as GiftSendList.REQUEST_GIFT_CODE; nothing in this class reads it.
     */
    public static final String REQUEST_CODE = "gift_list";
    /**
     * Each list starts as an empty ArrayList, so a fresh GiftList can be iterated at once. A
     * setter can still put null back, and only a later null check catches that.
     */
    private List<GiftItem> gift_list = new ArrayList<>();
    private List<BoxListBean> box_list = new ArrayList<>();
    private List<EggBean> egg_list = new ArrayList<>();

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    public List<BoxListBean> getBox_list() {
        return box_list;
    }

    public void setBox_list(List<BoxListBean> box_list) {
        this.box_list = box_list;
    }

    public List<EggBean> getEgg_list() {
        return egg_list;
    }

    public void setEgg_list(List<EggBean> egg_list) {
        this.egg_list = egg_list;
    }

    /**
     * Base shape for gifts, boxes and eggs. Serializing a GiftList serializes these entries and
     * their lists, so any field added here must hold a serializable value, or writing fails with
     * NotSerializableException.
     */
    public static class GiftItem implements Serializable {
        /**
         * id is a String here, while GiftSendList.GiftItem uses an int id and a String price.
         * Values can't be moved between the two same-named types without converting.
         */
        private String id;
        private String name;
        private String filename;
        private int price;
        private String intro;
        /**
         * tips and send_number have no empty default, unlike the outer lists, so they stay null
         * when unset.
         */
        private List<String> tips;
        private String end_at_text;
        private String pack;
        /**
         * combo reads false and number, price and effect_length read 0 when unset, so a zero can't
         * be told apart from an absent value.
         */
        private boolean combo;
        private List<Integer> send_number;
        private int number;
        private String effect_pic;
        private String effect_mp4;
        private String effect_audio;
        private long effect_length;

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

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }

        public String getEnd_at_text() {
            return end_at_text;
        }

        public void setEnd_at_text(String end_at_text) {
            this.end_at_text = end_at_text;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getEffect_pic() {
            return effect_pic;
        }

        public void setEffect_pic(String effect_pic) {
            this.effect_pic = effect_pic;
        }

        public String getEffect_mp4() {
            return effect_mp4;
        }

        public void setEffect_mp4(String effect_mp4) {
            this.effect_mp4 = effect_mp4;
        }

        public String getEffect_audio() {
            return effect_audio;
        }

        public void setEffect_audio(String effect_audio) {
            this.effect_audio = effect_audio;
        }

        public long getEffect_length() {
            return effect_length;
        }

        public void setEffect_length(long effect_length) {
            this.effect_length = effect_length;
        }
    }

    /**
     * Has no members of its own and exists so box_list has a distinct element type. A BoxListBean
     * still passes wherever a GiftItem is expected.
     */
    public static class BoxListBean extends GiftItem {
    }

    /**
     * Same role as BoxListBean, for egg_list: an EggBean is a GiftItem with nothing added.
     */
    public static class EggBean extends GiftItem {
    }
}
