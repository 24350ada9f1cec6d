/*
 * Shows a fixed layout whose text is the info string given to the constructor; its one button only
 * closes the dialog.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.quavovia.huadeng.R;

/**
 * Tells why a throw or pick-up can't be done (no chances left, the server's message).
 */
public class DriftBottleErrorDialog extends Dialog {
    private final String info;

    public DriftBottleErrorDialog(Activity context, String info) {
        super(context, R.style.CommonDialogStyle);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_drift_bottle_error);
        ((TextView) findViewById(R.id.drift_bottle_error_text)).setText(info);
        findViewById(R.id.drift_bottle_error_ok).setOnClickListener(v -> dismiss());
    }
}
