package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

/**
 * Wraps a control with three states. A click flips it between on and off and tells the listener;
 * while disabled it ignores clicks.
 */
public class ToggleView implements View.OnClickListener {
    private final View view;
    private final ToggleListener listener;
    private ToggleState state;

    public ToggleView(View view, ToggleState state, ToggleListener listener) {
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
        setState(state);
    }

    private void setState(ToggleState state) {
        this.state = state;
        view.setEnabled(state != ToggleState.DISABLE);
        view.setSelected(state == ToggleState.ON);
    }

    public void enable() {
        setState(ToggleState.OFF);
    }

    @Override
    public void onClick(View v) {
        if (state == ToggleState.DISABLE) return;
        if (state == ToggleState.ON) {
            setState(ToggleState.OFF);
            if (listener != null) listener.toggleOff(view);
        } else {
            setState(ToggleState.ON);
            if (listener != null) listener.toggleOn(view);
        }
    }
}
