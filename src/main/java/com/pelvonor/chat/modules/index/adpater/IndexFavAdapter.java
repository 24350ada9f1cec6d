/*
 * Shows a followed-users list followed by an optional block of recommended live rooms, as one
 * RecyclerView with four row kinds. The two lists are kept separately, and getItemCount,
 * getItemViewType and getItemData all turn an adapter position into a row kind and a list index by
 * the same arithmetic. So the three must be changed together. When nobody is followed, a single
 * placeholder row stands where the followed rows would be. The recommendations get a heading row
 * only when there are any. Clicks go to two listeners the host sets, one for followed rows and one
 * for recommended rooms.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.model.IndexFavListModel;
import com.pelvonor.chat.model.LiveList2Model;
import com.pelvonor.chat.modules.index.IndexLiveList3RecycledViewPoolPreloadHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row kinds are the ordinals of ViewType, so reordering that enum renumbers the view types. It
 * stays consistent only because every method here reads the ordinals the same way.
 */
public class IndexFavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Followed users; the index in this list equals the adapter position, because these rows start
     * at position 0.
     */
    private List<IndexFavListModel.FavListBean> data;
    /**
     * Recommended rooms; their adapter positions start one past the recommendations heading row.
     */
    private List<LiveList2Model.LiveList2Bean> recommends;

    private LayoutInflater inflater;

    public IndexFavAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        this.recommends = new ArrayList<>();
    }

    private View.OnClickListener recommendOnClickListener;

    public void setRecommendOnClickListener(View.OnClickListener listener) {
        this.recommendOnClickListener = listener;
    }

    private View.OnClickListener favOnClickListener;

    public void setFavOnClickListener(View.OnClickListener listener) {
        this.favOnClickListener = listener;
    }

    /**
     * Replaces both lists at once and redraws everything, since the heading rows may appear or
     * vanish.
     */
    public void refreshData(List<IndexFavListModel.FavListBean> data, List<LiveList2Model.LiveList2Bean> recommends) {
        this.data.clear();
        this.recommends.clear();
        this.data.addAll(data);
        this.recommends.addAll(recommends);
        this.notifyDataSetChanged();
    }

    /**
     * On reload the list is replaced and fully redrawn. Otherwise rows are appended, and because
     * followed rows occupy positions 0 to size-1, the old size is exactly where the new rows are
     * inserted.
     */
    public void refreshFavData(boolean reload, List<IndexFavListModel.FavListBean> data) {
        if (reload) {
            this.data.clear();
        }
        int startIndex = this.data.size();
        this.data.addAll(data);
        if (reload) {
            this.notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startIndex, data.size());
        }
    }

    public void refreshRecommendData(boolean reload, List<LiveList2Model.LiveList2Bean> data) {
        if (reload) {
            this.recommends.clear();
        }
        // Taken before adding, so it is the adapter position just past the last row currently
        // shown, header included. The first recommendations also bring in the header, so the
        // rows inserted are counted from the item count after adding.
        int startIndex = getItemCount();
        this.recommends.addAll(data);
        if (reload) {
            this.notifyDataSetChanged();
        } else {
            // Example: 3 followed and no recommendations gives startIndex 3. Adding 2
            // recommendations makes the count 6, so 3 rows (the heading plus 2) are inserted at
            // position 3.
            notifyItemRangeInserted(startIndex, getItemCount() - startIndex);
        }
    }

    /**
     * Any view type not matched here, which in practice is RECOMMENDS_LIST, gets the shared
     * live-room holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.FAV_HEADER.ordinal()) {
            return new FavCountViewHolder(inflater.inflate(R.layout.index_fav_count_list_item, parent, false));
        } else if (viewType == ViewType.FAV_LIST.ordinal()) {
            return new FavListViewHolder(inflater.inflate(R.layout.index_fav_list_item, parent, false));
        } else if (viewType == ViewType.RECOMMENDS_HEADER.ordinal()) {
            return new FavRecommendsHeaderViewHolder(inflater.inflate(R.layout.index_fav_recommends_header_list_item, parent, false));
        }
        /**
         * 直播推荐的布局 和 二级tab 的直播推荐一致
         */
        return new IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder(inflater.inflate(R.layout.index_live_list_item_type_default, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Heading rows have nothing to bind. getItemData would return null for them.
        if (holder instanceof FavCountViewHolder) {
            // 空关注头部无需绑定数据
        } else if (holder instanceof FavListViewHolder) {
            /**
             * 关注列表表
             */
            FavListViewHolder viewholder = (FavListViewHolder) holder;
            IndexFavListModel.FavListBean itemData = (IndexFavListModel.FavListBean) getItemData(position);
            viewholder.avatarView.setAvatar(OtherUtils.getFileUrl(itemData.avatar));

            // A decorative frame gets 6dp of avatar padding instead of 4dp, leaving room around
            // the picture for the frame.
            if (!TextUtils.isEmpty(itemData.default_avatar_frame)) {
                viewholder.avatarView.showOrnament(itemData.default_avatar_frame);
                viewholder.avatarView.setPadding(OtherUtils.dpToPx(6));
            } else {
                viewholder.avatarView.setPadding(OtherUtils.dpToPx(4));
            }

            // The same listener is set on the avatar and on the whole row. Both views carry this
            // holder as their tag, and the holder's data field holds the bound item.
            viewholder.avatarView.setOnClickListener(favOnClickListener);
            viewholder.itemView.setOnClickListener(favOnClickListener);
            viewholder.nicknameView.setText(itemData.nickname);
            viewholder.signView.setText(itemData.sign);
            // Gender and age are turned into strings, which is how setData takes them.
            viewholder.genderAndAgeView.setData(itemData.gender + "", itemData.age + "");
            viewholder.level_layout.setWealthLevel(itemData.wealth_level);
            // The status shows only when in_room is non-null, non-empty and not "0". In every
            // other case it is hidden with INVISIBLE, which still keeps its space in the layout.
            if (!"0".equals(itemData.in_room) && itemData.in_room != null && !itemData.in_room.isEmpty()) {
                viewholder.statusView.setText(itemData.in_room_text);
                viewholder.statusView.setVisibility(View.VISIBLE);
            } else {
                viewholder.statusView.setText("房间中");
                viewholder.statusView.setVisibility(View.INVISIBLE);
            }
            viewholder.timeView.setText(itemData.last_online_at_text);
            // Refreshed on each bind because recycled holders are reused for other users.
            viewholder.data = itemData;
            if (null != itemData.noble_level && !TextUtils.equals("0", itemData.noble_level)) {
                viewholder.iv_noble_level.setVisibility(View.VISIBLE);
                // Noble level n picks image n-1 from the table, so level 1 uses the first entry.
                viewholder.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(itemData.noble_level) - 1]);
            } else {
                viewholder.iv_noble_level.setVisibility(View.GONE);
            }
        } else if (holder instanceof IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) {
            /**
             * 推荐列表
             */
            IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder viewholder = (IndexLiveList3RecycledViewPoolPreloadHelper.ItemViewHolder) holder;
            LiveList2Model.LiveList2Bean liveList2Bean = (LiveList2Model.LiveList2Bean) getItemData(position);
            viewholder.bindViewHolder(liveList2Bean, recommendOnClickListener);
        }
    }

    /**
     * Example: 3 followed and 2 recommended gives 3+2+1 = 6 rows. 0 followed and 2 recommended
     * gives 1 placeholder + 2 + 1 heading = 4 rows. With no recommendations, no heading row is
     * counted.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (this.data.size() == 0) {
            count += 1;
        } else {
            count += this.data.size();
        }
        if (!this.recommends.isEmpty()) {
            count = count + this.recommends.size() + 1;
        }
        return count;
    }

    /**
     * Example with 3 followed: positions 0-2 are followed rows, 3 is the recommendations heading,
     * 4 and up are rooms. With 0 followed: 0 is the placeholder, 1 the heading, 2 and up are
     * rooms.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return (this.data.size() == 0 ? ViewType.FAV_HEADER : ViewType.FAV_LIST).ordinal();
        } else if (this.data.size() > 0) {
            if (position < this.data.size()) {
                return ViewType.FAV_LIST.ordinal();
            } else if (position == this.data.size()) {
                return ViewType.RECOMMENDS_HEADER.ordinal();
            } else {
                return ViewType.RECOMMENDS_LIST.ordinal();
            }
        } else {
            if (position == 1) {
                return ViewType.RECOMMENDS_HEADER.ordinal();
            } else {
                return ViewType.RECOMMENDS_LIST.ordinal();
            }
        }
    }

    /**
     * Placeholder row shown when the followed list is empty.
     */
    private class FavCountViewHolder extends RecyclerView.ViewHolder {
        private View noFavImgView;

        FavCountViewHolder(View itemView) {
            super(itemView);
            noFavImgView = itemView.findViewById(R.id.noFavImg);
        }
    }

    /**
     * Public, together with its public data field, so code outside the adapter can read the bound
     * user from a clicked view's tag.
     */
    public class FavListViewHolder extends RecyclerView.ViewHolder {
        private AvatarView avatarView;
        private ImageView iv_noble_level;
        private TextView nicknameView;
        private TextView statusView;
        private LevelView level_layout;
        private GenderAndAgeView genderAndAgeView;
        private TextView signView;
        private TextView timeView;

        public IndexFavListModel.FavListBean data;

        FavListViewHolder(View itemView) {
            super(itemView);
            // The holder is stored as the tag of both clickable views, so the shared listener can
            // get from the clicked view back to this holder.
            itemView.setTag(this);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            avatarView.setTag(this);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            statusView = (TextView) itemView.findViewById(R.id.status);
            level_layout = itemView.findViewById(R.id.level_layout);
            genderAndAgeView = itemView.findViewById(R.id.gender_age_view);
            signView = (TextView) itemView.findViewById(R.id.sign);
            // This id is taken from another library's R class, not the app's own.
            timeView = itemView.findViewById(com.lihang.R.id.time);
            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);
        }
    }


    private class FavRecommendsHeaderViewHolder extends RecyclerView.ViewHolder {

        FavRecommendsHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns a FavListBean for followed rows, a LiveList2Bean for room rows, and null for either
     * heading row.
     */
    private Object getItemData(int position) {
        int type = getItemViewType(position);
        if (type == ViewType.FAV_LIST.ordinal()) {
            return this.data.get(position);
        } else if (type == ViewType.RECOMMENDS_LIST.ordinal()) {
            /**
             *  当关注为空的时候 下标需要减 1
             *
             * 无论有没有推荐 只需要减 RECOMMENDS_HEADER 的位置
             */
            if (this.data.size() == 0) {
                // One is subtracted for the placeholder and one for the heading. Position 2 maps
                // to recommends index 0.
                return this.recommends.get(position - 1 - 1);
            } else {
                // Example with 3 followed: position 4 minus 3 followed minus 1 heading gives index
                // 0.
                return this.recommends.get(position - this.data.size() - 1);
            }
        }
        return null;
    }

    public enum ViewType {
        FAV_HEADER,             // 关注的空列表
        FAV_LIST,               // 关注列表
        RECOMMENDS_HEADER,      // 推荐文字显示
        RECOMMENDS_LIST,        // 推荐列表
    }
}
