/*
 * Shows a live room's activity icons and opens the screen or dialog each one stands for. setData
 * copies the icon list and rebuilds the buttons: the first four icons fill four fixed image views,
 * and any others become menu items in a collapsible panel. The panel opens from the "more" button
 * and closes through fold(). Clicks on fixed and panel icons go to one dispatcher, which chooses
 * an activity or dialog from the icon's custom action, its title or its URL.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.webview.RoomActivityDialog;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.modules.chatroom.module.MenuItemLayout;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.modules.turntable.TurntableDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.animation.SpringAnimation;
import com.pelvonor.common.animation.ZoomAnimation;
import com.pelvonor.common.animation.menu.control.ShrinkLinearLayout;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the fold and "more" buttons only; each icon view gets its own
 * listener.
 */
public class AVChatRoomIconListView extends ConstraintLayout implements View.OnClickListener {
    private SimpleDraweeView iv_act1;
    private SimpleDraweeView iv_act2;
    private SimpleDraweeView iv_act3;
    private SimpleDraweeView iv_act4;
    private ImageView iv_fold;
    private ImageView iv_more;

    /**
     * Holds this view's own copy of the icons, so later changes to the caller's list do not affect
     * it.
     */
    private List<RoomIcon> iconList = new ArrayList<>();
    private ShrinkLinearLayout linearLayout_part2;
    /**
     * Must be set before setData, because panel items and every dialog or activity launch use it.
     */
    private Activity activity;
    /**
     * Identify the room owner; they are passed to the guard and wheel dialogs.
     */
    private String id;
    private String nickname;
    private String avatar;

    public AVChatRoomIconListView(Context context) {
        super(context);
        init();
    }

    public AVChatRoomIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVChatRoomIconListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_room_icon_list, this, true);

        iv_act1 = (SimpleDraweeView) findViewById(R.id.iv_act1);
        iv_act2 = (SimpleDraweeView) findViewById(R.id.iv_act2);
        iv_act3 = (SimpleDraweeView) findViewById(R.id.iv_act3);
        iv_act4 = (SimpleDraweeView) findViewById(R.id.iv_act4);
        linearLayout_part2 = (ShrinkLinearLayout) findViewById(R.id.part2);

        iv_fold = (ImageView) findViewById(R.id.iv_fold);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_fold.setOnClickListener(this);

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the buttons before calling fold(), so a refresh with more than four icons leaves
     * the panel closed if it was open.
     */
    public void setData(String id, String nickname, String avatar, List<RoomIcon> iconList) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.iconList.clear();
        this.iconList.addAll(iconList);

        initIconBtn();
        fold();
    }

    private void initIconBtn() {
        // Removes every panel child except the last one, so items from an earlier setData are gone
        // before new ones are added.
        linearLayout_part2.removeViews(0, linearLayout_part2.getChildCount() - 1);
        iv_act1.setVisibility(GONE);
        iv_act2.setVisibility(GONE);
        iv_act3.setVisibility(GONE);
        iv_act4.setVisibility(GONE);

        // With six icons, icons 0 to 3 go into iv_act1 to iv_act4, and icons 4 and 5 become panel
        // items.
        for (int i = 0; i < iconList.size(); i++) {
            final RoomIcon roomIcon = iconList.get(i);
            if (i == 0) {
                showImageButton(iv_act1, roomIcon);
            } else if (i == 1) {
                showImageButton(iv_act2, roomIcon);
            } else if (i == 2) {
                showImageButton(iv_act3, roomIcon);
            } else if (i == 3) {
                showImageButton(iv_act4, roomIcon);
            } else {
                MenuItemLayout menu = new MenuItemLayout(activity, roomIcon);
                int index = linearLayout_part2.getChildCount();
                // Inserts before the panel's last child; since the count grows each time, items
                // keep list order ahead of that child.
                linearLayout_part2.addView(menu.getView(), index - 1);

                menu.getView().setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // roomIcon is final inside the loop, so each listener keeps its own icon.
                        imageBtn(roomIcon);
                    }
                });
            }
        }

        // The "more" button only appears when some icons went into the panel.
        iv_more.setVisibility(iconList.size() > 4 ? VISIBLE : GONE);
    }

    private void showImageButton(SimpleDraweeView iv, final RoomIcon icon) {
        // The image URI is the asset host joined to the icon's path. Passing the old controller
        // lets Fresco reuse the view's current controller, and animated images play automatically.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + icon.getIcon())).setAutoPlayAnimations(true).setOldController(iv.getController()).build();
        iv.setController(controller);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn(icon);
            }
        });
        iv.setVisibility(VISIBLE);
    }

    /**
     * Icons with a custom object are routed by action string, ignoring case. A null or empty
     * action, or an action not listed, does nothing.
     */
    private void imageBtn(RoomIcon icon) {
        if (icon.getCustom() != null) {
            if (icon.getCustom().getAction() != null && !icon.getCustom().getAction().isEmpty()) {
                if ("rank/diamond".equalsIgnoreCase(icon.getCustom().getAction())) {
                    activity.startActivity(new Intent(activity, DiamondRankActivity.class));
                } else if ("rank/invite-winner".equalsIgnoreCase(icon.getCustom().getAction())) {//邀请榜
                    new RoomTeacherRewardDialog(activity).show();
                } else if ("ward/index".equalsIgnoreCase(icon.getCustom().getAction())) {//守护
                    new WardDialogFragment(activity).show(id, nickname, avatar, CreateInType.DATING.getValue());
                } else if ("game/wheel".equalsIgnoreCase(icon.getCustom().getAction())) {//幸运转盘
                    new TurntableDialog(activity).show(id, CreateInType.DATING.getValue());
                }
            }
        } else {
            // Icons without a custom object open the lucky wheel only when the title matches
            // exactly. Any other title opens the web activity dialog with the icon's URL.
            if ("幸运转盘".equals(icon.getTitle())) {
                new TurntableDialog(activity).show(id, CreateInType.DATING.getValue());
            } else {
                String url = icon.getUrl();
                RoomActivityDialog.getInstance().setUrl(url).show(activity);
            }
        }
    }

    /**
     * Does nothing when four or fewer icons exist, or when iv_fold is not showing.
     */
    public void fold() {
        if (iconList.size() > 4) {
            if (iv_fold.getVisibility() == View.VISIBLE) {
                iv_more.setVisibility(View.VISIBLE);

                // Starts the hide animation and then sets the panel to GONE straight away.
                SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL);
                linearLayout_part2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fold:
                fold();
                break;

            case R.id.iv_more:
                // Opens the panel only when it holds items; hides "more" so only the fold control
                // can close it.
                if (iconList.size() > 4) {
                    iv_more.setVisibility(View.GONE);
                    linearLayout_part2.setVisibility(View.VISIBLE);
                    SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.VERTICAL);

                }
                break;


            default:
                break;
        }
    }
}
