/*
 * Shows a reusable dialog where the user types a message for a group of users, and sends it
 * through the server before relaying it over chat. show() builds the dialog window once, then on
 * every call rebinds the buttons to the uid and user list passed in, and returns the dialog
 * without displaying it. showDialog() only displays it, so show() must come first. Confirming
 * calls sendGroup, which hits the server endpoint and, on success, sends a local custom text
 * message to each listed user whose id the server echoes back. It then notifies the optional
 * SendMessageResultCallBack.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageView {
    private Context context;
    private EditText et_message;

    private AppCompatDialog mDialog;


    private SendMessageResultCallBack sendMessageResultCallBack;

    public void setSendMessageResultCallBack(SendMessageResultCallBack sendMessageResultCallBack) {
        this.sendMessageResultCallBack = sendMessageResultCallBack;
    }

    public SendMessageView(Context context) {
        this.context = context;
    }


    /**
     * Returns the dialog unshown. Listeners are replaced on each call, so a click always uses the
     * uid and users from the latest call.
     */
    public Dialog show(final String uid, final List<User> users) {
        if (mDialog == null) {
            // A theme id of 0 lets AppCompatDialog resolve the context's default dialog theme.
            mDialog = new AppCompatDialog(context, 0);
            Window dialogWindow = mDialog.getWindow();
            // A transparent window background lets the layout draw its own shape. With 20dp of
            // side padding, the dialog spans the screen width minus 40dp.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            int space = OtherUtils.dpToPx(20);
            dialogWindow.getDecorView().setPadding(space, 0, space, 0);

            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attributes);

            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.UniversalDialogAnimationStyle);


            dialogWindow.setDimAmount(0.4f);         //设置Dialog外不透明度
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    //键盘顶起Dialog

            // Outside taps are ignored, but the back key can still cancel, since cancelable is
            // left at its default.
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(R.layout.send_message_dialog_layout);


        }


        et_message = mDialog.findViewById(R.id.et_message);
        mDialog.findViewById(R.id.cancel).setOnClickListener(view -> mDialog.dismiss());
        mDialog.findViewById(R.id.yes).setOnClickListener(view -> {

            // Trimming makes whitespace-only input count as empty, so the toast shows and the
            // dialog stays open.
            String message = et_message.getText().toString().trim();

            if (TextUtils.isEmpty(message)) {
                ToastUtils.getInstance().showToast(context, "消息内容不能为空");
                return;
            }

            // The dialog closes right after the request starts, not when it ends; the outcome is
            // reported only by a toast and the callback.
            sendGroup(uid, message, users);

            mDialog.dismiss();
        });

        return mDialog;
    }

    /**
     * Precondition: show() must have run, because mDialog is null until then.
     */
    public void showDialog() {
        mDialog.show();
    }

    private void sendGroup(String uid, String content, List<User> users) {
        // The content is URI-encoded so that '&' or '=' in the text cannot split the query; for
        // example "a&b" becomes "a%26b". The uid is appended as given.
        String api = ApiUtils.getApiCoinGroup("&to_uid=" + uid
                + "&content=" + Uri.encode(content));
        LkMessageUtil.sendLKMessage(context, api, new LKCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // The server returns the recipients as a JSON array in "to_uid". Each entry is
                    // compared as a string with String.valueOf(user.getUid()). For example,
                    // ["12","34"] with users 12 and 56 sends only to user 12.
                    List<String> ids = JSON.parseArray(object.getString("to_uid"), String.class);
                    // A null or empty recipient list ends silently: no message, no toast, no
                    // callback.
                    if (ids != null && ids.size() > 0) {
                        // The text sent over chat is the content the server returns, not the text
                        // typed in the box.
                        String content = object.getString("content");
                        Integer uid;
                        for (User user : users) {
                            if (ids.contains(String.valueOf(user.getUid()))) {
                                uid = user.getUid();
                                LKMessageSend.getInstance().sendCustomTextMessage(context, content, uid, user.getNickname(), user.getAvatar());
                            }
                        }
                        // The toast and callback fire once after the loop, even when no user in
                        // the list matched.
                        ToastUtils.getInstance().showToast(context, "消息发送成功");
                        if (sendMessageResultCallBack != null) {
                            sendMessageResultCallBack.onSendMessageSuccess();
                        }
                    }
                } catch (JSONException e) {
                    // org.json's getString throws if "to_uid" or "content" is missing; that case
                    // is only logged and the user sees no toast.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Code 6: showErrorCode or the follow dialog has already answered the error.
                if (code != 6) {
                    ToastUtils.getInstance().showToast(context, "消息发送失败");
                }
            }
        });
    }


    /**
     * Called only after the server answers with a non-empty recipient list.
     */
    public interface SendMessageResultCallBack {
        void onSendMessageSuccess();
    }

}
