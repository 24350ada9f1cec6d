/*
 * The room's chat strip. It inflates room_message_list and wires the chat, gift, mic and
 * follow-hint views in its constructor. setRoomPresenter must come before init. init makes a fresh
 * TContainer and creates the ChatRoomMsgListPanel, or rebinds the existing one to the new
 * container and presenter; it also sets the follow hint and hides the mic switch. Most other
 * methods forward to the panel or to the presenter's widgets helper and do nothing until presenter
 * and panel exist. The chat button fetches bullet prices and opens the input dialog, which gets
 * the current container each time it is shown.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

/**
 * The room's public chat area: the message list (ChatRoomMsgListPanel), the chat button that
 * opens the room's InputTextMsgDialog, the gift button that opens the gift panel, the mic switch shown while the user is on a mic, and the
 * follow hint shown until the user follows the room.
 */
public class RoomMessageList extends LinearLayout {
    /**
     * Null until setRoomPresenter; every use checks it first.
     */
    private ARoomPresenter roomPresenter;
    /**
     * Created on the first init and reused afterwards, rebound through updateMsgList instead of
     * rebuilt.
     */
    private ChatRoomMsgListPanel chatRoomMsgListPanel;
    private CheckBox micSwitch;
    private View favHint;
    /**
     * Replaced on each init; before the first init it is null, and showInputWindow then hands the
     * dialog a null container.
     */
    private TContainer container;

    public RoomMessageList(Context context) {
        this(context, null);
    }

    public RoomMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.room_message_list, this, true);
        micSwitch = findViewById(R.id.cb_room_mic);
        favHint = findViewById(R.id.tv_room_fav_hint);
        findViewById(R.id.tv_room_chat).setOnClickListener(v -> {
            // The price request is sent and the dialog opened without waiting; prices arrive later
            // and may land after the dialog is already showing.
            initBulletPrice();
            showInputWindow("", null, null);
        });
        findViewById(R.id.tv_room_gift).setOnClickListener(v -> {
            if (roomPresenter != null) {
                roomPresenter.getWidgetsHelper().toggleGiftView();
            }
        });
        micSwitch.setOnClickListener(v -> {
            if (RoomController.getInstance().getBaseRoomHelper() != null) {
                // CheckBox toggles its state before the click listener runs, so isChecked passes
                // the state after this tap.
                RoomController.getInstance().getBaseRoomHelper().toggleMic(micSwitch.isChecked());
            }
        });
        favHint.setOnClickListener(v -> {
            if (roomPresenter != null) {
                // Opens the user info popup for the current room's id.
                roomPresenter.getWidgetsHelper().showUserInfoPopWindow(RoomController.getInstance().getRoomManager().getRoomId(), null, null);
            }
        });
    }

    /** Shows the red dot while private messages wait unread. */
    public void setUnReadNum(boolean unRead) {
        // The red dot is looked up on each call rather than kept in a field.
        findViewById(R.id.linear_red_dot).setVisibility(unRead ? VISIBLE : GONE);
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public ChatRoomMsgListPanel getChatRoomMsgListPanel() {
        return chatRoomMsgListPanel;
    }

    /**
     * Binds the list to the current room; the input dialog (which the presenters create anew after
     * this) gets the same container when it is shown.
     */
    public void init() {
        if (roomPresenter == null) {
            return;
        }
        container = new TContainer(roomPresenter.getActivity());
        if (chatRoomMsgListPanel == null) {
            chatRoomMsgListPanel = new ChatRoomMsgListPanel(container, this, roomPresenter);
        } else {
            chatRoomMsgListPanel.updateMsgList(container, this, roomPresenter);
        }
        // True only when the room manager, its state info and is_fav are all present and true; any
        // missing piece counts as not followed.
        boolean fav = RoomController.getInstance().getRoomManager() != null
                && RoomController.getInstance().getRoomManager().getRoomStateInfo() != null
                && RoomController.getInstance().getRoomManager().getRoomStateInfo().is_fav();
        // For the anchor, the follow hint is always hidden.
        setFavOrFans(fav || RoomController.getInstance().isAnchor());
        // init always hides the mic switch, so a user already on a mic needs upMicChangeLayout
        // called after init.
        downMicChangeLayout();
    }

    public void initData() {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.initData();
        }
    }

    /**
     * A room message from MQTT: type key, the room it came from and its data JSON.
     */
    public void refreshMessage(String msgType, String roomId, String data) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.refreshTextListView(msgType, roomId, data);
        }
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.showLocalGiftEffect(giftChatEntity);
        }
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.showAllMicGiftEffect(giftChatEntity);
        }
    }

    public void showLocalRoomIn(RoomInEntity entity) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.showLocalRoomInEffect(entity);
        }
    }

    /**
     * Opens the input dialog; with a user id and name the text starts with "@name ".
     */
    public void showInputWindow(String userId, String userName, String content) {
        if (roomPresenter == null) {
            return;
        }
        // The dialog comes from the presenter's widgets helper on every call, so a dialog
        // recreated by the presenters is picked up here.
        InputTextMsgDialog dialog = roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        dialog.setContainer(container);
        // A null userId is passed as an empty string.
        dialog.init(userId == null ? "" : userId, userName, content);
        dialog.show();
    }

    public void hideInputWindow() {
        if (roomPresenter != null) {
            roomPresenter.getWidgetsHelper().hideInputWindow();
        }
    }

    /**
     * Loads the prices of the room bullet, the broadcast bullet and the speaker into the input
     * dialog.
     */
    public void initBulletPrice() {
        if (roomPresenter == null) {
            return;
        }
        final InputTextMsgDialog dialog = roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
        // All three price keys are requested in one call, separated by "|".
        String url = ApiUtils.getApiUserInfo("bullet_price|broadcast_bullet_price|speaker_price");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                // optInt gives 0 for any missing key. The dialog is the one captured when the
                // request was sent.
                dialog.setBulletPrice(response.optInt("bullet_price"), response.optInt("broadcast_bullet_price"), response.optInt("speaker_price"));
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public boolean onBackPressed() {
        // False when there is no panel yet, so the back press is left to the caller.
        return chatRoomMsgListPanel != null && chatRoomMsgListPanel.onBackPressed();
    }

    /**
     * Closes the input dialog; true when it was open.
     */
    public boolean hideRoomMessageView() {
        return roomPresenter != null && roomPresenter.getWidgetsHelper().hideInputWindow();
    }

    public void setFavOrFans(boolean isFav) {
        // The hint shows only while the user does not follow the room.
        favHint.setVisibility(isFav ? GONE : VISIBLE);
    }

    public void upMicChangeLayout() {
        // Only visibility changes here; setMicChecked and setMicEnabled set the switch's state
        // separately.
        micSwitch.setVisibility(VISIBLE);
    }

    public void downMicChangeLayout() {
        micSwitch.setVisibility(GONE);
    }

    public void setMicEnabled(boolean enabled) {
        micSwitch.setEnabled(enabled);
    }

    public void setMicChecked(boolean checked) {
        micSwitch.setChecked(checked);
    }

    /**
     * Like the other clean-mode calls, this does nothing before init has created the panel.
     */
    public void setCleanModeDistance(float distance) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.setCleanModeDistance(distance);
        }
    }

    public void showCleanMode(boolean show) {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.setCleanMode(show);
        }
    }

    public void resetCleanMode() {
        if (chatRoomMsgListPanel != null) {
            chatRoomMsgListPanel.resetCleanMode();
        }
    }

    public void onDestroy() {
        if (chatRoomMsgListPanel != null) {
            // The panel is told to clean up but the reference is kept.
            chatRoomMsgListPanel.onDestroy();
        }
    }
}
