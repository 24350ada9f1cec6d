/*
 * Shows a grid or list of video covers in a RecyclerView and reports taps by item position. The
 * adapter works directly on the list passed to its constructor. refresh replaces that list's
 * contents in place and redraws every row. Each row loads the video's cover image with a resize
 * suffix and shows a status marker while the video is unpublished.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class VideoShowAdapter extends RecyclerView.Adapter<VideoShowAdapter.VideoShowHolder> {

  private List<Video> mData;
  private OnVideoShowClickListenr listenr;
  private LayoutInflater mInflater;
  private String noBlurSuffix; // 非高斯模糊尺寸压缩

  public VideoShowAdapter(Context context, List<Video> data) {
    this.mData = data;
    mInflater = LayoutInflater.from(context);
    // The suffix asks the image service for a width equal to 76 dp converted to pixels. The value
    // is computed once here, so a change in screen density after construction is not picked up.
    noBlurSuffix =
        "?x-oss-process=image/resize,w_" + OtherUtils.dpToPx(76);
  }

  public void setOnVideoShowClickListenr(OnVideoShowClickListenr mListenr) {
    this.listenr = mListenr;
  }

  /**
   * Empties and refills the constructor's list rather than swapping references, so callers holding
   * that list see the new contents.
   */
  public void refresh(List<Video> data) {
    mData.clear();
    mData.addAll(data);
    notifyDataSetChanged();
  }

  /**
   * Returns the first video's filename, or an empty string when the list is null or empty.
   */
  public String getVideoPath() {
    if (mData != null && mData.size() > 0) {
      return mData.get(0).getFilename();
    }
    return "";
  }

  @Override
  public VideoShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new VideoShowHolder(mInflater.inflate(R.layout.video_show_item, parent, false));
  }

  @Override
  public void onBindViewHolder(VideoShowHolder holder, final int position) {

    Video mVideo = mData.get(position);
    holder.simpleDraweeView.setImageURI(OtherUtils.getFileUrl(mVideo.cover_filename + noBlurSuffix));
    // The marker shows only while public_at is zero or negative; any positive value hides it.
    holder.viewStatus.setVisibility(mVideo.public_at > 0 ? View.GONE : View.VISIBLE);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listenr != null) {
          // The listener gets the position captured when this row was bound.
          listenr.onVideoShowClick(position);
        }
      }
    });

  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  public static class VideoShowHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView simpleDraweeView;
    View viewStatus;

    public VideoShowHolder(View itemView) {
      super(itemView);
      simpleDraweeView = itemView.findViewById(R.id.sdv);
      viewStatus = itemView.findViewById(R.id.tv_status);
    }
  }

  public interface OnVideoShowClickListenr {

    void onVideoShowClick(int position);
  }
}
