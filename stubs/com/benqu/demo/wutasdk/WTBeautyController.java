// Stand-in for the WuTa beauty demo module (com.benqu.demo.wutasdk): passes beauty panel and gift sticker changes to WTSDK.
package com.benqu.demo.wutasdk;

import androidx.fragment.app.DialogFragment;

import com.benqu.wutasdk.WTSDK;

public class WTBeautyController {
    /** The beauty panel whose changes come here; no engine state is kept for it. */
    public void set(DialogFragment panel) {
    }

    /** Shows the gift's sticker effect; a null path turns stickers off. */
    public void onStickerChanged(int giftId, String effectPath) {
        WTSDK.sdk.setStickerEnable(effectPath != null);
        if (effectPath != null) {
            WTSDK.sdk.setSticker(String.valueOf(giftId), effectPath);
        }
    }
}
