/*
 * Loads a paged list of apprentice users from the server into a load-more list, with sort and
 * level-filter controls above it. The query lives in four fields (page, order key, order value,
 * filter), and request() reads all of them into the URL. Load-more advances the page, while each
 * sort or filter change resets it to 1 and shows a loading popup that both response paths hide.
 * buildData replaces the list on page 1 and appends on later pages, then sets the footer status,
 * and failures roll the page back through errorWhileLoadPage. setupView needs mIsApprentice, which
 * onCreate reads from the intent, and it must run before request() because request() uses the
 * views it looks up.
 */
package com.pelvonor.chat.modules.apprentice.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.SortArrowView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.model.ApprenticeRepsonse;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.VipApprenticeAdapter;
import com.pelvonor.chat.modules.apprentice.dialog.ApprenticeUserInfoDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the layout, which must contain the ids looked up in setupView; only
 * tv_get_apprentice may be absent.
 */
public abstract class BaseApprenticeListActivity extends BaseActivity implements View.OnClickListener
        , VipApprenticeAdapter.ApprenticeItemClickListener {
    protected LoadMoreRecyclerView mRecyclerView;
    protected VipApprenticeAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * One-based page index sent as the page parameter; only page 1 replaces the list contents,
     * later pages append.
     */
    private int mCurrentPage = 1;
    /**
     * Sent as order_key and set to "join_time" or "inviter_num" by the two sort handlers.
     */
    private String mOrderKey = "join_time";
    /**
     * Sent as order_val; after a sort tap it holds the active arrow's getSortType(), where -1 is
     * drawn as unsorted.
     */
    private int mOrderVal = 1;
    /**
     * Level filter from "0" to "3", matched to the popup's radio buttons; "0" also selects the
     * full-page empty view in buildData.
     */
    protected String mFilter = "0";
    protected View mViewContainer, mViewEmpty;
    protected TextView mTvSortTime, mTvSortApprenticeNumber;
    protected SortArrowView mSortViewTime, mSortViewApprenticeNumber;

    /**
     * Read from the intent in onCreate with a default of true; it decides is_son in the request
     * and is passed to the adapter and the detail dialog.
     */
    protected boolean mIsApprentice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewRes());
        mIsApprentice=getIntent().getBooleanExtra("isApprentice",true);
    }

    protected abstract int getContentViewRes();


    /**
     * Must run after onCreate so that mIsApprentice is already set when the adapter receives it.
     */
    public void setupView() {
        mTvSortTime = (TextView) findViewById(R.id.tv_sorttime);
        mTvSortApprenticeNumber = (TextView) findViewById(R.id.tv_apprenticenumber);
        mSortViewTime = (SortArrowView) findViewById(R.id.sv_time);
        mSortViewApprenticeNumber = (SortArrowView) findViewById(R.id.sv_apprenticenumber);
        mViewContainer = findViewById(R.id.ll_content_container);
        mViewEmpty = findViewById(R.id.ll_no_apprentice);
        mProgressBar = this.findViewById(R.id.progress_bar);
        // The get-apprentice button exists only in some layouts, so its listener is attached only
        // when the view is found.
        if (findViewById(R.id.tv_get_apprentice)!=null){
            findViewById(R.id.tv_get_apprentice).setOnClickListener(this);
        }
        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VipApprenticeAdapter(this);
        mAdapter.setIsApprentice(mIsApprentice);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        mRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if the request fails,
                // errorWhileLoadPage steps it back so the next load-more asks for the same page
                // again.
                mCurrentPage++;
                request();
            }
        });

    }


    @Override
    public void onItemClickListener(Apprentice apprentice) {
        ApprenticeUserInfoDialog dialog = new ApprenticeUserInfoDialog(this, R.style.CommonDialogStyle);
        // show() comes before bindData because the dialog looks up its views in onCreate, which
        // Dialog runs during the first show(); binding first would reach unset view fields.
        dialog.show();
        dialog.bindData(mIsApprentice, apprentice);
    }

    public void request() {
        // is_son is the inverse of mIsApprentice: "0" for the apprentice list and "1" otherwise.
        String is_son=mIsApprentice?"0":"1";

        // Every call rebuilds the whole URL from the current page, order and filter fields, so
        // changing any of them and then calling request() is enough.
        String url = ApiUtils.getApiUserInfo("nickname|gender|inviter_user|inviter_money|inviter_num|inviter_son_num|inviter_log|top_inviter&created_in_action=page")
                + "&page=" + mCurrentPage;

        url+="&is_son="+is_son;
        url+="&order_key="+mOrderKey+"&order_val="+mOrderVal+"&filter="+mFilter;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    mProgressBar.setVisibility(View.GONE);
                    PopLoading.getInstance().hide(BaseApprenticeListActivity.this);
                    // A server error code on the first page is handled like an empty first page:
                    // the empty view is shown. On any page the page number is rolled back.
                    if (!MySingleton.showErrorCode(BaseApprenticeListActivity.this, response)) {
                        buildData(response);
                    } else {
                        if (mCurrentPage == 1) {
                            mViewContainer.setVisibility(View.GONE);
                            mViewEmpty.setVisibility(View.VISIBLE);
                        }
                        errorWhileLoadPage();
                    }
                    // Runs after both outcomes of the response so that the list's loading state is
                    // released either way.
                    mRecyclerView.loadingComplete();
                }, error -> {
            errorWhileLoadPage();
            mProgressBar.setVisibility(View.GONE);
            PopLoading.getInstance().hide(BaseApprenticeListActivity.this);
            mRecyclerView.loadingComplete();
        });
        // 5000 ms initial timeout with up to 3 retries; a request that still fails reaches the
        // error listener above.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    private void buildData(JSONObject response) {
        // Deserialises the whole response into ApprenticeRepsonse with fastjson and keeps only its
        // inviter_user list, which may be null.
        List<Apprentice> apprentices = JSON.parseObject(response.toString(), ApprenticeRepsonse.class).getInviter_user();
        if (mCurrentPage == 1) {
            if (apprentices == null || apprentices.size() == 0) {
                // With no filter, an empty first page hides the whole content container; with a
                // filter, the list is cleared and the empty view shown, while the container's
                // visibility is left as it was.
                if ("0".equals(mFilter)) {
                    mViewContainer.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.refresh(true, new ArrayList<>());
                    mViewEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                mViewContainer.setVisibility(View.VISIBLE);
                mViewEmpty.setVisibility(View.GONE);
                mAdapter.refresh(true, apprentices);
            }
        } else {
            // Later pages are passed to refresh with false, which adds them to the items already
            // shown.
            mAdapter.refresh(false, apprentices);
        }

        // Example: with 12 items held and an empty page 3 this gives STATUS_NO_MORE_DATA, and with
        // 12 items and a non-empty page it gives STATUS_NORMAL. With 0 items it gives STATUS_NONE,
        // which the next line replaces with STATUS_NO_MORE_DATA because 0 is below 8.
        LoadMoreRecyclerView.Status status = mAdapter.getItemCount() == 0 ? LoadMoreRecyclerView.Status.STATUS_NONE :
                apprentices != null && apprentices.size() != 0 ? LoadMoreRecyclerView.Status.STATUS_NORMAL
                        : LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
        // fewer than 8 items in total means there is nothing more to load
        status = mAdapter.getItemCount() < 8 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : status;

        mRecyclerView.setStatus(status);
    }

    /**
     * Steps the page back so mCurrentPage names the last page that loaded; page 1 is never
     * decremented, which keeps the value at least 1.
     */
    private void errorWhileLoadPage() {
        if (mCurrentPage != 1) {
            mCurrentPage--;
        }
        // Resets the status to STATUS_NORMAL only when items are shown, so the user can trigger
        // load-more again; mAdapter is null until setupView runs.
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            mRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_apprentice:
                gotoGetApprentice();
                break;
            case R.id.ll_filter:
                filter();
                break;
            case R.id.ll_time_sort:
                changeTimeSort();
                break;
            case R.id.ll_apprenticenumber_sort:
                changeApprenticeNumberSort();
                break;
            default:
                break;
        }
    }

    private void gotoGetApprentice() {
        startActivity(new Intent(this, ApprenticeActivity.class));
    }

    /**
     * Only one sort key is active at a time: the tapped arrow toggles, the other is cleared to
     * unsorted, and both labels are recoloured from their new sort types.
     */
    private void changeTimeSort() {
        mSortViewTime.changeSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());
        mSortViewApprenticeNumber.setNoSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());
        mOrderKey = "join_time";
        // Read after changeSort so that the request uses the toggled direction.
        mOrderVal = mSortViewTime.getSortType();
        PopLoading.getInstance().setText("加载中").show(this);
        // Reset to page 1 so that buildData replaces the list instead of appending to it.
        mCurrentPage = 1;
        request();
    }

    private void changeApprenticeNumberSort() {
        mSortViewApprenticeNumber.changeSort();
        updateSortTvColor(mTvSortApprenticeNumber, mSortViewApprenticeNumber.getSortType());
        mSortViewTime.setNoSort();
        updateSortTvColor(mTvSortTime, mSortViewTime.getSortType());
        mOrderKey = "inviter_num";
        mOrderVal = mSortViewApprenticeNumber.getSortType();
        PopLoading.getInstance().setText("加载中").show(this);
        mCurrentPage = 1;
        request();
    }

    private void updateSortTvColor(TextView tv, int sortType) {
        // A sort type of -1 (unsorted) gives black text; any other sort type highlights the label.
        tv.setTextColor(ContextCompat.getColor(this, sortType == -1 ? R.color.common_black : R.color.common_pink));
    }

    private void filter() {
        PopupWindow popupWindow = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.filter_level_layout, null);

        RadioButton rbAll = contentView.findViewById(R.id.rb_all);
        RadioButton rbVip = contentView.findViewById(R.id.rb_vip);
        RadioButton rbArmyChief = contentView.findViewById(R.id.rb_army_chief);
        RadioButton rbKing = contentView.findViewById(R.id.rb_king);

        // Checks the button for the current filter before the listener is attached below, so this
        // preset does not start a request.
        switch (mFilter) {
            case "0":
                rbAll.setChecked(true);
                break;
            case "1":
                rbVip.setChecked(true);
                break;
            case "2":
                rbArmyChief.setChecked(true);
                break;
            case "3":
                rbKing.setChecked(true);
                break;
        }

        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rb_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_army_chief maps to "2" and rb_king to "3", matching the preset switch above.
                switch (checkedId) {
                    case R.id.rb_all:
                        mFilter = "0";
                        break;
                    case R.id.rb_vip:
                        mFilter = "1";
                        break;
                    case R.id.rb_king:
                        mFilter = "3";
                        break;
                    case R.id.rb_army_chief:
                        mFilter = "2";
                        break;
                }
                PopLoading.getInstance().setText("加载中").show(BaseApprenticeListActivity.this);
                mCurrentPage = 1;
                request();
                // Tapping the button that is already checked fires no change, so the popup then
                // stays open until the user touches outside it.
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
    }

}
