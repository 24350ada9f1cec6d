/*
 * Styles a span of text in a configured color without underline, and on tap performs the action
 * chosen by its ClickType. The tap handler opens screens, web views, dialogs or voice-room
 * actions, and reads arguments such as link, id, url and gift_id from the params JSON. Taps within
 * one second of the previous one are ignored. Several branches cast the context to Activity or
 * AppCompatActivity, so the span must be built with an activity context for those types.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.chrome.AppChromeGameDialog;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.manager.RoomShowGift;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

/**
 * Each instance carries one action type and its parameters, so one spanned string can hold several
 * independent links.
 */
public class Clickable extends ClickableSpan {
    private ClickType type;
    private String title;
    /**
     * Arguments for the action; many branches return silently when this is null or lacks the key
     * they need.
     */
    private JSONObject params;
    /**
     * A color resource id, resolved through getResources().getColor in updateDrawState.
     */
    private int textColor;
    private Context context;
    private static final int FAST_CLICK_DELAY_TIME = 1*1000;  // 快速点击间隔
    /**
     * Time of the last accepted tap, kept per span, so debouncing applies to each span on its own.
     */
    private long lastClickTime = 0;

    public Clickable(Context context, ClickType type, String title, JSONObject params, int textColor) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.params = params;
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Sets the resolved color and removes the default link underline after the parent styling.
        ds.setColor(context.getResources().getColor(textColor));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Example: with a tap accepted at 5000 ms, a tap at 5600 ms is ignored because 600 < 1000,
        // and a tap at 6000 ms is accepted. Ignored taps do not move lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Types are compared by their numeric value, and the first branch that matches handles the
        // tap.
        if (type.getValue() == ClickType.OPEN_URL.getValue()) {
            if (params == null || params.get("link") == null) {
                return;
            }
            Activity activity = OtherUtils.scanForActivity(context);
            String link = params.getString("link");
            // Only inside a voice-room activity, the user token and room id are appended to the
            // link as query parameters. "?" is used when the link has no query yet and "&" when it
            // has one. Example: a link with no "?" ends with
            // "?token=<token>&created_in=room&&created_in_id=<roomId>", and roomId stays empty
            // when no room manager exists.
            if (activity instanceof BaseRoomActivity) {
                if(link.contains("?")){
                    link += "&";
                } else {
                    link += "?";
                }
                RoomManager mRoomManager = RoomController.getInstance().getRoomManager();
                String roomId = "";
                if (mRoomManager != null) {
                    roomId = mRoomManager.getRoomId();
                }
                link += "token=" + PreferenceManager.getInstance().getUserToken() + "&created_in=room&&created_in_id=" + roomId;
            }

            String desc = params.getString("desc");
            // A non-empty desc parameter replaces the constructor title shown on the web view.
            if (!TextUtils.isEmpty(desc)) {
                title = desc;
            }

            MyWebView.getInstance().setTitle(title).setUrl(link).setJSObj(new LKJSObject(OtherUtils.scanForActivity(context))).show(context);
        }else if (type.getValue() == ClickType.OPEN_PAY.getValue()) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
            context.startActivity(intent);

        }else if (type.getValue() == ClickType.OPEN_SOFT_UPGRADE.getValue()) {
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            // Casts the context to Activity, so this type needs an activity context.
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);

        }else if (type.getValue() == ClickType.OPEN_KF.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            OtherUtils.openQQ(context, params.getString("id"));

        }else if (type.getValue() == ClickType.OPEN_HOMEPAGE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            Intent intent = new Intent(context, HomepageActivity.class);
            // Reads id as an int even though the presence check used get.
            intent.putExtra("uid", params.getIntValue("id"));
            context.startActivity(intent);
        }
        else if (type.getValue() == ClickType.USER_CHAT.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            ChatActivity.navToChat(context, params.getString("id"));
        }
        else if (type.getValue() == ClickType.OPEN_LIVE.getValue()) {
            if (params == null || params.get("id") == null) {
                return;
            }
            // An optional gift_id is stored in RoomShowGift before entering the room, so the room
            // can show that gift.
            if (params.get("gift_id") != null) {
                RoomShowGift.getInstance().setShowGift(true);
                RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
            }
            // The id is read as a long and passed on as its decimal string.
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(params.getLong("id")));
        }else if (type.getValue() == ClickType.OPEN_EXCHARGE.getValue()) {
            context.startActivity(new Intent(context, ExchargeActivity.class));
        }
        else if (type.getValue() == ClickType.OPEN_EDIT_PROFILE.getValue()) {
            context.startActivity(new Intent(context, EditInformationActivity.class));
        }
        else if (type.getValue() == ClickType.OPEN_IDENTIFY_AUTH.getValue()) {
            context.startActivity(new Intent(context, AuthNameActivity2.class));
        }
        else if (type.getValue() == ClickType.OPEN_PHOTO_CREATE.getValue()) {
            Intent intent = new Intent(context, PhotoListActivity.class);
            // Opens the current user's own photo list, taking the id from preferences rather than
            // params.
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        }
        else if (type.getValue() == ClickType.OPEN_VIDEO_CREATE.getValue()) {
            Intent intent = new Intent(context, VideoListActivity.class);
            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
            context.startActivity(intent);
        }
        else if (type.getValue() == ClickType.OPEN_DYNAMIC_CREATE.getValue()) {
            context.startActivity(new Intent(context, DynamicAddActivity.class));
        }
        else if (type.getValue() == ClickType.OPEN_RANK_DIAMOND.getValue()) {
            context.startActivity(new Intent(context, DiamondRankActivity.class));
        }else if (type.getValue() == ClickType.OPEN_PAY_VIP.getValue()){
            Intent intent = new Intent (context, RechargeActivity.class);
            // Opens the recharge screen at pager position 1 instead of the default used by
            // OPEN_PAY.
            intent.putExtra("pagerPosition", 1);
            context.startActivity(intent);
        }else if (type.getValue() == ClickType.OPEN_DYNAMIC_VIEW.getValue()){
            Intent intent = new Intent(context, DynamicDetailActivity.class);
            // Needs params with an id string that Integer.valueOf can parse; the detail screen
            // opens in comment mode.
            intent.putExtra("id", Integer.valueOf(params.getString("id")));
            intent.putExtra("type", "comment");
            context.startActivity(intent);
        }
        else if (type.getValue() == ClickType.OPEN_SHOUHU.getValue()) {

        }
        else if (type.getValue() == ClickType.OPEN_SHOUHU_OPEN.getValue()) {

        }  else if (type.getValue() == ClickType.OPEN_USER_SHARE.getValue()) {
        }
        else if (type.getValue() == ClickType.OPEN_RANK_INVITE_WINNER.getValue()) {
            new RoomTeacherRewardDialog(context).show();
        } else if (type.getValue() == ClickType.OPEN_LUCKY_BAG.getValue()) {
            // The dialog needs an AppCompatActivity context for its fragment manager, and the tag
            // identifies it there.
            new LuckyBagDialog().show(((AppCompatActivity)context).getSupportFragmentManager(), "luckybag");
        } else if (type.getValue() == ClickType.OPEN_BLINE_BOX.getValue()) {
            new BlindBoxDialog().show(((AppCompatActivity)context).getSupportFragmentManager(), "blindbox");
        } else if (type.getValue() == ClickType.AUTH_VIDEO.getValue()) {
            Intent intent = new Intent(context, AuthVideoListActivity.class);
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_MALL_PACKSACK.getValue()) {
            if (params == null || params.get("url") == null) {
                return;
            }
            // Opens the url parameter in the in-app browser with a fixed title.
            AppChromeActivity.showWebView(context, "商城", params.getString("url"));
        } else if (type.getValue() == ClickType.GAME_CONSTELLATION.getValue()) {
            if (params == null || params.get("url") == null) {
                return;
            }
            // The constellation and web-game branches show the same dialog class and differ only
            // in the fragment tag.
            AppChromeGameDialog.newInstance(params.getString("url")).show(((AppCompatActivity)context).getSupportFragmentManager(), "constellation");
        } else if (type.getValue() == ClickType.OPEN_WEB_GAME.getValue()) {
            if (params == null || params.get("url") == null) {
                return;
            }
            AppChromeGameDialog.newInstance(params.getString("url")).show(((AppCompatActivity)context).getSupportFragmentManager(), "webGame");
        } else if (type.getValue() == ClickType.OPEN_APPRENTICE.getValue()) {
            Intent intent = new Intent(context, ApprenticeActivity.class);
            context.startActivity(intent);
        } else if (type.getValue() == ClickType.OPEN_GIFT.getValue()) {
            // Acts only when the whole chain from the room controller to the widgets helper
            // exists, meaning a room screen is active. It then resets the gift picker, selects
            // gift_id and toggles the gift view.
            if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null && RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() != null) {
                RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().resetGiftPickerView();
                RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
                RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().toggleGiftView();
            }
        }
    }

    /**
     * Each constant pairs a numeric value, which onClick compares, with a path-like key string.
     * Constants without a branch in onClick do nothing when tapped.
     */
    public enum ClickType {
        OPEN_URL(0, "url"),
        OPEN_PAY(1, "pay"),
        OPEN_SOFT_UPGRADE(2, "update"),
        OPEN_KF(3, "kf"),
        OPEN_HOMEPAGE(4, "user/homepage"),
        OPEN_LIVE(5, "live/room"),
        OPEN_EXCHARGE(6, "withdraw"),
        OPEN_EDIT_PROFILE(7, "user/profile/edit"),
        OPEN_IDENTIFY_AUTH(9, "user/auth/card"),
        OPEN_PHOTO_CREATE(10, "photo/create"),
        OPEN_VIDEO_CREATE(11, "video/create"),
        OPEN_DYNAMIC_CREATE(12, "dynamic/create"),
        IMAGE_SPAN(13, "image"),
        OPEN_GAME_FRUIT(14, "game/fruit"),
        OPEN_RANK_DIAMOND(15, "rank/diamond"),
        OPEN_PAY_VIP(16, "pay/vip"),
        OPEN_DYNAMIC_VIEW(17, "dynamic/view"),
        OPEN_SHOUHU(18, "ward/user"),
        OPEN_SHOUHU_OPEN(19, "ward/create"),
        OPEN_USER_SHARE(20, "user/share"),
        OPEN_RANK_INVITE_WINNER(21, "rank/invite-winner"),
        OPEN_AUTHENTICATE(22, "user/authenticate"),
        WEB_REFRESH(23, "web/refresh"),
        WEB_CLOSE(24, "web/close"),
        OPEN_USER_INVITE(25, "user/invite"),
        OPEN_VIP(26, "recharge/vip"),
        SAVE_QRCODE(27, "save/qrcode"),
        SET_TITLE(28, "web/title"),
        SET_RIGHT_TEXT(28, "web/right-text"),
        OPEN_TAOBAO_GOODS_DETAIL(29, "taobao/goods-detail"),
        OPEN_LUCKY_BAG(30, "game/lucky-bag"),
        AUTH_VIDEO(31, "auth/video"),
        USER_CHAT(32, "user/chat"),
        OPEN_INTEGRAL(33, "go/integral"),
        OPEN_MALL_PACKSACK(34, "web/mall/packsack"),
        WEB_LUCKY_BAG_BUY_BEAN(35, "web/lucky-bag/buy-bean"),
        MIN_PAY(36, "min/pay"),
        GAME_CONSTELLATION(37, "game/constellation"),
        OPEN_BLINE_BOX(38, "game/blind-box"),
        OPEN_WEB_GAME(39, "web/game"),
        OPEN_APPRENTICE(40, "go/apprentice"),
        OPEN_GIFT(41, "open/gift"),
        WEB_PAY(42, "web/pay");

        private final int value;
        /**
         * A path-like string for the type; onClick itself compares only the numeric value.
         */
        private final String key;

        ClickType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public final int getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }

}
