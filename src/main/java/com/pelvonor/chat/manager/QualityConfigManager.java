/*
 * Holds one lazily created shared instance whose current QualityConfig is replaced each time
 * readQualityFile picks a row of LEVELS.
 */
package com.pelvonor.chat.manager;

import android.content.Context;

/**
 * Picks the face capture quality thresholds for a level: 0 normal, 1 loose, 2 strict.
 */
public class QualityConfigManager {
    // blur, minIllum, maxIllum, occlusion, pitch, yaw, roll
    private static final float[][] LEVELS = {
            {0.6f, 40f, 220f, 0.5f, 20f, 18f, 20f},
            {0.8f, 30f, 240f, 0.7f, 30f, 30f, 30f},
            {0.4f, 50f, 200f, 0.3f, 15f, 15f, 15f},
    };

    private static QualityConfigManager instance;
    /**
     * Null until readQualityFile runs with a valid level.
     */
    private QualityConfig config;

    public static synchronized QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        // An out-of-range level, such as 3 or -1, clears the config, so getConfig then returns
        // null.
        if (qualityLevel < 0 || qualityLevel >= LEVELS.length) {
            config = null;
            return;
        }
        // Level 2, for example, gives blur 0.4, illumination 50 to 200 and 0.3 occlusion for every
        // region.
        config = new QualityConfig(LEVELS[qualityLevel]);
    }

    public QualityConfig getConfig() {
        return config;
    }
}
