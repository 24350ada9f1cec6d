/*
 * Shows the daily invite ranking inside a parent InviteRankFragment. initView wires an
 * LRecyclerView to InviteDayRankAdapter and sets up a footer row for the current user, then calls
 * initData. initData requests the day ranking, parses it into RankReceiveVip and sends its parts
 * to three places: the list rows to the adapter, the rule text to the parent fragment, and the
 * user's own rank to setFoot. The loading, empty and no-network views come from BaseLazyFragment,
 * and their retry click runs initData again. initData is called at the end of initView and also
 * from lazyLoad.
 */
package com.pelvonor.chat.modules.invite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteDayRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class InviteDayRankFragment extends BaseLazyFragment {

    /**
     * Footer row with the current user's avatar, rank, tips and button. setFoot(null) hides it
     * whenever the ranking list comes back empty or null.
     */
    private View fragment_ranking_my_layout;

    private SimpleDraweeView my_avator;
    private TextView my_rank;
    private Button my_award_btn;
    private TextView tv_difference;

    /**
     * Holds the ranking rows. The LRecyclerViewAdapter below wraps it, so notifyDataSetChanged is
     * sent to the wrapper after rows change.
     */
    private InviteDayRankAdapter mInviteDayRankAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the field that initView later reads all child views from.
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Each lazy load sends a fresh request through the same path as the first load.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        // Transparent backgrounds on the root and footer let the parent ranking screen's
        // background show through.
        rootView.findViewById(R.id.root).setBackgroundColor(Color.TRANSPARENT);
        fragment_ranking_my_layout = rootView.findViewById(R.id.fragment_ranking_my_layout);
        fragment_ranking_my_layout.setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.iv_shadow).setVisibility(View.VISIBLE);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteDayRankAdapter = new InviteDayRankAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteDayRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // With pull-to-refresh off, the list reloads only through initData, from lazyLoad or a
        // retry click.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);

        RecyclerViewUtils.removeFooterView(mLRecyclerView);

        setNewEmptyBg(0, getResources().getColor(R.color.black3));

        my_rank = (TextView) rootView.findViewById(R.id.fragment_ranking_my_rank);
        my_rank.setTextColor(Color.BLACK);
        my_avator = (SimpleDraweeView) rootView.findViewById(R.id.fragment_ranking_my_avator);
        my_award_btn = (Button) rootView.findViewById(R.id.fragment_ranking_my_btn);
        // This red selector is only the starting look; setFoot replaces the background once the
        // server sends button text.
        my_award_btn.setBackgroundResource(R.drawable.invite_receive_btn_bg_selector_red);
        tv_difference = (TextView) rootView.findViewById(R.id.tv_difference);
        tv_difference.setTextColor(getResources().getColor(R.color.black50));

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // Fresco's image pipeline is paused while the list is dragged or settling and
                // resumed at idle, so avatar loading waits until scrolling stops.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                }
            }
        });

        initData();

    }


    private void initData() {
        showLoadingView();
        // Query parameters pick the invite-type ranking over the day time window.
        String url = ApiUtils.getApiRank("&type=invite&time_type=day");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading view is hidden before parsing, so it clears even if parsing
                    // throws below.
                    hideLoadingView();
                    RankReceiveVip rankReceiveVip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    List<User> list = rankReceiveVip.getList();
                    // Old rows are cleared before the new ones are added, so a retry or reload
                    // does not duplicate entries.
                    mInviteDayRankAdapter.clear();

                    setRuleVisiblity(rankReceiveVip);

                    // Runs only for a non-null list. It passes true when rows exist and false for
                    // an empty list, which shows the empty/no-network view with a retry click.
                    if (list != null) {
                        showNewNoNetWorkView(list.size() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }

                    // The footer is filled only when there are rows; an empty or null list hides
                    // the whole footer through setFoot(null).
                    if (list != null && list.size() != 0) {
                        setFoot(rankReceiveVip);
                        mInviteDayRankAdapter.addAll(list);
                    } else {
                        setFoot(null);
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list stops any refresh state, and the no-network view
                // offers a retry that runs initData again.
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0, so each retry waits the same 5
        // s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * getParentFragment must be an InviteRankFragment or the cast throws. A null or empty intro
     * hides the rule text; otherwise the intro is passed up to be shown.
     */
    private void setRuleVisiblity(RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip == null || rankReceiveVip.getIntro() == null || rankReceiveVip.getIntro().isEmpty()) {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.GONE, "", 1);
        } else {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.VISIBLE, rankReceiveVip.getIntro(), 1);
        }
    }

    /**
     * A null argument hides every footer part. Otherwise the footer shows the avatar stored in
     * PreferenceManager, not one taken from the response.
     */
    private void setFoot(RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip == null) {

            my_rank.setText("");
            my_award_btn.setVisibility(View.GONE);
            tv_difference.setVisibility(View.GONE);
            fragment_ranking_my_layout.setVisibility(View.GONE);

        } else {
            fragment_ranking_my_layout.setVisibility(View.VISIBLE);
            my_avator.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

            // The tip line is shown only when my_tips is non-empty.
            if (rankReceiveVip.getMy_tips() != null && !rankReceiveVip.getMy_tips().isEmpty()) {
                tv_difference.setVisibility(View.VISIBLE);
                tv_difference.setText(rankReceiveVip.getMy_tips());
            } else {
                tv_difference.setVisibility(View.GONE);
            }

            // A rank of 0 or less shows "暂无排名"; 57 shows "排名：57"; 1500 is capped to "排名：1000+".
            my_rank.setText(rankReceiveVip.getRank() > 0 ? ("排名：" + ((rankReceiveVip.getRank() > 1000) ? "1000+" : rankReceiveVip.getRank())) : "暂无排名");
            my_award_btn.setTag(rankReceiveVip.getRank());

            // The button appears only when button_text is non-empty. button_click equal to "1"
            // gives the gradient background, white text and a clickable button; any other value
            // gives the dim style and turns clicks off.
            if (rankReceiveVip.getButton_text() != null && !rankReceiveVip.getButton_text().isEmpty()) {
                my_award_btn.setVisibility(View.VISIBLE);

                my_award_btn.setBackgroundResource(rankReceiveVip.getButton_click().equals("1") ? R.drawable.shape_gradient_primary_secondary_corners_100 : R.drawable.btn_white10_corners100_bg);
                my_award_btn.setTextColor(rankReceiveVip.getButton_click().equals("1") ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));
                my_award_btn.setText(rankReceiveVip.getButton_text());
                my_award_btn.setClickable(rankReceiveVip.getButton_click().equals("1"));
            } else {
                my_award_btn.setVisibility(View.GONE);
            }

        }
    }

}
