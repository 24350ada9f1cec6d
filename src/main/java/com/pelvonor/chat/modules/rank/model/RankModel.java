package com.pelvonor.chat.modules.rank.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a rank list as the rank API answers it: the ranked users, the caller's own row and
 * the rule text with its link.
 */
public class RankModel implements Serializable {
    private List<RankUser> list = new ArrayList<>();
    private RankUser myself;
    private String show_level;
    private String intro_name;
    private String intro;
    private String click_link;

    public List<RankUser> getList() {
        return list;
    }

    public void setList(List<RankUser> list) {
        this.list = list;
    }

    public RankUser getMyself() {
        return myself;
    }

    public void setMyself(RankUser myself) {
        this.myself = myself;
    }

    public String getShow_level() {
        return show_level;
    }

    public void setShow_level(String show_level) {
        this.show_level = show_level;
    }

    public String getIntro_name() {
        return intro_name;
    }

    public void setIntro_name(String intro_name) {
        this.intro_name = intro_name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getClick_link() {
        return click_link;
    }

    public void setClick_link(String click_link) {
        this.click_link = click_link;
    }
}
