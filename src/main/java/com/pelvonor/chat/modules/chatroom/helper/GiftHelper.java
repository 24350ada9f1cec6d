/*
 * Resolves a gift's animation file (webp or mp4) and optional audio file to local paths,
 * downloading whatever is not already cached, and reports both paths to a listener. downLoadMedias
 * first looks for cached files named by the md5 of each URL through getWebpPath and getAudioPath.
 * On a miss it downloads the animation with OkHttpUtils into the image cache, and that download's
 * callback chains into downloadAudio when an audio URL is set. The shared instance keeps the URLs,
 * effect type and listener of the latest call in fields that the download callbacks read, so
 * callbacks report to whichever listener was set last.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.text.TextUtils;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;

public class GiftHelper {
    private String mWebpUrl, mAudioUrl;
    /**
     * Only "mp4" changes anything: it adds a .mp4 suffix to the cached name and selects
     * downLoadMp4. The three-argument downLoadMedias does not set it, so it keeps the value from
     * the last four-argument call.
     */
    private String mEffectTpye;
    private OnDownLoadWebpListener mListener;
    private static GiftHelper instance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static GiftHelper getInstance() {
        if (instance == null) {
            instance = new GiftHelper();
        }
        return instance;
    }


    /**
     * Checks run in order: no listener means nothing is done, a null animation URL fails, a cached
     * animation goes straight to audio handling, and only a cache miss starts a webp download.
     * Example: cached animation plus an audio URL with no cached audio calls downloadAudio, which
     * later reports the cached animation path with the new audio path.
     */
    public void downLoadMedias(String mWebpUrl, String mAudioUrl, OnDownLoadWebpListener listener) {
        mListener = listener;
        this.mWebpUrl = mWebpUrl;
        this.mAudioUrl = mAudioUrl;
        // An empty audio URL counts as no audio, and success then reports "" as the audio path.
        boolean hasAudio = !TextUtils.isEmpty(mAudioUrl);
        if (mListener == null) {
            return;
        }
        if (mWebpUrl == null) {
            mListener.fail();
            return;
        }
        try {
            String localWebpPath = getWebpPath(mWebpUrl);
            if (localWebpPath != null) {
                if (hasAudio) {
                    String localAudioPath = getAudioPath(mAudioUrl);
                    if (TextUtils.isEmpty(localAudioPath)) {
                        downloadAudio(localWebpPath);
                    } else {
                        mListener.downloadSuccess(localWebpPath, localAudioPath);
                    }
                } else {
                    mListener.downloadSuccess(localWebpPath, "");
                }
                return;
            }
            downLoadWebp();
        } catch (Exception e) {
            mListener.fail();
        }
    }

    /**
     * Same flow as the three-argument form, but the effect type is recorded first so both the
     * cache lookup name and the chosen downloader follow it.
     */
    public void downLoadMedias(String mWebpUrl, String mAudioUrl, String effect_type, OnDownLoadWebpListener listener) {
        mListener = listener;
        this.mWebpUrl = mWebpUrl;
        this.mAudioUrl = mAudioUrl;
        this.mEffectTpye = effect_type;
        boolean hasAudio = !TextUtils.isEmpty(mAudioUrl);
        if (mListener == null) {
            return;
        }
        if (mWebpUrl == null) {
            mListener.fail();
            return;
        }
        try {
            String localWebpPath = getWebpPath(mWebpUrl);
            if (localWebpPath != null) {
                if (hasAudio) {
                    String localAudioPath = getAudioPath(mAudioUrl);
                    if (TextUtils.isEmpty(localAudioPath)) {
                        downloadAudio(localWebpPath);
                    } else {
                        mListener.downloadSuccess(localWebpPath, localAudioPath);
                    }
                } else {
                    mListener.downloadSuccess(localWebpPath, "");
                }
                return;
            }
            if (TextUtils.equals(mEffectTpye, "mp4")) {
                downLoadMp4();
            } else {
                downLoadWebp();
            }
        } catch (Exception e) {
            mListener.fail();
        }
    }


    /**
     * Saves into the image cache as the URL's md5 plus .mp4, the name getWebpPath looks for when
     * the type is mp4, so a later call finds it cached.
     */
    private void downLoadMp4() {
        OkHttpUtils
                .get()
                .url(OtherUtils.getFileUrl(mWebpUrl))
                .build()
                .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(mWebpUrl) + ".mp4") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mListener.fail();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // hasAudio reads the field at callback time, so it reflects the audio URL
                        // of the most recent downLoadMedias call.
                        if (hasAudio()) {
                            downloadAudio(response.getAbsolutePath());
                        } else {
                            mListener.downloadSuccess(response.getAbsolutePath(), "");
                        }
                    }
                });
    }


    /**
     * Same as downLoadMp4 except the cache file name is the bare md5, matching getWebpPath's
     * non-mp4 lookup.
     */
    private void downLoadWebp() {
        OkHttpUtils
                .get()
                .url(OtherUtils.getFileUrl(mWebpUrl))
                .build()
                .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(mWebpUrl)) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mListener.fail();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (hasAudio()) {
                            downloadAudio(response.getAbsolutePath());
                        } else {
                            mListener.downloadSuccess(response.getAbsolutePath(), "");
                        }
                    }
                });
    }

    /**
     * Receives the animation path already resolved so the final callback can report both paths;
     * the audio URL goes through getFileDomainUrl, while the animation downloads use getFileUrl.
     */
    private void downloadAudio(final String webpPath) {
        OkHttpUtils
                .get()
                .url(OtherUtils.getFileDomainUrl(mAudioUrl))
                .build()
                .execute(new FileCallBack(AppHelper.getLBAudioCachePathDir(), OtherUtils.md5_code(mAudioUrl)) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mListener.fail();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        mListener.downloadSuccess(webpPath, response.getAbsolutePath());
                    }
                });
    }


    // 检查礼物是否已经下载
    private String getWebpPath(String webpUrl) {
        // Returns null for a null URL, no external storage, a missing cache directory or a missing
        // file, and each of these makes the caller download.
        if (webpUrl == null) {
            return null;
        }
        if (!OtherUtils.existSD()) {
            return null;
        }
        File gift_dir = new File(AppHelper.getLBImgCachePathDir());
        if (gift_dir.exists() && gift_dir.isDirectory()) {
            // This name has to match what the downloaders write: the URL's md5, with .mp4 added
            // only for the mp4 type.
            String fileName = TextUtils.equals(mEffectTpye, "mp4") ? OtherUtils.md5_code(webpUrl) + ".mp4" : OtherUtils.md5_code(webpUrl);
            File gift_file = new File(gift_dir + File.separator + fileName);
            if (gift_file.exists()) {
                FileInputStream fis = null;
                try {
                    // The file is opened and closed only to confirm it can be read; if opening
                    // throws FileNotFoundException the method falls through to null.
                    fis = new FileInputStream(gift_file);
                    return gift_file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same lookup as getWebpPath, but in the audio cache directory and never with a suffix; it is
     * called with the audio URL.
     */
    private String getAudioPath(String webpUrl) {
        if (webpUrl == null) {
            return null;
        }

        if (!OtherUtils.existSD()) {
            return null;
        }
        File gift_dir = new File(AppHelper.getLBAudioCachePathDir());
        if (gift_dir.exists() && gift_dir.isDirectory()) {
            File gift_file = new File(gift_dir + File.separator + OtherUtils.md5_code(webpUrl));
            if (gift_file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(gift_file);
                    return gift_file.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        return null;
    }

    private boolean hasAudio() {
        return !TextUtils.isEmpty(mAudioUrl);
    }

    /**
     * audioPath is "" when no audio URL was given; fail takes no arguments, so the listener cannot
     * tell which step failed.
     */
    public interface OnDownLoadWebpListener {
        void downloadSuccess(String webpPath, String audioPath);

        void fail();
    }
}
