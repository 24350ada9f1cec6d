/*
 * Shows a centred confirm dialog with a title, a message, yes and cancel buttons and optional
 * close icons, all driven by one shared instance. Callers take the instance from getInstance,
 * which clears the previous caller's texts and listeners, then chain setters and call show. Each
 * show replaces any earlier dialog with a new AlertDialog, puts the chosen layout into its window
 * and hands it to initView, which wires the buttons and fills the views from the stored fields.
 * close drops both the dialog and the shared instance when it is called from the Activity that
 * owns the dialog, so the next getInstance builds a fresh object.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class PopConfirmView {

    /**
     * The one shared instance; close sets it back to null so getInstance makes a new object next
     * time.
     */
    private static PopConfirmView _instance;
    /**
     * Dialog from the latest show call; each show creates a new one, and initView reads its views
     * from it.
     */
    private AlertDialog win;
    private String title, text, yesStr, noStr;
    private View.OnClickListener onYesClickListener, onNoClickListener;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * defaultDismiss only decides whether a touch outside cancels the dialog in show(Context); the
     * buttons dismiss it either way. isHtml and textSelectAble start false.
     */
    private boolean defaultDismiss = true, isHtml, isShowRightTopIcon,textSelectAble;
    /**
     * Layout placed in the dialog window; it must hold the views initView looks up, though the two
     * close icons are optional.
     */
    private int layoutId = R.layout.customview_popconfirmview;

    /**
     * Resets the per-dialog fields on every call, so a chain started here never inherits another
     * caller's texts or listeners. layoutId, isHtml and textSelectAble are not reset and keep the
     * values last set on this instance.
     */
    public static PopConfirmView getInstance() {
        if (_instance == null) {
            _instance = new PopConfirmView();
        }
        _instance.title = null;
        _instance.text = null;
        _instance.yesStr = null;
        _instance.noStr = null;
        _instance.isShowRightTopIcon = false;
        _instance.onYesClickListener = null;
        _instance.onNoClickListener = null;
        _instance.onDismissListener = null;
        _instance.defaultDismiss = true;
        return _instance;
    }

    /**
     * Only has an effect when the layout contains an icon_close view; initView then shows that
     * view and makes it dismiss the dialog.
     */
    public PopConfirmView setShowRightTopIcon(boolean bool) {
        isShowRightTopIcon = bool;
        return _instance;
    }

    public PopConfirmView setLayoutId(int id) {
        layoutId = id;
        return _instance;
    }

    /**
     * Keeps the dialog open on a touch outside in show(Context); the buttons and close icons still
     * dismiss it.
     */
    public PopConfirmView setNoAutoDismiss() {
        defaultDismiss = false;
        return _instance;
    }

    public PopConfirmView setTitle(String str) {
        title = str;
        return _instance;
    }

    /**
     * Leaves isHtml and textSelectAble untouched, so they keep any earlier value, because
     * getInstance does not reset them.
     */
    public PopConfirmView setText(String str) {
        text = str;
        return _instance;
    }

    /**
     * When isHtml is true, initView renders the text through Html.fromHtml instead of as plain
     * text.
     */
    public PopConfirmView setText(String str, boolean isHtml) {
        text = str;
        this.isHtml = isHtml;
        return _instance;
    }

    /**
     * The third flag makes the message selectable, but initView applies it only when isHtml is
     * true.
     */
    public PopConfirmView setText(String str, boolean isHtml, boolean bool) {
        text = str;
        this.isHtml = isHtml;
        textSelectAble = bool;
        return _instance;
    }

    public PopConfirmView setYesText(String str) {
        yesStr = str;
        return _instance;
    }

    public PopConfirmView setNoText(String str) {
        noStr = str;
        return _instance;
    }

    /**
     * Runs after the yes button has already dismissed the dialog.
     */
    public PopConfirmView setYesClickListener(View.OnClickListener onClickListener) {
        this.onYesClickListener = onClickListener;
        return this;
    }

    /**
     * Without this listener the cancel button still dismisses the dialog.
     */
    public PopConfirmView setOnNoClickListener(View.OnClickListener onClickListener) {
        this.onNoClickListener = onClickListener;
        return this;
    }

    /**
     * Attached to each new dialog in initView, so it fires on any dismiss, including the buttons,
     * the close icons and a touch outside.
     */
    public PopConfirmView setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Reports the state of the dialog from the latest show; win is null until show first runs and
     * again after close.
     */
    public boolean isShow() {
        return win.isShowing();
    }

    /**
     * Takes the outside-touch rule from defaultDismiss; a null context does nothing.
     */
    public void show(Context context) {
        if (context == null) return;
        try {
            // Dismisses the previous dialog first, but only while the Activity behind it can be
            // found and is not finishing; any error here is printed and show carries on.
            if (win != null && win.getContext() != null) {
                Activity activity = OtherUtils.scanForActivity(win.getContext());
                if (activity != null && !activity.isFinishing()) {
                    win.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A new dialog is built every time, bound to the given context.
            win = new AlertDialog.Builder(context).create();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(true);
            // show is called only for a live Activity; for any other context the window is still
            // set up below but never displayed.
            if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
            win.setCanceledOnTouchOutside(defaultDismiss);
            // The layout is set after show because AlertDialog installs its own default content
            // when first shown, and that would replace a layout set earlier.
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            // Full width and content height, centred on screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            initView(window);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same steps as show(Context), except that the flag sets the outside-touch rule directly and
     * defaultDismiss is ignored.
     */
    public void show(Context context,boolean bool) {
        if (context == null) return;
        try {
            if (win != null && win.getContext() != null) {
                Activity activity = OtherUtils.scanForActivity(win.getContext());
                if (activity != null && !activity.isFinishing()) {
                    win.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            win = new AlertDialog.Builder(context).create();
            Window window = win.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.setCanceledOnTouchOutside(bool);
            if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
                win.show();
            }
            window.setContentView(layoutId);
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            initView(window);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Wires the buttons and fills the views of the new dialog; it runs after the content view is
     * in place, since win.findViewById searches that content.
     */
    private void initView(Window window) {
        if (window == null) return;
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }
        // The dialog closes before the caller's listener runs, so the listener sees it already
        // dismissed.
        win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
                if (onYesClickListener != null) {
                    onYesClickListener.onClick(v);
                }
            }
        });
        // Both branches dismiss on cancel; only the first also calls the caller's listener.
        if (onNoClickListener != null) {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                    if (onNoClickListener != null) {
                        onNoClickListener.onClick(v);
                    }
                }
            });
        } else {
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }
        // Missing texts are replaced with fixed defaults and written back to the fields, where
        // they stay until the next getInstance clears them.
        if (text == null)
            text = "";
        if (yesStr == null)
            yesStr = "确定";
        if (noStr == null)
            noStr = "取消";
        // A null title hides the title view, so without setTitle the dialog shows only the message
        // and buttons.
        if (title == null) {
            win.findViewById(com.lihang.R.id.title).setVisibility(View.GONE);
        } else {
            win.findViewById(com.lihang.R.id.title).setVisibility(View.VISIBLE);
            ((TextView) win.findViewById(com.lihang.R.id.title)).setText(title);
        }
        // iv_close is optional; layouts without it skip this step, and when it is present it
        // always dismisses, whatever isShowRightTopIcon says.
        if(win.findViewById(R.id.iv_close)!=null){
            win.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    win.dismiss();
                }
            });
        }

        ((TextView) win.findViewById(R.id.yes)).setText(yesStr);
        ((TextView) win.findViewById(R.id.cancel)).setText(noStr);
        // textSelectAble is applied only in the HTML branch; the plain-text branch leaves the
        // view's selectable setting as the layout has it.
        if (isHtml) {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setTextIsSelectable(textSelectAble);
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(Html.fromHtml(text));
        } else {
            ((TextView) win.findViewById(com.lihang.R.id.content)).setText(text);
        }

        // Unlike iv_close, icon_close is shown only on request and is hidden otherwise.
        if(win.findViewById(R.id.icon_close)!=null) {
            if (isShowRightTopIcon) {
                win.findViewById(R.id.icon_close).setVisibility(View.VISIBLE);
                win.findViewById(R.id.icon_close).setOnClickListener(v -> win.dismiss());
            } else {
                win.findViewById(R.id.icon_close).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Acts only when the context is the same Activity the dialog was built on; calls from other
     * contexts change nothing.
     */
    public void close(Context context) {
        if (context instanceof Activity) {

            if (win != null && context == OtherUtils.scanForActivity(win.getContext())) {
                // If that Activity is already finishing, the dismiss is skipped, but the state
                // below is still cleared.
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
                title = null;
                text = null;
                yesStr = null;
                onYesClickListener = null;
                onDismissListener = null;
                onNoClickListener = null;
                defaultDismiss = true;
                win = null;
                // Dropping the shared instance makes the next getInstance create a new object,
                // with layoutId, isHtml and textSelectAble back at their initial values.
                _instance = null;
            }
        }
    }

}
