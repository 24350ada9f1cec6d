/*
 * Sends voice messages to a group chat and loads stored messages for display. It observes
 * GCMessageEvent and forwards each broadcast message to the view. Sending posts a JSON description
 * of the audio through LkMessageUtil. On success the audio file is uploaded to Alibaba OSS, and
 * either upload outcome is posted to GCChatHandler, which saves the message and fires events on
 * the handler's thread. The message is broadcast as Sending right after the request is issued.
 */
package com.pelvonor.chat.modules.happchat.im;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.GroupChatRepository;
import com.pelvonor.chat.db.models.GCMessage;
import com.pelvonor.chat.modules.happchat.HappyChatActivity;
import com.pelvonor.chat.modules.happchat.im.interfaces.GCChatView;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessageData;
import com.pelvonor.chat.modules.happchat.model.GroupChatVoiceMessage;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GCChatPresenter implements Observer {

    private HappyChatActivity context;
    private GCChatView view;
    private String identify;

    private GCChatHandler mHandler;
    /**
     * The what code shared by the upload-success and upload-failure messages.
     */
    private static final int _HANDLER_UPDATE_AUDIO_ALI_ = 0x00;


    public GCChatPresenter(final HappyChatActivity context, GCChatView view, String identify) {
        this.context = context;
        this.view = view;
        this.identify = identify;
        // The handler holds the activity weakly, so results that arrive after the activity is
        // collected are dropped.
        this.mHandler = new GCChatHandler(this.context);
        GCMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof GCMessageEvent) {
            if (arg instanceof GroupChatMessage) {
                LogUtil.log("要update了");
                GroupChatMessage message = (GroupChatMessage) arg;
                view.showGCMessage(message);
            }else if (arg==null){
                view.showGCMessage(null);
            }
        }
    }

    public void sendMessage(String filePath, String content, long soundDuration, String path, int colorId) {
        // The file name is the last segment of path, so "/a/b/v.amr" gives "v.amr", which is used
        // to build the upload key.
        payChat4Sound(filePath, content, soundDuration, path, new File(path).getName(), colorId);

    }

    private void payChat4Sound(final String filePath, final String content, final long soundDuration, final String path, final String filename,
                               final int colorId) {
        // A colorId of zero stops the send with a no-network toast before anything is built or
        // broadcast.
        if (colorId == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "audio");
            // The url field and the OSS key used at the upload share the form
            // temp/chat/audio/<userId>/<filename>, so the message names the place the file is
            // uploaded to.
            jsonObject.put("url", "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename);
            jsonObject.put("duration", soundDuration);
        } catch (Exception e) {
            // A JSON error is only printed, and the request still goes out with whatever fields
            // were already put.
            e.printStackTrace();
        }

        HashMap<String, String> post = new HashMap<>();
        post.put("content", jsonObject + "");

        final GroupChatVoiceMessage customVoiceMessage = new GroupChatVoiceMessage(filePath, content, soundDuration, colorId);
        // The message is marked Sending before the broadcast at the end, so its first display
        // shows the in-progress state.
        customVoiceMessage.setState(LKMessageStatus.Sending);
        long group_id = 316;
        String url = ApiUtils.getApiCoinText("&to_uid=" + group_id);
        LkMessageUtil.sendLKMessage(context, url, post, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errorId, String errorMsg) {
                // Error id 4 also shows a network-unavailable toast. Every error marks the message
                // failed, saves it, broadcasts null and updates the conversation entry through
                // GCMessageSave, directly in this callback rather than through mHandler.
                if (errorId == 4)
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                customVoiceMessage.sendVoiceMessageFail();
                customVoiceMessage.save();
                GCMessageEvent.getInstance().onNewMessage(null);
                GCMessageSave gcMessageSave = new GCMessageSave(customVoiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(gcMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // The upload starts only after the send request succeeds, and that response's JSON
                // is applied to the message if the upload succeeds.
                AliOSS.getInstance(context).asyncPutObjectFromFile("temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename, path, new OSSCompletedCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        // Both upload outcomes hand the message to mHandler under the same what
                        // code, so saving and event dispatch happen on the handler's thread.
                        if (mHandler != null) {
                            customVoiceMessage.setVoiceMessageSuccess(jsonObject);
                            Message msgUpdate = Message.obtain();
                            msgUpdate.obj = customVoiceMessage;
                            msgUpdate.what = _HANDLER_UPDATE_AUDIO_ALI_;
                            mHandler.sendMessage(msgUpdate);
                        }

                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                        if (mHandler != null) {
                            customVoiceMessage.sendVoiceMessageFail();
                            Message msgUpdate = Message.obtain();
                            msgUpdate.obj = customVoiceMessage;
                            msgUpdate.what = _HANDLER_UPDATE_AUDIO_ALI_;
                            mHandler.sendMessage(msgUpdate);
                        }
                    }
                });
            }
        });
        // This broadcast is reached as soon as sendLKMessage returns, independent of which
        // callback fires later.
        GCMessageEvent.getInstance().onNewMessage(customVoiceMessage);
    }


    public void getLocalMessage(long chatId) {


        LogUtil.log("getLocalMessage获取数据库聊天记录 chatId --> " + chatId);
        List<GroupChatMessage> localMessages = new ArrayList<>();
        // The view is cleared before the stored messages for chatId are read, so it ends up
        // holding only these, shown with the false flag.
        view.clearAllMessage();
        java.util.List<GCMessage> messageList = GroupChatRepository.getInstance().getMesageList(chatId, 10);
        for (GCMessage mesage : messageList) {
            localMessages.add(converToDbModel(mesage));
        }
        view.showMessages(localMessages, false);
    }

    /**
     * Builds a display message from a database row: ids, names and type are copied, the timestamp
     * becomes its millisecond string, content_data is parsed from JSON and the item type is
     * derived from the type key.
     */
    private GroupChatMessage converToDbModel(GCMessage gcMessage) {
        GroupChatMessage gcChatMessage = new GroupChatMessage();
        gcChatMessage.setMsg_id(gcMessage.getServer_msg_id());
        gcChatMessage.setCreated_at_ms(String.valueOf(gcMessage.getTimestamp()));
        gcChatMessage.setGroupchat_id(gcMessage.getGroupchat_id());
        gcChatMessage.setGroupchat_avatar(gcMessage.getGroupchat_avatar());
        gcChatMessage.setGroupchat_name(gcMessage.getGroupchat_name());
        gcChatMessage.setType(gcMessage.getType());
        gcChatMessage.setChat_text_id(gcMessage.getChat_text_id());
        gcChatMessage.setData(JSON.parseObject(gcMessage.getContent_data(), GroupChatMessageData.class));
        gcChatMessage.setTypeInt(GCItemTypeUtil.getTypInt(gcChatMessage.getType()));
        return gcChatMessage;
    }

    private class GCChatHandler extends Handler {
        WeakReference<HappyChatActivity> chatActivity;

        GCChatHandler(HappyChatActivity liveManagerActivity) {
            this.chatActivity = new WeakReference<>(liveManagerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HappyChatActivity liveManagerActivity = chatActivity.get();
            // If the activity has been collected, the upload result is dropped without saving.
            if (liveManagerActivity == null) {
                return;
            }
            switch (msg.what) {
                case _HANDLER_UPDATE_AUDIO_ALI_:
                    if (msg.obj instanceof GroupChatVoiceMessage) {
                        GroupChatVoiceMessage customVoiceMessage = (GroupChatVoiceMessage) msg.obj;
                        // Same sequence as the send-error path: save, broadcast null, then write
                        // the conversation entry and notify LKChatMessageEvent.
                        customVoiceMessage.save();
                        GCMessageEvent.getInstance().onNewMessage(null);

                        //保存或更新会话对象到数据库
                        GCMessageSave gcMessageSave = new GCMessageSave(customVoiceMessage);
                        LKChatMessageEvent.getInstance().onNewMessage(gcMessageSave.getLKChatMessage());
                    }
                    break;

            }
        }
    }
}
