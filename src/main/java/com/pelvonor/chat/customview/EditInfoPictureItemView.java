/*
 * One photo slot in a grid: it either shows a bound photo, with an overlay when the photo's
 * public_at is not positive, or an empty slot with an add icon. The photo field is non-null
 * exactly when a picture is bound, and hasPicture and getPhoto expose that state. Child views are
 * looked up in onFinishInflate, so binding methods need that to have run.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class EditInfoPictureItemView extends FrameLayout {

    private SimpleDraweeView sdv;
    private ImageView ivAdd;
    private View viewChecked;
    /**
     * Null means the slot is empty; deletePhoto resets it to null.
     */
    private Photo photo;

    public EditInfoPictureItemView(Context context) {
        super(context);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditInfoPictureItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.edit_info_picture_item_view, this);
    }

    /**
     * The views come from the layout inflated in init and must exist before any bind or delete
     * call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdv = findViewById(R.id.sdv);
        ivAdd = findViewById(R.id.iv_add_icon);
        viewChecked = findViewById(R.id.tv_checked);
    }

    public void bindData(Photo photo) {
        this.photo = photo;
        sdv.setImageURI(OtherUtils.getFileUrl(photo.filename));
        sdv.setVisibility(VISIBLE);
        ivAdd.setVisibility(GONE);
        // A public_at of 5 hides the overlay, while 0 or a negative value shows it.
        viewChecked.setVisibility(photo.getPublic_at() > 0 ? GONE : View.VISIBLE);
    }

    /**
     * Wraps a bare URL in a new Photo so it follows the same display path as a stored photo.
     */
    public void bindData(String url) {
        Photo photo = new Photo();
        photo.filename = url;
        // A public_at of 0 means a photo bound this way always shows the overlay.
        photo.public_at = 0;
        bindData(photo);
    }

    /**
     * Returns the slot to its empty state: the image is cleared and hidden, the add icon shows,
     * and the overlay is hidden.
     */
    public void deletePhoto() {
        photo = null;
        sdv.setImageURI("");
        sdv.setVisibility(GONE);
        ivAdd.setVisibility(VISIBLE);
        viewChecked.setVisibility(GONE);
    }

    /**
     * Requires a bound photo, so call it only when hasPicture is true; it changes the file name
     * and image but not the overlay.
     */
    public void updateUrl(String url) {
        photo.setFilename(url);
        sdv.setImageURI(OtherUtils.getFileUrl(photo.filename));
    }

    /**
     * True from any bindData call until deletePhoto runs.
     */
    public boolean hasPicture() {
        return photo != null;
    }

    public Photo getPhoto() {
        return photo;
    }

    public View getAnimationView() {
        return sdv;
    }
}
