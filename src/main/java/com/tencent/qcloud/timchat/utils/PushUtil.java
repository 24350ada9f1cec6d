package com.tencent.qcloud.timchat.utils;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.modules.LockPushActivity;
import com.pelvonor.chat.modules.SplashActivity2;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Singleton observer that turns IM messages arriving while the app is in the background into
 * system notifications (sound and vibration as set in the settings), and shows the lock-screen
 * notice when the screen is locked. Counterpart of PushNoticeUtil, which shows in-app banners.
 */
public class PushUtil implements Observer {
    private static final String CHANNEL_ID = "chat_message";
    private static final int NOTIFICATION_ID = 1;

    /** Messages notified since the app was last in the foreground. */
    private int unreadCount;

    public static PushUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushUtil() {
        LKMessageEvent.getInstance().addObserver(this);
    }

    private static class SingletonHolder {
        private static final PushUtil INSTANCE = new PushUtil();
    }

    @Override
    public void update(Observable o, Object data) {
        if (!(o instanceof LKMessageEvent) || !(data instanceof LKMessage)) {
            return;
        }
        if (OtherUtils.isAppOnForeground()) {
            unreadCount = 0;
            cancel();
            return;
        }
        LKMessage message = (LKMessage) data;
        if (message.getMsg_type() == 0 || message.getFrom_uid() == PreferenceManager.getInstance().getUserId()
                || PreferenceManager.getInstance().getChatPushNotice() == 0) {
            return;
        }
        unreadCount++;
        notify(message);
    }

    private void notify(LKMessage message) {
        Context context = MyApplication.applicationContext;
        String identify = String.valueOf(message.getMsg_uid());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        boolean sound = PreferenceManager.getInstance().getSettingVoiceNotice();
        boolean vibrate = PreferenceManager.getInstance().getSettingVibrationNotice();

        Intent open = new Intent(context, SplashActivity2.class)
                .putExtra("identify", identify)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = sound && vibrate ? CHANNEL_ID
                    : CHANNEL_ID + (sound ? "_sound" : vibrate ? "_vibrate" : "_silent");
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.application_name), NotificationManager.IMPORTANCE_HIGH);
                if (!sound) {
                    channel.setSound(null, null);
                }
                channel.enableVibration(vibrate);
                manager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
            builder.setDefaults(defaults);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.getNickname())
                .setContentText(LkMessageUtil.getLastMessageSummary(message))
                .setNumber(unreadCount)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());

        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard != null && keyguard.isKeyguardLocked()) {
            Intent lock = new Intent(context, LockPushActivity.class)
                    .putExtra("count", unreadCount)
                    .putExtra("identify", identify)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(lock);
        }
    }

    private void cancel() {
        NotificationManager manager = (NotificationManager) MyApplication.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
