/*
 * A singleton in front of the shared ChatGiftsManager queue: every view setter and getter passes
 * straight through to that queue. The add methods filter first. addGiftInfo drops everything in
 * clean mode and drops effect gifts while effects are off. addAwardInfo keeps only the user's own
 * awards in clean mode. startAllMicGift drops everything in clean mode. startMyGiftInfo is not
 * filtered. The effect switch follows the live effect preference until setEffectOn overrides it.
 * clear() ends clean mode and empties the queue.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.widget.ImageView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.happchat.gift.ChatGiftsManager;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

/**
 * The room's gift and prize queue. The queueing itself is ChatGiftsManager's; this adds the room
 * switches: with effects off, gifts that carry a full-screen effect are not queued, and in clean
 * mode only the user's own gifts are shown.
 */
public class RoomGiftsManager {
    /**
     * One instance for the whole app, so both switches carry over between rooms until they are
     * changed or clear() runs.
     */
    private static final RoomGiftsManager INSTANCE = new RoomGiftsManager();

    /**
     * A null value means the live effect preference decides; once setEffectOn is called, the field
     * is never null again, because this class has no path that sets it back.
     */
    private Boolean effectOn;
    /**
     * Starts false; setCleanMode and clear() are the only places that change it.
     */
    private boolean cleanMode;

    public static RoomGiftsManager getInstance() {
        return INSTANCE;
    }

    private ChatGiftsManager queue() {
        return ChatGiftsManager.getInstance();
    }

    private boolean isEffectOn() {
        // Example: with no override and the preference off, this returns false; after
        // setEffectOn(true), it returns true whatever the preference says.
        return effectOn != null ? effectOn : PreferenceManager.getInstance().isLiveEffEct();
    }

    public void setEffectOn(boolean effectOn) {
        this.effectOn = effectOn;
    }

    public void setCleanMode(boolean cleanMode) {
        this.cleanMode = cleanMode;
    }

    public void clear() {
        // Clean mode is reset here, but an effectOn override survives clear().
        cleanMode = false;
        queue().clear();
    }

    public void setRoomId(long roomId) {
        queue().setRoomId(roomId);
    }

    /**
     * This and the setters below only register views with ChatGiftsManager and add no filtering of
     * their own.
     */
    public void setRoomContinueGiftsManager(RoomContinueGiftsManager continueGiftsManager) {
        queue().setRoomContinueGiftsManager(continueGiftsManager);
    }

    public void setRoomLuxuryGiftView(RoomLuxuryGiftView luxuryGiftView) {
        queue().setRoomLuxuryGiftView(luxuryGiftView);
    }

    public void setRoomAllMicGiftView(RoomAllMicGiftView roomAllMicGiftView) {
        queue().setRoomAllMicGiftView(roomAllMicGiftView);
    }

    public void setLocalRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView) {
        queue().setLocalRoomCommonAwardView(roomCommonAwardView);
    }

    public void setRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView1, RoomCommonAwardView roomCommonAwardView2) {
        queue().setRoomCommonAwardView(roomCommonAwardView1, roomCommonAwardView2);
    }

    public void setRoomHaliluyaView(RoomHaliluyaView small, RoomHaliluyaView big) {
        queue().setRoomHaliluyaView(small, big);
    }

    public void setOtherRoomGrandPrizeAnimationView(OtherRoomGrandPrizeAnimationView view) {
        queue().setOtherRoomGrandPrizeAnimationView(view);
    }

    public void setRoomGrandPrizeAnimationView(RoomGrandPrizeAnimationView view) {
        queue().setRoomGrandPrizeAnimationView(view);
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        queue().setGiftPickerView(giftPickerView);
    }

    public GiftPickerView getGiftPickerView() {
        return queue().getGiftPickerView();
    }

    public void setAVChatGiftPickerView(AVChatGiftPickerView avChatGiftPickerView) {
        queue().setAVChatGiftPickerView(avChatGiftPickerView);
    }

    public AVChatGiftPickerView getAvChatGiftPickerView() {
        return queue().getAvChatGiftPickerView();
    }

    public void setAnimationView(ImageView imageView) {
        queue().setAnimationView(imageView);
    }

    private boolean hasEffect(GiftModel giftModel) {
        // A gift counts as having an effect when luxury is 1 or effect holds non-blank text. For
        // example, luxury 0 with effect "  " has none, and luxury 1 with a null effect has one.
        return giftModel.getLuxury() == 1 || (giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty());
    }

    public void addGiftInfo(GiftModel giftModel) {
        // In clean mode every gift is dropped here, whoever sent it; with effects off, only the
        // gifts that hasEffect flags are dropped.
        if (giftModel == null || cleanMode || (!isEffectOn() && hasEffect(giftModel))) {
            return;
        }
        queue().addGiftInfo(giftModel);
    }

    public void addAwardInfo(GiftModel giftModel) {
        // In clean mode an award passes only when its from_uid equals the logged-in user's id;
        // outside clean mode every non-null award passes.
        if (giftModel == null || (cleanMode && giftModel.getFrom_uid() != PreferenceManager.getInstance().getUserId())) {
            return;
        }
        queue().addAwardInfo(giftModel);
    }

    public void startMyGiftInfo(GiftModel giftModel) {
        // No filter and no null check: the user's own gifts reach the queue even in clean mode or
        // with effects off.
        queue().startMyGiftInfo(giftModel);
    }

    public void startAllMicGift(GiftModel giftModel) {
        // All-mic gifts are dropped in clean mode, whoever sent them; the effect switch is not
        // checked here.
        if (giftModel == null || cleanMode) {
            return;
        }
        queue().startAllMicGift(giftModel);
    }
}
