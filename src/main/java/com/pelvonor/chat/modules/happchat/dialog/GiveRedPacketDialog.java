/*
 * Collects a red packet's total coin amount, packet count and greeting, and checks them when the
 * give button is tapped. onCreate sets the layout before binding views, because findViewById finds
 * nothing until the content is set, and then widens the window. A tap with an empty coin or count
 * field shows a toast naming that field; otherwise the three values go to the debug log.
 */
package com.pelvonor.chat.modules.happchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

public class GiveRedPacketDialog extends Dialog implements View.OnClickListener {

    private EditText mEtGoldNum;
    private EditText mRedPacketNum;
    private EditText mEtGreetingName;
    private TextView mGiveBtn;

    public GiveRedPacketDialog(Context context) {
        super(context);
    }

    public GiveRedPacketDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiveRedPacketDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_red_packet_dialog);
        initView();
        adaptiveWindow();
    }

    private void initView() {
        mEtGoldNum = findViewById(R.id.et_gold_num);
        mRedPacketNum = findViewById(R.id.et_red_packet_num);
        mEtGreetingName = findViewById(R.id.et_greeting_name);
        mGiveBtn = findViewById(R.id.give_btn);
        mGiveBtn.setOnClickListener(this);
    }

    /**
     * Makes the window span the parent's full width while taking only the height its content
     * needs.
     */
    private void adaptiveWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.give_btn:
                // Only emptiness is tested, so any non-empty text passes, including non-numeric
                // text; the coin field is checked first, so one tap shows at most one toast.
                if (mEtGoldNum.getText().length() == 0) {
                    ToastUtils.getInstance().showToast("请输入总金币数");
                } else if (mRedPacketNum.getText().length() == 0) {
                    ToastUtils.getInstance().showToast("请输入红包个数");
                } else {
                    // The greeting may be empty and is logged as-is.
                    Log.d("TAG", "发红包 => " + mEtGoldNum.getText() + " <> " + mRedPacketNum.getText() + " <> " + mEtGreetingName.getText());
                }
                break;

            default:
                break;
        }

    }

}
