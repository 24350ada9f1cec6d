/*
 * Lets the user type a short free-text entry of at most 25 characters, prefilled from the
 * "content" extra, and returns it as the "content" result on save. A text watcher keeps the
 * counter and the save button's background in step with the input. The trimmed text is handed back
 * only when it is non-empty.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.quavovia.huadeng.R;

public class EditOffenHauntedActivity extends BaseActivity implements View.OnClickListener{
    private TitleBarLayout mTitleBar;
    private EditText mEtInput;
    private TextView mTvNumber;
    private String mStrContent;
    /**
     * Character limit used both to truncate input and in the counter text.
     */
    private int mMaxInput = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_offen_haunted);
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("经常出没");
        mTitleBar.showRightButton(true,"保存");
        mTitleBar.setOnBarClickListener(this);
        mEtInput = (EditText) findViewById(R.id.et_input);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mTitleBar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
        mTvNumber.setText("0/" + mMaxInput);
        
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the background changes with the text; the button stays tappable, and
                // onBarRightButtomClick rejects an empty save.
                if (s.length() != 0) {
                    mTitleBar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_clickable_bg);
                } else {
                    mTitleBar.getRightButton().setBackgroundResource(R.drawable.common_btn_red_disable_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over-long input, e.g. 30 pasted characters, is cut to the first 25 and the
                // cursor moves to the end. setText re-enters this watcher, which then sees 25
                // characters and takes the other branch.
                if (s.length() > mMaxInput) {
                    mEtInput.setText(s.subSequence(0, mMaxInput));
                    mEtInput.setSelection(mEtInput.getText().toString().length());
                    mTvNumber.setText(mMaxInput + "/" + mMaxInput);
                } else {
                    mTvNumber.setText(s.length() + "/" + mMaxInput);
                }
            }
        });
        // Runs after the watcher is attached, so prefilled text updates the counter and
        // the button background.
        getDataFromIntent();
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        mStrContent = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(mStrContent)) {
            mEtInput.setText(mStrContent);
            mEtInput.setSelection(mEtInput.getText().length());
        }
    }

    @Override
    public void onBarRightButtomClick() {
        // The text is trimmed, so whitespace-only input counts as empty and the screen stays open
        // without a result.
        String content = mEtInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        saveData(content);
    }

    private void saveData(String content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}
