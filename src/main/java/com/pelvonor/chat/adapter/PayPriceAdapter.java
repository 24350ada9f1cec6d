/*
 * Lists the recharge price options from a PayConfig and tracks which one is selected by its list
 * index. The selection starts at the config's checked id, replaced by a stored pre-selection from
 * PreferenceManager when that index fits the list. refresh swaps in a new config and index, then
 * redraws. getView reuses rows through a ViewHolder kept in the view tag and highlights the row
 * whose position equals the selection. setSelected only stores the index, so callers must call
 * notifyDataSetChanged to repaint.
 */
package com.pelvonor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

public class PayPriceAdapter extends BaseAdapter {

    private Context context;
    private PayConfig payConfig;
    /**
     * This is an index into payConfig.getList(), compared directly with the row position in
     * getView.
     */
    private int selected;

    public PayPriceAdapter(Context context, PayConfig payConfig) {
        this.context = context;
        this.payConfig = payConfig;
        // The constructor dereferences payConfig and its list, so both must be non-null here,
        // unlike getCount which tolerates nulls.
        this.selected = payConfig.getChecked_id();
        int preSelected = PreferenceManager.getInstance().getRechargePreSelect();
        // A stored value of -1 means no pre-selection. With a four-item list a stored 5 is
        // rejected and the checked id is kept, while a stored 2 wins.
        if (preSelected != -1 && preSelected < payConfig.getList().size()) {
            this.selected = preSelected;
        }
    }

    @Override
    public int getCount() {
        // A null config or list shows no rows, so getView is not called.
        return payConfig == null || payConfig.getList() == null ? 0 : payConfig.getList().size();
    }

    /**
     * 刷新界面
     * @param payConfig 支付页面配置
     * @param checkedId 选中的位置
     */
    public void refresh(PayConfig payConfig, int checkedId) {
        this.payConfig = payConfig;
        this.selected = checkedId;
        // An out-of-range index falls back to the config's own choice. For example, 6 with three
        // items becomes getChecked_id(). A negative checkedId is kept, and then no row matches.
        if (checkedId >= payConfig.getList().size()) {
            this.selected = payConfig.getChecked_id();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position itself, not a price entry; callers read the entry from
        // PayConfig.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_recharge_item, null);
            holder = new ViewHolder();
            holder.tv_rmb = convertView.findViewById(R.id.tv_rmb);
            holder.tv_rmb_unit = convertView.findViewById(R.id.tv_rmb_unit);
            holder.tv_coins = convertView.findViewById(R.id.tv_coins);
            holder.tv_coins_unit = convertView.findViewById(R.id.tv_coins_unit);
            holder.tv_coin_encourage = convertView.findViewById(R.id.tv_coin_encourage);
            holder.linear_root = convertView.findViewById(R.id.btn_money);
            holder.cl_encourage = convertView.findViewById(R.id.cl_encourage);
            convertView.setTag(holder);

        } else {
            // Recycled rows keep the previous row's state, so every branch below sets visibility,
            // selection and colour explicitly.
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while filling the row is printed, and the view is returned with whatever
        // content it already held.
        try {
            holder.tv_rmb.setText(String.valueOf(payConfig.getList().get(position).getRmb()));
            holder.tv_coins.setText(OtherUtils.format3Num(payConfig.getList().get(position).getCoin()));

            // A null or empty intro hides the whole encouragement block instead of showing an
            // empty label.
            if (payConfig.getList().get(position).getIntro() != null && !"".equals(payConfig.getList().get(position).getIntro())) {
                holder.cl_encourage.setVisibility(View.VISIBLE);
                holder.tv_coin_encourage.setText(payConfig.getList().get(position).getIntro());
            } else {
                holder.cl_encourage.setVisibility(View.GONE);
            }

            if (position == selected) {
                // The selected state lets a state-list background on btn_money draw the
                // highlighted frame.
                holder.linear_root.setSelected(true);
            } else {
                holder.linear_root.setSelected(false);
            }

            if (position == selected) {
                holder.tv_coins.setTextColor(context.getResources().getColor(R.color.gray_3));
                holder.tv_coins_unit.setTextColor(context.getResources().getColor(R.color.gray_3));

            } else {
                holder.tv_coins.setTextColor(context.getResources().getColor(R.color.black40));
                holder.tv_coins_unit.setTextColor(context.getResources().getColor(R.color.black40));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * This does not call notifyDataSetChanged; the caller must do it.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    class ViewHolder {
        TextView tv_rmb;
        TextView tv_rmb_unit;
        TextView tv_coins;
        TextView tv_coins_unit;
        TextView tv_coin_encourage;
        View linear_root;
        View cl_encourage;
    }
}
