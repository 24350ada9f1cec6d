/*
 * Sends a group chat text message and reports its progress through two event hubs. It builds the
 * request URL, creates a local message marked Sending, hands the request to LkMessageUtil, and
 * then publishes that message through GCMessageEvent. Whichever callback runs marks the same
 * object as sent or failed. It then publishes a null event to signal the change and passes a
 * GCMessageSave wrapping of the message to LKChatMessageEvent.
 */
package com.pelvonor.chat.modules.happchat.im.other;

import android.content.Context;
import android.net.Uri;

import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.happchat.im.GCMessageEvent;
import com.pelvonor.chat.modules.happchat.im.GCMessageSave;
import com.pelvonor.chat.modules.happchat.model.GroupChatTextMessage;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class GCMessageSend {

    private static final String TAG = GCMessageSend.class.getSimpleName();

    /**
     * The single shared instance, created on the first getInstance call and returned by every
     * later call.
     */
    private static GCMessageSend _instance = null;

    public static GCMessageSend getInstance() {
        if (_instance == null) {
            _instance = new GCMessageSend();
        }
        return _instance;
    }

    public void sendCustomTextMessage(final Context context,
                                      final String content,
                                      int groupChatId,
                                      String groupChatName,
                                      String groupChatAvatar) {
        // A group id of 0 stops the send after a toast, so no message is built and no event fires.
        if (groupChatId == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }

        // The content goes into the query string percent-encoded.
        String params = "&to_uid=316&content=" + Uri.encode(content);
        String url = ApiUtils.getApiCoinText(params);
        final GroupChatTextMessage msg = new GroupChatTextMessage(content, groupChatId, groupChatName, groupChatAvatar);
        msg.setState(LKMessageStatus.Sending);
        msg.setTypeInt(1);


        // Both callbacks change this same msg object in place, so anything holding the reference
        // published below sees its new state.
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                msg.setSendMessageSuccess(response);
                GCMessageEvent.getInstance().onNewMessage(null);
                GCMessageSave msgSave = new GCMessageSave(msg);
                LKChatMessageEvent.getInstance().onNewMessage(msgSave.getLKChatMessage());
            }

            @Override
            public void onError(int errorCode, String error) {
                // Only error code 4 shows the connectivity toast, but every error still marks the
                // message failed and publishes it.
                if (errorCode == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                msg.setSendFail();
                GCMessageEvent.getInstance().onNewMessage(null);
                GCMessageSave msgSave = new GCMessageSave(msg);
                LKChatMessageEvent.getInstance().onNewMessage(msgSave.getLKChatMessage());
            }
        });

        GCMessageEvent.getInstance().onNewMessage(msg);
    }
}
