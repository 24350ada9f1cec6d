/*
 * Dialog that lists PK play options fetched from the server in a three-column grid. Tapping an
 * option swaps the grid for that option's text and shows a back button that swaps back.
 * show(boolean) marks a showing as an automatic prompt, and automatic prompts can be suppressed by
 * a stored flag that the cancel button's checkbox sets. Each show returns to the grid view and
 * refills the list from a fresh request.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKRecommendsDialog extends AppCompatDialog {

    /**
     * Private preferences file holding the flag that suppresses automatic prompts.
     */
    private SharedPreferences preferences;

    private RecyclerView recyclerView;
    /**
     * Backing list for RecommendsAdapter; it is cleared before each request and refilled from the
     * response.
     */
    private List<OptionsItem> datas = new ArrayList<>();
    private TextView contentView;
    private View backButton;

    private CheckBox doNotPromptCheckBox;

    public PKRecommendsDialog(Context context) {
        super(context, 0);
        setContentView(R.layout.dialog_pk_recommends);

        // Opened before initView, whose cancel handler writes to it.
        preferences = getContext().getSharedPreferences("do_not_remind_again", Context.MODE_PRIVATE);

        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full-width window; the 30 dp decor padding below keeps the content inset from the screen
        // edges.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.JifenTaskDialog);
        int padding = ScreenUtil.dip2px(30);
        window.getDecorView().setPadding(padding, padding, padding, padding);


        // On API 21 and up the bars are made transparent and the decor is laid out behind them; on
        // API 19 and 20 only the translucent status flag is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏的颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // 设置导航栏的颜色
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 6 dp spacing between cells, computed once per decoration.
            int offset = OtherUtils.dpToPx(6);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sets spacing on all four sides, then zeroes the sides that touch the grid's
                // outer edge, so cells are spaced only from each other.
                outRect.set(offset, offset, offset, offset);
                int position = parent.getChildAdapterPosition(view);
                // Must match the GridLayoutManager span count of 3.
                int span = 3;
                // Example with 6 items: positions 0 and 3 lose the left gap, 2 and 5 the right
                // gap, 0 to 2 the top gap, and 3 to 5 (index at least 6 - 3) the bottom gap.
                if (position % span == 0) {
                    outRect.left = 0;
                }
                if (position % span == span - 1) {
                    outRect.right = 0;
                }
                if (position < span) {
                    outRect.top = 0;
                }
                if (position >= parent.getAdapter().getItemCount() - span) {
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setAdapter(new RecommendsAdapter());


        doNotPromptCheckBox = findViewById(R.id.doNotPromptCheckBox);
        findViewById(R.id.cancelButton).setOnClickListener(v -> {
            // The flag is written only on cancel with the box ticked; dismissing the dialog any
            // other way leaves it unset.
            if (doNotPromptCheckBox.isChecked()) {
                preferences.edit().putBoolean("do_not_remind_again_recommends_pk", true).apply();
            }
            dismiss();
        });

        contentView = findViewById(R.id.contentView);
        backButton = findViewById(R.id.back);
        // Returns from an option's detail text to the grid; show triggers this through
        // performClick so each showing starts on the grid.
        backButton.setOnClickListener(v -> {
            contentView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        });
    }

    private class RecommendsAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        public RecommendsAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.pk_recommends_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.contentView.setText(datas.get(position).title);
            // The tag carries the bound item so the shared click listener can read it.
            holder.contentView.setTag(datas.get(position));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = (TextView) itemView;
            // One listener serves all holders; it reads the item from the tag set in
            // onBindViewHolder.
            contentView.setOnClickListener(onRecyclerViewItemClickListener);
        }
    }

    /**
     * Replaces the grid with the tapped option's content and shows the back button.
     */
    private View.OnClickListener onRecyclerViewItemClickListener = v -> {
        OptionsItem item = (OptionsItem) v.getTag();
        contentView.setText(item.content);
        contentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    };

    private void getDataFromServer() {
        // Clears the old list first so stale options are not shown while the request runs.
        datas.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        String requestURL = ApiUtils.getApiLivePKPlayOptions();
        JsonObjectRequest request = new JsonObjectRequest(requestURL, null, response -> {
            // Items are rebuilt only when showErrorCode returns false; otherwise the list stays
            // empty.
            if (!MySingleton.showErrorCode(getContext(), response)) {
                datas.clear();
                JSONArray array = response.optJSONArray("options");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        if (jsonObject != null) {
                            // Entries that are not objects are skipped, and a missing title or
                            // content becomes an empty string.
                            datas.add(new OptionsItem(jsonObject.optString("title", ""), jsonObject.optString("content", "")));
                        }
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
        });
        // 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1, so the timeout does not
        // grow between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void show() {
        // A plain show counts as manual: no preference check and no checkbox.
        show(false);
    }

    public void show(boolean autoPrompt) {
        if (autoPrompt) {
            // Automatic prompts stop for good once the user has ticked the box and cancelled.
            if (preferences.getBoolean("do_not_remind_again_recommends_pk", false)) {
                return;
            }
        }
        // The checkbox appears only on automatic prompts.
        doNotPromptCheckBox.setVisibility(autoPrompt ? View.VISIBLE : View.GONE);
        super.show();
        // Called after super.show so the dialog opens on the grid even if it was left on an
        // option's text last time.
        backButton.performClick();
        getDataFromServer();
    }

    private class OptionsItem {

        String title;
        String content;

        OptionsItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
