/*
 * Shows a centered dialog with a horizontal strip of first-recharge gift images from the server,
 * plus a hint line and a recharge button. Calling show queues a GET for the gift data and shows
 * the dialog at once. When the response arrives, the handler refills the shared datas list, sets
 * currentPosition from the server's first field, loads the button image, and refreshes the strip
 * and the hint. The adapter reads datas and currentPosition directly, so tapping an item changes
 * currentPosition and rebinds all rows. Any click on close or recharge dismisses the dialog.
 */
package com.pelvonor.chat.modules.firstrecharge;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FirstPayDataModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class FirstRechargeGiftDialog extends AppCompatDialog implements View.OnClickListener {
    private Activity activity;
    private TextView hintView;
    private SimpleDraweeView rechargeButton;
    /**
     * Backing list for the adapter; each response clears and refills this same list, so the
     * adapter's reference stays valid.
     */
    private List<FirstPayDataModel.FirstPayDataBean.ItemBean.ListBean> datas = new ArrayList<>();
    private Adapter adapter;
    /**
     * Index of the highlighted item in datas. It can be at or past the list size, so every reader
     * checks the size before indexing.
     */
    private int currentPosition;

    public FirstRechargeGiftDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;

        setWindowAttributes();

        setContentView(R.layout.dialog_first_recharge_gift);
        findViewById(R.id.close).setOnClickListener(this);
        rechargeButton = findViewById(R.id.recharge);
        rechargeButton.setOnClickListener(this);
        hintView = findViewById(R.id.hint);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Adds 3 dp on each side of every item, so two neighbouring images sit 6 dp apart and each
        // end of the strip gets 3 dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int padding = OtherUtils.dpToPx(3);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = padding;
                outRect.right = padding;
            }
        });
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    private void setWindowAttributes() {
        Window window = getWindow();

        // The transparent background lets the layout draw its own shape. The 20 dp decor padding
        // keeps the full-width dialog 20 dp from each screen edge, and the 0.4 dim darkens the
        // activity behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = OtherUtils.dpToPx(20);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        window.setDimAmount(0.4f);
    }

    @Override
    public void onClick(View v) {
        // Both buttons reach dismiss. Only recharge first opens the one-key recharge view, with a
        // fixed title and the first-pay entry type.
        if (v.getId() == R.id.recharge) {
            OnekeyRechargeView.getInstance().setTitle("首冲礼包").show(activity, CreateInType.FIRST_PAY.getValue());
        }
        dismiss();
    }

    @Override
    public void show() {
        // The request is only queued here, so the dialog first appears with an empty strip and
        // fills in when the response is delivered.
        getDataFromServer();
        super.show();
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiUserInfo("first_pay_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    // When showErrorCode reports an error by returning true, the response is
                    // dropped and the list is left untouched.
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    // Any exception while parsing or applying the data is swallowed. Steps done
                    // before the throw stay in effect, so a failure after clear leaves the strip
                    // empty.
                    try {
                        FirstPayDataModel model = JSONUtil.fromJSON(response, FirstPayDataModel.class);
                        datas.clear();
                        datas.addAll(model.first_pay_data.item.list);
                        currentPosition = model.first_pay_data.item.first;
                        rechargeButton.setImageURI(OtherUtils.getFileUrl(model.first_pay_data.pay_button_pic));
                    } catch (Exception ignore) {
                    }
                    adapter.notifyDataSetChanged();
                    // The hint changes only when first lies inside the list. For example, with
                    // three items and first = 3 no item is enlarged and the hint keeps its
                    // previous text.
                    if (datas.size() > currentPosition) {
                        hintView.setText(datas.get(currentPosition).intro);
                    }
                },
                error -> MySingleton.showVolleyError(getContext(), error));
        // A Volley GET (the body is null) with a 5000 ms initial timeout and up to three retries;
        // the 1.0 backoff multiplier doubles the timeout on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Every item image shares this listener. The view's tag holds the adapter position written in
     * onBindViewHolder, and tapping the already selected item does nothing.
     */
    private View.OnClickListener onClickListener = (View v) -> {
        int position = (int) v.getTag();
        if (position != currentPosition) {
            currentPosition = position;
            // A full refresh is used because both the old and the new selected rows change image
            // and size.
            adapter.notifyDataSetChanged();
            if (datas.size() > currentPosition) {
                hintView.setText(datas.get(currentPosition).intro);
            }
        }
    };

    private class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        private LayoutInflater inflater = LayoutInflater.from(getContext());
        private int selectedItemWidth = OtherUtils.dpToPx(80);
        private int selectedItemHeight = OtherUtils.dpToPx(102);
        private int normalItemWidth = OtherUtils.dpToPx(66);
        private int normalItemHeight = OtherUtils.dpToPx(86);

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.first_pay_gift_list_item, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int i) {
            FirstPayDataModel.FirstPayDataBean.ItemBean.ListBean bean = datas.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            // The selected item shows click_pic at 80x102 dp, and the others show pic at 66x86 dp.
            // Both branches set the size because a recycled holder may still carry the other size.
            if (i == currentPosition) {
                viewHolder.imageView.setImageURI(OtherUtils.getFileUrl(bean.click_pic));
                layoutParams.height = selectedItemHeight;
                layoutParams.width = selectedItemWidth;
            } else {
                viewHolder.imageView.setImageURI(OtherUtils.getFileUrl(bean.pic));
                layoutParams.height = normalItemHeight;
                layoutParams.width = normalItemWidth;
            }
            viewHolder.imageView.setLayoutParams(layoutParams);
            // The tag is rewritten on every bind, so a recycled view always reports its current
            // position to onClickListener.
            viewHolder.imageView.setTag(i);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageView.setOnClickListener(onClickListener);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
