/*
 * Holds a status string and a list of PrizeBean entries.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User_Vip_Gift implements Serializable {
    private String status;
    /**
     * Starts empty, so getPrize returns a list of size 0, not null, unless setPrize is given null.
     */
    private List<PrizeBean> prize = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }
}
