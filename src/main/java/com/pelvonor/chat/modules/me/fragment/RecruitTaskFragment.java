/*
 * Shows the task list for one TaskTag, turning the server response into a flat list of rows: a
 * benefits header, a second fixed row, then for each section a title row followed by its content
 * rows. Data is requested when the view is built if "init_in_first" was set, otherwise on a later
 * loadData call, and mHasLoad stops repeat loads. While building rows, the index of every title
 * row is saved in mTitlePosition. The scroll listener uses these to pin the current section title
 * in a floating header, and it moves a background view up by the total scroll. The fetched inviter
 * decides where a tap on the adapter's action goes, and a return from the apprentice screen
 * reloads the inviter on the next resume.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.apprentice.InviteFriendActivity;
import com.pelvonor.chat.modules.me.adapter.RecruitTaskAdapter;
import com.pelvonor.chat.modules.me.model.RecruitTaskItem;
import com.pelvonor.chat.modules.me.model.RecruitTaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecruitTaskFragment extends BaseFragment implements RecruitTaskAdapter.RecruitTaskClickListener {

    private View mContentView;
    private ProgressBar mProgressBar;

    private View mViewFloatTitleContainer;
    private TextView mTvFloatTitle;
    private View mViewPinkBackground;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecruitTaskAdapter mAdapter;
    /**
     * Adapter indices of the section-title rows (type 102), in ascending order, refilled by
     * builData.
     */
    private List<Integer> mTitlePosition;
    /**
     * Sum of every vertical scroll delta seen while title rows exist; used as the background's
     * offset.
     */
    private int mTotalScrolled;

    /**
     * Set on any HTTP response, even one carrying an error code, after which loadData no longer
     * requests.
     */
    private boolean mHasLoad = false;
    private TaskTag mTaskTag;
    private boolean mIsInitInFirst;
    /**
     * Null until a response is parsed; checked on every action tap.
     */
    private InviterUser mInviterUser;
    /**
     * Set when the user is sent to the apprentice screen, and cleared on the next onResume.
     */
    private boolean mNeedRefresh;

    /**
     * When isInitInFirst is false, nothing is fetched until the caller calls loadData after the
     * view exists.
     */
    public static RecruitTaskFragment newInstance(boolean isInitInFirst, TaskTag taskTag) {
        Bundle args = new Bundle();
        args.putSerializable("tag", taskTag);
        args.putBoolean("init_in_first", isInitInFirst);
        RecruitTaskFragment fragment = new RecruitTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
            // A missing "init_in_first" argument is treated as false.
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mTitlePosition == null) {
            mTitlePosition = new ArrayList<>();
        }
        // The view is inflated once and cached. On later calls it is removed from its old parent
        // first, because Android throws if a view that already has a parent is added to another
        // one.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_recruit_task, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mViewFloatTitleContainer = mContentView.findViewById(R.id.ll_float_title_container);
        mTvFloatTitle = mContentView.findViewById(R.id.tv_title);
        mViewPinkBackground = mContentView.findViewById(R.id.view_red_bg);
        mRecyclerView = mContentView.findViewById(R.id.rv_recruit_task);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RecruitTaskAdapter(getContext(), new ArrayList<RecruitTaskItem>());
        mAdapter.setRecruitTaskClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstIndex = mLayoutManager.findFirstVisibleItemPosition();
                // With no title rows it returns early, so neither the floating title nor the
                // background offset changes.
                if (mTitlePosition == null || mTitlePosition.size() == 0) return;
                // Example with titles at [2, 5, 9]: first visible row 6 stops the loop at i=2 (6 <
                // 9) and picks title 5; row 10 is past the last title and picks 9; row 1 is above
                // the first title and hides the header.
                if (firstIndex >= mTitlePosition.get(0)) {
                    mViewFloatTitleContainer.setVisibility(View.VISIBLE);
                    int nearPosition = mTitlePosition.get(0);
                    if (firstIndex < mTitlePosition.get(mTitlePosition.size() - 1)) {
                        for (int i = 0; i < mTitlePosition.size(); i++) {
                            if (firstIndex < mTitlePosition.get(i) && i != 0) {
                                nearPosition = mTitlePosition.get(i - 1);
                                break;
                            }
                        }
                    } else {
                        nearPosition = mTitlePosition.get(mTitlePosition.size() - 1);
                    }
                    int viewType = mAdapter.getItemViewType(nearPosition);
                    // Only a title-type row supplies text for the floating header.
                    if (viewType == 102) {
                        RecruitTaskItem item = mAdapter.getItem(nearPosition);
                        mTvFloatTitle.setText(item.getTitle());
                    }
                } else {
                    mTvFloatTitle.setText("");
                    mViewFloatTitleContainer.setVisibility(View.GONE);
                }

                mTotalScrolled += dy;
                translatePinkBackground(mTotalScrolled);
            }
        });
        if (mIsInitInFirst) {
            requestData();
        }
    }

    private void translatePinkBackground(int dy) {
        if (mViewPinkBackground == null) {
            return;
        }
        // Negated so the background moves up as the content scrolls, e.g. a total of 120 px gives
        // translationY -120.
        mViewPinkBackground.setTranslationY(-dy);
    }

    public void loadData() {
        // Skipped before the view exists or once a response has arrived.
        if (!mHasLoad && mContentView != null) {
            requestData();
        }
    }

    /**
     * Example: sections A with two entries and B with one produce rows 0 header, 1 fixed row, 2
     * title A, 3–4 entries, 5 title B, 6 entry, and mTitlePosition becomes [2, 5].
     */
    private void builData(RecruitTaskResponse response) {
        List<RecruitTaskItem> list = new ArrayList<>();
        RecruitTaskItem item = new RecruitTaskItem(100);
        item.setBenefits(response.getGain());
        list.add(item);

        RecruitTaskItem bottom = new RecruitTaskItem(101);
        list.add(bottom);

        List<RecruitTaskResponse.SubContent> listContent = response.getContents();
        if (listContent != null && listContent.size() > 0) {
            if (mTitlePosition == null) {
                mTitlePosition = new ArrayList<>();
            } else {
                mTitlePosition.clear();
            }
            for (int i = 0; i < listContent.size(); i++) {
                RecruitTaskResponse.SubContent subContent = listContent.get(i);
                RecruitTaskItem bodyTitle = new RecruitTaskItem(102);
                bodyTitle.setTitle(subContent.getTitle());
                list.add(bodyTitle);
                // Index of the title row just added, which is the list's last element.
                mTitlePosition.add(list.size() - 1);
                for (int j = 0; j < subContent.getList().size(); j++) {
                    RecruitTaskItem bodyItem = new RecruitTaskItem(103);
                    bodyItem.setContent(subContent.getList().get(j));
                    list.add(bodyItem);
                }
            }

        }
        // Replaces the adapter's whole content with the rebuilt rows.
        mAdapter.refresh(list);
    }

    private void requestData() {
        mProgressBar.setVisibility(View.VISIBLE);

        // A single request asks for both "top_inviter" and "task_list", filtered by the tag's
        // type_id.
        String url = ApiUtils.getApiUserInfo("top_inviter|task_list" + "&type_id=" + mTaskTag.getType_id());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list and background are shown on any response, even one carrying an
                        // error code.
                        mProgressBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mViewPinkBackground.setVisibility(View.VISIBLE);
                        mHasLoad = true;
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                // Each key holds its own JSON text, so it is read as a string and
                                // parsed separately.
                                RecruitTaskResponse response1 = JSON.parseObject(response.optString("task_list"), RecruitTaskResponse.class);
                                builData(response1);
                                mInviterUser = JSON.parseObject(response.optString("top_inviter"), InviterUser.class);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the spinner is hidden; mHasLoad stays false, so a later loadData can try
                // again.
                mProgressBar.setVisibility(View.GONE);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onGetApprenticeClick(RecruitTaskItem item, int position) {
        Intent intent = null;
        // A known inviter with a nickname leads to the invite screen. Otherwise the user gets a
        // prompt and goes to the apprentice screen, and the inviter is reloaded on return.
        if (mInviterUser != null && !TextUtils.isEmpty(mInviterUser.getNickname())) {
            intent = new Intent(getContext(), InviteFriendActivity.class);
        } else {
            ToastUtils.getInstance().showToast("请先拜师");
            intent = new Intent(getContext(), ApprenticeActivity.class);
            mNeedRefresh = true;
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads at most once per trip to the apprentice screen, since the flag is cleared right
        // after.
        if (mNeedRefresh) {
            refreshInviteUser();
        }
        mNeedRefresh = false;
    }

    private void refreshInviteUser() {
        // The loading popup is hidden on both success and error.
        PopLoading.getInstance().show(getActivity());
        String url = ApiUtils.getApiUserInfo("top_inviter");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(getContext());
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                RecruitTaskResponse response1 = JSON.parseObject(response.optString("task_list"), RecruitTaskResponse.class);
                                // only "top_inviter" is requested here, so the task list may be absent
                                if (response1 != null) {
                                    builData(response1);
                                }
                                // Updates the inviter, so the next tap can go straight to the
                                // invite screen.
                                mInviterUser = JSON.parseObject(response.optString("top_inviter"), InviterUser.class);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(getContext());
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
