/*
 * Styles dialog windows and shows long toasts from any object that can supply a context.
 * setWindowAttributes makes the window transparent, sizes it to its content, and picks gravity and
 * animation by DialogStyle. Every toast overload ends in toast(Context, CharSequence), and the
 * resource-id variants resolve their string first.
 */
package com.pelvonor.chat.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.quavovia.huadeng.R

fun Dialog.setWindowAttributes(style: DialogStyle) {
    window?.run {
        // A colour of 0 is fully transparent, so only the dialog layout's own background shows.
        setBackgroundDrawable(ColorDrawable(0))
        decorView.setPadding(0, 0, 0, 0)

        // The attributes are changed on a copy, and assigning the copy back is what applies them
        // to the window.
        val wlp = attributes

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        attributes = wlp

        when (style) {
            DialogStyle.STYLE_NORMAL_DIALOG -> {
                setGravity(Gravity.CENTER)
                setWindowAnimations(R.style.UniversalDialogAnimationStyle)
            }
            DialogStyle.STYLE_BOTTOM_DIALOG -> {
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                setWindowAnimations(R.style.BSheetDialog)
            }
        }
        setDimAmount(0.4f)
    }

}

/**
 * Without a separate JVM name, this wrapper and the extension would both compile to a static
 * setWindowAttributes(Dialog, DialogStyle) and clash.
 */
@JvmName("setWindowAttributesOf")
fun setWindowAttributes(dialog: Dialog, style: DialogStyle) = dialog.setWindowAttributes(style)

fun toast(context: Context, message: CharSequence) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

fun toast(context: Context, @StringRes messageResId: Int) {
    toast(context, context.getString(messageResId))
}

fun View.toast(message: CharSequence) {
    toast(context, message)
}

fun View.toast(@StringRes messageResId: Int) {
    toast(context.getString(messageResId))
}

fun Activity.toast(message: CharSequence) {
    toast(this, message)
}

fun Activity.toast(messageResId: Int) {
    toast(getString(messageResId))
}

fun Fragment.toast(message: CharSequence) {
    // Throws if the fragment is not attached to an activity.
    toast(activity!!, message)
}

fun Fragment.toast(messageResId: Int) {
    toast(activity!!.getString(messageResId))
}

fun Dialog.toast(message: CharSequence) {
    toast(context, message)
}

fun Dialog.toast(@StringRes messageResId: Int) {
    toast(context.getString(messageResId))
}
