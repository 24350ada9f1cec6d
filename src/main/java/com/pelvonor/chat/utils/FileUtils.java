/*
 * File helpers for copying, writing text, saving a bitmap as PNG, deleting recursively, reading
 * size and extension, left-padding strings and splitting a file into parts. saveFile, copyFile and
 * saveBitToLocal print I/O errors instead of throwing, so callers learn of failure only from a
 * boolean result or not at all. splitBySize is the one instance method because it builds the inner
 * SplitRunnable, and its loop runs each part in turn on the calling thread.
 */
package com.pelvonor.chat.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUtils {

    /**
     * Returns str unchanged when it is already size long or longer. Otherwise it fills a size-long
     * array with padChar and copies str into its right end, so leftPad("7", 3, '0') gives "007".
     * str must not be null.
     */
    public static String leftPad(String str, int size, char padChar) {
        if (str.length() >= size) {
            return str;
        }
        char[] result = new char[size];
        Arrays.fill(result, padChar);
        char[] oldChars = str.toCharArray();
        System.arraycopy(oldChars, 0, result, result.length - oldChars.length, oldChars.length);

        return new String(result);
    }

    /**
     * 将文件复制到指定路径，目标文件已存在时直接返回 true
     *
     * @param filePath
     *            源文件
     * @param fromFile
     *            需要复制到 路径
     */
    public static boolean saveFile(File filePath, String fromFile) {
        // The first argument is the source file and the second is the destination path. An
        // existing destination counts as success and is left untouched, so its content is never
        // replaced.
        if (filePath == null || fromFile == null) {
            return false;
        }
        File file = new File(fromFile);
        if (file.exists()) {
            return true;
        }
        // A failed create is only printed; the FileOutputStream below still opens or creates the
        // destination.
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        boolean success=false;
        try {
            fromChannel = new FileInputStream(filePath).getChannel();
            toChannel = new FileOutputStream(file).getChannel();
            // The whole source is copied in one transferTo call from offset 0, and success is set
            // only if no exception came before it.
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
            success=true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both channels are closed whether or not the copy failed; the null checks cover a stream
        // that never opened.
        try {
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 在  path 路径 写入 str内容
     *
     * @param path
     * @param str
     * @return
     * @throws IOException
     */
    public static boolean write(String path, String str) throws IOException {

        // Creates or overwrites the file with str encoded in the platform default charset. The
        // result is always true, errors reach the caller as IOException, and the stream is closed
        // in finally.
        File f = new File(path);
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(str.getBytes());
            out.flush();
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFile(String oldPath, String newPath) {
        // A missing source makes this a silent no-op. Otherwise the destination is overwritten,
        // and any exception is printed rather than thrown.
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        // Writing only byteread bytes keeps the last, shorter chunk from carrying
                        // leftover buffer bytes.
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing file is deleted first. PNG is lossless, so the 90 quality hint has no effect.
     */
    public static void saveBitToLocal(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取文件的大小
     *
     * @param filePath
     * @return
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        // File.length gives 0 for a missing file, so a missing file and an empty one look the same
        // to callers.
        size = file.length();

        return size;
    }

    /**
     * 删除文件 如果是文件夹 则 删除文件夹下所有内容及文件夹本身
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Works depth-first: each child is deleted before its directory, because File.delete fails
        // on a non-empty directory. When listFiles returns null, only the final delete is tried.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * 删除文件夹里面的内容
     *
     * @param file
     */
    public static void deleteFileNoDirectory(File file) {
        // Empties a directory through deleteFile but keeps the directory itself. Given a plain
        // file, it deletes that file.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                        deleteFile(files[i]);// 逐个删除
                    }
                }
            }
        }
    }


    /**
     * 获取文件后缀名
     *
     * @param filename
     * @return
     */
    public static String getExtension(String filename) {
        // Takes the trimmed text after the last dot anywhere in the string. For example,
        // "a.tar.gz" gives "gz", "notes." gives an empty string, "dir.v2/readme" gives
        // "v2/readme", and a name with no dot gives null.
        if ((filename.lastIndexOf('.')) == -1) {
            return null;
        } else {
            String ext = filename.substring(filename.lastIndexOf('.') + 1);
            return ext.trim();
        }
    }

    /**
     * A non-static inner class, so it needs a FileUtils instance. It describes one part: byteSize
     * bytes from startPos of originFile, written to partFileName.
     */
    private class SplitRunnable implements Runnable {
        int byteSize;

        String partFileName;
        File originFile;
        int startPos;

        public SplitRunnable(int byteSize, int startPos, String partFileName, File originFile) {
            this.startPos = startPos;
            this.byteSize = byteSize;
            this.partFileName = partFileName;
            this.originFile = originFile;
        }

        public void run() {
            try {
                RandomAccessFile rFile = new RandomAccessFile(originFile, "r");
                byte[] b = new byte[byteSize];
                int s;
                try {
                    rFile.seek(startPos);
                    // 将指针seek到startPos位置，读取byteSize个byte
                    s = rFile.read(b);
                } finally {
                    rFile.close();
                }
                OutputStream out = new FileOutputStream(partFileName);
                // s is the number of bytes read. It is below byteSize for the last part when the
                // file length is not a multiple of byteSize.
                out.write(b, 0, s);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public ArrayList<String> splitBySize(String fileName, int byteSize) throws IOException {
        ArrayList<String> parts = new ArrayList<String>();
        File file = new File(fileName);
        // Rounds up so a tail shorter than byteSize gets its own part. For example, 2500 bytes
        // with byteSize 1000 gives 3 parts: bytes 0-999, 1000-1999 and 2000-2499. An empty or
        // missing file gives 0 parts and an empty list.
        int count = (int) Math.ceil(file.length() / (double) byteSize);
        if (count == 0) {
            return parts;
        }
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(count, count * 3, 1L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(count * 2));
        for (int i = 0; i < count; i++) {
            String partFileName = file.getName() + "." + i + ".part";
            // The part goes next to the file, e.g. "/sdcard/a.mp4.0.part" for "/sdcard/a.mp4".
            String PartPath = new File(file.getParentFile(), partFileName).getPath();

            // 各分片在当前线程中依次执行
            SplitRunnable splitRunnable = new SplitRunnable(byteSize, i * byteSize, PartPath, file);
            splitRunnable.run();
            // Paths are added in part order, so list index i holds the bytes starting at i *
            // byteSize.
            parts.add(PartPath);
        }
        return parts;

    }
}
