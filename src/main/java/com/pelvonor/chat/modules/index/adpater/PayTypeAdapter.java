/*
 * Backs a list of payment options, one row per PayTypeListBean, where a single position is marked
 * as selected by a check image. The constructor seeds that selected position from the pay type
 * stored in PreferenceManager by matching it against each bean's client value. getView builds or
 * reuses a row through ViewHolder, picks the label and icon from the bean's code, and draws the
 * checked image only on the row whose position equals the selected index. Callers move the
 * selection with setType and read it back with getType, while refresh replaces the list contents
 * in place.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PayTypeListBean;
import com.quavovia.huadeng.R;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter {
    /**
     * Holds the caller's own list object, so refresh clears and refills that same list rather than
     * a copy.
     */
    private List<PayTypeListBean> typeList;
    private Context context;
    /**
     * Position of the selected row, not a pay code; it stays 0, so the first row is checked, when
     * no stored pay type matches.
     */
    private int type=0;

    public PayTypeAdapter(Context context, List<PayTypeListBean> typeList) {
        this.typeList = typeList;
        this.context = context;
        // Preselect the pay type that was used last time
        String code = PreferenceManager.getInstance().getLastPayType();
        // A null or empty stored code, or a null or empty list, skips the search and leaves the
        // selection at 0.
        if (!TextUtils.isEmpty(code) && typeList != null && typeList.size()>0){
            for (int i = 0; i < typeList.size(); i++) {
                // Matches against getClient, not getCode, ignoring case. The stored string is the
                // receiver, so a bean with a null client simply fails the test. For example, a
                // stored "ALIPAY" against clients [x, alipay] selects position 1.
                if (code.equalsIgnoreCase(typeList.get(i).getClient())){
                    type = i;
                    // Stops at the first match, so when two beans share a client value the earlier
                    // position wins.
                    break;
                }
            }
        }
    }

    /**
     * The argument must be a different list object from the one already held, because clear runs
     * first and addAll would then copy from the emptied list.
     */
    public void refresh(List<PayTypeListBean> typeList) {
        this.typeList.clear();
        this.typeList.addAll(typeList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as its id, so ids change whenever refresh reorders or replaces the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Builds a row only for a non-null bean at this position.
        if (typeList.get(i)!=null){
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.pay_type_item, null);
                holder = new ViewHolder();
                holder.radioButton = view.findViewById(R.id.btn_type);
                holder.imageView_type = view.findViewById(R.id.imageView_type);
                holder.textView_type = view.findViewById(R.id.textView_type);
                // Stores the holder on the row so that a recycled view skips the findViewById
                // lookups in the else branch.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Compares the bean's code to each literal ignoring case, and the first matching
            // branch wins. A code that matches no branch sets nothing, so a recycled row keeps the
            // text and icon it last showed and a freshly inflated row shows the layout's defaults.
            if (typeList.get(i).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("qf_wx_qr")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                holder.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.imageView_type.setImageResource(R.drawable.pay_by_wechat);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("xqt_ali_app")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay1")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay2")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay3")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay4")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("alipay5")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("qpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei")) {
                // This branch, like the other wx-style branches below it that repeat setText, sets
                // only the label. The icon view keeps whatever image the row held before.
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_ali")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_tenpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_bank")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_jd")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("aibei_qpay")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                holder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("pullmi_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("pullmi_ali")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                holder.imageView_type.setImageResource(R.drawable.pay_by_alipay);
            } else if (typeList.get(i).getCode().equalsIgnoreCase("tongle_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            } else if (typeList.get(i).getCode().equalsIgnoreCase("wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("wx1")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("wx2")) {
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("wx3")) {
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("wx4")) {
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("wx5")) {
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
            }else if (typeList.get(i).getCode().equalsIgnoreCase("xz_wx")) {
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                holder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    }
            // Runs on every bind, so a recycled row never carries a stale check mark. For example,
            // with type 2, row 2 gets ic_item_status_checked and every other row gets
            // ic_item_status_normal.
            holder.radioButton.setImageResource(type == i ? R.drawable.ic_item_status_checked : R.drawable.ic_item_status_normal);
            return view;
        }

        return null;
    }

    /**
     * Caches the three row views. radioButton is an ImageView, so selection is shown by swapping
     * its drawable rather than by a checked state.
     */
    class ViewHolder {
        ImageView radioButton, imageView_type;
        TextView textView_type;
    }

    public int getType() {
        return type;
    }

    /**
     * Only stores the index. Rows show the new check mark the next time getView binds them.
     */
    public void setType(int type) {
        this.type = type;
    }
}
