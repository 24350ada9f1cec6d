/*
 * Exposes native app actions to JavaScript in a web view: the page calls the @JavascriptInterface
 * methods, and createAction parses a JSON string with action, title and params, then matches
 * action case-insensitively against ClickType keys to open activities, start a service, show
 * dialogs or change the hosting AppChromeActivity's toolbar. Work that touches views goes to the
 * UI thread, either through runOnUiThread or through MyHandler, which turns messages into a prize
 * notice or a hide of the MyWebView singleton. Sharing is stateful: setShareInfo stores link,
 * title, intro and image in fields, showSharePopWindow shows a dialog whose buttons call onClick,
 * and sendInviteLink reads those fields back through getShareInfo. Many branches cast the stored
 * Context to Activity, BaseActivity or AppChromeActivity.
 */
package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.QrCodeSaveService;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.LuckyBagPurchaseDialog;
import com.pelvonor.chat.customview.webview.widget.PrizeNotice;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.avchat.Clickable.ClickType;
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
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class LKJSObject implements View.OnClickListener {
    /**
     * Holds the runtime simple class name, so a subclass reports its own name; getJSClass shows
     * this value as a toast.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Message code that MyHandler turns into a PrizeNotice; code 0 is the other case it handles.
     */
    private static final int MESSAGE_WHAT_CREATE_PRIZE_NOTICE = 100;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * handleMessage runs on that thread, not on the thread that calls the bridge.
     */
    private MyHandler handler = new MyHandler();
    protected Context mContxt;
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_WHAT_CREATE_PRIZE_NOTICE:
                    // msg.obj is the raw JSON string from createPrizeNotice, passed on unparsed.
                    PrizeNotice notice = new PrizeNotice(mContxt);
                    notice.setAwardInfo((String)msg.obj);
                    break;
                case 0:
                    // Code 0 is sent by close().
                    MyWebView.getInstance().hide(mContxt);
                    break;
            }
        }
    }
    public LKJSObject(Context context) {
        this.mContxt = context;
    }

    @JavascriptInterface
    public void getJSClass() {
        ToastUtils.getInstance().showToast(mContxt, TAG);
    }

    @JavascriptInterface
    public void createTip(String text, int type) {
        // Any type above zero gives a long toast, and zero or a negative number gives a short one;
        // for example type 1 maps to LENGTH_LONG and type 0 to LENGTH_SHORT.
        ToastUtils.getInstance().showToast(mContxt, text, (type > 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void createAction(String content) {
        try {
            // A parse failure, or a missing action that makes action.equalsIgnoreCase throw, lands
            // in the outer catch and is only printed; the page gets no result back.
            JSONObject json = JSON.parseObject(content);
            String action = json.getString("action");
            String title = json.getString("title");
            // params may be absent, so each branch that needs a key checks for null before reading
            // it.
            final JSONObject params = json.getJSONObject("params");
            if (action.equalsIgnoreCase(ClickType.OPEN_URL.getKey())) {
                if (params == null || params.get("link") == null)
                    return;
                MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).show(mContxt);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_PAY.getKey())) {
                Intent intent = new Intent(mContxt, RechargeActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.WEB_PAY.getKey())) {
                // Only pay_config, price and number are required; category and goodsId are passed
                // through even when they are null.
                if (params == null || params.getString("pay_config") == null || params.getString("price") == null
                        || params.getString("number") == null) return;

                // The raw params text is mapped a second time onto User to get the pay type list
                // and pay config. number and price go through Integer.parseInt, so text such as
                // "9.9" throws, reaches the outer catch, and no dialog is shown.
                User user = JSONUtil.fromJSON(json.getString("params"), User.class);
                PayDialog.Builder builder = new PayDialog.Builder();
                PayDialog payDialog = builder.payTypeList(user.getPay_type_list()).act((BaseActivity) mContxt)
                        .number(Integer.parseInt(params.getString("number")))
                        .price(Integer.parseInt(params.getString("price")))
                        .category(params.getString("category"))
                        .goodsId(params.getString("goodsId"))
                        .payConfig(user.getPay_config())
                        .build();
                payDialog.show();
            } else if (action.equalsIgnoreCase(ClickType.MIN_PAY.getKey())) {
                ((BaseActivity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs inside runOnUiThread because interface calls arrive off the UI
                        // thread; the fixed fallback title is used when params is null or its
                        // title is empty.
                        String title = (params != null && !TextUtils.isEmpty(params.getString("title"))) ? params.getString("title") : "金币不足";
                        OnekeyRechargeView.getInstance().setTitle(title).show(mContxt, "");
                    }
                });

            } else if (action.equalsIgnoreCase(ClickType.OPEN_SOFT_UPGRADE.getKey())) {
                // The loading popup is shown before the manual update check begins; both calls
                // need the context to be an Activity.
                PopLoading.getInstance().setText(mContxt.getString(R.string.check_tips)).show(mContxt);
                CheckUpdateVersionHelper.checkUpdateManual((Activity) mContxt);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_KF.getKey())) {
                if (params == null || params.get("id") == null)
                    return;
                OtherUtils.openQQ(mContxt, params.getString("id"));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_HOMEPAGE.getKey())) {
                if (params == null || params.get("id") == null)
                    return;
                Intent intent = new Intent(mContxt, HomepageActivity.class);
                // The id is read as an int into the "uid" extra, and "close" is set to true.
                intent.putExtra("uid", params.getIntValue("id"));
                intent.putExtra("close", true);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_LIVE.getKey())) {
                if (params == null || params.get("id") == null)
                    return;

                // gift_id is optional; when present it is stored in the RoomShowGift singleton
                // before startVoiceRoom is called.
                if (params.get("gift_id") != null) {
                    RoomShowGift.getInstance().setShowGift(true);
                    RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
                }

                // The id is read as a long and passed as its decimal string, so 1234 becomes
                // "1234".
                RoomController.getInstance().startVoiceRoom(mContxt, String.valueOf(params.getLong("id")));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_EXCHARGE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, ExchargeActivity.class));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_EDIT_PROFILE.getKey())) {
                // With reload true the editor is started for a result with request code 1, so the
                // host BaseActivity's result handling sees it come back; otherwise it is started
                // plainly.
                if (params != null && params.containsKey("reload") && params.getBoolean("reload")) {
                    Intent intent2 = new Intent(mContxt, EditUserInfoActivity.class);
                    ((BaseActivity) mContxt).startActivityForResult(intent2, 1);
                } else
                    mContxt.startActivity(new Intent(mContxt, EditUserInfoActivity.class));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_IDENTIFY_AUTH.getKey())) {
                mContxt.startActivity(new Intent(mContxt, AuthNameActivity2.class));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_PHOTO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, PhotoListActivity.class);
                // Passes the current user's id from preferences, so the list opens for that user.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_VIDEO_CREATE.getKey())) {
                Intent intent = new Intent(mContxt, VideoListActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_DYNAMIC_CREATE.getKey())) {
                mContxt.startActivity(new Intent(mContxt, DynamicAddActivity.class));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_SHOUHU.getKey())) {
                Intent intent = new Intent();
                intent.setClass(mContxt, ProtectChooseFriendActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_SHOUHU_OPEN.getKey())) {
                if (params == null || params.get("to_uid") == null
                        || params.get("level") == null
                        || params.get("number") == null
                        || params.get("nickname") == null) return;

                // All four required values are passed on as strings.
                ProtectOpenView.updateProtectForNet(mContxt, params.getString("to_uid"), params.getString("level"),
                        params.getString("number"), params.getString("nickname"));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_USER_SHARE.getKey())) {
                // The null and key checks for params are done inside setShareInfo.
                setShareInfo(params);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_AUTHENTICATE.getKey())) {
                if (params != null && params.containsKey("reload") && params.getBoolean("reload")) {
                    Intent intent = new Intent(mContxt, AuthListActivity.class);
                    ((BaseActivity) mContxt).startActivityForResult(intent, 1);
                } else
                    mContxt.startActivity(new Intent(mContxt, AuthListActivity.class));
            } else if (action.equalsIgnoreCase(ClickType.WEB_REFRESH.getKey())) {
                // Uses the public bridge methods, which do nothing unless the context has the
                // matching type.
                refresh();
            } else if (action.equalsIgnoreCase(ClickType.WEB_CLOSE.getKey())) {
                finish();
            } else if (action.equalsIgnoreCase(ClickType.OPEN_USER_INVITE.getKey())) {
                inviteFriend();
            } else if (action.equalsIgnoreCase(ClickType.OPEN_APPRENTICE.getKey())) {
                Intent intent = new Intent(mContxt, ApprenticeActivity.class);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_VIP.getKey())) {
                vipInfo();
            } else if (action.equalsIgnoreCase(ClickType.SAVE_QRCODE.getKey())) {
                // Hands the content string to QrCodeSaveService; nothing is started without it.
                if (params == null || params.get("content") == null) return;
                Intent intent = new Intent(mContxt, QrCodeSaveService.class);
                intent.putExtra("content", params.getString("content"));
                mContxt.startService(intent);

            } else if (action.equalsIgnoreCase(ClickType.SET_TITLE.getKey())) {
                // SET_TITLE and SET_RIGHT_TEXT take the top-level title, not a value from params.
                setWebTitle(title);
            } else if (action.equalsIgnoreCase(ClickType.SET_RIGHT_TEXT.getKey())) {
                setWebRightText(title);
                // execute_func and color are each optional and applied only when present.
                if (params != null && params.get("execute_func") != null) setWebRightFunc(params.getString("execute_func"));
                if (params != null && params.get("color") != null) setWebRightColor(params.getString("color"));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_TAOBAO_GOODS_DETAIL.getKey())) {
                if (params == null || params.get("link") == null) return;
                openGoodsDetail(params.getString("link"));
            } else if (action.equalsIgnoreCase(ClickType.AUTH_VIDEO.getKey())) {
                mContxt.startActivity(new Intent(mContxt, AuthVideoListActivity.class));
            } else if (action.equalsIgnoreCase(ClickType.OPEN_INTEGRAL.getKey())) {
                Intent intent = new Intent(mContxt, WalletActivity.class);
                intent.putExtra("EARNINGS_ITEM", 1);
                mContxt.startActivity(intent);
            } else if (action.equalsIgnoreCase(ClickType.OPEN_GIFT.getKey())) {
                // Hides the room activity dialog, then walks the chain of getters and returns if
                // any of them is null.
                RoomActivityDialog.getInstance().hide(mContxt);

                if (RoomController.getInstance() == null || RoomController.getInstance().getBaseRoomHelper() == null || RoomController.getInstance().getBaseRoomHelper().getARoomPresenter() == null || RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper() == null)
                    return;
                RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().resetGiftPickerView();
                // The picker is reset, then the gift id is stored, then the gift view is toggled,
                // in that order.
                RoomShowGift.getInstance().setGiftId(params.getString("gift_id"));
                RoomController.getInstance().getBaseRoomHelper().getARoomPresenter().getWidgetsHelper().toggleGiftView();

            } else if (action.equalsIgnoreCase(ClickType.WEB_LUCKY_BAG_BUY_BEAN.getKey())) {
                try {
                    // Acts only when hosted in an AppChromeActivity, and shows the dialog only
                    // when execute_func is present; otherwise the call does nothing.
                    if (mContxt instanceof AppChromeActivity) {
                        ((AppChromeActivity) mContxt).runOnUiThread(() -> {
                            if (params == null)
                                return;

                            if (params.get("execute_func") != null) {
                                String execute_func = params.getString("execute_func");
                                String title1 = params.getString("title");
                                LuckyBagPurchaseDialog dialog = new LuckyBagPurchaseDialog(mContxt);
                                dialog.show(title1);
                                // After a successful purchase, execute_func is loaded into the web
                                // view of whichever activity is on top at that moment, cast to
                                // AppChromeActivity.
                                dialog.setOnBuySucListener(() -> {
                                    ((AppChromeActivity) MyApplication.getInstance().getTopAct())
                                            .getWebView().loadUrl(execute_func);
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOutUrl(String outUrl) {
        // The URL is wrapped in an ACTION_VIEW intent, and the system chooses the app that handles
        // it, for example a browser for an http link.
        Intent globleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(outUrl));
        mContxt.startActivity(globleIntent);
    }

    @JavascriptInterface
    public void quickPlay() {
    }


    @JavascriptInterface
    public void createPrizeNotice(String json) {
        // The string is posted to the handler so that PrizeNotice is built on the handler's thread
        // instead of the bridge thread.
        Message msg = Message.obtain();
        msg.what = MESSAGE_WHAT_CREATE_PRIZE_NOTICE;
        msg.obj = json;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void close() {
        // An empty message with code 0 makes MyHandler hide the MyWebView singleton.
        handler.sendEmptyMessage(0);
    }

	@JavascriptInterface
	public void uploadAvatar() {
		// Does the same as the reload path of OPEN_EDIT_PROFILE, using request code 1.
		Intent intent = new Intent(mContxt, EditUserInfoActivity.class);
		((BaseActivity) mContxt).startActivityForResult(intent, 1);
	}

	@JavascriptInterface
	public void authenticate() {
		Intent intent = new Intent(mContxt, AuthListActivity.class);
		((BaseActivity) mContxt).startActivityForResult(intent, 1);
	}

	@JavascriptInterface
	public void vipInfo() {
		Intent intent = new Intent(mContxt, RechargeActivity.class);
		// Also reached through the OPEN_VIP action; the extra pagerPosition is set to 1.
		intent.putExtra("pagerPosition", 1);
		mContxt.startActivity(intent);
	}

	@JavascriptInterface
	public void inviteFriend() {
		Intent intent = new Intent(mContxt, InviteFriendActivity.class);
		mContxt.startActivity(intent);
	}

    @JavascriptInterface
    public void finish() {
        // Finishes only a BaseActivity host; any other context makes this a no-op.
        if (mContxt instanceof BaseActivity) {
            ((BaseActivity) mContxt).finish();
        }
    }

    @JavascriptInterface
    public void refresh() {
        if (mContxt instanceof AppChromeActivity) {
            ((AppChromeActivity) mContxt).refresh();
        }
    }

    /**
     * This helper and the three below forward to the AppChromeActivity toolbar, and do nothing for
     * any other host.
     */
    private void setWebTitle(String title) {
        if (mContxt instanceof AppChromeActivity) {
            ((AppChromeActivity) mContxt).setBarTitle(title);
        }
    }

    private void setWebRightText(String text) {
        if (mContxt instanceof AppChromeActivity) {
            ((AppChromeActivity) mContxt).setBarRightText(text);
        }
    }

    private void setWebRightFunc(String text) {
        if (mContxt instanceof AppChromeActivity) {
            ((AppChromeActivity) mContxt).setExecuteFunc(text);
        }
    }

    private void setWebRightColor(String text) {
        if (mContxt instanceof AppChromeActivity) {
            ((AppChromeActivity) mContxt).setBarRightTextColor(text);
        }
    }

    private void openGoodsDetail(String link) {
        // When the package is installed, the link goes to an explicit activity inside it;
        // otherwise it opens in AppChromeActivity with a fixed title.
        if (isInstallTaobao()) {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            Uri content_url = Uri.parse(link);
            intent.setData(content_url);
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            mContxt.startActivity(intent);
        } else {
            AppChromeActivity.showWebView(mContxt, "详情", link);
        }
    }

    private boolean isInstallTaobao() {
        //判断淘宝是否安装
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; the catch
            // leaves packageInfo null, so the method returns false.
            packageInfo = mContxt.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the four share button ids are handled, and each passes its id to sendInviteLink;
        // any other view is ignored.
        switch (v.getId()) {
            case R.id.ll_share_wechat:
            case R.id.ll_share_qq:
            case R.id.ll_share_qqzone:
            case R.id.ll_share_moments:
                sendInviteLink(v.getId());
                break;
            default:
                break;
        }
    }


    /**
     * Built lazily by showSharePopWindow and reused while non-null; sendInviteLink clears it after
     * each share, so the next showing inflates a fresh dialog.
     */
    private Dialog mShare_window;
    private void sendInviteLink(int v_id) {
        // The dialog is dismissed only while the activity is not finishing, but the reference is
        // cleared either way.
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.dismiss();
        }
        mShare_window = null;
        // The app name comes from the library's resources and is passed only to the shareToQQ
        // calls.
        String appName = mContxt.getResources().getString(com.lihang.R.string.app_name);
        switch (v_id) {
            case R.id.ll_share_wechat:
                // The int after the user id picks the variant within a helper: 0 is used for
                // ll_share_wechat and ll_share_qq, and 1 for ll_share_moments and ll_share_qqzone.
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

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    /**
     * Created in setShareInfo, so getQqLoginHelper returns null until a share has been set up.
     */
    protected QQLoginHelper qqLoginHelper;
    /**
     * Written by setShareInfo and read by getShareInfo when a share button is tapped.
     */
    protected String image, link, title, intro;

    private void setShareInfo(final JSONObject params) {
        try {
            // All four keys are required; if any is missing the method returns without showing
            // anything.
            if (params == null || params.get("link") == null
                    || params.get("title") == null
                    || params.get("intro") == null
                    || params.get("image") == null) return;
            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new helper is created on the UI thread each time, and all fields are
                        // assigned before the dialog is shown.
                        qqLoginHelper = new QQLoginHelper((Activity) mContxt);
                        link = params.getString("link");
                        title = params.getString("title");
                        intro = params.getString("intro");
                        image = params.getString("image");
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
        // The room activity dialog is hidden first so the share dialog is the one in view.
        RoomActivityDialog.getInstance().hide(mContxt);
        if (mShare_window == null) {
            View contentView = LayoutInflater.from(mContxt).inflate(
                    R.layout.room_share_popwindow_layout, null);
            LinearLayout ll_share_wechat = (LinearLayout) contentView
                    .findViewById(R.id.ll_share_wechat);
            LinearLayout ll_share_qq = (LinearLayout) contentView
                    .findViewById(R.id.ll_share_qq);
            LinearLayout ll_share_qqzone = (LinearLayout) contentView
                    .findViewById(R.id.ll_share_qqzone);
            LinearLayout ll_share_moments = (LinearLayout) contentView
                    .findViewById(R.id.ll_share_moments);

            // Tapping the root area of the layout dismisses the dialog.
            contentView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShare_window.dismiss();
                }
            });
            // The four buttons use this object's onClick, which routes them to sendInviteLink.
            ll_share_wechat.setOnClickListener(this);
            ll_share_qq.setOnClickListener(this);
            ll_share_qqzone.setOnClickListener(this);
            ll_share_moments.setOnClickListener(this);

            mShare_window = new Dialog(mContxt, R.style.Dialog_Fullscreen);
            mShare_window.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShare_window.setContentView(contentView);
            mShare_window.getWindow().setWindowAnimations(
                    R.style.AppBaseTheme);
            // A BitmapDrawable with a null bitmap draws nothing, so the window has no background
            // of its own.
            mShare_window.getWindow().setBackgroundDrawable(
                    new BitmapDrawable(mContxt.getResources(), (Bitmap) null));
            mShare_window.setCanceledOnTouchOutside(true);

        }
        // Showing is skipped while the activity is finishing.
        if (!((Activity) mContxt).isFinishing()) {
            mShare_window.show();
        }
    }

    /**
     * Builds a new ShareInfo from the four stored fields; every share target receives the same
     * content.
     */
    private ShareInfo getShareInfo(boolean isShareTwo) {
        ShareInfo.ShareInfoBean infoBean = new ShareInfo.ShareInfoBean();
        infoBean.setTitle(title);
        infoBean.setIntro(intro);
        infoBean.setLink(link);
        infoBean.setImage(image);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShare_info(infoBean);

        return shareInfo;
    }

    private void saveQrcode(String link) {
    }

}
