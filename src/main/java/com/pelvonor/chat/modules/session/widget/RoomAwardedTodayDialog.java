/*
 * Shows a full-screen dialog with the user's totals for today: amount won, recharged and spent.
 * Showing the dialog and loading the numbers happen together: the view fields are bound and a
 * request is queued, and the response later fills those same fields through setData. Closing the
 * dialog only dismisses it. The detail link dismisses it and then opens WalletActivity, using the
 * context passed to the latest showRoomAwardedDialog call.
 */
package com.pelvonor.chat.modules.session.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Today_stat;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.WalletActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RoomAwardedTodayDialog implements View.OnClickListener {
    private Dialog mDialog;
    private Context mContext;
    private ImageView mClose;
    private TextView mAwardedToday, mRechargeToday, mExpendToday, mShowDetail;

    public void showRoomAwardedDialog(Context context) {
        if (context == null) {
            return;
        }
        this.mContext = context;
        // A dialog that is already showing is dropped, so a fresh one is built. A dialog that
        // exists but is hidden is kept and reused with its content.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.fragment_room_awarded_today);
        }

        // Views are looked up on every call because mDialog may be a new instance. The response
        // callback writes into whichever views were bound last.
        mClose = (ImageView) mDialog.findViewById(R.id.dialog_awarded_close);
        mAwardedToday = (TextView) mDialog.findViewById(R.id.tv_awarded_today);
        mRechargeToday = (TextView) mDialog.findViewById(R.id.tv_recharge_today);
        mExpendToday = (TextView) mDialog.findViewById(R.id.tv_expend_today);
        mShowDetail = (TextView) mDialog.findViewById(R.id.tv_show_detail);

        // The request is only queued here, so the dialog appears with the layout's default text
        // until the response arrives.
        initData();

        mClose.setOnClickListener(this);
        mShowDetail.setOnClickListener(this);

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_awarded_close:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            case R.id.tv_show_detail:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mContext.startActivity(new Intent(mContext, WalletActivity.class));
                break;
        }
    }

    /**
     * 获取我的信息
     */
    private void initData() {
        // The endpoint is built from the "today_stat" key.
        String url = ApiUtils.getApiUserInfo("today_stat");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when showErrorCode returns false. Parse errors and
                    // number errors thrown in setData are caught and printed, leaving the views
                    // unchanged.
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        // The whole response maps onto User, and the daily figures come from its
                        // nested today_stat object.
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        Today_stat today_stat = user.getToday_stat();
                        setData(today_stat);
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
        // Each try waits 5000 ms, with up to 3 retries. A backoff multiplier of 1 keeps every
        // retry at 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A null or empty field is treated as "0". Non-numeric text throws NumberFormatException,
     * which is caught in onResponse.
     */
    private void setData(Today_stat today_stat) {
        long win_today = Long.valueOf((today_stat.getWin() == null || today_stat.getWin().isEmpty())
                ? "0" : today_stat.getWin());
        long pay_today = Long.valueOf((today_stat.getPay() == null || today_stat.getPay().isEmpty())
                ? "0" : today_stat.getPay());
        long send_today = Long.valueOf((today_stat.getSend() == null || today_stat.getSend().isEmpty())
                ? "0" : today_stat.getSend());
        // A zero total shows as plain "0" with no sign. Winnings and recharge get "+" and spending
        // gets "-". For example, a send value of "250" is shown as "-" followed by
        // format3Num(250).
        mAwardedToday.setText((win_today == 0 ? "0" : "+" + OtherUtils.format3Num(win_today)));
        mRechargeToday.setText(pay_today == 0 ? "0" : "+" + OtherUtils.format3Num(pay_today));
        mExpendToday.setText(send_today == 0 ? "0" : "-" + OtherUtils.format3Num(send_today));
    }
}
