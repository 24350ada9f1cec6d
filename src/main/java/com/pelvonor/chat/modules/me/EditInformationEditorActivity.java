/*
 * Edits one text field of the user's profile, chosen by the "editor_type" extra, and returns the
 * text under EDIT_INFORMATION_EDITOR_CONTENT with an OK result. The sign and introduction modes
 * are plain text. The love, sexs and require modes also fetch a list of tag phrases and show each
 * one as a check box in a flow layout. Those boxes are kept in step with the text, which holds the
 * checked tags joined by a separator. Two text watchers share the views, with flowList,
 * spliteString, intentContent and lastContent as common state. One enables the save button, and
 * the other keeps a 250-character cap, the counter and the tag sync. initView must run before
 * initData, because the mode setup and the watchers use the views it looks up.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DetailLoveData;
import com.pelvonor.chat.model.DetailSexData;
import com.pelvonor.chat.model.MateRequireData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class EditInformationEditorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditInformationEditorActivity.class.getSimpleName();

    /**
     * Extra keys: EDIT_INFORMATION_EDITOR_TYPE picks the mode, each field key carries that field's
     * current text in, and EDIT_INFORMATION_EDITOR_CONTENT carries the edited text back.
     */
    public static final String EDIT_INFORMATION_EDITOR_TYPE = "editor_type";
    public static final String EDIT_INFORMATION_EDITOR_INTRODUCTION = "editor_introduction";
    public static final String EDIT_INFORMATION_EDITOR_LOVE = "editor_love";
    public static final String EDIT_INFORMATION_EDITOR_SEXS = "editor_sexs";
    public static final String EDIT_INFORMATION_EDITOR_REQUIRE = "editor_require";
    public static final String EDIT_INFORMATION_EDITOR_CONTENT = "editor_content";
    public static final String EDIT_INFORMATION_EDITOR_SIGN = "editor_sign";

    private EditText editorText;

    private TextView mTitleText, mWritedNumber;

    private FlowLayout mFlowLayout;

    /**
     * Tag phrases from the server; null in plain-text modes and an empty list while a fetch is
     * pending, and in both cases the watcher skips tag sync.
     */
    private List<String> flowList;

    /**
     * intentContent is the starting text for tag modes and is shown only once the fetch ends;
     * spliteString joins tags and is null in plain-text modes; lastContent holds a text snapshot
     * used to undo a checkbox's own append.
     */
    private String intentContent, spliteString, lastContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_type_activity);
        initView();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the keyboard is requested again each time the window
        // regains focus.
        if (hasFocus) {
            OtherUtils.showSoftInputFromWindow(editorText);
        }
    }

    private void initView() {
        // The save button is built in code and starts disabled; the first text watcher enables it
        // once the text is not empty.
        final TextView saveButton = new TextView(this);
        saveButton.setTextColor(ContextCompat.getColorStateList(this, R.color.pink_button_text_color));
        saveButton.setBackgroundResource(R.drawable.pink_round_button_bg);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        saveButton.setFocusable(true);
        saveButton.setClickable(true);
        saveButton.setEnabled(false);
        saveButton.setText(R.string.save);
        // The same 12 dp value serves as the horizontal padding and the right margin.
        final int rightMargin = OtherUtils.dpToPx(12);
        final int topPadding = OtherUtils.dpToPx(3);
        final int bottomPadding = OtherUtils.dpToPx(4);
        saveButton.setPadding(rightMargin, topPadding, rightMargin, bottomPadding);

        final ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so the button is centred vertically
        // and pinned to the right edge of the floatTop bar.
        params.topToTop = 0;
        params.bottomToBottom = 0;
        params.rightToRight = 0;
        params.rightMargin = rightMargin;
        final ConstraintLayout floatBar = findViewById(R.id.floatTop);
        floatBar.addView(saveButton, params);
        // Whitespace-only text is returned as it is, since the enabled state only tests for a
        // length of at least one.
        saveButton.setOnClickListener(view -> {
            Intent intent = new Intent(EditInformationEditorActivity.this, EditInformationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EDIT_INFORMATION_EDITOR_CONTENT, editorText.getText().toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });

        editorText = findViewById(R.id.editor);
        mTitleText = findViewById(com.lihang.R.id.title);
        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);
        mWritedNumber = findViewById(R.id.strNum);
        mFlowLayout = findViewById(R.id.editor_flayout);

        editorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // Returning here leaves the editor blank, with the counter and mode setup skipped.
        if (getIntent() == null) {
            Log.e(TAG, "-----------initData---------getIntent()  == null");
            return;
        }

        String editorType = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_TYPE);
        // Runs before the second watcher is attached, so the starting text set for plain-text
        // modes does not pass through it; the counter is written directly there instead.
        defineClassType(editorType);
        editorText.addTextChangedListener(new TextWatcher() {

            // startInput is where the last change began and endInput how many characters it
            // inserted, 0 for a pure deletion; temp is the text after that change.
            private int selectionStart = 0, selectionEnd = 0, startInput = 0, endInput = 0;
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                startInput = i;
                endInput = i2;
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editorText.getSelectionStart();
                selectionEnd = editorText.getSelectionEnd();

                TextView sameWith = findViewById(R.id.strNum);
                sameWith.setText(temp.length() + "/250");

                // Over the cap, the span from one before the cursor to the selection end is
                // deleted, the text is written back and the cursor is put back at its earlier
                // start.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(EditInformationEditorActivity.this, "最多只能输入250个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editorText.setText(s);
                    editorText.setSelection(tempSelection);
                } else {
                    // Tag sync runs only once a non-empty tag list has loaded.
                    if (flowList == null || flowList.size() <= 0)
                        return;

                    // Typing at the end of the text: if the text before the insertion ends with a
                    // whole tag and the character just before it is not already the separator, the
                    // separator is inserted. Example with "，": text "A", where A is a tag, plus a
                    // typed "x" gives startInput 1 and segments ["A"], so the text becomes "A，x".
                    // The watcher is detached during the insert so it does not react to its own
                    // edit.
                    if(selectionStart == s.toString().length() && startInput > 0 && endInput != 0){
                        String[] newStrArray = s.toString().substring(0, startInput).split(spliteString);
                        if(newStrArray.length > 0 && flowList.contains(newStrArray[newStrArray.length-1])){
                            if(!s.toString().substring(startInput - 1, startInput).equals(spliteString)){
                                editorText.removeTextChangedListener(this);
                                s.insert(startInput, spliteString);
                                editorText.addTextChangedListener(this);
                            }
                        }
                    }else if(endInput == 0){
                        String[] strArray = s.toString().split(spliteString);
                        for(int j = 0; j < mFlowLayout.getChildCount(); j++){
                            if(((CheckBox)mFlowLayout.getChildAt(j)).isChecked()){
                                if(!Arrays.asList(strArray).contains(((CheckBox)mFlowLayout.getChildAt(j)).getText())){
                                    ((CheckBox)mFlowLayout.getChildAt(j)).setChecked(false);
                                }
                            }else{
                                lastContent = s.toString();
                                if(Arrays.asList(strArray).contains(((CheckBox)mFlowLayout.getChildAt(j)).getText())){
                                    ((CheckBox)mFlowLayout.getChildAt(j)).setChecked(true);
                                    editorText.removeTextChangedListener(this);
                                    editorText.setText(lastContent);
                                    editorText.addTextChangedListener(this);
                                }
                            }
                        }
                    }else if(selectionStart != s.toString().length() && startInput > 0 && endInput != 0){
                        String[] strArray = s.toString().split(spliteString);
                        for(int j = 0; j < mFlowLayout.getChildCount(); j++){
                            if(((CheckBox)mFlowLayout.getChildAt(j)).isChecked() &&
                                    !Arrays.asList(strArray).contains(((CheckBox)mFlowLayout.getChildAt(j)).getText())){
                                ((CheckBox)mFlowLayout.getChildAt(j)).setChecked(false);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * A null type becomes "" and matches no case, so only the cursor is moved. Each case needs its
     * field's extra to be present, since length() is called on it. Tag modes only store
     * intentContent and start the fetch, and their text is shown later.
     */
    private void defineClassType(String editorType) {
        switch (editorType != null ? editorType : "") {
            case EDIT_INFORMATION_EDITOR_SIGN:
                mTitleText.setText(getResources().getString(R.string.edit_information_item_name));
                editorText.setHint(getResources().getString(R.string.edit_information_item_sign_write));
                editorText.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SIGN));
                mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SIGN).length() + "/250");
                break;
            case EDIT_INFORMATION_EDITOR_INTRODUCTION:
                mTitleText.setText(getResources().getString(R.string.edit_information_item_self_introduction));
                editorText.setHint(getResources().getString(R.string.edit_information_item_introduction_write));
                editorText.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_INTRODUCTION));
                mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_INTRODUCTION).length() + "/250");
                break;
            case EDIT_INFORMATION_EDITOR_LOVE:
                mTitleText.setText(getResources().getString(R.string.edit_information_item_love));
                editorText.setHint(getResources().getString(R.string.edit_information_item_love_write));
                intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_LOVE);
                mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_LOVE).length() + "/250");
                // The love mode joins tags with "。" and the other tag modes with "，"; split treats
                // these as regex patterns, and neither is a regex metacharacter.
                spliteString = "。";
                initDataForNet("detail_love_data", EDIT_INFORMATION_EDITOR_LOVE);
                break;
            case EDIT_INFORMATION_EDITOR_SEXS:
                mTitleText.setText(getResources().getString(R.string.edit_information_item_sexs));
                editorText.setHint(getResources().getString(R.string.edit_information_item_sexs_write));
                intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SEXS);
                mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SEXS).length() + "/250");
                spliteString = "，";
                initDataForNet("detail_sex_data", EDIT_INFORMATION_EDITOR_SEXS);
                break;
            case EDIT_INFORMATION_EDITOR_REQUIRE:
                mTitleText.setText(getResources().getString(R.string.edit_information_item_require));
                editorText.setHint(getResources().getString(R.string.edit_information_item_require_write));
                intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_REQUIRE);
                mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_REQUIRE).length() + "/250");
                spliteString = "，";
                initDataForNet("detail_mate_require_data", EDIT_INFORMATION_EDITOR_REQUIRE);
                break;
        }

        // Puts the cursor after any preset text; in tag modes the text is still empty here.
        editorText.setSelection(editorText.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // Trimming makes whitespace-only text count as empty and shows the toast instead
                // of returning.
                if(editorText.getText().toString().trim().isEmpty()){
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.edit_information_item_empty));
                }else {
                    Intent intent = new Intent(this, EditInformationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(EDIT_INFORMATION_EDITOR_CONTENT, editorText.getText().toString());
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void initDataForNet(String type, String classType) {
        PopLoading.getInstance().setText("加载中").show(this);

        // A fresh empty list switches off the watcher's tag sync until the response arrives.
        flowList = new ArrayList<>();

        String url = ApiUtils.getApiUserInfo(type);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(EditInformationEditorActivity.this);
                    // Compares by reference, which matches because defineClassType passes the
                    // constant objects themselves.
                    if(classType == EDIT_INFORMATION_EDITOR_REQUIRE){
                        MateRequireData data = JSON.parseObject(response.toString(), MateRequireData.class);
                        flowList = data.getDetail_mate_require_data();
                    }else if(classType == EDIT_INFORMATION_EDITOR_LOVE){
                        DetailLoveData data = JSON.parseObject(response.toString(), DetailLoveData.class);
                        flowList = data.getDetail_love_data();
                    }else if(classType == EDIT_INFORMATION_EDITOR_SEXS){
                        DetailSexData data = JSON.parseObject(response.toString(), DetailSexData.class);
                        flowList = data.getDetail_sex_data();
                    }
                    // If parsing throws, the catch skips initSelectLayout, so no boxes are built
                    // and the starting text is never shown.
                    initSelectLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditInformationEditorActivity.this);
                // On a failed request the starting text is shown with no tags, and flowList stays
                // empty.
                editorText.setText(intentContent);
                editorText.setSelection(intentContent.length());
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initSelectLayout(){
        // With no tags the screen falls back to plain text with the starting content.
        if (flowList == null || flowList.size() <= 0) {
            editorText.setText(intentContent);
            editorText.setSelection(intentContent.length());
            return;
        }
        for(final String list : flowList){
            CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.me_edit_information_type_activity_select, mFlowLayout, false);
            checkBox.setText(list);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking appends the tag, with the separator only when the text is not
                    // blank; blank or whitespace-only text is replaced by the tag. If the result
                    // would pass 250 the box is unchecked again. Example: 245 characters, plus 1
                    // separator, plus a 5-character tag makes 251, so the box reverts.
                    if(editorText != null && isChecked){
                        if(editorText.getText().toString().trim().equals("")){
                            if(editorText.getText().toString().length()+list.length() <= 250){
                                editorText.setText(list);
                            }else{
                                buttonView.setChecked(false);
                            }
                        }else{
                            if(editorText.getText().toString().length()+list.length()+1 <= 250){
                                editorText.setText(editorText.getText().toString()+spliteString+list);
                            }else{
                                buttonView.setChecked(false);
                            }
                        }
                        editorText.setSelection(editorText.getText().toString().length());
                    }else if(editorText != null && !isChecked){
                        // Unchecking removes the tag's segment: the first segment goes with its
                        // trailing separator and any later one with its leading separator. For
                        // example, "A，B，C" with B unchecked becomes "A，C". A text that is only the
                        // tag has no separator to match, so it is cleared by the check after the
                        // loop.
                        if(editorText.getText().toString().contains(list)){
                            String[] strArray = editorText.getText().toString().split(spliteString);
                            for(int i = 0; i < strArray.length; i++){
                                if(strArray[i].equals(list)){
                                    if(i == 0){
                                        editorText.setText(editorText.getText().toString().replace(list+spliteString, ""));
                                    }else{
                                        editorText.setText(editorText.getText().toString().replace(spliteString+list,""));
                                    }
                                }
                            }
                            if(strArray.length == 1 && strArray[0].equals(list)){
                                editorText.setText(editorText.getText().toString().replace(list,""));
                            }
                        }
                        editorText.setSelection(editorText.getText().toString().length());
                    }
                }
            });
            // Boxes whose tag is a segment of the starting text are pre-checked; this fires the
            // listener, which appends to the editor text, and that text is overwritten just after
            // the loop.
            if(editorText != null && Arrays.asList(intentContent.split(spliteString)).contains(checkBox.getText())){
                checkBox.setChecked(true);
            }
            mFlowLayout.addView(checkBox);
        }
        // Replaces whatever the pre-check appends added with the starting content and puts the
        // cursor at its end.
        editorText.setText(intentContent);
        editorText.setSelection(intentContent.length());
    }
}
