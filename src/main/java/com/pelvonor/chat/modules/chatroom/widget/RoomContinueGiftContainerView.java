/*
 * Routes gift events to three continue-gift slots found in the layout as gift_one, gift_two and
 * gift_three, always searched in that order. The constructor creates a RoomContinueGiftsManager
 * and registers this view as its listener, so the manager calls showGift and the space queries.
 * showGift first looks for a visible slot already showing the same sender and extends it.
 * Otherwise it fills the first slot that is not visible; when none is free, the user's own gift
 * takes over a slot. Visibility of each slot is the only record of whether it is busy.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.modules.chatroom.helper.RoomContinueGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.quavovia.huadeng.R;

public class RoomContinueGiftContainerView extends CustomBaseViewLinear implements RoomContinueGiftsManager.ContinueGiftListener {
    private RoomContinueGiftView roomContinueGiftView;
    private RoomContinueGiftView roomContinueGiftView1;
    private RoomContinueGiftView roomContinueGiftView2;

    private RoomContinueGiftsManager roomContinueGiftsManager;
    private int mRoomType;

    public RoomContinueGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The manager is created per container and exposed through getRoomGiftsManager.
        roomContinueGiftsManager = RoomContinueGiftsManager.newInstance();
        roomContinueGiftsManager.setContinueGiftListener(this);

    }

    /**
     * Slots are null until initView has run, so a presenter passed earlier reaches no slot.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        if (roomContinueGiftView != null)
            roomContinueGiftView.setRoomPresenter(roomPresenter);
        if (roomContinueGiftView1 != null)
            roomContinueGiftView1.setRoomPresenter(roomPresenter);
        if (roomContinueGiftView2 != null)
            roomContinueGiftView2.setRoomPresenter(roomPresenter);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftContainerView);
        // Index 0 of the styleable array gives the room type, defaulting to 0; getLayoutId picks
        // its layout from this value, so it gives the right layout only after init has stored it.
        mRoomType = a.getInt(0, 0);
        a.recycle();
    }

    private RoomContinueGiftView getGiftViewBySender(GiftModel giftModel) {
        // A sender id of 0 never matches a slot, so such gifts are never merged into a running
        // display.
        if (giftModel == null || giftModel.getFrom_uid() == 0) return null;

        if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() == VISIBLE && roomContinueGiftView.isSelft(giftModel)) {
            return roomContinueGiftView;
        }

        if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() == VISIBLE && roomContinueGiftView1.isSelft(giftModel)) {
            return roomContinueGiftView1;
        }


        if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == VISIBLE && roomContinueGiftView2.isSelft(giftModel)) {
            return roomContinueGiftView2;
        }
        return null;
    }

    // 获取没有在展示的礼物空间
    private RoomContinueGiftView getNotShowingGiftView() {
        if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() != VISIBLE) {
            return roomContinueGiftView;
        }
        if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() != VISIBLE) {
            return roomContinueGiftView1;
        }
        if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() != VISIBLE) {
            return roomContinueGiftView2;
        }
        return null;
    }

    @Override
    protected void initView() {
        roomContinueGiftView = (RoomContinueGiftView) findViewById(R.id.gift_one);
        roomContinueGiftView1 = (RoomContinueGiftView) findViewById(R.id.gift_two);
        roomContinueGiftView2 = (RoomContinueGiftView) findViewById(R.id.gift_three);
    }

    private boolean isCleanMode() {
        if (RoomController.getInstance().getRoomManager() != null)
            return RoomController.getInstance().getRoomManager().isCleanMode();
        else
            return false;
    }

    @Override
    public void showGift(GiftModel gift, boolean isSelftSend) {
        if (gift == null)
            return;

        // In clean mode only the user's own gifts are shown; all others are dropped here.
        if (isCleanMode() && !isSelftSend)
            return;

        // 找到展示的连送礼物
        RoomContinueGiftView roomContinueGiftViewBySender = getGiftViewBySender(gift);

        if (roomContinueGiftViewBySender != null) {

            if (roomContinueGiftViewBySender.getGiftModel() != null) {
                // Drops gifts older than the one on screen. Example: shown gift created_at 100, id
                // 7; an incoming gift at 100 with id 5, or at 99, is ignored, while one at 100
                // with id 8, or at 101, calls onceMore.
                if (gift.getCreated_at() == roomContinueGiftViewBySender.getGiftModel().getCreated_at() && gift.getId() < roomContinueGiftViewBySender.getGiftModel().getId()) {
                    return;
                } else if (gift.getCreated_at() < roomContinueGiftViewBySender.getGiftModel().getCreated_at()) {
                    return;
                }
            }

            roomContinueGiftViewBySender.onceMore(gift);
            return;
        }

        // 连送礼物显示器
        RoomContinueGiftView roomContinueGiftViewVoid = getNotShowingGiftView();

        // 没有展示空间时，自己送的礼物强行插入
        if (roomContinueGiftViewVoid == null) {
            // With every slot busy, a gift from someone else is dropped, while the user's own gift
            // resets the slot chosen by getMyGiftSpace and starts there.
            if (isSelftSend) {
                RoomContinueGiftView roomContinueGiftViewAn = getMyGiftSpace();
                roomContinueGiftViewAn.reset();
                roomContinueGiftViewAn.start(gift);
            }

            return;
        }

        // Only type 0 gifts use a free slot: combo 1 starts a continuing display, any other combo
        // shows once; other types are ignored.
        if (gift.getType() == 0) {
            if (gift.getCombo() == 1) {
                // 连送礼物
                roomContinueGiftViewVoid.start(gift);
            } else {
                // 一次性礼物
                roomContinueGiftViewVoid.showForOnce(gift);
            }
        }
    }

    // 自己的礼物空间
    private RoomContinueGiftView getMyGiftSpace() {
        // Prefers the first slot that holds no gift or a gift whose type is not 0; if all three
        // hold type 0 gifts, the first slot is replaced.
        if (roomContinueGiftView != null && (roomContinueGiftView.getGiftModel() == null || roomContinueGiftView.getGiftModel().getType() != 0)) {
            return roomContinueGiftView;
        }
        if (roomContinueGiftView1 != null && (roomContinueGiftView1.getGiftModel() == null || roomContinueGiftView1.getGiftModel().getType() != 0)) {
            return roomContinueGiftView1;
        }
        if (roomContinueGiftView2 != null && (roomContinueGiftView2.getGiftModel() == null || roomContinueGiftView2.getGiftModel().getType() != 0)) {
            return roomContinueGiftView2;
        }
        return roomContinueGiftView;
    }

    /**
     * True when any slot is free, or when the sender already has a visible slot this gift could
     * extend.
     */
    public boolean hasVoidSpace(GiftModel giftModel) {
        if (giftModel == null) return false;

        if (hasVoidSpace()) {
            return true;
        } else {
            return getGiftViewBySender(giftModel) != null;
        }
    }

    @Override
    public boolean hasAnSpace(GiftModel giftModel) {
        if (giftModel == null) return false;

        // True only when the sender already has a visible slot; free slots do not count.
        return getGiftViewBySender(giftModel) != null;
    }

    public boolean isPlaying() {
        if (roomContinueGiftView != null && roomContinueGiftView.getVisibility() == VISIBLE) {
            return true;
        } else if (roomContinueGiftView1 != null && roomContinueGiftView1.getVisibility() == VISIBLE) {
            return true;
        } else if (roomContinueGiftView2 != null && roomContinueGiftView2.getVisibility() == VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasVoidSpace() {
        // The empty branches skip a slot that is missing or visible; the first slot that exists
        // and is not visible gives true.
        if (roomContinueGiftView == null || roomContinueGiftView.getVisibility() == VISIBLE) {
        } else
            return true;

        if (roomContinueGiftView1 == null || roomContinueGiftView1.getVisibility() == VISIBLE) {
        } else
            return true;

        if (roomContinueGiftView2 == null || roomContinueGiftView2.getVisibility() == VISIBLE) {
        } else
            return true;

        return false;
    }

    @Override
    public void reset() {
        // Resets each existing slot through stopAll.
        stopAll();
    }

    public void stopAll() {
        if (roomContinueGiftView != null)
            roomContinueGiftView.reset();

        if (roomContinueGiftView1 != null)
            roomContinueGiftView1.reset();

        if (roomContinueGiftView2 != null)
            roomContinueGiftView2.reset();
    }

    @Override
    protected int getLayoutId() {
        // Room type 0 gives the room layout, 1 the voice room layout and 3 the chat layout; 2 and
        // any other value give the dating room layout.
        if (mRoomType == 0) {
            return R.layout.room_continue_gift_container;
        } else if (mRoomType == 1) {
            return R.layout.voice_room_continue_gift_container;
        } else if (mRoomType == 3) {
            return R.layout.chat_continue_gift_container;
        } else {
            return R.layout.dating_room_continue_gift_container;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public RoomContinueGiftsManager getRoomGiftsManager() {
        return roomContinueGiftsManager;
    }

}
