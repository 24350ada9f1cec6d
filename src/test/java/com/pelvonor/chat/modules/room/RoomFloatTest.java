package com.pelvonor.chat.modules.room;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.floating.DatingFloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.quavovia.huadeng.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** A minimised room lives on in a small window over the app; a tap on it brings the room back. */
public class RoomFloatTest extends RoomTestCase {

    /** A new start of the app: the window singleton holds no window manager of an earlier test's application. */
    @Before
    public void newProcess() throws Exception {
        Field instance = DatingFloatingLayer.class.getDeclaredField("sFloatingLayer");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static View floatingWindow() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(R.id.textureView) != null && v.findViewById(R.id.iv_close) != null) return v;
        }
        return null;
    }

    @Test
    public void backLeavesTheRoomInAWindowWhoseTapBringsItBack() {
        loginAs(10004, "token10004", 1);
        ShadowSettings.setCanDrawOverlays(true);   // the user lets the app draw over others
        BaseRoomActivity room = enter("10003");
        waitFor("the voice room's views", () -> RoomController.getInstance().getBaseRoomHelper().getVoiceRoomFragment().getOnActivityCreated());

        room.onBackPressed();
        View window = floatingWindow();
        assertNotNull("no floating window", window);

        Activity top = MyApplication.getInstance().getTopActivityStance();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        BaseRoomActivity again = next(top, BaseRoomActivity.class);
        assertEquals("1", again.getIntent().getStringExtra("start_type"));
        assertNull(floatingWindow());
    }
}
