/*
 * Shows a post's photos in a RecyclerView grid and opens a full-screen viewer when one is tapped.
 * setData must be called with a non-null list before binding; it picks a span count, swaps the
 * spacing decoration and refreshes. Binding takes one of two paths. A single photo gets a box
 * sized from the loaded image's own ratio through a Fresco controller listener, while several
 * photos get square cells. Each holder remembers its bound position, and the click handler uses it
 * as the start index in whichever viewer it opens.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class DynamicListPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * One viewer instance is obtained per adapter and reused for every tap.
     */
    private Transferee transferee;
    /**
     * Top offset in pixels for the viewer's page-number indicator: the status bar height plus 30,
     * so the indicator sits below the status bar.
     */
    private int topMargin;
    private ArrayList<Photo> data;

    // 单张图片时设置宽高
    private int mSingleImageMaxWidth;
    private int mSingleImageDefaultHeight;
    private int mSingleImageDefaultWith;

    public DynamicListPhotoAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        transferee = Transferee.getDefault(context);
        topMargin = OtherUtils.getStatusBarHeight(context) + 30;

        // Widest a single photo may be: the screen width less a 16dp margin on each side, e.g.
        // 1080 - 2 * 48 = 984 px at density 3.
        mSingleImageMaxWidth = OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(16) * 2;
        mSingleImageDefaultHeight = OtherUtils.dpToPx(220);
        // The default single-photo box is 9:16 portrait, with width 0.5625 of the height; e.g. 660
        // px high gives 371 px wide. It is used until the image reports its real size.
        mSingleImageDefaultWith = (int) (mSingleImageDefaultHeight * 0.5625f);
    }

    /**
     * data must not be null, because its size is read directly to choose the grid spacing.
     */
    public void setData(ArrayList<Photo> data) {
        this.data = data;

        // 设置 ItemDecoration
        int spanCount = 1;
        int photoSize = data.size();
        // Span by count: 2 or 4 photos give 2 columns, 3 or 5 and more give 3 columns, and 0 or 1
        // keep 1 column; the spacing decoration is built for that count.
        if (photoSize == 2 || photoSize == 4) {
            spanCount = 2;
        } else if (photoSize == 3 || photoSize > 4) {
            spanCount = 3;
        } else if (photoSize <= 4) {
            spanCount = 1;
        }

        GridSpaceItemDecoration spaceItemDecoration = new GridSpaceItemDecoration(spanCount, OtherUtils.dpToPx(8));
        // The first decoration is removed before the new one is added, so repeated setData calls
        // replace the spacing instead of stacking it.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(spaceItemDecoration);

        notifyDataSetChanged();
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // Returns 0 before setData has run, so the list can be attached before data arrives.
        if(data == null || data.size() == 0) return 0;
        return data.size();
    }

    public Photo getItem(int position) {
        return data.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated without a parent, so it carries no layout params from the XML;
        // onBindViewHolder always sets them.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_photo_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Stored so the holder's click handler knows which photo was tapped.
        viewHolder.setPosition(position);
        // Cells load the thumbnail file name; the click handler builds full file URLs with
        // getFileUrl for the viewers.
        String url = OtherUtils.getThumbFilename(getItem(position).getFilename());

        // Holders are recycled between posts of different sizes, so both branches reset the layout
        // params and the background.
        if (data.size() == 1) {
            // Starts as a placeholder-colored 9:16 box until updateViewSize resizes it to the
            // image's ratio.
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(mSingleImageDefaultWith, mSingleImageDefaultHeight));
            viewHolder.itemView.setBackgroundResource(R.color.img_place_holder_color);
            updateSinglePicLayoutParams(viewHolder, url);
        } else {
            viewHolder.itemView.setBackgroundResource(R.color.transparent);
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Multi-photo cells are square, with the width following the column.
            viewHolder.img.setAspectRatio(1.0f);
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setAutoPlayAnimations(true)
                    .build();
            viewHolder.img.setController(draweeController);
        }
    }

    // 设置大图时 ,根据图片的大小或比例设置图片 item 的大小
    private void updateSinglePicLayoutParams(ViewHolder holder, String imgUrl) {
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(holder, imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(holder, imageInfo);
            }
        };

        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imgUrl)
                .setAutoPlayAnimations(true)
                .setControllerListener(listener)
                .build();
        holder.img.setController(draweeController);
    }

    /**
     * Keeps the default height, derives the width from the image ratio, then caps the width at
     * mSingleImageMaxWidth and shrinks the height to keep the ratio. E.g. 4000x3000 at 660 px high
     * gives 880 wide, which is under a 984 cap and is kept; 3000x1000 gives 1980, which is capped
     * to 984 wide and 328 high. Null info leaves the size unchanged.
     */
    private void updateViewSize(ViewHolder holder, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int imageWidth = imageInfo.getWidth();
            int imageHeight = imageInfo.getHeight();

            int vH = mSingleImageDefaultHeight;

            double fitRatio = imageWidth / (double) imageHeight;
            int vW = (int) (vH * fitRatio);

            if (vW > mSingleImageMaxWidth) {
                vW = mSingleImageMaxWidth;
                vH = (int) (mSingleImageMaxWidth / fitRatio);
            }
            // Mutates the params object that onBindViewHolder set on this item.
            holder.itemView.getLayoutParams().width = vW;
            holder.itemView.getLayoutParams().height = vH;
            // Gives the drawee the same ratio as the box, so the image fills it without
            // distortion.
            holder.img.setAspectRatio(imageInfo.getWidth() / (float) imageInfo.getHeight());
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the slot rather than the photo.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView img;
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(final View itemView) {
            super(itemView);
            // Rounded 5dp corners through outline clipping, which needs API 21; older devices keep
            // square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        int radius = OtherUtils.dpToPx(5);
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                itemView.setClipToOutline(true);
            }
            img = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the image view is hidden.
                    if (img.getVisibility() == View.GONE) return;
                    // Builds full-size URLs for every photo in the post and flags the set as GIF
                    // if any file name contains ".gif" or "gif_". A single such file sends the
                    // whole list to PhotoViewerActivity instead of Transferee.
                    ArrayList<String> sourceImageList = new ArrayList<>();
                    boolean isGif = false;
                    for (int i = 0; i < data.size(); i++) {
                        sourceImageList.add(OtherUtils.getFileUrl(data.get(i).getFilename()));
                        if (data.get(i).getFilename().contains(".gif") || data.get(i).getFilename().contains("gif_")) {
                            isGif = true;
                        }
                    }
                    if (isGif) {
                        Intent intent = new Intent(context,
                                PhotoViewerActivity.class);
                        // Here position is the holder's field, i.e. the index of the tapped photo.
                        intent.putExtra("id", position);
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        intent.putExtra("flag", "dynamiclist");
                        intent.putStringArrayListExtra("photo_list", sourceImageList);
                        context.startActivity(intent);
                    } else {
                        // Non-GIF lists open in Transferee, pointed at this recyclerView and the
                        // img view id so it can match each page to its cell.
                        TransferConfig config = TransferConfig.build()
                                .setSourceImageList(sourceImageList)
                                .setMissPlaceHolder(com.torvalia.roomlibrary.R.drawable.image_default)
                                .setErrorPlaceHolder(com.torvalia.roomlibrary.R.drawable.image_default)
                                .setProgressIndicator(new ProgressPieIndicator())
                                .setIndexIndicator(new NumberIndexIndicator().setTopMargin(topMargin))
                                .setJustLoadHitImage(true)
                                .setRecyclerView(recyclerView)
                                .setImageId(R.id.img)
                                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                                    @Override
                                    public void onLongClick(ImageView imageView, int position) {
                                        PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Saving assumes the displayed drawable is a
                                                // BitmapDrawable holding the loaded bitmap.
                                                if (OtherUtils.saveImageToGallery(context, ((BitmapDrawable)imageView.getDrawable()).getBitmap())) {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ));
                                                } else {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                                }
                                            }
                                        }).addMenu("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        }).show(context);
                                    }
                                })
                                .create();
                        // Opens the viewer at the tapped photo rather than the first one.
                        config.setNowThumbnailIndex(position);
                        transferee.apply(config).show();
                    }
                }
            });
        }
    }
}
