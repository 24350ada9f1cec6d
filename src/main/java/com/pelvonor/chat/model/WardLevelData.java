/*
 * Holds a ward level offer's level, name, coin price, discount and percent, all as strings with no
 * parsing. Unlike most models here it does not implement Serializable, so it cannot be put into an
 * Intent extra as a Serializable.
 */
package com.pelvonor.chat.model;

/**
 * A ward level on sale (user/info ward_level_data).
 */
public class WardLevelData {
    private String level;
    private String name;
    private String coin_price;
    private String discount;
    private String percent;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoin_price() {
        return coin_price;
    }

    public void setCoin_price(String coin_price) {
        this.coin_price = coin_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
