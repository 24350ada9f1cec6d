/*
 * Singleton that queues gift, award and full-screen effect events for a chat room and hands them
 * to display views injected through the setters. Each queue has a start method that shows the head
 * item only when its target view can take it; otherwise it posts a delayed message to MyHandler,
 * which calls the same method again later. Other users' gifts enter through addGiftInfo and
 * addAwardInfo, and the user's own gifts through startMyGiftInfo. clear() empties every queue,
 * cancels pending retries and drops the views, so the setters must run again before the next room
 * uses it.
 */
package com.pelvonor.chat.modules.happchat.gift;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.helper.GiftEffectHelper;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChatGiftsManager {

    /**
     * Combo gifts waiting for roomContinueGiftsManager; addGiftInfo keeps at most one entry per
     * from_uid here and keeps the list sorted with comp.
     */
    private LinkedList<GiftModel> giftInfoList = new LinkedList<>();//普通礼物信息队列
    private LinkedList<GiftModel> luxuryList = new LinkedList<>();//奢华礼物信息队列
    private LinkedList<GiftModel> awardList = new LinkedList<>(); //中奖信息队列
    private LinkedList<GiftModel> localAwardList = new LinkedList<>(); //本地树中奖信息队列
    private LinkedList<GiftModel> haliluyaList = new LinkedList<>(); //哈利路亚
    /**
     * Holds one entry per unit of a gift's number, so a gift sent 3 times plays its full-screen
     * effect 3 times in a row.
     */
    private LinkedList<GiftModel> effectList = new LinkedList<>();  //礼物特效队列

    private RoomCommonAwardView localRoomCommonAwardView1;
    private RoomCommonAwardView roomCommonAwardView1;
    private RoomCommonAwardView roomCommonAwardView2;
    private RoomHaliluyaView roomHaliluyaView_small;
    private RoomHaliluyaView roomHaliluyaView_big;
    private RoomAllMicGiftView roomAllMicGiftView;


    private RoomContinueGiftsManager roomContinueGiftsManager;
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;
    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;
    private GiftPickerView giftPickerView;
    private AVChatGiftPickerView avChatGiftPickerView;
    private GiftEffectHelper giftEffectHelper;

    /**
     * Every delayed retry runs through this handler; its no-argument constructor binds it to the
     * looper of the thread that first calls getInstance, so the start methods run on that thread.
     */
    private Handler handler = new MyHandler(this);

    private static final int MESSAGE_WHAT_START_CONTINUE_GIFT = 0;
    private static final int MESSAGE_WHAT_START_LUXURY_GIFT = 1;
    private static final int MESSAGE_WHAT_QUERY_CONTINUE_GIFT = 2;
    private static final int MESSAGE_WHAT_START_AWARD_INFO = 3;
    private static final int MESSAGE_WHAT_START_HALILUYA = 4;
    private static final int MESSAGE_WHAT_START_GIFT_EFFECT = 5;
    private static final int MESSAGE_WHAT_START_AWARD_INFO_LOCAL = 6;


    /**
     * Retry delays in milliseconds: each queue is rechecked once a second, except local award
     * info, which is rechecked every 50 ms.
     */
    private static final int TIME_QUERY_CONTINUE_NULL_SPACE = 1000;//连赠礼物查找空闲位置的间隔
    private static final int TIME_QUERY_LUXURY_SPACE = 1000;//重新申请
    private static final int TIME_QUERY_AWARD_SPACE = 1000;//再次申请
    private static final int TIME_QUERY_AWARD_SPACE_LOCAL = 50;//本地树专属
    private static final int TIME_QUERY_GIFT_EFFECT = 1000;//全屏动画重新申请时间


    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and only once by the class loader.
     */
    private static class SingletonHolder {
        private static final ChatGiftsManager INSTANCE = new ChatGiftsManager();
    }

    public static ChatGiftsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GiftEffectMusicManager musicManager;

    private ChatGiftsManager() {
        musicManager = GiftEffectMusicManager.getInstance();
    }

    /**
     * addAwardInfo compares an award's roomid with this value, and with the user's own id, to tell
     * this room from other rooms; clear() sets it to -1.
     */
    private long roomId;

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomContinueGiftsManager(RoomContinueGiftsManager continueGiftsManager) {
        roomContinueGiftsManager = continueGiftsManager;
    }

    public void setRoomLuxuryGiftView(RoomLuxuryGiftView luxuryGiftView) {
        roomLuxuryGiftView = luxuryGiftView;
    }

    public void setRoomAllMicGiftView(RoomAllMicGiftView roomAllMicGiftView) {
        this.roomAllMicGiftView = roomAllMicGiftView;
    }

    public void setLocalRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView) {
        localRoomCommonAwardView1 = roomCommonAwardView;
    }

    public void setRoomCommonAwardView(RoomCommonAwardView roomCommonAwardView1, RoomCommonAwardView roomCommonAwardView2) {
        this.roomCommonAwardView1 = roomCommonAwardView1;
        this.roomCommonAwardView2 = roomCommonAwardView2;
    }

    public void setRoomHaliluyaView(RoomHaliluyaView roomHaliluyaView_small, RoomHaliluyaView roomHaliluyaView_big) {
        this.roomHaliluyaView_small = roomHaliluyaView_small;
        this.roomHaliluyaView_big = roomHaliluyaView_big;
    }

    public void setOtherRoomGrandPrizeAnimationView(OtherRoomGrandPrizeAnimationView otherRoomAwardView) {
        this.otherRoomGrandPrizeAnimationView = otherRoomAwardView;
    }

    public void setRoomGrandPrizeAnimationView(RoomGrandPrizeAnimationView roomGrandPrizeAnimationView) {
        this.roomGrandPrizeAnimationView = roomGrandPrizeAnimationView;
    }

    public void setGiftPickerView(GiftPickerView giftPickerView) {
        this.giftPickerView = giftPickerView;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    public void setAVChatGiftPickerView(AVChatGiftPickerView avChatGiftPickerView) {
        this.avChatGiftPickerView = avChatGiftPickerView;
    }

    public AVChatGiftPickerView getAvChatGiftPickerView() {
        return avChatGiftPickerView;
    }

    /**
     * Each call builds a new GiftEffectHelper on the given ImageView; while it is null, queued
     * full-screen effects are not played.
     */
    public void setAnimationView(ImageView imageView) {
        giftEffectHelper = new GiftEffectHelper(imageView);
    }


    /**
     * Holds the manager weakly and maps each message code to its start method;
     * MESSAGE_WHAT_START_HALILUYA has no start method and is ignored.
     */
    static class MyHandler extends Handler {
        private WeakReference<ChatGiftsManager> weakReference;

        MyHandler(ChatGiftsManager manager) {
            super();
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatGiftsManager context = weakReference.get();
            if (context == null) return;
            switch (msg.what) {
                case MESSAGE_WHAT_START_CONTINUE_GIFT:
                    context.startContinueGift();
                    break;
                case MESSAGE_WHAT_START_LUXURY_GIFT:
                    context.startLuxuryGift();
                    break;
                case MESSAGE_WHAT_QUERY_CONTINUE_GIFT:
                    // This message expects a GiftModel in msg.obj; any other object makes the cast
                    // fail, and the exception is only printed.
                    try {
                        GiftModel model = (GiftModel) msg.obj;
                        if (model != null) context.queryContinueMsg(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO:
                    context.startAwardEffect();
                    break;
                case MESSAGE_WHAT_START_HALILUYA:
                    break;
                case MESSAGE_WHAT_START_AWARD_INFO_LOCAL:
                    context.startLocalAwardEffect();
                    break;
                case MESSAGE_WHAT_START_GIFT_EFFECT:
                    context.startGiftEffect();
                    break;
            }
        }
    }

    public void clear() {
        if (giftInfoList != null && giftInfoList.size() > 0) {
            giftInfoList.clear();
        }
        if (luxuryList != null && luxuryList.size() > 0) {
            luxuryList.clear();
        }
        if (awardList != null && awardList.size() > 0) {
            awardList.clear();
        }
        if (localAwardList != null && localAwardList.size() > 0) {
            localAwardList.clear();
        }
        if (haliluyaList != null && haliluyaList.size() > 0) {
            haliluyaList.clear();
        }
        if (effectList != null && effectList.size() > 0) {
            effectList.clear();
        }
        // Cancels every pending retry, so no start method fires after the views below are dropped.
        handler.removeCallbacksAndMessages(null);
        // Views are reset before their references are nulled; the grand prize views are hidden
        // instead, and the Haliluya and picker views are only dropped.
        if (roomContinueGiftsManager != null) {
            roomContinueGiftsManager.reset();
            roomContinueGiftsManager = null;
        }

        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.reset();
            roomLuxuryGiftView = null;
        }

        if (roomAllMicGiftView != null) {
            roomAllMicGiftView.reset();
            roomAllMicGiftView = null;
        }

        if (localRoomCommonAwardView1 != null) {
            localRoomCommonAwardView1.reset();
            localRoomCommonAwardView1 = null;
        }

        if (roomCommonAwardView1 != null) {
            roomCommonAwardView1.reset();
            roomCommonAwardView1 = null;
        }
        if (roomCommonAwardView2 != null) {
            roomCommonAwardView2.reset();
            roomCommonAwardView2 = null;
        }

        if (roomHaliluyaView_small != null) {
            roomHaliluyaView_small = null;
        }

        if (roomHaliluyaView_big != null) {
            roomHaliluyaView_big = null;
        }

        if (otherRoomGrandPrizeAnimationView != null) {
            otherRoomGrandPrizeAnimationView.hide();
            otherRoomGrandPrizeAnimationView = null;
        }

        if (roomGrandPrizeAnimationView != null) {
            roomGrandPrizeAnimationView.hide();
            roomGrandPrizeAnimationView = null;
        }

        if (giftPickerView != null) {
            giftPickerView = null;
        }

        if (avChatGiftPickerView != null) {
            avChatGiftPickerView = null;
        }

        if (giftEffectHelper != null) {
            giftEffectHelper.reset();
            giftEffectHelper = null;
        }
        if (musicManager != null) {
            musicManager.stop();
        }
        roomId = -1;
    }

    /**
     * 添加普通礼物信息
     */
    public void addGiftInfo(GiftModel giftModel) {
        // Null gifts and gifts whose is_group is not "0" are dropped; the rest go through the list
        // version as a one-item list.
        if (giftModel != null && "0".equals(giftModel.getIs_group())) {
            List<GiftModel> giftModelList = new ArrayList<>();
            giftModelList.add(giftModel);
            addGiftInfo(giftModelList);
        }
    }

    /**
     * 添加中奖信息
     */
    public void addAwardInfo(GiftModel giftModel) {
        if (giftModel != null) {
            // For an award sent by the current user, a type above 2 shows a grand prize animation.
            // It uses this room's view when roomid equals roomId or the user's own id, and the
            // other-room view otherwise. Lower types go to the head of localAwardList, ahead of
            // awards already waiting.
            if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {//我的打赏
                if (giftModel.getType() > 2) {
                    if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                        if (roomGrandPrizeAnimationView != null) roomGrandPrizeAnimationView.show(giftModel);
                    } else {
                        if (otherRoomGrandPrizeAnimationView != null) otherRoomGrandPrizeAnimationView.show(giftModel);
                    }
                } else {
                    localAwardList.add(0, giftModel);
                    startLocalAwardEffect();
                }
                // The user's own award always goes to the picker views as well. Its effect audio
                // plays when the award sound setting is 1 and the audio path is not empty.
                startMyAwardEffect(giftModel);
                if (PreferenceManager.getInstance().getAwardSound() == 1) {
                    String audio = giftModel.getEffect_audio();
                    if (!TextUtils.isEmpty(audio)) {
                        if (musicManager != null) musicManager.StartMusic(OtherUtils.getFileDomainUrl(audio), 0);
                    }
                }
            } else {
                // For other users the effect level is type when the award is in this room and
                // all_draw_effect otherwise. For example, an award from another room with type 4
                // and all_draw_effect 1 gets level 1 and goes to awardList as a bubble, not as a
                // grand prize.
                int effectTpe = giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId() ? giftModel.getType() : giftModel.getAll_draw_effect();
                if (effectTpe > 2) {
                    if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                        if (roomGrandPrizeAnimationView != null) roomGrandPrizeAnimationView.show(giftModel);
                    } else {
                        if (otherRoomGrandPrizeAnimationView != null) otherRoomGrandPrizeAnimationView.show(giftModel);
                    }
                } else {
                    // Small awards in this room go to the local award view; awards from other
                    // rooms go through awardList to the two bubble views.
                    if (giftModel.getRoomid() == roomId || giftModel.getRoomid() == PreferenceManager.getInstance().getUserId()) {
                        localAwardList.add(giftModel);
                        startLocalAwardEffect();
                    } else {
                        awardList.add(giftModel);
                        startAwardEffect();
                    }
                }
            }
        }
    }

    private void addGiftInfo(List<GiftModel> receivedList) {
        // Sorted oldest first, so the gifts are handled in the order they were sent.
        Collections.sort(receivedList, comp);
        if (receivedList != null && receivedList.size() > 0) {
            for (int i = 0; i < receivedList.size(); i++) {
                GiftModel receivedGiftModel = receivedList.get(i);
                // A gift with an effect, or with no effect and luxury 1, goes to the effect queue
                // once per unit of number; number 3 adds 3 entries. The method then returns at
                // once, so later gifts in the list and the combo and luxury starts at the end are
                // skipped.
                if (receivedGiftModel.getEffect() == null || receivedGiftModel.getEffect().trim().isEmpty()) {
                    if (receivedGiftModel.getLuxury() == 1) {
                        for (int j = 0; j < receivedGiftModel.getNumber(); j++) {
                            effectList.add(receivedGiftModel);
                        }
                        if (giftEffectHelper != null) startGiftEffect();
                        return;
                    } else {
                        // Only type 0 gifts without an effect become banners; other types are
                        // dropped here.
                        if (receivedGiftModel.getType() == 0) {
                            boolean isHave = false;
                            // A gift with video_effect 1 is handled as a combo gift when the
                            // current user is the anchor and MyApplication.wtEnabled is set.
                            if (receivedGiftModel.getVideo_effect() == 1 && isAnchor() && MyApplication.wtEnabled) {//是主播开启功能
                                isHave = true;
                            }
                            if (receivedGiftModel.getCombo() == 1 || isHave) {//是连赠普通礼物
                                // When hasAnSpace returns true, the gift goes straight to
                                // roomContinueGiftsManager and is never queued.
                                boolean hasPosition = roomContinueGiftsManager.hasAnSpace(receivedGiftModel);
                                if (hasPosition) {//发现一个连赠礼物发送位置存在同礼物
                                    roomContinueGiftsManager.showGift(receivedGiftModel, false);
                                } else {
                                    // Otherwise only the newest gift per sender is kept: a queued
                                    // gift from the same from_uid is replaced when the new id is
                                    // equal or higher. With queued id 40, a new id 42 replaces it,
                                    // while a new id 38 is dropped.
                                    GiftModel temp = null;
                                    for (GiftModel model : giftInfoList) {
                                        if (receivedGiftModel.getFrom_uid() == model.getFrom_uid()) {
                                            temp = model;
                                            break;
                                        }
                                    }
                                    if (temp == null) {
                                        giftInfoList.add(receivedGiftModel);
                                    } else {
                                        if (receivedGiftModel.getId() >= temp.getId()) {
                                            giftInfoList.remove(temp);
                                            giftInfoList.add(receivedGiftModel);
                                        }
                                    }
                                }
                            } else {
                                // Plain gifts that are not combos wait for the single luxury view.
                                luxuryList.add(receivedGiftModel);
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < receivedGiftModel.getNumber(); j++) {
                        effectList.add(receivedGiftModel);
                    }
                    if (giftEffectHelper != null) startGiftEffect();
                    return;
                }
            }
            // Re-sorted because a replacing gift is appended at the tail rather than put in the
            // old gift's place.
            Collections.sort(giftInfoList, comp);
        }

        // Both queues are tried right away; each one schedules its own retry if items remain.
        startContinueGift();
        startLuxuryGift();
    }

    /**
     * Gifts sort by created_at, then by id, oldest first.
     */
    private static Comparator<GiftModel> comp = (receivedGiftModel, giftModel) -> {
        // Compares with > instead of subtracting, so it returns only -1, 0 or 1 and large
        // created_at values cannot overflow the result.
        if (receivedGiftModel.getCreated_at() != giftModel.getCreated_at()) {
            return receivedGiftModel.getCreated_at() > giftModel.getCreated_at() ? 1 : -1;
        }
        if (receivedGiftModel.getId() != giftModel.getId()) {
            return receivedGiftModel.getId() > giftModel.getId() ? 1 : -1;
        }
        return 0;
    };

    /**
     * 开始连赠礼物
     */
    private void startContinueGift() {
        // The loop stops as soon as hasVoidSpace returns false. Gifts for which hasAnSpace is true
        // stay in the queue for a later pass.
        if (!giftInfoList.isEmpty()) {
            Iterator iterator = giftInfoList.iterator();
            //找在用连赠通道
            while (iterator.hasNext() && roomContinueGiftsManager.hasVoidSpace()) {
                GiftModel giftModel = (GiftModel) iterator.next();
                if (!roomContinueGiftsManager.hasAnSpace(giftModel)) {
                    iterator.remove();   //发现可以设置礼物队列中礼物显示,并从队列中删除礼物数据
                    // Showing a gift also pulls that sender's queued combo gifts through
                    // queryContinueMsg.
                    showContinueGiftInfo(giftModel);
                }
            }
        }
        // The hasMessages check keeps only one retry pending, so repeated calls don't stack
        // timers.
        if (!giftInfoList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_CONTINUE_GIFT)) {
            //礼物队列中还有礼物信息
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_CONTINUE_GIFT, TIME_QUERY_CONTINUE_NULL_SPACE);
        }
    }

    /**
     * This method and queryContinueMsg call each other, and each call removes one queued gift. The
     * recursion ends when no combo gift from the same sender is left.
     */
    private void showContinueGiftInfo(GiftModel giftModel) {
        roomContinueGiftsManager.showGift(giftModel, false);
        if (!giftInfoList.isEmpty()) {//队列中还有信息
            queryContinueMsg(giftModel);
        }
    }

    /**
     * 查看队列中是否有同用户的连赠礼物，若存在则显示
     */
    private void queryContinueMsg(GiftModel giftModel) {
        for (int i = 0; i < giftInfoList.size(); i++) {
            GiftModel receivedGiftModel = giftInfoList.get(i);
            // A match needs the same from_uid and combo 1 on both the shown gift and the queued
            // gift; only the first match is taken.
            if (receivedGiftModel.getFrom_uid() == giftModel.getFrom_uid()
                    && receivedGiftModel.getCombo() == 1
                    && giftModel.getCombo() == 1) {//发现用户同礼物在队 列中附带相同title和通道
                GiftModel giftModel1 = giftInfoList.remove(i);
                showContinueGiftInfo(giftModel1);
                break;
            }
        }
    }

    /**
     * 显示奢华礼物（首冲和价值）
     */
    private void startLuxuryGift() {
        if (!luxuryList.isEmpty()) {
            // At most one gift is shown per call, and only while the luxury view exists, has a
            // context and is not VISIBLE; otherwise the head waits for the one-second retry.
            if (roomLuxuryGiftView != null && roomLuxuryGiftView.getContext() != null && roomLuxuryGiftView.getVisibility() != View.VISIBLE) {
                GiftModel giftModel = luxuryList.poll();//显示
                roomLuxuryGiftView.showGift(giftModel, false);
            }
        }

        if (!luxuryList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_LUXURY_GIFT)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_LUXURY_GIFT, TIME_QUERY_LUXURY_SPACE);
        }
    }

    /**
     * 开始本地礼物树得奖奖励
     */
    private void startLocalAwardEffect() {
        // This queue does not check the view's visibility. One award is polled per call while the
        // view has a context, and leftovers are retried every 50 ms, so 4 queued awards are handed
        // over in about 150 ms.
        if (!localAwardList.isEmpty()) {
            if (localRoomCommonAwardView1 != null && localRoomCommonAwardView1.getContext() != null) {
                GiftModel awardModel = localAwardList.poll();//显示
                localRoomCommonAwardView1.showAwardInfo(awardModel);
            }
        }

        if (!localAwardList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_AWARD_INFO_LOCAL)) {
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO_LOCAL, TIME_QUERY_AWARD_SPACE_LOCAL);
        }
    }

    /**
     * 开始泡泡提示
     */
    private void startAwardEffect() {
        if (!awardList.isEmpty()) {
            // The head award goes to the first of the two bubble views that is not VISIBLE; if
            // both are visible, it waits a second and tries again.
            if (roomCommonAwardView1 != null && roomCommonAwardView1.getContext() != null && roomCommonAwardView1.getVisibility() != View.VISIBLE) {
                GiftModel awardModel = awardList.poll();//显示
                roomCommonAwardView1.showAwardInfo(awardModel);
            } else if (roomCommonAwardView2 != null && roomCommonAwardView2.getContext() != null && roomCommonAwardView2.getVisibility() != View.VISIBLE) {
                GiftModel awardModel = awardList.poll();//显示
                roomCommonAwardView2.showAwardInfo(awardModel);
            }
        }

        if (!awardList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_AWARD_INFO)) {//队列中仍有奖励信息
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_AWARD_INFO, TIME_QUERY_AWARD_SPACE);//从延时重新查询是否有空泡泡提示，否则一直等待
        }
    }

    /**
     * Both picker views may be set, and each one that is receives the award.
     */
    private void startMyAwardEffect(GiftModel giftModel) {
        if (giftPickerView != null) {
            giftPickerView.showMyAwardInfo(giftModel);
        }

        if (avChatGiftPickerView != null) {
            avChatGiftPickerView.showMyAwardInfo(giftModel);
        }
    }


    /**
     * 开始全屏礼物特效
     */
    private void startGiftEffect() {
        if (!effectList.isEmpty()) {
            // An entry is polled only when the helper reports isCanShow. An entry with no effect
            // and luxury other than 1 would be polled but not played.
            if (giftEffectHelper != null && giftEffectHelper.isCanShow()) {
                GiftModel giftModel = effectList.poll();//显示
                if (giftModel != null && (giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() ||  giftModel.getLuxury() == 1)) {
                    giftEffectHelper.start(giftModel.getGift_id());
                }
            }
        }

        if (!effectList.isEmpty() && !handler.hasMessages(MESSAGE_WHAT_START_GIFT_EFFECT)) {//队列中仍有特效信息
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_GIFT_EFFECT, TIME_QUERY_GIFT_EFFECT);//延时重新查询是否可以播放特效，否则一直等待
        }
    }

    /**
     * An effect gift of the user's own plays its first unit at once, without checking isCanShow.
     * It then puts number minus 1 copies at the head of effectList, ahead of other users' effects;
     * number 5 plays 1 now and queues 4. Own gifts without an effect skip the queues and go
     * straight to the combo or luxury view, and then all three queues are tried.
     */
    public void startMyGiftInfo(GiftModel giftModel) {
        if (giftModel != null) {
            if (giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() || giftModel.getLuxury() == 1) {
                for (int i = 0; i < giftModel.getNumber() - 1; i++) {
                    effectList.add(0, giftModel);
                }
                startMyGiftEffect(giftModel.getGift_id());
            } else {
                if (giftModel.getCombo() == 1) {
                    startMyContinueGiftInfo(giftModel);
                } else {
                    startMyLuxuryGiftInfo(giftModel);
                }
            }
        }

        startContinueGift();
        startLuxuryGift();
        startGiftEffect();
    }

    public void startAllMicGift(GiftModel receivedGiftModel) {
    }

    private void startMyContinueGiftInfo(GiftModel giftModel) {
        if (roomContinueGiftsManager != null) {
            // Own gifts pass true as the second showGift argument, and received gifts pass false.
            roomContinueGiftsManager.showGift(giftModel, true);
        }
    }

    private void startMyLuxuryGiftInfo(GiftModel giftModel) {
        if (roomLuxuryGiftView != null) {
            roomLuxuryGiftView.showGift(giftModel, true);
        }
    }

    private void startMyGiftEffect(int giftId) {
        if (giftEffectHelper != null) {
            giftEffectHelper.start(giftId);
        }
    }

    private boolean isAnchor() {
        return RoomController.getInstance().isAnchor();
    }


}
