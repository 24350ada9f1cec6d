package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The wheel game: the player's diamonds, the cost of one spin, the rule text, the ten prizes on
 * the wheel, recent wins of others and the gift ("wa") that buys diamonds.
 */
public class TurntableModel implements Serializable {
    public String diamond;
    public int consumption;
    public String rule;
    public List<Prize> prize_list = new ArrayList<>();
    public List<HistoryListBean> history_list = new ArrayList<>();
    public Wa wa = new Wa();

    public static class Prize implements Serializable {
        public String type;
        public String name;
        public String pic;
        public String num_text;
    }

    public static class HistoryListBean implements Serializable {
        public String avatar;
        public String content;
    }

    public static class Wa implements Serializable {
        public String id;
        public String diamond;
    }
}
