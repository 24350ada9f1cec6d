/*
 * Observes the app's message event stream and turns incoming chat messages into an in-app banner.
 * The singleton registers itself as an observer when it is first created. update drops null
 * messages, type 0 messages and messages sent by the logged-in user. PushNotify then checks the
 * notice setting, the message kind, the screen on top, the message's push flag, and whether that
 * chat is already open. Only then does it ask PushNoticeView for a banner whose tap opens the
 * chat.
 */
package com.tencent.qcloud.timchat.utils;

import android.app.Activity;
import android.view.View;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Observable;
import java.util.Observer;

public class PushNoticeUtil implements Observer {

    /**
     * Holder idiom: the class loader creates the instance lazily and only once, on the first call.
     */
    public static final PushNoticeUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushNoticeUtil() {
        // Registration happens here, so no banner appears until getInstance() has been called at
        // least once.
        LKMessageEvent.getInstance().addObserver(this);
    }

    private static class SingletonHolder {
        private static final PushNoticeUtil INSTANCE = new PushNoticeUtil();
    }

    @Override
    public void update(Observable o, Object message) {
        if (o instanceof LKMessageEvent) {
            LKMessage lkMessage = (LKMessage) message;
            // Messages from the current user's own uid never produce a banner.
            if (lkMessage != null && lkMessage.getMsg_type() != 0 && lkMessage.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
                PushNotify(lkMessage);
            }
        }
    }

    private void PushNotify(LKMessage lkMessage) {
        int noticeMask = PreferenceManager.getInstance().getChatPushNotice();
        // A setting of 0 turns every banner off; any other value lets the remaining checks run.
        if (noticeMask == 0) {
            return;
        }

        IMessage iMessage = LKMessageFactory.getMessage(lkMessage);
        // Custom notice messages and audio/video call messages never produce a banner.
        if (iMessage instanceof LKCustomNoticeMessage) {
            return;
        }
        if (iMessage instanceof LKCustomAVChatMessage) {
            return;
        }

        final Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        if (topActivityStance instanceof AVChatActivity) {//通话界面不显示
            return;
        }

        Message message = (Message) iMessage;
        int push = message.getMessage().getPush();
        // Only messages whose push flag equals 1 are announced.
        if (push != 1) {
            return;
        }

        final String peer = String.valueOf(message.getMessage().getMsg_uid());
        // No banner is shown for the conversation already on screen; the sender uid is compared
        // case-insensitively with the open chat's identify.
        if (topActivityStance instanceof ChatActivity) {
            String identify = ((ChatActivity) topActivityStance).getIdentify();
            if (peer.equalsIgnoreCase(identify)) {
                return;
            }
        }

        final String nickname = message.getMessage().getNickname();
        final String avatar = message.getMessage().getAvatar();
        String content = LkMessageUtil.getLastMessageSummary(lkMessage);

        // The click listener captures the activity that was on top when the message arrived, and
        // the chat is opened from that activity.
        PushNoticeView.getInstance().show(topActivityStance, nickname, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.navToChat(topActivityStance, peer, nickname, avatar);
            }
        });

    }
}
