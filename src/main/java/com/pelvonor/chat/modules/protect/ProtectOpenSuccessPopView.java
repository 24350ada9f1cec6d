/*
 * Shows a full-screen dialog with an icon, a title, a message and a confirm button that dismisses
 * it. Each show call on a non-finishing Activity drops any earlier dialog and builds a new one
 * bound to the given context, then fills in the three views and shows it. For other contexts an
 * existing dialog is reused and updated but not shown.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovia.huadeng.R;

public class ProtectOpenSuccessPopView {

    private Dialog win;
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_content;

    /**
     * ward_level is passed straight to setImageResource, so callers must give a drawable resource
     * id.
     */
    public void show(Context context, int ward_level, String title, String content) {

        // The old dialog is replaced only for a non-finishing Activity; otherwise it is kept and
        // reused with its original context.
        if (win != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (win != null && win.getContext() != null) {
                        win.dismiss();
                        win = null;
                    }
                }
            }

        }
        if (win == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup groupView = (ViewGroup) inflater.inflate(R.layout.protect_open_success_pop_view, null);

            win = new Dialog(context, R.style.Dialog_Fullscreen);
            // A transparent window background lets the inflated layout's own shape show through.
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(groupView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);

            iv_icon = (ImageView) win.findViewById(R.id.iv_icon);
            tv_title = win.findViewById(R.id.tv_title);
            tv_content = win.findViewById(R.id.tv_content);

            win.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only hides the dialog; win stays set, so the next show call
                    // decides whether to rebuild it.
                    win.dismiss();
                }
            });
        }
        iv_icon.setImageResource(ward_level);
        tv_title.setText(title);
        tv_content.setText(content);

        // The dialog is displayed only for a non-finishing Activity; other contexts get updated
        // views but nothing is shown.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                if (!win.isShowing()) {
                    win.show();
                }
            }
        }
    }
}
