package com.pelvonor.chat.modules.family.model;

/**
 * One tab of the my-family screen: the list type it loads and its title.
 */
public class MyFamilyTabModel {
    private String type;
    private String title;

    public MyFamilyTabModel(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
