/*
 * Stores per-user boolean flags in the private SharedPreferences file saveInfo2, such as whether
 * tips and the first-pay prompt were closed or should still appear. init must run once with a
 * Context before getInstance, which otherwise throws. Every getter and setter appends the current
 * user id from PreferenceManager to its key prefix, so switching accounts switches to a separate
 * set of values. Setters write through one shared Editor and commit synchronously.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager2 {
    private static final String PREFERENCE_NAME = "saveInfo2";
    private static final String _FIRST_PAY_CLOSE_ = "_first_pay_close_";
    private static final String _AVCHAT_MASK_ = "_avchat_mask_";
    private static final String _AVCHAT_KAN_TA_ = "_avchat_kan_ta_";

    private static final String _AVCHAT_MASK_TIPS_ = "_avchat_mask_tips_";
    private static final String _TURNTABLE_SEND_GIFT_TIPS_ = "_turntable_send_gift_Tips_";//转盘送礼物提示
    private static final String _OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ = "_other_room_grand_prize_jump_tips_";
    private static final String _LUCKY_STAR_GIFT_TIPS_ = "_lucky_star_gift_tips_";//幸运星礼物提示


    private static PreferenceManager2 mPreferenceManager;

    /**
     * Both are set once in the constructor and shared by every accessor. The Editor is reused
     * across writes rather than created for each one.
     */
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    private PreferenceManager2(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Repeat calls do nothing, so only the first Context is used to open the preferences.
     */
    public static synchronized void init(Context context) {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager2(context);
        }
    }

    /**
     * 获取单例模式的对象
     */
    public static synchronized PreferenceManager2 getInstance() {
        if (mPreferenceManager == null) {
            throw new RuntimeException("please init first!");
        }

        return mPreferenceManager;
    }

    //首次充值关闭状态
    public void setFirstPayClose(boolean isClose) {
        // commit writes synchronously on the calling thread. Its boolean result is not checked
        // here.
        editor.putBoolean(_FIRST_PAY_CLOSE_ + PreferenceManager.getInstance().getUserId(), isClose).commit();
    }

    /**
     * Defaults to false, so the first-pay prompt counts as not closed for a user until a value is
     * stored.
     */
    public boolean getFirstPayClose() {
        return mSharedPreferences.getBoolean(_FIRST_PAY_CLOSE_ + PreferenceManager.getInstance().getUserId(), false);
    }


    public void setAvchatMask(boolean isAvchatMask) {
        editor.putBoolean(_AVCHAT_MASK_ + PreferenceManager.getInstance().getUserId(), isAvchatMask).commit();
    }

    /**
     * Defaults to false, unlike the flags below, which all default to true.
     */
    public boolean getAvchatMask() {
        return mSharedPreferences.getBoolean(_AVCHAT_MASK_ + PreferenceManager.getInstance().getUserId(), false);
    }

    public void setAvchatKanTa(boolean isAvchatKanTa) {
        editor.putBoolean(_AVCHAT_KAN_TA_ + PreferenceManager.getInstance().getUserId(), isAvchatKanTa).commit();
    }

    public boolean getAvchatKanTa() {
        // The user id is read at call time. With a user id of 42, the stored key is
        // _avchat_kan_ta_42.
        return mSharedPreferences.getBoolean(_AVCHAT_KAN_TA_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setAvchatMaskTips(boolean isAvchatMaskTips) {
        editor.putBoolean(_AVCHAT_MASK_TIPS_ + PreferenceManager.getInstance().getUserId(), isAvchatMaskTips).commit();
    }

    public boolean getAvchatMaskTips() {
        // Tip flags read true until a setter stores false for the current user.
        return mSharedPreferences.getBoolean(_AVCHAT_MASK_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setTurntableSendGiftTips(boolean isTurntableSendGiftTips) {
        editor.putBoolean(_TURNTABLE_SEND_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), isTurntableSendGiftTips).commit();
    }

    public boolean getTurntableSendGiftTips() {
        return mSharedPreferences.getBoolean(_TURNTABLE_SEND_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setOtherRoomGrandPrizeJumpTips(boolean isJumpTips) {
        editor.putBoolean(_OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ + PreferenceManager.getInstance().getUserId(), isJumpTips).commit();
    }

    public boolean getOtherRoomGrandPrizeJumpTips() {
        return mSharedPreferences.getBoolean(_OTHER_ROOM_GRAND_PRIZE_JUMP_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }

    public void setLuckyStarGiftTips(boolean isLuckyStarGiftTips) {
        editor.putBoolean(_LUCKY_STAR_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), isLuckyStarGiftTips).commit();
    }

    public boolean getLuckyStarGiftTips() {
        // Follows the same per-user key pattern, with a default of true.
        return mSharedPreferences.getBoolean(_LUCKY_STAR_GIFT_TIPS_ + PreferenceManager.getInstance().getUserId(), true);
    }
}
