/*
 * Shows a list of Apprentice records in a RecyclerView. Each row is inflated from a layout and
 * filled in by the view holder. Rows are added through refresh, which either replaces the whole
 * list or appends to it. A tap on a row goes to the registered listener if there is one; otherwise
 * it opens HomepageActivity for that apprentice. The mIsApprentice flag, read on every bind,
 * decides whether the inviter line is shown.
 */
package com.pelvonor.chat.modules.apprentice;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Apprentice;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class VipApprenticeAdapter extends RecyclerView.Adapter<VipApprenticeAdapter.VipApprenticeViewHolder> {

    /**
     * Created empty in the constructor and changed only by refresh; refresh copies the given
     * elements in with addAll, so the caller's list object is not kept.
     */
    private List<Apprentice> mData;

    private LayoutInflater mInflater;
    /**
     * Only read during binding, and setIsApprentice does not notify, so rows already on screen
     * keep their old inviter visibility until they are rebound.
     */
    public boolean mIsApprentice;

    /**
     * When this is null, a row tap falls back to opening the homepage screen.
     */
    private ApprenticeItemClickListener mListener;

    public VipApprenticeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    @Override
    public VipApprenticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipApprenticeViewHolder(mInflater.inflate(R.layout.vip_apprentice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final VipApprenticeViewHolder holder, int position) {
        holder.bindData(mData.get(position),mIsApprentice);

        final Apprentice apprentice = mData.get(position);

        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still takes effect.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClickListener(apprentice);
                // Returning here skips the default navigation, so a registered listener fully
                // replaces it.
                return;
            }
            Intent intent = new Intent(holder.itemView.getContext(), HomepageActivity.class);
            intent.putExtra("uid", Integer.valueOf(apprentice.getId()));
            holder.itemView.getContext().startActivity(intent);

        });
    }

    public void setIsApprentice(boolean mIsApprentice) {
        this.mIsApprentice = mIsApprentice;
    }

    /**
     * positionStart is read before addAll, so an append gives the exact inserted range. For
     * example, with 10 rows held, appending 5 calls notifyItemRangeInserted(10, 5). A refresh
     * instead clears the list and redraws everything. data must be non-null, because addAll throws
     * on null.
     */
    public void refresh(boolean isRefresh, List<Apprentice> data) {
        if (isRefresh) {
            mData.clear();
        }
        int positionStart = mData.size();
        mData.addAll(data);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(ApprenticeItemClickListener listener) {
        this.mListener = listener;
    }

    public interface ApprenticeItemClickListener {
        void onItemClickListener(Apprentice apprentice);
    }

    /**
     * Looks up its child views once in the constructor so that rebinding only sets values.
     */
    static class VipApprenticeViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView sdvHeader;
        TextView tvName;
        TextView tvApprenticeCount;
        ImageView ivVip;
        TextView tvFrom;
        TextView tvTodayTurnover;
        TextView tvMonthTurnover;
        TextView tvNormalUser;
        TextView tvVipUser;

        public VipApprenticeViewHolder(View itemView) {
            super(itemView);

            sdvHeader = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_username);
            tvApprenticeCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivVip = (ImageView) itemView.findViewById(R.id.iv_vip);
            tvFrom = (TextView) itemView.findViewById(R.id.tv_from);
            tvTodayTurnover = (TextView) itemView.findViewById(R.id.tv_today_turnover);
            tvMonthTurnover = (TextView) itemView.findViewById(R.id.tv_month_turnover);
        }

        public void bindData(Apprentice apprentice,boolean mIsApprentice) {
            sdvHeader.setImageURI(OtherUtils.getFileUrl(apprentice.getAvatar()));
            tvName.setText(apprentice.getNickname());
            tvApprenticeCount.setText("收徒人数："+apprentice.getCount());
            tvTodayTurnover.setText("今日流水："+apprentice.getToday_turnover());
            tvMonthTurnover.setText("本月有效开播天数："+apprentice.getInviter_effect());
            // A missing upline shows fixed text instead of dereferencing null.
            if (apprentice.getUpline() == null) {
                tvFrom.setText("邀请人：无");
            } else {
                tvFrom.setText("邀请人："+apprentice.getUpline().getNickname());
            }
            // Both branches set visibility because holders are recycled; without the VISIBLE
            // branch, a row hidden once would stay hidden after being reused.
            if (mIsApprentice){
                tvFrom.setVisibility(View.GONE);
            }else {
                tvFrom.setVisibility(View.VISIBLE);
            }
        }

    }

}
