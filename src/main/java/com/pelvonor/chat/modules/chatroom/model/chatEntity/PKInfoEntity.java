/*
 * Wraps a PK state payload parsed wholesale into PKInfo.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.PKInfo;

/**
 * A PK state message; its data is the PK's info.
 */
public class PKInfoEntity extends CommonChatEntity {

    private PKInfo pkInfo;

    public PKInfoEntity(UIType uiType, String type, String data) {
        super(uiType, type, data);
        try {
            pkInfo = JSON.parseObject(data, PKInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Guarantees getPkInfo never returns null, giving an empty PKInfo when parsing throws or
        // yields null.
        if (pkInfo == null) {
            pkInfo = new PKInfo();
        }
    }

    public PKInfo getPkInfo() {
        return pkInfo;
    }
}
