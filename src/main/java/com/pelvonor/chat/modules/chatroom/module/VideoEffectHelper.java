/*
 * Resolves sticker effects for the beauty SDK from files on disk. Sticker folders sit under the
 * app files dir at stickers/<name> and are remembered by name in a map. Gift effects are copied
 * there from the external resource dir, while named stickers are found by scanning that folder.
 * When files are missing, a resource check through GiftResourceHelper is started and its callback
 * applies the effect only if it is still the one requested. Applying reads <name>.json from the
 * folder and hands its text and the folder path to the SDK, or turns stickers off when anything is
 * missing.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.widget.Toast;

import com.torvalia.wtbeautylibrary.WTBeautyApiManager;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.helper.GiftResourceHelper;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoEffectHelper {
    public static String current_effect_path;
    private static VideoEffectHelper sInstance;
    /**
     * Maps a sticker name to its folder under files/stickers. Entries are only ever added, so once
     * a name is present it is applied without copying or scanning again.
     */
    private Map<String, File> mStickers = new HashMap<>();
    /**
     * Gift effect last requested through setSticker(int, String); setSticker(String) clears it.
     */
    private String video_effect = null;
    /**
     * Name last passed to setSticker(String), compared against when a resource check finishes.
     */
    private String requested_sticker = null;
    /**
     * Reset to false on success, on error and on any exception, so a failed check does not block
     * later ones.
     */
    private boolean isDownloading = false;

    /**
     * Creates the single shared instance on first use; the second null check inside the lock stops
     * two threads from both creating one.
     */
    public static VideoEffectHelper getInstance() {
        if (sInstance == null) {
            synchronized (VideoEffectHelper.class) {
                if (sInstance == null) {
                    sInstance = new VideoEffectHelper();
                }
            }
        }
        return sInstance;
    }

    // 查找本地贴纸，找不到时下载资源
    private void copyStickersFromSDK(final String name) {
        try {
            // 遍历所有贴纸，将其置于Map当中，如果找不到返回false
            boolean bRet = doCopySticker(name);
            if (bRet) {
                return;
            }
            // Only one download runs at a time. A request during a download is dropped, not
            // queued, and the first request's name is applied when it finishes only if no other
            // sticker has been chosen since.
            if (isDownloading) {
                return;
            }
            isDownloading = true;
            // Checks the one shared video_effect resource rather than one per sticker, then
            // rescans so every sticker it holds is registered.
            GiftResourceHelper.getInstance().checkResourceFile("video_effect", new GiftResourceHelper.GiftResourceCheckListener() {
                @Override
                public void onSucceed() {
                    // The rescan registers all folders now present, even when the requested
                    // sticker is not applied.
                    doCopySticker(name);
                    if (name.equals(requested_sticker)) {
                        doSetSticker(name);
                    }
                    isDownloading = false;
                }

                @Override
                public void onError() {
                    isDownloading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            isDownloading = false;
        }
    }

    private boolean doCopySticker(String name) {
        try {
            // Returns false without touching the map when the stickers folder does not exist yet.
            File filesDir = new File(MyApplication.applicationContext.getFilesDir(), "stickers");
            if (!filesDir.exists()) {
                return false;
            }

            String[] stickerDirs = filesDir.list();

            boolean bRet = false;
            // Every subfolder is registered, not only the requested one, so a single scan fills
            // the map for later requests.
            for (String stickerDir : stickerDirs) {
                String sthicker_path = "stickers/" + stickerDir;
                File dataFile = new File(MyApplication.applicationContext.getFilesDir(), sthicker_path);
                mStickers.put(stickerDir, dataFile);

                if (name.equalsIgnoreCase(stickerDir)) {
                    bRet = true;
                }
            }

            return bRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // 从外部资源目录复制到本地路径
    private void copyStickerFromSDK(final int gift_id, final String name) {
        try {
            // Existence is checked on the folder from ResourceHelper, while files are copied from
            // the external resource dir; the check and its callback are keyed by gift id, not by
            // effect name.
            final String stickers_dir = ResourceHelper.getTorvaLiaGifResDir(name);
            File destFile = new File(stickers_dir);

            if (!destFile.exists()) {
                /**
                 * 资源不存在时，按礼物id检查并下载资源
                 */
                GiftResourceHelper.getInstance().checkResourceFile(String.valueOf(gift_id), new GiftResourceHelper.GiftResourceCheckListener() {
                    @Override
                    public void onSucceed() {
                        // The callback can run with the folder still absent; nothing is then
                        // registered or applied.
                        if (!new File(stickers_dir).exists()) {
                            return;
                        }
                        //创建贴纸目录
                        final String sthicker_path = "stickers/" + name;
                        File dataFile = new File(MyApplication.applicationContext.getFilesDir(), sthicker_path);
                        // Registered before the copy loop, so the map points at the folder even if
                        // some files fail to copy.
                        mStickers.put(name, dataFile);

                        //放置在本地目录
                        File file_list = new File(AppHelper.getExternalResourceDir() + File.separator + name);
                        String[] file_name = file_list.list();

                        for (String s : file_name) {
                            copySticker(name, sthicker_path, s);
                        }

                        // Applied only while this gift effect is still requested. setSticker(String)
                        // clears video_effect and a newer gift replaces it, so a late download does
                        // not override a sticker chosen since.
                        if (name.equals(video_effect)) {
                            doSetSticker(name);
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else {
                //创建贴纸目录
                final String sthicker_path = "stickers/" + name;
                File dataFile = new File(MyApplication.applicationContext.getFilesDir(), sthicker_path);
                mStickers.put(name, dataFile);

                //放置在本地目录
                File file_list = new File(AppHelper.getExternalResourceDir() + File.separator + name);
                String[] file_name = file_list.list();

                for (String s : file_name) {
                    copySticker(name, sthicker_path, s);
                }
                // With the resource already present the effect is applied at once, inside the same
                // setSticker call that asked for it.
                doSetSticker(name);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void copySticker(String name, String key, String f) {
        try {
            File to_file = new File(MyApplication.applicationContext.getFilesDir(), key);
            // mkdirs builds the whole stickers/<name> path; the isDirectory check then catches a
            // failed create or a plain file in the way.
            to_file.mkdirs();
            if (!to_file.isDirectory()) {
                return;
            }
            File copyFile = new File(to_file, f);
            // Files already present are never overwritten, so a source file changed after its
            // first copy is not picked up.
            if (copyFile.exists()) {
                return;
            }

            copyFile = new File(to_file, f);
            // 先打开源文件，避免源文件缺失时留下空的目标文件
            FileInputStream is = new FileInputStream(AppHelper.getExternalResourceDir() + File.separator + name + "/" + f);
            FileOutputStream fos = null;
            // Set only after a full write and close; otherwise the finally block deletes the
            // partial target so a later call copies it again instead of skipping it as existing.
            boolean copied = false;
            try {
                int size = 0;
                byte[] buffer = new byte[1024];
                fos = new FileOutputStream(copyFile);

                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
                while ((size = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
                fos.close();
                copied = true;
            } finally {
                if (!copied) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    copyFile.delete();
                }
                // The source stream is closed on both success and failure.
                is.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // 设置贴纸
    public void setSticker(int gift_id, String video_effect) {
        // Stored before any copy so a later callback can tell whether this effect is still wanted.
        this.video_effect = video_effect;
        //初次设置某贴纸时，先拷贝文件
        if (mStickers.get(video_effect) == null) {
            copyStickerFromSDK(gift_id, video_effect);
        } else {
            doSetSticker(video_effect);
        }
    }

    public void setSticker(String name) {
        // Clears any pending gift effect so its finishing callback cannot override this choice.
        video_effect = null;
        requested_sticker = name;
        // A null or blank name turns stickers off.
        if (name != null && !name.trim().isEmpty()) {
            // A lookup runs when nothing is registered yet or the name is unknown. meiyan_nothing
            // skips it while the map has entries and goes straight to doSetSticker, which turns
            // stickers off unless a folder of that name is registered.
            if (mStickers.size() == 0 || (mStickers.get(name) == null && !name.equalsIgnoreCase("meiyan_nothing"))) {
                // 查找本地贴纸，找不到时开始下载
                copyStickersFromSDK(name);
                // The check comes right after the call; because a resource check completes later,
                // the toast shows now and the callback applies the sticker afterwards if it is
                // still requested.
                if (mStickers.get(name) == null) {
                    // 数据包未找到
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext,
                            MyApplication.applicationContext.getResources().getString(R.string.room_beauty_download_tips), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            doSetSticker(name);
        } else {
            WTBeautyApiManager.setStickerEnable(false);
        }
    }

    private void doSetSticker(String name) {
        File dirFile = mStickers.get(name);
        if (dirFile == null) {
            /**
             * 数据包未找到
             */
            WTBeautyApiManager.setStickerEnable(false);
            return;
        }

        // Expects <name>.json inside the folder. If reading fails, stickers are disabled.
        File data = new File(dirFile, name + ".json");
        StringBuilder text = new StringBuilder();
        try {
            FileReader fr = new FileReader(data);
            try {
                char[] buffer = new char[1024];
                int ch = 0;
                // Reads the whole file into text in 1024-char chunks.
                while ((ch = fr.read(buffer)) > 0) {
                    text.append(buffer, 0, ch);
                }
            } finally {
                fr.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            WTBeautyApiManager.setStickerEnable(false);
            return;
        }
        // Stickers are enabled only after the JSON has been read in full.
        WTBeautyApiManager.setStickerEnable(true);
        /**
         * 启用贴纸时，传入贴纸数据和贴纸数据包路径
         */
        WTBeautyApiManager.setSticker(text.toString(), dirFile.getAbsolutePath());
    }
}
