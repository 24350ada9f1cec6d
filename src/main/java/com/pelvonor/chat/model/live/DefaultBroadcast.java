/*
 * Plain holder for one broadcast line: an id, its content and two flag strings, is_click and
 * is_recommend, all kept as text with no parsing.
 */
package com.pelvonor.chat.model.live;

/**
 * A broadcast line the anchor can send; is_click "1" marks the chosen one.
 */
public class DefaultBroadcast {
    private String id;
    private String content;
    /**
     * A missing value reads null, so a check written as "1".equals(getIs_click()) cannot throw
     * where getIs_click().equals("1") would.
     */
    private String is_click;
    private String is_recommend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_click() {
        return is_click;
    }

    public void setIs_click(String is_click) {
        this.is_click = is_click;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

}
