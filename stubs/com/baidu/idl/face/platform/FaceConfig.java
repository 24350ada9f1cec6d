// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): settings of a liveness run.
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    long timeDetectModule = 15000;

    public long getTimeDetectModule() { return timeDetectModule; }
    /**
     * Every setter except setTimeDetectModule ignores its argument in this stub, unlike the Baidu
     * SDK's FaceConfig, which keeps these settings for the liveness run.
     */
    public void setLivenessTypeList(List<LivenessTypeEnum> list) { }
    public void setCacheImageNum(int num) { }
    public void setCropWidth(int width) { }
    public void setCropHeight(int height) { }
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
    public void setTimeDetectModule(long millis) { timeDetectModule = millis; }
    public void setSound(boolean sound) { }
    public void setScale(float scale) { }
    public void setEnlargeRatio(float ratio) { }
}
