/*
 * Shows a full-screen share sheet for a voice room and shares the room through QQ or WeChat. One
 * lazily created instance keeps the dialog, room id and room activity between calls.
 * showShareRoomDialog stores these and builds the sheet, and onClick routes every button back into
 * the same instance. A channel button dismisses the sheet, fetches share info for the room id, and
 * on success passes it to ShareHelper with the target chosen by the button id. close clears the
 * static instance, so the next getInstance starts from scratch.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 分享
 */
public class VoiceRoomShareDialog implements View.OnClickListener {
    /**
     * Created on the first getInstance call and set back to null only in close.
     */
    private static VoiceRoomShareDialog mInstance;
    private Dialog mDialog;
    private long mRoomid;
    /**
     * Activity the sheet was last shown on; share uses it for resources and share calls, and
     * onClick passes it to close.
     */
    private BaseRoomActivity mContext;

    public static VoiceRoomShareDialog getInstance() {
        if (mInstance == null) {
            mInstance = new VoiceRoomShareDialog();
        }
        return mInstance;
    }

    /**
     * Does nothing unless the context is an Activity that is not finishing; a null context also
     * returns here. Otherwise the dialog is dismissed and the instance dropped.
     */
    public void close(Context context) {
        try {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            mInstance = null;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void showShareRoomDialog(BaseRoomActivity activity, long roomId) {
        if (activity == null && roomId <= 0) {
            return;
        }
        mContext = activity;
        mRoomid = roomId;

        // A sheet already on screen is dismissed and rebuilt, so the new dialog belongs to the
        // activity passed in now; a built dialog that is not showing is reused.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            // Transparent full-screen window with no title; all five clickable ids report to this
            // singleton's onClick.
            mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_share);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_wechat).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_friend).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq_space).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_layout).setOnClickListener(this);
        }
        // The sheet is shown only while the activity is not finishing.
        if (mDialog != null && !mDialog.isShowing() && !activity.isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // The four channel buttons share one path and differ only by id; the outer layout id
        // closes the sheet.
        switch (view.getId()) {
            case R.id.room_speek_dialog_share_qq:
            case R.id.room_speek_dialog_share_wechat:
            case R.id.room_speek_dialog_share_friend:
            case R.id.room_speek_dialog_share_qq_space:
                share(view.getId());
                break;
            case R.id.room_speek_dialog_share_layout:
                close(mContext);
                break;
        }
    }

    /**
     * The dialog is dismissed before the request, but mInstance, mContext and mRoomid stay set, so
     * the callback can still use them.
     */
    private void share(int id) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        String appName = mContext.getResources().getString(com.lihang.R.string.app_name);
        // Share info is asked for with the room id as uid; for example, room 88 gives
        // "share_info&uid=88".
        String share_info = ApiUtils.getApiUserInfo("share_info&uid=" + mRoomid);
        JsonObjectRequest request = new JsonObjectRequest(share_info, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The whole response is parsed as ShareInfo, not a "data" field, and nothing
                    // is shared unless share_info is present.
                    ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                    if (shareInfo != null) {

                        if (shareInfo.getShare_info() != null) {
                            // QQ and QQ zone both use the activity's QQ login helper and differ
                            // only by 0 or 1 in the third argument; the two WeChat buttons use 0
                            // and 1 the same way.
                            switch (id) {
                                case R.id.room_speek_dialog_share_qq:
                                    ShareHelper.shareToQQ(mContext.getQqLoginHelper(), mRoomid, 0, appName, shareInfo);
                                    break;
                                case R.id.room_speek_dialog_share_wechat:
                                    ShareHelper.shareToWechat(mContext, mRoomid, 0, shareInfo);
                                    break;
                                case R.id.room_speek_dialog_share_friend:
                                    ShareHelper.shareToWechat(mContext, mRoomid, 1, shareInfo);
                                    break;
                                case R.id.room_speek_dialog_share_qq_space:
                                    ShareHelper.shareToQQ(mContext.getQqLoginHelper(), mRoomid, 1, appName, shareInfo);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request ends silently, with the sheet already dismissed.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
