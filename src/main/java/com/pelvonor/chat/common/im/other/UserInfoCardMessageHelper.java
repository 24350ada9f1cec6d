/*
 * Builds a local card message that introduces another user to the current user, saves it through
 * ChatRepository and returns it. The message uses type 22, which LkMessageUtil summarizes with a
 * fixed label. Its photo is the first photo whose is_seen is not "1". When no photo qualifies, the
 * list is null or empty, or the build channel is the one the condition excludes, an avatar-based
 * photo is used instead.
 */
package com.pelvonor.chat.common.im.other;

import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;

import java.util.List;

public class UserInfoCardMessageHelper {
    // 添加本地离线卡片消息
    public static LKMessage createUserCardInfo(User user) {
        LKMessage lkMessage = new LKMessage();
        lkMessage.setAvatar(user.getAvatar());
        lkMessage.setFrom_uid(user.getUid());
        lkMessage.setMsg_uid(user.getUid());
        // One millisecond timestamp serves as the message time and as the suffix of both local
        // ids, so the two ids are always equal.
        long timestamp = System.currentTimeMillis();
        lkMessage.setServer_msg_id("local_" + timestamp);
        lkMessage.setChat_text_id("local_" + timestamp);
        lkMessage.setMsg_type(22);
        lkMessage.setMsg_uid(user.getUid());
        lkMessage.setNickname(user.getNickname());
        lkMessage.setAge(String.valueOf(user.getAge()));
        lkMessage.setCity(user.getCity());
        lkMessage.setDistance_text(user.getDistance_text());
        lkMessage.setSign(user.getSign());
        lkMessage.setRead(false);
        lkMessage.setState(LKMessageStatus.SendSucc);
        // The card is stored as sent by the other user and received by the logged-in user, marked
        // as already sent and unread.
        lkMessage.setTo_uid(PreferenceManager.getInstance().getUserId());
        lkMessage.setTimestamp(timestamp);
        List<Photo> photoList = user.getPhoto_list();
        Photo cardPhoto = null;
        if (photoList != null && photoList.size() != 0 && !TextUtils.equals(MyApplication.CHANNEL_NAME,"vivo")) {
            // 取第一张 is_seen 不为 "1" 的照片，没有则用头像
            for (Photo photo : photoList) {
                if (!"1".equalsIgnoreCase(photo.is_seen)) {
                    cardPhoto = photo;
                    break;
                }
            }
            if (cardPhoto == null) {
                cardPhoto = getUserAvatarPhoto(user);
            }
        } else {
            cardPhoto = getUserAvatarPhoto(user);
        }
        lkMessage.setPhoto(cardPhoto);
        // The message is saved before it is returned, so callers get an object that is already in
        // the repository.
        ChatRepository.getInstance().insertMessages(lkMessage);
        return lkMessage;
    }

    /**
     * Wraps the avatar URL as both filename and cover. The is_seen value "-1" differs from "1", so
     * this photo would also pass the selection test above.
     */
    private static Photo getUserAvatarPhoto(User user) {
        Photo avatarPhoto = new Photo();
        avatarPhoto.setFilename(user.getAvatar());
        avatarPhoto.setCover(user.getAvatar());
        avatarPhoto.setIs_seen("-1");
        avatarPhoto.setUid(user.getUid());
        return avatarPhoto;
    }
}
