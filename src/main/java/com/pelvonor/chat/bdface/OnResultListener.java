/*
 * Callback pair: onResult carries a result, and onError a FaceException.
 */
package com.pelvonor.chat.bdface;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(FaceException error);
}
