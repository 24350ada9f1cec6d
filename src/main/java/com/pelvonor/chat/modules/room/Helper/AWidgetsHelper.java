/*
 * Gives a room screen one place to look up, create and drive its widgets: the message list, input
 * dialog, gift picker, entry banner, car view, gift and level-up animation views, horn bar and
 * popups. A subclass must set aRoomPresenter and call setRootView before initViews, which resolves
 * most views from that root. Three getters (message list, input dialog and continue-gift
 * container) create their object on first call instead. initRoomGiftsManager hands the gift views
 * to the shared RoomGiftsManager singleton. showLocalRoomIn builds a room-entry message for the
 * local user from the current user and room state, then routes it to the message list, car view
 * and entry banner.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.PetData;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.RoleExt;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopwindow;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomDriveCarView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserInContainerView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.OtherRoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomGrandPrizeAnimationView;
import com.pelvonor.chat.modules.room.widgets.RoomLevelUpAnimationView;
import com.pelvonor.chat.modules.room.widgets.WealthLevelUpAnimationView;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Abstract but declares no abstract method. Subclasses must assign aRoomPresenter, which every
 * method touching the activity dereferences, and may override the empty hooks initHornView and
 * showHorn.
 */
public abstract class AWidgetsHelper {

    /**
     * Must be set before findViewById, initViews or any lazy getter runs; otherwise the lookup
     * dereferences null.
     */
    private View rootView;
    private View msgView;//消息界面
    /**
     * Never assigned in this class, so a subclass must set it before initViews, because the gift
     * picker and horn listener capture it there.
     */
    protected ARoomPresenter aRoomPresenter;

    /**
     * Built together with tv_content on the first showAlert call and reused afterwards, so
     * tv_content is non-null only once this popup exists.
     */
    private PopupWindow roomAlertPop;
    private TextView tv_content;

    /**
     * Replaced by a new popup on every showUserInfoPopWindow call, so hideUserInfoPopWindow only
     * dismisses the most recent one.
     */
    private UserInfoPopwindow userInfoPopwindow;
    private InputTextMsgDialog inputTextMsgDialog;
    /**
     * Created in initViews and replaced by resetGiftPickerView. The hide and dismiss methods
     * dereference it, so initViews must have run first.
     */
    private GiftPickerDialogFragment giftPickerDialogFragment;

    /**
     * Stays null until the first getRoomMessageList call resolves it from rootView.
     */
    private RoomMessageList roomMessageList;

    private RoomUserInContainerView roomUserInContainerView;//语音聊天面板（左上角）进房用户数据
    private RoomContinueGiftContainerView roomContinueGiftContainerView;//（右上角）礼物面板
    private RoomDriveCarView mDriveCar;

    private ImageView animEffectView;//飘窗礼物动画展示
    private RoomHaliluyaView roomHaliluyaView_small;//直播房间小哈利路亚
    private RoomHaliluyaView roomHaliluyaView_big;//直播房间大哈利路亚

    private RoomGrandPrizeAnimationView roomGrandPrizeAnimationView;//超级大奖（中间在播）
    private OtherRoomGrandPrizeAnimationView otherRoomGrandPrizeAnimationView;//超级大奖（飘窗）

    private RoomLuxuryGiftView roomLuxuryGiftView;//至上幸运礼物
    private RoomAllMicGiftView roomAllMicGiftView;//全麦礼物
    private RoomLevelUpAnimationView roomLevelUpAnimationView;//用户升级动画
    private WealthLevelUpAnimationView wealthLevelUpAnimationView;//财富等级升级

    private RoomLaBaView mRoomLaba;//大喇叭

    private MotionDialogFragment motionDialogFragment;//各种小类型

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Empty hook; a subclass overrides it to fill the horn bar from room state.
     */
    public void initHornView(RoomStateInfo data) {
    }

    /**
     * Searches only inside rootView, not the whole activity window.
     */
    protected View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Resolves the room's views once from rootView and builds the gift picker and motion dialog;
     * the getters below return null for these until this runs.
     */
    protected void initViews() {
        msgView = findViewById(R.id.msg_view);
        LayoutTransition msgTransition = new LayoutTransition();
        // A single-value animator animates TranslationY from its current value to 0, so appearing
        // message rows settle at their laid-out position. LayoutTransition sets each child as the
        // target, which is why the target passed here is null.
        msgTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "TranslationY", 0));
        ((ViewGroup) msgView).setLayoutTransition(msgTransition);

        giftPickerDialogFragment = new GiftPickerDialogFragment();
        giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);

        roomUserInContainerView = (RoomUserInContainerView) findViewById(R.id.room_in_container);
        mDriveCar = (RoomDriveCarView) findViewById(R.id.my_car_view);
        animEffectView = (ImageView) findViewById(R.id.animation_view);
        roomHaliluyaView_small = (RoomHaliluyaView) findViewById(R.id.haliluya_small_view);
        roomHaliluyaView_big = (RoomHaliluyaView) findViewById(R.id.haliluya_big_view);
        roomLuxuryGiftView = (RoomLuxuryGiftView) findViewById(R.id.luxury_gift_view);
        roomAllMicGiftView = (RoomAllMicGiftView) findViewById(R.id.allmic_gift_view);
        motionDialogFragment = new MotionDialogFragment();
        otherRoomGrandPrizeAnimationView = (OtherRoomGrandPrizeAnimationView) findViewById(R.id.otherRoomGrandPrizeAnimationView);
        roomGrandPrizeAnimationView = (RoomGrandPrizeAnimationView) findViewById(R.id.roomGrandPrizeAnimationView);
        roomLevelUpAnimationView = (RoomLevelUpAnimationView) findViewById(R.id.roomLevelUpAnimationView);
        wealthLevelUpAnimationView = (WealthLevelUpAnimationView) findViewById(R.id.wealthLevelUpAnimationView);

        mRoomLaba = (RoomLaBaView) findViewById(R.id.ll_room_horn);
        // Clicks go through NoDoubleClickListener built with 1000, and only its onNoDoubleClick
        // callback calls doJump with the presenter's current activity.
        mRoomLaba.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                mRoomLaba.doJump(aRoomPresenter.getActivity());
            }
        });

    }

    public View getMsgView() {
        return msgView;
    }

    public RoomLaBaView getmRoomLaba() {
        return mRoomLaba;
    }

    /**
     * Resolves the list on first call, sets its height to one third of the screen height, and
     * hands it the presenter. For example, a 2400 px screen gives 800 px, and 2401 px also gives
     * 800 because of integer division.
     */
    public RoomMessageList getRoomMessageList() {
        if (roomMessageList == null) {
            roomMessageList = (RoomMessageList) findViewById(R.id.chat_container);
            ViewGroup.LayoutParams layoutParams = roomMessageList.getLayoutParams();
            layoutParams.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
            roomMessageList.setLayoutParams(layoutParams);
            roomMessageList.setRoomPresenter(aRoomPresenter);
        }
        return roomMessageList;
    }

    /**
     * Creates the dialog on first call with the presenter's activity and the InputDialog style.
     * hideInputWindow calls this too, so even a first hide creates the dialog.
     */
    public InputTextMsgDialog getInputTextMsgDialog() {
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity(), R.style.InputDialog);
            inputTextMsgDialog.setLiveRoomPresenter(aRoomPresenter);
        }
        return inputTextMsgDialog;
    }

    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return giftPickerDialogFragment;
    }

    public RoomUserInContainerView getRoomUserInContainerView() {
        return roomUserInContainerView;
    }

    public RoomDriveCarView getmDriveCar() {
        return mDriveCar;
    }

    /**
     * Resolved and given the presenter on first call. initRoomGiftsManager depends on this to
     * reach the container's gift manager.
     */
    public RoomContinueGiftContainerView getRoomContinueGiftContainerView() {
        if (roomContinueGiftContainerView == null) {
            roomContinueGiftContainerView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container);
            roomContinueGiftContainerView.setRoomPresenter(aRoomPresenter);
        }
        return roomContinueGiftContainerView;
    }

    public ImageView getAnimEffectView() {
        return animEffectView;
    }

    public RoomHaliluyaView getRoomHaliluyaViewBig() {
        return roomHaliluyaView_big;
    }

    public RoomHaliluyaView getRoomHaliluyaViewSmall() {
        return roomHaliluyaView_small;
    }

    public OtherRoomGrandPrizeAnimationView getOtherRoomGrandPrizeAnimationView() {
        return otherRoomGrandPrizeAnimationView;
    }

    public RoomGrandPrizeAnimationView getRoomGrandPrizeAnimationView() {
        return roomGrandPrizeAnimationView;
    }

    public RoomLuxuryGiftView getRoomLuxuryGiftView() {
        return roomLuxuryGiftView;
    }

    public RoomAllMicGiftView getRoomAllMicGiftView() {
        return roomAllMicGiftView;
    }

    public MotionDialogFragment getMotionDialogFragment() {
        return motionDialogFragment;
    }

    /**
     * 显示用户升级动画
     */
    public void showRoomLevelUp(int level, String nickname) {
        // The null check covers a layout that lacks this view id, where findViewById returned null
        // in initViews.
        if (roomLevelUpAnimationView != null)
            roomLevelUpAnimationView.show(level, nickname);
    }

    /**
     * 显示用户财富等级升级动画
     */
    public void showUserWealthLevelUp(String avatar, String nickname, String levelName, String level,String effectPic) {
        if (wealthLevelUpAnimationView != null)
            wealthLevelUpAnimationView.show(avatar, nickname, levelName, level,effectPic);
    }

    /**
     * Replaces the cached dialog with one built from the given presenter, so later
     * getInputTextMsgDialog calls return this one.
     */
    public void initInputTextMsgDialog(ARoomPresenter aRoomPresenter) {
        inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity(), R.style.InputDialog);
        inputTextMsgDialog.setLiveRoomPresenter(aRoomPresenter);
    }

    /**
     * Empty hook; a subclass overrides it to show a horn message.
     */
    public void showHorn(RoomHornEntity entity) {
    }


    /**
     * Wires the room's gift views into the RoomGiftsManager singleton; call it after initViews,
     * since most of these getters return null before then.
     */
    public void initRoomGiftsManager() {

        // Clears the singleton first so state from a previous room does not carry over before the
        // new room id and views are set.
        RoomGiftsManager.getInstance().clear();
        RoomGiftsManager.getInstance().setRoomId(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
        RoomGiftsManager.getInstance().setRoomContinueGiftsManager(getRoomContinueGiftContainerView().getRoomGiftsManager());
        RoomGiftsManager.getInstance().setAnimationView(getAnimEffectView());

        RoomGiftsManager.getInstance().setRoomHaliluyaView(getRoomHaliluyaViewSmall(), getRoomHaliluyaViewBig());

        RoomGiftsManager.getInstance().setOtherRoomGrandPrizeAnimationView(getOtherRoomGrandPrizeAnimationView());
        RoomGiftsManager.getInstance().setRoomGrandPrizeAnimationView(getRoomGrandPrizeAnimationView());

        RoomGiftsManager.getInstance().setRoomLuxuryGiftView(getRoomLuxuryGiftView());
        RoomGiftsManager.getInstance().setRoomAllMicGiftView(getRoomAllMicGiftView());
    }

    /**
     * Builds the local user's room-entry message and shows it as a chat line, car entry and/or
     * entry banner. Any exception inside the try block is caught and only printed, which stops
     * everything after the failing step.
     */
    public void showLocalRoomIn(RoomStateInfo data) {
        Vip_data vip_data;
        Ward_data wardData;

        try {
            // A user marked stealth with "1" gets no chat line, car or banner. TextUtils.equals
            // treats null as not equal, so a null flag does not count as stealth.
            if (TextUtils.equals("1",data.getUser().getIs_stealth())){
                return;
            }
            //特殊处理，根据语音还视频房间样式
            int live_level = UserHelper.getInstance().getUser().getLive_level(), wealth_level = UserHelper.getInstance().getUser().getWealth_level();
            String avatar = UserHelper.getInstance().getUser().getAvatar();
            vip_data = UserHelper.getInstance().getUser().getVip_data();
            // Optional keys are added only when their value is non-null and, for lists and
            // strings, non-empty, so readers see an absent key instead of null or an empty value.
            JSONObject content = new JSONObject();
            content.put("gender", PreferenceManager.getInstance().getUserGender());
            content.put("live_level", live_level);
            content.put("wealth_level", wealth_level);
            content.put("nickname", PreferenceManager.getInstance().getUserNickName());
            content.put("id", PreferenceManager.getInstance().getUserId());
            content.put("avatar", avatar);
            content.put("room_show_in", data.getRoom_show_in());
            if (vip_data != null) {
                content.put("vip_data", vip_data);
            }
            wardData = data.getWard_data();
            if (wardData != null) {
                content.put("ward_data", wardData);
            }
            User user = data.getUser();
            if (user != null) {
                List<String> role = user.getRole();
                if (role != null && !role.isEmpty()) {
                    content.put("role", role);
                }
                List<String> roleUrl = user.getRole_url();
                if (roleUrl != null && !roleUrl.isEmpty()) {
                    content.put("role_url", roleUrl);
                }
                if (!TextUtils.isEmpty(user.getNoble_level())) {
                    content.put("noble_level", user.getNoble_level());
                }
                String squadName = user.getSquad_name();
                if (!TextUtils.isEmpty(squadName)) {
                    content.put("squad_name", squadName);
                }
                PetData petData = user.getPet_data();
                if (petData != null) {
                    content.put("pet_data", petData);
                }
                if (data.getUser() != null) {
                    content.put("is_stealth", data.getUser().getIs_stealth());
                    List<RoleExt> roleExt = user.getUser_role_ext();
                    if (roleExt != null && !roleExt.isEmpty()) {
                        content.put("role_ext", roleExt);
                    }
                }
            }

            // Wraps the user object with the room's like count, view count and bubble. The whole
            // object is passed to RoomInEntity as a JSON string.
            JSONObject greetContent = new JSONObject();
            greetContent.put("user", content);
            greetContent.put("like_count", data.getLike_count());
            greetContent.put("view_count", data.getView_count());
            greetContent.put("bubble", data.getBubble());

            // A voice room gives the AUDIO UI type and any other room gives VIDEO. The room-state
            // id is passed as text.
            RoomInEntity entity = new RoomInEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(data.getId()), greetContent.toString());


            if (getRoomMessageList() != null) {
                // Only non-voice rooms get an entry line in the message list; voice rooms rely on
                // the banner below.
                if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    getRoomMessageList().showLocalRoomIn(entity);
                }
                // A car entry is shown only when the room-state id differs from the local user id
                // and a limo is present. The car's display fields are overwritten with the local
                // user's avatar, nickname, wealth level, vip, ward and pet effect picture.
                if (data.getId() != PreferenceManager.getInstance().getUserId()) {
                    if (data.getLimo() != null) {
                        RoomDriveCar car = data.getLimo();
                        car.setAvatar(avatar);
                        car.setNickname(PreferenceManager.getInstance().getUserNickName());
                        car.setWealth_level(wealth_level);

                        if (vip_data != null) {
                            car.setVip_data(vip_data);//vip等级
                        }
                        if (wardData != null) {
                            car.setWard_data(wardData);
                        }

                        if (user != null) {
                            PetData petData = user.getPet_data();
                            if (petData != null) {
                                car.setEffect_pic(petData.getEffect_pic());
                            }
                        }

                        showUserCarIn(car);
                    }
                }
                // Shows the banner in voice rooms or when room_show_in is 1. In other rooms a limo
                // with an mp4 or Android animation takes its place. For example, a video room with
                // room_show_in 1 and a limo whose effect_mp4 is set shows no banner. The banner's
                // values are read back through the entity's getters.
                if (RoomController.getInstance().isVoice() || entity.getRoom_show_in() == 1) {
                    Log.w("showLocalRoomIn", "showLocalRoomIn: showUserIn");
                    String noble_level = entity.getNoble_level();
                    if (("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()))) {
                        showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), noble_level, entity.getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                    } else {
                        if (data.getLimo() == null) {
                            showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), noble_level, entity.getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                        } else {
                            if ((data.getLimo().getEffect_mp4() == null || data.getLimo().getEffect_mp4().isEmpty()) &&
                                    (data.getLimo().getAnimation_android() == null || data.getLimo().getAnimation_android().isEmpty())) {
                                showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), noble_level, entity.getEffect_pic(), entity.getWard_data(), entity.getVip_data());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets bottom padding on the message area. A value of 0, as giftViewSlideHide passes, also
     * closes the message list's input window.
     */
    public void setMessageListBottomMargin(int bottom) {
        getMsgView().setPadding(0, 0, 0, bottom);
        if (bottom == 0) {
            getRoomMessageList().hideInputWindow();
        }
    }

    public void showUserIn(String avatar, int wealth_level, String nickname, String noble_level, String effect_pic, Ward_data wardData, Vip_data vip_data) {
        Log.w("showUserIn", "showUserIn: addUserInfo");
        // Returns quietly when the layout has no entry container.
        if (getRoomUserInContainerView() == null) {
            return;
        }
        getRoomUserInContainerView().addUserInfo(avatar, wealth_level, nickname, noble_level, effect_pic, wardData, vip_data);
    }

    public void showUserCarIn(RoomDriveCar car) {
        if (getmDriveCar() == null) {
            return;
        }
        // Both a missing car view and a null car are ignored, so callers may pass a room state
        // without a limo.
        if (car == null) return;
        getmDriveCar().addDriveCarView(car);
    }

    /**
     * Defaults isBlocked to false.
     */
    public void showUserInfoPopWindow(String uid, String nickname, String avatar) {
        showUserInfoPopWindow(uid, nickname, avatar, false);
    }

    public void showUserInfoPopWindow(String uid, String nickname, String avatar, boolean isBlocked) {
        showUserInfoPopWindow(uid, nickname, avatar, isBlocked, "");
    }

    /**
     * Defaults the anchor view to null.
     */
    public void showUserInfoPopWindow(String uid, String nickname, String avatar, boolean isBlocked, String weight) {
        showUserInfoPopWindow(uid, nickname, avatar, null, isBlocked, weight);
    }

    /**
     * Defaults isBlocked to false and weight to "".
     */
    public void showUserInfoPopWindow(String uid, String nickname, String avatar, View view) {
        showUserInfoPopWindow(uid, nickname, avatar, view, false, "");
    }

    /**
     * Closes the input dialog, then builds a fresh popup over the activity's decor view for the
     * current room id. The menu callbacks go through the presenter's widgets helper rather than
     * this instance.
     */
    public void showUserInfoPopWindow(String uid, String nickname, String avatar, View view, boolean isBlocked, String weight) {
        hideInputWindow();
        userInfoPopwindow = new UserInfoPopwindow(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getWindow().getDecorView());
        userInfoPopwindow.setOnMenuClickListener(new UserInfoPopwindow.OnMenuClickListener() {
            @Override
            public void showGiftView(String uid, String nickname, String avatar) {
                // Long.valueOf throws NumberFormatException if uid is not a decimal number.
                aRoomPresenter.getWidgetsHelper().showGiftView(Long.valueOf(uid), nickname, avatar);
            }

            @Override
            public void onShowInputWindow(String uid, String nickname, String avatar) {
                aRoomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(uid, nickname, avatar);
            }
        });
        userInfoPopwindow.show(uid, nickname, avatar, RoomController.getInstance().getRoomManager().getRoomId(), view, isBlocked, weight);
    }

    public void hideUserInfoPopWindow() {
        if (userInfoPopwindow != null) {
            userInfoPopwindow.dismiss();
        }
    }

    /**
     * On first call this inflates a full-screen focusable popup; later calls only replace the text
     * and show it again. Tapping the backdrop or the OK button dismisses it, and nothing is shown
     * while the activity is finishing.
     */
    public void showAlert(String msg) {
        hideInputWindow();
        if (roomAlertPop == null) {
            View view = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(R.layout.room_alert_pop_layout, null);
            roomAlertPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            roomAlertPop.setFocusable(true);
            roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
            tv_content = (TextView) view.findViewById(R.id.tv_content);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks again at click time because the activity may have started finishing
                    // after the popup was shown.
                    if (roomAlertPop != null && roomAlertPop.isShowing() && !aRoomPresenter.getActivity().isFinishing()) {
                        roomAlertPop.dismiss();
                    }
                }
            };
            view.findViewById(R.id.root).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_ok).setOnClickListener(clickListener);

        }

        tv_content.setText(msg);
        if (!aRoomPresenter.getActivity().isFinishing())
            roomAlertPop.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows or dismisses the same MotionDialogFragment instance depending on isVisible. The
     * activity must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public void toggleMotionView() {
        if (getMotionDialogFragment() != null) {
            if (getMotionDialogFragment().isVisible()) {
                getMotionDialogFragment().dismiss();
            } else {
                getMotionDialogFragment().show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "MotionDialogFragment");
            }
        }
    }

    public void hideMotionView() {
        // Checks isAdded rather than isVisible, so a dialog that is attached but not visible is
        // still dismissed.
        if (getMotionDialogFragment() != null && getMotionDialogFragment().isAdded()) {
            getMotionDialogFragment().dismiss();
        }

    }

    /**
     * Always opens the picker with uid 0 and empty names; it never closes it.
     */
    public void toggleGiftView() {
        showGiftView(0, "", "");
    }

    public void showGiftView(long uid, String nickname, String username) {
        // Does nothing unless the activity is a BaseRoomActivity, which supplies the overload of
        // show used here.
        if (aRoomPresenter.getActivity() instanceof BaseRoomActivity) {
            getGiftPickerDialogFragment().show(((BaseRoomActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(), "", uid, nickname, username);
        }
    }

    public void giftViewSlideShow() {
        // Adds 260 dp of bottom padding, then animates the message area from 260 dp below its
        // place up to 0 over 500 ms after a 100 ms delay. setFillAfter keeps it at the end
        // position.
        setMessageListBottomMargin(OtherUtils.dpToPx(260));
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, OtherUtils.dpToPx(260), Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(100);
        getMsgView().startAnimation(translateAnimation);
    }

    public void giftViewSlideHide() {
        // Removes the padding, which also closes the input window, then animates the message area
        // from 260 dp above its place down to 0 over 200 ms.
        setMessageListBottomMargin(OtherUtils.dpToPx(0));
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -OtherUtils.dpToPx(260), Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        getMsgView().startAnimation(translateAnimation);
    }

    /**
     * Swaps in a new picker carrying the presenter. The previous instance is not dismissed here.
     */
    public void resetGiftPickerView() {
        giftPickerDialogFragment = new GiftPickerDialogFragment();
        giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
    }

    /**
     * Calls the picker's hideGiftDialog only while it is added, so calling this before the picker
     * is shown does nothing.
     */
    public void hideGiftPickerView() {
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().hideGiftDialog();
        }
    }

    /**
     * Unlike hideGiftPickerView, this removes the fragment through dismiss.
     */
    public void dismissGiftPickerView() {
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().dismiss();
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed. The getter creates the dialog when
     * absent, so the null check never fails.
     */
    public boolean hideInputWindow() {
        if (getInputTextMsgDialog() != null) {
            if (getInputTextMsgDialog().isShowing()) {
                getInputTextMsgDialog().dismiss();
                return true;
            }
        }
        return false;
    }


}
