/*
 * Shows a centred, full-width, dimmed dialog with a text area and one button that closes it.
 * setContent fills the text area.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.quavovia.huadeng.R;

public class NewUserGiftDialog extends AppCompatDialog {
    private TextView contentView;

    public NewUserGiftDialog(@NonNull Context context) {
        super(context, 0);
        setWindowAttributes();
        setContentView(R.layout.dialog_new_user_gift);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景透明
        // With zero decor padding, the MATCH_PARENT width reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度充满
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度根据布局文件确定
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    private void initView() {
        // This id comes from the com.lihang library's R class, not the app's R.
        contentView = findViewById(com.lihang.R.id.content);
        findViewById(R.id.iKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The text view is found in the constructor, so this works any time after construction, before
     * or after show().
     */
    public void setContent(String str) {
        contentView.setText(str);
    }
}
