package com.pelvonor.chat.common.im;

import android.content.Context;

import com.pelvonor.chat.common.im.model.LKMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.util.List;

/**
 * The chat layer's contracts: a message that binds itself into a chat row, the callback of the
 * chat HTTP requests, the chat screen's view and the send state of a message.
 */
public class IInterface {

    public interface IMessage {
        void showMessage(ChatAdapter.ViewHolder messageHolder, Context context);

        void repeat(Context context);

        void save();

        String getSummary();
    }

    public interface LKCallBack<T> {
        void onError(int code, String msg);

        void onSuccess(T data);
    }

    public enum LKMessageStatus {
        Sending, SendSucc, SendFail
    }

    /**
     * The private (and group) chat screen as the presenters and the input bar drive it.
     */
    public interface LKChatView {
        void showMessage(LKMessage message);

        void showMessage(List<LKMessage> messages, boolean scrollToBottom);

        void showFirstMessage(List<LKMessage> messages);

        void clearAllMessage();

        void deleteMessage();

        void questMessageRead();

        void readMessage(long uid);

        void scrollToBttom();

        String getIdentify();

        void setInputText(String text);

        void sendText();

        void sending();

        void startSendVoice();

        void endSendVoice();

        void cancelSendVoice();

        void sendPrivatePhoto();

        void sendPrivateVideo();

        void sendStaffPhoto();

        void sendStaffVideo();

        void sendAVChatVideo();

        void refreshCoinsMoneyHeartView();
    }
}
