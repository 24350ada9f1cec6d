/*
 * One class serves all three kinds of row, told apart by type, and the other fields are stored as
 * set with no checks. new GiftBagModel(1) builds a header row with only its type set, leaving the
 * strings and attr null, button_click 0 and list empty. The no-argument constructor leaves type at
 * 0 until setType is called.
 */
package com.pelvonor.chat.modules.newuser.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the new-user gift page: 1 header, 2 rules, 3 a gift bag for sale (button_click 1 while
 * it can still be bought).
 */
public class GiftBagModel {
    private int type;
    private String background;
    private String rule;
    private String id;
    private String title;
    private String price;
    private String category;
    /**
     * An int, so it is 0 until set.
     */
    private int button_click;
    /**
     * Card colours; null until set.
     */
    private GiftBagViewAttrs attr;
    /**
     * Starts as an empty list so a row built without gifts can still be looped over as zero items;
     * setList may replace it with null.
     */
    private List<GiftBagItemInfo> list = new ArrayList<>();

    /**
     * Leaves every field at its default, with type 0, until the setters fill it in.
     */
    public GiftBagModel() {
    }

    public GiftBagModel(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getButton_click() {
        return button_click;
    }

    public void setButton_click(int button_click) {
        this.button_click = button_click;
    }

    public GiftBagViewAttrs getAttr() {
        return attr;
    }

    public void setAttr(GiftBagViewAttrs attr) {
        this.attr = attr;
    }

    public List<GiftBagItemInfo> getList() {
        return list;
    }

    public void setList(List<GiftBagItemInfo> list) {
        this.list = list;
    }
}
