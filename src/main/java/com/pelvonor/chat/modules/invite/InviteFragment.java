/*
 * Invite home screen. It loads the user's inviter data once, when the view is first built, and
 * shows the claimable invite money, total and today's income, downline count, tips and a rule
 * picture. The claim button sends a request and updates the shown money from the reply. The other
 * buttons hand off to InviteActivity to open the detail tabs, the ranking, the rule dialog or the
 * share popup; under any other host they do nothing. The last loaded InviterData is kept so the
 * rule button can pass its intro text.
 */
package com.pelvonor.chat.modules.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class InviteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached view; inflation, listeners and the data request happen only on the first
     * onCreateView.
     */
    private View rootView;
    private TextView mTvInviteMoney;
    private View mBtnInviteReceive;
    private TextView mTvSumMoney;
    private TextView mTvTodayMoney;
    private View mDownLineLabel;
    private TextView mTvDownLine;
    private View mBtnDownLine;
    private View mBtnDetail;
    private View mBtnRank;
    private ImageView mIvRulePic;
    private View mBtnRuleDetail;
    private View mBtnSendInvite;
    private TextView mTvTips;
    /**
     * Null until the first successful inviter_data response. The rule-detail button checks it
     * before use.
     */
    private InviterData inviterData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite, container, false);
            initView();
            initListener();
            initData();
        }
        // The reused view may still sit in an earlier container, so it is detached before being
        // returned again.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        mTvInviteMoney = rootView.findViewById(R.id.tv_invite_money);
        mTvSumMoney = rootView.findViewById(R.id.tv_sum_money);
        mTvTodayMoney = rootView.findViewById(R.id.tv_today_money);
        mTvDownLine = rootView.findViewById(R.id.tv_down_line);
        mBtnDownLine = rootView.findViewById(R.id.btn_down_line);
        mBtnInviteReceive = rootView.findViewById(R.id.btn_invite_receive);
        mDownLineLabel = rootView.findViewById(R.id.tv_down_line_label);
        mBtnDetail = rootView.findViewById(R.id.btn_detail);
        mBtnRank = rootView.findViewById(R.id.btn_rank);
        mIvRulePic = rootView.findViewById(R.id.iv_rule_pic);
        mTvTips = rootView.findViewById(R.id.tv_tips);
        mBtnRuleDetail = rootView.findViewById(R.id.btn_rule_detail);
        mBtnSendInvite = rootView.findViewById(R.id.btn_send_invite);
    }

    private void initListener() {
        mBtnDownLine.setOnClickListener(this);
        mBtnInviteReceive.setOnClickListener(this);
        mDownLineLabel.setOnClickListener(this);
        mBtnDetail.setOnClickListener(this);
        mBtnRank.setOnClickListener(this);
        mBtnRuleDetail.setOnClickListener(this);
        mBtnSendInvite.setOnClickListener(this);
    }

    private void initData() {
        String apiUserInfo = ApiUtils.getApiUserInfo("inviter_data");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUserInfo, null,
                object -> {
                    try {
                        // The payload is read only when showErrorCode returns false. A response
                        // without an inviter_data key leaves the views unchanged.
                        if (!MySingleton.showErrorCode(getActivity(), object)) {
                            if (object.has("inviter_data")) {
                                InviterData inviterData = JSON.parseObject(object.get("inviter_data").toString(), InviterData.class);
                                setData(inviterData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    MySingleton.showVolleyError(getActivity(), error);
                });
        // Same policy as other loads: 5000 ms timeout, 3 retries, no backoff growth.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * A null object is ignored, so earlier values stay on screen. Only the money goes through
     * format3Num; the other fields are shown as sent.
     */
    private void setData(InviterData inviterData) {
        if (inviterData == null) {
            return;
        }
        this.inviterData = inviterData;
        mTvInviteMoney.setText(OtherUtils.format3Num(inviterData.getMoney()));
        mTvSumMoney.setText(inviterData.getSum_money());
        mTvTodayMoney.setText(inviterData.getToday_money());
        mTvDownLine.setText(inviterData.getDownline());
        mTvTips.setText(inviterData.getTips());
        // The rule picture URL goes through getFileUrl before loading, like the avatar in the
        // ranking footer.
        OtherUtils.displayImage(getActivity(), OtherUtils.getFileUrl(inviterData.getPercent_pic()), mIvRulePic);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The downline button and its label both open the detail screen with index 1.
            case R.id.btn_down_line:
            case R.id.tv_down_line_label:
                downLine();
                break;
            case R.id.btn_invite_receive:
                inviteReceive();
                break;
            case R.id.btn_detail:
                detail();
                break;
            case R.id.btn_rank:
                rank();
                break;
            case R.id.btn_rule_detail:
                // the data may not have loaded yet
                if (inviterData != null) {
                    ruleDetail(inviterData.getIntro());
                }
                break;
            case R.id.btn_send_invite:
                sendInvite();
                break;
            default:
                break;
        }
    }

    /**
     * Claims the invite money. On a non-error reply the success popup shows first, then the money
     * text updates only if the reply has an invite_money key.
     */
    private void inviteReceive() {
        String apiUrl = ApiUtils.getApiUserGetInviteMoney();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUrl, null,
                object -> {
                    try {
                        if (!MySingleton.showErrorCode(getActivity(), object)) {
                            showInviteReceiveSuccess();
                            if (object.has("invite_money")) {
                                String inviteMoney = object.getString("invite_money");
                                // The view field is checked because the reply can arrive after the
                                // screen's views were set up differently.
                                if (mTvInviteMoney != null) {
                                    mTvInviteMoney.setText(OtherUtils.format3Num(inviteMoney));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            MySingleton.showVolleyError(getActivity(), error);
        });
        // Zero retries, unlike the data loads, so a timed-out claim request is sent only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void showInviteReceiveSuccess() {
        // The popup points the user to the "我的积分" screen to see the claimed amount.
        PopInfoView.getInstance().setTitle("领取成功").setText("可在\"我的积分\"中查看").show(getActivity());
    }

    private void downLine() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(1);
        }
    }

    /**
     * Same call as downLine but with index 0.
     */
    private void detail() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showDetailFragment(0);
        }
    }

    /**
     * Opens the ranking with index 0.
     */
    private void rank() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRankFragment(0);
        }
    }

    /**
     * intro comes from the last loaded InviterData; the caller skips this when no data has
     * arrived.
     */
    private void ruleDetail(String intro) {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showRuleDetailDialog(intro);
        }
    }

    private void sendInvite() {
        if (getActivity() instanceof InviteActivity) {
            ((InviteActivity) getActivity()).showSharePopWindow();
        }
    }

}
