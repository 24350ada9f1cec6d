/*
 * Lists the tasks that raise a salary, each with up to two progress bars and a salary increase
 * text, and passes the two summary card values up to the host activity. The view is inflated and
 * set up once and then reused. getDataFromServer reloads everything on first attach and on each
 * pull-to-refresh. It fills the shared datas list that the adapter and item decoration read, and
 * it fills ruleData for the help button. Unlike the task list, the items here have no claim button
 * and no click handling.
 */
package com.pelvonor.chat.modules.room.activities;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SalaryCalculatorModel;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class SalaryCalculatorFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private TextView helpButton;
    private View view;
    /**
     * Read by the adapter and the last-item decoration; it is replaced in full on each load that
     * returns a task list.
     */
    private List<SalaryCalculatorModel.UpLengthTaskListBean.ListBean> datas = new ArrayList<>();
    private TaskAdapter adapter;
    /**
     * Set only from a response that has rule data; the help button stays hidden and does nothing
     * while this is null.
     */
    private SalaryCalculatorModel.UpLengthTaskListBean.RuleDataBean ruleData;
    private Typeface typeface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The cached view means initView and typeface loading run once per fragment instance, even
        // if the view is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_salary_calculator, container, false);
            typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
            initView();
        }
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already assigned refreshLayout; the spinner is stopped by either
        // response handler of the load.
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void initView() {
        helpButton = view.findViewById(R.id.helpButton);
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
        // Stays hidden until a load delivers rule data, which then sets its text and shows it.
        helpButton.setVisibility(View.GONE);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xffff4d81, 0xffffa940, 0xff00ffff, 0xff0000ff);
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
                // Only the last item gets 12dp of space below it; with 3 tasks that is position 2,
                // and every other item gets 0.
                if (parent.getChildAdapterPosition(view) == datas.size() - 1) {
                    outRect.bottom = padding;
                }
            }
        });
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView tomorrowSalaryIncreaseView;
        ProgressBar progressBar;
        TextView progressHintView;
        ProgressBar progressBar2;
        TextView progressHintView2;
        TextView titleView;
        TextView hintView;
        TextView tomorrowSalaryHintView;

        TaskViewHolder(View itemView) {
            super(itemView);
            tomorrowSalaryIncreaseView = itemView.findViewById(R.id.tomorrowSalaryIncrease);
            tomorrowSalaryIncreaseView.setTypeface(typeface);
            progressBar = itemView.findViewById(R.id.progress);
            progressHintView = itemView.findViewById(R.id.progressHint);
            progressBar2 = itemView.findViewById(R.id.progress2);
            progressHintView2 = itemView.findViewById(R.id.progressHint2);
            titleView = itemView.findViewById(com.lihang.R.id.title);
            hintView = itemView.findViewById(R.id.hint);
            tomorrowSalaryHintView = itemView.findViewById(R.id.tomorrowSalaryHint);
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(inflater.inflate(R.layout.salary_calculator_task_list_item, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            SalaryCalculatorModel.UpLengthTaskListBean.ListBean data = datas.get(position);
            holder.titleView.setText(data.title);
            holder.hintView.setText(data.intro);
            // The salary increase text is shown exactly as the server formats it, in the bold
            // typeface set on the holder.
            holder.tomorrowSalaryIncreaseView.setText(data.money_text);
            holder.tomorrowSalaryHintView.setText(data.money_intro);
            List<SalaryCalculatorModel.UpLengthTaskListBean.ListBean.ProgressBean> progressBeans = data.progress;
            // Resetting visibility first keeps a recycled holder from showing the bars of its
            // previous task.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressHintView.setVisibility(View.GONE);
            holder.progressBar2.setVisibility(View.GONE);
            holder.progressHintView2.setVisibility(View.GONE);
            if (progressBeans != null) {
                // Two entries fall through to fill both bars, one entry fills only the first, and
                // any other count shows no progress bar.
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
        // Fetches only the salary task list and the stop flag.
        String url = ApiUtils.getApiUserInfo("&infos=up_length_task_list|is_task_stop");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            if (!MySingleton.showErrorCode(getContext(), response)) {
                SalaryCalculatorModel salaryCalculatorModel = JSONUtil.fromJSON(response, SalaryCalculatorModel.class);
                // When the task list object is missing, nothing on screen changes except the
                // spinner, and the previous items stay.
                if (salaryCalculatorModel.up_length_task_list != null) {
                    // Cards are forwarded only when there are exactly two; the + "" turns each
                    // content into a String, so a null content is passed as "null".
                    if (salaryCalculatorModel.up_length_task_list.card != null && salaryCalculatorModel.up_length_task_list.card.size() == 2) {
                        FragmentActivity activity = getActivity();
                        // Hosts other than RoomTaskActivity never receive the card values.
                        if (activity instanceof RoomTaskActivity) {
                            ((RoomTaskActivity) activity).setSalaries(salaryCalculatorModel.up_length_task_list.card.get(0).content + "", salaryCalculatorModel.up_length_task_list.card.get(1).content + "", salaryCalculatorModel.is_task_stop);
                        }
                    }
                    if (salaryCalculatorModel.up_length_task_list.rule_data != null) {
                        ruleData = salaryCalculatorModel.up_length_task_list.rule_data;
                        helpButton.setText(ruleData.name);
                        helpButton.setVisibility(View.VISIBLE);
                    }
                    // The list is cleared before the fill, so a missing list leaves the screen
                    // empty rather than stale.
                    datas.clear();
                    try {
                        datas.addAll(salaryCalculatorModel.up_length_task_list.list);
                    } catch (Exception e) {
                        // list may be missing; keep it empty
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            refreshLayout.setRefreshing(false);
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            refreshLayout.setRefreshing(false);
        });
        // A 5 second timeout with up to 3 retries, added directly to the shared request queue.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
