/*
 * A bottom-anchored dialog hosts a gift picker view, loads the gift catalogue once over Volley and
 * puts a locally built red-packet item at its head. The recipient's uid, nickname and avatar are
 * kept in fields and passed to the picker when the view is created, or on a later show. The first
 * show adds the fragment. Later shows while it is still added refresh the coin balance and re-show
 * the dialog that hideGiftDialog only hid. showGift selects a mode: only the ordinary gift mode
 * selects the store tab and forwards combo actions from the effect button.
 */
package com.pelvonor.chat.modules.happchat.gift;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.leonids.ParticleSystem;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.GiftList.GiftItem;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 送礼物弹窗
 */
public class ChatGiftPickerDialogFragment extends DialogFragment {
    /**
     * Of these mode values, only SHOW_Gift_Picker_GIFT is compared against here, so the other
     * modes behave alike inside this class.
     */
    public static final int SHOW_Gift_Picker_GIFT = 1; //显示普通礼物界面
    public static final int SHOW_Gift_Picker_BAG = 2;//显示背包礼物
    public static final int SHOW_Gift_Picker_BOX = 3;//显示礼物盒子
    public static final int SHOW_Gift_Picker_EGG = 4;//显示砸蛋界面
    private int showGift = SHOW_Gift_Picker_GIFT;
    private long uid;
    private String avator;
    private String nick_name;
    private ChatGiftPickerView giftPickerView;
    /**
     * Stays -1 until onCreateView measures the picker, so getDialogHeight returns -1 before the
     * view exists.
     */
    private int mHeight = -1;
    /**
     * A successful response replaces this reference, so a caller that kept the list from an
     * earlier getGiftItemList call still holds the old one.
     */
    private List<GiftItem> giftItemList = new ArrayList<>();

    private GiftEffectButton mGiftEffectButton;

    //粒子效果层
    private FrameLayout mParticleParentView;
    private View mEmitter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.gift_dialog_fragment);
        // In gift-guide mode the dialog opens in bag mode, which skips selectStore and stops
        // forwarding combo actions.
        if (RoomController.getInstance().isGiftGuide()) {
            showGift = SHOW_Gift_Picker_BAG;
        }
        // Requested before the view exists; a response that arrives while the gift fragment is not
        // visible only updates the field and pushes no grid.
        initGiftData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_gift_popwindow, null);
        giftPickerView = contentView.findViewById(R.id.giftPickView);
        giftPickerView.setDialogFragment(this);
        // Both specs are 0, which is UNSPECIFIED, so the stored height is the picker's own wanted
        // height, not one bounded by the window.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();

        //粒子效果
        mParticleParentView = contentView.findViewById(R.id.particleParentView);
        mEmitter = contentView.findViewById(R.id.emitter);

        mGiftEffectButton = contentView.findViewById(R.id.giftEffectButton);
        // Actions are dropped unless the dialog is in ordinary gift mode and the picker already
        // has a gift fragment.
        mGiftEffectButton.setActionListener(action -> {
            if (giftPickerView != null && showGift == SHOW_Gift_Picker_GIFT) {
                ChatGiftFragment giftFragment = giftPickerView.getGiftFragment();
                if (giftFragment != null) {
                    giftFragment.setGiftAction(action);
                }
            }
        });
        // The recipient fields are already set here, because show(...) stores them before adding
        // the fragment.
        giftShow();
        return contentView;
    }

    @Override
    public void onStart() {
        // Set before super.onStart, which shows the dialog, so full screen width and bottom
        // gravity apply when it first appears.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        super.onStart();
    }

    private void giftShow() {
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            if (showGift == SHOW_Gift_Picker_GIFT) {
                giftPickerView.selectStore();
            }
        }

    }

    /*
     * 连击动画操作按钮
     * */
    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    /*
     * 粒子效果
     * */
    public void launchAnimator() {
        // Both views come from onCreateView; before that nothing is emitted.
        if (null == mEmitter || null == mParticleParentView) {
            return;
        }

        int[] imgs = new int[]{
                R.drawable.hd_xiaobaitu,
                R.drawable.hd_xiaogou,
                R.drawable.hd_xiaolaohu,
                R.drawable.hd_zhaocaimao
        };

        // Up to 100 particles from the four drawables, each living 1000 ms, drawn inside the
        // particle parent view.
        ParticleSystem ps = new ParticleSystem(mParticleParentView, getResources(), 100, imgs, 1000);
        ps
                .setScaleRange(0.7f, 1.3f)
                .setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285)
                .setAcceleration(0.0001f, 90)
                .setRotationSpeedRange(90, 180)
                .setFadeOut(200, new AccelerateInterpolator())
        ;

        // Emits 10 particles in a single burst from the emitter view's position.
        ps.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }

    public void init() {
        // Clears the recipient to uid 0; a later show(...) with uid 0 then leaves these cleared
        // values in place.
        setData(0, "", "");
    }

    public void show(FragmentManager manager, String tag, long uid, String nick_name, String avator) {
        // A uid of 0 keeps the stored recipient, so show(m, t, 0, null, null) reuses the last one.
        if (uid != 0) {
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }
        // While added, a dialog hidden by hideGiftDialog is shown again, with the coins reloaded
        // and the picker given the stored recipient.
        if (!isAdded()) {
            show(manager, tag);
        } else {
            if (getDialog() != null) {
                initCoins();
                getDialog().show();
                if (giftPickerView != null) {
                    giftPickerView.updateUserInfo(this.uid, this.nick_name, this.avator);
                }
            }
        }
    }

    public void setData(long uid, String nick_name, String avator) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }

    public void showGiftBag(int type) {
        // Only records the mode and resets the effect button; giftShow is not run again, so the
        // store tab is not re-selected.
        showGift = type;
        restEffectButton();
    }

    private void restEffectButton() {
        if (null != mGiftEffectButton) {
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }

    public void updateMycoins(long coins, long coinsLock) {
        // Skips the update before onCreateView has set the picker.
        if (giftPickerView != null && giftPickerView.getContext() != null) {
            giftPickerView.updateMycoins(coins, coinsLock);
        }
    }

    public int getDialogHeight() {
        return mHeight;
    }

    //隐藏礼物弹窗
    public void hideGiftDialog() {
        if (getDialog() != null) {
            // hide keeps the fragment added and its views alive, so the next show(...) takes the
            // re-show branch.
            getDialog().hide();
        }
    }

    public List<GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public ChatGiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause dismisses the dialog, including one that is only hidden, so the next show(...)
        // adds the fragment again.
        dismiss();
    }

    //判断礼物是否隐藏
    public boolean isDialoghide() {
        // Dialog.hide sets the decor view to GONE, so this is true only after hideGiftDialog; it
        // is false while there is no dialog.
        return null != getDialog() && null != getDialog().getWindow() && null != getDialog().getWindow().getDecorView() && getDialog().getWindow().getDecorView().getVisibility() == View.GONE;
    }

    private void initGiftData() {
        if (giftItemList == null || giftItemList.isEmpty()) {
            String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&from_track=gift_card&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=316");
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);

                        // Assigned before the size check, so a null or empty list from the server
                        // replaces the current one.
                        giftItemList = giftList.getGift_list();
                        if (giftItemList != null && giftItemList.size() > 0) {
                            //添加红包信息

                            giftItemList.add(0, createRedPackege());

                            if (giftPickerView != null) {
                                ChatGiftFragment giftFragment = giftPickerView.getGiftFragment();
                                // The grid is updated only while the gift fragment is attached and
                                // visible.
                                if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                    giftFragment.showGiftGridView(giftItemList);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // 5 s timeout, up to 3 retries, backoff multiplier 1.0, so each retry keeps the same 5
            // s timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }

    }

    private GiftItem createRedPackege() {
        GiftItem redPackage = new GiftItem();
        redPackage.setId("20000");
        redPackage.setName("发红包");
        redPackage.setIntro("恭喜发财");
        redPackage.setFilename("https://img.51miz.com/Element/00/26/02/31/be46e784_E260231_5ff4d947.png!/quality/90/unsharp/true/compress/true/format/png/fh/630");
        return redPackage;
    }

    private void initCoins() {
        String url = ApiUtils.getApiUserInfo("coins&from_track=gift_card");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without coins leaves both the stored user and the picker
                    // unchanged.
                    if (response.has("coins")) {
                        long coins = response.getLong("coins");
                        // The shared user record is updated before the picker, so other readers of
                        // the user see the new balance too.
                        UserHelper.getInstance().getUser().setCoins(coins);
                        if (giftPickerView != null) {
                            giftPickerView.updateMyCoinsByShow(coins);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // No retries: a failed or timed-out coin request leaves the old balance on screen.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The uid survives only in voice rooms, or when there is no room manager; otherwise a
        // later show(...) with uid 0 starts with no recipient.
        if (roomManager != null && !"voice".equalsIgnoreCase(roomManager.getRoomType())) {
            uid = 0;
        }
    }

}
