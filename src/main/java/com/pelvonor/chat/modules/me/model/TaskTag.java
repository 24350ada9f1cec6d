package com.pelvonor.chat.modules.me.model;

import java.io.Serializable;

/**
 * A tab of the task centre (user/info task_tag); type_id "3" is the recruit (apprentice) tab.
 */
public class TaskTag implements Serializable {
    private String type_id;
    private String type_name;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
