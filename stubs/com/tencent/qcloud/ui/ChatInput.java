// Stand-in for the TIM demo UI's ChatInput (com.tencent.qcloud.ui): the chat input bar (text, hold-to-talk voice, gift, send).
package com.tencent.qcloud.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.common.im.IInterface.LKChatView;

public class ChatInput extends LinearLayout {
    public enum InputMode { TEXT, VOICE, EMOTICON, MORE, NONE }

    public interface ChatInputExtendListener {
        void sendGift();

        void sendHelp();

        void onShowAnnClick();

        void selectedBG(boolean isSelected);
    }

    private final EditText mEdit;
    private final TextView mVoiceSwitch, mHoldToTalk, mGift, mSend;
    private LKChatView mChatView;
    private ChatInputExtendListener mExtendListener;
    private InputMode mInputMode = InputMode.NONE;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);
        mVoiceSwitch = button("语音");
        mEdit = new EditText(context);
        mEdit.setMaxLines(4);
        addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mHoldToTalk = button("按住 说话");
        mHoldToTalk.setVisibility(GONE);
        ((LayoutParams) mHoldToTalk.getLayoutParams()).weight = 1f;
        mHoldToTalk.getLayoutParams().width = 0;
        mGift = button("礼物");
        mGift.setVisibility(GONE);
        mSend = button("发送");

        mVoiceSwitch.setOnClickListener(v -> setInputMode(mInputMode == InputMode.VOICE ? InputMode.TEXT : InputMode.VOICE));
        mGift.setOnClickListener(v -> {
            if (mExtendListener != null) mExtendListener.sendGift();
        });
        mSend.setOnClickListener(v -> {
            if (mChatView != null) mChatView.sendText();
        });
        mEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) mInputMode = InputMode.TEXT;
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mChatView != null && s.length() > 0) mChatView.sending();
            }
        });
        // Hold to record; lifting inside sends, sliding up out of the button cancels.
        mHoldToTalk.setOnTouchListener((v, e) -> {
            if (mChatView == null) return false;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    mHoldToTalk.setText("松开 发送");
                    mChatView.startSendVoice();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    mHoldToTalk.setText("按住 说话");
                    if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getY() > -dp(50)) mChatView.endSendVoice();
                    else mChatView.cancelSendVoice();
                    break;
            }
            return true;
        });
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private TextView button(String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(0xFF333333);
        b.setPadding(dp(10), dp(8), dp(10), dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFEFEFEF);
        bg.setCornerRadius(dp(6));
        b.setBackground(bg);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(4);
        addView(b, lp);
        return b;
    }

    public void setChatView(LKChatView chatView) {
        mChatView = chatView;
    }

    public void setChatInputExtendListener(ChatInputExtendListener listener) {
        mExtendListener = listener;
    }

    /** Chat-room form of the bar: the gift button is shown. */
    public void initWithChatRoom() {
        mGift.setVisibility(VISIBLE);
    }

    public Editable getText() {
        return mEdit.getText();
    }

    public void setText(String text) {
        mEdit.setText(text);
        if (text != null) mEdit.setSelection(text.length());
    }

    public InputMode getInputMode() {
        return mInputMode;
    }

    /**
     * In this stub EMOTICON and MORE open no panel and only hide the keyboard, as NONE does,
     * unlike the TIM demo bar, which shows its emoticon or more panel for them.
     */
    public void setInputMode(InputMode mode) {
        mInputMode = mode;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean voice = mode == InputMode.VOICE;
        mEdit.setVisibility(voice ? GONE : VISIBLE);
        mHoldToTalk.setVisibility(voice ? VISIBLE : GONE);
        mVoiceSwitch.setText(voice ? "键盘" : "语音");
        if (mode == InputMode.TEXT) {
            mEdit.requestFocus();
            if (imm != null) imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            mEdit.clearFocus();
            if (imm != null) imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }
}
