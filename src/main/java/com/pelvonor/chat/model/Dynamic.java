/*
 * Models one posted item with its author, text, counts and attachments. The photo, video, like and
 * comment lists start as empty ArrayLists, so a new instance returns empty lists until a setter
 * replaces them. The nested Video class holds url, cover and length strings. Because the class is
 * Serializable, the User and every list element type must be Serializable for serialization to
 * succeed.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dynamic implements Serializable {
    private int id;
    private long uid;
    private String content;
    /**
     * created_at_text is a preformatted String, not a timestamp, so it cannot be used for
     * ordering; like_at is the only numeric time field here.
     */
    private String created_at_text;
    private User created_by_user;
    private int is_video_auth;
    private String auth_video_filename;
    /**
     * like_count and comment_count are stored apart from the likes and comment_list lists and are
     * never recomputed from them, so a count and its list can differ once either is set.
     */
    private int like_count;
    private int comment_count;
    private long like_at;
    /**
     * photo_list is typed as ArrayList rather than List, so setPhoto_list accepts only an
     * ArrayList, while the other three setters take any List.
     */
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private List<Video> video_list = new ArrayList<>();
    private List<Likes_info> likes = new ArrayList<>();
    private List<Comment> comment_list = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public int getIs_video_auth() {
        return is_video_auth;
    }

    public void setIs_video_auth(int is_video_auth) {
        this.is_video_auth = is_video_auth;
    }

    public String getAuth_video_filename() {
        return auth_video_filename;
    }

    public void setAuth_video_filename(String auth_video_filename) {
        this.auth_video_filename = auth_video_filename;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public long getLike_at() {
        return like_at;
    }

    public void setLike_at(long like_at) {
        this.like_at = like_at;
    }

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public List<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(List<Video> video_list) {
        this.video_list = video_list;
    }

    public List<Likes_info> getLikes() {
        return likes;
    }

    public void setLikes(List<Likes_info> likes) {
        this.likes = likes;
    }

    public List<Comment> getComment_list() {
        return comment_list;
    }

    /**
     * Each list setter stores the given list itself, so later changes the caller makes to that
     * list show up here, and passing null replaces the empty default.
     */
    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    public static class Video implements Serializable {
        private String url;
        private String cover;
        /**
         * length is a String whose unit this class does not fix, so any duration arithmetic needs
         * parsing first.
         */
        private String length;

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

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }
    }
}
