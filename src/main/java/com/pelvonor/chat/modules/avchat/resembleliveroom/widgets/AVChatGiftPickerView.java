/*
 * Acts as the gift picker panel for a one-on-one video chat. It shows the user's coin balance and
 * wealth-level progress, which it fetches from the user-info API when the view is inflated, and it
 * sends gifts through the gift-log-create API. The recipient's uid, nickname and avatar sit in
 * static fields that show or updateUserInfo set and that every send method reads, so all instances
 * share them until clear resets them. Each successful send does five things: it updates the shared
 * coin count and the balance text, which a timestamp guards; it redraws the wealth bar; it plays
 * the local gift effect through AVChatMsgHelper; it may close the owning dialog; and it then
 * notifies the caller. The pager that hosts GiftFragment is built only once
 * setAVChatGiftPickerDialogFragment supplies the dialog whose child fragment manager the adapter
 * needs.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AVChatGiftPickerView extends LinearLayout implements View.OnClickListener {

    /**
     * Recipient uid, with -1 meaning none. The send methods put it in the URL three times: as
     * to_uid, as roomid and as created_in_id.
     */
    public static long to_uid = -1;
    public static String nick_name;
    public static String avator;
    public static int selectednumber;
    /**
     * Static, so every picker shares it. clear swaps in a new empty list rather than emptying this
     * one, so anyone holding the old reference keeps its contents.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();
    /**
     * Server timestamp of the last coin update shown in the balance text. It starts at 0, and
     * updateMycoins ignores any update stamped earlier.
     */
    private long updated_at_coin;
    private AVChatGiftPickerDialogFragment mDialogFragment;
    private Context context;
    private Activity activity;
    private PopupWindow popupWindow_bag;
    private Handler uiHandler;
    private ConstraintLayout mGiftLayoutRoot;
    private GiftFragment mGiftFragment;
    private TextView mGiftIntro;
    private TextView gift_end;
    private TextView mUserLevelFrom;
    private TextView mUserLevelTo;
    private TextView mUserLevelPercent;
    private ProgressBar mUserLevelProgress;
    private WrapContentViewPager mViewPager;
    private TextView textView_money;
    private BlodTextView mMyAwardCoins;
    private TextView mMyAwardName;
    private TextView mMyAwardGiftName;
    private LinearLayout mMyAwardLayout;
    private LinearLayout linearLayout_recharge;
    private View mOpen;
    private ListView mBagGiftList;
    private TextView mBagTitle;
    private SimpleDraweeView mIvNewUserGuide;
    /**
     * Set by the first show call so that later calls do not overwrite the balance text with the
     * cached user coins.
     */
    private boolean loaded = false;

    /**
     * Each constructor delegates to init, which inflates the layout into this view. When the view
     * itself comes from a layout file, onFinishInflate then binds the children.
     */
    public AVChatGiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public AVChatGiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AVChatGiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Stores the dialog and builds the pager. It must be called before any send response or root
     * tap reaches hideGiftPickerView, which calls isAdded on the stored dialog.
     */
    public void setAVChatGiftPickerDialogFragment(AVChatGiftPickerDialogFragment mDialogFragment) {
        this.mDialogFragment = mDialogFragment;
        initViewPager();
    }

    private void init(Context context) {
        this.context = context;
        // The activity found here is used for resources, for finishing checks before closing the
        // dialog, and for error and toast display in the response handlers.
        this.activity = OtherUtils.scanForActivity(context);
        // Bound to the main looper, so the delayed award-hiding runnable runs on the UI thread
        // even when it is posted from elsewhere.
        uiHandler = new Handler(context.getMainLooper());
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which lets findViewById on this view locate them.
        LayoutInflater.from(context).inflate(R.layout.avchat_message_activity_gift_layout, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * Makes the panel visible and records the recipient on every call. The balance text is filled
     * from the cached user coins only on the first call; after that only network updates or
     * updateUserInfo change it.
     */
    public void show(long to_uid, String nick_name, String avator) {
        AVChatGiftPickerView.to_uid = to_uid;
        AVChatGiftPickerView.nick_name = nick_name;
        AVChatGiftPickerView.avator = avator;

        this.setVisibility(VISIBLE);
        if (loaded) {
            return;
        }

        loaded = true;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Unlike show, this always rewrites the balance text from the cached user coins and leaves
     * visibility alone.
     */
    public void updateUserInfo(long to_uid, String nick_name, String avator) {
        AVChatGiftPickerView.to_uid = to_uid;
        AVChatGiftPickerView.nick_name = nick_name;
        AVChatGiftPickerView.avator = avator;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * A gift name is used only for egg or box awards. For example, a plain award with win_coin 500
     * hides the gift-name view, formats 500 into room_gift_numb and uses the coin-award label. An
     * egg named with gift_number 3 shows the name and the text "X3   ". An egg whose name is empty
     * falls into the coin branch but keeps the egg-award label.
     */
    public void showMyAwardInfo(GiftModel model) {
        if (model == null) {
            return;
        }
        long winCoin = model.getWin_coin();
        String giftName = "";
        if (model.isEgg() || model.isBox()) {
            giftName = model.getGift_name();
        }
        boolean isEgg = model.isEgg();
        boolean isBox = model.isBox();
        // Cancels any pending hide so that a new award gets its full three seconds instead of
        // being cut short by the previous award's timer.
        uiHandler.removeCallbacks(myawardRunnable);
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(showAnimation);
        showAnimation.start();
        mMyAwardLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(giftName)) {
            mMyAwardGiftName.setVisibility(View.GONE);
            mMyAwardCoins.setText(String.format(context.getResources().getString(R.string.room_gift_numb), winCoin));
        } else {
            mMyAwardGiftName.setVisibility(View.VISIBLE);
            mMyAwardGiftName.setText(giftName);
            mMyAwardCoins.setText("X" + model.getGift_number() + "   ");
        }
        mMyAwardName.setText(context.getResources().getString(
                isEgg ? R.string.get_egg_award : isBox ? R.string.get_box_award : R.string.get_coin_award));

        if (!TextUtils.isEmpty(model.getEffect_audio())) {
            // The effect audio field is a path that is appended to the asset host to form the full
            // URL handed to MusicManager.
            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + model.getEffect_audio(), 0);
        }
        // The award banner hides itself 3000 ms after the most recent award.
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Posted only through uiHandler, and removed before each re-post so that at most one hide is
     * pending.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            mMyAwardLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Binds the child views and registers this view as the click listener for the root, the
     * recharge row and the new-user guide. It then fires the user-info request at once.
     */
    protected void setupGiftView() {
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);
        mGiftIntro = findViewById(R.id.gift_intro);
        gift_end = findViewById(R.id.gift_end);
        mUserLevelFrom = findViewById(R.id.gift_layout_level_from);
        mUserLevelTo = (TextView) findViewById(R.id.gift_layout_level_to);
        mUserLevelPercent = (TextView) findViewById(R.id.gift_layout_level_percent);
        mUserLevelProgress = (ProgressBar) findViewById(R.id.gift_layout_progressBar_level);
        mViewPager = (WrapContentViewPager) findViewById(R.id.gift_gift_viewpager);
        textView_money = (TextView) findViewById(R.id.textView_money);
        linearLayout_recharge = (LinearLayout) findViewById(R.id.linearlayout_recharge);
        mMyAwardCoins = findViewById(R.id.textView_my_award);
        mMyAwardName = findViewById(R.id.tv_award_name);
        mMyAwardGiftName = findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = findViewById(R.id.my_award_layout);
        linearLayout_recharge.setOnClickListener(this);
        // The request is asynchronous, so the level labels and guide banner stay as inflated until
        // its response arrives.
        initCoinsAndLevel();

        mIvNewUserGuide = findViewById(R.id.iv_newuser_giftbag_guide);
        mIvNewUserGuide.setOnClickListener(this);
    }

    /**
     * Only a status of "1", compared ignoring case, shows the banner; any other value, including
     * null, makes it INVISIBLE and so keeps its space. Passing the old controller lets the image
     * view reuse it when it loads the banner URL built by getFileUrl, with animations autoplaying.
     */
    public void showNewUserGuide(String first_pay_status, String first_pay_banner) {
        if (!"1".equalsIgnoreCase(first_pay_status)) {
            mIvNewUserGuide.setVisibility(INVISIBLE);
        } else {
            mIvNewUserGuide.setVisibility(VISIBLE);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(OtherUtils.getFileUrl(first_pay_banner)))
                    .setAutoPlayAnimations(true)
                    .setOldController(mIvNewUserGuide.getController())
                    .build();
            mIvNewUserGuide.setController(controller);
        }
    }

    /**
     * Returns early when the pager already holds child views, so repeated dialog assignments do
     * not rebuild the adapter.
     */
    private void initViewPager() {
        if (mViewPager.getChildCount() != 0) {
            return;
        }
        final List<Fragment> fragments = new ArrayList();
        mGiftFragment = new GiftFragment();
        fragments.add(mGiftFragment);
        // The adapter needs the dialog's child fragment manager. Without a dialog, mGiftFragment
        // is still created and returned by getGiftFragment but is never attached.
        if (mDialogFragment != null) {
            FragmentStatePagerAdapter mPagerAdapter = new FragmentStatePagerAdapter(mDialogFragment.getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public void restoreState(Parcelable state, ClassLoader loader) {
                }
            };

            mViewPager.setAdapter(mPagerAdapter);
            // With one fragment this passes 0; ViewPager raises any limit below 1 to 1.
            mViewPager.setOffscreenPageLimit(fragments.size() - 1);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int index) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            mViewPager.setCurrentItem(4);
        }
    }

    /**
     * Requests only the listed user fields. The response is parsed into a User with fastjson, and
     * the coins are copied into the shared user before the balance text is rewritten from it.
     */
    private void initCoinsAndLevel() {
        String url = ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress|wealth_level_percent|first_pay_status|first_pay_banner");
        JsonObjectRequest stringRequest2 = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User user = JSON.parseObject(response.toString(), User.class);
                            UserHelper.getInstance().getUser().setCoins(user.getCoins());
                            textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

                            // The "from" label shows the current level and the "to" label shows
                            // that level plus one. For example, wealth_level 7 with percent 42
                            // gives labels formatted with 7 and 8 and the text "42%".
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level() + 1));
                            mUserLevelPercent.setText(user.getWealth_level_percent() + "%");

                            // The bar uses wealth_next_level_progress, a field separate from the
                            // percent shown in the label.
                            int progress = user.getWealth_next_level_progress();
                            mUserLevelProgress.setProgress(progress);

                            // optString returns an empty string for an absent key, so a response
                            // without these fields leaves the guide hidden.
                            String status = response.optString("first_pay_status");
                            String banner = response.optString("first_pay_banner");
                            showNewUserGuide(status, banner);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A timeout of 5000 ms, up to 3 retries and a backoff multiplier of 1. Volley adds the
        // current timeout times the multiplier on each retry, so attempts wait 5, 10, 20 and then
        // 40 seconds.
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest2);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.giftLayoutRoot:
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            case R.id.linearlayout_recharge:
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", CreateInType.ROOM.getValue());
                context.startActivity(intent);
                break;
            case R.id.iv_newuser_giftbag_guide:
                Intent guide_intent = new Intent(context, RechargeActivity.class);
                guide_intent.putExtra("from", CreateInType.ROOM.getValue());
                guide_intent.putExtra("is_gift_bag", true);
                context.startActivity(guide_intent);
                break;
        }
    }

    /**
     * Null, empty or whitespace-only text removes the intro from the layout with GONE; any other
     * text is shown as given, untrimmed.
     */
    public void setGiftIntro(String introduction) {
        if (introduction == null || introduction.trim().isEmpty()) {
            mGiftIntro.setVisibility(GONE);
        } else {
            mGiftIntro.setVisibility(VISIBLE);
            mGiftIntro.setText(introduction);
        }
    }

    /**
     * Uses the same blank rule as setGiftIntro, applied to the closing text view.
     */
    public void setGiftEnd(String end) {
        if (end == null || end.trim().isEmpty()) {
            gift_end.setVisibility(GONE);
        } else {
            gift_end.setVisibility(VISIBLE);
            gift_end.setText(end);
        }
    }

    /**
     * Moves the pager to page 3, then asks the dialog to show bag type 1, but only while the
     * activity is still alive.
     */
    public void selectStore() {
        updatePage(3);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(1);
        }
    }

    public void updatePage(int page) {
        mViewPager.setCurrentItem(page);
    }

    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    /**
     * Does nothing until a dialog has been set.
     */
    public void showGiftBag(int type) {
        if (mDialogFragment != null) {
            mDialogFragment.showGiftBag(type);
        }
    }

    private void getBagMd5() {

    }

    /**
     * A gift_id of "-1" sends nothing. A status of "1" or "0", compared ignoring case, picks the
     * branch, and any other status sends nothing. For example, gift 12 sent to uid 1001 three
     * times yields "&gift_id=12&to_uid=1001&roomid=1001&number=3&created_in=" followed by the
     * dating value and "&created_in_id=1001".
     */
    public void sendStoreGift(int mNumber, String gift_id, String status, final onGifSendSuccessListener listener) {
        if (!"-1".equals(gift_id)) {
            if ("1".equalsIgnoreCase(status)) {
                String url = ApiUtils.getApiGiftLogCreate(
                        "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + mNumber +
                                "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
                JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When showErrorCode reports an error the handler stops. Only the
                            // no_pre_auth code also closes the picker.
                            if (MySingleton.showErrorCode(activity, response)) {
                                if ("no_pre_auth".equals(response.optString("err_code"))) {
                                    hideGiftPickerView();
                                }
                                return;
                            }

                            // org.json getJSONObject and get throw when the key is absent. A
                            // response lacking coin_log, has_coins or updated_at therefore ends in
                            // the catch block, with no effect shown and no listener call.
                            JSONObject coin_log = response.getJSONObject("coin_log");
                            if (coin_log != null && coin_log.get("has_coins") != null) {
                                long coins = coin_log.getLong("has_coins");
                                UserHelper.getInstance().getUser().setCoins(coins);
                                // updateMycoins applies the new balance only if this response's
                                // updated_at is not older than the last one shown, which keeps
                                // out-of-order responses from showing a stale balance.
                                if (textView_money != null && textView_money.getContext() != null) {
                                    long updatedAt;
                                    updatedAt = coin_log.getLong("updated_at");
                                    updateMycoins(coins, updatedAt);
                                }
                            }
                            final String jsonStr = response.toString();
                            // The whole response string becomes a VIDEO chat entity addressed to
                            // the recipient uid; the entity supplies the GiftModel used below.
                            final GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), jsonStr);
                            if (giftChatEntity.getGiftModel() == null) {
                                return;
                            }
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) {
                                return;
                            }


                            // 刷新背包
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }

                            // Order on success: wealth bar, then the local effect, then the
                            // caller's listener. In this status-"1" branch the picker stays open
                            // after a successful send.
                            updateSelfWealthLevel(giftModel);
                            showLocalGiftEffect(giftChatEntity);
                            if (listener != null) {
                                listener.onSendGift(giftModel);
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

                objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        0,
                        1.0f));
                // Zero retries, so a send that times out after 5000 ms is not resent
                // automatically; the error listener reports the failure instead.
                MySingleton.getInstance().getRequestQueue().add(objectRequest);
            } else if ("0".equalsIgnoreCase(status)) {
                String url = ApiUtils.getApiGiftLogCreate(
                        "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + mNumber +
                                "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
                JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(activity, response)) {
                                if ("no_pre_auth".equals(response.optString("err_code"))) {
                                    hideGiftPickerView();
                                }
                                return;
                            }

                            JSONObject coin_log = response.getJSONObject("coin_log");
                            if (coin_log != null && coin_log.get("has_coins") != null) {
                                long coins = coin_log.getLong("has_coins");
                                UserHelper.getInstance().getUser().setCoins(coins);
                                if (textView_money != null && textView_money.getContext() != null) {
                                    long updatedAt;
                                    updatedAt = coin_log.getLong("updated_at");
                                    updateMycoins(coins, updatedAt);
                                }
                            }
                            final String jsonStr = response.toString();
                            final GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), jsonStr);
                            if (giftChatEntity.getGiftModel() == null) {
                                return;
                            }
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) {
                                return;
                            }

                            // 刷新背包
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                            updateSelfWealthLevel(giftModel);
                            showLocalGiftEffect(giftChatEntity);

                            // Closes the picker when effect is non-blank or luxury equals 1, or
                            // when the gift is not a combo (combo not 1) and has a non-blank
                            // effect_pic or effect_mp4. For example, a combo gift with only
                            // effect_pic keeps the picker open for repeated sends, while a
                            // non-combo gift with effect_mp4 closes it.
                            if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 ||
                                    (giftModel.getCombo() != 1 && (
                                            (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()) || (giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty()))
                                    )) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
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

                objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        5000,
                        0,
                        1.0f));
                MySingleton.getInstance().getRequestQueue().add(objectRequest);
            }
        }
    }

    /**
     * Sends like the status-"0" path of sendStoreGift without any status check; only a gift_id of
     * "-1" is skipped.
     */
    public void sendBoxGift(int mNumber, String gift_id, final onGifSendSuccessListener listener) {


        if (!"-1".equals(gift_id)) {
            String url = ApiUtils.getApiGiftLogCreate(
                    "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + mNumber +
                            "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }

                        JSONObject coin_log = response.getJSONObject("coin_log");
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            long coins = coin_log.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(coins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                long updatedAt;
                                updatedAt = coin_log.getLong("updated_at");
                                updateMycoins(coins, updatedAt);
                            }
                        }
                        final String jsonStr = response.toString();
                        final GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), jsonStr);
                        if (giftChatEntity.getGiftModel() == null) {
                            return;
                        }
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) {
                            return;
                        }


                        // 刷新背包
                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            getBagMd5();
                            if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                String msg = coin_log.getString("msg");
                                ToastUtils.getInstance().showToast(activity, msg);
                            }
                        }

                        updateSelfWealthLevel(giftModel);
                        showLocalGiftEffect(giftChatEntity);
                        if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 ||
                                (giftModel.getCombo() != 1 && (
                                        (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()) || (giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty()))
                                )) {
                            if (activity != null && !activity.isFinishing()) {
                                hideGiftPickerView();
                            }
                        }
                        if (listener != null) {
                            listener.onSendGift(giftModel);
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

            objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    1.0f));
            MySingleton.getInstance().getRequestQueue().add(objectRequest);
        }
    }

    /**
     * Unlike the other senders, a pack gift only toasts its msg here. The bag-new flag is set
     * after the listener runs and applies to every successful egg send, not only pack ones.
     */
    public void sendEggGift(int mNumber, String gift_id, final onGifSendSuccessListener listener) {
        if (!"-1".equals(gift_id)) {
            String url = ApiUtils.getApiGiftLogCreate(
                    "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + to_uid + "&number=" + mNumber +
                            "&created_in=" + CreateInType.DATING.getValue() + "&created_in_id=" + to_uid);
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }

                        JSONObject coin_log = response.getJSONObject("coin_log");
                        if (coin_log != null && coin_log.get("has_coins") != null) {
                            long coins = coin_log.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(coins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                long updatedAt;
                                updatedAt = coin_log.getLong("updated_at");
                                updateMycoins(coins, updatedAt);
                            }
                        }
                        final String jsonStr = response.toString();
                        final GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, String.valueOf(to_uid), jsonStr);
                        if (giftChatEntity.getGiftModel() == null) {
                            return;
                        }
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) {
                            return;
                        }


                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                            if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                String msg = coin_log.getString("msg");
                                ToastUtils.getInstance().showToast(activity, msg);
                            }
                        }

                        updateSelfWealthLevel(giftModel);
                        showLocalGiftEffect(giftChatEntity);
                        if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 ||
                                (giftModel.getCombo() != 1 && (
                                        (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()) || (giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty()))
                                )) {
                            if (activity != null && !activity.isFinishing()) {
                                hideGiftPickerView();
                            }
                        }
                        if (listener != null) {
                            listener.onSendGift(giftModel);
                        }

                        // Runs only if every earlier step succeeded, because an exception jumps
                        // straight to the catch block.
                        PreferenceManager.getInstance().setBagNewTip("new_bag");
                        getBagMd5();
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

            objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    1.0f));
            MySingleton.getInstance().getRequestQueue().add(objectRequest);
        }
    }

    /**
     * Forwards to the message list panel obtained from the AVChatMsgHelper singleton; the panel
     * draws the effect.
     */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        AVChatMsgHelper.getInstance().getAVChatMsgListPanel().showLocalGiftEffect(giftChatEntity);
    }

    /**
     * Requires a dialog to be set. It closes the dialog only while the dialog is added to its
     * manager, so calls after dismissal do nothing.
     */
    private void hideGiftPickerView() {
        if (mDialogFragment.isAdded()) {
            mDialogFragment.hideGiftDialog();
        }
    }

    /**
     * A level or next level of 0 leaves the bar untouched. The percent string is parsed as a
     * double and truncated: "42.7" shows "42.7%" with progress 42. A non-numeric percent throws
     * NumberFormatException into the caller's catch block, skipping the effect and the listener.
     */
    private void updateSelfWealthLevel(GiftModel giftModel) {
        if (giftModel.getUser_wealth_level() == 0 || giftModel.getUser_wealth_next_level() == 0) {
            return;
        }
        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
        double levelProgress = Double.parseDouble(giftModel.getUser_wealth_level_percent());
        mUserLevelProgress.setProgress((int) levelProgress);
    }

    /**
     * Accepts equal or newer timestamps. For example, after an update stamped 100, one stamped 90
     * is ignored and another stamped 100 is applied. Because the field starts at 0, the first
     * non-negative stamp always applies.
     */
    public void updateMycoins(long coins, long updatedAt) {
        if (textView_money == null) {
            return;
        }
        if (updatedAt >= updated_at_coin) {
            updated_at_coin = updatedAt;
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    /**
     * Writes the balance without checking or recording a timestamp, and assumes setupGiftView has
     * already bound the text view.
     */
    public void updateMyCoinsByShow(long coins) {
        textView_money.setText(OtherUtils.format3Num(coins));
    }

    /**
     * True only when a current room exists and its type is "voice", compared ignoring case.
     */
    private boolean isVoice() {
        RoomManager room = RoomController.getInstance().getRoomManager();
        if (room != null) {
            return "voice".equalsIgnoreCase(room.getRoomType());
        }
        return false;
    }

    /**
     * Resets every static recipient and selection field to its initial value and installs a fresh
     * history list.
     */
    public static void clear() {
        AVChatGiftPickerView.avator = null;
        AVChatGiftPickerView.nick_name = null;
        AVChatGiftPickerView.selectednumber = 0;
        AVChatGiftPickerView.to_uid = -1;
        AVChatGiftPickerView.mSendHistoryList = null;
        AVChatGiftPickerView.mSendHistoryList = new ArrayList<TalkUserList.TalkUser>();
    }

    /**
     * Consumes the back press by hiding only this panel. The dialog stays, and loaded stays true,
     * so the next show skips the balance refresh.
     */
    public boolean onBackPressed() {
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Called with the parsed gift after the local effect on each successful send, and never on
     * error responses or exceptions.
     */
    public interface onGifSendSuccessListener {
        void onSendGift(GiftModel giftModel);
    }
}
