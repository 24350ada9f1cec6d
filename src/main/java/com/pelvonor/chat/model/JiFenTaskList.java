package com.pelvonor.chat.model;

import java.util.List;

/**
 * The room's point (jifen) tasks: the user's points, the exchange hint, the rules and the tasks.
 * is_task_stop 0 means the tasks are running.
 */
public class JiFenTaskList {
    public long money;
    public String exchange_label;
    public int is_task_stop;
    public RuleDataBean rule_data;
    public List<TaskListBean> task_list;

    public static class RuleDataBean {
        public String name;
        public String content;
    }

    public static class TaskListBean {
        public String id;
        public String money;
        public String title;
        public String intro;
        public String button_text;
        public String button_click;
        public List<ProgressBean> progress;

        public static class ProgressBean {
            public int percent;
            public String percent_text;
        }
    }
}
