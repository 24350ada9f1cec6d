// Stand-in for Transferee (com.hitomi.tilibrary): a full-screen, swipeable image viewer over the config's image URLs.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.index.CircleIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;

import java.util.HashSet;
import java.util.Set;

public class Transferee {
    private final Context context;
    private TransferConfig config;
    private Dialog dialog;

    public interface OnTransfereeLongClickListener {
        void onLongClick(ImageView imageView, int position);
    }

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        if (dialog != null && dialog.isShowing()) return this;
        if (config.isSourceEmpty()) throw new IllegalArgumentException("the parameter sourceImageList can't be empty");
        config.setNowThumbnailIndex(Math.max(0, Math.min(config.getNowThumbnailIndex(), config.getSourceImageList().size() - 1)));
        if (config.getOffscreenPageLimit() <= 0) config.setOffscreenPageLimit(1);
        if (config.getProgressIndicator() == null) config.setProgressIndicator(new ProgressBarIndicator());
        if (config.getIndexIndicator() == null) config.setIndexIndicator(new CircleIndexIndicator());
        if (config.getImageLoader() == null) config.setImageLoader(UniversalImageLoader.with(context.getApplicationContext()));
        this.config = config;
        return this;
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * The stub puts the pager in a plain full-screen dialog and shows it at once, unlike
     * Transferee, which plays a transition that enlarges the tapped thumbnail into the full image;
     * the config's origin images, RecyclerView, image id and duration are never read here.
     */
    public void show() {
        if (config == null || isShown()) return;
        final TransferConfig cfg = config;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(context);
        pager.setOffscreenPageLimit(cfg.getOffscreenPageLimit());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final Set<Integer> loaded = new HashSet<>();
        final PhotoView[] views = new PhotoView[cfg.getSourceImageList().size()];
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(context);
                final PhotoView image = new PhotoView(context);
                image.setImageDrawable(drawable(cfg.getMissPlaceHolder()));
                image.setOnClickListener(v -> dismiss());
                image.setOnLongClickListener(v -> {
                    if (cfg.getLongClickListener() != null) cfg.getLongClickListener().onLongClick(image, position);
                    return true;
                });
                page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                cfg.getProgressIndicator().attach(position, page);
                views[position] = image;
                loaded.remove(position);
                if (!cfg.isJustLoadHitImage() || position == pager.getCurrentItem()) load(cfg, position, image, loaded);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                views[position] = null;
                loaded.remove(position);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cfg.setNowThumbnailIndex(position);
                if (views[position] != null) load(cfg, position, views[position], loaded);
            }
        });
        pager.setCurrentItem(cfg.getNowThumbnailIndex(), false);
        cfg.getIndexIndicator().attach(root);
        cfg.getIndexIndicator().onShow(pager);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> cfg.getIndexIndicator().onHide());
        dialog.show();
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }

    private void load(final TransferConfig cfg, final int position, final ImageView image, Set<Integer> loaded) {
        if (!loaded.add(position)) return;
        cfg.getImageLoader().showImage(cfg.getSourceImageList().get(position), image, drawable(cfg.getMissPlaceHolder()),
                new ImageLoader.Callback() {
                    @Override
                    public void onStart() {
                        cfg.getProgressIndicator().onStart(position);
                    }

                    @Override
                    public void onProgress(int progress) {
                        cfg.getProgressIndicator().onProgress(position, progress);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        cfg.getProgressIndicator().onFinish(position);
                        if (!success) image.setImageDrawable(drawable(cfg.getErrorPlaceHolder()));
                    }
                });
    }
}
