/*
 * Binds a list of notices. Each notice has id, title, content, type, type id, an is_new flag and
 * created and updated times, all held as strings.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * System notices (user/info anns).
 */
public class Announcement {
    /**
     * Has no initial value, so it is null when the answer lacks the key, and callers need a null
     * check before iterating.
     */
    private List<AnnsBean> anns;

    public List<AnnsBean> getAnns() {
        return anns;
    }

    public void setAnns(List<AnnsBean> anns) {
        this.anns = anns;
    }

    public static class AnnsBean {
        private String id;
        private String title;
        private String content;
        private String type;
        private String type_id;
        /**
         * Kept as text rather than boolean, so callers compare or parse the string themselves.
         */
        private String is_new;
        /**
         * Times are stored as received, without parsing, so their format is whatever the server
         * sends.
         */
        private String created_at;
        private String updated_at;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getIs_new() {
            return is_new;
        }

        public void setIs_new(String is_new) {
            this.is_new = is_new;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }
}
