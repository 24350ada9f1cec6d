/*
 * Holds the refusing anchor, read from from_user with the PKUser bean shared with PKApplyEntity.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;

/**
 * PK_REFUSE: the invited anchor (from_user) refused the PK.
 */
public class PKRefuseEntity extends CommonChatEntity {

    private PKApplyEntity.PKUser from_user;

    public PKRefuseEntity(UIType uiType, String type, String data) {
        super(uiType, type, data);
        try {
            // from_user stays null if the key is absent or parsing fails, so callers must check
            // it.
            from_user = JSONObject.parseObject(data).getObject("from_user", PKApplyEntity.PKUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PKApplyEntity.PKUser getFrom_user() {
        return from_user;
    }
}
