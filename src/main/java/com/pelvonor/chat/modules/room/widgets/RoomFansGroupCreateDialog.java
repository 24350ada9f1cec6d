/*
 * Builds a bottom dialog in which the user names and submits a new fan club. When the dialog is
 * created, getCreateGroupInfo fetches the create intro and the current club state, then sets the
 * button and input for one of three cases: under review, rejected, or free to create. A text
 * watcher enables the button only while the input is non-empty. Pressing the button calls
 * createFansGroup, which sends the URI-encoded name and either dismisses the dialog or toasts the
 * server's error message. The dialog also dismisses itself whenever the fragment pauses.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.CreateFansGroupData;
import com.pelvonor.chat.model.CreateFansGroupIntroData;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class RoomFansGroupCreateDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private TextView mBtn;  //底部按钮
    /**
     * Title text, changed only when the club state is the rejected case.
     */
    private TextView mTitle; //标题
    private TextView mIntro; //说明
    private EditText editText; //输入栏


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same bottom-anchored, full-width, wrap-height window setup as the anchor dialog, using
        // the edit-name layout.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_name_fans_group);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        mBtn = dialog.findViewById(R.id.text_sure);
        mIntro = dialog.findViewById(R.id.text_intro);
        mTitle = dialog.findViewById(R.id.text_name);
        editText = dialog.findViewById(R.id.dialog_edittext);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the text changes, so the button keeps its layout state until the
                // user types or the response calls setText. For example, clearing the field
                // disables the button, and typing one character enables it again.
                if (s.toString().length() == 0) {
                    mBtn.setEnabled(false);
                } else {
                    mBtn.setEnabled(true);
                }
            }
        });

        mBtn.setOnClickListener(this);
        // Sent after the views are found, because the response writes into mIntro, mBtn, mTitle
        // and editText.
        getCreateGroupInfo();
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as the app going to the background, closes the dialog, and a fresh fetch
        // happens only when it is opened again.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_sure:
                createFansGroup();
                break;
        }
    }

    /**
     * @描述 获取创建守护团的数据
     */
    private void getCreateGroupInfo() {
        // Asks only for the create intro and the club data fields.
        String url = ApiUtils.getApiUserInfo("club_create_intro|club_data");

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                CreateFansGroupIntroData createFansGroupIntroData = JSON.parseObject(response.toString(), CreateFansGroupIntroData.class);
                                mIntro.setText(createFansGroupIntroData.getClub_create_intro().getIntro());
                                // The state is compared as a string, and "0" means the name is
                                // under review.
                                if (createFansGroupIntroData.getClub_data().getState().equals("0")) { //0 ，正在审核
                                    // setText fires the watcher, which enables the button for a
                                    // non-empty name. The disable on the next line must come after
                                    // it.
                                    editText.setText(createFansGroupIntroData.getClub_data().getName());
                                    mBtn.setEnabled(false);
                                    mBtn.setText("审核中");
                                    mBtn.setBackgroundResource(R.drawable.shape_corners_100_black15);
                                    editText.setEnabled(false);
                                } else {
                                    // "-1" means the name was rejected. Input and button are
                                    // reopened so the user can resubmit under a "review failed"
                                    // title.
                                    if (createFansGroupIntroData.getClub_data().getState().equals("-1")) { //-1 ，拒绝通过
                                        editText.setEnabled(true);
                                        mBtn.setEnabled(true);
                                        mBtn.setText("重新提交");
                                        mTitle.setText("审核失败");
                                        mBtn.setBackgroundResource(R.drawable.gradient_corner_100_fd5c4d_fb2d7a);
                                    } else { //其他情况，把输入栏解开，按钮改为点击
                                        // Any state other than "0" or "-1" leaves the form open
                                        // for a first creation.
                                        editText.setEnabled(true);
                                        mBtn.setEnabled(true);
                                        mBtn.setText("确定创建");
                                        mBtn.setBackgroundResource(R.drawable.gradient_corner_100_fd5c4d_fb2d7a);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure or a missing field stops the setup partway, so the
                            // remaining views keep their layout state.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * @描述 创建守护团
     */
    private void createFansGroup() {
        // Uri.encode keeps characters such as & and spaces from breaking the query. For example,
        // "a&b" is sent as "a%26b".
        String url = ApiUtils.createFansGroup("&name=" + Uri.encode(editText.getText().toString()));

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                CreateFansGroupData createFansGroupData = JSON.parseObject(response.toString(), CreateFansGroupData.class);
                                // Any status other than "err" counts as success and closes the
                                // dialog.
                                if (!createFansGroupData.getStatus().equals("err")) {
                                    dismiss();
                                } else {
                                    // On "err" the dialog stays open and the server's err_msg is
                                    // shown in a long toast.
                                    Toast.makeText(getActivity(), createFansGroupData.getErr_msg(), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Volley policy with a 5000 ms initial timeout and up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
