/*
 * Gift panel view that hosts a gift-selection fragment, shows the user's coin balance, the intro
 * and end texts and an optional new-user banner, and sends a gift through the server. The owning
 * CommonGiftDialogFragment must be passed in with setDialogFragment before anything that closes
 * the panel or sends a gift, since both paths dereference it directly. sendStoreGift builds a
 * request, and on success fills a group-chat gift message from the reply, updates the combo button
 * and the coin count, then posts the message to EventBus and to two message event hubs. Coin
 * updates are ordered by a timestamp, so an older reply can't overwrite a newer balance.
 */
package com.pelvonor.chat.modules.giftpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.modules.happchat.im.GCMessageEvent;
import com.pelvonor.chat.modules.happchat.im.GCMessageSave;
import com.pelvonor.chat.modules.happchat.model.CoinLogData;
import com.pelvonor.chat.modules.happchat.model.GroupChatGiftMessage;
import com.pelvonor.chat.modules.happchat.utils.GiftMqttToGiftModel;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommonGiftPickerView extends LinearLayout implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private FrameLayout mFlGiftContainer;
    private TextView mTvGiftIntro;
    private TextView mTvGiftEnd;
    private SimpleDraweeView mIvNewUserGuide;
    private TextView mTvCoins;
    private Activity activity;
    private Context context;
    private Handler uiHandler;
    /**
     * Timestamp of the last balance applied by updateMycoins; it starts at 0, so any non-negative
     * first timestamp is accepted.
     */
    private long updated_at_coin;
    /**
     * Set only by setDialogFragment; hideGiftPickerView and the success path of sendStoreGift use
     * it with no null check.
     */
    private CommonGiftDialogFragment mDialogFragment;
    /**
     * Null until showGiftView has run.
     */
    private CommonGiftPickerFragment mGiftPickerFragment;


    public CommonGiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public CommonGiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonGiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CommonGiftPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors. scanForActivity may return null when the context has no
     * Activity behind it, which onClick checks before closing. The layout is inflated with this
     * view as parent, so its children exist as soon as construction ends.
     */
    private void init(Context context) {
        this.context = context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());
        View.inflate(context, R.layout.common_gift_picker_layout, this);
    }


    public void showGiftView(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;

        // Each call creates a new fragment, adds it to fl_gift_container and replaces the
        // reference getGiftPickerFragment returns; commitAllowingStateLoss lets the add run even
        // after the host has saved its state.
        mGiftPickerFragment = new CommonGiftPickerFragment();
        fragmentManager.beginTransaction().add(R.id.fl_gift_container, mGiftPickerFragment).commitAllowingStateLoss();
    }

    //获取礼物选择fragment
    public CommonGiftPickerFragment getGiftPickerFragment() {
        return mGiftPickerFragment;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFlGiftContainer = (FrameLayout) findViewById(R.id.fl_gift_container);

        mTvGiftIntro = (TextView) findViewById(R.id.gift_intro);
        mTvGiftEnd = (TextView) findViewById(R.id.gift_end);
        mIvNewUserGuide = findViewById(R.id.iv_newuser_giftbag_guide);
        mIvNewUserGuide.setOnClickListener(this);
        mTvCoins = (TextView) findViewById(R.id.textView_money);
        findViewById(R.id.linearlayout_recharge).setOnClickListener(this);

        // Taps that land on the root, outside the inner controls, close the panel through onClick.
        findViewById(R.id.giftLayoutRoot).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.giftLayoutRoot:
                //点击剩余地方，关闭礼物面板
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                hideGiftPickerView();
                break;
            // Both entries open the recharge screen tagged with the group-chat origin; the
            // new-user banner also sets is_gift_bag.
            case R.id.linearlayout_recharge:
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", CreateInType.GROUP_CHAT.getValue());
                context.startActivity(intent);
                break;
            case R.id.iv_newuser_giftbag_guide:
                intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", CreateInType.GROUP_CHAT.getValue());
                intent.putExtra("is_gift_bag", true);
                context.startActivity(intent);
                break;
        }
    }

    public void setDialogFragment(CommonGiftDialogFragment dialogFragment) {
        this.mDialogFragment = dialogFragment;
    }

    /**
     * Requires setDialogFragment first; otherwise this throws NullPointerException.
     */
    public void hideGiftPickerView() {
        mDialogFragment.dismiss();
    }

    public void setGiftIntro(String giftIntro) {
        // Null, empty or whitespace-only text hides the label with INVISIBLE, which keeps its
        // layout space so nearby views don't shift.
        if (giftIntro == null || giftIntro.trim().isEmpty()) {
            mTvGiftIntro.setVisibility(INVISIBLE);
        } else {
            mTvGiftIntro.setVisibility(VISIBLE);
            mTvGiftIntro.setText(giftIntro);
        }
    }

    public void setGiftEnd(String giftEnd) {
        // Same rule as setGiftIntro: blank text hides the label but keeps its space.
        if (giftEnd == null || giftEnd.trim().isEmpty()) {
            mTvGiftEnd.setVisibility(INVISIBLE);
        } else {
            mTvGiftEnd.setVisibility(VISIBLE);
            mTvGiftEnd.setText(giftEnd);
        }
    }

    /**
     * Shows the balance unconditionally, unlike updateMycoins, and leaves the stored timestamp
     * unchanged.
     */
    public void updateMyCoinsByShow(long coins) {
        mTvCoins.setText(OtherUtils.format3Num(coins));
    }

    /**
     * Applies a balance only if its timestamp is not older than the last applied one. Example:
     * after an update stamped 100, one stamped 95 is ignored, while one stamped 100 or 120 is
     * shown and becomes the new mark.
     */
    public void updateMycoins(long coins, long changeUpdatedAtCoin) {
        if (mTvCoins != null && changeUpdatedAtCoin >= updated_at_coin) {
            updated_at_coin=changeUpdatedAtCoin;
            mTvCoins.setText(OtherUtils.format3Num(coins));
        }
    }

    public void showNewUserGuide(String ifFirstStore, String firstImage) {
        // Any value other than "1" in any letter case, null included, hides the banner.
        if (!"1".equalsIgnoreCase(ifFirstStore)) {
            mIvNewUserGuide.setVisibility(View.INVISIBLE);
            return;
        }

        mIvNewUserGuide.setVisibility(View.VISIBLE);
        // Passing the old controller lets Fresco reuse it; auto-play starts animated images as
        // soon as they load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(firstImage)))
                .setAutoPlayAnimations(true)
                .setOldController(mIvNewUserGuide.getController())
                .build();
        mIvNewUserGuide.setController(controller);
    }

    public void sendStoreGift(String toUid, int quantity, String giftId, String mediaUrl,
                              boolean closeDialogFragmentOnSuccess, GiftPickerView.onGifSendSuccessListener giftSuccessListener) {
        // A gift id of "-1" sends nothing and gives no feedback.
        if ("-1".equals(giftId)) {
            return;
        }
        // Room id and created_in_id are fixed at 0, the origin is group chat, and quantity goes
        // into the number parameter.
        String str = "&gift_id=" + giftId + "&to_uid=" + toUid + "&roomid=0&number=" + quantity + "&created_in=" + CreateInType.GROUP_CHAT.getValue() + "&created_in_id=0";
        String url = ApiUtils.getApiGiftLogCreate(str);
        // The local message is built from fixed literal values before the request, marked Sending
        // with type 2, and filled in from the server reply on success.
        GroupChatGiftMessage groupChatMessage = new GroupChatGiftMessage(33333, "狂拽酷炫吊炸天", "https://cdn.pixabay.com/photo/2020/03/31/05/41/phone-4986359_960_720.jpg");
        groupChatMessage.setState(LKMessageStatus.Sending);
        groupChatMessage.setTypeInt(2);

        LkMessageUtil.sendLKMessage(getContext(), url, new LKCallBack<JSONObject>() {

            @Override
            public void onError(int status, String message) {
                // Status 4 shows the no-network text, status 6 shows the server's own message, and
                // any other status shows the generic server error.
                if (status == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                } else if (status == 6) {
                    ToastUtils.getInstance().showToast(context, message);
                } else {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.server_error_tips));
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The dialog is closed before the null check, so it closes even when a successful
                // reply has a null body.
                if (closeDialogFragmentOnSuccess) {
                    mDialogFragment.dismiss();
                }
                if (jsonObject == null) {
                    return;
                }
                // Must run before the getData() calls below, which read the fields this parses
                // from the reply.
                groupChatMessage.setSendMessageSuccess(jsonObject);

                // 更新连击按钮
                GiftEffectButton comboButton = mDialogFragment.getGiftEffectButton();
                // The combo count is pushed only while the combo button is visible.
                if (comboButton != null && comboButton.getVisibility() == View.VISIBLE) {
                    comboButton.updateCombo(groupChatMessage.getData().getGift_log().getCombo_number());
                }

                //更新金币
                CoinLogData coin_log = groupChatMessage.getData().getCoin_log();
                // Both fields are parsed as long; a non-numeric value throws NumberFormatException
                // and the remaining steps don't run.
                updateMycoins(Long.parseLong(coin_log.getHas_coins()), Long.parseLong(coin_log.getCreated_at()));

                // The same message object goes to EventBus subscribers, to the group-chat event
                // hub, and, wrapped by GCMessageSave, to the general chat event hub.
                EventBus.getDefault().post(groupChatMessage);
                //存数据库 发送事件
                GCMessageEvent.getInstance().onNewMessage(groupChatMessage);

                GCMessageSave groupChatMessageSave = new GCMessageSave(groupChatMessage);
                LKChatMessageEvent.getInstance().onNewMessage(groupChatMessageSave.getLKChatMessage());
                if (giftSuccessListener != null) {
                    // The listener gets a model converted from the raw reply JSON, with "0" as the
                    // first argument.
                    giftSuccessListener.onSendGift(GiftMqttToGiftModel.convert("0", jsonObject.toString()));
                }
            }
        });
    }


}
