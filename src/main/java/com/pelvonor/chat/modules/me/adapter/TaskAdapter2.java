/*
 * Shows a list of RoomTask entries in a RecyclerView using two row layouts. Entries whose code
 * equals "inviter_alert", ignoring case, get a compact row with a title and a detail button, and
 * all other entries get the full task row. addAll replaces the whole list, getItemViewType picks
 * the layout for each entry, and onBindViewHolder sends each holder to the matching setup method.
 * Button taps go back to the owning TaskFragment2 to show a dialog or claim a prize, or open
 * ApprenticeActivity. A button_click value of "1" marks a button as active, shown white at full
 * alpha, and any other value dims it.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.TaskLimitTagDrawable;
import com.pelvonor.chat.customview.VerticalImageSpan;
import com.pelvonor.chat.model.RoomTask;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter2 extends RecyclerView.Adapter {
    private Context mContext;
    private TaskFragment2 mFragment;

    /**
     * Owned by the adapter; addAll copies entries into it rather than keeping the caller's list.
     */
    private List<RoomTask> mDatas = new ArrayList<>();

    public TaskAdapter2(TaskFragment2 fragment, Context context) {
        super();
        mContext = context;
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 comes only from getItemViewType for the "inviter_alert" code, and every
        // other type gets the full task layout.
        if (viewType == 1) {
            return new LaQunHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_laqun, parent, false));
        } else {
            return new Taskholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list2, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        RoomTask task = mDatas.get(position);
        String code = task.getCode();
        // Null or empty codes count as ordinary tasks (type 0).
        if (TextUtils.isEmpty(code))
            return 0;
        if ("inviter_alert".equalsIgnoreCase(code))
            return 1;
        return 0;
    }

    public void addAll(List<RoomTask> datas) {
        // Clearing first makes this a full replace rather than an append, and the whole list is
        // redrawn.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof Taskholder) {
            setupTaskHolder((Taskholder) holder, position);
        } else if (holder instanceof LaQunHolder) {
            setupLaqunHolder((LaQunHolder) holder, position);
        }
    }

    private void setupLaqunHolder(LaQunHolder holder, int position) {
        final RoomTask task = mDatas.get(position);

        holder.tvTitle.setText(task.getTitle());
        holder.tvDetail.setText(task.getButton_text());
        // The lambda captures this row's task, so a tap acts on the entry bound at that time. It
        // does nothing when no fragment was given or when button_click is not "1".
        holder.tvDetail.setOnClickListener(v -> {
            if (mFragment == null)
                return;
            if ("1".equals(task.getButton_click())) {
                mFragment.showDialog(task.getIntro());
            }
        });

        // For example, button_click "1" gives white text at alpha 1.0, while "0" or null gives
        // white60 at alpha 0.6.
        boolean buttonClick = TextUtils.equals(task.getButton_click(), "1");
        holder.tvDetail.setTextColor(mContext.getResources().getColor(buttonClick ? R.color.white : R.color.white60));
        holder.tvDetail.setAlpha(buttonClick ? 1.0f : 0.6f);
    }

    private void setupTaskHolder(Taskholder holder, int position) {
        final RoomTask task = mDatas.get(position);
        final Taskholder taskholder = holder;
        // Without double_text the title is plain text. Otherwise the title gets a trailing space
        // and the double_text is appended as an image span, so the tag is drawn as a drawable
        // after the title.
        if (TextUtils.isEmpty(task.getDouble_text())) {
            taskholder.mTitle.setText(task.getTitle());
        } else {
            String title = task.getTitle() + " ";
            String doubleTag = task.getDouble_text();
            TaskLimitTagDrawable drawable = new TaskLimitTagDrawable("#FC4B5D", "#ffffff", task.getDouble_text());
            SpannableString titleSpannable = new SpannableString(title);
            SpannableString tagSpannable = new SpannableString(doubleTag);
            // The span covers the whole tag string, so on screen its characters are replaced by
            // the drawable.
            tagSpannable.setSpan(new VerticalImageSpan(drawable), 0, tagSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(titleSpannable);
            ssb.append(tagSpannable);

            taskholder.mTitle.setText(ssb);
        }
        taskholder.mCoins.setText(task.getPrize_intro());
        taskholder.mAward.setText(task.getButton_text());
        taskholder.mTvProgressDesc.setText(task.getPercent_text());
        boolean buttonClick = TextUtils.equals(task.getButton_click(), "1");
        // The lock check at the end of this method sets the text colour again; only the alpha set
        // here remains.
        taskholder.mAward.setTextColor(mContext.getResources().getColor(buttonClick ? R.color.white : R.color.white60));
        taskholder.mAward.setAlpha(buttonClick ? 1.0f : 0.6f);
        taskholder.mIntro.setText(task.getIntro());
        // The argument 2000 is passed to NoDoubleClickListener, and the handler checks its cases
        // in order.
        taskholder.mAward.setOnClickListener(new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mFragment == null) {
                    return;
                }
                // An empty action with an active button claims the prize by task id, and action
                // "user/invite" opens ApprenticeActivity. Any other case only shows a toast, and
                // only when the task's gender is 0 and the stored user gender is 1; otherwise the
                // tap does nothing.
                if (TextUtils.isEmpty(task.getAction()) && "1".equals(task.getButton_click())) {
                    mFragment.prizeTask(task.getId());
                } else if ("user/invite".equals(task.getAction())) {
                    mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                } else {
                    if (task.getGender() == 0 && PreferenceManager.getInstance().getUserGender() == 1) {
                        ToastUtils.getInstance().showToast("实名认证女主播才能领取");
                    }
                }
            }
        });
        // When button_lock is "1", the lock icon shows and the text is white20. Otherwise the text
        // is white only when percent is 100; for example, 40 gives white60.
        if ("1".equals(task.getButton_lock())) {
            taskholder.mAward.setTextColor(mContext.getResources().getColor(R.color.white20));
            taskholder.mLock.setVisibility(View.VISIBLE);
        } else {
            taskholder.mAward.setTextColor(mContext.getResources().getColor(task.getPercent() == 100 ? R.color.white : R.color.white60));
            taskholder.mLock.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the inviter_alert row; its views are looked up once and reused on every bind.
     */
    static class LaQunHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDetail;

        public LaQunHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.task_title);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Holder for the full task row; the lock icon is shown or hidden on each bind.
     */
    public class Taskholder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mCoins;
        private TextView mAward;
        private TextView mIntro;
        private ImageView mLock;
        private TextView mTvProgressDesc;

        public Taskholder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.task_title);
            mCoins = itemView.findViewById(R.id.task_coins);
            mAward = itemView.findViewById(R.id.task_award);
            mIntro = itemView.findViewById(R.id.task_intro);
            mLock = itemView.findViewById(R.id.task_lock);
            mTvProgressDesc = itemView.findViewById(R.id.tv_progress_desc);
        }
    }
}
