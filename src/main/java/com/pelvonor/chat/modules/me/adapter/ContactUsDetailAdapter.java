/*
 * Renders a contact-us conversation in a RecyclerView, picking a left or right row layout for each
 * entry from its admin id. Each row shows a time, an optional title and an avatar, plus either the
 * cover of the entry's first video or a swipeable photo pager with a dot indicator. Data arrives
 * through refresh, which replaces or extends the list given to the constructor. Tapping a video
 * cover opens VideoPlayerActivity with a shared-element transition named "cover". Photo pages are
 * handed to ContactUsDetailItemVpAdapter. Both holder types give their photo and video containers
 * one common height derived from the screen width.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.me.model.ContactUsQuestionDetail;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ContactUsDetailAdapter extends RecyclerView.Adapter {

    /**
     * These view types are returned by getItemViewType and checked in onCreateViewHolder. Any type
     * other than TYPE_LEFT falls through to the right layout.
     */
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;

    private LayoutInflater mInflater;
    private List<ContactUsQuestionDetail> mData;
    private Activity mAct;

    /**
     * With flag true the list is emptied and refilled, then fully redrawn. With flag false the new
     * entries are appended and only the inserted range is announced. For example, with 5 items
     * held, appending 3 gives insertIndex 5 and notifies the range (5, 3). A null list leaves the
     * data and the view untouched. The constructor's list must be non-null, because it is cleared
     * and sized here.
     */
    public void refresh(boolean flag, List<ContactUsQuestionDetail> list) {
        LogUtil.log("refresh");
        if (list == null) {
            LogUtil.log("refresh1");
            return;
        }
        if (flag) {
            mData.clear();
        }
        // This is read after the optional clear, so on a full refresh it is 0; that branch does
        // not use it anyway.
        int insertIndex = mData.size(); // 刷新位置
        mData.addAll(list);

        if (flag) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(insertIndex, list.size());
        }
    }

    /**
     * The caller's list is kept by reference, not copied. refresh therefore changes the caller's
     * list as well, and both must stay the same object.
     */
    public ContactUsDetailAdapter(Activity context, List<ContactUsQuestionDetail> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mAct = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LEFT) {
            return new LeftViewHolder(mInflater.inflate(R.layout.contactus_detail_left_item, parent, false));
        }
        return new RightViewHolder(mInflater.inflate(R.layout.contactus_detail_right_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed by the view type in onCreateViewHolder, decides which setup
        // runs.
        if (holder instanceof LeftViewHolder) {
            setupLeftHolder((LeftViewHolder) holder, position);
        } else if (holder instanceof RightViewHolder) {
            setupRightHolder((RightViewHolder) holder, position);
        }
    }

    /**
     * A video takes precedence over photos, and only the first video is shown. Every branch sets
     * the visibility of both containers because holders are recycled. Without that, a container
     * shown for an earlier item would stay visible. The title text is set even when the view is
     * hidden.
     */
    private void setupRightHolder(RightViewHolder holder, int position) {
        ContactUsQuestionDetail item = mData.get(position);
        holder.tvTime.setText(item.getCreated_at_text());
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
        }
        holder.tvTitle.setText(item.getTitle());
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));

        if (item.getVideo_list() != null && item.getVideo_list().size() > 0) { // 视频
            holder.flVideoContainer.setVisibility(View.VISIBLE);
            holder.flPhotoContainer.setVisibility(View.GONE);
            ContactUsQuestionDetail.VideoInfo videoInfo = item.getVideo_list().get(0);
            holder.sdvVideoCover.setImageURI(OtherUtils.getFileUrl(videoInfo.getCover()));
            // The listener is set again on each bind, so a recycled holder opens the current
            // item's video and not an earlier item's.
            holder.flVideoContainer.setOnClickListener(v ->
                    onVideoClick(holder.sdvVideoCover, videoInfo.getCover(), videoInfo.getUrl()));
        } else if (item.getPhoto_list() != null && item.getPhoto_list().size() > 0) { // 图片
            holder.flPhotoContainer.setVisibility(View.VISIBLE);
            holder.flVideoContainer.setVisibility(View.GONE);
            // A new pager adapter is built on every bind that has photos, so a recycled pager
            // never keeps the previous item's pages.
            setupViewPager(holder.viewPager, holder.indicator, item.getPhoto_list());
        } else { // 空
            holder.flVideoContainer.setVisibility(View.GONE);
            holder.flPhotoContainer.setVisibility(View.GONE);
        }

    }

    /**
     * This uses the same rules as setupRightHolder, applied to the left layout's views: video
     * first, then photos, otherwise both containers hidden.
     */
    private void setupLeftHolder(LeftViewHolder holder, int position) {
        ContactUsQuestionDetail item = mData.get(position);
        holder.tvTime.setText(item.getCreated_at_text());
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
        }
        holder.tvTitle.setText(item.getTitle());
        holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(item.getAvatar()));

        if (item.getVideo_list() != null && item.getVideo_list().size() > 0) { // 视频
            holder.flVideoContainer.setVisibility(View.VISIBLE);
            holder.flPhotoContainer.setVisibility(View.GONE);
            ContactUsQuestionDetail.VideoInfo videoInfo = item.getVideo_list().get(0);
            holder.sdvVideoCover.setImageURI(OtherUtils.getFileUrl(videoInfo.getCover()));
            holder.flVideoContainer.setOnClickListener(v ->
                    onVideoClick(holder.sdvVideoCover, videoInfo.getCover(), videoInfo.getUrl()));
        } else if (item.getPhoto_list() != null && item.getPhoto_list().size() > 0) { // 图片
            holder.flPhotoContainer.setVisibility(View.VISIBLE);
            holder.flVideoContainer.setVisibility(View.GONE);
            setupViewPager(holder.viewPager, holder.indicator, item.getPhoto_list());
        } else { // 空
            holder.flVideoContainer.setVisibility(View.GONE);
            holder.flPhotoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the raw file names are collected here. ContactUsDetailItemVpAdapter turns each one into
     * a URL when it loads or opens a page. The indicator is attached after setAdapter because it
     * reads the pager's adapter to count its dots.
     */
    private void setupViewPager(ViewPager viewpager, CirclePageIndicator indicator,
                                List<ContactUsQuestionDetail.PhotoInfo> list) {
        final List<String> mUrls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ContactUsQuestionDetail.PhotoInfo item = list.get(i);
            mUrls.add(item.getFilename());
        }
        PagerAdapter adapter = new ContactUsDetailItemVpAdapter(viewpager.getContext(), mUrls);
        viewpager.setAdapter(adapter);
        indicator.setViewPager(viewpager);
    }

    /**
     * The transition name is set only on Lollipop and later, where shared-element transitions
     * exist. The same name "cover" is passed to makeSceneTransitionAnimation, which lets the
     * tapped cover animate into the player screen. The Video carries the cover and file names as
     * given, and the player also receives from = 2 and showLikeLayout = false.
     */
    private void onVideoClick(View view, String coverFileName, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName("cover");
        }
        final Video video = new Video();
        video.setCover_filename(coverFileName);
        video.setFilename(fileName);

        Bundle activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                mAct, view, "cover").toBundle();

        mAct.startActivity(new Intent(mAct, VideoPlayerActivity.class).putExtra("video", video)
                        .putExtra("from", 2)
                        .putExtra("showLikeLayout", false),
                activityOptions);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only an admin id that is exactly the string "0" gives a left row. Any other value, including
     * null, gives a right row, because "0".equals(null) is false.
     */
    @Override
    public int getItemViewType(int position) {
        ContactUsQuestionDetail item = mData.get(position);
        if ("0".equals(item.getAdmin_id())) { // 左边
            return TYPE_LEFT;
        } else {
            return TYPE_RIGHT;
        }
    }


    /**
     * Holds the right layout's views. The constructor looks them up once per inflated row.
     */
    static class RightViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private TextView tvTitle;
        private SimpleDraweeView sdv_avatar;
        private ViewPager viewPager;
        private CirclePageIndicator indicator;
        private SimpleDraweeView sdvVideoCover;
        private FrameLayout flPhotoContainer;
        private FrameLayout flVideoContainer;

        public RightViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            flPhotoContainer = (FrameLayout) itemView.findViewById(R.id.fl_picture_container);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            // 图片容器和视频容器使用相同的高度
            ViewGroup.LayoutParams mParams = flPhotoContainer.getLayoutParams();
            mParams.height = OtherUtils.getScreenWidth(viewPager.getContext())
                    - OtherUtils.dpToPx(16)
                    - OtherUtils.dpToPx(80);
            flVideoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_container);
            // The video container copies the height just computed, so it must be looked up after
            // the photo container's height is set.
            flVideoContainer.getLayoutParams().height = mParams.height;
            sdvVideoCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_video_cover);
        }
    }

    /**
     * Mirrors RightViewHolder for the left layout and applies the same shared container height.
     */
    static class LeftViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvTitle;
        private SimpleDraweeView sdv_avatar;
        private ViewPager viewPager;
        private CirclePageIndicator indicator;
        private SimpleDraweeView sdvVideoCover;
        private FrameLayout flPhotoContainer;
        private FrameLayout flVideoContainer;

        public LeftViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            flPhotoContainer = (FrameLayout) itemView.findViewById(R.id.fl_picture_container);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            // 图片容器和视频容器使用相同的高度
            ViewGroup.LayoutParams mParams = flPhotoContainer.getLayoutParams();
            mParams.height = OtherUtils.getScreenWidth(viewPager.getContext())
                    - OtherUtils.dpToPx(16)
                    - OtherUtils.dpToPx(80);
            flVideoContainer = (FrameLayout) itemView.findViewById(R.id.fl_video_container);
            flVideoContainer.getLayoutParams().height = mParams.height;
            sdvVideoCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_video_cover);
        }
    }
}
