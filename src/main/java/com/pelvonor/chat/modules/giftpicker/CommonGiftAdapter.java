/*
 * Binds gift items to grid cells. Each cell shows an image, a name, a price line and up to four
 * tip badges, and at most one cell is selected at a time. The selected cell shows its selection
 * marker, a highlighted price colour and a show animation that all cells share. Every other cell
 * has that animation cancelled when it is bound. setSelected and unSeleted change the selection
 * and trigger the rebinds that move these effects.
 */
package com.pelvonor.chat.modules.giftpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class CommonGiftAdapter extends RecyclerView.Adapter<CommonGiftAdapter.ViewHolder> {

  private Context mContext;
  private List<GiftList.GiftItem> mData;
  /**
   * Position of the selected item, or -1 when nothing is selected.
   */
  private int mCurrentSelected = -1;
  /**
   * Loaded on the first bind of a selected cell and reused for every later selection, since only
   * one cell is selected at a time.
   */
  private Animation mGiftAnimation;

  public CommonGiftAdapter(Context context, List<GiftList.GiftItem> data, int index) {
    mContext = context;
    mData = data;

    // Only an adapter created with index 0 starts with its first item selected; any other index
    // starts with nothing selected.
    if (index == 0) {
      mCurrentSelected = 0;
    } else {
      mCurrentSelected = -1;
    }
  }

  public void setSelected(int position) {
    if (position == mCurrentSelected) return;
    mCurrentSelected = position;
    // Rebinds every cell so the old selection loses its marker and animation and the new one gains
    // them. Calling again with the current position does nothing.
    notifyDataSetChanged();
  }

  public void unSeleted() {
    // Only the previously selected cell is rebound; with no selection (-1) nothing is notified.
    if (mCurrentSelected >= 0) {
      int lastPosition = mCurrentSelected;
      mCurrentSelected = -1;
      LogUtil.log("unSeleted --> " + lastPosition);
      notifyItemChanged(lastPosition);
    }
  }

  public void refresh(List<GiftList.GiftItem> data) {
    // Replaces the contents of the list given to the constructor in place, so the caller's list
    // changes too; no change notification is sent here.
    mData.clear();
    mData.addAll(data);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.chat_gift_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.mImage
        .setImageURI(OtherUtils.getFileUrl(mData.get(position).getFilename()));
    holder.mName.setText(mData.get(position).getName());
    // An item whose id equals "20000", ignoring case, shows its intro text in the price slot.
    // Every other item's price string is parsed as an int, passed through format3Num and inserted
    // into the setting_performance_price format.
    if ("20000".equalsIgnoreCase(mData.get(position).getId())) {
      holder.mPrice.setText(mData.get(position).getIntro());
    } else {
      String str = String.format(mContext.getResources().getString(R.string.setting_performance_price),
              OtherUtils.format3Num(Integer.valueOf(mData.get(position).getPrice())));
      holder.mPrice.setText(str);
    }
    if (mCurrentSelected == position) {
      holder.mSelected.setVisibility(View.VISIBLE);
      holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.room_msg_text_nickname_new));

      if (mGiftAnimation == null) {
        mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
      }

      holder.mImage.startAnimation(mGiftAnimation);
    } else {
      // A recycled holder may still carry the shared show animation from a time it was selected,
      // so the animation is cancelled and detached before the cell is shown as unselected.
      if (holder.mImage.getAnimation() != null) {
        holder.mImage.getAnimation().cancel();
        holder.mImage.clearAnimation();
        holder.mImage.setAnimation(null);
      }
      holder.mSelected.setVisibility(View.GONE);
      holder.mPrice.setTextColor(mContext.getResources().getColor(R.color.white60));
    }

    // Called on every bind so a recycled holder never keeps the badges of its previous item.
    setTips(mData.get(position).getTips(), holder);
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  public GiftList.GiftItem getItem(int position) {
    return mData.get(position);
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView mImage;
    private TextView mName, mPrice;
    private View mSelected;
    private SimpleDraweeView mTipsView1;
    private SimpleDraweeView mTipsView2;
    private SimpleDraweeView mTipsView3;
    private SimpleDraweeView mTipsView4;
    /**
     * Cell side in pixels is the display width less 24dp, split four ways. For example, a 1080 px
     * screen where dpToPx(24) gives 72 yields (1080 - 72) / 4 = 252.
     */
    private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4;

    public ViewHolder(View v) {
      super(v);
      mImage = (SimpleDraweeView) v.findViewById(R.id.item_imge);
      mName = (TextView) v.findViewById(R.id.item_name);
      mPrice = (TextView) v.findViewById(R.id.item_price);
      mSelected = v.findViewById(R.id.item_selected);
      mTipsView1 = v.findViewById(R.id.item_gift_tips_image_1);
      mTipsView2 = v.findViewById(R.id.item_gift_tips_image_2);
      mTipsView3 = v.findViewById(R.id.item_gift_tips_image_3);
      mTipsView4 = v.findViewById(R.id.item_gift_tips_image_4);

      // The cast holds because the view was inflated against the RecyclerView parent, whose
      // GridLayoutManager supplies this params type. Setting both width and height makes each cell
      // square.
      GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();
      layoutParams.height = layoutParams.width = avatarSize;
    }
  }

  private void setTips(List<String> srcs, ViewHolder h) {
    if (h == null) {
      return;
    }

    // Badge slots fill in list order: slot n is shown only when the list has an nth entry, and
    // entries past the fourth are ignored. A null or empty list hides all four slots.
    if (srcs == null || srcs.isEmpty()) {
      h.mTipsView1.setVisibility(View.GONE);
      h.mTipsView2.setVisibility(View.GONE);
      h.mTipsView3.setVisibility(View.GONE);
      h.mTipsView4.setVisibility(View.GONE);
    } else {
      h.mTipsView1.setVisibility(View.VISIBLE);
      h.mTipsView1.setImageURI(OtherUtils.getFileUrl(srcs.get(0)));

      if (srcs.size() > 1) {
        h.mTipsView2.setVisibility(View.VISIBLE);
        h.mTipsView2.setImageURI(OtherUtils.getFileUrl(srcs.get(1)));
      } else {
        h.mTipsView2.setVisibility(View.GONE);
      }

      if (srcs.size() > 2) {
        h.mTipsView3.setVisibility(View.VISIBLE);
        h.mTipsView3.setImageURI(OtherUtils.getFileUrl(srcs.get(2)));
      } else {
        h.mTipsView3.setVisibility(View.GONE);
      }

      if (srcs.size() > 3) {
        h.mTipsView4.setVisibility(View.VISIBLE);
        h.mTipsView4.setImageURI(OtherUtils.getFileUrl(srcs.get(3)));
      } else {
        h.mTipsView4.setVisibility(View.GONE);
      }
    }
  }
}
