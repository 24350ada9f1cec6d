/*
 * Shows a web page full screen inside a dialog fragment. newInstance puts the URL in the
 * arguments; onCreateView builds a WebView with a centered spinner on top and loads that URL;
 * onStart makes the window transparent and full size. The page calls back through an
 * LKJSGameObject bound to this fragment, and hideProgress and close post their work to a view to
 * reach the main thread. The WebView is destroyed with the view, and after that close dismisses
 * directly.
 */
package com.pelvonor.chat.chrome;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelvonor.chat.customview.FixedWebView;
import com.pelvonor.chat.customview.webview.LKJSGameObject;
import com.pelvonor.chat.customview.webview.MyWebView;

/**
 * Web game (lucky wheel, constellation hunt...) in a transparent full-screen dialog over the room.
 * The page talks to the app through LKJSGameObject; it calls hideProgress() once it has loaded and
 * close() to leave.
 */
public class AppChromeGameDialog extends DialogFragment {

    private static final String KEY_URL = "url";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Going through this factory keeps the URL in the arguments, which survive fragment
     * recreation. A plain constructor leaves no URL, and the WebView then loads nothing.
     */
    public static AppChromeGameDialog newInstance(String url) {
        AppChromeGameDialog dialog = new AppChromeGameDialog();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        mWebView = new FixedWebView(requireContext());
        // Binds the game object to this fragment, so calls from the page land on hideProgress and
        // close.
        MyWebView.setupWebView(mWebView, new LKJSGameObject(requireActivity(), this), null);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(requireContext());
        // The spinner is added after the WebView, so it draws above the page until hideProgress
        // hides it.
        root.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // With no arguments or no URL the dialog opens on an empty WebView, and the spinner keeps
        // showing.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) mWebView.loadUrl(url);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // The dialog window exists by onStart. A transparent background and a match-parent
            // layout replace the default dialog frame and width, so the clear parts of the page
            // show the screen below.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Called by the page (JS thread) once it has loaded.
     */
    public void hideProgress() {
        if (mProgressBar != null) mProgressBar.post(() -> mProgressBar.setVisibility(View.GONE));
    }

    /**
     * Called by the page (JS thread) to leave the game.
     */
    public void close() {
        if (mWebView != null) {
            // Posting runs the dismiss on the main thread. Allowing state loss keeps it from
            // throwing when the page closes after the activity has saved its state.
            mWebView.post(this::dismissAllowingStateLoss);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Nulling the WebView after destroying it makes a later close() dismiss directly
            // instead of posting to a destroyed view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
