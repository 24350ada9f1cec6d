package com.pelvonor.chat.base;

/**
 * Window placement of a dialog: centred, or along the bottom edge.
 */
public enum DialogStyle {
    STYLE_NORMAL_DIALOG,
    STYLE_BOTTOM_DIALOG
}
