/*
 * Makes sure the effect resources for one gift id are unpacked on disk, downloading and verifying
 * a zip when needed, and reports the outcome through a listener. checkResourceFile compares two
 * MD5 records: one in an info file inside the gift's unpacked directory, and one kept per id in a
 * shared info file beside the downloaded zips. If the records match, the check ends at once. If
 * only the zip record is known and the zip is present, the zip is extracted again. Otherwise the
 * download manifest cached in PreferenceManager is searched for the id, or fetched from the server
 * through queryDownlodRes when it is empty. The zip is then downloaded, checked against its MD5,
 * recorded and extracted. Work runs on background threads, and each check keeps its gift id and
 * listener in its own instance's fields, which the worker methods read instead of parameters.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ZipUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物资源下载辅助类
 *
 */

public class GiftResourceHelper {
    /**
     * Shared instance returned by getInstance; checkResourceFile called on it hands the work to a
     * fresh instance, so this object's gift id and listener are not set by checks.
     */
    private static GiftResourceHelper helper;
    private DownloadData downloadData;
    /**
     * Listener and gift id of the check running on this instance; set by checkResourceFile and
     * then read by the download threads and the two callback helpers, so one instance serves a
     * single check.
     */
    private GiftResourceCheckListener mListener;
    private String mGiftId;
    /**
     * Key of the JSON array in the stored manifest listing per-gift effect zips, searched first by
     * downloadGiftData.
     */
    private static final String GIFT_EFFECT_ID = "gift"; //礼物效果资源ID
    /**
     * Key of a second manifest array, searched after the first; its entries must also carry name
     * and version.
     */
    private static final String GIFT_VIDEO_ID = "gift_video_effect";//礼物特效视频资源ID
    /**
     * Used both as a manifest key, whose value is a single object rather than an array, and as a
     * gift id; this id is unpacked into the app's internal files directory instead of the external
     * resource directory.
     */
    private static final String VIDEO_EFFECT_ID = "video_effect"; //视频公有资源ID

    /*下载礼物数据实体类*/
    public class DownloadData {
        public List<ResourceZip> gift;//礼物效果资源
    }

    /**
     * 提供的资源ZIP包的数据结构
     */
    public class ResourceZip {
        /**
         * One manifest entry: id also names the zip file (id + ".zip") and the key in both info
         * files, md5 is the expected hex digest of the zip, and url is already resolved through
         * OtherUtils.getFileUrl.
         */
        String id;
        String md5;
        String url;
        String name;
        String version;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Lazily creates the shared instance on first call; a checkResourceFile call on it moves the
     * work to a new instance.
     */
    public static GiftResourceHelper getInstance() {
        if (helper == null) {
            helper = new GiftResourceHelper();
        }
        return helper;
    }

    /**
     * Decides, on a new thread, whether the gift's resources can be used as they are, must be
     * re-extracted from a zip already on disk, or must be downloaded, and reports through the
     * listener.
     */
    public void checkResourceFile(final String gid, GiftResourceCheckListener listener) {
        // Each check runs on its own instance, so a check started meanwhile keeps its gift id and
        // listener.
        if (this == helper) {
            new GiftResourceHelper().checkResourceFile(gid, listener);
            return;
        }
        // Stored before the thread starts, because downloadGiftData, queryDownlodRes and the
        // callbacks read these fields rather than parameters.
        mGiftId = gid;
        mListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty string from either lookup means no record: a missing directory, file or
                // key, or any read error.
                String localHash = getLocalResHash(gid);//本地已解压资源hash值
                String zipHash = getZipReshash(gid);//zip资源hash值
                if (!localHash.isEmpty()) {
                    // Example: the unpacked info holds abc and the zip info holds ABC for the same
                    // id; equalsIgnoreCase matches, so nothing is extracted. If the zip info holds
                    // def instead, the zip is unpacked again over the old files and the unpacked
                    // info is rewritten to def.
                    if (localHash.equalsIgnoreCase(zipHash)) {
                        //两个资源HASH值一致，则直接返回
                        succeedCallback();
                    } else {
                        //HASH值不一致则重新解压出来
                        String zipResPath = getZipResPath(gid);
                        try {
                            // The shared video effect goes to internal app storage; every other id
                            // is unpacked into the external resource directory, the parent of the
                            // per-gift directory that getLocalResHash and saveLocalResHash use.
                            if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                ZipUtils.upZipFile(new File(zipResPath), MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                            } else {
                                ZipUtils.upZipFile(new File(zipResPath), AppHelper.getExternalResourceDir());
                            }
                            //保存本地hash
                            saveLocalResHash(gid, zipHash);
                            succeedCallback();
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCallback();
                        }
                    }
                } else if (!zipHash.isEmpty()) {
                    // No unpacked record, but the zip info has one: the zip is reused if its file
                    // is still present, otherwise it is downloaded again. The recorded hash is
                    // relied on here; the zip is not re-hashed before extracting.
                    String zipResPath = getZipResPath(gid);
                    if (new File(zipResPath).exists()) {
                        try {
                            if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                ZipUtils.upZipFile(new File(zipResPath), MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                            } else {
                                ZipUtils.upZipFile(new File(zipResPath), AppHelper.getExternalResourceDir());
                            }
                            //保存本地hash
                            saveLocalResHash(gid, zipHash);
                            succeedCallback();
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCallback();
                        }
                    } else if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                        downloadVideoEffect();
                    } else {
                        downloadGiftData();
                    }
                } else {
                    //本地和zip的hash都为空，那么从线上下载
                    if (gid.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                        downloadVideoEffect();
                    } else {
                        downloadGiftData();
                    }
                }
            }
        }).start();
    }

    /*下载video effect资源*/
    private void downloadVideoEffect() {
        // Reads the manifest JSON string cached in PreferenceManager, takes the object under the
        // video effect key and downloads its zip with extraction. A manifest lacking that key
        // reports an error. A null or empty manifest is requested from the server instead, and its
        // response handler calls back into this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = PreferenceManager.getInstance().getGiftFileInfo();
                    if (data != null && !data.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(data);
                        // opt returns null for a missing key, so this check avoids the exception
                        // getJSONObject would throw.
                        if (jsonObject.opt(VIDEO_EFFECT_ID) != null) {
                            JSONObject videoJsonObject = jsonObject.getJSONObject(VIDEO_EFFECT_ID);
                            ResourceZip resourceZip = new ResourceZip();
                            resourceZip.setId(VIDEO_EFFECT_ID);
                            String url = videoJsonObject.getString("url");
                            resourceZip.setUrl(OtherUtils.getFileUrl(url));
                            String md5 = videoJsonObject.getString("md5");
                            resourceZip.setMd5(md5);
                            // The expected MD5 goes both inside the descriptor, for verifying the
                            // download, and as the separate hash saved to the unpacked info after
                            // extraction.
                            downloadResource(resourceZip, true, resourceZip.getMd5());
                        } else {
                            errorCallback();
                        }
                    } else {
                        //如果数据已经被清空了则去服务器重新取
                        queryDownlodRes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCallback();
                }
            }
        }).start();
    }

    //下载当前礼物的特效资源
    private void downloadGiftData() {
        // Looks up mGiftId case-insensitively in both manifest arrays and starts a download for
        // the first match in each; found records whether either array matched. If the id appears
        // in both arrays, both matches start a download of the same id.zip.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = PreferenceManager.getInstance().getGiftFileInfo();
                    if (data != null && !data.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(data);
                        boolean found = false;
                        if (jsonObject.opt(GIFT_EFFECT_ID) != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray(GIFT_EFFECT_ID);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String id = item.getString("id");
                                // Only the first matching entry of this array is used, because of
                                // the break.
                                if (mGiftId.equalsIgnoreCase(id)) {
                                    ResourceZip resourceZip = new ResourceZip();
                                    resourceZip.setId(item.getString("id"));
                                    resourceZip.setUrl(OtherUtils.getFileUrl(item.getString("url")));
                                    resourceZip.setMd5(item.getString("md5"));
                                    found = true;
                                    downloadResource(resourceZip, true, resourceZip.getMd5());
                                    break;
                                }
                            }
                        }

                        // The second array is searched even after a match in the first; a matching
                        // entry without name or version makes getString throw, and the error
                        // callback runs.
                        if (jsonObject.opt(GIFT_VIDEO_ID) != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray(GIFT_VIDEO_ID);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String id = item.getString("id");
                                if (mGiftId.equalsIgnoreCase(id)) {
                                    ResourceZip resourceZip = new ResourceZip();
                                    resourceZip.setId(item.getString("id"));
                                    resourceZip.setUrl(OtherUtils.getFileUrl(item.getString("url")));
                                    resourceZip.setMd5(item.getString("md5"));
                                    resourceZip.setName(item.getString("name"));
                                    resourceZip.setVersion(item.getString("version"));
                                    found = true;
                                    downloadResource(resourceZip, true, resourceZip.getMd5());
                                    break;
                                }
                            }
                        }
                        // found stays false when the manifest has neither array key or no entry
                        // matches the id.
                        if (!found) {
                            errorCallback();
                        }
                    } else {
                        //如果数据已经被清空了则去服务器重新取
                        queryDownlodRes();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCallback();
                }
            }
        }).start();
    }

    /*下载礼物效果资源等数据*/
    private void downloadResource(final ResourceZip resourceZip, final boolean isExtract, final String md5) {
        // Skips the network when the zip info already maps this id to the expected MD5 and the zip
        // file exists. Otherwise it downloads url to id.zip in the zip directory, verifies the
        // file's MD5 and records it in the zip info. When isExtract is set, it also unpacks the
        // zip and records md5 in the gift's unpacked info.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = resourceZip.getId();
                    String url = resourceZip.getUrl();
                    final String originMd5 = resourceZip.getMd5();

                    // Both the shared zip info file and this id's zip must exist before the cached
                    // copy is considered.
                    File file = new File(getZipResInfoPath());
                    boolean mInfoExit = file.exists();

                    file = new File(getZipResPath(id));
                    boolean mZipExist = file.exists();

                    // zip包以前从远程下载过
                    // 且info中有gift.zip项
                    // 且该项md5与当前相同
                    if (mInfoExit && mZipExist) {
                        try {
                            File resInfoFile = new File(getZipResInfoPath());
                            if (resInfoFile.exists()) {
                                FileInputStream resInfoIn = new FileInputStream(resInfoFile);
                                // The buffer is sized from the file length so the whole JSON
                                // object mapping ids to zip MD5s is read in one call.
                                byte[] buffer = new byte[(int) resInfoFile.length()];
                                resInfoIn.read(buffer);
                                resInfoIn.close();
                                String json = new String(buffer, "UTF-8");
                                JSONObject jsonObject = new JSONObject(json);
                                // Example: info {"12":"ab"} with originMd5 "AB" for id 12 succeeds
                                // at once; a different or missing value falls through to a fresh
                                // download.
                                if (jsonObject.has(id + "") && jsonObject.getString(id + "").equalsIgnoreCase(originMd5)) {
                                    succeedCallback();//直接返回
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // A read or parse failure here ends the check with an error instead of
                            // downloading again.
                            e.printStackTrace();
                            errorCallback();
                            return;
                        }
                        // 从远程拉zip
                        // 将zip包写info
                    }

                    // Created on demand before the request, since the downloaded zip is saved into
                    // this directory, which also holds the shared info file.
                    final String zip_dir = AppHelper.getExternalZipResourceDir();
                    File zipDir = new File(zip_dir);
                    if (!zipDir.exists()) {
                        zipDir.mkdirs();
                    }
                    // OkHttpUtils delivers onError or onResponse later through the callback; this
                    // thread's run method returns once the request is started.
                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new FileCallBack(zip_dir, id + ".zip") {
                                @Override
                                public void onBefore(Request request, int requestId) {

                                }

                                @Override
                                public void onError(Call call, Exception e, int requestId) {
                                    // A failed download reports an error to the listener.
                                    errorCallback();
                                }

                                @Override
                                public void onResponse(final File response, int requestId) {
                                    // Verification, info update and extraction run on a new
                                    // thread, off the thread the callback arrives on.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // A null expected MD5 or a digest mismatch deletes
                                                // the downloaded zip, so a later check cannot find
                                                // and reuse it.
                                                if (originMd5 == null || !originMd5.equalsIgnoreCase(getFileMd5(response))) {
                                                    response.delete();
                                                    errorCallback();
                                                    return;
                                                }
                                                String resInfoPath = zip_dir + File.separator + "info";
                                                File resInfoFile = new File(resInfoPath);
                                                // The info file is seeded with an empty JSON object
                                                // on first use so the read below has an object to
                                                // parse.
                                                if (!resInfoFile.exists()) {
                                                    resInfoFile.createNewFile();
                                                    BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(resInfoFile), 1024 * 1024);
                                                    byte[] buff = "{}".getBytes();
                                                    o.write(buff, 0, buff.length);
                                                    o.flush();
                                                    o.close();
                                                }
                                                FileInputStream in = new FileInputStream(resInfoFile);
                                                byte[] buffer = new byte[(int) resInfoFile.length()];
                                                in.read(buffer);
                                                in.close();
                                                String json = new String(buffer, "UTF-8");
                                                JSONObject jsonObject = new JSONObject(json);
                                                // put replaces any older MD5 for this id, and the
                                                // whole file is rewritten with the entries for other
                                                // ids kept.
                                                jsonObject.put(id + "", originMd5);
                                                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(resInfoFile), 1024 * 1024);
                                                byte[] buff = jsonObject.toString().getBytes();
                                                os.write(buff, 0, buff.length);
                                                os.flush();
                                                os.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                errorCallback();
                                                return;
                                            }
                                            // With isExtract false the zip is only recorded, not
                                            // unpacked; every call in this class passes true.
                                            if (isExtract) {
                                                String zipPath = getZipResPath(id);
                                                try {
                                                    File file = new File(zipPath);
                                                    // Extraction happens only when the zip file exists;
                                                    // the hash is saved and success reported in both
                                                    // cases.
                                                    if (file.exists()) {
                                                        if (id.equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                                            ZipUtils.upZipFile(new File(zipPath), MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                                                        } else {
                                                            ZipUtils.upZipFile(new File(zipPath), AppHelper.getExternalResourceDir());
                                                        }
                                                    }
                                                    //保存本地hash
                                                    saveLocalResHash(id, md5);
                                                    succeedCallback();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    errorCallback();
                                                }
                                            } else {
                                                succeedCallback();
                                            }
                                        }
                                    }).start();
                                }

                                @Override
                                public void inProgress(float progress, long total, int requestId) {

                                }
                            });
                } catch (Exception e) {
                    // Any failure in the setup above, before the request is started, is reported
                    // as an error.
                    e.printStackTrace();
                    errorCallback();
                }
            }
        }).start();
    }

    /**
     * Streams the file through MD5 in 8 KB blocks and returns lowercase hex, always 32 characters;
     * the stream is closed even when reading fails. Callers compare with equalsIgnoreCase, so
     * upper-case manifest hashes still match.
     */
    private static String getFileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff turns the signed byte into an int from 0 to 255, and %02x pads to two
            // digits: -1 becomes 255, printed ff, and 10 prints 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Callbacks run directly on whichever thread reaches them, including the worker threads
     * started in this class; a null listener drops the result.
     */
    private void succeedCallback() {
        if (mListener != null) {
            mListener.onSucceed();
        }
    }

    private void errorCallback() {
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * Result contract for checkResourceFile: success once the resources are unpacked and recorded,
     * error on any failed lookup, download, verification or extraction.
     */
    public interface GiftResourceCheckListener {
        void onSucceed();

        void onError();
    }

    /*获取已解压资源HASH*/
    private String getLocalResHash(String gid) {
        // Reads the info file inside the gift's own directory. A missing directory, file or key,
        // or any failure, gives an empty string, which checkResourceFile treats as no unpacked
        // copy.
        try {
            String localDir = getTorvaLiaGifResDir(gid);
            File dir = new File(localDir);
            if (!dir.exists()) {
                return "";
            } else {
                String resInfoPath = localDir + File.separator + "info";
                File resInfoFile = new File(resInfoPath);
                if (resInfoFile.exists()) {
                    FileInputStream in = new FileInputStream(resInfoFile);
                    // Reads at most 1024 bytes, enough for the single id-to-hash object that
                    // saveLocalResHash writes.
                    byte[] buffer = new byte[1024];
                    in.read(buffer);
                    in.close();
                    String json = new String(buffer, "UTF-8");
                    JSONObject resInfoJson = new JSONObject(json);
                    if (resInfoJson.has(gid + "")) {
                        return resInfoJson.getString(gid + "");
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 请求资源
     */
    public void queryDownlodRes() {

        // Fetches the download manifest from the user-info API, stores it in PreferenceManager,
        // and resumes this instance's check with the matching download method, which re-reads the
        // manifest just stored.
        String params = "download_data";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest request = new
                JsonObjectRequest(url
                , null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without download_data leaves the stored manifest unchanged and
                    // makes no callback.
                    if (response.has("download_data")) {
                        // Read before the overwrite below, so it records whether the stored
                        // manifest was empty before this response.
                        boolean emptyData = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                        PreferenceManager.getInstance().setGiftFileInfo(response.getString("download_data"));
                        // A gift check goes on even when another request has filled the data
                        // meanwhile, or its listener would never be answered.
                        if (emptyData || mGiftId != null) {
                            // The id is trimmed before comparing. The video effect id routes to
                            // downloadVideoEffect, and every other id routes to downloadGiftData.
                            if (mGiftId.trim().equalsIgnoreCase(VIDEO_EFFECT_ID)) {
                                downloadVideoEffect();
                            } else {
                                downloadGiftData();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only logged on this path; the listener is not called.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request that still fails after its retries reports an error through this
                // instance's listener.
                errorCallback();
            }
        });
        // Up to 3 retries, starting at 5000 ms. Volley adds the current timeout times the
        // multiplier after each retry, so with 1.0 the timeouts run 5000, 10000, 20000 and 40000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().
                add(request);
    }

    /*保存已解压资源HASH在本地*/
    private void saveLocalResHash(String gid, String md5) {
        // Replaces the gift's unpacked info file with a one-entry JSON object mapping gid to md5,
        // the record getLocalResHash compares on the next check. Example: gid 12 and md5 ab writes
        // {"12":"ab"}. Failures are swallowed, so the next check sees an empty or old hash.
        try {
            String resInfoPath = getGiftResInfoPath(gid);
            File resInfoFile = new File(resInfoPath);
            // Deleting first means no other entries survive; each gift directory keeps its own
            // info file.
            if (resInfoFile.exists()) {
                resInfoFile.delete();
            }
            resInfoFile.createNewFile();
            FileInputStream in = new FileInputStream(resInfoFile);
            in.close();
            JSONObject jsonObject = new JSONObject("{}");
            jsonObject.put(gid + "", md5);
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(resInfoFile), 1024 * 1024);
            byte[] buff = jsonObject.toString().getBytes();
            os.write(buff, 0, buff.length);
            os.flush();
            os.close();
        } catch (Exception e) {

        }
    }

    //获取已经释放的资源info路径
    private String getGiftResInfoPath(String gid) {
        // Example: gid 12 gives <external resource dir>/12/info.
        String sdRoot = getTorvaLiaGifResDir(gid);
        return new StringBuffer()
                .append(sdRoot)
                .append(File.separator)
                .append("info").toString();
    }

    //为每个礼物批配一个独立的目录
    public static String getTorvaLiaGifResDir(String gid) {
        // The directory name is the gift id exactly as given, with no case folding, while id
        // comparisons elsewhere in this class ignore case.
        String sdRoot = AppHelper.getExternalResourceDir();
        return new StringBuffer()
                .append(sdRoot)
                .append(File.separator)
                .append(gid).toString();
    }

    /*获取拉取解压ZIP资源HASH*/
    private String getZipReshash(String gid) {
        // Looks up gid in the shared zip info file beside the downloaded zips, where
        // downloadResource records the MD5 of each verified download. It returns an empty string
        // when the file or key is missing or the content cannot be read as JSON.
        String resInfoPath = getZipResInfoPath();
        if (new File(resInfoPath).exists()) {
            try {
                File resInfoFile = new File(resInfoPath);
                if (resInfoFile.exists()) {
                    FileInputStream in = new FileInputStream(resInfoFile);
                    byte[] buffer = new byte[(int) resInfoFile.length()];
                    in.read(buffer);
                    in.close();
                    String json = new String(buffer, "UTF-8");
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has(gid + "")) {
                        return jsonObject.getString(gid + "");
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * One info file serves every id, unlike the per-gift info from getGiftResInfoPath.
     */
    private String getZipResInfoPath() {
        String sdRoot = AppHelper.getExternalZipResourceDir();
        return new StringBuffer()
                .append(sdRoot)
                .append(File.separator)
                .append("info").toString();
    }

    /**
     * Example: gid 12 gives <zip dir>/12.zip, the same name downloadResource saves the download
     * under.
     */
    public static String getZipResPath(String gid) {
        String sdRoot = AppHelper.getExternalZipResourceDir();
        return new StringBuffer()
                .append(sdRoot)
                .append(File.separator)
                .append(gid + ".zip").toString();
    }
}
