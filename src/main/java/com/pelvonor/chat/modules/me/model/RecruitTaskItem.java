package com.pelvonor.chat.modules.me.model;

/**
 * A row of the recruit task list: 100 benefits header, 101 header bottom, 102 section title, 103
 * section entry.
 */
public class RecruitTaskItem {
    public int type;
    private String benefits;
    private String title;
    private String content;

    public RecruitTaskItem(int type) {
        this.type = type;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
