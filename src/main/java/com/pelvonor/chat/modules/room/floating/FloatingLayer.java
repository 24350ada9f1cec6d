package com.pelvonor.chat.modules.room.floating;

import android.content.Context;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * The process-wide small window of a room left open in the background: DatingFloatingLayer's
 * window, whose tap brings the room back. ImageUrl holds the room's cover; close() takes the
 * window down.
 */
public class FloatingLayer {
    public static String ImageUrl = "";

    public static DatingFloatingLayer getInstance(Context context) {
        return DatingFloatingLayer.getInstance(context.getApplicationContext()).setListener(new DatingFloatingLayer.DatingLayerListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onClick() {
                RoomController.getInstance().startActivityFromFloat(MyApplication.getInstance().getTopActivityStance());
            }
        });
    }
}
