/*
 * Integer codes for actions on a family member (0 to 3) and for member ranks (0, 2, 3, 100).
 */
package com.pelvonor.chat.modules.family.model;

public class MemberHandleType {

    /**
     * Action codes and rank codes overlap, since 2 and 3 appear in both groups, so the context
     * decides how a bare int is read.
     */
    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_ADD_FUZUZHANG = 2;
    public static final int HANDLE_ADD_ZHANGLAO = 3;

    // 0普通成员 2长老 3副族长 100族长
    public static final int MEMBER_TYPE_NORMAL = 0;
    public static final int MEMBER_TYPE_ZHANGLAO = 2;
    public static final int MEMBER_TYPE_FUZUZHANG = 3;
    public static final int MEMBER_TYPE_ZUZHANG = 100;
}
