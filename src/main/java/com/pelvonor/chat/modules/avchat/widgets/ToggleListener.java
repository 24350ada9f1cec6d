/*
 * Callbacks for a three-state toggle control, each handed the control's view.
 */
package com.pelvonor.chat.modules.avchat.widgets;

import android.view.View;

public interface ToggleListener {
    void toggleOn(View view);

    void toggleOff(View view);

    void toggleDisable(View view);
}
