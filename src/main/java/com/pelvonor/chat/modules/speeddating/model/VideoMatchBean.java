/*
 * Mutable match-order bean whose identity is its id alone. equals and hashCode ignore the cover,
 * play URL, text and flag, so two orders with the same id count as one in sets and in list
 * lookups.
 */
package com.pelvonor.chat.modules.speeddating.model;

import android.text.TextUtils;

/**
 * A video-match order offered to a woman (MQTT pop_dialog).
 */
public class VideoMatchBean {
    private String id;
    private String cover;
    private String dating_play_url;
    private String video_match_text;
    /**
     * An int flag, 0 when not set.
     */
    private int open_magisk;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDating_play_url() {
        return dating_play_url;
    }

    public void setDating_play_url(String dating_play_url) {
        this.dating_play_url = dating_play_url;
    }

    public String getVideo_match_text() {
        return video_match_text;
    }

    public void setVideo_match_text(String video_match_text) {
        this.video_match_text = video_match_text;
    }

    public int getOpen_magisk() {
        return open_magisk;
    }

    public void setOpen_magisk(int open_magisk) {
        this.open_magisk = open_magisk;
    }

    /**
     * A match can be shown only with its user and stream.
     */
    public boolean isIntegrity() {
        // TextUtils.isEmpty treats null and an empty string alike, so both id and dating_play_url
        // must be non-empty. The cover and text are not checked.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(dating_play_url);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals also returns true when both ids are null, so two beans with no id are
        // equal.
        return o instanceof VideoMatchBean && TextUtils.equals(id, ((VideoMatchBean) o).id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null id hashes to 0, and otherwise the hash is the id
        // string's hash.
        return id == null ? 0 : id.hashCode();
    }
}
