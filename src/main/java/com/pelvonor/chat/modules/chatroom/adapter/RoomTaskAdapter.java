/*
 * Shows room tasks in two row kinds chosen by getItemViewType: rows whose code is "inviter_alert"
 * (any case) use the invite layout, and all others use the task layout. onBindViewHolder sends
 * each holder to setupLaqunHolder or setupTaskHolder by its class. A button_click of "1" marks a
 * row as actionable. On click, an invite row then calls the fragment's showDialog with the intro,
 * and a task row calls prizeTask with the task id. addAll replaces the whole list.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.TaskLimitTagDrawable;
import com.pelvonor.chat.customview.VerticalImageSpan;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskFragment;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<RoomTask> mDatas = new ArrayList<>();

    /**
     * The fragment receives the click callbacks; if it is null, clicks do nothing.
     */
    public RoomTaskAdapter(RoomTaskFragment roomTaskFragment, Context context) {
        this.mContext = context;
        this.mRoomTaskFragment = roomTaskFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes only from inviter_alert rows; any other value falls through to the
        // regular task layout.
        if (viewType == 1) {
            return new LaQunHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_laqun, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<RoomTask> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class; each view type maps to exactly one holder class, so
        // this matches the type chosen in onCreateViewHolder.
        if (holder instanceof ViewHolder) {
            setupTaskHolder((ViewHolder) holder, position);
        } else if (holder instanceof LaQunHolder) {
            setupLaqunHolder((LaQunHolder) holder, position);
        }
    }

    private void setupLaqunHolder(LaQunHolder holder, int position) {
        RoomTask roomTask = mDatas.get(position);
        holder.tvTitle.setText(roomTask.getTitle());
        holder.tvDetail.setText(roomTask.getButton_text());
        // The listener is set again on every bind, so a recycled holder never keeps the previous
        // row's task. button_click is checked at click time.
        holder.tvDetail.setOnClickListener(view -> {
            if (mRoomTaskFragment != null && "1".equals(roomTask.getButton_click())) {
                mRoomTaskFragment.showDialog(roomTask.getIntro());
            }
        });
        // TextUtils.equals accepts null, so a missing button_click counts as not invited, which
        // gives the white60 color and 0.6 alpha.
        boolean isInvited = TextUtils.equals(roomTask.getButton_click(), "1");
        holder.tvDetail.setTextColor(mContext.getResources().getColor(isInvited ? R.color.white : R.color.white60));
        holder.tvDetail.setAlpha(isInvited ? 1f : 0.6f);
    }

    private void setupTaskHolder(ViewHolder viewHolder, int position) {
        final RoomTask task = mDatas.get(position);
        // With a double text, the title becomes the title, a space, then the double text drawn as
        // a tag badge by a VerticalImageSpan that covers its full length. For example, "Chat" and
        // "x2" show "Chat " followed by a red badge reading "x2".
        if (TextUtils.isEmpty(task.getDouble_text())) {
            viewHolder.mTitle.setText(task.getTitle());
        } else {
            String space = task.getTitle() + " ";
            String doubleHit = task.getDouble_text();
            TaskLimitTagDrawable tagDrawable = new TaskLimitTagDrawable("#FC4B5D", "#ffffff", task.getDouble_text());
            SpannableString spaceSpan = new SpannableString(space);
            SpannableString doubleHitSpan = new SpannableString(doubleHit);
            doubleHitSpan.setSpan(new VerticalImageSpan(tagDrawable), 0, doubleHitSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(spaceSpan);
            builder.append(doubleHitSpan);
            viewHolder.mTitle.setText(builder);
        }
        viewHolder.mCoins.setText(task.getPrize_intro());
        viewHolder.mAward.setText(task.getButton_text());
        viewHolder.mTvProgressDesc.setText(task.getPercent_text());/* 进度描述*/
        // Enabled only for exactly "1"; null or any other value disables the button and gives it
        // the faded background.
        boolean enable = TextUtils.equals(task.getButton_click(), "1");
        viewHolder.mAward.setEnabled(enable);
        viewHolder.mAward.setTextColor(mContext.getResources().getColor(enable ? R.color.white : R.color.white60));
        viewHolder.mAward.setBackgroundResource(enable ? R.drawable.gradient_corner_4_fd5c4d_fb2d7a : R.drawable.gradient_corner_4_fd5c4d40_fb2d7a40);
        viewHolder.mIntro.setText(task.getIntro());
        // Claiming needs an empty action and a button_click of "1". Otherwise, when the task
        // gender is 0 and the stored user gender is 1, a toast message is shown. Any other
        // combination does nothing.
        viewHolder.mAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRoomTaskFragment != null) {
                    if (TextUtils.isEmpty(task.getAction()) && "1".equals(task.getButton_click())) {
                        mRoomTaskFragment.prizeTask(task.getId());
                    } else if (task.getGender() == 0 && PreferenceManager.getInstance().getUserGender() == 1) {
                        ToastUtils.getInstance().showToast("实名认证女主播才能领取");
                    }
                }
            }
        });

        // Runs after the enable-based styling, so the text color set here is the one shown:
        // white20 when locked, otherwise white only when percent equals exactly 100 and white60
        // below that.
        if ("1".equals(task.getButton_lock())) {
            viewHolder.mLock.setVisibility(View.VISIBLE);
            viewHolder.mAward.setTextColor(mContext.getResources().getColor(R.color.white20));
        } else {
            viewHolder.mAward.setTextColor(mContext.getResources().getColor(task.getPercent() == 100 ? R.color.white : R.color.white60));
            viewHolder.mLock.setVisibility(View.GONE);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle, mAward, mIntro, mCoins, mTvProgressDesc;
        private ImageView mLock;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.task_title);
            mCoins = itemView.findViewById(R.id.task_coins);
            mAward = itemView.findViewById(R.id.task_award);
            mIntro = itemView.findViewById(R.id.task_intro);
            mLock = itemView.findViewById(R.id.task_lock);
            mTvProgressDesc = itemView.findViewById(R.id.tv_progress_desc);
        }
    }

    /**
     * Assigned only in the constructor; every click path checks it for null before use.
     */
    private RoomTaskFragment mRoomTaskFragment;

    /**
     * A null or empty code gives type 0; only "inviter_alert", compared without case, gives 1. For
     * example, "Inviter_Alert" gives 1 and "daily" gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        String code = mDatas.get(position).getCode();
        if (TextUtils.isEmpty(code)) {
            return 0;
        } else {
            if ("inviter_alert".equalsIgnoreCase(code)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Static, so it holds no reference to the adapter. It reuses the task_title id, but inside the
     * item_task_laqun layout.
     */
    static class LaQunHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDetail;

        public LaQunHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.task_title);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }
}
