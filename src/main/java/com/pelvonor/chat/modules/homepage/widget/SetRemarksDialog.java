/*
 * Edit dialog for setting the remark name the current user gives to another user, identified by
 * uid. The constructor limits the inherited edit box to 7 characters, sets its hint, and wires the
 * confirm and cancel actions. setEditText records the starting value so that confirm can tell
 * whether anything changed. An unchanged value only closes the dialog. Otherwise a user-set
 * request with key remark_name is sent, and on success the dialog shows a toast, passes the new
 * name to the listener, and dismisses.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.dialog.CustomEditDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class SetRemarksDialog extends CustomEditDialog {
    private RemarksSuccessListener remarksSuccessListener;
    private String remarkName = "";

    public SetRemarksDialog(final Context context, final String uid, int themeResId) {
        super(context, themeResId);
        setEditTextMaxLength(7);
        setEditHint(context.getResources().getString(R.string.remarks_modify_hint));
        // Confirm handler. The typed text and the starting name are both trimmed before comparing.
        setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                String remarks = et_content.getText().toString().trim();
                // Example: starting "Amy" and typed " Amy " both trim to "Amy", so the dialog just
                // closes. Clearing a previously set name sends an empty value.
                if (remarks.equals(SetRemarksDialog.this.remarkName.trim())) {
                    dismiss();
                } else {
                    SetRemarksDialog.this.setRemarks(mContext, uid, remarks);
                }
            }
        });
        // The cancel view is optional in the layout, so the dialog works without it.
        View view = findViewById(R.id.tv_cancel);
        if (view != null) {
            view.setOnClickListener(view1 -> SetRemarksDialog.this.dismiss());
        }
    }

    public void setOnRemarksSuccessListener(RemarksSuccessListener listener) {
        this.remarksSuccessListener = listener;
    }

    public interface RemarksSuccessListener {
        void remarksResult(String remarks);
    }

    @Override
    public void setEditText(String text) {
        super.setEditText(text);
        // Null is stored as an empty string so that the trimmed comparison on confirm cannot hit
        // null.
        this.remarkName = text == null ? "" : text;
    }

    private void setRemarks(final Context context, String uid, String remarks) {
        // Uri.encode percent-encodes the remark so that spaces, Chinese text or "&" cannot break
        // the query. For example, "A&B" becomes "A%26B".
        String url = ApiUtils.getApiUserSet("&uid=" + uid + "&key=remark_name&value=" + Uri.encode(remarks));
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(context, response)) {
                                return;
                            }
                            ToastUtils.getInstance().showToast(context, "设置成功", Toast.LENGTH_LONG).show();
                            if (remarksSuccessListener != null) {
                                remarksSuccessListener.remarksResult(remarks);
                            }
                            // The dialog closes only after a successful reply. After an error
                            // toast, it stays open for another try.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.getInstance().showToast(context, "设置失败", Toast.LENGTH_LONG).show();
                    }
                });
        // Uses a 5-second timeout with up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
