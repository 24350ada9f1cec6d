/*
 * Message model holding a sender name, content text and an int type. The accessors store and
 * return values unchanged, and an unset type reads 0. It is not Serializable.
 */
package com.pelvonor.chat.model.live;

public class LivingMessage {
    private String name;
    private String content;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
