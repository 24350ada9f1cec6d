/*
 * Group chat screen that reads the room id from the launching intent, loads stored messages
 * through GCChatPresenter and shows them in a RecyclerView backed by HappyChatMsgAdapter.
 * ChatInput calls back into it to send text, voice and gifts. Voice recording is timed by
 * VoiceSendingView's chronometer ticks, and a shared overtime flag tells endSendVoice whether the
 * tick handler has already stopped the recorder. Between onResume and onStop the screen is
 * registered with EventBus, and each GroupChatMessage event either opens a red-packet dialog or
 * goes to ChatWidgetsHelper.
 */
package com.pelvonor.chat.modules.happchat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.modules.family.dialog.EditAnnDialog;
import com.pelvonor.chat.modules.giftpicker.CommonGiftDialogFragment;
import com.pelvonor.chat.modules.happchat.activity.HappyChatMembersActivity;
import com.pelvonor.chat.modules.happchat.adapter.HappyChatMsgAdapter;
import com.pelvonor.chat.modules.happchat.dialog.ReceiveLuckyMoneyDialog;
import com.pelvonor.chat.modules.happchat.helper.ChatWidgetsHelper;
import com.pelvonor.chat.modules.happchat.helper.StickTopHelper;
import com.pelvonor.chat.modules.happchat.im.GCChatPresenter;
import com.pelvonor.chat.modules.happchat.im.interfaces.GCChatView;
import com.pelvonor.chat.modules.happchat.im.other.GCMessageSend;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.RecorderUtil;
import com.tencent.qcloud.ui.ChatInput;
import com.tencent.qcloud.ui.VoiceSendingView;
import com.quavovia.huadeng.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HappyChatActivity extends BaseActivity implements LKChatView, GCChatView, ChatInput.ChatInputExtendListener,
        View.OnClickListener {

    /**
     * Room id from the chat_room_id extra, defaulting to 33333 when the extra is absent;
     * onNewIntent sets it again.
     */
    private int mChatRoomId;//群聊id
    private TextView mTvTitle;
    private SimpleDraweeView mSdvRankFirst;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private GCChatPresenter mChatPresenter;

    private ChatWidgetsHelper mWidgetsHelper;
    private StickTopHelper mStickToHelper;
    private ChatInput mChatInputView;

    private CommonGiftDialogFragment mGiftDialogFragment;
    private HappyChatMsgAdapter mAdapter;

    private VoiceSendingView voiceSendingView;
    /**
     * One recorder is reused for every recording and is shared by the start, end and cancel paths.
     */
    private RecorderUtil recorder = new RecorderUtil();
    /**
     * Set by the tick handler when it has stopped recording at the time limit, so endSendVoice
     * doesn't release and stop a second time.
     */
    private boolean overtime = false;
    /**
     * Counts the chronometer ticks of the current recording; it is reset at start and when the
     * limit is hit.
     */
    private int elapsedTime = 0;
    /**
     * Chooses the tick limit: 59 until one recording has hit the limit, then 60. Counting from 0,
     * a limit of 59 stops recording on the 61st tick and a limit of 60 on the 62nd.
     */
    private boolean firstTime = true;//第一次发语音要59

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_chat_activity);
        hideStatusBar();
        // Moves topLine down by the status bar height so the content starts below the status bar
        // area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//顶部留出状态栏高度
            View topLine = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            lp.topMargin = ScreenUtil.getStatusBarHeight(this);
            topLine.setLayoutParams(lp);
        }
        // Must come before the presenter is built, because the presenter takes the room id as a
        // string.
        getDataFromIntent();

        mChatPresenter = new GCChatPresenter(this, this, mChatRoomId + "");
        initView();
        mWidgetsHelper = new ChatWidgetsHelper(findViewById(R.id.happy_chat_root_view));

        HappyChatController.getInstance().init("316");
        mChatPresenter.getLocalMessage(mChatRoomId);
    }

    /**
     * 初始化相关的元素
     */
    private void initView() {
        mChatInputView = findViewById(R.id.input_panel);
        mChatInputView.setChatView(this);
        mChatInputView.initWithChatRoom();
        mChatInputView.setChatInputExtendListener(this);
        voiceSendingView = findViewById(R.id.voice_sending);

        mTvTitle = findViewById(R.id.tv_title);
        mSdvRankFirst = findViewById(R.id.sdv_rank_first);
        findViewById(R.id.iv_back_titlebar).setOnClickListener(this);
        findViewById(R.id.iv_members).setOnClickListener(this);


        mRecyclerView = findViewById(R.id.rv_groupchat);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //取消默认的刷新动画
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mAdapter = new HappyChatMsgAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Returns false so the RecyclerView still handles scrolling; only ACTION_DOWN collapses
        // the input panel.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击聊天区域，键盘收起面板收起
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    mChatInputView.setInputMode(ChatInput.InputMode.NONE);
                return false;
            }
        });
        mStickToHelper = new StickTopHelper(findViewById(R.id.stick_top));
    }

    private void getDataFromIntent() {
        mChatRoomId = getIntent().getIntExtra("chat_room_id", 33333);
    }

    @Override
    public void showMessages(List<GroupChatMessage> messages, boolean getMore) {
        LogUtil.log("更新列表 --> " + messages.size());
        mAdapter.refresh(false, messages);
    }

    @Override
    public void clearAllMessage() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    @Override
    public void sendGift() {
        // A new dialog fragment is created on every call; the id string and the last argument are
        // fixed literals.
        mGiftDialogFragment = new CommonGiftDialogFragment();
        mGiftDialogFragment.showDialog(getSupportFragmentManager(), "chat_gift_picker", 3333 + "", 1);
    }

    @Override
    public void sendHelp() {

    }

    @Override
    public void sendText() {
        // The network check comes first, so when offline the typed text stays in the input box.
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Emptiness is judged on the trimmed text, but the untrimmed text is sent: "  hi " goes
        // out as is, while "   " shows the no-text toast.
        if (!StringUtil.isEmpty(mChatInputView.getText().toString().trim())) {
            sendCustomTextMessage(mChatInputView.getText().toString(), mChatRoomId, "狂拽酷炫吊炸天",
                    "https://cdn.pixabay.com/photo/2020/03/31/05/41/phone-4986359_960_720.jpg");
            // The input is cleared only after the text has been handed to the sender.
            mChatInputView.setText("");
        } else {
            Toast.makeText(this, R.string.chat_no_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void sending() {

    }

    @Override
    public void setInputText(String text) {

    }

    @Override
    public void deleteMessage() {

    }

    @Override
    public String getIdentify() {
        return null;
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
    public void startSendVoice() {
        // Reset for each recording so a previous overtime doesn't carry over.
        overtime = false;
        elapsedTime = 0;
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.setBase();
        voiceSendingView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // When the limit is hit, the handler releases the view and stops the recorder
                // itself, so the later endSendVoice only hides the view.
                if (elapsedTime > (firstTime ? 59 : 60) ) {
                    firstTime = false;
                    voiceSendingView.release();
                    recorder.stopRecording();

                    overtime = true;
                    elapsedTime = 0;
                    ToastUtils.getInstance().showToast(HappyChatActivity.this, "发送语音最长60秒");
                    return;
                }
                elapsedTime++;
            }
        });
        // The view switches to its recording state before the recorder starts.
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    @Override
    public void endSendVoice() {
        // When overtime is set, the tick handler has already released the view and stopped the
        // recorder.
        if (overtime){
            voiceSendingView.setVisibility(View.GONE);
        }else{
            voiceSendingView.release();
            voiceSendingView.setVisibility(View.GONE);
            recorder.stopRecording();
        }
        voiceSendingView.setBase();
        voiceSendingView.setSelected(false);
        // A getTimeInterval below 1 counts as too short: the cache file is deleted and nothing is
        // sent, even when offline, because this check runs before the network check.
        if (recorder.getTimeInterval() < 1) {
            Toast.makeText(HappyChatActivity.this, getResources().getString(R.string.chat_audio_too_short),
                    Toast.LENGTH_SHORT).show();
            FileUtil.deleteCacheFile(recorder.getFilePath());
        } else {
            if (!NetworkUtil.isNetAvailable(this)) {
                Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.getInstance().showToast("发发送语音了");
                // 发送语音消息
                mChatPresenter.sendMessage("狂拽酷炫吊炸天", "https://cdn.pixabay.com/photo/2020/03/31/05/41/phone-4986359_960_720.jpg", recorder.getTimeInterval(),
                        recorder.getFilePath(), mChatRoomId);
            }
        }
    }

    @Override
    public void cancelSendVoice() {
        // Stops and hides the recording like endSendVoice, but sends nothing.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        voiceSendingView.setBase();
        voiceSendingView.setSelected(false);
    }

    @Override
    public void questMessageRead() {

    }

    @Override
    public void scrollToBttom() {

    }

    @Override
    public void readMessage(long msg_id) {

    }

    @Override
    public void onShowAnnClick() {
        EditAnnDialog editAnnDialog = new EditAnnDialog(HappyChatActivity.this, R.style.CommonDialogStyle);
        editAnnDialog.show();
        editAnnDialog.bindData();
    }

    @Override
    public void onBackPressed() {
        // TEXT mode closes the screen at once; any other mode that isn't NONE is first collapsed
        // to NONE, and a second back press then closes the screen.
        if (mChatInputView.getInputMode() == ChatInput.InputMode.TEXT) {
            closeActivity();
        } else {
            if (mChatInputView.getInputMode() != ChatInput.InputMode.NONE) {
                mChatInputView.setInputMode(ChatInput.InputMode.NONE);
            } else {
                closeActivity();
            }
        }
    }

    @Override
    public void selectedBG(boolean isSelected) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_titlebar:
                closeActivity();
                break;
            case R.id.iv_members:
                showMembers();
                break;
        }
    }

    private void showMembers() {
        Intent intent = new Intent(this, HappyChatMembersActivity.class);
        // The room id is passed as a string under the family_id key.
        intent.putExtra("family_id", mChatRoomId + "");
        startActivity(intent);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void showFirstMessage(List<LKMessage> messages) {

    }

    @Override
    public void showMessage(LKMessage baseMessage) {

    }

    @Override
    public void showMessage(List<LKMessage> messages, boolean scrollToBottom) {

    }

    @Override
    public void showGCMessage(GroupChatMessage message) {
        // A null message only triggers a full redraw; otherwise the single message is inserted.
        if (mAdapter == null) return;
        if (message == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        mAdapter.insertNewOne(message);
    }

    @Override
    public void refreshCoinsMoneyHeartView() {

    }

    private void sendCustomTextMessage(String text, int sendId, String title, String mediaUrl) {
        GCMessageSend instance = GCMessageSend.getInstance();
        instance.sendCustomTextMessage(this, text, sendId, title, mediaUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStickToHelper != null) {
            mStickToHelper.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        // setIntent makes later getIntent calls see this intent; messages are then reloaded for
        // the new room, which again defaults to 33333 when the extra is missing.
        setIntent(intent);
        mChatRoomId = intent.getIntExtra("chat_room_id", 33333);
        mChatPresenter.getLocalMessage(mChatRoomId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times, and the isRegistered checks keep EventBus from being asked
        // to register twice, which it rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so views can be touched here; events
     * posted after onStop are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageArrived(GroupChatMessage message) {
        // 如果是红包消息，则弹出红包dialog
        if (message.getType().equalsIgnoreCase(ChatMsgTypeEnum.CHAT_REDPACKET.getKey())) {
            new ReceiveLuckyMoneyDialog(this, R.style.CommonDialogStyle).show();
        } else {
            if (mWidgetsHelper != null) {
                mWidgetsHelper.onMessageArrived(message);
            }
        }
    }

}
