/*
 * The three states a toggle control can be in: off, on and disabled.
 */
package com.pelvonor.chat.modules.avchat.widgets;

public enum ToggleState {
    OFF, ON, DISABLE
}
