/*
 * Configures and runs the face-liveness capture screen, built on the face SDK's liveness activity.
 * onCreate applies detection and quality settings to the SDK's shared FaceConfig. When the SDK
 * reports completion, the captured source images are ranked by the score in their map keys, the
 * best one is decoded and written to a per-user cache file on a worker thread, and the screen
 * finishes with that path as "bestimage_path". On a detection timeout it finishes without a
 * result.
 */
package com.pelvonor.chat.modules.face;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.manager.QualityConfig;
import com.pelvonor.chat.manager.QualityConfigManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineFaceLivenessActivity extends FaceLivenessActivity {

    private AlertDialog.Builder alertDialog;
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
        }
        // 初始化
        initFaceSDK();
        // 构造dialog
        alertDialog = new AlertDialog.Builder(this);
    }

    // 初始化
    private void initFaceSDK() {
        setFaceConfig();
    }

    // 设置属性方法
    private void setFaceConfig() {
        // 获取实例
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // Mouth and eye actions are required; setLivenessRandom(true) lets the SDK vary their
        // order.
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.Eye);
        // 设置活体动作列表
        config.setLivenessTypeList(livenessList);

        config.setLivenessRandom(true);
        QualityConfigManager qualityConfigManager = QualityConfigManager.getInstance();
        // Loads the quality thresholds from QualityConfigManager; getConfig then supplies the
        // blur, lighting, occlusion and pose values used below.
        qualityConfigManager.readQualityFile(this.getApplicationContext(),
                0);
        QualityConfig qualityConfig = qualityConfigManager.getConfig();
        // With no quality config, every later setting is skipped, including the capture count,
        // timeout and crop size, and so are both setFaceConfig calls.
        if (qualityConfig == null) {
            return;
        }
        // 模糊度阈值
        config.setBlurnessValue(qualityConfig.getBlur());
        // 光照阈值
        config.setBrightnessValue(qualityConfig.getMinIllum());
        config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
        // 左眼遮挡阈值
        config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
        // 右眼遮挡阈值
        config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
        // 鼻子遮挡阈值
        config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
        // 嘴巴遮挡阈值
        config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
        // 左脸颊遮挡阈值
        config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
        // 右脸颊遮挡阈值
        config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
        // 下巴遮挡阈值
        config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
        // 头部姿态角阈值
        config.setHeadPitchValue(qualityConfig.getPitch());
        config.setHeadYawValue(qualityConfig.getYaw());
        config.setHeadRollValue(qualityConfig.getRoll());

        // 设置人脸采集张数
        config.setCacheImageNum(3);
        // 设置人脸检测的最小阀值
        config.setNotFaceValue(0.6f);
        // 左右眼睛睁开的阀值
        config.setEyeClosedValue(0.7f);

        // 设置最小检测人脸阀值
        config.setMinFaceSize(200);

        // 设置高宽比例，超过该阀值则提示人脸太远
        config.setFaceFarRatio(0.4f);
        // 设置高宽比例，超过该阀值则提示人脸太近
        config.setFaceClosedRatio(1f);

        // 设置加密类型
        config.setSecType(0);

        // 设置检测超时时间
        config.setTimeDetectModule(15000);

        // 设置活体动作是否随机
        config.setLivenessRandom(true);

        // 设置提示音开关
        config.setSound(false);


        // 设置人脸检测范围
        config.setScale(1f);
        // 设置抠图高
        config.setCropHeight(640);
        // 设置抠图宽
        config.setCropWidth(480);
        // 设置抠图人脸框与背景比例
        config.setEnlargeRatio(1.5f);


        // This commits the fixed values above: 3 cached images, a 200 minimum face size, a 15000
        // ms detection timeout, sound off, and a 480 by 640 crop with a 1.5 enlarge ratio.
        FaceSDKManager.getInstance().setFaceConfig(config);
        // 设置属性信息
        FaceSDKManager.getInstance().setFaceConfig(config);

    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap,
                currentLivenessCount);
        // mIsCompletion comes from the parent activity; an OK status alone does not start image
        // saving.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            ToastUtils.getInstance().showToast(getString(R.string.detect_timeout));
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 获取最佳图片并保存
     *
     * @param base64ImageCropMap
     * @param base64ImageSrcMap
     */
    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        // 以质量排序
        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            // Sorts the crop images by score, highest first, using the same key rule as the source
            // list.
            List<Map.Entry<String, ImageInfo>> listCrop =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            Collections.sort(listCrop, new Comparator<Map.Entry<String, ImageInfo>>() {
                // 从大到小排列
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String,
                        ImageInfo> o2) {
                    String key1 = o1.getKey();
                    // Each key must have at least three "_"-separated parts, with a float in the
                    // third. For keys "a_b_0.92" and "a_b_0.87", the comparator puts 0.92 first; a
                    // shorter key or a non-numeric score throws during the sort.
                    String[] key1Array = key1.split("_");
                    String score1 = key1Array[2];

                    String key2 = o2.getKey();
                    String[] key2Array = key2.split("_");
                    String score2 = key2Array[2];
                    return Float.valueOf(score2).compareTo(Float.valueOf(score1));
                }
            });

        }

        // 保存最佳图片
        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> listSrc =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            Collections.sort(listSrc, new Comparator<Map.Entry<String, ImageInfo>>() {
                // 从大到小排列
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String,
                        ImageInfo> o2) {
                    String key1 = o1.getKey();
                    String[] key1Array = key1.split("_");
                    String score1 = key1Array[2];

                    String key2 = o2.getKey();
                    String[] key2Array = key2.split("_");
                    String score2 = key2Array[2];
                    return Float.valueOf(score2).compareTo(Float.valueOf(score1));
                }
            });

            // The first entry after the descending sort has the highest score; only this source
            // image is saved.
            Map.Entry<String, ImageInfo> entry = listSrc.get(0);

            ImageInfo value = entry.getValue();
            String base64Data = value.getBase64();
            saveImage(base64Data);
        }
    }

    /**
     * 将图片保存到缓存目录，成功后返回图片路径并退出
     *
     * @param base64 图片的Base64数据
     */
    protected void saveImage(String base64) {
        Bitmap bmp = base64ToBitmap(base64);
        // The name depends only on the user id, so each capture for the same user reuses the same
        // path.
        String imageName = OtherUtils.md5_code("face" + PreferenceManager.getInstance().getUserId()) + ".jpg";
//    保存路径
        String path = AppHelper.getLBImgCachePathDir();

        String filePath = path + File.separator + imageName;
        // The success listener runs on the saving thread, so the result is posted back to the UI
        // thread before setResult and finish.
        SaveBitmapRunnable saveBitmapRunnable = new SaveBitmapRunnable(filePath, bmp, new OnSaveBitmapListener() {
            @Override
            public void onSaveBitmapSucceed(String filePath) {
//               跳转
                OfflineFaceLivenessActivity.this.runOnUiThread(() -> {
                    Intent data = new Intent();
                    data.putExtra("bestimage_path", filePath);
                    setResult(RESULT_OK, data);
                    finish();
                });
            }
        });
        new Thread(saveBitmapRunnable).start();

    }

    /**
     * 将Base64数据解码为Bitmap
     */
    private static Bitmap base64ToBitmap(String base64Data) {
        // BitmapFactory returns null when the decoded bytes are not a valid image.
        byte[] bytes = Base64Utils.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
