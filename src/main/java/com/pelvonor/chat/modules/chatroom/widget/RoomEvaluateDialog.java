/*
 * A bottom dialog that rates a user with one of three choices, sent as star values 1, 3 and 5.
 * show stores the activity and user id, highlights the current rating and fetches the rule text
 * shown in a second pane. A tap calls evaluate, which sends a grade request. On success it updates
 * the highlight, reports the star to the optional callback and dismisses. The star and
 * isEvaluating fields keep a repeat tap, or a tap during a pending request, from sending anything.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

public class RoomEvaluateDialog extends AppCompatDialog {

    private View mainLayout;
    private View ruleLayout;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView idView;
    private ImageView evaluate_1;
    private ImageView evaluate_2;
    private ImageView evaluate_3;
    private TextView tv_evaluate_1;
    private TextView tv_evaluate_2;
    private TextView tv_evaluate_3;
    private TextView tv_rule_content;
    private Activity activity;
    private String uid;
    /**
     * The rating currently highlighted; evaluate ignores a tap that matches it.
     */
    private int star;
    /**
     * Set while a grade request is in flight; cleared in the success path's finally block and in
     * the error callback.
     */
    private boolean isEvaluating = false;
    private OnEvaluateCallBack onEvaluateCallBack;

    public RoomEvaluateDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_room_evaluate);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // No dimming and a transparent window background, so only the layout's own content is
        // drawn over the screen.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);//设置窗口弹出动画
    }

    private void initView() {
        mainLayout = findViewById(R.id.mainLayout);
        ruleLayout = findViewById(R.id.ruleLayout);
        tv_rule_content = findViewById(R.id.tv_rule_content);
        // The rule pane and the main pane share one dialog, and these listeners toggle between
        // them.
        findViewById(R.id.tv_rule).setOnClickListener(v -> {
            mainLayout.setVisibility(View.GONE);
            ruleLayout.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.iv_rule_back).setOnClickListener(v -> {
            mainLayout.setVisibility(View.VISIBLE);
            ruleLayout.setVisibility(View.GONE);
        });
        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        idView = findViewById(R.id.id);
        evaluate_1 = findViewById(R.id.evaluate_1);
        evaluate_2 = findViewById(R.id.evaluate_2);
        evaluate_3 = findViewById(R.id.evaluate_3);
        tv_evaluate_1 = findViewById(R.id.tv_evaluate_1);
        tv_evaluate_2 = findViewById(R.id.tv_evaluate_2);
        tv_evaluate_3 = findViewById(R.id.tv_evaluate_3);
        // The three choices map to stars 1, 3 and 5, matching the cases in check.
        evaluate_1.setOnClickListener(v -> {
            evaluate(1);
        });
        evaluate_2.setOnClickListener(v -> {
            evaluate(3);
        });
        evaluate_3.setOnClickListener(v -> {
            evaluate(5);
        });
    }

    public void show(Activity activity, String uid, String avatar, String nickname, int result) {
        // activity must be assigned before check, because check reads colors through it; a first
        // show with check called earlier would hit a null activity.
        super.show();
        this.activity = activity;
        this.uid = uid;
        avatarView.setImageURI(OtherUtils.getFileUrl(avatar));
        nicknameView.setText(nickname);
        idView.setText("聊客ID:" + uid);
        check(result);
        // The rule text is requested again on every show.
        getRuleText();
    }

    /**
     * Resets all three choices to the unselected state, then highlights the match. Any other
     * value, such as 0, leaves nothing highlighted.
     */
    private void check(int result) {
        star = result;
        evaluate_1.setImageResource(R.drawable.hate_pj_w);
        evaluate_2.setImageResource(R.drawable.soso_pj_w);
        evaluate_3.setImageResource(R.drawable.like_pj_w);
        tv_evaluate_1.setTextColor(activity.getResources().getColor(R.color.whiteA));
        tv_evaluate_2.setTextColor(activity.getResources().getColor(R.color.whiteA));
        tv_evaluate_3.setTextColor(activity.getResources().getColor(R.color.whiteA));
        switch (result) {
            case 1:
                evaluate_1.setImageResource(R.drawable.hate_pj);
                tv_evaluate_1.setTextColor(Color.parseColor("#F57F17"));
                break;
            case 3:
                evaluate_2.setImageResource(R.drawable.soso_pj);
                tv_evaluate_2.setTextColor(Color.parseColor("#F57F17"));
                break;
            case 5:
                evaluate_3.setImageResource(R.drawable.like_pj);
                tv_evaluate_3.setTextColor(Color.parseColor("#F57F17"));
                break;
        }
    }

    private void getRuleText() {
        String url = ApiUtils.getApiUserInfo("live_rule_text");
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        // The text is applied only when showErrorCode reports no error for the
                        // response.
                        if (!MySingleton.showErrorCode(activity, response)) {
                            String text = response.optString("live_rule_text");
                            if (tv_rule_content != null) {
                                tv_rule_content.setText(text);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(activity, error);
                });
        // Each request has a 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    private void evaluate(int star) {
        // Example: with star 3 showing, tapping the middle choice sends no request.
        if (this.star == star) {
            return;
        }
        if (isEvaluating) {
            return;
        }
        isEvaluating = true;
        PopLoading.getInstance().setText("正在评价").show(activity);
        // The user id and star are appended as query parameters to the grade endpoint.
        String url = ApiUtils.getApiRoomGrade("&to_uid=" + uid + "&star=" + star);
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        PopLoading.getInstance().hide(activity);
                        if (!MySingleton.showErrorCode(activity, response)) {
                            ToastUtils.getInstance().showToast("评价完成");
                            // Uses the lambda's captured star parameter, which also updates the
                            // field through check.
                            check(star);
                            if (onEvaluateCallBack != null) {
                                onEvaluateCallBack.onEvaluateResult(star);
                            }
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared even if the success handling throws, so the dialog accepts taps
                        // again.
                        isEvaluating = false;
                    }
                },
                error -> {
                    isEvaluating = false;
                    PopLoading.getInstance().hide(activity);
                    MySingleton.showVolleyError(activity, error);
                });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    public void setOnEvaluateCallBack(OnEvaluateCallBack onEvaluateCallBack) {
        this.onEvaluateCallBack = onEvaluateCallBack;
    }

    public interface OnEvaluateCallBack {
        void onEvaluateResult(int star);
    }

}
