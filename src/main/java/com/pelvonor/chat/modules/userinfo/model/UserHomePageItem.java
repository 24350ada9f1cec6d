/*
 * A mutable holder for one row of a user's home page. The int type is set at construction and can
 * be changed later by setType. Next to it sit a subtype, a title, a signature, the user, two
 * flags, and lists of header pictures, photos, videos, tags, questions and gifts. No field gets a
 * value beyond Java's defaults, so every list is null until it is set and readers must handle
 * null.
 */
package com.pelvonor.chat.modules.userinfo.model;

import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import java.util.List;

public class UserHomePageItem {
    /**
     * The only constructor argument. Every other field starts at null, 0 or false.
     */
    private int type;
    /**
     * Stays 0 unless setSubType is called.
     */
    private int subType;
    private String title;
    private String sign;
    private User user;
    private List<UserHeaderPic> headerPics;
    private List<Photo> photos;
    private List<Video> videos;
    private List<UserTag> tags;
    private List<Question> questions;
    private List<GiftEnty> gifts;

    /**
     * False until setShowArrow is called.
     */
    private boolean showArrow;
    /**
     * False until setMe is called.
     */
    private boolean me;

    public UserHomePageItem(int type) {
        this.type = type;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Returns the stored list itself rather than a copy, so the caller's changes show up in this
     * item.
     */
    public List<UserHeaderPic> getHeaderPics() {
        return headerPics;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getHeaderPics.
     */
    public void setHeaderPics(List<UserHeaderPic> headerPics) {
        this.headerPics = headerPics;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<UserTag> getTags() {
        return tags;
    }

    public void setTags(List<UserTag> tags) {
        this.tags = tags;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public List<GiftEnty> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftEnty> gifts) {
        this.gifts = gifts;
    }

}
