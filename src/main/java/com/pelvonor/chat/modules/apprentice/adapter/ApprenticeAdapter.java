/*
 * Shows the apprentice page as one RecyclerView whose rows are ApprenticeEntity items, each with a
 * type field that picks the row kind. getItemViewType returns that type unchanged.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder dispatches by
 * holder class to a setup method. Each setup method fills views from the entity and forwards
 * clicks to the optional ApprenticeClickListener. The adapter keeps the caller's list by
 * reference. refresh replaces or appends rows, while refreshInviter and refreshScore patch the
 * rows at fixed indexes 2 and 3 and rebind only those rows.
 */
package com.pelvonor.chat.modules.apprentice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.EventReport;
import com.pelvonor.chat.model.InviterData;
import com.pelvonor.chat.model.InviterLog;
import com.pelvonor.chat.model.InviterUser;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.apprentice.model.ApprenticeEntity;
import com.pelvonor.chat.modules.me.TaskActivity2;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.quavovia.huadeng.R;

import java.util.List;

public class ApprenticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type ids. Every entity's type must be one of these nine values, because getItemViewType
     * passes it straight to onCreateViewHolder, which only has cases for these.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_MY_INVITATION_CODE = 2;
    public static final int TYPE_SCORE = 3;
    public static final int TYPE_APPRENTICE_NUMBER = 4;
    public static final int TYPE_APPRENTICE_APPRENTICE_NUMBER = 5;
    public static final int TYPE_EARNINGS_TITLE = 6;
    public static final int TYPE_NO_EARNINGS = 7;
    public static final int TYPE_EARNINGS_ITEM = 8;
    public static final int TYPE_CURRENT_VIP_LEVEL = 9;

    /**
     * Info row holder. The container gets one benefit line per rate string on every bind, and the
     * detail view opens the task screen.
     */
    static class ApprenticeTipViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llBenefitContainer;
        private View viewDetail;

        public ApprenticeTipViewHolder(View itemView) {
            super(itemView);
            llBenefitContainer = itemView.findViewById(R.id.ll_benefit_container);
            viewDetail = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * VIP row holder, showing the avatar, the current level name and an upgrade/renew button that
     * may be hidden.
     */
    static class ApprenticeVipInfoHolder extends  RecyclerView.ViewHolder {

        TextView tvUpGrade;
        TextView tvCurrentLevel;
        SimpleDraweeView sdvAvatar;

        public ApprenticeVipInfoHolder(View itemView) {
            super(itemView);
            tvUpGrade = itemView.findViewById(R.id.tv_upgrade);
            tvCurrentLevel = itemView.findViewById(R.id.tv_current_vip);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
        }
    }

    /**
     * Score row holder. The withdrawable amount has two views, an animated TickerView and a plain
     * TextView fallback, and only one of them is visible at a time.
     */
    static class ScoreViewHolder extends RecyclerView.ViewHolder {

        TextView tv_can_get_score;
        TickerView tv_can_get_score_ticker;
        View view_get_score;
        TextView tv_total_score;
        TextView tv_today_score;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            tv_can_get_score = itemView.findViewById(R.id.tv_can_get_score);
            tv_can_get_score_ticker = itemView.findViewById(R.id.tv_can_get_score_ticker);
            // Gives the ticker the digit character list so changed digits scroll to their new
            // value.
            tv_can_get_score_ticker.setCharacterLists(TickerUtils.provideNumberList());
            view_get_score = itemView.findViewById(R.id.view_get_score);
            tv_total_score = itemView.findViewById(R.id.tv_total_score);
            tv_today_score = itemView.findViewById(R.id.tv_today_score);
        }

        /**
         * Needs a non-null InviterData on the entity. The three amounts are strings and are shown
         * exactly as given.
         */
        public void bindData(ApprenticeEntity data) {
            InviterData inviterData = data.getInviterData();
            setGetScoreText(inviterData.getMoney());
            tv_total_score.setText(inviterData.getSum_money());
            tv_today_score.setText(inviterData.getToday_money());
        }

        /**
         * 设置可提取收益，这里会做动效
         * @param money - 最新的提取收益数字
         */
        private void setGetScoreText(String money) {
            // If the animated path throws for any reason, the exception is reported and the plain
            // TextView shows the amount instead, so the row still displays a value.
            try {
                // 动效
                setGetScoreTextTicker(money);
            } catch (Exception e) {
                // 不做动效
                tv_can_get_score_ticker.setVisibility(View.GONE);
                tv_can_get_score.setVisibility(View.VISIBLE);
                tv_can_get_score.setText(money);
                EventReport.report(e);
            }
        }

        /**
         * 设置可提取收益，这里会做动效
         * @param money - 最新的提取收益数字
         */
        private void setGetScoreTextTicker(String money) throws Exception {

            // The visibility swap comes first so a previous fallback state is undone when
            // animation works again.
            tv_can_get_score_ticker.setVisibility(View.VISIBLE);
            tv_can_get_score.setVisibility(View.GONE);

            // 上一次显示的是否全是 0 和小数点
            String lastTickerText = tv_can_get_score_ticker.getText();
            // Stays true for an empty previous text as well, so the very first bind also starts
            // from zeros rather than animating from nothing.
            boolean allChar0 = true;
            for (char character : lastTickerText.toCharArray()) {
                if (! ("0".equalsIgnoreCase(String.valueOf(character)) || ".".equalsIgnoreCase(String.valueOf(character))) ) {
                    allChar0 =  false;
                    break;
                }
            }

            /* 如果上一次的数字为 0, 先按新数字的格式显示全 0 */
            if (allChar0) {
                // 全 0
                StringBuilder zeroString = new StringBuilder();

                // 小数点和逗号保留, 其余位填 0
                for (char s : money.toCharArray()) {
                    // Dots and commas are copied in place so the zero string has the same shape as
                    // the new value.
                    if (".".equalsIgnoreCase(String.valueOf(s)) || ",".equalsIgnoreCase(String.valueOf(s))) {
                        zeroString.append(String.valueOf(s));
                    } else {
                        zeroString.append("0");
                    }
                }
                // Passing false sets the text without animation. Example: previous "0.00" and new
                // "1,234.56" produce "0,000.00" here, and the final setText then rolls each digit
                // up from 0.
                tv_can_get_score_ticker.setText(zeroString.toString(), false);

            } else if (lastTickerText.length() < money.length()) {
                // 补零
                int length = money.length() - lastTickerText.length();

                // When the new value is longer, zeros are prepended to the old text so both
                // strings line up from the right and each column animates on its own. Example: old
                // "8.50", new "12.50": the difference is 1, money's first char '1' is not a comma,
                // so "08.50" is set and then animated to "12.50".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    char c = money.charAt(i);
                    // Commas that fall in money's leading part are kept, so a grouping separator
                    // does not scroll through digits.
                    if (",".equalsIgnoreCase(String.valueOf(c))) {
                        builder.append(",");
                    } else {
                        builder.append(0);
                    }
                }

                builder.append(lastTickerText);
                tv_can_get_score_ticker.setText(builder.toString(), false);
            }

            // Animates from whatever text is now shown to the new amount. A shorter new value gets
            // no padding and animates straight from the old text.
            tv_can_get_score_ticker.setText(money);
        }
    }

    /**
     * Invitation code row holder. bindData does nothing; all binding happens in
     * setupMyInvitationCodeItem.
     */
    static class MyInvitationCodeViewHolder extends RecyclerView.ViewHolder {

        TextView tvInvitationCode;
        TextView tvCopy;
        View viewCheckedMyInvitateGuide;

        public MyInvitationCodeViewHolder(View itemView) {
            super(itemView);
            viewCheckedMyInvitateGuide = itemView.findViewById(R.id.rl_check_my_invite_guide);
            tvInvitationCode = itemView.findViewById(R.id.tv_invitation_code);
            tvCopy = itemView.findViewById(R.id.tv_copy);
        }

        public void bindData() {

        }
    }

    /**
     * Used by both count row types. The label, the number and the click target are set per bind
     * from the entity type.
     */
    static class ApprenticeNumberViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        TextView tvNumber;

        public ApprenticeNumberViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvNumber = itemView.findViewById(R.id.tv_number);
        }
    }

    /**
     * The title is fixed in the constructor because this row binds no data and onBindViewHolder
     * has no branch for it.
     */
    static class EarningTitleViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitleLabel;

        public EarningTitleViewHolder(View itemView) {
            super(itemView);
            tvTitleLabel = itemView.findViewById(R.id.tv_title_label);
            tvTitleLabel.setText("收益明细");
        }
    }



    /**
     * Empty-state row holding only its inflated layout. Nothing is bound.
     */
    static class NoEarningViewHolder extends RecyclerView.ViewHolder {

        public NoEarningViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * One earnings log line, with a divider that setupEarningItem hides on the last row.
     */
    static class EarningsItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvAction;
        TextView tvTime;
        View viewLine;

        public EarningsItemViewHolder(View itemView) {
            super(itemView);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            viewLine = itemView.findViewById(R.id.view_line);
        }

        public void bindData(ApprenticeEntity entity) {
            InviterLog inviter_log = entity.getInviter_log();
            // The type text is parsed as HTML, so markup in it renders as styled text.
            tvAction.setText(Html.fromHtml(inviter_log.getType_text()));
            tvTime.setText(inviter_log.getCreated_at_text());
        }
    }

    /**
     * mContext starts the task activity. mData is the caller's list itself, so changes made
     * through refresh are visible to the caller and the other way round.
     */
    private Context mContext;
    private ApprenticeClickListener mListener;
    private LayoutInflater mInflater;
    private List<ApprenticeEntity> mData;

    public ApprenticeAdapter(Context context, List<ApprenticeEntity> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
        mContext = context;

        // One params object is shared by every benefit TextView: full width, wrap height and an
        // 8dp top gap between lines.
        mBenefitLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBenefitLayoutParams.topMargin = OtherUtils.dpToPx(8);
    }
    private LinearLayout.LayoutParams mBenefitLayoutParams;

    public void setApprenticeClickListener(ApprenticeClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type outside the nine constants falls through the switch to the return below.
        switch (viewType) {
            case TYPE_INFO:
                return new ApprenticeTipViewHolder(mInflater.inflate(R.layout.apprentice_item_info, parent, false));
            case TYPE_MY_INVITATION_CODE:
                return new MyInvitationCodeViewHolder(mInflater.inflate(R.layout.apprentice_item_myinvitaioncase, parent, false));
            case TYPE_SCORE:
                return new ScoreViewHolder(mInflater.inflate(R.layout.apprentice_item_score, parent, false));
            case TYPE_APPRENTICE_NUMBER:
                return new ApprenticeNumberViewHolder(mInflater.inflate(R.layout.apprentice_item, parent, false));
            case TYPE_APPRENTICE_APPRENTICE_NUMBER:
                return new ApprenticeNumberViewHolder(mInflater.inflate(R.layout.apprentice_apprentice_item, parent, false));
            case TYPE_NO_EARNINGS:
                return new NoEarningViewHolder(mInflater.inflate(R.layout.apprentice_no_earning, parent, false));
            case TYPE_EARNINGS_ITEM:
                return new EarningsItemViewHolder(mInflater.inflate(R.layout.apprentice_earning_item, parent, false));
            case TYPE_EARNINGS_TITLE:
                return new EarningTitleViewHolder(mInflater.inflate(R.layout.recommend_item_broadcast_title, parent, false));
            case TYPE_CURRENT_VIP_LEVEL:
                return new ApprenticeVipInfoHolder(mInflater.inflate(R.layout.apprentice_item_vipinfo, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Title and empty-state holders have no branch here because they have nothing to bind
        // after construction.
        if (holder instanceof ApprenticeTipViewHolder) {
            setupInfo((ApprenticeTipViewHolder) holder, position);
        } else if (holder instanceof MyInvitationCodeViewHolder) {
            setupMyInvitationCodeItem((MyInvitationCodeViewHolder) holder, position);
        } else if (holder instanceof ApprenticeNumberViewHolder) {
            // Types 4 and 5 share one holder class, so the entity's type decides the label, the
            // count field and the callback.
            if (mData.get(position).type == TYPE_APPRENTICE_NUMBER) {
                setupApprenticeNumbeItem((ApprenticeNumberViewHolder) holder, position);
            } else {
                setupApprenticeApprenticeNumbeItem((ApprenticeNumberViewHolder) holder, position);
            }
        } else if (holder instanceof EarningsItemViewHolder) {
            setupEarningItem((EarningsItemViewHolder) holder, position);
        } else if (holder instanceof ScoreViewHolder) {
            setupScoreViewItem((ScoreViewHolder)holder, position);
        } else if (holder instanceof ApprenticeVipInfoHolder) {
            setupLevelInfo((ApprenticeVipInfoHolder) holder, position);
        }
    }

    /**
     * The level must be "0" or a numeric string. Example: "1" and "2" show the upgrade and renew
     * labels, and "3" hides the button.
     */
    private void setupLevelInfo(ApprenticeVipInfoHolder holder, int position) {

        User user = mData.get(position).getUser();
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        Vip_data vip_data = user.getVip_data();
        if ("0".equals(vip_data.getLevel())) {
            holder.tvUpGrade.setText("升级公会长");
            holder.tvUpGrade.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(vip_data.getLevel()) == 1) {
            holder.tvUpGrade.setText("升级军团长");
            holder.tvUpGrade.setVisibility(View.VISIBLE);
        } else  if (Integer.parseInt(vip_data.getLevel()) == 2) {
            holder.tvUpGrade.setText("续费军团长");
            holder.tvUpGrade.setVisibility(View.VISIBLE);
        }else {
            holder.tvUpGrade.setVisibility(View.GONE);
        }

        holder.tvCurrentLevel.setText("当前身份：" + vip_data.getName());

        // The listener is read at click time, so a listener set after binding still receives
        // clicks.
        holder.tvUpGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onUpgradeLevel();
            }
        });
    }

    private void setupInfo(ApprenticeTipViewHolder holder, int position) {

        List<String> rateInfo = mData.get(position).getRateInfo();
        try {
            // Set before the loop, so the detail click works even if building the benefit lines
            // fails.
            holder.viewDetail.setOnClickListener((view->{
                Intent intent = new Intent(mContext, TaskActivity2.class);
                intent.putExtra("is_apprentice_task", true);
                mContext.startActivity(intent);
            }));
            // Recycled holders still hold lines from an earlier bind. Without clearing, the lines
            // would pile up on each rebind.
            holder.llBenefitContainer.removeAllViews();
            for (int i = 0; i < rateInfo.size(); i++) {
                // Inflated with no parent, so the layout params come only from
                // mBenefitLayoutParams at addView.
                TextView textView  = (TextView) mInflater.inflate(R.layout.apprentice_benefit_tv_layout, null);
                textView.setText(Html.fromHtml(rateInfo.get(i)));
                holder.llBenefitContainer.addView(textView, mBenefitLayoutParams);
            }
        } catch (Exception e) {

        }

    }

    private void setupScoreViewItem(ScoreViewHolder holder, int position) {
        ApprenticeEntity item = mData.get(position);
        holder.bindData(item);

        // The click reports the InviterData of the entity bound here, which is the object
        // refreshScore later sets to "0".
        holder.view_get_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onGetScoreClick(item.getInviterData());
                }
            }
        });
    }

    private void setupMyInvitationCodeItem(MyInvitationCodeViewHolder holder, int position) {

        ApprenticeEntity item = mData.get(position);

        // 查看我的邀请引导
        holder.viewCheckedMyInvitateGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheckedMyInVitateGuide(item.getInviter_user());
                }
            }
        });
        // The code is shown only when both an inviter user and a non-empty code exist. Otherwise
        // the row shows a prompt text and the button gets a different label.
        InviterUser inviterUser = item.getInviter_user();

        if (inviterUser == null || TextUtils.isEmpty(item.getInviter_code())) {
            holder.tvCopy.setText("查看");
            holder.tvInvitationCode.setText("请先拜师");
        } else  {
            holder.tvCopy.setText("复制");
            holder.tvInvitationCode.setText(item.getInviter_code());

        }

        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the inviterUser captured at bind time but reads the code from the entity
                // again at click time.
                if (inviterUser == null || TextUtils.isEmpty(item.getInviter_code())) {
                    ToastUtils.getInstance().showToast("请先拜师");
                } else  {
                    ToastUtils.getInstance().showToast( view.getContext().getResources().getString(R.string.copied_succeed));
                    // Copies the displayed text, which in this branch is the invitation code.
                    OtherUtils.copyToClipboard(view.getContext(), holder.tvInvitationCode.getText().toString());
                }
            }
        });
    }



    private void setupApprenticeApprenticeNumbeItem(ApprenticeNumberViewHolder holder, int position) {
        ApprenticeEntity entity = mData.get(position);
        holder.tvLabel.setText(R.string.apprentice_apprentice_number);
        // The inviter_son_num string is shown as-is, under the label for the second-level count.
        holder.tvNumber.setText(entity.getInviter_son_num());
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onApprenticeApprenticeNumberClick();
            }
        });
    }

    private void setupApprenticeNumbeItem(ApprenticeNumberViewHolder holder, int position) {
        ApprenticeEntity entity = mData.get(position);
        holder.tvLabel.setText(R.string.apprentice_number);
        // The inviter_number string is shown as-is, under the label for the direct count.
        holder.tvNumber.setText(entity.getInviter_number());
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onApprenticeNumberClick();
            }
        });
    }


    private void setupEarningItem(EarningsItemViewHolder holder, int position) {

        // Only the last row of the whole list loses its divider, so this is right only when
        // earnings items end the list.
        if (position == mData.size() -1) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        holder.bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's type is both the view type and the key for onCreateViewHolder.
        return mData.get(position).type;
    }


    public void refresh(boolean isRefresh, List<ApprenticeEntity> moreData) {

        if (isRefresh) {
            mData.clear();
        }

        // Index of the current last row, which loses its divider in setupEarningItem. It is
        // re-notified after appending so its divider comes back. Example: 5 rows plus 3 more gives
        // oldSize 4, row 4 changed and rows 5 to 7 inserted.
        int oldSize = mData.size() - 1;
        mData.addAll(moreData);

        if (isRefresh) {
            // A cleared list gets a full redraw, since there are no old positions to diff against.
            notifyDataSetChanged();
        } else {
            notifyItemChanged(oldSize);
            notifyItemRangeInserted(oldSize + 1, moreData.size());
        }
    }

    public void refreshInviter(InviterUser inviter) {
        // Index 2 must hold the invitation code row. Rebinding it updates both the shown code text
        // and the copy button.
        mData.get(2).setInviter_user(inviter);
        notifyItemChanged(2);
    }

    public void refreshScore() {
        // Index 3 must hold the score row. Setting "0" and rebinding animates the ticker down to
        // zero.
        mData.get(3).getInviterData().setMoney("0");
        notifyItemChanged(3);
    }



    /**
     * Row callbacks. Every call site checks for a null listener, so setting one is optional.
     */
    public interface ApprenticeClickListener {
        void onApprenticeNumberClick();
        void onApprenticeApprenticeNumberClick();
        void onCheckedMyInVitateGuide(InviterUser inviterData);
        void onGetScoreClick(InviterData inviterData);
        void onUpgradeLevel();
    }


}
