/*
 * Lists family members grouped by rank under section-title rows, with a pinned header, a filter
 * popup and a per-member action dialog. Sample data is built locally after a 200 ms delay.
 * getTempData records the header positions that stickyHeader reads while scrolling. Tapping a
 * member compares currentMemberType with that member's type and builds a dialog of allowed
 * actions. Each chosen action shows a toast and updates the adapter directly. The filter popup
 * switches mIsFilterByToday and the adapter's toggleGongXian between today and all.
 */
package com.pelvonor.chat.modules.family.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.family.adapter.FamilyMemenberListAdapter;
import com.pelvonor.chat.modules.family.dialog.MemberHandleConfirmDialog;
import com.pelvonor.chat.modules.family.dialog.MemberHandleDialog;
import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemenberListActivity extends BaseActivity implements FamilyMemenberListAdapter.FamilyMemberListItemClickListener,View.OnClickListener {

    private TitleBarLayout mTitleBar;
    private View mViewStickyContainer;
    private TextView mTvStickyHeader;

    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private FamilyMemenberListAdapter mAdapter;
    private int mPageIndex = 1;

    private List<Integer> mHeaderPositions;

    private PopupWindow mPopupWindow;
    /**
     * Remembers the last filter choice, so the next popup opens with the same radio button
     * checked.
     */
    private boolean mIsFilterByToday = true;

    private List<FamilyMemenber> mHandleMemberListHolder;
    private List<FamilyMemenber> mMembers;
    /**
     * Rank values used in this class: 0 ordinary, 2 elder (长老), 3 vice leader (副族长), 100 leader. A
     * larger number outranks a smaller one.
     */
    private int currentMemberType = 100;//当前用户类型，默认100，群主类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_member_list_activity);
        mHeaderPositions = new ArrayList<>();
        mHandleMemberListHolder = new ArrayList<>();
        mMembers = new ArrayList<>();
        initView();
        requestData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("成员");
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showRightMoreMenuIcon(true);
        mTitleBar.setRightMenuIcon(R.drawable.ic_menu_filter);
        mViewStickyContainer = findViewById(R.id.cl_sticky_container);
        // Hidden until a scroll event places a section title at the top.
        mViewStickyContainer.setVisibility(View.GONE);
        mTvStickyHeader = findViewById(R.id.tv_header);

        mProgressBar = findViewById(R.id.progressbar);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FamilyMemenberListAdapter(this,new ArrayList<>());
        mAdapter.setFamilyMemberListItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoaMoreListener(() -> {
            // Later pages make handleData pass false as the first argument of refresh.
            mPageIndex++;
            requestData();
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                stickyHeader(mLayoutManager.findFirstVisibleItemPosition());
            }
        });
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            requestData();
        });
    }

    private void requestData() {
        new Handler().postDelayed(() -> {
            handleData();
        }, 200);
    }

    private void handleData() {
        mProgressBar.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.setRefreshing(false);
        // mPageIndex == 1 tells the adapter this is the first page.
        mAdapter.refresh(mPageIndex == 1, getTempData());
        mRecyclerView.loadingComplete();
        // The status is set to STATUS_NO_MORE_DATA after every load. Pull-to-refresh sets it back
        // to STATUS_NONE.
        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
    }

    /**
     * 数据类型说明
     * 0：普通成员
     * 2：长老
     * 3：副族长
     */
    private List<FamilyMemenber> getTempData(){
        // The layout built below is: title 0, leader 1, title 2, vice leaders 3–4, title 5, elders
        // 6–7, title 8, members 9–18. This gives header positions [0, 2, 5, 8].
        mHeaderPositions.clear();
        List<FamilyMemenber> data = new ArrayList<>();
        FamilyMemenber item = new FamilyMemenber(1);
        item.setStickyTitle("族长");
        data.add(item);
        mHeaderPositions.add(data.size() - 1);

        item = new FamilyMemenber(2,"示例用户");
        item.setMemberType(100);
        data.add(item);

        item = new FamilyMemenber(1);
        item.setStickyTitle("副族长");
        data.add(item);
        mHeaderPositions.add(data.size() - 1);
        for(int i=0;i<2;i++){
            item = new FamilyMemenber(2,"副族长-"+i);
            data.add(item);
            // The type is set after add(), which still works because the list holds this same
            // object.
            item.setMemberType(3);
        }

        item = new FamilyMemenber(1);
        item.setStickyTitle("长老");
        data.add(item);
        mHeaderPositions.add(data.size() - 1);
        for(int i=0;i<2;i++){
            item = new FamilyMemenber(2,"长老-"+i);
            data.add(item);
            item.setMemberType(2);
        }

        item = new FamilyMemenber(1);
        item.setStickyTitle("普通成员");
        data.add(item);
        mHeaderPositions.add(data.size() - 1);
        for(int i=0;i< 10;i++){
            item = new FamilyMemenber(2,"成员-"+i);
            data.add(item);
            item.setMemberType(0);
        }

        return data;
    }

    /**
     * 黏性头部
     */
    private void stickyHeader(int firstPosition){
        // Picks the last header at or above the first visible row. With positions [0, 2, 5, 8] and
        // a first visible row of 7, position 8 is skipped, 5 matches, and "长老" is shown.
        int index = -1;
        boolean isHeader = false;

        for(int i = mHeaderPositions.size()-1;i>=0;i--){
            index = mHeaderPositions.get(i);
            if(firstPosition >= index){
                isHeader = true;
                break;
            }
        }
        if(isHeader && index != -1){
            mViewStickyContainer.setVisibility(View.VISIBLE);
            FamilyMemenber item = mAdapter.getItem(index);
            mTvStickyHeader.setText(item.getStickyTitle());
        }else {
            mViewStickyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBarRightMoreMenuClick() {
        showPopFilter();
    }

    private void showPopFilter(){
        // The popup's radio listener calls the adapter, so nothing is shown without one.
        if(mAdapter == null){
            return;
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_window_family_memenber_list, null, false);
        // Tapping anywhere on the popup's own background closes it. mPopupWindow is assigned
        // further down, before the popup can be tapped.
        popView.setOnClickListener((view) -> {
            mPopupWindow.dismiss();
        });
        RadioButton rbToday =  popView.findViewById(R.id.rb_today);
        RadioButton rbAll =  popView.findViewById(R.id.rb_all);
        // The saved choice is checked here, before the listener is attached, so this setChecked
        // does not fire it.
        if(mIsFilterByToday){
            rbToday.setChecked(true);
        }else{
            rbAll.setChecked(true);
        }
        RadioGroup radioGroup = popView.findViewById(R.id.rb_group);
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                if(i == R.id.rb_all){
                    mIsFilterByToday = false;
                    mAdapter.toggleGongXian(false);
                }else if(i == R.id.rb_today){
                    mAdapter.toggleGongXian(true);
                    mIsFilterByToday = true;
                }
                // The popup closes after every change of choice.
                mPopupWindow.dismiss();

        });
        int statusBarHeight = OtherUtils.getStatusBarHeight(this);
        int screenHeight = OtherUtils.getScreenHeight(this);
        // The popup is given the screen height minus the status bar. For example, 2340 - 84 =
        // 2256px.
        int height = screenHeight - statusBarHeight;
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, height,true);
        // ColorDrawable(0) is fully transparent.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The popup is anchored below the title bar's right menu view.
        mPopupWindow.showAsDropDown(mTitleBar.getRightMoreMenu());
    }

    @Override
    public void onMemberItemClick(FamilyMemenber memenber, int position) {
        //群主可处理自己身份以下人员
        if(currentMemberType <= memenber.getMemberType()){
            return;
        }
        //副族长不能处理长老
        if(currentMemberType == 3 && memenber.getMemberType() == 2){
            return;
        }
        MemberHandleDialog.Builder builder = MemberHandleDialog.Builder(this);
        // Item id 1 shows the member's name. No case in the click handler below handles id 1, so
        // tapping it runs no action.
        builder.addItem(1,memenber.getName(),-7171438);
        //群主类型才能处理

        if(currentMemberType == 100){
            int memberType = memenber.getMemberType();
            switch(memberType){
                case 0:
                    builder.addItem(4,"设为副族长");
                    builder.addItem(3,"设为长老");
                    break;
                case 2:
                    builder.addItem(4,"设为副族长");
                    builder.addItem(5,"撤销长老");
                    break;
                case 3:
                    builder.addItem(2,"撤销副族长");
                    builder.addItem(3,"设为长老");
                    break;
                default:

                    break;
            }
        }

        // Every member who reaches this point can be removed.
        builder.addItem(100,"移除成员");
        builder.setOnHandleItemClick((id) -> {
            switch(id){
                // Ids 2 (revoke vice leader) and 5 (revoke elder) both use requestSetNormal.
                case 2:
                    requestSetNormal(memenber,position);
                    break;
                case 3:
                    requestAddZhangLao(memenber,position);
                    break;
                case 4:
                    requestAddFuZuZhang(memenber,position);
                    break;
                case 5:
                    requestSetNormal(memenber,position);
                    break;
                case 100:
                    MemberHandleConfirmDialog confirmDialog = new MemberHandleConfirmDialog(this, R.style.CommonDialogStyle);
                    confirmDialog.show();
                    // The listener is set after show(). onYes receives the member and position
                    // through its own parameters, which shadow the outer ones. bindData below is
                    // given the same outer values.
                    confirmDialog.setMemberHandleConfirmClickListener(new MemberHandleConfirmDialog.MemberHandleConfirmClickListener() {
                        @Override
                        public void onYes(FamilyMemenber memenber, int position, int memberType) {
                            requestDeleteMember(memenber,position);
                        }
                        @Override
                        public void onCancle() { }
                    });
                    confirmDialog.bindData(memenber,position,1);
                    break;
            }
        });
        builder.build().show();
    }

    //请求添加长老
    private void requestAddZhangLao(FamilyMemenber memenber, int position){
        // The toast and the adapter change happen right away, with no request made first.
        ToastUtils.getInstance().showToast("添加长老成功");
        mAdapter.setZhangLao(memenber,position);
    }

    private void requestAddFuZuZhang(FamilyMemenber memenber,int position){
        ToastUtils.getInstance().showToast("添加副族长成功");
        mAdapter.setFuZuZhang(memenber,position);
    }

    final void requestDeleteMember(FamilyMemenber memenber,int position){
        ToastUtils.getInstance().showToast("删除成功");
        // Removes by the position captured when the dialog was opened.
        mAdapter.removeItem(position);
    }

    private void requestSetNormal(FamilyMemenber memenber,int ppsition){
        ToastUtils.getInstance().showToast("移除成功");
        mAdapter.setNomarl(memenber,ppsition);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // System back and the title bar's back button behave the same way.
        onBarBackClick();
    }
}
