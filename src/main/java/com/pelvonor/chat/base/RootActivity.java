package com.pelvonor.chat.base;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities: the window draws under a transparent status bar, whose icon and
 * text colour subclasses choose.
 */
public abstract class RootActivity extends AppCompatActivity {

    /**
     * Colour of the status bar icons and text: LIGHT (white, for dark backgrounds) or DARK.
     */
    public enum StatusBarIconAndTextStyle {
        LIGHT,
        DARK
    }

    /**
     * The window attributes are applied once the layout is set, so that subclasses can fit their
     * views to the status bar.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        setWindowAttributes();
    }

    /**
     * Lets the layout extend under a transparent status bar.
     */
    protected void setWindowAttributes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setStatusBarIconAndTextStyle(StatusBarIconAndTextStyle style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (style == StatusBarIconAndTextStyle.DARK) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
