/*
 * Lets the user edit their personal tags using three parts: a list of tag categories from the
 * server, a grid of the tags already chosen, and a field for typing a new tag. initView creates
 * the views and both adapters before initData sends the request, so the response handler always
 * has adapters to fill. One response supplies both the full tag catalogue and the user's current
 * tags, and the same selected list is passed to both adapters. A save button added at runtime
 * returns the selected adapter's data under EDIT_INFORMATION_LABEL with result code -1, which is
 * RESULT_OK.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelCategoryAdapter;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelSelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人标签修改
 */
public class EditInformationLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the selected tags are returned. The receiving screen must read the
     * same key.
     */
    public static final String EDIT_INFORMATION_LABEL = "label";
    private NoScrollGridView mLabelSelectedGridView;
    private TextView mSelectedLabelTitle;
    private EditText mEditNewLabel;
    private TextView mAddNewLabel;
    private RecyclerView mRecyclerView;
    private LinearLayout mBack;
    private EditInfomationLabelSelectedAdapter mEditInfomationLabelSelectedAdapter;
    private EditInfomationLabelCategoryAdapter mEditInfomationLabelCategoryAdapter;
    /**
     * allTagList and userSeleted stay null until the server response has been parsed.
     */
    private List<Tag_system_data.TagSystemDataBean> allTagList;
    private ArrayList<Tag> userSeleted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_mylabel);
        initView();
        initData();


    }

    /**
     * 初始化View
     */
    private void initView() {
        // The save button is built in code and pinned to the right edge of the floatTop
        // ConstraintLayout, 12 dp in from the edge and centred vertically. Its padding is 12 dp
        // left and right, 3 dp top and 4 dp bottom.
        TextView floatButtone = new TextView(this);
        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.pink_button_text_color);
        floatButtone.setTextColor(colorStateList);
        floatButtone.setBackgroundResource(R.drawable.pink_round_button_bg);
        floatButtone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        floatButtone.setFocusable(true);
        floatButtone.setClickable(true);
        floatButtone.setText(R.string.save);
        int dpToPx = OtherUtils.dpToPx(12);
        floatButtone.setPadding(dpToPx, OtherUtils.dpToPx(3), dpToPx, OtherUtils.dpToPx(4));
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        layoutParams.rightToRight = ConstraintSet.PARENT_ID;
        layoutParams.rightMargin = dpToPx;
        ((ConstraintLayout) findViewById(R.id.floatTop)).addView(floatButtone,layoutParams);
        floatButtone.setOnClickListener(view -> {
            Intent intent = new Intent(EditInformationLabelActivity.this, EditInformationActivity.class);
            // Returns whatever the selected-tags adapter holds at tap time, including tags added
            // with the add button.
            intent.putExtra(EDIT_INFORMATION_LABEL, mEditInfomationLabelSelectedAdapter.getData());
            setResult(-1, intent);
            finish();
        });

        // The top bar's text back control is hidden, and the backBtn layout handles going back
        // instead.
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        TextView textView = findViewById(com.lihang.R.id.title);
        textView.setText(getResources().getString(R.string.me_edit_label_edit_mylabel));
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.me_label_listview);
        mLabelSelectedGridView = findViewById(R.id.selected_grildboew);
        mSelectedLabelTitle = findViewById(R.id.selected_title);
        mEditNewLabel = findViewById(R.id.edit_new_label_et);
        mAddNewLabel = findViewById(R.id.edit_new_label_add);
        mBack = findViewById(R.id.backBtn);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The count starts at 0 and is updated later through setSelectCount. The string resource
        // formats the number.
        mSelectedLabelTitle.setText(getString(R.string.me_edit_label_select1, 0));
        // This watcher caps the new-tag field at 5 characters and enables the add button only
        // while the field has text.
        mEditNewLabel.addTextChangedListener(new EditChangedListener());
        mAddNewLabel.setOnClickListener(this);
        mBack.setOnClickListener(this);

        mEditInfomationLabelCategoryAdapter = new EditInfomationLabelCategoryAdapter(this);
        mEditInfomationLabelSelectedAdapter = new EditInfomationLabelSelectedAdapter(this);
        mLabelSelectedGridView.setAdapter(mEditInfomationLabelSelectedAdapter);
        mRecyclerView.setAdapter(mEditInfomationLabelCategoryAdapter);
    }


    /**
     * 获取已经选中标签的view
     */
    public NoScrollGridView getSelectedTagView() {
        // Public accessor for the grid of chosen tags, for code outside this class.
        return mLabelSelectedGridView;
    }

    /**
     * 显示已经选中的标签个数
     */
    public void setSelectCount(int select) {
        // Rewrites the selected-count title with the number the caller passes in.
        mSelectedLabelTitle.setText(getString(R.string.me_edit_label_select1, select));
    }

    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        // Requests two user-info fields at once, tag_list and tag_system_data. They are read back
        // through getTag_list and getTag_system_data of Tag_system_data.
        String api = ApiUtils.getApiUserInfo("tag_list|tag_system_data");
        System.out.println(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(EditInformationLabelActivity.this);
                    Tag_system_data tsd = JSON.parseObject(response.toString(), Tag_system_data.class);
                    allTagList = tsd.getTag_system_data();
                    // The same userSeleted list object is passed to both adapters below.
                    userSeleted = tsd.getTag_list();
                    mEditInfomationLabelCategoryAdapter.setData(allTagList, userSeleted);
                    mEditInfomationLabelSelectedAdapter.setData(userSeleted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the popup is closed, and both adapters stay without data.
                PopLoading.getInstance().hide(EditInformationLabelActivity.this);
            }
        });
        // A 5000 ms timeout with up to 3 retries. The multiplier of 1.0 keeps every attempt at
        // 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.edit_new_label_add:
                addNewLabel();
                break;
        }
    }

    /**
     * 添加新的标签
     */
    private void addNewLabel() {
        // Blank or whitespace-only input is ignored. Otherwise the trimmed text is passed to the
        // adapter and the field is cleared. Clearing runs the watcher again, which sees an empty
        // field and disables the add button.
        if (!"".equals(mEditNewLabel.getText().toString().trim())) {
            if (mEditInfomationLabelSelectedAdapter != null) {
                mEditInfomationLabelSelectedAdapter.addNewEditLabel(this, mEditNewLabel.getText().toString().trim());
                mEditNewLabel.setText("");
            }
        }
    }


    /**
     * 监听编辑框的变化
     */
    class EditChangedListener implements TextWatcher {

        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * The most characters a new tag may have.
         */
        private final int charMaxNum = 5;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditNewLabel.getSelectionStart();
            editEnd = mEditNewLabel.getSelectionEnd();
            // When temp is longer than 5 characters, the text from one before the selection start
            // to the selection end is removed. The field is then reset to the shortened text, and
            // the cursor goes to the old selection end.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editEnd;
                mEditNewLabel.setText(s);
                mEditNewLabel.setSelection(tempSelection);
            }
            // Runs after any trimming, so the add button follows the final text: it is enabled
            // only when that text is non-empty.
            mAddNewLabel.setEnabled(s.length() != 0);
        }
    }
}
