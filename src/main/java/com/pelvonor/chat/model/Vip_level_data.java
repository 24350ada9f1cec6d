/*
 * Serializable VIP level offer: level, name, price and end-time text, three flag-like values kept
 * as strings, nested rule lines, and a list of pay periods held as VipPayTime entries. Nothing is
 * parsed or checked, so any comparison of the flags or arithmetic on the price has to convert the
 * strings first.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vip_level_data implements Serializable {
    private String level;
    private String name;
    private String price;
    private String end_at_text;
    private String is_stealth;
    private String is_renew;
    private String can_get;
    /**
     * A list of lists of strings, null until set; neither the outer list nor the inner lists are
     * created here.
     */
    private List<List<String>> vip_rule_text;
    /**
     * Starts as an empty ArrayList, so getList returns a non-null list until setList is called
     * with null.
     */
    private List<VipPayTime> list = new ArrayList<>();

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEnd_at_text() {
        return end_at_text;
    }

    public void setEnd_at_text(String end_at_text) {
        this.end_at_text = end_at_text;
    }

    public String getIs_stealth() {
        return is_stealth;
    }

    public void setIs_stealth(String is_stealth) {
        this.is_stealth = is_stealth;
    }

    public String getIs_renew() {
        return is_renew;
    }

    public void setIs_renew(String is_renew) {
        this.is_renew = is_renew;
    }

    public String getCan_get() {
        return can_get;
    }

    public void setCan_get(String can_get) {
        this.can_get = can_get;
    }

    public List<List<String>> getVip_rule_text() {
        return vip_rule_text;
    }

    public void setVip_rule_text(List<List<String>> vip_rule_text) {
        this.vip_rule_text = vip_rule_text;
    }

    public List<VipPayTime> getList() {
        return list;
    }

    /**
     * Replaces the reference outright rather than copying into the existing list.
     */
    public void setList(List<VipPayTime> list) {
        this.list = list;
    }

    /**
     * Static nested and Serializable, so pay periods can be built on their own and still serialize
     * with their outer level.
     */
    public static class VipPayTime implements Serializable {
        private String id;
        private String price_desc;
        private String month;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice_desc() {
            return price_desc;
        }

        public void setPrice_desc(String price_desc) {
            this.price_desc = price_desc;
        }
    }
}
