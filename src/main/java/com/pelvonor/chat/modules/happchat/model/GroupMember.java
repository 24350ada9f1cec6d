package com.pelvonor.chat.modules.happchat.model;

import com.pelvonor.chat.modules.family.model.FamilyMemenber;

import java.util.List;

/**
 * One titled group of the group chat's member list: its members, whether it is expanded, whether
 * the whole group is checked, and its index in the list of groups.
 */
public class GroupMember {
    private String title;
    private boolean expand;
    private boolean checked;
    private int position;
    private List<FamilyMemenber> members;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<FamilyMemenber> getMembers() {
        return members;
    }

    public void setMembers(List<FamilyMemenber> members) {
        this.members = members;
    }

    /**
     * Whether every member of the group is checked.
     */
    public boolean isSelectAll() {
        if (members == null || members.isEmpty()) return false;
        for (FamilyMemenber member : members) {
            if (!member.isChecked()) return false;
        }
        return true;
    }

    /**
     * Checks or unchecks the group and all its members.
     */
    public void toggleSelectGroup(boolean checked) {
        this.checked = checked;
        if (members == null) return;
        for (FamilyMemenber member : members) {
            member.setChecked(checked);
        }
    }
}
