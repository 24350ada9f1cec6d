/*
 * Holds the first-recharge pack as public fields nested three deep. FirstPayDataBean holds two
 * picture strings and an ItemBean, whose list holds the entries, each with a picture, a clicked
 * picture and an intro.
 */
package com.pelvonor.chat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * user/info first_pay_data: the first-recharge gift pack.
 */
public class FirstPayDataModel {
    public FirstPayDataBean first_pay_data;

    public static class FirstPayDataBean {
        public String pay_button_pic;
        public String success_pic;
        public ItemBean item;

        public static class ItemBean {
            /** Index of the entry shown first. */
            public int first;
            /**
             * Starts as an empty list, so it is non-null unless set to null. Nothing here checks
             * that first is within its size.
             */
            public List<ListBean> list = new ArrayList<>();

            public static class ListBean {
                public String pic;
                public String click_pic;
                public String intro;
            }
        }
    }
}
