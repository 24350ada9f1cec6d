/*
 * Holds one message of a ticket: a title, the sender's avatar, an admin id, a time text, and lists
 * of attached photos and videos. Each nested class describes one attachment.
 */
package com.pelvonor.chat.modules.me.model;

import java.util.List;

/**
 * One message of a ticket (ticket/view); admin_id "0" is my own message.
 */
public class ContactUsQuestionDetail {
    private String title;
    private String avatar;
    /**
     * Kept as a string, so a check for "0" compares text, not numbers.
     */
    private String admin_id;
    private String created_at_text;
    /**
     * Null until set.
     */
    private List<PhotoInfo> photo_list;
    private List<VideoInfo> video_list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public List<PhotoInfo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<PhotoInfo> photo_list) {
        this.photo_list = photo_list;
    }

    public List<VideoInfo> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<VideoInfo> video_list) {
        this.video_list = video_list;
    }

    /**
     * A photo attachment, known only by its file name.
     */
    public static class PhotoInfo {
        private String filename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    /**
     * A video attachment: the video url and a cover image.
     */
    public static class VideoInfo {
        private String url;
        private String cover;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
