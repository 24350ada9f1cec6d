/*
 * Reacts to connectivity broadcasts by checking the mobile and Wi-Fi states. When neither is
 * connected, it shows the live room's connection-lost prompt after 10 s and repeats it every 10 s
 * while a room presenter exists. When either reconnects, it cancels any pending prompt and
 * refreshes the HttpDns addresses. The Handler's queue is the only state the two paths share.
 */
package com.pelvonor.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    private static final long RETRY_CONNECT_DELAY_MILLIS = 10000;

    /**
     * Bound to the looper of the thread that builds the receiver, so delayed prompts run there. It
     * holds at most one pending prompt, because each scheduling and each reconnect clears the
     * queue first.
     */
    private Handler connectionLostHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // A missing interface counts as disconnected. The loss path therefore runs when
            // no interface that exists reports connected.
            boolean mob = mobNetInfo != null && mobNetInfo.isConnected();
            boolean wifi = wifiNetInfo != null && wifiNetInfo.isConnected();

            Log.w(TAG, "NetworkChange: mob: " + mob + " wifi: " + wifi);

            if (!(mob || wifi)) {
                Log.w(TAG, "网络断开");
                showTrtcConnectionLost();
            } else {
                Log.w(TAG, "网络重连");
                if (connectionLostHandler != null) {
                    // Cancels a prompt still waiting out its delay, which also ends the repeating
                    // chain.
                    connectionLostHandler.removeCallbacksAndMessages(null);
                }
                // Asks for fresh API and asset addresses only once HttpDns is initialised.
                if (HttpDns.getInstance().isInited()) {
                    HttpDns.getInstance().getApiIp(0);
                    HttpDns.getInstance().getAssetIp(0);
                }
            }
        }
    }

    private void showTrtcConnectionLost() {
        try {
            if (connectionLostHandler != null) {
                connectionLostHandler.removeCallbacksAndMessages(null);
            }
            // Nothing is scheduled unless RoomController, its room helper and its
            // LiveRoomPresenter all exist.
            if (!(RoomController.getInstance() == null || RoomController.getInstance().getBaseRoomHelper() == null || RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() == null)) {
                final LiveRoomPresenter liveRoomPresenter = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter();
                connectionLostHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogCollect.writeLog("显示连接断开弹窗");
                        liveRoomPresenter.showTrtcConnectionLost();
                        // Re-entering re-checks the room chain and schedules the next prompt. For
                        // example, a loss at 0 s gives prompts at 10, 20 and 30 s, until a
                        // reconnect or until the presenter is gone.
                        showTrtcConnectionLost();
                    }
                }, RETRY_CONNECT_DELAY_MILLIS);
            }
        } catch (Exception e) {
        }
    }
}
