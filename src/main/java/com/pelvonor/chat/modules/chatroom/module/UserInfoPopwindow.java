/*
 * Shows a bottom popup card with one chat-room user's profile and the actions available on that
 * user: at-mention, gift, report, follow, kick, mute, admin, mic invite, voice-signature playback,
 * and audio/video shielding during PK. show() stores the target user and room, inflates the layout
 * once and reuses it on later calls, resets the card to a loading state, and calls initData(),
 * which requests the profile and hands it to setData() to fill the views and decide which actions
 * are visible. Most clicks go through one NoDoubleClickListener that switches on the view id. Each
 * action then calls the server through the shared Volley queue or changes RoomController's
 * RoomManager, and refreshes its own labels afterwards. Gift and at-mention requests go to the
 * host through OnMenuClickListener. user_info is null from each show() call until that call's
 * profile response arrives.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.BorderGradientView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansClubPick;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is built with the host activity and a fallback anchor, then reused by calling
 * show() once per user. The popup and every view field stay null until the first show().
 */
public class UserInfoPopwindow {
    /**
     * Used to inflate the layout, show toasts, launch screens and read resources. isFinishing()
     * checks keep the window from being shown or dismissed on a finishing activity.
     */
    private Activity activity;
    /**
     * Fallback anchor for showAtLocation when show() is given a null view.
     */
    private View view;
    /**
     * Stays null until the first show(). That null check is what decides whether the layout still
     * has to be inflated and the views wired.
     */
    private PopupWindow popupWindow;
    private TextView tv_nickname, tv_nickname2, tv_location, tv_sign, tv_uid;
    private View btn_fav;
    private ImageView iv_vip_level;
    private AvatarView avatar_view;
    private ImageView iv_noble;
    private LevelView iv_level;
    private LevelView iv_wealth_level;
    private GenderAndAgeView genderAndAgeView;
    private TextView tv_remarks;
    private TextView btn_kick, btn_gag, btn_faction, btn_admin, btn_invite_mic;
    private TextView tv_go2_room;
    public TextView mBtnGifts;
    private SimpleDraweeView voiceSignPlayAnimationView;
    private TextView voiceSignDurationView;
    private TextView fansGroupNameView;
    private ImageView fans_club_level;
    private TextView fans_club_name;
    private View fans_club_layout;
    private View voiceSignLayout;
    private View linear_bottom, relative_bottom;
    /**
     * All three are set on every show(). avatar is later replaced by the server's raw avatar
     * value, so the gift view gets the loaded value once the profile arrives.
     */
    private String user_id, room_id, avatar;
    /**
     * A single instance, created in the constructor, serves every view that show() wires up. It
     * therefore has to exist before the first show().
     */
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Cleared on each show() so that isMuted(), showRemarks() and the click handlers never act on
     * the previous user's profile. setData() fills it from the response.
     */
    private Room_User_Info user_info;
    private OnMenuClickListener onMenuClickListener;
    /**
     * Holds the player for at most one voice signature at a time. stopMediaPlayer() releases it
     * and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to true as soon as playback is requested, before preparation finishes, so a second tap
     * stops the pending player instead of creating another.
     */
    private boolean playing;
    /**
     * A res-scheme URI built from the drawable's resource id, which lets Fresco load and animate
     * it. It is shown while the voice signature is being prepared.
     */
    private Uri loadingAnimationUri = new Uri.Builder()
            .scheme("res")
            .path(String.valueOf(R.drawable.loading_white_8s))
            .build();
    /**
     * Swapped in once the player reports it is prepared and playback starts.
     */
    private Uri playAnimationUri = new Uri.Builder()
            .scheme("res")
            .path(String.valueOf(R.drawable.playing_voice_sign_anim))
            .build();
    private View loading_layout;
    private ImageView loading_img;
    private TextView loading_text;
    /**
     * Starts as the caller's nickname and is replaced by the server nickname whenever the server
     * returns a non-null one. The gift view uses it.
     */
    private String user_nickname;

    /**
     * 加载动画
     */
    private LottieAnimationView animationLoading;
    private View viewContent1;
    private View viewContent2;
    private BorderGradientView mBorderGradientView;
    //屏蔽音视频
    private TextView tv_shield_video_and_audio;
    private TextView tv_shield_audio;
    private TextView tv_shield_video;
    /**
     * Compared case-insensitively with "pk" to choose between the PK-host shielding flags and the
     * per-user shielding flag.
     */
    private String from; //用于区分是pk时主播和非pk时的主播
    /**
     * Gates whether either shielding layout is shown at all in showShieldUserAudio().
     */
    private boolean showShieldAudio; //是否需要显示屏蔽音频

    //屏蔽用户音频操作
    private TextView tv_shield_user_audio;
    private ImageView iv_shield_user_audio;
    /**
     * Shielding row shown to viewers, and in non-PK cases. Its click target is
     * ll_shield_user_layout.
     */
    private View shiledUserLayout;

    /**
     * Row shown only when from is "pk" and the current user is the room host. It holds the "shield
     * myself" and "shield the other side" controls.
     */
    private View anchorShiledUserLayout;
    private TextView tv_pk_shield_me_user_audio;
    private ImageView iv_pk_shield_me_user_audio;
    private ImageView iv_pk_shield_opposite_user_audio;
    private TextView tv_pk_shield_opposite_user_audio;
    private View operatePkHostLayout;

    /**
     * The click listener is built here, before any show() call, because show() attaches it to the
     * views it inflates.
     */
    public UserInfoPopwindow(Activity context, View view) {
        this.activity = context;
        this.view = view;
        initListener();
    }

    /**
     * Receives gift and at-mention requests. If no listener is set, those two actions only close
     * the card, since the forwarding helpers check for null.
     */
    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    private void initListener() {
        // The switch maps each registered view id to its action. Actions that end with dismiss()
        // close the card after handing off. Toggles such as voice playback and shielding leave the
        // card open so their labels can update in place.
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.root:
                    case R.id.btn_close:
                        dismiss();
                        break;
                    case R.id.avatar_view:
                        dismiss();
                        Intent i1 = new Intent(activity, HomepageActivity.class);
                        i1.putExtra("uid", user_id);
                        i1.putExtra("created_in", "room");
                        // Request code 100 is used only when the user is the room owner (uid
                        // equals room id), so the activity can receive a result. Other users'
                        // homepages open without one.
                        if (TextUtils.equals(room_id, user_id)) {
                            activity.startActivityForResult(i1, 100);
                        } else {
                            activity.startActivity(i1);
                        }
                        break;
                    case R.id.btn_at:
                        // Self-check pattern used by the at-mention, gift, follow and kick
                        // actions: the target id is compared with the signed-in user's id
                        // converted to a string. A match shows a tip and keeps the card open.
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.do_at_tips));
                            break;
                        }
                        // When the profile has not loaded yet, nothing is forwarded, but the card
                        // still closes.
                        if (user_info != null) {
                            // Users whose gender value is 2 can be mentioned only while their
                            // in_room equals this room. This path returns before dismiss(), so the
                            // card stays open after the toast.
                            if (user_info.getGender() == 2 && !TextUtils.equals(room_id, user_info.getIn_room())) {
                                ToastUtils.getInstance().showToast(activity, "TA当前不在此房间中，不能@TA");
                                return;
                            }
                            showInputWindow(user_id + "", user_info.getNickname(), user_info.getAvatar());
                        }
                        dismiss();
                        break;
                    case R.id.btn_gifts:
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.send_gift_to_own_tips));
                            break;
                        }
                        // Passes the current nickname and avatar fields. Before the profile loads
                        // these are the caller's values; afterwards they are the server's.
                        showGiftView(user_id, user_nickname, avatar);
                        dismiss();
                        break;
                    case R.id.btn_report:
                        // The report type is "room" when the target is the room owner and "user"
                        // otherwise. The same user_id is passed as both the reported id and the
                        // recipient.
                        PopReportView.getInstance()
                                .setType(TextUtils.equals(room_id, user_id) ? "room" : "user")
                                .setType_id(user_id)
                                .setTo_uid(user_id)
                                .show(activity);
                        dismiss();
                        break;
                    case R.id.btn_fav:
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.do_fav_tips));
                            break;
                        }
                        doFav();
                        dismiss();
                        break;
                    case R.id.btn_kick:
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.kick_tips));
                            break;
                        }
                        // Kicking needs confirmation. doKickOut() runs only from the yes button,
                        // and this card stays open until the kick succeeds.
                        PopConfirmView.getInstance()
                                .setText("是否踢出？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doKickOut();
                                    }
                                })
                                .show(activity);
                        break;
                    case R.id.btn_gag:
                        // isMuted() is read twice: once for the prompt text and again when yes is
                        // tapped, so the requested state is the inverse at confirm time. Example:
                        // shut_up_state 1 gives the "cancel mute" prompt and then doMute(false).
                        PopConfirmView.getInstance()
                                .setText(isMuted() ? "是否取消禁言？" : "是否要禁言？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doMute(!isMuted());
                                    }
                                })
                                .show(activity);
                        break;
                    case R.id.btn_faction:
                        doSendFactionInvite();
                        break;
                    case R.id.btn_admin:
                        // doSetAdmin receives the current admin state, not the target state.
                        // Example: is_admin 1 gives the "cancel admin" prompt and
                        // doSetAdmin(true).
                        PopConfirmView.getInstance()
                                .setText(user_info.getIs_admin() > 0 ? "是否取消管理员？" : "是否设为管理员？")
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        doSetAdmin(user_info.getIs_admin() > 0);
                                    }
                                })
                                .show(activity);
                        break;
                    case R.id.btn_invite_mic:
                        if (activity != null) {
                            // room_in_talk 1 means the user is on the mic, so the mic is closed
                            // and the label goes back to "invite". Otherwise an invite is sent,
                            // but only while the activity is still alive. The card closes in both
                            // cases.
                            if (user_info.getRoom_in_talk() == 1) {
                                closeUserMic(user_id);
                                btn_invite_mic.setText(activity.getString(R.string.room_mic_invite_mic));
                            } else {
                                if (!activity.isFinishing()) {
                                    inviteMic(user_id);
                                }
                            }
                            dismiss();
                        }
                        break;
                    case R.id.voiceSignLayout:
                        playOrStopVoiceSign();
                        break;
                    case R.id.tv_go2_room:
                        // The target's user_id is used as the room id to enter. The room is
                        // started only when it differs from the current room; otherwise the card
                        // just closes.
                        if (!TextUtils.equals(RoomController.getInstance().getRoomManager().getRoomId(), String.valueOf(user_id))) {
                            RoomController.getInstance().startVoiceRoom(activity, String.valueOf(user_id));
                        }
                        dismiss();
                        break;
                    case R.id.tv_shield_video:
                        operateShieldVideo();
                        break;
                    case R.id.tv_shield_audio:
                        operateShieldAudio();
                        break;
                    case R.id.tv_shield_video_and_audio:
                        operateShieldVideoAndAudio();
                        break;
                    case R.id.ll_shield_user_layout:
                        operateShieldUserAudio();
                        break;
                    case R.id.ll_pk_shield_opposite_layout:
                        operatePkShieldPppositeUserAudio();
                        break;
                    case R.id.ll_pk_shield_me_layout:
                        operatePKShieldOwnAudio();
                        break;
                }
            }
        };
    }

    /**
     * 屏蔽自己音频
     */
    private void operatePKShieldOwnAudio() {
        // Without a room manager nothing happens and no loading indicator is shown.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        // audio_value carries the requested state: 0 when already shielded (to unshield), 1
        // otherwise.
        String shieldOwnAudioUrl = ApiUtils.getApiShieldOwnAudio("&audio_value=" + (roomManager.isShieldPkOwnAudio() ? 0 : 1));
        PopLoading.getInstance().show(activity);
        // The loading indicator is hidden on both the success and the error path. The local flag
        // flips only when showErrorCode reports no error, so the label follows the server's
        // answer.
        JsonObjectRequest request1 = new JsonObjectRequest(shieldOwnAudioUrl, null, response -> {
            PopLoading.getInstance().hide(activity);
            try {
                if (!MySingleton.showErrorCode(activity, response)) {
                    updatePKShieldOwnAudioStatus();
                }
            } catch (Exception e) {

            }
        }, error -> {
            error.printStackTrace();
            PopLoading.getInstance().hide(activity);
        });
        // Volley retry policy shared by every request here: 5000 ms initial timeout, up to 3
        // retries, and a backoff multiplier of 1.0, so each retry keeps the same timeout.
        request1.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request1);
    }

    /**
     * 更新屏蔽自己音频的状态
     */
    private void updatePKShieldOwnAudioStatus() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        // Flips the local flag first, then reads it back to choose the labels. The success toast
        // appears only when shielding has just been turned on.
        roomManager.setShieldPkOwnAudio(!roomManager.isShieldPkOwnAudio());
        if (roomManager.isShieldPkOwnAudio()) {
            ToastUtils.getInstance().showToast("屏蔽成功，对方主播将无法听到您的声音");
            tv_pk_shield_me_user_audio.setText("取消屏蔽自己");
            iv_pk_shield_me_user_audio.setImageResource(R.drawable.icon_onaudio);
        } else {
            tv_pk_shield_me_user_audio.setText("屏蔽自己声音");
            iv_pk_shield_me_user_audio.setImageResource(R.drawable.icon_offaudio);
        }
    }

    /**
     * 屏蔽pk主播或者其他人音频
     */
    private void operatePkShieldPppositeUserAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        // RoomManager does the toggle for this user and context. The labels then reflect the
        // PK-host audio flag as read after that call.
        roomManager.operateShieldUserAudio(user_id, from);
        if (roomManager.isShieldPkHostAudio()) {
            tv_pk_shield_opposite_user_audio.setText("取消屏蔽对方");
            iv_pk_shield_opposite_user_audio.setImageResource(R.drawable.icon_onaudio);
        } else {
            tv_pk_shield_opposite_user_audio.setText("屏蔽对方声音");
            iv_pk_shield_opposite_user_audio.setImageResource(R.drawable.icon_offaudio);
        }
    }

    /**
     * 屏蔽其他人音频的操作
     */
    private void operateShieldUserAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.operateShieldUserAudio(user_id, from);
            // In PK the label follows the PK-host audio flag. Otherwise it follows the per-user
            // flag looked up by user_id.
            if ("pk".equalsIgnoreCase(from)) { //pk标记主播
                if (roomManager.isShieldPkHostAudio()) {
                    tv_shield_user_audio.setText("开启音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_onaudio);
                } else {
                    tv_shield_user_audio.setText("关闭音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_offaudio);
                }
            } else {
                if (roomManager.isShieldUserAudio(user_id)) {
                    tv_shield_user_audio.setText("开启音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_onaudio);
                } else {
                    tv_shield_user_audio.setText("关闭音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_offaudio);
                }
            }
        }
    }

    /**
     * 屏蔽视频的操作
     */
    private void operateShieldVideo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            //执行操作
            roomManager.switchShieldPKHostVideo();
            // Both flags are read after the toggle so the three labels stay consistent. The
            // combined label offers "open" only when video and audio are both shielded.
            boolean shieldVideo = roomManager.isShieldPkHostVideo();
            boolean shieldAudio = roomManager.isShieldPkHostAudio();

            tv_shield_video.setText(shieldVideo ? "打开视频" : "屏蔽视频");
            tv_shield_audio.setText(shieldAudio ? "打开音频" : "关闭音频");
            tv_shield_video_and_audio.setText(shieldVideo && shieldAudio ? "打开音视频" : "关闭音视频");
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                if (pkRoomHelper != null) {
                    pkRoomHelper.getPkRoomFragment();
                }
            }
        }
    }

    /**
     * 屏蔽音频的操作
     */
    private void operateShieldAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            //执行操作
            roomManager.switchShieldPKHostAudio();
            boolean shieldVideo = roomManager.isShieldPkHostVideo();
            boolean shieldAudio = roomManager.isShieldPkHostAudio();

            tv_shield_video.setText(shieldVideo ? "打开视频" : "屏蔽视频");
            tv_shield_audio.setText(shieldAudio ? "打开音频" : "关闭音频");
            tv_shield_video_and_audio.setText(shieldVideo && shieldAudio ? "打开音视频" : "关闭音视频");
        }
    }

    /**
     * 屏蔽音视频的操作
     */
    private void operateShieldVideoAndAudio() {
        // Video and audio are set to one shared value. Unless both are already shielded, both
        // become shielded; otherwise both are opened.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        boolean shield = !(roomManager.isShieldPkHostVideo() && roomManager.isShieldPkHostAudio());
        // Only the channels whose state differs from the target are toggled, and each call
        // refreshes the labels. Example: video shielded and audio open gives shield = true, so
        // video is left alone and audio is toggled on. With both shielded, shield = false and both
        // are toggled off.
        if (roomManager.isShieldPkHostVideo() != shield) {
            operateShieldVideo();
        }
        if (roomManager.isShieldPkHostAudio() != shield) {
            operateShieldAudio();
        }
    }

    private void playOrStopVoiceSign() {
        if (playing) {
            stopMediaPlayer();
        } else {
            boolean error = false;
            // The flag is set before any asynchronous work, so a tap during preparation goes to
            // stopMediaPlayer().
            playing = true;
            // Shows the loading animation while preparing. Passing the old controller lets Fresco
            // reuse it.
            AbstractDraweeController loadingAnimationController = Fresco.newDraweeControllerBuilder()
                    .setUri(loadingAnimationUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(voiceSignPlayAnimationView.getController())
                    .build();
            voiceSignPlayAnimationView.setController(loadingAnimationController);
            // Depends on the loaded profile holding a voice signature. setData() makes this layout
            // visible only in that case.
            VoiceSign voiceSign = user_info.getVoice_sign();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity, Uri.parse(voiceSign.path.startsWith("file://") ?
                        voiceSign.path :
                        ApiUtils.getFileDomain() + voiceSign.path), null);
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            }
            // If the data source cannot be set, the player is released and the play icon restored
            // before the toast, leaving the control ready for another tap.
            if (error) {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignDurationView.getContext(), "网络错误，播放失败");
                return;
            }
            // Returning true marks the error as handled, so Android does not also call the
            // completion listener for this failure.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignPlayAnimationView.getContext(), "网络错误，播放失败");
                return true;
            });
            // The playing animation replaces the loading one only once preparation succeeds, and
            // only then does playback start.
            mediaPlayer.setOnPreparedListener(mp -> {
                AbstractDraweeController playAnimationController = Fresco.newDraweeControllerBuilder()
                        .setUri(playAnimationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(voiceSignPlayAnimationView.getController())
                        .build();
                voiceSignPlayAnimationView.setController(playAnimationController);
                mediaPlayer.start();
            });
            // Natural end of playback returns the control to its idle play icon.
            mediaPlayer.setOnCompletionListener(mp -> stopMediaPlayer());
            try {
                // prepareAsync returns at once; the listeners above run later. A synchronous
                // failure here is cleaned up the same way as a data-source failure.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignPlayAnimationView.getContext(), "网络错误，播放失败");
            }
        }
    }

    /**
     * Can be called repeatedly. After the first call mediaPlayer is null, and only the flag and
     * the icon are reset again. It also runs whenever the popup is dismissed.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException if the player was never prepared. That
                // exception is ignored so that release() still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        // Removes the animated controller so the static play icon set next is the one displayed.
        voiceSignPlayAnimationView.setController(null);
        voiceSignPlayAnimationView.setImageResource(R.drawable.icon_yyqm_play);
    }

    /**
     * Order matters here: store the target, inflate on first use, reset to the loading state,
     * display the window, set the go-to-room visibility and dismiss hook, then start the profile
     * request. The response fills the already-visible card.
     */
    public void show(final String user_id, final String user_nickname, final String avatar, final String room_id, View view, boolean showShieldAudio, String from) {
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.avatar = avatar;
        this.room_id = room_id;
        this.showShieldAudio = showShieldAudio;
        this.from = from;
        // user_info is cleared before the request so actions taken during loading see no profile.
        this.user_info = null;

        // Inflation and listener wiring happen once. Later calls reuse the same views and only
        // reset their contents.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.room_user_info_popwindow_layout, null);
            loading_layout = contentView.findViewById(R.id.room_user_loading_layout);
            loading_img = (ImageView) contentView.findViewById(R.id.room_user_loading_img);
            loading_text = (TextView) contentView.findViewById(R.id.room_user_loading_text);

            iv_noble = (ImageView) contentView.findViewById(R.id.iv_noble);
            avatar_view = (AvatarView) contentView.findViewById(R.id.avatar_view);
            iv_level = (LevelView) contentView.findViewById(R.id.iv_level);
            iv_wealth_level = (LevelView) contentView.findViewById(R.id.iv_wealth_level);
            fans_club_layout = contentView.findViewById(R.id.fans_club_layout);
            fans_club_level = (ImageView) contentView.findViewById(R.id.fans_club_level);
            fans_club_name = (TextView) contentView.findViewById(R.id.fans_club_name);
            tv_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
            tv_nickname2 = (TextView) contentView.findViewById(R.id.tv_nickname2);
            iv_vip_level = (ImageView) contentView.findViewById(R.id.iv_vip_level);
            genderAndAgeView = (GenderAndAgeView) contentView.findViewById(R.id.gender_age_view);
            tv_remarks = (TextView) contentView.findViewById(R.id.tv_remarks);
            tv_location = (TextView) contentView.findViewById(R.id.tv_location);
            tv_sign = (TextView) contentView.findViewById(R.id.tv_sign);
            // Lets a long signature scroll inside the text view instead of being cut off.
            tv_sign.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv_uid = (TextView) contentView.findViewById(R.id.tv_uid);
            btn_fav = contentView.findViewById(R.id.btn_fav);
            TextView btn_at = (TextView) contentView.findViewById(R.id.btn_at);
            mBtnGifts = (TextView) contentView.findViewById(R.id.btn_gifts);
            btn_kick = (TextView) contentView.findViewById(R.id.btn_kick);
            btn_gag = (TextView) contentView.findViewById(R.id.btn_gag);
            btn_faction = (TextView) contentView.findViewById(R.id.btn_faction);
            btn_admin = (TextView) contentView.findViewById(R.id.btn_admin);
            btn_invite_mic = (TextView) contentView.findViewById(R.id.btn_invite_mic);
            relative_bottom = contentView.findViewById(R.id.relative_bottom);
            operatePkHostLayout = contentView.findViewById(R.id.operatePkHostLayout);
            linear_bottom = contentView.findViewById(R.id.linear_bottom);
            tv_go2_room = (TextView) contentView.findViewById(R.id.tv_go2_room);
            mBorderGradientView = (BorderGradientView) contentView.findViewById(R.id.borderGradientView);

            // Sized to the full screen width with content height and created focusable. The
            // non-null background drawable lets the window close on outside touch or back on
            // platform versions that require one.
            popupWindow = new PopupWindow(contentView, OtherUtils.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);

            avatar_view.setOnClickListener(noDoubleClickListener);
            btn_fav.setOnClickListener(noDoubleClickListener);
            btn_at.setOnClickListener(noDoubleClickListener);
            mBtnGifts.setOnClickListener(noDoubleClickListener);
            btn_kick.setOnClickListener(noDoubleClickListener);
            btn_gag.setOnClickListener(noDoubleClickListener);
            btn_faction.setOnClickListener(noDoubleClickListener);
            btn_admin.setOnClickListener(noDoubleClickListener);
            btn_invite_mic.setOnClickListener(noDoubleClickListener);
            tv_go2_room.setOnClickListener(noDoubleClickListener);
            contentView.findViewById(R.id.btn_report).setOnClickListener(noDoubleClickListener);
            voiceSignLayout = contentView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setOnClickListener(noDoubleClickListener);
            voiceSignPlayAnimationView = (SimpleDraweeView) contentView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = (TextView) contentView.findViewById(R.id.voiceSignDuration);
            // The typeface is loaded from assets once, at inflation, and not on every show().
            voiceSignDurationView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "DINCondensedBold.woff.ttf"));
            fansGroupNameView = (TextView) contentView.findViewById(R.id.fansGroupName);

            // 屏蔽视频
            tv_shield_video = contentView.findViewById(R.id.tv_shield_video);
            tv_shield_video.setOnClickListener(noDoubleClickListener);
            // 屏蔽音频
            tv_shield_audio = contentView.findViewById(R.id.tv_shield_audio);
            tv_shield_audio.setOnClickListener(noDoubleClickListener);
            // 屏蔽音视频
            tv_shield_video_and_audio = contentView.findViewById(R.id.tv_shield_video_and_audio);
            tv_shield_video_and_audio.setOnClickListener(noDoubleClickListener);

            //屏蔽用户音频
            iv_shield_user_audio = contentView.findViewById(R.id.iv_shield_user_audio);
            tv_shield_user_audio = contentView.findViewById(R.id.tv_shield_user_audio);
            shiledUserLayout = contentView.findViewById(R.id.operatevoicelayout);
            contentView.findViewById(R.id.ll_shield_user_layout).setOnClickListener(noDoubleClickListener);

            //pk主播
            anchorShiledUserLayout = contentView.findViewById(R.id.ll_pk_shield_layout);

            //pk屏蔽自己
            iv_pk_shield_me_user_audio = contentView.findViewById(R.id.iv_pk_shield_me_user_audio);
            tv_pk_shield_me_user_audio = contentView.findViewById(R.id.tv_pk_shield_me_user_audio);

            //pk屏蔽对方
            iv_pk_shield_opposite_user_audio = contentView.findViewById(R.id.iv_pk_shield_opposite_user_audio);
            tv_pk_shield_opposite_user_audio = contentView.findViewById(R.id.tv_pk_shield_opposite_user_audio);
            contentView.findViewById(R.id.ll_pk_shield_opposite_layout).setOnClickListener(noDoubleClickListener);
            contentView.findViewById(R.id.ll_pk_shield_me_layout).setOnClickListener(noDoubleClickListener);

            animationLoading = contentView.findViewById(R.id.animation_view);
            viewContent1 = contentView.findViewById(R.id.content_1);
            viewContent2 = contentView.findViewById(R.id.content_2);
        }

        // Clears text left over from the previous user so it does not appear while the new profile
        // loads.
        tv_nickname.setText("");
        tv_location.setText("");
        tv_uid.setText("");
        tv_sign.setText("");
        viewContent1.setVisibility(View.GONE);
        viewContent2.setVisibility(View.GONE);
        loading_layout.setVisibility(View.VISIBLE);
        animationLoading.setVisibility(View.VISIBLE);
        animationLoading.playAnimation();
        mBorderGradientView.setVisibility(View.GONE);
        // The report button is hidden when the card shows the signed-in user.
        popupWindow.getContentView().findViewById(R.id.btn_report).setVisibility(TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.GONE : View.VISIBLE);

        if (!activity.isFinishing()) {
            // Anchored at the bottom of the given view, or of the constructor's view when none is
            // passed, with zero offset.
            popupWindow.showAtLocation(view == null ? this.view : view, Gravity.BOTTOM, 0, 0);
        }

        // The go-to-room button appears only when the target is the PK host and the current user
        // is not the anchor. Every other case hides it.
        if (!TextUtils.isEmpty(user_id) && TextUtils.equals(user_id, RoomController.getInstance().getRoomManager().getPkHostUid())) {
            if (!RoomController.getInstance().isAnchor()) {
                tv_go2_room.setVisibility(View.VISIBLE);
            } else {
                tv_go2_room.setVisibility(View.GONE);
            }
        } else {
            tv_go2_room.setVisibility(View.GONE);
        }

        // Set again on every show(). It stops voice playback however the card closes.
        popupWindow.setOnDismissListener(() -> stopMediaPlayer());
        initData();
    }

    /**
     * Does nothing if the popup was never created, is not showing, or the activity is finishing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!activity.isFinishing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Runs at the start of setData(), before any profile fields are applied.
     */
    private void setupViewVisibility() {
        // For the PK host the bottom action row is hidden and the three shield labels are
        // refreshed from RoomManager. For anyone else the row is hidden only when the target is
        // the room owner.
        if (TextUtils.equals(user_id, RoomController.getInstance().getRoomManager().getPkHostUid())) {
            //点击pk主播
            relative_bottom.setVisibility(View.GONE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            //需要屏蔽音频和视频，且操作对象为pk主播
            boolean shieldVideo = roomManager.isShieldPkHostVideo();
            boolean shieldAudio = roomManager.isShieldPkHostAudio();
            tv_shield_video.setText(shieldVideo ? "打开视频" : "屏蔽视频");
            tv_shield_audio.setText(shieldAudio ? "打开音频" : "关闭音频");
            tv_shield_video_and_audio.setText(shieldVideo && shieldAudio ? "打开音视频" : "关闭音视频");
        } else {
            relative_bottom.setVisibility(TextUtils.equals(room_id, user_id) ? View.GONE : View.VISIBLE);
        }

        // The linear bottom bar is hidden when viewing oneself.
        linear_bottom.setVisibility(TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.GONE : View.VISIBLE);
        boolean isPkMode = false;
        // Any exception from the helper chain is logged and leaves isPkMode false, so the remark
        // entry then shows unless the target is oneself.
        try {
            isPkMode = RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null
                    && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //PK模式下或是自己时隐藏备注入口
        boolean hideRemarkEntrance = (isPkMode || TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())));
        // INVISIBLE rather than GONE keeps the entry's space in the layout.
        tv_remarks.setVisibility(hideRemarkEntrance ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Also runs again after a remark name is saved, so the card reloads with the new name. On a
     * network error the card closes instead of staying in the loading state.
     */
    private void initData() {
        // Requests a fixed pipe-separated list of profile fields for user_id. created_in_id is the
        // RoomManager's current room id, not the room_id field.
        String apiPath = ApiUtils.getApiUserInfo("in_room|avatar|state|vip_data|nickname|remark_name|gender|age|wealth_level|live_level|province|city|distance_text|sign|default_avatar_frame|can_kick|is_admin|room_in_talk|noble_level|is_fav|is_online|can_shut_up|shut_up_state|voice_sign|has_club|club_name|club_pick&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        FastJsonRequest request = new FastJsonRequest<>(apiPath, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info user_info, Map<String, String> headers) {
                setData(user_info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
                dismiss();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fills the card from one response. Any exception inside the try stops the loading animation
     * and closes the card, so a half-filled card is never revealed.
     */
    private void setData(Room_User_Info user_info) {
        setupViewVisibility();
        try {
            loading_layout.setVisibility(View.GONE);
            this.user_info = user_info;
            // A state of -1 shows a fixed asset image in place of the user's avatar and skips the
            // avatar-frame handling.
            if (this.user_info.getState() == -1) {
                avatar_view.setAvatar(ApiUtils.getAssetHost() + "/img/title_mark.png");
            } else {
                avatar_view.setAvatar(OtherUtils.getFileUrl(this.user_info.getAvatar()));
                // Shows the avatar frame when one is set. Otherwise the frame view is hidden and 5
                // dp of padding is added.
                if (!TextUtils.isEmpty(this.user_info.getDefault_avatar_frame())) {
                    avatar_view.showOrnament(this.user_info.getDefault_avatar_frame());
                } else {
                    avatar_view.getSdvOrnament().setVisibility(View.GONE);
                    avatar_view.setPadding(OtherUtils.dpToPx(5));
                }
            }
            // Stores the raw server avatar value, not the resolved file URL, for the gift view.
            avatar = this.user_info.getAvatar();
            int levelNumber = this.user_info.getLive_level();
            int wealthLevelNumber = this.user_info.getWealth_level();
            // 财富等级大于等于60时显示渐变描边
            mBorderGradientView.setColorList(ImageRes.getUserCardBorderGradientViewColorList(wealthLevelNumber));
            // The color list is set for every level; only the visibility depends on the threshold.
            mBorderGradientView.setVisibility(wealthLevelNumber >= 60 ? View.VISIBLE : View.GONE);
            // An empty noble level or "0" hides the badge. Otherwise the level is used as a
            // 1-based index into imageNoble, so "3" selects imageNoble[2].
            if (TextUtils.isEmpty(this.user_info.getNoble_level()) || TextUtils.equals(this.user_info.getNoble_level(), "0")) {
                iv_noble.setVisibility(View.GONE);
            } else {
                iv_noble.setVisibility(View.VISIBLE);
                iv_noble.setImageResource(ImageRes.imageNoble[Integer.valueOf(this.user_info.getNoble_level()) - 1]);
            }
            iv_level.setLiveLevel(levelNumber);
            iv_wealth_level.setWealthLevel(wealthLevelNumber);

            // club_pick arrives as a JSON string and is parsed with fastjson. Empty means no
            // badge, and a pick of "0" hides it too.
            String clubInfo = this.user_info.getClub_pick();
            if (TextUtils.isEmpty(clubInfo)) {
                fans_club_level.setVisibility(View.GONE);
                fans_club_name.setVisibility(View.GONE);
            } else {
                FansClubPick fansClubPick = JSON.parseObject(clubInfo, FansClubPick.class);
                if (TextUtils.equals("0", fansClubPick.getPick())) {
                    fans_club_level.setVisibility(View.GONE);
                    fans_club_name.setVisibility(View.GONE);
                } else {
                    fans_club_level.setVisibility(View.VISIBLE);
                    fans_club_name.setVisibility(View.VISIBLE);
                    // The club level string is parsed to an int before being mapped to an image
                    // resource.
                    fans_club_level.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(fansClubPick.getClub_level())));
                    fans_club_name.setText(fansClubPick.getClub_name());
                }
            }
            // A non-blank remark name becomes the main title, with the real nickname shown below
            // it after a prefix. Both branches install the same remark listener.
            if (this.user_info.getRemark_name() != null && !this.user_info.getRemark_name().trim().isEmpty()) {
                tv_nickname.setText(this.user_info.getRemark_name());
                tv_nickname2.setVisibility(View.VISIBLE);
                String nickname = "昵称：" + this.user_info.getNickname();
                tv_nickname2.setText(nickname);
                tv_remarks.setOnClickListener(onRemarksClicked());
            } else {
                tv_nickname.setText(this.user_info.getNickname());
                tv_nickname2.setVisibility(View.GONE);
                tv_nickname2.setText("");
                tv_remarks.setOnClickListener(onRemarksClicked());
            }

            // Only a non-null server nickname replaces the one passed to show().
            if (this.user_info.getNickname() != null) {
                this.user_nickname = this.user_info.getNickname();
            }
            this.user_info.getVip_data();
            // A negative age hides the gender/age badge. Otherwise both values are passed as
            // strings.
            if (this.user_info.getAge() < 0) {
                genderAndAgeView.setVisibility(View.GONE);
            } else {
                genderAndAgeView.setVisibility(View.VISIBLE);
                genderAndAgeView.setData(String.valueOf(this.user_info.getGender()), String.valueOf(this.user_info.getAge()));
            }

            // The location line is built from province+city with an optional distance. Example:
            // province P, city C, distance D gives "PC  •  离我D"; distance alone gives "离我D"; no
            // distance gives just "PC".
            if (TextUtils.isEmpty(this.user_info.getProvince()) && TextUtils.isEmpty(this.user_info.getCity()) && TextUtils.isEmpty(this.user_info.getDistance_text())) {
                tv_location.setVisibility(View.GONE);
            } else {
                tv_location.setVisibility(View.VISIBLE);

                String province = TextUtils.isEmpty(this.user_info.getProvince()) ? "" : this.user_info.getProvince();
                String city = TextUtils.isEmpty(this.user_info.getCity()) ? "" : this.user_info.getCity();
                String location = province + city;
                if (TextUtils.isEmpty(location)) {
                    if (!TextUtils.isEmpty(this.user_info.getDistance_text())) {
                        location = "离我" + this.user_info.getDistance_text();
                    }
                } else {
                    if (!TextUtils.isEmpty(this.user_info.getDistance_text())) {
                        location += "  •  离我" + this.user_info.getDistance_text();
                    }
                }
                tv_location.setText(location);
            }

            // An empty signature hides the signature view.
            if (this.user_info.getSign().isEmpty()) {
                tv_sign.setVisibility(View.GONE);
            } else {
                tv_sign.setText(this.user_info.getSign());
                tv_sign.setVisibility(View.VISIBLE);
            }

            // The follow button is shown only while the user is not yet followed.
            if (this.user_info.isIs_fav()) {
                btn_fav.setVisibility(View.GONE);
            } else {
                btn_fav.setVisibility(View.VISIBLE);
            }

            if (this.user_info.isCan_kick()) {
                btn_kick.setVisibility(View.VISIBLE);
            } else {
                btn_kick.setVisibility(View.GONE);
            }
            // The displayed ID is the user_id given to show(), not a value from the response.
            tv_uid.setText("ID:" + user_id);
            setAdminOperaInfo(this.user_info.getIs_admin() > 0);
            // The mic button is shown only when the signed-in user owns this room (room_id equals
            // own id). Its label follows room_in_talk: 1 means "take off mic", anything else means
            // "invite".
            btn_invite_mic.setVisibility(TextUtils.equals(room_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.VISIBLE : View.GONE);
            if (this.user_info.getRoom_in_talk() == 1) {
                btn_invite_mic.setText(activity.getString(R.string.room_mic_down));
            } else {
                btn_invite_mic.setText(activity.getString(R.string.room_mic_invite_mic));
            }
            // The mute button appears only when can_shut_up is true, and its label follows the
            // current shut_up_state.
            if (this.user_info.isCan_shut_up()) {
                btn_gag.setVisibility(View.VISIBLE);
                setGagOperaInfo(isMuted());
            } else {
                btn_gag.setVisibility(View.GONE);
            }
            setSendFactionInviteOperaInfo();
            // The voice-signature control is shown only when a signature exists and its status
            // equals 2. Playback state is reset to the idle icon each time data loads.
            if (this.user_info.getVoice_sign() != null && this.user_info.getVoice_sign().status == 2) {
                // Duration is in milliseconds and integer-divided by 1000, then followed by "s".
                // Example: 15800 gives "15s".
                voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(this.user_info.getVoice_sign().duration / 1000)));
                voiceSignPlayAnimationView.setController(null);
                voiceSignPlayAnimationView.setImageResource(R.drawable.icon_yyqm_play);
                voiceSignLayout.setVisibility(View.VISIBLE);
            } else {
                voiceSignLayout.setVisibility(View.GONE);
            }
            //是否需要显示其他人音频操作
            showShieldUserAudio();
            // The loading animation stops and the content appears only after every field and
            // visibility above has been set.
            animationLoading.pauseAnimation();
            animationLoading.setVisibility(View.GONE);
            viewContent1.setVisibility(View.VISIBLE);
            viewContent2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            animationLoading.pauseAnimation();
            dismiss();
        }
    }

    /**
     * Picks which shielding row to show and sets its label. Nothing changes when there is no room
     * manager, and each row is still gated by showShieldAudio.
     */
    private void showShieldUserAudio() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if ("pk".equalsIgnoreCase(from)) {
                // In PK, the room host gets the two-control row (self and opposite side) and the
                // single row is hidden. Other viewers get the single row, driven by the PK-host
                // audio flag.
                if (roomManager.getHostUid().equals(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    anchorShiledUserLayout.setVisibility(showShieldAudio ? View.VISIBLE : View.GONE);
                    shiledUserLayout.setVisibility(View.GONE);
                    if (roomManager.isShieldPkHostAudio()) {
                        tv_pk_shield_opposite_user_audio.setText("取消屏蔽对方");
                        iv_pk_shield_opposite_user_audio.setImageResource(R.drawable.icon_onaudio);
                    } else {
                        tv_pk_shield_opposite_user_audio.setText("屏蔽对方声音");
                        iv_pk_shield_opposite_user_audio.setImageResource(R.drawable.icon_offaudio);
                    }
                } else {
                    // Only the single row's visibility is set on this path; the host row keeps
                    // whatever visibility it already had.
                    shiledUserLayout.setVisibility(showShieldAudio ? View.VISIBLE : View.GONE);
                    if (roomManager.isShieldPkHostAudio()) {
                        tv_shield_user_audio.setText("开启音频");
                        iv_shield_user_audio.setImageResource(R.drawable.icon_onaudio);
                    } else {
                        tv_shield_user_audio.setText("关闭音频");
                        iv_shield_user_audio.setImageResource(R.drawable.icon_offaudio);
                    }
                }
            } else {
                // Outside PK the single row's label follows the per-user shield flag for user_id.
                shiledUserLayout.setVisibility(showShieldAudio ? View.VISIBLE : View.GONE);
                if (roomManager.isShieldUserAudio(user_id)) {
                    tv_shield_user_audio.setText("开启音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_onaudio);
                } else {
                    tv_shield_user_audio.setText("关闭音频");
                    iv_shield_user_audio.setImageResource(R.drawable.icon_offaudio);
                }
            }
        }
    }

    private void showShieldNormalUserAudio() {

    }

    /**
     * Hides the faction button. Called from setData() and again after a successful invite.
     */
    private void setSendFactionInviteOperaInfo() {
        btn_faction.setVisibility(View.GONE);
    }

    /**
     * Hidden by default. Only the room owner can see it, and then only when the room type is
     * "live". The label and icon reflect the admin state passed in.
     */
    private void setAdminOperaInfo(boolean isAdmin) {
        btn_admin.setVisibility(View.GONE);
        if (TextUtils.equals(room_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                btn_admin.setVisibility("live".equals(roomManager.getRoomType()) ? View.VISIBLE : View.GONE);
            }
            btn_admin.setText(activity.getResources().getString(isAdmin ? R.string.manager_cancel : R.string.manager_set));
            Drawable drawable = activity.getResources().getDrawable(isAdmin ? R.drawable.icon_zhibo_guanli_jiechuguanli : R.drawable.icon_administrators);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                btn_admin.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    private void setGagOperaInfo(boolean isMuted) {
        btn_gag.setText(activity.getResources().getString(isMuted ? R.string.gag_cancel : R.string.gag_set));
    }

    /**
     * No profile means not muted. Any nonzero shut_up_state counts as muted.
     */
    private boolean isMuted() {
        if (this.user_info == null) {
            return false;
        }
        return this.user_info.getShut_up_state() != 0;
    }

    /**
     * Writes 1 or 0 locally so later isMuted() reads match what the server accepted.
     */
    private void setMuted(boolean muted) {
        this.user_info.setShut_up_state(muted ? 1 : 0);
    }

    /**
     * Sends an invite to user_id. On success it shows a toast, stores "2" as the profile's
     * can_send_invite value and re-applies the button state.
     */
    private void doSendFactionInvite() {
        String url = ApiUtils.getApiSquadSendInvite("&to_uid=" + user_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success handling runs only when MySingleton.showErrorCode returns false for
                    // the response. Exceptions in the handler are logged.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        ToastUtils.getInstance().showToast("已发出帮派邀请");
                        user_info.setCan_send_invite("2");
                        setSendFactionInviteOperaInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The same request is sent whether granting or revoking. isAdmin, the current state, only
     * chooses the toast, whether the card closes, and the state written back locally.
     */
    private void doSetAdmin(final boolean isAdmin) {
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A status of "ok" (case-insensitive) means success. Otherwise err_code and
                    // err_msg are read; "uid_or_token_err" shows no toast and any other code shows
                    // err_msg. A missing key throws and is only logged.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isAdmin ? "取消管理员成功" : "设置管理员成功", Toast.LENGTH_SHORT).show();
                        // Revoking closes the card. Granting keeps it open and flips the button to
                        // its "cancel" form.
                        if (isAdmin) {
                            dismiss();
                        }
                        user_info.setIs_admin(isAdmin ? 0 : 1);
                        setAdminOperaInfo(!isAdmin);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Kicks user_id from room_id. Success shows a toast and closes the card; failures follow the
     * same err_code handling as the other room actions.
     */
    private void doKickOut() {
        String url = ApiUtils.getApiRoomKick("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, "踢出成功！", Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void doFav() {
        // room_id is sent both as roomid and as created_in_id, with the room creation type.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + user_id + "&roomid=" + room_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.do_fav_tips_ok), Toast.LENGTH_SHORT).show();
                        // After a successful follow the button is marked selected and hidden,
                        // matching what setData() does for an already-followed user.
                        btn_fav.setSelected(true);
                        btn_fav.setVisibility(View.GONE);
                        // When the followed user is the room owner, the room-wide state follows
                        // too: the room's favorite flag, the pending follow prompt, the user and
                        // message lists, and the room's follow icon.
                        if (TextUtils.equals(user_id, room_id)) {
                            getRoomStateInfo().setIs_fav(true);
                            RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav(); //刷新用户列表（显示喜欢）
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                            RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                            getRoomStateInfo().getShow_club();
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The same request is sent for muting and unmuting. mute only chooses the toast and the state
     * recorded locally.
     */
    private void doMute(final boolean mute) {
        String url = ApiUtils.getApiRoomShutUp("&uid=" + user_id + "&id=" + room_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, mute ? "禁言成功" : "已取消禁言");
                        // The local state and the label change only after the server answers "ok".
                        setMuted(mute);
                        setGagOperaInfo(mute);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("uid_or_token_err")) {

                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Returns a new throttled listener on each call; setData() installs one every time data loads.
     */
    private NoDoubleClickListener onRemarksClicked() {
        return new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                showRemarks();
            }
        };
    }

    /**
     * Does nothing until a profile is loaded. The title and prefilled text depend on whether a
     * non-blank remark name already exists.
     */
    private void showRemarks() {
        if (user_info == null) {
            return;
        }
        boolean isModifyRemarksName = user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty();

        SetRemarksDialog setRemarksDialog = new SetRemarksDialog(activity, user_id, R.layout.dialog_live_remark_name_edit);
        setRemarksDialog.setTitle(activity.getResources().getString(isModifyRemarksName ? R.string.remarks_modify : R.string.remarks_add));
        if (isModifyRemarksName) {
            setRemarksDialog.setEditText(user_info.getRemark_name());
        }
        setRemarksDialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult(String remarkName) {
                // A successful save reloads the whole profile so the title and nickname lines show
                // the new remark.
                initData();
            }
        });
        setRemarksDialog.show();
    }

    /**
     * Implemented by the host screen to open its gift panel or message input for the chosen user.
     */
    public interface OnMenuClickListener {
        void showGiftView(String uId, String userName, String avatar);

        void onShowInputWindow(String uid, String nickname, String avatar);
    }

    /**
     * The current room from RoomManager. initData() sends it as the creation id.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Room state that doFav() updates when the room owner is followed.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showGiftView(String uId, String userName, String avatar) {
        if (onMenuClickListener != null) {
            onMenuClickListener.showGiftView(uId, userName, avatar);
        }
    }

    private void showInputWindow(String uid, String nickname, String avatar) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onShowInputWindow(uid, nickname, avatar);
        }
    }

    /**
     * The uid must be numeric; Long.valueOf throws NumberFormatException otherwise.
     */
    private void closeUserMic(String uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(Long.valueOf(uid));
    }

    /**
     * Same numeric requirement as closeUserMic. The invite itself is handled by the room helper.
     */
    private void inviteMic(String uid) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(Long.valueOf(uid));
    }
}
