/*
 * A process-wide singleton holds one RecycledViewPool, and association attaches any RecyclerView
 * to it so holders of the same view type can move between lists. The pool's size limit is keyed by
 * TYPE_ITEM.ordinal(), so it only applies to an adapter that uses ViewType ordinals as view types.
 * Each bind of a section holder builds a fresh horizontal SectionAdapter. Room cells and the new
 * section's refresh button all report clicks through the one listener passed in.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View types and holders of the sectioned live list (IndexLiveListFragment2): a banner, four
 * horizontal sections (recommend, new, hot, hot voice) and the room grid. All lists attached here
 * share one pool of holders.
 */
public class IndexLiveListRecycledViewPoolPreloadHelper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IndexLiveListRecycledViewPoolPreloadHelper INSTANCE = new IndexLiveListRecycledViewPoolPreloadHelper();

    public static IndexLiveListRecycledViewPoolPreloadHelper getInstance() {
        return INSTANCE;
    }

    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    private IndexLiveListRecycledViewPoolPreloadHelper() {
        // Allows up to 32 cached room cells; other types keep the pool's default of five.
        recycledViewPool.setMaxRecycledViews(ViewType.TYPE_ITEM.ordinal(), 32);
    }

    public void association(RecyclerView recyclerView) {
        // Replaces the list's own pool, so every list passed here shares the same one.
        recyclerView.setRecycledViewPool(recycledViewPool);
    }

    public enum ViewType {
        TYPE_BANNER,
        TYPE_RECOMMEND,
        TYPE_NEW,
        TYPE_HOT,
        TYPE_HOT_VOICE,
        TYPE_ITEM
    }

    /**
     * One room of the grid: cover, nickname and online count. The view carries the room as its tag
     * for the click listener.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private TextView onlineCountView;

        public ItemViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nicknameView = view.findViewById(R.id.nickname);
            onlineCountView = view.findViewById(R.id.onlineCount);
        }

        public void bindViewHolder(IndexLiveListFragment2.IndexListModel.RoomInfoBean model, View.OnClickListener itemOnClickListener) {
            // The avatar is used only when room_cover is null; an empty room_cover is still passed
            // on.
            avatarView.setImageURI(OtherUtils.getFileUrl(model.room_cover != null ? model.room_cover : model.avatar));
            nicknameView.setText(model.nickname);
            onlineCountView.setText(model.online_count);
            // The room stored as the tag lets the one shared listener find which room was clicked.
            itemView.setTag(model);
            itemView.setOnClickListener(itemOnClickListener);
        }
    }

    /**
     * The banner section: each entry's content is the picture and its custom the click action.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        private ConvenientBanner banner;

        public BannerViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner);
        }

        public void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> data, Context context) {
            ArrayList<Ad_list.AdListBean> adList = new ArrayList<>();
            ArrayList<String> imgList = new ArrayList<>();
            // Builds two parallel lists in which adList[i] and imgList[i] describe the same entry.
            for (IndexLiveListFragment2.IndexListModel.RoomInfoBean item : data) {
                Ad_list.AdListBean ad = new Ad_list.AdListBean();
                ad.setContent(item.content);
                ad.setCustom(item.custom);
                adList.add(ad);
                imgList.add(OtherUtils.getIv(item.content));
            }
            ConvenientBanner con = ADHelper.getInstance().getBanner(banner, context, adList, imgList);
            // A null banner from ADHelper leaves the turning state as it was.
            if (con == null) return;
            // Auto-turns every 5000 ms only with two or more entries. The isTurning check keeps a
            // rebind from restarting the timer, and zero or one entry stops turning.
            if (adList.size() > 1) {
                if (!con.isTurning()) con.startTurning(5000);
            } else {
                con.stopTurning();
            }
        }
    }

    /**
     * A titled section whose rooms scroll sideways.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private RecyclerView listView;

        SectionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            listView = view.findViewById(R.id.recyclerView);
            // The layout manager is set once per holder, not on each bind.
            listView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        /**
         * A new adapter on each bind resets the inner list to its start; context is not used here.
         */
        public void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> data, Context context, View.OnClickListener itemOnClickListener) {
            listView.setAdapter(new SectionAdapter(data, itemOnClickListener));
        }
    }

    public static class RecommendViewHolder extends SectionViewHolder {
        public RecommendViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The new section also has a button that loads other new rooms.
     */
    public static class NewViewHolder extends SectionViewHolder {
        private View refreshView;

        public NewViewHolder(View view) {
            super(view);
            refreshView = view.findViewById(R.id.refresh);
        }

        @Override
        public void bindViewHolder(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> data, Context context, View.OnClickListener itemOnClickListener) {
            super.bindViewHolder(data, context, itemOnClickListener);
            // Shown again on each bind; the refresh button gets the same listener as the room
            // cells.
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setOnClickListener(itemOnClickListener);
        }
    }

    public static class HotViewHolder extends SectionViewHolder {
        public HotViewHolder(View view) {
            super(view);
        }
    }

    public static class HotVoiceViewHolder extends SectionViewHolder {
        public HotVoiceViewHolder(View view) {
            super(view);
        }
    }

    private static class SectionAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> data;
        private final View.OnClickListener listener;

        SectionAdapter(List<IndexLiveListFragment2.IndexListModel.RoomInfoBean> data, View.OnClickListener listener) {
            // Null data becomes an empty list, so the section shows zero rows instead of failing
            // in getItemCount.
            this.data = data != null ? data : new ArrayList<>();
            this.listener = listener;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the default room layout; the adapter does not override
            // getItemViewType, so all its rows share one view type.
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_live_list_item_type_default, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bindViewHolder(data.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
