/*
 * Shows saved search history as a wrapped grid of chips in which each entry's width follows its
 * text. Each entry is read from ChatRepository into a list shared with the adapter, the list is
 * reversed, and a blank entry is placed at index 0, where it spans a full row. The grid is hidden
 * when there are no real entries.
 */
package com.pelvonor.chat.modules.search;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.modules.search.adapter.SearchHistoryAdapter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryFragment extends BaseLazyFragment implements SearchHistoryAdapter.OnItemDeleteListener {
    private List<SearchHistory> list;
    private RecyclerView mHistoryRecyclerView;
    private SearchHistoryAdapter searchHistoryAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_history_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list = new ArrayList<>();
        mHistoryRecyclerView = view.findViewById(R.id.lv_search_history);
        searchHistoryAdapter = new SearchHistoryAdapter((SearchActivity) getActivity(), list);
        Paint mPaint = new Paint();
        mPaint.setTextSize(OtherUtils.sp2px(13.0f));
        final int padding = OtherUtils.dpToPx(24);
        // The span count is the usable width in pixels, so one span is about one pixel. With a
        // 1080 px screen at density 3 it is 1080-24=1056.
        final int spanCount = OtherUtils.getScreenWidth(MyApplication.applicationContext) - OtherUtils.dpToPx(8);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    // Position 0 is the blank entry inserted by getData and always takes a full
                    // row.
                    return spanCount;
                }

                float measureText = mPaint.measureText(list.get(position).getName());
                // The span equals the label's width at 13sp plus 24dp. For example, text measuring
                // 100 px at density 3 gives 100+72=172 spans, capped at a full row.
                int i = (int) measureText + padding;
                return i > spanCount ? spanCount : i;
            }
        });
        mHistoryRecyclerView.setLayoutManager(gridLayoutManager);
        searchHistoryAdapter.setonItemDeleteListener(this);
        mHistoryRecyclerView.setAdapter(searchHistoryAdapter);
        // Loads the data at once so the list is filled when the view is created.
        lazyLoad();
    }

    private void getData() {
        list.clear();
        RealmResults<SearchHistory> mSearchHistory = ChatRepository.getInstance().getSearchHistory();
        if (mSearchHistory != null && !mSearchHistory.isEmpty()) {
            list.addAll(mSearchHistory);
            // Reverses the repository order before the blank entry goes in front, so the blank
            // entry stays at index 0.
            Collections.reverse(list);
            SearchHistory mSearchHistory2 = new SearchHistory();
            list.add(0, mSearchHistory2);
        }
        // A size of 0 or 1 means no real entry is present, so the grid is hidden.
        if (list.size() <= 1) {
            mHistoryRecyclerView.setVisibility(View.GONE);
        } else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }
        searchHistoryAdapter.notifyDataSetChanged();
    }


    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onItemDelete(int position) {
        // When the adapter reports a delete at position 1 the grid is hidden, and any other
        // position shows it.
        if (position == 1) {
            mHistoryRecyclerView.setVisibility(View.GONE);
        } else {
            mHistoryRecyclerView.setVisibility(View.VISIBLE);
        }

    }
}
