/*
 * Shows a wallet screen with two tabs, coins and score, each with a balance header and a paged
 * transaction list. Two ViewPagers run in step: the top one holds the balance headers with their
 * filter checkboxes, and the bottom one holds two LoadMoreRecyclerViews. A
 * BaseLinkPageChangeListener on each pager mirrors its scroll onto the other and moves the tab
 * indicator, wave background and tab styles. Each list is filled by paged Volley requests:
 * load-more moves the page index forward, a failure moves it back, and changing a filter resets it
 * to 1. The AppBarLayout offset blends the action bar, tab text and status bar icons between the
 * expanded and collapsed looks.
 */
package com.pelvonor.chat.modules.me;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.WaveView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Description : 钱包
 */

public class WalletActivity extends BaseActivity {

    /**
     * Pill under the tabs. The pager listener moves it by tabSize per page, and the app bar
     * listener recolours it to match the tab text.
     */
    private View indicatorView;
    private WaveView waveView;
    private LoadMoreRecyclerView jinbiRecyclerView;
    private LoadMoreRecyclerView jifenRecyclerView;
    /**
     * Shared by both lists, which inflate the same row layout. Cached holders are still kept apart
     * by the view type each adapter reports.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Loaded in initData, which must run before initView because the ticker views and every row
     * holder apply it.
     */
    private Typeface typeface;
    //金币
    private WalletAdapter jinbiListAdapter;
    /**
     * Backing list for jinbiListAdapter. Pages are appended to it. It is cleared when a page-1
     * response arrives or when the filter changes.
     */
    private List<Coin_log_list.CoinLogBean> jinbiListDatas = new ArrayList<>();
    /**
     * Sent as the "flow" query value. The checkbox listener sets it to "all", "in" or "out".
     */
    private String jinbiFlow = "all";
    /**
     * Page index that starts at 1. Load-more raises it only while the list is non-empty, and a
     * failed request lowers it again but never below 1.
     */
    private int jinbiPageIndex = 1;
    private TickerView residualGoldView;
    private CheckBox jinbiAllCheckBox;
    private CheckBox jinbiShouruCheckBox;
    private CheckBox jinbiZhichuCheckBox;
    private TextView exchargeButton;
    //积分
    private WalletAdapter scoreAdapter;
    private List<Coin_log_list.CoinLogBean> scoreListDatas = new ArrayList<>();
    private String scoreFlow = "all";
    private int scorePageIndex = 1;
    private TickerView scoreView;
    private CheckBox scoreAllCheckBox;
    private CheckBox scoreShouruCheckBox;
    private CheckBox scoreZhichuCheckBox;
    /**
     * Formatted balance from the last page-1 coin response. setNumberWhileSelected replays it into
     * the ticker on a tab switch, and it is null until that first response arrives.
     */
    private String mStrCoin;
    /**
     * Formatted score balance, cached the same way as mStrCoin and null until the first page-1
     * score response.
     */
    private String mStrScore;

    private TextView scoreStatisticsView;

    private ViewPager topViewPager;
    private TextView jinbiTabView;
    private TextView jifenTabView;

    /**
     * Horizontal step of the indicator in pixels; the indicator's translation is tabSize times the
     * page position plus the drag fraction.
     */
    private int tabSize = OtherUtils.dpToPx(80);
    private ImageView backButton;
    private static final int REQUEST_EXCHARGE_ACTIVITY_WITHDRAW = 1;

    /**
     * JIN_BI_ITEM and JI_FEN_ITEM choose which list and amount fields an adapter binds. LOAD_MORE
     * is only used as the type reported for the last row.
     */
    private enum ViewType {
        JIN_BI_ITEM,
        JI_FEN_ITEM,
        LOAD_MORE,
    }
    /**
     * Index of the tab whose balance the header ticker follows. It is set from the intent extra
     * and in onPageSelected, and both server callbacks check it before touching a ticker.
     */
    private int pageScrolledPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. initData supplies the typeface that initView uses. initView
        // assigns the views that the app bar listener and both request callbacks use, so the
        // requests are only sent after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        hideStatusBar();
        setWindowAttributes();

        initData();

        initView();

        initCoordinatorLayout();

        getJinbiListFromServer();

        getScoreListFromServer();

        // Posted so the pager is laid out before its page is set. An extra other than 0 or 1
        // leaves pageScrolledPosition at its starting value of 0.
        findViewById(R.id.coordinatorLayout).post(new Runnable() {
            @Override
            public void run() {
                final int positon = getIntent().getIntExtra("EARNINGS_ITEM", 0);
                switch (positon) {
                    case 0:
                        pageScrolledPosition = 0;
                        break;
                    case 1:
                        pageScrolledPosition = 1;
                        break;
                }

                // With EARNINGS_ITEM = 1, onPageSelected(1) finds pageScrolledPosition already
                // equal to 1, so it snaps the indicator to tabSize and sets the page-1 gradient at
                // once.
                topViewPager.setCurrentItem(pageScrolledPosition, false);
            }
        });
    }

    private void initData() {
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Font asset is read once here and shared by the ticker views and the item number texts.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
    }

    /**
     * Sizes the header to fit under the transparent status bar that setWindowAttributes sets up,
     * and drives the collapse effects from the app bar offset.
     */
    private void initCoordinatorLayout() {
        final int mStatusBarHeight = ScreenUtil.getStatusBarHeight(WalletActivity.this);

        final View topLineView = findViewById(R.id.topLine);

        ConstraintLayout.LayoutParams topLineViewLayoutParams = (ConstraintLayout.LayoutParams) topLineView.getLayoutParams();
        // The top spacer takes the status bar height because the window content is laid out under
        // the status bar.
        topLineViewLayoutParams.height = ScreenUtil.getStatusBarHeight(WalletActivity.this);
        topLineView.setLayoutParams(topLineViewLayoutParams);

        // Collapsing stops at status bar height plus 238dp, so that much of the header stays on
        // screen.
        findViewById(R.id.collapsingToolbarLayout).setMinimumHeight(mStatusBarHeight + ScreenUtil.dip2px(238));

        final View maskView = findViewById(R.id.maskView);
        FrameLayout.LayoutParams maskViewLayoutParams = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        // The mask starts below the status bar plus the 48dp action bar.
        maskViewLayoutParams.topMargin = mStatusBarHeight + ScreenUtil.dip2px(48);
        maskView.setLayoutParams(maskViewLayoutParams);

        final View actionBarLayoutView = findViewById(R.id.actionBarLayout);
        final View actionBarLayoutLine = findViewById(R.id.actionBarLayoutLine);
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        ((AppBarLayout) findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and negative while collapsing, so scale runs
                // from 0 to 1. For example, a scroll range of 400 and an offset of -200 give 0.5.
                float scale = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
                // The mask appears only at full collapse and has no partial fade.
                maskView.setAlpha(scale == 1 ? 1 : 0);

                // Action bar goes from transparent white to opaque white, and its divider fades in
                // alongside it.
                actionBarLayoutView.setBackgroundColor((int) argbEvaluator.evaluate(scale, 0x00ffffff, 0xffffffff));
                actionBarLayoutLine.setBackgroundColor((int) argbEvaluator.evaluate(scale, 0x00000000, 0x0f000000));

                // Past the halfway point the background is light, so the back icon and status bar
                // icons switch to their dark versions.
                if (scale > 0.5f) {
                    backButton.setImageResource(R.drawable.icon_back_hei);
                    setStatusBarIcon(true);
                } else {
                    backButton.setImageResource(R.drawable.icon_back_bai);
                    setStatusBarIcon(false);
                }

                // Tab and statistics text fade from white to dark as the bar collapses; at a scale
                // of 0.5 the colour sits halfway between the two.
                int tabTextColor = (int) argbEvaluator.evaluate(scale, 0xffffffff, 0xcc000000);
                jifenTabView.setTextColor(tabTextColor);
                jinbiTabView.setTextColor(tabTextColor);
                scoreStatisticsView.setTextColor(tabTextColor);

                // A fresh drawable is built on every offset change so that the indicator pill
                // always carries the current text colour.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(tabTextColor);
                gradientDrawable.setCornerRadius(100);

                indicatorView.setBackground(gradientDrawable);
            }
        });
    }

    private void initView() {

        // Creates both pagers, the two lists and their adapters, the tab and filter handlers, and
        // the recharge and exchange buttons.
        waveView = findViewById(R.id.waveView);

        waveView.setColor(0x66ffe4a8);

        // Starting gradient, the same one onPageSelected sets for page 0.
        GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xff000000, 0xff000000});

        waveView.setBackground(mGradientDrawable);

        topViewPager = findViewById(R.id.topViewPager);
        ViewPager viewPager = findViewById(R.id.viewPager);

        indicatorView = findViewById(R.id.indicator);

        LayoutInflater inflater = LayoutInflater.from(WalletActivity.this);
        // Inflated without a parent because the top pager's adapter adds them itself in
        // instantiateItem.
        final View walletJinbiTopLayout = inflater.inflate(R.layout.wallet_jinbi_top_layout, null, false);
        final View walletJifenTopLayout = inflater.inflate(R.layout.wallet_jifen_top_layout, null, false);

        // With two pages and a limit of 2, both pages stay instantiated, so the headers and lists
        // keep their state while the user swipes.
        topViewPager.setOffscreenPageLimit(2);
        viewPager.setOffscreenPageLimit(2);

        // Returns the two pre-inflated header views by position instead of creating views.
        topViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View childView = null;
                switch (position) {
                    case 0:
                        childView = walletJinbiTopLayout;
                        break;
                    case 1:
                        childView = walletJifenTopLayout;
                        break;
                }
                container.addView(childView);
                return childView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

        });

        // This listener drives the bottom pager from the top one; the listener added further down
        // does the reverse.
        topViewPager.addOnPageChangeListener(new BaseLinkPageChangeListener(topViewPager, viewPager));

        // 点击“返回”即可退出页面
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        jinbiTabView = findViewById(R.id.jinbiTab);
        // Starts at 18dp; onPageSelected later switches between the 16dp selected size and the
        // 14dp normal size.
        jinbiTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtherUtils.dpToPx(18));
        jinbiTabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                topViewPager.setCurrentItem(0, true);
            }
        });

        jifenTabView = findViewById(R.id.jifenTab);

        jifenTabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                topViewPager.setCurrentItem(1, true);
            }
        });

        scoreStatisticsView = findViewById(R.id.scoreStatistics);

        //↓金币
        jinbiRecyclerView = initRecyclerView();
        jinbiRecyclerView.setRecycledViewPool(recycledViewPool);
        jinbiListAdapter = new WalletAdapter(ViewType.JIN_BI_ITEM);
        jinbiRecyclerView.setAdapter(jinbiListAdapter);
        // When the list is empty the index is left as is, so the next attempt requests page 1
        // again, for example after a failed first load.
        jinbiRecyclerView.setOnLoaMoreListener(() -> {
            if (!jinbiListDatas.isEmpty()) {
                jinbiPageIndex++;
            }
            getJinbiListFromServer();
        });

        //↓积分
        jifenRecyclerView = initRecyclerView();
        jifenRecyclerView.setRecycledViewPool(recycledViewPool);
        jifenRecyclerView.setOnLoaMoreListener(() -> {
            if (!scoreListDatas.isEmpty()) {
                scorePageIndex++;
            }
            getScoreListFromServer();
        });

        // The score adapter is attached after the load-more listener is set, and it reads
        // scoreListDatas.
        scoreAdapter = new WalletAdapter(ViewType.JI_FEN_ITEM);
        jifenRecyclerView.setAdapter(scoreAdapter);


        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View childView = null;
                switch (position) {
                    case 0:
                        // The bottom pager reuses the two recycler views built above as its pages.
                        childView = jinbiRecyclerView;
                        break;
                    case 1:
                        childView = jifenRecyclerView;
                        break;
                }
                container.addView(childView);
                return childView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

        });

        viewPager.addOnPageChangeListener(new BaseLinkPageChangeListener(viewPager, topViewPager));


        //金币
        residualGoldView = walletJinbiTopLayout.findViewById(R.id.residualGold);
        // The number character list lets the ticker animate between digit strings.
        residualGoldView.setCharacterLists(TickerUtils.provideNumberList());
        residualGoldView.setTypeface(typeface);

        jinbiAllCheckBox = walletJinbiTopLayout.findViewById(R.id.allCheckBox);
        jinbiZhichuCheckBox = walletJinbiTopLayout.findViewById(R.id.zhichuCheckBox);
        jinbiShouruCheckBox = walletJinbiTopLayout.findViewById(R.id.shouruCheckBox);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before onClick runs. Checked means a new filter
                // was picked, so the list is reset and reloaded. Tapping the box that is already
                // checked unchecks it, skips the reload, and the switch below checks it again.
                if (((CheckBox) v).isChecked()) {
                    switch (v.getId()) {
                        case R.id.allCheckBox:
                            jinbiFlow = "all";
                            break;
                        case R.id.shouruCheckBox:
                            jinbiFlow = "in";
                            break;
                        case R.id.zhichuCheckBox:
                            jinbiFlow = "out";
                            break;
                    }
                    // Clearing and notifying first keeps the adapter from binding stale rows while
                    // the request is in flight.
                    jinbiListDatas.clear();
                    jinbiListAdapter.notifyDataSetChanged();
                    jinbiPageIndex = 1;
                    // Resets any earlier no-more-data or failed state so load-more works under the
                    // new filter.
                    jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    getJinbiListFromServer();
                }

                // Makes the three boxes act like radio buttons: only the clicked one ends up
                // checked and bold.
                switch (v.getId()) {
                    case R.id.allCheckBox:
                        jinbiAllCheckBox.setChecked(true);
                        jinbiZhichuCheckBox.setChecked(false);
                        jinbiShouruCheckBox.setChecked(false);
                        jinbiAllCheckBox.getPaint().setFakeBoldText(true);
                        jinbiShouruCheckBox.getPaint().setFakeBoldText(false);
                        jinbiZhichuCheckBox.getPaint().setFakeBoldText(false);
                        break;
                    case R.id.shouruCheckBox:
                        jinbiAllCheckBox.setChecked(false);
                        jinbiZhichuCheckBox.setChecked(false);
                        jinbiShouruCheckBox.setChecked(true);
                        jinbiAllCheckBox.getPaint().setFakeBoldText(false);
                        jinbiShouruCheckBox.getPaint().setFakeBoldText(true);
                        jinbiZhichuCheckBox.getPaint().setFakeBoldText(false);
                        break;
                    case R.id.zhichuCheckBox:
                        jinbiAllCheckBox.setChecked(false);
                        jinbiZhichuCheckBox.setChecked(true);
                        jinbiShouruCheckBox.setChecked(false);
                        jinbiAllCheckBox.getPaint().setFakeBoldText(false);
                        jinbiShouruCheckBox.getPaint().setFakeBoldText(false);
                        jinbiZhichuCheckBox.getPaint().setFakeBoldText(true);
                        break;
                }
            }
        };

        jinbiAllCheckBox.setOnClickListener(listener);
        jinbiShouruCheckBox.setOnClickListener(listener);
        jinbiZhichuCheckBox.setOnClickListener(listener);

        walletJinbiTopLayout.findViewById(R.id.rechargeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, RechargeActivity.class);
                // Brings an existing RechargeActivity to the front and clears anything above it,
                // rather than adding a new instance on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", CreateInType.MAIN.getValue());
                intent.putExtra("pagerPosition", 0);
                startActivity(intent);
            }
        });

        //积分
        scoreView = walletJifenTopLayout.findViewById(R.id.score);
        scoreView.setCharacterLists(TickerUtils.provideNumberList());
        scoreView.setTypeface(typeface);

        scoreAllCheckBox = walletJifenTopLayout.findViewById(R.id.allCheckBox);
        scoreZhichuCheckBox = walletJifenTopLayout.findViewById(R.id.zhichuCheckBox);
        scoreShouruCheckBox = walletJifenTopLayout.findViewById(R.id.shouruCheckBox);

        // Same filter logic as the coin listener, applied to the score list, score flow and score
        // page index.
        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    switch (v.getId()) {
                        case R.id.allCheckBox:
                            scoreFlow = "all";
                            break;
                        case R.id.shouruCheckBox:
                            scoreFlow = "in";
                            break;
                        case R.id.zhichuCheckBox:
                            scoreFlow = "out";
                            break;
                    }
                    scoreListDatas.clear();
                    scoreAdapter.notifyDataSetChanged();
                    scorePageIndex = 1;
                    jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    getScoreListFromServer();
                }

                switch (v.getId()) {
                    case R.id.allCheckBox:
                        scoreAllCheckBox.setChecked(true);
                        scoreZhichuCheckBox.setChecked(false);
                        scoreShouruCheckBox.setChecked(false);
                        scoreAllCheckBox.getPaint().setFakeBoldText(true);
                        scoreShouruCheckBox.getPaint().setFakeBoldText(false);
                        scoreZhichuCheckBox.getPaint().setFakeBoldText(false);
                        break;
                    case R.id.shouruCheckBox:
                        scoreAllCheckBox.setChecked(false);
                        scoreZhichuCheckBox.setChecked(false);
                        scoreShouruCheckBox.setChecked(true);
                        scoreAllCheckBox.getPaint().setFakeBoldText(false);
                        scoreShouruCheckBox.getPaint().setFakeBoldText(true);
                        scoreZhichuCheckBox.getPaint().setFakeBoldText(false);
                        break;
                    case R.id.zhichuCheckBox:
                        scoreAllCheckBox.setChecked(false);
                        scoreZhichuCheckBox.setChecked(true);
                        scoreShouruCheckBox.setChecked(false);
                        scoreAllCheckBox.getPaint().setFakeBoldText(false);
                        scoreShouruCheckBox.getPaint().setFakeBoldText(false);
                        scoreZhichuCheckBox.getPaint().setFakeBoldText(true);
                        break;
                }
            }
        };

        scoreAllCheckBox.setOnClickListener(listener2);
        scoreZhichuCheckBox.setOnClickListener(listener2);
        scoreShouruCheckBox.setOnClickListener(listener2);
        // Built once and reused by every click; onActivityResult recognises the result by
        // REQUEST_EXCHARGE_ACTIVITY_WITHDRAW.
        Intent intent = new Intent(WalletActivity.this, ExchargeActivity.class);
        intent.putExtra("EARNINGS_ITEM", 1);
        exchargeButton = walletJifenTopLayout.findViewById(R.id.exchargeButton);
        exchargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_EXCHARGE_ACTIVITY_WITHDRAW);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful exchange or withdrawal, score page 1 is reloaded. That response
        // clears the list and refreshes the cached score, and the current filter is kept.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_EXCHARGE_ACTIVITY_WITHDRAW) {
            scorePageIndex = 1;
            getScoreListFromServer();
        }
    }

    /**
     * Built in code for use as a pager page; MATCH_PARENT makes it fill that page.
     */
    private LoadMoreRecyclerView initRecyclerView() {
        LoadMoreRecyclerView loadMoreRecyclerView = new LoadMoreRecyclerView(WalletActivity.this);
        loadMoreRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadMoreRecyclerView.setLayoutManager(new LinearLayoutManager(WalletActivity.this, LinearLayoutManager.VERTICAL, false));
        loadMoreRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return loadMoreRecyclerView;
    }

    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * One adapter class serves both lists. The viewType fixed at construction chooses the backing
     * list, the amount fields and the highlight colour.
     */
    private class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder> {
        private ViewType viewType;
        private LayoutInflater inflater;
        private int spanColor;

        WalletAdapter(ViewType viewType) {
            inflater = LayoutInflater.from(WalletActivity.this);
            this.viewType = viewType;

            switch (viewType) {
                case JIN_BI_ITEM:
                    // Highlight colour used for the amount text and for the clickable name span in
                    // coin rows.
                    spanColor = 0xffcba05d;
                    break;
                case JI_FEN_ITEM:
                    spanColor = 0xffff4d81;
                    break;

            }
        }

        @Override
        public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewTyp) {
            return new WalletViewHolder(inflater.inflate(R.layout.wallet_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(WalletViewHolder holder, int position) {
            Coin_log_list.CoinLogBean model = null;

            // Coin rows show getCoins and getHas_coins, while score rows show getMoney and
            // getHas_money.
            switch (viewType) {
                case JIN_BI_ITEM:
                    model = jinbiListDatas.get(position);
                    holder.numberView.setText(String.valueOf(model.getCoins()));
                    holder.number2View.setText(String.valueOf(model.getHas_coins()));
                    break;
                case JI_FEN_ITEM:
                    model = scoreListDatas.get(position);
                    holder.numberView.setText(String.valueOf(model.getMoney()));
                    holder.number2View.setText(String.valueOf(model.getHas_money()));
                    break;
            }
            holder.numberView.setTextColor(spanColor);

            // created_at is in seconds and Date expects milliseconds, so 1 becomes 1000. The long
            // literal keeps the product in long arithmetic.
            holder.timeView.setText(OtherUtils.dateToDateHour(new Date(model.getCreated_at() * 1000L)));

            // A missing custom_text clears the title. When custom_text is present but its text is
            // null, the title is not set here.
            Coin_log_list.CustomTextBean custom_text = model.getCustom_text();
            if (custom_text != null) {
                String text = model.getCustom_text().getText();
                if (text != null) {
                    // "[##]" is a placeholder for the first custom entry's title, and that
                    // substituted title becomes a link. For example, "Gift from [##]" with title
                    // "abc" gives i = 10, j = 13 and the text "Gift from abc".
                    if (text.contains("[##]") && model.getCustom_text().getCustom() != null && model.getCustom_text().getCustom().size() != 0) {

                        int i = text.indexOf("[##]");

                        String replaceContent = model.getCustom_text().getCustom().get(0).getTitle();
                        if (replaceContent == null) {
                            replaceContent = "";
                        }
                        int j = i + replaceContent.length();
                        // Every "[##]" is replaced, but the span covers only the first one.
                        // quoteReplacement keeps any $ or \ in the title literal.
                        String txt = text.replaceAll("\\[##]", Matcher.quoteReplacement(replaceContent));

                        final SpannableString spannableString = new SpannableString(txt);
                        final Coin_log_list.CoinLogBean finalModel = model;
                        spannableString.setSpan(new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(spanColor);
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View v) {
                                // Opens the homepage for the uid in the first custom entry's
                                // params. Integer.parseInt throws NumberFormatException if that id
                                // is not numeric.
                                startActivity(new Intent(WalletActivity.this, HomepageActivity.class).putExtra("uid", Integer.parseInt(finalModel.getCustom_text().getCustom().get(0).getParams().getId())));
                            }
                        }, i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannableString);
                        // Without LinkMovementMethod the TextView does not pass taps on to the
                        // ClickableSpan.
                        holder.titleView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holder.titleView.setText(text);
                    }
                }
            } else {
                holder.titleView.setText("");
            }

            // The divider shows only on the second-to-last row; with 12 rows that is position 10.
            holder.bottomLineView.setVisibility(position == this.getItemCount() - 2 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            // Count is the size of the list this adapter's viewType selects.
            int itemCount = 0;
            switch (viewType) {
                case JIN_BI_ITEM:
                    if (jinbiListDatas != null) {
                        itemCount = jinbiListDatas.size();
                    }
                    break;
                case JI_FEN_ITEM:
                    if (scoreListDatas != null) {
                        itemCount = scoreListDatas.size();
                    }
                    break;
            }
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The last row reports the LOAD_MORE ordinal (2) and every other row the adapter's own
            // ordinal (0 or 1), so the shared pool stores those holders under separate types.
            return position == getItemCount() - 1 ? ViewType.LOAD_MORE.ordinal() : viewType.ordinal();
        }

        private class WalletViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView, timeView, numberView, number2View;
            private View bottomLineView;

            public WalletViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(com.lihang.R.id.title);
                timeView = itemView.findViewById(com.lihang.R.id.time);
                numberView = itemView.findViewById(com.robinhood.ticker.R.id.number);
                numberView.setTypeface(typeface);
                number2View = itemView.findViewById(R.id.number2);
                number2View.setTypeface(typeface);
                bottomLineView = itemView.findViewById(R.id.bottomLine);
            }
        }
    }

    /**
     * Attached to each pager with the other pager as its link, so dragging either one scrolls
     * both. Both instances update the shared indicator, wave, tabs and pageScrolledPosition.
     */
    public class BaseLinkPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Page last selected on the pager that owns this listener; it is applied to the linked
         * pager once scrolling settles.
         */
        private int pos;
        private int jinbiWaveColor = 0x66ffe4a8;
        /**
         * Same value as jinbiWaveColor, so the blend in onPageScrolled always yields this one
         * colour.
         */
        private int jifenWaveColor = 0x66ffe4a8;

        private ViewPager linkViewPager;
        private ViewPager selfViewPager;

        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        private int mSelectTextSize = OtherUtils.dpToPx(16);
        private int mNormalTextSize = OtherUtils.dpToPx(14);

        public BaseLinkPageChangeListener(ViewPager selfViewPager, ViewPager linkViewPager) {
            this.linkViewPager = linkViewPager;
            this.selfViewPager = selfViewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Converts this pager's scroll into the linked pager's pixel scale. For example, a
            // self width of 1080 with position 0 and an offset of 540 px gives 540; for a linked
            // width of 540 that becomes 540 × 540 / 1080 = 270.
            int linkOffsetPixels = (selfViewPager.getWidth() + selfViewPager.getPageMargin()) * position
                    + positionOffsetPixels;
            linkOffsetPixels = linkOffsetPixels * (linkViewPager.getWidth() + linkViewPager.getPageMargin())
                    / (selfViewPager.getWidth() + selfViewPager.getPageMargin());

            // Scrolls only when the linked pager is not already at that spot, which avoids
            // redundant scrollTo calls as both pagers report scrolling.
            if (linkViewPager.getScrollX() != linkOffsetPixels) {
                linkViewPager.scrollTo(linkOffsetPixels, 0);
            }

            // Offsets of exactly 0 are skipped; settled positions are handled by onPageSelected.
            if (positionOffset > 0 && positionOffset < 1) {
                // Indicator follows the drag; position 0 at offset 0.5 places it at half of
                // tabSize.
                indicatorView.setTranslationX(tabSize * position + tabSize * positionOffset);

                // The integer position is passed as the fraction, but both colours are the same,
                // so the wave colour does not change.
                waveView.setColor((int) argbEvaluator.evaluate(position, jinbiWaveColor, jifenWaveColor));

                // During a drag from page 0 the gradient blends from the page-0 colours to the
                // page-1 colours. The else branch runs when position is 1.
                if (position == 0) {
                    int color1 = (int) argbEvaluator.evaluate(positionOffset, 0xff000000, 0xffffa940);
                    int color2 = (int) argbEvaluator.evaluate(positionOffset, 0xff000000, 0xffff4d81);
                    waveView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color1, color2}));
                } else {
                    int color1 = (int) argbEvaluator.evaluate(positionOffset, 0xffffa940, 0xffff5353);
                    int color2 = (int) argbEvaluator.evaluate(positionOffset, 0xffff4d81, 0xfffc4d70);
                    waveView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color1, color2}));
                }

            }
        }

        @Override
        public void onPageSelected(int position) {
            pos = position;

            if (pageScrolledPosition == position) {
                indicatorView.setTranslationX(tabSize * position);

                switch (position) {
                    case 0:
                        waveView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xff000000, 0xff000000}));
                        break;
                    case 1:
                        waveView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xffffa940, 0xffff4d81}));
                        break;
                }
            } else {
                pageScrolledPosition = position;
            }


            // Statistics link target; a click listener is only registered for page 1, where the
            // link is shown.
            final Intent intent = new Intent(WalletActivity.this, IntegralCountActivity.class);

            switch (position) {
                case 0:
                    jinbiTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    jinbiTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                    jifenTabView.setTypeface(Typeface.DEFAULT);
                    jifenTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                    // The statistics link is hidden on the coins page and shown with its text on
                    // the score page.
                    scoreStatisticsView.setVisibility(View.GONE);
                    break;
                case 1:
                    jifenTabView.setTypeface(Typeface.DEFAULT_BOLD);
                    jifenTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
                    jinbiTabView.setTypeface(Typeface.DEFAULT);
                    jinbiTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
                    scoreStatisticsView.setVisibility(View.VISIBLE);
                    scoreStatisticsView.setText(R.string.money_statistics);
                    intent.putExtra("EARNINGS_ITEM", 1);
                    scoreStatisticsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(intent);
                        }
                    });
                    break;
            }

            // Refreshes the header ticker from the cached string, which is null before that tab's
            // first page-1 response.
            setNumberWhileSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // scrollTo moves the linked pager's pixels but not its current item, so once scrolling
            // stops the linked pager is set to the same page.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                linkViewPager.setCurrentItem(pos);
            }
        }
    }

    /**
     * Requests one page of coin log for the current filter. Page 1 replaces the list and the
     * cached balance, and later pages are appended. An error code or a network failure rolls the
     * page index back, except at page 1.
     */
    private void getJinbiListFromServer() {
        String url = ApiUtils.getApiUserInfo("coins|coin_log_list&type=coins&flow=" + jinbiFlow + "&page=" + jinbiPageIndex);
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (!MySingleton.showErrorCode(WalletActivity.this, jsonObject)) {
                    Coin_log_list coin_log_list = JSONUtil.fromJSON(jsonObject, Coin_log_list.class);

                    // Page 1 is a fresh load, so earlier rows are dropped. The ticker is updated
                    // at once only if the coins tab is showing; otherwise the cached string is
                    // used later.
                    if (jinbiPageIndex == 1) {
                        jinbiListDatas.clear();

                        mStrCoin = OtherUtils.format3Num(coin_log_list.getCoins());

                        if (pageScrolledPosition == 0) {
                            setNumberTxt(residualGoldView, OtherUtils.format3Num(coin_log_list.getCoins()));
                        }

                        jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }

                    if (coin_log_list.getCoin_log_list() != null) {
                        jinbiListDatas.addAll(coin_log_list.getCoin_log_list());
                        // A page with fewer than 10 rows is treated as the last page; for example,
                        // 7 rows sets no-more-data. A null list is treated the same way.
                        if (coin_log_list.getCoin_log_list().size() < 10) {
                            jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        }
                    } else {
                        jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    }
                    jinbiListAdapter.notifyDataSetChanged();


                } else {
                    // Undoes the load-more increment so that a retry asks for the same page again.
                    if (jinbiPageIndex > 1) {
                        jinbiPageIndex -= 1;
                    }
                    jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                }

                // Called on both success and error-code paths so that the list leaves its loading
                // state.
                jinbiRecyclerView.loadingComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (jinbiPageIndex > 1) {
                    jinbiPageIndex -= 1;
                }
                jinbiRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                jinbiRecyclerView.loadingComplete();
            }
        });
        // 5000 ms timeout with up to 3 retries; Volley adds the timeout times the multiplier to
        // the timeout on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    private void getScoreListFromServer() {
        // Same paging as the coin request, but for money entries, and it also asks for the
        // show_withdraw flag.
        String url = ApiUtils.getApiUserInfo("show_withdraw|money|coin_log_list&type=money&flow=" + scoreFlow + "&page=" + scorePageIndex);
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (!MySingleton.showErrorCode(WalletActivity.this, jsonObject)) {
                    String show_withdraw = jsonObject.optString("show_withdraw");
                    // A show_withdraw value of "1" labels the button for withdrawal ("提现"); any
                    // other value, including a missing one, labels it for exchange ("兑换").
                    exchargeButton.setText(TextUtils.equals(show_withdraw, "1") ? "提现" : "兑换");

                    Coin_log_list coin_log_list = JSONUtil.fromJSON(jsonObject, Coin_log_list.class);
                    if (scorePageIndex == 1) {
                        scoreListDatas.clear();
                        // Cached score text is formatted with defaultformatMoney, while coins use
                        // format3Num.
                        mStrScore = OtherUtils.defaultformatMoney(coin_log_list.getMoney());

                        if (pageScrolledPosition == 1) {
                            LogUtil.log("getScoreListFromServer");
                            setNumberTxt(scoreView, OtherUtils.defaultformatMoney(coin_log_list.getMoney()));
                        }

                        jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    }

                    if (coin_log_list.getCoin_log_list() != null) {
                        scoreListDatas.addAll(coin_log_list.getCoin_log_list());
                        // Same rule of 10 rows per page as for coins.
                        if (coin_log_list.getCoin_log_list().size() < 10) {
                            jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        }
                    } else {
                        jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    }
                    scoreAdapter.notifyDataSetChanged();


                } else {
                    if (scorePageIndex > 1) {
                        scorePageIndex -= 1;
                    }
                    jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                }
                // Ends the loading state in both response branches.
                jifenRecyclerView.loadingComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (scorePageIndex > 1) {
                    scorePageIndex -= 1;
                }
                jifenRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_LOAD_FAILED);
                jifenRecyclerView.loadingComplete();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    private void setNumberWhileSelected() {
        // Only positions 0 and 1 update a ticker; the value comes from the last page-1 response
        // for that tab.
        switch (pageScrolledPosition) {
            case 0:
                setNumberTxt(residualGoldView, mStrCoin);

                break;
            case 1:
                LogUtil.log("setNumberWhileSelected");
                setNumberTxt(scoreView, mStrScore);
                break;
        }
    }

    private void setStatusBarIcon(boolean isDarkIcon) {

        // Before API 23 the status bar icon colour is not changed. The layout flags are set again
        // each time because setSystemUiVisibility replaces the whole flag set.
        if (Build.VERSION.SDK_INT >= 23) {
            if (isDarkIcon) {//设置状态栏黑色字体
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } else {//恢复状态栏白色字体
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void setNumberTxt(TickerView tickerView, String number) {
        // Delegates to OtherUtils.setNumberTxt with the ticker and its text.
        OtherUtils.setNumberTxt(tickerView, number);
    }
}
