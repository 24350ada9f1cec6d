/*
 * Pairs a coins string with one nested AnnBean holding a notice's title, content, type and
 * type_id, all strings.
 */
package com.pelvonor.chat.model;

/**
 * user/info coins and the video-chat notice (ann&code=video_chat_ann).
 */
public class Video_chat_ann {
    private String coins;
    /**
     * Null until set, so getAnn().getTitle() throws NullPointerException when no notice was
     * supplied.
     */
    private AnnBean ann;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public AnnBean getAnn() {
        return ann;
    }

    public void setAnn(AnnBean ann) {
        this.ann = ann;
    }

    public static class AnnBean {
        private String title;
        private String content;
        /**
         * type and type_id are kept as separate strings, with no check that one matches the other.
         */
        private String type;
        private String type_id;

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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

    }

}
