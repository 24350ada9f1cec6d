/*
 * Shows a ranked list of users in which list order is the rank. The first three rows get medal
 * images and later rows show their 1-based number. Each row fades its avatar in on bind and, when
 * tapped, opens that user's homepage keyed by uid. The caller fills the list in rank order through
 * addAll and empties it with clear.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IncomeRankAdapter extends RecyclerView.Adapter<IncomeRankAdapter.ViewHolder> {

    private List<User> data = new ArrayList<>();
    /**
     * Used both to inflate rows and to start the homepage screen.
     */
    private Context context;

    public IncomeRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and notifies only the new range. For example, with 10 rows, adding 5 notifies
     * positions 10 to 14, and existing rows keep their ranks.
     */
    public void addAll(List<User> data) {
        int size = this.data.size();
        if (this.data.addAll(data)) {
            notifyItemRangeInserted(size, data.size());
        }
    }

    public void clear() {
        if (data != null) data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_excharge_rank, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        User user = data.get(position);
        holder.iv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_nickname.setText(user.getNickname());
        // Each branch sets both views' visibility because holders are recycled: a holder that
        // showed a medal may later bind position 3 and must hide the image.
        if (position == 0) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_1);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_2);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_3);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else {
            holder.iv_rank_num.setVisibility(View.GONE);
            // Positions are 0-based, so position 3 shows rank 4.
            holder.tv_rank_num.setText((position + 1) + "");
            holder.tv_rank_num.setVisibility(View.VISIBLE);
        }
        holder.tv_income.setText("1000");
        holder.tv_bonuses.setText("1000");

        // Runs on every bind, including when a recycled row scrolls back in, so avatars fade from
        // transparent to opaque over 500 ms each time.
        ObjectAnimator anim=ObjectAnimator.ofFloat(holder.iv_avatar,"alpha",0.0f,1.0f); //透明度
        anim.setDuration(500);
        anim.start();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The user is looked up by the captured position at tap time, so the tap opens
                // whichever user sits at that index then.
                intent.putExtra("uid", data.get(position).getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_rank_num;
        private TextView tv_rank_num;
        private SimpleDraweeView iv_avatar;
        private TextView tv_nickname;
        private TextView tv_income;
        private TextView tv_bonuses;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_rank_num = (ImageView) itemView.findViewById(R.id.iv_rank_num);
            tv_rank_num = (TextView) itemView.findViewById(R.id.tv_rank_num);
            iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_income = (TextView) itemView.findViewById(R.id.tv_income);
            tv_bonuses = (TextView) itemView.findViewById(R.id.tv_bonuses);
        }
    }
}
