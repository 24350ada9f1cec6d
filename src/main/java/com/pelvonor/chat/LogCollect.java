/*
 * Writes text logs to files under the app's log directory, prunes old daily files and zips the log
 * folders for upload. There are two write paths: writePkInfo appends gzip-compressed entries to a
 * file named after the user id, and writeLog appends timestamped lines to one file per day inside
 * a live subfolder. Both hand their work to one single-thread executor, so writes run one at a
 * time in call order. Pruning, zipping and zip deletion each start a thread of their own.
 * uploadTheLog reports its result to OnZipListener from that background thread.
 */
package com.pelvonor.chat;

import androidx.core.content.PermissionChecker;

import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ZipUtils;
import com.pelvonor.common.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class LogCollect {

    private static final String MYLOGFILEName = "Log.txt";

    /**
     * Every queued write runs on this one thread. writeLogToFile is the only user of the two
     * shared SimpleDateFormat instances below, so they are never used by two threads at once.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat logfile = new SimpleDateFormat("yyyyMMdd");

    /**
     * delFile deletes daily log files dated this many days back or earlier.
     */
    private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;

    public static void writePkInfo(final String pkInfo){
        Runnable task = new Runnable() {
            public void run() {
                writePkLog(pkInfo);
            }
        };
        singleThreadExecutor.execute(task);  //在单线程池中依次执行写入
    }
    private static void writePkLog(String pkInfo) {
        try {
            File file = new File(AppHelper.getLBLogPathDir() + File.separator + PreferenceManager.getInstance().getUserId());
            if (file.exists()) {
                // Past 3 × 1024 × 1024 = 3,145,728 bytes, the file is deleted and a fresh one
                // starts with this entry.
                if (file.length() > 3 * 1024 * 1024) {
                    LogUtil.log("delete file");
                    file.delete();
                }
            }
            // Each call opens a new GzipSink in append mode, so the file grows as a series of
            // separate gzip members, one per entry.
            GzipSink gzipSink = new GzipSink(Okio.appendingSink(file));
            BufferedSink sink = Okio.buffer(gzipSink);
            try {
                sink.writeUtf8("\n");
                sink.writeUtf8(pkInfo);
                sink.flush();
            } finally {
                sink.close();
                gzipSink.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeLog(final String message) {
        // Without the external-storage write permission, the message is dropped silently and
        // nothing is queued.
        if (PermissionChecker.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(MyApplication.applicationContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        Runnable task = new Runnable() {
            public void run() {
                writeLogToFile("", "", message);
            }
        };
        singleThreadExecutor.execute(task);  //在单线程池中依次执行写入
    }

    private static void writeLogToFile(String file, String className, String message) {

        Date nowTime = new Date();
        String time = logfile.format(nowTime);
        // writeLog always passes an empty file and className, so a line holds the timestamp, two
        // empty columns and the message, each separated by four spaces.
        String needWriteMessage = myLogSdf.format(nowTime) + "    " + file + "    " + className + "    " + message;
        String sdCardPath = AppHelper.getLBLogPathDir();
        StringBuffer sb = new StringBuffer();
        sb.append(sdCardPath);
        sb.append(File.separator);
        sb.append("live");
        sb.append(File.separator);
        // A new pruning thread starts on every write and runs alongside the append below.
        delFile();
        writeTxtToFile(needWriteMessage, sb.toString(), time + "_" + MYLOGFILEName);
    }

    //写入文本到文件
    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        // makeRootDirectory creates only the last directory level. If its parents are missing, the
        // mkdirs call below creates the whole chain before the append.
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            FileWriter fileWritter = new FileWriter(file, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWritter);
            try {
                bufferedWriter.write(strContent);
                // Each entry ends with the CRLF from strContent followed by the platform line
                // separator from newLine.
                bufferedWriter.newLine();
            } finally {
                bufferedWriter.close();
                fileWritter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delFile() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the cutoff day as a yyyyMMdd number. With three save days, only the
                // files for today and the two days before it survive.
                String time = new SimpleDateFormat("yyyyMMdd").format(getDateBefore());

                String sdCardPath = AppHelper.getLBLogPathDir();
                StringBuffer sb = new StringBuffer();
                sb.append(sdCardPath);
                sb.append(File.separator);
                sb.append("live");
                sb.append(File.separator);
                try {
                    List<String> filesAllName = getFilesAllName(sb.toString());
                    for (int i = 0; i < filesAllName.size(); i++) {
                        // Every non-digit is stripped from the path, so a name of the form
                        // yyyyMMdd_Log.txt becomes its eight date digits. A name with no digits
                        // makes parseInt throw, which ends the whole pass through the catch below.
                        int j = Integer.parseInt(Pattern.compile("[^0-9]").matcher(filesAllName.get(i).replace(sb.toString(), "")).replaceAll("").trim());
                        int time2 = Integer.parseInt(time);
                        if (j <= time2) {
                            File file = new File(sb.toString(), j + "_" + MYLOGFILEName);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the absolute paths of the directory's entries, or null when listFiles returns null,
     * as it does for a missing path.
     */
    public static List<String> getFilesAllName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        List<String> s = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            s.add(files[i].getAbsolutePath());
        }
        return s;
    }

    private static Date getDateBefore() {
        Date nowTime = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowTime);
        // Calendar is lenient, so a day below 1 rolls into the previous month. On the 2nd, 2 - 3 =
        // -1 becomes the second-to-last day of the prior month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    //生成文件夹和文件
    private static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnZipListener {
        void onZipListener(File zipFile);

        void onFail();
    }

    /**
     * Zips whichever of the live text-log folder and the TRTC log folder exist into liveLog.zip in
     * the log directory, on a new thread. It then calls onZipListener if the zip file exists, or
     * onFail if it does not or an IOException occurs. The listener may be null.
     */
    public static void uploadTheLog(OnZipListener listener) {
        String sdCard = AppHelper.getLBLogPathDir();
        StringBuffer sb = new StringBuffer();
        sb.append(sdCard);
        sb.append(File.separator);
        sb.append("live");
        sb.append(File.separator);

        String trtc_path = AppHelper.getLBTrtcLogPathDir();

        List<File> fileList = new ArrayList<>();
        File pushPath = new File(sb.toString());
        if (pushPath.exists()) fileList.add(pushPath);
        File trtcPath = new File(trtc_path);
        if (trtcPath.exists()) fileList.add(trtcPath);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.zipFiles(fileList, new File(AppHelper.getLBLogPathDir() + "/liveLog.zip"));
                    final File zipFile = new File(sdCard + "/liveLog.zip");
                    if (zipFile.exists()) {
                        if (listener != null) listener.onZipListener(zipFile);
                    }else if (listener != null) listener.onFail();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onFail();
                }
            }
        }).start();
    }

    /**
     * Deletes liveLog.zip on a background thread. Does nothing if the file is absent.
     */
    public static void delZipLiveLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(AppHelper.getLBLogPathDir() + "/liveLog.zip");
                if (file.exists()) {
                    file.delete();
                }
            }
        }).start();
    }
}
