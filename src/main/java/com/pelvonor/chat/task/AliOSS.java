/*
 * Wraps an OSS client for uploads to and downloads from one fixed bucket. The client is built
 * once, in the singleton's constructor, and signs each request by posting the string to sign to
 * the app's file-sign API. Uploads are asynchronous, and one variant throttles progress reports
 * sent to UserHelper. Downloads are either a blocking copy with progress and a stop flag, or an
 * asynchronous copy without progress; both report through FileDownloadManager.DownloadListener.
 */
package com.pelvonor.chat.task;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.FileUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.OkHttp3Stack;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class AliOSS {

    private static final String BUCKED_NAME = "huadeng-app-sh";
    private static AliOSS instance;
    private static OSS oss;
    private static Context context;
    /**
     * Time of the last upload progress report. It is shared across all uploads and used to
     * throttle reports to one per 100 ms.
     */
    private static long time = System.currentTimeMillis();

    /**
     * Only the first non-null context is kept. The constructor builds the client from it, so the
     * first call must pass a non-null context.
     */
    public static AliOSS getInstance(Context _context) {
        if (context == null && _context != null) {
            context = _context;
        }
        if (instance == null) {
            instance = new AliOSS();
        }
        return instance;
    }

    /**
     * Stop flag for getObjectSample, set by stopAll and reset as each blocking download starts.
     * Because the instance is shared, it stops whichever such download is running.
     */
    private boolean bStop;

    private AliOSS() {
        initOSS();
    }
    public void initOSS() {
        // The SDK calls signContent with the string to sign for each request. getSign does a
        // blocking HTTP POST, so signing blocks the thread the SDK signs on.
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String str) {
                // 请从您的服务器获取签名直接返回。
                return getSign(str);
            }
        };
        oss = new OSSClient(context.getApplicationContext(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider);
    }

    /**
     * Posts content as the form field "content". It returns the response's data string when
     * MySingleton.showErrorCode returns false for the JSON. A failed HTTP status, a reported error
     * code, a parse error or any exception yields an empty string.
     */
    private String getSign(String content) {
        String url = ApiUtils.getApiFileSign();
        try {
            HashMap formData = new HashMap();
            formData.put("content", content);
            OkHttp3Stack okHttp3Stack = new OkHttp3Stack(context, new OkHttpClient());
            Response response = okHttp3Stack.doSSLPost(url, formData);
            if (response.isSuccessful()) {
                String str = new String(response.body().bytes());
                try {
                    JSONObject responseObject = new JSONObject(str);
                    if (!MySingleton.showErrorCode(context, responseObject)) {
                        return responseObject.getString("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                response.code();
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 停止正在进行的下载
     */
    public void stopAll(){
        bStop = true;
    }

    public void asyncPutObjectFromLocalFile(String fileType, String objectKey, final String uploadFilePath, OSSCompletedCallback completedCallback){
        PutObjectRequest put = new PutObjectRequest(BUCKED_NAME, objectKey, uploadFilePath);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // The x-oss-expires user metadata holds the current time in epoch seconds minus 600. For
        // example, at 1,000,000 ms it is 1000 - 600 = 400.
        objectMetadata.addUserMetadata("x-oss-expires",System.currentTimeMillis() / 1000 - 600+"");//设置时间
        put.setMetadata(objectMetadata);
        // Resetting the shared timestamp means the first report comes no sooner than 100 ms after
        // this upload starts.
        time = System.currentTimeMillis();
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Callbacks less than 100 ms after the last report are dropped. With callbacks at
                // 40, 90 and 130 ms, only the 130 ms one reaches UserHelper, keyed by the file
                // name taken from uploadFilePath.
                if(System.currentTimeMillis() - time >= 100){
                    time = System.currentTimeMillis();
                    UserHelper.getInstance().sendFileUploadProgressReceive(FileUtil.getFileNameFromPath(uploadFilePath),currentSize, totalSize);
                }
            }
        });

        oss.asyncPutObject(put, completedCallback);
    }

    /**
     * Plain asynchronous upload with no metadata and no progress reports.
     */
    public void asyncPutObjectFromFile(String objectKey, final String uploadFilePath, OSSCompletedCallback completedCallback) {
        PutObjectRequest put = new PutObjectRequest(BUCKED_NAME, objectKey, uploadFilePath);
        oss.asyncPutObject(put, completedCallback);
    }

    /**
     * Blocks the calling thread on oss.getObject and the read loop until the download finishes,
     * fails or is stopped.
     */
    public void getObjectSample(String objectKey, String localFilePath, FileDownloadManager.DownloadListener downloadListener){
        bStop = false;
        GetObjectRequest get = new GetObjectRequest(BUCKED_NAME, objectKey);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            GetObjectResult getResult = oss.getObject(get);

            Log.d("Content-Length", "" + getResult.getContentLength());
            inputStream = getResult.getObjectContent();
            long total = getResult.getContentLength();
            try {
                byte[] buffer = new byte[2048];
                int len = 0;
                long current = 0;
                File file = new File(localFilePath);
                if (file.exists()) {
                    Log.e("AliOSS", "file is exists");
                } else {
                    Log.e("AliOSS", "file is not exists");
                }
                // FileOutputStream truncates an existing file, so the existence log only records
                // whether one is being overwritten.
                outputStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    // 处理下载的数据
                    if (bStop) {
                        downloadListener.onDownloadFailed();
                        return;
                    }
                    Log.d("asyncGetObjectSample", "read length: " + len);
                    outputStream.write(buffer, 0, len);
                    current += len;
                    // Percent computed from bytes so far over Content-Length; for example, 1024 of
                    // 4096 bytes gives 25.
                    int progress = (int) (1.0f*current / total * 100);
                    downloadListener.onDownloadProgress(progress);
                }
                Log.d("asyncGetObjectSample", "download success.");
                downloadListener.onDownloadSuccess();

                Log.d("ContentType", getResult.getMetadata().getContentType());
            } catch (Exception e) {
                e.printStackTrace();
                // Read or write failures after the object is opened are reported as a failed
                // download here.
                downloadListener.onDownloadFailed();
            }

        } catch (ClientException clientException) {
            // 本地异常如网络异常等
            clientException.printStackTrace();
            // Network and other client-side failures report onDownloadFailed. Server errors below
            // do the same, then log the request details.
            downloadListener.onDownloadFailed();
        } catch (ServiceException serviceException) {
            // 服务异常
            downloadListener.onDownloadFailed();
            Log.e("RequestId", serviceException.getRequestId());
            Log.e("ErrorCode", serviceException.getErrorCode());
            Log.e("HostId", serviceException.getHostId());
            Log.e("RawMessage", serviceException.getRawMessage());
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
        }

    }

    public void getObjectSampleFromFile(String objectKey, final String dest_file, FileDownloadManager.DownloadListener downloadListener){

        GetObjectRequest get = new GetObjectRequest(BUCKED_NAME, objectKey);
        // The copy runs inside the SDK's success callback, on the thread the SDK delivers it on,
        // with no progress or stop support.
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len;
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(dest_file);
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        outputStream.write(buffer, 0, len);
                    }
                    downloadListener.onDownloadSuccess();
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadListener.onDownloadFailed();
                }finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {}
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {}
                    }

                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Either exception may be null. The listener is told of the failure whatever the
                // cause.
                downloadListener.onDownloadFailed();
            }
        });
    }
}
