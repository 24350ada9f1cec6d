/*
 * Provides the call screen's bottom bar. Its two buttons either toggle the private-letter panel on
 * AVChatActivity or open a gift picker for the peer. setActivity and setData must run before any
 * click, since both actions read the stored activity, and the gift picker also reads the peer's
 * id, name and avatar. The one picker instance is reused and also receives coin updates. unInit
 * closes the picker and drops the activity.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.quavovia.huadeng.R;

/**
 * The call's bottom bar: private letters and the gift picker for the peer.
 */
public class AVChatBottomControlBar extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private AVChatGiftPickerDialogFragment giftPickerDialogFragment;
    private long uid;
    private String nickname;
    private String avatar;

    public AVChatBottomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the bar's layout straight into this LinearLayout; the two clicks are wired
        // here.
        LayoutInflater.from(context).inflate(R.layout.layout_avchat_bottom_control_bar, this, true);
        findViewById(R.id.iv_private_letter).setOnClickListener(this);
        findViewById(R.id.iv_gift).setOnClickListener(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setData(String id, String nickname, String avatar, String luckyStar) {
        try {
            // An id that is not numeric, or that is null, leaves uid at 0.
            this.uid = Long.parseLong(id);
        } catch (NumberFormatException e) {
            this.uid = 0;
        }
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public void clickGift() {
        // The picker needs a FragmentActivity that is not finishing; otherwise the click is
        // ignored.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) return;
        // Created on the first click and reused on later ones.
        if (giftPickerDialogFragment == null) giftPickerDialogFragment = new AVChatGiftPickerDialogFragment();
        giftPickerDialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "AVChatGiftPickerDialogFragment", uid, nickname, avatar);
    }

    public void updateMyCoins(long balance, long decToNum) {
        // Coin updates are dropped until the picker has been opened once.
        if (giftPickerDialogFragment != null) giftPickerDialogFragment.updateMycoins(balance, decToNum);
    }

    public void unInit() {
        // Allows state loss so that teardown after the activity has saved its state does not
        // throw.
        if (giftPickerDialogFragment != null && giftPickerDialogFragment.isAdded()) giftPickerDialogFragment.dismissAllowingStateLoss();
        giftPickerDialogFragment = null;
        activity = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_gift) {
            // The private-letter button works only when the activity is an AVChatActivity.
            clickGift();
        } else if (v.getId() == R.id.iv_private_letter && activity instanceof AVChatActivity) {
            ((AVChatActivity) activity).toggleRoomMessageView();
        }
    }
}
