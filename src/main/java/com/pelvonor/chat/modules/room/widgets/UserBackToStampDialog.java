/*
 * Shows a centered dialog listing items fetched from the user-info "poke_list" endpoint and acts
 * on the item the adapter marks as selected when the button is tapped. A price of "0" sends a
 * plain poke; any other price sends one gift through the gift-log endpoint. The gift reply drives
 * the bag notice and toast, room wealth and level updates, and a local gift effect, all reached
 * through RoomController's current live room presenter. mPokeList is filled only by the list
 * response and read only by the button handler. The dialog dismisses as soon as the button is
 * tapped, before any reply arrives.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.adapter.UserBackToStampAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.PokeList;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class UserBackToStampDialog extends AppCompatDialog {
    private Context mContext;
    public RecyclerView mRecyclerView;
    public UserBackToStampAdapter mAdapter;
    /**
     * Null until the list request succeeds; the button handler indexes its poke_list with the
     * adapter's selected position.
     */
    public PokeList mPokeList;

    public UserBackToStampDialog(Context context) {
        super(context);
        mContext = context;
        // The order matters: the content view must exist before initView looks up views, and
        // initView must create mAdapter before initData's response calls refresh on it.
        setContentView(R.layout.dialog_user_back_to_stamp);
        setWindowAttributes();
        setCancelable(true);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new UserBackToStampAdapter();
        mRecyclerView.setAdapter(mAdapter);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.tv_btn).setOnClickListener(v -> {
            try {
                // If the list has not arrived, mPokeList is null, and a selected index out of
                // range also throws; the exception is swallowed, so the tap only dismisses the
                // dialog.
                PokeList.List item = mPokeList.getPoke_list().get(mAdapter.getSelected());
                // Price is compared as text, so only the exact string "0" is free; for example
                // "0.0" takes the gift path.
                if (TextUtils.equals(item.getPrice(), "0")) {
                    pokeSend();
                } else {
                    setGift(item.getId(), "1");
                }
            } catch (Exception e) {

            }
            dismiss();
        });
    }


    /***
     * 获取直播间id
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }


    private void setGift(String giftId, String number) {
        // The query is built by plain concatenation. The current room id fills to_uid, roomid and
        // created_in_id, and created_in takes CreateInType.ROOM's value.
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + giftId + "&to_uid=" + getRoomId() + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is processed only when showErrorCode returns false.
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        // Both objects are required: org.json's getJSONObject throws when a key is
                        // missing, which lands in the catch below and skips every UI update.
                        JSONObject coinLogObject = jsonObject.getJSONObject("coin_log");
                        JSONObject giftLogObject = jsonObject.getJSONObject("gift_log");

                        String roomid = String.valueOf(getRoomId());
                        // When gift_log carries a roomid, it overrides the controller's room id
                        // for the chat entity.
                        if (giftLogObject != null && giftLogObject.opt("roomid") != null) {
                            roomid = giftLogObject.getString("roomid");
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, roomid, jsonObject.toString());
                        if (giftChatEntity.getGiftModel() != null) {
                            final GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel != null) {
                                // A pack value of "1", in any letter case, flags the bag as
                                // holding something new, and coin_log's msg is toasted when it is
                                // present and non-empty.
                                if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                    PreferenceManager.getInstance().setBagNewTip("new_bag");
                                    if (coinLogObject.opt("msg") != null && !coinLogObject.getString("msg").isEmpty()) {
                                        String msg = coinLogObject.getString("msg");
                                        ToastUtils.getInstance().showToast(getContext(), msg);
                                    }
                                }
                                // Money and level are refreshed only when effect is an empty
                                // string rather than null, and room_money is nonzero.
                                if (giftModel.getEffect() != null && giftModel.getEffect().isEmpty()) {
                                    if (giftModel.getRoom_money() != 0) {
                                        updateRoomMoney(giftModel);
                                    }
                                }
                                // 直接显示本地效果
                                showLocalGiftEffect(giftChatEntity);

                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });
        // 5 s timeout with zero retries, so a gift request that times out is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        // Each link from RoomController to the live room presenter is null-checked; if any link is
        // missing, the effect is skipped without notice.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
            ARoomPresenter aRoomPresenterImpl = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
            if (aRoomPresenterImpl != null) {
                aRoomPresenterImpl.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(giftChatEntity);
            }
        }
    }


    /**
     * 刷新房间财富值
     */
    public void updateRoomMoney(GiftModel giftModel) {
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null
                && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
            ARoomPresenter liveRoomPresenterImpl = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
            // Only a WidgetsHelper exposes the room user list, so presenters with another helper
            // type get no update.
            if (liveRoomPresenterImpl.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) liveRoomPresenterImpl.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());

                ((WidgetsHelper) liveRoomPresenterImpl.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
                // The same level values are written to RoomStateInfo, so the stored room state
                // matches what the user list now shows.
                getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
                getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
                getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());
            }
        }
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }




    private void initData() {
        String url = ApiUtils.getApiUserInfo("poke_list");
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                    // A parse failure lands in the catch and leaves mPokeList and the adapter
                    // unchanged.
                    mPokeList = JSONUtil.fromJSON(jsonObject, PokeList.class);
                    mAdapter.refresh(mPokeList.getPoke_list());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        // Unlike the two send requests, this read allows 3 retries at a 5 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * The response is used only to show a server error. It has no retries, so a timed-out poke is
     * never resent.
     */
    private void pokeSend() {
        String url = ApiUtils.pokeSend();
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                MySingleton.showErrorCode(mContext, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            MySingleton.showVolleyError(mContext, error);
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * This constructor and the next one only call super. They set no layout, window attributes,
     * views or data, so mRecyclerView and mAdapter stay null.
     */
    public UserBackToStampDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UserBackToStampDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        // Dims the screen behind to 40%. The transparent background lets the layout's own shape
        // show at its edges, with width filling the screen and height following the content.
        window.setDimAmount(0.4f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }
}
