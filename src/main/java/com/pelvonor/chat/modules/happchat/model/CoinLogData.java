/*
 * Serializable bean for one coin log entry. Every field is held as a String exactly as the JSON
 * gives it, so callers must parse amounts, balances and the created_at seconds before doing any
 * arithmetic or date handling.
 */
package com.pelvonor.chat.modules.happchat.model;

import java.io.Serializable;

/**
 * The coin log of a gift sent in group chat: what it cost, the balances after it and when
 * (created_at, seconds).
 */
public class CoinLogData implements Serializable {
    private String uid;
    private String to_uid;
    /**
     * Amount charged in coins, as text.
     */
    private String coins;
    private String money;
    /**
     * has_coins and has_money are text as well; compare them only after parsing.
     */
    private String has_coins;
    private String has_money;
    /**
     * Seconds, as text; multiply by 1000 after parsing if a millisecond API needs it.
     */
    private String created_at;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHas_coins() {
        return has_coins;
    }

    public void setHas_coins(String has_coins) {
        this.has_coins = has_coins;
    }

    public String getHas_money() {
        return has_money;
    }

    public void setHas_money(String has_money) {
        this.has_money = has_money;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
