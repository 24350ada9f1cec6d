/*
 * Holds one set of thresholds for judging a captured face image: blur, lowest and highest
 * illumination, one occlusion limit for each face region, and head pitch, yaw and roll. Only code
 * in this package can build it, from a row of seven values. It has no setters, so the values stay
 * fixed after construction.
 */
package com.pelvonor.chat.manager;

/**
 * Image quality thresholds of the face liveness capture.
 */
public class QualityConfig {
    private float blur;
    private float minIllum;
    private float maxIllum;
    private float leftEyeOcclusion;
    private float rightEyeOcclusion;
    private float noseOcclusion;
    private float mouseOcclusion;
    private float leftContourOcclusion;
    private float rightContourOcclusion;
    private float chinOcclusion;
    private float pitch;
    private float yaw;
    private float roll;

    /** values: blur, minIllum, maxIllum, occlusion (all seven parts), pitch, yaw, roll. */
    QualityConfig(float[] values) {
        // The array needs at least seven entries; a shorter one throws
        // ArrayIndexOutOfBoundsException on the first missing index.
        blur = values[0];
        minIllum = values[1];
        maxIllum = values[2];
        // The single occlusion value values[3] fills all seven region fields, so a row with 0.5
        // there gives 0.5 to every region, chin included.
        leftEyeOcclusion = rightEyeOcclusion = noseOcclusion = mouseOcclusion = values[3];
        leftContourOcclusion = rightContourOcclusion = chinOcclusion = values[3];
        pitch = values[4];
        yaw = values[5];
        roll = values[6];
    }

    public float getBlur() {
        return blur;
    }

    public float getMinIllum() {
        return minIllum;
    }

    public float getMaxIllum() {
        return maxIllum;
    }

    public float getLeftEyeOcclusion() {
        return leftEyeOcclusion;
    }

    public float getRightEyeOcclusion() {
        return rightEyeOcclusion;
    }

    public float getNoseOcclusion() {
        return noseOcclusion;
    }

    public float getMouseOcclusion() {
        return mouseOcclusion;
    }

    public float getLeftContourOcclusion() {
        return leftContourOcclusion;
    }

    public float getRightContourOcclusion() {
        return rightContourOcclusion;
    }

    public float getChinOcclusion() {
        return chinOcclusion;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }
}
