/*
 * Offers a red packet with an open button and a close button, and turns a tap on open into an
 * all-claimed message with a short vibration. Touching outside the dialog does not dismiss it; the
 * close button does. onCreate sets the layout before binding views, because findViewById finds
 * nothing until the content is set, and it fetches the vibrator once for later taps.
 */
package com.pelvonor.chat.modules.happchat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class ReceiveLuckyMoneyDialog extends Dialog implements View.OnClickListener {

    private ImageView mRedPacketOp;
    private ImageView mHeadPortrait;
    private ImageView mRedPacketClose;
    private TextView mRedPacketText;
    private TextView mRedPacketTitle;
    private Vibrator mVibrator;
    /**
     * Equal to View.INVISIBLE, so the open button is hidden but still takes up its space in the
     * layout.
     */
    private static final Integer VISIBILITY_NUM = 4;

    public ReceiveLuckyMoneyDialog(Context context) {
        super(context);
    }

    public ReceiveLuckyMoneyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ReceiveLuckyMoneyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receive_lucky_money_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        adaptiveWindow();
    }

    private void initView() {
        mRedPacketOp = findViewById(R.id.red_packet_op);
        mHeadPortrait = findViewById(R.id.head_portrait);
        mRedPacketClose = findViewById(R.id.red_packet_close);
        mRedPacketText = findViewById(R.id.red_packet_text);
        mRedPacketTitle = findViewById(R.id.red_packet_title);
        mRedPacketOp.setOnClickListener(this);
        mRedPacketClose.setOnClickListener(this);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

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
            case R.id.red_packet_close:
                dismiss();
                break;
            case R.id.red_packet_op:
                // Hiding the open button stops a second tap; the text then tells the user the
                // packets have all been claimed, and a 30 ms vibration confirms the tap.
                mRedPacketOp.setVisibility(VISIBILITY_NUM);
                mRedPacketText.setText("手慢了，红包已领完");
                mVibrator.vibrate(30);
                break;
            default:
                break;
        }
    }

    public void bindData() {
    }
}
