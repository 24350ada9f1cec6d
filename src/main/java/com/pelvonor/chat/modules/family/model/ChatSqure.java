/*
 * Plain data holder for a title, a chat description and a family description, plus an integer type
 * that is set only through the int constructor or by writing the public field directly.
 */
package com.pelvonor.chat.modules.family.model;

public class ChatSqure {

    private String title;
    private String chatDesc;
    private String familyDesc;
    public int type;

    public ChatSqure() {
    }

    public ChatSqure(int type) {
        this.type = type;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChatDesc() {
        return chatDesc;
    }

    public void setChatDesc(String chatDesc) {
        this.chatDesc = chatDesc;
    }

    public String getFamilyDesc() {
        return familyDesc;
    }

    public void setFamilyDesc(String familyDesc) {
        this.familyDesc = familyDesc;
    }
}
