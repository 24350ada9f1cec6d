package com.pelvonor.chat.common.im.model;

/**
 * One gift of the gift_list a paid voice message answer carries; the chat screen rains its
 * picture (file_name).
 */
public class ReceiveChatUpedGift {
    private String id;
    private String name;
    private String file_name;
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
