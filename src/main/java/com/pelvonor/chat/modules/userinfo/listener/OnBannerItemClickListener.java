/*
 * Reports a tap on a header banner entry, with its picture entry and the tapped view.
 */
package com.pelvonor.chat.modules.userinfo.listener;

import android.view.View;

import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;

public interface OnBannerItemClickListener {
    void onBannerItemClick(UserHeaderPic pic, View view);
}
