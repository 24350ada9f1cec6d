package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class PreformRecommendAdapter extends RecyclerView.Adapter<PreformRecommendAdapter.ViewHolder> {

    private List<String> mDatas = new ArrayList<>();
    /**
     * Null until setmPreformRecommendClick is called. A tap before then dereferences null.
     */
    private PreformRecommendClick mPreformRecommendClick;
    private Context context;

    public void setmPreformRecommendClick(PreformRecommendClick mPreformRecommendClick) {
        this.mPreformRecommendClick = mPreformRecommendClick;
    }

    public PreformRecommendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PreformRecommendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false));
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the inserted range. For example, 2 existing items plus 5 new ones
     * gives notifyItemRangeInserted(2, 5). Empty input changes nothing and sends no notify.
     */
    public void addAll(List<String> datas) {
        Integer start = mDatas.size();
        if (mDatas.addAll(datas)) {
            notifyItemRangeInserted(start, datas.size());
        }
    }

    @Override
    public void onBindViewHolder(PreformRecommendAdapter.ViewHolder holder, final int position) {
        holder.mRecommend.setText(mDatas.get(position));
        holder.mRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text at the position captured when the row was bound.
                mPreformRecommendClick.RecommendClick(mDatas.get(position));

            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mRecommend;

        public ViewHolder(View itemView) {
            super(itemView);
            mRecommend = (TextView) itemView.findViewById(R.id.item_checkbox);

        }
    }

    //点击事件
    public interface PreformRecommendClick {
        void RecommendClick(String text);
    }
}
