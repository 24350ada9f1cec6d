package com.pelvonor.chat.modules.me;

import com.pelvonor.chat.base.BaseActivity;

/**
 * The video verification screen; nothing in the app opens it, the pop-up advert only checks for it.
 */
public class VideoAuthActivity extends BaseActivity {
}
