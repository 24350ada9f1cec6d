/*
 * Wraps two nested beans: ClubCreateIntroBean, which holds a single intro text, and ClubDataBean,
 * which holds the group's state and name.
 */
package com.pelvonor.chat.model;

/**
 * The creation intro and the anchor's pending fans group (state "0" in review, "-1" refused).
 */
public class CreateFansGroupIntroData {
    /**
     * Either bean may be null when unset, so reading getClub_data().getState() needs a null check
     * on club_data first.
     */
    private ClubCreateIntroBean club_create_intro;
    private ClubDataBean club_data;

    public ClubCreateIntroBean getClub_create_intro() {
        return club_create_intro;
    }

    public void setClub_create_intro(ClubCreateIntroBean club_create_intro) {
        this.club_create_intro = club_create_intro;
    }

    public ClubDataBean getClub_data() {
        return club_data;
    }

    public void setClub_data(ClubDataBean club_data) {
        this.club_data = club_data;
    }

    public static class ClubCreateIntroBean {
        private String intro;

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

    }

    public static class ClubDataBean {
        /**
         * state is a String, so the review states must be matched as text with equals rather than
         * parsed or compared as numbers; any other value is passed through unchanged.
         */
        private String state;
        private String name;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
