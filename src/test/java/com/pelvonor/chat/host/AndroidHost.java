package com.pelvonor.chat.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.stubserver.StubServer;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What the device would do for the app under Robolectric: the stand-in server the app is pointed
 * at through its own domain setting, and paho's MqttService bound when the app binds it.
 */
public final class AndroidHost {
    private static StubServer server;
    private static android.os.IBinder lastBinder;

    private AndroidHost() {
    }

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.startInProcess();
        } else {
            server.reset();   // each test starts from the seed's data
        }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().clear();   // each test starts as a fresh install (the singleton outlives the test)
        com.pelvonor.chat.MyApplication.activityList.clear();   // and a fresh process: no screens of earlier tests
        MqttReceiver.getInstance().close();   // the last test's client goes as its process would (else its late room messages reach this test's room)
        java.lang.reflect.Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);   // nor their broadcast receivers
        freshMqttReceiver();   // nor a connection of theirs
        PreferenceManager.getInstance().setDomain(server.getBaseUrl());
        // a device has an ANDROID_ID (the login headers hash it); Robolectric starts without one
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ComponentName mqtt = new ComponentName(app, MqttService.class);
        // a bind left queued by the last test runs while the service below is created: it gets the last binder
        if (lastBinder != null) Shadows.shadowOf(app).setComponentNameAndServiceForBindService(mqtt, lastBinder);
        MqttService service = Robolectric.setupService(MqttService.class);
        Intent bind = new Intent(app, MqttService.class);
        lastBinder = service.onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(mqtt, lastBinder);
        return server;
    }

    /** The MQTT receiver outlives a test (a singleton): drop its client and flags as a new process would. */
    private static void freshMqttReceiver() throws Exception {
        MqttReceiver receiver = MqttReceiver.getInstance();
        for (String name : new String[]{"mqttAndroidClient", "isStartConnect", "isGetChatServer"}) {
            java.lang.reflect.Field f = MqttReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(receiver, f.getType() == boolean.class ? (Object) false : null);
        }
        for (String name : new String[]{"topicFilters", "needTopicFilters", "mTempUserHasMsgIdList", "mTempRoomHasMsgIdList"}) {
            java.lang.reflect.Field f = MqttReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            ((java.util.Collection<?>) f.get(receiver)).clear();
        }
    }
}
