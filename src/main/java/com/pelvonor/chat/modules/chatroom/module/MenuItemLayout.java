/*
 * Builds one clickable menu cell for a room icon by inflating the item layout and pointing its
 * drawee image at the icon's remote path, with animated images playing on their own. The caller
 * attaches the returned view and sets its click handling.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

public class MenuItemLayout {

    private Activity activity;
    private View root_view;
    private SimpleDraweeView imageButtonExtend;

    public MenuItemLayout(Activity activity, RoomIcon roomIconModel) {
        this.activity = activity;
        // Inflated against a parent it is not attached to, so the root keeps its 44dp; the caller
        // has to add getView() to a container itself.
        root_view = activity.getLayoutInflater().inflate(R.layout.floating_vertical_menu_item_layout, new FrameLayout(activity), false);
        imageButtonExtend = (SimpleDraweeView) root_view.findViewById(R.id.imageView);

        // The URI is the asset host and the icon path joined with no separator added, so one of
        // them must supply the slash. Passing the view's current controller lets Fresco reuse it.
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ApiUtils.getAssetHost() + roomIconModel.getIcon()))
                .setAutoPlayAnimations(true).setOldController(imageButtonExtend.getController()).build();
        imageButtonExtend.setController(mDraweeController);

    }

    public View getView() {
        return root_view;
    }
}
