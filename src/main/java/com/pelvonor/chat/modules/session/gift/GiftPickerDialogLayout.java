/*
 * Root view of the gift dialog that hands each visibility change to at most one listener, after
 * FrameLayout's own handling has run. Calling setVisibilityChanged again replaces the listener,
 * and passing null stops the forwarding.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Root of the room gift dialog; reports when it is shown or hidden.
 */
public class GiftPickerDialogLayout extends FrameLayout {

    public interface VisibilityChanged {
        void onVisibilityChanged(View changedView, int visibility);
    }

    private VisibilityChanged visibilityChanged;

    public GiftPickerDialogLayout(Context context) {
        super(context);
    }

    public GiftPickerDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChanged(VisibilityChanged visibilityChanged) {
        this.visibilityChanged = visibilityChanged;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // The framework also calls this when an ancestor's visibility changes. In that case
        // changedView is the ancestor, not this layout, and the listener gets it as is.
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityChanged != null) {
            visibilityChanged.onVisibilityChanged(changedView, visibility);
        }
    }
}
