/*
 * Shows the user's balance in an animated ticker with the rule text and offers two actions:
 * converting the balance into coins in ExchargeCoinsActivity, opened for a result, or creating a
 * withdrawal. Both actions need the agreement checkbox; when it is unchecked, a confirm popup
 * offers to reread the agreement or accept it and go on. initData runs on every onStart, reloading
 * user info into the ticker, the rule text and the withdraw button's visibility. A withdrawal
 * reply of "ok" refreshes the data; any other reply is routed by its err_code to account setup,
 * face recognition or a message popup. A successful conversion or withdrawal sets RESULT_OK for
 * the caller.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.WaveView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.FaceRecognitionActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.quavovia.huadeng.R;

public class ExchargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra; the score-detail link is shown only when the caller passes true under this
     * key.
     */
    public static final String EXTRA_IS_VISIBLE_SCORE_DETAIL = "extra_is_visible_score_detail";
    /**
     * Only ever set to 1 in this class; initData updates the ticker only while it is 1.
     */
    private int COINS_TYPE = 1;
    private TickerView scoreView;
    private TextView exchangeRuleView;
    /**
     * Intent for the conversion screen, built in initView; onCreate adds the EARNINGS_ITEM extra
     * before any click can launch it.
     */
    private Intent mIntent;
    private WaveView mWaveView;
    private CheckBox mCbAgreement;
    /**
     * Makes only the first initData after initView show the loading popup; later refreshes from
     * onStart or results update silently.
     */
    private boolean isFirstLoad;
    private static final int REQUEST_EXCHANGE_COINS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excharge);
        hideStatusBar();
        setWindowAttributes();

        // Defaults to 1 when the extra is absent, so the branch below runs unless the caller
        // passes another value.
        int earnings_type = getIntent().getIntExtra("EARNINGS_ITEM", 1);
        // initView must run before the branch, because the branch uses mWaveView and mIntent,
        // which initView assigns.
        initView();
        if (earnings_type == 1){
            COINS_TYPE = 1;
            ((TextView) findViewById(R.id.convertButton)).setText(R.string.score_convert_gold);
            mWaveView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFFFFA940, 0xFFFF4D81}));
            mIntent.putExtra("EARNINGS_ITEM", COINS_TYPE);
        }

        mCbAgreement = findViewById(R.id.cb_agreement);
        // The checkbox starts checked, so the agreement popup appears only after the user unchecks
        // it.
        mCbAgreement.setChecked(true);
        findViewById(R.id.tv_share_money).setOnClickListener(this);
    }

    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 21+ the status bar is made transparent with content laid out beneath it; on
            // API 19–20 the translucent flag is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS标志位，默认状态栏为透明色
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            View topLine = findViewById(R.id.topLine);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            // In both cases topLine takes the status bar's height, so the content below it clears
            // the bar.
            params.height = OtherUtils.getStatusBarHeight(this);
            topLine.setLayoutParams(params);
        }
    }

    private void initView() {
        mWaveView = findViewById(R.id.waveview);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        mIntent = new Intent(new Intent(this, ExchargeCoinsActivity.class));
        findViewById(R.id.convertButton).setOnClickListener(v -> doCoverClick());
        findViewById(R.id.exchargeButton).setOnClickListener(v -> onExchangeClick());
        scoreView = findViewById(R.id.score);
        // The ticker animates through a digit list and uses a font loaded from the app's assets.
        scoreView.setCharacterLists(TickerUtils.provideNumberList());
        Typeface tf = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        scoreView.setTypeface(tf);
        exchangeRuleView = findViewById(R.id.exchargeRule);
        TextView scoreDetailView = findViewById(R.id.scoreDetail);
        scoreDetailView.setOnClickListener(v -> {
            Intent i = new Intent(this, WalletActivity.class);
            i.putExtra("EARNINGS_ITEM", 1);
            startActivity(i);
        });
        // False when there is no intent or no extra, so the detail link stays hidden unless
        // explicitly requested.
        boolean isVisibleScoreDetail = (getIntent() != null && getIntent().hasExtra(EXTRA_IS_VISIBLE_SCORE_DETAIL)) ? getIntent().getBooleanExtra(EXTRA_IS_VISIBLE_SCORE_DETAIL, false) : false;
        scoreDetailView.setVisibility(isVisibleScoreDetail ? View.VISIBLE : View.GONE);
        isFirstLoad = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart reloads the balance each time the screen becomes visible again,
        // for example after returning from account setup or face recognition.
        initData();
    }

    private void doCoverClick() {
        if (mCbAgreement.isChecked()) {
            startActivityForResult(mIntent, REQUEST_EXCHANGE_COINS);
        } else {
            // Choosing "no" opens the agreement; choosing "yes" checks the box and launches the
            // conversion screen directly.
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《共享经济伙伴协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openShareMoneyAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The box is checked here, before the recursive call below, so that
                            // call takes the exchange() branch instead of showing this popup
                            // again.
                            mCbAgreement.setChecked(true);
                            startActivityForResult(mIntent, REQUEST_EXCHANGE_COINS);
                        }
                    })
                    .show(ExchargeActivity.this);
        }

    }

    private void onExchangeClick() {
        if (mCbAgreement.isChecked()) {
            exchange();
        } else {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《共享经济伙伴协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openShareMoneyAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCbAgreement.setChecked(true);
                            onExchangeClick();
                        }
                    })
                    .show(ExchargeActivity.this);
        }
    }

    private void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(ExchargeActivity.this);
            isFirstLoad = false;
        }
        // Requests the listed user fields with type=money; the reply is parsed into the inherited
        // user field.
        String api_url = ApiUtils.getApiUserInfo("show_withdraw|avatar|nickname|rmb|money|rmb_rate|withdraw_info|auth|staff_uid&type=" + "money");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api_url, null,
                response -> {
                    try {
                        // The loading popup is hidden before the reply is checked, so it also
                        // closes when the server reports an error.
                        PopLoading.getInstance().hide(ExchargeActivity.this);
                        if (!MySingleton.showErrorCode(ExchargeActivity.this, response)) {
                            user = JSON.parseObject(response.toString(), User.class);
                            if (COINS_TYPE == 1) {
                                // The formatted balance goes through setNumberTxt, which leaves
                                // the ticker unchanged when the formatted string is empty.
                                setNumberTxt(scoreView, OtherUtils.format3Num(user.getRmb()));
                            }
                            exchangeRuleView.setText(user.getWithdraw_info().getInfo());
                            // The withdraw button changes only when show_withdraw is non-empty:
                            // "1" shows it, any other value hides it, and an empty value keeps it
                            // as it is.
                            if (!TextUtils.isEmpty(user.getShow_withdraw())) {
                                boolean isShow = TextUtils.equals(user.getShow_withdraw(), "1");
                                findViewById(R.id.exchargeButton).setVisibility(isShow ? View.VISIBLE : View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
            MySingleton.showVolleyError(ExchargeActivity.this, error);
            PopLoading.getInstance().hide(ExchargeActivity.this);
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));

        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    private void exchange() {
        String row = "money";
        // Creates a withdrawal for row=money; the request carries no body.
        String api_url = ApiUtils.getApiWithdrawCreate("&row=" + row);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(api_url, null,
                object -> {
                    try {
                        // Each field defaults to "" so missing keys still compare safely in the
                        // checks below.
                        String err_code = "";
                        String err_msg = "";
                        String status = "";
                        String msg = "";
                        if (object.has("err_code"))
                            err_code = object.getString("err_code");
                        if (object.has("err_msg"))
                            err_msg = object.getString("err_msg");
                        if (object.has("status"))
                            status = object.getString("status");
                        if (object.has("msg")) {
                            msg = object.getString("msg");
                        }
                        // Only a status of exactly "ok" counts as success; anything else falls
                        // through to the err_code routing.
                        boolean success = status.equals("ok");
                        if (success) {
                            setResult(RESULT_OK);
                            // A notice popup appears only when msg is non-blank; the data is
                            // refreshed either way, and the return skips the error routing.
                            if (msg != null) {
                                if (!msg.trim().isEmpty()) {
                                    PopConfirmView.getInstance()
                                            .setTitle("提示")
                                            .setLayoutId(R.layout.excharge_calculate_popconfirmview)
                                            .setText(msg, true)
                                            .setNoText("")
                                            .setYesText("知道了")
                                            .show(ExchargeActivity.this);
                                }
                            }
                            initData();
                            return;
                        }
                        // Maps err_code to a route, e.g. "need_alipay" → 2 → showNeedAliPayDialog.
                        // Unknown or missing codes keep -1 and reach the default popup.
                        int from = -1;
                        switch (err_code) {
                            case "no_auth":
                                from = 0;
                                break;
                            case "no_bank_id":
                                from = 1;
                                break;
                            case "need_alipay":
                                from = 2;
                                break;
                            case "no_face":
                                from = 3;
                                break;
                            case "face_identification":
                                from = 4;
                                break;
                        }
                        switch (from) {
                            case 0:
                            case 1:
                                // Codes "no_auth" and "no_bank_id" share this dialog, whose yes
                                // button opens AuthNameActivity2.
                                PopConfirmView.getInstance()
                                        .setTitle("设置提现账号")
                                        .setText(err_msg)
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ExchargeActivity.this, AuthNameActivity2.class));
                                            }
                                        })
                                        .setYesText("去设置").show(ExchargeActivity.this);
                                break;
                            case 2:
                                showNeedAliPayDialog(err_msg);
                                break;
                            case 3:
                            case 4:
                                // Both face codes open FaceRecognitionActivity and pass the raw
                                // err_code as "from", so that screen can tell the two apart.
                                Intent intent = new Intent(ExchargeActivity.this, FaceRecognitionActivity.class);
                                intent.putExtra("from", err_code);
                                startActivity(intent);
                                break;
                            default:
                                // For unlisted codes err_msg is shown as-is; it is "" when the
                                // reply had no err_msg key.
                                if (err_msg != null) {
                                    PopInfoView.getInstance().setText(err_msg).show(ExchargeActivity.this);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> MySingleton.showVolleyError(ExchargeActivity.this, error));
        // With zero retries the create request is sent once; a timeout reports an error instead of
        // sending it again.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * 需要支付宝号
     *
     * @param title 弹窗内容
     */
    private void showNeedAliPayDialog(String title) {
        // Same flow as the account-setup dialog, but AuthNameActivity2 is opened with
        // fill_in_alipay set to true.
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview3)
                .setTitle("填写支付宝账号")
                .setText(title)
                .setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent authActivity = new Intent(ExchargeActivity.this, AuthNameActivity2.class);
                        authActivity.putExtra("fill_in_alipay", true);
                        startActivity(authActivity);
                    }
                })
                .setYesText("去填写").show(ExchargeActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the conversion screen is passed on to this screen's caller and
        // triggers a refresh.
        if (requestCode == REQUEST_EXCHANGE_COINS && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            initData();
        }
    }

    /**
     * Prepares the ticker so it animates into the new value. Empty input leaves the view
     * unchanged.
     */
    private void setNumberTxt(TickerView view, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        try {
            String viewStr = view.getText();
            char chars[] = viewStr.toCharArray();
            boolean isZero = true;
            // isZero stays true when the current text has only '0' and '.' characters, or none at
            // all, e.g. on first display.
            for (char c : chars) {
                if (!"0".equalsIgnoreCase(String.valueOf(c))
                        && !".".equalsIgnoreCase(String.valueOf(c))) {
                    isZero = false;
                    break;
                }
            }
            // Sets a zeroed copy of the target's shape without animation, keeping '.' and ',': a
            // target "1,234.50" gives "0,234.50" → "0,000.00", after which the final setText
            // animates each digit up.
            if (isZero) {
                StringBuilder sb = new StringBuilder();
                for (char item : number.toCharArray()) {
                    if (".".equalsIgnoreCase(String.valueOf(item))) {
                        sb.append(String.valueOf(item));
                    } else if (",".equalsIgnoreCase(String.valueOf(item))) {
                        sb.append(String.valueOf(item));
                    } else {
                        sb.append("0");
                    }
                }
                view.setText(sb.toString(), false);
            } else if (viewStr.length() < number.length()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < number.length() - viewStr.length(); i++) {
                    if (",".equalsIgnoreCase(String.valueOf(number.charAt(i)))) {
                        sb.append(",");
                    } else {
                        sb.append(0);
                    }
                }
                view.setText(sb.append(viewStr).toString(), false);
            }
            // Always runs, including after either preparation step, and animates from whatever
            // text the ticker now holds.
            view.setText(number);
        } catch (Exception e) {
            e.printStackTrace();
            // If preparation throws, the value is still shown by a direct set.
            view.setText(number);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // tv_share_money is the only view in this class registered with this listener.
            case R.id.tv_share_money://共享经济协议
                openShareMoneyAgreement();
                break;
        }
    }

    /**
     * Opens the agreement page in the shared web view popup; both agreement popups' "reread"
     * buttons also come here.
     */
    private void openShareMoneyAgreement() {
        MyWebView.getInstance()
                .setTitle(getString(R.string.share_money_agreement))
                .setUrl(ApiUtils.getApiUserShareMoneyAgreement())
                .show(ExchargeActivity.this);
    }

}
