/*
 * Loads the current user's invite-winner history and shows its first entry in a header card with a
 * claim button, and the remaining entries in a list below it. Loading starts from initView and
 * from pull-to-refresh, and the retry buttons call it again. Tapping the header button, or the
 * adapter's callback, sends a claim for that winner id; a successful claim reloads the history and
 * then shows a success dialog. When the host is the reward activity and the response title is
 * non-empty, the activity title is set from it.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.model.TeacherWinSuccessBean;
import com.pelvonor.chat.modules.chatroom.activity.TeacherRewardActivity;
import com.pelvonor.chat.modules.chatroom.adapter.TeacherRewardAdapter;
import com.pelvonor.chat.modules.chatroom.widget.RoomTeacherWinSuccessDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The header views below are only assigned in initView, and setData writes to them on every load
 * that returns rows.
 */
public class TeacherRewardFragment extends BaseLazyFragment implements OnRefreshListener, TeacherRewardAdapter.onClickReward {

    private TeacherRewardAdapter mTeacherRewardAdapter;

    private LinearLayout mRewardToadyLayout;
    private SimpleDraweeView mRewardToadyAvatar;
    private TextView mRewardToadyName;
    private TextView mRewardToadyMoney;
    private TextView mRewardToadyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_teacher_reward, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Left empty because the first load starts directly from initView and not from the lazy-load
     * path.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.fragment_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTeacherRewardAdapter = new TeacherRewardAdapter(getActivity(), new ArrayList<TeacherRewardList.ListBean>());
        // The wrapping adapter is only a local variable; the header added to it stays in place for
        // the fragment's lifetime.
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(mTeacherRewardAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mLRecyclerView.setHasFixedSize(true);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mTeacherRewardAdapter.setOnClickRewardListener(this);

        // The header is inflated against the root's parent so it gets layout params, with
        // attachToRoot false so the wrapping adapter can hold it.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_teacher_reward_head, (ViewGroup) rootView.getParent(), false);
        mLRecyclerViewAdapter.addHeaderView(headView);

        mRewardToadyLayout = headView.findViewById(R.id.teacher_reward_today_layout);
        mRewardToadyAvatar = headView.findViewById(R.id.teacher_reward_today_avatar);
        mRewardToadyName = headView.findViewById(R.id.teacher_reward_today_name);
        mRewardToadyMoney = headView.findViewById(R.id.teacher_reward_today_jifen);
        mRewardToadyBtn = headView.findViewById(R.id.teacher_reward_today_btn);

        loadData();
    }

    public void loadData() {
        // Returns when the fragment is not attached, so the response handlers are never set up
        // without an activity.
        if (getActivity() == null) {
            return;
        }
        showLoadingView();
        String url = ApiUtils.getApiRankInviteWinnerHistory("&uid=" + PreferenceManager.getInstance().getUserId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On an error code the loading animation and overlay are stopped directly and
                    // the refresh is ended, but setData is not called, so earlier rows stay
                    // visible.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        mDrawable.stop();
                        mRl_loading.setVisibility(View.GONE);
                        mLRecyclerView.refreshComplete();
                    } else {
                        hideLoadingView();
                        TeacherRewardList rewardList = JSON.parseObject(response.toString(), TeacherRewardList.class);
                        setData(rewardList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }
        });
        // Each attempt has a 5000 ms timeout, with up to 3 retries and a backoff multiplier of
        // 1.0, so at most 4 attempts of 5000 ms each are sent.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(TeacherRewardList rewardList) {
        // A null response, a null list or an empty list shows the fallback view, and the header
        // card and the existing rows are left as they were.
        if (rewardList == null || rewardList.getList() == null || rewardList.getList().size() == 0) {
            showNewNoNetWorkView(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        } else {
            showHasNetWorkView(true);
            // The first entry goes to the header card. For example, a reply with 5 entries shows
            // entry 0 in the header and entries 1 to 4 in the list.
            final TeacherRewardList.ListBean listBean = rewardList.getList().get(0);
            mRewardToadyLayout.setVisibility(View.VISIBLE);

            mRewardToadyAvatar.setImageURI(OtherUtils.getFileUrl(listBean.getAvatar()));
            mRewardToadyAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HomepageActivity.class);
                    // The uid is parsed with Integer.parseInt, so it must be a decimal integer
                    // string; otherwise a NumberFormatException is thrown inside the click
                    // handler.
                    intent.putExtra("uid", Integer.parseInt(listBean.getUid()));
                    getActivity().startActivity(intent);
                }
            });
            mRewardToadyName.setText(listBean.getNickname());
            mRewardToadyMoney.setText(listBean.getPrize_text());
            mRewardToadyBtn.setText(listBean.getButton_text());

            // button_click 为 1 时领取按钮可点击
            if (listBean.getButton_click() != null && "1".equals(listBean.getButton_click())) {
                mRewardToadyBtn.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                mRewardToadyBtn.setClickable(true);
            } else {
                mRewardToadyBtn.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
                mRewardToadyBtn.setTextColor(getActivity().getResources().getColor(R.color.white50));
                mRewardToadyBtn.setClickable(false);
            }

            // The winner id is copied into a final local so the click listener keeps the id from
            // this load, even if a later load rebinds the header.
            final String winnerId = listBean.getWinner_id();
            mRewardToadyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickRewardListener(winnerId);
                }
            });

            // The header entry is removed from the list before it is handed to the adapter.
            // clear() then replaces the old rows, so a refresh does not append the new rows to
            // them.
            rewardList.getList().remove(0);
            mTeacherRewardAdapter.clear();
            mTeacherRewardAdapter.addAll(rewardList.getList());
        }

        // This runs in both branches, including when the list is empty, as long as the response
        // itself is not null.
        if (rewardList != null && !TextUtils.isEmpty(rewardList.getTitle()) && getActivity() instanceof TeacherRewardActivity) {
            ((TeacherRewardActivity) getActivity()).setTitle(rewardList.getTitle());
        }

        // Ends the pull-to-refresh indicator after either branch, because refreshes started by
        // onRefresh also land here.
        mLRecyclerView.refreshComplete();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClickRewardListener(String winner_id) {
        // The loading popup is shown before the request goes out and is hidden in both the success
        // and the error listener.
        PopLoading.getInstance().show(getActivity());
        String url = ApiUtils.getApiRankGetInviteWinnerPrize("&uid=" + PreferenceManager.getInstance().getUserId() + "&winner_id=" + winner_id);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(getActivity());
                    // The history reload is queued before the success dialog is built, so the
                    // header button's state is refreshed while the dialog is shown.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        loadData();
                        TeacherWinSuccessBean winSuccessBean = JSON.parseObject(response.toString(), TeacherWinSuccessBean.class);
                        RoomTeacherWinSuccessDialog winSuccessDialog = new RoomTeacherWinSuccessDialog(getActivity(), winSuccessBean);
                        winSuccessDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getActivity());
                error.printStackTrace();
            }
        });
        // With 0 retries each tap sends the claim once, and a timeout only hides the loading
        // popup.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
