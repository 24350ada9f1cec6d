/*
 * Shows the chat square member list in a grouped RecyclerView and lets the user pick members for
 * gifting. onCreate builds the views, then loads the groups into HappyChatMemberListAdapter after
 * a 300 ms delay. The title bar's right text switches the adapter into and out of check mode,
 * which shows or hides the bottom bar with the selected count and the check-all control.
 * mSelectCount is the activity's copy of the selection and sendGift reads it; onSelectedChange
 * from the adapter and toggleSelecteAll keep it current. Back, from the title bar or the device
 * key, first leaves check mode before closing the screen.
 */
package com.pelvonor.chat.modules.happchat.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.family.model.FamilyMemenber;
import com.pelvonor.chat.modules.happchat.adapter.HappyChatMemberListAdapter;
import com.pelvonor.chat.modules.happchat.model.GroupMember;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class HappyChatMembersActivity extends BaseActivity implements View.OnClickListener,
        HappyChatMemberListAdapter.OnHappyChatMemberItemClickListener {
    /**
     * Format for the bottom count label, where %d takes the current mSelectCount.
     */
    private static final String SELECT_COUNT_FORMAT = "送礼(%d)";

    private TitleBarLayout mTitleBar;
    private RecyclerView mRecyclerView;
    private HappyChatMemberListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mViewBottom;
    private TextView mTvSelecteCount;
    private ImageView mIvCheckAll;
    /**
     * Number of members selected, as last reported; set to 0 each time check mode is entered.
     */
    private int mSelectCount = 0;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.happy_chat_members_activity);
        initView();
        requestData();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("聊天广场");
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarRightText("送礼");

        mProgressBar = findViewById(R.id.progressbar);

        mRecyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Only DefaultItemAnimator exposes this switch, hence the type check before the cast.
        if (itemAnimator instanceof DefaultItemAnimator) {
            // 关闭item变化动画
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The adapter starts with no rows and keeps this list as its row list; rows appear only
        // after handleData calls refresh.
        mAdapter = new HappyChatMemberListAdapter(this, new ArrayList<>());
        mAdapter.setOnHappyChatMemberItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mViewBottom = findViewById(R.id.fl_bottom);
        mTvSelecteCount = findViewById(R.id.tv_selecte_count);
        findViewById(R.id.ll_send_gift).setOnClickListener(this);
        mIvCheckAll = findViewById(R.id.iv_check_all);
        mIvCheckAll.setOnClickListener(this);
        findViewById(R.id.tv_check_all).setOnClickListener(this);
    }

    /**
     * Runs handleData 300 ms later on a Handler bound to the thread running onCreate, so the view
     * updates happen on the main thread.
     */
    private void requestData() {
        // TODO 待请求接口
        new Handler().postDelayed(() -> handleData(), 300);
    }

    private void handleData() {
        // Swaps the progress bar for the list before filling it.
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.refresh(getTempData());
    }

    /**
     * Builds two expanded groups at positions 0 and 1, with four members each; each setPosition
     * value matches the group's index in the returned list because the adapter looks groups up by
     * that position.
     */
    private List<GroupMember> getTempData() {
        List<GroupMember> groups = new ArrayList<>();
        GroupMember groupMember = new GroupMember();
        groupMember.setTitle("女神");
        groupMember.setExpand(true);
        groupMember.setPosition(0);
        List<FamilyMemenber> temp = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            temp.add(new FamilyMemenber(2, "女神" + i));
        }
        groupMember.setMembers(temp);
        groups.add(groupMember);

        GroupMember groupMember1 = new GroupMember();
        groupMember1.setTitle("男神");
        groupMember1.setExpand(true);
        groupMember1.setPosition(1);
        List<FamilyMemenber> temp1 = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            temp1.add(new FamilyMemenber(2, "男神" + i));
        }
        groupMember1.setMembers(temp1);
        groups.add(groupMember1);

        return groups;
    }

    @Override
    public void onBarRightTextClick() {
        // Does nothing while the list has no rows, so check mode cannot be entered on an empty
        // list.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mAdapter.toggleCheck();
            // toggleCheck has already flipped the mode, so this reads the new state: entering
            // starts the count at 0, and leaving restores the title text and hides the bottom
            // view.
            if (mAdapter.canChecked()) {
                mTitleBar.setBarRightText("取消");
                mViewBottom.setVisibility(View.VISIBLE);

                mSelectCount = 0;
                mTvSelecteCount.setText(String.format(SELECT_COUNT_FORMAT, mSelectCount));
            } else {
                resetSelecteAllView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_send_gift:
                sendGift();
                break;
            case R.id.iv_check_all:
            case R.id.tv_check_all:
                toggleSelecteAll();
                break;
        }
    }

    private void toggleSelecteAll() {
        // Reads the state before flipping it: if every group was fully selected, all checks are
        // cleared and the count drops to 0; otherwise everything is selected and the count comes
        // from the adapter. The adapter's selecteAll does not call onSelectedChange, so the label
        // is set here.
        boolean selecteAll = mAdapter.isSelecteAll();
        mAdapter.selecteAll(!selecteAll);
        mIvCheckAll.setImageResource(selecteAll ? R.drawable.ic_userinfo_default :
                R.drawable.ic_userinfo_checked);
        if (selecteAll) {
            mSelectCount = 0;
        } else {
            mSelectCount = mAdapter.getSelecteCount();
        }
        mTvSelecteCount.setText(String.format(SELECT_COUNT_FORMAT, mSelectCount));
    }

    private void sendGift() {
        // TODO 送礼
        if (mSelectCount == 0) {
            ToastUtils.getInstance().showToast("没选人");
            return;
        }
        ToastUtils.getInstance().showToast("弹出送礼对话框");
    }

    @Override
    public void onSelectedChange(int selectedCount, boolean isSelectAll) {
        // Called by the adapter after a single member or group title check changes; isSelectAll
        // drives the check-all icon.
        mSelectCount = selectedCount;
        mTvSelecteCount.setText(String.format(SELECT_COUNT_FORMAT, mSelectCount));
        mIvCheckAll.setImageResource(isSelectAll ? R.drawable.ic_userinfo_checked :
                R.drawable.ic_userinfo_default);
    }

    @Override
    public void onBarBackClick() {
        // 点击返回按钮
        if (mAdapter != null) {
            // In check mode, back only leaves check mode, which also clears all checks in the
            // adapter, and the screen stays open.
            if (mAdapter.canChecked()) {
                mAdapter.toggleCheck();
                resetSelecteAllView();
            } else {
                super.onBarBackClick();
            }
        } else {
            super.onBarBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // 按物理返回键
        onBarBackClick();
    }

    /**
     * Puts the title text, the bottom bar and the check-all icon back to their non-check state.
     */
    private void resetSelecteAllView() {
        mTitleBar.setBarRightText("送礼");
        mViewBottom.setVisibility(View.GONE);
        mIvCheckAll.setImageResource(R.drawable.ic_userinfo_default);
    }
}
