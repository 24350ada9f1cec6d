/*
 * Holds an icon's title, image and url strings plus a custom value typed as
 * Ad_list.AdListBean.CustomBean, so a change to that nested type reaches this class too;
 * RoomStateInfo keeps a list of these.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RoomIcon implements Serializable {
    private String title;
    private String icon;
    private String url;
    private Ad_list.AdListBean.CustomBean custom;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Ad_list.AdListBean.CustomBean getCustom() {
        return custom;
    }

    public void setCustom(Ad_list.AdListBean.CustomBean custom) {
        this.custom = custom;
    }
}
