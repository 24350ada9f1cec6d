/*
 * Drives the room's activity-icon area from the icon list in the current room state. init() copies
 * that list and then either hands display to the activity list view when it holds three or more
 * icons, or hides that view and lays the icons out itself. In that case the first four icons fill
 * fixed image slots and the rest become cells in a collapsible panel, opened by the more button
 * and closed by the fold button. Each icon click is routed by imageBtn to a screen, a dialog or a
 * web page. Each init() also asks the user-info API for first-pay fields and shows or hides the
 * first-pay button from the reply.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.chrome.AppChromeGameDialog;
import com.pelvonor.chat.customview.ActivityListView;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.customview.webview.RoomActivityDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.widget.DragonBall2;
import com.pelvonor.chat.modules.chatroom.widget.DragonBallHelpDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.turntable.TurntableDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.animation.SpringAnimation;
import com.pelvonor.common.animation.ZoomAnimation;
import com.pelvonor.common.animation.menu.control.ShrinkLinearLayout;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomActivityList implements View.OnClickListener {

    /**
     * Icon count at which init() switches to the activity list view; with 3 or more icons the
     * fixed slots are not filled.
     */
    private static final int SHOW_ACITIVY_LIST_MAX_NUM = 3;
    private DragonBall2 dragonBall;
    private SimpleDraweeView iv_first_pay;

    public ActivityListView mActivityListView;
    private SimpleDraweeView iv_act1;
    private SimpleDraweeView iv_act2;
    private SimpleDraweeView iv_act3;
    private SimpleDraweeView iv_act4;
    private ShrinkLinearLayout linearLayout_part2;
    private ImageView iv_fold;
    private ImageView iv_more;
    /**
     * Working copy of the room's icons, refilled by each init(); the layout, onClick and fold()
     * all decide by its size.
     */
    private List<RoomIcon> iconList = new ArrayList<>();
    private Activity activity;

    /**
     * Only binds views and wires the fixed click handlers; no icons are shown until init() runs.
     */
    public RoomActivityList(Activity activity, View parentView) {
        this.activity = activity;
        mActivityListView = parentView.findViewById(R.id.activity_list_view);
        iv_act1 = parentView.findViewById(R.id.iv_act1);
        iv_act2 = parentView.findViewById(R.id.iv_act2);
        iv_act3 = parentView.findViewById(R.id.iv_act3);
        iv_act4 = parentView.findViewById(R.id.iv_act4);
        dragonBall = parentView.findViewById(R.id.dragonBall);
        dragonBall.setOnClickListener(v -> new DragonBallHelpDialog(activity).show());

        iv_first_pay = parentView.findViewById(R.id.iv_first_pay);
        iv_first_pay.setOnClickListener(v -> toFirstPayActivity());


        linearLayout_part2 = parentView.findViewById(R.id.part2);
        iv_fold = parentView.findViewById(R.id.iv_fold);
        iv_more = parentView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_fold.setOnClickListener(this);

    }

    public void init() {
        // Cleared first so a repeated init() replaces the icons rather than appending to them.
        iconList.clear();
        iconList.addAll(getRoomStateInfo().getRoom_icon_list());

        // Example: 5 icons go to the activity list view; 2 icons hide that view and fill the first
        // two slots.
        if (iconList.size() >= SHOW_ACITIVY_LIST_MAX_NUM) {
            initActivityLive();
        } else {
            mActivityListView.setVisibility(View.GONE);
            initIconBtn();
            fold();
        }
        // The first-pay request runs on both branches and again on every init().
        requestData();
    }

    private void initIconBtn() {
        // Removes every child of part2 except the last one, dropping cells added by an earlier
        // call; new cells are later inserted just before that kept child.
        int count = linearLayout_part2.getChildCount() - 1;
        linearLayout_part2.removeViews(0, count);
        // All four slots are hidden first so a shorter list leaves no old icon showing.
        iv_act1.setVisibility(View.GONE);
        iv_act2.setVisibility(View.GONE);
        iv_act3.setVisibility(View.GONE);
        iv_act4.setVisibility(View.GONE);
        for (int i = 0; i < iconList.size(); i++) {
            RoomIcon room = iconList.get(i);
            if (i == 0) {
                showImageButton(iv_act1, room);
            } else if (i == 1) {
                showImageButton(iv_act2, room);
            } else if (i == 2) {
                showImageButton(iv_act3, room);
            } else if (i == 3) {
                showImageButton(iv_act4, room);
            } else {
                // From the fifth icon on, each gets its own cell inserted at childCount - 1, which
                // keeps list order: with 6 icons, icons 5 and 6 land at part2 positions 0 and 1,
                // ahead of the kept last child.
                final MenuItemLayout itemLayout = new MenuItemLayout(activity, room);
                final int count2 = linearLayout_part2.getChildCount();
                linearLayout_part2.addView(itemLayout.getView(), count2 - 1);
                itemLayout.getView().setOnClickListener(v -> {
                    imageBtn(room);
                });
            }
        }
        // The more button appears only when there are cells beyond the four slots, e.g. 5 icons
        // show it and 4 hide it.
        iv_more.setVisibility(iconList.size() <= 4 ? View.GONE : View.VISIBLE);
    }

    private void initActivityLive() {
        // Repeats init()'s threshold, so the list view is shown only for 3 or more icons, while
        // initData() is called either way.
        mActivityListView.setVisibility(iconList.size() >= SHOW_ACITIVY_LIST_MAX_NUM ? View.VISIBLE : View.GONE);
        mActivityListView.initData();
    }

    private void showImageButton(SimpleDraweeView imageButton, final RoomIcon icon) {
        // Loaded the same way as a menu cell: asset host plus icon path, with autoplaying
        // animation and the old controller reused.
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ApiUtils.getAssetHost() + icon.getIcon()))
                .setAutoPlayAnimations(true).setOldController(imageButton.getController()).build();
        imageButton.setController(mDraweeController);

        imageButton.setOnClickListener(v -> {
            imageBtn(icon);
        });
        // The slot becomes visible only after its image and click handler are set.
        imageButton.setVisibility(View.VISIBLE);
    }

    private void imageBtn(final RoomIcon icon) {
        // Icons with a custom block are routed by their action string, compared ignoring case; a
        // null or empty action, or one that matches no branch, does nothing.
        if (icon.getCustom() != null) {
            if (icon.getCustom().getAction() == null || icon.getCustom().getAction().isEmpty()) return;
            if ("rank/diamond".equalsIgnoreCase(icon.getCustom().getAction())) {
                activity.startActivity(new Intent(activity, DiamondRankActivity.class));
            } else if ("rank/invite-winner".equalsIgnoreCase(icon.getCustom().getAction())) {
                new RoomTeacherRewardDialog(activity).show();
            } else if ("ward/index".equalsIgnoreCase(icon.getCustom().getAction())) {
                // The ward dialog opens only when room state exists; it gets the room id as text
                // plus the nickname and avatar.
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null) {
                    new WardDialogFragment(activity).show(String.valueOf(roomStateInfo.getId()), getRoomStateInfo().getNickname(),
                            getRoomStateInfo().getAvatar(), "");
                }
            } else if ("game/wheel".equalsIgnoreCase(icon.getCustom().getAction())) {
                new TurntableDialog(activity).show(RoomController.getInstance().getRoomManager().getRoomId(), CreateInType.ROOM.getValue());
            } else if ("game/lucky-bag".equalsIgnoreCase(icon.getCustom().getAction())) {
                LuckyBagDialog luckyBagDialog = new LuckyBagDialog();
                luckyBagDialog.setRuleUrl(icon.getUrl());
                // This branch and the other fragment dialogs cast the activity to
                // AppCompatActivity, so the activity passed in must be one; the tag names the
                // fragment in the fragment manager.
                luckyBagDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "luckybag");
            } else if ("game/blind-box".equalsIgnoreCase(icon.getCustom().getAction())) {
                BlindBoxDialog blindBoxDialog = new BlindBoxDialog();
                blindBoxDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "blindbox");
            } else if ("web/game".equalsIgnoreCase(icon.getCustom().getAction())) {
                AppChromeGameDialog newInstance = AppChromeGameDialog.newInstance(icon.getUrl());
                newInstance.show(((AppCompatActivity) activity).getSupportFragmentManager(), "webGame");
            }
        } else if("幸运转盘".equals(icon.getTitle())){
            // Without a custom block, two fixed titles are matched exactly to open the wheel or a
            // web game dialog; any other icon opens its URL in the room activity web dialog.
            new TurntableDialog(activity).show(RoomController.getInstance().getRoomManager().getRoomId(), CreateInType.ROOM.getValue());
        }else if("星座夺宝".equals(icon.getTitle())){
            AppChromeGameDialog newInstance = AppChromeGameDialog.newInstance(icon.getUrl());
            newInstance.show(((AppCompatActivity) activity).getSupportFragmentManager(), "constellation");
        } else {
            String url = icon.getUrl();
            RoomActivityDialog.getInstance().setUrl(url).show(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fold:
                fold();
                break;
            case R.id.iv_more:
                // Expands only with more than four icons, the same rule that makes the more button
                // visible; it swaps the more button for the panel and plays the spring zoom-in.
                if (iconList.size() > 4) {
                    iv_more.setVisibility(View.GONE);
                    linearLayout_part2.setVisibility(View.VISIBLE);
                    SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.SHOW,
                            ZoomAnimation.ShapeOritention.VERTICAL);
                }
                break;
        }
    }

    public void fold() {
        // Collapses only when extra cells exist and the fold button is visible; with 4 or fewer
        // icons the panel is left as it is. Called from init() for short lists and from the fold
        // button.
        if (iconList.size() > 4 && iv_fold.getVisibility() == View.VISIBLE) {
            iv_more.setVisibility(View.VISIBLE);
            SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL);
            linearLayout_part2.setVisibility(View.GONE);
        }
    }

    /**
     * Read from the room controller singleton on every call, so it always reflects the room
     * currently held by the manager.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public DragonBall2 getDragonBall() {
        return dragonBall;
    }

    private void toFirstPayActivity() {
        Intent intent = new Intent(activity, RechargeActivity.class);
        // The extras carry the chat origin and the gift-bag flag under the keys the recharge
        // screen is given.
        intent.putExtra("from", "chat");
        intent.putExtra("is_gift_bag", true);
        activity.startActivity(intent);
    }

    private void showFirstRecharge(String firstPayStatus, String firstPayIcon) {
        // Any status other than "1" (case ignored) hides the button, including the empty string
        // optString returns for a missing field.
        if (!"1".equalsIgnoreCase(firstPayStatus)) {
            iv_first_pay.setVisibility(View.GONE);
            return;
        }

        // The icon path is resolved through OtherUtils.getFileUrl, not through the asset host used
        // for room icons.
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(firstPayIcon)))
                .setAutoPlayAnimations(true).setOldController(iv_first_pay.getController()).build();
        iv_first_pay.setController(mDraweeController);

        iv_first_pay.setVisibility(View.VISIBLE);
    }

    private void requestData() {
        // Requests both first-pay fields in one call, their names joined by a pipe.
        String url = ApiUtils.getApiUserInfo("first_pay_status|first_pay_icon");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The reply is used unless it has a status other than ok together with an
                        // err_code; a reply with no status, or with a status but no err_code, is
                        // still read.
                        if (!response.has("status") || response.getString("status").equals("ok") || !response.has("err_code")) {
                            showFirstRecharge(response.optString("first_pay_status"), response.optString("first_pay_icon"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                volleyError -> {
                }
        );
        // Starts with a 5000 ms timeout and allows 3 retries; Volley adds timeout times the
        // multiplier after each try, so 1.0 doubles it: 5, 10, 20, then 40 seconds. Network errors
        // are ignored, leaving the first-pay button as it was.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
