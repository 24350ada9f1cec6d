package com.pelvonor.common.animation;

/**
 * Kinds of the menu zoom animations: showing or hiding, along a vertical or horizontal menu.
 */
public class ZoomAnimation {

    public enum Direction {
        SHOW,
        HIDE
    }

    public enum ShapeOritention {
        VERTICAL,
        HORIZONTAL
    }
}
