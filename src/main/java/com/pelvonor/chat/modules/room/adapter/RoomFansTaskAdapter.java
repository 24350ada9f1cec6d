package com.pelvonor.chat.modules.room.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.FansGroupData;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomFansTaskAdapter extends RecyclerView.Adapter<RoomFansTaskAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows nothing until addAll is called.
     */
    private List<FansGroupData.TaskListBean> mDatas = new ArrayList<>();



    @Override
    public RoomFansTaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_task_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Clears the list before adding, so each call shows exactly the given tasks. Passing an empty
     * list clears the display.
     */
    public void addAll(List<FansGroupData.TaskListBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RoomFansTaskAdapter.ViewHolder holder, int position) {
        FansGroupData.TaskListBean taskListBean = mDatas.get(position);
        holder.mTitle.setText(taskListBean.getTitle());
        holder.mIntro.setText(taskListBean.getIntro());
        // The percent is used as the raw progress value, so it assumes the item_fans_task_list bar
        // has its default max of 100.
        holder.mProgress.setProgress(taskListBean.getPercent());

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle,mIntro;
        private ProgressBar mProgress;
        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.item_title);
            mIntro = (TextView) itemView.findViewById(R.id.item_intro);
            mProgress = (ProgressBar) itemView.findViewById(R.id.task_progress);
        }
    }


}
