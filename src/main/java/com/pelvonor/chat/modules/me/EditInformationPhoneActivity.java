/*
 * Edits the contact phone number and its unlock gift by reusing a single-text-field layout: the
 * field is retargeted to phone input, and a gift row and a save button are added in code. Tapping
 * the gift row opens SendGiftActivity in its phone channel, and only the picked gift's id and name
 * are kept here. Saving sends the number to the user-set API only when it differs from the one the
 * screen opened with. Either way the result intent is built in onResult and the screen finishes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.HashMap;

/**
 * 编辑信息-手机号: the contact phone others can unlock with a gift, and the gift they must send.
 * Opened with "editphone" (the current number) and "giftphone" (the current gift id). The saved
 * number returns under "editphone", a newly chosen gift's id under "giftname" (-1 when unchanged)
 * and "codephone" is empty, as no SMS code is asked for here.
 */
public class EditInformationPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final int RC_GIFT = 1;
    private EditText mEtPhone;
    private TextView mTvGift;
    /**
     * The number the screen opened with. Save compares the trimmed input against it to decide
     * whether a request is needed.
     */
    private String strPhone = "";
    /**
     * Stays -1 until a gift result arrives, so "giftname" carries -1 whenever no new gift was
     * picked.
     */
    private int mGiftId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_wechat_activity);
        mEtPhone = findViewById(R.id.nickname);
        mEtPhone.setHint("请输入手机号");
        mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        ((TextView) findViewById(com.lihang.R.id.title)).setText("手机号");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);

        mTvGift = new TextView(this);
        mTvGift.setPadding(OtherUtils.dpToPx(12), OtherUtils.dpToPx(12), OtherUtils.dpToPx(12), OtherUtils.dpToPx(12));
        mTvGift.setText("查看手机号需送的礼物：点击选择");
        mTvGift.setOnClickListener(this);
        ((ViewGroup) mEtPhone.getParent()).addView(mTvGift, ((ViewGroup) mEtPhone.getParent()).indexOfChild(mEtPhone) + 1);

        TextView tvSubmit = new TextView(this);
        tvSubmit.setTextColor(ContextCompat.getColorStateList(this, R.color.pink_button_text_color));
        tvSubmit.setBackgroundResource(R.drawable.pink_round_button_bg);
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Starts disabled and is enabled by the text watcher once the field is non-empty.
        tvSubmit.setEnabled(false);
        tvSubmit.setText(R.string.save);
        int margin = OtherUtils.dpToPx(12);
        tvSubmit.setPadding(margin, OtherUtils.dpToPx(3), margin, OtherUtils.dpToPx(4));
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightMargin = margin;
        ((ConstraintLayout) findViewById(R.id.floatTop)).addView(tvSubmit, params);
        tvSubmit.setOnClickListener(v -> {
            // Trimmed before comparing. For example, opening with "123" and saving "123 " trims to
            // "123", matches strPhone, skips the request and returns at once.
            String phone = mEtPhone.getText().toString().trim();
            // Only a changed number is sent to the server. An unchanged one still returns through
            // onResult, carrying any newly picked gift id.
            if (!phone.equals(strPhone)) {
                updatePhone(phone);
            } else {
                onResult(phone);
            }
        });
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvSubmit.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs after the watcher is registered, so this setText fires onTextChanged and a
        // prefilled number enables the save button.
        if (getIntent().getStringExtra("editphone") != null) {
            strPhone = getIntent().getStringExtra("editphone");
            mEtPhone.setText(strPhone);
            mEtPhone.setSelection(strPhone.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        } else if (v == mTvGift) {
            Intent intent = new Intent(this, SendGiftActivity.class);
            intent.putExtra(SendGiftActivity.SEND_GIFT_CHANNEL_GIFT, SendGiftActivity.SEND_GIFT_CHANNEL_PHONE);
            startActivityForResult(intent, RC_GIFT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SendGiftActivity has already saved the choice; only the name is shown here.
        if (requestCode == RC_GIFT && resultCode == RESULT_OK && data != null) {
            // Falls back to -1 if the result has no "gift_id", which onResult then reports as no
            // change.
            mGiftId = data.getIntExtra("gift_id", -1);
            mTvGift.setText("查看手机号需送的礼物：" + data.getStringExtra("gift"));
        }
    }

    private void onResult(String phone) {
        Intent intent = new Intent();
        intent.putExtra("editphone", phone);
        intent.putExtra("codephone", "");
        intent.putExtra("giftname", mGiftId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updatePhone(final String phone) {
        // Returns before the loading popup is shown, so there is nothing to hide on this path.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "phone");
        params.put("value", phone);
        PopLoading.getInstance().setText("正在保存").show(this);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserSet(), response -> {
            PopLoading.getInstance().hide(this);
            // The success toast and onResult run only when showErrorCode returns false. Otherwise
            // the screen stays open with the popup already hidden.
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast(this, "手机号保存成功");
                onResult(phone);
            }
        }, error -> {
            PopLoading.getInstance().hide(this);
            ToastUtils.getInstance().showToast(this, "手机号保存失败");
        }, params);
        // Volley grows the timeout by current × multiplier on each retry. With 5000 ms and 1.0 the
        // attempts wait 5000, 10000, 20000 and 40000 ms, so up to four sends happen before the
        // error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
