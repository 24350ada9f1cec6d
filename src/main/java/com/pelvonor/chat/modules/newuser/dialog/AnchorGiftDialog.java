/*
 * Shows a prompt inviting the user to tip a host, filled from an AnchorGiftGuide. It offers three
 * actions: close it, enter the host's voice room, or fetch another host into the same dialog.
 * onCreate looks up the views and sizes the window, and setData fills them. Each next request
 * shows a loading popup and posts a Volley request. A valid reply stores its interval in
 * preferences and calls setData again, while the dialog stays open.
 */
package com.pelvonor.chat.modules.newuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.AnchorGiftGuide;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 主播承包礼物提示
 */
public class AnchorGiftDialog extends Dialog implements View.OnClickListener {

    /**
     * Title format string; the %s receives the host's nickname in setData.
     */
    private static final String TITLE_FARMAL = "主播%s想收到你的打赏";


    private SimpleDraweeView mSdvAvatar;
    private TextView mTvTitle;
    private TextView mTvGifts;

    /**
     * The guide shown most recently. enterRoom reads it, so after a next request it is the newest
     * host.
     */
    private AnchorGiftGuide mGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anchor_gift_guide_dialog);

        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvTitle = findViewById(R.id.tv_title);
        mTvGifts = findViewById(R.id.tv_gift);

        findViewById(R.id.tv_go).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        // The window attributes are changed after setContentView, making the dialog span the
        // screen width and only as tall as its content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * The views are only found in onCreate, so this must run after the dialog has been created,
     * for example once it is shown.
     */
    public void setData(AnchorGiftGuide giftGuide) {
        mGuide = giftGuide;
        mTvGifts.setText(Html.fromHtml(giftGuide.getUser_data().getPackage_luck_info()));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(giftGuide.getUser_data().getAvatar()));
        mTvTitle.setText(String.format(TITLE_FARMAL, giftGuide.getUser_data().getNickname()));
    }

    @Override
    public void onClick(View v) {
        // Close and go both dismiss the dialog, while next leaves it open and replaces its content
        // when the reply arrives.
        switch (v.getId()){
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_go:
                dismiss();
                enterRoom();
                break;
            case R.id.tv_next:
                requestNext();
                break;
        }
    }

    private void enterRoom() {
        // With no guide or user data there is no room id to open, so nothing happens.
        if (mGuide == null || mGuide.getUser_data() == null) return;
        RoomController.getInstance().setRoom_cover(mGuide.getUser_data().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(mGuide.getUser_data().getRoom_enter_cover());
        RoomController.getInstance().setGiftGuide(true);
        // The dialog's context may wrap an activity, so scanForActivity is used to find the
        // activity that starts the room.
        RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(getContext()), mGuide.getUser_data().getId());
    }

    protected void requestNext() {

        // Asks for the next host by adding the next=1 parameter to the gift guide URL.
        String url = ApiUtils.getAnchorGift("&next=1");
        PopLoading.getInstance().setText("加载中").show(getContext());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(getContext());
                try {
                    // The reply is only used when showErrorCode returns false. Each later check
                    // that fails returns quietly, leaving the current content in place.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        if (response.has("user_data") && !TextUtils.isEmpty(response.optString("user_data"))) {
                            // The whole response object is parsed into the model, not just
                            // user_data. It is accepted only if it has a non-empty host id.
                            AnchorGiftGuide giftGuide = JSON.parseObject(response.toString(), AnchorGiftGuide.class);
                            if (giftGuide == null || giftGuide.getUser_data() == null || TextUtils.isEmpty(giftGuide.getUser_data().getId()))
                                return;
                            // The interval from the new reply is saved before the dialog is
                            // rebound.
                            PreferenceManager.getInstance().setShowGiftDialogInterval(giftGuide.getInterval());
                            setData(giftGuide);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
                // The loading popup is hidden on both the success and the error path, so it never
                // stays up after a reply.
                PopLoading.getInstance().hide(getContext());
            }
        });
        // Each attempt gets 5000 ms, with up to 3 retries. A backoff multiplier of 1.0 keeps every
        // timeout at 5000 ms, so a request can make up to 4 tries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public AnchorGiftDialog(Context context) {
        super(context);
    }

    public AnchorGiftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AnchorGiftDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


}
