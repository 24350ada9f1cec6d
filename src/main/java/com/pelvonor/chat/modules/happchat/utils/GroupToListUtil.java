/*
 * Flattens a list of member groups into one list for sticky-header display. Each group adds a
 * header entry followed by its own members, and the groups keep their input order.
 */
package com.pelvonor.chat.modules.happchat.utils;

import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.pelvonor.chat.modules.happchat.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupToListUtil {
    /**
     * An empty input gives an empty list. Each group adds one header entry plus its member count,
     * so two groups of 3 and 5 members give 10 entries.
     */
    public static List<FamilyMemenber> groupMemberToList(List<GroupMember> groupMembers) {
        List<FamilyMemenber> datas = new ArrayList<>();
        for (int i=0;i<groupMembers.size();i++) {
            datas.addAll(oneGroupToList(groupMembers.get(i)));
        }
        return datas;
    }

    private static List<FamilyMemenber> oneGroupToList(GroupMember groupMember) {
        List<FamilyMemenber> familyMemenbers = new ArrayList<>();
        // sticky header entry for the group
        FamilyMemenber head = new FamilyMemenber(1);
        head.setStickyTitle(groupMember.getTitle());
        // One StickAttr instance is shared by the header and every member of its group. A change
        // to its expand or checked state made through any entry is therefore seen by all of them.
        FamilyMemenber.StickAttr stickAttr = new FamilyMemenber.StickAttr();
        stickAttr.setExpand(groupMember.isExpand());
        stickAttr.setChecked(groupMember.isChecked());
        stickAttr.setPosition(groupMember.getPosition());
        head.setStickAttr(stickAttr);
        familyMemenbers.add(head);
        // The group's own member objects are changed in place and added to the result, not copied.
        for (FamilyMemenber item : groupMember.getMembers()) {
            item.setStickAttr(stickAttr);
            familyMemenbers.add(item);
        }
        return familyMemenbers;
    }
}
