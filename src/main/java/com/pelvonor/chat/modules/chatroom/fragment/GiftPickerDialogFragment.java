/*
 * Shows a bottom-anchored dialog around a GiftPickerView with four tabs (gift, bag, box, egg), and
 * showGift decides which tab is selected and which tab's fragment receives GiftEffectButton
 * actions. Gift, box and egg lists are requested in onCreate, and the response is pushed only into
 * tab fragments that are visible at that moment. Once added, the dialog is usually hidden and
 * re-shown rather than dismissed: hideGiftDialog hides it, and show(...) re-shows it, refreshes
 * coins and updates the target user. isMyHide follows the root layout's visibility so that
 * show(...) can ignore calls while the panel is up. onPause dismisses the dialog, and the next
 * show(...) adds the same instance again.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.manager.RoomShowGift;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerDialogLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.box.BoxFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerDialogFragment extends DialogFragment {

    // 物品选择页面
    public static final int SHOW_Gift_Picker_GIFT = 1;
    public static final int SHOW_Gift_Picker_BAG = 2;
    public static final int SHOW_Gift_Picker_BOX = 3;
    public static final int SHOW_Gift_Picker_EGG = 4;

    private long uid;
    private String nick_name;
    private String avator;
    private GiftPickerView giftPickerView;
    /**
     * Tab index, one of the four SHOW_Gift_Picker constants. The default 1 opens the gift tab,
     * onCreate switches it to bag during the gift guide, and showGiftBag overwrites it; a value
     * outside 1–4 selects no tab and drops effect-button actions.
     */
    private int showGift = 1;
    /**
     * Stays -1 until onCreateView measures the picker, so getDialogHeight returns -1 before the
     * view exists.
     */
    private int mHeight = -1;

    private FrameLayout mParticleParentView;
    private View mEmitter;
    private GiftEffectButton mGiftEffectButton;

    private List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private List<GiftList.BoxListBean> boxItemList = new ArrayList<>();
    private List<GiftList.EggBean> eggItemList = new ArrayList<>();
    private ARoomPresenter roomPresenter;
    /**
     * Set true when the root layout becomes VISIBLE and reset to false 300 ms after it becomes
     * GONE; show(...) returns early while the fragment is added and this is true.
     */
    private boolean isMyHide = false;

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.gift_dialog_fragment);
        // Runs before onCreateView, so giftShow opens the bag tab on first display.
        if(RoomController.getInstance().isGiftGuide()){
            showGift = SHOW_Gift_Picker_BAG;
        }
        // Fired before any view exists; the response reaches the UI only if giftPickerView has
        // been found by then and the matching fragment is visible.
        initGiftData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of room_gift_popwindow to be a GiftPickerDialogLayout, which
        // supplies the visibility callback below.
        GiftPickerDialogLayout rootView = (GiftPickerDialogLayout) LayoutInflater.from(getActivity()).inflate(R.layout.room_gift_popwindow, null);
        rootView.setVisibilityChanged(new GiftPickerDialogLayout.VisibilityChanged() {
            @Override
            public void onVisibilityChanged(View changedView, int visibility) {
                if (visibility == View.VISIBLE) {
                    isMyHide = true;
                } else if (visibility == View.GONE) {
                    // The 300 ms delay keeps isMyHide true briefly after hiding, so a show(...)
                    // arriving within that window is still ignored.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMyHide = false;
                        }
                    }, 300);
                }
            }
        });
        giftPickerView = rootView.findViewById(R.id.giftPickView);
        giftPickerView.setRoomPresenter(roomPresenter, this);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so mHeight is the picker's natural
        // height, not its height inside the dialog.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();
        mParticleParentView = rootView.findViewById(R.id.particleParentView);
        mEmitter = rootView.findViewById(R.id.emitter);
        mGiftEffectButton = rootView.findViewById(R.id.giftEffectButton);
        // Routes each action to the fragment of the current tab; if that fragment has not been
        // created yet, the action is dropped.
        mGiftEffectButton.setActionListener((action) -> {
            if (giftPickerView != null) {
                if (showGift == SHOW_Gift_Picker_GIFT) {
                    GiftFragment giftFragment = giftPickerView.getGiftFragment();
                    if (giftFragment != null) {
                        giftFragment.setGiftAction(action);
                    }
                } else if (showGift == SHOW_Gift_Picker_BAG) {
                    BagFragment bagFragment = giftPickerView.getBagFragment();
                    if (bagFragment != null) {
                        bagFragment.setGiftAction(action);
                    }
                } else if (showGift == SHOW_Gift_Picker_BOX) {
                    BoxFragment boxFragment = giftPickerView.getBoxFragment();
                    if (boxFragment != null) {
                        boxFragment.setGiftAction(action);
                    }
                } else if (showGift == SHOW_Gift_Picker_EGG) {
                    EggFragment eggFragment = giftPickerView.getEggFragment();
                    if (eggFragment != null) {
                        eggFragment.setGiftAction(action);
                    }
                }
            }
        });

        // Must run after giftPickerView is looked up, since giftShow registers and drives it.
        giftShow();
        return rootView;
    }

    @Override
    public void onStart() {
        // Makes the dialog span the full screen width and sit at the bottom; this runs on every
        // onStart, including after re-adding.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        final View dialogView = getDialog().getWindow().getDecorView();
        if (dialogView != null) {
            // A touch whose raw position falls outside the decor view's on-screen rectangle hides
            // the dialog and consumes the event; touches inside return false and are handled
            // normally. Example: decor at y=1200 with height 800, so a touch at y=1100 is outside.
            dialogView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    float x = event.getRawX();
                    float y = event.getRawY();
                    int[] location = new int[2];
                    dialogView.getLocationOnScreen(location);

                    if (x < location[0] || x > location[0] + dialogView.getWidth() ||
                            y < location[1] || y > location[1] + dialogView.getHeight()) {
                        // Hides instead of dismissing, so the fragment stays added and show(...)
                        // can re-show it without rebuilding.
                        hideGiftDialog();
                        return true;
                    }
                    return false;
                }
            });
        }
        super.onStart();
    }

    private void giftShow() {
        // Publishes the picker through the RoomGiftsManager singleton so other room code can reach
        // it.
        RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            // 判断跳到必要
            if (showGift == SHOW_Gift_Picker_GIFT) {
                giftPickerView.selectStore();
            } else if (showGift == SHOW_Gift_Picker_BAG) {
                giftPickerView.selectBag();
            } else if (showGift == SHOW_Gift_Picker_BOX) {
                giftPickerView.selectBox();
            } else if (showGift == SHOW_Gift_Picker_EGG) {
                giftPickerView.selectEgg();
            }
        }
    }

    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    public void launchAnimator() {
        // Returns quietly when called before onCreateView has found the particle views.
        if (mEmitter == null || mParticleParentView == null) {
            return;
        }

        int[] drawableResIds = {
                R.drawable.hd_xiaobaitu,
                R.drawable.hd_xiaogou,
                R.drawable.hd_xiaolaohu,
                R.drawable.hd_zhaocaimao
        };

        // Builds the particle system inside mParticleParentView from the four drawables; oneShot
        // below emits 10 particles from mEmitter's position.
        ParticleSystem particleSystem = new ParticleSystem(mParticleParentView, getResources(), 100, drawableResIds, 1000);
        particleSystem.setScaleRange(0.7f, 1.3f)
                .setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285)
                .setAcceleration(0.0001f, 90)
                .setRotationSpeedRange(90, 180)
                .setFadeOut(200, new AccelerateInterpolator());

        particleSystem.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }

    public void init() {

        // Clears the target user to uid 0 with empty name and avatar.
        setData(0, "", "");

    }

    /**
     * Four cases: if the fragment is added and isMyHide is true, the call is ignored. Otherwise a
     * non-zero uid replaces the stored target (a uid of 0 keeps the previous one). A fragment that
     * is not added is shown with messageId as its tag. An added fragment with a dialog gets a coin
     * refresh and a deferred re-show.
     */
    public void show(FragmentManager fragmentManager, String messageId, final long uid, final String nick_name, final String avator) {
        if (isAdded() && isMyHide) {
            return;
        }
        isMyHide = false;
        if (uid != 0) {
            setData(uid, nick_name, avator);
        }
        // Before the first onCreateView, giftPickerView is still null, so this registers null;
        // giftShow later registers the real view.
        if (RoomGiftsManager.getInstance().getGiftPickerView() == null) {
            RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        }
        if (!isAdded()) {
            show(fragmentManager, messageId);
        } else if (getDialog() != null) {
            initCoins();
            // Posted to the picker's queue; updateUserInfo receives the uid argument exactly as
            // passed, even 0, while the stored fields keep the earlier target.
            giftPickerView.post(new Runnable() {
                @Override
                public void run() {
                    getDialog().show();
                    if (giftPickerView != null) {
                        giftPickerView.updateUserInfo(uid, nick_name, avator);
                        giftPickerView.hideSendAllMic();
                        giftPickerView.refreshSelectedWhileShow();
                    }
                }
            });
        }
    }

    public void setData(long uid, String nick_name, String avator) {
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }

    /**
     * Only records the tab and resets the effect button; it does not switch tabs on an existing
     * picker.
     */
    public void showGiftBag(int giftPickerType) {
        showGift = giftPickerType;
        restEffectButton();
    }

    /**
     * Calls rest() and then hides the button, so it starts hidden the next time it is needed.
     */
    private void restEffectButton() {
        if (mGiftEffectButton != null) {
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }

    public void updateMycoins(long coins,long point) {
        if (giftPickerView != null && giftPickerView.getContext() != null) {
            giftPickerView.updateMycoins(coins, point);
        }
    }

    public int getDialogHeight() {
        return mHeight;
    }

    /**
     * Dialog.hide() sets the decor view GONE without dismissing, which is what isDialoghide
     * detects. Clearing the RoomShowGift id and stopping the effect button ends any combo in
     * progress.
     */
    public void hideGiftDialog() {
        if (getDialog() != null) {
            RoomShowGift.getInstance().setGiftId("");
            getDialog().hide();
        }
        if (mGiftEffectButton != null) {
            mGiftEffectButton.stop();//隐藏礼物面板，礼物连击停止计数
        }
    }

    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public List<GiftList.BoxListBean> getBoxItemList() {
        return boxItemList;
    }

    public List<GiftList.EggBean> getEggItemList() {
        return eggItemList;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen fully dismisses the dialog. The next show(...) re-adds this instance,
        // which runs onCreate again, but initGiftData skips the request once gifts are loaded.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        RoomShowGift.getInstance().setGiftId("");
        // Any dismissal path clears the selected gift id and resets the effect button, matching
        // what hideGiftDialog does for hiding.
        restEffectButton();
    }

    public boolean isDialoghide() {
        // True only when the decor view exists and is GONE, which is the state Dialog.hide()
        // leaves it in.
        return (getDialog() != null && getDialog().getWindow() != null &&
                getDialog().getWindow().getDecorView() != null &&
                getDialog().getWindow().getDecorView().getVisibility() == View.GONE);
    }

    private void initGiftData() {
        // The request is skipped once gifts are loaded. An empty or failed response leaves the
        // list empty, so the next onCreate asks again.
        if (giftItemList != null && !giftItemList.isEmpty()) {
            return;
        }
        // The room id comes from the current RoomManager, so a room must be active when the dialog
        // is created.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "|" + "egg_list|box_list" + "&from_track=gift_card"+"&created_in="+ CreateInType.ROOM.getValue()+"&created_in_id="+ RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All three lists are replaced by the parsed response; each is checked for
                    // null and emptiness before use.
                    GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                    giftItemList = giftList.getGift_list();
                    boxItemList = giftList.getBox_list();
                    eggItemList = giftList.getEgg_list();
                    if (giftItemList != null && giftItemList.size() > 0 && giftPickerView != null) {
                        GiftFragment giftFragment = giftPickerView.getGiftFragment();
                        // Only a fragment that is added and visible is filled here; other tabs can
                        // read the lists through the getters below.
                        if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                            giftFragment.showGiftGridView(giftItemList);
                        }
                    }
                    if (boxItemList != null && boxItemList.size() > 0 && giftPickerView != null) {
                        BoxFragment boxFragment = giftPickerView.getBoxFragment();
                        if (boxFragment != null && boxFragment.isAdded() && boxFragment.isVisible()) {
                            boxFragment.showGiftGridView(boxItemList);
                        }
                    }
                    if (eggItemList != null && eggItemList.size() > 0 && giftPickerView != null) {
                        EggFragment eggFragment = giftPickerView.getEggFragment();
                        if (eggFragment != null && eggFragment.isAdded() && eggFragment.isVisible()) {
                            eggFragment.showGiftGridView(eggItemList);
                        }
                    }

                } catch (Exception e) {
                    // Parse errors are only logged, and the error listener does nothing, so a
                    // failed load leaves the panel empty until the next onCreate.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Volley's policy here starts with a 5000 ms timeout and adds 1.0 × the current timeout
        // per retry: up to four attempts, at 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * Called only when an already-added dialog is re-shown. It writes the balance onto the current
     * user, updates the picker, and updates egg progress only while the egg tab is current.
     */
    private void initCoins() {
        String url = ApiUtils.getApiUserInfo("show_egg_percent|egg_percent|coins" + "&from_track=gift_card");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // A response without "coins" is ignored entirely; the other two fields fall back
                // to optInt and optString defaults.
                if (response.has("coins")) {
                    long coins = response.getLong("coins");
                    int eggPercent = response.optInt("egg_percent");
                    String showEggPercent = response.optString("show_egg_percent");
                    UserHelper.getInstance().getUser().setCoins(coins);
                    if (giftPickerView != null) {
                        giftPickerView.updateMyCoinsByShow(coins);
                        giftPickerView.setShow_egg_percent(showEggPercent);
                        if (showGift == SHOW_Gift_Picker_EGG) {
                            giftPickerView.updateEggProgress(eggPercent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        // No retries: a single attempt with a 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Outside voice rooms the target uid is cleared when the view is destroyed; in voice
        // rooms, or with no RoomManager, the last target is kept.
        if (roomManager != null && !"voice".equalsIgnoreCase(roomManager.getRoomType())) {
            uid = 0;
        }
        isMyHide = false;
    }

    public boolean getIsGiftViewHide() {
        return isMyHide;
    }
}
