/*
 * Base activity that places each subclass's content below a shared app bar. onCreate installs
 * activity_app_bar as the real window content. The setContentView overrides then put the subclass
 * view into baseLayout at index 0, constrained from the app bar's bottom to the parent's bottom; a
 * second call swaps the old view out. On KitKat and later the app bar is pushed down by the status
 * bar height. setWindowAttributes makes the status bar transparent with dark icons on Lollipop and
 * later. Subclasses must call setContentView after super.onCreate, handle the right buttons in
 * onRightButtonClick, and can move content under the bar with setTransparentAppBar.
 */
package com.pelvonor.chat.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvonor.chat.common.util.ScreenUtil;
import com.quavovia.huadeng.R;

/**
 * 可定制跟布局(AppBar)的 Activity
 */
public abstract class AppBarActivity extends RootActivity {
    private ConstraintLayout baseLayout;
    /**
     * A single params object is shared by every content view, so changes from setTransparentAppBar
     * apply to the current view and to any later one.
     */
    private ConstraintLayout.LayoutParams contentLayoutParams;
    /**
     * This holds the view currently hosted in baseLayout, so the next setContentView can remove
     * it.
     */
    private View contentView;

    private ConstraintLayout appBar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightImageButton;
    private TextView rightTextButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling super skips this class's own setContentView. Routing through it would try to add
        // the skeleton into baseLayout, which is still null at this point.
        super.setContentView(R.layout.activity_app_bar);

        this.baseLayout = (ConstraintLayout) this.findViewById(R.id.baseLayout);

        // A height of 0 means match constraints, so the content stretches between its top and
        // bottom constraints.
        this.contentLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        this.contentLayoutParams.topToBottom = R.id.appBar;
        this.contentLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        this.appBar = (ConstraintLayout) this.findViewById(R.id.appBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams appBarLayoutParams = (ConstraintLayout.LayoutParams) this.appBar.getLayoutParams();
            // The window draws under the status bar (see setWindowAttributes), so this margin
            // keeps the bar's buttons below it.
            appBarLayoutParams.topMargin = ScreenUtil.getStatusBarHeight(this);
            this.appBar.setLayoutParams(appBarLayoutParams);
        }

        this.initBaseView();
    }

    private void initBaseView() {
        // The title id comes from the com.lihang R class and must exist in activity_app_bar.
        this.titleView = (TextView) this.findViewById(com.lihang.R.id.title);

        this.backButton = (ImageView) this.findViewById(R.id.backButton);
        this.backButton.setOnClickListener(v -> this.onBackPressed());

        this.rightImageButton = (ImageView) this.findViewById(R.id.rightImageButton);
        // The image and text right buttons both call onRightButtonClick, so subclasses handle them
        // in one place.
        this.rightImageButton.setOnClickListener(v -> this.onRightButtonClick());

        this.rightTextButton = (TextView) this.findViewById(R.id.rightTextButton);
        this.rightTextButton.setOnClickListener(v -> this.onRightButtonClick());
    }

    @Override
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the translucent flag is swapped for full-screen layout,
                // drawing of the system bar background, and a transparent bar colour. Older KitKat
                // devices fall back to a translucent status bar.
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                this.getWindow().setStatusBarColor(Color.TRANSPARENT);
                this.setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle.DARK);
            } else {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null root discards the layout file's root params; contentLayoutParams
        // are used instead.
        this.setContentView(LayoutInflater.from(this).inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The passed params are ignored in favour of the shared constraint params.
        this.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        if (this.contentView != null) {
            this.baseLayout.removeView(this.contentView);
        }
        // Index 0 keeps the content beneath the app bar in drawing order, so a transparent app bar
        // still draws over it.
        this.baseLayout.addView(view, 0, this.contentLayoutParams);
        this.contentView = view;
    }

    @Override
    public void setTitle(int titleId) {
        this.setTitle(this.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is only set in onCreate, so calling setTitle before that throws a
        // NullPointerException.
        this.titleView.setText(title);
    }

    /**
     * 设置 AppBar 透明， this.contentView 将充满屏幕
     * @param transparent true 透明
     */
    public void setTransparentAppBar(boolean transparent) {
        // With transparent true, topToBottom is unset and topToTop points at the parent, so
        // content starts at the screen top. With false, it goes back to starting under appBar.
        this.contentLayoutParams.topToBottom = transparent ? ConstraintLayout.LayoutParams.UNSET : R.id.appBar;
        this.contentLayoutParams.topToTop = transparent ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;

        if (this.contentView != null) {
            // The params are changed in place, so they are reassigned to make the hosted view lay
            // out again.
            this.contentView.setLayoutParams(this.contentLayoutParams);
        }
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public ImageView getBackButton() {
        return this.backButton;
    }

    public ConstraintLayout getAppBar() {
        return this.appBar;
    }

    public ImageView getRightImageButton() {
        return this.rightImageButton;
    }

    public TextView getRightTextButton() {
        return this.rightTextButton;
    }


    /**
     * The default does nothing.
     */
    protected void onRightButtonClick() {

    }
}
