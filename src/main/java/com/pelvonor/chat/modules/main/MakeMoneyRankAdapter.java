/*
 * Feeds a RecyclerView with a ranked list of users and the money each earned. setData takes the
 * user list from a User_make_money_list, and onBindViewHolder fills one row per user with rank,
 * avatar, live level, nickname and amount. The first three rows show medal images instead of a
 * number, and every later row shows its one-based rank. setData only swaps the list, so the caller
 * must notify the adapter afterwards for the RecyclerView to redraw.
 */
package com.pelvonor.chat.modules.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_make_money_list;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class MakeMoneyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Used as the context both for inflating rows and for loading avatars.
     */
    private Activity activity;
    /**
     * Row order is rank order: index 0 is drawn as first place.
     */
    private ArrayList<User> data = new ArrayList();
    
    public MakeMoneyRankAdapter(Activity activity) {
        this.activity = activity;
    }
    
    public void setData(User_make_money_list diamondModel){
        // A null model leaves an empty list; a model whose list is null makes data null, which
        // getItemCount then reports as zero rows.
        data = new ArrayList<>();
        if(diamondModel != null){
            data = diamondModel.getLast_days_money();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View columnView = LayoutInflater.from(activity).inflate(R.layout.make_money_rank_item, parent, false);
        return new ViewHolder(columnView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each branch sets both background and text; otherwise a row
        // reused from the top three would keep its medal, or a medal row would keep an old number.
        switch (position) {
            case 0:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_first);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 1:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_second);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 2:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_third);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            default:
                ((ViewHolder) holder).tv_rank.setBackgroundDrawable(null);
                ((ViewHolder) holder).tv_rank.setText((position + 1) + "");
                break;
        }
        //头像
        OtherUtils.displayImage(activity, data.get(position).getAvatar(), ((ViewHolder) holder).avatar);
        //级别
        int level = data.get(position).getLive_level();
        ((ViewHolder) holder).iv_level.setLiveLevel(level);
        //昵称
        ((ViewHolder) holder).nickname.setText(data.get(position).getNickname());
        //赚钱
        ((ViewHolder) holder).money.setText("￥"+OtherUtils.format3Num(data.get(position).getRmb()));
    }

    @Override
    public long getItemId(int position){
        // The user's uid serves as the row id; RecyclerView reads it only when stable ids are
        // turned on.
        return data.get(position).getUid();
    }

    @Override
    public int getItemCount() {
        return data != null && data.size() > 0 ? data.size() : 0;
    }
    
    /**
     * Looks up the row's child views once, so binding does not search the layout again.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rank, nickname, money;
        ImageView avatar;
        LevelView iv_level;
        
        public ViewHolder(View itemView) {
            super(itemView);

            tv_rank    = (TextView) itemView.findViewById(R.id.tv_rank);
            avatar     = (ImageView) itemView.findViewById(R.id.avatar);
            nickname   = (TextView) itemView.findViewById(R.id.nickname);
            money      = (TextView) itemView.findViewById(R.id.money);
            iv_level   = itemView.findViewById(R.id.iv_level);
        }
    }
    
}
