/*
 * Displays a ranking rule text and its title, both passed to the constructor and applied in
 * onCreate. The rule text scrolls inside its TextView, and tapping either the close button or the
 * root view dismisses the dialog.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class RankRuleDialog extends Dialog implements View.OnClickListener {

    private String mRuleContent;
    private String mRuleTitle;

    public RankRuleDialog(Context context, String ruleContent, String ruleTitle) {
        super(context, R.style.dialog);
        mRuleContent = ruleContent;
        mRuleTitle = ruleTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                // The window animation and translucent status flag are only applied on KitKat and
                // newer, and only when the window exists.
                getWindow().setWindowAnimations(R.style.AppBaseTheme);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(R.layout.dialog_common_rank_rule);
        // The title is set only when the rule content is non-null, so a null content leaves both
        // texts as the layout defines them.
        if (mRuleContent != null) {
            TextView ruleTextView = findViewById(R.id.rank_dialog_rule_tv);
            ruleTextView.setText(mRuleContent);
            // The movement method lets a rule longer than the TextView's height scroll without a
            // surrounding ScrollView.
            ruleTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            TextView dialogTitle = findViewById(R.id.tv_title);
            dialogTitle.setText(mRuleTitle);
        }
        findViewById(R.id.rank_dialog_close).setOnClickListener(this);
        findViewById(R.id.rank_dialog_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_dialog_close:
            // The root view covers the dialog, so a tap anywhere dismisses it, just like the close
            // button.
            case R.id.rank_dialog_root:
                dismiss();
                break;
            default:
                break;
        }
    }
}
