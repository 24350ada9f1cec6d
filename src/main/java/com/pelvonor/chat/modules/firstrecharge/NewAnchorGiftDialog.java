/*
 * Shows a dialog for two anchor broadcast reward tasks: a first-broadcast gift on the left button
 * and a 30-minute gift on the right. Each button's label, colours and click action follow its own
 * GiftState. show(BaseActivity) stores the activity, starts a server fetch and opens the dialog at
 * once. The fetch reply stores each task's id and maps its status to a state, and the repaint
 * reads colours through the stored activity. Claiming an award sends the task id, then fetches
 * again to repaint both buttons. A claim of the first-broadcast task also notifies the listener
 * and closes the dialog.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.NewAnchorGiftListModel;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class NewAnchorGiftDialog extends AppCompatDialog {
    private Context context;
    private TextView btn_left;
    private TextView btn_right;
    /**
     * These defaults hold until a reply arrives. The left button starts on go-do, and the right
     * starts on not done, which has no click action.
     */
    private GiftState beginShowGiftState = GiftState.GO_DONE;
    private GiftState durationGiftState = GiftState.UN_DONE;
    /**
     * Both ids stay empty until a fetch fills them. receiveAward compares a claimed id against
     * beginShowGiftTaskId to tell which task was claimed.
     */
    private String beginShowGiftTaskId = "";
    private String durationGiftTaskId = "";
    private OnBeginShowTaskReceiveSuccessListener listener;
    private BaseActivity activity;

    public NewAnchorGiftDialog(@NonNull Context context) {
        super(context, 0);
        this.context = context;
        setWindowAttributes();
        setContentView(R.layout.dialog_new_anchor_gift);
        initView();
    }

    private void initView() {
        // The font is loaded from the app's assets and used only by the two amount labels.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DINCondensedBold.woff.ttf");
        ((TextView) findViewById(R.id.left_money)).setTypeface(typeface);
        ((TextView) findViewById(R.id.right_money)).setTypeface(typeface);

        btn_left = findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GO_DONE closes the dialog and starts a live room only when the push permission
                // check passes on the stored activity. RECEIVE_AWARDS claims using the id from the
                // last fetch. RECEIVED has no case, so a click does nothing.
                switch (beginShowGiftState) {
                    case GO_DONE: //去完成
                        dismiss();
                        if(RoomController.checkPushPermissions(activity)){
                            RoomController.getInstance().startLiveRoom(activity);
                            BuriedPointHelper.doBuriedPoint("211");
                        }
                        break;
                    case RECEIVE_AWARDS:
                        receiveAward(beginShowGiftTaskId);
                        break;
                }
            }
        });

        btn_right = findViewById(R.id.btn_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UN_DONE and GO_DONE have no case here, so the right button acts only once its
                // reward can be claimed or has been claimed.
                switch (durationGiftState) {
                    case RECEIVE_AWARDS:
                        receiveAward(durationGiftTaskId);
                        break;
                    case RECEIVED:
                        context.startActivity(new Intent(context, ExchargeActivity.class));
                        break;
                }
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(view -> dismiss());
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景透明

        // The 20dp side padding on the decor view keeps a margin around the MATCH_PARENT width.
        int padding = OtherUtils.dpToPx(20);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        //设置大小 位置等属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度充满
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度根据布局文件确定
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    public void show(BaseActivity activity) {
        // The activity must be set before any reply arrives, because the repaint methods and the
        // go-do click use it.
        this.activity = activity;
        getDataFromServer();
        super.show();
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        // The loading popup is hidden in both the success and the error callbacks.
        PopLoading.getInstance().setText(context.getString(R.string.pop_loading)).show(context);
        String url = ApiUtils.getApiUserInfo("first_show_spree_task");
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(context, response)) {
                String data = response.optString("first_show_spree_task");
                if (!TextUtils.isEmpty(data)) {
                    // Entries with other codes are ignored, and if a code repeats, the last entry
                    // wins. A task missing from the list keeps its old id, state and button look.
                    List<NewAnchorGiftListModel> list = JSON.parseArray(data, NewAnchorGiftListModel.class);
                    if (list != null) {
                        for (NewAnchorGiftListModel data1 : list) {
                            if (TextUtils.equals("live_spree:first_time", data1.getCode())) {
                                beginShowGiftTaskId = data1.getTask_id();
                                changeBeginShowGiftState(data1.getStatus());
                            } else if (TextUtils.equals("live_spree:30min", data1.getCode())) {
                                durationGiftTaskId = data1.getTask_id();
                                changeDurationGiftState(data1.getStatus());
                            }
                        }
                    }
                }
            }
            PopLoading.getInstance().hide(context);
        }, error -> {
            MySingleton.showVolleyError(context, error);
            PopLoading.getInstance().hide(context);
        });
        //设置超时和重连
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        //将请求添加到队列中
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 第一次开播礼
     */
    private void changeBeginShowGiftState(String status) {
        //0-未完成  1-未领取  2-已领取
        switch (status) {
            // An unknown status leaves the state as it was, and the button is still repainted from
            // that state.
            case "0":
                beginShowGiftState = GiftState.GO_DONE; //去完成
                break;
            case "1":
                beginShowGiftState = GiftState.RECEIVE_AWARDS; //领取
                break;
            case "2":
                beginShowGiftState = GiftState.RECEIVED; //已领取
                break;
        }

        // The same switch sets the label text, text colour and background together for each state.
        switch (beginShowGiftState) {
            case GO_DONE: //去完成
                btn_left.setText("去完成");
                btn_left.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color1));
                btn_left.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg1);
                break;
            case RECEIVE_AWARDS:
                btn_left.setText("领取");
                btn_left.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color2));
                btn_left.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg2);
                break;
            case RECEIVED:
                btn_left.setText("已领取");
                btn_left.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color3));
                btn_left.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg3);
                break;
        }
    }

    /**
     * 30分钟开播礼
     */
    private void changeDurationGiftState(String status) {
        //0-未完成  1-未领取  2-已领取
        switch (status) {
            // Status "0" maps to UN_DONE here, whereas the left task maps it to GO_DONE. So the
            // 30-minute button has no action until the server reports it claimable.
            case "0":
                durationGiftState = GiftState.UN_DONE; //未完成
                break;
            case "1":
                durationGiftState = GiftState.RECEIVE_AWARDS; //领取
                break;
            case "2":
                durationGiftState = GiftState.RECEIVED; //已领取
                break;
        }

        switch (durationGiftState) {
            case RECEIVE_AWARDS:
                btn_right.setText("领取");
                btn_right.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color2));
                btn_right.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg2);
                break;
            case RECEIVED:
                // The received state is labelled as withdraw, which matches the click that opens
                // ExchargeActivity.
                btn_right.setText("去提现");
                btn_right.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color2));
                btn_right.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg2);
                break;
            case UN_DONE:
                btn_right.setText("未完成");
                btn_right.setTextColor(activity.getResources().getColor(R.color.new_anchor_btn_text_color3));
                btn_right.setBackgroundResource(R.drawable.shape_new_anchor_btn_bg3);
                break;
        }
    }

    private void receiveAward(String task_id) {
        // The task id is appended as a query parameter to the task-log URL.
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(context, response)) {
                    // The fetch runs again so that both buttons show the new server state. It
                    // shows the loading popup over the still-open dialog.
                    getDataFromServer();
                    ToastUtils.getInstance().showToast("领取成功");
                    //领取的是第一次开播礼
                    if (task_id.equals(beginShowGiftTaskId)) {
                        if (listener != null) {
                            listener.onSuccess();
                            dismiss();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error ->
                ToastUtils.getInstance().showToast(context, context.getString(R.string.task_accept_award_faild), Toast.LENGTH_SHORT).show());
        // With 0 retries, each claim is sent once with a 5 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * The listener is called after the first-broadcast reward is claimed successfully.
     */
    public void setOnBeginShowTaskReceiveSuccessListener(OnBeginShowTaskReceiveSuccessListener listener) {
        this.listener = listener;
    }

    /**
     * Only the left task uses GO_DONE and only the right task uses UN_DONE. RECEIVE_AWARDS and
     * RECEIVED are shared by both.
     */
    enum GiftState {
        GO_DONE, //去完成
        UN_DONE, //未完成
        RECEIVE_AWARDS, //领取
        RECEIVED, //已领取
    }

    public interface OnBeginShowTaskReceiveSuccessListener {
        void onSuccess();
    }
}
