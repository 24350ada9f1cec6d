/*
 * Serializable payment setup: an id, a checked_id, an agree text, a vip string list and a list of
 * PayItem options. Each option pairs a whole-number rmb price with a coin String and an intro.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayConfig implements Serializable {
    /**
     * Both ints read 0 when never set.
     */
    private int id;
    private int checked_id;
    private String agree;
    private List<String> vip;
    /**
     * Starts as an empty ArrayList, while vip has no default and stays null until set.
     */
    private List<PayItem> list = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public String getAgree() {
        return agree;
    }

    public void setAgree(String agree) {
        this.agree = agree;
    }

    public List<String> getVip() {
        return vip;
    }

    public void setVip(List<String> vip) {
        this.vip = vip;
    }

    public List<PayItem> getList() {
        return list;
    }

    public void setList(List<PayItem> list) {
        this.list = list;
    }

    /**
     * Serializable so the option list can travel with its PayConfig.
     */
    public static class PayItem implements Serializable {
        private String id;
        /**
         * A whole number in an int, unlike coin beside it, which is an unparsed String.
         */
        private int rmb;
        private String coin;
        private String intro;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getRmb() {
            return rmb;
        }

        public void setRmb(int rmb) {
            this.rmb = rmb;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
