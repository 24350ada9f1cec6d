/*
 * Wraps one RateData under rate_data. RateData holds a default, current and maximum rate as
 * Strings, an intro and a list of Task entries, and each Task has its own title, rate and progress
 * fields. RateTomorrow reuses the nested RateData type for its next-day value, so a change to
 * RateData changes both. All three classes are Serializable and only store and return values.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RateToday implements Serializable {
    /**
     * Null until setRate_data is called; no default RateData is created.
     */
    private RateData rate_data;

    public RateData getRate_data() {
        return rate_data;
    }

    public void setRate_data(RateData rate_data) {
        this.rate_data = rate_data;
    }

    public static class RateData implements Serializable {
        /**
         * The three rates are Strings, so comparing them, for example rate against max_rate, needs
         * parsing first; nothing here checks their order.
         */
        private String default_rate;
        private String rate;
        private String max_rate;
        private String intro;
        /**
         * Starts as an empty ArrayList, so getTask returns an empty list rather than null unless
         * setTask stores null.
         */
        private List<Task> task = new ArrayList<>();

        public String getDefault_rate() {
            return default_rate;
        }

        public void setDefault_rate(String default_rate) {
            this.default_rate = default_rate;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getMax_rate() {
            return max_rate;
        }

        public void setMax_rate(String max_rate) {
            this.max_rate = max_rate;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public List<Task> getTask() {
            return task;
        }

        public void setTask(List<Task> task) {
            this.task = task;
        }
    }

    public static class Task implements Serializable {
        private String title;
        private String intro;
        private String rate;
        private String percent_text;
        /**
         * An int that reads 0 when unset and is set apart from percent_text, so nothing here keeps
         * the number and its text in step.
         */
        private int percent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getPercent_text() {
            return percent_text;
        }

        public void setPercent_text(String percent_text) {
            this.percent_text = percent_text;
        }

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }
    }
}
