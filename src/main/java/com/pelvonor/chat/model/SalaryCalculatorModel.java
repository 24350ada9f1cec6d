package com.pelvonor.chat.model;

import java.util.List;

/**
 * The anchor's salary tasks: today's and tomorrow's salary cards, the rules and the tasks that
 * raise tomorrow's salary. is_task_stop 0 means the tasks are running.
 */
public class SalaryCalculatorModel {
    public UpLengthTaskListBean up_length_task_list;
    public int is_task_stop;

    public static class UpLengthTaskListBean {
        public List<CardBean> card;
        public RuleDataBean rule_data;
        public List<ListBean> list;

        public static class CardBean {
            public String content;
        }

        public static class RuleDataBean {
            public String name;
            public String content;
        }

        public static class ListBean {
            public String title;
            public String intro;
            public String money_text;
            public String money_intro;
            public List<ProgressBean> progress;

            public static class ProgressBean {
                public int percent;
                public String percent_text;
            }
        }
    }
}
