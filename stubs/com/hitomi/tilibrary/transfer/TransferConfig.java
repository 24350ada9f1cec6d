// Stand-in for Transferee (com.hitomi.tilibrary): settings of one viewer session, made through TransferConfig.build()...create().
package com.hitomi.tilibrary.transfer;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IIndexIndicator;
import com.hitomi.tilibrary.style.IProgressIndicator;

import java.util.List;

public class TransferConfig {
    private int nowThumbnailIndex, offscreenPageLimit, duration, missPlaceHolder, errorPlaceHolder, imageId;
    private boolean justLoadHitImage;
    private List<String> sourceImageList;
    private List<ImageView> originImageList;
    private IProgressIndicator progressIndicator;
    private IIndexIndicator indexIndicator;
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private Transferee.OnTransfereeLongClickListener longClickListener;

    public static Builder build() {
        return new Builder();
    }

    public boolean isSourceEmpty() {
        return sourceImageList == null || sourceImageList.isEmpty();
    }

    public int getNowThumbnailIndex() { return nowThumbnailIndex; }

    public void setNowThumbnailIndex(int nowThumbnailIndex) { this.nowThumbnailIndex = nowThumbnailIndex; }

    public int getOffscreenPageLimit() { return offscreenPageLimit; }

    public void setOffscreenPageLimit(int offscreenPageLimit) { this.offscreenPageLimit = offscreenPageLimit; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getMissPlaceHolder() { return missPlaceHolder; }

    public int getErrorPlaceHolder() { return errorPlaceHolder; }

    public int getImageId() { return imageId; }

    public boolean isJustLoadHitImage() { return justLoadHitImage; }

    public List<String> getSourceImageList() { return sourceImageList; }

    public List<ImageView> getOriginImageList() { return originImageList; }

    public void setOriginImageList(List<ImageView> originImageList) { this.originImageList = originImageList; }

    public IProgressIndicator getProgressIndicator() { return progressIndicator; }

    public void setProgressIndicator(IProgressIndicator progressIndicator) { this.progressIndicator = progressIndicator; }

    public IIndexIndicator getIndexIndicator() { return indexIndicator; }

    public void setIndexIndicator(IIndexIndicator indexIndicator) { this.indexIndicator = indexIndicator; }

    public ImageLoader getImageLoader() { return imageLoader; }

    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }

    public RecyclerView getRecyclerView() { return recyclerView; }

    public Transferee.OnTransfereeLongClickListener getLongClickListener() { return longClickListener; }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setSourceImageList(List<String> sourceImageList) { config.sourceImageList = sourceImageList; return this; }

        public Builder setMissPlaceHolder(int resId) { config.missPlaceHolder = resId; return this; }

        public Builder setErrorPlaceHolder(int resId) { config.errorPlaceHolder = resId; return this; }

        public Builder setProgressIndicator(IProgressIndicator indicator) { config.progressIndicator = indicator; return this; }

        public Builder setIndexIndicator(IIndexIndicator indicator) { config.indexIndicator = indicator; return this; }

        public Builder setImageLoader(ImageLoader imageLoader) { config.imageLoader = imageLoader; return this; }

        /** Load only the image of the page on screen, not its neighbours. */
        public Builder setJustLoadHitImage(boolean justLoadHitImage) { config.justLoadHitImage = justLoadHitImage; return this; }

        public Builder setRecyclerView(RecyclerView recyclerView) { config.recyclerView = recyclerView; return this; }

        /** Id of the thumbnail ImageView inside each item of the RecyclerView. */
        public Builder setImageId(int imageId) { config.imageId = imageId; return this; }

        public Builder setOnLongClcikListener(Transferee.OnTransfereeLongClickListener listener) { config.longClickListener = listener; return this; }

        public TransferConfig create() { return config; }
    }
}
