/*
 * Shows an opened red envelope's avatar and title in a full-width dialog that a single acknowledge
 * button closes with a short vibration. onCreate inflates the layout, then binds the views and
 * fetches the system vibrator, then sizes the window.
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

public class OpenRedEnvelope extends Dialog implements View.OnClickListener {

    private ImageView mHeadPortrait;
    private TextView mRedPacketTitle;
    private Vibrator mVibrator;

    public OpenRedEnvelope(Context context) {
        super(context);
    }

    public OpenRedEnvelope(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OpenRedEnvelope(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_red_envelope_dialog);
        initView();
        adaptiveWindow();
    }

    private void initView() {
        mHeadPortrait = findViewById(R.id.head_portrait);
        mRedPacketTitle = findViewById(R.id.red_packet_title);
        findViewById(R.id.Know_btn).setOnClickListener(this);
        // Fetched once here and reused on every tap of the acknowledge button.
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
            case R.id.Know_btn:
                // The dialog closes first and then vibrates for 30 milliseconds as haptic
                // confirmation; vibrate requires the app to hold the VIBRATE permission.
                dismiss();
                mVibrator.vibrate(30);
                break;

            default:
                break;
        }
    }
}
