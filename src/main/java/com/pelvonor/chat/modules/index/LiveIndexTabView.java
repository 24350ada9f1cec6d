/*
 * Shows one tab of the live index: a label with an icon loaded from a URL, colored and scaled by
 * selection state, over a mask view. Callers pass a menu entry through setData and the selection
 * through setSelect. Each stores the value and calls updateUI only when it changed, and updateUI
 * reads both, so either can come first but nothing is drawn until an entry is set. The icon
 * arrives asynchronously and is attached to the left of the label.
 */
package com.pelvonor.chat.modules.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.quavovia.huadeng.R;

public class LiveIndexTabView extends ConstraintLayout {

    private TextView nameView;
    private View maskView;
    private MenuConfigModel.Children data;

    private boolean selected;

    private int iconSize;

    public LiveIndexTabView(Context context) {
        this(context, null);
    }

    public LiveIndexTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveIndexTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Minimum height is 32 density-independent pixels, e.g. 96 px at density 3.
        int minSize = (int) (getResources().getDisplayMetrics().density * 32f);
        setMinimumHeight(minSize);
        // Stored before inflation because loadIcon uses this field both to load the image and to
        // build the icon drawable.
        this.context = context;
        iconSize = OtherUtils.dpToPx(24);
        LayoutInflater.from(context).inflate(R.layout.live_index_tab_view, this, true);
        nameView = findViewById(R.id.name);
        maskView = findViewById(com.torvalia.roomlibrary.R.id.mask);
        setFocusable(true);
        setClickable(true);
    }

    private void updateUI() {
        if (data == null) return;
        nameView.setText(data.getLabel());
        loadIcon(data.getPic());
        // Selected state hides the mask at once while the label grows to 1.167 times over 100 ms,
        // so 12sp text draws at about 14sp; setListener(null) drops the deselect listener that the
        // shared animator would otherwise keep.
        if (isSelected()) {
            nameView.setTextColor(Color.parseColor(data.getText_selected_color()));
            maskView.setVisibility(GONE);
            nameView.getPaint().setFakeBoldText(true);
            nameView.animate().cancel();
            nameView.animate().scaleY(1.167f).scaleX(1.167f).setListener(null)
                    .setInterpolator(new LinearInterpolator()).setDuration(100).start();
        } else {
            nameView.setTextColor(Color.parseColor(data.getText_normal_color()));
            nameView.getPaint().setFakeBoldText(false);
            nameView.animate().cancel();
            nameView.animate().scaleY(1).scaleX(1).setInterpolator(new LinearInterpolator())
                    .setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Selection is checked again because a select can arrive before this
                            // animation ends, and the mask must then stay hidden.
                            if (isSelected() == false) {
                                maskView.setVisibility(VISIBLE);
                            }
                        }
                    }).start();
        }
    }

    private Context context;

    private void loadIcon(String url) {
        OtherUtils.loadImage(context, url, null, new LoadImgListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Scales to an iconSize square whatever the source aspect ratio; failed or
                // cancelled loads leave the previous icon in place.
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //一定要setBounds，才能显示
                nameView.setCompoundDrawables(drawable, null, null, null);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    public void setData(MenuConfigModel.Children data) {
        // A null argument replaces a non-null entry, but updateUI then returns early, so the old
        // label, icon and colors stay on screen.
        if (this.data == null || !this.data.equals(data)) {
            this.data = data;
            updateUI();
        }
    }

    public void setSelect(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            updateUI();
        }
    }

    /**
     * Returns the flag set by setSelect rather than the state changed by View.setSelected.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }
}
