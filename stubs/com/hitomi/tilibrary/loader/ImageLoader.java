// Stand-in for Transferee (com.hitomi.tilibrary): loads one image into a viewer page and reports progress.
package com.hitomi.tilibrary.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
    void showImage(String url, ImageView imageView, Drawable placeholder, Callback callback);

    interface Callback {
        void onStart();

        /** progress 0-100 */
        void onProgress(int progress);

        void onFinish(boolean success);
    }
}
