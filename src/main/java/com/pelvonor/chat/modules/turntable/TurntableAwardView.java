/*
 * Shows one prize-history entry as an avatar plus a line of text. Each constructor inflates the
 * item layout into this view and caches its two child views. setData then fills them, loading the
 * avatar from the URL that OtherUtils.getFileUrl builds.
 */
package com.pelvonor.chat.modules.turntable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class TurntableAwardView extends ConstraintLayout {

    private SimpleDraweeView mAvatarView;
    private TextView mInfoView;

    public TurntableAwardView(Context context) {
        super(context);
        init();
    }

    public TurntableAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TurntableAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the item layout's children become children of this
        // ConstraintLayout and the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.turntable_award_list_item, this, true);
        mAvatarView = findViewById(R.id.avatar);
        // The info id comes from the com.lihang R class, not the app's own R, so the inflated
        // layout must contain a view with that id.
        mInfoView = findViewById(com.lihang.R.id.info);
    }

    /**
     * Null or empty arguments clear the old avatar or text, so a reused slot does not keep
     * showing the previous entry.
     */
    public void setData(String avatar, String info) {
        if (!TextUtils.isEmpty(avatar)) {
            mAvatarView.setImageURI(OtherUtils.getFileUrl(avatar));
        } else {
            mAvatarView.setImageURI((String) null);
        }
        if (!TextUtils.isEmpty(info)) {
            mInfoView.setText(info);
        } else {
            mInfoView.setText("");
        }
    }
}
