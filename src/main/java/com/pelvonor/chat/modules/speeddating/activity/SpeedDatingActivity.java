/*
 * Runs the speed-dating screen and the static entry point that leads to it. start first settles
 * any live room: a host is stopped, a user on the mic is asked to confirm leaving, and anyone else
 * leaves the room silently. It then checks permissions and, by gender, opens this activity or
 * VideoDatingActivity. onCreate adds a push or pull fragment and sets the app-wide and AV
 * speed-dating flags, which onDestroy clears unless the floating-window flag is set. Back presses
 * go to the current fragment. A private-letter fragment is shown or hidden in a second container,
 * and share results from QQLoginHelper or ShareHelper are reported to the server.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPullFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushFragment;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPushPrivateLetterFragment;
import com.pelvonor.chat.modules.videodating.VideoDatingActivity;
import com.pelvonor.chat.modules.widgets.LoginDialog;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class SpeedDatingActivity extends BaseActivity {

    private SpeedDatingPushPrivateLetterFragment privateLetterFragment;

    /**
     * Requested with request code 4 through permissionCheck; onRequestPermissionsResult handles
     * code 4 itself only when first_install is set.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The single main fragment added in onCreate; onBackPressed chooses which backPressed to call
     * by its runtime type.
     */
    private Fragment fragment;
    /**
     * Comes from the "first_install" extra; when true, closing also opens LoginActivity and
     * permission results lead to the login dialog.
     */
    public boolean first_install = false;


    public static void start(BaseActivity context) {
        start(context,null);
    }

    /**
     * If permissionCheck returns false, nothing is started here; the permission request is made
     * under code 4 instead.
     */
    public static void start(BaseActivity baseActivity,String uid) {
        if(RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isAnchor()) {
                PopConfirmView.getInstance().setTitle("提示").setText("您当前正在直播/语聊，请先退出房间再速配").show(baseActivity);
                return;
            }else if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                // The room is left only when the user confirms; the return below keeps the launch
                // code after the room checks from running before that choice.
                PopConfirmView.getInstance().setTitle("提示").setText("您当前正在连麦中，是否确认离开").setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        //退出房间
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        if (RoomController.getInstance().isNeedFloat()) {
                            FloatingLayer.getInstance(MyApplication.applicationContext).close();
                            RoomController.getInstance().setNeedFloat(false);
                        }
                        if(baseActivity.permissionCheck(permissionManifest, 4)){
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                Intent intent = new Intent(baseActivity, SpeedDatingActivity.class);
                                // onCreate reads the uid extra only in its pull-fragment branch.
                                if(!TextUtils.isEmpty(uid)) intent.putExtra("uid",uid);
                                baseActivity.startActivity(intent);
                            } else {
                                VideoDatingActivity.start(baseActivity);
                            }
                        }
                    }
                }).show(baseActivity);
                return ;
            }else{
                //退出房间
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                if (RoomController.getInstance().isNeedFloat()) {
                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                    RoomController.getInstance().setNeedFloat(false);
                }
            }
        }
        if(baseActivity.permissionCheck(permissionManifest, 4)){
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                Intent intent = new Intent(baseActivity, SpeedDatingActivity.class);
                if(!TextUtils.isEmpty(uid)) intent.putExtra("uid",uid);
                baseActivity.startActivity(intent);
            } else {
                VideoDatingActivity.start(baseActivity);
            }
        }

    }

    private QQLoginHelper qqLoginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AV-chat flag is set only for gender 2, and onDestroy clears it under the same check.
        if(PreferenceManager.getInstance().getUserGender() == 2) AVChatController.getInstance().setSpeedDating(true);
        setContentView(R.layout.activity_speed_dating);
        hideStatusBar();
        MyApplication.getInstance().setSpeedDating(true);
        first_install = getIntent().getBooleanExtra("first_install",false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setStatusBarStyle(R.color.white, false,true);
        // The floating-window flag takes priority over gender: the push fragment is used and the
        // "from" and "action" extras are passed on as its arguments.
        if(MyApplication.getInstance().mIsSpeedDatingFloatWindow) {
            fragment = new SpeedDatingPushFragment();
            Intent intent = getIntent();
            if(intent != null) {
                Bundle args = new Bundle();
                if(intent.hasExtra("from")) {
                    String from = intent.getStringExtra("from");
                    args.putString("from", from);
                }

                if(intent.hasExtra("action")) {
                    String action = intent.getStringExtra("action");
                    args.putString("action", action);
                }

                fragment.setArguments(args);
            }
            transaction.add(R.id.fragment_container,fragment,"SpeedDatingPushFragment");
        } else if (PreferenceManager.getInstance().getUserGender() == 2) {
            fragment = new SpeedDatingPushFragment();
            transaction.add(R.id.fragment_container,fragment,"SpeedDatingPushFragment");
        } else {
            fragment = new SpeedDatingPullFragment();
            // A non-empty uid is handed to the pull fragment through setFromIndex.
            String uid = getIntent().getStringExtra("uid");
            if (!TextUtils.isEmpty(uid)) {
                ((SpeedDatingPullFragment)fragment).setFromIndex(uid);
            }
            transaction.add(R.id.fragment_container,fragment,"SpeedDatingPullFragment");
        }
        // commitAllowingStateLoss lets the commit go through instead of throwing if the activity's
        // state is already saved.
        transaction .commitAllowingStateLoss();
        // Created here but only added to a container on the first toggleRoomMessageView.
        privateLetterFragment = new SpeedDatingPushPrivateLetterFragment();

        qqLoginHelper = new QQLoginHelper(this);
        //上报分享信息
        qqLoginHelper.setQqShareListener(type -> reportShareInfo(type));
    }

    @Override
    public void reportShareInfo(String type) {
        // The response is only checked so a server error code can be shown; nothing else depends
        // on it.
        String url = ApiUtils.getApiRoomShared("&id=" + PreferenceManager.getInstance().getUserId() + "&type=" + type+"&from=dating");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MySingleton.showErrorCode(SpeedDatingActivity.this, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(SpeedDatingActivity.this, error);
                    }
                });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A wake lock is taken on every resume and released in onDestroy.
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // With the floating-window flag set, the speed-dating state stays in place; otherwise the
        // flags and mStartDating are cleared and a heartbeat is posted if none is running.
        if(MyApplication.getInstance().mIsSpeedDatingFloatWindow) return;
        MyApplication.getInstance().setSpeedDating(false);
        MyApplication.getInstance().mStartDating = null;
        if(!MyApplication.hasHeartBeat) MyApplication.getInstance().postHeartBeat();
        if (PreferenceManager.getInstance().getUserGender() == 2){
            AVChatController.getInstance().setSpeedDating(false);
        }
    }

    public void closeActivity() {
        if(first_install) startActivity(new Intent(this, LoginActivity.class));
        // Calls the superclass back handling directly, skipping this class's onBackPressed, which
        // would hand the press to the fragment again.
        SpeedDatingActivity.super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(fragment == null) {
            closeActivity();
            return;
        }

        // With a fragment present, the activity does not close itself here; closing is left to the
        // fragment's backPressed.
        if(fragment instanceof SpeedDatingPushFragment )
            ((SpeedDatingPushFragment) fragment).backPressed();

        if(fragment instanceof SpeedDatingPullFragment )
            ((SpeedDatingPullFragment) fragment).backPressed();
    }

    /**
     * 未登录 弹出登录框
     */
    public void showLoginDialog(){
        // The dialog opens only if the permissions are already granted; otherwise the request goes
        // out with code 4, and on first install the result handler calls this method again once
        // all are granted.
        if(permissionCheck(permissionManifest, 4)){
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(first_install) {
            switch (requestCode) {
                case 4:
                    boolean isAllGranted = true;
                    // A toast names each denied camera, audio or write-storage permission; a
                    // denied wake-lock or read permission gives no toast but still blocks the
                    // login dialog.
                    for(int i=0; i<permissions.length; i++){
                        int stringResId = 0;
                        if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                            isAllGranted = false;
                            String permission = permissions[i];
                            if(Manifest.permission.CAMERA.equals(permission)){
                                stringResId = R.string.no_camera_permission;
                            } else if(Manifest.permission.RECORD_AUDIO.equals(permission)){
                                stringResId = R.string.no_record_audio_permission;
                            } else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                                stringResId = R.string.no_write_external_storate;
                            }
                            if(stringResId != 0) Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if(isAllGranted) {
                        showLoginDialog();
                    }
                    break;
            }
            return;
        }
        // When this is not a first install, permission results go to BaseActivity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returning OK closes the screen; QQLoginHelper still receives every result,
        // including this one.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }

        if (qqLoginHelper != null) {
            qqLoginHelper.onActivityResultShare(requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        if(privateLetterFragment != null) privateLetterFragment.loadFinish();
    }

    public SpeedDatingPushPrivateLetterFragment getPrivateLetterFragment() {
        return privateLetterFragment;
    }

    public void toggleRoomMessageView() {
        if(privateLetterFragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is placed into the container on every call, then shown or hidden depending
        // on whether it was visible before.
        transaction.replace(R.id.room_message_fragment_container, privateLetterFragment);
        if(privateLetterFragment.isVisible()) {
            transaction.hide(privateLetterFragment).commitAllowingStateLoss();
        } else {
            transaction.show(privateLetterFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Returns true only when it actually hid a visible private-letter fragment.
     */
    public boolean hideRoomMessageView() {
        if(privateLetterFragment == null) return false;
        if(privateLetterFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(privateLetterFragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    public QQLoginHelper getQqLoginHelper() {
        return qqLoginHelper;
    }

    @Override
    public void checkToReportShare() {
        // Reports only when ShareHelper.mShareTo is 0 or 1, using the share type kept in
        // ShareHelper.type.
        if (ShareHelper.mShareTo == 0 || ShareHelper.mShareTo == 1) {
            reportShareInfo(ShareHelper.type);
        }
    }
}
