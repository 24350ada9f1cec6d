package com.pelvonor.chat.modules.rank.listener;

public interface RankTabClickListener {
    /**
     * @param name the name of the tab picked
     */
    void onRankTabClick(String name);
}
