/*
 * Shows a pull-to-refresh list of live tasks with the user's points and exchange label, and lets
 * the user claim a task's reward. The screen is built once per fragment instance and cached, and
 * every load goes through getDataFromServer, which refills the shared datas list and refreshes the
 * header views. A claim request goes through the listener built in initData; on success it removes
 * the task, may show a reward dialog, and triggers a full reload. The adapter, the item decoration
 * and the claim listener all read the same datas list, so it must only change on the main thread
 * before notifyDataSetChanged.
 */
package com.pelvonor.chat.modules.room.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.JiFenTaskList;
import com.pelvonor.chat.model.JifenReceiveResult;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class RoomTaskFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private TextView helpButton;
    private TextView jifenView;
    private TextView hintView;
    private TextView taskHintView;
    private View view;
    /**
     * Backs the adapter, the item decoration and the claim listener; it is cleared and refilled on
     * each successful load, and shrinks by one when a claim succeeds.
     */
    private List<JiFenTaskList.TaskListBean> datas = new ArrayList<>();
    private TaskAdapter adapter;
    /**
     * Stays null until a load returns rule data, so help-button clicks do nothing before then.
     */
    private JiFenTaskList.RuleDataBean ruleData;
    private View.OnClickListener onClickListener;
    private Typeface typeface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so a recreated fragment view returns the same
        // tree, and the typeface and listeners are set up only once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_room_task, container, false);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
            // initData runs before initView because each TaskViewHolder reads onClickListener when
            // it is constructed, so the listener must exist before the adapter creates any holder.
            initData();
            initView();
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is cleared in getDataFromServer, after any response or error.
        refreshLayout.setRefreshing(true);
        // refreshLayout is already assigned here because onCreateView runs first; a new load
        // starts on every activity creation, even when the cached view is reused.
        getDataFromServer();
    }

    private void initData() {
        onClickListener = view -> {
            // The tag is the adapter position written in onBindViewHolder.
            int position = (int) view.getTag();
            JiFenTaskList.TaskListBean taskListBean = datas.get(position);
            // Claims the task by its id; for example, a task with id 7 appends &task_id=7 to the
            // task-log URL.
            String url = ApiUtils.getApiTaskLogCreate("&task_id=" + taskListBean.id);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
                try {
                    // A false result from showErrorCode is treated as success; on an error code
                    // the list is left unchanged.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        // The claimed task is removed locally so it disappears at once, before the
                        // reload at the end of this block replaces the whole list.
                        datas.remove(taskListBean);
                        adapter.notifyDataSetChanged();
                        List<PrizeBean> prizeList = JSONUtil.fromJSON(response, JifenReceiveResult.class).getPrize();
                        if (prizeList != null && !prizeList.isEmpty()) {
                            // The reward dialog appears only when the response carries at least
                            // one prize.
                            new ReceiveRewardDialog(getContext(), prizeList).show();
                        }
                        getDataFromServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> MySingleton.showVolleyError(getContext(), error));
            // Claims use a 5 second timeout with up to 3 retries, while the list load further down
            // uses no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(request);
        };
    }

    private void initView() {
        jifenView = view.findViewById(R.id.jifen);
        jifenView.setTypeface(typeface);
        hintView = view.findViewById(R.id.hint);
        view.findViewById(R.id.exchargeButton).setOnClickListener(view -> startActivity(new Intent(getContext(), ExchargeActivity.class)));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
        // Pull-to-refresh runs the same load; both of its response handlers stop the spinner.
        refreshLayout.setOnRefreshListener(() -> getDataFromServer());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = OtherUtils.dpToPx(12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 0;
                // Only the item at position datas.size() - 1 gets 12dp of space below it; for
                // example, with 5 tasks only position 4 does, and every other item gets 0.
                if (parent.getChildAdapterPosition(view) == datas.size() - 1) {
                    outRect.bottom = padding;
                }
            }
        });
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
        helpButton = view.findViewById(R.id.helpButton);
        // The underline flag is added to the paint's existing flags.
        helpButton.getPaint().setFlags(helpButton.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        helpButton.setOnClickListener(v -> {
            if (ruleData != null) {
                AlertDialog.Builder(getContext())
                        .setTitle(ruleData.name)
                        .setMessage(ruleData.content)
                        .setMessageGravity(Gravity.START)
                        .setButtonText("我知道了")
                        .build()
                        .show();
            }
        });
        // Used by getDataFromServer for the completed and disabled hints.
        taskHintView = view.findViewById(R.id.taskHint);
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView jifenCountView;
        TextView jifenHintView;
        TextView titleView;
        TextView hintView;
        TextView receiveButton;
        ProgressBar progressBar;
        TextView progressHintView;
        ProgressBar progressBar2;
        TextView progressHintView2;

        TaskViewHolder(View itemView) {
            super(itemView);
            jifenCountView = itemView.findViewById(R.id.jifenCount);
            jifenCountView.setTypeface(typeface);
            jifenHintView = itemView.findViewById(R.id.jifenHint);
            titleView = itemView.findViewById(com.lihang.R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            receiveButton = itemView.findViewById(R.id.receive);
            // All holders share one listener, which finds its task through the position tag.
            receiveButton.setOnClickListener(onClickListener);
            progressBar = itemView.findViewById(R.id.progress);
            progressHintView = itemView.findViewById(R.id.progressHint);
            progressBar2 = itemView.findViewById(R.id.progress2);
            progressHintView2 = itemView.findViewById(R.id.progressHint2);
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(inflater.inflate(R.layout.jifen_task_list_liem, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            JiFenTaskList.TaskListBean data = datas.get(position);
            // money is inserted as given, so a money value of 20 shows as +20.
            holder.jifenCountView.setText(String.format("+%1$s", data.money));
            holder.titleView.setText(data.title);
            holder.hintView.setText(data.intro);
            holder.receiveButton.setText(data.button_text);
            // Only the exact string "0" disables the claim button; any other value, including
            // null, enables it.
            if ("0".equals(data.button_click)) {
                holder.receiveButton.setEnabled(false);
            } else {
                holder.receiveButton.setEnabled(true);
            }
            // The position stored here is what the claim listener reads back with getTag.
            holder.receiveButton.setTag(position);
            List<JiFenTaskList.TaskListBean.ProgressBean> progressBeans = data.progress;
            // All progress views are hidden first so that a recycled holder never keeps the bars
            // of a previous task.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressHintView.setVisibility(View.GONE);
            holder.progressBar2.setVisibility(View.GONE);
            holder.progressHintView2.setVisibility(View.GONE);
            if (progressBeans != null) {
                // Case 2 falls through into case 1: two entries fill both bars, one entry fills
                // only the first, and any other size (0, 3 or more) shows no bar.
                switch (progressBeans.size()) {
                    case 2:
                        holder.progressBar2.setProgress(progressBeans.get(1).percent);
                        holder.progressHintView2.setText(progressBeans.get(1).percent_text);
                        holder.progressBar2.setVisibility(View.VISIBLE);
                        holder.progressHintView2.setVisibility(View.VISIBLE);
                    case 1:
                        holder.progressBar.setProgress(progressBeans.get(0).percent);
                        holder.progressHintView.setText(progressBeans.get(0).percent_text);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressHintView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }


    private void getDataFromServer() {
        // Requests all the listed fields for the live task type in a single call.
        String url = ApiUtils.getApiUserInfo("task_list|money|exchange_label|rule_data|task_status|is_task_stop&task_type=live");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // On an error code nothing is updated except the refresh spinner, which is stopped.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                JiFenTaskList jiFenTaskList = JSONUtil.fromJSON(response, JiFenTaskList.class);
                // The help button changes only when rule data is present; otherwise the earlier
                // rule and text remain.
                if (jiFenTaskList.rule_data != null) {
                    ruleData = jiFenTaskList.rule_data;
                    helpButton.setText(jiFenTaskList.rule_data.name);
                    helpButton.setVisibility(View.VISIBLE);
                }
                jifenView.setText(OtherUtils.format3Num(jiFenTaskList.money));
                hintView.setText(jiFenTaskList.exchange_label);
                // The list is cleared before the branch, so when tasks are stopped it is shown
                // empty.
                datas.clear();
                // A value of 0 means tasks are active; any other value shows the disabled hint
                // instead of tasks.
                if (jiFenTaskList.is_task_stop == 0) {
                    if (jiFenTaskList.task_list != null) {
                        datas.addAll(jiFenTaskList.task_list);
                    }
                    if (datas.isEmpty()) {
                        taskHintView.setText(R.string.completed);
                        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wages_complete);
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its minimum size before it is attached above the text.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        taskHintView.setCompoundDrawables(null, drawable, null, null);
                        taskHintView.setVisibility(View.VISIBLE);
                    } else {
                        taskHintView.setVisibility(View.GONE);
                    }
                } else {
                    taskHintView.setText(R.string.disabled);
                    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wages_close);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    taskHintView.setCompoundDrawables(null, drawable, null, null);
                    taskHintView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
            refreshLayout.setRefreshing(false);
        }, error -> {
            refreshLayout.setRefreshing(false);
            MySingleton.showVolleyError(getContext(), error);
        });
        // With no retries, a request that takes more than 5 seconds goes straight to the error
        // handler.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
