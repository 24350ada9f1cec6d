/*
 * Shows each introduction entry of a noble level as a grid cell with an icon, a title and a text.
 * Callers either pass the entries and a layout choice up front or fill the adapter later through
 * addAll. Each bound row reads one entry by position and writes it into the three views that its
 * holder looked up once.
 */
package com.pelvonor.chat.modules.noble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class NobleAdapter extends RecyclerView.Adapter<NobleAdapter.ViewHolder> {

    private Context context;
    private List<Noble.NobleLevelDataBean.IntroListBean> mDatas = new ArrayList<>();
    /**
     * Selects the compact item layout in onCreateViewHolder. It stays false when the one-argument
     * constructor is used.
     */
    private boolean mIsSmallLayout;

    public NobleAdapter(Context context) {
        this.context = context;
    }

    public NobleAdapter(Context context, List<Noble.NobleLevelDataBean.IntroListBean> datas, boolean isSmallDialog){
        this.context = context;
        this.mDatas = datas;
        this.mIsSmallLayout = isSmallDialog;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemNoblesView;
        if(mIsSmallLayout){
            itemNoblesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noble_small, parent, false);
        }else {
            itemNoblesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noble, parent, false);
        }
        return new ViewHolder(itemNoblesView);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Clears and refills the held list in place rather than replacing the reference, so with the
     * three-argument constructor the caller's own list is the one changed. notifyDataSetChanged
     * then redraws every row.
     */
    public void addAll(List<Noble.NobleLevelDataBean.IntroListBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Noble.NobleLevelDataBean.IntroListBean data = mDatas.get(position);
        // OtherUtils.getFileUrl turns the stored icon value into a loadable address before the
        // image view fetches it.
        holder.mIcon.setImageURI(OtherUtils.getFileUrl(data.getIcon()));
        holder.mTitle.setText(data.getTitle());
        holder.mContent.setText(data.getContent());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIcon;
        private TextView mTitle;
        private TextView mContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.item_icon);
            mTitle = itemView.findViewById(R.id.item_title);
            mContent = itemView.findViewById(R.id.item_content);
        }
    }
}
