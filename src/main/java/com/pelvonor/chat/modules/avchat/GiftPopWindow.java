/*
 * Shows a bottom gift panel for sending a gift to one user, plus a short success popup after a
 * send. show(User) builds the panel the first time it is needed: it inflates the views, sets up a
 * horizontal count list and creates a ChatGiftView over the pager. After that, every call reloads
 * the coin balance and first-pay banner from the server and displays the panel. The present button
 * checks the count and the chosen gift, posts a gift-log request through LkMessageUtil, and on
 * success updates the coins and publishes the gift message. It then plays a full-screen effect
 * fragment or shows the success popup. dismiss() drops the panel, so the next show inflates a
 * fresh one.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.session.gift.AvchatGiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.ChatGiftView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPopWindow implements View.OnClickListener {

    private Activity context;
    /**
     * popupWindow stays null until show(User) builds it, and dismiss() sets it back to null;
     * msgPop is built once and kept across dismisses.
     */
    private PopupWindow popupWindow, msgPop;
    private TextView tv_gift_pop_coins;
    private ViewPager vp_gift_pop;
    private User user;
    private View view;
    private ChatGiftView mChatGiftView;
    /**
     * Created with the constructing thread's looper, so dismissRun runs on that thread.
     */
    private Handler mHandler = new Handler();
    private TextView tv_title, gift_info_name, gift_info_coins;
    private ImageView gift_info_image;
    private TextView mTextViewIntro;
    private SimpleDraweeView mIvNewUserGuide;
    private View mGiftNumLayout;
    private LinearLayout pageNumberLayout;
    private TextView mNumberText;
    /**
     * Sent in the gift URL as hidden=1 when true and hidden=0 otherwise.
     */
    private boolean checkBox = false;

    //礼物数字合集
    private List<Integer> mGiftNumberList = new ArrayList<>();
    /**
     * Built over mGiftNumberList in show(User); setGiftViewReset later hands it a new list, and
     * sendGift reads the chosen count from it.
     */
    private AvchatGiftNumberAdapter mChatGiftNumberAdapter;

    public GiftPopWindow(Activity context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The user must be set before any send, because sendGift reads its uid, nickname and avatar.
     * The build block runs only while popupWindow is null, but initData runs on every call, so the
     * balance is refetched each time the panel opens.
     */
    public void show(User user) {
        this.user = user;
        if (popupWindow == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_popwindow_layout, null);
            tv_gift_pop_coins = (TextView) viewGroup.findViewById(R.id.tv_gift_pop_coins);
            LinearLayout linearlayout_recharge = (LinearLayout) viewGroup.findViewById(R.id.linearlayout_recharge);
            vp_gift_pop = (ViewPager) viewGroup.findViewById(R.id.vp_gift_pop);
            TextView tv_gift_pop_present = (TextView) viewGroup.findViewById(R.id.tv_gift_pop_present);
            //显示礼物说明
            mTextViewIntro = (TextView) viewGroup.findViewById(R.id.textView_intro);
            mIvNewUserGuide = viewGroup.findViewById(R.id.iv_newuser_giftbag_guide);
            mGiftNumLayout = viewGroup.findViewById(R.id.gift_layout_ll);
            pageNumberLayout = viewGroup.findViewById(R.id.gift_layout_pugin_ll);
            mNumberText = viewGroup.findViewById(R.id.gift_layout_number_text);
            RecyclerView mNumRecyclerView = viewGroup.findViewById(R.id.gift_layout_recycler);
            // The list is cleared before the adapter wraps it, so a rebuilt panel starts with no
            // counts until setGiftViewReset supplies them.
            mGiftNumberList.clear();
            mChatGiftNumberAdapter = new AvchatGiftNumberAdapter(context, mGiftNumberList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mNumRecyclerView.setLayoutManager(linearLayoutManager);
            mNumRecyclerView.setAdapter(mChatGiftNumberAdapter);

            // Passing true makes the window focusable. Together with the background drawable and
            // outside-touchable flag, this lets a touch outside the panel close it.
            popupWindow = new PopupWindow(viewGroup, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.anim.bottom_in);
            popupWindow.setOutsideTouchable(true);

            linearlayout_recharge.setOnClickListener(this);
            tv_gift_pop_present.setOnClickListener(this);
            viewGroup.findViewById(R.id.ll_gift_pop_root).setOnClickListener(this);
            // ChatGiftView receives this instance, so it is created only after every view it may
            // call back into has been found.
            showChatGiftView();
        }
        initData();
    }

    /**
     * Clears any old intro text and creates a ChatGiftView on the new window's pager. It is called
     * only while the window is being built.
     */
    private void showChatGiftView() {
        mTextViewIntro.setText("");
        mChatGiftView = new ChatGiftView(context, vp_gift_pop, pageNumberLayout,this);
        mChatGiftView.showGifts();
    }

    public void setData(long coins) {
        if (tv_gift_pop_coins != null) {
            // The balance is formatted by OtherUtils.format3Num before display. Before the first
            // show the text view is null and the call does nothing.
            tv_gift_pop_coins.setText(OtherUtils.format3Num(coins));
        }
    }

    /**
     * Must only be called after show(User) has built the adapter. A null list is ignored. An empty
     * list hides both the count label and the count layout, and any other size shows them.
     */
    public void setGiftViewReset(List<Integer> list) {
        if (list == null)return;
        mChatGiftNumberAdapter.setData(list);
        mChatGiftNumberAdapter.notifyDataSetChanged();
        mNumberText.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        setGiftNumVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setGiftNumVisibility(int gone) {
        if (mGiftNumLayout != null){
            mGiftNumLayout.setVisibility(gone);
        }
    }

    /**
     * Works only after the panel is built, since mTextViewIntro is assigned in show(User). Null or
     * empty text hides the intro view.
     */
    public void setGiftIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            mTextViewIntro.setVisibility(View.GONE);
        } else {
            mTextViewIntro.setVisibility(View.VISIBLE);
            mTextViewIntro.setText(intro);
        }
    }

    private void initData() {
        refreshData();
        show();
    }

    /**
     * Asks the user-info API for coins, first_pay_status and first_pay_banner.
     * MySingleton.showErrorCode returning true skips the update. Any parse error is printed and
     * leaves the old balance and banner unchanged.
     */
    private void refreshData() {
        String url = ApiUtils.getApiUserInfo("coins|first_pay_status|first_pay_banner");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        setData(user.getCoins());

                        //新用户礼包显示
                        String first_pay_status = jsonObject.optString("first_pay_status");
                        String first_pay_banner = jsonObject.optString("first_pay_banner");
                        showNewUserGuide(first_pay_status, first_pay_banner);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // Starts with a 5000 ms timeout and retries 3 times. With a backoff multiplier of 1,
        // Volley doubles the timeout on each retry: 5000, 10000, 20000, then 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));

        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Only the status "1" (any case) shows the banner. Any other value hides it, including the
     * empty string optString returns for a missing key. INVISIBLE keeps the banner's layout space.
     */
    public void showNewUserGuide(String first_pay_status, String first_pay_url) {
        //新用户特权礼包
        if (!"1".equalsIgnoreCase(first_pay_status)) {
            mIvNewUserGuide.setVisibility(View.INVISIBLE);
            return;
        }

        mIvNewUserGuide.setVisibility(View.VISIBLE);
        // Reusing the old controller lets Fresco swap the image in the same view. Auto-play starts
        // an animated banner by itself.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(first_pay_url)))
                .setAutoPlayAnimations(true)
                .setOldController(mIvNewUserGuide.getController())
                .build();
        // The listener is set again on each visible refresh and opens recharge with
        // is_gift_bag=true, marked as coming from ROOM.
        mIvNewUserGuide.setOnClickListener(view -> {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("from", CreateInType.ROOM.getValue());
            intent.putExtra("is_gift_bag", true);
            context.startActivity(intent);
        });
        mIvNewUserGuide.setController(controller);
    }

    private void show() {
        // Nothing is shown once the activity is finishing, because attaching a window to a
        // finishing activity can fail with a bad-token error.
        if (!context.isFinishing()) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        // The window is closed only if it is showing and the activity is still alive. The
        // reference is dropped in every case, so the next show(User) inflates a new panel and
        // ChatGiftView.
        if (popupWindow != null && popupWindow.isShowing() && !context.isFinishing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_recharge:
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", CreateInType.GIFT_CHAT.getValue());
                context.startActivity(intent);
                break;
            case R.id.tv_gift_pop_present:
                sendGift();
                break;
            // A tap on the panel's root layout closes it.
            case R.id.ll_gift_pop_root:
                dismiss();
                break;
        }

    }

    /**
     * The checks run in order: a count of 0 stops with a toast, then gift id "-1" means no gift is
     * selected. A uid of 0 is checked only after the URL is built and also stops the send.
     */
    private void sendGift() {
        if (mChatGiftNumberAdapter.getGiftNumber() == 0) {
            ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.error_number));
            return;
        }
        String giftid = mChatGiftView.getSelectedGiftId();
        if (!"-1".equals(giftid)) {
            final int number = mChatGiftNumberAdapter.getGiftNumber();
            // The count is read once into number, so the URL and the later success popup use the
            // same value.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftid + "&to_uid=" + user.getUid() + "&roomid=0&number=" + number
                    + "&created_in=" + CreateInType.UNKNOWN.getValue()
                    + "&created_in_id=0&hidden=" + (checkBox ? 1 : 0));
            if (user.getUid() == 0) {
                ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
                return;
            }
            // The gift message is built from the recipient's nickname, avatar and uid.
            final LKCustomGiftMessage giftMessage = new LKCustomGiftMessage(user.getNickname(), user.getAvatar(), user.getUid());

            sendmessage(url, giftMessage, number);
        } else {
            ToastUtils.getInstance().showToast(context, "请选择礼物");
        }
    }

    private void sendmessage(String url, LKCustomGiftMessage giftMessage, int number) {
        final LKMessage message = giftMessage.getMessage();
        // The message is marked Sending before the request, and that is the state it has when it
        // is first published on success.
        message.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // The new balance is read from coin_log under the current user's id. If that
                    // entry is missing, a JSONException is thrown, and the dismiss, message events
                    // and effect below are all skipped.
                    JSONObject object = data.getJSONObject("coin_log");
                    JSONObject jsonObject = object.getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                    if (jsonObject.has("has_coins")) {
                        long coins = jsonObject.getLong("has_coins");

                        setData(coins);
                        if (context instanceof AVChatActivity) {
                            ((AVChatActivity) context).setCoin(coins);
                        }
                    }

                    // The panel closes before any effect or popup, so the effect fragment or
                    // success popup is not covered by it.
                    dismiss();

                    // The message is published once as it is, the server data is applied to it,
                    // and then a null event follows. The saved chat copy is built only after the
                    // data has been applied.
                    LKMessageEvent.getInstance().onNewMessage(message);
                    giftMessage.setLKCustomGiftMessageSuccess(data);
                    LKMessageEvent.getInstance().onNewMessage(null);

                    LKMessageSave messageSave = new LKMessageSave(message);
                    LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());

                    GiftList.GiftItem giftItem = JSON.parseObject(data.toString(), GiftList.GiftItem.class);

                    // Since && binds before ||, an effect plays when effect_mp4 is non-empty, or
                    // when effect_pic and effect_length are both non-empty and the length is not
                    // "0". For example, effect_pic set with effect_length "0" and no mp4 falls
                    // through to the local popup.
                    if (!(data.has("effect_mp4") && !TextUtils.isEmpty(data.optString("effect_mp4"))
                            || data.has("effect_pic") && !TextUtils.isEmpty(data.optString("effect_pic"))
                                    && data.has("effect_length") && !TextUtils.isEmpty(data.optString("effect_length"))
                                    && !TextUtils.equals("0", data.optString("effect_length")))) {

                        // Inside ChatActivity no local popup is shown.
                        if (!(context instanceof ChatActivity)) {
                            showLocalMsg(number, giftItem);
                        }

                    } else {//礼物全屏特效
                        // An effect needs a parsed item with a picture or video and an
                        // AppCompatActivity host. Otherwise nothing is shown.
                        if (giftItem != null && (!TextUtils.isEmpty(giftItem.getEffect_pic()) || !TextUtils.isEmpty(giftItem.getEffect_mp4())) && context instanceof AppCompatActivity) {
                            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Any earlier effect with the same tag is removed in the same
                            // transaction, so at most one effect fragment stays under that tag.
                            Fragment fragment = fragmentManager.findFragmentByTag("chat_gift_effect");
                            if (fragment != null) {
                                transaction.remove(fragment);
                            }
                            GiftEffectDialogFragment dialog = new GiftEffectDialogFragment();
                            dialog.setGiftItem(giftItem);
                            // The fragment is added over the activity's content view.
                            // commitAllowingStateLoss avoids an exception if this async callback
                            // arrives after the activity has saved its state.
                            transaction.add(android.R.id.content, dialog, "chat_gift_effect").commitAllowingStateLoss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorString) {
                // Code 4 shows the network-unavailable toast, code 6 shows nothing, and every
                // other code shows the server-error toast. The panel is closed in all cases.
                if (errorCode == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                } else if (errorCode == 6) {
                    // 此错误不提示
                } else {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.server_error_tips));
                }
                dismiss();
            }

        });
    }

    /**
     * 礼物送出成功的飘屏提示
     */
    private void showLocalMsg(int number, final GiftList.GiftItem gift) {
        // The popup is inflated once and then reused for each later send.
        if (msgPop == null) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.avchat_gift_present_success_pop, null);
            tv_title = (TextView) viewGroup.findViewById(R.id.tv_title);
            gift_info_image = (ImageView) viewGroup.findViewById(R.id.gift_info_image);
            gift_info_name = (TextView) viewGroup.findViewById(R.id.gift_info_name);
            gift_info_coins = (TextView) viewGroup.findViewById(R.id.gift_info_coins);

            msgPop = new PopupWindow(viewGroup, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            // With touch turned off, the popup does not take touches. Its dismiss listener cancels
            // any pending auto-close.
            msgPop.setTouchable(false);
            msgPop.setOnDismissListener(() -> mHandler.removeCallbacks(dismissRun));
        }

        tv_title.setText("成功送出");
        OtherUtils.displayImage(context, gift.getFilename(), gift_info_image);
        gift_info_name.setText(gift.getName());
        // The cost is price times count. For example, a price of 10 with a count of 3 shows
        // "-30金币".
        gift_info_coins.setText("-" + (gift.getPrice() * number) + "金币");
        if (!msgPop.isShowing()) {
            msgPop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
        // After the show above this check is always true, so any pending close is cancelled and
        // rescheduled. Each new send keeps the popup up for 3000 ms after the latest one.
        if (msgPop.isShowing()) {
            mHandler.removeCallbacks(dismissRun);
        }
        mHandler.postDelayed(dismissRun, 3000);
    }

    private void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }
    }

    /**
     * Initialized with the instance, before any send can post it, and only closes the popup if it
     * is still showing.
     */
    private Runnable dismissRun = () -> dismissLocalMsg();

}
