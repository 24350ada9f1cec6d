/*
 * Bottom dialog that lists the user's configured performances, each with its gift, price, count
 * and a delete button. It first shows any list passed in the "list" argument, then replaces that
 * list with the server's skill_list once it arrives. The inner adapter owns the row data, and its
 * delete buttons call back into the dialog's deletePerformance. The "add" button and an emptied
 * list both switch the user to SettingPerformanceDialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.model.SkillList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class MyPerformanceDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private RecyclerView mRecyclerView;
    private MyPerformanceAdapter mAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog and its content view are built here rather than in onCreateView, so every
        // view is looked up through dialog.findViewById.
        dialog = new Dialog(getActivity(), 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_performance);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background and zero decor padding let the content reach both screen
            // edges at full width.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.giftDialogAnim);
        }

        dialog.findViewById(R.id.dialog_add).setOnClickListener(this);
        mRecyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        mAdapter = new MyPerformanceAdapter(this, getActivity());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // Rows passed in the arguments appear at once, and getData later clears and replaces them
        // with the server list.
        if (getArguments() != null) {
            ArrayList<SkillList.SkillListBean> list = getArguments().getParcelableArrayList("list");
            if (list != null) {
                mAdapter.addAll(list);
            }
        }
        getData();
        return dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_add) {
            openSettingDialog();
        }
    }

    /**
     * 打开设置专属表演
     */
    private void openSettingDialog() {
        // The settings dialog opens only when the host is a BaseActivity; otherwise nothing
        // happens and this dialog stays open.
        if (getActivity() instanceof BaseActivity) {
            new SettingPerformanceDialog().show(getActivity().getSupportFragmentManager(), "");
            dismiss();
        }
    }

    /**
     * 获取已设置专属表演的列表
     */
    private void getData() {
        String url = ApiUtils.getApiUserInfo("skill_list");
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    // fastjson maps the entire response onto SkillList.
                    SkillList list = JSON.parseObject(response.toString(), SkillList.class);
                    if (list != null) {
                        // Clearing first means the server list replaces the argument rows instead
                        // of being appended to them.
                        mAdapter.clear();
                        mAdapter.addAll(list.getSkill_list());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // 5 second timeout with up to 3 retries; a backoff multiplier of 1 keeps every attempt at
        // 5 seconds.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    public void deletePerformance(int position, String skill_id) {
        // Asks the server to delete the skill by id, and changes the list only after a reply
        // without an error code.
        String url = ApiUtils.getApiUserDeleteSkill("&skill_id=" + skill_id);
        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    if (mAdapter != null) {
                        // Look the row up by skill id, as the list may have changed since the tap.
                        for (int i = 0; i < mAdapter.mDatas.size(); i++) {
                            if (skill_id.equals(mAdapter.mDatas.get(i).getSkill_id())) {
                                mAdapter.deleteItem(i);
                                break;
                            }
                        }
                        // When the last row has been removed, this dialog closes and the settings
                        // dialog opens so the user can add a new performance.
                        if (mAdapter.getItemCount() == 0) {
                            dismiss();
                            openSettingDialog();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {

        });
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    /**
     * mDatas is read directly by the outer dialog, which uses it to find a row by skill id.
     */
    public class MyPerformanceAdapter extends RecyclerView.Adapter<MyPerformanceAdapter.ViewHolder> {
        private Context mContext;
        private List<SkillList.SkillListBean> mDatas = new ArrayList<>();
        private MyPerformanceDialog mDialog;

        public MyPerformanceAdapter(MyPerformanceDialog dialog, Context context) {
            mContext = context;
            mDialog = dialog;
        }

        /**
         * New rows are notified as the range that starts at the old size. For example, 2 existing
         * rows plus 3 added gives start 2 and count 3. A null list throws, and getData's catch
         * absorbs the exception.
         */
        public void addAll(List<SkillList.SkillListBean> list) {
            int origin = mDatas.size();
            if (mDatas.addAll(list)) {
                notifyItemRangeChanged(origin, list.size());
            }
        }

        public void clear() {
            mDatas.clear();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_my_performance, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mPerformanceName.setText(mDatas.get(position).getContent());
            holder.mGiftName.setText(mDatas.get(position).getGift_name());
            holder.mGiftImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getGift_filename()));
            holder.mPrice.setText(String.format(mContext.getResources().getString(R.string.setting_performance_price), OtherUtils.format3Num(mDatas.get(position).getGift_price())));
            // The senior label is visible only when checked_at is exactly "0".
            holder.mSenior.setVisibility("0".equals(mDatas.get(position).getChecked_at()) ? View.VISIBLE : View.GONE);
            SpannableString content = new SpannableString(String.format(mContext.getResources().getString(R.string.setting_performance_count), mDatas.get(position).getCount()));
            // The colour span begins at index 2 and covers the count's length, so the formatted
            // string is expected to place the count at index 2. For example, a count of "15"
            // colours indices 2 and 3.
            content.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_1)), 2, 2 + mDatas.get(position).getCount().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mGiftCount.setText(content);
            // The position captured at bind time reads the skill id when the button is clicked.
            // deletePerformance then looks the row up by that id.
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog != null) {
                        mDialog.deletePerformance(position, mDatas.get(position).getSkill_id());
                    }
                }
            });
        }

        /**
         * An out-of-range position removes nothing, but the whole list is still refreshed.
         */
        public void deleteItem(int position) {
            if (mDatas.size() > position) {
                mDatas.remove(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Holds the row's views so binding does not look them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mPerformanceName;
            private TextView mDelete;
            private TextView mGiftName;
            private SimpleDraweeView mGiftImage;
            private TextView mPrice;
            private TextView mSenior;
            private TextView mGiftCount;

            public ViewHolder(View itemView) {
                super(itemView);
                mPerformanceName = itemView.findViewById(R.id.item_name);
                mDelete = itemView.findViewById(R.id.item_delete);
                mGiftName = itemView.findViewById(R.id.item_gift_name);
                mGiftImage = itemView.findViewById(R.id.item_gift_image);
                mPrice = itemView.findViewById(R.id.item_gift_price);
                mSenior = itemView.findViewById(R.id.item_senior);
                mGiftCount = itemView.findViewById(R.id.gift_count);
            }
        }
    }
}
