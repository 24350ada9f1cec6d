/*
 * Lets the user pick a people count from a row of selectable number chips, add an optional note,
 * and then send one request carrying both to the server. onCreate inflates the layout and finds
 * its views. setData must follow onCreate, because it writes the price into the title and builds
 * one chip per number into the container. The chip index in mLastNumberSelectedPosition is shared
 * between chip click handling and the request, which sends the number at that index.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class NearbySuPeiDialog extends Dialog implements View.OnClickListener {
    /**
     * %s is filled with the price string from setData exactly as given.
     */
    private static final String TITLE_FORMAT = "速配人数（%s金币/人）";
    private LinearLayout mLlNumberContainer;
    private Activity mAct;
    private String mPrice;
    private EditText mEtInput;

    public NearbySuPeiDialog(@NonNull Context context) {
        super(context);
    }

    public NearbySuPeiDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NearbySuPeiDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private List<String> mNumbers;
    /**
     * Starts at 0, so the first chip is drawn as selected and is the count sent if the user picks
     * no other chip.
     */
    private int mLastNumberSelectedPosition = 0;
    private TextView mTvTitle;

    public void setData(Activity act, String price, List<String> numbers) {
        this.mAct = act;
        this.mNumbers = numbers;
        this.mPrice = price;

        // For the price "10", the title shows the template with 10 in place of %s.
        mTvTitle.setText(String.format(TITLE_FORMAT, mPrice));
        createNumberView();
    }

    private void createNumberView() {
        // Chips are added in list order and tagged with their index, so child i of the container
        // matches entry i of mNumbers. updateNumberSelected relies on this to find the previously
        // selected chip.
        for (int i = 0; i < mNumbers.size(); i++) {
            TextView number = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.super_number_item, mLlNumberContainer, false);
            ((LinearLayout.LayoutParams) number.getLayoutParams()).rightMargin = OtherUtils.dpToPx(9);

            number.setText(mNumbers.get(i) + "人");
            number.setTag(i);
            number.setOnClickListener(this);
            // The selected chip gets a pink background with white text; every other chip gets a
            // gray border with black text.
            number.setBackgroundResource(mLastNumberSelectedPosition == i ? R.drawable.pink_round_button_bg : R.drawable.common_round_with_border_gray);
            number.setTextColor(mLastNumberSelectedPosition == i ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.common_black));
            mLlNumberContainer.addView(number);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_superi_dialog);

        mTvTitle = findViewById(R.id.tv_title);
        mLlNumberContainer = findViewById(R.id.ll_number_container);
        findViewById(R.id.ll_start_supei).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mEtInput = findViewById(R.id.et_input);

        // The window spans the full screen width, and its height wraps the content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_start_supei) {
            startSupei();
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        } else {
            // Any other clicked view is treated as a chip, and views without a tag are ignored.
            // The tag is an Integer, read back through its string form.
            if (view.getTag() == null) {
                return;
            }
            int position = Integer.parseInt(view.getTag().toString());
            updateNumberSelected(view, position);
        }
    }

    private void startSupei() {
        // More than 14 characters shows a toast and keeps the dialog open with the text intact.
        // Fourteen or fewer characters send the request and close the dialog.
        if (mEtInput.getText().toString().length() > 14) {
            ToastUtils.getInstance().showToast("最多能输入14个字");
            return;
        }
        requestSupei();
        dismiss();
    }

    private void requestSupei() {
        // The count is sent as stored in the list. The note is URI-encoded so that spaces or an
        // ampersand cannot break the query, and an empty note sends an empty detail value.
        String url = ApiUtils.getApiChatUp("&people_count=" + mNumbers.get(mLastNumberSelectedPosition) + "&detail=" + Uri.encode(mEtInput.getText().toString()) + "&created_in=near_supei");
        JsonObjectRequest postRequest = new JsonObjectRequest(url, null, response -> {
            // The success toast appears only when showErrorCode returns false for the response;
            // network-level failures go to showVolleyError. Both use the activity from setData
            // rather than the dialog, which is already dismissed by then.
            if (!MySingleton.showErrorCode(mAct, response)) {
                ToastUtils.getInstance().showToast("速配成功");
            }
        }, error -> MySingleton.showVolleyError(mAct, error));
        // Each attempt times out after 5000 ms, with up to 3 retries and Volley's default backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(postRequest);
    }

    private void updateNumberSelected(View view, int position) {
        // Tapping the chip that is already selected changes nothing.
        if (position == mLastNumberSelectedPosition) {
            return;
        }

        TextView currentSelectedNumber = ((TextView) view);
        currentSelectedNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        currentSelectedNumber.setBackgroundResource(R.drawable.pink_round_button_bg);

        // The previously selected chip is found by its index in the container and returned to the
        // unselected look.
        TextView lastSelectedNumber = (TextView) mLlNumberContainer.getChildAt(mLastNumberSelectedPosition);
        lastSelectedNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.common_black));
        lastSelectedNumber.setBackgroundResource(R.drawable.common_round_with_border_gray);

        mLastNumberSelectedPosition = position;
    }
}
