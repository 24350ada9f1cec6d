/*
 * Picks the message class for a stored or received message from its integer msg_type and builds it
 * around that LKMessage. Each listed type number maps to one class, with 4 and 22 both going to
 * the private photo class, and any number not listed gives null.
 */
package com.pelvonor.chat.common.im.other;

import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomAccostMessage;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomOnLineUserMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKCustomVideoChatTipsMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.Message;

/**
 * Wraps a stored or received LKMessage in the message type its msg_type names; null for none.
 */
public class LKMessageFactory {

    private LKMessageFactory() {
    }

    public static Message getMessage(LKMessage message) {
        // A null input returns null before msg_type is read.
        if (message == null) return null;
        // Types 9 to 14 have no case and fall to default, as do 0, negatives and any number above
        // 24.
        switch (message.getMsg_type()) {
            case 1:
                return new LKCustomTextMessage(message);
            case 2:
                return new LKCustomGiftMessage(message);
            case 3:
                return new LKCustomAVChatMessage(message);
            // 4 and 22 share the private photo class; msg_type 22 yields
            // LKCustomPrivatePhotoMessage just as 4 does, so that class sees both numbers through
            // getMsg_type.
            case 4:
            case 22:
                return new LKCustomPrivatePhotoMessage(message);
            case 5:
                return new LKCustomPrivateVideoMessage(message);
            case 6:
                return new LKCustomMessage(message);
            case 7:
                return new LKCustomTipMessage(message);
            case 8:
                return new LKCustomNoticeMessage(message);
            // Voice messages use type 15 only.
            case 15:
                return new LKVoiceMessage(message);
            case 16:
                return new LKCustomGifFaceMessage(message);
            case 17:
                return new LKCustomSystemMessage(message);
            case 18:
                return new LKCustomStaffPhotoMessage(message);
            case 19:
                return new LKCustomStaffVideoMessage(message);
            case 20:
                return new LKCustomVideoChatTipsMessage(message);
            case 21:
                return new LKCustomShareDatingMessage(message);
            case 23:
                return new LKCustomAccostMessage(message);
            case 24:
                return new LKCustomOnLineUserMessage(message);
            // Unknown types give null rather than a fallback class, so every caller must handle
            // null, as for msg_type 12.
            default:
                return null;
        }
    }
}
