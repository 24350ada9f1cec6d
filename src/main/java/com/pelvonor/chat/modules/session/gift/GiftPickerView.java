/*
 * Drives the in-room gift picker panel, where the viewer chooses a recipient, browses four pages
 * (bag, egg, box and store) and sends gifts to one user or to everyone on the mic.
 * setRoomPresenter must run before most other calls, because it builds the pager and supplies the
 * presenter that every hide, effect and dialog lookup goes through. Each send method builds a
 * gift-log request from the static recipient fields and hands it to the shared Volley queue. Its
 * success handler then updates the coin balance (guarded by a timestamp), the wealth-level bar and
 * the room money, plays the local effect, and may close the picker. The recipient, the selected
 * count and the send history are static, so they outlive any one instance until clear() resets
 * them.
 */
package com.pelvonor.chat.modules.session.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.modules.session.gift.box.BoxFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Panel view inflated from room_message_activity_gift_layout. It listens to its own tab, backdrop,
 * nickname and recharge clicks, and to the send-to-all checkbox.
 */
public class GiftPickerView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Activity activity;
    private LinearLayout linearLayout_recharge;

    /**
     * The recipient's avatar and nickname are static, so every instance and the dialog share the
     * last chosen target. show, updateUserInfo and the recipient list click handler overwrite
     * them, and clear() nulls them.
     */
    public static String avator, nick_name;
    /**
     * Target user id that every single-recipient send request puts into its to_uid parameter. -1
     * means no target has been chosen since clear(). When the room owner is the target, this holds
     * the room id.
     */
    public static long to_uid = -1L;
    /**
     * Shared count selection that selectStore, selectBag and clear reset to 0. selectBox and
     * selectEgg leave it unchanged.
     */
    public static int selectednumber = 0;
    private BagFragment mBagFragment;
    private BoxFragment mBoxFragment;
    private GiftFragment mGiftFragment;
    private EggFragment mEggFragment;
    public ProgressBar mEggProgressBar;
    private ListView mBagGiftList;
    private RadioButton mGift, mBag, mBox, mEgg;
    private GiftPickerDialogFragment mDialogFragment;
    private RecyclerView mSendUserGiftList;
    private LinearLayout mSendeGiftLayout;
    private WrapContentViewPager mViewPager;
    private TextView textView_money, textView_nickname, textView_sendto, mMyAwardName, mMyAwardGiftName, gift_end, mGiftIntro;
    private ARoomPresenter roomPresenter;
    private ProgressBar mUserLevelProgress;
    private CheckBox mSendAllBtn;
    /**
     * Static list of talk users, shared across instances. clear() replaces it with a new empty
     * list instead of emptying the old one.
     */
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();
    private GiftUserAdapter mGiftUserAdapter;
    private TextView mNewGiftTip;
    /**
     * Bound to the main looper, so the delayed hide of the award banner runs on the UI thread.
     */
    private Handler uiHandler;
    private LinearLayout mMyAwardLayout;
    private BlodTextView mMyAwardCoins;
    /**
     * Two bars that share one slot and are toggled in pairs: the egg progress bar shows on the egg
     * page when show_egg_percent is "1", and the wealth level bar shows everywhere else.
     */
    public LinearLayout mLlEggPb, mLlLevelPb;
    /**
     * Timestamp of the last balance written by updateMycoins. Any update carrying an older time is
     * dropped, so a late response cannot overwrite a newer balance.
     */
    private long updated_at_coin = 0;

    private TextView mUserLevelFrom, mUserLevelTo, mUserLevelPercent;
    /**
     * Posted with a 3000 ms delay by showMyAwardInfo. It hides the award banner and brings back
     * the "send to" label and the nickname that the banner covered.
     */
    private Runnable myawardRunnable = new Runnable() {
        @Override
        public void run() {
            textView_sendto.setVisibility(VISIBLE);
            textView_nickname.setVisibility(VISIBLE);
            mMyAwardLayout.setVisibility(GONE);
        }
    };

    /**
     * All three constructors go through init, which inflates the child layout into this view
     * before any findViewById runs.
     */
    public GiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private View mGiftLayoutRoot;

    /**
     * Server flag copied from the user-info responses. Only the exact value "1" lets
     * showEggBigPrize swap in the egg progress bar. setShow_egg_percent lets a caller override it.
     */
    public String show_egg_percent;

    public void setShow_egg_percent(String show_egg_percent) {
        this.show_egg_percent = show_egg_percent;
    }

    private TextView mBagTitle;
    private View mOpen;
    private Context context;
    private PopupWindow popupWindow_bag;
    private SimpleDraweeView mIvNewUserGuide;

    /**
     * Must run before the pager is used. It stores the presenter that getGiftPickerDialogFragment,
     * hideGiftPickerView and the effect helpers read, then builds the pages with the dialog's
     * child fragment manager.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter, GiftPickerDialogFragment dialogFragment) {
        this.roomPresenter = roomPresenter;
        mDialogFragment = dialogFragment;
        initViewPager();
    }

    /**
     * Resolves the hosting Activity from a possibly wrapped context, because the click and send
     * handlers check isFinishing on it. Attaching the inflated layout to this view makes the
     * children reachable through findViewById.
     */
    private void init(Context context) {
        this.context = context;
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.room_message_activity_gift_layout, this);
    }

    /**
     * This callback runs when the view itself comes from XML, after the constructor's init has
     * inflated the children, so setupGiftView can bind them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * Set on the first show, so the balance from the cached user is written only once. Later
     * updates come through updateMycoins and updateUserInfo.
     */
    private boolean loaded = false;

    /**
     * A uid of 0 means the room owner: the target becomes the room id, with the nickname and
     * avatar from the room state. Any other uid is used as given. The view is made visible and the
     * nickname refreshed every time, but the coin text is set only on the first call.
     */
    public void show(long uid, String nickname, String avatarUrl) {
        if (uid == 0) {
            to_uid = getRoomId();
            nick_name = getRoomStateInfo().getNickname();
            avator = getRoomStateInfo().getAvatar();
        } else {
            to_uid = uid;
            nick_name = nickname;
            avator = avatarUrl;
        }
        setVisibility(VISIBLE);
        textView_nickname.setText(nick_name);
        if (loaded) {
            return;
        }
        loaded = true;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Unlike show, a uid of 0 in a voice room leaves the previous target in place, and only other
     * room types fall back to the room state's id. The balance is rewritten from the cached user
     * on every call.
     */
    public void updateUserInfo(long uid, String nickname, String avatarUrl) {
        if (uid != 0) {
            to_uid = uid;
            nick_name = nickname;
            avator = avatarUrl;
        } else if (!isVoice()) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            to_uid = roomStateInfo.getId();
            nick_name = roomStateInfo.getNickname();
            avator = roomStateInfo.getAvatar();
        }
        textView_nickname.setText(nick_name);
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
    }

    /**
     * Slides in the win banner. Egg and box wins show the gift name with "X" and a count, and
     * other wins show a formatted coin amount. An optional sound plays, and the banner is hidden
     * again 3 seconds later. A null model does nothing.
     */
    public void showMyAwardInfo(final GiftModel model) {
        if (model == null) {
            return;
        }
        long coins = model.getWin_coin();
        // The gift name is used only for egg and box results. An empty name for anything else
        // routes the banner to the coin-amount layout below.
        String giftName = (model.isEgg() || model.isBox()) ? model.getGift_name() : "";
        boolean isEgg = model.isEgg();
        boolean isBox = model.isBox();
        // Cancelling the pending hide first means a second win within 3 seconds restarts the full
        // 3-second display instead of being cut short by the earlier timer.
        uiHandler.removeCallbacks(myawardRunnable);
        Animation slideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(slideAnim);
        slideAnim.start();
        mMyAwardLayout.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(giftName)) {
            mMyAwardGiftName.setVisibility(GONE);
            // The coin count is formatted with the room_gift_numb resource. For example, a
            // win_coin of 500 passes 500 into that pattern.
            mMyAwardCoins.setText(String.format(context.getResources().getString(R.string.room_gift_numb), coins));
        } else {
            mMyAwardGiftName.setVisibility(VISIBLE);
            mMyAwardGiftName.setText(giftName);
            // The trailing spaces pad the count text after the gift name. A gift_number of 3 shows
            // "X3   ".
            mMyAwardCoins.setText("X" + model.getGift_number() + "   ");
        }
        mMyAwardName.setText(context.getResources().getString(isEgg ? R.string.get_egg_award : isBox ? R.string.get_box_award : R.string.get_coin_award));
        // A server audio path takes priority and is played from the asset host. Without one, the
        // built-in lucky_gift_draw sound plays only for types below 3 that are neither egg nor
        // box.
        if (!TextUtils.isEmpty(model.getEffect_audio())) {
            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + model.getEffect_audio(), 0);
        } else if (model.getType() < 3 && !model.isEgg() && !model.isBox()) {
            MusicManager.getInstance().startLocalMusic(MyApplication.getInstance().getTopActivityStance(), "lucky_gift_draw", R.raw.lucky_gift_draw, 0);
        }
        textView_sendto.setVisibility(INVISIBLE);
        textView_nickname.setVisibility(INVISIBLE);
        // Matches the removeCallbacks above. The label and nickname hidden on the line before stay
        // invisible until this runnable restores them.
        uiHandler.postDelayed(myawardRunnable, 3000);
    }

    /**
     * Binds every child view and wires the click and check listeners. It also starts the user-info
     * request, so the balance and level fill in asynchronously once the layout exists.
     */
    protected void setupGiftView() {
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);
        mGiftIntro = (TextView) findViewById(R.id.gift_intro);
        gift_end = (TextView) findViewById(R.id.gift_end);
        mEggProgressBar = (ProgressBar) findViewById(R.id.ll_egg_progress_bar);
        mLlLevelPb = (LinearLayout) findViewById(R.id.ll_level_pb);
        mLlEggPb = (LinearLayout) findViewById(R.id.ll_egg_pb);
        mGift = (RadioButton) findViewById(R.id.gift_layout_radio_gift);
        mBag = (RadioButton) findViewById(R.id.gift_layout_radio_bag);
        mBox = (RadioButton) findViewById(R.id.gift_layout_radio_box);
        mEgg = (RadioButton) findViewById(R.id.gift_layout_radio_egg);
        mSendAllBtn = (CheckBox) findViewById(R.id.gift_layout_send_all);
        mUserLevelFrom = (TextView) findViewById(R.id.gift_layout_level_from);
        mUserLevelTo = (TextView) findViewById(R.id.gift_layout_level_to);
        mUserLevelPercent = (TextView) findViewById(R.id.gift_layout_level_percent);
        mUserLevelProgress = (ProgressBar) findViewById(R.id.gift_layout_progressBar_level);
        mSendAllBtn.setOnCheckedChangeListener(this);
        mGift.setOnClickListener(this);
        mBag.setOnClickListener(this);
        mBox.setOnClickListener(this);
        mEgg.setOnClickListener(this);
        mSendUserGiftList = (RecyclerView) findViewById(R.id.gift_layout_send_to_ry);
        mSendeGiftLayout = (LinearLayout) findViewById(R.id.gift_layout_send_to_ll);
        // The adapter gets this view as well as the context. Its item clicks come back through the
        // listener set below.
        mGiftUserAdapter = new GiftUserAdapter(context, this);
        // A horizontal row of recipients under the nickname, shown and hidden by
        // showSendUserPopwin and hideSendUserPopwin.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSendUserGiftList.setLayoutManager(horizontalLayoutManager);
        mSendUserGiftList.setAdapter(mGiftUserAdapter);
        mNewGiftTip = (TextView) findViewById(R.id.new_gift_tip);
        mViewPager = (WrapContentViewPager) findViewById(R.id.gift_gift_viewpager);
        textView_money = (TextView) findViewById(R.id.textView_money);
        linearLayout_recharge = (LinearLayout) findViewById(R.id.linearlayout_recharge);
        //中奖提示
        mMyAwardCoins = (BlodTextView) findViewById(R.id.textView_my_award);
        mMyAwardName = (TextView) findViewById(R.id.tv_award_name);
        mMyAwardGiftName = (TextView) findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = (LinearLayout) findViewById(R.id.my_award_layout);
        textView_sendto = (TextView) findViewById(R.id.textView_sendto);
        textView_nickname = (TextView) findViewById(R.id.textView_nickname);
        linearLayout_recharge.setOnClickListener(this);
        textView_nickname.setOnClickListener(this);
        // Fires the network request right away. Its callback writes into views bound above, so it
        // must stay after those findViewById calls.
        initCoinsAndLevel();
        // Choosing a user in the row makes that user the target, passes the target to the dialog
        // fragment, resets the arrow to its collapsed icon and clears send-to-all, because a
        // single recipient replaces the group.
        mGiftUserAdapter.setOnClickItemListener(new GiftUserAdapter.IOnClickItemListener() {
            @Override
            public void onDistoryView(long uid, String nickname, String avatarUrl) {
                to_uid = uid;
                nick_name = nickname;
                avator = avatarUrl;
                getGiftPickerDialogFragment().setData(to_uid, nick_name, avator);
                Drawable topDrawable = context.getResources().getDrawable(R.drawable.con_xialahui);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set to the
                // intrinsic size first or the icon draws with zero size.
                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                textView_nickname.setCompoundDrawables(null, null, topDrawable, null);
                textView_nickname.setText(nickname);
                mSendAllBtn.setChecked(false);
            }
        });
        mIvNewUserGuide = (SimpleDraweeView) findViewById(R.id.iv_newuser_giftbag_guide);
        mIvNewUserGuide.setOnClickListener(this);
    }

    /**
     * Only a status of "1" shows the first-pay banner, loaded through Fresco with animation
     * autoplay. Any other value, including an empty string, hides it.
     */
    public void showNewUserGuide(String first_pay_status, String first_pay_banner) {
        if (!"1".equalsIgnoreCase(first_pay_status)) {
            // INVISIBLE rather than GONE keeps the banner's space, so the surrounding layout does
            // not shift.
            mIvNewUserGuide.setVisibility(INVISIBLE);
            return;
        }
        mIvNewUserGuide.setVisibility(VISIBLE);
        // Passing the old controller lets Fresco reuse it when the same image is requested again.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(OtherUtils.getFileUrl(first_pay_banner)))
                .setAutoPlayAnimations(true)
                .setOldController(mIvNewUserGuide.getController())
                .build();
        mIvNewUserGuide.setController(draweeController);
    }

    /**
     * Builds the four pages once, in index order 0 bag, 1 egg, 2 box and 3 store. The tab methods
     * and onPageSelected rely on these indices.
     */
    private void initViewPager() {
        // A pager that already has children is treated as built, so calling setRoomPresenter again
        // does not create duplicate fragments.
        if (mViewPager.getChildCount() != 0) {
            return;
        }
        final List<Fragment> fragments = new ArrayList<>();
        mBagFragment = new BagFragment();
        mBoxFragment = new BoxFragment();
        mGiftFragment = new GiftFragment();
        mEggFragment = new EggFragment();
        fragments.add(mBagFragment);
        fragments.add(mEggFragment);
        fragments.add(mBoxFragment);
        fragments.add(mGiftFragment);
        // Without a dialog fragment there is no child fragment manager, so no adapter or page
        // listener is installed and the pager stays empty.
        if (mDialogFragment != null) {
            mViewPager.setAdapter(new FragmentStatePagerAdapter(mDialogFragment.getChildFragmentManager()) {
                @Override
                public void restoreState(Parcelable state, ClassLoader loader) {
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            });
            // A limit of count minus one, here 3, keeps all four pages alive, so switching tabs
            // does not destroy the fragments or their loaded lists.
            mViewPager.setOffscreenPageLimit(fragments.size() - 1);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        mBag.setChecked(true);
                        showGiftBag(2);
                        setSelectTextview(0);
                        hideEggBigPrize();
                        setGiftEnd("");
                        // Opening the bag clears the stored "new_bag" flag, so getBagMd5 on the
                        // next line hides the tip.
                        PreferenceManager.getInstance().setBagNewTip("");
                        getBagMd5();
                    } else if (position == 1) {
                        mEgg.setChecked(true);
                        showGiftBag(4);
                        setSelectTextview(1);
                        showEggBigPrize();
                        setGiftEnd("");
                        getBagMd5();
                    } else if (position == 2) {
                        mBox.setChecked(true);
                        showGiftBag(3);
                        setSelectTextview(2);
                        hideEggBigPrize();
                        setGiftEnd("");
                        getBagMd5();
                    } else if (position == 3) {
                        mGift.setChecked(true);
                        showGiftBag(1);
                        setSelectTextview(3);
                        hideEggBigPrize();
                        getBagMd5();
                    }
                }


                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Pages in gift-guide mode open on the bag. Otherwise item 4 is requested, and because
            // only four pages exist, ViewPager clamps it to the last index, 3, the store.
            if (RoomController.getInstance().isGiftGuide()) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(4);
            }
        }
    }

    /**
     * Fetches the balance, wealth level, egg flag and first-pay fields in one user-info call. It
     * updates the cached user's coins and the level bar, then decides whether to show the
     * first-pay banner.
     */
    private void initCoinsAndLevel() {
        // Requested fields are joined with "|". The response is read both as a User bean and
        // directly as JSON for the extra string fields.
        String url = ApiUtils.getApiUserInfo("show_egg_percent|coins|wealth_level|wealth_next_level_progress|wealth_level_percent|first_pay_status|first_pay_banner");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());
                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));
                    mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level()));
                    // The "to" label is always the current level plus one. A wealth_level of 7
                    // shows 7 on the left and 8 on the right, both through the homepage_level
                    // format.
                    mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level() + 1));
                    mUserLevelPercent.setText(user.getWealth_level_percent() + "%");
                    mUserLevelProgress.setProgress(user.getWealth_next_level_progress());
                    String first_pay_status = response.optString("first_pay_status");
                    String first_pay_banner = response.optString("first_pay_banner");
                    show_egg_percent = response.optString("show_egg_percent");
                    showNewUserGuide(first_pay_status, first_pay_banner);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // 5 second timeout, 3 retries and a backoff multiplier of 1.0, so each attempt keeps the
        // same 5 second limit.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Called when the panel reappears. Only the store page, index 3, asks its fragment to refresh.
     * Any exception is printed and swallowed.
     */
    public void refreshSelectedWhileShow() {
        if (mViewPager == null) {
            return;
        }
        try {
            if (mViewPager.getCurrentItem() == 3 && mGiftFragment != null) {
                mGiftFragment.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root backdrop closes the picker through the presenter, and only while
            // the activity is not finishing.
            case R.id.giftLayoutRoot:
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            case R.id.gift_layout_radio_gift:
                selectStore();
                break;
            case R.id.gift_layout_radio_bag:
                selectBag();
                break;
            case R.id.gift_layout_radio_box:
                selectBox();
                break;
            case R.id.gift_layout_radio_egg:
                selectEgg();
                break;
            case R.id.textView_nickname:
                // The nickname acts as a toggle: a visible recipient row is hidden, and a hidden
                // one is filled from the mic list and shown.
                if (mSendeGiftLayout.getVisibility() == VISIBLE) {
                    hideSendUserPopwin();
                } else {
                    showSendUserPopwin();
                }
                break;
            case R.id.linearlayout_recharge:
                // Both recharge entries pass the ROOM creation type as "from". The guide banner
                // also sets is_gift_bag to true.
                Intent intent_pay = new Intent(context, RechargeActivity.class);
                intent_pay.putExtra("from", CreateInType.ROOM.getValue());
                context.startActivity(intent_pay);
                break;
            case R.id.iv_newuser_giftbag_guide:
                Intent intent2 = new Intent(context, RechargeActivity.class);
                intent2.putExtra("from", CreateInType.ROOM.getValue());
                intent2.putExtra("is_gift_bag", true);
                context.startActivity(intent2);
                break;
        }
    }

    /**
     * Blank or null text hides the label with INVISIBLE, which keeps its layout space. setGiftEnd
     * below follows the same rule.
     */
    public void setGiftIntro(String text) {
        if (text != null && !text.trim().isEmpty()) {
            mGiftIntro.setVisibility(VISIBLE);
            mGiftIntro.setText(text);
        } else {
            mGiftIntro.setVisibility(View.INVISIBLE);
        }
    }

    public void setGiftEnd(String text) {
        if (text != null && !text.trim().isEmpty()) {
            gift_end.setVisibility(VISIBLE);
            gift_end.setText(text);
        } else {
            gift_end.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when send-to-all is checked and the adapter lists more than one on-mic
     * user. On the false path it also adds the current target to the adapter's talk users, unless
     * that target is the room itself or the signed-in user.
     */
    public boolean isAllMicSelected() {
        if (mSendAllBtn.isChecked() && mGiftUserAdapter.getAllUserOnMicList() != null && mGiftUserAdapter.getAllUserOnMicList().size() > 1) {
            return true;
        }
        if ((to_uid != getRoomId()) && (to_uid != PreferenceManager.getInstance().getUserId())) {
            mGiftUserAdapter.addTalkUser(mGiftUserAdapter.addUser(avator, nick_name, to_uid));
        }
        return false;
    }

    /**
     * Store tab handler. It resets the selected count, moves to page 3 and asks the dialog to load
     * code 1.
     */
    public void selectStore() {
        hideEggBigPrize();
        selectednumber = 0;
        // setCurrentItem also fires onPageSelected when the page actually changes, which repeats
        // the tab colouring and the showGiftBag call for the same code.
        updatePage(3);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(1);
        }
    }

    /**
     * Box tab handler: page 2, load code 3. The selected count is not reset.
     */
    public void selectBox() {
        hideEggBigPrize();
        updatePage(2);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(3);
        }
    }

    /**
     * Egg tab handler. It first starts a fresh egg-progress request, then shows the egg bar if
     * allowed, and moves to page 1 with load code 4.
     */
    public void selectEgg() {
        getEggProgress();
        showEggBigPrize();
        updatePage(1);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(4);
        }
    }

    /**
     * Bag tab handler. It resets the selected count, moves to page 0 and clears the new-bag flag
     * before getBagMd5 reads it, so the tip disappears.
     */
    public void selectBag() {
        hideEggBigPrize();
        selectednumber = 0;
        updatePage(0);
        PreferenceManager.getInstance().setBagNewTip("");
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(2);
        }
    }

    public void updatePage(int position) {
        setSelectTextview(position);
        mViewPager.setCurrentItem(position);
    }

    /**
     * Refreshes the egg progress and the egg flag. Only a response that contains egg_percent
     * changes anything, and updateEggProgress then decides whether the bar is written.
     */
    private void getEggProgress() {
        String url = ApiUtils.getApiUserInfo("egg_percent|show_egg_percent");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (response.has("egg_percent")) {
                    int egg_percent = response.optInt("egg_percent");
                    show_egg_percent = response.optString("show_egg_percent");
                    updateEggProgress(egg_percent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
        });
        // No retries, unlike the 3 used for the initial user-info call.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Shows the egg bar only when the cached flag equals "1". Otherwise both bars keep their
     * current visibility.
     */
    private void showEggBigPrize() {
        if (TextUtils.equals(show_egg_percent, "1")) {
            mLlEggPb.setVisibility(VISIBLE);
            mLlLevelPb.setVisibility(GONE);
        }
    }

    /**
     * Always restores the wealth level bar. Every tab except egg calls this.
     */
    private void hideEggBigPrize() {
        mLlEggPb.setVisibility(GONE);
        mLlLevelPb.setVisibility(VISIBLE);
    }

    /**
     * Colours the tab whose index matches pink and the rest white50, using the same 0 to 3 order
     * as the pager.
     */
    private void setSelectTextview(int position) {
        mBag.setTextColor(activity.getResources().getColor(position == 0 ? R.color.common_pink : R.color.white50));
        mEgg.setTextColor(activity.getResources().getColor(position == 1 ? R.color.common_pink : R.color.white50));
        mBox.setTextColor(activity.getResources().getColor(position == 2 ? R.color.common_pink : R.color.white50));
        mGift.setTextColor(activity.getResources().getColor(position == 3 ? R.color.common_pink : R.color.white50));
    }

    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public BoxFragment getBoxFragment() {
        return mBoxFragment;
    }

    public EggFragment getEggFragment() {
        return mEggFragment;
    }

    public BagFragment getBagFragment() {
        return mBagFragment;
    }

    /**
     * Shows the recipient row only when a room helper exists. It uses the helper's mic talk users
     * when present, otherwise just the current target, and in both cases the adapter gets to_uid
     * so it can mark it. The arrow switches to its expanded icon even when the row stays hidden.
     */
    private void showSendUserPopwin() {
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            mSendeGiftLayout.setVisibility(VISIBLE);
            if (RoomController.getInstance().getBaseRoomHelper().getMicList() != null) {
                mGiftUserAdapter.setData(RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user(), to_uid);
            } else {
                mGiftUserAdapter.setData(to_uid);
            }
            mGiftUserAdapter.notifyDataSetChanged();
        }
        Drawable topDrawable = context.getResources().getDrawable(R.drawable.icon_shanglahui);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        textView_nickname.setCompoundDrawables(null, null, topDrawable, null);
    }

    /**
     * Hides the row and restores the collapsed arrow icon that the item click listener also uses.
     */
    public void hideSendUserPopwin() {
        mSendeGiftLayout.setVisibility(GONE);
        Drawable topDrawable = context.getResources().getDrawable(R.drawable.con_xialahui);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        textView_nickname.setCompoundDrawables(null, null, topDrawable, null);
    }

    public void hideSendAllMic() {
        mSendAllBtn.setChecked(false);
    }

    /**
     * Sends a store gift. givePack "1" posts with to_uid=0, and "0" posts to the current target.
     * Any other value, or a gift id of "-1", sends nothing.
     */
    public void sendStoreGift(int number, final String gift_id, String givePack, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) {
            return;
        }
        if ("1".equalsIgnoreCase(givePack)) {
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=0&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A true result from showErrorCode ends the handler. The "no_pre_auth"
                        // error code additionally closes the picker.
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }
                        // getJSONObject throws when coin_log is absent, and the catch below then
                        // skips every later step, including the effect and the listener.
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String room_id = String.valueOf(getRoomId());
                        // The gift log's roomid overrides the local room id as the room of the
                        // chat entity, falling back to getRoomId when it is not used.
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            room_id = gift_log.getString("roomid");
                        }
                        // The UI type follows the room type: AUDIO for voice rooms and VIDEO for
                        // all others. The entity parses the full response to build the GiftModel.
                        GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, room_id, response.toString());
                        if (chatEntity.getGiftModel() != null) {
                            GiftModel giftModel = chatEntity.getGiftModel();
                            if (giftModel != null) {
                                // A result whose pack is "1" raises the new-bag flag, refreshes
                                // the tip and shows coin_log's msg as a toast when it is
                                // non-empty.
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    getBagMd5();
                                    if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }
                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                // The percent arrives as a string and is truncated into the int
                                // progress. "42.7" sets 42, and a value that does not parse throws
                                // into the catch.
                                double level = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) level);
                                // Room money is pushed only when the target is the room owner, the
                                // model has an empty, non-null effect and room_money is non-zero.
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }
                                showLocalGiftEffect(chatEntity);
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getContext(), volleyError);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        } else if ("0".equalsIgnoreCase(givePack)) {
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String room_id = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            room_id = gift_log.getString("roomid");
                        }
                        GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, room_id, response.toString());
                        if (chatEntity.getGiftModel() != null) {
                            GiftModel giftModel = chatEntity.getGiftModel();
                            if (giftModel != null) {
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    getBagMd5();
                                    if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }
                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                double level = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) level);
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }
                                showLocalGiftEffect(chatEntity);
                                // Because && binds tighter than ||, the picker closes when the
                                // effect is non-blank, or luxury is 1, or combo is not 1 and
                                // either effect_pic or effect_mp4 is non-blank. For example, combo
                                // 1 with only an effect_pic keeps it open.
                                if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty() || giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty())))) {
                                    if (activity != null && !activity.isFinishing()) {
                                        // This branch uses the PK-aware close, which stays open
                                        // when the target is the host during PK.
                                        hideGiftPickerViewPKStatus();
                                    }
                                }
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getContext(), volleyError);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        }
    }

    /**
     * 礼物盒
     */
    public void sendBoxGift(int number, final String gift_id, final onGifSendSuccessListener listener) {
        // Sends a gift from the box page to the current target. The response handling matches the
        // store send, except that it closes with the plain hideGiftPickerView when the gift has a
        // large effect.
        if ("-1".equals(gift_id)) {
            return;
        }
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
                    updateMyCoinsAfterSendGift(coin_log);
                    JSONObject gift_log = response.getJSONObject("gift_log");
                    String room_id = String.valueOf(getRoomId());
                    if (gift_log != null && gift_log.get("roomid") != null) {
                        room_id = gift_log.getString("roomid");
                    }
                    GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, room_id, response.toString());
                    if (chatEntity.getGiftModel() != null) {
                        GiftModel giftModel = chatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double level = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) level);
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(chatEntity);
                            if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty() || giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty())))) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Sends an egg gift to the current target. Apart from the shared balance, level and effect
     * handling, it moves the egg progress bar from gift_log and always raises the new-bag flag
     * afterwards.
     */
    public void sendEggGift(int number, final String gift_id, final onGifSendSuccessListener listener) {
        if ("-1".equals(gift_id)) {
            return;
        }
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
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
                    updateMyCoinsAfterSendGift(coin_log);
                    JSONObject gift_log = response.getJSONObject("gift_log");
                    String room_id = String.valueOf(getRoomId());
                    if (gift_log != null) {
                        if (gift_log.get("roomid") != null) {
                            room_id = gift_log.getString("roomid");
                        }
                        // The egg percent comes as a string and is truncated like the level
                        // percent, so "66.9" sets the egg bar to 66.
                        if (gift_log.get("egg_percent") != null) {
                            String egg_percent = gift_log.optString("egg_percent");
                            double level = Double.parseDouble(egg_percent);
                            mEggProgressBar.setProgress((int) level);
                        }
                    }
                    GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, room_id, response.toString());
                    if (chatEntity.getGiftModel() != null) {
                        GiftModel giftModel = chatEntity.getGiftModel();
                        if (giftModel != null) {
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                if (coin_log.get("msg") != null && !coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double level = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) level);
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(chatEntity);
                            if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty() || giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty())))) {
                                if (activity != null && !activity.isFinishing()) {
                                    hideGiftPickerView();
                                }
                            }
                            if (listener != null) {
                                listener.onSendGift(giftModel);
                            }
                            // Every successful egg send marks the bag as new, whatever pack says,
                            // so the bag tab shows its tip.
                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            getBagMd5();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Uses a bag item. Gift items are sent from the bag to the current target, pack items open the
     * pack dialog instead, and other types do nothing. A null item makes the getType call throw.
     */
    public void sendBagGift(int number, final String id, final BagItemList.BagItem item, final onGifSendSuccessListener listener) {
        if ("-1".equalsIgnoreCase(id)) {
            return;
        }
        if ("gift".equalsIgnoreCase(item.getType())) {
            // The three message effects are not sent as gifts. Each one opens the message input
            // with a fly-screen index (room_bullet 0, broadcast_bullet 1, speaker 2), and each is
            // refused with a toast in voice rooms.
            if ("room_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(0);
                }
                return;
            } else if ("broadcast_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(1);
                }
                return;
            } else if ("speaker".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(2);
                }
                return;
            }
            // Bag gifts cannot go to the signed-in user. A toast explains this and no request is
            // made.
            if (to_uid == PreferenceManager.getInstance().getUserId()) {
                ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                return;
            }
            // The server gift id is the item's type_id, not the bag entry id, and created_from=bag
            // marks the send as coming from the bag.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + item.getType_id() + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + "&created_from=bag");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(activity, response)) {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                hideGiftPickerView();
                            }
                            return;
                        }
                        // The bag entry id and the count go to the fragment so it can update its
                        // list, but only while the fragment is attached. Unlike the other sends,
                        // no coin_log is read here.
                        if (mBagFragment != null && mBagFragment.isAdded()) {
                            mBagFragment.refreshBagItem(id, number);
                        }
                        JSONObject gift_log = response.getJSONObject("gift_log");
                        String room_id = String.valueOf(getRoomId());
                        if (gift_log != null && gift_log.get("roomid") != null) {
                            room_id = gift_log.getString("roomid");
                        }
                        GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, room_id, response.toString());
                        if (chatEntity.getGiftModel() != null) {
                            GiftModel giftModel = chatEntity.getGiftModel();
                            if (giftModel != null) {
                                mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                                mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                                mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                                double level = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                                mUserLevelProgress.setProgress((int) level);
                                if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                    updateRoomMoney(giftModel);
                                }
                                showLocalGiftEffect(chatEntity);
                                if ((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty() || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty() || giftModel.getEffect_mp4() != null && !giftModel.getEffect_mp4().trim().isEmpty())))) {
                                    if (activity != null && !activity.isFinishing()) {
                                        hideGiftPickerView();
                                    }
                                }
                                if (listener != null) {
                                    listener.onSendGift(giftModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getContext(), volleyError);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        } else if ("pack".equalsIgnoreCase(item.getType())) {
            if (item.getItem() == null) {
                return;
            }
            if (item.getItem().getItem() == null) {
                return;
            }
            openGiftBag(id, "1", item.getItem().getName(), item.getItem().getItem());
        }
    }

    /**
     * Sends one gift to every on-mic user picked in the adapter through the group endpoint. Only
     * on the bag page does it apply the bag item rules (message effects, self target, pack
     * opening). Other pages send gift_id directly with no created_from.
     */
    public void sendAllMicGift(int number, String gift_id, BagItemList.BagItem item, final onGifSendSuccessListener listener) {
        if (gift_id == null) {
            return;
        }
        String created_from = "";
        // On page 0 a null item makes getType throw. Items that are neither gift nor pack return
        // without sending.
        if (mViewPager.getCurrentItem() == 0) {
            if ("gift".equalsIgnoreCase(item.getType())) {
                if ("room_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(0);
                    }
                    return;
                } else if ("broadcast_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(1);
                    }
                    return;
                } else if ("speaker".equalsIgnoreCase(item.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(2);
                    }
                    return;
                }
                if (to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                created_from = "&created_from=bag";
            } else if ("pack".equalsIgnoreCase(item.getType())) {
                if (item.getItem() == null) {
                    return;
                }
                if (item.getItem().getItem() == null) {
                    return;
                }
                openGiftBag(gift_id, "1", item.getItem().getName(), item.getItem().getItem());
                return;
            } else {
                return;
            }
        }
        // to_uid carries the adapter's selected on-mic users, as the adapter formats them, rather
        // than the single static target.
        String url = ApiUtils.getApiGiftLogGroup("&gift_id=" + gift_id + "&to_uid=" + mGiftUserAdapter.getUserOnMicList() + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + created_from);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(activity, response)) {
                        return;
                    }
                    JSONObject user = response.getJSONObject("user");
                    JSONObject gift_log = response.getJSONObject("gift_log");
                    // The balance comes from user.coins, stamped with gift_log.at, so
                    // updateMycoins can drop it if a newer balance has already been written.
                    if (user != null && user.get("coins") != null && gift_log != null && gift_log.get("at") != null) {
                        long coins = user.getLong("coins");
                        UserHelper.getInstance().getUser().setCoins(coins);
                        if (textView_money != null && textView_money.getContext() != null) {
                            long at = gift_log.getLong("at");
                            updateMycoins(coins, at);
                        }
                    }
                    GiftChatEntity chatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), response.toString(), true);
                    if (chatEntity.getGiftModel() != null) {
                        GiftModel giftModel = chatEntity.getGiftModel();
                        if (giftModel != null) {
                            // Unlike the single sends, room money is pushed without checking that
                            // the room owner is among the recipients.
                            if (giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != 0) {
                                updateRoomMoney(giftModel);
                            }
                            showAllMicGiftEffect(chatEntity);
                        }
                        if (listener != null) {
                            listener.onSendGift(giftModel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Writes the balance only when at is not older than the last applied time. After a write at
     * 100, an update at 90 is dropped, while another at 100 is still accepted.
     */
    public void updateMycoins(long coins, long at) {
        if (textView_money != null && at >= updated_at_coin) {
            updated_at_coin = at;
            UserHelper.getInstance().getUser().setCoins(coins);
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    /**
     * Reads the remaining balance from a send response's coin_log. It prefers send_time as the
     * ordering stamp and falls back to updated_at. Missing keys make the org.json getters throw,
     * and the caller's catch handles that.
     */
    private void updateMyCoinsAfterSendGift(JSONObject coin_log) throws Exception {
        if (coin_log != null && coin_log.get("has_coins") != null) {
            long has_coins = coin_log.getLong("has_coins");
            if (textView_money != null && textView_money.getContext() != null) {
                long time = 0;
                if (coin_log.has("send_time")) {
                    time = coin_log.getLong("send_time");
                } else {
                    time = coin_log.getLong("updated_at");
                }
                updateMycoins(has_coins, time);
            }
        }
    }

    /**
     * Writes the text directly without the timestamp check or the cached-user update that
     * updateMycoins does.
     */
    public void updateMyCoinsByShow(long coins) {
        textView_money.setText(OtherUtils.format3Num(coins));
    }

    /**
     * The bar is written only when the dialog's getIsGiftViewHide returns true. Otherwise the
     * percent is dropped.
     */
    public void updateEggProgress(int percent) {
        if (mEggProgressBar == null) return;
        if (getGiftPickerDialogFragment().getIsGiftViewHide()) {
            mEggProgressBar.setProgress(percent);
        }
    }

    public void setBagTip(int visibility) {
        if (mNewGiftTip != null) {
            mNewGiftTip.setVisibility(visibility);
        }
    }


    /**
     * Shows the pack-opening popup, which has a title, a list of the pack's contents and an open
     * button that calls the bag-use endpoint with the given id and count.
     */
    private void openGiftBag(final String id, final String number, String name, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        // The popup is built on the first use and reused while it exists. The close button and a
        // refresh result both null it, so the next call inflates a fresh one.
        if (popupWindow_bag == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.room_gift_bag_open, null);
            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null && !activity.isFinishing()) {
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });
            mBagTitle = (TextView) view.findViewById(R.id.tv_title);
            mOpen = view.findViewById(R.id.tv_open);
            mBagGiftList = (ListView) view.findViewById(R.id.lv_gift_list);
            popupWindow_bag = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            // A background drawable is set so that the outside-touch setting dismisses the popup.
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }
        mBagTitle.setText(name);
        BagGiftItemAdapter bagGiftItemAdapter = new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, items);
        mBagGiftList.setAdapter(bagGiftItemAdapter);
        // The open listener is replaced on each call, so it always captures the id and count of
        // the pack being shown, even when the popup is reused.
        mOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String child = "&id=" + id + "&number=" + number;
                String url = ApiUtils.getApiUserBagUse(child);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(activity, response)) {
                                return;
                            }
                            // A user object in the reply carries the new balance. That balance is
                            // written directly, without the timestamp check used by send
                            // responses.
                            if (response.has("user")) {
                                JSONObject user = response.getJSONObject("user");
                                long coins = user.getLong("coins");
                                UserHelper.getInstance().getUser().setCoins(coins);
                                if (textView_money != null && textView_money.getContext() != null) {
                                    textView_money.setText(OtherUtils.format3Num(coins));
                                }
                                if (activity != null && !activity.isFinishing() && getRoomId() == PreferenceManager.getInstance().getUserId()) {
                                    updateRoomMoney(null);
                                }
                            }
                            // action "refresh" reloads the bag tab through selectBag and then
                            // dismisses the popup. Other replies leave the popup open.
                            if (response.has("action") && "refresh".equalsIgnoreCase(response.getString("action"))) {
                                selectBag();
                                if (activity != null && !activity.isFinishing()) {
                                    popupWindow_bag.dismiss();
                                    popupWindow_bag = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        MySingleton.showVolleyError(getContext(), volleyError);
                    }
                });
                // Uses 3 retries, like the initial user-info call, while the send requests use
                // none.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });
        if (activity != null && !activity.isFinishing()) {
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shows the new-items tip only when the stored flag is "new_bag", compared without case. The
     * name suggests an MD5 check, but only the local preference is read.
     */
    private void getBagMd5() {
        if (PreferenceManager.getInstance().getBagNewTip().equalsIgnoreCase("new_bag")) {
            setBagTip(View.VISIBLE);
        } else {
            setBagTip(View.GONE);
        }
    }

    /**
     * Converts the room manager's id to a long, so it can be compared with to_uid and with the
     * signed-in user id.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Both this and hideGiftPickerView go through roomPresenter, so they need setRoomPresenter to
     * have run.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment();
    }

    public void hideGiftPickerView() {
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }

    /**
     * In PK mode the picker stays open when the recipient is the room host, compared as strings.
     * Outside PK mode, or when any helper in the chain is null, it always closes.
     */
    public void hideGiftPickerViewPKStatus() {
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            if (!String.valueOf(to_uid).equals(RoomController.getInstance().getRoomManager().getHostUid())) {
                hideGiftPickerView();
            }
        } else {
            hideGiftPickerView();
        }
    }


    /**
     * The load status codes match the tabs: 1 store, 2 bag, 3 box and 4 egg, as used by the select
     * methods and onPageSelected.
     */
    public void showGiftBag(int loadStatus) {
        getGiftPickerDialogFragment().showGiftBag(loadStatus);
    }


    /**
     * Pushes the room money and the recipient's live level into the room user list, and mirrors
     * the level into the room state. This happens only when the widgets helper is a WidgetsHelper.
     */
    public void updateRoomMoney(GiftModel giftModel) {
        // opening a gift pack passes no model
        if (giftModel != null && roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(),
                    giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
            getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
            getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
            getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());
        }
    }

    public void showLocalGiftEffect(GiftChatEntity gift) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(gift);
    }


    public void showAllMicGiftEffect(GiftChatEntity gift) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showAllMicGiftEffect(gift);
    }

    /**
     * The bullet price is set up before the input window opens. The bag and all-mic sends open it
     * with empty strings.
     */
    public void showInputWindow(String toNickname, String text, String intro) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().initBulletPrice();
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(toNickname, text, intro);
    }

    public void showFlyScreenButton(int flyScreenIndex) {
        roomPresenter.getWidgetsHelper().getInputTextMsgDialog().showFlyScreenButton(flyScreenIndex);
    }


    /**
     * A room counts as voice only when its type is "voice", compared without case. A null room
     * manager gives false.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null ? "voice".equalsIgnoreCase(roomManager.getRoomType()) : false;
    }

    /**
     * Resets the shared static recipient state to its defaults: no target (-1), no name or avatar,
     * count 0 and a new empty history list.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<>();

    }

    /**
     * Send-to-all changes the label to the "send to all" text and hides the single nickname.
     * Unchecking restores both. The adapter's selection follows the checkbox state either way.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to_all));
            textView_nickname.setVisibility(View.GONE);
        } else {
            textView_sendto.setText(context.getResources().getString(R.string.room_gift_send_to));
            textView_nickname.setVisibility(View.VISIBLE);
        }
        if (mGiftUserAdapter != null) {
            mGiftUserAdapter.selectAll(isChecked);
        }
    }

    /**
     * Called after a send succeeds and its response yields a GiftModel, with that model passed in.
     */
    public interface onGifSendSuccessListener {
        void onSendGift(GiftModel model);
    }

    /**
     * Returns true and hides the panel when it is visible, so the caller can consume the back
     * press. It returns false when the panel is already hidden or invisible.
     */
    public boolean onBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }
}
