// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): a plain capture screen that reports one captured face image (a plain placeholder, no camera).
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    protected boolean mIsCompletion = false;
    protected View mViewBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(Color.DKGRAY);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            getWindow().getDecorView().post(this::capture);
        }
    }

    /** Captures the configured number of frames (the image is a plain placeholder face) and reports them. */
    private void capture() {
        if (mIsCompletion || isFinishing()) {
            return;
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        HashMap<String, ImageInfo> crop = new HashMap<>();
        HashMap<String, ImageInfo> src = new HashMap<>();
        String image = placeholderFace(config.getCropWidth(), config.getCropHeight());
        for (int i = 0; i < Math.max(1, config.getCacheImageNum()); i++) {
            // key: kind_index_quality score
            crop.put("crop_" + i + "_" + (1f - i * 0.1f), new ImageInfo(image));
            src.put("src_" + i + "_" + (1f - i * 0.1f), new ImageInfo(image));
        }
        mIsCompletion = true;
        onLivenessCompletion(FaceStatusNewEnum.OK, "ok", crop, src, config.getLivenessTypeList().size());
    }

    private static String placeholderFace(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 190, 160));
        canvas.drawOval(width * 0.2f, height * 0.15f, width * 0.8f, height * 0.75f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
    }
}
