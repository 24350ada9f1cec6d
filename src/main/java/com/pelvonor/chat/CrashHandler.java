/*
 * Installs itself as the process-wide uncaught-exception handler and keeps whichever handler was
 * there before. On a crash it writes a timestamped text file to the log folder, holding the app
 * version and the stack trace. It then passes the crash on to that earlier handler.
 */
package com.pelvonor.chat;

import android.content.Context;

import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions to the log folder, then hands them on to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The check keeps a second init from storing this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing the file is only logged, so the crash still reaches the
        // earlier handler.
        try {
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
            try (PrintWriter writer = new PrintWriter(new FileWriter(new File(AppHelper.getLBLogPathDir(), name)))) {
                writer.println("version " + MyApplication.VERSION_NAME + " (" + MyApplication.VERSION_CODE + ")");
                ex.printStackTrace(writer);
            }
        } catch (Throwable t) {
            Log.e(TAG, "crash log not written", t);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
