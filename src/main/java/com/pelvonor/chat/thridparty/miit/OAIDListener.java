package com.pelvonor.chat.thridparty.miit;

/**
 * Answer of an asynchronous OAID (anonymous device id) query.
 */
public interface OAIDListener {
    void oaid(String oaid);

    void err(int errorCode);
}
