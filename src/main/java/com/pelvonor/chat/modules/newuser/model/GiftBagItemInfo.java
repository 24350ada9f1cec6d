/*
 * Four strings for one gift, its name, count, picture and intro, read and written through plain
 * accessors.
 */
package com.pelvonor.chat.modules.newuser.model;

/**
 * One gift in a gift bag.
 */
public class GiftBagItemInfo {
    private String name;
    /**
     * Count kept as text, such as "3", and never parsed here.
     */
    private String num;
    /**
     * Picture reference stored as given.
     */
    private String pic;
    private String intro;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
