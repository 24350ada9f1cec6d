/*
 * Builds a bottom sheet for the anchor that shows the fan club of the current room: avatar,
 * nickname, member count, club name label, rank, a rule icon, and up to three top-member avatars.
 * onCreateDialog looks up the views and calls initInfo, which requests the user info for the room
 * state's id and fills the views from the parsed FansGroupData. That parsed object stays in
 * mFansGroupData for the click handlers, which open the contribution list, the rule dialog or the
 * rename dialog. Between onStart and onStop the fragment is registered with EventBus, so a rename
 * event updates the club name label while the sheet is shown.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 守护团主播端弹窗
 */
public class RoomFansGroupAnchorDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Club name label, set from in_club_name when the response arrives and from each
     * UpdatefansClubNameEvent.
     */
    private FansClubLevelView mFansClubLevelView;  //守护团标
    private Dialog dialog; //外层容器

    private ImageView mAvatar; //头像
    private TextView mName; //名称
    private TextView mCount; //成员数量
    private ConstraintLayout mFansGroupLayout; //排名的容器布局
    private ImageView mRank_1; //排名第一头像
    private ImageView mRank_2; //排名第二头像
    private ImageView mRank_3; //排名第三头像
    private TextView mRank; //排名
    private ImageView mRule; //规则弹窗
    /**
     * Last parsed response; it stays null until a request succeeds. The rule click and updateName
     * read it and fall back when it is null.
     */
    private FansGroupData mFansGroupData; //拿到的数据集合

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is anchored to the bottom at full width and wrap-content height, with the
        // gift dialog animation.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_room_fans_froup_anchor);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.giftDialogAnim);
            // ADJUST_PAN pans the window when the keyboard opens instead of resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        mAvatar = dialog.findViewById(R.id.fans_group_avatar);
        mName = dialog.findViewById(R.id.fans_group_name);
        mCount = dialog.findViewById(R.id.fans_group_count);
        mRule = dialog.findViewById(R.id.fans_group_rule);
        mFansGroupLayout = dialog.findViewById(R.id.fans_group_rank_layout);
        mRank_1 = dialog.findViewById(R.id.fans_group_rank_1);
        mRank_2 = dialog.findViewById(R.id.fans_group_rank_2);
        mRank_3 = dialog.findViewById(R.id.fans_group_rank_3);
        mRank = dialog.findViewById(R.id.now_anchor_rank_rank);
        mFansClubLevelView = dialog.findViewById(R.id.fansclublevelview);
        // The fragment handles all three clicks in onClick, switching on the view id.
        mFansGroupLayout.setOnClickListener(this);
        mRule.setOnClickListener(this);
        dialog.findViewById(R.id.tv_update_name).setOnClickListener(this);
        // The views are looked up before the request is sent because the response callback writes
        // straight into them.
        initInfo();
        return dialog;
    }

    /**
     * @描述 修改守护团名称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatefansClubNameEvent event) {
        //修改守护团名称
        if (mFansClubLevelView != null)
            mFansClubLevelView.setAnchorLevel(event.name);

    }

    /**
     * Registers only if not already registered, because EventBus throws when the same subscriber
     * registers twice. Paired with onStop, this means rename events reach onMessageEvent only
     * while the sheet is started, and they are delivered on the main thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册EventBus订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //注销EventBus订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a new list dialog on each tap, hosted in this fragment's child fragment
            // manager.
            case R.id.fans_group_rank_layout://打开贡献榜
                RoomFansGroupListDialog listDialog = new RoomFansGroupListDialog();
                listDialog.show(getChildFragmentManager(), "RoomFansGroupListDialog");
                break;
            case R.id.fans_group_rule://打开规则弹窗
                // Before the response arrives, or when it has no club_intro, tapping the rule icon
                // does nothing.
                if (mFansGroupData != null && mFansGroupData.getClub_intro() != null) {
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(getActivity(), mFansGroupData.getClub_intro().getIntro(), mFansGroupData.getClub_intro().getDetail_name());
                    rankRuleDialog.show();
                }
                break;
            case R.id.tv_update_name: //打开修改守护团名称
                updateName();
                break;
        }
    }

    /**
     * @描述 打开修改守护团名称弹窗
     */
    private void updateName() {
        // Passes the server's update_club_button_text, or an empty string if no response has been
        // parsed yet.
        RenameFansGroupNameDialog renameFansGroupNameDialog = new RenameFansGroupNameDialog(getActivity(), mFansGroupData != null ? mFansGroupData.getUpdate_club_button_text() : "");
        renameFansGroupNameDialog.show();
    }


    /**
     * 获取信息数据
     */
    private void initInfo() {
        // Sends no request when there is no room manager or state, or the state id is 0. The views
        // then keep their layout defaults.
        RoomManager roomHelper = RoomController.getInstance().getRoomManager();
        if (roomHelper == null) return;
        RoomStateInfo state_info = roomHelper.getRoomStateInfo();
        if (state_info == null || state_info.getId() == 0) return;
        // The requested fields are joined with "|" and the uid is appended as its own parameter.
        // For example, a state id of 123 ends the argument with "avatar&uid=123".
        String url = ApiUtils.getApiUserInfo("update_club_button_text|club_act_user_list|club_data|club_intro|in_club_name|nickname|avatar&uid=" + state_info.getId());

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The views are filled only when showErrorCode returns false for this
                            // response.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                                if (mFansGroupData != null) {
                                    OtherUtils.glideLoadCircleImage(mFansGroupData.getAvatar(), mAvatar, getActivity());
                                    mName.setText(mFansGroupData.getNickname());
                                    // Inserts club_data's number into the fans_group_count format
                                    // string.
                                    mCount.setText(String.format(getResources().getString(R.string.fans_group_count), mFansGroupData.getClub_data().getNumber()));
                                    mFansClubLevelView.setAnchorLevel(mFansGroupData.getIn_club_name());
                                    mRank.setText(mFansGroupData.getClub_data().getRank());
                                    // The rule icon is shown only when club_intro exists and its
                                    // intro text is non-empty. This matches the check onClick
                                    // makes before it opens the rule dialog.
                                    mRule.setVisibility(mFansGroupData.getClub_intro() != null && !TextUtils.isEmpty(mFansGroupData.getClub_intro().getIntro()) ? View.VISIBLE : View.GONE);
                                    // A null or empty member list hides the whole rank layout,
                                    // which also removes the tap target that opens the
                                    // contribution list.
                                    if (mFansGroupData.getClub_act_user_list() == null || mFansGroupData.getClub_act_user_list().isEmpty()) {
                                        mFansGroupLayout.setVisibility(View.GONE);
                                    } else {
                                        mFansGroupLayout.setVisibility(View.VISIBLE);
                                        OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(0).getAvatar(), mRank_1, getActivity());
                                        // Extra avatars depend on the list size. With two members,
                                        // the first and second avatars load and the second is made
                                        // visible, while the third keeps its layout visibility.
                                        if (mFansGroupData.getClub_act_user_list().size() > 1) {
                                            mRank_2.setVisibility(View.VISIBLE);
                                            OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(1).getAvatar(), mRank_2, getActivity());
                                        }
                                        if (mFansGroupData.getClub_act_user_list().size() > 2) {
                                            mRank_3.setVisibility(View.VISIBLE);
                                            OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(2).getAvatar(), mRank_3, getActivity());
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, for example from a missing club_data, stops the
                            // filling partway. Views set before that point keep their new values.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are ignored, so the sheet keeps whatever the layout shows.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Volley policy with a 5000 ms initial timeout and up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

}
