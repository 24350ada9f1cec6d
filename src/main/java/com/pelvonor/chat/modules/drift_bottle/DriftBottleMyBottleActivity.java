/*
 * Keeps the loaded bottles in one list that is shared by an inline adapter, the paging loader and
 * the delete and clear callbacks. load fetches the current page and appends it. A downward scroll
 * that reaches the last row asks for the next page, and the loading and hasMore flags block
 * overlapping or pointless requests. Delete and clear change the local list only after the server
 * reports success, and showEmpty runs after every change.
 */
package com.pelvonor.chat.modules.drift_bottle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的漂流瓶: the bottles this user threw (bottle/list, paged); a long press deletes one
 * (bottle/delete), the clear button all (bottle/clear).
 */
public class DriftBottleMyBottleActivity extends BaseActivity {

    /**
     * The only source of rows; each change to it is followed by notifyDataSetChanged and
     * showEmpty.
     */
    private final List<DriftBottle.BottleBean> bottles = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView empty;
    /**
     * The page to request next; it advances only when a page returns rows.
     */
    private int page = 1;
    /**
     * Scroll events fire many times, and this flag keeps a second request from starting while one
     * is pending.
     */
    private boolean loading;
    /**
     * Set to false once a page comes back empty, and nothing here sets it back, so later deletes
     * or a clear never trigger another load.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_bottle_my_bottle);
        ImageView bg = findViewById(R.id.my_bottle_bg);
        String bgUrl = getIntent().getStringExtra("bg");
        // The "bg" extra is optional; without it, the layout's own background stays.
        if (bgUrl != null) OtherUtils.displayImage(this, bgUrl, bg);
        empty = findViewById(R.id.my_bottle_empty);
        findViewById(R.id.my_bottle_back).setOnClickListener(v -> finish());
        findViewById(R.id.my_bottle_clear).setOnClickListener(v -> PopConfirmView.getInstance().setTitle("提示").setText("清空我的全部漂流瓶？")
                .setYesClickListener(view -> clear()).show(this));
        RecyclerView list = findViewById(R.id.my_bottle_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drift_bottle, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DriftBottle.BottleBean bottle = bottles.get(position);
                ((TextView) holder.itemView.findViewById(R.id.bottle_content)).setText(bottle.getContent());
                ((TextView) holder.itemView.findViewById(R.id.bottle_time)).setText(TimeUtil.getTimeStrMill(bottle.getCreated_at() * 1000));
                // The listener captures this row's bean, so the confirm deletes that object even
                // if rows shift before the tap.
                holder.itemView.setOnLongClickListener(v -> {
                    PopConfirmView.getInstance().setTitle("提示").setText("删除这个漂流瓶？")
                            .setYesClickListener(view -> delete(bottle)).show(DriftBottleMyBottleActivity.this);
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return bottles.size();
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count; with 20 rows, seeing position 19 asks for more. On
                // an empty list, size minus one is -1, so any downward scroll qualifies, but
                // load's flags still decide.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= bottles.size() - 1) load();
            }
        });
        load();
    }

    private void load() {
        if (loading || !hasMore) return;
        loading = true;
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiBottleList("&page=" + page), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                loading = false;
                showEmpty();
            }

            @Override
            public void onSuccess(JSONObject data) {
                loading = false;
                DriftBottle result = JSON.parseObject(data.toString(), DriftBottle.class);
                List<DriftBottle.BottleBean> more = result == null ? null : result.getList();
                // A missing or empty list ends paging; for example, if pages 1 and 2 have rows and
                // page 3 is empty, hasMore turns false and page stays at 3.
                if (more == null || more.isEmpty()) {
                    hasMore = false;
                } else {
                    bottles.addAll(more);
                    page++;
                    adapter.notifyDataSetChanged();
                }
                showEmpty();
            }
        });
    }

    private void delete(final DriftBottle.BottleBean bottle) {
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiBottleDelete("&id=" + bottle.getId()), new LKCallBack<JSONObject>() {
            // Failures are ignored, and the row stays in the list.
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Removes the bean captured when the row was bound, through List.remove and
                // therefore the bean's equals.
                bottles.remove(bottle);
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    private void clear() {
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiBottleClear(), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Only the local rows are cleared; page and hasMore keep their values.
                bottles.clear();
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        // Also shows the placeholder after a load error that leaves the list empty.
        empty.setVisibility(bottles.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
