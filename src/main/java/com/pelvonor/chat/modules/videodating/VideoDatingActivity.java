/*
 * Hosts the speed-dating video chat screen. A static start method clears any live-room session the
 * user is in, checks permissions and launches the activity, which then places one
 * MaleVideoChatFragment in its container. While the screen is alive, speed-dating flags are set on
 * MyApplication and, for users whose stored gender is 2, on AVChatController; onDestroy clears
 * them unless the speed-dating floating window is flagged. Back presses go to the fragment, and
 * the right title bar icon switches the camera mask through a server request.
 */
package com.pelvonor.chat.modules.videodating;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.videodating.fragment.MaleVideoChatFragment;
import com.pelvonor.chat.modules.widgets.LoginDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

/**
 * 视频交友activity
 */
public class VideoDatingActivity extends BaseActivity {
    private TitleBarLayout mTitleBar;

    /**
     * Set in onCreate to the MaleVideoChatFragment added to the container; the mask and matching
     * methods cast it to that class.
     */
    private Fragment fragment;

    //所有需要申请的权限
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static void start(BaseActivity activity) {
        start(activity, null);
    }

    /**
     * When a room is active there are three cases. An anchor only gets a notice and nothing
     * launches. A user in ROOM_TALK state must confirm, and the confirm handler leaves the room
     * and opens the screen. Anyone else leaves the room at once and falls through to the launch
     * below. The activity starts only when permissionCheck with request code 4 returns true, and
     * the uid extra is added only for a non-empty targetUID.
     */
    public static void start(BaseActivity activity, String targetUID) {
        if (RoomController.getInstance() != null && RoomController.getInstance().isInRoom()) {
            if (RoomController.getInstance().isAnchor()) {
                PopConfirmView.getInstance().setTitle("提示").setText("您当前正在直播/语聊，请先退出房间再速配").show(activity);
                return;
            }

            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                PopConfirmView.getInstance().setTitle("提示").setText("您当前正在连麦中，是否确认离开").setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        if (RoomController.getInstance().isNeedFloat()) {
                            FloatingLayer.getInstance(MyApplication.applicationContext).close();
                            RoomController.getInstance().setNeedFloat(false);
                        }
                        if (activity.permissionCheck(permissionManifest, 4)) {
                            Intent intent = new Intent(activity, VideoDatingActivity.class);
                            if (!TextUtils.isEmpty(targetUID)) {
                                intent.putExtra("uid", targetUID);
                            }
                            activity.startActivity(intent);
                        }
                    }
                }).show(activity);
                return;
            } else {
                // Same teardown as the confirm handler above, done without asking.
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                if (RoomController.getInstance().isNeedFloat()) {
                    FloatingLayer.getInstance(MyApplication.applicationContext).close();
                    RoomController.getInstance().setNeedFloat(false);
                }
            }
        }
        if (activity.permissionCheck(permissionManifest, 4)) {
            Intent intent = new Intent(activity, VideoDatingActivity.class);
            if (!TextUtils.isEmpty(targetUID)) {
                intent.putExtra("uid", targetUID);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Read from the "first_install" intent extra. When true, closing the screen opens
     * LoginActivity, and permission results are handled here instead of by the base class.
     */
    public boolean first_install = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy clears this flag under the same gender check.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            AVChatController.getInstance().setSpeedDating(true);
        }

        setContentView(R.layout.activity_video_dating);
        hideStatusBar();

        initView();

        MyApplication.getInstance().setSpeedDating(true);

        first_install = getIntent().getBooleanExtra("first_install", false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        setStatusBarStyle(R.color.white, false, true);

        // Only the "from" and "action" extras are copied into the fragment's arguments, each only
        // when present, so the fragment gets an empty bundle when neither is given.
        fragment = new MaleVideoChatFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = new Bundle();
            if (intent.hasExtra("from")) {
                bundle.putString("from", intent.getStringExtra("from"));
            }
            if (intent.hasExtra("action")) {
                bundle.putString("action", intent.getStringExtra("action"));
            }
            fragment.setArguments(bundle);
        }

        transaction.add(R.id.fragment_container, fragment, VideoDatingActivity.class.getSimpleName());
        // commitAllowingStateLoss lets the add proceed even after state has been saved, at the
        // cost of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void initView() {
        // On KitKat and later, the top spacer view takes the status bar's height, so the layout
        // below it starts under that band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view_top = findViewById(R.id.view_top);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view_top.getLayoutParams();
            params.height = ScreenUtil.getStatusBarHeight(this);
            view_top.setLayoutParams(params);
        }

        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
        boolean isMask = PreferenceManager2.getInstance().getAvchatMask();
        // The icon mirrors the stored mask setting: camera_closed while masked, camera_open
        // otherwise. switchMask keeps it in step.
        mTitleBar.setRightMenuIcon(isMask ? R.drawable.camera_closed : R.drawable.camera_open);
        mTitleBar.showRightMoreMenuIcon(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseWakeLock();

        // When the speed-dating floating window is flagged, this returns early, so the
        // speed-dating flags, mStartDating and the gender-based AVChatController flag all stay
        // set.
        if (MyApplication.getInstance().mIsSpeedDatingFloatWindow) {
            return;
        }

        MyApplication.getInstance().setSpeedDating(false);
        MyApplication.getInstance().mStartDating = null;
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }

        if (PreferenceManager.getInstance().getUserGender() == 2) {
            AVChatController.getInstance().setSpeedDating(false);
        }
    }

    /**
     * Calls super.onBackPressed directly, so it closes the screen instead of going through this
     * class's override, which routes to the fragment. On first install, LoginActivity is started
     * before the screen closes.
     */
    public void closeActivity() {
        if (first_install) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Without a fragment the screen closes directly; with one, the fragment's backPressed
        // handles it and nothing closes here.
        if (fragment == null) {
            closeActivity();
            return;
        }

        if (fragment instanceof MaleVideoChatFragment) {
            MaleVideoChatFragment maleVideoChatFragment = (MaleVideoChatFragment) fragment;
            maleVideoChatFragment.backPressed();
        }
    }

    @Override
    public void onBarBackClick() {
        onBackPressed();
    }

    public void showLoginDialog() {
        if (permissionCheck(permissionManifest, 4)) {
            new LoginDialog(this).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handled here only for first-install launches with request code 4; every
        // other launch uses the base class handling.
        if (first_install) {
            if (requestCode == 4) {
                boolean isApplyPermissionSuccess = true;
                for (int i = 0; i < permissions.length; i++) {
                    // -1 is PackageManager.PERMISSION_DENIED. Any denial blocks the login dialog,
                    // but only camera, audio and write-storage denials show a toast, so a denied
                    // WAKE_LOCK or READ_EXTERNAL_STORAGE fails silently. Denying only
                    // RECORD_AUDIO, for example, shows no_record_audio_permission and skips the
                    // dialog.
                    if (grantResults[i] == -1) {
                        isApplyPermissionSuccess = false;

                        int tipId = 0;
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            tipId = R.string.no_camera_permission;
                        } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                            tipId = R.string.no_record_audio_permission;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            tipId = R.string.no_write_external_storate;
                        }

                        if (tipId != 0) {
                            Toast.makeText(this, tipId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (isApplyPermissionSuccess) {
                    // showLoginDialog runs permissionCheck again and shows the dialog only if that
                    // check returns true.
                    showLoginDialog();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for request 101 closes this screen; other codes and results are ignored.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
    }

    @Override
    public void onBarRightMoreMenuClick() {
        switchMask();
    }

    /**
     * The request asks for the opposite of the stored value: masked (true) sends open_magisk=0 and
     * unmasked sends 1. The preference, toast, icon and fragment change only after a response for
     * which MySingleton.showErrorCode returns false, so a network error leaves everything as it
     * was.
     */
    private void switchMask() {
        boolean isMask = PreferenceManager2.getInstance().getAvchatMask();
        // finalMask holds the value read when the request is sent, so the response handler flips
        // that value rather than reading the preference again.
        final boolean finalMask = isMask;
        Response.Listener<JSONObject> listener = response -> {
            try {
                if (!MySingleton.showErrorCode(VideoDatingActivity.this, response)) {
                    boolean newMask = !finalMask;
                    PreferenceManager2.getInstance().setAvchatMask(newMask);
                    ToastUtils.getInstance().showToast(VideoDatingActivity.this, newMask ? "通话时关闭摄像头" : "通话时开启摄像头");
                    mTitleBar.setRightMenuIcon(newMask ? R.drawable.camera_closed : R.drawable.camera_open);
                    if (fragment != null) {
                        ((MaleVideoChatFragment) fragment).toggleMask(newMask);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error -> {
        };
        String url = ApiUtils.getApiUserInfo("magisk_change&open_magisk=" + (finalMask ? 0 : 1));
        JsonObjectRequest request = new JsonObjectRequest(url, null, listener, errorListener);
        // Volley's DefaultRetryPolicy with a 5000ms timeout, 3 retries and multiplier 1 doubles
        // the timeout on each retry: 5s, 10s, 20s, 40s.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1));

        // Adding request to request queue
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the fragment's matching state, or false when no fragment has been created yet.
     */
    public boolean isMatching() {
        if (fragment != null) {
            return ((MaleVideoChatFragment) fragment).isMatching();
        }
        return false;
    }
}
