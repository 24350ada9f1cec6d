/*
 * Holds the invitation page payload: the inviter code, a share link and share text, a ShareMethod
 * value and a list of Poster entries. Every member is a private field with a plain getter and
 * setter. Unlike most neighbouring models it is not Serializable.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class InvitationData {
    private String inviter_code;
    private String share_link;
    private String share_text;
    private ShareMethod methods;
    /**
     * Null until set, with no empty default.
     */
    private List<Poster> posters;

    public String getInviter_code() {
        return inviter_code;
    }

    public void setInviter_code(String inviter_code) {
        this.inviter_code = inviter_code;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public ShareMethod getMethods() {
        return methods;
    }

    public void setMethods(ShareMethod methods) {
        this.methods = methods;
    }

    public List<Poster> getPosters() {
        return posters;
    }

    public void setPosters(List<Poster> posters) {
        this.posters = posters;
    }
}
