/*
 * Appends a clone of each FamilyMemenber in from to the end of to, keeping their order; to is not
 * cleared first.
 */
package com.pelvonor.chat.modules.family.utils;

import com.pelvonor.chat.modules.family.model.FamilyMemenber;

import java.util.List;

public class ListCloneUtil {

    public static void clone(List<FamilyMemenber> from, List<FamilyMemenber> to) {
        for (int i = 0; i < from.size(); i++) {
            FamilyMemenber memenber = (FamilyMemenber) from.get(i).clone();
            to.add(memenber);
        }
    }
}
