/*
 * Shows the recruit task page as a list of typed rows, each inflated from one layout with a text
 * view and an action view. The row type decides which field is shown, whether the action is
 * visible and whether the text is bold. A tap on the action goes to a listener set by the caller,
 * and refresh swaps in a new list and redraws.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.me.model.RecruitTaskItem;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * Recruit task rows (see RecruitTaskItem for the types); the header's button asks to recruit.
 */
public class RecruitTaskAdapter extends RecyclerView.Adapter<RecruitTaskAdapter.ViewHolder> {
    private final Context mContext;
    private List<RecruitTaskItem> mData;
    private RecruitTaskClickListener mListener;

    public RecruitTaskAdapter(Context context, List<RecruitTaskItem> data) {
        mContext = context;
        mData = data;
    }

    public void setRecruitTaskClickListener(RecruitTaskClickListener listener) {
        mListener = listener;
    }

    public void refresh(List<RecruitTaskItem> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public RecruitTaskItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type is returned as the view type. All types use the same layout, so this only
        // keeps recycled views apart by type.
        return mData.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recruit_task, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecruitTaskItem item = mData.get(position);
        // Only type 100 shows the action; every other row hides it.
        holder.action.setVisibility(item.type == 100 ? View.VISIBLE : View.GONE);
        holder.text.setTypeface(null, item.type == 102 ? Typeface.BOLD : Typeface.NORMAL);
        String text;
        // Type 100 shows the benefits, 102 the title and 103 the content; any other type, such as
        // 101, gets empty text.
        switch (item.type) {
            case 100:
                text = item.getBenefits();
                break;
            case 102:
                text = item.getTitle();
                break;
            case 103:
                text = item.getContent();
                break;
            default:
                text = null;
                break;
        }
        // The chosen text is parsed as HTML, so its tags render as styling.
        holder.text.setText(text == null ? "" : Html.fromHtml(text));
        holder.action.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when the tap happens, not at bind time, so it stays correct
                // after rows move. The listener is optional, and a tap does nothing without one.
                mListener.onGetApprenticeClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text, action;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_text);
            action = itemView.findViewById(R.id.tv_action);
        }
    }

    public interface RecruitTaskClickListener {
        void onGetApprenticeClick(RecruitTaskItem item, int position);
    }
}
