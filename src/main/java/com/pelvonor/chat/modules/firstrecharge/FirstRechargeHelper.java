/*
 * Controls a floating first-recharge gift icon and its close button on an activity, driven by a
 * status number from the server. setView must run first to bind the views and their click
 * handlers. initFirstRechargeData then fetches the status, picks the icon, and either slides both
 * views in after a delay or hides them; it also registers a broadcast receiver that re-runs the
 * fetch. A click on the icon opens the gift dialog for status 1 or claims the prize for status 2,
 * and onDestroy unregisters the receivers and drops the activity.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class FirstRechargeHelper {
    private Activity activity;
    private ImageView firstRechargeGiftView;
    private ImageView firstRechargeGiftClose;
    /**
     * The last status from the server. It starts at 0, so clicks on the icon before the first
     * response do nothing.
     */
    private int firstPayStatus;
    /**
     * Each receiver is created at most once while its field is non-null, and onDestroy clears both
     * fields.
     */
    BroadcastReceiver firstPayReceiver,firstPayPrizedReceiver;
    public void initData(){

    }

    public void setView(Activity activity, ImageView imageView, ImageView close) {
        this.activity = activity;
        this.firstRechargeGiftView = imageView;
        this.firstRechargeGiftClose = close;
        initView();
    }

    private void initView() {
        // Both views start shifted right by the icon's layout width and slide back to 0 once a
        // nonzero status arrives. The close button uses the icon's width as well.
        firstRechargeGiftView.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
        firstRechargeGiftView.setOnClickListener(v -> {
            if (firstPayStatus == 1) {
                showFirstRechargeGiftDialog();
            } else if (firstPayStatus == 2) {
                receiveFirstRechargeGift();
            }
        });
        firstRechargeGiftClose.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
        firstRechargeGiftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The closed flag is stored in preferences, so a later status of 1 keeps the icon
                // hidden; a status of 2 shows the icon regardless.
                PreferenceManager2.getInstance().setFirstPayClose(true);
                firstRechargeGiftView.setVisibility(View.GONE);
                firstRechargeGiftClose.setVisibility(View.GONE);
            }
        });
    }

    private void showFirstRechargeGiftDialog() {if (activity == null) return;
        new FirstRechargeGiftDialog(activity).show();
    }

    private void receiveFirstRechargeGift() {
        if (activity == null) return;
        // The loading popup is hidden again after the claim request returns, on both the
        // error-code path and the network-error path.
        PopLoading.getInstance().show(activity);

        String url = ApiUtils.getApiGiftLogFirstPayPrize();
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (activity == null) return;
                        new GiftReceiveSuccessDialog(activity).show();
                        // Setting the status to 0 makes later icon clicks do nothing until a fresh
                        // status fetch.
                        firstPayStatus = 0;
                        firstRechargeGiftView.setVisibility(View.GONE);
                        firstRechargeGiftClose.setVisibility(View.GONE);
                    }
                    PopLoading.getInstance().hide(activity);
                },
                error -> {
                    MySingleton.showVolleyError(activity, error);
                    PopLoading.getInstance().hide(activity);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    final void initFirstRechargeData() {
        String url = ApiUtils.getApiUserInfo("first_pay_status");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(activity, response)) {
                        return;
                    }
                    // A missing field reads as 0, which takes the default branch below and then
                    // the hide path.
                    firstPayStatus = response.optInt("first_pay_status", 0);
                    switch (firstPayStatus) {
                        case 1:
                            firstRechargeGiftView.setImageResource(R.drawable.sc_gift_icon);
                            if (firstPayReceiver == null) {
                                // Any broadcast with this action re-runs the status fetch, so the
                                // icon can change without the caller invoking it again.
                                firstPayReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        initFirstRechargeData();
                                    }
                                };
                                if(activity==null)return;
                                activity.registerReceiver(firstPayReceiver, new IntentFilter("first_pay"));
                            }
                            break;
                        case 2:
                            firstRechargeGiftView.setImageResource(R.drawable.sc_success_icon);
                            if (firstPayPrizedReceiver == null) {
                                firstPayPrizedReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        initFirstRechargeData();
                                    }
                                };
                                if(activity==null)return;
                                activity.registerReceiver(firstPayPrizedReceiver, new IntentFilter("first_pay_prized"));
                            }
                            break;
                        // Any status other than 1 or 2 clears the image. A nonzero value of that
                        // kind still goes through the show branch below.
                        default:
                            firstRechargeGiftView.setImageBitmap(null);
                            break;
                    }
                    // Status 0 stops any running slide and parks both views off to the right and
                    // gone, so a later nonzero status can slide them in again.
                    if (firstPayStatus == 0) {
                        firstRechargeGiftView.animate().cancel();
                        firstRechargeGiftView.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
                        firstRechargeGiftView.setVisibility(View.GONE);
                        firstRechargeGiftClose.animate().cancel();
                        firstRechargeGiftClose.setTranslationX(firstRechargeGiftView.getLayoutParams().width);
                        firstRechargeGiftClose.setVisibility(View.GONE);
                    } else {
                        // After 1000 ms, both views slide to their resting place over 200 ms.
                        // Cancelling first keeps repeated fetches from stacking animations.
                        firstRechargeGiftView.postDelayed(() -> {
                            firstRechargeGiftView.animate().cancel();
                            firstRechargeGiftView.animate().translationX(0f).setDuration(200).start();
                            firstRechargeGiftClose.animate().cancel();
                            firstRechargeGiftClose.animate().translationX(0f).setDuration(200).start();
                        }, 1000);
                        if (firstPayStatus == 1) {
                            firstRechargeGiftView.setVisibility(PreferenceManager2.getInstance().getFirstPayClose() ? View.GONE : View.VISIBLE);
                        } else {
                            firstRechargeGiftView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Worked cases: status 2 always hides the close button; status 1 with the
                    // closed flag set hides both views; status 1 without the flag shows both.
                    firstRechargeGiftClose.setVisibility(firstPayStatus==2?View.GONE:firstRechargeGiftView.getVisibility());
                },
                error -> {

                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A second call returns at once because activity is already null.
     */
    public void onDestroy(){
        if(activity==null)return;
        if(firstPayReceiver !=null){
            activity.unregisterReceiver(firstPayReceiver);
            firstPayReceiver =null;
        }
        if(firstPayPrizedReceiver !=null){
            activity.unregisterReceiver(firstPayPrizedReceiver);
            firstPayPrizedReceiver =null;
        }
        activity=null;
    }
}
