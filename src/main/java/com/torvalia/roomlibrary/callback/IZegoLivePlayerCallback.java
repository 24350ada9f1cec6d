package com.torvalia.roomlibrary.callback;

/**
 * Player events of the Zego path. Nothing is played here, so no event is defined.
 */
public interface IZegoLivePlayerCallback {
}
