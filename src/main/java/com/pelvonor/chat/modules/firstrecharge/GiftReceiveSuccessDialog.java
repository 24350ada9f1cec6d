/*
 * Shows a success dialog whose picture comes from the server's first-pay data. The overridden show
 * only starts a fetch. The window appears only inside the response handler, after success_pic has
 * been set on the image view, so an error response, a network error or a parse failure means the
 * dialog never appears.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FirstPayDataModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class GiftReceiveSuccessDialog extends AppCompatDialog {
    private SimpleDraweeView contentView;

    public GiftReceiveSuccessDialog(Context context) {
        super(context);

        setWindowAttributes();

        setContentView(R.layout.dialog_gift_receive_success);
        contentView = findViewById(com.lihang.R.id.content);
        findViewById(R.id.ok).setOnClickListener(view -> dismiss());
    }

    private void setWindowAttributes() {
        Window window = getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The 12 dp side padding on the decor view keeps the full-width dialog that far from each
        // screen edge.
        int padding = OtherUtils.dpToPx(12);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void show() {
        // super.show is not called here; the window is shown later from the response handler.
        getDataFromServer();
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("first_pay_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    try {
                        FirstPayDataModel model = JSONUtil.fromJSON(response, FirstPayDataModel.class);
                        contentView.setImageURI(OtherUtils.getFileUrl(model.first_pay_data.success_pic));
                        // This line is reached only when parsing and setting the image both
                        // succeed. The catch below swallows any failure without showing anything.
                        super.show();
                    } catch (Exception ignore) {
                    }
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
