/*
 * Runs one private chat. open reads the peer from the intent, creates an LKChatPresenter that
 * loads stored and then server-held messages, and fetches the peer's profile. Pages and single
 * messages arrive through the two showMessage callbacks, which keep messageList (shared with
 * ChatAdapter) sorted by timestamp, free of equal entries, and with each message's time flag set
 * against its predecessor. Text is posted here through LkMessageUtil and reported through both
 * message events, while voice goes through the presenter. A new intent naming another peer stops
 * the presenter and opens a fresh one; onDestroy stops it again.
 */
package com.tencent.qcloud.timchat.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageFactory;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.ChatUpGiftShowEvent;
import com.pelvonor.chat.modules.avchat.GiftPopWindow;
import com.pelvonor.chat.modules.family.view.rain.RainAnimationView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.RecorderUtil;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.VoiceSendingView;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The private chat with one user (identify is the user's uid): the stored messages, then the ones
 * the server holds, new ones as they arrive over MQTT; text goes out through coin/text (paid when
 * the other user charges), voice through the presenter, gifts through the gift window.
 */
public class ChatActivity extends BaseActivity implements LKChatView, ChatInput.ChatInputExtendListener, View.OnClickListener {

    /**
     * Minimum gap in milliseconds between typing notices, so 5000 means one notice per 5 s.
     */
    private static final int TYPING_INTERVAL = 5000;

    /**
     * The peer's uid as the intent's string; it goes into URLs as is, while uid holds its parsed
     * value.
     */
    private String identify;
    private String nickname;
    private String avatar;
    private long uid;
    /**
     * Stays null until loadPeer succeeds, and is cleared when the chat switches peer; sendGift
     * depends on it.
     */
    private User peer;

    private LKChatPresenter presenter;
    /**
     * The same list object backs the adapter, so every change must be followed by
     * notifyDataSetChanged.
     */
    private final List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;
    private ListView listView;
    private ChatInput input;
    private TextView title;
    private VoiceSendingView voiceSendingView;
    private RainAnimationView rainView;
    private GiftPopWindow giftPopWindow;
    private final RecorderUtil recorder = new RecorderUtil();
    /**
     * Allows one older-page request at a time. It is cleared when a page is requested and set
     * again when a page arrives or when setIsLoadMore is called.
     */
    private boolean isLoadMore = true;
    /**
     * Starts at 0, so the first keystroke always sends a typing notice.
     */
    private long lastTypingSent;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Puts the peer's name back after the typing notice; removed in onDestroy.
     */
    private final Runnable resetTitle = () -> title.setText(nickname);

    /**
     * Posted when the other user was followed from the chat (no_follow answer), so the chat can
     * send again.
     */
    public static class MessageEvent {
    }

    public static void navToChat(Context context, String identify) {
        navToChat(context, identify, null, null);
    }

    public static void navToChat(Context context, String identify, String nickname, String avatar) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        // startActivity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        title = findViewById(R.id.chat_title);
        listView = findViewById(R.id.chat_list);
        input = findViewById(R.id.input_panel);
        voiceSendingView = findViewById(R.id.voice_sending);
        rainView = findViewById(R.id.rain_view);
        findViewById(R.id.chat_back).setOnClickListener(this);
        input.setChatView(this);
        input.initWithChatRoom();
        input.setChatInputExtendListener(this);

        adapter = new ChatAdapter(this, R.layout.item_chat_message, messageList);
        listView.setAdapter(adapter);
        // Any touch on the list collapses the input panel. Returning false lets the list still
        // scroll.
        listView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) input.setInputMode(ChatInput.InputMode.NONE);
            return false;
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A request goes out only when the list is idle with its first row visible, no
                // request is pending, and there is at least one message to page back from.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && isLoadMore && !messageList.isEmpty()) {
                    isLoadMore = false;
                    presenter.getMoreMessage(uid, messageList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent for the same peer only replaces the stored intent. Another peer stops the old
        // presenter and runs open again.
        if (intent.getStringExtra("identify") != null && !intent.getStringExtra("identify").equals(identify)) {
            presenter.stop();
            peer = null;
            open(intent);
        }
    }

    private void open(Intent intent) {
        identify = intent.getStringExtra("identify");
        nickname = intent.getStringExtra("nickname");
        avatar = intent.getStringExtra("avatar");
        try {
            // An identify that is not a number, null included, gives uid 0.
            uid = Long.parseLong(identify);
        } catch (Exception e) {
            uid = 0;
        }
        title.setText(nickname == null ? "" : nickname);
        adapter.setPeerAvatar(avatar);
        presenter = new LKChatPresenter(this, this, identify);
        // Stored messages are asked for first and server-held ones second; merge drops any that
        // the two sources share.
        presenter.getLocalMessage(uid);
        presenter.getOfflineMessage(uid);
        loadPeer();
    }

    /**
     * The other user's profile, for the title, the avatars and the gift window.
     */
    private void loadPeer() {
        // Asks only for the listed profile fields of this uid.
        String url = ApiUtils.getApiUserInfo("uid|nickname|avatar|gender|age|is_fav") + "&uid=" + identify;
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // When showErrorCode returns true the server reported an error, and the profile is
                // left as it was.
                if (MySingleton.showErrorCode(this, response)) return;
                peer = JSON.parseObject(response.toString(), User.class);
                // Names and avatars passed in the intent take priority; the profile only fills in
                // empty ones.
                if (TextUtils.isEmpty(nickname)) nickname = peer.getNickname();
                if (TextUtils.isEmpty(avatar)) avatar = peer.getAvatar();
                title.setText(nickname);
                adapter.setPeerAvatar(avatar);
                // Rows already on screen are redrawn so they pick up the avatar.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace);
        // 5 s timeout, up to 3 retries, with a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs many times, so registration is checked first. The bus is left in onStop,
        // so events posted while the chat is stopped are not received.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        presenter.reObser();
        // Clears this conversation's unread count every time the chat comes back to the front.
        ChatRepository.getInstance().updateChatMessageUnreadsById(uid, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending title reset so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) presenter.stop();
    }

    public String getIdentify() {
        return identify;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * Sends a failed message again: a text goes out as a new message; others can't be repeated.
     */
    public void repeatMessage(Message message) {
        // Only text can be repeated. The failed copy is removed first, so the resend shows up as a
        // new message instead of sitting beside the old one.
        if (message instanceof LKCustomTextMessage) {
            messageList.remove(message);
            adapter.notifyDataSetChanged();
            sendTextContent(message.getMessage().getMsg_content());
        } else {
            ToastUtils.getInstance().showToast(this, getString(R.string.no_network_tips));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_back) finish();
    }

    // ------------------------------------------------------------------ LKChatView

    @Override
    public void showMessage(LKMessage lkMessage) {
        // A null message only redraws the list, for example after a message changed state in
        // place.
        if (lkMessage == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Messages that belong to any other conversation are ignored.
        if (lkMessage.getMsg_uid() != uid) return;
        // Type 6 is a typing notice. The title shows it for 3 s, and each new notice restarts
        // those 3 s.
        if (lkMessage.getMsg_type() == 6) {
            title.setText("对方正在输入...");
            handler.removeCallbacks(resetTitle);
            handler.postDelayed(resetTitle, 3000);
            return;
        }
        Message message = LKMessageFactory.getMessage(lkMessage);
        if (message == null) return;
        // A message equal to one already listed replaces it in place; anything else is appended as
        // the newest.
        int index = messageList.indexOf(message);
        if (index >= 0) {
            messageList.set(index, message);
        } else {
            // The time flag compares the new message with the current last one, or with nothing
            // when the list is empty.
            message.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1).getMessage());
            messageList.add(message);
        }
        adapter.notifyDataSetChanged();
        scrollToBttom();
        // Only received messages that have a chat_text_id, and are not of type 7 or 8, are
        // reported as read.
        if (!message.isSelf() && lkMessage.getChat_text_id() != null && lkMessage.getMsg_type() != 7 && lkMessage.getMsg_type() != 8) {
            presenter.setMessageReaded(this, uid, lkMessage.getChat_text_id());
            ChatRepository.getInstance().updateChatMessageUnreadsById(uid, null);
        }
    }

    /**
     * Merges a page of messages (stored or from the server) into the list in time order; the
     * first page ends at the newest message, older pages keep the message that was on top.
     */
    @Override
    public void showMessage(List<LKMessage> messages, boolean scrollToBottom) {
        // Worked out before the merge, because the merge makes the list non-empty.
        boolean first = messageList.isEmpty();
        // The message on top is remembered so the view can stay on it once older ones are
        // prepended.
        Message top = first ? null : messageList.get(0);
        int added = merge(messages);
        isLoadMore = true;
        if (first) {
            scrollToBttom();
        } else if (added > 0 && top != null) {
            // Example: with 10 older messages merged, the former top moves from 0 to 10, and
            // setSelection(10) keeps it in view. Math.max turns an index of -1 into 0.
            listView.setSelection(Math.max(0, messageList.indexOf(top)));
        }
    }

    @Override
    public void showFirstMessage(List<LKMessage> messages) {
        // Unlike the paged variant, this one always ends at the newest message.
        merge(messages);
        scrollToBttom();
    }

    private int merge(List<LKMessage> messages) {
        int added = 0;
        if (messages != null) {
            for (LKMessage lkMessage : messages) {
                Message message = LKMessageFactory.getMessage(lkMessage);
                // Entries equal to a listed message are skipped, and only new ones are counted.
                if (message == null || messageList.contains(message)) continue;
                messageList.add(message);
                added++;
            }
        }
        // Long.compare avoids the overflow of subtracting timestamps, and Collections.sort is
        // stable, so equal timestamps keep their arrival order.
        Collections.sort(messageList, (a, b) -> Long.compare(a.getMessage().getTimestamp(), b.getMessage().getTimestamp()));
        for (int i = 0; i < messageList.size(); i++) {
            // Every flag is recomputed, because prepending older messages changes the predecessors
            // of existing ones.
            messageList.get(i).setHasTime(i == 0 ? null : messageList.get(i - 1).getMessage());
        }
        adapter.notifyDataSetChanged();
        return added;
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteMessage() {
        // Deletes the stored conversation before emptying the list.
        ChatRepository.getInstance().delMessage(uid, null);
        clearAllMessage();
    }

    @Override
    public void questMessageRead() {
        presenter.readMessageByUid(this, uid);
    }

    @Override
    public void readMessage(long uid) {
        ChatRepository.getInstance().updateChatMessageUnreadsById(uid, null);
    }

    @Override
    public void scrollToBttom() {
        // Posted so the selection is applied after the list has taken in the new count; with no
        // rows nothing is selected.
        listView.post(() -> {
            if (adapter.getCount() > 0) listView.setSelection(adapter.getCount() - 1);
        });
    }

    @Override
    public void setInputText(String text) {
        input.setText(text);
    }

    @Override
    public void sendText() {
        // Without a network the typed text stays in the input.
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = input.getText().toString();
        if (StringUtil.isEmpty(text.trim())) {
            Toast.makeText(this, R.string.chat_no_text, Toast.LENGTH_SHORT).show();
            return;
        }
        sendTextContent(text);
        // The input is cleared as soon as the send starts, without waiting for the answer.
        input.setText("");
    }

    /**
     * Shows the text as sending, posts it to coin/text and marks it sent (with the coins it
     * cost) or failed; either way it is stored and the conversation list updated.
     */
    private void sendTextContent(String text) {
        final LKCustomTextMessage textMessage = new LKCustomTextMessage(text, nickname, avatar, uid);
        final LKMessage lkMessage = textMessage.getMessage();
        Map<String, String> params = new HashMap<>();
        params.put("content", text);
        // The recipient goes in the URL as to_uid, and the text goes in the content parameter.
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiCoinText("&to_uid=" + identify), params, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                textMessage.setLKCustomTextMessageSuccess(response);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKChatMessageEvent.getInstance().onNewMessage(new LKMessageSave(lkMessage).getLKChatMessage());
            }

            @Override
            public void onError(int code, String msg) {
                // Code 4 adds a network toast, but every error marks the message failed.
                if (code == 4) {
                    ToastUtils.getInstance().showToast(ChatActivity.this, getString(R.string.network_is_not_available));
                }
                textMessage.setLKCustomTextMessageFail();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKChatMessageEvent.getInstance().onNewMessage(new LKMessageSave(lkMessage).getLKChatMessage());
            }
        });
        // Announced straight away so it shows as sending. The callbacks later announce null to
        // redraw it and pass the stored form to the conversation list.
        LKMessageEvent.getInstance().onNewMessage(lkMessage);
    }

    /**
     * Tells the other user (at most every 5 s) that this user is typing.
     */
    @Override
    public void sending() {
        long now = System.currentTimeMillis();
        // Example: keystrokes at 0, 3000 and 5200 ms send notices at 0 and at 5200 only.
        if (now - lastTypingSent < TYPING_INTERVAL) return;
        lastTypingSent = now;
        LKMessage typing = new LKMessage();
        typing.setMsg_uid(uid);
        presenter.sendOnlineMessage(typing);
    }

    @Override
    public void startSendVoice() {
        // Without the permission nothing is shown, so a later end or cancel returns early.
        if (!permissionCheck(new String[]{Manifest.permission.RECORD_AUDIO}, 1)) {
            return;
        }
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.setBase();
        voiceSendingView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Each recording gets a new listener, so the count restarts at 0.
            private int elapsed;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The Chronometer ticks about once a second, so recording stops on its own after
                // about 60 s.
                if (++elapsed > 60) {
                    endSendVoice();
                }
            }
        });
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        // end can be reached both from the tick and from the user letting go. The visibility check
        // turns the second call into a no-op.
        if (voiceSendingView.getVisibility() != View.VISIBLE) return;
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        // A recording whose interval is under 1 is discarded and its file deleted. Without a
        // network the file is kept and nothing is sent.
        if (recorder.getTimeInterval() < 1) {
            Toast.makeText(this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
            FileUtil.deleteCacheFile(recorder.getFilePath());
        } else if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        } else {
            // uid is narrowed to int for the presenter.
            presenter.sendMessage(nickname, avatar, recorder.getTimeInterval(), recorder.getFilePath(), (int) uid);
        }
    }

    @Override
    public void cancelSendVoice() {
        if (voiceSendingView.getVisibility() != View.VISIBLE) return;
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        FileUtil.deleteCacheFile(recorder.getFilePath());
    }

    @Override
    public void sendPrivatePhoto() {
    }

    @Override
    public void sendPrivateVideo() {
    }

    @Override
    public void sendStaffPhoto() {
    }

    @Override
    public void sendStaffVideo() {
    }

    @Override
    public void sendAVChatVideo() {
    }

    @Override
    public void refreshCoinsMoneyHeartView() {
    }

    // ------------------------------------------------------------------ input bar extras

    @Override
    public void sendGift() {
        // With no profile yet, the tap only requests one, and the user must tap again once it has
        // loaded.
        if (peer == null) {
            loadPeer();
            return;
        }
        // The window is built on first use and reused after that.
        if (giftPopWindow == null) giftPopWindow = new GiftPopWindow(this, listView);
        giftPopWindow.show(peer);
    }

    @Override
    public void sendHelp() {
    }

    @Override
    public void onShowAnnClick() {
    }

    @Override
    public void selectedBG(boolean isSelected) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowed(MessageEvent event) {
        // Reloads the profile after a follow made from this chat.
        loadPeer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatUpGiftShow(ChatUpGiftShowEvent event) {
        // Only a non-empty gift list starts the rain animation.
        if (event.gifts != null && !event.gifts.isEmpty()) rainView.rain(event.gifts);
    }
}
