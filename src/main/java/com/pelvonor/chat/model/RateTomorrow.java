/*
 * Holds a single RateToday.RateData as its next-day value, null until set, so it shares that shape
 * with RateToday.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class RateTomorrow implements Serializable {
    private RateToday.RateData next_day_rate_data;

    public RateToday.RateData getNext_day_rate_data() {
        return next_day_rate_data;
    }

    public void setNext_day_rate_data(RateToday.RateData next_day_rate_data) {
        this.next_day_rate_data = next_day_rate_data;
    }
}
