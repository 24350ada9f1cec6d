/*
 * Holds an integer error code and a string code, zero and null unless passed in.
 */
package com.pelvonor.chat.model.event;

public class WXLoginEvent {

    public int errCode;
    public String code;


    public WXLoginEvent() {
    }

    public WXLoginEvent(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }
}
