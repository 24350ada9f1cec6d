/*
 * Binds a list of ads. Each ad has a content text and a custom part made of an action string and
 * params holding id, link and title.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Each nested class implements Serializable as well, which writing out the whole object graph
 * requires; a non-serializable field added at any level would fail then with
 * NotSerializableException.
 */
public class Ad_list implements Serializable {
    /**
     * Has no initial value, so it stays null when the answer lacks the key or before the setter
     * runs.
     */
    private List<AdListBean> ad_list;

    public List<AdListBean> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdListBean> ad_list) {
        this.ad_list = ad_list;
    }

    public static class AdListBean implements Serializable {
        private String content;
        private CustomBean custom;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public CustomBean getCustom() {
            return custom;
        }

        public void setCustom(CustomBean custom) {
            this.custom = custom;
        }

        public static class CustomBean implements Serializable {
            private String action;
            private ParamsBean params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            /**
             * The params are all strings; fastjson sets an id sent as a JSON number as its text.
             */
            public static class ParamsBean implements Serializable {
                private String id;
                private String link;
                private String title;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }
            }
        }
    }
}
