/*
 * Decides whether a gift message should be merged into the message before it in a group chat. When
 * they merge, the current message takes over the earlier message's id.
 */
package com.pelvonor.chat.modules.happchat.utils;

import com.pelvonor.chat.modules.happchat.model.GiftLogData;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;

public class GroupChatMsgUtil {
    /**
     * Returns true only when all of these hold: both types equal "gift_log" (ignoring case), both
     * are in the same group, both have gift payloads, the current combo_new is not 1, the current
     * combo is 1, and the two share the receiver, sender and gift id. Any other case returns false
     * with no side effect.
     */
    public static boolean isSameUserGiftMsg(GroupChatMessage prev, GroupChatMessage current) {
        if(prev == null || current == null){
            return false;
        }
        if("gift_log".equalsIgnoreCase(prev.getType())
                && "gift_log".equalsIgnoreCase(current.getType())){
            if(prev.getGroupchat_id() != current.getGroupchat_id()){
                return false;
            }
            GiftLogData prevDt = prev.getData().getGift_log();
            GiftLogData currentDt = current.getData().getGift_log();
            if(prevDt != null && currentDt != null){
                if(currentDt.getCombo_new() == 1){
                    //新的连击次数, 直接显示
                    return false;
                }
                if(currentDt.getCombo() != 1){
                    //不是第一次连击
                    return false;
                }
                if(prevDt.getTo_uid() == currentDt.getTo_uid()
                        && prevDt.getCreated_by() == currentDt.getCreated_by()
                        && prevDt.getGift_id() == currentDt.getGift_id()
                        ){
                    // A merge changes current in place, so after a true result the two messages
                    // share one msg_id.
                    current.setMsg_id(prev.getMsg_id());
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
