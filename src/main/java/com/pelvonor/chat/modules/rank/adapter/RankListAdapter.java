/*
 * Feeds a ranking RecyclerView in which adapter position 0 is a single header showing the top
 * three users, and every later position is one row for a remaining user. refresh splits an
 * incoming list into the header list and the row list, loadMore appends rows, and
 * updateAwardStatus maps a one-based rank back onto whichever list holds that user before
 * redrawing the right item. The two view holders are inner classes that share the adapter's
 * context, listener, typeface and mShowLevel. mShowLevel picks whether the wealth level or the
 * live level is drawn. Avatar and row taps open HomepageActivity with the user's uid, while
 * prize-button taps forward a rank string to the RankItemClickListener.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.listener.RankItemClickListener;
import com.pelvonor.chat.modules.rank.model.RankUser;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for position 0, the header holding ranks one to three; every other position uses
     * ITEM_TYPE_LIST.
     */
    private static final int ITEM_TYPE_HEAD = 100;
    private static final int ITEM_TYPE_LIST = 102;

    /**
     * Receives prize-button taps from both kinds of holder as rank strings.
     */
    private RankItemClickListener mListener;
    private Context mContext;
    /**
     * Users ranked fourth and below; the user at index i is drawn at adapter position i + 1.
     */
    private List<RankUser> mData;
    /**
     * At most three users, ranks one to three in order, all drawn by the single header item.
     */
    private List<RankUser> mHeadData;
    private LayoutInflater mInflater;
    /**
     * Loaded once per adapter from the assets folder and applied to the rank number of each row
     * holder.
     */
    private Typeface typeface;
    /**
     * Set by refresh; "wealth_level" or "live_level" chooses which level each holder draws, and
     * any other value, including null, hides the level view.
     */
    private String mShowLevel;

    public RankListAdapter(Context context, RankItemClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<>();
        mHeadData = new ArrayList<>();
        mListener = listener;
        typeface = Typeface.createFromAsset(Objects.requireNonNull(context).getAssets(), "DINCondensedBold.woff.ttf");
    }

    /**
     * Replaces all content. The list is copied into mData, then up to three leading users are
     * moved into mHeadData, so five users leave three in the header and two rows, and getItemCount
     * returns 3. A null list clears both lists, leaving only the header, which then draws its
     * placeholders.
     */
    public void refresh(List<RankUser> rankUsers, String show_level) {
        mShowLevel = show_level;
        mData.clear();
        mHeadData.clear();
        if (rankUsers != null) {
            mData.addAll(rankUsers);
        }

        // The first three users are shown in the header item
        for (int i = 0; i < 3; i++) {
            // Removing index 0 on each pass keeps the order, so mHeadData gets ranks one, two and
            // three and mData starts at rank four; with fewer than three users the remaining
            // passes do nothing.
            if (mData.size() > 0) {
                mHeadData.add(mData.remove(0));
            }
        }

        // A full reset is used because the header content and the row count may both change at
        // once.
        notifyDataSetChanged();
    }

    /**
     * Appends rows without touching the header; null or empty input is ignored, so no empty insert
     * is reported.
     */
    public void loadMore(List<RankUser> rankUsers) {
        if (rankUsers != null && rankUsers.size() != 0) {
            // Read before adding. Because the header counts as one item, the old count equals the
            // adapter position of the first new row: ten rows give a count of 11, and the new rows
            // start at position 11.
            int oldItemCount = getItemCount();
            mData.addAll(rankUsers);
            notifyItemRangeInserted(oldItemCount, rankUsers.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder type follows getItemViewType, so position 0 always gets the header layout.
        if (viewType == ITEM_TYPE_HEAD) {
            return new HeadItemViewHolder(mInflater.inflate(R.layout.ranking_list_head, parent, false));
        } else if (viewType == ITEM_TYPE_LIST) {
            return new ListItemViewHolder(mInflater.inflate(R.layout.item_ranking_list, parent, false));
        }

        // Any other view type gets a bare View with nothing bound to it.
        return new EmptyItemViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header always rebinds from the whole mHeadData list, whatever the position.
        if (holder instanceof HeadItemViewHolder) {
            HeadItemViewHolder headHolder = (HeadItemViewHolder) holder;
            headHolder.setData(mHeadData);
        } else if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder listHolder = (ListItemViewHolder) holder;
            // Shifts past the header so the adapter position becomes an index into mData; position
            // 1 reads mData[0].
            position --;
            // If a position runs past mData, the holder keeps its previous content instead of
            // throwing.
            if (position < mData.size()) {
                listHolder.setData(mData.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, which is present even when there are no users at all.
        return mData.size() + 1;
    }

    /**
     * Marks the user with the given one-based rank as having claimed the prize, so the next bind
     * disables that user's button. Integer.parseInt throws NumberFormatException for a non-numeric
     * rank.
     */
    public void updateAwardStatus(String rank) {
        int position = Integer.parseInt(rank);
        // Ranks one to three live in mHeadData; rank 2 becomes index 1, and the whole header item
        // at position 0 is redrawn.
        if (position < 4) {
            position--;
            if (position >= 0 && position < mHeadData.size()) {
                mHeadData.get(position).setButton_click("0");
                notifyItemChanged(0);
            }
        } else {
            // Handles rank four and below. Rank 5 becomes position 2, which is its adapter
            // position, and i = 1 is its mData index, since mData starts at rank four.
            position -= 3;
            int i = position - 1;
            // Ranks outside the loaded lists, including zero and negatives, change nothing.
            if (i >= 0 && i < mData.size()) {
                mData.get(i).setButton_click("0");
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEAD;
        }

        return ITEM_TYPE_LIST;
    }

    /**
     * Holds the plain View created for a view type the adapter does not recognise.
     */
    private class EmptyItemViewHolder extends RecyclerView.ViewHolder {
        EmptyItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the three podium slots of the header; each slot keeps its current RankUser so its
     * click handler can find it later.
     */
    private class HeadItemViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView civ_avatar_top1;
        private SimpleDraweeView civ_avatar_top_anima1;
        private TextView tv_nickname_top1;
        private LevelView iv_level_top1;
        private ImageView iv_rank_top1_vip_grade;
        private TextView tv_text_top1;
        private TextView btn_receive_vip1;

        private SimpleDraweeView civ_avatar_top2;
        private SimpleDraweeView civ_avatar_top_anima2;
        private TextView tv_nickname_top2;
        private LevelView iv_level_top2;
        private ImageView iv_rank_top2_vip_grade;
        private TextView tv_text_top2;
        private TextView btn_receive_vip2;

        private SimpleDraweeView civ_avatar_top3;
        private SimpleDraweeView civ_avatar_top_anima3;
        private TextView tv_nickname_top3;
        private LevelView iv_level_top3;
        private ImageView iv_rank_top3_vip_grade;
        private TextView tv_text_top3;
        private TextView btn_receive_vip3;

        /**
         * Set by setData and reset to null for an empty slot, so a tap on that slot's avatar does
         * nothing.
         */
        private RankUser user1;
        private RankUser user2;
        private RankUser user3;

        HeadItemViewHolder(View itemView) {
            super(itemView);

            civ_avatar_top1 = itemView.findViewById(R.id.civ_avatar_top1);
            civ_avatar_top_anima1 = itemView.findViewById(R.id.civ_avatar_top_anima1);
            tv_nickname_top1 = itemView.findViewById(R.id.tv_nickname_top1);
            iv_level_top1 = itemView.findViewById(R.id.iv_level_top1);
            iv_rank_top1_vip_grade = itemView.findViewById(R.id.iv_rank_top1_vip_grade);
            tv_text_top1 = itemView.findViewById(R.id.tv_text_top1);
            btn_receive_vip1 = itemView.findViewById(R.id.btn_receive_vip1);

            // The avatar and prize button of every slot share one listener, which tells them apart
            // by view id.
            civ_avatar_top1.setOnClickListener(noDoubleClickListener);
            btn_receive_vip1.setOnClickListener(noDoubleClickListener);

            civ_avatar_top2 = itemView.findViewById(R.id.civ_avatar_top2);
            civ_avatar_top_anima2 = itemView.findViewById(R.id.civ_avatar_top_anima2);
            tv_nickname_top2 = itemView.findViewById(R.id.tv_nickname_top2);
            iv_level_top2 = itemView.findViewById(R.id.iv_level_top2);
            iv_rank_top2_vip_grade = itemView.findViewById(R.id.iv_rank_top2_vip_grade);
            tv_text_top2 = itemView.findViewById(R.id.tv_text_top2);
            btn_receive_vip2 = itemView.findViewById(R.id.btn_receive_vip2);

            civ_avatar_top2.setOnClickListener(noDoubleClickListener);
            btn_receive_vip2.setOnClickListener(noDoubleClickListener);

            civ_avatar_top3 = itemView.findViewById(R.id.civ_avatar_top3);
            civ_avatar_top_anima3 = itemView.findViewById(R.id.civ_avatar_top_anima3);
            tv_nickname_top3 = itemView.findViewById(R.id.tv_nickname_top3);
            iv_level_top3 = itemView.findViewById(R.id.iv_level_top3);
            iv_rank_top3_vip_grade = itemView.findViewById(R.id.iv_rank_top3_vip_grade);
            tv_text_top3 = itemView.findViewById(R.id.tv_text_top3);
            btn_receive_vip3 = itemView.findViewById(R.id.btn_receive_vip3);

            civ_avatar_top3.setOnClickListener(noDoubleClickListener);
            btn_receive_vip3.setOnClickListener(noDoubleClickListener);

        }

        /**
         * Avatar taps open that slot's user homepage with the uid as an Integer extra. Prize taps
         * report the slot's fixed rank "1", "2" or "3", the same one-based numbering that
         * updateAwardStatus parses.
         */
        NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.civ_avatar_top1:
                        if (user1 != null) {
                            Intent intent1 = new Intent(mContext, HomepageActivity.class);
                            intent1.putExtra("uid", Integer.valueOf(user1.getUid()));
                            mContext.startActivity(intent1);
                        }
                        break;
                    case R.id.btn_receive_vip1:
                        getPrize("1");
                        break;
                    case R.id.civ_avatar_top2:
                        if (user2 != null) {
                            Intent intent2 = new Intent(mContext, HomepageActivity.class);
                            intent2.putExtra("uid", Integer.valueOf(user2.getUid()));
                            mContext.startActivity(intent2);
                        }
                        break;
                    case R.id.btn_receive_vip2:
                        getPrize("2");
                        break;
                    case R.id.civ_avatar_top3:
                        if (user3 != null) {
                            Intent intent3 = new Intent(mContext, HomepageActivity.class);
                            intent3.putExtra("uid", Integer.valueOf(user3.getUid()));
                            mContext.startActivity(intent3);
                        }
                        break;
                    case R.id.btn_receive_vip3:
                        getPrize("3");
                        break;
                }
            }
        };

        private void setData(List<RankUser> data) {

            // The assignment inside the condition stores the slot's user, so a missing entry and a
            // null entry both fall into the placeholder branch below.
            if (data.size() > 0 && (user1 = data.get(0)) != null) {
                civ_avatar_top1.setImageURI(OtherUtils.getFileUrl(user1.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima1);

                tv_nickname_top1.setText(user1.getNickname());

                // Made visible again because an earlier bind or the placeholder branch may have
                // hidden it.
                iv_level_top1.setVisibility(View.VISIBLE);
                int live_level = Integer.valueOf(user1.getLive_level());
                int wealth_level = Integer.valueOf(user1.getWealth_level());

                boolean main_rank = TextUtils.equals("wealth_level", mShowLevel);
                boolean love_rank = TextUtils.equals("live_level", mShowLevel);
                // The level view is updated when mShowLevel matches one of the two level kinds, and
                // hidden otherwise.
                if (main_rank) {
                    iv_level_top1.setWealthLevel(wealth_level);
                } else if (love_rank) {
                    iv_level_top1.setLiveLevel(live_level);
                } else {
                    iv_level_top1.setVisibility(View.GONE);
                }

                // Likewise restored after a placeholder bind hid it.
                tv_text_top1.setVisibility(View.VISIBLE);
                tv_text_top1.setText(user1.getText());
                // The prize button appears only when the user has button text; empty or null text
                // hides it.
                if (!TextUtils.isEmpty(user1.getButton_text())) {
                    btn_receive_vip1.setVisibility(View.VISIBLE);
                    btn_receive_vip1.setText(user1.getButton_text());
                } else {
                    btn_receive_vip1.setVisibility(View.GONE);
                }

                // Enabled only when button_click is exactly "1"; updateAwardStatus sets it to "0",
                // which disables the button on the next bind.
                btn_receive_vip1.setEnabled(TextUtils.equals("1", user1.getButton_click()));

            } else {
                // Clears the slot so data from an earlier refresh is neither shown nor clickable;
                // slot one uses its own placeholder drawable, while slots two and three share
                // another.
                user1 = null;
                civ_avatar_top1.setActualImageResource(R.drawable.rankings_noman_b);
                tv_nickname_top1.setText("");
                tv_text_top1.setVisibility(View.GONE);
                iv_level_top1.setVisibility(View.GONE);
                btn_receive_vip1.setVisibility(View.GONE);
                iv_rank_top1_vip_grade.setVisibility(View.GONE);
                // The animation overlay is attached in both branches, so it runs whether or not
                // the slot has a user.
                setAvatorAnimation(civ_avatar_top_anima1);
            }

            // Same binding as slot one, using index 1.
            if (data.size() > 1 && (user2 = data.get(1)) != null) {
                civ_avatar_top2.setImageURI(OtherUtils.getFileUrl(user2.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima2);

                tv_nickname_top2.setText(user2.getNickname());

                if (!TextUtils.equals("0", user2.getVip_level())) {
                    iv_rank_top2_vip_grade.setVisibility(View.GONE);
                } else {
                    iv_rank_top2_vip_grade.setVisibility(View.GONE);
                }
                iv_level_top2.setVisibility(View.VISIBLE);
                int live_level = Integer.valueOf(user2.getLive_level());
                int wealth_level = Integer.valueOf(user2.getWealth_level());

                boolean main_rank = TextUtils.equals("wealth_level", mShowLevel);
                boolean love_rank = TextUtils.equals("live_level", mShowLevel);
                if (main_rank) {
                    iv_level_top2.setWealthLevel(wealth_level);
                } else if (love_rank) {
                    iv_level_top2.setLiveLevel(live_level);
                } else {
                    iv_level_top2.setVisibility(View.GONE);
                }

                tv_text_top2.setVisibility(View.VISIBLE);
                tv_text_top2.setText(user2.getText());
                if (!TextUtils.isEmpty(user2.getButton_text())) {
                    btn_receive_vip2.setVisibility(View.VISIBLE);
                    btn_receive_vip2.setText(user2.getButton_text());
                } else {
                    btn_receive_vip2.setVisibility(View.GONE);
                }

                btn_receive_vip2.setEnabled(TextUtils.equals("1", user2.getButton_click()));

            } else {
                user2 = null;
                civ_avatar_top2.setActualImageResource(R.drawable.rankings_noman_s);
                tv_nickname_top2.setText("");
                tv_text_top2.setVisibility(View.GONE);
                iv_level_top2.setVisibility(View.GONE);
                btn_receive_vip2.setVisibility(View.GONE);
                iv_rank_top2_vip_grade.setVisibility(View.GONE);
                setAvatorAnimation(civ_avatar_top_anima2);
            }

            // Same binding as slot one, using index 2.
            if (data.size() > 2 && (user3 = data.get(2)) != null) {
                civ_avatar_top3.setImageURI(OtherUtils.getFileUrl(user3.getAvatar()));
                setAvatorAnimation(civ_avatar_top_anima3);

                tv_nickname_top3.setText(user3.getNickname());

                iv_level_top3.setVisibility(View.VISIBLE);
                int live_level = Integer.valueOf(user3.getLive_level());
                int wealth_level = Integer.valueOf(user3.getWealth_level());

                boolean main_rank = TextUtils.equals("wealth_level", mShowLevel);
                boolean love_rank = TextUtils.equals("live_level", mShowLevel);
                if (main_rank) {
                    iv_level_top3.setWealthLevel(wealth_level);
                } else if (love_rank) {
                    iv_level_top3.setLiveLevel(live_level);
                } else {
                    iv_level_top3.setVisibility(View.GONE);
                }

                tv_text_top3.setVisibility(View.VISIBLE);
                tv_text_top3.setText(user3.getText());
                if (!TextUtils.isEmpty(user3.getButton_text())) {
                    btn_receive_vip3.setVisibility(View.VISIBLE);
                    btn_receive_vip3.setText(user3.getButton_text());
                } else {
                    btn_receive_vip3.setVisibility(View.GONE);
                }

                btn_receive_vip3.setEnabled(TextUtils.equals("1", user3.getButton_click()));

            } else {
                user3 = null;
                civ_avatar_top3.setActualImageResource(R.drawable.rankings_noman_s);
                tv_nickname_top3.setText("");
                tv_text_top3.setVisibility(View.GONE);
                iv_level_top3.setVisibility(View.GONE);
                btn_receive_vip3.setVisibility(View.GONE);
                iv_rank_top3_vip_grade.setVisibility(View.GONE);
                setAvatorAnimation(civ_avatar_top_anima3);
            }
        }

        /**
         * Attaches an auto-playing animated drawable from the app resources, addressed by Fresco's
         * local resource URI scheme with the drawable id as its path.
         */
        private void setAvatorAnimation(SimpleDraweeView simpleDraweeView) {
            // Built only once per view; later binds find a controller already set and leave the
            // running animation alone.
            if (simpleDraweeView.getController() == null) {
                Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.rank_animation)).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .setOldController(simpleDraweeView.getController()).build();

                simpleDraweeView.setController(controller);
            }
        }

        /**
         * Passes the rank to the adapter's listener and changes no state, so the button stays
         * enabled until updateAwardStatus runs and the item is rebound.
         */
        public void getPrize(String rank) {
            mListener.onGetAwardClick(rank);
        }
    }

    /**
     * Binds one row for a user ranked fourth or below.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_rank;
        private TextView mTv_nickname;
        private SimpleDraweeView mIv_icon;
        private LevelView mIv_lever;
        private ConstraintLayout mll;
        private TextView mTv_text;
        private TextView btn_receive_vip;
        private ImageView iv_vip_grade;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            mTv_rank = itemView.findViewById(R.id.tv_item_rankinglist_rank);
            mTv_rank.setTypeface(typeface);
            mTv_nickname = itemView.findViewById(R.id.tv_item_rankinglist_nickname);
            mIv_icon = itemView.findViewById(R.id.iv_item_rankinglist_icon);
            mIv_lever = itemView.findViewById(R.id.iv_item_rankinglist_lever);
            mll = itemView.findViewById(R.id.ll_item_rankinglist);
            mTv_text = itemView.findViewById(R.id.tv_text);
            iv_vip_grade= itemView.findViewById(R.id.iv_rank_vip_grade);
            btn_receive_vip = itemView.findViewById(R.id.btn_receive_vip);
            // The whole row and its prize button share one listener, which tells them apart by
            // view id.
            mll.setOnClickListener(noDoubleClickListener);
            btn_receive_vip.setOnClickListener(noDoubleClickListener);
        }

        /**
         * Both branches read the row's user from the prize button's tag, which setData sets on
         * every bind, so the user matches the current row even after recycling.
         */
        NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                RankUser data;
                switch (view.getId()) {
                    case R.id.btn_receive_vip:
                        data=(RankUser)btn_receive_vip.getTag();
                        // Forwards the user's own rank string, in the form updateAwardStatus later
                        // parses.
                        getPrize(data.getRank());
                        break;
                    case R.id.ll_item_rankinglist:
                        data=(RankUser)btn_receive_vip.getTag();
                        Intent intent1 = new Intent(OtherUtils.scanForActivity(mContext), HomepageActivity.class);
                        intent1.putExtra("uid",Integer.valueOf(data.getUid()));
                        mContext.startActivity(intent1);
                        break;
                }
            }
        };

        /**
         * Every shown field, visibility included, is reset on each bind, because a recycled holder
         * still carries the previous user's state.
         */
        private void setData(RankUser user) {
            mTv_rank.setText(user.getRank());
            mIv_icon.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            mTv_nickname.setText(user.getNickname());
            int live_level = Integer.valueOf(user.getLive_level());
            int wealth_level = Integer.valueOf(user.getWealth_level());
            // As in the header, the level view is hidden when mShowLevel matches neither kind.
            boolean main_rank = TextUtils.equals("wealth_level", mShowLevel);
            boolean love_rank = TextUtils.equals("live_level", mShowLevel);
            // Unlike in the header, visibility is set in each branch here.
            if (main_rank) {
                mIv_lever.setWealthLevel(wealth_level);
                mIv_lever.setVisibility(View.VISIBLE);
            } else if (love_rank) {
                mIv_lever.setLiveLevel(live_level);
                mIv_lever.setVisibility(View.VISIBLE);
            } else {
                mIv_lever.setVisibility(View.GONE);
            }

            mTv_text.setText(user.getText());
            if (!TextUtils.isEmpty(user.getButton_text())) {
                btn_receive_vip.setVisibility(View.VISIBLE);
                btn_receive_vip.setText(user.getButton_text());
            } else {
                btn_receive_vip.setVisibility(View.GONE);
            }
            // As in the header, only "1" enables the button.
            btn_receive_vip.setEnabled(TextUtils.equals("1", user.getButton_click()));
            // The click listener reads this tag, so it must be set for every bound user.
            btn_receive_vip.setTag(user);
            btn_receive_vip.setClickable(true);
        }

        private void getPrize(String rank) {
            mListener.onGetAwardClick(rank);
        }
    }
}
