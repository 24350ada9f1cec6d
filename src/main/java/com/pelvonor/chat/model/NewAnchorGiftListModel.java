/*
 * Plain holder of a task's code, task_id and status, all Strings set and returned unchanged.
 */
package com.pelvonor.chat.model;

/**
 * A new anchor's gift task (code "live_spree:first_time" or "live_spree:30min") and its state.
 */
public class NewAnchorGiftListModel {
    private String code;
    private String task_id;
    /**
     * Kept as a raw String. No status values are checked or interpreted in this class.
     */
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
