/*
 * Pairs one setting's key with its new value, both as text, with no checks or parsing.
 */
package com.pelvonor.chat.modules.room.model;

/**
 * One changed room setting.
 */
public class RoomInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
