/*
 * Bottom sheet in the live room where the user picks a PK mode. Each time it starts, it fetches
 * the user's PK profile (rule link, blood-bar JSON, star count, avatar, nickname and live level)
 * and fills the views. The rule and blood data are kept, so later clicks can open the rule page or
 * buy another PK bar through a chain of steps: a price-text request, a confirm popup, then a
 * purchase request. The first card opens a friend-PK dialog itself, and the other two report their
 * number to the listener; every card click dismisses this dialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PkCardView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.model.PKBlood;
import com.pelvonor.chat.modules.room.model.PkInvite;
import com.pelvonor.chat.modules.room.widgets.pkstrand.PKHaemalStrandView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 这个是直播间界面的PK弹出框
 */
public class PKInviteDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept from the constructor for requests, popups and toasts, and for the AppCompatActivity
     * check on the first card.
     */
    private Context mContext;
    public SimpleDraweeView mSdvAvatar;
    public TextView mTvName;
    public LevelView mLevelView;
    public TextView mTvLevelName;
    public TextView mIvLeftSeat;
    public PkCardView mPkCardView1;
    public PkCardView mPkCardView2;
    public PkCardView mPkCardView3;
    private TextView mRule;
    private PKHaemalStrandView mStrandView;
    /**
     * Parsed in setupData from the pk_blood JSON string; it stays null when that field is empty,
     * which blocks buying in onClick.
     */
    private PKBlood mPkBlood;
    public PkInvite mPkInviteData;
    /**
     * Null when the one-argument constructor is used, so cards 2 and 3 check it before calling.
     */
    private onClickPkListener mListener;

    public PKInviteDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    public PKInviteDialog(@NonNull Context context, onClickPkListener listener) {
        this(context);
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        // The translucent-status flag is added before the content view is set; after that the
        // window is anchored to the bottom, made full width and given a 0.5 dim.
        super.setContentView(R.layout.dialog_invite_pk);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
        }
        mPkCardView1 = findViewById(R.id.pk_card_view1);
        mPkCardView2 = findViewById(R.id.pk_card_view2);
        mPkCardView3 = findViewById(R.id.pk_card_view3);
        mRule = findViewById(R.id.dialog_rule);
        mStrandView = findViewById(R.id.pk_strand_view);
        // Registers this dialog as the strand view's add listener; onClick handles those clicks in
        // its iv_add_strand case.
        mStrandView.setOnAddStrandClickListener(this);
        mLevelView = findViewById(R.id.level_view);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_name);
        mIvLeftSeat = findViewById(R.id.iv_left_seat);

        mRule.setOnClickListener(this);
        mPkCardView1.setOnClickListener(this);
        mPkCardView2.setOnClickListener(this);
        mPkCardView3.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // onStart runs on every show, so the profile is fetched again each time the dialog
        // appears, not once per instance.
        super.onStart();
        initData();
    }

    private void initData() {
        // The fields come as one pipe-separated list, and each one matches a PkInvite getter that
        // setupData reads.
        String url = ApiUtils.getApiUserInfo("pk_rule|pk_blood|pk_level_name|pk_level_star|avatar|nickname|live_level");
        // With a null request body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode returns true, the response counts as an error and the
                    // views keep what they showed before.
                    if (MySingleton.showErrorCode(mContext, response))
                        return;
                    // Any exception from parsing or from setupData is caught below, so one bad
                    // field stops the filling of the views after it.
                    mPkInviteData = JSON.parseObject(response.toString(), PkInvite.class);
                    setupData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, e -> {
        });
        // Starts with a 5000 ms timeout and allows up to 3 retries; with backoff multiplier 1
        // Volley doubles the timeout on each retry (5 s, 10 s, 20 s, 40 s).
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void setupData() {
        // The rule string is stored as the view's tag, and onClick reads it back as the URL for
        // RankRuleDialog. INVISIBLE keeps the view's space in the layout, whereas the strand view
        // below is collapsed with GONE.
        if (!TextUtils.isEmpty(mPkInviteData.getPk_rule())) {
            mRule.setVisibility(View.VISIBLE);
            mRule.setTag(mPkInviteData.getPk_rule());
        } else {
            mRule.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mPkInviteData.getPk_blood())) {
            // pk_blood arrives as a JSON string inside the response, so it is parsed a second time
            // into PKBlood.
            mPkBlood = JSON.parseObject(mPkInviteData.getPk_blood(), PKBlood.class);
            mStrandView.setVisibility(View.VISIBLE);
            mStrandView.bindData(mPkBlood);
        } else {
            mStrandView.setVisibility(View.GONE);
        }

        // A star value of "3" shows as "x3"; a null value formats as "xnull".
        mIvLeftSeat.setText(String.format("x%s", mPkInviteData.getPk_level_star()));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mPkInviteData.getAvatar()));
        mTvName.setText(mPkInviteData.getNickname());
        // This runs last, so if the level value cannot be converted, the other views are already
        // filled when the exception is caught in initData.
        mLevelView.setLevel(Integer.valueOf(mPkInviteData.getLive_level()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rule:
                // The tag is null until setupData has run, and TextUtils.isEmpty treats null as
                // empty, so no rule page opens before the data arrives.
                String url = (String) mRule.getTag();
                if (!TextUtils.isEmpty(url)) {
                    new RankRuleDialog(getContext(), url, "规则").show();
                }
                break;
            case R.id.iv_add_strand://购买PK条
                // Does nothing when no blood data was loaded or the bar is full, e.g. now 5 and
                // max 5; otherwise the price text is fetched first, and buying happens only after
                // the user confirms.
                if (mPkBlood == null || mPkBlood.getNow() >= mPkBlood.getMax()) {
                    return;
                }
                getCurrentBuyPriceTip();
                break;
            case R.id.pk_card_view1:
                // FriendPkDialog needs a support FragmentManager, so it opens only when the
                // context is an AppCompatActivity; this dialog is dismissed in either case.
                if (mContext instanceof AppCompatActivity) {
                    FriendPkDialog dialog = new FriendPkDialog();
                    dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "FriendPkDialog");
                }

                dismiss();
                break;
            case R.id.pk_card_view2:
                if (mListener != null) {
                    // Cards 2 and 3 pass their own number as pkType.
                    mListener.onClickPk(2);
                }
                dismiss();
                break;
            case R.id.pk_card_view3:
                if (mListener != null) {
                    mListener.onClickPk(3);
                }

                dismiss();
                break;
        }
    }

    /**
     * Shows the server's price message in a confirm popup; its yes button starts buyPk.
     */
    private void showAskBuyDialog(String content) {
        LogUtil.log("showHasNoStrandDialog");
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview)
                .setTitle("提示")
                .setText(content, false)
                .setYesText("购买")
                .setYesClickListener(v -> buyPk())
                .setNoText("取消")
                .show(mContext);
    }

    /**
     * Time of the last purchase attempt that got through; it starts at 0, so the first attempt
     * always passes.
     */
    private long lastBuyClickTime;

    private void buyPk() {
        // Drops attempts within 1500 ms of the last one that got through: taps at 0 ms and 1200 ms
        // send one purchase, and a tap at 1600 ms sends another.
        if (System.currentTimeMillis() - lastBuyClickTime < 1500) {
            return;
        }
        lastBuyClickTime = System.currentTimeMillis();
        String url = ApiUtils.pkBuy();
        // The loading popup is hidden in both the success and the error listener.
        PopLoading.getInstance().setText("购买中...").show(mContext);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(mContext);
                try {
                    if (MySingleton.showErrorCode(mContext, response))
                        return;
                    ToastUtils.getInstance().showToast("购买成功");
                    if (mStrandView != null) {
                        // Updates the bar through addStrand instead of fetching the profile again.
                        mStrandView.addStrand();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                ToastUtils.getInstance().showToast("网络请求失败，请重新尝试");
            }
        });
        // 10-second timeout with no retries, so Volley never sends a timed-out purchase a second
        // time.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void getCurrentBuyPriceTip() {
        String url = ApiUtils.getApiPKBuyBloodText();
        // First step of buying: the loading popup stays until the price text arrives or the
        // request fails.
        PopLoading.getInstance().show(mContext);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(mContext);
                try {
                    // Checks the status here instead of calling showErrorCode: only "ok" opens the
                    // confirm popup; otherwise err_msg is toasted if present, and the user sees
                    // nothing if it is not.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        showAskBuyDialog(response.optString("msg"));
                    } else {
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(response.optString("err_msg"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                ToastUtils.getInstance().showToast("网络请求失败，请重新尝试");
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Receives 2 or 3 from the matching card just before the dialog dismisses.
     */
    public interface onClickPkListener {
        void onClickPk(int pkType);
    }
}
