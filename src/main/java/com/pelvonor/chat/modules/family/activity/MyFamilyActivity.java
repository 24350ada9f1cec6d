/*
 * Shows the user's family screen. initView binds the title bar, tab strip and pager, and
 * requestData then waits one second before handleData builds four ranking tabs, attaches the pager
 * adapter, swaps the progress bar for the content and inflates the family header from its
 * ViewStub. The header text comes from HTML format strings filled with fixed values, and the
 * member preview binds its own data. Selecting a page asks the adapter for that page's
 * FamilyListFragment and tells it to load. The create button in the empty layout opens one
 * CreateFamilyDialog that is reused.
 */
package com.pelvonor.chat.modules.family.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.family.adapter.MyFamilyVpAdapter;
import com.pelvonor.chat.modules.family.dialog.CreateFamilyDialog;
import com.pelvonor.chat.modules.family.fragment.FamilyListFragment;
import com.pelvonor.chat.modules.family.model.MyFamilyTabModel;
import com.pelvonor.chat.modules.family.view.FamilyMemberViewInPreview;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class MyFamilyActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Each format wraps its value in a colored font tag for Html.fromHtml, so "35426" shows after
     * the label in gray #929292.
     */
    private static final String WEIWANG_FORMAT = "本日威望值：<font color='#929292'>%s</font>";
    private static final String ZUZHANG_FORMAT = "族长：<font color='#FF538D'>%s</font>";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyFamilyVpAdapter mVpAdapter;
    private ProgressBar mProgressBar;
    private View mViewContentContainer;
    private TitleBarLayout mTitleBar;
    /**
     * Two stubs for the two header states; each can be inflated only once, and handleData inflates
     * mVsFamily.
     */
    private ViewStub mVsEmpty;
    private ViewStub mVsFamily;


    //以下是当族长家族有数据的时候需要的控件
    private SimpleDraweeView sdvFamily;
    private TextView tvFamilyName;
    private TextView tvZuZhang;
    private TextView tvWeiWang;
    private TextView tvDesc;
    private FamilyMemberViewInPreview mLlMemberContainer;
    /**
     * Created on first use and then kept, so reopening shows the same dialog instance.
     */
    private CreateFamilyDialog mCreateFamilyDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family_activity);
        initView();
    }

    private void initView() {
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("家族");
        mTitleBar.setRightMenuIcon(R.drawable.icon_search);
        mTitleBar.showRightMoreMenuIcon(true);
        mTitleBar.setOnBarClickListener(this);

        mVsEmpty = (ViewStub) findViewById(R.id.vs_empty);
        mVsFamily = (ViewStub) findViewById(R.id.vs_family);
        mViewContentContainer = findViewById(R.id.cl_content_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        // The pager has no adapter yet; TabLayout follows the adapter that handleData sets later
        // and builds one tab per page at that point.
        mTabLayout.setupWithViewPager(mViewPager);
        // Sends page changes to onPageSelected, which reads mVpAdapter and so depends on
        // handleData having run.
        mViewPager.addOnPageChangeListener(this);
        requestData();
    }

    private void requestData() {
        // A Handler made with no arguments binds to the calling thread's looper, here the main
        // thread, so handleData runs on the UI thread about 1000 ms later.
        new Handler().postDelayed(() -> handleData(), 1000);
    }

    private void handleData() {
        List<MyFamilyTabModel> list = new ArrayList<>();
        // Each model pairs a key with a tab title, and the four tabs keep the order in which they
        // are added.
        MyFamilyTabModel model1 = new MyFamilyTabModel("nearby", "同城");
        MyFamilyTabModel model2 = new MyFamilyTabModel("day", "日榜");
        MyFamilyTabModel model3 = new MyFamilyTabModel("week", "周榜");
        MyFamilyTabModel model4 = new MyFamilyTabModel("moonth", "月榜");
        list.add(model1);
        list.add(model2);
        list.add(model3);
        list.add(model4);

        mVpAdapter = new MyFamilyVpAdapter(getSupportFragmentManager(), list);
        // The adapter is attached only when the pager has none yet.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mVpAdapter);
        }
        // The content appears and the progress bar hides only after the adapter is in place.
        mViewContentContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        showFamilyView();
    }

    /**
     * 显示有家族的页面
     */
    private void showFamilyView() {
        // ViewStub.inflate replaces the stub in its parent and can run only once, since a second
        // call throws, so this must run once per activity.
        View familyView = mVsFamily.inflate();
        sdvFamily = (SimpleDraweeView) familyView.findViewById(R.id.sdv_family_avatar);
        tvFamilyName = (TextView) familyView.findViewById(R.id.tv_family_name);
        tvZuZhang = (TextView) familyView.findViewById(R.id.tv_zuzhang);
        tvWeiWang = (TextView) familyView.findViewById(R.id.tv_weiwang);
        tvDesc = (TextView) familyView.findViewById(R.id.tv_family_desc);
        mLlMemberContainer = (FamilyMemberViewInPreview) familyView.findViewById(R.id.ll_family_member_container);

        //以下为测试代码
        tvWeiWang.setText(Html.fromHtml(String.format(WEIWANG_FORMAT, "35426")));
        // The chief's name goes into the pink #FF538D span of ZUZHANG_FORMAT.
        tvZuZhang.setText(Html.fromHtml(String.format(ZUZHANG_FORMAT, "陈小乐")));

        setupMemberItem();
    }

    /**
     * 没有家族时需要加载的空布局
     */
    private void showEmptyView() {
        View emptyView = mVsEmpty.inflate();
        emptyView.findViewById(R.id.tv_create).setOnClickListener(this);
    }

    /**
     * 设置家族成员
     */
    private void setupMemberItem() {
        // Needs showFamilyView to have bound mLlMemberContainer first, because it stays null until
        // the family stub is inflated.
        mLlMemberContainer.bindData();
    }

    @Override
    public void onClick(View v) {
        // Only tv_create is handled; that button is in the empty-state stub, so its clicks arrive
        // only after showEmptyView has inflated it.
        switch (v.getId()) {
            case R.id.tv_create:
                showCreateFamilyDialog();
                break;

        }

    }

    /**
     * 展示创建家族的dialog
     */
    private void showCreateFamilyDialog() {
        if (mCreateFamilyDialog == null) {
            mCreateFamilyDialog = new CreateFamilyDialog(this, R.style.CommonDialogNoKeyboardShowStyle);
        }
        // setActivity runs after show() on each open, so the reused dialog gets this activity
        // every time.
        mCreateFamilyDialog.show();
        mCreateFamilyDialog.setActivity(this);
    }

    /**
     * 不符合创建家族的条件
     */
    private void cannotCreateFamily() {
        // Chains setters on the PopConfirmView instance, then shows it with this activity as the
        // host.
        PopConfirmView.getInstance().setTitle("提示").setLayoutId(R.layout.how_calculate_popconfirmview)
                .setText("土豪等级、主播等级、魅力等级其中一项达到10级才可创建家族", true)
                .setNoText("").setYesText("知道了")
                .show(this);
    }

    /**
     * ViewPager页面选中的回调
     *
     * @param position 选中的页面位置
     */
    @Override
    public void onPageSelected(int position) {
        // Asks the adapter for the fragment at this position; the cast expects every page to be a
        // FamilyListFragment, and loadData runs on each selection, revisits included.
        Fragment item = (Fragment) mVpAdapter.instantiateItem(mViewPager, position);
        ((FamilyListFragment) item).loadData();
    }


    /**
     * Required by ViewPager.OnPageChangeListener; scroll offsets and scroll states are not used
     * here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
