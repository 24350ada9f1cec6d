/*
 * Collects a real name, an ID card number and either a bank card number (personal tab) or a family
 * ID (family tab), and submits them for real-name verification. On creation it asks the server for
 * the user's auth record, and a non-zero is_auth_type locks fields and selects the matching tab.
 * The commit button branches on mCurrentTab and mAuthType. Personal submissions either go straight
 * to the auth-create API or, in builds where OtherUtils.isGeneralizeApk is false, first open
 * IdentityCardAuthActivity. Family submissions first fetch a notice that the user must confirm. A
 * single bankCardEdit holds whichever value the active tab needs, and the other tab's value is
 * stashed in a field.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Auth;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.IdentityCardAuthActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the TextWatcher for all three inputs, the click listener for both tab buttons, and the
 * title-bar listener through onBarBackClick.
 */
public class AuthNameActivity2 extends BaseActivity implements TextWatcher, View.OnClickListener {
    EditText nameEdit;// 真实姓名
    private EditText bankCardEdit;// 银行卡号
    private EditText cardIdEdit;//身份证号
    private TextView commitButton;
    private TextView tv_auth_rest_times;
    private TitleBarLayout mTitleBar;
    private View mViewRequestFocus;
    private View mAliPayContainer;
    private TextView mTvTypePersonal;//个人
    private TextView mTvTypeVip;//家族
    private TextView bankCardTitle;//银行卡号||家族ID
    private boolean mIsGeneralizeApk;// 是否是推广的apk包

    /**
     * Read by every submit path to choose between bank_id and auth_type_id and to set auth_type to
     * 1 or 2; only changeAnchorType assigns it.
     */
    private int mCurrentTab = 0;// 0 为个人，1 为家族
    /**
     * mBankCardNumber and mFamilyId hold the text of whichever tab is not shown, so switching tabs
     * in the shared EditText does not lose input.
     */
    private String mBankCardNumber;// 银行卡
    private String mFamilyId;// 家族ID
    private static final String ALIPAY_PATTERN_PHONE = "\\d{11}$";// 支付宝常规模式
    private static final String ALIPAY_PATTERN_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";// 支付宝邮箱验证模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_name2);
        mTitleBar = findViewById(R.id.topLayout);
        mTitleBar.setBarTitle("实名认证");
        mTitleBar.setOnBarClickListener(this);
        // Must be read before initView, because initView sets the commit button label from it.
        mIsGeneralizeApk = OtherUtils.isGeneralizeApk(this);
        initView();
        // Runs after initView because the response handler writes straight into the views found
        // there.
        initData();
    }

    private void initView() {
        mAliPayContainer = findViewById(R.id.cl_alipay_container);
        mViewRequestFocus = findViewById(R.id.requestFocus);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        cardIdEdit = (EditText) findViewById(R.id.cardIdEdit);
        bankCardEdit = (EditText) findViewById(R.id.bankCardEdit);
        mTvTypePersonal = findViewById(R.id.tv_type_personal);
        mTvTypeVip = findViewById(R.id.tv_type_vip);
        bankCardTitle = findViewById(R.id.bankCardTitle);
        commitButton = (TextView) findViewById(R.id.commitButton);

        // Every edit in any of the three fields re-runs onTextChanged, which recomputes whether
        // the commit button is enabled.
        nameEdit.addTextChangedListener(this);
        cardIdEdit.addTextChangedListener(this);
        bankCardEdit.addTextChangedListener(this);
        mTvTypeVip.setOnClickListener(this);
        mTvTypePersonal.setOnClickListener(this);
        commitButton.setOnClickListener(view -> {
            try {
                // getCurrentFocus may return null; requireNonNull then throws and the catch
                // swallows it, so a click with nothing focused still proceeds.
                Objects.requireNonNull(getCurrentFocus()).clearFocus();
            } catch (Exception ignored) {
            }
            // A personal user who is already personally verified (mAuthType 1) goes to
            // commitDirect, which skips the ID card check and the verification page. Other
            // personal users go through commit. The family tab always goes through the
            // getFamilyInfo confirmation first.
            if (mCurrentTab == 0) {//默认个人
                if (mAuthType == 1) {
                    commitDirect();
                } else {
                    commit();
                }
            } else {//家族
                getFamilyInfo();
            }
        });
        tv_auth_rest_times = (TextView) findViewById(R.id.tv_auth_rest_times);

        TextView userAgreement = findViewById(R.id.userAgreement);
        // Clearing the highlight colour stops the clickable span from flashing a coloured
        // background when tapped.
        userAgreement.setHighlightColor(Color.TRANSPARENT);
        String string = "*认证总是失败？点我人工审核>";
        final SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(AuthNameActivity2.this, ContactUsActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(0xFFFF4D81);
                ds.setUnderlineText(false);
            }
        }, 8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan never receives touch events.
        userAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreement.setText(spannableString);
        if (!mIsGeneralizeApk) {
            // Non-promotion builds open a verification page next, so the button reads "next step"
            // instead of submit.
            commitButton.setText("下一步");
        }
    }

    /**
     * Stays 0 until the initData response arrives, so a tap before then is treated as a user who
     * has never submitted.
     */
    private int mAuthType;

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // The pipe-separated list names the user-info fields the server should return.
        String apiUserInfo = ApiUtils.getApiUserInfo("auth|auth_bank_list|need_full_auth|is_auth|auth_rest_times|is_auth_type");
        JsonObjectRequest jsonObjectRequestUserInfo = new JsonObjectRequest(apiUserInfo, null, response -> {
            PopLoading.getInstance().hide(AuthNameActivity2.this);
            mAuthType = response.optInt("is_auth_type", 0);//0=没提交过|1=个人认证|2=家族认证
            // This runs before the error-code check, so the lock applies whenever is_auth_type is
            // non-zero, even if the response also carries an error code.
            if (mAuthType != 0) {//已认证过后，置灰其他栏目
                disableViews();
            }
            // Only when showErrorCode returns false is the body parsed as a User.
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    Auth auth = user.getAuth();
                    if (auth != null) {
                        // Moves focus onto a placeholder view before the fields are filled from
                        // the stored auth record.
                        mViewRequestFocus.requestFocus();
                        nameEdit.setText(auth.getCard_name());
                        cardIdEdit.setText(auth.getCard_id());
                        if (mAuthType != 0) {
                            // Personal verification (1) shows the stored bank id and family
                            // verification (2) shows the stored family id, matching the tab that
                            // disableViews selected.
                            bankCardEdit.setText(mAuthType == 1 ? auth.getBank_id() : auth.getAuth_type_id());
                            if (mAuthType == 1) {
                                // An already personally verified user submits through
                                // commitDirect, so the button reads commit rather than "next
                                // step".
                                commitButton.setText(getResources().getString(R.string.commit));
                            }
                        } else {
                            bankCardEdit.setText("");
                        }
                    } else {
                        // 延迟弹出键盘
                        nameEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nameEdit.requestFocus();
                                OtherUtils.showSoftInputFromWindow(nameEdit);
                            }
                        }, 200);
                    }
                    String auth_rest_times = user.getAuth_rest_times();
                    tv_auth_rest_times.setText("剩余提交次数：" + auth_rest_times);
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
            PopLoading.getInstance().hide(AuthNameActivity2.this);
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1, so every retry keeps the same
        // 5000 ms timeout.
        jsonObjectRequestUserInfo.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequestUserInfo);
    }

    /**
     * The name, ID and tab buttons are always locked. For type 1, changeAnchorType(0) returns
     * early because tab 0 is already current, and the bank field stays editable so a new card can
     * be submitted. For type 2 the family tab is shown and the ID field is also locked.
     */
    private void disableViews() {
        nameEdit.setEnabled(false);
        cardIdEdit.setEnabled(false);
        mTvTypeVip.setEnabled(false);
        mTvTypePersonal.setEnabled(false);
        if (mAuthType == 1) {
            changeAnchorType(0);
        } else if (mAuthType == 2) {
            changeAnchorType(1);
            bankCardEdit.setEnabled(false);
        }
    }

    private void getFamilyInfo() {
        // A user already verified as family cannot submit again; the click does nothing.
        if (mAuthType == 2){
            return;
        }
        String id = bankCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            ToastUtils.getInstance().showToast("请输入家族ID");
            return;
        }
        // The typed family ID is sent to the family-info lookup as auth_type_id.
        String param = "&auth_type_id=" + id;//即是家族id
        String familyInfoApi = ApiUtils.getFamilyInfoById(param);

        JsonObjectRequest objectRequest = new JsonObjectRequest(familyInfoApi, null, response -> {
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                // The server's notice text becomes the body of the confirmation dialog.
                String notice = response.optString("notice");
                confirmFamilyInfo(notice);
            }
        }, error -> MySingleton.showVolleyError(AuthNameActivity2.this, error));
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    private void confirmFamilyInfo(String notice) {
        String text = mIsGeneralizeApk ? "确定" : "下一步";
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview3)
                .setTitle("重要提醒")
                .setText(notice, true)
                .setYesText(text)
                .setYesClickListener(v -> commit())
                .setNoText("取消")
                .show(this);
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a substring, and the
     * pattern is recompiled on every call.
     */
    private boolean matchPattern(String pattern, String checkValue) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(checkValue);
        return m.matches();
    }

    private void commit() {
        // Every route through commit validates the ID card first; commitDirect itself does not
        // check it.
        if (!IdcardValidator.isValidatedAllIdcard(cardIdEdit.getText().toString())) {
            ToastUtils.getInstance().showToast(this, "请输入正确的身份证号码");
            cardIdEdit.requestFocus();
            // Puts the cursor at the end of the rejected number so the user can correct it.
            cardIdEdit.setSelection(cardIdEdit.getText().length());
            return;
        }
        // In non-promotion builds an empty third field stops here; otherwise the data is handed to
        // IdentityCardAuthActivity instead of being submitted from this screen.
        if (!mIsGeneralizeApk) {//需要进入核验页
            if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
                ToastUtils.getInstance().showToast("请输入银行卡号");
                return;
            }
            // Hides the keyboard from both fields before the next activity opens.
            OtherUtils.hideSoftInputFromWindow(nameEdit);
            OtherUtils.hideSoftInputFromWindow(bankCardEdit);
            goIdentityCardValidate();
            return;
        }
        commitDirect();
    }

    private void commitDirect() {
        // The toast wording follows the tab, because the same field holds either the bank card or
        // the family ID.
        if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
            ToastUtils.getInstance().showToast(mCurrentTab == 0 ? "请输入银行卡号" : "请输入家族ID");
            return;
        }
        PopLoading.getInstance().setText("提交中").show(AuthNameActivity2.this);
        // Uri.encode percent-encodes the values, so Chinese names and reserved characters such as
        // & or = cannot break the query string.
        String param = "&card_name=" + Uri.encode(nameEdit.getText().toString()) + "&card_id=" + Uri.encode(cardIdEdit.getText().toString());
        if (mCurrentTab == 0) {
            param += ("&bank_id=" + Uri.encode(bankCardEdit.getText().toString().trim()));
        } else {
            param += ("&auth_type_id=" + Uri.encode(bankCardEdit.getText().toString()));
        }
        // For example, on the family tab with ID 123 the query ends
        // "&auth_type_id=123&auth_type=2"; the personal tab sends bank_id and auth_type=1.
        param += ("&auth_type=" + (mCurrentTab == 0 ? 1 : 2));//个人或者家族
        String apiAuthCreate = ApiUtils.getApiAuthCreate(param);//公共请求地址
        JsonObjectRequest objectRequest = new JsonObjectRequest(apiAuthCreate, null, response -> {
            PopLoading.getInstance().hide(AuthNameActivity2.this);
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                //认证成功
                if (response.has("gender")) {
                    int gender = response.optInt("gender", 0);
                    // Only a returned gender of 1 or 2 that differs from the saved one is stored,
                    // and only then are the three PreferenceManager2 flags reset. A 0 or unchanged
                    // gender leaves all preferences alone.
                    if ((gender == 1 || gender == 2) && (gender != PreferenceManager.getInstance().getUserGender())) {//实名认证获取到性别后，更改用户性别
                        PreferenceManager.getInstance().setUserGender(gender);
                        PreferenceManager2.getInstance().setFirstPayClose(false);
                        PreferenceManager2.getInstance().setAvchatMask(false);
                        PreferenceManager2.getInstance().setAvchatMaskTips(true);
                    }
                }
                // Refreshes the cached user so other screens see the new verification state.
                UserHelper.getInstance().refreshUserInfo();
                CommitSucDialog orderSucDialog = new CommitSucDialog(AuthNameActivity2.this, R.style.AddBroadcastDialogStyle);
                orderSucDialog.show();
                orderSucDialog.bindData("认证提交成功");
                orderSucDialog.setYesClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the success dialog closes this screen.
                        supportFinishAfterTransition();
                    }
                });
                // Success event; the matching "200" event is logged when the request is queued.
                BuriedPointHelper.doBuriedPoint("210");
            }
            // Runs after any server reply, including one with an error code, so the
            // remaining-attempts label reflects the attempt just used.
            getAuthRestTimes();
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
            PopLoading.getInstance().hide(AuthNameActivity2.this);
        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                1f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
        BuriedPointHelper.doBuriedPoint("200");
    }

    /**
     * Passes the name and ID number, plus either the bank card or the family ID, with
     * is_personal_auth telling the next screen which one was sent.
     */
    private void goIdentityCardValidate() {
        Intent intent = new Intent(this, IdentityCardAuthActivity.class);
        intent.putExtra("name", nameEdit.getText().toString());
        intent.putExtra("ic_number", cardIdEdit.getText().toString());
        if (mCurrentTab == 0) {
            intent.putExtra("is_personal_auth", true);
            intent.putExtra("bank_card_number", bankCardEdit.getText().toString());
        } else {
            intent.putExtra("is_personal_auth", false);
            intent.putExtra("family_id", bankCardEdit.getText().toString());
        }
        // Request code 100 is the only one onActivityResult reacts to.
        startActivityForResult(intent, 100);
    }

    // 获取服务器剩余实名认真次数
    private void getAuthRestTimes() {
        // Asks only for auth_rest_times and updates the label, leaving the form untouched.
        String apiUserInfo = ApiUtils.getApiUserInfo("auth_rest_times");
        JsonObjectRequest jsonObjectRequestUserInfo = new JsonObjectRequest(apiUserInfo, null, response -> {
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    String auth_rest_times = user.getAuth_rest_times();
                    tv_auth_rest_times.setText("剩余提交次数：" + auth_rest_times);
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> MySingleton.showVolleyError(AuthNameActivity2.this, error));
        jsonObjectRequestUserInfo.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequestUserInfo);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled only when the name is not blank and the untrimmed ID text is exactly 15 or 18
        // characters long. For example, a 17-character ID disables the button whatever the name
        // holds. The bank field plays no part.
        boolean dataOk = false;
        if (nameEdit.getText().toString().trim().length() != 0) {
            dataOk = true;
        }

        if (cardIdEdit.getText().toString().length() != 15 && cardIdEdit.getText().toString().length() != 18) {
            dataOk = false;
        }

        commitButton.setEnabled(dataOk);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBarBackClick() {
        supportFinishAfterTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.tv_type_personal):// 个人
                changeAnchorType(0);
                break;
            case (R.id.tv_type_vip):// 家族
                changeAnchorType(1);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the current field text into the other tab's stash, then loads the stash for the new
     * tab. For example, typing 6222 on personal and switching to family stores mBankCardNumber
     * "6222" and shows mFamilyId, which is empty the first time because setText(null) clears the
     * field.
     */
    private void changeAnchorType(int anchorType) {
        if (anchorType == mCurrentTab) {
            return;
        }
        int enableColor = ContextCompat.getColor(this, R.color.white);
        int disableColor = ContextCompat.getColor(this, R.color.common_black);
        if (anchorType == 0) {
            mFamilyId = bankCardEdit.getText().toString().trim();
            mTvTypePersonal.setTextColor(enableColor);
            mTvTypePersonal.setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
            mTvTypeVip.setTextColor(disableColor);
            mTvTypeVip.setBackgroundResource(R.drawable.shape_border_100_gray);
            bankCardTitle.setText("银行卡号");
            bankCardEdit.setHint("请输入您的银行卡卡号");
            bankCardEdit.setText(mBankCardNumber);
            mAliPayContainer.setVisibility(View.VISIBLE);
            if (!mIsGeneralizeApk) {
                commitButton.setText("下一步");
            }
        } else {
            mBankCardNumber = bankCardEdit.getText().toString().trim();
            mTvTypePersonal.setTextColor(disableColor);
            mTvTypePersonal.setBackgroundResource(R.drawable.shape_border_100_gray);
            mTvTypeVip.setTextColor(enableColor);
            mTvTypeVip.setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
            bankCardTitle.setText("家族ID");
            bankCardEdit.setHint("请输入您的家族ID");
            bankCardEdit.setText(mFamilyId);
            // The family tab always labels the button commit, since its flow confirms a notice
            // first.
            commitButton.setText(getResources().getString(R.string.commit));
            mAliPayContainer.setVisibility(View.GONE);
        }
        // Keeps the cursor at the end of the swapped-in text.
        bankCardEdit.setSelection(bankCardEdit.getText().toString().length());
        // Updated last, because the early return above compares against the previous tab.
        mCurrentTab = anchorType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data from the verification page opened with code 100 is
        // handled.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            //返回true，表示client端重新认证
            if (data.getBooleanExtra("re_auth", false)) {
                reauth();
            }

            //显示提示信息
            if (data.getBooleanExtra("show_kefu", false)) {
                showFeedbackDialog();
            }
        }
    }

    private void reauth() {
        // Clearing the fields also fires onTextChanged, which disables the commit button until
        // they are filled again.
        nameEdit.setText("");
        bankCardEdit.setText("");
        cardIdEdit.setText("");
        getAuthRestTimes();
    }

    private void showFeedbackDialog() {
    }


}
