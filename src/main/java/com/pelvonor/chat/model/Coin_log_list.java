/*
 * Carries a coin balance and one page of log entries. Each entry, a CoinLogBean, holds amounts, a
 * timestamp and a CustomTextBean, which nests a list of titled CustomBean items, each with a
 * ParamsBean holding a String id.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * user/info coin_log_list: the balances and one page of the coin / income log.
 */
public class Coin_log_list {
    private long coins;
    /**
     * money is a String here, while CoinLogBean.money is a long, so the top-level balance is kept
     * as sent and must be parsed before any arithmetic.
     */
    private String money;
    /**
     * Null until set, so code that iterates the page must check for null as well as for an empty
     * list.
     */
    private List<CoinLogBean> coin_log_list;

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public List<CoinLogBean> getCoin_log_list() {
        return coin_log_list;
    }

    public void setCoin_log_list(List<CoinLogBean> coin_log_list) {
        this.coin_log_list = coin_log_list;
    }

    public static class CoinLogBean {
        private long coins;
        private long money;
        private long has_coins;
        private long has_money;
        /**
         * created_at is a raw long and date is a separate String, and this class does not keep the
         * two in step: setting one leaves the other as it was.
         */
        private long created_at;
        private String date;
        private CustomTextBean custom_text;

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

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public CustomTextBean getCustom_text() {
            return custom_text;
        }

        public void setCustom_text(CustomTextBean custom_text) {
            this.custom_text = custom_text;
        }
    }

    /**
     * Splits an entry's text into a plain text string plus a list of CustomBean items, each
     * carrying a title and a ParamsBean.
     */
    public static class CustomTextBean {
        private String text;
        private List<CustomBean> custom;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<CustomBean> getCustom() {
            return custom;
        }

        public void setCustom(List<CustomBean> custom) {
            this.custom = custom;
        }
    }

    public static class CustomBean {
        private String title;
        private ParamsBean params;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ParamsBean getParams() {
            return params;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }
    }

    /**
     * id is kept as a String, so a numeric id must be parsed by the caller.
     */
    public static class ParamsBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
