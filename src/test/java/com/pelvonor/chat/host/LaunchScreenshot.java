package com.pelvonor.chat.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (no *Test name, so surefire skips it): AppLauncher runs it to start the stand-in
 * server, point the app at it, start the launcher activity the way the launcher would, let the
 * main looper run, and save the top window as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshot {

    @Test
    public void launch() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        AndroidHost.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in manifest");
        ActivityInfo info = found.get(0).activityInfo;   // an <activity-alias> names its target
        String cls = info.targetActivity != null ? info.targetActivity : info.name;
        System.out.println("Launching " + ctx.getPackageName() + "/" + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
        Intent start = new Intent(main).setClassName(ctx, cls);
        Activity a = Robolectric.buildActivity(activityClass, start).setup().visible().get();
        for (int i = 0; i < 50; i++) {   // let the app's requests come back and the looper run
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {   // follow the app to its next screen
                System.out.println("Started " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                a = Robolectric.buildActivity(c, next).setup().visible().get();
            }
        }
        // what the user sees: the activity's window, and a dialog showing over it (dimmed behind, centred as its window sits)
        View root = a.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) throw new IllegalStateException("window not laid out: " + w + "x" + h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            int dw = Math.min(top.getWidth(), w), dh = Math.min(top.getHeight(), h);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dw) / 2f, (h - dh) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        String out = System.getProperty("app.screenshot", "app-screenshot.png");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, os)) throw new IllegalStateException("PNG encode failed");
        }
        System.out.println("Screenshot " + w + "x" + h + " -> " + out);
    }
}
