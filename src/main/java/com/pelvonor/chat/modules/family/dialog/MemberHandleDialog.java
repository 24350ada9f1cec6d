/*
 * Builds a menu dialog whose rows are added at run time, each as a text row followed by a thin
 * divider, and reports the tapped row's caller-given position to a listener. The Builder always
 * creates the dialog with a fixed style through the themed constructor. That constructor is the
 * only one that inflates the layout and prepares the row and divider sizes that addItem needs. A
 * tap on any row first closes the dialog and then passes that row's position on.
 */
package com.pelvonor.chat.modules.family.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.quavovia.huadeng.R;

public class MemberHandleDialog extends Dialog implements View.OnClickListener {
    private LinearLayout mMenuContainer;
    private LinearLayout.LayoutParams mItemViewParams;
    private LinearLayout.LayoutParams mItemDividerParams;
    private OnMemberHandleItemClickListener mOnItemClickListener;

    public interface MemberHandleClickListener {
    }

    public interface OnMemberHandleItemClickListener {
        void onItemClick(int position);
    }

    public void setOnMemberHandleItemClickListener(OnMemberHandleItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public MemberHandleDialog(Context context) {
        super(context);
    }

    public MemberHandleDialog(Context context, int themeResId) {
        super(context, themeResId);

        // The content is set in the constructor rather than in onCreate, so items can be added
        // right after construction and before the dialog is shown.
        setContentView(R.layout.family_member_handle_dialog);

        final View view = findViewById(R.id.root_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // Converts 10 dp to pixels for the current screen; at a density of 3 this is
                    // 30 px.
                    float cornerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
                    // The rectangle is one corner radius taller than the view, so its bottom
                    // corners fall outside the view and only the top two corners look rounded. For
                    // a view 300 px high with 30 px corners, the outline runs to 330 px.
                    outline.setRoundRect(0, 0, view.getWidth(), (int) (view.getHeight() + cornerSize), cornerSize);
                }
            });
            view.setClipToOutline(true);
        }

        mMenuContainer = findViewById(R.id.ll_menu);
        // Shared by every row and divider: rows are 45 dp high, dividers 0.5 dp, and both span the
        // full width.
        mItemViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(45));
        mItemDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(0.5f));
    }

    protected MemberHandleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window spans the full screen width, and its height wraps the rows.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * One listener serves all rows. Each row's tag holds the position given to addItem, so the
     * reported value need not match the row's order in the container.
     */
    private View.OnClickListener onClickListener = view -> {
        dismiss();
        int position = (int) view.getTag();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position);
        }
    };

    public void addItem(int position, CharSequence title) {
        // The default text color is opaque dark gray: alpha FF and 0x35 in each color channel.
        addItem(position, title, 0xFF353535);
    }

    /**
     * Rows are appended in call order, each followed by its own divider, so the last row also ends
     * with a divider. textColor is an ARGB int, not a color resource id.
     */
    public void addItem(int position, CharSequence title, int textColor) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(title);
        textView.setTag(position);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setOnClickListener(onClickListener);
        textView.setBackgroundResource(R.drawable.bsheet_dialog_item_bg);
        // Only the left side is padded, by 20 dp; vertical centering comes from the gravity set
        // above.
        textView.setPadding(ScreenUtil.dip2px(20), 0, 0, 0);
        mMenuContainer.addView(textView, mItemViewParams);
        mMenuContainer.addView(createDividerView(), mItemDividerParams);
    }

    private View createDividerView() {
        View divier = new View(getContext());
        divier.setBackgroundResource(R.color.line_color);
        return divier;
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * A static factory that shares the nested class's name; calling
     * MemberHandleDialog.Builder(context) starts a chain.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private MemberHandleDialog dialog;

        private Builder(Context context) {
            dialog = new MemberHandleDialog(context, R.style.CommonDialogStyle);
        }

        public Builder addItem(int position, CharSequence title) {
            dialog.addItem(position, title);
            return this;
        }

        public Builder addItem(int position, CharSequence title, int textColor) {
            dialog.addItem(position, title, textColor);
            return this;
        }

        public Builder setOnHandleItemClick(OnMemberHandleItemClickListener listener) {
            dialog.setOnMemberHandleItemClickListener(listener);
            return this;
        }

        /**
         * Returns the same dialog instance on every call; showing it is up to the caller.
         */
        public MemberHandleDialog build() {
            return dialog;
        }
    }

}
