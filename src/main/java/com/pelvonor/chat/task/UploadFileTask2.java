/*
 * Copies or compresses picked images, a bitmap, or local files into a per-user cache folder, then
 * hands the cached files to UploadFilesTaskManager together with the caller's callback. A
 * constructor chooses the input and the name prefix. doInBackground runs saveLocalFile, which
 * fills dest_files, and turns each entry into an UploadFile. The task returns null once the files
 * are handed off and "failure" otherwise. onPostExecute reports a failure through the first
 * callback's onFailure, or through a toast when there is no callback.
 */
package com.pelvonor.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileTask2 extends AsyncTask<IUploadCallback, Integer, String> {
    /**
     * Default first path segment, used both for the cache sub-folder and for the generated file
     * names.
     */
    public static final String DEFAULT_PREFIX = "user";
    private IUploadCallback[] iUploadCallbacks;
    private Bitmap imgBit;
    /**
     * Images picked by the user; each one is compressed or copied into the cache by saveLocalFile.
     */
    private List<ImageItem> imgItems;
    /**
     * Local file paths. Every String constructor adds exactly one path here, so this list never
     * holds more than one entry.
     */
    private List<String> localFileItems = new ArrayList<>();
    /**
     * Filled by saveLocalFile with the cached path, the generated name and a type tag for each
     * input, then read by doInBackground.
     */
    private ArrayList<ImageItem> dest_files = new ArrayList<>();
    /**
     * When true, local files are moved into the cache (rename, or copy then delete the source)
     * instead of copied.
     */
    private boolean need_delete = true;
    private String prefix = DEFAULT_PREFIX;

    public UploadFileTask2(String localItem) {
        localFileItems.add(localItem);
    }

    public UploadFileTask2(String localItem, boolean need_delete) {
        localFileItems.add(localItem);
        this.need_delete = need_delete;
    }

    public UploadFileTask2(List<ImageItem> list) {
        imgItems = list;
    }

    public UploadFileTask2(Bitmap bit) {
        imgBit = bit;
    }

    public UploadFileTask2(String prefix, String localItem) {
        this.prefix = prefix;
        localFileItems.add(localItem);
    }

    public UploadFileTask2(String prefix, String localItem, boolean need_delete) {
        this.prefix = prefix;
        localFileItems.add(localItem);
        this.need_delete = need_delete;
    }

    public UploadFileTask2(String prefix, List<ImageItem> list) {
        this.prefix = prefix;
        imgItems = list;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the files were queued, so nothing is shown; only the "failure"
        // string triggers a report.
        if ("failure".equals(result)) {
            if (iUploadCallbacks.length > 0 && iUploadCallbacks[0] != null) {
                iUploadCallbacks[0].onFailure(0, 0, 0);
            } else {
                ToastUtils.getInstance().showToast(MyApplication.applicationContext, "上传失败");
            }
        }
    }

    @Override
    protected String doInBackground(IUploadCallback... params) {
        try {
            // Kept in a field so onPostExecute, which runs after this method, can reach the same
            // callback.
            iUploadCallbacks = params;

            boolean save = saveLocalFile();
            if (save) {
                ArrayList<UploadFile> uploadFiles = new ArrayList<>();
                for (int i = 0; i < dest_files.size(); i++) {
                    UploadFile uploadFileBean = new UploadFile();
                    uploadFileBean.setFile_path(dest_files.get(i).path);
                    uploadFileBean.setFile_name(dest_files.get(i).name);
                    uploadFileBean.setFile_type(dest_files.get(i).type);
                    uploadFiles.add(uploadFileBean);
                }
                // Without a callback nothing is queued and the task reports failure, even though
                // the files are already in the cache.
                if (params.length > 0 && params[0] != null) {
                    UploadFilesTaskManager.getInstance().addFiles(uploadFiles, params[0]);
                    return null;
                }
            }

            return "failure";
        } catch (Exception e) {
            e.printStackTrace();
            return "failure";
        }
    }

    /**
     * Handles the picked images first, then the bitmap, then local files. Any exception returns
     * false and leaves dest_files holding whatever was added before it.
     */
    private boolean saveLocalFile() {
        try {
            //如果imgItem不为空，将上传图片保存到缓存中
            if (imgItems != null && imgItems.size() > 0) {
                for (int i = 0; i < imgItems.size(); i++) {
                    String inputPath = imgItems.get(i).path;
                    String file_name = getFileName(prefix, inputPath);
                    // This folder is prefix/userId, the same folder part that getFileName puts in
                    // front of each name, so outputPath lands inside it. Example: prefix "user",
                    // user id 42 and a 2048-byte "a.jpg" give cacheDir/user/42/jpg_2048_<md5>.jpg.
                    String file_parent_path = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);

                    File localPath = new File(file_parent_path);
                    if (!localPath.exists()) {
                        localPath.mkdirs();
                    }

                    String outputPath = AppHelper.getLBImgCachePathDir() + File.separator + file_name;

                    //如果读取图片大于450kb, 就把这个压缩然后返回对象. 保存地址为outputPath
                    if (getFileSize(inputPath) > 450 * 1024) {
                        ImageUtils.compressAndGenImage(inputPath, outputPath, false);
                    } else {
                        //如果大小<450KB, 则直接复制一份到缓存
                        FileUtils.copyFile(inputPath, outputPath);
                    }
                    getFileSize(outputPath);

                    //将文件加入到dest_files
                    dest_files.add(new ImageItem(outputPath, file_name, System.currentTimeMillis(), "image"));
                }
            }

            if (imgBit != null) {
                // The name uses the bitmap's allocation size and an md5 of its toString text, not
                // of its pixels.
                String file_name = getFileName(prefix, imgBit);
                String file_parent_path = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);

                File localPath = new File(file_parent_path);
                if (!localPath.exists()) {
                    localPath.mkdirs();
                }
                //如果是bitmap的形式保存, 则将bitmap写入缓存目录下的文件中
                String outputPath = AppHelper.getLBImgCachePathDir() + File.separator + file_name;
                FileUtils.saveBitToLocal(imgBit, outputPath);

                //如果大于1MB, 则执行压缩
                if (getFileSize(outputPath) > 1024 * 1024) {
                    ImageUtils.compressAndGenImage(outputPath, outputPath, false);
                }
                dest_files.add(new ImageItem(outputPath, file_name, System.currentTimeMillis(), "image"));
            }

            //如果外部文件路经不为空, 表明有本地文件, 需要保存到缓存
            if (localFileItems != null && localFileItems.size() > 0) {
                for (int i = 0; i < localFileItems.size(); i++) {
                    String file_name = getFileName(prefix, localFileItems.get(i));
                    String extension = FileUtils.getExtension(localFileItems.get(i));

                    String file_parent_path = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder(prefix);
                    File localPath = new File(file_parent_path);
                    if (!localPath.exists()) {
                        localPath.mkdirs();
                    }
                    String outputPath = AppHelper.getLBImgCachePathDir() + File.separator + file_name;

                    // A case-insensitive "mp4" extension sends the file to the video cache
                    // directory. Every other extension stays in the image cache directory.
                    if (extension != null && extension.toLowerCase().equals("mp4")) {
                        String videoPath = AppHelper.getLBVideoCachePathDir() + File.separator + getTempFolder(prefix);
                        localPath = new File(videoPath);
                        if (!localPath.exists()) {
                            localPath.mkdirs();
                        }
                        outputPath = AppHelper.getLBVideoCachePathDir() + File.separator + file_name;
                    }

                    //如果需要删除, 则直接重命名到那个文件夹中.
                    if (need_delete) {
                        // File.renameTo returns false when the move fails, for example across file
                        // systems. The fallback copies the file and deletes the source only if the
                        // copy exists.
                        if (!new File(localFileItems.get(i)).renameTo(new File(outputPath))) {
                            FileUtils.copyFile(localFileItems.get(i), outputPath);
                            if (new File(outputPath).exists()) {
                                new File(localFileItems.get(i)).delete();
                            }
                        }
                    } else {
                        FileUtils.copyFile(localFileItems.get(i), outputPath);
                    }

                    // Local files are tagged "video" whatever their extension, and UploadTask2
                    // maps that tag to the multipart name "1.mp4".
                    dest_files.add(new ImageItem(outputPath, file_name, System.currentTimeMillis(), "video"));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds prefix/userId/ext_length_md5.ext from the file's length and
     * OtherUtils.md5_file_100KB. With no extension it becomes prefix/userId/unknown_length_md5,
     * without a suffix.
     */
    public static String getFileName(String prefix, String filePath) {
        File file = new File(filePath);
        String extension = FileUtils.getExtension(file.getName());
        if (extension == null || extension.isEmpty()) {
            //"[prefix]/[user_id]/unknown_[size]_[md5]"
            return getTempFolder(prefix) + File.separator + "unknown_" + file.length() + "_" + OtherUtils.md5_file_100KB(file);
        } else {
            //"[prefix]/[user_id]/[ext]_[size]_[md5].[ext]"
            return getTempFolder(prefix) + File.separator + extension + "_" + file.length() + "_" + OtherUtils.md5_file_100KB(file) + "." + extension;
        }
    }

    private static String getFileName(String prefix, Bitmap file) {
        return getTempFolder(prefix) + File.separator + "png" + "_" + file.getAllocationByteCount() + "_" + OtherUtils.md5_code(file.toString()) + '.' + "png";
    }

    /**
     * File.length returns 0 for a missing file, so a missing input counts as small and goes down
     * the copy path.
     */
    private static long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    /**
     * Uses the current user id from PreferenceManager, so cached files are kept apart for each
     * user.
     */
    private static String getTempFolder(String prefix) {
        return prefix + File.separator + PreferenceManager.getInstance().getUserId();
    }
}
