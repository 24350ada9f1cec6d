/*
 * Lets the user type or edit an answer to one question and submit it to the server. The question
 * arrives as the Serializable "question" extra; its text is shown and any saved answer is
 * prefilled. A text watcher only switches the title bar's right button between its disabled and
 * clickable backgrounds. The right-button click does the real empty check, posts the answer, and
 * on success returns the updated question to the caller with RESULT_OK before finishing.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AnswerQuestionActivity extends BaseActivity {
    private EditText mEtInputAnswer;
    private TitleBarLayout mTitlebar;
    private TextView mTvQuestion;
    private Question mQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_quesiton);
        mEtInputAnswer = (EditText) findViewById(R.id.et_input_answer);
        mTitlebar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebar.setOnBarClickListener(this);
        mTitlebar.setBarTitle("你的回答");
        mTitlebar.showRightButton(true);

        mTvQuestion = (TextView) findViewById(R.id.tv_question);
        // The caller must supply the "question" extra. It is read without a null check, and the
        // next line dereferences it.
        mQuestion = (Question) getIntent().getSerializableExtra("question");
        mTvQuestion.setText(mQuestion.getQuestion());
        mTitlebar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
        if (!TextUtils.isEmpty(mQuestion.getAnswer())) {
            mEtInputAnswer.setText(mQuestion.getAnswer());
            // Places the cursor after the prefilled answer. For example, a saved answer of length
            // 5 gives selection 5, so typing appends to it.
            mEtInputAnswer.setSelection(mQuestion.getAnswer().length());
        }

        mEtInputAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the background changes here; the button stays clickable either way. The
                // submit handler therefore checks for empty input itself.
                if (s.length() != 0) {
                    mTitlebar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
                } else {
                    mTitlebar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focus and the soft keyboard are requested 200 ms after onCreate. Asking before the
        // window is ready to take input may not bring up the keyboard.
        mEtInputAnswer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtInputAnswer.setFocusable(true);
                mEtInputAnswer.setFocusableInTouchMode(true);
                mEtInputAnswer.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtInputAnswer, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);

    }

    /**
     * Called through the title bar listener registered in onCreate.
     */
    @Override
    public void onBarRightButtomClick() {
        String value = mEtInputAnswer.getText().toString().trim();
        // Checks the text after trimming, so input made only of spaces counts as empty and sends
        // nothing.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The answer is stored on mQuestion before the request is sent. The same object is what
        // goes back to the caller on success.
        mQuestion.setAnswer(value);
        String url = ApiUtils.getApiQuestionAnswer();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("value", value);
        params.put("question_id", mQuestion.getId());
        // The loading popup is hidden in both callbacks, so it closes on a server-side error, a
        // success or a network failure.
        PopLoading.getInstance().setText("正在提交").show(AnswerQuestionActivity.this);
        NormalPostRequest postRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(AnswerQuestionActivity.this);
                // A false return from showErrorCode is treated as success. Only then are the
                // result and finish set.
                if (!MySingleton.showErrorCode(AnswerQuestionActivity.this, jsonObject)) {
                    ToastUtils.getInstance().showToast(AnswerQuestionActivity.this, "问题回答成功");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("question", mQuestion);
                    intent.putExtras(bundle);
                    // -1 is Activity.RESULT_OK. The caller gets the question with its new answer
                    // under the "question" key.
                    AnswerQuestionActivity.this.setResult(-1, intent);
                    AnswerQuestionActivity.this.finish();
                } else {
                    ToastUtils.getInstance().showToast(AnswerQuestionActivity.this, "回答失败，请重新尝试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                PopLoading.getInstance().hide(AnswerQuestionActivity.this);
                MySingleton.showVolleyError(AnswerQuestionActivity.this, error);
            }
        }, params);
        // 5000 ms initial timeout, up to 3 retries, and a backoff multiplier of 1, so each retry
        // keeps the same timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(postRequest);
    }
}
