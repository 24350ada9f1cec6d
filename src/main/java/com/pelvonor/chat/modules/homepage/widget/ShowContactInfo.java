/*
 * Shows another user's contact details in a full-screen dialog that cannot be cancelled, titled
 * "Ta的" plus the stored title. The OK button only closes the dialog. The report link closes it and
 * then opens PopReportView for the same user. One shared instance keeps the values from the fluent
 * setters, and they persist between shows. Dialog handling mirrors SendGiftDialog: an existing
 * dialog is rebuilt for a live Activity, the reference is dropped on dismiss or when the window
 * detaches, and the texts are refreshed on every call to show.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.customview.PopReportView;
import com.quavovia.huadeng.R;

public class ShowContactInfo {
    private static ShowContactInfo _instance;
    private Dialog mDialog;
    private String TAG = SendGiftDialog.class.getSimpleName();
    private String type = "";
    private String title = "";
    /**
     * Target user id, kept as a string and passed to the report popup.
     */
    private String to_uid = "";
    private String content = "";

    public static ShowContactInfo getInstance() {
        if (_instance == null) _instance = new ShowContactInfo();
        return _instance;
    }

    public ShowContactInfo setType(String type) {
        this.type = type;
        return _instance;
    }

    public ShowContactInfo setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public ShowContactInfo setTo_uid(String to_uid) {
        this.to_uid = to_uid;
        return _instance;
    }

    public ShowContactInfo setContent(String content) {
        this.content = content;
        return _instance;
    }


    public void show(final Context context) {
        try {
            if (mDialog != null) { //现存的mDialog属于之前的context没有回收
                if (context == null) return;
                // Only a live Activity context causes the old dialog to be dismissed and rebuilt
                // on it. For any other non-null context, the existing dialog is reused.
                if (context instanceof Activity && !((Activity) context).isFinishing() && mDialog != null && mDialog.getContext() != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
            if (mDialog == null) {
                ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.show_contact_info_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                // Captured so that the detach listener clears mDialog only while it still refers
                // to this dialog.
                final Dialog dialog = mDialog;
                viewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The window is gone (dismissed or its Activity destroyed), so drop it.
                        if (mDialog == dialog) mDialog = null;
                    }
                });
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(viewGroup);
                mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Back presses and outside touches do not close the dialog. Only OK or report
                // close it.
                mDialog.setCancelable(false);
                mDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                mDialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contact dialog is closed first, so the report popup is not stacked
                        // over it.
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // to_uid is passed as both the report target id and the recipient,
                        // together with the stored type.
                        PopReportView.getInstance().setType(type).setType_id(to_uid).setTo_uid(to_uid).show(context);
                    }
                });
            }
            // Read on every show, so a reused dialog still shows the latest title and content.
            String tv_title = "Ta的" + title;
            ((TextView) mDialog.findViewById(R.id.tv_title)).setText(tv_title);
            ((TextView) mDialog.findViewById(R.id.et_content)).setText(content);

            // For a non-Activity or finishing context, the texts are set but the dialog is not
            // displayed.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
