package com.pelvonor.chat.modules.rank.listener;

public interface RankItemClickListener {
    /**
     * @param rank the rank whose award is claimed
     */
    void onGetAwardClick(String rank);
}
