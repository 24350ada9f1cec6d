/*
 * Holds the fans club part of a reply: the clubs the user joined and the club introduction. The
 * fields carry the snake_case names of the reply's keys.
 */
package com.pelvonor.chat.modules.me.fansclub.model;

import java.util.List;

/**
 * user/info join_club_list and club_intro.
 */
public class FansClubListResponse {
    /**
     * Left null until a value is set.
     */
    private List<FansClubModel> join_club_list;
    private FansClubIntro club_intro;

    public List<FansClubModel> getJoin_club_list() {
        return join_club_list;
    }

    public void setJoin_club_list(List<FansClubModel> join_club_list) {
        this.join_club_list = join_club_list;
    }

    public FansClubIntro getClub_intro() {
        return club_intro;
    }

    public void setClub_intro(FansClubIntro club_intro) {
        this.club_intro = club_intro;
    }

    /**
     * The club introduction: a display name and its intro text.
     */
    public static class FansClubIntro {
        private String detail_name;
        private String intro;

        public String getDetail_name() {
            return detail_name;
        }

        public void setDetail_name(String detail_name) {
            this.detail_name = detail_name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
