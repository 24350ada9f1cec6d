/*
 * Shows a chat-square list split into titled sections and fills it with locally built sample rows
 * after a 200 ms delay. A pinned header above the list shows the title of the section now at the
 * top. getTempData builds the rows and also records in mHeaderPositions where each title row sits.
 * stickyHeader reads those positions on every scroll, so the two must always be rebuilt together.
 * Clicking a chat row either shows a confirmation popup or opens another screen, depending on its
 * position.
 */
package com.pelvonor.chat.modules.family.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.family.adapter.ChatSqureAdapter;
import com.pelvonor.chat.modules.family.model.ChatSqure;
import com.pelvonor.chat.modules.happchat.HappyChatActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场和部落界面
 */
public class ChatSqureActivity extends BaseActivity implements ChatSqureAdapter.ChatSquareItemClickListener{

    private TitleBarLayout mTitleBar;
    private View mViewHeader;
    private TextView mTvHeaderTitle;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private LinearLayoutManager mLayoutManager;
    private ChatSqureAdapter mAdapter;

    /**
     * handleData passes mPageIndex == 1 to the adapter as the first argument of refersh.
     * Pull-to-refresh sets it back to 1.
     */
    private int mPageIndex = 1;
    /**
     * Adapter positions of the section-title rows, in ascending order, as filled by getTempData.
     */
    private List<Integer> mHeaderPositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_square_activity);
        // Created before initView, because both the scroll listener and getTempData read this
        // list.
        mHeaderPositions = new ArrayList<>();
        initView();
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("聊天广场");
        mTitleBar.setOnBarClickListener(this);
        mViewHeader = findViewById(R.id.ll_header_container);
        mTvHeaderTitle = findViewById(R.id.tv_title);
        mRefreshLayout = findViewById(R.id.refreshview);
        mRecyclerView = findViewById(R.id.recyclerview);
        mProgressBar = findViewById(R.id.progressbar);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // Recomputed on every scroll event, so the pinned title follows the first visible
                // row.
                stickyHeader(firstVisibleItemPosition);
            }
        });
        mAdapter = new ChatSqureAdapter(this,new ArrayList<>());
        mAdapter.setChatSquareItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // ARGB colours used by the refresh spinner.
        mRefreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        mRefreshLayout.setOnRefreshListener(() -> {
            mPageIndex = 1;
            // Resets the load-more status before the list is reloaded from page 1.
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            requestData();
        });
        requestData();
    }

    private void requestData() {
        // The Handler is created on the UI thread, so handleData runs there 200 ms later.
        new Handler().postDelayed(() -> handleData(), 200);
    }

    private void handleData() {
        mViewHeader.setVisibility(View.VISIBLE);
        // Set directly because the first row of the fresh data is always the "广场" title.
        mTvHeaderTitle.setText("广场");
        mProgressBar.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);
        // Stops the pull-to-refresh spinner once the data arrives.
        mRefreshLayout.setRefreshing(false);
        mAdapter.refersh(mPageIndex == 1,getTempData());
    }

    /**
     * 黏性头部
     */
    private void stickyHeader(int firstPosition){
        // Scans header positions from last to first and keeps the largest one that is <=
        // firstPosition. With positions [0, 6], a first visible row of 8 picks 6 ("家族"), and 3
        // picks 0 ("广场"). index keeps the last value read even when nothing matched, which is why
        // isHeader is tracked separately.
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
            mViewHeader.setVisibility(View.VISIBLE);
            ChatSqure item = mAdapter.getItem(index);
            mTvHeaderTitle.setText(item.getTitle());
        }else {
            // Also reached when firstPosition is RecyclerView.NO_POSITION (-1), for example when
            // the list is empty.
            mViewHeader.setVisibility(View.GONE);
        }
    }

    private List<ChatSqure> getTempData(){
        // Cleared first so the recorded positions match only the list built below.
        mHeaderPositions.clear();
        List<ChatSqure> data = new ArrayList<>();
        ChatSqure item = new ChatSqure(1);
        item.setTitle("广场");
        data.add(item);
        // data.size() - 1 is the index of the row just added. Here the final layout is: title at
        // 0, five type-2 rows at 1–5, title at 6, ten type-3 rows at 7–16, so the positions are
        // [0, 6].
        mHeaderPositions.add(data.size()-1);

        for(int i=0;i< 5;i++){
            ChatSqure chatSqure = new ChatSqure(2);
            // The description text contains HTML font markup.
            chatSqure.setChatDesc("示例用户送出<font color='#FF538D'>[3000金币红包]</font>");
            data.add(chatSqure);
        }

        item = new ChatSqure(1);
        item.setTitle("家族");
        data.add(item);
        mHeaderPositions.add(data.size()-1);
        for(int i=0;i<10;i++){
            ChatSqure chatSqure = new ChatSqure(3);
            chatSqure.setFamilyDesc("日威望值：<font color='#929292'>384848</font>");
            data.add(chatSqure);
        }

        return data;
    }

    @Override
    public void onChatSquareItemClick(int position) {
        // Position 1 gets the "room full" popup. Every other position opens HappyChatActivity
        // directly.
        if(position == 1){
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview3)
                    .setTitle("提示")
                    .setText("房间人数已满，请选择其他房间(开通规则可随意进入爆满房间)").setYesClickListener((v) -> {
                        // The "yes" button of the popup opens NobleActivity.
                        startActivity(new Intent(this,NobleActivity.class));
                    }).setYesText("开通贵族").setNoText("我知道了")
                    .show(this);
        }else{
            startActivity(new Intent(this,HappyChatActivity.class));
        }
    }

    @Override
    public void onFamilyItemClick(int position) {
        Intent intent = new Intent(this,FamilyPageActivity.class);
        // The family id is the fixed string "3", whichever position was clicked.
        intent.putExtra("family_id","3");
        startActivity(intent);
    }
}
