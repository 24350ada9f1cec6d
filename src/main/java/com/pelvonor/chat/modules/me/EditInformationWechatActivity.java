/*
 * Lets the user edit one text value and save it to the server under the key "wechat", then hand it
 * back to the calling screen. The starting value comes from the "wechat" intent extra and is
 * compared with the trimmed input, so an unchanged value just closes the screen without a request.
 * A save button built in code sits in the top bar and is enabled only while the trimmed input is
 * non-blank. A save posts the key/value pair through the shared Volley queue. When the server
 * reports no error, the trimmed text is returned with RESULT_OK and the screen finishes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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

/**
 * 编辑信息-微信界面
 */
public class EditInformationWechatActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtWechat;
    /**
     * Starting value from the intent, or "" when none was passed; the save button compares trimmed
     * input against it to decide between a request and simply going back.
     */
    private String strWechat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_wechat_activity);
        // The input is looked up by the layout's nickname id and given its hint before initView
        // runs, because initView's listeners and prefill use mEtWechat.
        mEtWechat = findViewById(R.id.nickname);
        mEtWechat.setHint("请输入微信号");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(com.lihang.R.id.title)).setText("微信");

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);

        // The save button is created in code and added to the floatTop container. It starts
        // disabled; only the text watcher below enables it.
        TextView tvSubmit = new TextView(this);
        tvSubmit.setTextColor(ContextCompat.getColorStateList(this, R.color.pink_button_text_color));
        tvSubmit.setBackgroundResource(R.drawable.pink_round_button_bg);
        tvSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvSubmit.setFocusable(true);
        tvSubmit.setClickable(true);
        tvSubmit.setEnabled(false);
        tvSubmit.setText(R.string.save);
        // The same 12dp value is used for the horizontal padding and the right margin, so the
        // button sits 12dp from the right edge.
        int submitTvMarginRight = OtherUtils.dpToPx(12);
        tvSubmit.setPadding(submitTvMarginRight, OtherUtils.dpToPx(3), submitTvMarginRight, OtherUtils.dpToPx(4));

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constraining top and bottom to the parent centres the button vertically, and the right
        // constraint pins it to the right edge.
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightMargin = submitTvMarginRight;

        ConstraintLayout floatTopContainer = findViewById(R.id.floatTop);
        floatTopContainer.addView(tvSubmit, params);

        tvSubmit.setOnClickListener(v -> {
            // Both sides are compared trimmed: with a starting value "abc", an input of " abc "
            // counts as unchanged and only goes back.
            if (!mEtWechat.getText().toString().trim().equals(strWechat)) {
                updateWechat(mEtWechat.getText().toString().trim());
            } else {
                onBackPressed();
            }
        });

        mEtWechat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input trims to length 0, so the button stays disabled for "   ".
                tvSubmit.setEnabled(s.toString().trim().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This runs after the watcher is attached, so setText fires onTextChanged and enables the
        // button when the prefilled value is non-blank. The cursor is then moved to the end of the
        // text.
        if (getIntent().getStringExtra("wechat") != null) {
            strWechat = getIntent().getStringExtra("wechat");
            mEtWechat.setText(strWechat);
            mEtWechat.setSelection(mEtWechat.getText().toString().length());
        }
    }


    @Override
    public void onClick(View v) {
        // Only backBtn has a case here; clicks from other views routed to this listener fall
        // through with no action.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private void onResult() {
        Intent intent = new Intent(this, EditInformationActivity.class);
        Bundle bundle = new Bundle();
        // The returned value is read again from the field, trimmed, under the same "wechat" key
        // the screen was opened with.
        bundle.putString("wechat", mEtWechat.getText().toString().trim());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateWechat(String wechat) {
        // Without a network connection a toast is shown and nothing is sent, so the loading popup
        // never appears.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "wechat");
        params.put("value", wechat);
        PopLoading.getInstance().setText("正在保存").show(this);
        String url = ApiUtils.getApiUserSet();
        NormalPostRequest request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(EditInformationWechatActivity.this);
                // onResult runs only when showErrorCode returns false; otherwise the screen stays
                // open with the input kept.
                if ((!MySingleton.showErrorCode(EditInformationWechatActivity.this, response))) {
                    ToastUtils.getInstance().showToast(EditInformationWechatActivity.this, "微信保存成功");
                    onResult();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading popup is hidden and a message is shown. The screen
                // stays open with the input kept.
                PopLoading.getInstance().hide(EditInformationWechatActivity.this);
                ToastUtils.getInstance().showToast(EditInformationWechatActivity.this, "保存失败，请稍后重试");
            }
        }, params);
        // Volley grows the timeout by itself times the multiplier on each retry, so the first try
        // and three retries wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
