/*
 * Holds two Strings from the answer, status and err_msg; both are null until set, and no status
 * value is checked here.
 */
package com.pelvonor.chat.model;

/**
 * Answer of the fans group creation.
 */
public class CreateFansGroupData {
    private String status;
    private String err_msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

}
