/*
 * Lets the user pick one of two genders and returns the choice to the caller. A single click
 * listener serves both option areas and the OK button: an option tap stores 1 or 2 in gender,
 * restyles both sides so only the tapped one looks selected, and enables OK. OK sets RESULT_OK
 * with the value under RESULT_GENDER_INTEGER and finishes; back is ignored, so OK is the screen's
 * only exit.
 */
package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class GenderSelectActivity extends BaseActivity {

    /**
     * Result extra key; callers read the chosen gender from it as an int.
     */
    public static final String RESULT_GENDER_INTEGER = "selectedGender";

    /**
     * Zero until an option is tapped, then 1 or 2 from the latest tap.
     */
    private int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gender);
        hideStatusBar();
        // Hides the top bar's title and, below, both of its buttons.
        findViewById(com.lihang.R.id.title).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.topLayout);
        ConstraintLayout.LayoutParams layoutParams= (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        // Pins the top layout to the parent's top and, from KitKat on, pushes it down by the
        // status bar height so it clears that area.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.topMargin = OtherUtils.getStatusBarHeight(this);
        }
        layout.setLayoutParams(layoutParams);
        initView();
    }

    private void initView() {
        ImageView boyPhoto = (ImageView) findViewById(R.id.boyPhoto);
        TextView boyHint = (TextView) findViewById(R.id.boyHint);
        ImageView girlPhoto = (ImageView) findViewById(R.id.girlPhoto);
        TextView girlHint = (TextView) findViewById(R.id.girlHint);
        View okBtn = findViewById(R.id.ok);
        ImageView ivBoyIcon = findViewById(R.id.iv_boy_icon);
        ImageView ivGirlIcon = findViewById(R.id.iv_girl_icon);

        // One listener for all three views, dispatching on the clicked view's id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.boyLayout:
                    // 1 = 男
                    gender = 1;
                    // Both sides are set on every tap, so switching options always leaves exactly
                    // one looking selected.
                    boyPhoto.setImageResource(R.drawable.boy_photo_selected);
                    boyHint.setTextColor(ContextCompat.getColor(this, R.color.gender_txt_selected_color));
                    girlPhoto.setImageResource(R.drawable.girl_photo_default);
                    girlHint.setTextColor(ContextCompat.getColor(this, R.color.gender_txt_default_color));
                    ivBoyIcon.setImageResource(R.drawable.icon_male_selected);
                    ivGirlIcon.setImageResource(R.drawable.icon_female_default);
                    // OK becomes usable once a choice has been made.
                    okBtn.setEnabled(true);
                    break;
                case R.id.girlLayout:
                    // 2 = 女
                    gender = 2;
                    boyPhoto.setImageResource(R.drawable.boy_photo_default);
                    boyHint.setTextColor(ContextCompat.getColor(this, R.color.gender_txt_default_color));
                    girlPhoto.setImageResource(R.drawable.girl_photo_selected);
                    girlHint.setTextColor(ContextCompat.getColor(this, R.color.gender_txt_selected_color));
                    ivBoyIcon.setImageResource(R.drawable.icon_male_default);
                    ivGirlIcon.setImageResource(R.drawable.icon_female_selected);
                    okBtn.setEnabled(true);
                    break;
                case R.id.ok:
                    // Returns the last stored value; the result is set before finishing so the
                    // caller receives it.
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_GENDER_INTEGER, gender));
                    // Finishes after any shared-element exit transition runs.
                    supportFinishAfterTransition();
                    break;
                default:
                    break;
            }
        };

        okBtn.setOnClickListener(listener);
        findViewById(R.id.boyLayout).setOnClickListener(listener);
        findViewById(R.id.girlLayout).setOnClickListener(listener);
    }

    /**
     * Empty, so back does not dismiss the screen.
     */
    @Override
    public void onBackPressed() {
    }

}
