/*
 * Screen for the master and apprentice invite program: it loads the user's invite profile and
 * paged earnings log into one RecyclerView. loadData requests the profile for mCurrentPage, and
 * buildData turns the response into adapter entries. On page 1 a fixed header block comes first,
 * and log rows follow; later pages add only log rows. Pull-to-refresh resets mCurrentPage to 1 and
 * load-more increments it; a failed load undoes that increment. Row callbacks from
 * ApprenticeAdapter open related screens, show the rules popup or claim points.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.MyInviteGuideDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.apprentice.adapter.ApprenticeAdapter;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeEntity;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.invite.InvitationCodeInputActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ApprenticeActivity extends BaseActivity implements ApprenticeAdapter.ApprenticeClickListener, View.OnClickListener {
    /**
     * Request code for the invitation-code screen; the page reloads only when that screen returns
     * RESULT_OK.
     */
    private static final int QC_APPRENTICE = 100;
    /**
     * Request code for the recharge screen; the page reloads when it returns, whatever the result
     * code.
     */
    private static final int QC_UPGRADE = 101;
    /**
     * 1-based page of the inviter log currently requested; page 1 also rebuilds the header rows.
     */
    private int mCurrentPage = 1;
    private TitleBarLayout mTitleBarLayout;
    private ApprenticeAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Latest parsed response; null until the first successful load, which the rule popup and the
     * apprentice button check for.
     */
    private User mUser;
    private View mViewGotoGetMaster;
    /*底部按钮*/
    private View mLlBtnAtBottom;
    private View mViewGotoGetApprentice;
    /**
     * Adapter position of the title row (entity type 6); set in buildData and compared against the
     * first visible position while scrolling.
     */
    private int mTitleIndex; //标题的索引
    /**
     * Pinned copy of the log title row, shown above the list once the real title row scrolls to or
     * past the top.
     */
    private View mViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprentice);
        setupView();
    }

    private void setupView() {
        mLlBtnAtBottom = findViewById(R.id.ll_bottom_btn);
        mViewTitle = findViewById(R.id.ll_recommend_broadcast_title);

        TextView tv_title_label = findViewById(R.id.tv_title_label);
        tv_title_label.setText("收益明细");

        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setOnBarClickListener(this);
        mTitleBarLayout.setBarTitle(R.string.master_apprentice);
        mTitleBarLayout.setBarRightText(getString(R.string.rules));

        mViewGotoGetApprentice = findViewById(R.id.tv_get_apprentice);
        mViewGotoGetMaster = findViewById(R.id.tv_get_master);

        mViewGotoGetApprentice.setOnClickListener(this);
        mViewGotoGetMaster.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = mLayoutManager.findFirstVisibleItemPosition();
                // With the header block of seven rows, mTitleIndex is 6: when position 6 or any
                // later row is first visible, the pinned title shows; when rows 0 to 5 are
                // visible, it hides.
                mViewTitle.setVisibility(position >= mTitleIndex ? View.VISIBLE : View.GONE);
            }
        });
        mRefreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Refresh restarts from page 1, and refresh() then replaces the list instead of appending.
        mRefreshLayout.setOnRefreshListener(() -> {
            mCurrentPage = 1;
            loadData(false);
        });
        mRefreshLayout.setEnabled(true);
        mAdapter = new ApprenticeAdapter(this, new ArrayList<>());
        mAdapter.setApprenticeClickListener(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // No footer until the first response decides whether more pages exist.
        mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {

            @Override
            public void onLoadMore() {
                // Moves to the next page before loading; errorWhileLoadPage rolls this back if the
                // request fails.
                mCurrentPage++;
                loadData(false);
            }
        });

        // The swipe spinner serves as the progress indicator for the first load, so loadData is
        // called without the PopLoading popup.
        mRefreshLayout.setRefreshing(true);

        loadData(false);
    }

    private void loadData(boolean isShowLoading) {
        // Requests the listed user fields, with the page number appended so the server returns
        // that slice of inviter_log.
        String url = ApiUtils.getApiUserInfo("avatar|phone|coins|money|nickname|gender|age|vip_data|master_son_rule|my_inviter_code|inviter_user|inviter_money|inviter_num|inviter_data|inviter_number|inviter_son_number|inviter_log|top_inviter|inviter_page_rates&created_in_action=page") + "&page=" + mCurrentPage;

        if (isShowLoading) {
            //显示加载进度框
            PopLoading.getInstance().setText("加载中").show(this);
        }

        JsonObjectRequest userInfoRequest = new JsonObjectRequest(url, null,
                response -> {
                    mRefreshLayout.setRefreshing(false);
                    if (isShowLoading) {
                        //取消加载进度框
                        PopLoading.getInstance().hide(this);
                    }
                    try {
                        mUser = JSON.parseObject(response.toString(), User.class);
                        // buildData runs before refresh() so its header rows and mTitleIndex are
                        // ready; true on page 1 makes the adapter replace its items rather than
                        // append.
                        mAdapter.refresh(mCurrentPage == 1, buildData());
                        showFooterView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is handled like a network error, so the page counter is
                        // also rolled back here.
                        errorWhileLoadPage();
                    }
                },
                error -> {

                    //取消进度框
                    if (isShowLoading) {
                        PopLoading.getInstance().hide(this);
                    }
                    mRefreshLayout.setRefreshing(false);
                    errorWhileLoadPage();
                });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1 so each retry keeps the same
        // timeout.
        userInfoRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(userInfoRequest);
    }

    private void showFooterView() {
        //用loadingComplete来触发滑动去掉foooterView
        mRecyclerView.loadingComplete();
        if (mUser == null) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            return;
        }
        List<InviterLog> log = mUser.getInviter_log();
        LoadMoreRecyclerView.Status status;
        if (mCurrentPage == 1) {
            if (log == null || log.size() == 0) {
                status = LoadMoreRecyclerView.Status.STATUS_NONE;
            } else {
                // Pages hold 20 log entries: for example, 12 entries means this was the last page,
                // while exactly 20 keeps load-more enabled.
                status = log.size() < 20 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }
        } else {
            if (log == null || log.size() == 0) {
                // On later pages an empty result just means the end was reached, so the footer
                // says no more data instead of being hidden.
                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
            } else {
                status = log.size() < 20 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
            }
        }
        mRecyclerView.setStatus(status);
    }

    /*
     * 网络报错/解析出错
     * */
    private void errorWhileLoadPage() {
        // Undoes the increment from onLoadMore so the next scroll asks for the same page again;
        // page 1 is never decremented below 1.
        if (mCurrentPage != 1) {
            mCurrentPage--;
        }
        if (null != mAdapter && 0 == mAdapter.getItemCount()) {
            // With no rows at all the title row is absent, so the pinned title is hidden too.
            mViewTitle.setVisibility(View.GONE);
        }
    }

    /*构建数据*/
    private List<ApprenticeEntity> buildData() {
        List<ApprenticeEntity> items = new ArrayList<>();
        // Header rows are built only for page 1, and their order fixes mTitleIndex: types 9, 1, 2,
        // 3, 4, 5, 6 put the title at index 6.
        if (mCurrentPage == 1) {
            showView();
            ApprenticeEntity item = new ApprenticeEntity(9);
            item.setUser(mUser);
            items.add(item);

            ApprenticeEntity item1 = new ApprenticeEntity(1);
            item1.setRateInfo(mUser.getInviter_page_rates());
            items.add(item1);

            ApprenticeEntity item2 = new ApprenticeEntity(2);
            item2.setInviter_code(mUser.getMy_inviter_code());
            item2.setInviter_user(mUser.getTop_inviter());
            items.add(item2);

            ApprenticeEntity item3 = new ApprenticeEntity(3);
            item3.setInviterData(mUser.getInviter_data());
            items.add(item3);

            ApprenticeEntity item4 = new ApprenticeEntity(4);
            item4.setInviter_number(mUser.getInviter_number());
            items.add(item4);

            ApprenticeEntity item5 = new ApprenticeEntity(5);
            item5.setInviter_son_num(mUser.getInviter_son_number());
            item5.setInviter_number(mUser.getInviter_number());
            items.add(item5);

            ApprenticeEntity item6 = new ApprenticeEntity(6);
            items.add(item6);

            mTitleIndex = items.size() - 1;//标题索引
        }
        // Read again here because later pages add only log rows; a null log is treated as empty.
        List<InviterLog> log = mUser.getInviter_log();
        if (log == null) {
            log = new ArrayList<>();
        }
        // Log rows are added when the page has entries or is not page 1; an empty later page adds
        // nothing, while an empty page 1 gets the type-7 empty row.
        if (log != null && log.size() != 0 || mCurrentPage != 1) {
            for (int i = 0; i < log.size(); i++) {
                ApprenticeEntity itemi = new ApprenticeEntity(8);
                itemi.setInviter_log(log.get(i));
                items.add(itemi);
            }
            // Example: page 2 with 20 entries keeps STATUS_NORMAL; page 2 with 7 entries switches
            // to STATUS_NO_MORE_DATA.
            if (log.size() < 20) {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            } else {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
            }
        } else {
            // Empty-state row shown under the title on page 1 when the user has no log entries
            // yet.
            ApprenticeEntity item7 = new ApprenticeEntity(7);
            items.add(item7);
            if (mCurrentPage == 1) {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            } else {
                mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
            }
        }
        return items;
    }

    /*视图处理*/
    private void showView() {

        // The bottom buttons stay hidden until the first page loads successfully.
        mLlBtnAtBottom.setVisibility(View.VISIBLE);
        InviterUser topInviter = mUser.getTop_inviter();
        // A top inviter with a non-empty nickname means the user already has a master, so the
        // button for finding one is hidden.
        if (topInviter != null && !TextUtils.isEmpty(topInviter.getNickname())) {
            mViewGotoGetMaster.setVisibility(View.GONE);
        } else {
            mViewGotoGetMaster.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBarRightTextClick() {
        // The rule text comes from the loaded profile, so the bar button does nothing before the
        // first successful load.
        if (mUser == null) {
            return;
        }

        String str = mUser.getMaster_son_rule();
        PopConfirmView.getInstance()
                .setTitle(getString(R.string.action_calculate))
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(str, true)
                .setNoText("")
                .setYesText("知道了")
                .show(this);
    }

    @Override
    public void onCheckedMyInVitateGuide(InviterUser inviterUser) {
        // The guide is only available to users who already have a master, using the same nickname
        // check as showView.
        if (inviterUser == null || TextUtils.isEmpty(inviterUser.getNickname())) {
            ToastUtils.getInstance().showToast("请先拜师");
            return;
        }

        MyInviteGuideDialog dialog = new MyInviteGuideDialog(this, R.style.AddBroadcastDialogStyle);
        dialog.show();
        dialog.bindData(inviterUser);
    }

    @Override
    public void onApprenticeNumberClick() {
        gotoApprenticeListActivity(true);
    }

    @Override
    public void onApprenticeApprenticeNumberClick() {
        gotoApprenticeListActivity(false);
    }

    @Override
    public void onGetScoreClick(InviterData inviterData) {
        String url = ApiUtils.getApiUserScore();
        PopLoading.getInstance().setText("领取中").show(this);
        // The adapter's score display is refreshed only when MySingleton.showErrorCode returns
        // false for the response.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    PopLoading.getInstance().hide(ApprenticeActivity.this);
                    if (!MySingleton.showErrorCode(ApprenticeActivity.this, response)) {
                        ToastUtils.getInstance().showToast("积分领取成功");
                        //播放领取响声
                        AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.MONEY);
                        mAdapter.refreshScore();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(ApprenticeActivity.this, error);
                    PopLoading.getInstance().hide(ApprenticeActivity.this);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onUpgradeLevel() {
        // pagerPosition 1 asks the recharge screen to open on its second tab; the QC_UPGRADE
        // result then reloads page 1.
        startActivityForResult(new Intent(this, RechargeActivity.class).putExtra("pagerPosition", 1), QC_UPGRADE);
    }


    private void gotoApprenticeListActivity(boolean isApprentice) {
        Intent intent = new Intent(this, ApprenticeListWithFilterActivity.class);
        // true opens the list filtered to direct apprentices; false opens it for the apprentices'
        // own apprentices.
        intent.putExtra("isApprentice", isApprentice);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
            case R.id.tv_get_master:
                Intent intent = new Intent(this, InvitationCodeInputActivity.class);
                // from = 1 tells the invitation-code screen that it was opened from here; a
                // RESULT_OK return reloads this page.
                intent.putExtra("from", 1);
                startActivityForResult(intent, QC_APPRENTICE);
                break;
        }
    }

    private void gotoGetApprentice() {
        if (mUser == null) {
            return;
        }
        InviterUser topInviter = mUser.getTop_inviter();
        // Inviting apprentices requires having a master first; otherwise a toast prompts the user.
        if (topInviter != null && !TextUtils.isEmpty(topInviter.getNickname())) {
            startActivity(new Intent(this, InviteFriendActivity.class));
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QC_APPRENTICE) {
            if (resultCode == RESULT_OK) {
                mCurrentPage = 1;
                // Reloads from page 1 with the loading popup, because the swipe spinner is not
                // active here.
                loadData(true);
            }
        } else if (QC_UPGRADE == requestCode) {
            mCurrentPage = 1;
            loadData(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
