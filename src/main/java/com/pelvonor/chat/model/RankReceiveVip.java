/*
 * Gathers a status string, an int rank, several display and button strings, a list of User entries
 * and a list of PrizeBean entries into one Serializable object with plain accessors.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankReceiveVip implements Serializable {
    private String status;
    /**
     * rank is an int and reads 0 when unset, whereas status and the button fields read null.
     */
    private int rank;
    private String intro;
    private String my_tips;
    private String button_text;
    private String button_click;
    private String button_link;
    /**
     * Both lists start as empty ArrayLists, so getList and getPrize return an empty list rather
     * than null unless a setter stores null.
     */
    private List<User> list = new ArrayList<>();
    private List<PrizeBean> prize = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMy_tips() {
        return my_tips;
    }

    public void setMy_tips(String my_tips) {
        this.my_tips = my_tips;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getButton_click() {
        return button_click;
    }

    public void setButton_click(String button_click) {
        this.button_click = button_click;
    }

    public String getButton_link() {
        return button_link;
    }

    public void setButton_link(String button_link) {
        this.button_link = button_link;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object.
     */
    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
