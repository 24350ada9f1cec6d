/*
 * Keeps one static PopMenuView; getInstance returns it with its rows and colour choices cleared,
 * so a menu is built by chained setters and addMenu calls followed by show. show closes any open
 * dialog, resolves colours with defaults, builds a vertical LinearLayout of TextView rows whose
 * top margins let the line colour show through as dividers, and shows it in a bottom-aligned
 * full-width Dialog. A row tap dismisses the dialog before running the row's listener, and
 * dismissal clears the rows only if that dialog is still the current one.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared bottom menu. getInstance() starts a new menu; callers add rows with addMenu, may set the
 * colours, and call show(). A tap on a row closes the menu and runs the row's listener.
 */
public class PopMenuView {

    /**
     * All callers share this instance, so getInstance drops rows that were added but not yet
     * shown.
     */
    private static PopMenuView _instance;

    private static class MenuItem {
        int gravity = Gravity.CENTER;
        int height;
        int textSizeSp = 16;
        int marginTop;
        /**
         * 0 means the row uses the menu's text colour.
         */
        int colorRes;
        String text;
        View.OnClickListener listener;
    }

    private final List<MenuItem> items = new ArrayList<>();
    private int bgColorRes, textColorRes, lineColorRes;
    private Dialog win;

    public static PopMenuView getInstance() {
        if (_instance == null) {
            _instance = new PopMenuView();
        }
        _instance.items.clear();
        _instance.bgColorRes = 0;
        _instance.textColorRes = 0;
        _instance.lineColorRes = 0;
        return _instance;
    }

    public PopMenuView setBgColor(int colorRes) {
        bgColorRes = colorRes;
        return this;
    }

    public PopMenuView setTextColor(int colorRes) {
        textColorRes = colorRes;
        return this;
    }

    public PopMenuView setLineColor(int colorRes) {
        lineColorRes = colorRes;
        return this;
    }

    public PopMenuView addMenu(String text, View.OnClickListener listener) {
        return addMenu(0, text, listener);
    }

    public PopMenuView addMenu(int colorRes, String text, View.OnClickListener listener) {
        return addMenu(0, colorRes, text, listener);
    }

    /**
     * marginTop in px puts a gap above the row (e.g. before a cancel row).
     */
    public PopMenuView addMenu(int marginTop, int colorRes, String text, View.OnClickListener listener) {
        // Height 0 selects the 50dp default, with 16 sp text.
        return addMenu(Gravity.CENTER, 0, 16, marginTop, colorRes, text, listener);
    }

    /**
     * A row with its own gravity, height (px, 0 for the default), text size (sp) and top gap.
     */
    public PopMenuView addMenu(int gravity, int height, int textSizeSp, int marginTop, int colorRes, String text, View.OnClickListener listener) {
        MenuItem item = new MenuItem();
        item.gravity = gravity;
        item.height = height;
        item.textSizeSp = textSizeSp;
        item.marginTop = marginTop;
        item.colorRes = colorRes;
        item.text = text;
        item.listener = listener;
        items.add(item);
        return this;
    }

    public void show(Context context) {
        if (context == null) return;
        // Any menu still open is dismissed first, so one menu shows at a time.
        close();
        // The Dialog needs an Activity; a missing or finishing one means nothing is shown.
        Activity activity = OtherUtils.scanForActivity(context);
        if (activity == null || activity.isFinishing()) return;
        // Colour resource 0 falls back to white rows, dark grey text and light grey lines.
        int bgColor = bgColorRes != 0 ? ContextCompat.getColor(context, bgColorRes) : Color.WHITE;
        int textColor = textColorRes != 0 ? ContextCompat.getColor(context, textColorRes) : 0xff333333;
        int lineColor = lineColorRes != 0 ? ContextCompat.getColor(context, lineColorRes) : 0xffeeeeee;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The layout's background is the line colour, so gaps between rows show as divider lines.
        layout.setBackgroundColor(lineColor);
        final Dialog dialog = new Dialog(activity);
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            TextView tv = new TextView(activity);
            tv.setText(item.text);
            tv.setGravity(item.gravity);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSizeSp);
            tv.setTextColor(item.colorRes != 0 ? ContextCompat.getColor(context, item.colorRes) : textColor);
            tv.setBackgroundColor(bgColor);
            tv.setOnClickListener(v -> {
                dialog.dismiss();
                // The listener receives the tapped TextView as its view.
                if (item.listener != null) item.listener.onClick(v);
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    item.height > 0 ? item.height : (int) (50 * density));
            // Rows after the first get at least a 1 px gap: margins 0, 0 and 20 give tops of 0, 1
            // and 20 px.
            lp.topMargin = i == 0 ? item.marginTop : Math.max(item.marginTop, 1);
            layout.addView(tv, lp);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the rows' own colours show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The window is widened to the full screen width so the rows span it.
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        dialog.setOnDismissListener(d -> {
            // Comparing with win keeps an older dialog dismissed after a newer show from clearing
            // the newer menu's rows.
            if (win == dialog) {
                win = null;
                items.clear();
            }
        });
        win = dialog;
        dialog.show();
    }

    /**
     * The context is not used; it behaves as close().
     */
    public void close(Context context) {
        close();
    }

    public void close() {
        try {
            if (win != null && win.isShowing()) {
                Activity activity = OtherUtils.scanForActivity(win.getContext());
                // Dismissal is skipped when the owning activity is finishing, and any exception is
                // only printed.
                if (activity == null || !activity.isFinishing()) win.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // win is cleared in every case, so the next show starts with no dialog.
        win = null;
    }
}
