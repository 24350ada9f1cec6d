/*
 * Holds a page of room entries, each carrying only a room enter cover, together with a long
 * next_time. The class and its entries are Serializable.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class IndexDating implements Serializable {
    /**
     * Reads 0 when the value was never set, and this class gives it no further meaning.
     */
    private long next_time;
    /**
     * Null until set, so check it before iterating.
     */
    private List<ListBean> list;

    public long getNext_time() {
        return next_time;
    }

    public void setNext_time(long next_time) {
        this.next_time = next_time;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        private String room_enter_cover;

        public String getRoom_enter_cover() {
            return room_enter_cover;
        }

        public void setRoom_enter_cover(String room_enter_cover) {
            this.room_enter_cover = room_enter_cover;
        }
    }
}
