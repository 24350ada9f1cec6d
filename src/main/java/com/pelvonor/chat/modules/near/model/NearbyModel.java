/*
 * Holds one nearby user as the server sends it, with public fields filled by name. Two instances
 * count as the same user when their uid strings match, and the list adapter's duplicate check
 * relies on that.
 */
package com.pelvonor.chat.modules.near.model;

import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.VoiceSign;

import java.util.List;

public class NearbyModel {
    public String id;
    public String uid;
    public String avatar;
    public String nickname;
    public String noble_level;
    public String is_video_auth;
    public String distance_text;
    public String city;
    public int age;
    public String detail_height;
    public String detail_weight;
    public String dating_tag_text;
    public String in_room;
    public int live_level;
    public int wealth_level;
    public List<Tag> tag_list;
    public String created_at_text;
    public int gender;
    public String is_online;
    public String in_room_text;
    public String last_online_at_text;
    public String video_chat_price_text;
    public int open_photo_count;
    public String sign;
    public String room_cover;
    public String room_enter_cover;
    public String auth_video_filename;
    public VoiceSign voice_sign;


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NearbyModel) {
            return this.uid.equals(((NearbyModel) obj).uid);
        }
        return false;
    }

    /**
     * Hashes the same field that equals compares, so equal models share a hash; a null uid hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
