/*
 * Builds a gift picker panel for a chat room that sits inside a dialog fragment, shows the user's
 * coin balance, and posts gift sends to the server. The recipient (id, nickname, avatar) lives in
 * static fields shared by every instance: show and updateUserInfo set them, sendStoreGift reads
 * them, and clear resets them. After inflation, setupGiftView finds the child views and queues a
 * balance and first-pay-banner request. setDialogFragment must run before the pager has pages, and
 * before hideGiftPickerView or showGiftBag, because they call the dialog directly. A successful
 * send updates the cached and shown balance, builds a GiftChatEntity, may close the dialog, and
 * then notifies the listener.
 */
package com.pelvonor.chat.modules.happchat.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.happchat.HappyChatController;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼物选择View
 */
public class ChatGiftPickerView extends LinearLayout implements View.OnClickListener {
    /**
     * Static, so every picker and every later send share one recipient; -1 after clear(). An id
     * equal to the room id means the gift goes to the room, which is the only case where
     * sendStoreGift tries updateRoomMoney.
     */
    public static long to_uid = -1;//发给谁
    public static String nick_name;
    public static String avator;
    /**
     * Reset to 0 by clear(); nothing else in this view writes it.
     */
    public static int selectednumber;
    /**
     * clear() replaces this with a new empty list instead of emptying the old one.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();

    private View mGiftLayoutRoot;//根布局

    private ChatGiftFragment mGiftFragment;

    private TextView textView_money;

    private LinearLayout linearLayout_recharge;

    private WrapContentViewPager mViewPager;

    /**
     * Set by the first show(), so only that first call writes the balance text; later calls only
     * change the recipient and visibility.
     */
    private boolean loaded = false;

    private View mOpen;

    private TextView mNewGiftTip;// 背包有新礼物的提示

    // 获取到的相关信息
    private long updated_at_coin;

    private Context context;
    private Activity activity;

    private BlodTextView mMyAwardCoins;
    private TextView mMyAwardName;
    private TextView mMyAwardGiftName;
    private LinearLayout mMyAwardLayout;
    /**
     * Bound to the main looper of the given context, so the award-hide runnable posted here runs
     * on the UI thread.
     */
    private Handler uiHandler;

    private ListView mBagGiftList;
    private TextView mBagTitle, mGiftIntro, gift_end;
    private PopupWindow popupWindow_bag;

    /**
     * Shown only when the server's first_pay_status is "1"; a tap opens recharge with is_gift_bag
     * set.
     */
    private SimpleDraweeView mIvNewUserGuide;

    /**
     * Host dialog. Its child fragment manager backs the pager, and hiding the panel dismisses it.
     * It stays null until setDialogFragment is called.
     */
    private ChatGiftPickerDialogFragment mDialogFragment;

    /**
     * Every constructor calls init, so the layout is inflated into this view whichever way it is
     * created.
     */
    public ChatGiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public ChatGiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatGiftPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the pager here because the pager adapter needs this dialog's child fragment manager,
     * which does not exist before this call.
     */
    public void setDialogFragment(ChatGiftPickerDialogFragment mDialogFragment) {
        this.mDialogFragment = mDialogFragment;
        initViewPager();
    }

    /**
     * Inflates chat_gift_layout with this view as parent, so findViewById in setupGiftView can
     * find its children. The activity is looked up once, and callers check it for null and for
     * finishing before they close the dialog or open the bag.
     */
    private void init(Context context) {
        this.context = context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chat_gift_layout, this);
    }

    /**
     * Child views are looked up here, not in init, so the fields they fill stay null until the
     * framework calls this after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * A to_uid of 0 means the room itself. The room id is parsed from the chat id, and the
     * nickname and avatar come from the room state. For example, show(0, x, y) with chat id "812"
     * sets to_uid to 812 and ignores x and y.
     */
    public void show(long to_uid, String nick_name, String avator) {
        if (to_uid == 0) {
            ChatGiftPickerView.to_uid = getRoomId();
            ChatGiftPickerView.nick_name = getRoomStateInfo().getNickname();
            ChatGiftPickerView.avator = getRoomStateInfo().getAvatar();
        } else {
            ChatGiftPickerView.to_uid = to_uid;
            ChatGiftPickerView.nick_name = nick_name;
            ChatGiftPickerView.avator = avator;
        }
        setVisibility(View.VISIBLE);
        if (loaded) {
            return;
        }
        loaded = true;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Unlike show, a 0 here takes the id from the room state, not from the chat id. In a voice
     * room a 0 changes nothing, so the previous recipient stays. The balance text is refreshed on
     * every call.
     */
    public void updateUserInfo(long to_uid, String nick_name, String avator) {
        if (to_uid != 0) {
            ChatGiftPickerView.to_uid = to_uid;
            ChatGiftPickerView.nick_name = nick_name;
            ChatGiftPickerView.avator = avator;
        } else {
            if (!isVoice()) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                ChatGiftPickerView.to_uid = roomStateInfo.getId();
                ChatGiftPickerView.nick_name = roomStateInfo.getNickname();
                ChatGiftPickerView.avator = roomStateInfo.getAvatar();
            }
        }
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * For an egg or box prize, the gift name is shown with its count, for example "X3   " for
     * three gifts. For any other prize only the coin amount is shown, through room_gift_numb. The
     * pending hide is cancelled before the new one is posted, so a quick second win gets a full 3
     * seconds instead of being hidden by the first win's timer.
     */
    public void showMyAwardInfo(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        long winCoin = giftModel.getWin_coin();
        String giftName = "";
        if (giftModel.isEgg() || giftModel.isBox()) {
            giftName = giftModel.getGift_name();
        }
        final boolean isEgg = giftModel.isEgg();
        final boolean isBox = giftModel.isBox();
        uiHandler.removeCallbacks(myawardRunnable);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(animation);
        animation.start();
        mMyAwardLayout.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(giftName)) {
            mMyAwardGiftName.setVisibility(GONE);
            mMyAwardCoins.setText(String.format(context.getResources().getString(R.string.room_gift_numb), winCoin));
        } else {
            mMyAwardGiftName.setVisibility(VISIBLE);
            mMyAwardGiftName.setText(giftName);
            mMyAwardCoins.setText("X" + giftModel.getGift_number() + "   ");
        }
        mMyAwardName.setText(context.getResources().getString(isEgg ? R.string.get_egg_award :
                (isBox ? R.string.get_box_award
                        : R.string.get_coin_award)));

        // The effect audio path is relative, so it is prefixed with the asset host before
        // playback.
        if (!TextUtils.isEmpty(giftModel.getEffect_audio())) {
            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + giftModel
                    .getEffect_audio(), 0);
        }
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Posted 3000 ms after each award display to hide the award panel again.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            mMyAwardLayout.setVisibility(GONE);
        }
    };

    /**
     * The views must be assigned before initCoinsAndLevel runs, because its response writes to
     * textView_money and the guide image.
     */
    protected void setupGiftView() {
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);

        mGiftIntro = (TextView) findViewById(R.id.gift_intro);
        gift_end = (TextView) findViewById(R.id.gift_end);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mNewGiftTip = (TextView) findViewById(R.id.new_gift_tip);
        mViewPager = (WrapContentViewPager) findViewById(R.id.gift_gift_viewpager);

        // 充值
        textView_money = (TextView) findViewById(R.id.textView_money);
        linearLayout_recharge = (LinearLayout) findViewById(R.id.linearlayout_recharge);
        mMyAwardCoins = (BlodTextView) findViewById(R.id.textView_my_award);
        mMyAwardName = (TextView) findViewById(R.id.tv_award_name);
        mMyAwardGiftName = (TextView) findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = (LinearLayout) findViewById(R.id.my_award_layout);

        linearLayout_recharge.setOnClickListener(this);
        // Queued here so the balance shown in the panel is refreshed from the server each time the
        // layout is set up.
        initCoinsAndLevel();
        mIvNewUserGuide = (SimpleDraweeView) findViewById(R.id.iv_newuser_giftbag_guide);
        mIvNewUserGuide.setOnClickListener(this);
    }

    /**
     * Any status other than "1" (case ignored), including null, hides the image as INVISIBLE, so
     * it keeps its space in the layout. The old controller is passed in so Fresco can reuse it,
     * and animated images start playing on their own.
     */
    public void showNewUserGuide(String status, String url) {
        if (!"1".equalsIgnoreCase(status)) {
            mIvNewUserGuide.setVisibility(View.INVISIBLE);
            return;
        }
        mIvNewUserGuide.setVisibility(View.VISIBLE);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(url)))
                .setAutoPlayAnimations(true)
                .setOldController(mIvNewUserGuide.getController())
                .build();
        mIvNewUserGuide.setController(controller);
    }

    /**
     * Returns at once if the pager already has child views, so a second setDialogFragment call
     * does not rebuild the page. Without a dialog fragment no adapter is set and the pager stays
     * empty. The page is always the newly created ChatGiftFragment.
     */
    private void initViewPager() {
        if (mViewPager.getChildCount() != 0) {
            return;
        }
        final List<Fragment> fragments = new ArrayList<>();
        mGiftFragment = new ChatGiftFragment();
        fragments.add(mGiftFragment);
        if (mDialogFragment != null) {
            mViewPager.setAdapter(new FragmentStatePagerAdapter
                    (mDialogFragment.getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                // Left empty, so state saved by the pager is never restored into the adapter.
                @Override
                public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

                }
            });
            mViewPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Asks for several pipe-separated user fields at once. Only coins is copied into the cached
     * user; the first-pay status and banner URL are read straight from the JSON to drive the guide
     * image. Failures are ignored, and any parse error is only printed.
     */
    private void initCoinsAndLevel() {
        String url = ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress" +
                "|wealth_level_percent|first_pay_status|first_pay_banner");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User user = JSON.parseObject(response.toString(), User.class);
                            UserHelper.getInstance().getUser().setCoins(user.getCoins());
                            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
                            String status = response.optString("first_pay_status");
                            String url = response.optString("first_pay_banner");
                            showNewUserGuide(status, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms timeout with up to 3 retries and backoff multiplier 1.0, so every attempt keeps
        // the same timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root layout closes the dialog, but only while the host activity exists
            // and is not finishing.
            case R.id.giftLayoutRoot:
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            case R.id.gift_layout_radio_gift:
                selectStore();
                break;

            case R.id.linearlayout_recharge:
                Intent intent2 = new Intent(context, RechargeActivity.class);
                intent2.putExtra("from", CreateInType.ROOM.getValue());
                context.startActivity(intent2);
                break;
            // Same recharge screen as the recharge button, with is_gift_bag added.
            case R.id.iv_newuser_giftbag_guide:
                Intent intent3 = new Intent(context, RechargeActivity.class);
                intent3.putExtra("from", CreateInType.ROOM.getValue());
                intent3.putExtra("is_gift_bag", true);
                context.startActivity(intent3);
                break;
            default:
                break;
        }
    }

    /**
     * Null, empty or whitespace-only text hides the label as INVISIBLE, so the layout does not
     * shift.
     */
    public void setGiftIntro(String intro) {
        if (intro == null || intro.trim().isEmpty()) {
            mGiftIntro.setVisibility(View.INVISIBLE);
        } else {
            mGiftIntro.setVisibility(View.VISIBLE);
            mGiftIntro.setText(intro);
        }
    }

    /**
     * Same rule as setGiftIntro, applied to the end label.
     */
    public void setGiftEnd(String intro) {
        if (intro == null || intro.trim().isEmpty()) {
            gift_end.setVisibility(View.INVISIBLE);
        } else {
            gift_end.setVisibility(View.VISIBLE);
            gift_end.setText(intro);
        }
    }

    /**
     * Refreshes the new-bag tip, then asks the dialog to show tab index 1.
     */
    public void selectStore() {
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(1);
        }
    }

    public ChatGiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public ChatGiftPickerDialogFragment getGiftPickerDialogFragment() {
        return mDialogFragment;
    }

    /**
     * @param giftNum    数量
     * @param giftItemID Gift ID（*）
     * @param pack       是否背包
     */
    public void sendStoreGift(final int giftNum, final String giftItemID, final String pack, final GiftPickerView.onGifSendSuccessListener listener) {
        // A gift id of "-1" sends nothing. Any pack value other than "1" or "0" also sends
        // nothing.
        if ("-1".equals(giftItemID)) {
            return;
        }

        // Bag branch: the request always carries to_uid=0, whatever the static recipient is. The
        // room id and created_in_id both come from the chat id.
        if ("1".equalsIgnoreCase(pack)) {
            String api = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftItemID
                    + "&to_uid=0"
                    + "&roomid=" + getRoomId()
                    + "&number=" + giftNum
                    + "&created_in=" + CreateInType.ROOM.getValue()
                    + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    // getJSONObject throws if coin_log is missing. The outer catch
                                    // then skips everything that follows, including the listener.
                                    JSONObject coinLog = response.getJSONObject("coin_log");
                                    if (coinLog != null && coinLog.get("has_coins") != null) {
                                        long has_coins = coinLog.getLong("has_coins");
                                        UserHelper.getInstance().getUser().setCoins(has_coins);
                                        if (textView_money != null && textView_money.getContext() != null) {
                                            // Passes the server's updated_at so that an older
                                            // response arriving later cannot overwrite a newer
                                            // balance.
                                            updateMycoins(has_coins, coinLog.getLong("updated_at"));
                                        }
                                    }

                                    // The chat id is the fallback. A non-null roomid in gift_log
                                    // replaces it.
                                    JSONObject giftLog = response.getJSONObject("gift_log");
                                    String roomId = String.valueOf(getRoomId());
                                    if (giftLog != null && !giftLog.isNull("roomid")) {
                                        roomId = giftLog.getString("roomid");
                                    }
                                    CommonChatEntity.UIType uiType;
                                    // The entity's UI type follows the room type: AUDIO for a
                                    // voice room, VIDEO otherwise.
                                    if (isVoice()) {
                                        uiType = CommonChatEntity.UIType.AUDIO;
                                    } else {
                                        uiType = CommonChatEntity.UIType.VIDEO;
                                    }
                                    GiftChatEntity giftChatEntity = new GiftChatEntity(uiType, roomId,
                                            response.toString());
                                    // Without a parsed gift model nothing else happens: no bag
                                    // tip, no effect, no listener.
                                    if (giftChatEntity.getGiftModel() == null) {
                                        return;
                                    }
                                    GiftModel giftModel = giftChatEntity.getGiftModel();
                                    if (giftModel != null) {
                                        // A pack of "1" in the returned gift sets the stored bag
                                        // tip to "new_bag" and then shows the tip dot through
                                        // getBagMd5.
                                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                                            getBagMd5();
                                            // A bag gift response without msg shows no toast and
                                            // still reaches showLocalGiftEffect and the
                                            // listener.
                                            if (!coinLog.isNull("msg") && !coinLog.getString("msg").isEmpty()) {
                                                String msg = coinLog.getString("msg");
                                                ToastUtils.getInstance().showToast(activity, msg);
                                            }
                                        }

                                        // Compares the static recipient, not the to_uid=0 that was
                                        // sent. Room money is only updated when the effect is an
                                        // empty string (not null) and room_money is non-zero.
                                        if (to_uid == getRoomId()) {
                                            if (giftModel.getEffect() != null && giftModel.getEffect()
                                                    .isEmpty() && giftModel.getRoom_money
                                                    () != 0) {
                                                updateRoomMoney(giftModel);
                                            }
                                        }
                                        showLocalGiftEffect(giftChatEntity);
                                        if (listener != null) { // 发送成功监听
                                            listener.onSendGift(giftModel);
                                        }
                                    }
                                } else {
                                    // For a no_pre_auth error the panel closes. Other server
                                    // errors are handled only by showErrorCode.
                                    if ("no_pre_auth".equals(response.optString("err_code"))) {
                                        hideGiftPickerView();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            // Zero retries, so a timed-out gift request is not sent a second time.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        } else if ("0".equalsIgnoreCase(pack)) {
            String api = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftItemID
                    + "&to_uid=" + to_uid
                    + "&roomid=" + getRoomId()
                    + "&number=" + giftNum
                    + "&created_in=" + CreateInType.ROOM.getValue()
                    + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(api, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (!MySingleton.showErrorCode(activity, response)) {
                                    JSONObject coinLog = response.getJSONObject("coin_log");
                                    if (coinLog != null && coinLog.get("has_coins") != null) {
                                        long has_coins = coinLog.getLong("has_coins");
                                        UserHelper.getInstance().getUser().setCoins(has_coins);
                                        if (textView_money != null && textView_money.getContext() != null) {
                                            updateMycoins(has_coins, coinLog.getLong("updated_at"));
                                        }
                                    }

                                    JSONObject giftLog = response.getJSONObject("gift_log");
                                    String roomId = String.valueOf(getRoomId());
                                    if (giftLog != null && !giftLog.isNull("roomid")) {
                                        roomId = giftLog.getString("roomid");
                                    }
                                    CommonChatEntity.UIType uiType;
                                    if (isVoice()) {
                                        uiType = CommonChatEntity.UIType.AUDIO;
                                    } else {
                                        uiType = CommonChatEntity.UIType.VIDEO;
                                    }
                                    GiftChatEntity giftChatEntity = new GiftChatEntity(uiType, roomId,
                                            response.toString());
                                    if (giftChatEntity.getGiftModel() == null) {
                                        return;
                                    }
                                    GiftModel giftModel = giftChatEntity.getGiftModel();
                                    if (giftModel != null) {
                                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                                            getBagMd5();
                                            // As in the bag branch, a missing msg only skips the
                                            // toast.
                                            if (!coinLog.isNull("msg") && !coinLog.getString("msg").isEmpty()) {
                                                String msg = coinLog.getString("msg");
                                                ToastUtils.getInstance().showToast(activity, msg);
                                            }
                                        }

                                        if (to_uid == getRoomId()) {
                                            if (giftModel.getEffect() != null && giftModel.getEffect()
                                                    .isEmpty() && giftModel.getRoom_money
                                                    () != 0) {
                                                updateRoomMoney(giftModel);
                                            }
                                        }
                                        showLocalGiftEffect(giftChatEntity);
                                        // 有互动效果、豪华礼物或非连击的图片/视频特效礼物时关闭礼物面板
                                        if (giftModel.getEffect() != null && !giftModel.getEffect()
                                                .trim().isEmpty()
                                                || giftModel.getLuxury() == 1
                                                || giftModel.getCombo() != 1 && (
                                                (giftModel.getEffect_pic() != null && !giftModel
                                                        .getEffect_pic().trim().isEmpty())
                                                        || (giftModel.getEffect_mp4() != null &&
                                                        !giftModel.getEffect_mp4().trim().isEmpty
                                                                ())
                                        )
                                        ) {
                                            // && binds tighter than ||. For example, combo 1,
                                            // luxury 0, a blank effect and a set effect_pic keeps
                                            // the panel open, while combo 2 with the same data
                                            // closes it. Even then, PK mode keeps the panel open
                                            // when the recipient is the host.
                                            if (activity != null && !activity.isFinishing()) {
                                                hideGiftPickerViewPKStatus();
                                            }
                                        }
                                        if (listener != null) { // 发送成功监听
                                            listener.onSendGift(giftModel);
                                        }
                                    }
                                } else {
                                    if ("no_pre_auth".equals(response.optString("err_code"))) {
                                        hideGiftPickerView();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * updated_at_coin starts at 0. A timestamp equal to or newer than the stored one is accepted.
     * For example, after 100 is accepted, 90 is ignored and 100 is accepted again.
     */
    public void updateMycoins(long mycoins, long updatedAt) {
        if (textView_money != null && updatedAt >= updated_at_coin) {
            updated_at_coin = updatedAt;
            textView_money.setText(OtherUtils.format3Num(mycoins));
        }
    }

    /**
     * Bypasses the timestamp check and leaves updated_at_coin as it is, so any later updateMycoins
     * with a timestamp at or above the stored one still overwrites this value.
     */
    public void updateMyCoinsByShow(long mycoins) {
        textView_money.setText(OtherUtils.format3Num(mycoins));
    }

    /**
     * Takes a View visibility constant. It does nothing if the tip view has not been found yet.
     */
    public void setBagTip(int visible) {
        if (mNewGiftTip != null) {
            mNewGiftTip.setVisibility(visible);
        }
    }

    /**
     * Shows the tip only when the stored preference equals "new_bag" (case ignored). Any other
     * value hides it with GONE.
     */
    private void getBagMd5() {
        String md5 = PreferenceManager.getInstance().getBagNewTip();
        if (md5.equalsIgnoreCase("new_bag")) {
            setBagTip(VISIBLE);
        } else {
            setBagTip(GONE);
        }
    }

    /**
     * The chat id is a string parsed with Long.valueOf, which throws NumberFormatException when it
     * is not a decimal long.
     */
    private long getRoomId() {
        return Long.valueOf(HappyChatController.getInstance().getChatId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Needs setDialogFragment to have run first, because it calls the dialog directly.
     */
    public void hideGiftPickerView() {
        mDialogFragment.dismiss();
    }

    /**
     * Each link of the chain is null-checked, so a missing helper counts as not in PK mode and
     * closes the panel. In PK mode the panel stays open only when the recipient's id, as a string,
     * equals the host uid.
     */
    public void hideGiftPickerViewPKStatus() {
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper
                () != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper()
                != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper()
                .isPKMode

                ()) {

            if (!String.valueOf(to_uid).equals(RoomController.getInstance().getRoomManager().getHostUid
                    ())) {
                hideGiftPickerView();
            }
        } else {
            hideGiftPickerView();
        }
    }

    /**
     * The index is passed through to the dialog; selectStore uses 1.
     */
    public void showGiftBag(int index) {
        mDialogFragment.showGiftBag(index);
    }

    public void updateRoomMoney(GiftModel giftModel) {
        LogUtil.log("更新钱");
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        LogUtil.log("显示本地礼物");
    }

    /**
     * Returns false when there is no room manager. Otherwise it compares the room type with
     * "voice", ignoring case.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null && "voice".equalsIgnoreCase(roomManager.getRoomType());
    }

    /**
     * Resets all shared recipient state, so the next picker starts with no recipient (-1) and an
     * empty history.
     */
    public static void clear() {
        avator = null;//头像
        nick_name = null;//昵称
        selectednumber = 0;//多选状态
        to_uid = -1;//对方或者roomid
        mSendHistoryList = null;//保留历史记录

        mSendHistoryList = new ArrayList<TalkUserList.TalkUser>();
    }

    public interface onGifSendSuccessListener {
        public void onSendGift(GiftModel giftModel);
    }

    /**
     * When visible, hides only this view and consumes the back press; the dialog stays open.
     */
    public boolean onBackPressed() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return false;
    }

}
