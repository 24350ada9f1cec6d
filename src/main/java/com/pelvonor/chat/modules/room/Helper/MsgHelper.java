/*
 * Routes room signalling messages to the widgets of whichever room screen is open: a live (video)
 * room or a voice room. Each method looks up the current BaseRoomHelper, presenter and fragment
 * again from the RoomController singleton. It then checks which presenter type is active and
 * passes the payload to that room's widget only once the matching fragment reports its activity
 * created. Messages that arrive before the screen is ready, or after it is gone, are dropped
 * rather than queued. Some handlers first write the change into the shared RoomStateInfo held by
 * RoomManager, so that state stays current even when the UI update is skipped.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.model.RoomRankTop;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Wish;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKInfoEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKRefuseEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.RoomInfo;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.RoomAnchorInviteUserWheatView;
import com.pelvonor.chat.modules.room.widgets.RoomUserWheatView;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理房间信令消息
 */
public class MsgHelper {
    /**
     * Log tag; the only log call in this class is in handlePKInfoMsg.
     */
    private final static String TAG = MsgHelper.class.getSimpleName();
    /**
     * Held for callers through the accessors below. The refresh methods in this class do not use
     * it; they reach the message list through the presenter's widgets helper.
     */
    private ChatRoomMsgListPanel messageListPanel;

    public ChatRoomMsgListPanel getMessageListPanel() {
        return messageListPanel;
    }

    public void setMessageListPanel(ChatRoomMsgListPanel messageListPanel) {
        this.messageListPanel = messageListPanel;
    }

    /**
     * Returns the active room presenter, or null when no BaseRoomHelper is registered. The lookup
     * runs again on every call, so several calls inside one method each see whatever the
     * controller holds at that moment.
     */
    private ARoomPresenter getARoomPresenter() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getARoomPresenter();
        }
        return null;
    }

    /**
     * Returns the live room fragment from the current base helper, or null when there is no base
     * helper.
     */
    private LiveRoomFragment getLiveRoomFragment() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment();
        }
        return null;
    }

    /**
     * Returns the voice room fragment from the current base helper, or null when there is no base
     * helper.
     */
    private VoiceRoomFragment getVoiceRoomFragment() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment();
        }
        return null;
    }

    /**
     * 消息列表 刷新消息
     *
     * @param msgType
     * @param data
     * @param extra
     */
    public void refreshMessage(String msgType, String data, String extra) {
        // Gating pattern used by most methods here. Check the presenter type first, then require
        // the matching fragment to exist and report its activity created. Only then touch its
        // widgets. If any check fails, the message is dropped without notice.
        if (getARoomPresenter() != null) {
            //直播间
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    // The message list is reached through the widgets helper without a cast, so
                    // this call has the same form in both branches; the branches differ only in
                    // which fragment must be ready.
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(msgType, data, extra);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                //语音房
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(msgType, data, extra);
                }
            }
        }

    }

    /**
     * 消息列表 刷新语音消息
     *
     * @param msgType
     * @param data
     * @param extra
     */
    public void refreshVoiceMessage(String msgType, String data, String extra) {
        // Same steps as refreshMessage. It ends in the same refreshMessage call on the room
        // message list, with the same three arguments passed through unchanged.
        if (getARoomPresenter() != null) {
            //直播间
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(msgType, data, extra);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                //语音房
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    getARoomPresenter().getWidgetsHelper().getRoomMessageList().refreshMessage(msgType, data, extra);
                }
            }
        }
    }

    /**
     * 直播间 点赞
     *
     * @param thumb
     */
    public void refreshThumbUp(int thumb) {
        // Likes are handled for live rooms only; in a voice room the count is discarded. The cast
        // to WidgetsHelper below relies on the LiveRoomPresenter check made first.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).refreshThumbUp(thumb);
                }

            }
        }
    }

    /**
     * 刷新用户 列表
     *
     * @param online_count
     * @param data
     */
    public void refreshUserList(int online_count, String data) {
        // Live room: the count and the user data both go to RoomUserList. Voice room: only the
        // count is used, turned into text for the seat view (42 becomes "42"), and data is not
        // passed on.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshUserList(online_count, data);
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView().setOnlineCount(String.valueOf(online_count));
                }
            }
        }
    }

    /**
     * 刷新彩蛋进度
     */
    public void refreshEggProgress(String data) {
        // A payload that fails to parse throws JSONException, which is caught and printed, so the
        // egg progress shown stays as it was.
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 when "egg_percent" is missing or not numeric, so such a payload
            // resets the progress to 0 rather than failing.
            int egg_percent = jsonObject.optInt("egg_percent");
            if (getARoomPresenter() != null) {
                if (getARoomPresenter() instanceof LiveRoomPresenter) {
                    // The gift picker belongs to the RoomGiftsManager singleton, not to the room's
                    // widgets helper, so it is null-checked on its own. Both branches make the
                    // same call; they differ only in which fragment must be ready.
                    if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated() && RoomGiftsManager.getInstance().getGiftPickerView() != null) {
                        RoomGiftsManager.getInstance().getGiftPickerView().updateEggProgress(egg_percent);
                    }
                } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                    if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated() && RoomGiftsManager.getInstance().getGiftPickerView() != null) {
                        RoomGiftsManager.getInstance().getGiftPickerView().updateEggProgress(egg_percent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新 麦位列表
     *
     * @param data
     */
    public void refreshMicList(String data) {
        // In both room kinds the mic list update is handed to BaseRoomHelper. The presenter type
        // only decides which fragment must be ready first.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    // The base helper is looked up again here, so it is null-checked again before
                    // use.
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().refreshMicList(data);
                    }
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().refreshMicList(data);
                    }
                }

            }
        }
    }

    /**
     * 被邀请上麦
     *
     * @param micPosition
     */
    public void beInvitedMic(int micPosition) {
        // Same gating as refreshMicList. The mic position is passed unchanged to
        // BaseRoomHelper.beInvitedMic.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().beInvitedMic(micPosition);
                    }
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().beInvitedMic(micPosition);
                    }
                }
            }
        }
    }

    /**
     * 用戶上麥
     *
     * @param micPosition
     */
    public void upUserMic(int micPosition) {
        // Same gating as refreshMicList. The mic position is passed unchanged to
        // BaseRoomHelper.upUserMic.
        if (getARoomPresenter() != null) {
            if (getARoomPresenter() instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().upUserMic(micPosition);
                    }
                }
            } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().upUserMic(micPosition);
                    }
                }
            }
        }
    }

    /**
     * 刷新排行榜
     */
    public void updateRoomRankTop(final String data) {
        // Every failure inside this block is caught and printed, so a bad rank payload leaves the
        // fans rank as it was.
        try {
            if (RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper() != null) {
                if (RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null) {
                    // Only the live room widgets helper is a WidgetsHelper with a user list
                    // holding a fans rank. This instanceof check, together with the live fragment
                    // check, limits the update to live rooms.
                    if (RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() instanceof WidgetsHelper) {
                        if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                            // Parsing is done only after the screen checks pass. If it yields
                            // null, the next line throws, and the catch below absorbs it.
                            RoomRankTop roomRankTop = JSON.parseObject(data, RoomRankTop.class);
                            ((WidgetsHelper) RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper()).getRoomUserList().setFansRank(roomRankTop.getList());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启排队上麦
     *
     * @param data
     */
    public void openQueue(String data) {
        // The state write comes first and does not depend on the UI checks. RoomStateInfo
        // therefore reads queue 1 even when the voice screen is not ready yet. closeQueue writes 0
        // for the closed state.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(1);
            }
        }

        // The UI update walks base helper, voice presenter, widgets helper and seat view,
        // null-checking each step. It then requires the voice fragment to be created. Live rooms
        // have no such seat view and take only the state write above.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                            voiceRoomSeatView.openQueue();
                        }
                    }
                }
            }
        }
    }

    /**
     * 关闭排队上麦
     *
     * @param data
     */
    public void closeQueue(String data) {
        // Mirror of openQueue: the shared state gets queue 0 whether or not the seat view can be
        // updated.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setQueue(0);
            }
        }

        // Same null-checked chain as openQueue, ending in the seat view's closeQueue.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                if (voiceWidgetsHelper != null) {
                    VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                            voiceRoomSeatView.closeQueue();
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改房间信息
     *
     * @param data
     */
    public void updateRoomInfo(String data) {
        // The payload carries a single key and value. Nothing happens unless RoomManager and
        // RoomStateInfo exist and both key and value are non-null. Keys not listed fall to default
        // and are ignored. For example, key "room_title" with a value stores the title in state
        // and then asks the seat view to redraw its title.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                // Parsing happens only once shared state exists, so without a RoomManager the
                // payload is not even read.
                RoomInfo info = JSON.parseObject(data, RoomInfo.class);
                if (info != null && info.getKey() != null && info.getValue() != null) {
                    switch (info.getKey()) {
                        case "room_title":
                            // The title is stored in shared state even when the voice seat view is
                            // not ready to be redrawn.
                            roomStateInfo.setRoom_title(info.getValue());
                            // Each case repeats the same null-checked chain down to the voice seat
                            // view, with its own variable name, because all cases share one switch
                            // scope.
                            BaseRoomHelper baseRoomHelper0 = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper0 != null) {
                                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper0.getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                        if (voiceRoomSeatView != null) {
                                            if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                                voiceRoomSeatView.setTitle();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "room_notice":
                            // The notice is stored in shared state before, and apart from, the
                            // seat view refresh.
                            roomStateInfo.setRoom_notice(info.getValue());
                            BaseRoomHelper baseRoomHelper1 = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper1 != null) {
                                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper1.getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                        if (voiceRoomSeatView != null) {
                                            if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                                voiceRoomSeatView.setNotice();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Both keys share one branch. "room_pwd" sets the lock flag to "1" and
                        // "remove_room_pwd" sets it to "0". The value itself is not stored here,
                        // but it must still be non-null to pass the check above.
                        case "room_pwd":
                        case "remove_room_pwd":
                            if (info.getKey().equals("room_pwd")) {
                                roomStateInfo.setRoom_lock("1");
                            } else {
                                roomStateInfo.setRoom_lock("0");
                            }
                            // The seat view's updateLockState takes no argument, so the new flag
                            // reaches it only through what it reads itself.
                            BaseRoomHelper baseRoomHelper2 = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper2 != null) {
                                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper2.getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                        if (voiceRoomSeatView != null) {
                                            if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                                voiceRoomSeatView.updateLockState();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // The background value is stored first, and the image load below reads it
                        // back from roomStateInfo. That read therefore gets the value just set.
                        case "room_background":
                            roomStateInfo.setRoom_background(info.getValue());
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper != null) {
                                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper.getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                    if (voiceWidgetsHelper != null) {
                                        if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                            ImageView ivVoiceRoomBg = voiceWidgetsHelper.getIvVoiceRoomBg();
                                            if (ivVoiceRoomBg != null) {
                                                // The image is loaded only while the base helper
                                                // still has an Activity. R.color.black is passed as
                                                // the fourth argument to OtherUtils.displayImage.
                                                if (baseRoomHelper.getActivity() != null) {
                                                    OtherUtils.displayImage(baseRoomHelper.getActivity(), roomStateInfo.getRoom_background(), ivVoiceRoomBg, R.color.black);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Tags are not written to RoomStateInfo. They go straight to the seat
                        // view, so a tags update that arrives while the voice fragment is not
                        // ready is lost.
                        case "tags":
                            BaseRoomHelper baseRoomHelper4 = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper4 != null) {
                                VoiceRoomPresenter voiceRoomPresenter = baseRoomHelper4.getVoiceRoomPresenter();
                                if (voiceRoomPresenter != null) {
                                    if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                        VoiceWidgetsHelper voiceWidgetsHelper = voiceRoomPresenter.getWidgetsHelper();
                                        if (voiceWidgetsHelper != null) {
                                            VoiceRoomSeatView voiceRoomSeatView = voiceWidgetsHelper.getVoiceRoomSeatView();
                                            if (voiceRoomSeatView != null) {
                                                voiceRoomSeatView.setRoomTag(info.getValue());
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 刷新 motion 数据
     *
     * @param type    类型
     * @param data    数据
     * @param message 消息
     */
    public void refreshMotion(String type, String data, String message) {
        //直播间
        if (!RoomController.getInstance().isVoice()) {
            // Live room path. The motion entity is built from data before the screen check, so
            // that the creator of the motion can be read from it.
            RoomMotionEntity roomMotionEntity = new RoomMotionEntity(CommonChatEntity.UIType.VIDEO, data, message);
            String created_by = roomMotionEntity.getCreated_by();
            if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                // The creator is compared with the room id, ignoring case. A match means the
                // motion comes from the anchor and goes to the user list. Otherwise it goes to the
                // mic list, keyed by created_by. For example, room id "ab12" and created_by "AB12"
                // take the anchor path.
                if (created_by.equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
                    //创建者为主播
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setMotion(type, data, message);
                } else {
                    // created_by is passed on so the mic list can tell which of its seats the
                    // motion belongs to.
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().setMotion(created_by, type, data, message);
                }
            }
        } else {
            //语音房
            if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                // Voice room path. Everything goes to the seat view with no creator split, and the
                // chain below the fragment check is not null-checked.
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMotion(type, data, message);
            }
        }
    }

    /**
     * 校验 心愿变更信息
     *
     * @param type
     * @param data
     */
    public void handleWishChangedMsg(String type, String data) {
        // The wish is parsed before the base helper check and passed on as JSONUtil returned it.
        Wish wish = JSONUtil.fromJSON(data, Wish.class);
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.onWishChanged(wish);
        }
    }

    /**
     * 校验 心愿值 变化
     *
     * @param type
     * @param data
     */
    public void handleWishProgressChangedMsg(String type, String data) {
        // Same flow as handleWishChangedMsg, but ends in onWishProgressChanged.
        Wish wish = JSONUtil.fromJSON(data, Wish.class);
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.onWishProgressChanged(wish);
        }
    }

    /**
     * 校验用户财富等级提升信息
     *
     * @param data
     */
    public void handleUserWealthLevelUpMessage(String data) {
        // Nothing is parsed when no base helper exists.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // If "user" is missing, optJSONObject returns null and the next line throws. The
                // catch below absorbs this, and nothing is forwarded.
                JSONObject userInfo = jsonObject.optJSONObject("user");
                // optString returns "" for any missing field, so absent values reach the base
                // helper as empty strings, not null.
                final String uid = userInfo.optString("id");
                final String avatar = userInfo.optString("avatar");
                final String nickname = userInfo.optString("nickname");
                final String wealthLevel = userInfo.optString("wealth_level");
                final String isInRoom = userInfo.optString("in_room");
                String showType = userInfo.optString("show_type");
                // show_type "1" limits the message to the user it concerns: it returns unless uid
                // equals the local user id as a string. Example: show_type "1" and uid "57" are
                // forwarded when the local id is 57 and dropped when it is 80. Any other show_type
                // is forwarded to everyone.
                if (TextUtils.equals("1", showType) && !TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    return;
                }
                // All values, in_room included, are passed on as strings.
                baseRoomHelper.handleUserWealthLevelUpMessage(uid, avatar, nickname, wealthLevel, isInRoom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验 房间信息改变
     *
     * @param data
     */
    public void handleRoomUpdateMessage(String data) {
        // Both parse errors and failures in the widget calls are caught and printed below.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                RoomUpdate roomUpdate = JSON.parseObject(data, RoomUpdate.class);
                if (roomUpdate != null) {
                    // 房间仪式感改变
                    if (TextUtils.equals("1", roomUpdate.getRoom_skill())) {
                        // The room skill change is handled before the room type checks and without
                        // any fragment check, so it reaches the base helper in both room kinds.
                        baseRoomHelper.handleRoomSkillMessage();
                    }
                    //直播间
                    if (getARoomPresenter() instanceof LiveRoomPresenter) {
                        // In a live room the two updates are independent, and one message can
                        // trigger both. A non-null free_talk_closed goes to the mic list.
                        // room_show_club and club_data, both non-null, go to the user list.
                        if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                            //个人麦位
                            if (roomUpdate.getFree_talk_closed() != null) {
                                ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomMicList().roomUpdate(roomUpdate);
                            }
                            //工会麦位
                            if (roomUpdate.getRoom_show_club() != null) {
                                // club_data must be present as well as room_show_club. A message
                                // with only the flag does not reach the user list.
                                if (roomUpdate.getClub_data() != null) {
                                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().roomUpdate(roomUpdate);
                                }
                            }
                        }
                    } else if (getARoomPresenter() instanceof VoiceRoomPresenter) {
                        // 语音直播间
                        //工会麦位
                        if (roomUpdate.getRoom_show_club() != null) {
                            // The voice room takes only the club update; free_talk_closed is not
                            // looked at. Here the fragment check comes after the payload checks.
                            if (roomUpdate.getClub_data() != null) {
                                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                                    ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView().roomUpdate(roomUpdate);
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 刷新点亮工会消息
     *
     * @param club_notice
     * @param apply_join_club_data
     * @param user_club_data
     */
    public void refreshReviewClubNotice(String club_notice, String apply_join_club_data, String user_club_data) {
        // The presenter is kept in a local variable for the type checks, but the casts below call
        // getARoomPresenter again.
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                // Live rooms send the three club strings to RoomUserList, and voice rooms send
                // them to the seat view. Either way the values pass through unchanged.
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshReviewClub(club_notice, apply_join_club_data, user_club_data);
                }
            } else if (aRoomPresenter instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView().refreshReviewClub(club_notice, apply_join_club_data, user_club_data);
                }
            }
        }
    }


    /**
     * 刷新申请加入工会消息
     *
     * @param club_data
     */
    public void refreshJoinClubNotice(String club_data) {
        // Same dispatch as refreshReviewClubNotice, with the single club_data string.
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList().refreshJoinClubNotice(club_data);
                }
            } else if (aRoomPresenter instanceof VoiceRoomPresenter) {
                if (getVoiceRoomFragment() != null && getVoiceRoomFragment().getOnActivityCreated()) {
                    ((VoiceWidgetsHelper) getARoomPresenter().getWidgetsHelper()).getVoiceRoomSeatView().refreshJoinClubNotice(club_data);
                }
            }
        }
    }

    /**
     * 处理主播等级提升消息
     *
     * @param data
     */
    public void handleGradeMessage(String data) {
        // Acts only when data_type is "live" and RoomController reports the current user as
        // anchor. Any other data_type, or a non-anchor user, ignores the message.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String data_type = jsonObject.optString("data_type");
                if (TextUtils.equals(data_type, "live") && RoomController.getInstance().isAnchor()) {
                    String content = jsonObject.optString("content");
                    // The toast is shown only for non-empty content. The base helper is notified
                    // either way.
                    if (!TextUtils.isEmpty(content)) {
                        ToastUtils.getInstance().showToast(content);
                    }
                    baseRoomHelper.handleGradeMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 邀请用户上麦
     * @param data
     */
    public void handleAnchorInviteWheat(String data) {
        // A null payload is dropped before any lookup. Voice rooms ignore this message, because
        // only the live branch exists.
        if(data == null)
            return;
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    RoomAnchorInviteUserWheatView roomAnchorInviteUserWheat = ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomAnchorInviteUserWheat();
                    if(roomAnchorInviteUserWheat!=null){
                        // The invite view is made visible before its content is filled by show.
                        roomAnchorInviteUserWheat.setVisibility(View.VISIBLE);
                        roomAnchorInviteUserWheat.show(data);
                    }
                }
            }
        }
    }
    /**
     * 用户上麦请求
     * @param data
     */
    public void handleUserWheat(String data) {
        // Same as handleAnchorInviteWheat, but the request view is shown only when RoomController
        // reports no floating mode (isNeedFloat is false).
        if(data == null)
            return;
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    if (RoomController.getInstance() != null && !RoomController.getInstance().isNeedFloat()){
                        RoomUserWheatView roomUserWheat = ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserWheat();
                        if (roomUserWheat != null) {
                            roomUserWheat.setVisibility(View.VISIBLE);
                            roomUserWheat.show(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike its neighbours, this path has no fragment check. It requires a live presenter, an
     * existing RoomStateInfo, no floating mode and a base helper before passing data to
     * showAnchChuoDialog.
     */
    public void handleAnchorPoke(String data) {
        if(data == null)
            return;
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null){
                    RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                    if (roomStateInfo != null && RoomController.getInstance() != null && !RoomController.getInstance().isNeedFloat()
                            && RoomController.getInstance().getBaseRoomHelper() != null) {
                        RoomController.getInstance().getBaseRoomHelper().showAnchChuoDialog(data);
                    }
                }
            }
        }
    }

    /**
     * 处理 PK 请求消息
     *
     * @param data
     */
    public void handleInvitePk(String data) {
        // PK invites are handled only in a live room whose fragment is ready. The raw data goes to
        // RoomUserList.
        if(data == null)
            return;
        ARoomPresenter aRoomPresenter = getARoomPresenter();
        if (aRoomPresenter != null) {
            if (aRoomPresenter instanceof LiveRoomPresenter) {
                if (getLiveRoomFragment() != null && getLiveRoomFragment().getOnActivityCreated()) {
                    RoomUserList roomUserList = ((WidgetsHelper) getARoomPresenter().getWidgetsHelper()).getRoomUserList();
                    if(roomUserList!=null){
                        roomUserList.handleInvitePk(data);
                    }
                }
            }
        }
    }

    /**
     * 处理 PK 消息
     *
     * @param msgType
     * @param data
     * @param message
     */
    public void handlePKMsg(String msgType, String data, String message) {
        // The UI type follows RoomController.isVoice: AUDIO for voice rooms, VIDEO otherwise. Only
        // PK_APPLY and PK_REFUSE are acted on; other PK types and a null entity are ignored. The
        // casts rely on the factory building the matching entity class for each key.
        ChatEntity chatEntity = ChatEntityFactory.createChatEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, msgType, data, message);
        if (chatEntity != null) {
            // Keys are compared ignoring case, and msgType must not be null because
            // equalsIgnoreCase is called on it.
            if (msgType.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {
                pkApply((PKApplyEntity) chatEntity);
            } else if (msgType.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {
                pkRefuse((PKRefuseEntity) chatEntity);
            }
        }
    }

    /**
     * PK 邀请
     *
     * @param pkApplyEntity
     */
    private void pkApply(PKApplyEntity pkApplyEntity) {
        // The answer dialog is shown only when a PK helper exists; without one the invite is
        // dropped.
        if (pkApplyEntity == null)
            return;
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.getPkRoomHelper() != null) {
                baseRoomHelper.getPkRoomHelper().showAnswerPKDialog(pkApplyEntity);
            }
        }
    }

    /**
     * 拒绝 PK邀请
     *
     * @param pkRefuseEntity
     */
    private void pkRefuse(PKRefuseEntity pkRefuseEntity) {
        // The uid comes from the entity's from_user and is handed to the PK helper's pkRefuse.
        String uid = pkRefuseEntity.getFrom_user().getUid();
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.getPkRoomHelper() != null) {
                baseRoomHelper.getPkRoomHelper().pkRefuse(uid);
            }
        }

    }

    /**
     * 处理 PK 信息
     *
     * @param msgType
     * @param data
     */
    public void handlePKInfoMsg(String msgType, String data, long msgCreateTime) {
        Log.d(TAG, "--handlePKInfoMsg--data:" + data);
        // The entity is built with the same room-type rule as handlePKMsg, and the PK info is
        // taken from it.
        PKInfoEntity pkInfoEntity = new PKInfoEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, msgType, data);
        PKInfo pkInfo = pkInfoEntity.getPkInfo();
        // The message creation time is stored on the PK info as a decimal string, so 1234 becomes
        // "1234".
        pkInfo.setPk_msg_created_time(String.valueOf(msgCreateTime));
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        // Only the live fragment is checked, so PK info is handled only while a live room screen
        // is ready.
        if (baseRoomHelper != null && baseRoomHelper.getLiveRoomFragment() != null && baseRoomHelper.getLiveRoomFragment().getOnActivityCreated()) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (pkRoomHelper != null && roomManager != null) {
                // PK info is forwarded when its room id is "0" or equals the current room id.
                // Example: in room "88", info for "88" or "0" is passed on, and info for "91" is
                // dropped.
                if (TextUtils.equals(pkInfo.getRoomid(), "0") || TextUtils.equals(pkInfo.getRoomid(), roomManager.getRoomId())) {
                    //回调 pkInfo 到直播间
                    pkRoomHelper.pkInfo(pkInfo);
                }
            }
        }

    }
}
