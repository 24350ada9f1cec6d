/*
 * Shows a room member's profile card in a bottom popup and fetches that profile from the server
 * each time the card is shown. show() builds and wires the popup on its first call and reuses it
 * afterwards. Each call resets the card to a loading state, displays it and calls initData(),
 * whose response reaches setData() only if the requested user id still matches the current one.
 * setData() keeps the response in user_info, and the voice signature player, the mute label and
 * the remarks dialog all read it, so they need a loaded profile. Gift and follow taps are passed
 * to an OnMenuClickListener that the caller sets, and dismissing the popup stops voice playback.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.pelvonor.chat.customview.BorderGradientView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansClubPick;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 房间用户信息弹窗
 */

public class AVChatUserInfoPopwindow {

    /**
     * Used to inflate the layout, read strings and start screens; its finishing state guards both
     * showing and dismissing.
     */
    private Activity activity;
    /**
     * Anchor that show() falls back to when its own view argument is null.
     */
    private View view;

    /**
     * Target of the current card; each show() overwrites it, and the profile callback compares
     * against it to drop stale responses.
     */
    private String user_id;
    /**
     * Replaced by the server nickname when the response has one; passed on to the gift callback.
     */
    private String user_nickname;
    /**
     * Replaced in setData() by the avatar from the response, even when a placeholder image is
     * shown instead.
     */
    private String avatar;
    /**
     * Compared with the signed-in user's id to decide whether the invite-mic button appears.
     */
    private String room_id;
    /**
     * Null until the first show(); dismiss() checks for null so it can be called before that.
     */
    private PopupWindow popupWindow;

    /**
     * relative_bottom is hidden on every load; linear_bottom is hidden when the card shows the
     * signed-in user.
     */
    private View relative_bottom, linear_bottom;
    private View loading_layout;
    private ImageView loading_img;
    private TextView loading_text;
    private SimpleDraweeView civ_avatar;
    private LevelView levelView, iv_wealth_level;
    private ImageView iv_vip_level;
    private TextView tv_nickname, tv_nickname2, tv_location, tv_sign;
    private GenderAndAgeView iv_gender;
    private TextView tv_remarks;
    private TextView tv_uid;
    private TextView btn_kick, btn_gag, btn_faction, btn_invite_mic, btn_admin;
    private View btn_fav;
    private View line_before_gag, line_after_fav;
    private ImageView fans_club_level;//粉丝团等级
    private TextView fans_club_name;//粉丝团名字
    private BorderGradientView mBorderGradientView;

    /**
     * Built once in the constructor, so it exists before show() registers it on every button; one
     * instance serves all of them.
     */
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Null until the first successful setData(); playback, the mute helpers and the remarks dialog
     * dereference it.
     */
    private Room_User_Info user_info;

    private OnMenuClickListener onMenuClickListener;
    private View voiceSignLayout;//用户声音签名播放区域
    private SimpleDraweeView voiceSignPlayAnimationView;//播放声音签名时播放的动画
    private TextView voiceSignDurationView;//声音签名音频时长
    /**
     * True from the start of a playback attempt until stopMediaPlayer(); decides whether a tap on
     * the voice area starts or stops playback.
     */
    private boolean playing;
    /**
     * A fresh player for each playback attempt; set back to null after release so a later stop
     * does nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The Lottie loading view and the two content panes swap visibility: show() displays the
     * loader, and setData() displays the content.
     */
    private LottieAnimationView animationLoading;
    private View viewContent1;
    private View viewContent2;


    /**
     * Fresco loads a drawable through the res scheme with the resource id as path; this animation
     * plays while the clip buffers.
     */
    private Uri loadingAnimationUri = new Uri.Builder()
            .scheme("res")
            .path(String.valueOf(R.drawable.loading_white_8s))
            .build();

    /**
     * Animation that replaces the loading one once the player is prepared and starts.
     */
    private Uri playAnimationUri = new Uri.Builder()
            .scheme("res")
            .path(String.valueOf(R.drawable.playing_voice_sign_anim))
            .build();

    /**
     * Only creates the click listener; no views exist until the first show().
     */
    public AVChatUserInfoPopwindow(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        initListener();
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    private void initListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Dispatches on the id of the tapped view; ids with no case here do nothing.
                switch (v.getId()) {
                    // The close button and the root view both just dismiss the card.
                    case R.id.btn_close:
                    case R.id.root:
                        dismiss();
                        break;
                    // The avatar and the homepage button open the profile screen for user_id; the
                    // card is dismissed before the new screen starts.
                    case R.id.civ_avatar:
                    case R.id.btn_homepage:
                        dismiss();
                        Intent homepageIntent = new Intent(activity, HomepageActivity.class);
                        homepageIntent.putExtra("uid", user_id);
                        homepageIntent.putExtra("created_in", "dating");
                        activity.startActivity(homepageIntent);
                        break;
                    case R.id.btn_gifts:
                        // Compares as strings: if the signed-in id is 1024 and user_id is "1024",
                        // a toast appears and the card stays open.
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.send_gift_to_own_tips));
                            return;
                        }
                        // The gift request is forwarded before the dismiss, while the fields still
                        // hold this user.
                        showGiftView(user_id, user_nickname, avatar);
                        dismiss();
                        break;
                    case R.id.btn_fav:
                        if (TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.do_fav_tips));
                            return;
                        }
                        // The card only hides itself; the follow action belongs to the listener,
                        // and with no listener the tap just dismisses.
                        if (onMenuClickListener != null) {
                            onMenuClickListener.onClickFav();
                        }
                        dismiss();
                        break;
                    case R.id.btn_report:
                        // The report is built for type "user", with the target user as both the
                        // type id and the recipient.
                        PopReportView.getInstance().setType("user").setType_id(user_id).setTo_uid(user_id).show(activity);
                        dismiss();
                        break;
                    // Toggles voice playback without dismissing the card.
                    case R.id.voiceSignLayout:
                        playOrStopVoiceSign();
                        break;
                }
            }
        };
    }

    /**
     * The int goes straight to setVisibility, so callers pass View.VISIBLE or View.GONE; btn_fav
     * exists only after the first show().
     */
    public void setFav(int isFav) {
        btn_fav.setVisibility(isFav);
    }

    /**
     * Toggles playback. Starting shows the loading animation, prepares the clip asynchronously,
     * then swaps to the play animation and starts once prepared. Completion, errors and a second
     * tap all end in stopMediaPlayer(), which resets the state. The voice area is only visible
     * when a voice signature exists, so user_info.getVoice_sign() is expected to be non-null here.
     */
    private void playOrStopVoiceSign() {
        if (!playing) {
            playing = true;
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(loadingAnimationUri)
                    .setAutoPlayAnimations(true)
                    .setOldController(voiceSignPlayAnimationView.getController())
                    .build();
            voiceSignPlayAnimationView.setController(controller);
            VoiceSign voice_sign = user_info.getVoice_sign();

            // A new player each time; any earlier one was released and nulled by
            // stopMediaPlayer().
            mediaPlayer = new MediaPlayer();

            boolean error = false;
            try {
                mediaPlayer.setDataSource(activity, Uri.parse(voice_sign.path.startsWith("file://") ? voice_sign.path : ApiUtils.getFileDomain() + voice_sign.path), null);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // A bad data source resets the player and icon and shows the network-error toast
            // without trying to prepare.
            if (error) {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignDurationView.getContext(), "网络错误，播放失败");
                return;
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignPlayAnimationView.getContext(), "网络错误，播放失败");
                return true;
            });
            // start() is called only here, after asynchronous preparation succeeds; the play
            // animation replaces the loading one at the same moment.
            mediaPlayer.setOnPreparedListener(player -> {
                AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder()
                        .setUri(playAnimationUri)
                        .setAutoPlayAnimations(true)
                        .setOldController(voiceSignPlayAnimationView.getController())
                        .build();
                voiceSignPlayAnimationView.setController(controller1);
                mediaPlayer.start();
            });
            // Reaching the end of the clip resets the player and the icon.
            mediaPlayer.setOnCompletionListener(player -> stopMediaPlayer());
            try {
                // prepareAsync returns at once and reports through the listeners above; a failure
                // to begin throws and is handled like a data-source error.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                stopMediaPlayer();
                ToastUtils.getInstance().showToast(voiceSignPlayAnimationView.getContext(), "网络错误，播放失败");
            }
        } else {
            stopMediaPlayer();
        }
    }

    /**
     * Does nothing to the player if none exists, yet always clears the flag and restores the
     * static play icon. The dismiss listener calls it on every dismiss. stop() is wrapped because
     * it throws IllegalStateException in states such as idle or failed preparation, and release()
     * must still run.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;

        voiceSignPlayAnimationView.setController(null);
        voiceSignPlayAnimationView.setImageResource(R.drawable.icon_yyqm_play);
    }

    /**
     * Records the target, builds the popup on first use, resets it to loading, shows it at the
     * bottom of the screen and starts the profile request.
     */
    public void show(String user_id, String user_nickname, String avatar, String room_id, View view) {
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.avatar = avatar;
        this.room_id = room_id;
        // Views and listeners are created only once; later calls reuse the same content view.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.avchat_room_user_info_popwindow_layout, null);
            loading_layout = contentView.findViewById(R.id.room_user_loading_layout);
            loading_img = (ImageView) contentView.findViewById(R.id.room_user_loading_img);
            loading_text = (TextView) contentView.findViewById(R.id.room_user_loading_text);

            civ_avatar = (SimpleDraweeView) contentView.findViewById(R.id.civ_avatar);
            levelView = (LevelView) contentView.findViewById(R.id.level_view);
            iv_wealth_level = (LevelView) contentView.findViewById(R.id.iv_wealth_level);
            fans_club_level = (ImageView) contentView.findViewById(R.id.fans_club_level);//用户粉丝团等级
            fans_club_name = (TextView) contentView.findViewById(R.id.fans_club_name);//用户粉丝团的名字
            tv_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
            tv_nickname2 = (TextView) contentView.findViewById(R.id.tv_nickname2);
            iv_vip_level = (ImageView) contentView.findViewById(R.id.iv_vip_level);
            iv_gender = (GenderAndAgeView) contentView.findViewById(R.id.gender_age_view);
            tv_remarks = (TextView) contentView.findViewById(R.id.tv_remarks);
            tv_location = (TextView) contentView.findViewById(R.id.tv_location);
            tv_sign = (TextView) contentView.findViewById(R.id.tv_sign);
            tv_sign.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv_uid = (TextView) contentView.findViewById(R.id.tv_uid);
            btn_fav = contentView.findViewById(R.id.btn_fav);
            TextView btn_at = (TextView) contentView.findViewById(R.id.btn_at);
            TextView btn_gifts = (TextView) contentView.findViewById(R.id.btn_gifts);
            btn_kick = (TextView) contentView.findViewById(R.id.btn_kick);
            btn_gag = (TextView) contentView.findViewById(R.id.btn_gag);
            btn_faction = (TextView) contentView.findViewById(R.id.btn_faction);
            btn_admin = (TextView) contentView.findViewById(R.id.btn_admin);
            btn_invite_mic = (TextView) contentView.findViewById(R.id.btn_invite_mic);
            line_after_fav = contentView.findViewById(R.id.line_after_fav);
            line_before_gag = contentView.findViewById(R.id.line_before_gag);
            relative_bottom = contentView.findViewById(R.id.relative_bottom);
            linear_bottom = contentView.findViewById(R.id.linear_bottom);
            mBorderGradientView = contentView.findViewById(R.id.borderGradientView);//等级背景渐变边框
            // Full screen width and wrap-content height. The background drawable is set because
            // older Android versions need one before an outside touch or the back key dismisses a
            // PopupWindow.
            popupWindow = new PopupWindow(contentView, OtherUtils.getScreenWidth(activity), FrameLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.beautyDialogAnim);

            // Listeners are registered only here, since the views live as long as the popup.
            civ_avatar.setOnClickListener(noDoubleClickListener);
            contentView.findViewById(R.id.btn_homepage).setOnClickListener(noDoubleClickListener);
            btn_fav.setOnClickListener(noDoubleClickListener);
            btn_at.setOnClickListener(noDoubleClickListener);
            btn_gifts.setOnClickListener(noDoubleClickListener);
            btn_kick.setOnClickListener(noDoubleClickListener);
            btn_gag.setOnClickListener(noDoubleClickListener);
            btn_faction.setOnClickListener(noDoubleClickListener);
            btn_admin.setOnClickListener(noDoubleClickListener);
            btn_invite_mic.setOnClickListener(noDoubleClickListener);
            contentView.findViewById(R.id.btn_report).setOnClickListener(noDoubleClickListener);
            voiceSignLayout = contentView.findViewById(R.id.voiceSignLayout);
            voiceSignLayout.setOnClickListener(noDoubleClickListener);
            voiceSignPlayAnimationView = (SimpleDraweeView) contentView.findViewById(R.id.voiceSignPlayAnimation);
            voiceSignDurationView = (TextView) contentView.findViewById(R.id.voiceSignDuration);
            // The font is loaded from assets only when the popup is first built.
            voiceSignDurationView.setTypeface(Typeface.createFromAsset(
                    activity.getAssets(), "DINCondensedBold.woff.ttf"));
            animationLoading = contentView.findViewById(R.id.animation_view);
            viewContent1 = contentView.findViewById(R.id.content_1);
            viewContent2 = contentView.findViewById(R.id.content_2);
        }

        // Every show starts from this state: the gradient border and the content are hidden and
        // the loaders are visible until setData() finishes.
        mBorderGradientView.setVisibility(View.GONE);
        loading_layout.setVisibility(View.VISIBLE);
        animationLoading.setVisibility(View.VISIBLE);
        viewContent1.setVisibility(View.GONE);
        viewContent2.setVisibility(View.GONE);

        // The frame animation is started here and stopped by setData() or by the error callback.
        loading_img.setImageResource(R.drawable.loading_img_anim);
        AnimationDrawable anim = (AnimationDrawable) loading_img.getDrawable();
        anim.start();

        // The report button is hidden when the card shows the signed-in user.
        popupWindow.getContentView().findViewById(R.id.btn_report).setVisibility(TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.GONE : View.VISIBLE);
        // Adding a window to a finishing activity can throw, so the popup is shown only while the
        // activity is alive.
        if (!activity.isFinishing()) {
            // The anchor supplies the window token; the card sits at the bottom with no offset.
            popupWindow.showAtLocation((view == null) ? this.view : view, Gravity.BOTTOM, 0, 0);
        }
        // Set again on each show, so every dismiss stops voice playback.
        popupWindow.setOnDismissListener(AVChatUserInfoPopwindow.this::stopMediaPlayer);
        initData();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!activity.isFinishing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Hides or shows the self-only parts and requests the profile. The remarks dialog also calls
     * it after a successful save, to reload the card.
     */
    private void initData() {
        relative_bottom.setVisibility(View.GONE);
        // For the signed-in user the action bar is removed and the remarks link is made invisible,
        // which keeps its space.
        linear_bottom.setVisibility(TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.GONE : View.VISIBLE);
        tv_remarks.setVisibility(TextUtils.equals(user_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.INVISIBLE : View.VISIBLE);
        // The requested fields are joined with '|'. uid, to_uid and created_in_id all carry the
        // target user, and created_in carries the DATING value.
        String url = ApiUtils.getApiUserInfo("in_room|avatar|state|vip_data|nickname|remark_name|gender|age|wealth_level|live_level|province|city|distance_text|sign|can_kick|is_admin|room_in_talk|is_fav|can_shut_up|shut_up_state|voice_sign|has_club|club_name|club_pick|club_is_join&uid=" + user_id + "&to_uid=" + user_id + "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + user_id);
        // Captured for the callback. If a request for "7" is in flight and show() is called for
        // "9", the response for "7" arrives and is ignored because user_id is now "9".
        final String requestUserId = user_id;
        FastJsonRequest<Room_User_Info> request = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {

            @Override
            public void onResponse(Room_User_Info userInfo, Map<String, String> responseHeaders) {
                if (!TextUtils.equals(requestUserId, user_id)) {
                    return;
                }
                setData(userInfo);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the Volley error, stops the frame animation and replaces the loading text
                // with the failure message.
                MySingleton.showVolleyError(activity, error);
                AnimationDrawable anim = (AnimationDrawable) loading_img.getDrawable();
                anim.stop();
                loading_text.setText(activity.getResources().getString(R.string.text_loading_fail));
            }
        });
        // Volley grows the timeout by timeout times the multiplier on each retry, so with 1f the
        // attempts wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Fills the card from the response. Every step is inside one try, so an exception stops all
     * the following steps, is printed and shows the loading failure text.
     */
    private void setData(final Room_User_Info user_info) {
        try {
            AnimationDrawable anim = (AnimationDrawable) loading_img.getDrawable();
            anim.stop();
            loading_layout.setVisibility(View.GONE);

            this.user_info = user_info;

            // State -1 shows a fixed image from the asset host in place of the user's avatar.
            if (this.user_info.getState() == -1) {
                civ_avatar.setImageURI(ApiUtils.getAssetHost() + "/img/title_mark.png");
            } else {
                civ_avatar.setImageURI(OtherUtils.getFileUrl(this.user_info.getAvatar()));
            }
            avatar = this.user_info.getAvatar();
            int live_level = this.user_info.getLive_level();
            int wealth_level = this.user_info.getWealth_level();
            mBorderGradientView.setColorList(ImageRes.getUserCardBorderGradientViewColorList(wealth_level));
            // The colour list is always set, but the border only shows at wealth level 60 or
            // above: 59 hides it and 60 shows it.
            mBorderGradientView.setVisibility(wealth_level >= 60 ? View.VISIBLE : View.GONE);
            levelView.setLiveLevel(live_level);
            iv_wealth_level.setWealthLevel(wealth_level);

            // club_pick is a JSON string parsed with fastjson. An empty string or a pick of "0"
            // hides the club badge. A club_level that is not numeric makes Integer.valueOf throw,
            // and the outer catch then shows the failure text.
            String pickData = this.user_info.getClub_pick();
            if (TextUtils.isEmpty(pickData)) {//未加入粉丝团
                fans_club_level.setVisibility(View.GONE);
                fans_club_name.setVisibility(View.GONE);
            } else {
                FansClubPick fansClubPick = JSON.parseObject(pickData, FansClubPick.class);
                if (TextUtils.equals("0", fansClubPick.getPick())) {//是否佩戴粉丝团
                    fans_club_level.setVisibility(View.GONE);
                    fans_club_name.setVisibility(View.GONE);
                } else {//佩戴
                    fans_club_level.setVisibility(View.VISIBLE);
                    fans_club_name.setVisibility(View.VISIBLE);
                    fans_club_level.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(fansClubPick.getClub_level())));
                    fans_club_name.setText(fansClubPick.getClub_name());
                }
            }
            // A blank remark name counts as none. With a remark, the remark becomes the main name
            // and the real nickname moves to the second line.
            if (this.user_info.getRemark_name() != null && !this.user_info.getRemark_name().trim().isEmpty()) {
                tv_nickname.setText(this.user_info.getRemark_name());
                tv_nickname2.setVisibility(View.VISIBLE);
                tv_nickname2.setText("昵称：" + this.user_info.getNickname());
                tv_remarks.setOnClickListener(onRemarksClicked());
            } else {
                tv_nickname.setText(this.user_info.getNickname());
                tv_nickname2.setVisibility(View.GONE);
                tv_nickname2.setText("");
                tv_remarks.setOnClickListener(onRemarksClicked());
            }
            // The previous nickname is kept when the response has none.
            user_nickname = this.user_info.getNickname() != null ? this.user_info.getNickname() : user_nickname;
            // A negative age hides the gender and age view entirely.
            if (this.user_info.getAge() < 0) {
                iv_gender.setVisibility(View.GONE);
            } else {
                iv_gender.setVisibility(View.VISIBLE);
                iv_gender.setData(String.valueOf(this.user_info.getGender()), String.valueOf(this.user_info.getAge()));
            }
            // Province and city are joined with no separator, and the distance is added after a
            // fixed prefix: "A", "B", "3km" give "AB  •  " plus the prefix and "3km", while only
            // "3km" gives the prefix and "3km".
            if (TextUtils.isEmpty(this.user_info.getProvince()) && TextUtils.isEmpty(this.user_info.getCity()) && TextUtils.isEmpty(this.user_info.getDistance_text())) {
                tv_location.setVisibility(View.GONE);
            } else {
                tv_location.setVisibility(View.VISIBLE);
                String text = TextUtils.isEmpty(this.user_info.getProvince()) ? "" : this.user_info.getProvince();
                text = text + (TextUtils.isEmpty(this.user_info.getCity()) ? "" : this.user_info.getCity());
                if (TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(this.user_info.getDistance_text())) {
                        text = "离我" + this.user_info.getDistance_text();
                    }
                } else {
                    if (!TextUtils.isEmpty(this.user_info.getDistance_text())) {
                        text = text + "  •  离我" + this.user_info.getDistance_text();
                    }
                }
                tv_location.setText(text);
            }
            if (this.user_info.getSign().isEmpty()) {
                tv_sign.setVisibility(View.GONE);
            } else {
                tv_sign.setText(this.user_info.getSign());
                tv_sign.setVisibility(View.VISIBLE);
            }
            // A user who is already followed gets no follow button and no divider after it.
            if (this.user_info.isIs_fav()) {
                btn_fav.setVisibility(View.GONE);
                line_after_fav.setVisibility(View.GONE);
            } else {
                btn_fav.setVisibility(View.VISIBLE);
                line_after_fav.setVisibility(View.VISIBLE);
            }
            if (this.user_info.isCan_kick()) {
                btn_kick.setVisibility(View.VISIBLE);
            } else {
                btn_kick.setVisibility(View.GONE);
            }
            tv_uid.setText("ID:" + user_id);
            // Only the room owner, whose id equals room_id, sees the invite-mic button;
            // room_in_talk 1 labels it as taking the user off the mic.
            btn_invite_mic.setVisibility(TextUtils.equals(room_id, String.valueOf(PreferenceManager.getInstance().getUserId())) ? View.VISIBLE : View.GONE);
            btn_invite_mic.setText(this.user_info.getRoom_in_talk() == 1 ? activity.getString(R.string.room_mic_down) : activity.getString(R.string.room_mic_invite_mic));
            // The mute button and its divider appear only when the response allows muting; the
            // label follows the current mute state.
            if (this.user_info.isCan_shut_up()) {
                btn_gag.setVisibility(View.VISIBLE);
                line_before_gag.setVisibility(View.VISIBLE);
                setGagOperaInfo(isMuted());
            } else {
                btn_gag.setVisibility(View.GONE);
                line_before_gag.setVisibility(View.GONE);
            }
            // Always hides the faction button for this card.
            setSendFactionInviteOperaInfo();

            // Only a voice signature with status 2 shows the player. The duration is in
            // milliseconds and is divided as an integer, so 15800 becomes "15s".
            if (this.user_info.getVoice_sign() != null && this.user_info.getVoice_sign().status == 2) {
                voiceSignDurationView.setText(String.format("%1$ss", String.valueOf(this.user_info.getVoice_sign().duration / 1000)));
                // Clears any animation left from an earlier user so the static play icon shows.
                voiceSignPlayAnimationView.setController(null);
                voiceSignPlayAnimationView.setImageResource(R.drawable.icon_yyqm_play);
                voiceSignLayout.setVisibility(View.VISIBLE);
            } else {
                voiceSignLayout.setVisibility(View.GONE);
            }
            // The content views are revealed only here at the end, so if an earlier step throws,
            // the content stays hidden and the loading failure text is shown instead.
            animationLoading.setVisibility(View.GONE);
            viewContent1.setVisibility(View.VISIBLE);
            viewContent2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure in the steps above stops the loader and puts the failure text back in
            // place of the content.
            e.printStackTrace();
            AnimationDrawable anim = (AnimationDrawable) loading_img.getDrawable();
            anim.stop();
            animationLoading.setVisibility(View.GONE);
            loading_layout.setVisibility(View.VISIBLE);
            loading_text.setText(activity.getResources().getString(R.string.text_loading_fail));
        }
    }

    /**
     * Also called after a successful faction invite; both paths hide the button.
     */
    private void setSendFactionInviteOperaInfo() {
        btn_faction.setVisibility(View.GONE);
    }

    /**
     * Muted users get the label for lifting the mute, and the others get the label for setting it.
     */
    private void setGagOperaInfo(boolean muted) {
        btn_gag.setText(activity.getResources().getString(muted ? R.string.gag_cancel : R.string.gag_set));
    }

    /**
     * Any non-zero shut_up_state counts as muted.
     */
    private boolean isMuted() {
        return user_info.getShut_up_state() != 0;
    }

    /**
     * Stores the mute state as 1 or 0, which isMuted() reads back.
     */
    private void setMuted(boolean muted) {
        user_info.setShut_up_state(muted ? 1 : 0);
    }

    /**
     * Sends a faction invite to user_id. ApiUtils adds the endpoint to the to_uid fragment. On a
     * response with no error code, it shows a toast, sets can_send_invite to "2" and refreshes the
     * faction button.
     */
    private void doSendFactionInvite() {
        String url = "&to_uid=" + user_id;
        url = ApiUtils.getApiSquadSendInvite(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // showErrorCode returns false when it shows no error, and only that
                            // case is treated as success.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                String text = "已发出帮派邀请";
                                ToastUtils.getInstance().showToast(text);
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
        // Same retry policy as the profile request: a 5000 ms timeout that doubles over three
        // retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void setJoinFansGroup(int code) {

    }

    /**
     * Returns a new throttled listener on each call, so each setData() replaces the remarks click
     * handler.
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
     * The dialog title depends on whether a non-blank remark exists, and an existing remark
     * pre-fills the editor. A successful save calls initData() so the card shows the new remark.
     */
    private void showRemarks() {
        boolean has_remark_name = user_info.getRemark_name() != null && !user_info.getRemark_name().trim().isEmpty();
        SetRemarksDialog addRemarksDialog = new SetRemarksDialog(activity, user_id, R.layout.dialog_live_remark_name_edit);
        addRemarksDialog.setTitle(activity.getResources().getString(has_remark_name ? R.string.remarks_modify : R.string.remarks_add));
        if (has_remark_name) {
            addRemarksDialog.setEditText(user_info.getRemark_name());
        }
        addRemarksDialog.setOnRemarksSuccessListener(new SetRemarksDialog.RemarksSuccessListener() {
            @Override
            public void remarksResult(String remarks) {
                initData();
            }
        });
        addRemarksDialog.show();
    }

    /**
     * Lets the host screen handle gifts and follows, which this card does not perform itself.
     */
    public interface OnMenuClickListener {

        /**
         * Receives the target id with the nickname and avatar as last updated from the profile
         * response.
         */
        void onShowGiftView(String user_id, String user_nickname, String avatar);

        void onClickFav();
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void showGiftView(String user_id, String user_nickname, String avatar) {
        if (onMenuClickListener != null) {
            onMenuClickListener.onShowGiftView(user_id, user_nickname, avatar);
        }
    }
}
