/*
 * Connects the conversation list view to two event singletons and to the server. Constructing it
 * registers it on LKChatMessageEvent and LKNoticeMessageEvent, and stop must be called to
 * unregister, since otherwise the singletons keep this presenter and its view. Entries from the
 * first go to the view as they come; each notice from the second raises the stored notice count by
 * one. Pin, delete and delete-all each call the server first and change the view only from
 * onSuccess.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKNoticeMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKNoticeMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Drives the conversation list: new conversation entries and notices arrive through the events;
 * pinning and deleting go to the server first, then to the database and the list.
 */
public class LKConversationPresenter implements Observer {
    private static final String TAG = "LKConversationPresenter";
    private final ConversationFragment view;

    public LKConversationPresenter(ConversationFragment view) {
        this.view = view;
        LKChatMessageEvent.getInstance().addObserver(this);
        LKNoticeMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Both events share this one callback, so the observable and the argument type are checked
        // together; anything else is ignored.
        if (o instanceof LKChatMessageEvent && arg instanceof LKChatMessage) {
            view.updateMessage((LKChatMessage) arg);
        } else if (o instanceof LKNoticeMessageEvent && arg instanceof LKNoticeMessage) {
            // One per notice whatever its type, so a count of 5 becomes 6.
            PreferenceManager.getInstance().setNoticeUnreadCount(PreferenceManager.getInstance().getNoticeUnreadCount() + 1);
            view.updateNoticeUnreadCount();
        }
    }

    public void stop() {
        LKChatMessageEvent.getInstance().deleteObserver(this);
        LKNoticeMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Pins (sort 1) or unpins (0) a conversation; once stored, the entry moves to its place.
     */
    public void setChatSort(Context context, final int sort, final long uid, final LKChatMessage item) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatSort("&to_uid=" + uid + "&sort=" + sort), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "setChatSort onError " + code);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The caller's item is changed in place before the database write, so it holds the
                // new sort even if that write fails.
                item.setSort(sort);
                ChatRepository.getInstance().updateChatMessageById(item, sort, new IOnDbSaveListener() {
                    @Override
                    public void saveSuccess() {
                        // A later update time makes the list take the entry out and put it back
                        // where its pin order says.
                        LKChatMessage moved = new LKChatMessage();
                        moved.setUid(item.getUid());
                        moved.setNickname(item.getNickname());
                        moved.setAvatar(item.getAvatar());
                        moved.setSort(item.getSort());
                        moved.setCan_sort(item.isCan_sort());
                        moved.setChat_type(item.getChat_type());
                        moved.setConversation_type(item.getConversation_type());
                        moved.setUnreads(item.getUnreads());
                        moved.setLast_msg(item.getLast_msg());
                        moved.setLast_time(item.getLast_time());
                        // Example: updated_at 1000 becomes 1001 on the copy while the item itself
                        // keeps 1000.
                        moved.setUpdated_at(item.getUpdated_at() + 1);
                        view.updateMessage(moved);
                    }

                    // A failed database write leaves the list order as it was.
                    @Override
                    public void savFail() {
                    }
                });
            }
        });
    }

    public void removeMessage(final Context context, final long uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDel("&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Only error code 4 shows a toast; other codes fail without any message and the
                // entry stays in the list.
                if (code == 4) ToastUtils.getInstance().showToast(context, "删除失败，请稍后再试");
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The entry leaves the view only after the server confirms the delete.
                view.removeMessage(uid);
            }
        });
    }

    public void removeALLMessage(final Context context) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatDelAll(), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Same rule as a single delete: code 4 toasts, any other error is silent.
                if (code == 4) ToastUtils.getInstance().showToast(context, "删除失败，请稍后再试");
            }

            @Override
            public void onSuccess(JSONObject data) {
                // All entries are cleared from the view only after server success.
                view.removeALLMessage();
            }
        });
    }
}
