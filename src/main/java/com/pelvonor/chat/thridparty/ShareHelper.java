/*
 * Builds share requests for WeChat and QQ: link cards, posters and multi-image sends. Link and
 * poster shares go either through the WeChat open SDK's IWXAPI or through QQLoginHelper's doShare
 * and publishToQzone, with a Bundle of named parameters. Multi-image shares skip the SDKs and
 * launch the target app's activity directly with an ACTION_SEND_MULTIPLE intent. The public static
 * fields type and mShareTo hold the target of the latest share that set them; any call overwrites
 * them, and they have no synchronization. The WeChat link share downloads its thumbnail on a new
 * background thread and sends the request from that thread.
 */
package com.pelvonor.chat.thridparty;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.thridparty.wx.WXShareListener;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    /**
     * Set to "qq", "qqzone", "wx" or "moment" by the QQ and WeChat link shares and the QQ poster
     * share when shareTo is 0 or 1; any other shareTo leaves the previous value in place.
     */
    public static String type = "";

    /**
     * 微信分享类型：好友
     */
    public static final int SHARE_TO_WECHAT = 0;
    /**
     * 微信分享类型：朋友圈
     */
    public static final int SHARE_TO_MOMENT = 1;

    public static final int SHARE_TO_NONE = -1;
    /**
    * QQ 分享
    * */
    public static final int SHARE_TO_QQ = 3;
    /**
     * QQ空间 分享
     * */
    public static final int SHARE_TO_QZONE = 4;

    /**
     * Edge length in pixels of the square WeChat thumbnail; images are scaled to 150x150 whatever
     * their aspect ratio, so non-square images are stretched.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Last share target chosen, one of the SHARE_TO_ constants, starting at SHARE_TO_NONE.
     */
    public static int mShareTo = SHARE_TO_NONE;


    /**
     * QQ 分享
     * */
    public static void shareToQQ(QQLoginHelper mQqLoginHelper, long user_id, int shareTo, String appName, ShareInfo shareInfo) {
        shareToQQ(mQqLoginHelper, user_id, shareTo, appName, shareInfo.getShare_info());
    }

    /**
     * QQ 分享
     * */
    public static void shareToQQ(QQLoginHelper mQqLoginHelper, long user_id, int shareTo, String appName, ShareInfo.ShareInfoBean shareInfo) {
        // shareTo 0 labels the share qq and 1 labels it qqzone, and the same int is also sent
        // unchanged as cflag below.
        if (shareTo == 0) {
            type = "qq";
        } else if (shareTo == 1) {
            type = "qqzone";
        }
        // Each bean field is copied under its own key; a null field is stored as a null value
        // rather than left out.
        Bundle shareParams = new Bundle();
        shareParams.putString("targetUrl", shareInfo.getLink());
        shareParams.putString("title", shareInfo.getTitle());
        shareParams.putString("imageUrl", shareInfo.getImage());
        shareParams.putString("summary", shareInfo.getIntro());
        shareParams.putString("appName", appName);
        shareParams.putInt("cflag", shareTo);
        mQqLoginHelper.doShare(shareParams);
    }

    /**
     * QQ 空间 分享
     * */
    public static void shareMultPictureToQzon(QQLoginHelper mQqLoginHelper, ArrayList<String> arrayList) {
        mShareTo = SHARE_TO_QZONE;
        final Bundle params = new Bundle();
        // The request type 3 and the image path list make up the Qzone publish request, and both
        // extMap entries are sent as empty strings.
        params.putInt("req_type", 3);//类型
        params.putStringArrayList("imageUrl", arrayList);
        Bundle extMap = new Bundle();
        extMap.putString("hulian_extra_scene", "");
        extMap.putString("hulian_call_back", "");
        params.putBundle("extMap", extMap);
        mQqLoginHelper.publishToQzone(params);
    }

    /**
     * QQ 分享
     * */
    public static void shareMultPictureToQQFriend(Context context, ArrayList<String> arrayList) {
        mShareTo = SHARE_TO_QQ;
        // Each path is wrapped as a content URI through the app's FileProvider authority so the
        // receiving app can read it; a file outside the provider's configured roots makes
        // getUriForFile throw IllegalArgumentException.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String path : arrayList) {
            imageUris.add(FileProvider.getUriForFile(context, "com.quavovia.huadeng.fileprovider", new File(path)));
        }
        // Package and activity are named explicitly, so startActivity throws
        // ActivityNotFoundException when QQ or that activity is not present.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setPackage("com.tencent.mobileqq");
        intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setType("image/*");
        context.startActivity(intent);
    }

    /**
     * 微信分享
     * */
    public static void shareMultPictureToWechatFriend(Context context, ArrayList<String> arrayList) {
        mShareTo = SHARE_TO_WECHAT;
        // Unlike the QQ variant, paths here become MediaStore content URIs through
        // getImageContentUri, which may insert a media row for a file not yet indexed.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String path : arrayList) {
            File file = new File(path);
            LogUtil.log("分享本地地址 --> " + path);
            imageUris.add(getImageContentUri(context, file));
        }
        // Explicitly targets WeChat's image share activity, so a missing app or activity makes
        // startActivity throw ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setPackage("com.tencent.mm");
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setType("image/*");
        context.startActivity(intent);
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only _ID is projected, so the column index resolves to that single column.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed whether or not a row matched, before the insert fallback runs.
            cursor.close();
        }
        // 媒体库中没有该图片时插入一条记录
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * 分享微信
     * */
    public static void shareToWechat(Context mContext, long user_id, int shareTo, ShareInfo shareInfo) {
        shareToWechat(mContext, user_id, shareTo, shareInfo.getShare_info());
    }

    /**
     * 分享微信
     * */
    public static void shareToWechat(Context mContext, long user_id, int shareTo, ShareInfo.ShareInfoBean shareInfo) {
        // shareTo 0 picks a chat (WXSceneSession) and every other value picks the timeline below,
        // but only 0 and 1 update type and mShareTo.
        if (shareTo == 0) {
            type = "wx";
            mShareTo = SHARE_TO_WECHAT;
        } else if (shareTo == 1) {
            type = "moment";
            mShareTo = SHARE_TO_MOMENT;
        }
        // A new API object is created on each call; the install and API-support checks return
        // early with a toast before any request is built.
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mContext, "请先安装微信应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检测是否支持微信API
        if (!api.isWXAppSupportAPI()) {
            ToastUtils.getInstance().showToast(mContext, "请先更新微信应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // 构造请求对象
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type plus the current millisecond clock, e.g. a clock of 12345
        // gives webpage12345.
        req.transaction = buildTransaction("webpage");
        req.scene = shareTo == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        /* 网页对象，显示为缩略图 */
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getLink();
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getIntro();

        // The thumbnail download is a blocking network read, so it runs on a new thread; the
        // request is sent from this thread once the thumbnail or its fallback is set.
        new Thread(() -> {
            byte[] bitmap = null;
            String mImageUrl = shareInfo.getImage();
            URLConnection conn = null;
            try {
                URL url = new URL(mImageUrl);
                conn = url.openConnection();
                conn.connect();
                try (InputStream is = conn.getInputStream()) {
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    // Reads in 1024-byte chunks until end of stream, then scales the image down
                    // to the thumbnail size.
                    while ((len = is.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    bitmap = outStream.toByteArray();
                }
                // decodeByteArray returns null for bytes it cannot decode, which makes
                // createScaledBitmap throw and sends control to the fallback logo in the catch
                // block.
                Bitmap bmp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = OtherUtils.bmpToByteArray(thumbBmp, true);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in URL parsing, download or decoding substitutes the bundled splash
                // logo as thumbnail, so the share request is still sent.
                msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.splash_logo));
            } finally {
                // Only HTTP connections are disconnected; conn is still null if the URL was
                // malformed, and the instanceof check covers that case too.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
            req.message = msg;
            api.sendReq(req);
        }).start();
    }

    public static WXShareListener wxShareListener;

    /**
     * 海报分享给微信
     * */
    public static void shareBitmapToWechat(Context mContext, int shareTo, ShareInfo shareInfo, Bitmap bitmap) {
        // A null poster ends the call with a toast before any WeChat API object is created.
        if (bitmap == null) {
            ToastUtils.getInstance().showToast("海报下载失败, 请重新尝试");
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(mContext, Constants._WE_CHAT_APP_ID_, true);
        // The full poster goes out as a WXImageObject, with a 150x150 scaled copy as its
        // thumbnail.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The source bitmap is recycled right after the scaled copy is made, so callers must not
        // draw or reuse the bitmap they passed in.
        bitmap.recycle();
        msg.thumbData = OtherUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // As in the link share, shareTo 0 sends to a chat and any other value sends to the
        // timeline.
        req.scene = shareTo == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * 海报分享给QQ
     * */
    public static void shareBitmapToQQ(Context mContext, QQLoginHelper mQqLoginHelper, long user_id, int shareTo, String appName, ShareInfo shareInfo, String picPath) {
        // type is set before the path check, so an empty path still changes the label even though
        // nothing is shared.
        if (shareTo == 0) {
            type = "qq";
        } else if (shareTo == 1) {
            type = "qqzone";
        }

        if (TextUtils.isEmpty(picPath)) {
            ToastUtils.getInstance().showToast("海报下载失败, 请重新尝试");
            return;
        }
        Bundle shareParams = new Bundle();
        // The poster share sends only the local file path, the app name, request type 5 and cflag,
        // with no link, title or summary.
        shareParams.putString("imageLocalUrl", picPath);//本地图片
        shareParams.putString("appName", appName);
        shareParams.putInt("req_type", 5);//纯图
        shareParams.putInt("cflag", shareTo);
        mQqLoginHelper.doShare(shareParams);
    }


    /**
     * Returns a decoded image only when the image pipeline's main disk cache already holds the
     * encoded entry for this URI, and first copies that cached file into the app's save directory
     * under the cache file's name. On a cache miss it logs an error and returns null without
     * fetching anything.
     */
    private static Bitmap getBitmap(Context mContext, String path) {
        Bitmap bitmap = null;
        ImageRequest imageRequest = ImageRequest.fromUri(path);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, mContext);
        if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
            // The cast requires the cached resource to be file-backed, since its File is what gets
            // copied and decoded.
            FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            File file  = resource.getFile();
            FileUtils.saveFile(file, AppHelper.getSaveImagePathDir() + file.getName());

            bitmap = BitmapFactory.decodeFile(file.toString());
        } else {
            Log.e(TAG, "get share picture faile");
        }
        return bitmap;
    }
    /**
     * 构建唯一标识
     *
     * @param type 分享的类型
     * @return 唯一标识
     */
    private static String buildTransaction(final String type) {
        // Appending the millisecond clock gives each request a different id unless two are built
        // in the same millisecond; a null type yields the bare number.
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

}
