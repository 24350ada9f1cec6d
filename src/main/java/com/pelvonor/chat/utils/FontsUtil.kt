package com.pelvonor.chat.utils

import android.graphics.Typeface
import com.pelvonor.chat.MyApplication

/**
 * Shared typefaces of number displays.
 */
object FontsUtil {
    /** DIN Condensed Bold from the app's assets, or the default bold face when it is missing. */
    val dINCondensedBoldWoff: Typeface by lazy {
        try {
            Typeface.createFromAsset(MyApplication.applicationContext.assets, "DINCondensedBold.woff.ttf")
        } catch (e: Exception) {
            Typeface.DEFAULT_BOLD
        }
    }
}
