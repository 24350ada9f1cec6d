// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): settings of a liveness run.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    int cacheImageNum = 1;
    int cropWidth = 480;
    int cropHeight = 640;

    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }
    public int getCacheImageNum() { return cacheImageNum; }
    public int getCropWidth() { return cropWidth; }
    public int getCropHeight() { return cropHeight; }
    public void setLivenessTypeList(List<LivenessTypeEnum> list) { livenessTypeList = list; }
    public void setCacheImageNum(int num) { cacheImageNum = num; }
    public void setCropWidth(int width) { cropWidth = width; }
    public void setCropHeight(int height) { cropHeight = height; }
    public void setLivenessRandom(boolean random) { }
    public void setBlurnessValue(float value) { }
    public void setBrightnessValue(float value) { }
    public void setBrightnessMaxValue(float value) { }
    public void setOcclusionLeftEyeValue(float value) { }
    public void setOcclusionRightEyeValue(float value) { }
    public void setOcclusionNoseValue(float value) { }
    public void setOcclusionMouthValue(float value) { }
    public void setOcclusionLeftContourValue(float value) { }
    public void setOcclusionRightContourValue(float value) { }
    public void setOcclusionChinValue(float value) { }
    public void setHeadPitchValue(float value) { }
    public void setHeadYawValue(float value) { }
    public void setHeadRollValue(float value) { }
    public void setNotFaceValue(float value) { }
    public void setEyeClosedValue(float value) { }
    public void setMinFaceSize(int size) { }
    public void setFaceFarRatio(float ratio) { }
    public void setFaceClosedRatio(float ratio) { }
    public void setSecType(int type) { }
    public void setTimeDetectModule(long millis) { }
    public void setSound(boolean sound) { }
    public void setScale(float scale) { }
    public void setEnlargeRatio(float ratio) { }
}
