package com.pelvonor.chat.model;

import java.util.List;

/**
 * limo/list: the cars on sale in the store.
 */
public class SeatDrive {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** A car on sale: price in coins for days of use. */
    public static class DataBean extends MyCar.LimoBean {
        private String price;
        private String days;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }
    }
}
