/*
 * Records one coin movement between two user ids, with coin and money amounts and the has_coins
 * and has_money totals. Every field is a long that defaults to 0 when not set, and the class is
 * Serializable with no declared serialVersionUID.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class Coin_log implements Serializable {
    /**
     * uid and to_uid are both long, so an id that was never set reads as 0, which cannot be told
     * apart from a real id of 0.
     */
    private long uid;
    private long to_uid;
    private long coins;
    private long money;
    private long has_coins;
    private long has_money;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getHas_coins() {
        return has_coins;
    }

    public void setHas_coins(long has_coins) {
        this.has_coins = has_coins;
    }

    public long getHas_money() {
        return has_money;
    }

    public void setHas_money(long has_money) {
        this.has_money = has_money;
    }
}
