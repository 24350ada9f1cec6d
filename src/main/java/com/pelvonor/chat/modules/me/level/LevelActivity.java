/*
 * Shows two level pages side by side. Each page has a header in the top ViewPager, with an avatar,
 * an "LV." level, a progress seek bar and the amount still needed, and a level table RecyclerView
 * in the content ViewPager. onCreate runs initData and then initView, which need the inflater and
 * typeface in that order. It then builds two BaseLinkPageChangeListener instances, fires two
 * Volley requests whose responses fill the headers and the lists behind LevelAdapter, and picks
 * the starting page. The two pagers are kept in step by copying scroll offsets between them; while
 * one pager is moving, the listener that would let the other one drive it is detached. A pink
 * indicator view slides under the tabs by tabSize per page, and changeTabIndicate restyles the tab
 * text when a page is selected.
 */
package com.pelvonor.chat.modules.me.level;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.LevelModel;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LevelActivity extends BaseActivity {

    /**
     * Intent extra key for the starting page. A value of 1 opens the second page and 0 keeps the
     * first; when the extra is absent it reads as -1, and the choice falls back to the stored user
     * gender.
     */
    public final static String INIT_PAGE_INDEX = "pageindex";
    private View topLayoutContainer;
    private ViewPager topViewPager;
    private ImageView backButton;
    private TextView rightTabView;
    private LayoutInflater inflater;
    private TextView leftTabView;
    private ViewPager mContentViewPager;
    private View indicatorView;
    /**
     * One pool is shared by both level lists. This works because the two lists report different
     * view types, so a holder built for one row layout is never handed to the other list.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Bold condensed font loaded from assets in initData. It is applied to both upgrade-distance
     * numbers and to both seek bar indicator texts.
     */
    private Typeface typeface;

    private SimpleDraweeView sdv_avatar_wealth;
    private TextView tv_level_wealth;
    private IndicatorSeekBar level_seekbar_wealth;
    private TextView tv_distance_upgrade_wealth;
    private LevelAdapter wealthLevelAdapter;
    /**
     * Backing list for the type-0 adapter. It starts empty, so the list shows no rows until
     * setWealthLevelData fills it from a response.
     */
    private List<LevelModel> wealthLevelDatas = new ArrayList<>();

    private SimpleDraweeView sdv_avatar_live;
    private TextView tv_level_live;
    private IndicatorSeekBar level_seekbar_live;
    private TextView tv_distance_upgrade_live;
    private LevelAdapter liveLevelAdapter;
    private List<LevelModel> liveLevelDatas = new ArrayList<>();

    /**
     * Holder for a live-level row: the level badge, the rate text and the number.
     */
    public class LiveViewHolder extends RecyclerView.ViewHolder {
        private final LevelView levelView;
        private final TextView tv_rate;
        private final TextView tv_number;

        public LiveViewHolder(View itemView) {
            super(itemView);
            levelView = itemView.findViewById(R.id.sdv_level);
            tv_rate = itemView.findViewById(R.id.tv_rate);
            tv_number = itemView.findViewById(R.id.tv_number);
        }
    }

    /**
     * Holder for a wealth-level row: the level badge, the number, and the ticket value shown in
     * tv_signNumber.
     */
    public class WealthViewHolder extends RecyclerView.ViewHolder {

        private final LevelView levelView;
        private final TextView tv_number;
        private final TextView tv_signNumber;

        public WealthViewHolder(View itemView) {
            super(itemView);
            levelView = itemView.findViewById(R.id.sdv_level);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_signNumber = itemView.findViewById(R.id.tv_sign_number);
        }
    }

    /**
     * One adapter class serves both lists. A type of 0 reads wealthLevelDatas and any other value
     * reads liveLevelDatas, and the item count and the view type both follow that same switch.
     */
    public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * 0 wealth
         * 1 live
         */
        private int type;

        public LevelAdapter(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout comes from viewType, which getItemViewType derives from the adapter's
            // type. WEALTH_ITEM (ordinal 0) gives a wealth row, and every other value gives a live
            // row.
            if (viewType == ViewType.WEALTH_ITEM.ordinal()) {
                return new WealthViewHolder(inflater.inflate(R.layout.item_level_wealth, parent, false));
            }
            return new LiveViewHolder(inflater.inflate(R.layout.item_level_live, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatching on the holder class binds each row from the list its type belongs to.
            // Position indexes straight into that list, which getItemCount also measures.
            if (holder instanceof WealthViewHolder) {
                WealthViewHolder wealthViewHolder = (WealthViewHolder) holder;
                LevelModel levelModel = wealthLevelDatas.get(position);
                int code = Integer.valueOf(levelModel.getCode());
                wealthViewHolder.levelView.setWealthLevel(code);
                wealthViewHolder.tv_number.setText(levelModel.getNumber());
                wealthViewHolder.tv_signNumber.setText(levelModel.getTicket());
            } else if (holder instanceof LiveViewHolder) {
                LiveViewHolder liveViewHolder = (LiveViewHolder) holder;
                LevelModel levelModel = liveLevelDatas.get(position);
                int code = Integer.valueOf(levelModel.getCode());
                liveViewHolder.levelView.setLiveLevel(code);
                liveViewHolder.tv_rate.setText(levelModel.getRate_text());
                liveViewHolder.tv_number.setText(levelModel.getNumber());
            }
        }

        @Override
        public int getItemCount() {
            // Type 0 counts wealth rows; every other type value counts live rows.
            if (type == 0) {
                return wealthLevelDatas.size();
            }
            return liveLevelDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Both this method and onCreateViewHolder compare against the same ordinals, so they
            // stay consistent even if the enum is reordered.
            if (type == 0) {
                return ViewType.WEALTH_ITEM.ordinal();
            }
            return ViewType.LIVE_ITEM.ordinal();
        }
    }

    /**
     * Link listeners: the top one, once attached to topViewPager, makes the content pager follow
     * it, and the content one works the other way round. Neither is attached here; the plain
     * listeners set in initView add and remove them while scrolling.
     */
    private BaseLinkPageChangeListener mTopLinkPageChangeListener;
    private BaseLinkPageChangeListener mContentLinkPageChangeListener;
    /**
     * Width of one tab in pixels (122 dp). The indicator sits at page index times this value, so
     * page 1 puts it one tabSize to the right.
     */
    private int tabSize = OtherUtils.dpToPx(122);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        // initData has to come first, because initView inflates with the inflater and applies the
        // typeface that initData creates.
        initData();
        initView();
        // These are created after initView because they need both pagers. The initView callbacks
        // read these fields only when they fire, not when they are registered.
        mTopLinkPageChangeListener = new BaseLinkPageChangeListener(topViewPager, mContentViewPager);
        mContentLinkPageChangeListener = new BaseLinkPageChangeListener(mContentViewPager, topViewPager);
        // The two requests are independent and may finish in either order. Each one fills only its
        // own header and list.
        getWealthLevelFromServer();
        getLiveLevelFromServer();
        // Reads -1 when the extra is missing, which lands in the default branch.
        pageIndex = getIntent().getIntExtra(INIT_PAGE_INDEX, -1);
        switch (pageIndex) {
            case 0:
                break;
            case 1:
                // Page 1 was requested. The indicator offset and tab styles are set at once, and
                // the page switch is posted so it runs after onCreate; both pagers are set
                // directly, without animation.
                pageScrolledPosition = 1;
                indicatorView.setTranslationX(tabSize * 1);
                changeTabIndicate(1);
                topViewPager.post(() -> {
                    topViewPager.setCurrentItem(1, false);
                    mContentViewPager.setCurrentItem(1, false);
                });
                break;
            default:
                // A stored gender of 1 keeps the first page, and any other value opens the second.
                // Example: gender 2 gives position 1, which posts an animated move of the top
                // pager and shifts the indicator by one tabSize.
                int position = PreferenceManager.getInstance().getUserGender() == 1 ? 0 : 1;
                if (position == 1) {
                    pageScrolledPosition = 1;
                    // Only the top pager is moved directly in this branch, and changeTabIndicate
                    // is not called here.
                    topViewPager.post(() -> {
                        topViewPager.setCurrentItem(1);
                        indicatorView.setTranslationX(tabSize * 1);
                    });
                }
                break;
        }
    }

    /**
     * Row view types for LevelAdapter. Their ordinals, 0 and 1, are the ints that getItemViewType
     * returns.
     */
    private enum ViewType {
        WEALTH_ITEM,
        LIVE_ITEM,
    }

    @Override
    protected void setWindowAttributes() {
        // Below KitKat the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the translucent flag is swapped for a transparent status
                // bar drawn by the system. The layout flags let the content extend under the bar
                // while keeping the insets stable.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                final int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // KitKat has no setStatusBarColor, so the translucent status flag is the way to
                // draw under the status bar there.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private void initData() {
        // The shared pool has to exist before initView assigns it to both RecyclerViews.
        recycledViewPool = new RecyclerView.RecycledViewPool();
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        inflater = LayoutInflater.from(this);
    }

    /**
     * 初始化RecyclerView
     */
    private RecyclerView initRecyclerView(RecyclerView recyclerView) {
        // Vertical list with no overscroll glow. It returns the same RecyclerView, so a call can
        // wrap findViewById directly.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }


    private void initView() {
        topViewPager = findViewById(R.id.topViewPager);
        mContentViewPager = findViewById(R.id.viewPager);
        indicatorView = findViewById(R.id.indicator);
        // Pill-shaped indicator background: a corner radius of 100 px rounds both ends of a short
        // bar.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FC3672"));
        gradientDrawable.setCornerRadius(100);
        indicatorView.setBackground(gradientDrawable);

        // Both header pages are inflated up front with no parent. The pager adapter then hands out
        // these same instances instead of inflating one per position.
        View levelWealthTopLayout = inflater.inflate(R.layout.level_wealth_top_layout, null, false);
        View levelLiveTopLayout = inflater.inflate(R.layout.level_live_top_layout, null, false);
        // This container is read after layout in the post at the end of initView.
        topLayoutContainer = levelWealthTopLayout.findViewById(R.id.top_layout_container);
        // A limit of 3 covers both pages, so neither page is destroyed and re-added while swiping
        // between them.
        topViewPager.setOffscreenPageLimit(3);
        mContentViewPager.setOffscreenPageLimit(3);
        topViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Each page's key object is its view, so an identity comparison is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView;
                if (position == 0) {
                    itemView = levelWealthTopLayout;
                } else {
                    itemView = levelLiveTopLayout;
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
                // Removing the very view that instantiateItem added lets that same instance be
                // added again if the page is rebuilt.
                container.removeView((View) object);
            }
        });
        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the top pager is at rest (zero pixel offset), the content pager's link
                // listener is attached, so dragging the content pager moves the top one. Once the
                // top pager moves, that listener is detached so the two link listeners don't drive
                // each other. Removing before adding keeps one registration, because ViewPager
                // stores listeners in a list and doesn't skip duplicates.
                if (positionOffsetPixels == 0) {
                    mContentViewPager.removeOnPageChangeListener(mContentLinkPageChangeListener);
                    mContentViewPager.addOnPageChangeListener(mContentLinkPageChangeListener);
                } else {
                    mContentViewPager.removeOnPageChangeListener(mContentLinkPageChangeListener);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v->finish());

        leftTabView = findViewById(R.id.leftTab);
        leftTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,OtherUtils.dpToPx(18));
        leftTabView.getPaint().setFakeBoldText(true);
        // Tab clicks change only the top pager, animating to the chosen page.
        leftTabView.setOnClickListener(v->topViewPager.setCurrentItem(0, true));
        rightTabView = findViewById(R.id.rightTab);
        rightTabView.setOnClickListener(v->topViewPager.setCurrentItem(1, true));

        // Each list page wraps its RecyclerView in a card layout. Both lists share the pool and
        // use LevelAdapter, one with type 0 and one with type 1.
        View wealthLevelListLayout = LayoutInflater.from(this).inflate(R.layout.layout_level_list_wealth_card, null, false);
        RecyclerView wealthRecyclerView = initRecyclerView(wealthLevelListLayout.findViewById(R.id.recyclerView));
        wealthRecyclerView.setRecycledViewPool(recycledViewPool);
        wealthLevelAdapter = new LevelAdapter(0);
        wealthRecyclerView.setAdapter(wealthLevelAdapter);

        View liveLevelListLayout = LayoutInflater.from(this).inflate(R.layout.layout_level_list_live_card, null, false);
        RecyclerView liveRecyclerView = initRecyclerView(liveLevelListLayout.findViewById(R.id.recyclerView));
        liveRecyclerView.setRecycledViewPool(recycledViewPool);
        liveLevelAdapter = new LevelAdapter(1);
        liveRecyclerView.setAdapter(liveLevelAdapter);

        mContentViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView;
                if (position == 0) {
                    itemView = wealthLevelListLayout;
                } else {
                    itemView = liveLevelListLayout;
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Mirror of the top pager's listener. The top pager's link listener, which lets
                // the top pager drive this one, is attached only while this pager reports a zero
                // pixel offset.
                if (positionOffsetPixels == 0) {
                    topViewPager.removeOnPageChangeListener(mTopLinkPageChangeListener);
                    topViewPager.addOnPageChangeListener(mTopLinkPageChangeListener);
                } else {
                    topViewPager.removeOnPageChangeListener(mTopLinkPageChangeListener);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both header layouts use the same ids, so each lookup is scoped to its own inflated
        // layout rather than to the activity.
        sdv_avatar_wealth = levelWealthTopLayout.findViewById(R.id.sdv_avatar);
        tv_level_wealth = levelWealthTopLayout.findViewById(R.id.tv_level);
        level_seekbar_wealth = levelWealthTopLayout.findViewById(R.id.level_seekbar);
        tv_distance_upgrade_wealth = levelWealthTopLayout.findViewById(R.id.tv_distance_upgrade);
        tv_distance_upgrade_wealth.setTypeface(typeface);

        sdv_avatar_live = levelLiveTopLayout.findViewById(R.id.sdv_avatar);
        tv_level_live = levelLiveTopLayout.findViewById(R.id.tv_level);
        level_seekbar_live = levelLiveTopLayout.findViewById(R.id.level_seekbar);
        tv_distance_upgrade_live = levelLiveTopLayout.findViewById(R.id.tv_distance_upgrade);
        tv_distance_upgrade_live.setTypeface(typeface);

        // Runs once layout has happened, so the measured height is available. The cast requires
        // topViewPager's parent to be a CollapsingToolbarLayout; otherwise it throws
        // ClassCastException.
        topViewPager.post(new Runnable() {
            @Override
            public void run() {
                int height = topLayoutContainer.getMeasuredHeight();
                CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) topViewPager.getLayoutParams();
            }
        });
    }

    /**
     * 获取财富等级的信息
     */
    private void getWealthLevelFromServer() {
        // The pipe-separated field list names the user fields requested for the first page,
        // including its level list.
        String url = ApiUtils.getApiUserInfo("avatar|exp|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|wealth_level_list");
        final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response is parsed only when showErrorCode returns false. The whole JSON
                // object is then mapped onto User with fastjson.
                if (!MySingleton.showErrorCode(LevelActivity.this, response)) {
                    User user = JSON.parseObject(response.toString(), User.class);
                    setWealthLevelData(user);
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, which leaves the header and the list as they were.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1. Volley adds the timeout
        // times the multiplier on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        // Requests go on the shared queue. Volley delivers the listener on the main thread, so the
        // setters can update views directly.
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 设置财富等级的数据
     */
    private void setWealthLevelData(User user) {
        sdv_avatar_wealth.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tv_level_wealth.setText("LV." + user.getWealth_level());
        // The coins still needed go into the large number, which uses the condensed font.
        tv_distance_upgrade_wealth.setText(String.valueOf(user.getWealth_next_level_need_coins()));
        level_seekbar_wealth.setProgress(user.getWealth_next_level_progress());
        // The seek bar's floating indicator has its own content view. Its tv_progress is
        // recoloured, set to the exp value and given the condensed font each time data arrives.
        TextView tv_progress = ((TextView) level_seekbar_wealth.getIndicator().getContentView().findViewById(R.id.tv_progress));
        tv_progress.setTextColor(Color.parseColor("#FF9F4E"));
        tv_progress.setText(user.getExp());
        tv_progress.setTypeface(typeface);
        // Clearing first keeps a second response from appending its rows after the first. The
        // adapter is notified only when the response carried a list.
        wealthLevelDatas.clear();
        List<LevelModel> wealth_level_list = user.getWealth_level_list();
        if (wealth_level_list != null) {
            wealthLevelDatas.addAll(wealth_level_list);
            wealthLevelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取主播等级的数据
     */
    private void getLiveLevelFromServer() {
        // Same request shape as getWealthLevelFromServer, but it asks for income and live-level
        // fields instead.
        String url = ApiUtils.getApiUserInfo("avatar|income|live_level|live_next_level|live_next_level_progress|live_next_level_need_money|live_level_list");
        final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(LevelActivity.this, response)) {
                    User user = JSON.parseObject(response.toString(), User.class);
                    setLiveLevelData(user);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Same retry schedule as the wealth request: 5, 10, 20 and 40 second waits.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 设置主播等级信息
     */
    private void setLiveLevelData(User user) {
        sdv_avatar_live.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tv_level_live.setText("LV." + user.getLive_level());
        tv_distance_upgrade_live.setText(String.valueOf(user.getLive_next_level_need_money()));
        level_seekbar_live.setProgress(user.getLive_next_level_progress());
        TextView tv_progress = ((TextView) level_seekbar_live.getIndicator().getContentView().findViewById(R.id.tv_progress));
        tv_progress.setTextColor(Color.parseColor("#FF9F4E"));
        // Income goes into the seek bar indicator, just as exp does on the first page.
        tv_progress.setText(user.getIncome());
        tv_progress.setTypeface(typeface);
        // Same clear-then-fill rule as setWealthLevelData, applied here to the live list.
        liveLevelDatas.clear();
        List<LevelModel> live_level_list = user.getLive_level_list();
        if (live_level_list != null) {
            liveLevelDatas.addAll(live_level_list);
            liveLevelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tab text sizes in pixels: 18 dp for the selected tab and 15 dp for the other one.
     */
    private int mSelectTextSize = OtherUtils.dpToPx(18);
    private int mNormalTextSize = OtherUtils.dpToPx(15);

    /**
     * Position 0 styles the left tab in pink, bold and large, and resets the right tab to normal,
     * grey and small. Any other position does the reverse.
     */
    private void changeTabIndicate(int position) {
        if (position == 0) {
            leftTabView.setTypeface(Typeface.DEFAULT_BOLD);
            leftTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
            leftTabView.setTextColor(Color.parseColor("#FC3672"));
            rightTabView.setTypeface(Typeface.DEFAULT);
            rightTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            rightTabView.setTextColor(Color.parseColor("#353535"));
        } else {
            rightTabView.setTypeface(Typeface.DEFAULT_BOLD);
            rightTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectTextSize);
            rightTabView.setTextColor(Color.parseColor("#FC3672"));
            leftTabView.setTypeface(Typeface.DEFAULT);
            leftTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
            leftTabView.setTextColor(Color.parseColor("#353535"));
        }
    }

    /**
     * Last selected page, set by the page-1 branch in onCreate and by onPageSelected.
     */
    private int pageScrolledPosition = 0;
    /**
     * Raw intent value read in onCreate; -1 when the extra is absent.
     */
    private int pageIndex = 0;

    /**
     * Attached to selfViewPager, it moves linkViewPager to match on every scroll frame. It also
     * slides the shared tab indicator and restyles the tabs when a page is selected.
     */
    public class BaseLinkPageChangeListener implements ViewPager.OnPageChangeListener {

        private ViewPager selfViewPager;
        private ViewPager linkViewPager;
        /**
         * Last page reported by onPageSelected, and 0 until a selection happens.
         */
        private int pos;

        public BaseLinkPageChangeListener(ViewPager selfViewPager, ViewPager linkViewPager) {
            this.linkViewPager = linkViewPager;
            this.selfViewPager = selfViewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Converts self's absolute scroll position into the link pager's scale. A page is
            // width plus margin wide, so selfX = pageWidth * position + offsetPixels, which is
            // then scaled by linkPageWidth / selfPageWidth. Example: with both pagers 1080 px and
            // no margin, position 0 and offset 540 give 540; with a 1000 px link pager they give
            // 540 * 1000 / 1080 = 500. Multiplying before dividing keeps the integer result
            // precise.
            int toScrollX = (((selfViewPager.getWidth() + selfViewPager.getPageMargin()) * position) + positionOffsetPixels)
                    * (linkViewPager.getWidth() + linkViewPager.getPageMargin()) / (selfViewPager.getWidth() + selfViewPager.getPageMargin());
            // Skipping equal positions avoids redundant scrollTo calls.
            if (linkViewPager.getScrollX() != toScrollX) {
                linkViewPager.scrollTo(toScrollX, 0);
            }
            // Only offsets strictly between 0 and 1 move the indicator. Example: position 0 with
            // offset 0.5 places it half a tab, 61 dp, to the right.
            if (positionOffset > 0 && positionOffset < 1) {
                indicatorView.setTranslationX(position * tabSize + tabSize * positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored for onPageScrollStateChanged, which moves the link pager to this page once
            // scrolling stops.
            pos = position;
            pageScrolledPosition = position;
            changeTabIndicate(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When this pager settles, the link pager is moved to the same page with
            // setCurrentItem's default smooth scroll. That way both end on the same page even if
            // the copied offsets left it between pages.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                linkViewPager.setCurrentItem(pos);
            }
        }
    }

}
