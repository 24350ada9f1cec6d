package com.pelvonor.chat.modules.room.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.chrome.AppChromeGameDialog;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.customview.dialog.LuckyBagDialog;
import com.pelvonor.chat.customview.webview.RoomActivityDialog;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherRewardDialog;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.protect.WardDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.turntable.TurntableDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomActivityAdapter extends PagerAdapter {

    private List<RoomIcon> iconList = new ArrayList<>();

    @Override
    public int getCount() {
        // With two or more icons the count is Integer.MAX_VALUE, so the pager can scroll nearly
        // without end. With 0 or 1 icon the real size is used, so the pager does not loop. A count
        // of 0 means no page is created, and so the modulo in instantiateItem never divides by
        // zero.
        return iconList.size() > 1 ? Integer.MAX_VALUE : iconList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Copies the given icons into the adapter's own list and then refreshes the pages.
     */
    public void refreshData(List<RoomIcon> iconList) {
        this.iconList.clear();
        this.iconList.addAll(iconList);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Maps the virtual page onto a real icon. For example, with 3 icons, pages 7 and 10 both
        // map to 7 % 3 = 1 and 10 % 3 = 1, which is the second icon.
        final int finalPosition = position % iconList.size();
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.room_activity_item, container, false);
        SimpleDraweeView image = view.findViewById(R.id.sdv_activity);
        image.setImageURI(OtherUtils.getFileUrl(iconList.get(finalPosition).getIcon()));

        image.setOnClickListener(v -> imageBtn(iconList.get(finalPosition)));
        // The image is detached from the inflated room_activity_item layout so it can be added to
        // the pager on its own. A view can have only one parent.
        if (image.getParent() instanceof ViewGroup) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        container.addView(image);
        // The image view itself is the page key, so isViewFromObject's identity check and
        // destroyItem's removeView both work on this same view.
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void imageBtn(RoomIcon roomIcon) {
        // The current top activity must be an AppCompatActivity for this cast, because the dialogs
        // below need its support FragmentManager. When there is no top activity, the tap is
        // ignored.
        AppCompatActivity activity = (AppCompatActivity) MyApplication.getInstance().getTopAct();
        if (activity == null) {
            return;
        }
        if (roomIcon.getCustom() != null) {
            // A custom block with a null or empty action does nothing, and an action matching none
            // of the cases below also does nothing. Matching ignores case.
            if (roomIcon.getCustom().getAction() == null || roomIcon.getCustom().getAction().isEmpty()) {
                return;
            }

            if ("rank/diamond".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//钻石排行榜
                Intent intent = new Intent(activity, DiamondRankActivity.class);
                activity.startActivity(intent);
            } else if ("rank/invite-winner".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//老师
                RoomTeacherRewardDialog dialog = new RoomTeacherRewardDialog(activity);
                dialog.show();
            } else if ("ward/index".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//守护台
                // The guard dialog opens only when room state is available. It gets the room id,
                // nickname and avatar.
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null) {
                    WardDialogFragment dialog = new WardDialogFragment(activity);
                    dialog.show(String.valueOf(roomStateInfo.getId()),getRoomStateInfo().getNickname(),getRoomStateInfo().getAvatar(), "");
                }
            } else if ("game/wheel".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//幸运转盘
                TurntableDialog turntableDialog = new TurntableDialog(activity);
                // The turntable is opened for the current room id, with CreateInType.ROOM marking
                // where it was entered from.
                turntableDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), CreateInType.ROOM.getValue());
            } else if ("game/lucky-bag".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//幸运福袋
                LuckyBagDialog luckyBagDialog = new LuckyBagDialog();
                // The icon's URL is used here as the lucky bag rule page.
                luckyBagDialog.setRuleUrl(roomIcon.getUrl());
                luckyBagDialog.show(activity.getSupportFragmentManager(), "luckybag");
            } else if ("game/blind-box".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//幸运盲盒
                BlindBoxDialog blindBoxDialog = new BlindBoxDialog();
                blindBoxDialog.show(activity.getSupportFragmentManager(),"blindbox");
            } else if ("web/game".equalsIgnoreCase(roomIcon.getCustom().getAction())) {//网页游戏
                AppChromeGameDialog dialog = AppChromeGameDialog.newInstance(roomIcon.getUrl());
                dialog.show(activity.getSupportFragmentManager(),"webGame");
            }

        } else {
            // Icons without custom data are matched by exact title. One title opens the turntable,
            // another opens the web game dialog with the icon's URL, and any other title loads its
            // URL in the shared RoomActivityDialog.
            if ("幸运转盘".equals(roomIcon.getTitle())) {
                TurntableDialog turntableDialog = new TurntableDialog(activity);
                turntableDialog.show(RoomController.getInstance().getRoomManager().getRoomId(), CreateInType.ROOM.getValue());
            }else if ("星座夺宝".equals(roomIcon.getTitle())){
                AppChromeGameDialog dialog = AppChromeGameDialog.newInstance(roomIcon.getUrl());
                dialog.show(activity.getSupportFragmentManager(),"constellation");
            }else {
                String url = roomIcon.getUrl();
                RoomActivityDialog.getInstance().setUrl(url).show(activity);
            }
        }
    }

    /**
     * Can return null when the room manager holds no state. The ward branch checks for this.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }
}
