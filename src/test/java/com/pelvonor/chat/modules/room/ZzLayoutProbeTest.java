package com.pelvonor.chat.modules.room;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import java.io.PrintWriter;
import java.lang.reflect.Field;

public class ZzLayoutProbeTest extends AppTestCase {
    @Test
    public void probe() throws Exception {
        loginAs(10002, "token10002", 1);
        MainActivity main = start(MainActivity.class);
        FrameLayout parent = new FrameLayout(main);
        try (PrintWriter out = new PrintWriter("/tmp/rooms-probe.txt")) {
            for (Field f : R.layout.class.getFields()) {
                try {
                    LayoutInflater.from(main).inflate(f.getInt(null), parent, false);
                } catch (Throwable t) {
                    Throwable c = t;
                    while (c.getCause() != null) c = c.getCause();
                    String at = "";
                    for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.pelvonor")) { at = e.toString(); break; }
                    out.println(f.getName() + " | " + t.getMessage() + " | " + c + " | " + at);
                }
            }
        }
    }
}
