/*
 * Bottom-sheet dialog fragment that lists a user's performance skills, lets the viewer send a gift
 * tied to one skill, and sends that user an invite. onCreateDialog builds the window and fills the
 * adapter from the "list" argument. It reads "uid" and "name", wires the invite button, then calls
 * getData to replace the list with the server's copy. The adapter is given this fragment, and
 * sendGift is public. On success, sendGift posts a gift log for the current room, plays the gift
 * effect in the room message list and closes the dialog. Every request is skipped while mUid is 0,
 * the default when no uid argument is passed.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.adapter.AnchorPerformanceAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class AnchorPerformanceDialog extends AppCompatDialogFragment {
    private Dialog dialog;
    private AnchorPerformanceAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ConstraintLayout mNodataLayout;
    private String mName;
    /**
     * Target user id; 0 means unset and makes getData, sendGift and invitePerformance return
     * without sending anything.
     */
    private long mUid;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A theme id of 0 lets Dialog fall back to the context's default dialog theme.
        dialog = new Dialog(getActivity(), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_anchor_performance);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View decorView = window.getDecorView();
            // Removing the decor view padding lets the MATCH_PARENT width reach both screen edges
            // at the bottom.
            decorView.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // 显示动画
            window.setWindowAnimations(R.style.giftDialogAnim);
        }
        // 布局
        mRecyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        mNodataLayout = dialog.findViewById(R.id.no_data_layout);
        mAdapter = new AnchorPerformanceAdapter(AnchorPerformanceDialog.this, getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // Arguments are optional; without them the list starts empty, mUid stays 0 and no network
        // request is made.
        if (getArguments() != null) {
            // Items passed by the caller are shown immediately; an empty or missing list adds
            // nothing.
            List performanceInfos = getArguments().getParcelableArrayList("list");
            if (performanceInfos != null && performanceInfos.size() != 0) {
                mAdapter.addAll(performanceInfos);
            }
            mUid = getArguments().getLong("uid", 0);
            mName = getArguments().getString("name");
        }
        // The formatted title is only applied when a name was passed; otherwise the layout's own
        // title text stays.
        if (!TextUtils.isEmpty(mName)) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(String.format(getActivity().getResources().getString(R.string.setting_performance_name), mName));
        }
        // 邀请陪玩
        dialog.findViewById(R.id.invite_perfermance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invitePerformance();
            }
        });
        // Called after the arguments are read because the request needs mUid.
        getData();
        return dialog;
    }

    /**
     * 获取陪玩列表
     */
    private void getData() {
        // Fetches skill_list for mUid. A server error code is handled by showErrorCode and stops
        // here. A null or empty list shows the no-data layout and keeps whatever items came from
        // the arguments. Otherwise the adapter contents are replaced. Network errors are ignored.
        if (mUid == 0) return;
        String url = ApiUtils.getApiUserInfo("skill_list&uid=" + mUid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (MySingleton.showErrorCode(getActivity(), response)) {
                            return;
                        }
                        SkillList data = JSON.parseObject(response.toString(), SkillList.class);
                        if (data == null || data.getSkill_list() == null || data.getSkill_list().size() == 0) {
                            mNodataLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        mNodataLayout.setVisibility(View.GONE);
                        mAdapter.clear();
                        mAdapter.addAll(data.getSkill_list());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {});
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0, so every retry waits the same 5000
        // ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Needs a non-empty gift id, a non-empty skill id and a set mUid. The URL sends one gift from
     * the "skill" source to mUid, and the room id appears both as roomid and as created_in_id.
     */
    public void sendGift(String id, String skillId) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(skillId)) {
            return;
        }
        if (mUid == 0) return;
        long roomid = getRoomId();
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + id + "&created_from=skill&skill_id=" + skillId +
                "&to_uid=" + mUid + "&roomid=" + roomid + "&number=1&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (MySingleton.showErrorCode(getActivity(), response)) {
                            return;
                        }
                        // getJSONObject throws when gift_log is absent; the catch below then
                        // swallows it, so no effect plays and the dialog stays open.
                        JSONObject jsonObject = response.getJSONObject("gift_log");
                        String roomid1 = String.valueOf(getRoomId());
                        // A roomid in the response wins over the current room; for example
                        // gift_log {"roomid":"123"} gives roomid1 = "123".
                        if (jsonObject != null && jsonObject.opt("roomid") != null) {
                            roomid1 = jsonObject.getString("roomid");
                        }
                        GiftChatEntity chatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, roomid1, response.toString());
                        if (chatEntity.getGiftModel() != null && chatEntity.getGiftModel() != null) {
                            RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList()
                                    .showLocalGiftEffect(chatEntity);
                        }
                        // The dialog closes only on this success path; server errors and
                        // exceptions leave it open.
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        // No retries, so a timed-out gift request is not sent a second time, unlike the list and
        // invite requests.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends an invite with id = mUid and shows a confirmation toast on success; network errors are
     * silently ignored.
     */
    private void invitePerformance() {
        if (mUid == 0) return;
        String url = ApiUtils.getApiRoomSendSkillInvite("&id=" + mUid);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(getActivity(), MyApplication.applicationContext.getString(R.string.performance_invite), Toast.LENGTH_SHORT).show();
                },
                error -> {});
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The room manager's id is parsed with Long.valueOf, which throws NumberFormatException if it
     * is not a plain number.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
