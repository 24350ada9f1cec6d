/*
 * Drives the eight-seat mic row of a voice room: it draws each seat from the server's seat list,
 * animates seats that are speaking, and routes taps to per-user menus, moderation requests and
 * video playback. updateMicList is the main entry; it compares the incoming list with the stored
 * seatDataList before replacing it, so avatars are reloaded only when they change. Most other
 * public methods do nothing until a full list of 8 entries has been stored, and init or
 * clearTalkUserList resets that list to empty. Speaking animations start from sound-level or
 * volume callbacks and stop either on a quiet reading or through MyHandler's delayed close
 * messages. Video state lives in RoomManager, and the seat icons are brought back in line with its
 * current playing stream after each change.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomMotionView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles taps on the eight seat views and on the fold and mic buttons; the video icons get their
 * own listeners in the constructor.
 */
public class RoomMicList implements View.OnClickListener {

    /**
     * Delay in milliseconds before a seat's speaking animation is closed when no newer loud volume
     * report has pushed it back.
     */
    private static final int MSG_CLOSE_ANIMATION_DELAYED = 1200;
    /**
     * updateAnimation animates a seat only when the stream's sound level is above this value.
     */
    private static final float SOUND_LEVEL = 5;
    /**
     * updateAudioVolumeIndication animates a seat only when the reported volume is above this
     * value.
     */
    private static final float AGORA_SOUND_LEVEL = 28;

    /**
     * Message codes are 100 plus the seat number, so seat 3 posts and cancels code 103; MyHandler
     * and closeAnimation both rely on this offset.
     */
    private static final int WHAT_CLOSE_ANIMATION_1 = 101;
    private static final int WHAT_CLOSE_ANIMATION_2 = 102;
    private static final int WHAT_CLOSE_ANIMATION_3 = 103;
    private static final int WHAT_CLOSE_ANIMATION_4 = 104;
    private static final int WHAT_CLOSE_ANIMATION_5 = 105;
    private static final int WHAT_CLOSE_ANIMATION_6 = 106;
    private static final int WHAT_CLOSE_ANIMATION_7 = 107;
    private static final int WHAT_CLOSE_ANIMATION_8 = 108;

    private View iv_mic;
    private View iv_fold;
    private ImageView iv_mic_anim;
    private LinearLayout linear_mic;
    private View seat1;
    private View seat2;
    private View seat3;
    private View seat4;
    private View seat5;
    private View seat6;
    private View seat7;
    private View seat8;
    private Activity activity;
    /**
     * Last seat list received; the guards throughout the class require exactly 8 entries before
     * acting on it, and clearTalkUserList sets it to an empty list so those guards return early.
     */
    private List<TalkUserList.SeatData> seatDataList;
    /**
     * Rotation animators cached per seat number and created on first use by getAudioAnimator.
     */
    private Map<Integer, ObjectAnimator> animators;
    /**
     * Posts the delayed close messages; init clears them all through clearAnimation.
     */
    private MyHandler mHandler = new MyHandler(this);
    private LiveRoomPresenter liveRoomPresenter;

    /**
     * Sized nine so seat numbers 1 to 8 index it directly; an entry of 1 marks a seat that started
     * the shared mic-button animation.
     */
    private int micAnim[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The presenter must already have an activity, because animations are later loaded from it;
     * all eight seat views must exist in the given layout.
     */
    public RoomMicList(LiveRoomPresenter liveRoomPresenter, View view) {
        this.liveRoomPresenter = liveRoomPresenter;
        this.activity = liveRoomPresenter.getActivity();
        animators = new ArrayMap<>();
        linear_mic = (LinearLayout) view.findViewById(R.id.linear_mic);
        seat1 = view.findViewById(R.id.seat_1);
        seat2 = view.findViewById(R.id.seat_2);
        seat3 = view.findViewById(R.id.seat_3);
        seat4 = view.findViewById(R.id.seat_4);
        seat5 = view.findViewById(R.id.seat_5);
        seat6 = view.findViewById(R.id.seat_6);
        seat7 = view.findViewById(R.id.seat_7);
        seat8 = view.findViewById(R.id.seat_8);
        seat1.setOnClickListener(this);
        seat2.setOnClickListener(this);
        seat3.setOnClickListener(this);
        seat4.setOnClickListener(this);
        seat5.setOnClickListener(this);
        seat6.setOnClickListener(this);
        seat7.setOnClickListener(this);
        seat8.setOnClickListener(this);
        // Index 0 resolves to seat1's view through getSeatView's default branch, and the i == 1
        // pass then replaces that listener, so each video icon ends up calling clickVideoIcon with
        // its own seat number.
        for (int i = 0; i <= 8; i++) {
            final int finalSeat = i;
            getVideo(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(finalSeat);
                }
            });
        }
        iv_fold = view.findViewById(R.id.imageView_fold);
        iv_mic = view.findViewById(R.id.imageView_mic);
        iv_fold.setOnClickListener(this);
        iv_mic.setOnClickListener(this);
        iv_mic_anim = view.findViewById(R.id.iv_mic_anim);
    }

    /**
     * Holds the room mic list weakly, so a delayed close message still in the queue does not keep
     * the list and its views reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomMicList> mRoomMicList;

        public MyHandler(RoomMicList micList) {
            mRoomMicList = new WeakReference<>(micList);
        }

        @Override
        public void handleMessage(Message msg) {
            // The list may have been collected before the delayed message arrives; the message is
            // then dropped.
            RoomMicList micList = mRoomMicList.get();

            if (micList == null) return;
            switch (msg.what) {
                case WHAT_CLOSE_ANIMATION_1:
                case WHAT_CLOSE_ANIMATION_2:
                case WHAT_CLOSE_ANIMATION_3:
                case WHAT_CLOSE_ANIMATION_4:
                case WHAT_CLOSE_ANIMATION_5:
                case WHAT_CLOSE_ANIMATION_6:
                case WHAT_CLOSE_ANIMATION_7:
                case WHAT_CLOSE_ANIMATION_8:
                    // Reverses the offset used when posting: code 105 becomes seat 5.
                    int seat = msg.what - 100;
                    micList.closeAnimation(seat);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any number outside 1 to 8, including 0, gets seat1's view.
     */
    private View getSeatView(int seat) {
        switch (seat) {
            case 1:
                return seat1;
            case 2:
                return seat2;
            case 3:
                return seat3;
            case 4:
                return seat4;
            case 5:
                return seat5;
            case 6:
                return seat6;
            case 7:
                return seat7;
            case 8:
                return seat8;
            default:
                return seat1;
        }
    }

    /**
     * Each lookup runs findViewById inside the seat view on every call; none of the child views
     * are cached.
     */
    private AvatarView getAvatar(int seat) {
        View view = getSeatView(seat);
        return (AvatarView) view.findViewById(R.id.sdv_avatar);
    }

    private VoiceRoomMotionView getVoiceRoomMotionView(int seat) {
        View view = getSeatView(seat);
        return (VoiceRoomMotionView) view.findViewById(R.id.mic_animation);
    }

    private ImageView getSeatStateAnimImg(int seat) {
        View view = getSeatView(seat);
        return view.findViewById(R.id.iv_anim);
    }

    private ImageView getVideo(int seat) {
        View view = getSeatView(seat);
        return view.findViewById(R.id.iv_video);
    }

    /**
     * After this call seatDataList is empty, so the methods that need 8 entries return early until
     * updateMicList stores a new list.
     */
    private void clearTalkUserList() {
        seatDataList = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            noDataSeat(i);
        }
        iv_fold.setVisibility(View.GONE);
        iv_mic.setVisibility(View.GONE);
    }

    /**
     * Picks the up-mic button image from two inputs, whether the current user is the anchor and
     * whether free_talk_closed equals "1"; when there is no room state the image is left
     * untouched.
     */
    public void init() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            ImageView imageView = liveRoomPresenter.getWidgetsHelper().getIv_up_mic();
            if (RoomController.getInstance().isAnchor()) {
                if (TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1")) {
                    imageView.setImageResource(R.drawable.lianmai_rt);
                } else {
                    imageView.setImageResource(R.drawable.icon_zbj_zysm);
                }
            } else {
                //申请话筒
                if (TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1")) {
                    imageView.setImageResource(R.drawable.icon_zbj_sqsm);
                } else {
                    imageView.setImageResource(R.drawable.icon_zbj_djsm);
                }
            }
        }

        // Hiding the seats first also closes each seat's speaking image; clearAnimation then drops
        // all pending close messages and resets every avatar's rotation.
        clearTalkUserList();
        clearAnimation();
    }

    /**
     * 根据下发的麦位列表刷新麦位
     */
    public void updateMicList(TalkUserList talkUserList) {
        // Read before the seats are redrawn, so the loop can tell whether the stream being played
        // still belongs to some seat.
        String currentPlayingVideoStreamID = getCurrentPlayingVideoStreamID();
        boolean videoIconState = true;
        // This local shadows the field; until the assignment after the loop, the field still holds
        // the previous list that hasDataSeat compares against.
        List<TalkUserList.SeatData> seatDataList = talkUserList.getSeat_list_data();
        List<TalkUserList.TalkUser> talkUserArrayList = talkUserList.getTalk_user();

        boolean current_seat_has_user = false;
        // Each entry is either drawn as occupied, needing a non-zero uid and a user object, or
        // hidden.
        for (TalkUserList.SeatData data : seatDataList) {
            int seat = data.getSeat();

            long uid = data.getUid();
            if (uid != 0 && data.getUser() != null) { //有人 展示
                TalkUserList.TalkUser talkUser = null;
                // If several talk users share the uid, the last one in the list is the one passed
                // on.
                for (TalkUserList.TalkUser user : talkUserArrayList) {
                    if (uid == user.getUid()) {
                        talkUser = user;
                    }
                }
                hasDataSeat(seat, data, talkUser);

                //是否静音
                if (uid != PreferenceManager.getInstance().getUserId()) {
                    // For every occupied seat other than the current user, the shield state from
                    // RoomManager is pushed to the audio layer again; with no manager, shield
                    // stays false and the stream is unmuted.
                    boolean shield = false;
                    RoomManager controller = RoomController.getInstance().getRoomManager();
                    if (controller != null) {
                        shield = controller.isShieldUserAudio(String.valueOf(uid));
                    }
                    muteRemoteAudioStream(String.valueOf(uid), shield);
                }

                current_seat_has_user = true;
            } else { //无人
                noDataSeat(seat);
            }

            //对麦上人在职位上发生改变时，正在播放视频但对方不在麦上的情况进行处理
            if (isEqualsStreamId(currentPlayingVideoStreamID, data.getStream_id())) {
                // Cleared as soon as any seat, occupied or not, still carries the stream id being
                // played; empty ids never match.
                videoIconState = false;
            }
        }
        // Stored only after the loop so that hasDataSeat above could diff each seat against the
        // previous list.
        this.seatDataList = seatDataList;


        // The stream being played belongs to none of the new seats, so playback is stopped and the
        // current id cleared; if the user is publishing video, the small publish view returns and
        // every seat's icon is redrawn.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID) && videoIconState) {
            RoomManager controller = RoomController.getInstance().getRoomManager();
            if (controller != null) {
                controller.stopPlay(currentPlayingVideoStreamID);
                controller.setCurrentPlayingVideoStreamID(null);
                if (controller.isPublishingVideo()) {
                    controller.showSmallViewPublish();
                    controller.setShowPublishingVideo(true);
                    // The size check reads the local list and the loop reads the field, which now
                    // refer to the same list.
                    if (seatDataList != null && seatDataList.size() == 8) {
                        for (TalkUserList.SeatData seatData : this.seatDataList) {
                            setVideoIcon(seatData);
                        }
                    }
                }
            }
        }

        // The fold button shows when the row is expanded and the mic button when it is collapsed;
        // with no occupied seat, both are hidden.
        if (current_seat_has_user) { //房间里有人
            if (linear_mic.getVisibility() == View.VISIBLE) {
                iv_fold.setVisibility(View.VISIBLE);
            } else {
                iv_mic.setVisibility(View.VISIBLE);
            }
        } else { //房间无人 显示初始状态
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.GONE);
        }

        // The current id is read again here because the block above may have cleared it.
        RoomManager controller = RoomController.getInstance().getRoomManager();
        if (controller != null) {
            if (TextUtils.isEmpty(getCurrentPlayingVideoStreamID()) && !controller.isPublishingVideo()) {
                controller.showBigView();
            }
        }
    }

    /**
     * With no full previous list, as on the first update or after clearTalkUserList, the seat is
     * drawn from scratch; otherwise it is diffed against the previous entry with the same seat
     * number.
     */
    private void hasDataSeat(int seat, TalkUserList.SeatData data, TalkUserList.TalkUser talkUser) {
        // The first branch dereferences data.getUser(), which updateMicList has already checked to
        // be non-null.
        if (seatDataList == null || seatDataList.size() != 8) {
            TalkUserList.SeatData.User user1 = data.getUser();
            getAvatar(seat).setAvatar(OtherUtils.getFileUrl(user1.getAvatar()));
            getAvatar(seat).setVisibility(View.VISIBLE);
            String default_avatar_frame1 = user1.getDefault_avatar_frame();
            setShowHuRes(seat, default_avatar_frame1);
            setVideoIcon(data);
            getSeatView(seat).setVisibility(View.VISIBLE);
        } else {
            // If the previous list has no entry with this seat number, the seat view is left
            // unchanged.
            for (TalkUserList.SeatData seatData : seatDataList) {
                if (seat == seatData.getSeat()) {
                    // A different user took the seat: the previous user's rotation and speaking
                    // animation are stopped before the new avatar and frame are loaded.
                    if (data.getUid() != seatData.getUid()) {
                        cancelAudioAnimation(seat);
                        closeAnimation(seat);
                        TalkUserList.SeatData.User user1 = data.getUser();
                        getAvatar(seat).setAvatar(OtherUtils.getFileUrl(user1.getAvatar()));
                        getAvatar(seat).setVisibility(View.VISIBLE);

                        String default_avatar_frame1 = user1.getDefault_avatar_frame();
                        setShowHuRes(seat, default_avatar_frame1);
                        setVideoIcon(data);
                        getSeatView(seat).setVisibility(View.VISIBLE);
                    } else {
                        // Same user: the avatar and the frame are reloaded only when their strings
                        // differ, which avoids a new image load on every update; the video icon
                        // and visibility are refreshed every time.
                        TalkUserList.SeatData.User user1 = data.getUser();
                        TalkUserList.SeatData.User user2 = seatData.getUser();
                        if (!TextUtils.equals(user1.getAvatar(), user2.getAvatar())) {
                            getAvatar(seat).setAvatar(OtherUtils.getFileUrl(user1.getAvatar()));
                        }
                        getAvatar(seat).setVisibility(View.VISIBLE);
                        String default_avatar_frame1 = user1.getDefault_avatar_frame();
                        String default_avatar_frame2 = user2.getDefault_avatar_frame();
                        if (!TextUtils.equals(default_avatar_frame1, default_avatar_frame2)) {
                            setShowHuRes(seat, default_avatar_frame1);
                        }
                        setVideoIcon(data);
                        getSeatView(seat).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The ornament view's tag is reset to 0 before either branch; with no frame, the ornament is
     * hidden and 6 dp of padding is applied instead.
     */
    private void setShowHuRes(int seat, String default_avatar_frame) {
        AvatarView avatarView = getAvatar(seat);
        avatarView.getSdvOrnament().setTag(0);
        if (!TextUtils.isEmpty(default_avatar_frame)) {
            avatarView.showOrnament(default_avatar_frame);
        } else {
            avatarView.getSdvOrnament().setVisibility(View.GONE);
            avatarView.setPadding(OtherUtils.dpToPx(6));
        }
    }

    /**
     * Closing first also cancels any pending delayed close for this seat.
     */
    private void noDataSeat(int seat) {
        closeAnimation(seat);
        getSeatView(seat).setVisibility(View.GONE);
    }

    /**
     * Only a non-empty free_talk_closed value is copied into the room state; the up-mic image is
     * refreshed for non-anchors only, unlike init, which handles both roles.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            if (!TextUtils.isEmpty(roomUpdate.getFree_talk_closed())) {
                roomStateInfo.setFree_talk_closed(roomUpdate.getFree_talk_closed());
                ImageView imageView = liveRoomPresenter.getWidgetsHelper().getIv_up_mic();
                if (!RoomController.getInstance().isAnchor()) {
                    //申请话筒
                    if (TextUtils.equals(roomStateInfo.getFree_talk_closed(), "1")) {
                        imageView.setImageResource(R.drawable.icon_zbj_sqsm);
                    } else {
                        imageView.setImageResource(R.drawable.icon_zbj_djsm);
                    }
                }
            }
        }
    }

    /**
     * Matches the seat by stream id, not by uid; the result depends on a single sound-level
     * reading, and no delayed close is scheduled here.
     */
    public void updateAnimation(TalkUserList.SeatData seatData, boolean local) {
        String streamId = seatData.getStream_id();
        int seat = seatData.getSeat();

        // Sound callbacks that arrive before the first full seat list are ignored.
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        boolean isFind = false;
        // The stream must belong to one of the stored seats; a stream that has already left the
        // mic is ignored.
        for (TalkUserList.SeatData seatDatum : seatDataList) {
            if (TextUtils.equals(streamId, seatDatum.getStream_id())) {
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            return;
        }

        float sountLevel;
        // For the local stream, the capture level is used, and it is forced to 0 while the local
        // mic is off, so a muted user never animates.
        if (local) {
            sountLevel = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
            boolean isMicon = RoomController.getInstance().getBaseRoomHelper().isMicOn();
            if (!isMicon) {
                sountLevel = 0;
            }
        } else {
            sountLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamId);
        }

        // Example: a level of 6 is above 5 and starts the animations, while a level of 5 or less
        // closes the seat's speaking image and clears its mic-button flag.
        if (sountLevel > SOUND_LEVEL) {
            ImageView imageView = getSeatStateAnimImg(seat);
            imageView.setVisibility(View.VISIBLE);
            // The view animation and the rotation animator are started only when not already
            // running, so readings that repeat quickly do not restart them.
            if (imageView.getAnimation() == null) {
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.audio_used_anim);
                imageView.setAnimation(shakeAnim);
                shakeAnim.start();
            }
            // The rotation animator is tied to the avatar view of the seat the first time it is
            // requested.
            ObjectAnimator animator = getAudioAnimator(seat);
            if (!animator.isRunning()) {
                animator.start();
            }
            startMicAnim(seat);
        } else {
            closeAnimation(seat);
        }
    }

    /**
     * Matches the seat by uid rather than stream id; a loud report keeps the seat animating and
     * moves its close deadline out.
     */
    public void updateAudioVolumeIndication(TalkUserList.SeatData seatData, int volume, boolean local) {
        long uid = seatData.getUid();
        int seat = seatData.getSeat();

        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        boolean isFind = false;
        for (TalkUserList.SeatData seatDatum : seatDataList) {
            // A uid that is no longer in the stored seat list is ignored.
            if (uid == (seatDatum.getUid())) {
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            return;
        }

        // The local user's volume counts as 0 while the mic is off.
        if (local && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            volume = 0;
        }
        // The int volume is compared with a float threshold: 29 starts the animations and 28
        // closes them at once.
        if (volume > AGORA_SOUND_LEVEL) {
            ImageView imageView = getSeatStateAnimImg(seat);
            imageView.setVisibility(View.VISIBLE);
            if (imageView.getAnimation() == null) {
                Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.audio_used_anim);
                imageView.setAnimation(shakeAnim);
                shakeAnim.start();
            }
            ObjectAnimator animator = getAudioAnimator(seat);
            if (!animator.isRunning()) {
                animator.start();
            }
            startMicAnim(seat);
            // Turns the seat number into its message code, for example seat 4 into 104.
            seat += 100;
            // Removing the pending message before posting again means the animation stops 1200 ms
            // after the last loud report, not after the first one.
            mHandler.removeMessages(seat);
            mHandler.sendEmptyMessageDelayed(seat, MSG_CLOSE_ANIMATION_DELAYED);
        } else {
            closeAnimation(seat);
        }
    }

    //延时关闭消息的 what 值为 seat + 100
    private void closeAnimation(int seat) {
        // A delayed close that is still pending would be redundant once the seat is closed now;
        // the rotation animator is not touched here and ends after its own 1000 ms run.
        mHandler.removeMessages(seat + 100);
        ImageView imageView = getSeatStateAnimImg(seat);
        imageView.setVisibility(View.GONE);
        if (imageView.getAnimation() != null) {
            imageView.getAnimation().cancel();
            imageView.setAnimation(null);
        }
        // 停止麦序栏头像翻转动画
        cancelMicAnim(seat);
    }


    /**
     * One animator per seat, rotating the avatar from 0 to -45 degrees and back over 1000 ms at
     * constant speed; it stays cached for as long as this object lives.
     */
    private ObjectAnimator getAudioAnimator(int seat) {
        if (!animators.containsKey(seat)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getAvatar(seat), "rotation", 0, -45, 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000L);
            animators.put(seat, animator);
        }
        return animators.get(seat);
    }

    /**
     * 每次换人时停止上一个人的旋转动画
     */
    private void cancelAudioAnimation(int seat) {
        // This creates the seat's animator if none exists, so it is safe to call for any seat
        // number.
        ObjectAnimator oa = getAudioAnimator(seat);
        oa.cancel();

        // 重置该控件的旋转角度
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getAvatar(seat), "rotation", 0f);
        // A zero-duration animator to 0 degrees snaps the avatar upright, since cancel leaves it
        // at whatever angle it had reached.
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }

    private void clearAnimation() {
        // Passing null drops every pending close message for all seats at once.
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 1; i <= 8; i++) {
            // Only a speaking image that is both visible and animating is hidden here; the
            // rotation of every seat is reset in any case.
            if (getSeatStateAnimImg(i) != null && getSeatStateAnimImg(i).getVisibility() == View.VISIBLE) {
                if (getSeatStateAnimImg(i).getAnimation() != null) {
                    getSeatStateAnimImg(i).setVisibility(View.GONE);
                    getSeatStateAnimImg(i).getAnimation().cancel();
                    getSeatStateAnimImg(i).setAnimation(null);
                    cancelMicAnim(i);
                }
            }
            cancelAudioAnimation(i);
        }

    }

    @Override
    public void onClick(View v) {
        // Seat taps open a menu for that seat; the mic button expands the row and asks the
        // activity list to fold.
        switch (v.getId()) {
            case R.id.seat_1:
                showUserMenu(1);
                break;
            case R.id.seat_2:
                showUserMenu(2);
                break;
            case R.id.seat_3:
                showUserMenu(3);
                break;
            case R.id.seat_4:
                showUserMenu(4);
                break;
            case R.id.seat_5:
                showUserMenu(5);
                break;
            case R.id.seat_6:
                showUserMenu(6);
                break;
            case R.id.seat_7:
                showUserMenu(7);
                break;
            case R.id.seat_8:
                showUserMenu(8);
                break;
            case R.id.imageView_fold:
                fold();
                break;
            case R.id.imageView_mic:
                // Expanding swaps the mic button for the fold button, the reverse of fold().
                iv_mic.setVisibility(View.GONE);
                iv_fold.setVisibility(View.VISIBLE);
                linear_mic.setVisibility(View.VISIBLE);
                // Any exception while reaching the activity list is caught and printed, so
                // expanding the row still completes.
                try {
                    RoomActivityList roomActivityList = liveRoomPresenter.getWidgetsHelper().getRoomUserList().getRoomActivityList();
                    if (roomActivityList != null) {
                        roomActivityList.fold();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showUserMenu(int seat) {
        // Taps before a full seat list has arrived do nothing, and a seat number missing from the
        // list does nothing as well.
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        for (TalkUserList.SeatData data : seatDataList) {
            if (seat == data.getSeat()) {
                doSeatUser(seat, data);
                break;
            }
        }
    }

    /**
     * Collapses only when the row is shown expanded, which is what a visible fold button
     * indicates; otherwise the call has no effect.
     */
    public void fold() {
        //如果是展示的话
        if (iv_fold.getVisibility() == View.VISIBLE) {
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.VISIBLE);
            linear_mic.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike most RoomManager access in this class, these two helpers do not check for a null
     * manager.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Silently skipped when there is no RoomManager.
     */
    private void muteRemoteAudioStream(String uid, boolean silence) {
        RoomManager controller = RoomController.getInstance().getRoomManager();
        if (controller != null) {
            controller.muteRemoteAudioStream(uid, silence);
        }
    }

    // ========== 麦位操作开始==========

    private void doSeatUser(int seat, TalkUserList.SeatData seatData) {
        // The full action menu opens when the current user's id, as a string, equals the room id,
        // or when the tapped seat is the current user's; everyone else gets the profile popup.
        if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId())) || seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
            showMenuPopSeatUser(seat, seatData); //主播底部弹按钮
        } else {
            showUserInfoPopSeatUser(seatData); //观众底部弹资料
        }
    }

    /**
     * Menu items depend on permissions from the server, so the menu is built only in the response
     * callback, after the user-info request returns; on error, a Volley error message is shown and
     * no menu appears.
     */
    private void showMenuPopSeatUser(int seat, TalkUserList.SeatData seatData) {
        final long uid = seatData.getUid();
        // Asks for the shut-up state and permission flags for this uid, with the room as the
        // context.
        String url = "shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin&uid=" + uid +
                "&created_in=" + CreateInType.ROOM.getValue() +
                "&created_in_id=" + getRoomId();//区分是房间还是个播秀
        String reqUrl = ApiUtils.getApiUserInfo(url);
        HttpListenerWithHeaders<Room_User_Info> listener = new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info room_user_info, Map<String, String> stringStringMap) {
                try {
                    // The menu is a shared instance, and items are added in the order the branches
                    // below run.
                    final PopMenuView instance = PopMenuView.getInstance();
                    instance.setBgColor(R.color.dialog_sign_task_bg);
                    instance.setTextColor(R.color.white);
                    instance.setLineColor(R.color.black30);
                    // The nickname heading does nothing when tapped.
                    if (seatData.getUser() != null) {
                        if (seatData.getUser().getNickname() != null) {
                            String desc = seatData.getUser().getNickname();
                            instance.addMenu(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, OtherUtils.dpToPx(25), 12, 0, R.color.white50, desc, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    }
                    // A video item is added for the current user only when the room's talk_video
                    // is "1", and for another user only when their seat reports video 1; its label
                    // depends on whether that video is playing.
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo != null) {
                        // The current user's item toggles their own video through switchVideo;
                        // another user's item goes through clickVideoIcon, the same path as
                        // tapping their video icon.
                        if (uid == PreferenceManager.getInstance().getUserId()) {
                            if (TextUtils.equals("1", roomStateInfo.getTalk_video())) {
                                String word = "\u5f00\u542f\u89c6\u9891";
                                if (isMyVideoPlaying()) {
                                    word = "\u5173\u95ed\u89c6\u9891";
                                }
                                instance.addMenu(word, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switchVideo(seat);
                                    }
                                });
                            }
                        } else if (1 == seatData.getVideo()) {
                            String word = "\u5f00\u542fTa\u7684\u89c6\u9891";
                            String currentPlayingVideoStreamID = getCurrentPlayingVideoStreamID();
                            if (TextUtils.equals(currentPlayingVideoStreamID, seatData.getStream_id())) {
                                word = "\u5173\u95edTa\u7684\u89c6\u9891";
                            }
                            instance.addMenu(word, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickVideoIcon(seat);
                                }
                            });
                        }
                    }
                    // Taking a user off the mic is offered when the current user's id equals the
                    // room id or when the seat is their own.
                    if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId())) || uid == PreferenceManager.getInstance().getUserId()) {
                        instance.addMenu("\u4e0b\u9ea6", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeUserMic(uid);
                            }
                        });
                    }
                    // Gifts, audio shielding and kicking are offered only for other users.
                    if (uid != PreferenceManager.getInstance().getUserId()) {
                        instance.addMenu(R.color.pink_1, "\u9001\u793c\u7269", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGiftView(uid, seatData.getUser().getNickname(), seatData.getUser().getAvatar());
                            }
                        });
                    }
                    instance.addMenu("\u67e5\u770b\u4e2a\u4eba\u4e3b\u9875", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, HomepageActivity.class);
                            // The uid is passed to the homepage as an int.
                            intent.putExtra("uid", (int) uid);
                            activity.startActivity(intent);
                        }
                    });

                    if (uid != PreferenceManager.getInstance().getUserId()) {
                        RoomManager controller = RoomController.getInstance().getRoomManager();
                        if (controller != null) {
                            boolean shield = controller.isShieldUserAudio(String.valueOf(uid));
                            instance.addMenu(shield ? "\u5f00\u542f\u97f3\u9891" : "\u5173\u95ed\u97f3\u9891", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The item's label reflects the shield state when the menu was
                                    // built, and the tap calls operateShieldUserAudio with an
                                    // empty second argument.
                                    controller.operateShieldUserAudio(String.valueOf(uid), "");
                                }
                            });
                        }
                    }
                    if (uid != PreferenceManager.getInstance().getUserId()) {
                        // Kicking needs the server's can_kick flag and goes through a confirmation
                        // popup first.
                        if (room_user_info.isCan_kick()) {
                            {
                                instance.addMenu("\u8e22\u51fa\u623f\u95f4", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        doRequestKickOutByList(uid, seat);
                                    }
                                });
                            }
                        }
                    }

                    // The admin toggle is offered only when the current user's id equals the room
                    // id; its label depends on is_admin being above 0.
                    if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        if (room_user_info.getIs_admin() > 0) {
                            {
                                instance.addMenu(activity.getResources().getString(R.string.manager_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // setAdmin receives the admin state at menu time, not the
                                        // desired state; it uses it to choose the success text and
                                        // the online dialog update.
                                        setAdmin(room_user_info.getIs_admin() > 0, uid);
                                    }
                                });
                            }
                        } else {
                            {
                                instance.addMenu(activity.getResources().getString(R.string.manager_set), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setAdmin(room_user_info.getIs_admin() > 0, uid);
                                    }
                                });
                            }
                        }
                    }
                    if (uid != PreferenceManager.getInstance().getUserId()) {
                        if (room_user_info.isCan_shut_up()) {
                            {
                                // A shut_up_state above 0 means muted, and the tap asks for the
                                // opposite state.
                                final boolean isMute = room_user_info.getShut_up_state() > 0;
                                instance.addMenu(isMute ? "\u53d6\u6d88\u7981\u8a00" : "\u7981\u8a00", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setTempMute(!isMute, uid);
                                    }
                                });
                            }
                        }
                    }

                    // Shown only if no exception was thrown while building; any failure is caught
                    // below and no menu appears.
                    instance.show(activity);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Class<Room_User_Info> mClass = Room_User_Info.class;
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        };
        // FastJsonRequest maps the response body into a Room_User_Info before the listener runs.
        FastJsonRequest jsObjRequest = new FastJsonRequest<Room_User_Info>(reqUrl, mClass, listener, errorListener);
        // Volley's retry policy: a 5000 ms first timeout, up to 3 retries, and a multiplier of 1
        // that doubles the timeout each time, so 5000, 10000, 20000 and 40000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void showUserInfoPopSeatUser(TalkUserList.SeatData seatData) {
        // The uid comes from the nested user object, not from the seat entry.
        if (seatData != null && seatData.getUser() != null) {
            String uid = String.valueOf(seatData.getUser().getUid());
            String nickname = seatData.getUser().getNickname();
            String avatar = seatData.getUser().getAvatar();
            liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid, nickname, avatar, true);
        }
    }

    /**
     * 从列表踢出
     */
    public void doRequestKickOutByList(final long uid, final int seat) {
        // Nothing is sent unless the user confirms in the popup.
        PopConfirmView.getInstance().setText("是否踢出？").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequestKickOut(uid, seat);
            }
        }).show(activity);
    }

    private void doRequestKickOut(final long uid, int seat) {
        String url = "&uid=" + uid + "&id=" + getRoomId();
        // The seat is sent only when positive, so a caller can kick without naming a seat by
        // passing 0.
        if (seat > 0) {
            url += "&seat=" + seat;
        }
        String reqUrl = ApiUtils.getApiRoomKick(url);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        };
        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The status check is case-insensitive; JSONObject.getString throws on a
                    // missing key, and that is caught and printed below.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, "\u8e22\u51fa\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                        // The online-user dialog is refreshed only when it exists and is showing.
                        if (VoiceRoomOnlineDialog.getInstance().getDialog() != null && VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                            VoiceRoomOnlineDialog.getInstance().kickUserRefresh(uid);
                        }
                    } else {
                        String errCode = response.getString("err_code");
                        String errMsg = response.getString("err_msg");
                        // A uid_or_token_err code produces no toast; any other error code shows
                        // the server's err_msg.
                        if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                        } else {
                            ToastUtils.getInstance().showToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(reqUrl, null, jsonListener, errorListener);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * 设置禁言
     */
    private void setTempMute(final boolean isMuted, long uid) {
        // The request carries only the uid and the room id; isMuted only chooses which success
        // text is shown.
        String url = "&uid=" + uid + "&id=" + getRoomId();
        String reqUrl = ApiUtils.getApiRoomShutUp(url);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        };
        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isMuted ? "\u7981\u8a00\u6210\u529f" : "\u5df2\u53d6\u6d88\u7981\u8a00");
                    } else {
                        String errCode = response.getString("err_code");
                        String errMsg = response.getString("err_msg");
                        if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                        } else {
                            ToastUtils.getInstance().showToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(reqUrl, null, jsonListener, errorListener);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * isAdmin is the user's state before the request, so true means the request removes admin
     * rights.
     */
    private void setAdmin(final boolean isAdmin, final long user_id) {
        String url = "&uid=" + user_id + "&id=" + getRoomId();
        String reqUrl = ApiUtils.getApiRoomSetAdmin(url);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        };
        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isAdmin ? "\u53d6\u6d88\u7ba1\u7406\u5458\u6210\u529f" : "\u8bbe\u7f6e\u7ba1\u7406\u5458\u6210\u529f", Toast.LENGTH_SHORT).show();
                        // On success the online dialog is updated to match: the user is removed
                        // from its admins, or addAdmin is called.
                        if (isAdmin) {
                            VoiceRoomOnlineDialog.getInstance().removeAdmin(user_id);
                        } else {
                            VoiceRoomOnlineDialog.getInstance().addAdmin();
                        }
                    } else {
                        String errCode = response.getString("err_code");
                        String errMsg = response.getString("err_msg");
                        if (errCode.equalsIgnoreCase("uid_or_token_err")) {
                        } else {
                            ToastUtils.getInstance().showToast(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(reqUrl, null, jsonListener, errorListener);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Delegates to the room helper; nothing in this class changes until the next seat list
     * arrives.
     */
    public void closeUserMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    private boolean isMyVideoPlaying() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) return baseRoomHelper.isVideoPlaying();
        return false;
    }

    /**
     * Toggles the current user's video based on whether the helper reports it playing; without a
     * helper, nothing happens.
     */
    public void switchVideo(int seat) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(seat);
            } else
                baseRoomHelper.startVideo(seat);
        }
    }

    /**
     * Reaches the gift panel through the room helper's presenter rather than through this object's
     * presenter.
     */
    public void showGiftView(long uid, String nickname, String avatar) {
        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().showGiftView(uid, nickname, avatar);
    }

    /**
     * Two empty or null ids never match; for example "" and "" give false, so a seat with no
     * stream cannot match a cleared playing id.
     */
    private boolean isEqualsStreamId(String streamID1, String streamID2) {
        return !TextUtils.isEmpty(streamID1) && !TextUtils.isEmpty(streamID2) && streamID1.equals(streamID2);
    }

    /**
     * Returns "" when there is no RoomManager, which isEqualsStreamId treats as matching nothing.
     */
    private String getCurrentPlayingVideoStreamID() {
        RoomManager controller = RoomController.getInstance().getRoomManager();
        if (controller != null) {
            return controller.getCurrentPlayingVideoStreamID();
        }
        return "";
    }

    /**
     * Returns whether this seat's stream is the one currently playing; a seat with no stream id
     * returns false and its icon is not touched.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        int seat = seatData.getSeat();
        String stream_id = seatData.getStream_id();
        String uid = String.valueOf(seatData.getUid());
        if (TextUtils.isEmpty(stream_id)) return false;

        ImageView iv_video = getVideo(seat);
        boolean current_seat_is_playing = false;

        // An occupied seat with video 1 shows the icon; its image depends on whether this stream
        // is playing and on the publish-display flags from RoomManager.
        if (seatData.getUid() != 0 && seatData.getVideo() == 1) {
            iv_video.setVisibility(View.VISIBLE);
            RoomManager controller = RoomController.getInstance().getRoomManager();
            if (controller != null) {
                String currentPlayingVideoStreamID = controller.getCurrentPlayingVideoStreamID();
                current_seat_is_playing = isEqualsStreamId(currentPlayingVideoStreamID, stream_id);
                if (current_seat_is_playing && !controller.isShowPublishingVideo()) {
                    iv_video.setImageResource(R.drawable.icon_guanshipin);

                } else if (!current_seat_is_playing && controller.isShowPublishingVideo() && controller.isPublishingVideo() && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    // The current user's own seat while their published video is being shown gets
                    // the same image as a seat whose stream is playing.
                    iv_video.setImageResource(R.drawable.icon_guanshipin);

                } else {
                    // Any other case gets the default image, and the stream is passed to
                    // activateVideoPlayStream with false.
                    iv_video.setImageResource(R.drawable.icon_kaishipin);
                    controller.activateVideoPlayStream(stream_id, false);
                }
            }

        } else {
            // The seat is empty or has no video: the icon is hidden and reset; if its stream was
            // the one playing, switchVideoPlay is called with false, otherwise
            // activateVideoPlayStream with false.
            iv_video.setVisibility(View.GONE);
            iv_video.setImageResource(R.drawable.icon_kaishipin);
            RoomManager controller = RoomController.getInstance().getRoomManager();
            if (controller != null) {
                String currentPlayingVideoStreamID = controller.getCurrentPlayingVideoStreamID();
                if (isEqualsStreamId(currentPlayingVideoStreamID, stream_id)) {
                    controller.switchVideoPlay(uid, stream_id, false);
                } else {
                    controller.activateVideoPlayStream(stream_id, false);
                }
            }
        }

        return current_seat_is_playing;
    }

    /**
     * Finds the seat carrying the stream and runs the same toggle as tapping that seat's video
     * icon; empty ids and incomplete lists are ignored.
     */
    public void closeVideoByStreamID(String stream_id) {
        if (TextUtils.isEmpty(stream_id)) return;

        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        for (TalkUserList.SeatData data : seatDataList) {
            if (TextUtils.equals(stream_id, data.getStream_id())) {
                clickVideoIcon(data.getSeat());
                break;
            }
        }

    }

    /**
     * Only the first entry with the given seat number is handled; the branch depends on whether
     * that seat belongs to the current user.
     */
    public void clickVideoIcon(int seat) {
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        for (TalkUserList.SeatData data : seatDataList) {
            if (seat == data.getSeat()) {
                if (data.getUid() == PreferenceManager.getInstance().getUserId()) { //自己
                    RoomManager controller = RoomController.getInstance().getRoomManager();
                    if (controller != null) {
                        // For the current user, video starts only when their published video is
                        // not already shown; tapping again while it is shown does nothing here.
                        if (!controller.isShowPublishingVideo()) {
                            controller.startVideo();
                            getVideo(seat).setImageResource(R.drawable.icon_guanshipin);
                            changeOtherVideoIcon(seat);
                        }
                    }
                } else { //play他人的video
                    RoomManager controller = RoomController.getInstance().getRoomManager();
                    if (controller != null) {
                        String stream_id = data.getStream_id();
                        String uid = String.valueOf(data.getUid());
                        String currentPlayingVideoStreamID = controller.getCurrentPlayingVideoStreamID();

                        boolean isShowPublishingVideo = controller.isShowPublishingVideo();
                        // Tapping the stream already playing passes the current show-publishing
                        // flag; any other stream passes true.
                        if (isEqualsStreamId(currentPlayingVideoStreamID, stream_id)) {
                            controller.switchVideoPlay(uid, stream_id, isShowPublishingVideo);
                        } else {
                            controller.switchVideoPlay(uid, stream_id, true);
                        }
                        // The playing id is read back after the switch, so the icon reflects what
                        // RoomManager actually plays rather than what was asked for.
                        currentPlayingVideoStreamID = controller.getCurrentPlayingVideoStreamID();
                        boolean res = isEqualsStreamId(currentPlayingVideoStreamID, stream_id);
                        getVideo(seat).setImageResource(res ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                        if (res) { //开通视频画面成功
                            changeOtherVideoIcon(seat);
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * Icons of the other seats are reset to the default image; it does not change their
     * visibility.
     */
    public void changeOtherVideoIcon(int seat) {
        if (seatDataList == null || seatDataList.size() != 8) {
            return;
        }

        for (TalkUserList.SeatData data : seatDataList) {
            int tempSeat = data.getSeat();
            if (tempSeat != seat) {
                RoomManager controller = RoomController.getInstance().getRoomManager();
                if (controller != null) {
                    String currentPlayingVideoStreamID = controller.getCurrentPlayingVideoStreamID();
                    // A seat keeps its image only when its stream is the one playing and the
                    // published video is not both shown and publishing.
                    if (!isEqualsStreamId(currentPlayingVideoStreamID, data.getStream_id()) || (controller.isShowPublishingVideo() && controller.isPublishingVideo())) {
                        getVideo(tempSeat).setImageResource(R.drawable.icon_kaishipin);
                    }
                }
            }
        }
    }

    /**
     * res true shows the back live view and the other icon image; either way, the other seats are
     * reset afterwards.
     */
    public void changeMyVideoIcon(int seat, boolean res) {
        RoomManager controller = RoomController.getInstance().getRoomManager();
        if (controller != null) {
            ImageView iv_video = getVideo(seat);
            if (res) {
                controller.showBackViewLive();
                iv_video.setImageResource(R.drawable.icon_guanshipin);
            } else {
                iv_video.setImageResource(R.drawable.icon_kaishipin);
            }
            changeOtherVideoIcon(seat);
        }
    }

    /**
     * Matches the uid as a string, ignoring case, and updates the first matching seat only; the
     * seat list is not checked for null here.
     */
    public void setMotion(String uid, String motion, String motion_back, String motion_avator) {
        for (TalkUserList.SeatData data : seatDataList) {
            if (String.valueOf(data.getUid()).equalsIgnoreCase(uid)) {
                VoiceRoomMotionView motionView = getVoiceRoomMotionView(data.getSeat());
                if (motionView != null)
                    motionView.setMotion(motion, motion_back, motion_avator);
                break;
            }
        }
    }

    /**
     * 开始麦序栏头像翻转动画
     *
     * @param seat 第几位麦序
     */
    private void startMicAnim(int seat) {
        // The shared animation on the mic button runs only while the row is collapsed and that
        // button is visible.
        if (iv_mic != null && iv_mic.getVisibility() == View.VISIBLE
                && iv_mic_anim != null) {
            iv_mic_anim.setVisibility(View.VISIBLE);
            if (iv_mic_anim.getAnimation() == null) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.audio_used_anim);
                iv_mic_anim.setAnimation(animation);
                animation.start();
                // Only the seat that starts the animation is flagged; a seat speaking while it
                // already runs leaves its entry unchanged.
                micAnim[seat] = 1;
            }
        }
    }

    /**
     * 取消麦序栏头像翻转动画
     *
     * @param seat 第几位麦序
     */
    private void cancelMicAnim(int seat) {
        // While the mic button is hidden, nothing is changed, and the seat's flag is kept as it
        // was.
        if (iv_mic != null && iv_mic.getVisibility() == View.VISIBLE) {
            micAnim[seat] = 0;
            // The shared animation stops only when OtherUtils.sumArray over all nine entries
            // returns 0.
            if (OtherUtils.sumArray(micAnim, micAnim.length) == 0
                    && iv_mic_anim != null) {
                iv_mic_anim.setVisibility(View.GONE);
                if (iv_mic_anim.getAnimation() != null) {
                    iv_mic_anim.getAnimation().cancel();
                    iv_mic_anim.setAnimation(null);
                }
            }
        }
    }

}
