/*
 * Serializable description of one payment method: a code, client, url, app_id, channel_id, a desc
 * text and an optional nested PayConfig, all set and returned unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PayTypeListBean implements Serializable {
    /**
     * A raw String. Which methods it names is not decided here.
     */
    private String code;
    private String client;
    private String url;
    private String app_id;
    private String channel_id;
    private String desc;
    /**
     * A payment type can carry its own PayConfig with its own option list. It is null until set.
     */
    private PayConfig pay_config;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }
}
