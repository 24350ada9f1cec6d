/*
 * Provides a text-input dialog with a title, an edit field, a close icon and an OK button, built
 * from either a default layout or a caller-supplied one that must contain the same view ids.
 * Showing it schedules the soft keyboard to open for the field after a short delay; dismissing
 * cancels that pending request and hides the keyboard. Callers attach their own OK handler and can
 * limit the input length.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class CustomEditDialog extends Dialog {

    protected Context mContext;
    protected TextView tv_ok;
    protected TextView tv_title;
    protected EditText et_content;
    private boolean isTouchOutside = true;
    private Handler showDialogHandler;


    private CustomEditDialog(Context context, boolean cancelable){
        super(context, R.style.input_dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if(window != null){
            window.setWindowAnimations(R.style.AppBaseTheme);
            window.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            // Clearing these flags lets the window take focus and receive keyboard input. The soft
            // input mode keeps the keyboard hidden at first and resizes the layout when it
            // appears.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }


    }

    public CustomEditDialog(Context context){
        this(context, false);
        setContentView(R.layout.dialog_common_edit);
        initView();
    }

    public CustomEditDialog(Context context,int layoutId){
        this(context, true);
        setContentView(layoutId);
        initView();
    }

    private void initView(){
        tv_title = findViewById(R.id.textView_title);
        et_content = findViewById(R.id.editText_content);
        tv_ok = findViewById(R.id.tv_ok);
        et_content.setText("");
        findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps on the root view close the dialog only while isTouchOutside is true, which is the
        // default.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTouchOutside()) {
                    dismiss();
                }
            }
        });
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public void setEditHint(String hint){
        et_content.setHint(hint);
    }

    public void setEditText(String text){
        et_content.setText(text);
        et_content.setSelection(et_content.getText().toString().length());
    }

    public void setEditTextMaxLength(int maxLength){
        // Replaces any filters already on the field with a single length filter; with a maximum of
        // 10, an eleventh character is rejected.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnClickListener(View.OnClickListener listener){
        if(tv_ok != null){
            tv_ok.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        super.show();
        // The 100 ms delay makes the keyboard request come after the window has been shown. The
        // request is skipped when the owning activity is finishing.
        if(!OtherUtils.scanForActivity(mContext).isFinishing()){
            if(showDialogHandler == null) {
                showDialogHandler = new Handler();
            }
            showDialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OtherUtils.showSoftInputFromWindow(et_content);
                }
            }, 100);
        }
    }

    @Override
    public void dismiss() {
        // Removing pending callbacks stops a keyboard request posted by show from running after
        // the dialog is gone. The handler is recreated on the next show.
        if(showDialogHandler != null) {
            showDialogHandler.removeCallbacksAndMessages(null);
        }
        showDialogHandler = null;

        if(!OtherUtils.scanForActivity(mContext).isFinishing()){
            OtherUtils.hideSoftInputFromWindow(et_content);
        }
        super.dismiss();
    }

    public boolean isTouchOutside() {
        return isTouchOutside;
    }

    public void setTouchOutside(boolean cancel) {
        isTouchOutside = cancel;
    }
}
