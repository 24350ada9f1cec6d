/*
 * Shows a full-width gift picker dialog anchored to the bottom of the screen during an audio/video
 * chat. onCreate starts a request for the gift list, and onCreateView inflates the picker, sends
 * effect-button actions to the picker's GiftFragment and shows the picker for the stored
 * recipient. The public show overload adds the fragment on its first call. Once the fragment is
 * added, show refreshes coins, re-shows the existing dialog and passes the recipient to the
 * picker. RoomGiftsManager's singleton keeps a reference to the picker view for other code.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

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
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AVChatGiftPickerDialogFragment extends DialogFragment {

    /**
     * Picker tab modes stored in showGift. Effect-button actions reach the GiftFragment only in
     * GIFT mode.
     */
    public static final int SHOW_Gift_Picker_GIFT = 0x01;
    public static final int SHOW_Gift_Picker_BAG = 0x02;
    public static final int SHOW_Gift_Picker_BOX = 0x03;
    public static final int SHOW_Gift_Picker_EGG = 0x04;

    /**
     * Changed by showGiftBag and set back to GIFT by giftShow each time the view is created.
     */
    private int showGift = SHOW_Gift_Picker_GIFT;
    private AVChatGiftPickerView giftPickerView;
    private long uid;
    private String nick_name;
    private String avator;
    private  int mHeight = -1;
    private FrameLayout mParticleParentView;
    private GiftEffectButton mGiftEffectButton;
    private View mEmitter;
    //獲取礼物列表 动态更新的用户礼物列表
    private List<GiftList.GiftItem> giftItemList=new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, so it is called here rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.gift_dialog_fragment);


        // Uses whatever uid is stored at this point. show stores the uid before adding the
        // fragment, so that value is used; otherwise uid is 0.
        initGiftData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_avchat_gift_picker, null);

        giftPickerView = (AVChatGiftPickerView) dialog.findViewById(R.id.giftPickView);
        giftPickerView.setAVChatGiftPickerDialogFragment(this);
        // measure(0,0) passes UNSPECIFIED specs, so mHeight is the picker's unconstrained height.
        giftPickerView.measure(0,0);
        mHeight = giftPickerView.getMeasuredHeight();

        mParticleParentView = dialog.findViewById(R.id.particleParentView);
        mEmitter = dialog.findViewById(R.id.emitter);
        mGiftEffectButton = (GiftEffectButton) dialog.findViewById(R.id.giftEffectButton);

        // In BAG, BOX or EGG mode the button's actions are dropped.
        mGiftEffectButton.setActionListener(action -> {
            if(giftPickerView != null){
                if(showGift == SHOW_Gift_Picker_GIFT){
                    GiftFragment fragment = giftPickerView.getGiftFragment();
                    if (fragment != null) {
                        fragment.setGiftAction(action);
                    }
                }
            }
        });
        // Runs on every view creation, so a recreated view opens on the store in GIFT mode.
        giftShow();
        return dialog;
    }


    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Set before super.onStart so the shown window spans the full screen width.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);
        super.onStart();
    }



    private void giftShow() {
        // Registers the picker even when it is null.
        RoomGiftsManager.getInstance().setAVChatGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid, nick_name, avator);
            showGift = SHOW_Gift_Picker_GIFT;
            giftPickerView.selectStore();
        }
    }

    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    /**
     * Bursts up to 100 particles chosen from the four drawables from the emitter's position. Each
     * particle lives 1000 ms and fades over its last 200 ms, and oneShot emits 10 of them at once.
     */
    public void launchAnimator() {

        // Returns without effect until onCreateView has found both views.
        if (mEmitter == null || mParticleParentView == null) {
            return;
        }

        int[] images = new int[]{
                R.drawable.hd_xiaobaitu,
                R.drawable.hd_xiaogou,
                R.drawable.hd_xiaolaohu,
                R.drawable.hd_zhaocaimao
        };

        ParticleSystem parSystem = new ParticleSystem(mParticleParentView, getResources(), 100, images, 1000);
        parSystem.setScaleRange(0.7f, 1.3f);
        parSystem.setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285);
        parSystem.setAcceleration(0.0001f, 90);
        parSystem.setRotationSpeedRange(90, 180);
        parSystem.setFadeOut(200, new AccelerateInterpolator());
        parSystem.oneShot(mEmitter, 10, new DecelerateInterpolator());
    }

    public void show(FragmentManager fragmentManager, String tag,
                     long uid, String nick_name, String avator) {
        // A uid of 0 keeps the recipient stored earlier. For example, setData(42, …) followed by
        // show(fm, tag, 0, …) still targets 42.
        if(uid != 0){
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }

        // Before the first onCreateView, giftPickerView is still null, so this can register null.
        if(RoomGiftsManager.getInstance().getAvChatGiftPickerView() == null){
            RoomGiftsManager.getInstance().setAVChatGiftPickerView(giftPickerView);
        }


        // Calls after the first one reuse the hidden dialog, as long as onPause has not dismissed
        // the fragment. If the fragment is added but has no dialog, nothing happens.
        if (!isAdded()) {
            show(fragmentManager, tag);
        } else {
            if (getDialog() != null) {
                // The coin request is asynchronous, so the balance updates after the dialog is
                // already visible.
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

    /**
     * Any tab switch resets and hides the effect button.
     */
    public void showGiftBag(int type){
        this.showGift = type;
        restEffectButton();
    }

    private void restEffectButton(){
        if(mGiftEffectButton!=null){
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }

    public void updateMycoins(long coins,long total_coins){
        // Skipped before onCreateView has set giftPickerView.
        if(giftPickerView!=null&&giftPickerView.getContext()!=null){
            giftPickerView.updateMycoins(coins,total_coins);
        }
    }


    //礼物列表
    private void initGiftData(){
        // Since it is called only from onCreate, each new fragment instance fetches the list once.
        if (giftItemList==null||(giftItemList!=null&&giftItemList.isEmpty())) {
            // Asks for gifts created in the dating context, with the recipient uid as
            // created_in_id.
            String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE+"&type=0&created_in="+CreateInType.DATING.getValue()+"&created_in_id="+uid);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                        // Replaces the list even when the response holds none, so getGiftItemList
                        // can then return null.
                        giftItemList=giftList.getGift_list();
                        if(giftItemList!=null&&giftItemList.size()>0){
                            if(giftPickerView!=null){
                                GiftFragment fragment=giftPickerView.getGiftFragment();
                                // The grid is filled only if the fragment is already attached and
                                // visible when the response arrives.
                                if(fragment!=null&&fragment.isAdded()&&fragment.isVisible()){
                                    fragment.showGiftGridView(giftItemList);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are printed, and the list is left as it was before the
                        // assignment.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A 5000 ms timeout with 3 retries. A backoff multiplier of 1 makes Volley double the
            // timeout on each retry: 5000, 10000, 20000, then 40000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));

            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void initCoins(){
        String url = ApiUtils.getApiUserInfo("coins&from_track=gift_card");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without a coins field leaves both the cached user and the view
                    // unchanged.
                    if(response.has("coins")){
                        long coins=response.getLong("coins");
                        // Updates the global user cache before the view, so other screens see the
                        // new balance.
                        UserHelper.getInstance().getUser().setCoins(coins);
                        if(giftPickerView!=null){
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

        // Makes one 5000 ms attempt with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public AVChatGiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    public void hideGiftDialog(){
        if(getDialog()!=null){
            // hide keeps the fragment added, so the next show(...) call takes the re-show branch
            // instead of adding it again.
            getDialog().hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen removes the fragment, so the next show(...) adds it again, and
        // onCreate then fetches the gift list again.
        dismiss();
    }

    public boolean isDialoghide(){
        // Dialog.hide sets the decor view to GONE, so this is true after hideGiftDialog and false
        // when there is no dialog.
        return this.getDialog()!=null&&this.getDialog().getWindow()!=null&&this.getDialog().getWindow().getDecorView()!=null&&this.getDialog().getWindow().getDecorView().getVisibility()==View.GONE;
    }


}
