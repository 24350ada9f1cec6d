package com.pelvonor.chat.modules.happchat.model;

/**
 * Answer of coin/strike-up: the gift sent with the strike-up, whose picture flies across the list.
 */
public class ChatUpGfit {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String filename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
