/*
 * Holds share content as one nested object: ShareInfo wraps a single ShareInfoBean with title,
 * intro, link and image text. Both classes implement Serializable, so the pair can be serialized
 * together, and the outer field stays null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private ShareInfoBean share_info;

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    /**
     * Every field is a plain String with no checks, so any of them may be null when not supplied.
     */
    public static class ShareInfoBean implements Serializable {
        private String title;
        private String intro;
        private String link;
        private String image;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
