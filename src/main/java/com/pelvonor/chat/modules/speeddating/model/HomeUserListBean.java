/*
 * Plain mutable holder whose accessors only get and set, with no checks or defaults. Any field is
 * null until it is set. StartDating nests one of these as home_user_list, so the visitor list and
 * the day's figures come with the same object.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.util.List;
import com.pelvonor.chat.model.Vip_data;

/**
 * The dating woman's visitors and today's numbers (home_user_list, room_user_list).
 */
public class HomeUserListBean {
    /**
     * The day's figures are kept as strings rather than numbers, so they must be parsed before any
     * arithmetic.
     */
    private String today_beans;
    private String today_view_count;
    private String today_chat_count;
    /**
     * One DataBean per listed user; null, not empty, when nothing was set.
     */
    private List<DataBean> data;

    public String getToday_beans() {
        return today_beans;
    }

    public void setToday_beans(String today_beans) {
        this.today_beans = today_beans;
    }

    public String getToday_view_count() {
        return today_view_count;
    }

    public void setToday_view_count(String today_view_count) {
        this.today_view_count = today_view_count;
    }

    public String getToday_chat_count() {
        return today_chat_count;
    }

    public void setToday_chat_count(String today_chat_count) {
        this.today_chat_count = today_chat_count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an outer instance. It holds a user's id as
     * a string, an avatar path and that user's Vip_data.
     */
    public static class DataBean {
        private String id;
        private String avatar;
        private Vip_data vip_data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }

    }

}
