/*
 * Walks the user through binding a phone number, using three panels on one screen: an
 * already-bound panel, step 1 to enter the number, and step 2 to enter the SMS code. When the
 * window first gains focus, initData fetches the user's phone info and setData picks which panel
 * to show. A RESULT_OK from any child activity sets needRefresh, so the fetch runs again on the
 * next focus gain. Sending the SMS (sendSms) must succeed before step 2 appears and the 60-second
 * TimeCount starts. save then submits code and number and closes the screen on an "ok" status.
 * Every response overwrites the shared user field.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class PhoneBandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays true until setData has honoured EDIT_PHONE_NUMBER once, so later refreshes in the same
     * activity fall back to the fetched phone instead of forcing step 1 again.
     */
    private boolean first = true;
    /**
     * Only the presence of this extra matters, not its value: it sends the first setData straight
     * to step 1 even when a phone is already bound.
     */
    public static final String EDIT_PHONE_NUMBER = "edit_phone_number";
    /**
     * Starts true so the first focus gain loads data, and is cleared after each load so plain
     * focus changes do not refetch.
     */
    private boolean needRefresh = true;
    /**
     * Held in a field so initTimer can cancel a running countdown before starting a new one, and
     * onDestroy can stop it.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_band_activity);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both conditions are needed: losing focus, or regaining it without a new RESULT_OK,
        // leaves the screen as it is.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored; any child that returns RESULT_OK triggers a reload on the
        // next focus gain.
        if (resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Wires three top bars. The main bar and step3_top_bar route back to onClick, which finishes
     * the activity, while step 2's back button only returns to step 1.
     */
    private void initView() {
        ((TextView)findViewById(com.lihang.R.id.title)).setText("绑定手机（1/2）");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.topBarRightBtnTxt)).setText("下一步");
        ((TextView)findViewById(R.id.step2_top_bar).findViewById(com.lihang.R.id.title)).setText("绑定手机（2/2）");
        findViewById(R.id.step2_top_bar).findViewById(R.id.backBtn).setOnClickListener(v -> {
            gotoStep1();
        });
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtn).setOnClickListener(v -> {
            // Checks only for an empty field; save trims the code before sending it.
            if (((EditText)findViewById(R.id.sms_code)).getText().toString().isEmpty()) {
                ToastUtils.getInstance().showToast(this, "请先输入短信验证码");
            } else {
                save();
            }
        });
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnTxt)).setText("下一步");
        ((TextView)findViewById(R.id.step3_top_bar).findViewById(com.lihang.R.id.title)).setText("绑定手机");
        findViewById(R.id.step3_top_bar).findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.step3_top_bar).findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.changePhone).setOnClickListener(this);
        findViewById(R.id.getsmsBtn).setOnClickListener(this);
    }

    private void setData() {
        // A first-time edit request skips the fetched phone entirely and opens the entry form.
        if (first && getIntent().hasExtra(EDIT_PHONE_NUMBER)) {
            gotoStep1();
            first = false;
            return;
        }

        // Masking keeps the first 3 characters and everything from index 7 on. The prefix length
        // works out to length - (length - 3) = 3, so for example 12345678901 becomes 123****8901.
        String phoneNumber = user.getPhone();
        // Anything shorter than 11 characters counts as unbound. This length check also keeps
        // substring(7) below in range.
        if (phoneNumber == null || phoneNumber.trim().isEmpty() || phoneNumber.length() < 11) {
            gotoStep1();
        } else {
            ((TextView)findViewById(R.id.bandPhoneText)).setText("已绑定手机号："
                    + phoneNumber.substring(0, phoneNumber.length() - phoneNumber.substring(3).length())
                    + "****"
                    + phoneNumber.substring(7));
            findViewById(R.id.changePhone).setEnabled(true);
            gotoAlreadyBandPage();
        }
    }

    private void initData() {
        // The loading popup is hidden in both the success and the error callback.
        PopLoading.getInstance().setText("加载中").show(this);

        String url = ApiUtils.getApiUserInfo("phone");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(this);

                user = JSON.parseObject(response.toString(), User.class);
                // If parsing throws, setData is skipped and the current panel stays visible.
                setData();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
        });
        // 5-second initial timeout with up to 3 retries for this read-only fetch.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Hides the keyboard for both fields, since either step's input may hold focus.
                OtherUtils.hideSoftInputFromWindow(findViewById(R.id.phone));
                OtherUtils.hideSoftInputFromWindow(findViewById(R.id.sms_code));
                finish();
                break;
            case R.id.topBarRightBtn:
                // Requires exactly 11 characters. An empty field and a wrong length get different
                // toasts.
                if (((EditText)findViewById(R.id.phone)).getText().length() == 11) {
                    sendSms();
                } else {
                    if (((EditText)findViewById(R.id.phone)).getText().length() == 0) {
                        ToastUtils.getInstance().showToast(this, "请先填写手机号");
                    } else {
                        ToastUtils.getInstance().showToast(this, "手机号位数不对");
                    }
                }
                break;
            case R.id.changePhone:
                gotoStep1();
                break;
            case R.id.getsmsBtn:
                // Resending skips the 11-character check. TimeCount keeps this button disabled
                // while the countdown runs.
                sendSms();
                break;
        }
    }

    private void gotoStep2() {
        findViewById(R.id.step1Layout).setVisibility(View.GONE);
        findViewById(R.id.step2Layout).setVisibility(View.VISIBLE);
        findViewById(R.id.alreadyBand).setVisibility(View.GONE);
        OtherUtils.showSoftInputFromWindow(findViewById(R.id.sms_code));
    }

    private void gotoStep1() {
        findViewById(R.id.step1Layout).setVisibility(View.VISIBLE);
        findViewById(R.id.step2Layout).setVisibility(View.GONE);
        findViewById(R.id.alreadyBand).setVisibility(View.GONE);
        // The keyboard for the phone field appears after a 500 ms delay, while gotoStep2 shows the
        // SMS-code keyboard at once.
        new Handler().postDelayed(() -> {
            OtherUtils.showSoftInputFromWindow(findViewById(R.id.phone));
        }, 500);
    }

    private void gotoAlreadyBandPage() {
        findViewById(R.id.alreadyBand).setVisibility(View.VISIBLE);
        findViewById(R.id.step1Layout).setVisibility(View.GONE);
        findViewById(R.id.step2Layout).setVisibility(View.GONE);
    }

    private void save() {
        PopLoading.getInstance().setText("加载中").show(this);

        // The SMS code travels as ext_token next to the phone number, and both are trimmed.
        String param = "&type=phone&ext_token=" + ((EditText)findViewById(R.id.sms_code)).getText().toString().trim();
        param += "&phone=" + ((EditText)findViewById(R.id.phone)).getText().toString().trim();
        String url = ApiUtils.getApiBandPhone(param);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(this);

                // Only status "ok" counts as success. Any other reply shows err_msg if present and
                // otherwise stays silent.
                if (response.has("status") && response.getString("status").equals("ok")) {
                    ToastUtils.getInstance().showToast(this, "绑定手机成功");
                    finish();
                } else {
                    if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(this, response.getString("err_msg"));
                    }
                }
                // Runs even after finish() on success, replacing user with the parsed response.
                user = JSON.parseObject(response.toString(), User.class);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Inner (non-static) class, so its callbacks can reach the activity's views.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            ((Button)findViewById(R.id.getsmsBtn)).setText("重新获取验证码");
            findViewById(R.id.getsmsBtn).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Re-disabled on every tick, so the button stays locked even if another path enabled
            // it.
            findViewById(R.id.getsmsBtn).setEnabled(false);
            ((Button)findViewById(R.id.getsmsBtn)).setText("重新获取验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Cancelling the old timer first prevents two countdowns from writing to the same button.
     */
    private void initTimer() {
        if (timeCount != null) {
            timeCount.cancel();
        }
        // 60000 ms total with a 1000 ms tick; onTick shows millisUntilFinished / 1000 in whole
        // seconds, for example 59000 gives (59).
        timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
        timeCount.start();//开始计时
    }

    private void sendSms() {
        String phone = ((EditText)findViewById(R.id.phone)).getText().toString();
        // The time is in seconds, and the same value is both hashed and sent.
        long time = System.currentTimeMillis() / 1000;
        String salt = "sms!e_e";
        // key is the MD5 of salt, phone and time concatenated in that order.
        String key = OtherUtils.md5_code(salt + phone + time);

        PopLoading.getInstance().setText("加载中").show(this);

        String param = "&type=bind&phone=" + phone + "&time=" + time + "&key=" + key;
        String url = ApiUtils.getApiUserSms(param);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(this);
                if (response.has("status") && response.getString("status").equals("ok")) {
                    ToastUtils.getInstance().showToast(getString(R.string.verification_code_has_been_sent));
                    gotoStep2();
                    initTimer();
                } else {
                    // Re-enables the resend button when the server rejects the request.
                    findViewById(R.id.getsmsBtn).setEnabled(true);
                    if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(this, response.getString("err_msg"));
                    }
                }
                user = JSON.parseObject(response.toString(), User.class);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
        });
        // No retries, so each tap produces at most one send request.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }
}
