package com.pelvonor.chat.modules;

import com.pelvonor.chat.chrome.AppChromeActivity;

/**
 * Page of a splash advert, opened for result from AdvertisementActivity with the extras "title"
 * and "url"; it is the in-app browser.
 */
public class WebViewActivity extends AppChromeActivity {
}
