/*
 * Edits the user's nickname and saves it to the server before returning it to the caller. initView
 * fills the field from the "nickname" extra and adds a save button that starts disabled, and a
 * watcher enables it whenever the field is non-empty. Saving sends a key/value POST through
 * NormalPostRequest. Only a response that MySingleton.showErrorCode does not flag leads to
 * onResult, which returns the field text under "nickname" with RESULT_OK. An unchanged name skips
 * the request and leaves through onBackPressed.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.HashMap;

import org.json.JSONObject;

public class EditInformationNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickname;
    /**
     * Holds the original nickname from the intent, or the empty string when none was given. The
     * save button compares against it to see whether anything changed.
     */
    private String strName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_nickname_activity);
        nickname = findViewById(R.id.nickname);
        initView();
    }

    private void initView() {
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText("昵称");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        // Both built-in right-button parts are hidden, and the runtime save button below takes
        // their place.
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);
        TextView floatButtone = new TextView(this);
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.pink_button_text_color);
        floatButtone.setTextColor(colorStateList);
        floatButtone.setBackgroundResource(R.drawable.pink_round_button_bg);
        floatButtone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        floatButtone.setFocusable(true);
        floatButtone.setClickable(true);
        // Starts disabled. The watcher enables it once the field has text.
        floatButtone.setEnabled(false);
        floatButtone.setText(R.string.save);
        int dpToPx = OtherUtils.dpToPx(12);
        floatButtone.setPadding(dpToPx, OtherUtils.dpToPx(3), dpToPx, OtherUtils.dpToPx(4));
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        layoutParams.rightToRight = ConstraintSet.PARENT_ID;
        layoutParams.rightMargin = dpToPx;
        ((ConstraintLayout) findViewById(R.id.floatTop)).addView(floatButtone, layoutParams);
        floatButtone.setOnClickListener(view -> {
            // The comparison trims the field, but the untrimmed text is what gets sent. For
            // example, "ab " against an original "ab" counts as unchanged and just closes the
            // screen.
            if (!nickname.getText().toString().trim().equals(strName)) {
                updateNickName(nickname.getText().toString());
            } else {
                onBackPressed();
            }
        });
        // Added before the field is prefilled, so setting the original nickname below fires
        // onTextChanged and enables the save button when that nickname is non-empty.
        nickname.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                floatButtone.setEnabled(s.length() != 0);
            }
        });

        if (getIntent().getStringExtra("nickname") != null) {
            strName = getIntent().getStringExtra("nickname");
            nickname.setText(strName);
            // Puts the cursor after the last character of the prefilled name.
            nickname.setSelection(nickname.getText().toString().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Called from the success path of updateNickName. It reads the field again rather than reusing
     * the value that was sent.
     */
    private void onResult() {
        Intent intent = new Intent(this, EditInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nickname", nickname.getText().toString());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 更新昵称
     *
     * @param value
     */
    private void updateNickName(final String value) {
        // Two checks run in order, first network availability and then a blank value, and either
        // one stops with a toast and sends nothing. For example, three spaces typed over an
        // existing name pass the unchanged check but stop at the blank check.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }
        if (TextUtils.isEmpty(value.trim())) {
            ToastUtils.getInstance().showToast(this, "昵称不能为空格");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // key tells the server which profile field to set, and value carries the untrimmed text.
        params.put("key", "nickname");
        params.put("value", value);
        PopLoading.getInstance().setText("正在保存").show(this);
        String api = ApiUtils.getApiUserSet();
        NormalPostRequest mNormalPostRequest = new NormalPostRequest(api,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
                        // showErrorCode decides whether the response is an error. Only when it
                        // returns false is the success toast shown and the result returned.
                        if (!MySingleton.showErrorCode(EditInformationNicknameActivity.this, response)) {
                            ToastUtils.getInstance().showToast(EditInformationNicknameActivity.this, "昵称保存成功");
                            onResult();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the popup is hidden and a message is shown. The screen
                        // stays open with the typed text.
                        PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
                        ToastUtils.getInstance().showToast(EditInformationNicknameActivity.this, "保存失败，请稍后重试");
                    }
                }, params);
        // A 5000 ms timeout with up to 3 retries. The multiplier of 1.0 keeps each attempt at 5000
        // ms.
        mNormalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(mNormalPostRequest);
    }
}
