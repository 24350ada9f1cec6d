/*
 * Builds image-carousel banners for ad lists and turns a tapped ad into a screen launch or action,
 * based on the ad's action string. getBanner wires each page click to setClick, passing the ad at
 * the same index as the tapped page, so imgList and adList must line up by position. The rank
 * configuration list is a static field shared with every caller. setRankList fills it, and the
 * "rank" action sends it to the ranking screen. The helper instance itself holds no state, so
 * getInstance only gives access to the instance methods.
 */
package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.BlindBoxDialog;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.TaskActivity;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.modules.moment.MomentsActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.activities.RoomTaskActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class ADHelper {
    /**
     * Static and shared by all callers. setRankList refills this same object in place, so a
     * reference taken from getStrRankList sees later updates.
     */
    private static ArrayList<String> strRankList = new ArrayList<>();

    private static ADHelper _instance;

    /**
     * Creates the instance on the first call, without any locking.
     */
    public static ADHelper getInstance() {
        if (_instance == null)
            _instance = new ADHelper();
        return _instance;
    }


    /**
     * Clears the list and then copies into it, keeping the same list object. A null strList throws
     * at addAll after the clear has already emptied the list.
     */
    public void setRankList(ArrayList<String> strList) {
        if (strRankList == null)
            strRankList = new ArrayList<>();
        strRankList.clear();
        strRankList.addAll(strList);
    }

    public static ArrayList<String> getStrRankList() {
        return strRankList;
    }

    /**
     * Makes a full-width, wrap-height banner with RecyclerView layout params so it can sit as a
     * list row. It is returned even when the overload returns null because an argument was null.
     */
    public ConvenientBanner getBanner(Context context, ArrayList<Ad_list.AdListBean> adList, ArrayList<String> imgList) {
        ConvenientBanner bnHead = new ConvenientBanner(context);
        bnHead.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        getBanner(bnHead, context, adList, imgList);
        return bnHead;
    }

    /**
     * If any argument is null, returns null and leaves the banner untouched. Otherwise it
     * configures the banner and returns the same object.
     */
    public ConvenientBanner getBanner(ConvenientBanner bnHead, Context context, ArrayList<Ad_list.AdListBean> adList, ArrayList<String> imgList) {
        if (bnHead == null || context == null || adList == null || imgList == null)
            return null;
        CBViewHolderCreator holderCreator = new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        };
        // position is the index of the tapped page in imgList and is used to index adList. For
        // example, tapping the third page runs the custom action of adList.get(2).
        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setClick(context, adList.get(position).getCustom());
            }
        };

        // 初始化广告
        bnHead.setPages(holderCreator, imgList)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(onItemClickListener);
        return bnHead;
    }


    /**
     * Most actions are matched case-insensitively, but "user/task", "user/invite" and
     * "room/start-live" use TextUtils.equals, which is case-sensitive. An action that matches no
     * branch does nothing. A null action returns before any branch runs.
     */
    public static void setClick(Context context, Ad_list.AdListBean.CustomBean itemBean) {
        String type = itemBean.getAction();
        final Ad_list.AdListBean.CustomBean.ParamsBean paramsBean = itemBean.getParams();
        if (type == null)
            return;

        if (type.equalsIgnoreCase("url")) {
            // Only the link is required. The title is passed through and may be null.
            if (paramsBean == null || paramsBean.getLink() == null)
                return;
            AppChromeActivity.showWebView(context, paramsBean.getTitle(), paramsBean.getLink());

        } else if (type.equalsIgnoreCase("pay")) {
            Intent intent = new Intent(context, RechargeActivity.class);
            // Tags the recharge screen with the entry-source value through the "from" extra.
            intent.putExtra("from", CreateInType.VIDEO_LIST_ACTIVITY.getValue());
            context.startActivity(intent);

        } else if (type.equalsIgnoreCase("update")) {
            // Shows the loading popup before the manual update check. The cast means context must
            // be an Activity here.
            PopLoading.getInstance().setText(context.getString(R.string.check_tips)).show(context);
            CheckUpdateVersionHelper.checkUpdateManual((Activity) context);

        } else if (type.equalsIgnoreCase("kf")) {
            OtherUtils.openQQ(context, UserHelper.getInstance().getUser().getStaff_uid());

        } else if (type.equalsIgnoreCase("user/homepage")) {
            if (paramsBean == null || paramsBean.getId() == null)
                return;
            Intent intent = new Intent(context, HomepageActivity.class);
            // The string id is parsed to an int for the "uid" extra, so a non-numeric id throws
            // NumberFormatException.
            intent.putExtra("uid", Integer.valueOf(paramsBean.getId()));
            context.startActivity(intent);

        } else if (type.equalsIgnoreCase("live/room")) {
            if (paramsBean == null || paramsBean.getId() == null)
                return;
            // scanForActivity resolves the context to its activity, and the room id is passed on
            // as a string.
            RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), paramsBean.getId());

        } else if (type.equalsIgnoreCase("withdraw")) {
            context.startActivity(new Intent(context, ExchargeActivity.class));

        } else if (type.equalsIgnoreCase("user/profile/edit")) {
            context.startActivity(new Intent(context, EditInformationActivity.class));

        } else if (type.equalsIgnoreCase("user/auth/card")) {
            context.startActivity(new Intent(context, AuthNameActivity2.class));

        } else if (type.equalsIgnoreCase("limo")) {
            Intent intent = new Intent(context, StoreActivity.class);
            intent.putExtra("type", "my");
            context.startActivity(intent);

        } else if (type.equalsIgnoreCase("tips")) {
            new PKHelpDialog(context).show(paramsBean.getTitle(), paramsBean.getLink());

        } else if (type.equalsIgnoreCase("length_task")) {
            context.startActivity(new Intent(context, RoomTaskActivity.class).putExtra("index", 1));//连麦任务

        } else if (TextUtils.equals(type, "user/task")) {
            context.startActivity(new Intent(context, TaskActivity.class));//任务中心

        } else if (TextUtils.equals(type, "user/invite")) {
            context.startActivity(new Intent(context, ApprenticeActivity.class));//邀请有礼

        } else if (TextUtils.equals(type, "room/start-live")) {
            RoomController.getInstance().startLiveRoom(context);//创建直播间

        } else if (type.equalsIgnoreCase("rank")) {
            Intent intent = new Intent(context, RankActivity.class);
            // Passes the shared rank list, which stays empty until setRankList has been called.
            intent.putStringArrayListExtra("rank_config", getStrRankList());
            context.startActivity(intent);//排行榜

        } else if (type.equalsIgnoreCase("game/blind-box")) {
            // The context must be an AppCompatActivity to reach its fragment manager. The dialog
            // is added under the tag "blindbox".
            new BlindBoxDialog().show(((AppCompatActivity) context).getSupportFragmentManager(), "blindbox");

        } else if (type.equalsIgnoreCase("material")) {
            context.startActivity(new Intent(context, MomentsActivity.class));//美照空间
        }
    }
}
