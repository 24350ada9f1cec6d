package com.pelvonor.chat.modules.session.gift;

import android.content.Context;

import java.util.List;

/**
 * The gift amount row of the chat gift window; it is the session gift amount row.
 */
public class AvchatGiftNumberAdapter extends GiftNumberAdapter {
    public AvchatGiftNumberAdapter(Context context, List<Integer> numbers) {
        super(context, numbers);
    }
}
