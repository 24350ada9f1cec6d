/*
 * Edits the self-introduction passed in under the "introduction" extra and hands the edited text
 * back to the caller as the activity result. onCreate binds the EditText before initView, which
 * prefills it, shows a character count out of 250 and installs a watcher that trims input past
 * that limit. The keyboard is requested whenever the window gains focus. The top-bar right button
 * returns the text with RESULT_OK, while the back button finishes without a result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class EditInformationIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private EditText introduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_introduction_activity);
        // Bound before initView because both initView and the watcher read this field.
        introduction = findViewById(R.id.introduction);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the keyboard is requested again each time the window comes
        // back to the front, not only on first display.
        if (hasFocus){
            OtherUtils.showSoftInputFromWindow(introduction);
        }

    }

    private void initView() {
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText("自我介绍");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        TextView topBarRightBtnTxt = findViewById(R.id.topBarRightBtnTxt);
        topBarRightBtnTxt.setText("确定");

        // When the extra is absent, the field starts empty and the counter keeps the text the
        // layout gives it.
        if (getIntent().getStringExtra("introduction") != null) {
            introduction.setText(getIntent().getStringExtra("introduction"));
            TextView strNum = findViewById(R.id.strNum);
            strNum.setText(getIntent().getStringExtra("introduction").length() + "/" + 250);
        }
        introduction.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = introduction.getSelectionStart();
                selectionEnd = introduction.getSelectionEnd();
                TextView strNum = findViewById(R.id.strNum);
                // The counter shows the length of temp, the sequence captured in
                // beforeTextChanged, in the form 120/250.
                strNum.setText(temp.length() + "/" + 250);

                // Above 250 characters a toast is shown and the characters over the limit before
                // the cursor are removed from s, up to selectionEnd.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(EditInformationIntroductionActivity.this, "最多只能输入250个字符");
                    // Example: with temp.length() at 253 and the cursor at 100, deleteStart is 100
                    // - 3 = 97, so positions 97 to 99 are deleted and the cursor is put back at
                    // 97. Math.max stops the start from going below 0 when the cursor sits near
                    // the beginning.
                    int deleteStart = Math.max(0, selectionStart - (temp.length() - 250));
                    s.delete(deleteStart, selectionEnd);
                    int tempSelection = deleteStart;
                    introduction.setText(s);
                    introduction.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // The caller reads the edited text from the "introduction" key of this result.
                Intent intent = new Intent(this, EditInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("introduction", introduction.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
