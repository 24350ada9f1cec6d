/*
 * Holds the offered pack as set: title, notice, price, category and goods id as strings, with the
 * pack's gifts as GiftBagItemInfo rows in info. Nothing here parses or checks a value, and any
 * field not set stays null.
 */
package com.pelvonor.chat.modules.newuser.model;

import java.util.List;

/**
 * The new-user pack offered in the one-key recharge box (user/info coins_tip_item).
 */
public class CoinsTipItem {
    private String title;
    private String notice;
    /**
     * A plain string, not a collection; the gifts themselves are in info.
     */
    private String list;
    private List<GiftBagItemInfo> info;
    /**
     * Price kept as text; nothing here parses it.
     */
    private String price;
    private String category;
    private String goods_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public List<GiftBagItemInfo> getInfo() {
        return info;
    }

    public void setInfo(List<GiftBagItemInfo> info) {
        this.info = info;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
}
