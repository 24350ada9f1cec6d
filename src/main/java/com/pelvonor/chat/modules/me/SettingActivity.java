/*
 * Builds the settings screen: it binds switches and rows, loads the signed-in user's server
 * settings when the window first gains focus, and writes each switch change back to the server one
 * key at a time. A click flips a server-backed switch before anything is sent. save then sends "1"
 * or "0" for the new state, and revert flips the switch back if the request or the server reply
 * fails, keeping the local notice preferences in step. Sound, push, effect and log switches skip
 * the server and only touch PreferenceManager or the room helper. needRefresh links
 * onActivityResult to onWindowFocusChanged, so a RESULT_OK from a child screen reloads the
 * settings on the next focus gain.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.dialog.VideoPriceDialog;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentOpenActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.me.model.VideoChatPrice;
import com.pelvonor.chat.modules.me.widget.CloseAccountDialog;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts true so the first focus gain loads settings. onActivityResult sets it back to true on
     * RESULT_OK, and it is cleared each time a reload is queued.
     */
    private boolean needRefresh = true;
    /**
     * Only the first initData call shows the loading popup; later reloads refresh the views
     * without it.
     */
    private boolean isFirstLoad = true;
    /**
     * Kept as fields so setData, onResume and revert can reach the switches after initView.
     * tbEffectBtn and tbLogBtn reflect local state; the rest mirror server-side settings.
     */
    private ToggleButton videoOnlineBtn, voiceOnlineBtn, voiceNoticeBtn, vibrationNoticeBtn, sendGiftLogBtn, giftLogBtn, massMsgBtn, incomeBtn, locationBtn, fakeLevelBtn, tbLogBtn,tbEffectBtn;
    private TextView mTvVideoPrice;

    /**
     * Blocks a second cache-clearing thread while one runs; it is set on the UI thread and cleared
     * from the worker thread.
     */
    private boolean clearing = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.me_setting_activity);
        // initView must run before onResume, which reads tbEffectBtn and tbLogBtn.
        initView();
    }

    /**
     * Looks up each view once, routes row and switch clicks to onClick, and seeds the local-only
     * switches from PreferenceManager. Server-backed switches stay unchecked until setData fills
     * them from the loaded user.
     */
    private void initView() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        TextView editDataBtn = (TextView) findViewById(R.id.topBarRightBtnTxt);
        editDataBtn.setText(getResources().getString(R.string.edit_information_item_data_title));
        editDataBtn.setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);

        videoOnlineBtn = (ToggleButton) findViewById(R.id.videoOnlineBtn);
        videoOnlineBtn.setOnClickListener(this);
        voiceOnlineBtn = (ToggleButton) findViewById(R.id.voiceOnlineBtn);
        voiceOnlineBtn.setOnClickListener(this);


        voiceNoticeBtn = (ToggleButton) findViewById(R.id.voiceNoticeBtn);
        voiceNoticeBtn.setOnClickListener(this);
        vibrationNoticeBtn = (ToggleButton) findViewById(R.id.vibrationNoticeBtn);
        vibrationNoticeBtn.setOnClickListener(this);


        sendGiftLogBtn = (ToggleButton) findViewById(R.id.sendGiftLogBtn);
        sendGiftLogBtn.setOnClickListener(this);
        giftLogBtn = (ToggleButton) findViewById(R.id.giftLogBtn);
        giftLogBtn.setOnClickListener(this);
        massMsgBtn = (ToggleButton) findViewById(R.id.massMsgBtn);
        massMsgBtn.setOnClickListener(this);

        incomeBtn = (ToggleButton) findViewById(R.id.incomeBtn);
        incomeBtn.setOnClickListener(this);

        locationBtn = (ToggleButton) findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(this);

        fakeLevelBtn = findViewById(R.id.fakeLevelBtn);
        fakeLevelBtn.setOnClickListener(this);

        tbEffectBtn = findViewById(R.id.tbEffectBtn);
        tbEffectBtn.setOnClickListener(this);
        tbLogBtn = findViewById(R.id.tbLogBtn);
        tbLogBtn.setOnClickListener(this);

        findViewById(R.id.close_account).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.blacklist_layout).setOnClickListener(this);
        findViewById(R.id.adolescent_layout).setOnClickListener(this);

        // A stored gender value of 2 hides the sent-gift-log row. Any other value, including the 0
        // written at logout, hides the income section instead.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            findViewById(R.id.rl_sendGiftLog).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_income_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_private_agreement).setOnClickListener(this);
        findViewById(R.id.logout_layout).setOnClickListener(this);

        View debugSettingLayout = findViewById(R.id.debug_setting_layout);
        debugSettingLayout.setOnClickListener(this);
        debugSettingLayout.setVisibility(View.GONE);

        ToggleButton slotMachineSoundBtn = (ToggleButton) findViewById(R.id.slotMachineSound);
        slotMachineSoundBtn.setChecked(PreferenceManager.getInstance().getSlotMachineSound() == 1);
        // These four switches save their state as 1 or 0 through a checked-change listener rather
        // than onClick, so they never send a request and never need reverting.
        slotMachineSoundBtn.setOnCheckedChangeListener((compoundButton, b) -> PreferenceManager.getInstance().setSlotMachineSound(b ? 1 : 0));

        ToggleButton limoSoundBtn = (ToggleButton) findViewById(R.id.limoSound);
        limoSoundBtn.setChecked(PreferenceManager.getInstance().getLimoSound() == 1);
        limoSoundBtn.setOnCheckedChangeListener((compoundButton, b) -> PreferenceManager.getInstance().setLimoSound(b ? 1 : 0));

        ToggleButton awardSoundBtn = (ToggleButton) findViewById(R.id.awardSound);
        awardSoundBtn.setChecked(PreferenceManager.getInstance().getAwardSound() == 1);
        awardSoundBtn.setOnCheckedChangeListener((compoundButton, b) -> PreferenceManager.getInstance().setAwardSound(b ? 1 : 0));

        ToggleButton chatPushNotice = (ToggleButton) findViewById(R.id.chat_push_notice);
        chatPushNotice.setChecked(PreferenceManager.getInstance().getChatPushNotice() == 1);
        chatPushNotice.setOnCheckedChangeListener((compoundButton, b) -> PreferenceManager.getInstance().setChatPushNotice(b ? 1 : 0));

        mTvVideoPrice = (TextView) findViewById(R.id.tv_video_price);
        View videoView = findViewById(R.id.rl_set_price);
        videoView.setOnClickListener(this);
        // The price row is visible only when OtherUtils.canShowSupei() is true and the stored
        // gender is 2.
        videoView.setVisibility(OtherUtils.canShowSupei() && PreferenceManager.getInstance().getUserGender() == 2 ? View.VISIBLE : View.GONE);

        findViewById(R.id.rl_individuation).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Both switches are re-read on every resume, so they match the stored preferences each
        // time the screen returns to the foreground, whatever an earlier click did.
        super.onResume();

        boolean isLiveEff = PreferenceManager.getInstance().isLiveEffEct();
        tbEffectBtn.setChecked(isLiveEff);
        boolean isUploadLog = PreferenceManager.getInstance().isUploadingLog();
        tbLogBtn.setChecked(isUploadLog);

    }


    /**
     * Requests the user_setting, is_show and video_chat_price_text fields, replaces the inherited
     * user object with the parsed reply and pushes it into the views through setData.
     */
    private void initData() {
        if (isFirstLoad) {
            isFirstLoad = false;
            PopLoading.getInstance().setText("加载中").show(this);
        }

        String url = ApiUtils.getApiUserInfo("user_setting|is_show|video_chat_price_text");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The popup is hidden before parsing, so a parse failure caught below still
                    // leaves no popup on screen.
                    PopLoading.getInstance().hide(SettingActivity.this);
                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SettingActivity.this);
            }
        });
        // Volley grows the timeout by timeout times multiplier on each retry, so a 5000 ms start
        // with multiplier 1.0 gives attempts of 5000, 10000, 20000 and 40000 ms across 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Any value above 0 counts as on. The voice and vibration notice states are also written to
     * PreferenceManager, so local notification checks follow the server's choice. The price text
     * is set even when user_setting is null.
     */
    private void setData() {
        if (user.getUser_setting() != null) {
            videoOnlineBtn.setChecked(user.getUser_setting().getVideo_online() > 0);
            voiceOnlineBtn.setChecked(user.getUser_setting().getVoice_online() > 0);
            voiceNoticeBtn.setChecked(user.getUser_setting().getVoice_notice() > 0);
            PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
            vibrationNoticeBtn.setChecked(user.getUser_setting().getVibration_notice() > 0);
            PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);

            sendGiftLogBtn.setChecked(user.getUser_setting().getShow_send_gift_log() > 0);
            giftLogBtn.setChecked(user.getUser_setting().getShow_gift_log() > 0);
            massMsgBtn.setChecked(user.getUser_setting().getGet_mass_msg() > 0);
            incomeBtn.setChecked(user.getUser_setting().getShow_income() > 0);
            locationBtn.setChecked(user.getUser_setting().getShow_location() > 0);
            fakeLevelBtn.setChecked(user.getUser_setting().getFake_level() > 0);
        }

        mTvVideoPrice.setText(user.getVideo_chat_price_text());
    }

    /**
     * Loading on focus gain rather than in onCreate. needRefresh drops to false once the request
     * is queued, so later focus changes, such as closing a popup, reload nothing until
     * onActivityResult re-arms it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh) {
            if (hasFocus) {
                initData();
                needRefresh = false;
            }
        }
    }

    protected void onActivityResult(int code, int resultCode, Intent intent) {
        // Only RESULT_OK re-arms the reload; the request code is ignored.
        if (resultCode == RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.videoOnlineBtn:

                // By the time onClick runs, the ToggleButton has already flipped, so unchecked
                // here means the user is switching video off. While MyApplication.SpeedDatingState
                // is nonzero, the switch is forced back on and nothing is saved.
                if(MyApplication.SpeedDatingState != 0 && !videoOnlineBtn.isChecked()){

                    videoOnlineBtn.setChecked(true);
                    ToastUtils.getInstance().showToast(this, "当前正在速配，暂不可关闭");
                    return;
                }

                save("video_online", videoOnlineBtn);
                break;
            case R.id.voiceOnlineBtn:
                save("voice_online", voiceOnlineBtn);
                break;
            case R.id.voiceNoticeBtn:
                // The local preference is updated before the request so it matches the switch at
                // once; if the save fails, revert rewrites it to the restored state.
                PreferenceManager.getInstance().setSettingVoideNotice(voiceNoticeBtn.isChecked());
                save("voice_notice", voiceNoticeBtn);
                break;
            case R.id.vibrationNoticeBtn:
                PreferenceManager.getInstance().setSettingVibrationNotice(vibrationNoticeBtn.isChecked());
                save("vibration_notice", vibrationNoticeBtn);
                break;
            case R.id.sendGiftLogBtn:
                save("show_send_gift_log", sendGiftLogBtn);
                break;
            case R.id.giftLogBtn:
                save("show_gift_log", giftLogBtn);
                break;
            case R.id.massMsgBtn:
                save("get_mass_msg", massMsgBtn);
                break;
            case R.id.incomeBtn:
                save("show_income", incomeBtn);
                break;
            case R.id.locationBtn:
                save("show_location", locationBtn);
                // Location and fake-level changes set RESULT_OK, so the caller receives that
                // result when this screen finishes.
                setResult(RESULT_OK);
                break;
            case R.id.fakeLevelBtn:
                save("fake_level", fakeLevelBtn);
                setResult(RESULT_OK);
                break;
            case R.id.topBarRightBtn:
                Intent intent = new Intent(this, EditInformationActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.close_account:
                closeAccount();
                break;
            case R.id.rl_user_agreement:
                AppChromeActivity.showWebView(this, "用户协议", ApiUtils.getApiUserAgreement());
                break;
            case R.id.rl_private_agreement:
                AppChromeActivity.showWebView(this, "隐私政策", ApiUtils.getApiUserPrivacyAgreement());
                break;
            case R.id.logout_layout:
                // Two-item menu: only the first item logs out, and the second just dismisses the
                // menu.
                PopMenuView.getInstance()
                        .addMenu("退出登录", v1 -> {

                            //退出登录时 关闭房间悬浮
                            if (RoomController.getInstance().isNeedFloat()) {
                                RoomController.getInstance().logoutBeforeRoom();
                                RoomController.getInstance().setClose(true);
                                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                                RoomController.getInstance().setNeedFloat(false);
                            }

                            // Stops chat loading and the heartbeat, then resets the stored token,
                            // sign, id, authentication, level, gender, trace code and unread count
                            // to empty or 0. The reset gender of 0 makes initView hide the income
                            // section on the next visit.
                            ChatRepository.getInstance().setLoadingData(false);
                            MyApplication.getInstance().removeHeartBeat();
                            PreferenceManager2.getInstance().setFirstPayClose(false);//重新登录，首冲引导关闭状态为未关闭
                            PreferenceManager.getInstance().setUserToken("");
                            PreferenceManager.getInstance().setUserTlsSign("");
                            PreferenceManager.getInstance().setUserId(0);
                            PreferenceManager.getInstance().setUserVideoAuthentication(0);
                            PreferenceManager.getInstance().setUserLevel(0);
                            PreferenceManager.getInstance().setUserGender(0);
                            PreferenceManager.getInstance().setShareTraceCode("");
                            PreferenceManager.getInstance().setNoticeUnreadCount(0);
                            IndexHelper.getInstance().clearMenuConfig();
                            // The message receiver and room API are shut down only after the
                            // stored identity has been cleared, and before the login screen
                            // starts.
                            MqttReceiver.getInstance().close();

                            RoomApiManager.unInit();


                            Intent intent1 = new Intent(SettingActivity.this, LoginActivity.class);
                            // The login screen starts with FLAG_ACTIVITY_NEW_TASK. This screen
                            // then finishes, and so does the MainActivity that MyApplication has
                            // registered, if it exists and isn't already finishing, so back can't
                            // return to them.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                            finish();
                            Activity activity = MyApplication.getInstance().getActivity("MainActivity");
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        })
                        .addMenu("取消", v1 -> {
                        })
                        .show(this);
                break;
            case R.id.clear_cache:

                // Repeat taps while a clear is running only show a toast.
                if (clearing) {
                    ToastUtils.getInstance().showToast(this, "正在清理，请勿重复操作");
                    return;
                }

                PopLoading.getInstance().setText("清理中...").show(this);

                clearing = true;

                // Deletion runs off the UI thread. The root cache path and the external files
                // directory are cleared only when READ_EXTERNAL_STORAGE is granted, but the
                // completion toast appears either way.
                new Thread(() -> {

                    if (AppHelper.hasPermission(MyApplication.applicationContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));

                        FileUtils.deleteFileNoDirectory(new File(getExternalFilesDir("").getAbsolutePath()));
                    }

                    try {
                        // Because the popup is hidden only after this pause, it stays up for at
                        // least 100 ms even when nothing is deleted.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // clearing is reset before the UI callback is posted, so a new clear can start
                    // as soon as the worker finishes.
                    clearing = false;


                    runOnUiThread(() -> {
                        PopLoading.getInstance().hide(this);
                        ToastUtils.getInstance().showToast(this, "清理完成");
                    });


                }).start();

                break;
            case R.id.blacklist_layout:
                Intent blacklist_intent = new Intent(this, BlackListActivity.class);
                startActivity(blacklist_intent);
                break;

            case R.id.adolescent_layout:
                // Adolescent mode can't be opened while RoomController reports the user is in a
                // room.
                if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
                    ToastUtils.getInstance().showToast("请先退出房间");
                    return;
                }

                startActivity(new Intent(this, AdolescentOpenActivity.class));
                break;
            case R.id.rl_set_price:
                requestVideoPriceList();
                break;

            case R.id.tbEffectBtn:
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                // The room's gift effect is toggled only when a room helper exists and its effect
                // state differs from the switch. With no room helper, the click changes nothing,
                // and the next onResume resets the switch from PreferenceManager.isLiveEffEct().
                if (null != baseRoomHelper && tbEffectBtn.isChecked() != baseRoomHelper.isEffectOn()) {
                    LogUtil.log("live toggleEffect --> " + tbEffectBtn.isChecked());
                    baseRoomHelper.toggleGiftEffect(tbEffectBtn.isChecked());
                }
                break;

            case R.id.tbLogBtn:

                LogUtil.log("工单上传日志开关 --> " + tbLogBtn.isChecked());
                // Saved locally only; no request is sent.
                PreferenceManager.getInstance().setUploadingLog(tbLogBtn.isChecked());

                break;
        }
    }

    //注销
    private void closeAccount() {
        CloseAccountDialog closeAccountDialog = new CloseAccountDialog(this);
        closeAccountDialog.show();
    }

    /**
     * Sends the switch's current state to the user-setting endpoint as a key and value: checked
     * sends "1", unchecked sends "0". For example, unchecking massMsgBtn sends
     * key=get_mass_msg&value=0. On success, UserHelper.initSettingInfo refreshes the cached
     * settings. An error code, a parse exception or a network failure calls revert, which returns
     * the switch to its position before the click.
     */
    private void save(String key, final ToggleButton tb) {
        String value = "";

        if (tb.isChecked()) {
            value = "1";
        } else {
            value = "0";
        }

        String url = ApiUtils.getApiUserSettingCreate("&key=" + key + "&value=" + value);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A true result from showErrorCode is treated as a failed save.
                    if (!MySingleton.showErrorCode(SettingActivity.this, response)) {
                        UserHelper.initSettingInfo();
                    } else {
                        revert(tb);
                    }
                } catch (Exception e) {
                    revert(tb);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                revert(tb);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * toggle flips the switch once, undoing the flip from the click. For the two notice switches,
     * the local preference is rewritten to the restored state, undoing the write onClick made
     * before the request.
     */
    private void revert(ToggleButton tb) {
        tb.toggle();
        if (tb == voiceNoticeBtn) {
            PreferenceManager.getInstance().setSettingVoideNotice(tb.isChecked());
        } else if (tb == vibrationNoticeBtn) {
            PreferenceManager.getInstance().setSettingVibrationNotice(tb.isChecked());
        }
    }

    /**
     * Fetches chat_price_list and opens the price dialog. On an error code or a network failure,
     * the popup is hidden and no dialog appears.
     */
    private void requestVideoPriceList() {
        PopLoading.getInstance().setText("加载中...").show(this);
        String url = ApiUtils.getApiUserInfo("chat_price_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(SettingActivity.this);
                    if (!MySingleton.showErrorCode(SettingActivity.this, response)) {
                        List<VideoChatPrice> tempList = JSON.parseArray(response.optString("chat_price_list"), VideoChatPrice.class);
                        showVideoPriceDialog(tempList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SettingActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Returns without a dialog until initData has loaded user. The dialog's listener reruns
     * initData, which reloads the settings and the price text shown in mTvVideoPrice.
     */
    private void showVideoPriceDialog(List<VideoChatPrice> priceList) {
        if (user == null) {
            return;
        }
        VideoPriceDialog dialog = new VideoPriceDialog(this, R.style.AddBroadcastDialogStyle);
        dialog.show();
        dialog.setListener(() -> initData());
        // setData receives the fetched list together with the user's current video_chat_price.
        dialog.setData(priceList, user.getVideo_chat_price());
    }
}
