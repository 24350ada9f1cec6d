/*
 * Bottom-anchored dialog that hosts a FriendPkFragment above a checkbox reflecting a server-side
 * PK switch. When the view is built, it sends a query with no status, and the reply's "switch"
 * field sets the checkbox. Each tap sends the box's new state through the same endpoint. If that
 * request fails or its reply cannot be read, the box is set back to its state before the tap, so
 * the UI does not claim a change the server did not confirm.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.fragments.FriendPkFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class FriendPkDialog extends AppCompatDialogFragment {
    private CheckBox mAccept;

    public FriendPkDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it belongs in onCreate rather than
        // in onCreateView or onStart.
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_friend_pk, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // commitAllowingStateLoss does not throw if the host state is already saved, but in that
        // case the added fragment may not survive a restore.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, new FriendPkFragment()).commitAllowingStateLoss();
        //接收邀请
        mAccept = view.findViewById(R.id.checkbox_accept);
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click fires, isChecked already holds the toggled value, so "1"
                // means the user has just switched it on.
                initData(mAccept.isChecked() ? "1" : "0");
            }
        });
        // An empty status sends no status parameter, which only reads the current switch so the
        // box starts in the server's state.
        initData("");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set in onStart because the dialog's window exists by then; the
        // dialog fills the width, sits at the bottom and dims the screen behind it to 0.7.
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(0.7f);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.JifenTaskDialog);
            }
        }
    }

    /**
     * An empty status builds a read-only request; "1" or "0" is appended as "&status=1" or
     * "&status=0" to set the switch.
     */
    private void initData(String status) {
        String url = ApiUtils.pkSwitch(TextUtils.isEmpty(status) ? "" : ("&status=" + status));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        // An empty "switch" value leaves the checkbox as it is.
                        if (!TextUtils.isEmpty(response.getString("switch"))) {
                            mAccept.setChecked(TextUtils.equals(response.getString("switch"), "1"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When a tap sent status "1", the box is reset to unchecked, and "0" resets it
                    // to checked. A read-only call with an empty status has nothing to revert.
                    if (!TextUtils.isEmpty(status)) {
                        mAccept.setChecked(!TextUtils.equals(status, "1"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!TextUtils.isEmpty(status)) {
                    mAccept.setChecked(!TextUtils.equals(status, "1"));
                }
            }
        });
        // 5 second timeout and 0 retries, so each toggle is sent once.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
