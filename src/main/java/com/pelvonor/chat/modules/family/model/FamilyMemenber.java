/*
 * Row model for a grouped, checkable member list. Each row carries its own checked flag and may
 * point at a StickAttr that holds the group-level state. clone uses Object.clone, which copies
 * shallowly, so a clone shares its StickAttr object with the original, and a change made through
 * either row shows in both.
 */
package com.pelvonor.chat.modules.family.model;

/**
 * One row of a member list: either a section title (type 1, with stickyTitle) or a member (type
 * 2, with name and memberType: 100 leader, 3 deputy, 2 elder, 0 member).
 */
public class FamilyMemenber implements Cloneable {
    /**
     * Row kind, set by both constructors; nothing here checks that the value is 1 or 2.
     */
    private int type;
    private String name;
    private String stickyTitle;
    private int memberType;
    /**
     * Per-row selection flag, separate from StickAttr.checked; nothing in this class keeps the two
     * in step.
     */
    private boolean checked;
    /**
     * Null until setStickAttr is called, because neither constructor sets it.
     */
    private StickAttr stickAttr;

    public FamilyMemenber(int type) {
        this.type = type;
    }

    public FamilyMemenber(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStickyTitle() {
        return stickyTitle;
    }

    public void setStickyTitle(String stickyTitle) {
        this.stickyTitle = stickyTitle;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public StickAttr getStickAttr() {
        return stickAttr;
    }

    public void setStickAttr(StickAttr stickAttr) {
        this.stickAttr = stickAttr;
    }

    /**
     * Returns Object, so callers must cast. The class implements Cloneable, so super.clone() does
     * not throw here, and the AssertionError marks that case as impossible.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * State a group title shares with its members: expanded, all checked, and the group's index.
     */
    public static class StickAttr {
        private boolean expand;
        private boolean checked;
        /**
         * Group index as set by callers; it stays 0 until set.
         */
        private int position;

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
