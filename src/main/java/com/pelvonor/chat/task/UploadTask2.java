/*
 * Uploads a list of UploadFile entries with one asynchronous multipart POST per file, then blocks
 * the background thread until every file has reported an outcome. Each outcome (missing file,
 * request error, rejected response or success) goes through one of three synchronized methods that
 * increment uploadCount. Successes are also collected in uploadSuccessFiles. doInBackground polls
 * every 50 ms until the count equals the list size, then returns the successes in input order.
 * onPostExecute passes them to the first callback's onSuccess, or calls onFailure when there are
 * none.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask2 extends AsyncTask<IUploadCallback, Integer, ArrayList<UploadFile>> {

    private ArrayList<UploadFile> fileItems;
    private IUploadCallback[] iUploadCallbacks;
    /**
     * Written from HTTP and OSS callback threads and read by the waiting background thread. It is
     * appended to only inside the synchronized onUploadSuccess.
     */
    private ArrayList<UploadFile> uploadSuccessFiles = new ArrayList<>();
    /**
     * Declared volatile so the polling loop sees increments made on other threads. The increments
     * themselves run in synchronized methods because ++ is a read-modify-write step.
     */
    private volatile int uploadCount = 0;

    public UploadTask2(ArrayList<UploadFile> fileItems) {
        this.fileItems = fileItems;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ArrayList<UploadFile> doInBackground(IUploadCallback... params) {
        iUploadCallbacks = params;

        // A null return makes onPostExecute call onFailure.
        if (fileItems == null || fileItems.isEmpty()) {
            return null;
        }
        // Reset so the count and the results start from zero for this run.
        uploadCount = 0;
        uploadSuccessFiles.clear();
        for (final UploadFile fileItem : fileItems) {
            uploadFile(fileItem);
        }

        //如果已处理的文件数目不等于初始获到的文件数目, 那么当前线程进入等待
        //每个文件处理结束时uploadCount都会增加1, 上传失败也会+1.
        while (uploadCount != fileItems.size()) {
            try {
                Thread.currentThread().sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // With no callback the result is null, which onPostExecute would pass to
        // params[0].onFailure.
        if (params.length > 0 && params[0] != null) {
            if (uploadSuccessFiles == null || uploadSuccessFiles.isEmpty()) {
                return null;
            }
            // Results are matched by local path and ordered by fileItems. If two inputs share a
            // path and both succeed, each input picks up both results, giving 4 entries.
            ArrayList<UploadFile> list = new ArrayList<>();
            for (UploadFile fileItem : this.fileItems) {
                for (UploadFile uploadFileBean : this.uploadSuccessFiles) {
                    if (TextUtils.equals(uploadFileBean.getFile_path(), fileItem.getFile_path())) {
                        list.add(uploadFileBean);
                    }
                }
            }
            return list;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<UploadFile> files) {
        // Both a null list and an empty list end in onFailure, with all three arguments set to 0.
        if (files == null) {
            iUploadCallbacks[0].onFailure(0, 0, 0);
        } else if (!files.isEmpty()) {
            iUploadCallbacks[0].onSuccess(0, files);
        } else {
            iUploadCallbacks[0].onFailure(0, 0, 0);
        }
    }

    // uploadCount +1
    private void uploadFile(UploadFile fileBean) {
        try {
            //本地文件的path, 用于下面的回调
            final String file_path = fileBean.getFile_path();
            // A missing file is counted straight away, so the wait loop does not hang on it, and
            // it is left out of the results.
            if (!new File(file_path).exists()) {
                onLocalFileMissed();
                return;
            }

            //将上传类型拼接到上传地址中
            final String url = ApiUtils.getApiUploadFile("&upload_type=" + fileBean.getFile_type());

            // Sets the multipart file name from the type tag; an unknown tag keeps "1.png". The
            // uploaded bytes always come from file_path.
            String fileName = "1.png";
            switch (fileBean.getFile_type()) {
                case "image":
                    fileName = "1.png";
                    break;
                case "audio":
                    fileName = "1.mp3";
                    break;
                case "video":
                    fileName = "1.mp4";
                    break;
            }
            OkHttpUtils.post()
                    .url(url)
                    .addFile("upload_file", fileName, new File(file_path))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //上传出错, 计为失败
                            onUploadFailed();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            //解析服务器返回的文件名
                            try {
                                JSONObject responseObj = new JSONObject(response);
                                // A true return from showErrorCode is treated as a failed upload.
                                if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), responseObj)) {
                                    // The first name in file_list becomes the stored name and is
                                    // paired with the local path, so doInBackground can match it
                                    // to its input.
                                    List<String> arrays = JSON.parseArray(responseObj.getString("file_list"), String.class);
                                    if (arrays.size() > 0 && !TextUtils.isEmpty(arrays.get(0))) {
                                        UploadFile response1 = new UploadFile();
                                        response1.setFile_name(arrays.get(0));
                                        response1.setFile_path(file_path);
                                        onUploadSuccess(response1);
                                    } else {
                                        onUploadFailed();
                                    }
                                } else {
                                    onUploadFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onUploadFailed();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed();
        }
    }

    /**
     * Makes a synchronous GET asking whether the named file already exists. If exist is 0 the
     * local file is sent to the bucket given in the response; otherwise it is recorded at once
     * under the server's name.
     */
    private void checkFile(UploadFile fileBean) {
        try {
            final String file_name = fileBean.getFile_name();
            final String file_path = fileBean.getFile_path();
            if (!new File(file_path).exists()) {
                onLocalFileMissed();
                return;
            }

            String url = ApiUtils.getApiFileCheck("&path=" + file_name);
            Response response = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute();
            // A non-2xx status, a missing "exist" key or a flagged error code each count as one
            // failure.
            if (response.isSuccessful()) {
                String result = response.body().string();
                final JSONObject responseObj = new JSONObject(result);
                if (!MySingleton.showErrorCode(MyApplication.applicationContext, responseObj)) {
                    if (responseObj.has("exist")) {
                        int exist = responseObj.optInt("exist");
                        String path = responseObj.optString("name");
                        if (exist == 0) {
                            String bucketName = responseObj.optString("bucket");
                            syncPutObjectFromLocalFile(bucketName, path, file_path);
                        } else {
                            UploadFile response1 = new UploadFile();
                            response1.setFile_name(path);
                            response1.setFile_path(file_path);
                            onUploadSuccess(response1);
                        }
                    } else {
                        onUploadFailed();
                    }
                } else {
                    onUploadFailed();
                }
            } else {
                onUploadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed();
        }
    }

    /**
     * The put itself is asynchronous, so the file is only counted when the OSS callback fires with
     * success or failure.
     */
    private void syncPutObjectFromLocalFile(String bucketName, final String name, final String file_path) {
        //将本地文件以name上传到OSS的指定bucket
        AliOSS.getInstance(MyApplication.applicationContext).asyncPutObjectFromLocalFile(bucketName, name, file_path, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                UploadFile uploadFileBean = new UploadFile();
                uploadFileBean.setFile_name(name);
                uploadFileBean.setFile_path(file_path);
                onUploadSuccess(uploadFileBean);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onUploadFailed();
            }
        });
    }

    //uploadCount +1, 并记录上传成功的文件
    private synchronized void onUploadSuccess(UploadFile response) {
        uploadSuccessFiles.add(response);
        uploadCount++;
    }

    /**
     * Counted like a failure so the wait loop can finish.
     */
    private synchronized void onLocalFileMissed() {
        uploadCount++;
    }

    private synchronized void onUploadFailed() {
        uploadCount++;
    }
}
