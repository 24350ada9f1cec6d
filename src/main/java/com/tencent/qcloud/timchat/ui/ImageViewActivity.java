package com.tencent.qcloud.timchat.ui;

import com.pelvonor.chat.base.BaseActivity;

/**
 * The chat picture viewer; nothing in the app opens it, the pop-up advert only checks for it.
 */
public class ImageViewActivity extends BaseActivity {
}
