/*
 * Holds one task tab of a reply: its list of room tasks and several texts for the tab's banner,
 * such as a link and yesterday's property values. All banner fields are strings as given.
 */
package com.pelvonor.chat.modules.me.model;

import com.pelvonor.chat.model.RoomTask;

import java.util.List;

/**
 * user/info task_list of one task tab with its banner fields.
 */
public class TaskResponse {
    /**
     * The tasks themselves, as RoomTask objects; null until set.
     */
    private List<RoomTask> task_list;
    /**
     * Held as a single string.
     */
    private String task_white_list;
    /**
     * A url, kept as text.
     */
    private String excellent_url;
    private String live_property_text;
    /**
     * The difference is a string, so any comparison or arithmetic on it needs parsing first.
     */
    private String yesterday_live_property_diff;
    private String yesterday_live_property_text;

    public List<RoomTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<RoomTask> task_list) {
        this.task_list = task_list;
    }

    public String getTask_white_list() {
        return task_white_list;
    }

    public void setTask_white_list(String task_white_list) {
        this.task_white_list = task_white_list;
    }

    public String getExcellent_url() {
        return excellent_url;
    }

    public void setExcellent_url(String excellent_url) {
        this.excellent_url = excellent_url;
    }

    public String getLive_property_text() {
        return live_property_text;
    }

    public void setLive_property_text(String live_property_text) {
        this.live_property_text = live_property_text;
    }

    public String getYesterday_live_property_diff() {
        return yesterday_live_property_diff;
    }

    public void setYesterday_live_property_diff(String yesterday_live_property_diff) {
        this.yesterday_live_property_diff = yesterday_live_property_diff;
    }

    public String getYesterday_live_property_text() {
        return yesterday_live_property_text;
    }

    public void setYesterday_live_property_text(String yesterday_live_property_text) {
        this.yesterday_live_property_text = yesterday_live_property_text;
    }
}
