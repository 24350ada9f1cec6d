/*
 * A screen where the user browses noble tiers in a tabbed ViewPager and buys one of three
 * time-and-price options for the tier on screen. onCreate reads the upgrade flag from the intent
 * and then asks the server, in one request, for the tier data, payment types, payment config, the
 * user's own level, name, avatar and the tab list. When that request succeeds, setViewPager builds
 * one NobleCommonFragment per tab, picks the page to start on, and wires the tabs and a page
 * listener. Every page change goes through setCurrnetTitle to updateData, which fills the three
 * price rows and keeps that page's level data. Tapping a row opens a PayDialog for that option.
 * creatNoble and renewNoble send the level worked out from the current page, and the "my noble"
 * dialog can move the pager to a chosen level.
 */
package com.pelvonor.chat.modules.noble;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.noble.adapter.NobleTabsAdapter;
import com.pelvonor.chat.modules.noble.dialog.MyNobleDialog;
import com.pelvonor.chat.modules.noble.fragment.NobleCommonFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.pay.PayDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NobleActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarLayout mTitleBarLayout;
    private ViewPager mViewPager;
    /**
     * Intent extra key; when it is true, initData adds "&from=upgrade" to the data request.
     */
    public static final String UPGRADE_NOBILITY_ITEM = "UPGRADE_NOBILITY_ITEM";
    private TextView mTvTime1;
    private TextView mTvPrice1;
    private TextView mTvDesc1;
    private TextView mTvTime2;
    private TextView mTvPrice2;
    private TextView mTvDesc2;
    private TextView mTvTime3;
    private TextView mTvPrice3;
    private TextView mTvDesc3;

    /**
     * Payment types and payment config come from the last successful initData response and are
     * handed to PayDialog unchanged; openPayDialog does nothing while the types are null.
     */
    private List<PayTypeListBean> mPayTypeList;
    private PayConfig mPayConfig;

    //是否升级贵族
    public boolean mUpgradeNobility = false;


    /**
     * The tab list from the response; setViewPager builds one page per entry, in the same order.
     */
    public List<Noble.NobleTabsBean> mNobleTabsBeans;

    private Noble.NobleListDataBean mDataBean;


    /**
     * 我的贵族等级
     */
    private Integer mMyNobleLevel;
    public TabLayout mTabLayout;
    private TabLayout.BaseOnTabSelectedListener mTabSelectedListener;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private Noble.NobleLevelDataBean mMyLevelDataBean;
    private String mNickName;
    private String mAvatar;


    /**
     * initView must run before initData, because it reads the upgrade flag that initData puts into
     * the request URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble);
        initView();
        initData();
    }

    private void initView() {
        mTitleBarLayout = findViewById(R.id.noble_top);
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(R.string.noble_title);
        mTitleBarLayout.setBarRightText("我的贵族");
        // The "my noble" text stays hidden until setViewPager decides from the response whether
        // the user has a level.
        mTitleBarLayout.showBarRightText(false);
        mTitleBarLayout.setRightTextColor(R.color.black60);

        mViewPager = findViewById(R.id.noble_viewpager);

        mTvTime1 = findViewById(R.id.tv_time_1);
        mTvPrice1 = findViewById(R.id.tv_price_1);
        mTvDesc1 = findViewById(R.id.tv_desc_1);
        mTvTime2 = findViewById(R.id.tv_time_2);
        mTvPrice2 = findViewById(R.id.tv_price_2);
        mTvDesc2 = findViewById(R.id.tv_desc_2);
        mTvTime3 = findViewById(R.id.tv_time_3);
        mTvPrice3 = findViewById(R.id.tv_price_3);
        mTvDesc3 = findViewById(R.id.tv_desc_3);

        findViewById(R.id.cl_price_1).setOnClickListener(this);
        findViewById(R.id.cl_price_2).setOnClickListener(this);
        findViewById(R.id.cl_price_3).setOnClickListener(this);
        // The flag is read here so that initData, called right after, already sees it.
        isUpgradeNobility();

    }

    /**
     * 滑动类型选择器
     */
    private void initTablayout() {
        // Runs every time setViewPager rebuilds the pager, so the listener from the last run is
        // removed first instead of stacking. A tab tap moves to its page without smooth scrolling.
        mTabLayout = findViewById(R.id.tablayout);
        // setupWithViewPager builds the tabs from the adapter that setViewPager has just
        // installed, so this must follow setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        if (mTabSelectedListener != null) {
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        }
        mTabSelectedListener = new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
    }

    //是否升级贵族
    private void isUpgradeNobility() {
        Intent intent = getIntent();
        // Stays false when the extra is missing.
        mUpgradeNobility = intent.getBooleanExtra(UPGRADE_NOBILITY_ITEM, false);
    }

    public void initData() {
        // The requested fields are joined with '|' in a single call; an upgrade visit adds
        // "&from=upgrade" to the end.
        String api = ApiUtils.getApiUserInfo("noble_list_data|pay_type_list|pay_config|noble_level|noble_level_data|avatar|nickname|noble_tabs" + (mUpgradeNobility ? "&from=upgrade" : ""));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when showErrorCode returns false; any exception
                    // thrown while parsing or building the views is printed and the screen is left
                    // as it was.
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        Noble noble = JSON.parseObject(jsonObject.toString(), Noble.class);
                        // Without noble_list_data nothing is stored and the pager is not built.
                        if (noble != null && noble.getNoble_list_data() != null) {

                            mDataBean = noble.getNoble_list_data();
                            mPayTypeList = noble.getPay_type_list();
                            mPayConfig = noble.getPay_config();
                            mMyNobleLevel = noble.getNoble_level();
                            mMyLevelDataBean = noble.getNoble_level_data();
                            mNickName = noble.getNickname();
                            mAvatar = noble.getAvatar();
                            mNobleTabsBeans = noble.getNoble_tabs();
                            // Runs only after every field has been assigned, because setViewPager
                            // reads all of them.
                            setViewPager();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Volley's DefaultRetryPolicy with a 5000 ms start, 3 retries and a multiplier of 1.0
        // doubles the timeout on each retry: 5, 10, 20 and then 40 seconds over at most four
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 生成viewpagerfragment
     */
    private void setViewPager() {
        if (mDataBean == null) {
            return;
        }
        // The level is compared as text: level 3 shows the "my noble" text and level 0 hides it.
        mTitleBarLayout.showBarRightText(!TextUtils.isEmpty(String.valueOf(mMyNobleLevel)) && !"0".equalsIgnoreCase(String.valueOf(mMyNobleLevel)));

        int currentPosition = 0;
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // mNobleTabsBeans must not be null here, since its size is read without a check.
        for (int i = 0; i < mNobleTabsBeans.size(); i++) {
            fragmentList.add(NobleCommonFragment.newInstance(mNobleTabsBeans.get(i).getNoble_level(), i));
            // A user at level 0 starts on the tab with pick 1; otherwise the start is the tab
            // whose level equals the user's. If several tabs match, the last one wins. For
            // example, with tabs at levels 7, 6, 5 and user level 5, the start is index 2; if none
            // match, it stays 0.
            if ((mNobleTabsBeans.get(i).getPick() == 1 && mMyNobleLevel == 0) || mMyNobleLevel == mNobleTabsBeans.get(i).getNoble_level()) {
                currentPosition = i;
            }
        }
        NobleTabsAdapter pagerAdapter = new NobleTabsAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragmentList);
        pagerAdapter.setNobleTabsBeans(mNobleTabsBeans);
        mViewPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every fragment stays alive while the user
        // swipes.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        if (currentPosition == 0) {
            ((NobleCommonFragment) pagerAdapter.getItem(0)).onFragmentRefresh();
        }
        mViewPager.setCurrentItem(currentPosition);
        // The pager is already on currentPosition at this point, so updateData's position check
        // passes and the price rows are filled for the starting page.
        setCurrnetTitle(currentPosition);
        initTablayout();

        // The previous listener is removed so that a rebuild, for example after renewNoble calls
        // initData again, leaves only one.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setCurrnetTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);

    }

    /**
     * Takes the level data from the fragment at this position and sends it on; nothing happens
     * unless the adapter is a NobleTabsAdapter and the item is a NobleCommonFragment.
     */
    private void setCurrnetTitle(int position) {
        if (mViewPager.getAdapter() instanceof NobleTabsAdapter) {
            Fragment fragment = ((NobleTabsAdapter) mViewPager.getAdapter()).getItem(position);
            if (fragment != null && fragment instanceof NobleCommonFragment) {
                updateData(position, ((NobleCommonFragment) fragment).getLevelData());
            }
        }
    }

    private Noble.NobleLevelDataBean mCurrentLevelData;

    /**
     * Only the page that is showing sets mCurrentLevelData, which openPayDialog reads, and the
     * price labels.
     */
    public void updateData(int position, Noble.NobleLevelDataBean currentLevelData) {
        // Calls for any page other than the one showing are dropped, so they cannot overwrite the
        // rows.
        if (mViewPager.getCurrentItem() != position) {
            return;
        }
        // The field is set before the null check, so null level data clears the selection and
        // openPayDialog then returns without doing anything.
        mCurrentLevelData = currentLevelData;
        if (currentLevelData == null) {
            return;
        }
        // Needs at least three amount entries; entries 0, 1 and 2 fill rows 1, 2 and 3, and extra
        // entries are not shown.
        List<Noble.NobleLevelDataBean.NoblePayItem> amount = currentLevelData.getAmount();
        Noble.NobleLevelDataBean.NoblePayItem nobleLevelPrice = amount.get(0);
        mTvTime1.setText(nobleLevelPrice.getMonth());
        // For example, rmb 30 gives the label "￥30购买".
        mTvPrice1.setText("￥" + nobleLevelPrice.getRmb() + "购买");
        mTvDesc1.setText(nobleLevelPrice.getGiveaway());

        nobleLevelPrice = amount.get(1);
        mTvTime2.setText(nobleLevelPrice.getMonth());
        mTvPrice2.setText("￥" + nobleLevelPrice.getRmb() + "购买");
        mTvDesc2.setText(nobleLevelPrice.getGiveaway());

        nobleLevelPrice = amount.get(2);
        mTvTime3.setText(nobleLevelPrice.getMonth());
        mTvPrice3.setText("￥" + nobleLevelPrice.getRmb() + "购买");
        mTvDesc3.setText(nobleLevelPrice.getGiveaway());
    }


    @Override
    public void onClick(View v) {
        // Rows 1 to 3 map to amount indices 0 to 2, the same order updateData uses to fill them.
        switch (v.getId()) {
            case R.id.cl_price_1:
                openPayDialog(0);
                break;
            case R.id.cl_price_2:
                openPayDialog(1);
                break;
            case R.id.cl_price_3:
                openPayDialog(2);
                break;
        }
    }


    /**
     * Returns quietly when no level data or payment types have arrived yet, or when the index is
     * past the end of the amount list. Otherwise the dialog buys one unit, using the chosen
     * option's rmb price, category and id.
     */
    private void openPayDialog(int i) {
        if (mCurrentLevelData == null) {
            return;
        }
        if (mPayTypeList == null) {
            return;
        }
        if (mCurrentLevelData.getAmount() == null || mCurrentLevelData.getAmount().size() == 0) {
            return;
        }
        if (mCurrentLevelData.getAmount().size() <= i) {
            return;
        }
        Noble.NobleLevelDataBean.NoblePayItem nobleLevelData = mCurrentLevelData.getAmount().get(i);
        new PayDialog.Builder().payTypeList(mPayTypeList).act(this).number(1).price(nobleLevelData.getRmb()).category(nobleLevelData.getCategory()).goodsId(nobleLevelData.getId())
                .payConfig(mPayConfig)
                .build().show();
    }

    public void creatNoble() {
        // Room parameters are added only when the user is in a room with a known id. The level is
        // 7 minus the current page, so page 0 sends level 7 and page 6 sends level 1.
        String api = ApiUtils.nobleCreate(((RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) ? "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "")
                + "&level=" + (7 - mViewPager.getCurrentItem()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_creat_tips));
                        // With the need_close extra, the screen closes after a successful create
                        // and does not refresh.
                        if (getIntent() != null) {
                            boolean needClose = getIntent().getBooleanExtra("need_close", false);
                            if (needClose) {
                                finish();
                                return;
                            }
                        }

                        if (mViewPager.getAdapter() instanceof IndexFragmentStatePagerAdapter) {
                            if (((IndexFragmentStatePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem()) instanceof BaseLazyFragment) {
                                ((BaseLazyFragment) ((IndexFragmentStatePagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem())).onFragmentRefresh();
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

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Unlike creatNoble, the need_close check and the reload here also run when showErrorCode
     * reports an error; only the toast depends on success.
     */
    public void renewNoble() {
        String api = ApiUtils.nobleRenew(((RoomController.getInstance().isRoomIn() && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().getRoomId() != null) ? "&created_in=room&created_in_id=" + RoomController.getInstance().getRoomManager().getRoomId() : "")
                + "&level=" + (7 - mViewPager.getCurrentItem()));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    if (!MySingleton.showErrorCode(NobleActivity.this, jsonObject)) {
                        ToastUtils.getInstance().showToast(NobleActivity.this, getResources().getString(R.string.noble_renew_tips));
                    }
                    if (getIntent() != null) {
                        boolean needClose = getIntent().getBooleanExtra("need_close", false);
                        if (needClose) {
                            finish();
                            return;
                        }
                    }
                    // Reloads all data, which rebuilds the pages, tabs and price rows through
                    // setViewPager.
                    initData();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //判断是否安装微信
    private boolean isWXAppInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            return true;
        } else if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(this, "请先更新微信", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Only available after a successful load. The level picked in the dialog maps to page 7 minus
     * that level, limited to no less than 0: level 5 opens page 2, and level 9 gives -2, which
     * becomes page 0.
     */
    @Override
    public void onBarRightTextClick() {
        if (mDataBean != null) {
            MyNobleDialog myNobleDialog = new MyNobleDialog(this);
            myNobleDialog.show();
            myNobleDialog.setData(mNickName, mAvatar, mMyLevelDataBean);
            myNobleDialog.setOnNobleDialogClickListener(nobleLevel -> {
                int position = 7 - nobleLevel;
                if (position < 0) {
                    position = 0;
                }
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
    }
}
