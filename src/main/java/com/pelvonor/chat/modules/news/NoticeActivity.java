/*
 * Fetches notices page by page into the notices list, and a plain adapter binds rows straight from
 * that list. load requests the current page and appends the result, moving page forward; an empty
 * page ends paging, and the loading flag drops repeat calls while a request is out. onCreate
 * starts the first load, and after that each downward scroll that reaches the last row calls load
 * again. clear asks the server to empty the list and, on success, empties it here and stops
 * paging. After each load or successful clear, showEmpty shows the empty text if the list holds
 * nothing.
 */
package com.pelvonor.chat.modules.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKNoticeMessage;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知: the likes, comments and messages on the user's moments (notice/list, paged). Opening it
 * reads them all, so the messages tab's notice badge is cleared (RESULT_OK); the clear button
 * empties the list (notice/clear).
 */
public class NoticeActivity extends BaseActivity {

    /**
     * Shared by the adapter, load and clear; every change is followed by notifyDataSetChanged so
     * the rows match it.
     */
    private final List<LKNoticeMessage> notices = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView empty;
    /**
     * The next page to ask for, starting at 1. It only moves up after a non-empty page arrives, so
     * a failed request asks for the same page again.
     */
    private int page = 1;
    /**
     * True while a request is out, so scroll events that arrive meanwhile start no second request.
     */
    private boolean loading;
    /**
     * Becomes false after an empty page or a successful clear and never turns true again here, so
     * no more pages are asked for on this screen.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        empty = findViewById(R.id.notice_empty);
        findViewById(R.id.notice_back).setOnClickListener(v -> finish());
        findViewById(R.id.notice_clear).setOnClickListener(v -> clear());
        RecyclerView list = findViewById(R.id.notice_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Anonymous holder that caches no views, so onBindViewHolder looks each child up
                // by id on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                LKNoticeMessage notice = notices.get(position);
                ((SimpleDraweeView) holder.itemView.findViewById(R.id.notice_avatar)).setImageURI(OtherUtils.getFileUrl(notice.getAvatar()));
                ((TextView) holder.itemView.findViewById(R.id.notice_nickname)).setText(notice.getNickname());
                ((TextView) holder.itemView.findViewById(R.id.notice_action)).setText(action(notice));
                ((TextView) holder.itemView.findViewById(R.id.notice_time)).setText(TimeUtil.getTimeStrMill(notice.getCreated_at_ms()));
            }

            @Override
            public int getItemCount() {
                return notices.size();
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll once the last visible row is the last notice;
                // with 20 notices, row 19 coming into view calls load, which drops the call if a
                // request is already out or paging has ended.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= notices.size() - 1) load();
            }
        });
        // The unread count is zeroed and RESULT_OK set at open, before any fetch, so the caller
        // sees the badge cleared even if loading then fails.
        PreferenceManager.getInstance().setNoticeUnreadCount(0);
        setResult(Activity.RESULT_OK);
        load();
    }

    private static String action(LKNoticeMessage notice) {
        // A null content becomes "", so the labels never show the word null.
        String content = notice.getContent() == null ? "" : notice.getContent();
        // Type matching ignores case, so "LIKE" and "like" both give the like label; any other
        // type shows the content alone.
        if ("like".equalsIgnoreCase(notice.getType())) return "赞了你的动态：" + content;
        if ("comment".equalsIgnoreCase(notice.getType())) return "评论了你的动态：" + content;
        return content;
    }

    private void load() {
        if (loading || !hasMore) return;
        loading = true;
        // The page goes in as a query fragment, such as "&page=2" on the second successful round.
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiNoticeList("&page=" + page), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                loading = false;
                // page and hasMore stay as they were, so the next scroll to the bottom retries the
                // same page.
                showEmpty();
            }

            @Override
            public void onSuccess(JSONObject data) {
                loading = false;
                // A missing notice_list falls back to "[]", which parses to an empty list and so
                // ends paging.
                List<LKNoticeMessage> more = JSON.parseArray(data.optString("notice_list", "[]"), LKNoticeMessage.class);
                if (more == null || more.isEmpty()) {
                    hasMore = false;
                } else {
                    notices.addAll(more);
                    page++;
                    adapter.notifyDataSetChanged();
                }
                // Runs after every reply, so a first page with no notices shows the empty text.
                showEmpty();
            }
        });
    }

    private void clear() {
        LkMessageUtil.sendLKMessage(this, ApiUtils.getApiNoticeClear(), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                notices.clear();
                // Set to false so that scrolling after a clear does not fetch pages again.
                hasMore = false;
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        empty.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
