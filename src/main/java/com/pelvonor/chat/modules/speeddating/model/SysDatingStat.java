/*
 * Wrapper holding one nested object, so the figures are read as getSys_dating_stat() followed by a
 * getter on the inner bean. The outer getter returns null when nothing was set.
 */
package com.pelvonor.chat.modules.speeddating.model;

/**
 * Speed dating's numbers of the day (user/info sys_dating_stat).
 */
public class SysDatingStat {
    private SysDatingStatBean sys_dating_stat;

    public SysDatingStatBean getSys_dating_stat() {
        return sys_dating_stat;
    }

    public void setSys_dating_stat(SysDatingStatBean sys_dating_stat) {
        this.sys_dating_stat = sys_dating_stat;
    }

    /**
     * Static nested class, so it can be created without a SysDatingStat instance.
     */
    public static class SysDatingStatBean {
        /**
         * The counts are strings and may be null; parse them before comparing or adding.
         */
        private String user_online_count;
        private String today_success_count;
        private String girl_online_count;

        public String getUser_online_count() {
            return user_online_count;
        }

        public void setUser_online_count(String user_online_count) {
            this.user_online_count = user_online_count;
        }

        public String getToday_success_count() {
            return today_success_count;
        }

        public void setToday_success_count(String today_success_count) {
            this.today_success_count = today_success_count;
        }

        public String getGirl_online_count() {
            return girl_online_count;
        }

        public void setGirl_online_count(String girl_online_count) {
            this.girl_online_count = girl_online_count;
        }

    }

}
