/*
 * Lists reward entries with avatar, nickname, date, prize text and an action button. Rows come
 * from the list passed in by the caller. addAll appends and notifies only the inserted range,
 * while clear empties the list and redraws everything. Tapping an avatar opens HomepageActivity
 * with the entry's uid as an int. Tapping the button on a row whose button_click is "1" passes
 * that row's winner id to the listener registered through setOnClickRewardListener.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.TeacherRewardList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class TeacherRewardAdapter extends RecyclerView.Adapter {
    private static final String TAG = TeacherRewardAdapter.class.getSimpleName();
    private Context context;
    private List<TeacherRewardList.ListBean> list;
    /**
     * Stays null until setOnClickRewardListener is called; button clicks made while it is null are
     * dropped.
     */
    private onClickReward mOnClickReward;

    public TeacherRewardAdapter(Context context, List<TeacherRewardList.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The start index is taken before appending: 10 existing rows plus 5 new ones notify the range
     * (10, 5). An empty batch makes addAll return false, so no notify is sent.
     */
    public void addAll(List<TeacherRewardList.ListBean> data) {
        int startPosition = list.size();
        if (list.addAll(data)) {
            notifyItemRangeInserted(startPosition, data.size());
        }
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TeacherRewardList.ListBean bean = list.get(position);
        viewHolder.mAvatar.setImageURI(OtherUtils.getFileUrl(bean.getAvatar()));
        viewHolder.mRewardBtn.setText(bean.getButton_text());
        viewHolder.mName.setText(bean.getNickname());
        viewHolder.mTime.setText(bean.getDate());
        viewHolder.mContent.setText(bean.getPrize_text());
        viewHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or null uids are skipped. Any other uid must parse as an int, or the click
                // throws NumberFormatException.
                if (!TextUtils.isEmpty(bean.getUid())) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", Integer.parseInt(bean.getUid()));
                    context.startActivity(intent);
                }
            }
        });
        if (bean.getButton_click() != null && "1".equals(bean.getButton_click())) {
            // The id is captured at bind time, so the listener reports the winner of the row it
            // was bound to.
            String id = bean.getWinner_id();
            viewHolder.mRewardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnClickReward) {
                        mOnClickReward.onClickRewardListener(id);
                    }
                }
            });
            viewHolder.mRewardBtn.setBackgroundResource(R.drawable.shape_gradient_primary_secondary_corners_100);
            viewHolder.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Holders are recycled, so the listener must be removed here. Otherwise a row once
            // bound as claimable would keep reporting an old winner id.
            viewHolder.mRewardBtn.setOnClickListener(null);
            viewHolder.mRewardBtn.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
            viewHolder.mRewardBtn.setTextColor(context.getResources().getColor(R.color.white50));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mAvatar;
        private TextView mName, mContent, mTime, mRewardBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.teacher_reward_list_avatar);
            mName = itemView.findViewById(R.id.teacher_reward_list_name);
            mContent = itemView.findViewById(R.id.teacher_reward_list_content);
            mTime = itemView.findViewById(R.id.teacher_reward_list_time);
            mRewardBtn = itemView.findViewById(R.id.teacher_reward_list_btn);

        }
    }

    /**
     * Replaces any earlier listener; passing null turns off reward callbacks.
     */
    public void setOnClickRewardListener(onClickReward onClickRewardListener) {
        this.mOnClickReward = onClickRewardListener;
    }

    /**
     * Receives the winner id of the tapped row, exactly as getWinner_id returned it.
     */
    public interface onClickReward {
        void onClickRewardListener(String winnerId);
    }
}
