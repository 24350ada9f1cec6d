/*
 * Fills the first page of the invite rank pager with a ranking list fetched from the rank endpoint
 * with type=invite. A second panel shows the current user's own rank, a tip, and a claim button
 * whose label and enabled state come from the same response. Each load also reports the rule intro
 * to the parent InviteRankFragment as page 0, so the parent must be that class. The response also
 * stores button_link. Pressing the claim button sends the user's rank to that link, shows any
 * returned prizes in a dialog and then reloads the list.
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
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.invite.adapter.InviteTeacherRankAdapter;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class InviteTeacherRankFragment extends BaseLazyFragment {

    /**
     * Claim link taken from the last successful list response. It stays null until a list response
     * arrives, and getPrize builds its request on it.
     */
    private String button_link;
    private TextView my_rank;
    private SimpleDraweeView my_avator;
    private Button my_award_btn;
    private View fragment_ranking_my_layout;
    private TextView tv_difference;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private InviteTeacherRankAdapter mInviteTeacherRankAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        // The list and the user's rank panel are made transparent so that the parent panel's
        // background shows through. The shadow view is shown to separate the two areas.
        rootView.findViewById(R.id.root).setBackgroundColor(Color.TRANSPARENT);
        fragment_ranking_my_layout = rootView.findViewById(R.id.fragment_ranking_my_layout);
        fragment_ranking_my_layout.setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(R.id.iv_shadow).setVisibility(View.VISIBLE);

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mInviteTeacherRankAdapter = new InviteTeacherRankAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mInviteTeacherRankAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // Pull-to-refresh is off and the footer is removed because the list has no paging. It
        // reloads only through the retry view, after a claim, or when lazyLoad fires.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        setNewEmptyBg(0, getResources().getColor(R.color.black3));

        my_rank = (TextView) rootView.findViewById(R.id.fragment_ranking_my_rank);
        my_rank.setTextColor(Color.BLACK);
        my_avator = (SimpleDraweeView) rootView.findViewById(R.id.fragment_ranking_my_avator);
        my_award_btn = (Button) rootView.findViewById(R.id.fragment_ranking_my_btn);
        my_award_btn.setOnClickListener(noDoubleClickListener);
        my_award_btn.setBackgroundResource(R.drawable.invite_receive_btn_bg_selector_red);

        tv_difference = (TextView) rootView.findViewById(R.id.tv_difference);
        tv_difference.setTextColor(getResources().getColor(R.color.black50));

        // Pauses the Fresco image pipeline while the list is dragged or settling and resumes it
        // when idle, so avatar decoding waits until scrolling stops.
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        initData();
    }

    /**
     * Taps within 2000 ms of the last accepted one are ignored, which keeps a quick double tap
     * from sending two claim requests.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.fragment_ranking_my_btn) {
                // The rank comes from the tag that setFoot stores on the button from the last list
                // response.
                int rank = (int) v.getTag();
                getPrize(rank);
            }
        }
    };

    private void initData() {
        showLoadingView();
        String apiRankLast = ApiUtils.getApiRankLast("&type=invite");
        JsonObjectRequest request = new JsonObjectRequest(apiRankLast, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideLoadingView();
                    RankReceiveVip vip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    List<User> list = vip.getList();
                    button_link = vip.getButton_link();
                    // Each load replaces the whole list, clearing old rows before new ones are
                    // added.
                    mInviteTeacherRankAdapter.clear();
                    setRuleVisiblity(vip);
                    // When the list is null, the empty or retry state is left as the previous load
                    // set it. Otherwise it is shown when the list is empty.
                    if (list != null) {
                        showNewNoNetWorkView(list.size() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                    // An empty or missing list hides the user's rank panel entirely.
                    if (list == null || list.size() == 0) {
                        setFoot(null);
                    } else {
                        setFoot(vip);
                        mInviteTeacherRankAdapter.addAll(list);
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();

                } catch (Exception e) {
                    // A parsing or view error is only logged. The loading view has already been
                    // hidden at that point, and the list keeps whatever state it had reached.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLRecyclerView.refreshComplete();
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // The request times out after 5000 ms and is retried up to 3 times. With a backoff
        // multiplier of 1, Volley doubles the timeout on each retry: 5, 10, 20 and then 40
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void setRuleVisiblity(RankReceiveVip ranking) {
        // Always reports type 0, the index this page has in the parent's pager. A null or empty
        // intro hides the rule button and clears the stored text.
        if (ranking == null || ranking.getIntro() == null || ranking.getIntro().isEmpty()) {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.GONE, "", 0);
        } else {
            ((InviteRankFragment) getParentFragment()).setTv_rule(View.VISIBLE, ranking.getIntro(), 0);
        }
    }

    /**
     * A null ranking resets and hides the user's rank panel. Otherwise the panel shows the stored
     * avatar, an optional tip, the rank text and the claim button.
     */
    private void setFoot(RankReceiveVip ranking) {
        if (ranking == null) {
            my_rank.setText("");
            my_award_btn.setVisibility(View.GONE);
            tv_difference.setVisibility(View.GONE);
            fragment_ranking_my_layout.setVisibility(View.GONE);
            return;
        }
        fragment_ranking_my_layout.setVisibility(View.VISIBLE);
        my_avator.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        if (ranking.getMy_tips() == null || ranking.getMy_tips().isEmpty()) {
            tv_difference.setVisibility(View.GONE);
        } else {
            tv_difference.setVisibility(View.VISIBLE);
            tv_difference.setText(ranking.getMy_tips());
        }
        // A rank above 1000 is capped in the label, so rank 1500 displays as 1000+. A rank of 0 or
        // below shows the no-rank label instead of a number.
        my_rank.setText((ranking.getRank() > 0 ? "排名：" + (ranking.getRank() > 1000 ? "1000+" : ranking.getRank()) : "暂无排名"));
        my_award_btn.setTag(ranking.getRank());
        if (ranking.getButton_text() == null || ranking.getButton_text().isEmpty()) {
            my_award_btn.setVisibility(View.GONE);
        } else {
            my_award_btn.setVisibility(View.VISIBLE);
            // A button_click value of "1" gives the red background, white text and a clickable
            // button. Any other value gives a muted look, and setClickable(false) stops the
            // listener from firing.
            my_award_btn.setBackgroundResource(ranking.getButton_click().equals("1") ? R.drawable.invite_receive_btn_bg_red : R.drawable.btn_whiteb_corners100_bg);
            my_award_btn.setTextColor(ranking.getButton_click().equals("1") ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));
            my_award_btn.setText(ranking.getButton_text());
            my_award_btn.setClickable(ranking.getButton_click().equals("1"));
        }

    }


    /**
     * Builds the claim URL by passing the stored button_link and a rank parameter to getApiMiddle.
     * For example, rank 3 adds "&rank=3".
     */
    public void getPrize(int rank) {
        String url = "&rank=" + rank;
        String apiMiddle = ApiUtils.getApiMiddle(button_link, url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiMiddle, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is handled only when showErrorCode returns false. If it
                            // returns true, nothing is parsed and the list is not reloaded.
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                User_Vip_Gift vip = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                                if ("ok".equalsIgnoreCase(vip.getStatus())) {
                                    List<PrizeBean> prizeList = vip.getPrize();
                                    if (prizeList != null && !prizeList.isEmpty()) {
                                        ReceiveRewardDialog dialog = new ReceiveRewardDialog(getContext(), prizeList);
                                        dialog.show();
                                    }
                                }
                                // Reloads after every non-error response, including when status is
                                // not "ok", so the rank panel and button show the server's current
                                // state.
                                initData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // Zero retries, so Volley sends each claim at most once, even when the request times out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
