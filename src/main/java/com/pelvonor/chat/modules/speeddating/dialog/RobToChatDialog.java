/*
 * Presents an incoming video match. Once setData is called, it shows the cover image and optional
 * HTML text and starts a scale animation on the accept button. When open_magisk is 0, it also
 * plays a preview stream into a FrameLayout through its own SpeedDatingPullHelper. Accepting sends
 * a request with the match's uid and reports success or failure to the RobToChatDialogListener,
 * while cancelling dismisses and reports. Each dismissal stops the stored match's preview, clears
 * the animation and the stored match, and tells the listener.
 */
package com.pelvonor.chat.modules.speeddating.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.listener.RobToChatDialogListener;
import com.pelvonor.chat.modules.speeddating.model.VideoMatchBean;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class RobToChatDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private RobToChatDialogListener mListener;
    private VideoMatchBean mVideoMatch;
    private TextView mTvCancel;
    private TextView mTvTakeIn;
    private TextView mTvDesc;
    public SimpleDraweeView mAvatar;
    private SpeedDatingPullHelper mPlayHelper;
    public FrameLayout mVideo;

    public void setRobToChatDialogListener(RobToChatDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_rob_to_chat_dialog);
        setCanceledOnTouchOutside(false);
        // Runs after the content view is set and overrides the theme's window size.
        adaptiveWindow();
        initView();
        setOnDismissListener(this);

    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvTakeIn = findViewById(R.id.tv_take_in);
        mTvDesc = findViewById(R.id.tv_desc);
        mVideo = findViewById(R.id.speed_dating_vedio);
        mPlayHelper = new SpeedDatingPullHelper();
        // Playback type 0 hides the cover so the video shows, -1 leaves it as it is, and any other
        // type brings the cover back. The lambda reads mAvatar when it is called, after the lookup
        // below has filled it.
        mPlayHelper.setOnPlayCallback(type -> {
            if (type == 0) {
                mAvatar.setVisibility(View.GONE);
            } else if (type != -1) {
                mAvatar.setVisibility(View.VISIBLE);
            }
        });
        mAvatar = findViewById(R.id.avatar);
        mTvCancel.setOnClickListener(this);
        mTvTakeIn.setOnClickListener(this);
    }


    /**
     * Builds the dialog with the CommonDialogStyle theme; its views exist only after show() runs
     * onCreate.
     */
    public static RobToChatDialog getInstance(Context context) {
        return new RobToChatDialog(context, R.style.CommonDialogStyle);
    }


    /**
     * 设置数据
     */

    public void setData(VideoMatchBean videoMatch) {
        // Requires onCreate to have run, since mAvatar and mTvDesc are found there. A null match
        // is ignored and the previous one is kept.
        if (videoMatch == null) {
            return;
        }
        mVideoMatch = videoMatch;
        // The preview stream plays only when open_magisk is 0; otherwise only the cover shows.
        if (videoMatch.getOpen_magisk() == 0) {
            playVideo(videoMatch.getId(), videoMatch.getDating_play_url());
        }

        mAvatar.setImageURI(OtherUtils.getFileUrl(videoMatch.getCover()));
        if (TextUtils.isEmpty(videoMatch.getVideo_match_text())) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            // The match text may carry HTML markup, rendered through Html.fromHtml.
            mTvDesc.setText(Html.fromHtml(videoMatch.getVideo_match_text()));
        }

        // Clearing first restarts the scale animation from its beginning if setData is called
        // again.
        mTvTakeIn.clearAnimation();
        mTvTakeIn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale));

    }

    /**
     * 获取数据
     */

    public VideoMatchBean getData() {
        // Returns null once the dialog has been dismissed, since onDismiss clears the match.
        return mVideoMatch;
    }

    private void playVideo(String id, String playUrl) {
        mPlayHelper.startPlay(getContext(), mVideo, id, playUrl);
    }


    /**
     * Does nothing if the helper was never created.
     */
    private void stopPlay(String id) {
        if (mPlayHelper != null) {
            mPlayHelper.stopPlay(id);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                cancelMatch();
                break;
            case R.id.tv_take_in:
                acceptMatch();
                break;
        }
    }


    public void cancelMatch() {
        dismiss();
        if (mListener != null) {
            mListener.onCancelClick();
        }
    }

    private void acceptMatch() {
        // Without a match from setData, or after a dismissal cleared it, there is nothing to
        // accept.
        if (mVideoMatch == null) {
            return;
        }
        PopLoading.getInstance().setText("处理中...").show(getContext());
        // The match id goes into the query as uid, and ApiUtils builds the full URL around it.
        String apiString = "&uid=" + mVideoMatch.getId();
        String url = ApiUtils.getApiConnectVideoMatch(apiString);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(getContext());
                // showErrorCode returning false is the success path: the listener hears
                // onAcceptSucceed before the dialog is dismissed. An error code, or an exception
                // while handling the response, ends in acceptFaile.
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    if (mListener != null) {
                        mListener.onAcceptSucceed();
                    }
                    dismiss();
                } else {
                    dismiss();
                    acceptFaile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                acceptFaile();
                dismiss();
            }
        }, error -> {
            // A network error only reports the error and hides the loading popup; the dialog stays
            // open and no listener method is called.
            MySingleton.showVolleyError(getContext(), error);
            PopLoading.getInstance().hide(getContext());
        });

        // 5000 ms timeout, no retries and a backoff multiplier of 1.0, giving one attempt of up to
        // five seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void acceptFaile() {
        dismiss();
        if (mListener != null) {
            mListener.onAcceptFailed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The match is still set at this point, so its id is used to stop that preview before the
        // match is cleared.
        if (mVideoMatch != null) {
            stopPlay(mVideoMatch.getId());
        }
        if (mTvTakeIn != null) {
            mTvTakeIn.clearAnimation();
        }
        mVideoMatch = null;
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
    }

    private void adaptiveWindow() {
        Window win = getWindow();
        WindowManager.LayoutParams p = win.getAttributes();
        // Width matches the parent and height wraps the content.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(p);
    }

    public RobToChatDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RobToChatDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RobToChatDialog(Context context) {
        super(context);
    }
}
