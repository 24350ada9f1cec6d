package com.pelvonor.chat.model;

import java.util.List;

/**
 * Prizes received for a finished task.
 */
public class JifenReceiveResult {
    private List<PrizeBean> prize;

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

}
