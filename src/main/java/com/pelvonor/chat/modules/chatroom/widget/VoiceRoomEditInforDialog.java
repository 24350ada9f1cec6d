/*
 * Builds an AlertDialog around one EditText whose limits depend on the type string. Every type
 * other than "room_name" is handled as a 4-digit numeric password. OK passes the trimmed text to
 * the per-call OnResultListener only when it validates. The "room_locked" type also gets a neutral
 * button that calls the remove listener stored by setOnResultRemoveListener.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * Edits one voice room setting: its name ("room_name"), a new password ("room_uklock") or the
 * current password, which can also be removed ("room_locked").
 */
public class VoiceRoomEditInforDialog {

    public interface OnResultListener {
        void onResult(String text);
    }

    public interface OnResultRemoveListener {
        void onRemove();
    }

    /**
     * Unlike the result listener, this one is stored in a field rather than passed per call. It
     * must be set before the neutral button is tapped; if it is null, the tap only closes the
     * dialog.
     */
    private OnResultRemoveListener removeListener;

    public void setOnResultRemoveListener(OnResultRemoveListener listener) {
        this.removeListener = listener;
    }

    public void showRoomInforDialog(Context context, String text, String type, final OnResultListener listener) {
        if (context == null) {
            return;
        }
        // Unknown types fall into the password branch, and only "room_locked" changes the title
        // and adds the remove button.
        final boolean isName = "room_name".equals(type);
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        if (isName) {
            // LengthFilter caps typed and pasted input alike: 15 characters for a name, 4 digits
            // for a password.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            editText.setHint("请输入房间名称");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            editText.setHint("请输入4位数字密码");
        }
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            // Moves the cursor after the prefilled text so typing continues at its end.
            editText.setSelection(editText.getText().length());
        }
        FrameLayout frame = new FrameLayout(context);
        // Full padding on left and right, half on top, none at the bottom; for example, 20dp on
        // the sides and 10dp above the field.
        int pad = OtherUtils.dpToPx(20);
        frame.setPadding(pad, pad / 2, pad, 0);
        frame.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(isName ? "修改房间名称" : "room_locked".equals(type) ? "房间密码" : "设置房间密码")
                .setView(frame)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String value = editText.getText().toString().trim();
                    // A name only has to be non-empty after trimming, while a password needs
                    // exactly four characters, so "12" fails. AlertDialog buttons still close the
                    // dialog after this handler returns, so invalid input ends with a toast and no
                    // callback.
                    if (value.isEmpty() || (!isName && value.length() != 4)) {
                        ToastUtils.getInstance().showToast(context, isName ? "房间名称不能为空" : "请输入4位数字密码");
                        return;
                    }
                    if (listener != null) listener.onResult(value);
                });
        if ("room_locked".equals(type)) {
            builder.setNeutralButton("取消密码", (dialog, which) -> {
                if (removeListener != null) removeListener.onRemove();
            });
        }
        builder.show();
    }
}
