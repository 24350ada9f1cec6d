/*
 * Collects one broadcast line from the user in a bottom-anchored dialog, capped at 14 characters
 * with a live coloured counter. A caller sets a listener and, to edit an existing entry, calls
 * setData with its list position and item; onStart then prefills the input. Confirming with
 * non-empty text dismisses the dialog and reports the position, the text and the item id (empty
 * string when no item was given) to the listener.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvonor.chat.model.live.DefaultBroadcast;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class BroadcastAddDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Formatted with the current length and the cap: for example, 5 and 14 give a #FB396F-coloured
     * 5 followed by /14, rendered through Html.fromHtml.
     */
    private static final String NUMBER_FORMAT = "<font color='#FB396F'>%d</font>/%d";
    private int mMaxLenght = 14;

    private EditText mEtInput;
    private TextView mTvNumber;

    private AddBroadcastDialogClickListener mListener;
    private MyTextWatcher mWatcher;

    private DefaultBroadcast mBroadcast;
    /**
     * -1 marks add mode. Any other value means setData supplied an item to edit, and onStart reads
     * its content.
     */
    private int mPosition = -1;

    public BroadcastAddDialog(@NonNull Context context) {
        super(context);
    }

    public BroadcastAddDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BroadcastAddDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setDialogClickListener(AddBroadcastDialogClickListener listener){
        this.mListener = listener;
    }

    public void setData(int position, DefaultBroadcast broadcast){
        this.mPosition = position;
        this.mBroadcast = broadcast;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_broadcast, null);
        mEtInput = rootView.findViewById(R.id.et_input);
        mTvNumber = rootView.findViewById(R.id.tv_char_number);

        View confirm = rootView.findViewById(R.id.ll_ok_to_add);
        confirm.setOnClickListener(this);

        mWatcher = new MyTextWatcher();
        mEtInput.addTextChangedListener(mWatcher);
        // The watcher is attached here, before onStart can set any text, so the counter is updated
        // for both typed and prefilled text.
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = mEtInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().showToast("请输入内容");
            return;
        }
        // Without a listener the click does nothing after the empty check, and the dialog stays
        // open.
        if(mListener != null){
            dismiss();

            mListener.onSetBroadcast(mPosition, content,mBroadcast != null ? mBroadcast.getId() : "");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mEtInput != null){
            mEtInput.removeTextChangedListener(mWatcher);
        }
    }

    class MyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateTextNumber(s.length());
        }
    }

    private void updateTextNumber(int length){
        // Pasting 20 characters with a cap of 14 cuts the text to its first 14 and puts the cursor
        // at the end. That setText fires the watcher again with length 14, which passes through
        // unchanged, and the counter shows 14/14.
        if(length > mMaxLenght){
            mEtInput.setText(mEtInput.getText().subSequence(0, mMaxLenght));
            mEtInput.setSelection(mMaxLenght);
            length = mMaxLenght;
        }
        String html = String.format(NUMBER_FORMAT, length, mMaxLenght);
        mTvNumber.setText(Html.fromHtml(html));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so setData must be called before show for the prefill to
        // take effect.
        if(mPosition != -1){
            mEtInput.setText(mBroadcast.getContent());
            mEtInput.setSelection(mBroadcast.getContent().length());
        }
    }

    public interface AddBroadcastDialogClickListener{
        void onSetBroadcast(int position, String content,String ch_id);
    }
}
