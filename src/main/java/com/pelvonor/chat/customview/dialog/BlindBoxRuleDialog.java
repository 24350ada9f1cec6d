/*
 * Shows a centred, dismissible dialog whose body is a single image fetched when the dialog is
 * created. onCreate sets the layout and the window, then sends a Volley request for the rule
 * field. When the server answers with status "ok" and a non-empty value, the value is turned into
 * a file URL and Glide loads it into the rule image view. A failed image load dismisses the
 * dialog, and so does the close icon.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class BlindBoxRuleDialog extends Dialog implements View.OnClickListener{

    public BlindBoxRuleDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blind_box_rule_dialog_layout);
        setWindowAttributes();
        setCancelable(true);
        // The request is asynchronous, so the image view is looked up only in the callback, after
        // setContentView above has already run. An empty or missing rule leaves the dialog open
        // with no image.
        getRule();
        initView();
    }

    private void initView(){
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void getRule(){
        String url = ApiUtils.getApiUserInfo("magic_box_rule");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // A response whose status is absent or not "ok" is ignored, and the error listener
                // below does nothing, so in those cases the dialog just stays as it is.
                if (response.has("status") && response.getString("status").equals("ok")) {
                    try {
                        String rule = response.optString("magic_box_rule");
                        if(!TextUtils.isEmpty(rule)){
                            GlideApp.with(getContext())
                                    .load(OtherUtils.getFileUrl(rule))
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource,@Nullable  Transition<? super Drawable> transition) {
                                            ImageView imageView = findViewById(R.id.iv_rule);
                                            imageView.setImageDrawable(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            // Dismissing here closes the dialog rather than
                                            // leaving it blank when the image cannot be loaded.
                                            super.onLoadFailed(errorDrawable);
                                            dismiss();
                                        }
                                    });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }, error -> {});
        // The first timeout is 5000 ms, with up to 3 retries. Volley adds timeout × multiplier on
        // each retry, so with the default multiplier of 1 the attempts wait 5, 10, 20 and 40
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setWindowAttributes() {
        Window dialogWindow = this.getWindow();
        // Dims the screen behind to 40 percent and uses a transparent background so only the
        // layout's own shapes show. Full width and wrap-content height are then applied through
        // the layout params before the window is centred.
        dialogWindow.setDimAmount(0.4f);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close){
            dismiss();
        }
    }
}
