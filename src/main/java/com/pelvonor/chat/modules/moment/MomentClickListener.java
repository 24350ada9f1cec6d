/*
 * Callbacks for sharing a moment, copying comment text, and a tapped picture with its view and
 * URL.
 */
package com.pelvonor.chat.modules.moment;

import android.view.View;

import com.pelvonor.chat.modules.moment.model.Moment;

public interface MomentClickListener {
    void shareMoment(Moment moment);

    void copyComment(String comment);

    void onPictureClick(View view, String url);
}
