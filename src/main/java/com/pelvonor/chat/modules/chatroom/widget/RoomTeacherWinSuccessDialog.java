/*
 * Builds a plain AlertDialog from a TeacherWinSuccessBean when show is called, with built-in title
 * and button text standing in for whatever the bean lacks; a null or finishing activity shows
 * nothing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.pelvonor.chat.model.TeacherWinSuccessBean;

/**
 * Tells the user that an invite-winner prize was claimed, with the server's title and text.
 */
public class RoomTeacherWinSuccessDialog {
    private final Activity activity;
    private final TeacherWinSuccessBean bean;

    public RoomTeacherWinSuccessDialog(Activity activity, TeacherWinSuccessBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null bean and an empty field both choose the built-in text, so the server may leave
        // out the title or button text.
        String title = bean == null || TextUtils.isEmpty(bean.getTitle()) ? "领取成功" : bean.getTitle();
        String button = bean == null || TextUtils.isEmpty(bean.getButton_text()) ? "知道了" : bean.getButton_text();
        // A null bean gives an empty message, and the positive button has no listener, so tapping
        // it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(bean == null ? "" : bean.getContent())
                .setPositiveButton(button, null)
                .show();
    }
}
