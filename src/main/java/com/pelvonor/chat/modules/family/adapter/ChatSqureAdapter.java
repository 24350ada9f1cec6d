/*
 * Displays a mixed list of section titles, chat rooms and family groups in a RecyclerView, and
 * picks each row's layout from the type stored on its ChatSqure item. getItemViewType reads that
 * type and onCreateViewHolder inflates the matching layout. onBindViewHolder then dispatches on
 * the holder class to fill the row and attach a click handler that reports the row position to the
 * registered listener. The adapter works on the caller's list, which refersh changes in place
 * before notifying the RecyclerView.
 */
package com.pelvonor.chat.modules.family.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.family.model.ChatSqure;
import com.quavovia.huadeng.R;

import java.util.List;

/**
 * 用于广场列表数据显示
 */
public class ChatSqureAdapter extends RecyclerView.Adapter {

    /**
     * Row type codes that getItemViewType takes from ChatSqure.type; any value other than
     * TYPE_TITLE or TYPE_CHAT is inflated as a family row.
     */
    public static final int TYPE_TITLE = 1;

    public static final int TYPE_CHAT = 2;

    public static final int TYPE_FAMILY = 3;

    private LayoutInflater mInflater;

    /**
     * 广场列表数据
     */
    private List<ChatSqure> mData;

    /**
     * 广场列表 item 点击监听
     */
    private ChatSquareItemClickListener mListener;

    /**
     * Stores the passed list itself rather than a copy, so later calls to refersh also change the
     * caller's list.
     */
    public ChatSqureAdapter(Context context, List<ChatSqure> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * set 广场列表 item 点击监听
     */
    public void setChatSquareItemClickListener(ChatSquareItemClickListener ml) {
        mListener = ml;
    }

    /**
     * 刷新
     * @param isRefresh 是否刷新
     * @param newItems 刷新的数据
     */
    public void refersh(boolean isRefresh, List<ChatSqure> newItems) {
        // A null batch leaves both the data and the display untouched, even when isRefresh is set.
        if (newItems == null) {
            return;
        }
        if (isRefresh) {
            mData.clear();
        }
        // start is read after the optional clear. Appending 10 items to 20 existing ones announces
        // an insert of size 10 at position 20, while a refresh starts from 0 and redraws
        // everything.
        int start = mData.size();
        mData.addAll(newItems);

        if (isRefresh) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newItems.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(mInflater.inflate(R.layout.chat_square_title_item, parent, false));
        } else if (viewType == TYPE_CHAT) {
            return new ChatViewHolder(mInflater.inflate(R.layout.chat_square_chat_item, parent, false));
        } else {
            return new FamilyViewHolder(mInflater.inflate(R.layout.chat_square_family_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatSqure item = getItem(position);
        // Dispatch is by holder class rather than view type, and each branch matches the holder
        // that onCreateViewHolder built for that type; the item fetched above is read only for
        // titles.
        if (holder instanceof TitleViewHolder) {
            /*****************标题******************/
            ((TitleViewHolder) holder).tvTitle.setText(item.getTitle());
        } else  if(holder instanceof ChatViewHolder){
            /**  聊天室 Holder 事件绑定  **/
            setupChatViewHolder((ChatViewHolder)holder, position);
        } else if (holder instanceof FamilyViewHolder) {
            /**  家族群 Holder 事件绑定  **/
            setupFamilyViewHolder((FamilyViewHolder)holder, position);
        }
    }

    /**  家族群 Holder 事件绑定  **/
    private void setupFamilyViewHolder(FamilyViewHolder holder, int position) {
        ChatSqure item = getItem(position);
        // Family descriptions are parsed as HTML, so markup such as font colour tags in the text
        // is rendered instead of shown literally.
        holder.tvDesc.setText(Html.fromHtml(item.getFamilyDesc()));
        // The listener is looked up when the click happens, so a listener set after binding still
        // receives clicks from rows already on screen.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onFamilyItemClick(position);
            }
        });
    }

    /**  聊天室 Holder 事件绑定  **/
    private void setupChatViewHolder(ChatViewHolder holder, int position) {
        ChatSqure item = getItem(position);
        // Chat-room descriptions get the same HTML parsing as family rows and report taps through
        // onChatSquareItemClick.
        holder.tvDesc.setText(Html.fromHtml(item.getChatDesc()));
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onChatSquareItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type field of each item decides both the layout that is inflated and the holder
        // class used during binding.
        return getItem(position).type;
    }

    public ChatSqure getItem(int position) {
        return mData.get(position);
    }

    /**
     * Receives the bound position of a tapped chat-room or family row; title rows get no click
     * handler.
     */
    public interface ChatSquareItemClickListener {
        void onChatSquareItemClick(int position);
        void onFamilyItemClick(int position);
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvPic;
        TextView tvName;
        TextView tvNumber;
        TextView tvDesc;

        public ChatViewHolder( View itemView) {
            super(itemView);
            sdvPic = (SimpleDraweeView)itemView.findViewById(R.id.sdv_pic);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvNumber = (TextView)itemView.findViewById(R.id.tv_number);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_desc);
        }
    }

    static class FamilyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdvPic;
        TextView tvName;
        TextView tvNumber;
        TextView tvDesc;
        TextView tvDesc2;

        public FamilyViewHolder( View itemView) {
            super(itemView);
            sdvPic = (SimpleDraweeView)itemView.findViewById(R.id.sdv_pic);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvNumber = (TextView)itemView.findViewById(R.id.tv_number);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_desc);
            tvDesc2 = (TextView)itemView.findViewById(R.id.tv_desc2);
        }
    }

    /**
     * Holds the single title TextView written in onBindViewHolder.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
        }
    }
}
