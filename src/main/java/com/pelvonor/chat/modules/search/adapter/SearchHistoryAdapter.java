/*
 * Lists saved search terms below a head row. Position 0 is always the head: its clear control
 * deletes all stored history through ChatRepository and empties the shared list. Every other
 * position shows a name from mDatas at that same index. Tapping a name copies it into the
 * SearchActivity input, moves the cursor to its end and starts the search. The item count equals
 * mDatas.size().
 */
package com.pelvonor.chat.modules.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.quavovia.huadeng.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; any type other than the content code inflates
     * the head layout.
     */
    private static final int SEARCH_HISTORY_CONTENT = 1;
    private static final int SEARCH_HISTORY_HEAD = 2;
    private OnItemDeleteListener onItemDeleteListener;

    private SearchActivity context;
    /**
     * The list comes from the caller and is kept by reference, so the clear action empties the
     * caller's list too.
     */
    private List<SearchHistory> mDatas;

    public SearchHistoryAdapter(SearchActivity context, List<SearchHistory> mDatas) {
        this.context = context;
        this.mDatas = mDatas;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SEARCH_HISTORY_CONTENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_head, parent, false);
            ViewHolderFoot holder = new ViewHolderFoot(view);
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int mItemViewType = getItemViewType(position);

        switch (mItemViewType) {
            case SEARCH_HISTORY_CONTENT: {
                ViewHolder contentViewHolder = (ViewHolder) holder;
                contentViewHolder.name.setText(mDatas.get(position).getName());
                contentViewHolder.name.setOnClickListener(v -> {
                    // 搜索输入框显示搜索内容
                    context.getEt_content().setText(mDatas.get(position).getName());
                    // 移动光标到字符串末尾
                    context.getEt_content().setSelection(mDatas.get(position).getName().length());
                    // startSearch runs only after the text is set, so it sees the tapped term in
                    // the input.
                    context.startSearch();
                });
            }
            break;
            case SEARCH_HISTORY_HEAD: {
                ViewHolderFoot viewHolderFoot = (ViewHolderFoot) holder;
                viewHolderFoot.clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored rows are deleted first, then the in-memory list is emptied
                        // and redrawn; with a count of zero, not even the head row remains.
                        ChatRepository.getInstance().delAllSearchHistory();
                        mDatas.clear();
                        SearchHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            break;
        }


    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setonItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 0 is the head; every other index is a content row.
        if (position == 0)
            return SEARCH_HISTORY_HEAD;
        else
            return SEARCH_HISTORY_CONTENT;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Extends ViewHolder, so its constructor also runs the lookup of tv_name before finding the
     * clear control.
     */
    private class ViewHolderFoot extends ViewHolder {
        private TextView clear;

        public ViewHolderFoot(View view) {
            super(view);
            clear = (TextView) view.findViewById(R.id.clear_search_history);
        }
    }
}
