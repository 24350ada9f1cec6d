package com.pelvonor.chat.modules.chatroom.module;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.FadingRecyclerView;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.AwardChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.DelayEndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.OpenEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAlertEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomTextEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserAtEntity;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveChatDiffCallback;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天室 聊天消息列表
 */

public class ChatRoomMsgListPanel {

    private FadingRecyclerView messageListView;
    private RadioGroup mVoiceRg;

    private TContainer container;
    private View rootView;
    private ChatMsgListAdapter adapter;

    /**
     * One timer thread serves both the refresh throttle and the voice tab auto-hide.
     */
    private final Timer mTimer = new Timer();

    private TimerTask mTimerTask = null;
    private TimerTask mTimerTask2 = null;

    private ArrayList<ChatEntity> mArrayListChatEntity = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntitySys = new ArrayList<>();
    private ArrayList<ChatEntity> mArrayListChatEntityTxt = new ArrayList<>();

    private ArrayList<ChatEntity> mArrayListChatEntityCleanMode = new ArrayList<>();
    //模拟一级缓存
    private ArrayList<ChatEntity> mList = new ArrayList<ChatEntity>();

    /**
     * True while the list follows new messages. It decides both auto-scroll and whether unread is
     * counted.
     */
    private boolean isBottom = true;

    private Handler uiHandler;
    private View iv_tip_at;

    private String msgTypeSelect = "all";//all sys txt

    /**
     * Held between a redraw and its timer tick. While it is set, new messages only mark
     * mBoolNeedRefresh.
     */
    private boolean mBoolRefreshLock = false;
    private boolean mBoolNeedRefresh = false;

    /**
     * Above this many rows, the "all" and "txt" lists are cut back to half.
     */
    private static final int MESSAGE_CAPACITY = 200;

    //min interval limitation to refresh the ListView (unit: ms)
    private static final int MIN_FRESH_INTERVAL = 500;
    //push delay to send one history msg (unit: ms)
    private static final int PUSH_HISTORY_INTERVAL = 1000;

    private static final int WHAT_REFRESH_LIST_VIEW = 5;

    private static final int WHAT_PUSH_ONE_HISTORY = 6;

    private boolean isCancel = false;

    private TextView textView_unread;
    private View linear_unread;
    private int unread_count;
    private ARoomPresenter roomPresenter;

    private Typeface typeface;

    public ChatRoomMsgListPanel(TContainer container, View rootView,ARoomPresenter roomPresenter) {
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        // Throws if the font asset is missing from the package.
        typeface = Typeface.createFromAsset(rootView.getContext().getAssets(), "DINCondensedBold.woff.ttf");
        init();
    }

    public void updateMsgList(TContainer container, View rootView,ARoomPresenter roomPresenter){
        this.container = container;
        this.rootView = rootView;
        this.roomPresenter = roomPresenter;
        init();
    }

    /**
     * Stops history pushing, list refresh ticks and the voice tab auto-hide.
     */
    public void onDestroy() {
        // Must be set before the timers are cancelled, so that setTimer and doRefreshListView stop
        // scheduling on the cancelled Timer.
        isCancel = true;
        uiHandler.removeCallbacksAndMessages(null);
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mTimerTask2 != null)
            mTimerTask2.cancel();
        // cancel() discards every scheduled task, and purge() drops them from the queue. After
        // this the final mTimer cannot be reused.
        mTimer.cancel();
        mTimer.purge();
    }

    /**
     * Restarts the 2 s countdown after each interaction. The earlier task is cancelled, so the
     * voice tabs hide 2 s after the last touch, not the first.
     */
    private void setTimer() {
        if (isCancel)
            return;
        if (mTimerTask2 != null)
            mTimerTask2.cancel();
        mTimerTask2 = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(WHAT_VOICE_UI_HIDE);
            }
        };
        mTimer.schedule(mTimerTask2, VOICE_UI_HIDE_DELAY);
    }

    private static final int WHAT_VOICE_UI_HIDE = 7;
    private static final int VOICE_UI_HIDE_DELAY = 2000;

    private void init() {
        isCancel = false;
        // A Handler built without a Looper binds to the looper of the thread calling init, so init
        // must run on the UI thread. Calling updateMsgList replaces this handler and rebuilds the
        // list views.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_LIST_VIEW:
                        doRefreshListView();
                        break;
                    // Audience side: one history entry is shown per second. Each tick takes the
                    // head of the room state's own history list, removes it and schedules the next
                    // tick. The chain stops when the list is empty or the room state is null.
                    case WHAT_PUSH_ONE_HISTORY: {
                        // 获取返回给自己的历史消息列表
                        if(getRoomStateInfo() != null) {
                            ArrayList<RoomMsgHistory> list = getRoomStateInfo().getRoom_msg_history();
                            if (list == null || list.size() == 0)
                                break;
                            RoomMsgHistory msgHistory = list.get(0);
                            notifyRefreshListView(msgHistory, true);
                            // Removal changes the shared history list held by the room state, so
                            // it drains as it is shown.
                            list.remove(0);
                            Message.obtain().what = WHAT_PUSH_ONE_HISTORY;
                            uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
                        }
                        break;
                    }
                    case WHAT_VOICE_UI_HIDE:
                        if (mVoiceRg != null)
                            mVoiceRg.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        initListView();
    }

    private void initListView() {

        //公屏消息
        messageListView = (FadingRecyclerView) rootView.findViewById(R.id.messageListView);
        iv_tip_at = rootView.findViewById(R.id.iv_tip_at);
        if (!(roomPresenter instanceof VoiceRoomPresenter)) {
            rootView.findViewById(R.id.rg_msg).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_red_dot).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.rb_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_msg_sys).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgSelect("sys");
                }
            });
            rootView.findViewById(R.id.rb_msg_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    msgSelect("txt");
                    iv_tip_at.setVisibility(View.GONE);
                }
            });
        } else {
            // 语聊房，rg_msg显示为rg_voice_msg
            mVoiceRg = (RadioGroup) rootView.findViewById(R.id.rg_voice_msg);
            rootView.findViewById(R.id.rb_voice_msg_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_voice_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    msgSelect("txt");
                }
            });
            //消息点击区域，显示rg_voice_msg
            rootView.findViewById(R.id.messageActivityLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    if (mVoiceRg.getVisibility() != View.VISIBLE) {
                        mVoiceRg.setVisibility(View.VISIBLE);
                    }
                }
            });
            //RecyclerView消息滑动
            messageListView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                float x = 0;
                float y = 0;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = e.getX();
                            y = e.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            setTimer();
                            // Movement beyond 10 px shows the voice tabs. The last point is stored
                            // on every move, so the threshold applies per move step, not to the
                            // total drag.
                            if (Math.abs(x - e.getX()) > 10 || Math.abs(y - e.getY()) > 10) {
                                if (mVoiceRg.getVisibility() != View.VISIBLE) {
                                    mVoiceRg.setVisibility(View.VISIBLE);
                                }
                            }
                            x = e.getX();
                            y = e.getY();
                            break;
                    }
                    // Returning false leaves scrolling to the RecyclerView itself.
                    return false;
                }
            });
        }
        //公屏消息列表滑动事件
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        // 防止消息区域滚动的时候，父控件也跟着一起滚动
        messageListView.requestDisallowInterceptTouchEvent(true);
        //这是listView和RecyclerView在滚动上不一样的地方，直接回调了滚动状态，其实我觉得也没必要回调三个状态，就需要回调静止状态一个就可以了，至少在聊天室这种都是自己去滑动一次一次这种情况只回调静止状态，对于我们开发者就会省事很多，不用去做一些状态的处理
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                isBottom = false;
                // canScrollVertically(1) is false only at the bottom edge. Reaching it clears the
                // unread badge and turns on auto-follow for new messages.
                if (!messageListView.canScrollVertically(1)) {
                    isBottom = true;
                    unread_count = 0;
                    linear_unread.setVisibility(View.GONE);
                    notifyRefreshListView(null, true);
                }
            }
        });

        textView_unread = (TextView) rootView.findViewById(R.id.textView_unread);
        linear_unread = rootView.findViewById(R.id.linear_unread);

        linear_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                notifyRefreshListView(null, true);
            }
        });

        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ChatMsgListAdapter(container.activity);
        adapter.setLiveRoomPresenter(roomPresenter);
        // 禁用RecyclerView的动画
        ((SimpleItemAnimator) messageListView.getItemAnimator()).setSupportsChangeAnimations(false);
        // 设置Adapter hasStableIds
        if (!adapter.hasObservers()) {
            // RecyclerView throws IllegalStateException if stable ids are changed while observers
            // are attached, so this runs only before setAdapter.
            adapter.setHasStableIds(true);
        }
        messageListView.setAdapter(adapter);
        scrollToBottom();

        // Initial selection goes through msgSelect so the first draw happens immediately instead
        // of waiting for a timer tick.
        msgSelect("all");
        ((RadioButton) rootView.findViewById(R.id.rb_msg_all)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rb_voice_msg_room)).setChecked(true);
    }

    public View getMsgListView() {
        return messageListView;
    }

    public void initData() {
        // Clears every tab's list before the announcement and history are replayed.
        mArrayListChatEntity.clear();
        mArrayListChatEntitySys.clear();
        mArrayListChatEntityTxt.clear();
        mArrayListChatEntityCleanMode.clear();
        if (adapter != null) {
            adapter.setData(new ArrayList<ChatEntity>());
            adapter.notifyDataSetChanged();
        }
        notifyRefreshListView(null, true);
        // The room announcement is always the first row after a reset.
        if (getRoomStateInfo().getRoom_ann() != null) {
            notifyRefreshListView(new RoomAnnEntity(RoomController.getInstance().isVoice() ?
                    CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, getRoomStateInfo().getRoom_ann()), true);
        }

        ArrayList<RoomMsgHistory> roomMsgHistories = getRoomStateInfo().getRoom_msg_history();
        if (roomMsgHistories != null) {
            for (RoomMsgHistory msgHistory : roomMsgHistories) {
                // History rows take the audio or video style of the current room before they are
                // shown.
                msgHistory.setUi_type(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO);
            }
        }

        // 主播直接加入全部历史消息，观众逐条延时推送
        if (roomMsgHistories != null && roomMsgHistories.size() > 0) {
            // The host gets the whole history at once, scrolled after each row. Everyone else gets
            // it one row per second through WHAT_PUSH_ONE_HISTORY.
            if (RoomController.getInstance().isAnchor()) {
                if (roomMsgHistories.size() > 1) {
                    for (RoomMsgHistory msgHistory : roomMsgHistories) {
                        notifyRefreshListView(msgHistory, true);
                        scrollToBottom();
                    }
                }
            } else {
                uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
            }

        }
    }

    public void scrollToBottom() {
        linear_unread.setVisibility(View.GONE);
        unread_count = 0;
        isBottom = true;
        // The 200 ms delay lets a pending data change reach the adapter before the last position
        // is read.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The index is clamped at 0: 0 or 1 items give 0, and 5 items give 4.
                int lastItemIndex = messageListView.getAdapter().getItemCount() - 1 > 0 ? messageListView.getAdapter().getItemCount() - 1 : 0;
                //这里的smoothScrollToPosition方法也可说一下，在listview封装好的方法可以直接让回到滑动位置给你展示出来，而recyclerView是只会滑动到出现当前位置的item，你说化，要是滑动到一半了，突然我要展示我现在消息的item，都不用展示一半出来，是直接滑到我item出现的时候，换我滑半截就停下了，这一点在封装的时候要考虑到
                messageListView.smoothScrollToPosition(lastItemIndex);
            }
        }, 200);
    }

    /**
     * Turns a raw room message into a list row after filtering. getChatEntity may act on the
     * message (effects, coins, kicks) and still return null, in which case nothing is listed.
     */
    public void refreshTextListView(String uiType, String txt, String type) {
        final ChatEntity chatEntity = getChatEntity(uiType, txt, type);
        if (chatEntity == null)
            return;
        // System notices carry a minimum wealth level. Viewers below it do not see them, but the
        // sender always sees their own.
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
            User user = UserHelper.getInstance().getUser();
            if (user != null && user.getUid() != chatEntity.getUid()) {//财富等级不够的用户看不到系统公告
                if (user.getWealth_level() < chatEntity.getShow_more_than_level())
                    return;
            }
        }
        // The PK filter runs before the type filters, so a PK-dropped message never counts as
        // unread.
        if (pkMsg(chatEntity))
            return;

        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            GiftChatEntity giftChatEntity = (GiftChatEntity) chatEntity;
            // A hidden gift is still listed when it carries extra_msg text.
            if ("hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show()) &&
                    TextUtils.isEmpty(giftChatEntity.getGiftModel().getExtra_msg())) {
                return;
            }
        }
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_BULLET.getKey()) && "0".equalsIgnoreCase(((CommonChatEntity) chatEntity).getIn_room())) {
            return;
        }
        // Speaker, award and draw messages arrive for other rooms too. Only those whose in_room
        // equals this room's id are shown.
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))
                return;
        }
        if (TextUtils.equals(chatEntity.getType(), MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || TextUtils.equals(chatEntity.getType(), MsgTypeEnum.EGG_DRAW_LOG.getKey()) || TextUtils.equals(chatEntity.getType(), MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))
                return;
        }

        notifyRefreshListView(chatEntity, isBottom);

        // Unread counting follows the active tab. The "txt" tab counts text, bullet and speaker
        // messages, "sys" counts everything else, and "all" counts every message.
        if (!isBottom) {
            switch (msgTypeSelect) {
                case "all":
                    unread_count += 1;
                    break;
                case "txt":
                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count += 1;
                    }
                    break;
                case "sys":
                    //针对系统消息送礼物特效/房间进场特效
                    if (!chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) &&
                            !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) &&
                            !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count += 1;
                    }
                    break;
                default:
                    unread_count += 1;
                    break;
            }
        }

        // The badge stays hidden in clean mode, but its text is still kept current.
        if (unread_count > 0) {
            if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isCleanMode()) {
                linear_unread.setVisibility(View.GONE);
            } else {
                linear_unread.setVisibility(View.VISIBLE);
            }
            // Counts above 99 show as "99+", so 120 unread reads "99+", while 7 reads "7".
            textView_unread.setText((unread_count > 99 ? "99+" : unread_count) + container.activity.getResources().getString(R.string.unread_tip));
        }
    }

    /**
     * Award messages drive both dragon balls: the room list one and, in video rooms, the PK one.
     * Only awards to this room's host count, and a negative ball_type is ignored.
     */
    private void boomDragonBall(GiftModel giftModel) {
        if(giftModel.getTo_uid() != getRoomID())
            return;
        if (giftModel.getBall_type() < 0)
            return;
        DragonBall2 dragonBall = null;
        DragonBall2 voiceRoomDragonBall = null;
        try {
            if (RoomController.getInstance().isVoice()) {
                voiceRoomDragonBall = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
            } else {
                voiceRoomDragonBall = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
                dragonBall = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().getPkRoomFragment().getDragonBall();
            }
        } catch (Exception e) {
        }
        dragonBallBoom(voiceRoomDragonBall, giftModel);
        dragonBallBoom(dragonBall, giftModel);
    }

    private void dragonBallBoom(DragonBall2 dragonBall, GiftModel giftModel) {
        if (dragonBall != null) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setBall_type(giftModel.getBall_type());
            }
            // Type 1 shows the ball with the new progress. Any other type hides it and resets its
            // progress to 0. The room state is updated too, so the ball can be restored from it.
            if (giftModel.getBall_type() == 1) {
                if (giftModel.getBall_dragon_img() != null && giftModel.getBall_wave_img() != null) {
                    dragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                    if (roomStateInfo != null) {
                        roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                        roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                    }
                }
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_percent(giftModel.getBall_percent());
                }
                dragonBall.setProgress(giftModel.getBall_percent());
                dragonBall.setVisibility(View.VISIBLE);
            } else {
                dragonBall.setVisibility(View.GONE);
                dragonBall.setProgress(0);
            }
        }
    }

    private void updateVoiceRoomDragonBall(GiftModel giftModel) {
        if(!RoomController.getInstance().isVoice())
            return;
        if(giftModel.getTo_uid() != getRoomID())
            return;
        DragonBall2 voiceRoomDragonBall = null;
        try {
            voiceRoomDragonBall = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().getDragonBall();
        } catch (Exception e) {
        }
        if (voiceRoomDragonBall != null) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setBall_type(giftModel.getBall_type());
            }
            boolean isUnLockRoom = false;
            try {
                String roomLock = RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock();
                if ("0".equals(roomLock)) {
                    isUnLockRoom = true;
                }
            } catch (Exception e) {
            }
            // The voice room ball shows only when the room lock is "0" and ball_type is 1.
            // Otherwise it is hidden with its progress left as is.
            if (isUnLockRoom && giftModel.getBall_type() == 1) {
                if (giftModel.getBall_dragon_img() != null && giftModel.getBall_wave_img() != null) {
                    voiceRoomDragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                    if (roomStateInfo != null) {
                        roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                        roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                    }
                }
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_percent(giftModel.getBall_percent());
                }
                voiceRoomDragonBall.setProgress(giftModel.getBall_percent());
                voiceRoomDragonBall.setVisibility(View.VISIBLE);
            } else {
                voiceRoomDragonBall.setVisibility(View.GONE);
            }
        }
    }

    private void updateDragonBall(GiftModel giftModel) {
        if(RoomController.getInstance().isVoice())
            return;
        if(giftModel.getTo_uid() != getRoomID())
            return;
        DragonBall2 dragonBall = null;
        DragonBall2 voiceRoomDragonBall = null;
        try {
            voiceRoomDragonBall = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().getRoomActivityList().getDragonBall();
            dragonBall = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().getPkRoomFragment().getDragonBall();
        } catch (Exception e) {
        }
        updateDragonBallProgress(voiceRoomDragonBall, giftModel);
        updateDragonBallProgress(dragonBall, giftModel);
    }

    private void updateDragonBallProgress(DragonBall2 dragonBall, GiftModel giftModel) {
        if (dragonBall != null) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setBall_type(giftModel.getBall_type());
            }
            if (giftModel.getBall_type() == 1) {
                if (giftModel.getBall_dragon_img() != null && giftModel.getBall_wave_img() != null) {
                    dragonBall.setImage(giftModel.getBall_dragon_img(), giftModel.getBall_wave_img());
                    if (roomStateInfo != null) {
                        roomStateInfo.setBall_dragon_img(giftModel.getBall_dragon_img());
                        roomStateInfo.setBall_wave_img(giftModel.getBall_wave_img());
                    }
                }
                if (roomStateInfo != null) {
                    roomStateInfo.setBall_percent(giftModel.getBall_percent());
                }
                dragonBall.setProgress(giftModel.getBall_percent());
                dragonBall.setVisibility(View.VISIBLE);
            } else {
                dragonBall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the entity and runs each type's side effects. Returns null for messages that act only
     * and must not be listed: firework gifts, delayed end, road, alert, warning, @-mentions, open,
     * empty motion, and entrances in voice rooms. Any exception in this chain also yields null.
     */
    private ChatEntity getChatEntity(String uiType, String txt, String type) {
        try {
            ChatEntity chatEntity = ChatEntityFactory.createChatEntity(
                    RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                    uiType, txt, type);
            if (chatEntity == null)
                return null;

            // For gifts and awards, the room id is compared with to_uid and the sender uid, so
            // here it stands for the host's user id.
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) && ((GiftChatEntity) chatEntity).getGiftModel() != null) {

                if (((GiftChatEntity) chatEntity).getGiftModel().getVideo_effect() == 1) {
                    RoomController.getInstance().getBaseRoomHelper().startVideoEffect(((GiftChatEntity) chatEntity).getGiftModel());
                }

                // Gifts with pack "1" skip the floating gift banner. The banner is also skipped
                // while the room is floated, and for gifts sent from another room.
                if (!"1".equalsIgnoreCase(((GiftChatEntity) chatEntity).getGiftModel().getPack())) {
                    if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                        if (((GiftChatEntity) chatEntity).getGiftModel().getFrom_roomid().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                            RoomGiftsManager.getInstance().addGiftInfo(((GiftChatEntity) chatEntity).getGiftModel());
                        }
                    }
                }

                // The room money total is updated only for gifts to the host with a non-zero
                // room_money. Otherwise, when the viewer is the receiver and a coin balance is
                // present (not -1), the viewer's coins are refreshed instead.
                if (((GiftChatEntity) chatEntity).getGiftModel().getRoom_money() != 0 &&
                        ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                    updateRoomMoney(((GiftChatEntity) chatEntity).getGiftModel());
                } else {
                    if (((GiftChatEntity) chatEntity).getTo_uid_has_coins() != -1 && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                        UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), ((GiftChatEntity) chatEntity).getTo_uid_has_coins());
                        updateMyCoins(((GiftChatEntity) chatEntity).getTo_uid_has_coins(), ((GiftChatEntity) chatEntity).getSend_time());
                    }
                }
                updateRoomRankAndIntegral(((GiftChatEntity) chatEntity).getGiftModel());
                updateDragonBall(((GiftChatEntity) chatEntity).getGiftModel());
                updateVoiceRoomDragonBall(((GiftChatEntity) chatEntity).getGiftModel());
                // Firework gifts still update rank, money and dragon balls above, but they never
                // reach the message list.
                if (((GiftChatEntity) chatEntity).getGiftModel().getEffect() != null
                        && ((GiftChatEntity) chatEntity).getGiftModel().getEffect().equals("firework")) {
                    return null;
                }
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                RoomGiftsManager.getInstance().startAllMicGift(((GiftChatEntity) chatEntity).getGiftModel());
                updateRoomRankAndIntegral(((GiftChatEntity) chatEntity).getGiftModel());
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                    RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
                }
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    long awardCoins = ((AwardChatEntity) chatEntity).getAwardModel().getUser_coins();
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), awardCoins);
                    updateMyCoins(awardCoins, ((AwardChatEntity) chatEntity).getSend_time());
                }
                boomDragonBall(((AwardChatEntity) chatEntity).getAwardModel());
            }
            if ((uiType.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || uiType.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) && chatEntity instanceof AwardChatEntity) {
                RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                if (chatEntity.getUid() != getRoomID())
                    return null;
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
                    Msg msg = new Msg();
                    msg.setData(JSON.parseObject(type, Msg.DataBean.class));
                    RoomController.getInstance().getBaseRoomHelper().changeToVoiceAudience(msg);
                }
                return chatEntity;
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {
                if (chatEntity instanceof RoomBulletEntity) {
                    if (TextUtils.equals(String.valueOf(getRoomID()), chatEntity.getRoom_id())) {
                        int to_user_live_level = ((RoomBulletEntity) chatEntity).getTo_user_live_level();
                        int to_user_live_next_level = ((RoomBulletEntity) chatEntity).getTo_user_live_next_level();
                        // A live level of 0 in either field means the bullet carries no level
                        // update.
                        if (to_user_live_level != 0 && to_user_live_next_level != 0) {
                            updateLiveLevel(to_user_live_level, to_user_live_next_level, ((RoomBulletEntity) chatEntity).getTo_user_live_level_percent());
                        }
                    }
                    if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                        showFlyScreen((RoomBulletEntity) chatEntity);
                    }
                }
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                // Speaker messages are given a fixed end_in of 60 before display.
                if (chatEntity instanceof RoomHornEntity) {
                    ((RoomHornEntity) chatEntity).setEnd_in(60);
                    showHorn((RoomHornEntity) chatEntity);
                }
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                // Entrance effects run only for other users entering this room. A car with an
                // animation or mp4 takes priority over the plain entrance banner.
                if (chatEntity instanceof RoomInEntity && PreferenceManager.getInstance().getUserId() != chatEntity.getUid() && txt.equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    RoomDriveCar roomDriveCar = ((RoomInEntity) chatEntity).getmRoomDriveCar();
                    if (roomDriveCar != null && (!TextUtils.isEmpty(roomDriveCar.getAnimation_android()) ||
                            !TextUtils.isEmpty(roomDriveCar.getEffect_mp4()))) {
                        showUserCarIn(((RoomInEntity) chatEntity).getmRoomDriveCar());
                    } else if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()) ||
                            ((RoomInEntity) chatEntity).getRoom_show_in() == 1) {
                        if (RoomController.getInstance().getRoomManager().isCleanMode()) {
                            if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                                showUserIn(chatEntity.getAvatar(), chatEntity.getWealth_level(), chatEntity.getSenderName(), chatEntity.getNoble_level(), ((RoomInEntity) chatEntity).getEffect_pic(),chatEntity.getWard_data(),chatEntity.getVip_data());
                            }
                        } else {
                            if (chatEntity.getRoom_id() != null && chatEntity.getRoom_id().equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
                                showUserIn(chatEntity.getAvatar(), chatEntity.getWealth_level(), chatEntity.getSenderName(), chatEntity.getNoble_level(), ((RoomInEntity) chatEntity).getEffect_pic(),chatEntity.getWard_data(),chatEntity.getVip_data());
                            }
                        }
                    }
                }
                // In voice rooms an entrance only updates the total viewer count and is never
                // listed.
                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    //用于更新语聊房总观众数
                    if(roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
                        ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateViewCount(((RoomInEntity) chatEntity).getView_count());
                    }
                    return null;
                }
            }
            // audience端接收startlive=>playStream
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (chatEntity.getUid() != PreferenceManager.getInstance().getUserId()) {
                    rePullStream();
                }
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {
                if (chatEntity instanceof RoomOperaEntity) {
                    getRoomStateInfo().setLive_level(chatEntity.getLive_level());
                    getRoomStateInfo().setLive_next_level(((RoomOperaEntity) chatEntity).getLive_next_level());
                    getRoomStateInfo().setLive_level_percent(((RoomOperaEntity) chatEntity).getLive_level_percent());
                    if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        UserHelper.getInstance().getUser().setLive_level(chatEntity.getLive_level());
                    }
                    showRoomLevelUp(chatEntity.getLive_level(), ((RoomOperaEntity) chatEntity).getAnimation());
                }
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) {
                delayEndLive(((DelayEndLiveEntity) chatEntity).getDelay());
                return null;
            }

            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) {
                showRoad((RoomRoadEntity) chatEntity);
                return null;
            }

            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), ((RoomAlertEntity) chatEntity).getRoom_id()))
                    showAlert(((RoomAlertEntity) chatEntity).getMsgContent());
                return null;
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_WARNING.getKey())) {
                // Warnings fly only for the viewer who owns the room.
                if (getRoomID() == PreferenceManager.getInstance().getUserId() && chatEntity instanceof RoomBulletEntity) {
                    showWarning(chatEntity);
                }
                return null;
            }
            // An @-mention shows the tip icon unless the text tab is already open. The mention
            // itself is never listed.
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                if (((RoomUserAtEntity) chatEntity).getTo_uid().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    if (!msgTypeSelect.equalsIgnoreCase("txt")) {
                        iv_tip_at.setVisibility(View.VISIBLE);
                    }
                }
                return null;
            }
            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                RoomEndTalkEntity entity = (RoomEndTalkEntity) chatEntity;
                if (entity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                    String msg = entity.getTo_user_msg();
                    String title = entity.getTitle();
                    if (msg != null && !msg.trim().isEmpty()) {
                        if (container.activity instanceof BaseRoomActivity) {
                            RoomController.getInstance().getBaseRoomHelper().beOffMic(msg, title);
                        }
                    }
                }
            }

            // A failure while handling a kick is logged and does not stop the entity from being
            // returned.
            try {
                if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey()) && chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(container.activity, chatEntity.getContent());
                    if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK){
                        RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                    }
                    onKick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Non-host viewers switch to the live audience view when a live starts. This check
            // runs on the entity's type, not on uiType.
            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {
                    Msg msg = new Msg();
                    msg.setData(JSON.parseObject(type, Msg.DataBean.class));
                    RoomController.getInstance().getBaseRoomHelper().changeToLiveAudience(msg);
                }
            }

            if (uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                RoomMotionEntity motionEntity = (RoomMotionEntity) chatEntity;
                if (motionEntity.getText().isEmpty()) {
                    return null; // 如果HTML文本为空，则不处理
                }
            }

            if(uiType.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN.getKey())){
                OpenEntity openEntity = (OpenEntity) chatEntity;
                openEntity.open(container.activity);
                return null;
            }
            return chatEntity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void notifyCleanModeData(ChatEntity chatEntity) {
        if (chatEntity == null) {
            return;
        }
        if (mArrayListChatEntityCleanMode.size() == 0) {
            if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                if (!chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey()) && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()))
                    mArrayListChatEntityCleanMode.add(chatEntity);
            }

        } else {
            if (chatEntity.getUid() != PreferenceManager.getInstance().getUserId())
                return;
            ChatEntity lastChatEntity = mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 1);
            ChatEntity lastSecondChatEntity = mArrayListChatEntityCleanMode.size() >= 2 ?
                    mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 2) : null;
            ChatEntity lastThirdChatEntity = mArrayListChatEntityCleanMode.size() >= 3 ?
                    mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 3) : null;
            ChatEntity lastFourthChatEntity = mArrayListChatEntityCleanMode.size() >= 4 ?
                    mArrayListChatEntityCleanMode.get(mArrayListChatEntityCleanMode.size() - 4) : null;
            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                if (chatEntity instanceof GiftChatEntity) {
                    if ("0".equals(((GiftChatEntity) chatEntity).getGiftModel().getIs_group())) {
                        if (isSameUserGiftMsg(lastChatEntity, chatEntity)) {
                            mArrayListChatEntityCleanMode.set(mArrayListChatEntityCleanMode.size() - 1, chatEntity);
                        } else if (isSameUserGiftMsg(lastSecondChatEntity, chatEntity)) {
                            mArrayListChatEntityCleanMode.set(mArrayListChatEntityCleanMode.size() - 2, chatEntity);
                        } else if (isSameUserGiftMsg(lastThirdChatEntity, chatEntity)) {
                            mArrayListChatEntityCleanMode.set(mArrayListChatEntityCleanMode.size() - 3, chatEntity);
                        } else if (isSameUserGiftMsg(lastFourthChatEntity, chatEntity)) {
                            mArrayListChatEntityCleanMode.set(mArrayListChatEntityCleanMode.size() - 4, chatEntity);
                        } else {
                            mArrayListChatEntityCleanMode.add(chatEntity);
                        }
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() : "0"));
                    }
                }
            } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) {
                if (chatEntity instanceof AwardChatEntity) {
                    if (((AwardChatEntity) chatEntity).getAwardModel().getRoomid() == getRoomStateInfo().getId()) {

                        if ("1".equals(((AwardChatEntity) chatEntity).getAwardModel().getShow_text())) {
                            mArrayListChatEntityCleanMode.add(chatEntity);
                        }
                        refreshThumbUp(Integer.parseInt(((AwardChatEntity) chatEntity).getAwardModel().getLike_Count() != null ? ((AwardChatEntity) chatEntity).getAwardModel().getLike_Count() : "0"));
                    }
                }
            }
        }

    }

    /**
     * Every new entity goes through here. A null entity adds nothing and only asks for a redraw.
     * isRefresh=false stores the entity and leaves drawing to the next timer tick or explicit
     * refresh.
     */
    private void notifyRefreshListView(ChatEntity chatEntity, boolean isRefresh) {
        if (chatEntity != null) {
            this.mBoolNeedRefresh = true;

            if (mArrayListChatEntity.size() == 0) {
                // The first entry is appended as is, because there is no tail to merge with.
                mArrayListChatEntity.add(chatEntity);
            } else {
                ChatEntity lastChatEntity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);
                ChatEntity lastSecondChatEntity = mArrayListChatEntity.size() >= 2 ?
                        mArrayListChatEntity.get(mArrayListChatEntity.size() - 2) : null;
                ChatEntity lastThirdChatEntity = mArrayListChatEntity.size() >= 3 ?
                        mArrayListChatEntity.get(mArrayListChatEntity.size() - 3) : null;
                ChatEntity lastFourthChatEntity = mArrayListChatEntity.size() >= 4 ?
                        mArrayListChatEntity.get(mArrayListChatEntity.size() - 4) : null;
                // Consecutive entrance rows collapse: when the current tail is an entrance with
                // room_show_in 0, it is replaced by the newer entrance instead of piling up.
                if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                    if (lastChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())
                            && ((RoomInEntity) lastChatEntity).getRoom_show_in() == 0) {
                        mArrayListChatEntity.remove(mArrayListChatEntity.size() - 1);
                    }
                    mArrayListChatEntity.add(chatEntity);
                    if (chatEntity instanceof RoomInEntity) {
                        // Like counts arrive as strings. Null counts as 0, and a non-numeric value
                        // throws NumberFormatException.
                        refreshThumbUp(Integer.parseInt(((RoomInEntity) chatEntity).getLike_Count() != null ? ((RoomInEntity) chatEntity).getLike_Count() : "0"));

                        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateAllOnline(((RoomInEntity) chatEntity).getView_count());
                        }
                    }

                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                    if (chatEntity instanceof GiftChatEntity) {
                        if ("0".equals(((GiftChatEntity) chatEntity).getGiftModel().getIs_group())) {
                            // A combo gift from the same sender, to the same receiver, of the same
                            // gift replaces its earlier row if that row is among the last four.
                            // Only the newest combo count stays on screen, in its original
                            // position. Otherwise the gift is appended.
                            if (isSameUserGiftMsg(lastChatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                            } else if (isSameUserGiftMsg(lastSecondChatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                            } else if (isSameUserGiftMsg(lastThirdChatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                            } else if (isSameUserGiftMsg(lastFourthChatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                            } else {
                                mArrayListChatEntity.add(chatEntity);
                            }
                            refreshThumbUp(Integer.parseInt(((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() : "0"));
                        }
                    }
                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                    // Group gifts merge the same way, but they match on the receiver group
                    // (order-insensitive) instead of a single to_uid.
                    if (isSameAllUserGiftMsg(lastChatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                    } else if (isSameAllUserGiftMsg(lastSecondChatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                    } else if (isSameAllUserGiftMsg(lastThirdChatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                    } else if (isSameAllUserGiftMsg(lastFourthChatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                    } else {
                        mArrayListChatEntity.add(chatEntity);
                    }
                    if (chatEntity instanceof GiftChatEntity) {
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() != null ? ((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() : "0"));
                    }
                } else if ((chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey()))
                        && chatEntity instanceof AwardChatEntity) {
                    // Award and draw rows only count for this room. They are listed only when
                    // show_text is "1", but the like count is refreshed either way.
                    if (((AwardChatEntity) chatEntity).getAwardModel().getRoomid() == getRoomStateInfo().getId()) {

                        if ("1".equals(((AwardChatEntity) chatEntity).getAwardModel().getShow_text())) {
                            mArrayListChatEntity.add(chatEntity);
                        }
                        refreshThumbUp(Integer.parseInt(((AwardChatEntity) chatEntity).getAwardModel().getLike_Count() != null ? ((AwardChatEntity) chatEntity).getAwardModel().getLike_Count() : "0"));
                    }
                } else {
                    mArrayListChatEntity.add(chatEntity);

                    addMsgTxt(chatEntity);

                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                        if (chatEntity instanceof RoomTextEntity) {
                            refreshThumbUp(Integer.parseInt(((RoomTextEntity) chatEntity).getLike_Count() != null ? ((RoomTextEntity) chatEntity).getLike_Count() : "0"));
                        }
                    }
                }

                // Trimming halves the list instead of dropping one row at a time, so removal from
                // the head happens rarely. With a capacity of 200, the 201st entry drops the 101
                // oldest and leaves 100.
                if (mArrayListChatEntity.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntity.size() > MESSAGE_CAPACITY / 2)
                        mArrayListChatEntity.remove(0);
                }

                if (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY / 2)
                        mArrayListChatEntityTxt.remove(0);
                }

            }

            // The system tab is rebuilt from the trimmed full list on every add, so it never holds
            // a row the "all" tab has dropped.
            mArrayListChatEntitySys.clear();

            for (ChatEntity chatEntity2 : mArrayListChatEntity) {
                String type = chatEntity2.getType();
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())
                        || type.equals(MsgTypeEnum.ROOM_ANN.getKey())
                        || chatEntity2 instanceof RoomSystemEntity
                        || "broadcast".equals(chatEntity2.getRoom_id())) {
                    mArrayListChatEntitySys.add(chatEntity2);
                }
            }
        }
        // Without the lock, the refresh happens synchronously. With the lock held, the pending
        // timer tick picks the change up through mBoolNeedRefresh.
        if (!mBoolRefreshLock && isRefresh)
            doRefreshListView();
    }

    private ChatEntity getChatGiftMsg(ChatEntity chatEntity, ChatEntity lastChatEntity) {
        if (Math.abs(((GiftChatEntity) chatEntity).getGiftModel().getCreated_at() - ((GiftChatEntity) lastChatEntity).getGiftModel().getCreated_at()) < 5) {
            if (((GiftChatEntity) chatEntity).getGiftModel().getSeq() > ((GiftChatEntity) lastChatEntity).getGiftModel().getSeq()) {
                return chatEntity;
            } else {
                return lastChatEntity;
            }
        } else {
            return lastChatEntity;
        }
    }

    private void addMsgTxt(ChatEntity chatEntity) {
        String type = chatEntity.getType();
        if (type.equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                || type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                || type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            mArrayListChatEntityTxt.add(chatEntity);
        }
    }

    /**
     * Switching tabs always jumps to the bottom and clears unread. It redraws at once, even if the
     * throttle lock is held.
     */
    public void msgSelect(String msgSelect) {
        this.msgTypeSelect = msgSelect;
        unread_count = 0;
        linear_unread.setVisibility(View.GONE);
        isBottom = true;
        this.mBoolNeedRefresh = true;
        doRefreshListView();
    }

    /**
     * 清屏模式
     *
     * @param isClean 是否启动清屏模式
     */
    public void setCleanMode(boolean isClean) {
        if (linear_unread == null) {
            return;
        }
        if (isClean) {
            linear_unread.setVisibility(View.GONE);
        }
        // Clean mode slides the badge one screen width sideways, and an offset of 0 brings it
        // back.
        int offset = isClean ? OtherUtils.getScreenWidth(linear_unread.getContext()) : 0;
        OtherUtils.showCleanModeAnimation(linear_unread, offset);
    }

    /**
     * 滑动调整屏幕距离 针对水平方向滑动
     */
    public void setCleanModeDistance(float distance) {
        OtherUtils.setCleanModeDistance(linear_unread, distance);
    }

    /**
     * 恢复正常位置
     */
    public void resetCleanMode() {
        OtherUtils.resetCleanMode(linear_unread);
    }

    /**
     * Called both directly and from the timer. Clearing the lock first means a timer tick with
     * nothing pending leaves the list unlocked and does not re-arm, so the next incoming message
     * refreshes at once.
     */
    private void doRefreshListView() {
        mBoolRefreshLock = false;
        if (mBoolNeedRefresh) {
            // While the lock is held, notifyRefreshListView only marks mBoolNeedRefresh, and the
            // timer armed below does the redraw. This caps redraws at about one per
            // MIN_FRESH_INTERVAL: ten messages inside 500 ms give one immediate redraw plus one at
            // the 500 ms tick.
            mBoolRefreshLock = true;
            mBoolNeedRefresh = false;

            // mList is refilled on every redraw only to size the view cache, so every row of the
            // active tab stays cached (up to 200).
            mList.clear();
            switch (msgTypeSelect) {
                case "all":
                    mList.addAll(mArrayListChatEntity);
                    adapter.setData(mArrayListChatEntity);
                    break;
                case "txt":
                    mList.addAll(mArrayListChatEntityTxt);
                    adapter.setData(mArrayListChatEntityTxt);
                    break;
                case "sys":
                    mList.addAll(mArrayListChatEntitySys);
                    adapter.setData(mArrayListChatEntitySys);
                    break;
                case "clean":
                    mList.addAll(mArrayListChatEntityCleanMode);
                    adapter.setData(mArrayListChatEntityCleanMode);
                    break;
                default:
                    mList.addAll(mArrayListChatEntity);
                    adapter.setData(mArrayListChatEntity);
                    break;
            }
            //缓存消息条数
            messageListView.setItemViewCacheSize(mList.size());

            adapter.notifyDataSetChanged();

            // The view follows new rows only while the user is at the bottom. Otherwise the
            // position is kept and the unread badge counts the new rows.
            if (isBottom) {
                messageListView.getLayoutManager().scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
            }

            // A cancelled Timer rejects new tasks with IllegalStateException, so nothing is
            // scheduled once onDestroy has set isCancel. The previous task is cancelled so only
            // one pending tick exists at a time.
            if (!isCancel) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the Timer's own thread, so the redraw is handed to
                        // uiHandler rather than touching views here.
                        uiHandler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW);
                    }
                };
                mTimer.schedule(mTimerTask, MIN_FRESH_INTERVAL);
            }

        }
    }

    private void refreshAudienceList(final List<ChatEntity> messages) {
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new LiveChatDiffCallback(adapter.getListMessage(), messages), true);
        adapter.setData(messages);
        result.dispatchUpdatesTo(adapter);
        if (isBottom) {
            messageListView.getLayoutManager().scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * 判断是否是同一个用户送的礼物
     */
    private boolean isSameUserGiftMsg(ChatEntity lastChatEntity, ChatEntity chatEntity) {
        if (lastChatEntity != null && chatEntity != null) {
            if (lastChatEntity.getUid() == chatEntity.getUid() &&
                    lastChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) &&
                    chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                // Only entries with combo_new "0" and combo 1 merge. Any other combo state always
                // starts a new row.
                return ((GiftChatEntity) chatEntity).getGiftModel().getCombo_new().equals("0")
                        && (((GiftChatEntity) chatEntity).getGiftModel().getCombo() == 1)
                        && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == ((GiftChatEntity) lastChatEntity).getGiftModel().getTo_uid()
                        && ((GiftChatEntity) chatEntity).getGiftModel().getGift_id() == ((GiftChatEntity) lastChatEntity).getGiftModel().getGift_id();
            }
        }
        return false;
    }

    private boolean isSameAllUserGiftMsg(ChatEntity lastChatEntity, ChatEntity chatEntity) {
        if (lastChatEntity != null && chatEntity != null) {
            if (lastChatEntity.getUid() == chatEntity.getUid() &&
                    lastChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) &&
                    chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                return ((GiftChatEntity) chatEntity).getGiftModel().getCombo_new().equals("0")
                        && (((GiftChatEntity) chatEntity).getGiftModel().getCombo() == 1)
                        && isGroupSame(((GiftChatEntity) chatEntity).getGiftModel().getGroup(), ((GiftChatEntity) lastChatEntity).getGiftModel().getGroup())
                        && ((GiftChatEntity) chatEntity).getGiftModel().getGift_id() == ((GiftChatEntity) lastChatEntity).getGiftModel().getGift_id();
            }
        }
        return false;
    }

    /**
     * Compares the groups as sets through Group.equals: the sizes must match and every member of
     * group2 must be in group1. Order does not matter.
     */
    private boolean isGroupSame(List<Group> group1, List<Group> group2) {
        if (group1.size() == group2.size()) {
            for (Group group : group2) {
                if (!group1.contains(group)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 本地赠送礼物效果
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        if (giftChatEntity == null) {
            return;
        }
        // Pack gifts skip the local gift banner, but they still update the dragon balls and are
        // listed.
        if (!"1".equalsIgnoreCase(giftChatEntity.getGiftModel().getPack())) {
            RoomGiftsManager.getInstance().startMyGiftInfo(giftChatEntity.getGiftModel());
        }

        updateDragonBall(giftChatEntity.getGiftModel());
        updateVoiceRoomDragonBall(giftChatEntity.getGiftModel());
        if (giftChatEntity.getGiftModel().getEffect() != null
                && giftChatEntity.getGiftModel().getEffect().equals("firework")) {
            return;
        }
        // Hidden single gifts are not listed locally, though their dragon ball updates above still
        // apply.
        if (!giftChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) || !"hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show())) {
            notifyRefreshListView(giftChatEntity, true);
        }
    }

    /**
     * 本地全麦礼物效果
     */
    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        if (giftChatEntity == null) {
            return;
        }
        RoomGiftsManager.getInstance().startAllMicGift(giftChatEntity.getGiftModel());

        if (!giftChatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()) || !"hide".equalsIgnoreCase(giftChatEntity.getGiftModel().getMsg_show())) {
            notifyRefreshListView(giftChatEntity, true);
        }
    }

    /**
     * 本地入场效果
     */
    public void showLocalRoomInEffect(RoomInEntity ie) {
        if (ie == null) {
            return;
        }
        notifyRefreshListView(ie, true);
    }

    /**
     * 本地弹幕效果
     */
    public void showLocalBullet(RoomBulletEntity bullet) {
        if (bullet == null) {
            return;
        }
        notifyRefreshListView(bullet, true);
    }

    /**
     * 本地小喇叭效果
     */
    public void showLocalHorn(RoomHornEntity hornEntity) {
        if (hornEntity == null) {
            return;
        }
        notifyRefreshListView(hornEntity, true);
    }

    /**
     * Room ids are numeric strings. A non-numeric id makes Long.valueOf throw
     * NumberFormatException, which getChatEntity's catch turns into a dropped message.
     */
    private long getRoomID() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void updateRoomMoney(GiftModel giftModel) {
        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
        }
        // A level of 0 in either field means the gift carries no level change, so the stored level
        // is kept.
        if (giftModel.getTo_user_live_level() != 0
                && giftModel.getTo_user_live_next_level() != 0) {
            getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
            getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
            getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());
            if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
            }
        }
    }

    private void updateRoomRankAndIntegral(GiftModel giftModel) {
        if(roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateRankAndIntegral(giftModel);
        }
    }

    private void updateMyCoins(long mycoins, long send_time) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().updateMycoins(mycoins, send_time);
    }

    private void showFlyScreen(RoomBulletEntity chatEntity) {
        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showFlyScrren(chatEntity);
        }
    }

    private void showHorn(RoomHornEntity chatEntity) {
        roomPresenter.getWidgetsHelper().showHorn(chatEntity);
    }

    private void showUserIn(String avatar, int wealth_level, String sender_name, String nobleIcon, String effectCar, Ward_data ward_data, Vip_data vip_data) {
        roomPresenter.getWidgetsHelper().showUserIn(avatar, wealth_level, sender_name, nobleIcon, effectCar,ward_data,vip_data);
    }

    private void showWarning(ChatEntity chatEntity) {
        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
            showFlyScreen((RoomBulletEntity) chatEntity);
        }
    }

    private void showUserCarIn(RoomDriveCar mroomDrivecar) {
        roomPresenter.getWidgetsHelper().showUserCarIn(mroomDrivecar);
    }

    private void onKick() {
        roomPresenter.onKick();
    }

    private void delayEndLive(int delayEndLive) {

    }

    private void showRoomLevelUp(int level, String animation) {
        roomPresenter.getWidgetsHelper().showRoomLevelUp(level, animation);
    }

    private void showRoad(RoomRoadEntity entity) {
        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showRoad(entity);
        }
    }

    /**
     * 服务器返回错误消息
     *
     * @param message
     */
    private void showAlert(String message) {
        roomPresenter.getWidgetsHelper().showAlert(message);
    }

    private void refreshThumbUp(int num) {
        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
            if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) roomPresenter.getWidgetsHelper()).refreshThumbUp(num);
            }
        }
    }

    private void rePullStream() {
        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).rePullStream();
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Returns true when a message must be dropped because the room is in PK mode. Outside PK mode
     * the final expression is always false.
     */
    private boolean pkMsg(ChatEntity chatEntity) {
        if (chatEntity == null)
            return false;
        //房间赠送礼物关注小熊点赞消息屏蔽
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey()) && !chatEntity.getRoom_id().equalsIgnoreCase(chatEntity.getRoom_id()) && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            return true;
        }

        //PK系统消息
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey()) && chatEntity.getRoom_id().equals("broadcast") && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            // Broadcast system messages are always kept during PK.
            return false;
        }
        // In PK mode, text, gift, award, speaker and bullet messages are kept. Follow, system and
        // entrance messages are kept only when their room_id is this room. Every other type is
        // dropped.
        return !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())
                && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())
                && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())
                && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())
                && !chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())
                &&( !(chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_FAV.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey()) || chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) || !chatEntity.getRoom_id().equals(String.valueOf(getRoomID()))) /*Pk系统消息*/
                && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
    }

    private void updateLiveLevel(int live_level, int live_next_level, String live_level_percent) {
        if(roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(live_level, live_next_level, live_level_percent);
        }
    }

    /**
     * Swaps the adapter data without changing msgTypeSelect, so the next throttled redraw shows
     * the selected tab again.
     */
    public void refreshToSysMsg(boolean isAnchor) {
        if (isAnchor) {
            adapter.setData(mArrayListChatEntitySys);
        } else {
            adapter.setData(mArrayListChatEntity);
        }
        adapter.notifyDataSetChanged();
    }
}
