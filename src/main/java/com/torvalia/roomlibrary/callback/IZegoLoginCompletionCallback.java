/*
 * Declares a callback reporting the login error code and the room's streams.
 */
package com.torvalia.roomlibrary.callback;

import com.torvalia.roomlibrary.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
