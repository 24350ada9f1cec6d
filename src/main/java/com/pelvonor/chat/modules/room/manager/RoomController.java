/*
 * Keeps one shared instance that decides how to open a live or voice room screen, based on the
 * room the user may already have open. The public entry points (startLiveRoom, the startVoiceRoom
 * overloads, startActivityFromFloat and reStartActivity) read the isClose and isExistZegoRoom
 * flags, the shared RoomManager's room id and state, and whether a BaseRoomActivity is alive. From
 * these they either resume the current room, ask the user to confirm leaving, ask for a room
 * password, or call logoutBeforeRoom before opening another room. The RoomManager and
 * BaseRoomHelper are created lazily by the five-argument startActivity, and the checks treat a
 * null manager as "no room". Switching rooms from an open room screen calls the room-in API first
 * and leaves the old room only after the server accepts the entry.
 */
package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.CheckPwdCallBack;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.widgets.EnterPasswordDialog;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * All state lives in the one instance returned by getInstance(). The private constructor means no
 * other instance can be built.
 */
public class RoomController {

    /**
     * Used as the log tag for the room-in request and its response.
     */
    public static final String TAG = RoomController.class.getSimpleName();

    /**
     * Created on the first call to the five-argument startActivity and never reset to null here.
     * logoutBeforeRoom calls unsubscribe and roomOut on it but keeps the object, so later rooms
     * reuse it.
     */
    private BaseRoomHelper baseRoomHelper;

    //房间控制
    private RoomManager roomManager;

    /**
     * Shared by checkPushPermissions and checkPushVoicePermissions, which differ only in the
     * number passed alongside this list (2 versus 5).
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only stored and returned here. Other code sets and reads it through the getter and setter.
     */
    private boolean isMatchingPk;

    /**
     * PK connection data. It is held here only for other code to read and replace.
     */
    private PkConn mPkConn;

    /**
     * startLiveRoom and startVoiceRoom(Context) copy all three from the user's profile.
     * restartRoomIn later overwrites only room_cover with the target room's cover, so myRoomCover
     * keeps the user's own cover while room_cover follows the room being shown.
     */
    private String room_cover, room_enter_cover, myRoomCover;

    /**
     * Defaults to true, which startVoiceRoom, isInRoom and enableAVChat treat as "no room open".
     * This class never changes it except through setClose.
     */
    private boolean isClose = true;

    /**
     * Checked together with isClose and with hasActivity(BaseRoomActivity) to tell whether a room
     * is still running while its screen is gone.
     */
    private boolean isExistZegoRoom = false;

    /**
     * Reset to false on every launch of the room screen in the private startActivity.
     */
    private boolean needFloat = false;

    private boolean isRoomIn = false;
    /**
     * Set by apiRoomVoiceCheckPwd once the server accepts a password. This class never clears it.
     */
    private String roomInPassword;

    private boolean isGiftGuide;

    /**
     * A one-shot bundle for the next room screen launch. It is attached only when that launch uses
     * the same Context object that called setExtraInfo.
     */
    private Bundle extraInfo;
    private Context extraInfoContext;

    /**
     * Private so that getInstance() is the only way to reach the controller.
     */
    private RoomController() {


    }

    /**
     * 权限检测
     */
    public static boolean checkAudioPermissions(BaseActivity activity) {
        // Only RECORD_AUDIO is checked here, under the number 1. The push checks use the full
        // permission list with 2 and 5.
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        return activity.permissionCheck(permissions, 1);
    }

    /**
     * 权限检测
     */
    public static boolean checkPushPermissions(BaseActivity activity) {
        // Uses the same permission list as checkPushVoicePermissions. Only the number argument
        // differs, 2 here and 5 there.
        return activity.permissionCheck(permissionManifest, 2);
    }

    public static boolean checkPushVoicePermissions(BaseActivity activity) {
        return activity.permissionCheck(permissionManifest, 5);
    }

    public boolean isMatchingPk() {
        return isMatchingPk;
    }

    public void setMatchingPk(boolean matchingPk) {
        isMatchingPk = matchingPk;
    }


    public PkConn getPkConn() {
        return mPkConn;
    }

    public void setPkConn(PkConn pkConn) {
        this.mPkConn = pkConn;
    }


    /**
     * The holder idiom creates sInstance when RoomProviderHolder is first loaded, which is the
     * first getInstance call. JVM class initialisation guarantees a single instance without
     * explicit locking.
     */
    public static RoomController getInstance() {
        return RoomProviderHolder.sInstance;
    }

    /**
     * Nested only so the instance is built lazily. Nothing else is held here.
     */
    private static class RoomProviderHolder {
        private static final RoomController sInstance = new RoomController();
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getMyRoomCover() {
        return myRoomCover;
    }

    public void setMyRoomCover(String myRoomCover) {
        this.myRoomCover = myRoomCover;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isExistZegoRoom() {
        return isExistZegoRoom;
    }

    public void setExistZegoRoom(boolean existZegoRoom) {
        isExistZegoRoom = existZegoRoom;
    }

    public boolean isNeedFloat() {
        return needFloat;
    }

    public void setNeedFloat(boolean needFloat) {
        this.needFloat = needFloat;
    }

    public boolean isRoomIn() {
        return isRoomIn;
    }

    public void setRoomIn(boolean roomIn) {
        isRoomIn = roomIn;
    }

    public String getRoomInPassword() {
        return roomInPassword;
    }

    public void setRoomInPassword(String roomInPassword) {
        this.roomInPassword = roomInPassword;
    }

    public boolean isGiftGuide() {
        return isGiftGuide;
    }

    public void setGiftGuide(boolean giftGuide) {
        isGiftGuide = giftGuide;
    }

    /**
     * Always targets the user's own room, with type "live" and role "anchor". If a room is still
     * running (isExistZegoRoom true and isClose false) and it is the user's own room, the existing
     * screen is resumed without re-initialising. If the user is on mic (ROOM_TALK) in another
     * room, a confirm dialog appears first. Otherwise the current room is left silently and the
     * user's room is opened fresh.
     */
    public void startLiveRoom(Context context) {
        // The covers are copied before any branch runs, so they are updated even if the confirm
        // dialog below is dismissed.
        RoomController.getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        RoomController.getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());

        // Example: isExistZegoRoom true, isClose false and RoomManager room id equal to the user's
        // id gives startActivityFromFloat. The same flags with another room id and state ROOM_TALK
        // show the dialog.
        if (isExistZegoRoom() && !isClose()) {
            //如果有直播间或语聊间浮窗中
            if (isAnchor()) {
                //当前为自己的主播间
                startActivityFromFloat(context);

            } else {
                if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                    //是连麦
                    PopConfirmView.getInstance()
                            .setTitle("当前正在连麦中")
                            .setText("确定需要离开？")
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    // The old room is left only after the user confirms.
                                    // Dismissing the dialog leaves the current room running.
                                    logoutBeforeRoom();
                                    startActivity(context,
                                            String.valueOf(PreferenceManager.getInstance().getUserId()),
                                            "live",
                                            "anchor",
                                            null);
                                }
                            })
                            .show(context);
                } else {
                    //不是连麦
                    logoutBeforeRoom();
                    startActivity(context,
                            String.valueOf(PreferenceManager.getInstance().getUserId()),
                            "live",
                            "anchor",
                            null);
                }
            }
        } else {
            //其他情况下直播间
            startActivity(context,
                    String.valueOf(PreferenceManager.getInstance().getUserId()),
                    "live",
                    "anchor",
                    null);
        }
    }

    /**
     * First stops streams and leaves the room through RoomManager, then unsubscribes and calls
     * roomOut on the helper, and last sets the state to STATE_UNKNOWN. Callers such as
     * enableAVChat and startVoiceRoom(context, roomId) read STATE_UNKNOWN as "no active state".
     * This method does not itself reset the room id, type or role held by RoomManager.
     */
    public void logoutBeforeRoom() {
        if (roomManager != null) {
            roomManager.stopAllStream();
            roomManager.logoutRoom();
        }
        if (baseRoomHelper != null) {
            baseRoomHelper.unsubscribe();
            baseRoomHelper.roomOut();
        }

        // Each step has its own null check, so this is a no-op when neither object has been
        // created yet.
        if (roomManager != null)
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);
    }

    /**
     * Opens the user's own voice room as anchor. If isClose is true, the room opens fresh. If the
     * room screen is alive, reStartActivity is used. If only the running room remains and it is
     * the user's own, the screen is resumed. If the running room belongs to someone else, the user
     * is asked to confirm (when on mic) or the room is left silently. If nothing is running, the
     * room opens fresh.
     */
    public void startVoiceRoom(Context context) {
        RoomController.getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        RoomController.getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        RoomController.getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());

        if (!isClose()) {  //已开，后台存在界面

            // Looks up the activity by its simple class name string, so a renamed BaseRoomActivity
            // still matches because the same expression is used.
            if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                //推流界面存在
                reStartActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()),
                        "voice",
                        "anchor",
                        null);
            } else if (isExistZegoRoom()) {

                // 推流未结束
                // 进入房间
                if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                    // Unlike the five-argument startActivity, this keeps the current RoomManager
                    // data and marks the intent with start_type "1".
                    startActivity(context, "1");
                } else {
                    // Only the ROOM_TALK state asks for confirmation. Any other state leaves the
                    // foreign room without asking.
                    if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                        //是连麦
                        PopConfirmView.getInstance()
                                .setTitle("当前正在连麦中")
                                .setText("确定需要离开？")
                                .setYesClickListener(new NoDoubleClickListener(1000) {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        logoutBeforeRoom();
                                        startActivity(context,
                                                String.valueOf(PreferenceManager.getInstance().getUserId()),
                                                "voice",
                                                "anchor",
                                                null);
                                    }
                                })
                                .show(context);
                    } else {
                        logoutBeforeRoom();
                        startActivity(context,
                                String.valueOf(PreferenceManager.getInstance().getUserId()),
                                "voice",
                                "anchor",
                                null);
                    }
                }
            } else {
                //已开，界面不存在,推流已关闭

                startActivity(context,
                        String.valueOf(PreferenceManager.getInstance().getUserId()),
                        "voice",
                        "anchor",
                        null);
            }
        } else {
            // 没有已开房间
            startActivity(context,
                    String.valueOf(PreferenceManager.getInstance().getUserId()),
                    "voice",
                    "anchor",
                    null);
        }
    }

    /**
     * When MyApplication.SpeedDatingState is 3, only a toast is shown and nothing opens. For the
     * user's own room id, a known RoomManager state (compared by getValue()) goes through the
     * three-argument overload and on to startVoiceRoom(Context). A null manager, a null state or
     * STATE_UNKNOWN opens the live room instead. Example: with user 1001, roomId "1001" and state
     * STATE_UNKNOWN, startLiveRoom runs.
     */
    public void startVoiceRoom(final Context context, final String roomId) {
        if(MyApplication.SpeedDatingState == 3) {
            ToastUtils.getInstance().showToast("请先结束速配");
            return;
        }
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomId)) {
            if (getRoomManager() != null && getRoomManager().getRoomStateType() != null && !getRoomManager().getRoomStateType().getValue().equals(RoomStateType.STATE_UNKNOWN.getValue())) {
                startVoiceRoom(context, roomId, false);
            } else {
                startLiveRoom(context);
            }
        } else {
            // Rooms entered through this overload are always treated as unlocked. Password demands
            // then come only from the server during a room switch.
            startVoiceRoom(context, roomId, false);
        }
    }

    /**
     * For another user's room, the method first refuses with a toast while the user is anchor of a
     * running room. In each path that leaves the current room, the password is checked before
     * logoutBeforeRoom runs. A wrong password or a dismissed dialog therefore keeps the current
     * room intact.
     */
    public void startVoiceRoom(final Context context, final String roomId, final boolean isLocked) {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomId)) {
            startVoiceRoom(context);
        } else {

            // isAnchor compares the RoomManager room id with the user's id, so this blocks only
            // while the user's own room is running.
            if (isAnchor() && isExistZegoRoom()) {

                ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
                return;
            }

            // isClose true means no room is open, which leads to the final else branch: a direct
            // launch, with a password prompt first if the room is locked.
            if (!isClose()) {  //已开，后台存在界面

                // Inside an open room screen the switch goes through reStartActivity, which
                // ignores isLocked. restartRoomIn then handles the server's need_password reply
                // instead.
                if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
                    //推流界面，进入其他人的房间
                    reStartActivity(context, roomId,
                            "voice",
                            "audience",
                            null);
                } else {
                    // Reached when the room screen is gone. isExistZegoRoom decides whether the
                    // old room must be left before the new one opens.
                    if (isExistZegoRoom()) {
                        // 推流未结束
                        // 进入房间
                        // 有推流
                        if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
                            // The requested room is the one already running, compared
                            // case-insensitively, so it is resumed rather than re-entered.
                            startActivity(context, "1");
                        } else {

                            if (isAnchor() && isVoice()) {
                                //当前是自己语聊间,进入其他房间
                                PopConfirmView.getInstance()
                                        .setTitle("当前正在语聊中")
                                        .setText("确定需要离开？")
                                        .setYesClickListener(new NoDoubleClickListener(1000) {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                // The password is checked before logging out, so the
                                                // user stays in the current room until the server
                                                // accepts it.
                                                if (isLocked) {
                                                    showPassword(roomId,
                                                            "需要密码",
                                                            new CheckPwdCallBack() {
                                                                @Override
                                                                public void onPwdOK() {
                                                                    logoutBeforeRoom();
                                                                    startActivity(context,
                                                                            roomId,
                                                                            "voice",
                                                                            "audience",
                                                                            null);
                                                                }
                                                            });
                                                } else {
                                                    logoutBeforeRoom();
                                                    startActivity(context,
                                                            roomId,
                                                            "voice",
                                                            "audience",
                                                            null);
                                                }

                                            }
                                        })
                                        .show(context);

                            } else if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                                //是连麦
                                PopConfirmView.getInstance()
                                        .setTitle("当前正在连麦中")
                                        .setText("确定需要离开？")
                                        .setYesClickListener(new NoDoubleClickListener(1000) {
                                            @Override
                                            public void onNoDoubleClick(View v) {
                                                // The same password-then-logout order as the branch
                                                // above, reached while the user is on mic in another
                                                // room.
                                                if (isLocked) {
                                                    showPassword(roomId,
                                                            "需要密码",
                                                            new CheckPwdCallBack() {
                                                                @Override
                                                                public void onPwdOK() {
                                                                    logoutBeforeRoom();
                                                                    startActivity(context,
                                                                            roomId,
                                                                            "voice",
                                                                            "audience",
                                                                            null);
                                                                }
                                                            });
                                                } else {
                                                    logoutBeforeRoom();
                                                    startActivity(context,
                                                            roomId,
                                                            "voice",
                                                            "audience",
                                                            null);
                                                }

                                            }
                                        })
                                        .show(context);

                            } else {
                                //不是连麦,不是自己语聊间
                                if (isLocked) {
                                    // No confirm dialog here because the user is neither hosting a
                                    // voice room nor on mic. The password is still checked first.
                                    showPassword(roomId, "需要密码",
                                            new CheckPwdCallBack() {
                                                @Override
                                                public void onPwdOK() {
                                                    logoutBeforeRoom();
                                                    startActivity(context,
                                                            roomId,
                                                            "voice",
                                                            "audience",
                                                            null);
                                                }
                                            });
                                } else {
                                    logoutBeforeRoom();
                                    startActivity(context,
                                            roomId,
                                            "voice",
                                            "audience",
                                            null);
                                }
                            }
                        }
                    } else {
                        //已开，界面不存在,推流已关闭

                        if (isLocked) {
                            // The running room has already ended, so no logoutBeforeRoom is needed
                            // before opening the new room.
                            showPassword(roomId, "需要密码",
                                    new CheckPwdCallBack() {
                                        @Override
                                        public void onPwdOK() {
                                            startActivity(context,
                                                    roomId,
                                                    "voice",
                                                    "audience",
                                                    null);
                                        }
                                    });
                        } else {
                            startActivity(context,
                                    roomId,
                                    "voice",
                                    "audience",
                                    null);
                        }
                    }
                }
            } else {
                // 没有已开房间,
                // 未有推流

                if (isLocked) {
                    // With no room open at all, the only step before launching is the optional
                    // password check.
                    showPassword(roomId, "需要密码",
                            new CheckPwdCallBack() {
                                @Override
                                public void onPwdOK() {
                                    startActivity(context,
                                            roomId,
                                            "voice",
                                            "audience",
                                            null);
                                }
                            });
                } else {
                    startActivity(context,
                            roomId,
                            "voice",
                            "audience",
                            null);
                }
            }
        }
    }

    /**
     * Resumes the room already held by RoomManager with start_type "1". It returns silently when
     * there is no manager or the room id is null or empty, so a floating window with no room data
     * opens nothing.
     */
    public void startActivityFromFloat(Context context) {
        RoomController controller = RoomController.getInstance();
        RoomManager roomManager = controller.getRoomManager();
        if (roomManager == null) {
            return;
        }

        String roomId = roomManager.getRoomId();
        if (roomId == null) {
            return;
        }

        if (roomId.isEmpty()) {
            return;
        }

        startActivity(context, "1");
    }

    /**
     * Creates the manager and helper on first use, then calls initData with the new id, type and
     * role before launching. The launch carries no start_type extra, unlike the resume ("1") and
     * switch ("2") paths.
     */
    public void startActivity(Context context, String roomId, String roomType, String roomRole, String roomId_type) {
        if (roomManager == null) {
            roomManager = new RoomManager();
        }
        roomManager.initData(roomId, roomType, roomRole);


        if (baseRoomHelper == null) {
            baseRoomHelper = new BaseRoomHelper();
        }

        startActivity(context, null);
    }

    /**
     * context must be an Activity, because it is cast below to read its task id. The method
     * returns without launching if context, the manager or the helper is null.
     */
    private void startActivity(Context context, String type) {
        if (context == null) {
            return;
        }

        if (getRoomManager() == null) {
            return;
        }

        if (getBaseRoomHelper() == null) {
            return;
        }

        // The floating layer is closed and needFloat cleared before the full room screen opens.
        getInstance().setNeedFloat(false);
        FloatingLayer.getInstance(context).close();

        Intent intent = new Intent(context, BaseRoomActivity.class);
        Activity activity = (Activity) context;
        int taskId = activity.getTaskId();
        // The caller's task id travels with the intent as "fromTaskId".
        intent.putExtra("fromTaskId", taskId);
        // Compared by reference, so only the Context that called setExtraInfo receives the bundle.
        // Both fields are cleared after use, so the bundle is delivered at most once. A launch
        // from another Context leaves it pending.
        if (extraInfo != null && context == extraInfoContext) {
            intent.putExtra("extraInfo", extraInfo);
            extraInfo = null;
            extraInfoContext = null;
        }
        // A null or empty type adds no start_type extra.
        if (type != null && !type.isEmpty()) {
            intent.putExtra("start_type", type);
        }
        context.startActivity(intent);
    }

    /**
     * Stores the bundle until the next launch from this same Context. A second call replaces the
     * first bundle.
     */
    public void setExtraInfo(Context context, Bundle info) {
        extraInfoContext = context;
        extraInfo = info;
    }

    /**
     * Used when a room screen is already open. It refuses while the user hosts a running room,
     * resumes if the target is the current room, and otherwise confirms (when the user is hosting
     * voice or on mic) before restartRoomIn. RoomManager is dereferenced without a null check, so
     * a manager must already exist.
     */
    public void reStartActivity(final Context context, final String roomId, final String roomType, final String roomRole, String password) {

        if (isAnchor() && isExistZegoRoom()) {

            ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            return;
        }

        if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            //当前房间与进房间是同一房间
            startActivity(context, "1");
        } else {

            if (isAnchor() && isVoice()) {
                //当前是自己语聊间,进入其他房间
                PopConfirmView.getInstance()
                        .setTitle("当前正在语聊中")
                        .setText("确定需要离开？")
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {

                                // Always starts without a password. If the room needs one, the
                                // server's reply makes restartRoomIn show the password dialog.
                                restartRoomIn(context, roomId, roomType, roomRole, null);

                            }
                        })
                        .show(context);

            } else if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                //是连麦
                PopConfirmView.getInstance()
                        .setTitle("当前正在连麦中")
                        .setText("确定需要离开？")
                        .setYesClickListener(new NoDoubleClickListener(1000) {
                            @Override
                            public void onNoDoubleClick(View v) {

                                restartRoomIn(context, roomId, roomType, roomRole, null);

                            }
                        })
                        .show(context);

            } else {

                restartRoomIn(context, roomId, roomType, roomRole, null);
            }
        }
    }

    /**
     * Calls the room-in API before touching the current room. On success it leaves the old room,
     * resets the seat and gift picker, re-initialises RoomManager with the new room, feeds it the
     * returned state and launches with start_type "2". On a need_password or password_error reply,
     * a dialog collects a password and this method runs again with it, which repeats until the
     * server accepts or the dialog is dismissed. roomId must parse as a long for Long.valueOf.
     */
    private void restartRoomIn(final Context context, final String roomId, final String roomType, final String roomRole, final String password) {
        roomIn(context, Long.valueOf(roomId), password, null, new BaseRoomHelper.RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {

                try {

                    // Must come before initData and roomIn, because logoutBeforeRoom sets the
                    // state to STATE_UNKNOWN. Running it afterwards would wipe the state just
                    // loaded for the new room.
                    logoutBeforeRoom();

                    //清空上个房间座位所属
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        // Seat 0 and no video playing, so no seat from the previous room carries
                        // over.
                        baseRoomHelper.seat = 0;
                        baseRoomHelper.isVideoPlaying = false;
                        GiftPickerView.clear();
                    }

                    RoomController.getInstance().setRoom_cover(roomStateInfo.getRoom_cover());

                    RoomController.getInstance().getRoomManager().initData(roomId, roomType, roomRole);

                    // Loads the server's RoomStateInfo into the manager before the screen
                    // launches.
                    RoomController.getInstance().getRoomManager().roomIn(roomStateInfo);

                    // "2" marks a room switch, as opposed to "1" for resuming the same room.
                    startActivity(context, "2");

                    if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null)
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();

                } catch (Exception e) {
                    // Any exception in the success path, including a null in the presenter chain
                    // above, is caught and only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject errJsonObject) {

                try {

                    // getString throws if either key is missing, and the catch below swallows it.
                    // Error codes other than the two checked here end silently, after
                    // showErrorCode in roomIn has already run.
                    String errCode = errJsonObject.getString("err_code");
                    String errMsg = errJsonObject.getString("err_msg");
                    if (errCode.equalsIgnoreCase("need_password")) {

                        new EnterPasswordDialog((Activity) context, errMsg, false,
                                new EnterPasswordDialog.IEnterPasswordCallBack() {
                                    @Override
                                    public void onPassword(String password) {

                                        restartRoomIn(context, roomId, roomType, roomRole, password);
                                    }
                                });

                    } else if (errCode.equalsIgnoreCase("password_error")) {

                        // A wrong password reopens the dialog with the server's message. Each new
                        // entry starts a new request.
                        new EnterPasswordDialog((Activity) context, errMsg, false,
                                new EnterPasswordDialog.IEnterPasswordCallBack() {
                                    @Override
                                    public void onPassword(String password) {

                                        restartRoomIn(context, roomId, roomType, roomRole, password);
                                    }
                                });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 进入房间
     *
     * @param id       房间id
     * @param password 密码
     * @param callback 回调
     */
    private void roomIn(final Context context, long id, String password, String room_id_type, final BaseRoomHelper.RoomInCallback callback) {
        // Builds the query suffix: the password is URL-encoded with Uri.encode and room_type is
        // appended as given. Example: id 1001 with password "a b" gives "&id=1001&password=a%20b".
        String param = "&id=" + id;
        if (password != null && !password.isEmpty()) {
            param += "&password=" + Uri.encode(password);
        }
        if (room_id_type != null && !room_id_type.isEmpty()) {
            param += "&room_type=" + room_id_type;
        }
        String url = ApiUtils.getApiRoomIn(param);
        Log.w(TAG, "roomIn: id=" + id);

        final JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    LogCollect.writeLog("切换房间 重新roomIn： " + response);
                    Log.w(TAG, "roomIn: onResponse: " + response.toString());
                    // A false result from showErrorCode is taken as success. A true result sends
                    // the whole response to onFail, which reads err_code and err_msg from it.
                    if (!MySingleton.showErrorCode(context, response)) {

                        // The user info is refreshed after a successful entry, before the callback
                        // runs.
                        UserHelper.getInstance().refreshUserInfo();

                        // fastjson maps the whole response body onto RoomStateInfo.
                        RoomStateInfo roomStateInfo = JSON.parseObject(response.toString(), RoomStateInfo.class);
                        if (callback != null) {
                            callback.onSuccess(roomStateInfo);
                        }
                    } else {
                        if (callback != null)
                            callback.onFail(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the loading view is hidden and the error shown. The
                // callback is not invoked, so no password retry follows.
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, error);
            }
        });
        // Volley's DefaultRetryPolicy adds timeout × multiplier on each retry, so a multiplier of
        // 1 doubles the timeout. With 3 retries this allows 4 attempts at 5000, 10000, 20000 and
        // 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The dialog opens on the top activity rather than a passed Context. Each entered password
     * goes to the check API, and a rejection calls this method again with a new message. The loop
     * ends only on success or when the dialog is dismissed.
     */
    private void showPassword(final String roomId, String password_message, final CheckPwdCallBack checkPwdCallBack) {
        new EnterPasswordDialog(MyApplication.getInstance().getTopActivityStance(), password_message, false,
                true,
                new EnterPasswordDialog.IEnterPasswordCallBack() {
                    @Override
                    public void onPassword(String password) {

                        apiRoomVoiceCheckPwd(roomId, password, checkPwdCallBack);
                    }
                });
    }

    private void apiRoomVoiceCheckPwd(final String roomId, final String password, final CheckPwdCallBack checkPwdCallBack) {
        // The room id is inserted as given and only the password is URL-encoded.
        String url = ApiUtils.getApiRoomVoiceCheckPwd("&id=" + roomId + "&password=" + Uri.encode(password));

        JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopActivityStance(), response)) {
                        // The accepted password is saved before onPwdOK runs, so the caller's
                        // logout and launch happen after it is stored.
                        RoomController.getInstance().setRoomInPassword(password);
                        if (checkPwdCallBack != null)
                            checkPwdCallBack.onPwdOK();
                    } else {

                        showPassword(roomId, "密码错误", checkPwdCallBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors show a message only. checkPwdCallBack is not called and the
                // dialog is not reopened.
                MySingleton.showVolleyError(MyApplication.getInstance().getTopActivityStance(), error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        // Uses the same 5000 ms, 3-retry, ×1 policy as the room-in request above.
        MySingleton.getInstance().addToRequestQueue(request);
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public BaseRoomHelper getBaseRoomHelper() {
        return baseRoomHelper;
    }

    /**
     * True only when a manager exists, its room id is non-null, and that id equals the user's id
     * as a string. Example: user 1001 with room id "1001" gives true, "01001" gives false. This is
     * an exact, case-sensitive match, unlike the equalsIgnoreCase checks elsewhere.
     */
    public boolean isAnchor() {
        RoomController controller = RoomController.getInstance();
        RoomManager roomManager = controller.getRoomManager();
        if (roomManager == null) {
            return false;
        }

        String roomId = roomManager.getRoomId();
        if (roomId == null) {
            return false;
        }

        return String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomManager.getRoomId());
    }

    /**
     * 是否直播
     */
    public boolean isLiving() {
        // Requires the role "anchor" and a state of ROOM_LIVE or ROOM_VOICE. isClose is not
        // consulted.
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }

        if ("anchor".equals(roomManager.getRoomRole())
                && (RoomStateType.ROOM_LIVE == roomManager.getRoomStateType()
                || RoomStateType.ROOM_VOICE == roomManager.getRoomStateType())) {

            return true;
        }

        return false;
    }

    public boolean isVoice() {
        // Reads the type set by the last initData, case-insensitively. logoutBeforeRoom does not
        // itself change the type.
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return false;
        }

        if ("voice".equalsIgnoreCase(roomManager.getRoomType())) {

            return true;
        }

        return false;
    }

    /**
     * 是否在房间内
     */
    public boolean isInRoom() {
        // False without a manager, and false when neither the room screen nor a running room
        // exists. Otherwise the result follows isClose. Example: screen alive and isClose false
        // gives true, while screen alive and isClose true gives false.
        if (getRoomManager() == null) {
            return false;
        }

        if (!MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())
                && !isExistZegoRoom()) {
            return false;
        }

        return !isClose();
    }

    /**
     * 是否可以进行视频连麦
     */
    public boolean enableAVChat() {
        // Defaults to true with no manager. While a room is open (screen or running room, with
        // isClose false), it is false for the anchor role and for any state other than
        // STATE_UNKNOWN. Example: an audience member in state ROOM_TALK gets false, and after
        // logoutBeforeRoom resets the state they get true.
        RoomManager roomManager = getRoomManager();

        if (roomManager == null) {
            return true;
        }

        if ((MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())
                || isExistZegoRoom()) && !isClose()) {
            if ("anchor".equals(roomManager.getRoomRole())) {
                return false;
            }

            if (RoomStateType.STATE_UNKNOWN != roomManager.getRoomStateType()) {
                return false;
            }
        }

        return true;
    }

    //更新聊天室未读消息
    public void updateUread(long ownerId, boolean unReadNum) {
        // An ownerId of 0 is ignored. Any other value updates the unread flag on whichever room
        // message lists are ready.
        if (ownerId == 0) {
            return;
        }

        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            // The voice and live presenters are checked separately, so both message lists can be
            // updated in one call. Widgets are touched only after the fragment reports
            // getOnActivityCreated as true and the widgets helper exists.
            if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null
                    && RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getOnActivityCreated()
                    && RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper() != null) {
                RoomMessageList messageList = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                        .getWidgetsHelper().getRoomMessageList();
                if (messageList != null) {
                    messageList.setUnReadNum(unReadNum);
                }
            }

            // The live-room check mirrors the voice-room one: presenter present, fragment created
            // and widgets helper non-null before its message list is touched.
            if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null
                    && RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getOnActivityCreated()
                    && RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null) {
                RoomMessageList messageList = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()
                        .getWidgetsHelper().getRoomMessageList();
                if (messageList != null) {
                    messageList.setUnReadNum(unReadNum);
                }
            }
        }
    }
}
