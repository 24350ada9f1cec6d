/*
 * Fills one page of a gift grid with at most eight consecutive gifts, starting at the index given
 * to the constructor. Each cell shows the gift's image, name, a formatted price or intro text, and
 * up to four tip badges. The cell whose index the owning fragment reports as selected gets a
 * highlight and a show animation; other cells lose both.
 */
package com.pelvonor.chat.modules.happchat.gift;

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
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGiftAdapter extends RecyclerView.Adapter<ChatGiftAdapter.ViewHolder> {
    private Context mContext;
    private ChatGiftFragment mFragment;
    /**
     * Replaced by the constructor's list, which is kept by reference and not copied.
     */
    private List<GiftList.GiftItem> mDatas = new ArrayList<GiftList.GiftItem>();
    /**
     * Absolute index in mDatas of this page's first gift; adapter position i binds gift
     * mStartIndex + i.
     */
    private int mStartIndex;
    /**
     * Loaded on the first selected bind and reused after that.
     */
    private Animation mGiftAnimation;

    public ChatGiftAdapter(ChatGiftFragment fragment, Context context, List<GiftList.GiftItem> datas, int cur) {
        mContext = context;
        mFragment = fragment;
        mStartIndex = cur;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.chat_gift_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        int total_page = mDatas.size();
        // With mStartIndex 16, position 2 binds gift 18; when that index is past the list, the
        // guard skips image, name, price and selection.
        final int cur = mStartIndex + i;
        if (cur < total_page) {
            viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(cur).getFilename()));
            viewHolder.mName.setText(mDatas.get(cur).getName());
            //判断当前礼物是不是礼物升级礼物，如果不是，则走礼物普通价格
            if ("20000".equalsIgnoreCase(mDatas.get(cur).getId())) {
                viewHolder.mPrice.setText(mDatas.get(cur).getIntro());
            } else {
                String price_1 = mContext.getResources().getString(R.string.setting_performance_price);
                // The price must parse as a decimal integer, or Integer.valueOf throws
                // NumberFormatException.
                String name = String.format(price_1, OtherUtils.format3Num(Integer.valueOf(mDatas.get(cur).getPrice())));
                viewHolder.mPrice.setText(name);
            }
            // 判断此item是否被选择
            if (mFragment.getDefaultSelected() == cur && (mFragment.getDefaultSelected() - mStartIndex) < 8) {// 选择
                viewHolder.mSelected.setVisibility(View.VISIBLE);
                if (mGiftAnimation == null) {
                    mGiftAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_gift_show);
                }

                viewHolder.mImage.startAnimation(mGiftAnimation);// 执行动画，需要判断只执行一个动画
            } else {// 未选择,消除可以播放的动画
                // A recycled holder can still carry the animation from an earlier selected bind,
                // so it is cancelled and detached before the highlight is hidden.
                if (viewHolder.mImage.getAnimation() != null) {
                    viewHolder.mImage.getAnimation().cancel();
                    viewHolder.mImage.clearAnimation();
                    viewHolder.mImage.setAnimation(null);
                }
                viewHolder.mSelected.setVisibility(View.GONE);
            }
        }
        // 标签显示
        setTips(mDatas.get(cur).getTips(), viewHolder);
    }

    @Override
    public int getItemCount() {
        // With 19 gifts and mStartIndex 16 this gives min(3, 8) = 3 cells.
        return Math.min(mDatas.size() - mStartIndex, 8);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mName, mPrice;
        private View mSelected;
        private SimpleDraweeView mTipsView1, mTipsView2, mTipsView3, mTipsView4;
        /**
         * If dpToPx(24) is 72 on a screen 1080 pixels wide, each cell is (1080 - 72) / 4 = 252
         * pixels.
         */
        private int avatarSize = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) / 4; // 设置为ITEM宽度

        public ViewHolder(View itemView) {
            super(itemView);

            mImage = (SimpleDraweeView) itemView.findViewById(R.id.item_imge);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            mPrice = (TextView) itemView.findViewById(R.id.item_price);
            mSelected = itemView.findViewById(R.id.item_selected);
            mTipsView1 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_1);
            mTipsView2 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_2);
            mTipsView3 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_3);
            mTipsView4 = (SimpleDraweeView) itemView.findViewById(R.id.item_gift_tips_image_4);
            // The cast assumes the RecyclerView uses a GridLayoutManager, whose params the
            // inflater attached because the parent was passed in; setting both sides to avatarSize
            // makes each cell square.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.height = params.width = avatarSize;
        }
    }

    /**
     * Shows one badge per tip in list order and ignores any tip after the fourth. Every unused
     * slot is set to GONE, so a recycled holder never keeps badges from its previous gift.
     */
    private void setTips(final List<String> tips, ViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        if (tips == null || tips.isEmpty()) {
            viewHolder.mTipsView1.setVisibility(View.GONE);
            viewHolder.mTipsView2.setVisibility(View.GONE);
            viewHolder.mTipsView3.setVisibility(View.GONE);
            viewHolder.mTipsView4.setVisibility(View.GONE);
            return;
        }
        viewHolder.mTipsView1.setVisibility(View.VISIBLE);
        viewHolder.mTipsView1.setImageURI(OtherUtils.getFileUrl(tips.get(0)));
        if (tips.size() > 1) {
            viewHolder.mTipsView2.setVisibility(View.VISIBLE);
            viewHolder.mTipsView2.setImageURI(OtherUtils.getFileUrl(tips.get(1)));
        } else {
            viewHolder.mTipsView2.setVisibility(View.GONE);
        }
        if (tips.size() > 2) {
            viewHolder.mTipsView3.setVisibility(View.VISIBLE);
            viewHolder.mTipsView3.setImageURI(OtherUtils.getFileUrl(tips.get(2)));
        } else {
            viewHolder.mTipsView3.setVisibility(View.GONE);
        }
        if (tips.size() > 3) {
            viewHolder.mTipsView4.setVisibility(View.VISIBLE);
            viewHolder.mTipsView4.setImageURI(OtherUtils.getFileUrl(tips.get(3)));
        } else {
            viewHolder.mTipsView4.setVisibility(View.GONE);
        }
    }
}
