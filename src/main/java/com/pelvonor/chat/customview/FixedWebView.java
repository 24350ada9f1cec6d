/*
 * A WebView whose XML-style constructors build it on a context derived from a new default
 * Configuration, which replaces the caller's configuration. The single-argument constructor passes
 * the context through unchanged.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FixedWebView extends WebView {
    public FixedWebView(@NonNull Context context) {
        super(context);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public FixedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }


    // 用默认配置创建新的上下文
    public static Context getFixedContext(Context context) {
        // The returned context is created with an empty Configuration, so the caller's
        // configuration is not applied to the WebView's resources.
        return context.createConfigurationContext(new Configuration());
    }

}
