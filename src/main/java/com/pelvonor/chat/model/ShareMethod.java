/*
 * Wraps a list of Head entries, each carrying one desc string. The list field is null until set,
 * and getHead returns that same list without copying.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class ShareMethod {
    private List<Head> head;

    public List<Head> getHead() {
        return head;
    }

    public void setHead(List<Head> head) {
        this.head = head;
    }

    public static class Head {
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
