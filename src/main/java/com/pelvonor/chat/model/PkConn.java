/*
 * Serializable pairing of a from_user and a to_user, both PKInfo UserBean records, with a long
 * timeout whose unit is not fixed here.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PkConn implements Serializable {
    private PKInfo.InfoBean.UserBean from_user;
    private PKInfo.InfoBean.UserBean to_user;
    /**
     * Reads 0 when never set. No countdown runs in this class.
     */
    private long timeout;

    public PKInfo.InfoBean.UserBean getFrom_user() {
        return from_user;
    }

    public void setFrom_user(PKInfo.InfoBean.UserBean from_user) {
        this.from_user = from_user;
    }

    public PKInfo.InfoBean.UserBean getTo_user() {
        return to_user;
    }

    public void setTo_user(PKInfo.InfoBean.UserBean to_user) {
        this.to_user = to_user;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
