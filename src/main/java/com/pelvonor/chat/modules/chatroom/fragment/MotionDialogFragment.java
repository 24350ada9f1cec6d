/*
 * Shows a bottom-anchored, full-width dialog holding a MotionPickerView and fills it with the
 * motion list fetched from the server. The whole dialog, content included, is built in
 * onCreateDialog, which also triggers initData. After one successful load, the list is cached in
 * the fragment and redrawn straight into each rebuilt picker without another request. show ignores
 * calls while the fragment is already added.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.modules.session.motion.MotionPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件描述：动作框
 */
public class MotionDialogFragment extends DialogFragment {
    public long motionTime;
    public long length;
    private MotionPickerView motionPickerView;
    /**
     * Set only after a response parses, so a failed or unparsable load is retried the next time
     * the dialog is created.
     */
    private boolean isDataInitialized = false;
    private List<MotionList.MotionItem> motionItemList = new ArrayList<>();

    public MotionDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The content is set on the Dialog itself rather than through onCreateView, so views are
        // looked up with dialog.findViewById.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.room_dialog_fragment_motion);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // The transparent background lets the layout's own shape show, and windowAnimations
            // applies the beautyDialogAnim enter and exit style.
            window.setBackgroundDrawableResource(R.color.transparent);
            window.getAttributes().windowAnimations = R.style.beautyDialogAnim;
        }
        motionPickerView = dialog.findViewById(R.id.motion_picker_view);
        motionPickerView.measure(0, 0);
        motionPickerView.setMotionDialogFragment(this);
        motionPickerView.show();
        initData();
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skipping show while already added prevents the FragmentManager from rejecting a second
        // add of the same fragment.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    private void initData() {
        if (isDataInitialized) {
            // The picker is rebuilt with each dialog, so the cached list has to be pushed into the
            // new view.
            if (motionItemList != null && motionItemList.size() > 0 && motionPickerView.getMotionView() != null) {
                motionPickerView.getMotionView().showMotionGridView(motionItemList);
            }
            return;
        }
        String url = ApiUtils.getApiUserInfo(MotionList.REQUEST_CODE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MotionList motionList = JSON.parseObject(response.toString(), MotionList.class);
                    motionItemList = motionList.getMotion_list();
                    isDataInitialized = true;
                    // The grid is filled only when the list is non-empty and the picker's motion
                    // view exists.
                    if (motionItemList != null && motionItemList.size() > 0 && motionPickerView.getMotionView() != null) {
                        motionPickerView.getMotionView().showMotionGridView(motionItemList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are reported with the application context rather than the fragment's
                // context.
                MySingleton.showVolleyError(MyApplication.applicationContext, error);
            }
        });
        // Up to four attempts, with timeouts of 5000, 10000, 20000 and 40000 ms under Volley's
        // backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public List<MotionList.MotionItem> getMotionItemList() {
        return motionItemList;
    }
}
