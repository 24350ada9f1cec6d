/*
 * A single process-wide instance, built lazily through a holder class, tracks one call at a time
 * in mAvChatStatus. The state goes from Idle to Calling on the host's side or CallIn on the
 * callee's, then to Connected, and back to Idle in finishCall. The host enters through
 * startVideoChat and connects when onNewMessageByChatStart arrives; the callee enters through
 * onNewMessageByChatTo, then answerCallIn and acceptCall. Every ending path (hang-up, cancel,
 * refuse or the matching MQTT step) funnels into finishCall. chatId, startTime and the helper's
 * activity are shared by every step, and the billing Runnable runs on a main-looper Handler.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.AVChatEvaluateActivity;
import com.pelvonor.chat.modules.callin.CallinController;
import com.pelvonor.chat.modules.speeddating.activity.MaleEndDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Runs the 1:1 paid call: asks the server (coin/chat-*), opens the call screen and follows the
 * peer's steps that arrive over MQTT (chat_to, chat_cancel, chat_refuse, chat_start, chat_end).
 * While connected the caller reports every minute through coin/chat-in.
 */
public class AVChatController {
    /**
     * Serves both as the log tag and as the Volley tag that request sets on every call.
     */
    private static final String TAG = AVChatController.class.getSimpleName();

    public static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK
    };

    /**
     * The billing interval in milliseconds: 60 * 1000 = 60000.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Within this class, startVideoChat, setCallInActivity, answerCallIn and onConnected move the
     * state off Idle, and only finishCall sets it back.
     */
    public enum AVChatStatus {
        eAVChatIdle, eAVChatCalling, eAVChatCallIn, eAVChatConnected
    }

    /**
     * Each constant carries a lowercase string form returned by getValue.
     */
    public enum RefuseAction {
        DEFAULT("default"), NO_COIN("no_coin");

        private final String value;

        RefuseAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Lets a caller of startVideoChat see the raw coin/chat-to reply or the network error;
     * onResponse fires even when the server refuses.
     */
    public interface ApiCallBack {
        void onResponse(JSONObject response);

        void onErrorResponse(VolleyError error);
    }

    public interface AVChatCallBack {
        void onNewMessageByGift(JSONObject json);
    }

    /**
     * Public and written without locks, so code outside this class can read and change it
     * directly.
     */
    public AVChatStatus mAvChatStatus = AVChatStatus.eAVChatIdle;

    private final AVChatHelper avChatHelper = new AVChatHelper();
    private final AVChatManager avChatManager = new AVChatManager();
    /**
     * Bound to the main looper, so chargeRunnable runs on the UI thread, where it shows toasts and
     * ends calls.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AVChatCallBack avChatCallBack;
    /**
     * Weak, so the long-lived singleton does not keep a closed incoming-call screen in memory.
     */
    private WeakReference<Activity> callInActivity;
    /**
     * Starts empty and is overwritten by each new call, but finishCall never clears it; isCurrent
     * treats an empty value as unknown.
     */
    private String chatId = "";
    /**
     * elapsedRealtime is monotonic and keeps counting through deep sleep, so the rated duration
     * ignores wall-clock changes.
     */
    private long startTime;
    private boolean isSpeedDating;

    public static AVChatController getInstance() {
        return ProviderHolder.sInstance;
    }

    public AVChatHelper getAvChatHelper() {
        return avChatHelper;
    }

    public AVChatManager getAvChatManager() {
        return avChatManager;
    }

    public void setAVChatCallBack(AVChatCallBack callBack) {
        this.avChatCallBack = callBack;
    }

    /**
     * Set while a woman is on the speed-dating or video-match screen.
     */
    public void setSpeedDating(boolean speedDating) {
        isSpeedDating = speedDating;
    }

    /**
     * The incoming-call screen is up: the call is ringing on this side.
     */
    public void setCallInActivity(Activity activity) {
        // Null clears the reference. Only an idle controller moves to CallIn, so a call that is
        // already calling or connected keeps its state.
        callInActivity = activity == null ? null : new WeakReference<>(activity);
        if (activity != null && mAvChatStatus == AVChatStatus.eAVChatIdle) mAvChatStatus = AVChatStatus.eAVChatCallIn;
    }

    public void startVideoChat(Context context, String uid, String createdIn, ApiCallBack callBack) {
        // The short form sends createdIn both as created_from and as the call screen's from extra,
        // with no extra info.
        startVideoChat(context, uid, createdIn, null, createdIn, callBack);
    }

    /**
     * Asks coin/chat-to for a video call to uid. On success this side is the host: the helper
     * holds the call and the call screen opens; a refusal (for example no_coin) is shown by
     * showErrorCode.
     */
    public void startVideoChat(final Context context, final String uid, final String createdFrom, final String extraInfo, final String from, final ApiCallBack callBack) {
        // One call at a time: any non-idle state blocks a new call before a request is made.
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, "正在通话中");
            return;
        }
        final String chatType = "video";
        // A null createdFrom is sent empty, for example &to_uid=42&type=video&created_from=.
        String params = "&to_uid=" + uid + "&type=" + chatType + "&created_from=" + (createdFrom == null ? "" : createdFrom);
        request(ApiUtils.getApiCoinChatTo(params), response -> {
            // showErrorCode runs before the caller's callback, and that callback gets the reply
            // even on refusal, so callers such as the advert screens check the status field
            // themselves.
            boolean refused = MySingleton.showErrorCode(context, response, createdFrom);
            if (callBack != null) callBack.onResponse(response);
            if (refused) return;
            // Prefers chat_id and falls back to id. A reply with neither leaves chatId empty, and
            // isCurrent then matches by peer uid.
            chatId = response.optString("chat_id", response.optString("id"));
            // This side becomes the host: its own user id comes first, then the peer uid.
            avChatHelper.init(chatType, String.valueOf(PreferenceManager.getInstance().getUserId()), uid, createdFrom == null ? "" : createdFrom, from, extraInfo);
            mAvChatStatus = AVChatStatus.eAVChatCalling;
            Intent intent = new Intent(context, AVChatActivity.class);
            intent.putExtra("from", from);
            // NEW_TASK is required when the context is not an activity, for example the
            // application context.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }, error -> {
            if (callBack != null) callBack.onErrorResponse(error);
            MySingleton.showVolleyError(context, error);
        });
    }

    /**
     * The callee accepts: coin/chat-start, then the call is connected on this side.
     */
    public void acceptCall(String chatType, String hostId) {
        // Uses the chatId saved from the chat_to message; hostId is the caller.
        request(ApiUtils.getApiCoinChatStart("&chat_id=" + chatId + "&to_uid=" + hostId + "&type=" + chatType), response -> {
            Activity activity = avChatHelper.getActivity();
            // With no call screen held, the error is shown against the application context; a
            // refusal tears the call down with no rating.
            if (MySingleton.showErrorCode(activity == null ? MyApplication.applicationContext : activity, response)) {
                finishCall(false);
                return;
            }
            onConnected();
        }, error -> MySingleton.showVolleyError(MyApplication.applicationContext, error));
    }

    public void chatCancel(String chatType, String peerId) {
        // Fire-and-forget: the listeners are null, and finishCall runs at once without waiting for
        // the server.
        request(ApiUtils.getApiCoinChatCancel("&chat_id=" + chatId + "&to_uid=" + peerId + "&type=" + chatType), null, null);
        finishCall(false);
    }

    public void chatRefuse(String chatType, String peerId, String action) {
        // action is sent as given; for example, RefuseAction.NO_COIN.getValue() yields no_coin.
        request(ApiUtils.getApiCoinChatRefuse("&chat_id=" + chatId + "&to_uid=" + peerId + "&type=" + chatType + "&action=" + action), null, null);
        finishCall(false);
    }

    /**
     * The host hangs up.
     */
    public void chatEnd(String chatType, String peerId, String reason) {
        endCall(chatType, peerId, reason);
    }

    /**
     * The callee hangs up.
     */
    public void chatEndAnswer(String chatType, String peerId, String reason) {
        endCall(chatType, peerId, reason);
    }

    private void endCall(String chatType, String peerId, String reason) {
        Log.w(TAG, "endCall: " + reason);
        // Read before the idle check and before finishCall resets the state; only a connected call
        // leads to the rating screen.
        boolean connected = mAvChatStatus == AVChatStatus.eAVChatConnected;
        // Ending a call that has already finished does nothing, so a second hang-up sends no
        // request.
        if (mAvChatStatus == AVChatStatus.eAVChatIdle) return;
        request(ApiUtils.getApiCoinChatEnd("&chat_id=" + chatId + "&to_uid=" + peerId + "&type=" + chatType), null, null);
        finishCall(connected);
    }

    public void stopTimer() {
        // Drops any pending billing run. A request already in flight still completes, but the run
        // it reschedules returns early once the state has left Connected.
        handler.removeCallbacks(chargeRunnable);
    }

    // ---------------------------------------------------------------- MQTT

    /**
     * Someone calls. A speed-dating or video-match call, or any call while this woman waits in
     * speed dating, goes straight to the call screen; any other call opens the incoming-call
     * screen unless a call is running.
     */
    public void onNewMessageByChatTo(JSONObject json) {
        // While busy or already ringing, a further incoming call is dropped without a reply.
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) return;
        // Ignores the echo of a call this user placed.
        if (isSelf(json.optString("uid"))) return;
        // Here id is preferred over chat_id, the reverse of the order used for startVideoChat's
        // reply.
        chatId = json.optString("id", json.optString("chat_id"));
        String createdFrom = json.optString("created_from");
        // The caller is the host here: its uid comes first and this user's id second, and
        // chat_type defaults to video.
        avChatHelper.init(json.optString("chat_type", "video"), json.optString("uid"),
                String.valueOf(PreferenceManager.getInstance().getUserId()), createdFrom, "chat_to");
        // On this branch answerCallIn sets CallIn directly; on the other branch the state is left
        // Idle here, and setCallInActivity is what moves it to CallIn.
        if (isSpeedDating || CreateInType.DATING.getValue().equals(createdFrom) || CreateInType.VIDEO_MATCH.getValue().equals(createdFrom)) {
            answerCallIn(MyApplication.applicationContext);
        } else {
            CallinController.getInstance().callIn(json.toString());
        }
    }

    public void onNewMessageByChatCancel(JSONObject json) {
        if (!isCurrent(json)) return;
        ToastUtils.getInstance().showToast("对方已取消");
        finishCall(false);
    }

    public void onNewMessageByChatRefuse(JSONObject json) {
        if (!isCurrent(json)) return;
        ToastUtils.getInstance().showToast("对方已拒绝");
        finishCall(false);
    }

    /**
     * The callee accepted: the call is connected on the host's side.
     */
    public void onNewMessageByChatStart(JSONObject json) {
        // Only the host waits in Calling. The callee connects through acceptCall, so a chat_start
        // seen on the callee's side is ignored here.
        if (!isCurrent(json) || mAvChatStatus != AVChatStatus.eAVChatCalling) return;
        onConnected();
    }

    public void onNewMessageByChatEnd(JSONObject json) {
        if (!isCurrent(json)) return;
        ToastUtils.getInstance().showToast("通话已结束");
        // Rates the call only if it had connected; a call ended while ringing just closes.
        finishCall(mAvChatStatus == AVChatStatus.eAVChatConnected);
    }

    /**
     * A gift that reaches this user while a call runs.
     */
    public void onNewMessageByGift(JSONObject json) {
        if (avChatCallBack != null) avChatCallBack.onNewMessageByGift(json);
    }

    // ---------------------------------------------------------------- inside

    /**
     * Opens the call screen for the incoming call the helper holds (from CallInActivity).
     */
    public void answerCallIn(Context context) {
        // Drops the incoming-call screen reference without finishing that screen, so finishCall
        // will not close it later.
        callInActivity = null;
        // Set even when already CallIn; this is the speed-dating path's only move off Idle.
        mAvChatStatus = AVChatStatus.eAVChatCallIn;
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra("from", "callin");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onConnected() {
        // The state turns Connected before the timer is posted, so the first chargeRunnable run
        // passes its check. startTime is taken here, so the rated duration counts from connection,
        // not from dialling.
        mAvChatStatus = AVChatStatus.eAVChatConnected;
        startTime = SystemClock.elapsedRealtime();
        avChatManager.startPlay();
        Activity activity = avChatHelper.getActivity();
        // Only a live AVChatActivity is told; one that is finishing is skipped.
        if (activity instanceof AVChatActivity && !activity.isFinishing()) {
            ((AVChatActivity) activity).onCallEstablish();
        }
        // Only the host bills. Removing first stops a repeated onConnected from starting a second
        // minute chain; the first report goes out one minute after connection.
        if (avChatHelper.isHost()) {
            handler.removeCallbacks(chargeRunnable);
            handler.postDelayed(chargeRunnable, MINUTE);
        }
    }

    /**
     * Every minute the host tells the server the call goes on; a refusal (coins used up) ends it.
     */
    private final Runnable chargeRunnable = new Runnable() {
        @Override
        public void run() {
            // A run left over after the call has ended stops here without sending a request.
            if (mAvChatStatus != AVChatStatus.eAVChatConnected) return;
            // On the host's side the identifier is the peer's uid, the same rule finishCall uses.
            final String peerId = avChatHelper.getIdentifier();
            request(ApiUtils.getApiCoinChatIn("&chat_id=" + chatId + "&to_uid=" + peerId), response -> {
                // Ends the call only on an explicit refusal: status present, not ok, and err_code
                // present. A reply missing either key, or a network error, keeps billing; for
                // example {status: ok} schedules the next minute.
                if (response.has("status") && !"ok".equals(response.optString("status")) && response.has("err_code")) {
                    ToastUtils.getInstance().showToast(response.optString("err_msg", "金币不足，通话结束"));
                    // Goes through endCall, which sees Connected, reports coin/chat-end and opens
                    // the rating screen.
                    chatEnd(avChatHelper.getChatType(), peerId, "金币不足");
                } else {
                    handler.postDelayed(chargeRunnable, MINUTE);
                }
            }, error -> handler.postDelayed(chargeRunnable, MINUTE));
        }
    };

    /**
     * Leaves the call: stops timer, sound and media, closes the call screens and, after a
     * connected call, opens the rating screen.
     */
    private void finishCall(boolean connected) {
        // Stopping the timer first means no billing run fires during teardown.
        stopTimer();
        AVChatSoundPlayer.instance().stop();
        avChatManager.logoutRoom();
        // Idle is set before the screens close, so an endCall they trigger while closing hits its
        // idle guard, and isCurrent rejects late MQTT steps.
        mAvChatStatus = AVChatStatus.eAVChatIdle;
        Activity callIn = callInActivity == null ? null : callInActivity.get();
        if (callIn != null && !callIn.isFinishing()) callIn.finish();
        callInActivity = null;
        Activity activity = avChatHelper.getActivity();
        avChatHelper.setActivity(null);
        if (activity != null && !activity.isFinishing()) activity.finish();
        if (connected) {
            // The peer is the identifier for the host and the host id for the callee.
            String peerId = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            // Example: 3725 s gives 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so 01:02:05.
            String duration = String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
            // Falls back to the application context when no call screen was held.
            Context context = activity != null ? activity : MyApplication.applicationContext;
            Intent intent;
            // When the grade-chat-video preference is "1" and the user gender value is 1,
            // MaleEndDatingActivity opens; otherwise AVChatEvaluateActivity opens. Both get the
            // same three extras.
            if ("1".equals(PreferenceManager.getInstance().getGradeChatVideo()) && PreferenceManager.getInstance().getUserGender() == 1) {
                intent = new Intent(context, MaleEndDatingActivity.class);
                intent.putExtra(MaleEndDatingActivity.UID, peerId);
                intent.putExtra(MaleEndDatingActivity.COIN_CHAT_ID, chatId);
                intent.putExtra(MaleEndDatingActivity.CALL_DURATION, duration);
            } else {
                intent = new Intent(context, AVChatEvaluateActivity.class);
                intent.putExtra(AVChatEvaluateActivity.UID, peerId);
                intent.putExtra(AVChatEvaluateActivity.COIN_CHAT_ID, chatId);
                intent.putExtra(AVChatEvaluateActivity.CALL_DURATION, duration);
            }
            // Always NEW_TASK, since the context may be the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean isSelf(String uid) {
        return TextUtils.equals(uid, String.valueOf(PreferenceManager.getInstance().getUserId()));
    }

    /**
     * A step belongs to the current call when its id matches, or when it comes from the peer.
     */
    private boolean isCurrent(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatIdle) return false;
        String id = json.optString("id", json.optString("chat_id"));
        // When both ids are known they alone decide, so a step carrying a different id is rejected
        // even if it comes from the same peer.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(chatId)) return TextUtils.equals(id, chatId);
        String peerId = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
        // Fallback when either id is empty: the peer is matched against uid or to_uid. For
        // example, a host calling 42 accepts a cancel whose uid is 42.
        return TextUtils.equals(peerId, json.optString("uid")) || TextUtils.equals(peerId, json.optString("to_uid"));
    }

    /**
     * Every controller request goes through here: Volley does no retries, the TAG tag is set, and
     * null listeners are allowed for fire-and-forget calls.
     */
    private void request(String url, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // An exception thrown in a handler is printed and swallowed, so any state change that
            // handler had not yet reached is skipped.
            try {
                if (listener != null) listener.onResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (errorListener != null) errorListener.onErrorResponse(error);
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Holder idiom: sInstance is built once, on the first getInstance call, under the JVM's
     * thread-safe class initialization.
     */
    private static class ProviderHolder {
        private static final AVChatController sInstance = new AVChatController();
    }
}
