/*
 * Connects a chat screen's overlay widgets to incoming group chat messages. The constructor looks
 * up the user-entry container and hands the luxury gift view and the continuous-gift manager to
 * the ChatGiftsManager singleton. onMessageArrived then sends entry messages to the user-entry
 * container. Gift-log messages are converted to a GiftModel and added to the gift manager. The
 * gift manager comes from getInstance, so each new helper points it at this helper's views.
 */
package com.pelvonor.chat.modules.happchat.helper;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserInContainerView;
import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;
import com.pelvonor.chat.modules.happchat.gift.ChatGiftsManager;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessageUserInfo;
import com.pelvonor.chat.modules.happchat.utils.GiftMqttToGiftModel;
import com.quavovia.huadeng.R;

public class ChatWidgetsHelper {
    private View mView;

    private RoomUserInContainerView mUserInContainerView;

    private ChatGiftsManager mGiftsManager;

    private RoomContinueGiftContainerView roomContinueGiftContainerView;//聊天室连续收送礼物数量的view


    public ChatWidgetsHelper(View view) {
        mView = view;

        mUserInContainerView = (RoomUserInContainerView) mView.findViewById(R.id.chat_in_container);

        // The manager is shared, so these setters replace whatever views an earlier caller
        // attached to it.
        mGiftsManager = ChatGiftsManager.getInstance();
        mGiftsManager.setRoomId(33333L);
        mGiftsManager.setRoomLuxuryGiftView((RoomLuxuryGiftView) findViewById(R.id.luxury_gift_view));
        // getRoomContinueGiftContainerView looks the container up on first use, which relies on
        // mView having been assigned above.
        mGiftsManager.setRoomContinueGiftsManager(getRoomContinueGiftContainerView().getRoomGiftsManager());
    }

    private View findViewById(int viewId) {
        return mView.findViewById(viewId);
    }

    public void onMessageArrived(GroupChatMessage message) {
        if (message == null)
            return;

        String messageType = message.getType();
        // Types are matched case-insensitively against the enum keys; any type other than entry or
        // gift log is ignored.
        if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_IN.getKey())) {
            GroupChatMessageUserInfo userinfo = message.getData().getUser();
            String level;
            // A gender value of "2" selects the live level and any other value the wealth level;
            // Integer.parseInt below throws NumberFormatException if the chosen level is not a
            // decimal integer.
            if ("2".equals(userinfo.getGender()))
                level = userinfo.getLive_level();
            else
                level = userinfo.getWealth_level();
            // The level icon argument is always passed as an empty string here.
            showUserIn(userinfo.getAvatar(),
                    Integer.parseInt(level),
                    userinfo.getNickname(), userinfo.getNoble_level(),
                    "",
                    userinfo.getWard_data(), userinfo.getVip_data());
        } else if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.GIFT_LOG.getKey())) {
            // The data payload is serialised back to JSON with fastjson and passed with the group
            // chat id, as a string, to the converter.
            GiftModel giftModel = GiftMqttToGiftModel.convert(String.valueOf(message.getGroupchat_id()), JSON.toJSONString(message.getData()));
            mGiftsManager.addGiftInfo(giftModel);
        }
    }

    /**
     * 用户进房间
     */
    public void showUserIn(String avatar, int live_level, String nickname, String noble_level, String levelIcon, Ward_data ward_data, Vip_data vip_data) {
        // The container comes from findViewById, which yields null when the layout has no such
        // view, so the call is guarded.
        if (getRoomUserInContainerView() != null) {
            getRoomUserInContainerView().addUserInfoForChat(avatar, live_level, nickname, noble_level, levelIcon, ward_data, vip_data);
        }
    }

    public RoomUserInContainerView getRoomUserInContainerView() {
        return mUserInContainerView;
    }

    public RoomContinueGiftContainerView getRoomContinueGiftContainerView() {
        // The container is looked up once and cached, and setRoomPresenter(null) runs only on that
        // first lookup.
        if (roomContinueGiftContainerView == null) {
            roomContinueGiftContainerView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container);
            roomContinueGiftContainerView.setRoomPresenter(null);
        }
        return roomContinueGiftContainerView;
    }

}
