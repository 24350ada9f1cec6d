/*
 * Draws a voice room's header and its eight mic seats, and turns taps on them into popup menus and
 * HTTP requests. The header holds the title, ID, online and view counts, host avatar, tag, notice,
 * rank and fans group. Room state is read from RoomController's RoomManager and BaseRoomHelper,
 * and this view works on the seat and talk maps the helper hands out. setTalkList rebuilds those
 * maps from each seat list and repaints the seats. Speaking animations run through a Handler:
 * volume callbacks show a pulse that a delayed cancel message later hides, while the polled path
 * reposts per-seat messages every second to read sound levels. initView must run before init, init
 * needs a RoomStateInfo, and release drops every pending message.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLockAccountView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupCreateDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.widgets.SelectDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FontsUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatBackgroundActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Seats, the close button, host avatar, notice and tag area take clicks through a
 * NoDoubleClickListener built in initNoDoubleClickListener. The host video icon, title edit, lock,
 * fans group and online count use this class's onClick, and each seat also uses this class's
 * onLongClick.
 */
public class VoiceRoomSeatView extends CustomBaseViewRelative implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = VoiceRoomSeatView.class.getSimpleName();
    /**
     * Period of the polled sound-level loops, in milliseconds: each loop message reposts itself
     * after this delay. It is also the length of one avatar swing.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;

    /**
     * Threshold for volumes that arrive through updateAudioVolumeIndication. A reading must be
     * strictly above 28 to show the pulse, so 28 itself hides it.
     */
    private static final float AGORA_SOUND_LEVEL = 28;
    /**
     * Threshold for levels polled from RoomManager.getCaptureSoundLevel and getSoundLevelOfStream;
     * a level must be strictly above 5 to start the pulse.
     */
    private static final float SOUND_LEVEL = 5;

    /**
     * Message code of the polling loop for the current user's own seat. Only one such loop exists
     * at a time, whichever seat it is for.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE = 100;
    /**
     * Per-seat play polling codes are seat + 100, so seat 1 is 101 and seat 8 is 108;
     * playQualityUpdateForSeat and refreshVoiceAnim compute them that way rather than naming these
     * constants.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_1 = 101;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_2 = 102;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_3 = 103;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_4 = 104;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_5 = 105;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_6 = 106;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_7 = 107;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_8 = 108;
    /**
     * Host loops: 110 polls the owner's own capture level and 111 polls the host stream's play
     * level.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE_HOST = 110;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_HOST = 111;

    /**
     * Per-seat cancel codes are 200 + seat, for example 203 for seat 3. The senders compute 201 +
     * seat - 1, updateSeatMicStatus removes 100 + seat + 100, and the handler maps a code back to
     * its seat.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 = 201;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2 = 202;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3 = 203;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4 = 204;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5 = 205;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6 = 206;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7 = 207;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8 = 208;
    /**
     * One-shot message that hides the host pulse; both the volume path and the polled path push it
     * back each time they see a loud reading.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST = 211;
    /**
     * Delays in milliseconds. The animation hides 1200 ms after the last loud reading on the
     * volume-callback path and 1500 ms after it on the polled path.
     */
    private static final int PLAY_QUALITY_UPDATE_CANCEL_DELAY_AGORA = 1200;
    private static final int PLAY_QUALITY_UPDATE_CANCEL_DELAY = 1500;
    /**
     * Club review states, compared as strings against RoomStateInfo club data and room update
     * payloads.
     */
    public static final String REVIEWING = "0";
    public static final String REVIEW_FAIL = "-1";
    public static final String REVIEW_PASS = "1";

    /**
     * The three maps are fetched from BaseRoomHelper when the field initializers run, so they are
     * the helper's own map objects whenever a helper exists. Without one, each gets a fresh empty
     * HashMap that nothing else sees. new_talk_map and old_talk_map key talk users by seat number,
     * and seat_map keys SeatData by seat number.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = getNewTalkMap();
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = getOldTalkMap();
    private Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();
    /**
     * Set by init from RoomStateInfo.getId. Most host-only behaviour compares it with the current
     * user id.
     */
    private long room_id;
    /**
     * Lazily filled by getAudioAnimator: one rotation animator per seat number, reused across
     * pulses.
     */
    private Map<Integer, ObjectAnimator> animators;
    private Typeface mTypeface;
    private ImageView mLockView;
    private TextView mRoomTitleView;
    private ImageView mRoomTitleEditView;
    private ImageView mHostNoble;
    private TextView mIdView;
    private TextView mOnlineCount;
    private TextView mViewCount;
    private RelativeLayout mHostLayout;
    private TextView tv_rank;
    private ImageView iv_voice_host_anim;
    private ImageView iv_host_video_icon;
    private AvatarView civ_voice_host_avatar;
    private SimpleDraweeView civ_voice_host_leave;
    private TextView tv_host_leave;
    private LinearLayout linear_rank_integral;
    private TextView tv_voice_host_name;
    private TextView tv_voice_classify;
    private ImageView iv_voice_classify;
    private ImageView iv_voice_classify_arrow;
    private View voice_classify_layout;
    private TextView tv_voice_notice;
    private String nickname;
    private String avatar;
    private TextView tv_integral;
    private VoiceRoomMotionView voice_host_motion;
    /**
     * Only the owner fills this, through getRoomPassword; an empty string means no password. Until
     * the response arrives it is null, and setLockPwd then takes the branch for an existing
     * password, because "".equals(null) is false.
     */
    private String mLockedPassword;

    private View seat1;
    private View seat2;
    private View seat3;
    private View seat4;
    private View seat5;
    private View seat6;
    private View seat7;
    private View seat8;
    private View fansGroupLayout;
    private TextView fansGroupName;
    private TextView fansGroupCount;
    private SimpleDraweeView user_sign_in;
    private DragonBall2 dragonBall;
    /**
     * Created through Handler's no-argument constructor, so it runs on the Looper of the thread
     * that constructs this view.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Must be built before initView passes it to setOnClickListener, which is why initView calls
     * initNoDoubleClickListener first.
     */
    private NoDoubleClickListener noDoubleClickListener;

    public VoiceRoomSeatView(Context context) {
        super(context);
    }

    public VoiceRoomSeatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up every child view once, wires the click and long-click listeners, sizes the seat mic
     * squares and resets the host animation. It uses no room data apart from the owner check, so
     * it can run before init.
     */
    @Override
    protected void initView() {
        initNoDoubleClickListener();

        animators = new ArrayMap<>();
        mLockView = findViewById(R.id.lock);
        //房间名称
        mRoomTitleView = findViewById(R.id.roomTitle);
        // Only the owner gets a click listener on the edit icon and the lock, in init; for other
        // users init hides the edit icon.
        mRoomTitleEditView = findViewById(R.id.roomTitleEdit);

        findViewById(R.id.close).setOnClickListener(noDoubleClickListener);

        // Condensed font used for the room ID and, through getCharSequence, for the digits of the
        // online and view counts.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
        //房间ID
        mIdView = findViewById(R.id.id);
        mIdView.setTypeface(mTypeface);
        //房间在线
        mOnlineCount = findViewById(R.id.onlineCount);
        mOnlineCount.setOnClickListener(this);
        //房间累计
        mViewCount = findViewById(R.id.viewCount);

        mHostLayout = findViewById(R.id.hostLayout);
        iv_host_video_icon = findViewById(R.id.iv_host_video_icon);
        voice_host_motion = findViewById(R.id.voice_host_motion);
        //主持人动画
        iv_voice_host_anim = findViewById(R.id.iv_voice_host_anim);
        //主持人头像
        civ_voice_host_avatar = findViewById(R.id.civ_voice_host_avatar);
        civ_voice_host_leave = findViewById(R.id.civ_voice_host_leave);
        tv_host_leave = findViewById(R.id.tv_host_leave);
        //主持人昵称
        tv_voice_host_name = findViewById(R.id.tv_voice_host_name);
        //语音房间标签
        voice_classify_layout = findViewById(R.id.voice_classify_layout);
        iv_voice_classify = findViewById(R.id.iv_voice_classify);
        tv_voice_classify = findViewById(R.id.tv_voice_classify);
        iv_voice_classify_arrow = findViewById(R.id.iv_voice_classify_arrow);
        //语音房间公告
        tv_voice_notice = findViewById(R.id.tv_voice_notice);

        //主持人贵族等级
        mHostNoble = findViewById(R.id.iv_host_noble);


        //贡献榜
        linear_rank_integral = findViewById(R.id.ll_rank_integral);
        tv_rank = findViewById(R.id.tv_rank);
        tv_integral = findViewById(R.id.tv_integral);
        // The integral text loads its own Typeface instance from the same asset rather than
        // reusing mTypeface.
        tv_integral.setTypeface(Typeface.createFromAsset(tv_integral.getContext().getAssets(), "DINCondensedBold.woff.ttf"));

        //主持人 签到入口
        user_sign_in = findViewById(R.id.user_sign_in);

        seat1 = findViewById(R.id.seat1);
        seat2 = findViewById(R.id.seat2);
        seat3 = findViewById(R.id.seat3);
        seat4 = findViewById(R.id.seat4);
        seat5 = findViewById(R.id.seat5);
        seat6 = findViewById(R.id.seat6);
        seat7 = findViewById(R.id.seat7);
        seat8 = findViewById(R.id.seat8);

        seat1.setOnClickListener(noDoubleClickListener);
        seat2.setOnClickListener(noDoubleClickListener);
        seat3.setOnClickListener(noDoubleClickListener);
        seat4.setOnClickListener(noDoubleClickListener);
        seat5.setOnClickListener(noDoubleClickListener);
        seat6.setOnClickListener(noDoubleClickListener);
        seat7.setOnClickListener(noDoubleClickListener);
        seat8.setOnClickListener(noDoubleClickListener);

        seat1.setOnLongClickListener(this);
        seat2.setOnLongClickListener(this);
        seat3.setOnLongClickListener(this);
        seat4.setOnLongClickListener(this);
        seat5.setOnLongClickListener(this);
        seat6.setOnLongClickListener(this);
        seat7.setOnLongClickListener(this);
        seat8.setOnLongClickListener(this);
        //fansGroup
        fansGroupLayout = findViewById(R.id.fansGroup);

        fansGroupLayout.setOnClickListener(this);
        fansGroupName = findViewById(R.id.fansGroupName);
        fansGroupCount = findViewById(R.id.fansGroupMemberCount);
        fansGroupCount.setTypeface(FontsUtil.INSTANCE.getDINCondensedBoldWoff());
        //龙珠
        dragonBall = findViewById(R.id.voiceDragonBall);
        // Tapping the dragon ball only opens its help dialog; getDragonBall gives other code
        // access to the view.
        dragonBall.setOnClickListener(v -> new DragonBallHelpDialog(getContext()).show());

        // Each seat's mic square is set to one fifth of the screen width, so a 1080 px wide screen
        // gives 216 by 216 px squares.
        setIvMicLayout(((OtherUtils.getScreenWidth(context) / 5)));

        // The loop copies i into a final local so each lambda opens its own seat; capturing the
        // changing loop variable would not compile.
        for (int i = 1; i <= 8; i++) {
            final int seat = i;
            getSeatImgVideoIcon(i).setOnClickListener(v -> clickVideoIcon(seat));
        }
        iv_host_video_icon.setOnClickListener(this);

        civ_voice_host_avatar.setOnClickListener(noDoubleClickListener);

        tv_voice_notice.setOnClickListener(noDoubleClickListener);
        voice_classify_layout.setOnClickListener(noDoubleClickListener);

        // The owner's host-leave overlay is hidden here once, because updateMicList skips
        // setMasterOnline for the owner.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            setMasterOnline(true);
        }
        // Resets the host avatar rotation to 0 and, as a side effect, creates hostAnimator.
        cancelHostAudioAnimation();

        // Gives seat1 and the host avatar measured sizes before the first layout pass, so
        // getSeatViewMeasure and getAnchorAvatorViewMeasure can return real widths early.
        measureView();
    }

    /**
     * Builds the single listener that routes all guarded clicks by view id. Every seat case reads
     * seat_map, so taps before the first setTalkList find no entry and do nothing.
     */
    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(300) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.user_sign_in:
                        // Position 0 of the dialog cancels. Any other choice sends the sign-in
                        // with empty captcha fields, so only the room id goes to the server.
                        SelectDialog.Builder(getContext()).setTitle("是否给Ta签到？").setMessage("签到将获取金币奖励哦~").setOnSelectedListener((position, text) -> {
                            if (position == 0) {
                                return;
                            }
                            initSign("", "", "", "", "");
                        }).build().show();
                        break;
                    // The notice needs a helper, an AppCompatActivity and a RoomManager. The owner
                    // gets VoiceRoomNoticeDialogFragment through the support fragment manager, and
                    // everyone else gets VoiceRoomNoticeDialog.
                    case R.id.tv_voice_notice:
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper == null) {
                            break;
                        }
                        Activity activity = baseRoomHelper.getActivity();
                        if (activity == null || !(activity instanceof AppCompatActivity)) {
                            break;
                        }
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager == null) {
                            break;
                        }
                        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                            VoiceRoomNoticeDialogFragment f = new VoiceRoomNoticeDialogFragment();
                            f.show(((AppCompatActivity) activity).getSupportFragmentManager(), "VoiceRoomNoticeDialogFragment");
                        } else {
                            new VoiceRoomNoticeDialog(activity).show();
                        }
                        break;
                    // Only the owner can open the tag picker, which starts from the tag text now
                    // on screen.
                    case R.id.voice_classify_layout:
                        if (room_id == PreferenceManager.getInstance().getUserId()) {
                            new RoomClassifyDialog(context, room_id, tv_voice_classify.getText().toString()).show();
                        }
                        break;
                    // The owner gets the local host menu in hostOperateHost. Others get
                    // userOperateHost, which first asks the server which host actions they may
                    // take.
                    case R.id.civ_voice_host_avatar:
                        if (room_id == PreferenceManager.getInstance().getUserId()) {
                            hostOperateHost();
                        } else {
                            userOperateHost();
                        }
                        break;
                    // The close button opens the room menu, with the admin entries only when the
                    // room id, cast to int, equals the current user id.
                    case R.id.close:
                        if (getRoomStateInfo() == null) {
                            break;
                        }
                        addMenu(getRoomStateInfo().getId(), (int) getRoomStateInfo().getId() == PreferenceManager.getInstance().getUserId());
                        break;
                    // Seat tap routing, repeated for seats 1 to 8: a closed seat goes to the admin
                    // path, an occupied seat (uid not 0) to the user menu, and an open empty seat
                    // to onEmptySeatClicked. A seat missing from seat_map ignores the tap.
                    case R.id.seat1:
                        if (seat_map.get(1) != null) {
                            if (seat_map.get(1).getClose() == 1) {
                                onCloseSeat(1);
                            } else if (seat_map.get(1).getUid() != 0) {
                                onSeatClicked(1);
                            } else {
                                onEmptySeatClicked(1);
                            }
                        }
                        break;
                    case R.id.seat2:
                        if (seat_map.get(2) != null) {
                            if (seat_map.get(2).getClose() == 1) {
                                onCloseSeat(2);
                            } else if (seat_map.get(2).getUid() != 0) {
                                onSeatClicked(2);
                            } else {
                                onEmptySeatClicked(2);
                            }
                        }
                        break;
                    case R.id.seat3:
                        if (seat_map.get(3) != null) {
                            if (seat_map.get(3).getClose() == 1) {
                                onCloseSeat(3);
                            } else if (seat_map.get(3).getUid() != 0) {
                                onSeatClicked(3);
                            } else {
                                onEmptySeatClicked(3);
                            }
                        }
                        break;
                    case R.id.seat4:
                        if (seat_map.get(4) != null) {
                            if (seat_map.get(4).getClose() == 1) {
                                onCloseSeat(4);
                            } else if (seat_map.get(4).getUid() != 0) {
                                onSeatClicked(4);
                            } else {
                                onEmptySeatClicked(4);
                            }
                        }
                        break;
                    case R.id.seat5:
                        if (seat_map.get(5) != null) {
                            if (seat_map.get(5).getClose() == 1) {
                                onCloseSeat(5);
                            } else if (seat_map.get(5).getUid() != 0) {
                                onSeatClicked(5);
                            } else {
                                onEmptySeatClicked(5);
                            }
                        }
                        break;
                    case R.id.seat6:
                        if (seat_map.get(6) != null) {
                            if (seat_map.get(6).getClose() == 1) {
                                onCloseSeat(6);
                            } else if (seat_map.get(6).getUid() != 0) {
                                onSeatClicked(6);
                            } else {
                                onEmptySeatClicked(6);
                            }
                        }
                        break;
                    case R.id.seat7:
                        if (seat_map.get(7) != null) {
                            if (seat_map.get(7).getClose() == 1) {
                                onCloseSeat(7);
                            } else if (seat_map.get(7).getUid() != 0) {
                                onSeatClicked(7);
                            } else {
                                onEmptySeatClicked(7);
                            }
                        }
                        break;
                    case R.id.seat8:
                        if (seat_map.get(8) != null) {
                            if (seat_map.get(8).getClose() == 1) {
                                onCloseSeat(8);
                            } else if (seat_map.get(8).getUid() != 0) {
                                onSeatClicked(8);
                            } else {
                                onEmptySeatClicked(8);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows the animated sign-in entry only when room_show_check_in is "1". Any exception, such as
     * a missing RoomStateInfo, is printed and leaves the entry as it was.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                user_sign_in.setVisibility(VISIBLE);
                // setOldController lets Fresco reuse the view's current controller while it builds
                // the looping webp animation.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/check-in.webp?v=80000"))
                        .setAutoPlayAnimations(true)
                        .setOldController(user_sign_in.getController())
                        .build();
                user_sign_in.setController(controller);
                user_sign_in.setOnClickListener(noDoubleClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs for width and height, so each view measures at its
     * wanted size no matter what its parent allows.
     */
    private void measureView() {
        seat1.measure(0, 0);
        civ_voice_host_avatar.measure(0, 0);
    }

    /**
     * Sends the room sign-in request. The first call passes empty strings, so the query is just
     * "&id=" plus the room id. When the server asks for a captcha, the dialog callback calls this
     * again with the captcha id, ticket and rand, plus the route and key from the first response,
     * and all of them are added as c_ parameters.
     */
    private void initSign(String Id, String Ticket, String Rand, String route, String key) {
        String param = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(Id)) {
            param = param + "&c_id=" + Id + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + Ticket + "&c_rand=" + Rand;
        }
        String url = ApiUtils.getApiRoomCheckIn(param);

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Counts as success when status is missing, equals "ok", or there is no err_code.
                // Only a response that has a non-ok status and an err_code falls through to the
                // captcha or error handling.
                if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                    SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                    RoomSignInDialog dialog = new RoomSignInDialog(getContext(), signSuccessBean);
                    dialog.show();
                    // Marks the check-in as done in the shared room state and hides the entry, so
                    // initSignIn will not show it again while this state object lives.
                    getRoomStateInfo().setRoom_show_check_in("0");
                    user_sign_in.setVisibility(GONE);
                    return;
                }

                // need_captcha carries err_msg_detail with id, route and key. These are captured
                // and sent back on the retry together with the solved ticket.
                if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                    JSONObject obj = response.getJSONObject("err_msg_detail");
                    String id = obj.getString("id");
                    String captchaRoute = obj.getString("route");
                    String captchaKey = obj.getString("key");
                    MySingleton.getInstance().showTCaptchaDialog(getContext(), id, captchaRoute, captchaKey,
                            (captchaId, ticket, randstr) -> initSign(captchaId, ticket, randstr, captchaRoute, captchaKey));
                    return;
                }
                // Any other error response goes to MySingleton.showErrorCode.
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
        // Volley policy of a 5000 ms timeout, 0 retries and backoff 1. A timed-out sign-in is not
        // sent again on its own.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sets the width and height of every seat's iv_mic_layout to the same value, making a square.
     */
    private void setIvMicLayout(int width) {
        for (int i = 1; i <= 8; i++) {
            View view = getSeatView(i).findViewById(R.id.iv_mic_layout);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            lp.height = width;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Fills the header from RoomStateInfo and does nothing when there is none. room_id must be
     * assigned before the owner checks below. The owner gets the edit and lock listeners and a
     * password fetch; visitors get the edit icon hidden and a lock-state fetch.
     */
    public void init() {
        RoomStateInfo roomInfo = getRoomStateInfo();
        if (roomInfo == null) {
            return;
        }
        setTitle();
        room_id = roomInfo.getId();
        nickname = roomInfo.getNickname();
        avatar = roomInfo.getAvatar();

        if (room_id == PreferenceManager.getInstance().getUserId()) {
            mRoomTitleEditView.setOnClickListener(this);
            mLockView.setOnClickListener(this);
            getRoomPassword();
        } else {
            mRoomTitleEditView.setVisibility(GONE);
            roomLockOrOpen();
        }
        //贵族等级
        if (!TextUtils.isEmpty(roomInfo.getNoble_level()) && !TextUtils.equals(roomInfo.getNoble_level(), "0")) {
            mHostNoble.setVisibility(VISIBLE);
            // Noble levels are 1-based and the image table is 0-based, so level "3" uses
            // imageNoble[2]. Empty or "0" hides the badge.
            mHostNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(roomInfo.getNoble_level()) - 1]);
        } else {
            mHostNoble.setVisibility(GONE);
        }
        initRankAndIntegralView(roomInfo);
        // Wraps the initial rank and exp in a GiftModel so they pass through the same filtering as
        // live updates in updateRankAndIntegral.
        GiftModel giftModel = new GiftModel();
        giftModel.setRoom_rank(roomInfo.getRoom_rank());
        giftModel.setRoom_exp_text(roomInfo.getRoom_exp_text());
        updateRankAndIntegral(giftModel);

        // A queue flag of 1 turns queue mode on in the widgets helper; any other value turns it
        // off and may restore the up-mic button.
        if (roomInfo.getQueue() == 1) {
            openQueue();
        } else {
            closeQueue();
        }

        // The ID label is filled from the numeric room_id.
        mIdView.setText("ID:" + room_id);
        setViewCount(roomInfo.getView_count());
        civ_voice_host_avatar.setAvatar(OtherUtils.getFileUrl(roomInfo.getAvatar()));
        if (!TextUtils.isEmpty(roomInfo.getDefault_avatar_frame())) {
            civ_voice_host_avatar.showOrnament(roomInfo.getDefault_avatar_frame());
        }
        tv_voice_host_name.setText(roomInfo.getNickname());

        // Only the first tag is shown, and its colours come from TagUtils. Non-owners lose the
        // arrow. With no tag at all, non-owners lose the whole area, but the owner keeps it so it
        // can be tapped to set a tag.
        if (roomInfo.getTag() != null && roomInfo.getTag().size() != 0) {
            voice_classify_layout.setVisibility(VISIBLE);
            String name = roomInfo.getTag().get(0);
            iv_voice_classify.setImageDrawable(TagUtils.getTagBackgroundDrawable(name));
            tv_voice_classify.setText(name);
            ColorStateList colorStateList = TagUtils.getTagColors(name);
            tv_voice_classify.setTextColor(colorStateList);
            iv_voice_classify_arrow.setColorFilter(colorStateList.getDefaultColor());
            if (room_id != PreferenceManager.getInstance().getUserId()) {
                iv_voice_classify_arrow.setVisibility(GONE);
            }
        } else if (room_id != PreferenceManager.getInstance().getUserId()) {
            voice_classify_layout.setVisibility(GONE);
        }
        // show_tag "0" hides the tag area for everyone, including the owner, after the branches
        // above.
        if ("0".equals(roomInfo.getShow_tag())) {
            voice_classify_layout.setVisibility(GONE);
        }
        // Notice, online count, the seat list fetch, sign-in and fans group are loaded after the
        // header fields. closeLayout applies the default, full-size arrangement.
        setNotice();
        // The online count comes from a separate member-list request, not from RoomStateInfo.
        refreshOnlineCount(String.valueOf(room_id));
        // Asks the helper to fetch the seat list; the reply is expected to come back through
        // updateMicList or setTalkList.
        getMicList(roomInfo.getId());
        initSignIn();
        // init always starts in the default layout; openLayout is the compact version.
        closeLayout();
        initFansGroup();
    }

    /**
     * The title is trimmed before display, but the stored title keeps its spaces.
     */
    public void setTitle() {
        if (mRoomTitleView != null) {
            mRoomTitleView.setText(getRoomStateInfo().getRoom_title().trim());
        }
    }

    /**
     * Updates only when the room state has a lock value: "0" shows the open lock and any other
     * value the closed one.
     */
    public void updateLockState() {
        String lock;
        if (mLockView != null) {
            if ((lock = getRoomStateInfo().getRoom_lock()) != null) {
                if ("0".equals(lock)) {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_open);
                } else {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_close);
                }
            }
        }
    }

    /**
     * Closes the shared online-user dialog.
     */
    public void closeRoomVoiceOnlineDialog() {
        VoiceRoomOnlineDialog.getInstance().closeDialog();
    }

    /**
     * Wraps str so that characters from start up to (not including) end are drawn in mTypeface at
     * 12 sp. The rest keeps the TextView's own font and size.
     */
    private CharSequence getCharSequence(CharSequence str, int start, int end) {
        SpannableString spanner = new SpannableString(str);
        spanner.setSpan(new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setTypeface(mTypeface);
                tp.setTextSize(OtherUtils.sp2px(12));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanner;
    }

    /**
     * Spans from index 4, which is where the count digits begin after the four-character prefix.
     * For "25" the text has length 6 and the span covers indexes 4 and 5. An empty or null count
     * leaves the label as it was.
     */
    public void setOnlineCount(String onlineCount) {
        if (mOnlineCount != null && !TextUtils.isEmpty(onlineCount)) {
            String text = "在线: " + onlineCount;
            int length = text.length();
            mOnlineCount.setText(getCharSequence(text, 4, length));
        }
    }

    /**
     * Same layout as the online count: the view count starts at index 4 and gets the condensed
     * font.
     */
    public void setViewCount(String viewCount) {
        if (mViewCount != null && !TextUtils.isEmpty(viewCount)) {
            String text = "累计: " + viewCount;
            int length = text.length();
            mViewCount.setText(getCharSequence(text, 4, length));
        }
    }

    /**
     * Resets seat views 1 to size() before emptying the map. Because seat_map is usually the
     * helper's own map, clearing it also empties the helper's copy.
     */
    public void clearSeatMap() {
        if (seat_map == null) {
            return;
        }
        // seats are numbered from 1
        for (int i = 1; i <= seat_map.size(); i++) {
            removeSeat(i);
        }
        seat_map.clear();
    }

    /**
     * The tag always holds the full notice, so openLayout can shorten it and closeLayout can
     * restore it. The owner sees a placeholder text when there is no notice; other users see the
     * view hidden with a null tag.
     */
    public void setNotice() {
        if (tv_voice_notice == null) {
            return;
        }
        String notice = getRoomStateInfo().getRoom_notice().trim();

        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            if (notice.isEmpty()) {
                tv_voice_notice.setText("请设置房间话题");
                tv_voice_notice.setTag("请设置房间话题");
            } else {
                tv_voice_notice.setText(notice);
                tv_voice_notice.setTag(notice);
            }
        } else {
            if (notice.isEmpty()) {
                tv_voice_notice.setVisibility(GONE);
                tv_voice_notice.setTag(null);
            } else {
                tv_voice_notice.setText(notice);
                tv_voice_notice.setTag(notice);
                tv_voice_notice.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows the new tag the same way init does and writes it into the first slot of the
     * RoomStateInfo tag list, creating the list or adding the first element when needed. A null
     * name changes nothing.
     */
    public void setRoomTag(String name) {
        if (name != null) {
            iv_voice_classify.setImageDrawable(TagUtils.getTagBackgroundDrawable(name));
            tv_voice_classify.setText(name);
            ColorStateList colorStateList = TagUtils.getTagColors(name);
            tv_voice_classify.setTextColor(colorStateList);
            iv_voice_classify_arrow.setColorFilter(colorStateList.getDefaultColor());
            if (room_id != PreferenceManager.getInstance().getUserId()) {
                iv_voice_classify_arrow.setVisibility(GONE);
            }
            if (getRoomStateInfo().getTag() == null) {
                getRoomStateInfo().setTag(new ArrayList<String>());
            }
            if (getRoomStateInfo().getTag().size() == 0) {
                getRoomStateInfo().getTag().add(name);
            } else {
                getRoomStateInfo().getTag().set(0, name);
            }

            voice_classify_layout.setVisibility(VISIBLE);
        }
    }

    /**
     * The rank and integral row shows when show_room_exp is set and not "0". The rank text inside
     * it also needs show_room_rank set and not "0".
     */
    private void initRankAndIntegralView(RoomStateInfo roomStateInfo) {
        if (roomStateInfo.getShow_room_exp() != null && !roomStateInfo.getShow_room_exp().equals("0")) {
            linear_rank_integral.setVisibility(View.VISIBLE);
            if (roomStateInfo.getShow_room_rank() != null && !roomStateInfo.getShow_room_rank().equals("0")) {
                tv_rank.setVisibility(View.VISIBLE);
            } else {
                tv_rank.setVisibility(View.GONE);
            }
        } else {
            linear_rank_integral.setVisibility(View.GONE);
        }
    }

    /**
     * Rank is ignored when null, empty or "0", and exp text when null or empty. Each accepted
     * value is drawn and written back into RoomStateInfo, so a later init shows the latest values.
     */
    public void updateRankAndIntegral(GiftModel giftModel) {
        if (giftModel.getRoom_rank() != null && !giftModel.getRoom_rank().isEmpty() && !"0".equals(giftModel.getRoom_rank())) {
            String rank = giftModel.getRoom_rank();
            tv_rank.setText(rank);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_rank(rank);
            }
        }
        if (giftModel.getRoom_exp_text() != null && !giftModel.getRoom_exp_text().isEmpty()) {
            String exp = giftModel.getRoom_exp_text();
            tv_integral.setText(exp);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_exp_text(exp);
            }
        }
    }

    /**
     * Turns queue mode off in the widgets helper. If the user is in the ROOM_WANT_TALK state, it
     * brings back the up-mic button and hides the waiting avatar and icon. The chain assumes the
     * helper and presenter exist.
     */
    public void closeQueue() {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().setOpenQueue(false);
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && roomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_up_mic().setVisibility(View.VISIBLE);
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getSdv_wait_up_mic_avatar().setVisibility(View.GONE);
            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_wait_up_mic_icon().setVisibility(View.GONE);
        }
    }

    /**
     * Only flips the helper flag; the up-mic widgets are left as they are.
     */
    public void openQueue() {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().setOpenQueue(true);
    }

    /**
     * Each seat getter looks the child up inside its seat container on every call. Seat numbers
     * outside 1 to 8 end up in seat1, through getSeatView.
     */
    public AvatarView getSeatAvatar(int seat) {
        return getSeatView(seat).findViewById(R.id.civ_mic);
    }

    public ImageView getSeatNoble(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_noble);
    }

    public ImageView getDefaultBackground(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_default);
    }

    public ImageView getSeatStateAnimImg(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_anim);
    }

    public TextView getSeatNameText(int seat) {
        return getSeatView(seat).findViewById(R.id.tv_name);
    }

    public ImageView getSeatImgVideoIcon(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_video_icon);
    }

    public ImageView getSeatImgMicCLose(int seat) {
        return getSeatView(seat).findViewById(R.id.iv_mic_close);
    }

    public VoiceRoomMotionView getSeatVoiceMotion(int seat) {
        return getSeatView(seat).findViewById(R.id.voice_motion);
    }

    public ImageView getSeatCap(int seat) {
        return getSeatView(seat).findViewById(R.id.cap);
    }

    public View getSeatCapNumLayout(int seat) {
        return getSeatView(seat).findViewById(R.id.capNumLayout);
    }

    public TextView getSeatCapNum(int seat) {
        return getSeatView(seat).findViewById(R.id.capNum);
    }

    /**
     * Seat numbers outside 1 to 8, such as 0 or -1, fall back to seat1, so a bad number changes
     * seat 1's views instead of failing.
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
     * Entry point for a new seat list. It refreshes queue mode, the host-leave overlay (for
     * non-owners only), the host video icon, and then every seat.
     */
    public void updateMicList(List<TalkUserList.TalkUser> talk_user, List<TalkUserList.SeatData> seat_user, boolean isOnline, boolean isVideo) {
        if (getRoomStateInfo().getQueue() == 1) {
            openQueue();
        } else {
            closeQueue();
        }
        // The owner's own overlay stays as initView left it; only other users see it follow
        // isOnline.
        if (!TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            setMasterOnline(isOnline);
        }
        setHostIcon(isOnline, isVideo);

        setTalkList(talk_user, seat_user, isOnline, isVideo);
    }

    /**
     * Decides the host video icon and whether the host stream stays active. With the host online
     * and on video, the icon shows "close" when the host stream is the one playing and the user's
     * own preview is not shown, or when the owner is showing and publishing their own video.
     * Otherwise it shows "open" and the stream is deactivated. Offline or without video, the icon
     * is hidden and the stream is switched off or deactivated.
     */
    private void setHostIcon(boolean isOnline, boolean isVideo) {
        String hostStreamId = getHostStreamId();
        String hostUid = getHostUid();
        if (isOnline) {
            if (isVideo) {
                iv_host_video_icon.setVisibility(VISIBLE);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager == null) {
                    return;
                }
                // isEqualsStreamId treats null or empty ids as unequal, so an empty host stream
                // never counts as playing.
                boolean result = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId);
                if (result && !roomManager.isShowPublishingVideo()) {
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                } else if (!result && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo() && TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(hostStreamId, false);
                }
            } else {
                // The image is reset to "open" even while hidden, so it starts in that state when
                // video comes back.
                iv_host_video_icon.setVisibility(GONE);
                iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager == null) {
                    return;
                }
                // When the host stream is the one now playing, switchVideoPlay is called with
                // false for it; otherwise the stream only gets activateVideoPlayStream(false).
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId)) {
                    roomManager.switchVideoPlay(hostUid, hostStreamId, false);
                } else {
                    roomManager.activateVideoPlayStream(hostStreamId, false);
                }
            }
        } else {
            iv_host_video_icon.setVisibility(GONE);
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager == null) {
                return;
            }
            if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId)) {
                roomManager.switchVideoPlay(hostUid, hostStreamId, false);
            } else {
                roomManager.activateVideoPlayStream(hostStreamId, false);
            }
        }
    }

    /**
     * Shows the leave avatar and label while the host is offline and hides both while online.
     */
    private void setMasterOnline(boolean isOnline) {
        if (isOnline) {
            civ_voice_host_leave.setVisibility(View.GONE);
            tv_host_leave.setVisibility(View.GONE);
        } else {
            civ_voice_host_leave.setVisibility(View.VISIBLE);
            tv_host_leave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds seat state from one server list. It maps talk users to seats and redraws each seat
     * (fully when the map is not yet full, otherwise by diff), mirrors mute flags onto remote
     * audio, and stores each SeatData. It then snapshots the talk map, fixes the user's own mic,
     * stops video that is no longer live and refreshes the pulses. A null list skips all of it.
     */
    public void setTalkList(List<TalkUserList.TalkUser> talk_user, List<TalkUserList.SeatData> seat_user, boolean isOnline, boolean isVideoOnline) {
        if (talk_user == null || seat_user == null) {
            return;
        }
        // debug log of the seat list
        {
            // Writes one line per seat to the verbose log, joined with the nickname found for its
            // uid. Any exception is printed so logging cannot stop the update.
            try {
                StringBuilder silbilBuilder = new StringBuilder();
                silbilBuilder.append("setTalkList: \n");
                for (int i = 0; i < seat_user.size(); i++) {
                    // add seat info
                    silbilBuilder.append(" seat:").append(seat_user.get(i).getSeat())
                            .append(" uid:").append(seat_user.get(i).getUid())
                            .append(" close:").append(seat_user.get(i).getClose())
                            .append(" mute:").append(seat_user.get(i).getMute())
                            .append(" video:").append(seat_user.get(i).getVideo())
                            .append(" streamId:").append(seat_user.get(i).getStream_id());
                    // add user info
                    for (TalkUserList.TalkUser user : talk_user) {
                        if (seat_user.get(i).getUid() == user.getId()) {
                            silbilBuilder.append(" id:").append(user.getId())
                                    .append(" nickname:").append(user.getNickname());
                            break;
                        }
                    }
                    silbilBuilder.append("\n");
                }
                // print info
                Log.v(TAG, silbilBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A talk user is keyed by the seat whose uid matches its id. Users without a seat are
        // dropped, and for each user only the first matching seat is used.
        new_talk_map.clear();
        for (int i = 0; i < talk_user.size(); i++) {
            for (int j = 0; j < seat_user.size(); j++) {
                if (talk_user.get(i).getId() == seat_user.get(j).getUid()) {
                    new_talk_map.put(seat_user.get(j).getSeat(), talk_user.get(i));
                    break;
                }
            }
        }

        // isSelfOnSeat records whether any seat holds the current user. hasPlayVideo records
        // whether any seat's stream is the one playing video.
        boolean isSelfOnSeat = false;
        boolean hasPlayVideo = false;

        for (int i = 0; i < seat_user.size(); i++) {
            TalkUserList.SeatData seatData = seat_user.get(i);
            int seat = seatData.getSeat();
            int uid = (int) seatData.getUid();

            // setVideoIcon runs for every seat, closed or not, and returns true only when that
            // seat's stream id equals the currently playing video stream.
            boolean hasVideo = setVideoIcon(seatData);
            if (hasVideo) {
                hasPlayVideo = true;
            }

            // The mic-closed badge follows the seat's mute flag; for non-owners, the closed-seat
            // branch below may hide it again.
            if (seatData.getMute() == 1) {
                getSeatImgMicCLose(seat).setVisibility(VISIBLE);
            } else {
                getSeatImgMicCLose(seat).setVisibility(GONE);
            }
            // Cap badge for the seat, from the seat's cap fields.
            setSeatCapNum(seat, seatData.getCap_figure_state(), seatData.getCap_figure_num(), seatData.getCap_state());

            // A closed seat is cleared and then shows the closed-seat image in its avatar slot
            // instead of the default background. Only the owner keeps the mic-closed badge on it,
            // and its motion view is reset without keeping animation.
            if (seatData.getClose() == 1) {
                removeSeat(seat);

                getSeatAvatar(seat).setAvatar(R.drawable.icon_yyl_fengjin);
                getSeatAvatar(seat).setVisibility(VISIBLE);
                getDefaultBackground(seat).setVisibility(INVISIBLE);

                if ((int) room_id != PreferenceManager.getInstance().getUserId()) {
                    getSeatImgMicCLose(seat).setVisibility(GONE);
                }
                resetSeatMotion(seat, false);

            } else {
                // seat_map is filled inside this same loop, so it holds all 8 seats only from a
                // later list on. Then changes are found by diff in setUpdateSeatInfo. Before that,
                // any occupied seat with a talk user is drawn in full by setting isUpdateUid; on
                // the very first list, seat 1 is handled while the map is still empty.
                if (seat_map.size() == 8) {
                    // A seat that is now empty is cleared, and its motion view is reset with
                    // keepAnimation true.
                    if (uid == 0) {
                        removeSeat(seat);
                        resetSeatMotion(seat, true);
                    } else {
                        setUpdateSeatInfo(seatData, seat);
                    }
                } else {
                    if (uid != 0) {
                        if (new_talk_map.get(seat) != null) {
                            isUpdateUid = true;
                            updateSeat(seat, new_talk_map.get(seat));
                        }
                    }
                }
                // Remote audio for every other seated user is muted or unmuted to match the seat's
                // mute flag; the user's own uid is skipped.
                if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {
                    muteRemoteAudioStream(String.valueOf(uid), seatData.getMute() == 1);
                }
            }

            //判断UID是否对应seat数据
            if (new_talk_map.get(seat) == null) {
                // Empties a seat's SeatData when its uid has no talk user, or when that user has
                // an empty nickname, an empty avatar or id 0. Later clicks then treat the seat as
                // empty. The local uid was read before this, so the own-seat check below still
                // uses the server's value.
                seatData.setUid(0);
                seatData.setStream_id("");
            } else if (new_talk_map.get(seat).getNickname().isEmpty() || new_talk_map.get(seat).getAvatar().isEmpty() || new_talk_map.get(seat).getId() == 0) {
                seatData.setUid(0);
                seatData.setStream_id("");
            }
            // The same SeatData object that sits in seat_user is stored, so the uid reset above is
            // also what refreshVoiceAnim sees at the end of this method.
            seat_map.put(seat, seatData);

            // On the user's own seat, setMuteMic makes the local mic follow the seat's mute flag.
            if (uid == PreferenceManager.getInstance().getUserId()) {
                setMuteMic(seat);
                isSelfOnSeat = true;
            }
        }
        // Snapshot for the next diff; copying the entries keeps old_talk_map unchanged when
        // new_talk_map is cleared next time.
        old_talk_map.clear();
        old_talk_map.putAll(new_talk_map);

        // A non-anchor user who is on no seat has the mic turned off.
        if (!RoomController.getInstance().isAnchor()) {
            if (!isSelfOnSeat) {
                toggleMic(false);
            }
        }
        // The host stream also counts as playing video, so it keeps the current stream alive
        // below.
        hasPlayVideo = hasPlayVideo || isHostVideoPlaying();

        // When no seat or host stream is playing but RoomManager still has a current video stream,
        // that stream is stopped and the id cleared. If the user is publishing video, their own
        // small preview is shown and every icon is redrawn for the new state.
        if (!hasPlayVideo) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String playVideoStreamId = roomManager.getCurrentPlayingVideoStreamID();
                if (!TextUtils.isEmpty(playVideoStreamId)) {
                    roomManager.stopPlay(playVideoStreamId);
                    roomManager.setCurrentPlayingVideoStreamID(null);
                    if (roomManager.isPublishingVideo()) {
                        roomManager.showSmallViewPublish();
                        roomManager.setShowPublishingVideo(true);
                        for (TalkUserList.SeatData seatData : seat_user) {
                            setVideoIcon(seatData);
                        }
                        setHostIcon(isOnline, isVideoOnline);
                    }
                }
            }
        }

        // The voice-room background is hidden while any video plays, including the user's own, and
        // shown otherwise.
        if (hasPlayVideo || isMyVideoPlaying()) {
            hideVoiceRoomBG();
        } else {
            showVoiceRoomBG();
        }

        // Pulse loops are restarted last, after seat_map and the SeatData uid resets are in place.
        refreshVoiceAnim(seat_user);
    }

    /**
     * Dirty flags passed from setUpdateSeatInfo or setTalkList to updateSeat. They are fields, not
     * parameters, so they must be set just before updateSeat runs. updateSeat clears each flag
     * whose part it redraws.
     */
    private boolean isUpdateUid = false;
    private boolean isUpdateNickname = false;
    private boolean isUpdateAvatar = false;
    private boolean isUpdateVipData = false;
    private boolean isUpdateWardData = false;
    private boolean isUpdateNoble = false;
    private boolean isUpdateAvatarFrame = false;

    /**
     * Runs while seat_map still holds the previous SeatData for this seat, because setTalkList
     * stores the new one only after this call. A uid appearing or changing marks the whole seat.
     * The same uid compares the old and new talk users field by field. Without an old talk user,
     * every part is marked.
     */
    private void setUpdateSeatInfo(TalkUserList.SeatData seatData, int seat) {
        TalkUserList.SeatData old_seatData = seat_map.get(seat);
        if (seatData == null || old_seatData == null) {
            return;
        }

        // Empty to occupied (old uid 0, new uid 7) and occupant swaps (7 to 9) both force a full
        // redraw. Occupied to empty never reaches this method, since setTalkList clears that seat
        // itself.
        if (old_seatData.getUid() == 0 && seatData.getUid() != 0) {
            isUpdateUid = true;
        } else if (old_seatData.getUid() != 0 && seatData.getUid() != 0 && old_seatData.getUid() != seatData.getUid()) {
            isUpdateUid = true;
        } else {
            TalkUserList.TalkUser new_talk = new_talk_map.get(seat);
            TalkUserList.TalkUser old_talk = old_talk_map.get(seat);
            // With no old talk user for the seat there is nothing to compare against, so every
            // part is redrawn.
            if (old_talk == null) {
                isUpdateNickname = true;
                isUpdateAvatar = true;
                isUpdateVipData = true;
                isUpdateWardData = true;
                isUpdateNoble = true;
                isUpdateAvatarFrame = true;
            } else {
                // Each field is only compared when both values are non-empty. If old nickname "A"
                // becomes "B", only the name is redrawn; if either side is empty, the change is
                // ignored.
                if (new_talk != null) {
                    if (!new_talk.getNickname().isEmpty() && !old_talk.getNickname().isEmpty()) {
                        if (!old_talk.getNickname().equals(new_talk.getNickname())) {
                            isUpdateNickname = true;
                        }
                    }
                    if (!new_talk.getAvatar().isEmpty() && !old_talk.getAvatar().isEmpty()) {
                        if (!old_talk.getAvatar().equals(new_talk.getAvatar())) {
                            isUpdateAvatar = true;
                        }
                    }
                    if (!new_talk.getNoble_level().isEmpty() && !old_talk.getNoble_level().isEmpty()) {
                        if (!old_talk.getNoble_level().equals(new_talk.getNoble_level())) {
                            isUpdateNoble = true;
                        }
                    }
                    Vip_data new_vip = new_talk.getVip_data();
                    Vip_data old_vip = old_talk.getVip_data();
                    if (new_vip != null && old_vip != null) {
                        if (!new_vip.getLevel().isEmpty() && !old_vip.getLevel().isEmpty()) {
                            if (!old_vip.getLevel().equals(new_vip.getLevel())) {
                                isUpdateVipData = true;
                            }
                        }
                    }
                    Ward_data new_ward = new_talk.getWard_data();
                    Ward_data old_ward = old_talk.getWard_data();
                    if (new_ward != null && old_ward != null) {
                        if (!new_ward.getLevel().isEmpty() && !old_ward.getLevel().isEmpty()) {
                            if (!old_ward.getLevel().equals(new_ward.getLevel())) {
                                isUpdateWardData = true;
                            }
                        }
                    }
                    String new_default_avatar_frame = new_talk.getDefault_avatar_frame();
                    String old_default_avatar_frame = old_talk.getDefault_avatar_frame();
                    if (new_default_avatar_frame != null && old_default_avatar_frame != null) {
                        if (!TextUtils.equals(old_default_avatar_frame, new_default_avatar_frame)) {
                            isUpdateAvatarFrame = true;
                        }
                    }
                }
            }
        }
        // Redraws with the talk user now mapped to this seat; updateSeat returns early after
        // clearing the pulse image when there is none.
        updateSeat(seat, new_talk_map.get(seat));
    }

    /**
     * Redraws only the parts whose flags are set; a uid change redraws all of them. A uid change
     * first stops the seat's pulse image, since the new occupant has not spoken yet.
     */
    private void updateSeat(int seat, TalkUserList.TalkUser user) {
        if (isUpdateUid) {
            getSeatStateAnimImg(seat).setVisibility(GONE);
            if (getSeatStateAnimImg(seat).getAnimation() != null) {
                getSeatStateAnimImg(seat).getAnimation().cancel();
                getSeatStateAnimImg(seat).setAnimation(null);
            }
        }
        // Without a user, the flags other than the pulse reset are left untouched.
        if (user == null) {
            return;
        }
        if (isUpdateUid || isUpdateNickname) {
            getSeatNameText(seat).setText(user.getNickname());
            isUpdateNickname = false;
        }
        if (isUpdateUid || isUpdateAvatar) {
            getSeatAvatar(seat).setAvatar(OtherUtils.getFileUrl(user.getAvatar()));
            getSeatAvatar(seat).setVisibility(VISIBLE);
            getDefaultBackground(seat).setVisibility(INVISIBLE);
            isUpdateAvatar = false;
        }
        if (isUpdateUid || isUpdateNoble) {
            // An empty level or a level of 0 or below hides the noble badge. Otherwise level n
            // uses imageNoble[n - 1].
            if (TextUtils.isEmpty(user.getNoble_level()) || Integer.valueOf(user.getNoble_level()) <= 0) {
                getSeatNoble(seat).setVisibility(GONE);
            } else {
                getSeatNoble(seat).setVisibility(VISIBLE);
                getSeatNoble(seat).setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
            }
            isUpdateNoble = false;
        }
        // Ward data or a new frame both go through setSeatShouhu, which draws the avatar frame.
        if (isUpdateUid || isUpdateWardData || isUpdateAvatarFrame) {
            setSeatShouhu(seat, user.getWard_data().getLevel(), user.getIn_club_level(), user.getDefault_avatar_frame());
            isUpdateWardData = false;
            isUpdateAvatarFrame = false;
        }
        if (isUpdateUid || isUpdateVipData) {
            user.getVip_data();
            isUpdateVipData = false;
        }
        // isUpdateUid is cleared last because every check above reads it.
        isUpdateUid = false;
    }

    /**
     * Returns a seat to its empty look: rotation reset, noble badge and name cleared, add-icon
     * avatar hidden behind the default background, and the pulse image hidden with its animation
     * cancelled.
     */
    private void removeSeat(int seat) {
        cancelAudioAnimation(seat);
        getSeatNoble(seat).setImageDrawable(null);
        getSeatNoble(seat).setVisibility(GONE);
        getSeatNameText(seat).setText("");
        getSeatNameText(seat).setCompoundDrawables(null, null, null, null);
        getSeatAvatar(seat).setAvatar(R.drawable.icon_yyl_add);
        getSeatAvatar(seat).setVisibility(INVISIBLE);
        getDefaultBackground(seat).setVisibility(VISIBLE);
        getSeatStateAnimImg(seat).setVisibility(GONE);
        if (getSeatStateAnimImg(seat).getAnimation() != null) {
            getSeatStateAnimImg(seat).getAnimation().cancel();
            getSeatStateAnimImg(seat).setAnimation(null);
        }
    }


    /**
     * Turning on starts the pulse view animation only when none is attached, so loud readings in a
     * row do not restart it, and it starts the rotation only when idle. Turning off removes the
     * seat's pending cancel message: 100 + seat + 100 is 200 + seat, for example 204 for seat 4.
     */
    private void updateSeatMicStatus(int seat, boolean showAnim) {
        if (showAnim) {
            if (getSeatStateAnimImg(seat).getAnimation() == null) {
                getSeatStateAnimImg(seat).setVisibility(VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.audio_used_anim);
                getSeatStateAnimImg(seat).setAnimation(animation);
                animation.start();
            }
            // The rotation animator is created on first use and kept in animators for later
            // pulses.
            final ObjectAnimator animator = getAudioAnimator(seat);
            if (!animator.isRunning()) {
                animator.start();
            }
        } else {
            handler.removeMessages(100 + seat + 100);
            getSeatStateAnimImg(seat).setVisibility(GONE);
            if (getSeatStateAnimImg(seat).getAnimation() != null) {
                getSeatStateAnimImg(seat).getAnimation().cancel();
                getSeatStateAnimImg(seat).setAnimation(null);
            }
        }
    }

    /**
     * The host version loads and starts a new view animation on every loud reading, unlike the
     * seat version, and turning off also drops the pending host cancel message.
     */
    private void updateHostMicStatus(boolean showAnim) {
        if (civ_voice_host_avatar == null) {
            return;
        }
        if (iv_voice_host_anim == null) {
            return;
        }
        if (showAnim) {
            iv_voice_host_anim.setVisibility(VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(context, R.anim.audio_used_anim);
            iv_voice_host_anim.setAnimation(animation);

            final ObjectAnimator animator = getHostAudioAnimator();
            if (!animator.isRunning()) {
                animator.start();
            }
            animation.start();
        } else {
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            iv_voice_host_anim.setVisibility(GONE);
            if (iv_voice_host_anim.getAnimation() != null) {
                iv_voice_host_anim.getAnimation().cancel();
                iv_voice_host_anim.setAnimation(null);
            }
        }
    }

    /**
     * Created once by getHostAudioAnimator and reused for every host pulse.
     */
    private ObjectAnimator hostAnimator;

    /**
     * Swings the host avatar from 0 to -45 degrees and back over 1000 ms with a linear
     * interpolator; the interpolator and duration are reapplied on each call.
     */
    private ObjectAnimator getHostAudioAnimator() {
        if (hostAnimator == null) {
            hostAnimator = ObjectAnimator.ofFloat(civ_voice_host_avatar, "rotation",
                    0, -45, 0);
        }
        hostAnimator.setInterpolator(new LinearInterpolator());
        hostAnimator.setDuration(REFRESH_ANIM_INTERVAL);
        return hostAnimator;
    }

    /**
     * ObjectAnimator.cancel stops at the current value, so a zero-duration animator then snaps the
     * rotation back to 0 instead of leaving the avatar tilted.
     */
    private void cancelHostAudioAnimation() {
        getHostAudioAnimator().cancel();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(civ_voice_host_avatar, "rotation", 0);
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }

    /**
     * One animator per seat, aimed at that seat's avatar: 0 to -45 to 0 degrees over 1000 ms,
     * played once each time it starts.
     */
    private ObjectAnimator getAudioAnimator(int seat) {
        if (!animators.containsKey(seat)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getSeatAvatar(seat), "rotation",
                    0, -45, 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(REFRESH_ANIM_INTERVAL);
            animators.put(seat, animator);
        }
        return animators.get(seat);
    }

    /**
     * Same snap-back as the host version: cancel, then a zero-duration animation to rotation 0.
     */
    private void cancelAudioAnimation(int seat) {
        getAudioAnimator(seat).cancel();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getSeatAvatar(seat), "rotation", 0);
        objectAnimator.setDuration(0);
        objectAnimator.start();
    }

    /**
     * A non-empty frame url is shown as the avatar ornament; an empty or null one hides the
     * ornament view.
     */
    public void setSeatShouhu(int seat, String level, String club_level, String defaultAvatarFrame) {
        if (!TextUtils.isEmpty(defaultAvatarFrame)) {
            getSeatAvatar(seat).showOrnament(defaultAvatarFrame);
        } else {
            getSeatAvatar(seat).getSdvOrnament().setVisibility(GONE);
        }
    }

    /**
     * The cap ImageView's tag stores the drawable id it shows (0 for none), so the image is only
     * set again when it changes. capFigureState "1" shows the number layout with capFigureNum.
     * capState "1" picks one cap image, "-1" the other, and anything else clears it.
     */
    public void setSeatCapNum(int seat, String capFigureState, String capFigureNum, String capState) {
        // The number text is set only when it differs, to avoid needless redraws on every seat
        // list.
        if(TextUtils.equals("1", capFigureState)){
            if(getSeatCapNumLayout(seat).getVisibility() != VISIBLE){
                getSeatCapNumLayout(seat).setVisibility(VISIBLE);
            }
            if(! TextUtils.equals(getSeatCapNum(seat).getText(), capFigureNum)){
                getSeatCapNum(seat).setText(capFigureNum);
            }
            // A tag that is not yet set (null) always sets the image; otherwise it is set only
            // when the stored id differs.
            if(TextUtils.equals("1", capState)){
                if(getSeatCap(seat).getTag() != null){
                    if(((Integer)getSeatCap(seat).getTag()) != R.drawable.maozi){
                        getSeatCap(seat).setImageResource(R.drawable.maozi);
                    }
                }else{
                    getSeatCap(seat).setImageResource(R.drawable.maozi);
                }
                getSeatCap(seat).setTag(R.drawable.maozi);

            }else if(TextUtils.equals("-1", capState)){
                if(getSeatCap(seat).getTag() != null){
                    if(((Integer)getSeatCap(seat).getTag()) != R.drawable.dj_maozi){
                        getSeatCap(seat).setImageResource(R.drawable.dj_maozi);
                    }
                }else{
                    getSeatCap(seat).setImageResource(R.drawable.dj_maozi);
                }
                getSeatCap(seat).setTag(R.drawable.dj_maozi);

            }else{
                if(getSeatCap(seat).getTag() != null){
                    if(((Integer)getSeatCap(seat).getTag()) != 0){
                        getSeatCap(seat).setImageDrawable(null);
                    }
                }else{
                    getSeatCap(seat).setImageDrawable(null);
                }
                getSeatCap(seat).setTag(0);
            }
        }else{
            // Without a cap figure, the layout is hidden, the number is emptied and the image
            // cleared, each only when not already so.
            if(getSeatCapNumLayout(seat).getVisibility() != GONE){
                getSeatCapNumLayout(seat).setVisibility(GONE);
            }
            if(!TextUtils.equals(getSeatCapNum(seat).getText(), "")){
                getSeatCapNum(seat).setText("");
            }
            if(getSeatCap(seat).getTag() != null){
                if(((Integer)getSeatCap(seat).getTag()) != 0){
                    getSeatCap(seat).setImageDrawable(null);
                }
            }else{
                getSeatCap(seat).setImageDrawable(null);
            }
            getSeatCap(seat).setTag(0);
        }
    }

    /**
     * Handles the clicks that skip the no-double-click guard.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_host_video_icon:
                clickHostVideoIcon();
                break;
            case R.id.roomTitleEdit:
                pressedRename();
                break;
            case R.id.lock:
                setLockPwd();
                break;
            // An anchor with an approved club (name and state set, state "1") gets the anchor
            // dialog; any other anchor gets the create dialog, and other users get the fans group
            // dialog. The context must be an AppCompatActivity.
            case R.id.fansGroup:
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo != null && roomStateInfo.getClub_data() != null
                            && !TextUtils.isEmpty(roomStateInfo.getClub_data().getName())
                            && !TextUtils.isEmpty(roomStateInfo.getClub_data().getState())
                            && roomStateInfo.getClub_data().getState().equals(REVIEW_PASS)) {
                        new RoomFansGroupAnchorDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    } else {
                        RoomFansGroupCreateDialog dialog = new RoomFansGroupCreateDialog();
                        dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    }
                } else {
                    RoomFansGroupDialog dialog = new RoomFansGroupDialog();
                    dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            // Opens the online list from the helper's talk users with seat 0; any failure, such as
            // a missing list, is printed and ignored.
            case R.id.onlineCount:
                try {
                    VoiceRoomOnlineDialog.getInstance().showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList<TalkUserList.TalkUser>) getMicList().getTalk_user(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Long-pressing an occupied seat opens the user menu, and an empty seat (including a closed
     * empty one) opens the admin path. It always returns true, which consumes the press so no
     * click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.seat1:
                if (seat_map.get(1) != null) {
                    if (seat_map.get(1).getUid() != 0) {
                        onSeatLongClicked(1);
                    } else {
                        onEmptySeatLongClicked(1);
                    }
                }
                break;
            case R.id.seat2:
                if (seat_map.get(2) != null) {
                    if (seat_map.get(2).getUid() != 0) {
                        onSeatLongClicked(2);
                    } else {
                        onEmptySeatLongClicked(2);
                    }
                }
                break;
            case R.id.seat3:
                if (seat_map.get(3) != null) {
                    if (seat_map.get(3).getUid() != 0) {
                        onSeatLongClicked(3);
                    } else {
                        onEmptySeatLongClicked(3);
                    }
                }
                break;
            case R.id.seat4:
                if (seat_map.get(4) != null) {
                    if (seat_map.get(4).getUid() != 0) {
                        onSeatLongClicked(4);
                    } else {
                        onEmptySeatLongClicked(4);
                    }
                }
                break;
            case R.id.seat5:
                if (seat_map.get(5) != null) {
                    if (seat_map.get(5).getUid() != 0) {
                        onSeatLongClicked(5);
                    } else {
                        onEmptySeatLongClicked(5);
                    }
                }
                break;
            case R.id.seat6:
                if (seat_map.get(6) != null) {
                    if (seat_map.get(6).getUid() != 0) {
                        onSeatLongClicked(6);
                    } else {
                        onEmptySeatLongClicked(6);
                    }
                }
                break;
            case R.id.seat7:
                if (seat_map.get(7) != null) {
                    if (seat_map.get(7).getUid() != 0) {
                        onSeatLongClicked(7);
                    } else {
                        onEmptySeatLongClicked(7);
                    }
                }
                break;
            case R.id.seat8:
                if (seat_map.get(8) != null) {
                    if (seat_map.get(8).getUid() != 0) {
                        onSeatLongClicked(8);
                    } else {
                        onEmptySeatLongClicked(8);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * A tap on a closed seat behaves like a long press on an empty seat, so only the owner or an
     * admin gets a menu.
     */
    private void onCloseSeat(int seat) {
        onEmptySeatLongClicked(seat);
    }

    /**
     * Expects seat_map to have an entry for the seat; the callers check this before calling.
     */
    private void onSeatLongClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner gets the local seat menu at once. Anyone else triggers a user-info request about
     * themselves (the query has no uid) for this room. The menu appears only when is_admin is
     * above 0 and offers invite, close or open seat, and mute or unmute.
     */
    private void onEmptySeatLongClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            onEmptySeatClicked(seat);
            return;
        }
        // The request names the fields it wants and scopes them to this room with created_in and
        // created_in_id.
        String url = ApiUtils.getApiUserInfo("shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin&created_in=" + CreateInType.ROOM.getValue() +
                "&created_in_id=" + room_id);
        FastJsonRequest request = new FastJsonRequest<>(url, Room_User_Info.class, (info, data) -> {
            try {
                // Non-admins get nothing: the request finishes without any feedback.
                if (info.getIs_admin() <= 0) {
                    return;
                }
                PopMenuView popMenuView = PopMenuView.getInstance();
                popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                popMenuView.setTextColor(R.color.white);
                popMenuView.setLineColor(R.color.black30);
                if (seat_map.get(seat) != null) {
                    popMenuView.addMenu("邀请上麦", (view) -> {
                        final VoiceRoomOnlineDialog onlineDialog = VoiceRoomOnlineDialog.getInstance();
                        onlineDialog.showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList<TalkUserList.TalkUser>) getMicList().getTalk_user(), seat);
                        onlineDialog.setOnClickDistoryedViewListener(() -> {
                            if (onlineDialog.getDialog() != null && onlineDialog.getDialog().isShowing()) {
                                onlineDialog.setOnClickDistoryedViewListener(null);
                                onlineDialog.getDialog().dismiss();
                                onlineDialog.closeDialog();
                            }
                        });
                    });

                    // The menu offers the opposite of the seat's current state: an open seat
                    // (close 0) offers closing and a closed one offers opening; mute works the
                    // same way.
                    if (seat_map.get(seat).getClose() == 0) {
                        popMenuView.addMenu("封禁此麦位", (view) -> doRequestCloseSeat(seat));
                    } else {
                        popMenuView.addMenu("解封此麦位", (view) -> doRequestOpenSeat(seat));
                    }

                    if (seat_map.get(seat).getMute() == 0) {
                        popMenuView.addMenu("禁麦", (view) -> doRequestCloseMic(seat));
                    } else {
                        popMenuView.addMenu("解麦", (view) -> doRequestOpenMic(seat));
                    }
                }
                popMenuView.show(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // 5000 ms timeout with up to 3 retries, the policy most requests here use.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Opens the menu for the seat's current occupant; doSeatUser needs the seat in new_talk_map.
     */
    private void onSeatClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner gets the seat admin menu built locally with no request. Others, after the audio
     * permission check, ask the helper to put the current user on this seat. The context is cast
     * to BaseActivity.
     */
    private void onEmptySeatClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.setBgColor(R.color.dialog_sign_task_bg);
            popMenuView.setTextColor(R.color.white);
            popMenuView.setLineColor(R.color.black30);
            if (seat_map.get(seat) != null) {
                popMenuView.addMenu("邀请上麦", (view) -> {
                    final VoiceRoomOnlineDialog onlineDialog = VoiceRoomOnlineDialog.getInstance();
                    onlineDialog.showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList<TalkUserList.TalkUser>) getMicList().getTalk_user(), seat);
                    onlineDialog.setOnClickDistoryedViewListener(() -> {
                        if (onlineDialog.getDialog() != null && onlineDialog.getDialog().isShowing()) {
                            onlineDialog.setOnClickDistoryedViewListener(null);
                            onlineDialog.getDialog().dismiss();
                            onlineDialog.closeDialog();
                        }
                    });
                });

                if (seat_map.get(seat).getClose() == 0) {
                    popMenuView.addMenu("封禁此麦位", (view) -> doRequestCloseSeat(seat));
                } else {
                    popMenuView.addMenu("解封此麦位", (view) -> doRequestOpenSeat(seat));
                }

                if (seat_map.get(seat).getMute() == 0) {
                    popMenuView.addMenu("禁麦", (view) -> doRequestCloseMic(seat));
                } else {
                    popMenuView.addMenu("解麦", (view) -> doRequestOpenMic(seat));
                }
            }
            popMenuView.show(context);
        } else {
            // If the permission check returns false, the seat is not taken.
            if (RoomController.checkAudioPermissions((BaseActivity) context)) {
                doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
            }
        }
    }

    /**
     * Makes the local mic follow the seat's mute flag. A muted seat disables and unchecks the mic
     * control and turns the mic off if it is on. An unmuted seat enables the control, and only
     * when the helper records that the user turned the mic on does it check it and turn the mic
     * back on.
     */
    public void setMuteMic(int pos) {
        boolean isMicOn = isMicOn();
        if (seat_map.get(pos) != null) {
            if (seat_map.get(pos).getMute() == 1) {
                onMicEnabled(false);
                onMicChecked(false);
                if (isMicOn) {
                    toggleMic(false);
                }
                return;
            }
        }

        onMicEnabled(true);
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            // Without the user's own toggle, the mic stays off even on an unmuted seat.
            if (helper.isUserMicToggle()) {
                onMicChecked(true);
                if (!isMicOn) {
                    toggleMic(true);
                }
            }
        }
    }

    /**
     * Returns the first seat key whose uid matches in the map's iteration order, or -1 when none
     * does. Passing 0 matches an empty seat.
     */
    public int getUserSeat(long uid) {
        for (Map.Entry<Integer, TalkUserList.SeatData> itemEntry : seat_map.entrySet()) {
            int key = itemEntry.getKey();
            if (seat_map.get(key).getUid() == uid) {
                return key;
            }
        }
        return -1;
    }

    /**
     * The four seat admin requests below share one shape: room id and seat go in the query, and
     * the response goes to MySingleton.showErrorCode. No view is changed here; the new seat state
     * has to come from a later seat list.
     */
    private void doRequestCloseSeat(int seat) {
        String url = ApiUtils.getApiRoomCloseSeat("&id=" + room_id + "&seat=" + seat);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void doRequestOpenSeat(int seat) {
        String url = ApiUtils.getApiRoomOpenSeat("&id=" + room_id + "&seat=" + seat);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(context, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void doRequestCloseMic(int seat) {
        String url = ApiUtils.getApiRoomCloseMic("&id=" + room_id + "&seat=" + seat);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void doRequestOpenMic(int seat) {
        String url = ApiUtils.getApiRoomOpenMic("&id=" + room_id + "&seat=" + seat);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                MySingleton.showErrorCode(getContext(), response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Asks for confirmation first. The seat is looked up when the user confirms, and is -1 if the
     * user is not seated.
     */
    public void doRequestKickOutByList(long uid) {
        PopConfirmView.getInstance().setText("是否踢出？").setYesClickListener((view) -> doRequestKickOut(uid, getUserSeat(uid))).show(context);
    }

    public boolean isUserOnSeat(long uid) {
        return getUserSeat(uid) != -1;
    }

    /**
     * The seat parameter is added only for a positive seat, so kicking a listener from the online
     * list sends just uid and room id.
     */
    private void doRequestKickOut(long uid, int seat) {
        String url = "&uid=" + uid + "&id=" + room_id;
        if (seat > 0) {
            url += "&seat=" + seat;
        }
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomKick(url), null, response -> {
            try {
                String status = response.getString("status");
                if (!status.equalsIgnoreCase("ok")) {
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    // The error code uid_or_token_err shows no toast; every other error shows the
                    // server's err_msg.
                    if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(context, err_msg, 0).show();
                } else {
                    ToastUtils.getInstance().showToast(context, "踢出成功！", 0).show();
                    if (VoiceRoomOnlineDialog.getInstance().getDialog() != null && VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                        // After a successful kick, the online dialog is refreshed only if it is
                        // open.
                        VoiceRoomOnlineDialog.getInstance().kickUserRefresh(uid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Stop-voice always goes through a confirmation popup first.
     */
    private void confirmStopVoice(long uid) {
        PopConfirmView.getInstance().setTitle("语聊停播").setText("是否停播？").setYesClickListener((view) -> stopVoice(uid)).show(context);
    }

    private void stopVoice(long uid) {
        String url = "&uid=" + uid + "&id=" + room_id;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomStopVoice(url), null, response -> {
            try {
                MySingleton.showErrorCode(context, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // No retries for stop-voice, unlike most requests here.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The URL has no mute flag, so both directions hit the same endpoint; isMute only picks the
     * success toast.
     */
    private void setTempMute(final boolean isMute, long uid) {
        String url = "&uid=" + uid + "&id=" + room_id;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomShutUp(url), null, response -> {
            try {
                String status = response.getString("status");
                if (!status.equalsIgnoreCase("ok")) {
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(context, err_msg, 0).show();
                } else {
                    ToastUtils.getInstance().showToast(context, isMute ? "禁言成功" : "已取消禁言");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * isSetAdmin holds the user's current admin state, as the callers pass is_admin > 0. So true
     * means removing the admin role, which shows the cancel message and calls removeAdmin.
     */
    private void setAdmin(final boolean isSetAdmin, long uid) {
        String url = "&uid=" + uid + "&id=" + room_id;
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiRoomSetAdmin(url), null, response -> {
            try {
                String status = response.getString("status");
                if (!status.equalsIgnoreCase("ok")) {
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(context, err_msg, 0).show();
                } else {
                    ToastUtils.getInstance().showToast(context,
                            isSetAdmin ? "取消管理员成功" : "设置管理员成功", 0).show();
                    if (isSetAdmin) {
                        VoiceRoomOnlineDialog.getInstance().removeAdmin(uid);
                    } else {
                        VoiceRoomOnlineDialog.getInstance().addAdmin();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Same as doOperaUser(uid).
     */
    public void showUserInfoPopWindow(long uid) {
        doOperaUser(uid);
    }

    public void doOperaUser(final long uid) {
        doOperaUser(uid, false);
    }

    /**
     * Builds the menu for a user who is not the current user; tapping yourself does nothing. It
     * fetches nickname, avatar and permission fields for this room, then lists a name header,
     * gift, profile, an optional mic item, admin toggle, shut-up and kick.
     */
    public void doOperaUser(long uid, boolean isRequestOfSpeakUp) {
        if (uid == PreferenceManager.getInstance().getUserId()) {
            return;
        }
        String url = ApiUtils.getApiUserInfo("nickname|avatar|can_kick|can_shut_up|shut_up_state|is_admin|can_stop_live|can_lock|can_invite_talk&uid=" + uid +
                "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
        FastJsonRequest request = new FastJsonRequest<>(url, Room_User_Info.class, (info, data) -> {
            try {
                PopMenuView popMenuView = PopMenuView.getInstance();
                popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                popMenuView.setTextColor(R.color.white);
                popMenuView.setLineColor(R.color.black30);

                int pix = OtherUtils.dpToPx(30);
                // The first entry is a name header with an empty action.
                popMenuView.addMenu(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, pix, 12, OtherUtils.dpToPx(0), R.color.gray_9, info.getNickname(), (view) -> {
                });
                //送礼物
                popMenuView.addMenu(R.color.pink_1, "送礼物", (view) -> {
                    VoiceRoomOnlineDialog.getInstance().closeDialog();
                    showGiftView(uid, info.getNickname(), info.getAvatar());
                });
                //查看个人主页
                popMenuView.addMenu("查看TA的个人主页", (view) -> {
                    Intent it = new Intent(context, HomepageActivity.class);
                    it.putExtra("uid", (int) uid);
                    context.startActivity(it);
                });

                // A speak-up request shows the agree item when the user is the anchor or may
                // invite. Otherwise, the invite item appears only for an unseated user who is not
                // the host, when the user may invite.
                if (isRequestOfSpeakUp) {
                    // 同意上麦
                    if (RoomController.getInstance().isAnchor() || info.isCan_invite_talk()) {
                        popMenuView.addMenu("同意上麦", (view) -> agreeUserUpMic(uid));
                    }
                } else if (getUserSeat(uid) == -1 && info.isCan_invite_talk() && uid != room_id) {
                    // 邀请上麦
                    popMenuView.addMenu("邀请上麦", (view) -> {
                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_invite), Toast.LENGTH_LONG).show();
                        inviteMic(uid);
                    });
                }

                // Only the owner can grant or revoke admin, and the label follows the target's
                // is_admin.
                if (room_id == PreferenceManager.getInstance().getUserId()) {
                    popMenuView.addMenu(info.getIs_admin() > 0 ? context.getResources().getString(R.string.manager_cancel) : context.getResources().getString(R.string.manager_set), (view) -> setAdmin(info.getIs_admin() > 0, uid));
                }
                // shut_up_state above 0 means the user is already muted, so the item offers the
                // opposite action.
                if (info.isCan_shut_up()) {
                    boolean isCurrentShutUp = info.getShut_up_state() > 0;
                    popMenuView.addMenu(isCurrentShutUp ? "取消禁言" : "禁言", (view) -> setTempMute(!isCurrentShutUp, uid));
                }

                if (info.isCan_kick()) {
                    popMenuView.addMenu("踢出房间", (view) -> doRequestKickOutByList(uid));
                }

                // The colours set at the start are replaced here, just before the menu is shown.
                popMenuView.setBgColor(R.color.voice_room_widget_background_color).setLineColor(R.color.gray_3).show(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Copies the seat's nickname and avatar before the async request, so the gift item can still
     * use them if the seat has been emptied in new_talk_map by the time it is tapped. The seat
     * must be in new_talk_map when this is called.
     */
    private void doSeatUser(final long uid, int seat) {
        List<Map<Integer, String>> seatInfo = new ArrayList<>();
        Map<Integer, String> nickname = new HashMap<>();
        Map<Integer, String> avatar = new HashMap<>();
        nickname.put(seat, new_talk_map.get(seat).getNickname());
        avatar.put(seat, new_talk_map.get(seat).getAvatar());
        seatInfo.add(nickname);
        seatInfo.add(avatar);

        // Same user-info call as elsewhere, with can_stop_voice added and the occupant's uid.
        String url = ApiUtils.getApiUserInfo("shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin|can_stop_voice&uid=" + uid +
                "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
        FastJsonRequest request = new FastJsonRequest<>(url, Room_User_Info.class, (info, data) -> {
            try {
                PopMenuView popMenuView = PopMenuView.getInstance();
                popMenuView.setBgColor(R.color.voice_room_widget_background_color);
                popMenuView.setTextColor(R.color.white);
                popMenuView.setLineColor(R.color.gray_3);

                // The name header comes from the SeatData's embedded user, and is left out when
                // that user or its nickname is null.
                if (seat_map.get(seat).getUser() != null && seat_map.get(seat).getUser().getNickname() != null)
                    popMenuView.addMenu(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, OtherUtils.dpToPx(25), 12, 0, R.color.gray_9, seat_map.get(seat).getUser().getNickname(), (view) -> {
                    });

                // On your own seat the item turns your own video on or off, when the room allows
                // talk video ("1"). On another seat it appears only when that seat has video on
                // (video 1), and its label follows whether that seat's stream is playing now.
                if (getRoomStateInfo() != null) {
                    if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
                        if ("1".equals(getRoomStateInfo().getTalk_video())) {
                            popMenuView.addMenu(isMyVideoPlaying() ? "关闭视频" : "开启视频", view -> {
                                switchVideo(seat);
                            });
                        }
                    } else {
                        int video = seat_map.get(seat).getVideo();
                        if (1 == video) {
                            //是否开启他人视频
                            boolean playingThisStream = TextUtils.equals(getCurrentPlayingVideoStreamID(), seat_map.get(seat).getStream_id());
                            popMenuView.addMenu(playingThisStream ? "关闭Ta的视频" : "开启Ta的视频", view -> {
                                clickVideoIcon(seat);
                            });
                        }
                    }
                }

                // A non-owner on their own seat gets "leave seat" instead of the gift item. The
                // owner and everyone tapping another seat get the gift item, with the copied name
                // and avatar as fallback.
                if (room_id != PreferenceManager.getInstance().getUserId() && seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
                    popMenuView.addMenu("下麦", (view) -> closeUserMic(PreferenceManager.getInstance().getUserId()));
                } else {
                    popMenuView.addMenu(R.color.pink_1, "送礼物", (view) -> showGiftView(seat_map.get(seat).getUid(),
                            new_talk_map.get(seat) == null ? seatInfo.get(0).get(seat) : new_talk_map.get(seat).getNickname(),
                            new_talk_map.get(seat) == null ? seatInfo.get(1).get(seat) : new_talk_map.get(seat).getAvatar()));
                }
                //查看个人主页
                popMenuView.addMenu("查看TA的个人主页", (view) -> {
                    Intent it = new Intent(getContext(), HomepageActivity.class);
                    it.putExtra("uid", (int) seat_map.get(seat).getUid());
                    context.startActivity(it);
                });

                if (info.isCan_mute_seat()) {
                    if (seat_map.get(seat).getMute() == 1) {
                        popMenuView.addMenu("解麦", (view) -> doRequestOpenMic(seat));
                    } else {
                        popMenuView.addMenu("禁麦", (view) -> doRequestCloseMic(seat));
                    }
                }

                // Kick and admin read the occupant from new_talk_map when tapped, so they do
                // nothing if the seat has emptied meanwhile.
                if (info.isCan_kick()) {
                    popMenuView.addMenu("踢出房间", (view) -> {
                        if (new_talk_map.get(seat) != null) {
                            doRequestKickOutByList(new_talk_map.get(seat).getId());
                        }
                    });
                }

                if (room_id == PreferenceManager.getInstance().getUserId()) {
                    popMenuView.addMenu(info.getIs_admin() > 0 ? context.getResources().getString(R.string.manager_cancel) : context.getResources().getString(R.string.manager_set), (view) -> {
                        if (new_talk_map.get(seat) != null) {
                            setAdmin(info.getIs_admin() > 0, new_talk_map.get(seat).getId());
                        }
                    });
                }

                if (info.isCan_close_seat()) {
                    popMenuView.addMenu("封闭此麦位", (view) -> doRequestCloseSeat(seat));
                }

                if (info.isCan_shut_up()) {
                    boolean isCurrentShutUp = info.getShut_up_state() > 0;
                    popMenuView.addMenu(isCurrentShutUp ? "取消禁言" : "禁言", (view) -> setTempMute(!isCurrentShutUp, uid));
                }

                if (info.isCan_stop_voice()) {
                    popMenuView.addMenu("语聊停播", (view) -> confirmStopVoice(uid));
                }


                popMenuView.show(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Menu for a visitor tapping the host. The uid in the query is room_id, so the permissions
     * returned are about acting on the host.
     */
    private void userOperateHost() {
        String url = ApiUtils.getApiUserInfo("can_lock|can_stop_voice&uid=" + this.room_id + "&created_in=" + CreateInType.ROOM.getValue() +
                "&created_in_id=" + this.room_id);
        FastJsonRequest request = new FastJsonRequest<>(url, Room_User_Info.class, (info, data) -> {
            try {
                PopMenuView popMenuView = PopMenuView.getInstance();
                popMenuView.setBgColor(R.color.voice_room_widget_background_color);
                popMenuView.setTextColor(R.color.white);
                popMenuView.setLineColor(R.color.gray_3);

                int pix = OtherUtils.dpToPx(30);
                popMenuView.addMenu(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, pix, 12, OtherUtils.dpToPx(0), R.color.gray_9, getRoomStateInfo().getNickname(), (view) -> {
                });
                // Ban and stop items appear only when the server grants can_lock or
                // can_stop_voice; the ban popup is shown in the helper's activity, and errors are
                // printed.
                if (info.isCan_lock()) {
                    popMenuView.addMenu(R.color.pink_1, "封号", (view) -> {
                        try {
                            Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                            PopLockAccountView.getInstance().setUid(room_id).show(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                if (info.isCan_stop_voice()) {
                    popMenuView.addMenu(R.color.pink_1, "停播", (view) -> confirmStopVoice(room_id));
                }
                //送礼物
                popMenuView.addMenu(R.color.pink_1, "送礼物", (view) -> showGiftView(room_id, getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar()));
                //查看个人主页
                popMenuView.addMenu(context.getResources().getString(R.string.room_speek_check_personal), (view) -> {
                    Intent it = new Intent(context, HomepageActivity.class);
                    it.putExtra("uid", (int) room_id);
                    context.startActivity(it);
                });
                popMenuView.addMenu(R.color.white, "粉丝榜", (view) -> startRoomRankActivity());

                popMenuView.show(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Gender value 2 shows the start-live item without asking the server. Other users fetch
     * is_show first, and a parse error or network error shows the menu without that item.
     */
    public void hostOperateHost() {
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            hostOperateHostIsShow(true);
        } else {
            String url = ApiUtils.getApiUserInfo("is_show");
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    hostOperateHostIsShow(user.getIs_show() == 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    hostOperateHostIsShow(false);
                }
            }, error -> hostOperateHostIsShow(false));
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * The owner's own menu: optional start-live, profile, fans rank, video on or off when talk
     * video is "1", share, minimize and leave.
     */
    private void hostOperateHostIsShow(boolean is_show) {
        PopMenuView popMenuView = PopMenuView.getInstance();
        if (is_show) {
            popMenuView.addMenu(R.color.pink_1, context.getResources().getString(R.string.room_speek_dialog_setting_start), view -> RoomController.getInstance().getBaseRoomHelper().changeToLive());
        }
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_check_personal), view -> {
            Intent it = new Intent(context, HomepageActivity.class);
            it.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(it);
        });

        popMenuView.addMenu(R.color.white, "粉丝榜", (view) -> startRoomRankActivity());
        if (getRoomStateInfo() != null && "1".equals(getRoomStateInfo().getTalk_video())) {
            popMenuView.addMenu(R.color.white,isMyVideoPlaying() ? "关闭视频" : "开启视频", (view) -> switchVideo(-1));
        }
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_share), view -> {
            if (context instanceof BaseRoomActivity) {
                VoiceRoomShareDialog.getInstance().showShareRoomDialog((BaseRoomActivity) context, room_id);
            }
        });
        // Minimize finishes the activity through the helper; the separate leave item calls the
        // presenter's logout.
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_minimize), view -> RoomController.getInstance().getBaseRoomHelper().finishActivity());
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_out), view -> RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout());

        popMenuView.setBgColor(R.color.dialog_sign_task_bg).setLineColor(R.color.black30).show(context);
    }

    /**
     * Passes the room's rank_config list to RankActivity; the cast expects the list to be an
     * ArrayList.
     */
    private void startRoomRankActivity() {
        final Intent rankIt = new Intent(context, RankActivity.class);
        rankIt.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
        context.startActivity(rankIt);
    }

    /**
     * Returns "0" without a RoomManager, so owner checks that compare the user id string then
     * fail.
     */
    private String getRoomId() {
        if (RoomController.getInstance().getRoomManager() == null) {
            return "0";
        }
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Unlike getRoomId, this assumes a RoomManager exists and fails without one.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    private String getHostUid() {
        return RoomController.getInstance().getRoomManager().getHostUid();
    }

    /**
     * Volume changes are ignored when there is no RoomManager.
     */
    private void setPlayVolume(int volume, String streamId) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.setPlayVolume(volume, streamId);
        }
    }

    private void muteRemoteAudioStream(String uid, boolean isMute) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.muteRemoteAudioStream(uid, isMute);
        }
    }

    /**
     * These wrappers forward to BaseRoomHelper and assume it exists.
     */
    public void getMicList(long id) {
        RoomController.getInstance().getBaseRoomHelper().getMicList(id);
    }

    public void closeUserMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    public void showGiftView(long uid, String nickname, String avatar) {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().showGiftView(uid, nickname, avatar);
    }

    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    public void doUpMicBySeat(long uid, int seat) {
        RoomController.getInstance().getBaseRoomHelper().doUpMicBySeat(uid, seat);
    }

    public boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean enabled) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(enabled);
    }

    public void onMicChecked(boolean checked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(checked);
    }

    public void toggleMic(boolean isMicOn) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(isMicOn);
    }

    public void inviteMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(uid);
    }

    private void agreeUserUpMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().agreeUserMic(uid);
    }

    /**
     * Runs from a field initializer, before any constructor body, so the helper has to exist when
     * the view is built for the maps to be shared.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getNewTalkMap();
        }
        return new HashMap<>();
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getOldTalkMap();
        }
        return new HashMap<>();
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            return helper.getSeatMap();
        }
        return new HashMap<>();
    }

    // remove old audio quality update messages
    // and hide animation with 0 volume
    public void closeMic() {
        // clean messages
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            // For the owner, only the host publish loop is stopped and the host pulse hidden. For
            // anyone else, the own-seat loop is removed and the pulse hidden on each seat holding
            // their uid.
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            updateHostMicStatus(false);
        } else {
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                if (entry.getValue().getUid() == PreferenceManager.getInstance().getUserId()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                    updateSeatMicStatus(seat, false);
                }
            }
        }
    }

    // refresh audio animation with time interval
    public void openMic() {
        // The String overload starts the polled path; its argument is not read.
        publishQualityUpdate("");
    }

    /**
     * Restarts the pulse state for each seat in a list. Empty, muted or closed seats are hidden
     * and their play loop (seat + 100) removed, and so is the own publish loop when the seat is
     * the user's. Other seats start the own-seat publish loop or a play loop for their stream.
     */
    public void refreshVoiceAnim(List<TalkUserList.SeatData> seat_user) {
        for (int i = 0; i < seat_user.size(); i++) {
            TalkUserList.SeatData seatData = seat_user.get(i);
            int seat = seatData.getSeat();
            if (seatData.getUid() == 0 || seatData.getMute() == 1 || seatData.getClose() == 1) {
                updateSeatMicStatus(seat, false);
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                }
                // This removes the play loop even for the user's own seat, since loop codes depend
                // only on the seat number.
                handler.removeMessages(seat + 100);
            } else {
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    publishQualityUpdateForSeat(seat, seatData);
                } else {
                    playQualityUpdateForSeat(seatData.getStream_id(), seat, seatData);
                }
            }
        }
    }

    /**
     * Callback path: a stream id equal to the user's own id string is treated as capture volume,
     * and any other id as a remote stream's play volume.
     */
    public void updateAudioVolumeIndication(String streamId, int volume) {
        if (TextUtils.equals(streamId, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            publishQualityUpdate(volume);
        } else {
            playQualityUpdate(streamId, volume);
        }
    }

    /**
     * Own capture volume from the callback path. For the owner, it removes the polled host loop
     * and hides the pulse when the mic is off, otherwise it animates by volume. For others, a mic
     * that is off ends here. On an open, unmuted own seat, the mic is turned back on if the user
     * had toggled it on. Being on no seat turns the mic off.
     */
    public void publishQualityUpdate(int volume) {
        // 房主
        if (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                updateHostMicStatus(false);
                return;
            }
            publishQualityUpdateAnimForHost(volume);
        } else {
            // 下麦、关麦
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                return;
            }
            // 麦上会员
            boolean hasUpMic = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    // The mic is re-enabled only on an open, unmuted seat. With a helper present
                    // it also needs the user's own toggle; without one, any off mic is turned on.
                    if (seatData.getMute() == 0 && seatData.getClose() == 0) {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null) {
                            if (helper.isUserMicToggle() && !isMicOn()) {
                                // 恢复开麦状态
                                toggleMic(true);
                            }
                        } else if (!isMicOn()) {
                            toggleMic(true);
                        }
                    }
                    publishQualityUpdateAnim(seat, seatData, volume);
                    hasUpMic = true;
                }
            }
            // 其他身份
            if (!hasUpMic) {
                // A non-owner who is on no seat has the mic turned off.
                toggleMic(false);
            }
        }
    }

    /**
     * Volume 30 (above 28) shows the host pulse and schedules the hide 1200 ms later; another loud
     * reading pushes the hide back. Volume 20 hides the pulse at once.
     */
    private void publishQualityUpdateAnimForHost(int volume) {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
            return;
        }
        if (volume > AGORA_SOUND_LEVEL) {
            updateHostMicStatus(true);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, PLAY_QUALITY_UPDATE_CANCEL_DELAY_AGORA);
        } else {
            updateHostMicStatus(false);
        }
    }

    /**
     * A muted or closed seat, or a mic that is off, hides the pulse. Otherwise volumes above 28
     * show it and reschedule the hide, and lower ones hide it at once.
     */
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int volume) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
            return;
        }
        if (volume > AGORA_SOUND_LEVEL) {
            updateSeatMicStatus(seat, true);
            // 201 + seat - 1 is the seat's cancel code, so seat 4 uses 204.
            int message_cancel = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + seat - 1;
            handler.removeMessages(message_cancel);
            handler.sendEmptyMessageDelayed(message_cancel, PLAY_QUALITY_UPDATE_CANCEL_DELAY_AGORA);
        } else {
            updateSeatMicStatus(seat, false);
        }
    }

    /**
     * Remote volume from the callback path. The host stream is matched by host uid, and seat
     * streams by their uid as a string. A match is unmuted and animated; an unknown stream is
     * logged through MqttReceiver and its remote audio muted.
     */
    public void playQualityUpdate(String streamId, int volume) {
        // 播放房主流
        if (TextUtils.equals(streamId, getHostUid())) {
            muteRemoteAudioStream(streamId, false);
            playQualityUpdateAnimForHost(volume);
            return;
        }
        // 播放其他流
        boolean liveStream = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (TextUtils.equals(streamId, String.valueOf(seatData.getUid()))) {
                muteRemoteAudioStream(streamId, false);
                playQualityUpdateAnim(seat, seatData, volume);
                liveStream = true;
            }
        }
        if (!liveStream) {
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'" + "\n" + "uid:" + streamId);
            muteRemoteAudioStream(streamId, true);
        }
    }

    /**
     * With no host uid the host pulse is hidden; otherwise the same 28 threshold and 1200 ms hide
     * apply as for the owner's own volume.
     */
    private void playQualityUpdateAnimForHost(int volume) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        if (TextUtils.isEmpty(roomManager.getHostUid())) {
            updateHostMicStatus(false);
            return;
        }
        if (volume > AGORA_SOUND_LEVEL) {
            updateHostMicStatus(true);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, PLAY_QUALITY_UPDATE_CANCEL_DELAY_AGORA);
        } else {
            updateHostMicStatus(false);
        }
    }

    /**
     * Remote seat counterpart of publishQualityUpdateAnim; it does not check the local mic.
     */
    private void playQualityUpdateAnim(int seat, TalkUserList.SeatData seatData, int volume) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
            return;
        }
        if (volume > AGORA_SOUND_LEVEL) {
            updateSeatMicStatus(seat, true);
            int message_cancel = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + seat - 1;
            handler.removeMessages(message_cancel);
            handler.sendEmptyMessageDelayed(message_cancel, PLAY_QUALITY_UPDATE_CANCEL_DELAY_AGORA);
        } else {
            updateSeatMicStatus(seat, false);
        }
    }

    /**
     * Polled path for the user's own capture. The owner starts the host loop. Others follow the
     * same mic and seat rules as the callback overload, but start the own-seat polling loop
     * instead of animating a single volume.
     */
    public void publishQualityUpdate(String volume) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            publishQualityUpdateForHost();
        } else {
            // 下麦
            if (RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                return;
            }
            // 遍历麦上会员
            boolean hasUpMic = false;
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    if (seatData.getMute() == 0 && seatData.getClose() == 0) {
                        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
                        if (helper != null) {
                            if (helper.isUserMicToggle() && !isMicOn()) {
                                // 恢复开麦状态
                                toggleMic(true);
                            }
                        } else if (!isMicOn()) {
                            toggleMic(true);
                        }
                    }
                    publishQualityUpdateForSeat(seat, seatData);
                    hasUpMic = true;
                }
            }
            // 其他身份
            if (!hasUpMic) {
                toggleMic(false);
            }
        }
    }

    /**
     * Restarts the host loop: old messages are removed, then one is sent at once, and the handler
     * reposts it every 1000 ms. With the mic off, no loop starts and the pulse is hidden.
     */
    private void publishQualityUpdateForHost() {
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        // 关麦
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
            return;
        }
        handler.sendEmptyMessage(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
    }

    /**
     * One poll step. Unlike the callback path, a quiet reading leaves the pulse alone; the cancel
     * message sent 1500 ms after the last loud reading hides it.
     */
    private void publishQualityUpdateAnimForHost() {
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
            updateHostMicStatus(true);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
            handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, PLAY_QUALITY_UPDATE_CANCEL_DELAY);
        }
    }

    private void publishQualityUpdateForSeat(int seat, TalkUserList.SeatData seatData) {
        // Only one own-seat publish loop can exist, so any earlier one, even one started for
        // another seat, is dropped before the new one starts.
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
        // With the mic off, one immediate step hides the pulse and no loop starts.
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            publishQualityUpdateAnim(seat, seatData);
            return;
        }
        Message message = Message.obtain();
        message.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
        Bundle bundle = new Bundle();
        bundle.putInt("seat", seat);
        // The handler reposts this same bundle, so the loop keeps using the seat data given here
        // until a later call restarts it.
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else if (RoomController.getInstance().getRoomManager().getCaptureSoundLevel() > SOUND_LEVEL) {
            updateSeatMicStatus(seat, true);
            int message_cancel = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + seat - 1;
            handler.removeMessages(message_cancel);
            handler.sendEmptyMessageDelayed(message_cancel, PLAY_QUALITY_UPDATE_CANCEL_DELAY);
        }
    }


    /**
     * Polled path for remote streams, matched by stream id. The host stream is set to volume 100
     * and its loop restarted. Each seat whose stream_id matches gets volume 100 and a per-seat
     * loop. An unmatched stream is logged and set to volume 0.
     */
    public void playQualityUpdate(String streamID) {
        // streamID must not be null, because equals is called on it directly.
        if (streamID.equals(getHostStreamId())) {
            setPlayVolume(100, streamID);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
            handler.sendEmptyMessage(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
            return;
        }
        boolean liveStream = false;
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();
            TalkUserList.SeatData seatData = entry.getValue();
            if (streamID.equals(seatData.getStream_id())) {
                liveStream = true;
                setPlayVolume(100, streamID);
                playQualityUpdateForSeat(streamID, seat, seatData);
            }
        }
        if (!liveStream) {
            MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'" + "\n" + "streamID:" + streamID);
            setPlayVolume(0, streamID);
        }
    }

    private void playQualityUpdateForSeat(String streamID, int seat, TalkUserList.SeatData seatData) {
        // Play loop code is seat + 100, so seat 2 uses 102, and a new loop for a seat replaces the
        // old one.
        int what = seat + 100;
        handler.removeMessages(what);
        Message message = Message.obtain();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("streamID", streamID);
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    /**
     * A muted or closed seat hides the pulse. Otherwise a level above 5 shows it and reschedules
     * its hide for 1500 ms later, and a quieter level leaves it to that timer.
     */
    private void playQualityUpdateAnim(String streamID, int seat, TalkUserList.SeatData seatData) {
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamID);
            Log.v(TAG, "playQualityUpdateAnim: seat: " + seat + " streamID: " + streamID + " soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                int message_cancel = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + seat - 1;
                handler.removeMessages(message_cancel);
                handler.sendEmptyMessageDelayed(message_cancel, PLAY_QUALITY_UPDATE_CANCEL_DELAY);
            }
        }
    }

    /**
     * An empty host stream id hides the host pulse; otherwise the host stream's level is polled
     * with the same 5 threshold and 1500 ms hide.
     */
    private void playQualityUpdateAnimForHost() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        String streamID = roomManager.getHostStreamId();
        if (streamID == null || streamID.isEmpty()) {
            updateHostMicStatus(false);
        } else {
            float soundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamID);
            Log.v(TAG, "playQualityUpdateAnimForHost:  soundLevel: " + soundLevel);
            if (soundLevel > SOUND_LEVEL) {
                updateHostMicStatus(true);
                handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST);
                handler.sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST, PLAY_QUALITY_UPDATE_CANCEL_DELAY);
            }
        }
    }

    /**
     * Removes every pending message and callback, which stops every polling loop and pending hide.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Plays a motion on the view of whoever created it. If the creator is not the room id, the
     * first seat with that uid gets it, and an unseated creator shows nothing. If it is, the host
     * motion view gets it. The UI type follows whether RoomController is in voice mode.
     */
    public void setMotion(String content, String workId, String id) {
        final CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ?
                CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        RoomMotionEntity entity = new RoomMotionEntity(uiType, workId, id);
        final String uid = entity.getCreated_by();
        final String cur_room_id = getRoomId();
        if (!uid.equalsIgnoreCase(cur_room_id)) {
            for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
                int seat = entry.getKey();
                TalkUserList.SeatData data = entry.getValue();
                String user_uid = String.valueOf(data.getUid());
                if (user_uid.equalsIgnoreCase(uid)) {
                    final VoiceRoomMotionView motionView = getSeatVoiceMotion(seat);
                    if (motionView != null) {
                        motionView.setMotion(content, workId, id);
                    }
                    break;
                }
            }
        } else {
            if (voice_host_motion != null) {
                voice_host_motion.setMotion(content, workId, id);
            }
        }
    }

    /**
     * Resets the host and all eight seat motion views without keeping animation.
     */
    public void resetMotionView() {
        Log.v(TAG, "resetMotionView");
        if (voice_host_motion != null) {
            voice_host_motion.reset(false);
        }
        for (int i = 1; i < 9; i += 1) {
            resetSeatMotion(i, false);
        }
    }

    /**
     * getSeatView never returns null, so the null check never skips; the motion view itself may be
     * missing from a seat layout.
     */
    private void resetSeatMotion(int seat, boolean keepAnimation) {
        View seatView = getSeatView(seat);
        if (seatView != null) {
            VoiceRoomMotionView motionView = seatView.findViewById(R.id.voice_motion);
            if (motionView != null) {
                motionView.reset(keepAnimation);
            }
        }
    }

    /**
     * False when there is no helper.
     */
    private boolean isMyVideoPlaying() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        return helper != null ? helper.isVideoPlaying() : false;
    }

    /**
     * Seat -1 stands for the host position, as used by hostOperateHostIsShow and
     * clickHostVideoIcon.
     */
    public void switchVideo(int seat) {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            if (helper.isVideoPlaying()) {
                helper.endVideo(seat);
            } else {
                helper.startVideo(seat);
            }
        }
    }

    /**
     * True only when the current playing stream equals the non-empty host stream id.
     */
    private boolean isHostVideoPlaying() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String hostStreamId = getHostStreamId();
            return isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId);
        }
        return false;
    }

    private String getCurrentPlayingVideoStreamID() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            return roomManager.getCurrentPlayingVideoStreamID();
        }
        return "";
    }

    /**
     * Returns null for a missing seat, which isEqualsStreamId then treats as no match.
     */
    private String getStreamIdBySeat(int seat) {
        if (seat_map == null) {
            return null;
        }
        if (seat_map.get(seat) == null) {
            return null;
        }
        return seat_map.get(seat).getStream_id();
    }

    private String getUidBySeat(int seat) {
        if (seat_map == null) {
            return null;
        }
        if (seat_map.get(seat) == null) {
            return null;
        }
        TalkUserList.SeatData seatData = seat_map.get(seat);
        if (seatData == null) {
            return null;
        }
        return String.valueOf(seatData.getUid());
    }

    /**
     * On your own seat: if your preview is not shown, video starts, this icon shows "close" and
     * the other icons reset; otherwise switchVideo toggles it. On another seat: switchVideoPlay
     * gets isShowPublishingVideo when that stream is playing and true when it is not. The icon
     * then follows the stream now playing, read again afterwards.
     */
    public void clickVideoIcon(int seat) {
        if (seat_map == null) {
            return;
        }
        if (seat_map.get(seat) == null) {
            return;
        }
        long uid = seat_map.get(seat).getUid();
        if (uid == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                    getSeatImgVideoIcon(seat).setImageResource(R.drawable.icon_guanshipin);
                    changeOtherVideoIcon(seat);
                } else {
                    switchVideo(seat);
                }
            }
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String hostStreamId = getStreamIdBySeat(seat);
                String hostUid = getUidBySeat(seat);
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId)) {
                    roomManager.switchVideoPlay(hostUid, hostStreamId, roomManager.isShowPublishingVideo());
                } else {
                    roomManager.switchVideoPlay(hostUid, hostStreamId, true);
                }
                // Read again after the switch because switchVideoPlay may have changed the current
                // stream.
                String ratelyPlayingVideoStreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean result = isEqualsStreamId(ratelyPlayingVideoStreamId, hostStreamId);
                getSeatImgVideoIcon(seat).setImageResource(result ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                if (result) {
                    changeOtherVideoIcon(seat);
                }
                // The voice background returns only when no video stream is playing and the user
                // is not publishing.
                if (TextUtils.isEmpty(ratelyPlayingVideoStreamId) && !roomManager.isPublishingVideo()) {
                    showVoiceRoomBG();
                } else {
                    hideVoiceRoomBG();
                }
            }
        }
    }

    /**
     * Same flow as clickVideoIcon, but for the host position, using room_id, the host stream and
     * seat key -1.
     */
    public void clickHostVideoIcon() {
        long uid = this.room_id;
        if (uid == PreferenceManager.getInstance().getUserId()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    changeOtherVideoIcon(-1);
                } else {
                    switchVideo(-1);
                }
            }
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String hostStreamId = getHostStreamId();
                String hostUid = getHostUid();
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), hostStreamId)) {
                    roomManager.switchVideoPlay(hostUid, hostStreamId, roomManager.isShowPublishingVideo());
                } else {
                    roomManager.switchVideoPlay(hostUid, hostStreamId, true);
                }
                String ratelyPlayingVideoStreamId = roomManager.getCurrentPlayingVideoStreamID();
                boolean result = isEqualsStreamId(ratelyPlayingVideoStreamId, hostStreamId);
                iv_host_video_icon.setImageResource(result ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);
                if (result) {
                    changeOtherVideoIcon(-1);
                }
                if (TextUtils.isEmpty(ratelyPlayingVideoStreamId) && !roomManager.isPublishingVideo()) {
                    showVoiceRoomBG();
                } else {
                    hideVoiceRoomBG();
                }
            }
        }
    }

    /**
     * @param seat    点击的麦序
     * @param isLocal 是否为推流
     */
    public void changeMyVideoIcon(int seat, boolean isLocal) {
        // Seat -1 means the host icon. isLocal true shows the user's own preview (small view for
        // the host, back view for a seat) and sets "close". False sets "open". Either way the
        // other icons are reset.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if (seat == -1) {
                if (isLocal) {
                    roomManager.showSmallViewPublish();
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                }
                changeOtherVideoIcon(-1);
            } else {
                ImageView imageView = getSeatImgVideoIcon(seat);
                if (isLocal) {
                    roomManager.showBackViewLive();
                    imageView.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    imageView.setImageResource(R.drawable.icon_kaishipin);
                }
                changeOtherVideoIcon(seat);
            }
        }
    }

    /**
     * @param notORSeat 主持人为 -1，麦位为 seat
     */
    public void changeOtherVideoIcon(int notORSeat) {
        // Sets every icon except the one at notORSeat to "open". The host icon is included unless
        // notORSeat is -1. A seat whose stream is playing keeps its icon, unless the user is both
        // showing and publishing their own video.
        if (notORSeat != -1) {
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
        }
        if (seat_map == null) {
            return;
        }
        for (Map.Entry<Integer, TalkUserList.SeatData> entry : seat_map.entrySet()) {
            int seat = entry.getKey();

            if (seat == notORSeat) {
                continue;
            }
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // 当前自己拉流状态
                boolean result = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(),
                        seat_map.get(seat).getStream_id());
                if (result && !(roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo())) {
                    continue;
                }
                getSeatImgVideoIcon(seat).setImageResource(R.drawable.icon_kaishipin);
            }
        }
    }

    /**
     * Null or empty ids never match, so two empty ids do not count as the same stream.
     */
    private boolean isEqualsStreamId(String streamOne, String streamTwo) {
        return !TextUtils.isEmpty(streamOne) && !TextUtils.isEmpty(streamTwo) && streamOne.equals(streamTwo);
    }

    /**
     * Returns whether this seat's stream is the one playing video. An occupied seat with video 1
     * shows the icon: "close" when its stream plays and the own preview is hidden, or when it is
     * the user's own seat while publishing and showing. Otherwise "open", and the stream is
     * deactivated. Without video, the icon is hidden and the stream switched off or deactivated.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        int seat = seatData.getSeat();
        String stream_id = seatData.getStream_id();
        ImageView imageView = getSeatImgVideoIcon(seat);
        String uid = String.valueOf(seatData.getUid());
        boolean result = false;
        if (seatData.getUid() != 0 && seatData.getVideo() == 1) {
            imageView.setVisibility(VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                result = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id);
                if (result && !roomManager.isShowPublishingVideo()) {
                    imageView.setImageResource(R.drawable.icon_guanshipin);
                } else if (!result && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo() && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    imageView.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    imageView.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(stream_id, false);
                }
            }
        } else {
            // Runs for empty seats too, whose stream id setTalkList may already have set to "".
            imageView.setVisibility(GONE);
            imageView.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), stream_id)) {
                    roomManager.switchVideoPlay(uid, stream_id, false);
                } else {
                    roomManager.activateVideoPlayStream(stream_id, false);
                }
            }
        }
        return result;
    }

    public void showVoiceRoomBG() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            helper.showVoiceRoomBG();
        }
    }

    public void hideVoiceRoomBG() {
        BaseRoomHelper helper = RoomController.getInstance().getBaseRoomHelper();
        if (helper != null) {
            helper.hideVoiceRoomBG();
        }
    }

    /**
     * Screen coordinates [x, y] of the seat container, through getSeatView, so a bad seat number
     * gives seat 1's spot.
     */
    public int[] getlocation(int seat) {
        int[] location = new int[2];
        getSeatView(seat).getLocationOnScreen(location);
        return location;
    }

    /**
     * Screen coordinates [x, y] of the host avatar.
     */
    public int[] getlocation() {
        int[] location = new int[2];
        civ_voice_host_avatar.getLocationOnScreen(location);
        return location;
    }

    /**
     * Measured width of seat1, measuring it again if needed; if it still has no width, falls back
     * to 75 dp converted to pixels.
     */
    public int getSeatViewMeasure(){
        if(seat1.getMeasuredWidth() != 0){
            return seat1.getMeasuredWidth();
        }else{
            measureView();
            if(seat1.getMeasuredWidth() != 0){
                return seat1.getMeasuredWidth();
            }else{
                return OtherUtils.dpToPx(75);
            }
        }
    }

    /**
     * Same fallback scheme for the host avatar, with 85 dp.
     */
    public int getAnchorAvatorViewMeasure(){
        if(civ_voice_host_avatar.getMeasuredWidth() != 0){
            return civ_voice_host_avatar.getMeasuredWidth();
        }else{
            measureView();
            if(civ_voice_host_avatar.getMeasuredWidth() != 0){
                return civ_voice_host_avatar.getMeasuredWidth();
            }else{
                return OtherUtils.dpToPx(85);
            }
        }
    }

    public DragonBall2 getDragonBall() {
        return dragonBall;
    }

    /**
     * A null member list shows "0"; errors go to MySingleton.showVolleyError.
     */
    private void refreshOnlineCount(String roomId) {
        String url = ApiUtils.getApiRoomUserList("&id=" + roomId);
        FastJsonRequest request = new FastJsonRequest<>(url, ChatRoomMemberList.class,
                (memberList, data) -> setOnlineCount(String.valueOf(memberList != null ? memberList.getCount() : 0)),
                error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Empty counts are ignored; otherwise the label and RoomStateInfo are both updated.
     */
    public void updateViewCount(String viewCount) {
        if (!TextUtils.isEmpty(viewCount)) {
            setViewCount(viewCount);
            if (getRoomStateInfo() != null)
                getRoomStateInfo().setView_count(viewCount);
        }
    }

    /**
     * Runs the polling loops and one-shot hides. Every message first checks for the helper, its
     * activity, the RoomManager, room type "voice" and a non-finishing activity. If any check
     * fails, all pending messages are removed, which stops every loop. Loop messages repost
     * themselves after 1000 ms; cancel messages do not.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (RoomController.getInstance().getBaseRoomHelper() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getRoomManager() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity().isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                // Own-seat step: evaluates the bundled seat and schedules a new message with the
                // same bundle in 1000 ms.
                case MESSAGE_PUBLISH_QUALITY_UPDATE: {
                    Bundle bundle = (Bundle) msg.obj;
                    int seat = bundle.getInt("seat");
                    TalkUserList.SeatData seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    publishQualityUpdateAnim(seat, seatData);
                    Message message = Message.obtain();
                    message.what = msg.what;
                    message.obj = bundle;
                    sendMessageDelayed(message, REFRESH_ANIM_INTERVAL);
                    break;
                }
                case MESSAGE_PUBLISH_QUALITY_UPDATE_HOST: {
                    publishQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                }
                // Seat play step for codes 101 to 108: reads stream, seat and seat data from the
                // bundle and reposts it in 1000 ms.
                case MESSAGE_PLAY_QUALITY_UPDATE_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_8: {
                    Bundle bundle = (Bundle) msg.obj;
                    String streamID = bundle.getString("streamID");
                    int seat = bundle.getInt("seat");
                    TalkUserList.SeatData seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    playQualityUpdateAnim(streamID, seat, seatData);
                    Message message = Message.obtain();
                    message.what = msg.what;
                    message.obj = bundle;
                    sendMessageDelayed(message, REFRESH_ANIM_INTERVAL);
                    break;
                }
                case MESSAGE_PLAY_QUALITY_UPDATE_HOST: {
                    playQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                }
                // One-shot: hides the host pulse.
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST: {
                    updateHostMicStatus(false);
                    break;
                }
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8: {
                    // Turns a cancel code back into its seat: 207 - 201 + 1 = 7.
                    int seat = msg.what - MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 + 1;
                    updateSeatMicStatus(seat, false);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Non-admins get the plain menu at once. Admins with gender value 2 get start-live without a
     * request. Other admins fetch is_show, and any failure shows the menu without start-live.
     */
    private void addMenu(long uid, boolean isAdmin) {
        if (isAdmin) {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                showMenu(uid, true, true);
            } else {
                String url = ApiUtils.getApiUserInfo("is_show");
                JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                    try {
                        User user = JSON.parseObject(response.toString(), User.class);
                        showMenu(uid, true, user.getIs_show() == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMenu(uid, true, false);
                    }
                }, error -> showMenu(uid, true, false));
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                MySingleton.getInstance().getRequestQueue().add(request);
            }
        } else {
            showMenu(uid, false, false);
        }
    }

    /**
     * Admin entries (optional start-live, password, rename, background) come before share,
     * minimize and leave, which everyone gets.
     */
    private void showMenu(long uid, boolean isAdmin, boolean isShow) {
        PopMenuView popMenuView = PopMenuView.getInstance();
        if (isAdmin) {
            if (isShow) {
                popMenuView.addMenu(R.color.pink_1, context.getResources().getString(R.string.room_speek_dialog_setting_start),
                        view -> RoomController.getInstance().getBaseRoomHelper().changeToLive());
            }
            popMenuView.addMenu(R.color.white, "设置房间密码", view -> setLockPwd());
            popMenuView.addMenu(R.color.white, "修改房间名", view -> pressedRename());
            popMenuView.addMenu(R.color.white, "更换房间背景图", view -> {
                Intent intent = new Intent(context, ChatBackgroundActivity.class);
                intent.putExtra("type", "speek");
                context.startActivity(intent);
            });
        }
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_share), view -> {
            if (context instanceof BaseRoomActivity) {
                VoiceRoomShareDialog.getInstance().showShareRoomDialog((BaseRoomActivity) context, uid);
            }
        });
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_minimize),
                view -> RoomController.getInstance().getBaseRoomHelper().finishActivity());
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_out),
                view -> RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout());
        popMenuView.setBgColor(R.color.voice_room_widget_background_color).setLineColor(R.color.gray_3).show(context);
    }

    /**
     * A stored password opens the dialog in room_locked mode with that password and a remove
     * callback. An empty one opens room_uklock mode to set a new password. Both save through
     * upDataRoomLockedForNet.
     */
    private void setLockPwd() {
        if (!"".equals(mLockedPassword)) {
            VoiceRoomEditInforDialog dialog = new VoiceRoomEditInforDialog();
            dialog.showRoomInforDialog(getContext(), mLockedPassword, "room_locked",
                    text -> upDataRoomLockedForNet(text));
            dialog.setOnResultRemoveListener(() -> removeRoomLockedForNet());
        } else {
            new VoiceRoomEditInforDialog().showRoomInforDialog(getContext(), null, "room_uklock",
                    text -> upDataRoomLockedForNet(text));
        }
    }

    /**
     * Opens the rename dialog prefilled with the stored title; the new text goes to
     * upDataRoomNameForNet.
     */
    private void pressedRename() {
        new VoiceRoomEditInforDialog().showRoomInforDialog(getContext(), getRoomStateInfo().getRoom_title()
                , "room_name", text -> upDataRoomNameForNet(text));
    }

    /**
     * Visitors' lock icon comes from the host's room_lock field: "0" is open and anything else
     * closed. Errors leave the icon as it is.
     */
    private void roomLockOrOpen() {
        String url = ApiUtils.getApiUserInfo("room_lock&uid=" + getRoomStateInfo().getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.getString("room_lock").equals("0")) {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_open);
                } else {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_close);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The query has no uid, so it reads the current user's own room_password; an empty string
     * shows the open lock.
     */
    private void getRoomPassword() {
        String url = ApiUtils.getApiUserInfo("room_password");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                mLockedPassword = response.getString("room_password");
                if ("".equals(mLockedPassword)) {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_open);
                } else {
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_close);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * On an ok status it stores the new password, shows the closed lock and shows the server msg
     * if there is one. Otherwise it shows err_msg. Network errors are ignored.
     */
    private void upDataRoomLockedForNet(String text) {
        String url = ApiUtils.getApiRoomSetPassword("&id=" + getRoomStateInfo().getId() + "&password=" + text);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.has("status") && response.getString("status").equals("ok")) {
                    this.mLockedPassword = text;
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_close);
                    if (response.has("msg")) {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                    }
                } else {
                    ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * On ok it clears the stored password to "" so setLockPwd next offers setting one, and shows
     * the open lock.
     */
    private void removeRoomLockedForNet() {
        String url = ApiUtils.getApiRoomRemovePassword("&id=" + getRoomStateInfo().getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.has("status") && response.getString("status").equals("ok")) {
                    mLockedPassword = "";
                    mLockView.setImageResource(R.drawable.icon_yyl_suo_open);
                    if (response.has("msg")) {
                        ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                    }
                } else {
                    ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The title is encoded with Uri.encode, and the room state and label change only after an ok
     * status.
     */
    private void upDataRoomNameForNet(String text) {
        String url = ApiUtils.getApiUserSet("&uid=" + getRoomStateInfo().getId() + "&key=room_title&value=" + Uri.encode(text));
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.has("status") && response.getString("status").equals("ok")) {
                    getRoomStateInfo().setRoom_title(text);
                    mRoomTitleView.setText(text);
                } else {
                    ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Switches to the compact layout. The online count moves beside the view count, and the host
     * shrinks to 60 dp on the start side with the name and ID beside it. The notice is shortened
     * to 7 characters plus an ellipsis. Seat 1 is biased to the bottom, the award layout is raised
     * to 180 dp and the message list set to 150 dp.
     */
    public void openLayout() {
        ConstraintLayout.LayoutParams onlineLayoutParams = (ConstraintLayout.LayoutParams) mOnlineCount.getLayoutParams();
        onlineLayoutParams.setMarginEnd(OtherUtils.dpToPx(8));
        onlineLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
        onlineLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        onlineLayoutParams.endToStart = mViewCount.getId();
        mOnlineCount.setLayoutParams(onlineLayoutParams);

        // The host container becomes 60 dp, while the avatar, leave image and motion view inside
        // it are set to 50 dp.
        ConstraintLayout.LayoutParams hostLayoutParams = (ConstraintLayout.LayoutParams) mHostLayout.getLayoutParams();
        hostLayoutParams.width = OtherUtils.dpToPx(60);
        hostLayoutParams.height = OtherUtils.dpToPx(60);
        hostLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        hostLayoutParams.setMarginStart(OtherUtils.dpToPx(10));
        hostLayoutParams.topMargin = OtherUtils.dpToPx(30);
        mHostLayout.setLayoutParams(hostLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) civ_voice_host_avatar.getLayoutParams();
        layoutParams.width = OtherUtils.dpToPx(50);
        layoutParams.height = OtherUtils.dpToPx(50);
        civ_voice_host_avatar.setPadding(OtherUtils.dpToPx(8));
        civ_voice_host_avatar.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams leaveLayoutParams = (RelativeLayout.LayoutParams) civ_voice_host_leave.getLayoutParams();
        leaveLayoutParams.width = OtherUtils.dpToPx(50);
        leaveLayoutParams.height = OtherUtils.dpToPx(50);
        civ_voice_host_leave.setLayoutParams(leaveLayoutParams);

        RelativeLayout.LayoutParams motionLayoutParams = (RelativeLayout.LayoutParams) voice_host_motion.getLayoutParams();
        motionLayoutParams.width = OtherUtils.dpToPx(50);
        motionLayoutParams.height = OtherUtils.dpToPx(50);
        voice_host_motion.setLayoutParams(motionLayoutParams);

        View view_layout = findViewById(R.id.tv_voice_host_name_layout);
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) view_layout.getLayoutParams();
        layoutParams3.startToEnd = mHostLayout.getId();
        layoutParams3.topToTop = mHostLayout.getId();
        layoutParams3.startToStart = ConstraintLayout.LayoutParams.UNSET;
        layoutParams3.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams3.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        view_layout.setLayoutParams(layoutParams3);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mIdView.getLayoutParams();
        layoutParams2.topToTop = view_layout.getId();
        layoutParams2.startToStart = ConstraintLayout.LayoutParams.UNSET;
        layoutParams2.startToEnd = view_layout.getId();
        layoutParams2.bottomToBottom = view_layout.getId();
        layoutParams2.setMarginStart(OtherUtils.dpToPx(8));
        mIdView.setLayoutParams(layoutParams2);

        View horn_view = findViewById(R.id.linear_horn);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) horn_view.getLayoutParams();
        layoutParams1.startToEnd = mHostLayout.getId();
        layoutParams1.startToStart = ConstraintLayout.LayoutParams.UNSET;
        layoutParams1.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        horn_view.setLayoutParams(layoutParams1);

        // Shortens from the full text kept in the tag: a 10-character notice shows its first 7
        // characters plus "…".
        if (tv_voice_notice.getTag() != null) {
            CharSequence text = (CharSequence) tv_voice_notice.getTag();
            if (text.length() > 7) {
                text = text.subSequence(0, 7) + "…";
            }
            tv_voice_notice.setText(text);
        }

        ConstraintLayout.LayoutParams rankLayoutParams = (ConstraintLayout.LayoutParams) linear_rank_integral.getLayoutParams();
        rankLayoutParams.startToEnd = horn_view.getId();
        rankLayoutParams.bottomToBottom = horn_view.getId();
        rankLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
        rankLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        rankLayoutParams.setMarginStart(OtherUtils.dpToPx(4));
        rankLayoutParams.topMargin = 0;
        rankLayoutParams.bottomMargin = OtherUtils.dpToPx(2);
        linear_rank_integral.setLayoutParams(rankLayoutParams);

        View seat_view = getSeatView(1);
        ConstraintLayout.LayoutParams layoutParams221 = (ConstraintLayout.LayoutParams) seat_view.getLayoutParams();
        layoutParams221.verticalBias = 1;
        seat_view.setLayoutParams(layoutParams221);
        // The award layout and message list belong to the widgets helper. Any failure reaching
        // them is printed, and the changes made above remain.
        try {
            VoiceWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper();
            View roomAwardLayout = widgetsHelper.getRoomAwardLayout();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) roomAwardLayout.getLayoutParams();
            lp.bottomMargin = OtherUtils.dpToPx(180);
            roomAwardLayout.setLayoutParams(lp);

            RoomMessageList roomMessageList = widgetsHelper.getRoomMessageList();
            ViewGroup.LayoutParams lp2 = roomMessageList.getLayoutParams();
            int messageHeight = OtherUtils.dpToPx(150);
            // The list is resized and scrolled to the bottom only when its height actually
            // changes.
            if (lp2.height != messageHeight) {
                lp2.height = messageHeight;
                roomMessageList.setLayoutParams(lp2);
                roomMessageList.getChatRoomMsgListPanel().scrollToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings back the default layout that init applies. The host is 101 dp and centred with the
     * name below, the ID is aligned with the online count, and the notice is full length again
     * from the tag. The award margin is 60 dp, and the message list is a third of the screen
     * height, so a 2400 px screen gives 800 px.
     */
    public void closeLayout() {
        ConstraintLayout.LayoutParams onlineLayoutParams = (ConstraintLayout.LayoutParams) mOnlineCount.getLayoutParams();
        onlineLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        onlineLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        onlineLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
        mOnlineCount.setLayoutParams(onlineLayoutParams);

        // Default host sizes: a 101 dp container and avatar with 13 dp padding, and an 85 dp leave
        // image and motion view.
        ConstraintLayout.LayoutParams hostLayoutParams = (ConstraintLayout.LayoutParams) mHostLayout.getLayoutParams();
        hostLayoutParams.width = OtherUtils.dpToPx(101);
        hostLayoutParams.height = OtherUtils.dpToPx(101);
        hostLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        hostLayoutParams.setMarginStart(0);
        hostLayoutParams.topMargin = OtherUtils.dpToPx(50);
        mHostLayout.setLayoutParams(hostLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) civ_voice_host_avatar.getLayoutParams();
        layoutParams.width = OtherUtils.dpToPx(101);
        layoutParams.height = OtherUtils.dpToPx(101);
        civ_voice_host_avatar.setPadding(OtherUtils.dpToPx(13));
        civ_voice_host_avatar.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams leaveLayoutParams = (RelativeLayout.LayoutParams) civ_voice_host_leave.getLayoutParams();
        leaveLayoutParams.width = OtherUtils.dpToPx(85);
        leaveLayoutParams.height = OtherUtils.dpToPx(85);
        civ_voice_host_leave.setLayoutParams(leaveLayoutParams);

        RelativeLayout.LayoutParams motionLayoutParams = (RelativeLayout.LayoutParams) voice_host_motion.getLayoutParams();
        motionLayoutParams.width = OtherUtils.dpToPx(85);
        motionLayoutParams.height = OtherUtils.dpToPx(85);
        voice_host_motion.setLayoutParams(motionLayoutParams);

        View view_layout = findViewById(R.id.tv_voice_host_name_layout);
        ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) view_layout.getLayoutParams();
        layoutParams3.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        layoutParams3.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams3.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams3.topToBottom = mHostLayout.getId();
        layoutParams3.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        view_layout.setLayoutParams(layoutParams3);

        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mIdView.getLayoutParams();
        layoutParams2.topToTop = mOnlineCount.getId();
        layoutParams2.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams2.bottomToBottom = mOnlineCount.getId();
        layoutParams2.setMarginStart(OtherUtils.dpToPx(10));
        mIdView.setLayoutParams(layoutParams2);

        View horn_view = findViewById(R.id.linear_horn);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) horn_view.getLayoutParams();
        layoutParams1.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        layoutParams1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        horn_view.setLayoutParams(layoutParams1);
        if (tv_voice_notice.getTag() != null) {
            tv_voice_notice.setText((CharSequence) tv_voice_notice.getTag());
        }

        ConstraintLayout.LayoutParams rankLayoutParams = (ConstraintLayout.LayoutParams) linear_rank_integral.getLayoutParams();
        rankLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
        rankLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        rankLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        rankLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        rankLayoutParams.setMarginStart(OtherUtils.dpToPx(10));
        rankLayoutParams.topMargin = OtherUtils.dpToPx(50);
        rankLayoutParams.bottomMargin = 0;
        linear_rank_integral.setLayoutParams(rankLayoutParams);

        View seat_view = getSeatView(1);
        ConstraintLayout.LayoutParams layoutParams221 = (ConstraintLayout.LayoutParams) seat_view.getLayoutParams();
        layoutParams221.verticalBias = 0;
        seat_view.setLayoutParams(layoutParams221);
        try {
            VoiceWidgetsHelper widgetsHelper = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper();
            View roomAwardLayout = widgetsHelper.getRoomAwardLayout();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) roomAwardLayout.getLayoutParams();
            lp.bottomMargin = OtherUtils.dpToPx(60);
            roomAwardLayout.setLayoutParams(lp);

            RoomMessageList roomMessageList = widgetsHelper.getRoomMessageList();
            ViewGroup.LayoutParams lp2 = roomMessageList.getLayoutParams();
            int messageHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
            if (lp2.height != messageHeight) {
                lp2.height = messageHeight;
                roomMessageList.setLayoutParams(lp2);
                roomMessageList.getChatRoomMsgListPanel().scrollToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout inflated by the base class for this view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_seat_view;
    }

    /**
     * Shows the fans group only when room_show_club is "1". An approved club shows its name, count
     * and normal background. Anchors also see the other review states with their own backgrounds,
     * and everyone else has the group hidden. It assumes club data exists whenever room_show_club
     * does.
     */
    private void initFansGroup() {
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().getRoom_show_club().equals("1")) {
                fansGroupLayout.setVisibility(VISIBLE);
                if (getRoomStateInfo().getClub_data().getState().equals(REVIEW_PASS)) {
                    fansGroupName.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) ? "" : getRoomStateInfo().getClub_data().getName());
                    fansGroupCount.setText(!TextUtils.isEmpty(getRoomStateInfo().getClub_data().getNumber()) ? getRoomStateInfo().getClub_data().getNumber() : "");
                    fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan);
                } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals(REVIEWING) && getRoomStateInfo().getClub_data().getName().equals("真爱团")) {
                    fansGroupCount.setText("");
                    fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_kaitong);
                } else if (RoomController.getInstance().isAnchor() && TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState())) {
                    fansGroupCount.setText("");
                    fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_kaitong);
                } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals(REVIEWING)) {
                    fansGroupCount.setText("");
                    fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenhe);
                } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals("-1")) {
                    fansGroupCount.setText("");
                    fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenheshibai);
                } else {
                    fansGroupLayout.setVisibility(GONE);
                }
            } else {
                fansGroupLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Updates the member count on screen and in the shared club data.
     */
    public void refreshJoinClubNotice(String number) {
        fansGroupCount.setText(number);
        getRoomStateInfo().getClub_data().setNumber(number);
    }

    /**
     * The new name, state and number are always stored, but in PK mode the view is left unchanged.
     * Approved shows the group. For anchors, "-1", reviewing with an empty or that particular
     * name, and other reviewing each get their own background. Non-anchors with "-1" lose the
     * group, and other combinations leave the view as it is.
     */
    public void refreshReviewClub(String name, String state, String number) {
        getRoomStateInfo().getClub_data().setNumber(number);
        getRoomStateInfo().getClub_data().setState(state);
        getRoomStateInfo().getClub_data().setName(name);

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
        if (state.equals(REVIEW_PASS)) {
            fansGroupName.setText(name);
            fansGroupCount.setText(number);
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan);
            fansGroupLayout.setVisibility(VISIBLE);
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEW_FAIL)) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenheshibai);
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING) && (TextUtils.isEmpty(name) || name.equals("真爱团"))) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_jiaru);
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING)) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setBackgroundResource(R.drawable.icon_zbj_fensituan_shenhe);
        } else if (state.equals("-1") && !RoomController.getInstance().isAnchor()) {
            fansGroupCount.setText("");
            fansGroupName.setText("");
            fansGroupLayout.setVisibility(GONE);
        }
    }

    /**
     * Handles a room update only when it carries both room_show_club and club data. Non-anchors
     * adopt the new show flag only for an approved club, while anchors always adopt it. Both then
     * pass the club data to refreshReviewClub.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        if (roomUpdate == null) {
            return;
        }
        if (roomUpdate.getRoom_show_club() != null && roomUpdate.getClub_data() != null) {
            String status = roomUpdate.getClub_data().getState();

            if (!RoomController.getInstance().isAnchor() && status.equals(REVIEW_PASS))
                getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
            else if (RoomController.getInstance().isAnchor()) {
                getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
            }
            refreshReviewClub(roomUpdate.getClub_data().getName(), roomUpdate.getClub_data().getState(), roomUpdate.getClub_data().getNumber());
        }
    }
}
