/*
 * Avatar widget that layers an ornament image over a Fresco-loaded avatar. Construction inflates
 * the chosen layout and reads the inset. onFinishInflate binds the two drawee views and applies
 * the inset as avatar margins. The setAvatar variants load from a URL, a resized URL request or a
 * resource id, and each one hides the ornament. Showing an ornament makes the overlay visible and
 * insets the avatar; non-PNG ornament URLs are first fetched with OkHttpUtils into a disk cache
 * keyed by md5_code of the URL, then loaded with Glide.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class AvatarView extends ConstraintLayout {
    private static final int DEFALUT_LAYOUT = R.layout.avatar_view;
    /**
     * Margin applied on all four sides of the avatar, read from attribute index 1; it is 0 when
     * there are no attributes.
     */
    private int avatarPadding;
    private SimpleDraweeView sdvAvatar;
    private SimpleDraweeView sdvOrnament;
    /**
     * A custom layout from attribute index 0 replaces avatar_view; onFinishInflate looks up
     * avatar_sdv and avatar_ornament in whichever layout is inflated.
     */
    private void init(Context context, AttributeSet attrs) {
        int resLayoutId = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
            // styleable indices: 0 = custom layout, 1 = avatar padding
            avatarPadding = ta.getDimensionPixelSize(1, 0);
            resLayoutId = ta.getResourceId(0, 0);
            ta.recycle();
        }
        inflate(context, resLayoutId != 0 ? resLayoutId : DEFALUT_LAYOUT, this);
    }

    public void setAvatar(String avatarUrl) {
        setVisibility(VISIBLE);
        // An empty or null URL falls back to the bundled default drawable through a res scheme URI
        // whose path is the resource id.
        if (TextUtils.isEmpty(avatarUrl) && sdvAvatar != null) {
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.avatar_default))
                    .build();
            sdvAvatar.setImageURI(uri);
        } else {
            sdvAvatar.setImageURI(avatarUrl);
        }
        // Every setAvatar variant hides the ornament, which is why setAvatarOrnament sets the
        // avatar before the ornament.
        sdvOrnament.setVisibility(GONE);
        sdvAvatar.setVisibility(VISIBLE);
    }

    public void setAvatar(String avatarUrl, int width, int height) {
        setVisibility(VISIBLE);
        if (TextUtils.isEmpty(avatarUrl) && sdvAvatar != null) {
            Uri uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.avatar_default))
                    .build();
            sdvAvatar.setImageURI(uri);
        } else {
            // ResizeOptions asks Fresco to decode the image downsampled toward width by height;
            // passing the old controller lets the builder reuse it rather than allocate a new one.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                    .setResizeOptions(new ResizeOptions(width, height)).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(sdvAvatar.getController())
                    .setImageRequest(imageRequest)
                    .build();
            sdvAvatar.setController(controller);
        }
        sdvOrnament.setVisibility(GONE);
        sdvAvatar.setVisibility(VISIBLE);
    }

    public void setAvatar(int avatorRes) {
        setVisibility(VISIBLE);
        Uri uri;
        if (avatorRes == 0 || sdvAvatar == null) {
            uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(R.drawable.avatar_default))
                    .build();
        } else {
            uri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                    .path(String.valueOf(avatorRes))
                    .build();
        }
        sdvAvatar.setImageURI(uri);
        sdvOrnament.setVisibility(GONE);
        sdvAvatar.setVisibility(VISIBLE);
    }

    public void showOrnament(String url) {
        if (sdvOrnament == null) {
            return;
        }
        // A URL containing "png" anywhere, such as ".../frame.png", is shown directly by Fresco
        // with the avatar inset; every other URL goes through the disk cache and Glide path in
        // downloadHaliWebp.
        if (url.contains("png")) {
            setPadding(avatarPadding);
            sdvOrnament.setImageURI(OtherUtils.getFileUrl(url));
            sdvOrnament.setVisibility(VISIBLE);
        } else {
            downloadHaliWebp(url);
        }
    }

    public void setOrnament(String ornament) {
        if (sdvOrnament == null) {
            return;
        }
        sdvOrnament.setVisibility(VISIBLE);
        // Glide rejects loads tied to a destroyed Activity, so nothing loads once the host is
        // finishing or destroyed. An empty path also leaves the overlay visible but unloaded and
        // the margins unchanged.
        if (!TextUtils.isEmpty(ornament) && !isDestroy((Activity) sdvOrnament.getContext())) {
            CenterInside centerInside = new CenterInside();
            // CenterInside is applied to static images and, through WebpDrawableTransformation, to
            // animated WebP frames; the memory cache is skipped while all disk caching is kept.
            Glide.with(getContext()).load(OtherUtils.getFileUrl(ornament))
                    .optionalTransform(centerInside).centerCrop()
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                    .into(sdvOrnament);
            setPadding(avatarPadding);
        }
    }

    public static boolean isDestroy(Activity mActivity) {
        // A null Activity counts as destroyed; isDestroyed is only called from API 17 on, where it
        // exists.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    public void setOrnament(int ornament) {
        if (sdvOrnament == null) {
            return;
        }
        sdvOrnament.setVisibility(VISIBLE);
        // A resource id of 0 removes the avatar inset so the avatar fills the view again, while
        // the overlay stays visible.
        if (ornament != 0) {
            sdvOrnament.setVisibility(VISIBLE);
            sdvOrnament.setImageResource(ornament);
            setPadding(avatarPadding);
        } else {
            setPadding(0);
        }
    }

    // Uses a cached copy named by the md5 of the url, otherwise downloads it first
    private void downloadHaliWebp(String ornament) {
        // The cache file name is md5_code of the URL, and FileCallBack writes the download to that
        // same directory and name, so the next call for the URL finds the file and skips the
        // network.
        String imgAbsPath = AppHelper.getLBImgCachePathDir() + File.separator
                + OtherUtils.md5_code(ornament);
        File imgFileCache = new File(imgAbsPath);
        if (imgFileCache.exists()) {
            setOrnament(imgFileCache.getAbsolutePath());
        } else {
            OkHttpUtils.get().url(OtherUtils.getFileUrl(ornament)).build()
                    .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(),
                            OtherUtils.md5_code(ornament)) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed download is only logged, and the ornament overlay is left
                            // as it was.
                            LogUtil.log("=下载失败了");
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            LogUtil.log("=下载成功了");
                            // On success the downloaded file's path goes through setOrnament, the
                            // same route as a cache hit.
                            setOrnament(response.getAbsolutePath());
                        }
                    });
        }
    }

    public void setAvatarOrnament(String avatarUrl, String ornament) {
        setAvatar(avatarUrl);
        downloadHaliWebp(ornament);
    }

    public void setAvatarOrnament(String avatarUrl, int ornament) {
        setAvatar(avatarUrl);
        setOrnament(ornament);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sdvAvatar = findViewById(R.id.avatar_sdv);
        sdvOrnament = findViewById(R.id.avatar_ornament);
        // setPadding does nothing until sdvAvatar is bound here, so the configured inset is first
        // applied at this point.
        setPadding(avatarPadding);
    }

    /**
     * This sets the avatar's four margins rather than this view's padding, and it relies on
     * avatar_sdv having ConstraintLayout layout params.
     */
    public void setPadding(int padding) {
        if (sdvAvatar != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) sdvAvatar.getLayoutParams();
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding;
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            sdvAvatar.setLayoutParams(layoutParams);
        }
    }

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Both getters return null until onFinishInflate has bound the views.
     */
    public SimpleDraweeView getSdvAvatar() {
        return sdvAvatar;
    }

    public SimpleDraweeView getSdvOrnament() {
        return sdvOrnament;
    }
}
