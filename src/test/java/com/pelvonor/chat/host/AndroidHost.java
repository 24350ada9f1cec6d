package com.pelvonor.chat.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.pelvonor.chat.PreferenceManager;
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

    private AndroidHost() {
    }

    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            server = StubServer.startInProcess();
        }
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().setDomain(server.getBaseUrl());
        MqttService service = Robolectric.setupService(MqttService.class);
        Intent bind = new Intent(app, MqttService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(bind));
        return server;
    }
}
