/*
 * Shows a fans-club ranking for the uid taken from the current room state, with a separate panel
 * for the signed-in user's own entry and buttons to join, renew or wear the club badge. initView
 * binds the views and starts two independent requests. initData loads the ranking and moves the
 * user's own row into the panel. initJoinStatus loads the membership data, which decides whether
 * the panel or a join prompt is shown and is kept for the click handlers. Pull-to-refresh runs
 * both requests again, and each successful join, renew or badge request closes the enclosing
 * dialogs. Every request first needs a RoomManager, its RoomStateInfo and a nonzero id, and
 * returns silently if any of these is missing.
 */
package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.FansGroupListData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomFansGroupListAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class RoomFansGroupListFragment extends BaseLazyFragment implements OnRefreshListener, View.OnClickListener {

    /**
     * Holds the ranking rows and is wrapped by mLRecyclerViewAdapter, which is the adapter
     * actually set on the LRecyclerView, so change notifications go through the wrapper.
     */
    private RoomFansGroupListAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private FansGroupListData mFansGroupListData;
    /**
     * Set only by initJoinStatus and still null until that response arrives, so onClick ignores
     * taps before then.
     */
    private FansGroupData mFansGroupData;
    private ConstraintLayout mMyFansGroupLayout;
    private TextView mMyRank;
    private ImageView mMyAvatar;
    private GenderAndAgeView mMyAge;
    private LevelView mMyLevel;
    private TextView mMyIntro;
    private TextView mMyCount;
    private TextView mRankTitle;
    private TextView mMyName;
    private ImageView mMyRankImage;
    private TextView mMyLevelFrom;
    private TextView mMyLevelTo;
    private ProgressBar mMyLevelProgress;
    private TextView mMyLevelProgressText;
    private TextView mMyPickOn;
    private TextView mMyRenew;
    private FansClubLevelView mMyFansClubLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_fans_group_list, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RoomFansGroupListAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Only a refresh listener is set and no load-more listener, so the footer is removed and
        // the whole list is reloaded on each pull.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mMyFansGroupLayout = (ConstraintLayout) rootView.findViewById(R.id.fans_group_my_layout);
        mMyRank = (TextView) rootView.findViewById(R.id.fans_group_my_rank);
        mMyAvatar = (ImageView) rootView.findViewById(R.id.fans_group_my_avatar);
        mMyName = (TextView) rootView.findViewById(R.id.fans_group_my_name);
        mMyAge = (GenderAndAgeView) rootView.findViewById(R.id.fans_group_my_age);
        mMyLevel = (LevelView) rootView.findViewById(R.id.fans_group_my_level);
        mMyIntro = (TextView) rootView.findViewById(R.id.fans_group_my_intro);
        mMyRankImage = (ImageView) rootView.findViewById(R.id.fans_group_my_rank_image);
        mMyCount = (TextView) rootView.findViewById(R.id.fans_group_my_count);
        mRankTitle = (TextView) rootView.findViewById(R.id.fans_group_rank_title);
        mMyLevelFrom = (TextView) rootView.findViewById(R.id.fans_group_my_from);
        mMyLevelTo = (TextView) rootView.findViewById(R.id.fans_group_my_to);
        mMyLevelProgress = (ProgressBar) rootView.findViewById(R.id.fans_group_my_progress);
        mMyLevelProgressText = (TextView) rootView.findViewById(R.id.fans_group_my_progress_text);
        mMyPickOn = (TextView) rootView.findViewById(R.id.fans_group_on_btn);
        mMyRenew = (TextView) rootView.findViewById(R.id.fans_group_renew_btn);
        mMyFansClubLevel = (FansClubLevelView) rootView.findViewById(R.id.fans_group_my_club_level);
        mMyPickOn.setOnClickListener(this);
        mMyRenew.setOnClickListener(this);
        mRankTitle.setOnClickListener(this);
        // The two requests run in parallel and may finish in either order. initData fills the
        // panel's contents and initJoinStatus toggles the panel's visibility, so neither response
        // overwrites the other.
        initData();
        initJoinStatus();
    }

    public void initData() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }else{
            if (roomStateInfo.getId() == 0) return;
        }
        showLoadingView();
        // Example: with a room state id of 1234 the params are "&type=club&uid=1234".
        String params = "&type=club" + "&uid=" + roomStateInfo.getId();
        String url = ApiUtils.getApiRankListForRoom(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    mFansGroupListData = JSON.parseObject(response.toString(), FansGroupListData.class);
                    // Clearing before adding makes each refresh replace the rows instead of
                    // appending to them.
                    mAdapter.clear();
                    List<FansGroupListData.ListBean> data = null;
                    if (mFansGroupListData != null && mFansGroupListData.getList() != null && mFansGroupListData.getList().size() > 0) {
                        data = mFansGroupListData.getList();
                        // setSelfData must run before the removal below, so that the panel gets
                        // the user's row while it is still in the list. The user is then taken out
                        // of the list so the entry does not appear twice.
                        setSelfData(data);
                        // The loop scans from the end and breaks after the first match, so it
                        // removes at most one row and no index shifts during the scan.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            // A uid that is not numeric makes Integer.valueOf throw. The outer
                            // catch then skips adding the rows, but the refresh is still completed
                            // below.
                            if (Integer.valueOf(data.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                                data.remove(i);
                                break;
                            }
                        }
                    }
                    if (data != null && data.size() > 0) {
                        mAdapter.addAll(data);
                    }
                    // Passes whether any row is present, plus a retry handler that reruns only
                    // initData.
                    showNewNoNetWorkView(mAdapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This sits outside the try, so the refresh indicator is stopped whether parsing
                // succeeded or threw.
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the refresh is ended and the retry view is given false,
                // because no new rows arrived.
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // Volley waits 5000 ms and retries 3 times. With a backoff multiplier of 1.0 the timeout
        // doubles on each attempt: 5000, 10000, 20000 and then 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initJoinStatus() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }else{
            if (roomStateInfo.getId() == 0) return;
        }
        // Example: with an id of 1234 the params are
        // "join_club_data|join_club_button_text|club_data|club_coin&uid=1234".
        String params = "join_club_data|join_club_button_text|club_data|club_coin" + "&uid=" + roomStateInfo.getId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true the response is an error, so the views and
                    // mFansGroupData are left unchanged.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                    if (mFansGroupData != null) {
                        // A non-empty join_club_data name counts as membership. Members see the
                        // panel and the join prompt is hidden. Non-members see the prompt with the
                        // server's button text, or nothing at all when that text is empty.
                        if (mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                            mRankTitle.setVisibility(View.GONE);
                            mMyFansGroupLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRankTitle.setVisibility(View.VISIBLE);
                            mMyFansGroupLayout.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(mFansGroupData.getJoin_club_button_text())) {
                                mRankTitle.setText(mFansGroupData.getJoin_club_button_text());
                            } else {
                                mRankTitle.setVisibility(View.GONE);
                            }
                        }
                        // The member-count title is set only when this fragment is hosted in a
                        // RoomFansGroupListDialog. If club_data is missing, the exception is
                        // caught below.
                        if (getParentFragment() instanceof RoomFansGroupListDialog) {
                            ((RoomFansGroupListDialog)getParentFragment()).setTitle(String.format(getResources().getString(R.string.fans_group_count_title), mFansGroupData.getClub_data().getNumber()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Scans from the end for the row whose uid equals the signed-in user's id, and leaves the
     * panel untouched when no row matches. Ranks "1", "2" and "3" show medal images, while any
     * other rank, such as "7", is shown as text.
     */
    private void setSelfData(List<FansGroupListData.ListBean> data) {
        FansGroupListData.ListBean selfData = null;
        for (int i = data.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(data.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                selfData = data.get(i);
                break;
            }
        }
        if (selfData != null) {
            OtherUtils.glideLoadCircleImage(selfData.getAvatar(), mMyAvatar, getActivity());
            if (selfData.getRank().equals("1")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_1);
            } else if (selfData.getRank().equals("2")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_2);
            } else if (selfData.getRank().equals("3")) {
                mMyRankImage.setVisibility(View.VISIBLE);
                mMyRank.setVisibility(View.GONE);
                mMyRankImage.setImageResource(R.drawable.icon_paiming_3);
            } else {
                mMyRankImage.setVisibility(View.GONE);
                mMyRank.setVisibility(View.VISIBLE);
                mMyRank.setText(selfData.getRank());
            }
            mMyName.setText(selfData.getTitle());
            mMyAge.setData(selfData.getGender() + "", String.valueOf(selfData.getAge()));
            mMyLevel.setWealthLevel(selfData.getWealth_level());
            mMyIntro.setText(selfData.getText2());
            mMyCount.setText(selfData.getText());

            // The from and to labels come from the same club level. For example, a club_level of
            // "4" shows level 4 and level 5 in the homepage_level format.
            mMyLevelFrom.setText(String.format(getResources().getString(R.string.homepage_level), Integer.valueOf(selfData.getJoin_club_data().getClub_level())));
            mMyLevelTo.setText(String.format(getResources().getString(R.string.homepage_level), Integer.valueOf(selfData.getJoin_club_data().getClub_level()) + 1));
            // The percent string is parsed and truncated for the progress bar, while the text
            // shows the raw string. For example, "37.8" sets a progress of 37 and displays 37.8.
            double progress = Double.valueOf(selfData.getJoin_club_data().getPercent());
            mMyFansClubLevel.setLevel(selfData.getJoin_club_data().getName(), Integer.parseInt(selfData.getJoin_club_data().getClub_level()));
            mMyLevelProgress.setProgress((int) progress);
            mMyLevelProgressText.setText(String.format(getResources().getString(R.string.fans_group_level_progress), selfData.getJoin_club_data().getPercent()));
            // A badge value of "1" means the badge is already worn, and any other value shows the
            // wear-badge label.
            mMyPickOn.setText(TextUtils.equals(selfData.getJoin_club_data().getBadge(), "1") ? "已佩戴" : "佩戴徽章");
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {
        // A pull reloads both the ranking and the membership status.
        initData();
        initJoinStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fans_group_on_btn:
                // Wearing the badge is allowed only for members whose badge flag is "0", so a tap
                // on a badge that is already worn does nothing.
                if (mFansGroupData != null && mFansGroupData.getJoin_club_data() != null && !TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                    if (TextUtils.equals(mFansGroupData.getJoin_club_data().getBadge(), "0")) {
                        pickFansGroup();
                    }
                }
                break;
            // The rank title acts as the join prompt. Both this confirmation and the renew
            // confirmation call mJoinOrRenewalFee.
            case R.id.fans_group_rank_title:
                if (mFansGroupData != null) {
                    PopConfirmView.getInstance().setTitle("提示").setText("是否加入粉丝团?").setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mJoinOrRenewalFee();
                        }
                    }).show(getActivity());
                }
                break;
            case R.id.fans_group_renew_btn:
                if (mFansGroupData != null) {
                    // The renew confirmation fills the fans_group_renew_content format with the
                    // club_coin value.
                    PopConfirmView.getInstance().setTitle(getResources().getString(R.string.fans_group_renew)).setText(String.format(getResources().getString(R.string.fans_group_renew_content), mFansGroupData.getClub_coin())).setNoText("取消").setYesText("确定").setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mJoinOrRenewalFee();
                        }
                    }).show(getActivity());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the room state id as to_uid to the club-join endpoint, and serves both joining and
     * renewing. On success it marks the room user as joined and closes the list dialog, and also
     * the RoomFansGroupDialog that hosts it, if there is one.
     */
    private void mJoinOrRenewalFee() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }else{
            if (roomStateInfo.getId() == 0) return;
        }
        String params = "&to_uid=" + roomStateInfo.getId();
        String url = ApiUtils.getApiClubJoin(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    // Updates, in place, the user object of the RoomStateInfo obtained from
                    // RoomManager, so the joined flag is set without fetching the room state
                    // again.
                    roomStateInfo.getUser().setIs_join_club("1");
                    if (getParentFragment() instanceof RoomFansGroupListDialog) {
                        ((RoomFansGroupListDialog) getParentFragment()).dismiss();
                        if (getParentFragment().getParentFragment() instanceof RoomFansGroupDialog) {
                            ((RoomFansGroupDialog) getParentFragment().getParentFragment()).dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // With zero retries Volley sends this join or renew request only once, so a timed-out
        // attempt is not submitted a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Asks the server to wear the club badge for the room's uid. On success it closes the list
     * dialog and its host dialog, and it leaves mFansGroupData unchanged. Errors are passed to
     * showVolleyError.
     */
    private void pickFansGroup() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null) {
            return;
        }else{
            if (roomStateInfo.getId() == 0) return;
        }
        String params = "&to_uid=" + roomStateInfo.getId();
        String url = ApiUtils.getApiFansClubPickBadge(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                if (getParentFragment() instanceof RoomFansGroupListDialog) {
                    ((RoomFansGroupListDialog) getParentFragment()).dismiss();
                    if (getParentFragment().getParentFragment() instanceof RoomFansGroupDialog) {
                        ((RoomFansGroupDialog) getParentFragment().getParentFragment()).dismiss();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // Uses the same 5000 ms timeout and 3 retries as the read requests.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


}
