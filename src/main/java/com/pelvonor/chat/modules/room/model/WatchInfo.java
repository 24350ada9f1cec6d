/*
 * Holds two lists of the same Item type, one of boxes and one of prizes; each item has a name, a
 * picture, click text and a time.
 */
package com.pelvonor.chat.modules.room.model;

import java.util.ArrayList;

/**
 * Watch-time boxes and their prizes.
 */
public class WatchInfo {
    /**
     * Both lists start as null, unlike SkillList's, so a caller must check them before iterating.
     */
    private ArrayList<Item> list;
    private ArrayList<Item> prize;

    public ArrayList<Item> getList() {
        return list;
    }

    public void setList(ArrayList<Item> list) {
        this.list = list;
    }

    public ArrayList<Item> getPrize() {
        return prize;
    }

    public void setPrize(ArrayList<Item> prize) {
        this.prize = prize;
    }

    public static class Item {
        private String name;
        private String pic;
        private String click;
        /**
         * A long, while every other item field is text.
         */
        private long time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getClick() {
            return click;
        }

        public void setClick(String click) {
            this.click = click;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

    }
}
