/*
 * Bottom dialog that answers an incoming friend PK invitation, showing the invited user on the
 * left and the inviter on the right, with a countdown on the accept button. setInfo must be called
 * after the dialog is created, because it writes into views found in onCreate. It stores the
 * invitation and starts a one-second Timer that updates the label and dismisses the dialog when
 * time runs out. Accept and refuse each send one request aimed at the inviter and dismiss only on
 * a successful response. The timer is cancelled once the dialog is no longer showing or is
 * detached.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PkAnswerDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private SimpleDraweeView mLeftAvatar;
    private SimpleDraweeView mRightAvatar;
    private TextView mLeftName;
    private TextView mRightName;
    private TextView mRefuse;
    private TextView mAccept;

    /**
     * Set by setInfo and null before that, so accept and refuse return early until an invitation
     * is given.
     */
    private PKApplyEntity mPKApplyEntity;
    /**
     * At most one timer is active: setTimeStart cancels the previous one, and it is cleared when
     * the dialog hides or times out, or when it detaches.
     */
    private Timer mTimer;
    /**
     * Seconds left; the timer thread decrements it, and the runnable posted to the accept button
     * reads it.
     */
    private int countDown = 0;

    public PkAnswerDialog(@NonNull Context context) {
        super(context, R.style.dialog_click);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全面屏沉浸适配
        Window window = this.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        super.setContentView(R.layout.dialog_answer_pk);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
        }
        mLeftAvatar = findViewById(R.id.left_avatar);
        mRightAvatar = findViewById(R.id.right_avatar);
        mLeftName = findViewById(R.id.left_name);
        mRightName = findViewById(R.id.right_name);
        mRefuse = findViewById(R.id.dialog_refuse);
        mAccept = findViewById(R.id.dialog_accept);
        mRefuse.setOnClickListener(this);
        mAccept.setOnClickListener(this);
        // Consumes back-key events whose repeat count is 0, so back does not close the dialog; the
        // user has to accept or refuse, or wait for the countdown.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getRepeatCount() == 0) {
                            return true;
                        }
                }
                return false;
            }
        });
    }

    public void setInfo(PKApplyEntity mPKApplyEntity) {
        // A null invitation is ignored and no countdown starts.
        if(mPKApplyEntity == null) {
            return;
        }
        this.mPKApplyEntity = mPKApplyEntity;
        mLeftAvatar.setImageURI(OtherUtils.getFileUrl(mPKApplyEntity.getTo_user().getAvatar()));
        mRightAvatar.setImageURI(OtherUtils.getFileUrl(mPKApplyEntity.getFrom_user().getAvatar()));
        mLeftName.setText(mPKApplyEntity.getTo_user().getNickname());
        mRightName.setText(mPKApplyEntity.getFrom_user().getNickname());
        // The label shows the full timeout before the first tick.
        mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), mPKApplyEntity.getTimeout()));
        setTimeStart(mPKApplyEntity.getTimeout());
    }

    private void setTimeStart(int timeout) {
        this.countDown = timeout;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms. With a timeout of 3, the
        // label goes 3, 2, 1, 0, and the fourth tick brings countDown to -1, which dismisses the
        // dialog about four seconds after the start.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Stops ticking once the dialog is no longer showing, so a hidden dialog does not
                // count down or dismiss itself later.
                if (!isShowing()) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    return;
                }
                countDown--;
                if (countDown < 0) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    // Called on the timer thread; Dialog.dismiss posts the work to the dialog's
                    // own handler when called off its thread.
                    dismiss();
                    return;
                }
                // The TimerTask runs off the main thread, so the text change is posted to the
                // accept button's view.
                mAccept.post(() -> mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), countDown)));
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_accept://接一波
                acceptPk();
                break;
            case R.id.dialog_refuse:
                refusePk();//怂了
                break;
        }
    }

    private void refusePk() {
        if(mPKApplyEntity == null || mContext == null) {
            return;
        }
        // to_uid is the inviter's uid, and origin is fixed to friend for this dialog.
        String url = ApiUtils.pkRefuse("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=" + "friend");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(mContext, response))
                        return;
                    // Dismisses only after a successful response; on an error response the dialog
                    // and its countdown keep running.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored: the dialog stays open until the user taps again or the
            // countdown ends.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A single attempt with a 5000 ms timeout and no retries.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    private void acceptPk() {
        if(mPKApplyEntity == null || mContext == null) {
            return;
        }
        String url = ApiUtils.pkAccept("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=" + "friend");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(mContext, response))
                        return;
                    // When RoomController reports that floating is needed, the live room is opened
                    // before the dialog dismisses.
                    if(RoomController.getInstance().isNeedFloat()) {
                        RoomController.getInstance().startLiveRoom(mContext);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer when the window goes away, so no ticks arrive after detach.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }
}
