/*
 * Holds the anchor's skill list. Each SkillListBean pairs a skill's content with a gift and a
 * count, and it can pass between Android components as a Parcelable. The list starts as an empty
 * ArrayList, so getSkill_list returns null only after setSkill_list is given null. Parceling
 * writes and reads the eight fields in one fixed order.
 */
package com.pelvonor.chat.modules.room.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The anchor's skills: each is performed when a viewer sends count of the gift.
 */
public class SkillList {
    /**
     * Starts empty rather than null, so a caller can iterate it right away.
     */
    private ArrayList<SkillListBean> skill_list = new ArrayList<>();

    public ArrayList<SkillListBean> getSkill_list() {
        return skill_list;
    }

    public void setSkill_list(ArrayList<SkillListBean> skill_list) {
        this.skill_list = skill_list;
    }

    public static class SkillListBean implements Parcelable {
        private String skill_id;
        private String content;
        private String gift_id;
        private String gift_name;
        private String gift_filename;
        /**
         * The only numeric field, written and read as a long; count stays text.
         */
        private long gift_price;
        private String count;
        private String checked_at;

        public SkillListBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, with the one long in
         * the same position. Adding, removing or reordering a field in one method but not the
         * other shifts every later read.
         */
        protected SkillListBean(Parcel in) {
            skill_id = in.readString();
            content = in.readString();
            gift_id = in.readString();
            gift_name = in.readString();
            gift_filename = in.readString();
            gift_price = in.readLong();
            count = in.readString();
            checked_at = in.readString();
        }

        /**
         * Android uses this to rebuild beans from a Parcel and to allocate arrays of them; it must
         * be public, static and named CREATOR.
         */
        public static final Creator<SkillListBean> CREATOR = new Creator<SkillListBean>() {
            @Override
            public SkillListBean createFromParcel(Parcel in) {
                return new SkillListBean(in);
            }

            @Override
            public SkillListBean[] newArray(int size) {
                return new SkillListBean[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero declares no special contents, such as file descriptors, in the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor: skill_id, content, gift_id,
            // gift_name, gift_filename, gift_price, count, checked_at.
            dest.writeString(skill_id);
            dest.writeString(content);
            dest.writeString(gift_id);
            dest.writeString(gift_name);
            dest.writeString(gift_filename);
            dest.writeLong(gift_price);
            dest.writeString(count);
            dest.writeString(checked_at);
        }

        public String getSkill_id() {
            return skill_id;
        }

        public void setSkill_id(String skill_id) {
            this.skill_id = skill_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public String getGift_filename() {
            return gift_filename;
        }

        public void setGift_filename(String gift_filename) {
            this.gift_filename = gift_filename;
        }

        public long getGift_price() {
            return gift_price;
        }

        public void setGift_price(long gift_price) {
            this.gift_price = gift_price;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getChecked_at() {
            return checked_at;
        }

        public void setChecked_at(String checked_at) {
            this.checked_at = checked_at;
        }
    }
}
