/*
 * Three display strings for the offer, the coin text, the pay text and the rmb amount, all stored
 * as given.
 */
package com.pelvonor.chat.modules.noble;

/**
 * The recharge offered with a "not enough coins" error (err_msg_detail).
 */
public class GoodPayItem {
    private String coin_text;
    private String pay_text;
    /**
     * The amount is text, so anyone computing with it has to parse it.
     */
    private String rmb;

    public String getCoin_text() {
        return coin_text;
    }

    public void setCoin_text(String coin_text) {
        this.coin_text = coin_text;
    }

    public String getPay_text() {
        return pay_text;
    }

    public void setPay_text(String pay_text) {
        this.pay_text = pay_text;
    }

    public String getRmb() {
        return rmb;
    }

    public void setRmb(String rmb) {
        this.rmb = rmb;
    }
}
