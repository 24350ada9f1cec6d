/*
 * Holds one lucky bag offer: id, name, image, price, coins with a coins text, a lucky bean value,
 * a max prize, a list of number strings and two lists of Numlist entries. num_list and gift_list
 * share the Numlist shape of num, coin and image, and both start as empty lists. Every scalar is a
 * string stored as given, and the whole graph is Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LuckyBag implements Serializable {
    private String id;
    private String name;
    private String img;
    /**
     * price, coins, lucky_bean and max_prize are strings, so a cost check needs parsing first, for
     * example Integer.parseInt("100"), and that throws on non-numeric text.
     */
    private String price;
    private String coins;
    private String coins_text;
    private String lucky_bean;
    private String max_prize;
    /**
     * Has no empty default, so num can be null while num_list and gift_list are empty lists.
     */
    private List<String> num;
    /**
     * Both lists use Numlist, so gift_list entries are read through the same num, coin and image
     * accessors as num_list entries.
     */
    private List<Numlist> num_list = new ArrayList<>();
    private List<Numlist> gift_list = new ArrayList<>();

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getCoins_text() {
        return coins_text;
    }

    public void setCoins_text(String coins_text) {
        this.coins_text = coins_text;
    }

    public String getLucky_bean() {
        return lucky_bean;
    }

    public void setLucky_bean(String lucky_bean) {
        this.lucky_bean = lucky_bean;
    }

    public String getMax_prize() {
        return max_prize;
    }

    public void setMax_prize(String max_prize) {
        this.max_prize = max_prize;
    }

    public List<String> getNum() {
        return num;
    }

    public void setNum(List<String> num) {
        this.num = num;
    }

    public List<Numlist> getNum_list() {
        return num_list;
    }

    public void setNum_list(List<Numlist> num_list) {
        this.num_list = num_list;
    }

    public List<Numlist> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<Numlist> gift_list) {
        this.gift_list = gift_list;
    }

    /**
     * Its num and coin are strings too, so a count such as "10" must be parsed before any
     * arithmetic.
     */
    public static class Numlist implements Serializable {
        private String num;
        private String coin;
        private String image;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
