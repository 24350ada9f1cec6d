package com.pelvonor.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelvonor.chat.host.AndroidHost;
import com.pelvonor.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the host (one stand-in server for the run, the app pointed at it), and
 * helpers that let the main looper run until the app has answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static StubServer server;

    @Before
    public void startHost() throws Exception {
        server = AndroidHost.start();
    }

    /** The state a finished login leaves: consent given, user id and token stored. */
    protected void loginAs(int uid, String token, int gender) {
        PreferenceManager prefs = PreferenceManager.getInstance();
        prefs.setConsentUserAgreement(true);
        prefs.setUserId(uid);
        prefs.setUserToken(token);
        prefs.setUserGender(gender);
        prefs.setIsQuitAdolescentModel(String.valueOf(uid), true);
        MyApplication.getInstance().consentInit();
    }

    /** Runs the main looper (and lets network threads answer) until the condition holds, at most 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Waits for the activity that {@code from} starts, checks its class and starts it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName() + " to be started", () ->
                (started[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return start(expected, started[0]);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /** What the server answers to a URL the app builds (ApiUtils), read outside the app. */
    protected static com.alibaba.fastjson.JSONObject api(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The server's answer to a request another (seed) user makes: path with query, token "token" + uid. */
    protected static com.alibaba.fastjson.JSONObject apiAs(int uid, String pathAndQuery) {
        return api(server.getBaseUrl() + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "_uid=" + uid + "&token=token" + uid);
    }

    /** Loads the user as the main screen does (user/info: MQTT server, engines) and waits until MQTT has subscribed. */
    protected static void connectMqtt() {
        com.pelvonor.common.log.Log.setDebug(true);
        org.robolectric.shadows.ShadowLog.clear();
        UserHelper.getInstance().getUserInfo();
        waitFor("MQTT to subscribe", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("MqttReceiver").stream()
                .anyMatch(l -> "subscribe onSuccess".equals(l.msg)));
    }

    /** Lays the tree out as a frame on a 720x1280 screen would, then gives the text of every TextView shown in it. */
    protected static String shownText(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder b = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(root));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (!v.isShown()) continue;
            if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('|');
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return b.toString();
    }

    /** The text of the last toast shown (the app's ToastUtils puts it in a custom view), or null. */
    protected static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) toast.getView().findViewById(com.lihang.R.id.message)).getText().toString();
    }

    /** A call to the server as a seed user (token "token" + uid) makes it from that user's own app. */
    protected static com.alibaba.fastjson.JSONObject apiAs(int uid, String path, String query) {
        return api(server.getBaseUrl() + path + "?_uid=" + uid + "&token=token" + uid + "&" + query);
    }

    /** The first TextView in the tree whose text is exactly {@code text}, or null. */
    protected static android.widget.TextView findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return (android.widget.TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView t = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }
}
