/*
 * Feeds a RecyclerView of moments, with an optional banner header at adapter position 0 that
 * shifts every moment down by one. Each moment row shows author, time, text, share count, an
 * optional comment with a copy action, and zero, one or several pictures. A single picture is
 * sized from its own aspect ratio once Glide loads it, and the size is cached by image path so
 * later binds apply it at once. Several pictures fill a three-by-three grid. All clicks are
 * forwarded to the MomentClickListener set from outside.
 */
package com.pelvonor.chat.modules.moment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.modules.index.ADHelper;
import com.pelvonor.chat.modules.moment.MomentClickListener;
import com.pelvonor.chat.modules.moment.model.Moment;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageSize;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_NORMAL = 2;

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as is, not copied, so refresh() clears and fills the caller's list
     * too.
     */
    private List<Moment> mData;
    private Ad_list.AdListBean mHeader;
    private Context mContext;
    /**
     * Width cap for a lone picture: screen width minus 80dp. On a 1080px screen where 80dp is
     * 240px, this is 840px.
     */
    private int mSingleImageMaxWidth;
    /**
     * Keyed by the raw image path, not the resolved URL, and shared by all rows. No shown code
     * removes entries.
     */
    private Map<String, ImageSize> mSizeCaches;
    private MomentClickListener mListener;

    public void setMomentClickListener(MomentClickListener listener) {
        mListener = listener;
    }

    public MomentsAdapter(Context context, List<Moment> data, Ad_list.AdListBean header) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mHeader = header; // 头布局
        mContext = context;
        mSizeCaches = new ArrayMap<>();
        mSingleImageMaxWidth = OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(80);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderHolder(mInflater.inflate(R.layout.moment_item_header, parent, false));
        } else {
            return new MomentHolder(mInflater.inflate(R.layout.moment_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // With a header, adapter position 3 maps to moment index 2. The header row gets -1, which
        // setupBanner ignores.
        int position = pos;
        if (mHeader != null) {
            position--;
        }

        if (holder instanceof MomentHolder) {
            setupMomentItem((MomentHolder) holder, position);
        } else {
            setupBanner((HeaderHolder) holder);
        }
    }

    private void setupMomentItem(MomentHolder holder, int position) {
        Moment moment = mData.get(position);
        holder.tvTime.setText(moment.getTime());
        holder.tvName.setText(moment.getNickname());
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(moment.getAvatar()));
        holder.tvShareNumber.setText(moment.getShare_num());
        holder.tvContent.setText(moment.getText_content());

        // Rows are recycled, so each branch sets visibility explicitly; otherwise a hidden or
        // shown state would carry over from the previous moment.
        if (TextUtils.isEmpty(moment.getComment())) {
            holder.viewCopyContainer.setVisibility(View.GONE);
        } else {
            holder.viewCopyContainer.setVisibility(View.VISIBLE);
            holder.tvComment.setText(moment.getComment());
        }

        final List<String> image = moment.getImage();
        if (image == null || image.size() == 0) {
            holder.ivSinglePicture.setVisibility(View.GONE);
            holder.viewMultPictures.setVisibility(View.GONE);
        } else if (image.size() == 1) {
            holder.viewMultPictures.setVisibility(View.GONE);
            holder.ivSinglePicture.setVisibility(View.VISIBLE);
            // Rebound on every bind so the click reports this moment's picture, not a recycled
            // row's.
            holder.ivSinglePicture.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onPictureClick(holder.ivSinglePicture, image.get(0));
                }
            });

            // sizes are cached by image url once loaded
            if (mSizeCaches.containsKey(image.get(0))) {
                ImageSize size = mSizeCaches.get(image.get(0));

                // The cast assumes the picture's parent in moment_item is a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ivSinglePicture.getLayoutParams();
                params.width = size.width;
                params.height = size.height;
                holder.ivSinglePicture.setLayoutParams(params);
                // On a cache hit the final size is applied before loading, so the row has its
                // height immediately.
                GlideApp.with(mContext).load(OtherUtils.getFileUrl(image.get(0))).into(holder.ivSinglePicture);
            } else {
                // On the first load the size is not known yet; MyRequestListener computes it when
                // the drawable arrives and also stores it in the cache.
                GlideApp.with(mContext)
                        .load(OtherUtils.getFileUrl(image.get(0)))
                        .addListener(new MyRequestListener(position, holder.ivSinglePicture, image.get(0)))
                        .into(holder.ivSinglePicture);
            }
        } else {
            holder.ivSinglePicture.setVisibility(View.GONE);
            holder.viewMultPictures.setVisibility(View.VISIBLE);
            int count = image.size();

            // row is the index of the last visible grid row. Counts 2 and 3 give row 0; 4, 5 and 6
            // give row 1; 7 to 9 give row 2. The remainder check stops an exact multiple of three
            // from opening an empty extra row.
            int row = count / 3;
            if (count % 3 == 0) {
                row--;
            }

            for (int i = 0; i < holder.llRows.size(); i++) {
                if (i == 0 || i <= row) {
                    holder.llRows.get(i).setVisibility(View.VISIBLE);
                } else {
                    holder.llRows.get(i).setVisibility(View.GONE);
                }
            }

            // Only the nine grid cells exist, so pictures beyond the ninth are not shown. Unused
            // cells are INVISIBLE rather than GONE, so they keep their space and the visible cells
            // keep their column widths.
            for (int i = 0; i < holder.imageViews.size(); i++) {
                if (i < count) {
                    holder.imageViews.get(i).setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(OtherUtils.getFileUrl(image.get(i)))
                            .centerCrop().into(holder.imageViews.get(i));
                    // The lambda needs an effectively final copy of the loop index.
                    int finalI = i;
                    holder.imageViews.get(i).setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onPictureClick(holder.imageViews.get(finalI), image.get(finalI));
                        }
                    });
                } else {
                    holder.imageViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        holder.viewShare.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.shareMoment(moment);
            }
        });

        holder.viewCopyComment.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.copyComment(moment.getComment());
            }
        });
    }

    /**
     * The header row shows the banner image and, on tap, hands the banner's custom field to
     * ADHelper.
     */
    private void setupBanner(HeaderHolder holder) {
        holder.sdvBanner.setImageURI(OtherUtils.getFileUrl(mHeader.getContent()));
        holder.itemView.setOnClickListener(v -> {
            ADHelper.setClick(mContext, mHeader.getCustom()); // 跳转到相关内容
        });
    }

    /**
     * isClean true replaces all moments and redraws the whole list. false appends and notifies
     * only the new range. data must not be null, because addAll throws on null.
     */
    public void refresh(boolean isClean, List<Moment> data) {
        if (isClean) {
            mData.clear();
        }

        // Adapter position of the first appended moment, the header row counted.
        int firstNewPosition = getItemCount();
        // Example: with a header and 10 moments, firstNewPosition is 11, and appending 5 inserts
        // positions 11 to 15.
        mData.addAll(data);

        if (isClean) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(firstNewPosition, data.size());
        }
    }

    /**
     * Passing null removes the header. Every row's position shifts by one either way, hence a full
     * redraw.
     */
    public void refreshBanner(Ad_list.AdListBean bean) {
        mHeader = bean;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when a banner is set.
        return mHeader == null ? mData.size() : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeader != null) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Works out the display size of a lone picture from the loaded drawable, caches it under the
     * image path and applies it to the view.
     */
    private class MyRequestListener implements RequestListener<Drawable> {
        private int position;
        private ImageView imageView;
        private String url;

        public MyRequestListener(int position, ImageView imageView, String url) {
            this.position = position;
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide continue its normal failure handling.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            int originWidth = resource.getIntrinsicWidth();
            int originHeight = resource.getIntrinsicHeight();

            // Drawables without an intrinsic size report -1, so the view keeps its current size
            // and nothing is cached.
            if (originWidth > 0 && originHeight > 0) {
                int h, w;
                int maxHeight = OtherUtils.dpToPx(220);

                // The picture is first fitted to 220dp high, then narrowed to the width cap if
                // needed. Example with 220dp = 660px and a cap of 840px: 1000x500 gives ratio 2
                // and width 1320, capped to 840x420. 500x1000 gives 330x660.
                double ratio = (double) originWidth / (double) originHeight;
                w = (int)(maxHeight * ratio);
                h = maxHeight;

                if (w > mSingleImageMaxWidth) {
                    w = mSingleImageMaxWidth;
                    h = (int)(w / ratio);
                }

                ImageSize size = new ImageSize(w, h);
                mSizeCaches.put(url, size);


                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.width = size.width;
                params.height = size.height;
                imageView.setLayoutParams(params);
            }

            // Returning false lets Glide still put the drawable into the view.
            return false;
        }
    }

    /**
     * Holds the banner image of the header row.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvBanner;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            sdvBanner = itemView.findViewById(R.id.sdv_banner);
        }
    }

    /**
     * llRows holds the three grid rows in order, matching the row index computed in
     * setupMomentItem. imageViews holds the nine cells in order, so cell i shows picture i.
     */
    static class MomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvAvatar;
        TextView tvName;
        TextView tvShareNumber;
        TextView tvContent;
        TextView tvComment;
        TextView tvTime;
        ImageView ivSinglePicture;
        List<View> llRows;
        List<ImageView> imageViews;

        View viewShare;
        View viewCopyComment;
        View viewMultPictures;
        View viewCopyContainer;

        public MomentHolder(@NonNull View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvShareNumber = itemView.findViewById(R.id.tv_share_number);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivSinglePicture = itemView.findViewById(R.id.iv_moment_single_picture);
            viewShare = itemView.findViewById(R.id.ll_share);
            viewCopyComment = itemView.findViewById(R.id.ll_copy_comment);
            viewCopyContainer = itemView.findViewById(R.id.ll_comment_container);
            viewMultPictures = itemView.findViewById(R.id.ll_moment_pics);

            llRows = new ArrayList<>();
            llRows.add(itemView.findViewById(R.id.ll_row_1));
            llRows.add(itemView.findViewById(R.id.ll_row_2));
            llRows.add(itemView.findViewById(R.id.ll_row_3));

            imageViews = new ArrayList<>();
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_01));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_02));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_03));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_04));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_05));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_06));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_07));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_08));
            imageViews.add((ImageView) itemView.findViewById(R.id.iv_09));
        }

    }
}
