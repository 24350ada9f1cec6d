/*
 * Data for the noble page, grouped into nested beans: a list of level data, the tabs, the current
 * level and its data, the user's nickname and avatar, and payment types plus a PayConfig. Each
 * NobleLevelDataBean bundles a level number, an icon, an expiry, benefit intro rows and
 * NoblePayItem price cards. The same bean type therefore serves both the listed levels and the
 * user's own level. No field is defaulted, so every list and object stays null until set.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * The noble page's user/info fields: the levels (tabs), my level and the pay options.
 */
public class Noble {
    /**
     * Wraps the list in one more object, so reaching a level means calling
     * getNoble_list_data().getList(), with a null check at each step.
     */
    private NobleListDataBean noble_list_data;
    /**
     * Each PayTypeListBean may carry its own PayConfig alongside the page-wide pay_config field.
     */
    private List<PayTypeListBean> pay_type_list;
    private PayConfig pay_config;
    /**
     * Primitive int, so it reads 0 when never set. What 0 means is not decided here.
     */
    private int noble_level;
    /**
     * Same type as the entries in noble_list_data, so one code path can read either.
     */
    private NobleLevelDataBean noble_level_data;
    private String nickname;
    private String avatar;
    /**
     * The tabs and noble_list_data are separate lists. Nothing here keeps their order or length in
     * step.
     */
    private List<NobleTabsBean> noble_tabs;

    public NobleListDataBean getNoble_list_data() {
        return noble_list_data;
    }

    public void setNoble_list_data(NobleListDataBean noble_list_data) {
        this.noble_list_data = noble_list_data;
    }

    public List<PayTypeListBean> getPay_type_list() {
        return pay_type_list;
    }

    public void setPay_type_list(List<PayTypeListBean> pay_type_list) {
        this.pay_type_list = pay_type_list;
    }

    public PayConfig getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfig pay_config) {
        this.pay_config = pay_config;
    }

    public int getNoble_level() {
        return noble_level;
    }

    public void setNoble_level(int noble_level) {
        this.noble_level = noble_level;
    }

    public NobleLevelDataBean getNoble_level_data() {
        return noble_level_data;
    }

    public void setNoble_level_data(NobleLevelDataBean noble_level_data) {
        this.noble_level_data = noble_level_data;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<NobleTabsBean> getNoble_tabs() {
        return noble_tabs;
    }

    public void setNoble_tabs(List<NobleTabsBean> noble_tabs) {
        this.noble_tabs = noble_tabs;
    }

    public static class NobleListDataBean {
        private List<NobleLevelDataBean> list;

        public List<NobleLevelDataBean> getList() {
            return list;
        }

        public void setList(List<NobleLevelDataBean> list) {
            this.list = list;
        }
    }

    /**
     * One tab entry with a level number, a display name and a pick flag held as an int. Both ints
     * default to 0 when unset.
     */
    public static class NobleTabsBean {
        private int noble_level;
        private String noble_name;
        /**
         * An int, not a boolean, so any selected state is a numeric comparison left to callers.
         */
        private int pick;

        public int getNoble_level() {
            return noble_level;
        }

        public void setNoble_level(int noble_level) {
            this.noble_level = noble_level;
        }

        public String getNoble_name() {
            return noble_name;
        }

        public void setNoble_name(String noble_name) {
            this.noble_name = noble_name;
        }

        public int getPick() {
            return pick;
        }

        public void setPick(int pick) {
            this.pick = pick;
        }
    }

    /**
     * Describes one level. intro_list holds benefit rows, and amount holds a list of NoblePayItem
     * price cards rather than a single figure.
     */
    public static class NobleLevelDataBean {
        private int level;
        private String icon;
        /**
         * Kept as a String, with no date parsing here.
         */
        private String end_at;
        private List<IntroListBean> intro_list;
        private List<NoblePayItem> amount;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public List<IntroListBean> getIntro_list() {
            return intro_list;
        }

        public void setIntro_list(List<IntroListBean> intro_list) {
            this.intro_list = intro_list;
        }

        public List<NoblePayItem> getAmount() {
            return amount;
        }

        public void setAmount(List<NoblePayItem> amount) {
            this.amount = amount;
        }

        /**
         * One benefit row, shown with its icon, title and content text.
         */
        public static class IntroListBean {
            private String icon;
            private String title;
            private String content;

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /** One price card: months, price in yuan and what comes with it. */
        public static class NoblePayItem {
            private String id;
            private String category;
            private String month;
            /**
             * An int, so only whole amounts fit. The month field beside it is a String and is not
             * parsed here.
             */
            private int rmb;
            private String giveaway;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getMonth() {
                return month;
            }

            public void setMonth(String month) {
                this.month = month;
            }

            public int getRmb() {
                return rmb;
            }

            public void setRmb(int rmb) {
                this.rmb = rmb;
            }

            public String getGiveaway() {
                return giveaway;
            }

            public void setGiveaway(String giveaway) {
                this.giveaway = giveaway;
            }
        }
    }
}
