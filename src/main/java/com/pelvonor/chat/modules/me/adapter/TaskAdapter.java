/*
 * Shows a task list in which each row has a picture, an HTML intro, an HTML prize description, and
 * either an action button or a right arrow. A tap on the row or the button branches on is_finish.
 * A finished task ("1") claims its reward with a single network request; on success it toasts and
 * calls OnUpdateListener so the host can reload. An unfinished task is routed by its action to a
 * web page, live room start, speed dating, the diamond rank screen or the invite screen. The
 * Activity given to the constructor is used for resources, toasts and every navigation.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Task;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ItemHolder> {
    private Activity activity;
    private List<Task> data;
    /**
     * Optional. When it is not set, a successful claim only shows the toast.
     */
    private OnUpdateListener onUpdateListener;

    public TaskAdapter(Activity activity) {
        this.data = new ArrayList<>();
        this.activity = activity;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * Notifies only the appended range, starting at the previous size. An empty list causes no
     * notify, because addAll returns false.
     */
    public void addAll(List<Task> users) {
        int previousSize = data.size();
        if (data.addAll(users)) {
            notifyItemRangeInserted(previousSize, users.size());
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public Task getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final Task task = data.get(position);
        String text = task.getText();
        // The button and the whole row share the same claim-or-do logic, so whichever one is
        // clickable behaves the same.
        holder.tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("1", task.getIs_finish())) {
                    getEncourage(task.getId());
                } else {
                    doTask(task);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("1", task.getIs_finish())) {
                    getEncourage(task.getId());
                } else {
                    doTask(task);
                }
            }
        });
        holder.sdv_pic.setImageURI(OtherUtils.getFileUrl(task.getPic()));
        holder.tv_intro.setText(Html.fromHtml(task.getIntro()));
        holder.tv_prize_intro.setText(Html.fromHtml(task.getPrize_intro()));

        // The setClickable calls must run after setOnClickListener, which turns clickable back on.
        // With button text, only the button responds; without it, the row responds and shows an
        // arrow.
        if (TextUtils.isEmpty(text)) {
            holder.itemView.setClickable(true);
            holder.tv_text.setVisibility(View.GONE);
            holder.iv_task_arrow_right.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setClickable(false);
            holder.tv_text.setText(text);
            // Style "0" gives pink text on a pink outline; any other style gives white text on the
            // primary-secondary gradient.
            holder.tv_text.setTextColor(activity.getResources().getColor(TextUtils.equals("0", task.getStyle()) ? R.color.pink_1 : R.color.white));
            holder.tv_text.setBackgroundResource(TextUtils.equals("0", task.getStyle()) ? R.drawable.shape_corners_stroke_pink_1 : R.drawable.shape_gradient_primary_secondary_corners_100);
            holder.tv_text.setVisibility(View.VISIBLE);
            holder.iv_task_arrow_right.setVisibility(View.GONE);
        }

    }

    private void getEncourage(String task_id) {
        // The task id is appended as a "&task_id=" query fragment to the URL that ApiUtils builds.
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        // With a null body, Volley's JsonObjectRequest sends a GET.
        final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The success toast and list refresh run only when MySingleton.showErrorCode
                    // returns false for the response.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        ToastUtils.getInstance().showToast(activity, activity.getString(R.string.task_accept_award_success), Toast.LENGTH_SHORT).show();
                        if (onUpdateListener != null) {
                            onUpdateListener.onUpdate();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // 5000 ms timeout, zero retries and backoff multiplier 1.0 mean one attempt, so a reward
        // claim is not sent twice by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void doTask(Task task) {
        // The action string is first mapped to a type code, then dispatched on it. An unknown
        // action leaves type at -1, and the tap does nothing.
        int type = -1;
        switch (task.getAction()) {
            case "link":
                type = 0;
                break;
            case "live":
                type = 1;
                break;
            case "video":
                type = 2;
                break;
            case "rank_diamond":
                type = 3;
                break;
            case "invite":
                type = 4;
                break;
        }
        switch (type) {
            case 0:
                // The web page uses the task's intro as its title and the task's link as its URL.
                MyWebView.getInstance().setTitle(task.getIntro()).setUrl(task.getLink()).show(activity);
                break;
            case 1:
                // The live and speed-dating actions need a BaseActivity and do nothing otherwise.
                // The live room opens only if checkPushPermissions returns true.
                if (activity instanceof BaseActivity) {
                    boolean swapPermission = RoomController.checkPushPermissions((BaseActivity) activity);
                    if (swapPermission) {
                        RoomController.getInstance().startLiveRoom(activity);
                    }
                }
                break;
            case 2:
                if (activity instanceof BaseActivity) {
                    SpeedDatingActivity.start((BaseActivity) activity);
                }
                break;
            case 3:
                activity.startActivity(new Intent(activity, DiamondRankActivity.class));
                break;
            case 4:
                activity.startActivity(new Intent(activity, ApprenticeActivity.class));
                break;
        }
    }

    /**
     * Looks up the five row views once at creation, so onBindViewHolder only sets them.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_pic;
        private TextView tv_intro;
        private TextView tv_prize_intro;
        private TextView tv_text;
        private ImageView iv_task_arrow_right;

        ItemHolder(View itemView) {
            super(itemView);
            sdv_pic = itemView.findViewById(R.id.sdv_pic);
            tv_intro = itemView.findViewById(R.id.tv_intro);
            tv_prize_intro = itemView.findViewById(R.id.tv_prize_intro);
            tv_text = itemView.findViewById(R.id.tv_text);
            iv_task_arrow_right = itemView.findViewById(R.id.iv_task_arrow_right);
        }
    }

    /**
     * The host implements this to reload tasks after a reward is claimed.
     */
    public interface OnUpdateListener {
        void onUpdate();
    }
}
