/*
 * Exposes a JavaScript bridge for a web page in a game dialog, letting the page show toasts, hide
 * the dialog's progress, close the dialog, finish the host activity or send JSON commands.
 * createAction parses a command's "action" key and optional "params" object, then compares the
 * action case-insensitively against Clickable.ClickType keys, testing each in turn until one
 * matches. Depending on the match, it starts an activity, opens a dialog, enters a room or begins
 * sharing. Sharing is a two-step flow: setShareInfo stores link, title, intro and image in fields
 * on the UI thread, then shows a share dialog. That dialog's buttons call back into onClick, which
 * sends those fields to WeChat or QQ. Many branches cast the Context to Activity or BaseActivity,
 * so the bridge only works fully when built with an activity.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeGameDialog;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.WalletActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.modules.protect.ProtectOpenView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomShowGift;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class LKJSGameObject implements View.OnClickListener {
    /**
     * Taken from the runtime class, so a subclass reports its own simple name; getJSClass shows
     * this value to the page's user.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Held as given; the casts to Activity and BaseActivity in createAction, the share flow and
     * finish() need it to be an activity.
     */
    protected Context mContxt;
    /**
     * close() checks this for null before use, but hideProgress() calls it directly.
     */
    protected AppChromeGameDialog appChromeGameDialog;

    public LKJSGameObject(Context mContxt, AppChromeGameDialog appChromeGameDialog) {
        this.mContxt = mContxt;
        this.appChromeGameDialog = appChromeGameDialog;
    }

    @JavascriptInterface
    public void getJSClass() {
        // Lets a page confirm which bridge class is bound by toasting its TAG.
        ToastUtils.getInstance().showToast(mContxt, TAG);
    }

    @JavascriptInterface
    public void createTip(String tip, int type) {
        // Any positive type gives a long toast and zero or negative a short one, e.g. type 1 →
        // LENGTH_LONG, type 0 → LENGTH_SHORT; show() is called on the returned value.
        ToastUtils.getInstance().showToast(mContxt, tip, type > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void createAction(String action) {
        // The whole dispatch sits in one try block. Bad JSON, a missing "action" key (a null
        // action_type throws on equalsIgnoreCase) or a failed number parse only prints a stack
        // trace, and nothing is opened.
        try {
            JSONObject jsonObject = JSON.parseObject(action);
            final String action_type = jsonObject.getString("action");
            jsonObject.getString("title");
            // May be null when the command has no "params" object; the branches that check it
            // return early or fall back to defaults.
            final JSONObject params = jsonObject.getJSONObject("params");

            // Only the first branch whose key matches runs, so the order of these comparisons
            // decides which handler wins for a given action.
            if (action_type.equalsIgnoreCase(Clickable.ClickType.WEB_CLOSE.getKey())){// 结束web界面
                finish();
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.MIN_PAY.getKey())) {// 弹最小充值框
                ((BaseActivity)mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 没有传标题时使用默认标题
                        String title = "金币不足";
                        // Keeps the default title when params is missing or its title is null or
                        // empty, since TextUtils.isEmpty treats both the same.
                        if (params != null){
                            if (!TextUtils.isEmpty(params.getString("title"))){
                                title = params.getString("title");
                            }
                        }
                        OnekeyRechargeView.getInstance().setTitle(title).show(mContxt, "");

                    }
                });
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_GIFT.getKey())) {// 关闭弹窗，再打开房间礼物
                // Closes this dialog before touching the room. The gift view is only opened if
                // every link of the controller chain exists, otherwise the command just closes the
                // dialog.
                close();
                if (RoomController.getInstance() != null &&
                        RoomController.getInstance().getBaseRoomHelper() != null &&
                        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() != null &&
                        RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() != null){
                    RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().resetGiftPickerView();
                    // The gift id is stored in the RoomShowGift singleton before toggleGiftView,
                    // so the freshly reset picker can read it.
                    RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
                    RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().toggleGiftView();
                }
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_INTEGRAL.getKey())) {// 跳转到钱包收益
                Intent intent = new Intent(mContxt, WalletActivity.class);
                intent.putExtra("EARNINGS_ITEM", 1);
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.AUTH_VIDEO.getKey())) {// 跳转视频认证
                mContxt.startActivity(new Intent(mContxt, AuthVideoListActivity.class));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_PAY.getKey())) {// 跳转充值
                mContxt.startActivity(new Intent(mContxt, RechargeActivity.class));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.WEB_PAY.getKey())) {// web支付
                // All three strings are required; if any is missing, the command returns without
                // opening a payment dialog.
                if (params == null || params.getString("pay_config") == null || params.getString("price") == null || params.getString("number") == null){
                    return;
                }
                // The same "params" JSON is parsed a second time into a User to read its typed pay
                // type list and pay config.
                User user = JSONUtil.fromJSON(jsonObject.getString("params"), User.class);
                // number and price go through Integer.parseInt, so text such as "6.5" throws and
                // is caught below, and no dialog appears.
                new PayDialog.Builder()
                        .payTypeList(user.getPay_type_list())
                        .act((BaseActivity) mContxt)
                        .number(Integer.parseInt(params.getString("number")))
                        .price(Integer.parseInt(params.getString("price")))
                        .category(params.getString("category"))
                        .goodsId(params.getString("goodsId"))
                        .payConfig(user.getPay_config())
                        .build()
                        .show();
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.MIN_PAY.getKey())) {
                // 弹最小充值框
                ((BaseActivity)mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 没有传标题时使用默认标题
                        String title = "金币不足";
                        if (params != null){
                            if (!TextUtils.isEmpty(params.getString("title"))){
                                title = params.getString("title");
                            }
                        }
                        OnekeyRechargeView.getInstance().setTitle(title).show(mContxt, "");

                    }
                });
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_SOFT_UPGRADE.getKey())) {
                // 打开APP升级
                PopLoading.getInstance().setText(mContxt.getString(R.string.check_tips)).show(mContxt);
                // The loading popup is shown first, and the activity is then handed to the manual
                // update check.
                CheckUpdateVersionHelper.checkUpdateManual((Activity) mContxt);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_KF.getKey())) {
                // 打开客服
                if (params == null || params.get("id") == null){
                    return;
                }

                // The id is passed on as a string to open a QQ conversation.
                OtherUtils.openQQ(mContxt, params.getString("id"));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_HOMEPAGE.getKey())) {
                // 打开个人中心
                if (params == null || params.get("id") == null){
                    return;
                }
                Intent intent = new Intent(mContxt, HomepageActivity.class);
                // Here "id" is read as an int, while the live-room branch reads the same key as a
                // long and turns it into a string.
                intent.putExtra("uid", params.getIntValue("id"));
                intent.putExtra("close", true);
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_LIVE.getKey())) {
                // 打开直播间
                if (params == null || params.get("id") == null){
                    return;
                }
                // The gift flag and id are set before entering the room, so the room can find them
                // once started; e.g. {"id":123,"gift_id":"7"} sets showGift true and gift id "7",
                // then enters room "123".
                if (params.get("gift_id") != null) {
                    RoomShowGift.getInstance().setShowGift(true);
                    RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
                }
                RoomController.getInstance().startVoiceRoom(mContxt, String.valueOf(params.getLong("id")));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_EXCHARGE.getKey())) {
                // 打开兑换界面
                mContxt.startActivity(new Intent(mContxt, ExchargeActivity.class));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_EDIT_PROFILE.getKey())) {
                // 打开修改资料
                if (params != null && params.containsKey("reload") && params.getBoolean("reload")){
                    Intent intent = new Intent(mContxt, EditUserInfoActivity.class);
                    ((BaseActivity)mContxt).startActivityForResult(intent, 1);
                } else {
                    mContxt.startActivity(new Intent(mContxt, EditUserInfoActivity.class));
                }
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_IDENTIFY_AUTH.getKey())){
                // 身份认证
                mContxt.startActivity(new Intent(mContxt, AuthNameActivity2.class));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_PHOTO_CREATE.getKey())){
                // 上传照片
                Intent intent = new Intent(mContxt, PhotoListActivity.class);
                // The photo list opens for the current user, whose id comes from
                // PreferenceManager.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_VIDEO_CREATE.getKey())){
                // 上传视频
                Intent intent = new Intent(mContxt, VideoListActivity.class);
                // Like the photo branch, the video list opens for the current user's id.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_DYNAMIC_CREATE.getKey())){
                // 写动态
                mContxt.startActivity(new Intent(mContxt, DynamicAddActivity.class));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU.getKey())){
                // 守护列表
                Intent intent = new Intent();
                intent.setClass(mContxt, ProtectChooseFriendActivity.class);
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_SHOUHU_OPEN.getKey())){
                // 打开守护
                if (params == null || params.get("to_uid") == null || params.get("level") == null
                        || params.get("number") == null || params.get("nickname") == null){
                    return;
                }
                ProtectOpenView.updateProtectForNet(mContxt, params.getString("to_uid"), params.getString("level"), params.getString("number"), params.getString("nickname"));
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_USER_SHARE.getKey())){
                // Validation and UI-thread work for sharing are handled inside setShareInfo.
                setShareInfo(params);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_APPRENTICE.getKey())) {
                //徒弟列表
                Intent intent = new Intent(mContxt, ApprenticeActivity.class);
                mContxt.startActivity(intent);
            } else if (action_type.equalsIgnoreCase(Clickable.ClickType.OPEN_VIP.getKey())){
                // 跳转VIP
                vipInfo();
            }

        } catch (Exception e) {
            // Failures are swallowed after logging, so the page gets no signal that a command
            // failed.
            e.printStackTrace();
        }

    }

    /**
     * All four keys must be present, otherwise nothing happens. The fields are filled on the UI
     * thread, then the share dialog is shown.
     */
    private void setShareInfo(final JSONObject params){
        try {
            if (params == null || params.get("link") == null || params.get("title") == null || params.get("intro") == null || params.get("image") == null){
                return;
            }
            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new QQLoginHelper is made for each share and kept in a field;
                        // sendInviteLink reads it back through getQqLoginHelper for the QQ
                        // targets.
                        qqLoginHelper = new QQLoginHelper((Activity) mContxt);
                        link = params.getString("link");
                        title = params.getString("title");
                        intro = params.getString("intro");
                        image = params.getString("image");
                        // Runs only after the four fields are set, because the later button click
                        // builds the ShareInfo from them.
                        showSharePopWindow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showSharePopWindow() {
        // Hides the room activity dialog first so it does not sit over the share dialog.
        RoomActivityDialog.getInstance().hide(mContxt);
        // The dialog is built lazily and reused while the field is non-null; sendInviteLink clears
        // the field, so the next share builds a fresh one.
        if(mShare_window == null) {
            View view = LayoutInflater.from(mContxt).inflate(R.layout.room_share_popwindow_layout, null);
            LinearLayout ll_share_wechat = (LinearLayout)view.findViewById(R.id.ll_share_wechat);
            LinearLayout ll_share_qq = (LinearLayout)view.findViewById(R.id.ll_share_qq);
            LinearLayout ll_share_qqzone = (LinearLayout)view.findViewById(R.id.ll_share_qqzone);
            LinearLayout ll_share_moments = (LinearLayout)view.findViewById(R.id.ll_share_moments);

            // Tapping the root view, outside the share buttons, dismisses the dialog.
            view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShare_window.dismiss();
                }
            });
            // All four buttons route to this object's onClick, which forwards only these ids to
            // sendInviteLink.
            ll_share_wechat.setOnClickListener(this);
            ll_share_qq.setOnClickListener(this);
            ll_share_qqzone.setOnClickListener(this);
            ll_share_moments.setOnClickListener(this);

            mShare_window = new Dialog(mContxt, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(view);
            mShare_window.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // A BitmapDrawable with a null bitmap draws nothing, so the window has no background
            // of its own.
            mShare_window.getWindow().setBackgroundDrawable(new BitmapDrawable(mContxt.getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);
        }
        // Showing a window for a finishing activity would fail, so the show is skipped in that
        // case.
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.show();
        }
    }
    /**
     * Dismisses the dialog and clears the field before sharing, so the next setShareInfo builds a
     * new dialog.
     */
    private void sendInviteLink(int id) {
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.dismiss();
        }
        mShare_window = null;
        // The app name comes from the com.lihang.R resources and is passed only to the QQ targets.
        String appName = mContxt.getResources().getString(com.lihang.R.string.app_name);
        switch (id) {
            case R.id.ll_share_wechat:
                // For each helper, the int argument tells its two targets apart: 0 for WeChat and
                // 1 for Moments here, and 0 for QQ and 1 for Qzone below. getShareInfo gets true
                // only for Moments.
                ShareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 0, getShareInfo(false));
                break;
            case R.id.ll_share_qq:
                ShareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 0, appName, getShareInfo(false));
                break;
            case R.id.ll_share_qqzone:
                ShareHelper.shareToQQ(getQqLoginHelper(), PreferenceManager.getInstance().getUserId(), 1, appName, getShareInfo(false));
                break;
            case R.id.ll_share_moments:
                ShareHelper.shareToWechat(mContxt, PreferenceManager.getInstance().getUserId(), 1, getShareInfo(true));
                break;
        }
    }
    @JavascriptInterface
    public void vipInfo() {
        // 打开VIP
        Intent intent = new Intent(mContxt, RechargeActivity.class);
        // Opens the recharge screen with pagerPosition 1; the OPEN_VIP command also lands here.
        intent.putExtra("pagerPosition", 1);
        mContxt.startActivity(intent);
    }

    /**
     * Filled by setShareInfo on the UI thread and read by getShareInfo when a share button is
     * tapped.
     */
    protected String link;
    protected String title;
    protected String intro;
    protected String image;

    public QQLoginHelper getQqLoginHelper() {
        // Null until the first setShareInfo has run on the UI thread.
        return qqLoginHelper;
    }

    protected QQLoginHelper qqLoginHelper;

    /**
     * Builds a new ShareInfo each call, wrapping a bean filled from the four stored share fields.
     */
    private ShareInfo getShareInfo(boolean isSenceTime){
        ShareInfo.ShareInfoBean shareInfoBean = new ShareInfo.ShareInfoBean();
        shareInfoBean.setTitle(title);
        shareInfoBean.setIntro(intro);
        shareInfoBean.setLink(link);
        shareInfoBean.setImage(image);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(shareInfoBean);
        return shareInfo;
    }

    /**
     * Null before the first share and again after each button send, which makes showSharePopWindow
     * rebuild it.
     */
    private Dialog mShare_window;

    @JavascriptInterface
    public void hideProgress() {
        // Forwards to the host dialog without a null check, unlike close().
        appChromeGameDialog.hideProgress();
    }

    @JavascriptInterface
    public void finish() {// 结束当前窗口
        // Does nothing unless the context is a BaseActivity; the WEB_CLOSE command also comes
        // here.
        if (mContxt instanceof BaseActivity)
            ((BaseActivity)mContxt).finish();
    }

    @JavascriptInterface
    public void close() {
        // Safe to call when no dialog was given, because it checks for null first.
        if (appChromeGameDialog != null)
            appChromeGameDialog.close();
    }

    @Override
    public void onClick(View view) {
        // Only the four share-button ids are forwarded; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.ll_share_wechat:
            case R.id.ll_share_qq:
            case R.id.ll_share_qqzone:
            case R.id.ll_share_moments:
                sendInviteLink(view.getId());
                break;
        }
    }
}
