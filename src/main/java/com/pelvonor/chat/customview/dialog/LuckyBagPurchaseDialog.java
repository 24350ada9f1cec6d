/*
 * Shows a lucky-bean purchase sheet that only appears once the server has answered. show() fetches
 * the coin balance, the auto-buy flag and the price options, and the response handler then calls
 * the real show and fills the grid. PayAdapter and the dialog share mSelectePricePosition, which
 * is seeded from the last purchase stored in PreferenceManager and drives both the highlight and
 * the amount that buyBean sends. Every dismissal, including failed loads, posts the auto-buy
 * checkbox state to the server. A successful purchase stores the chosen position and notifies
 * OnBuySucListener before closing.
 */
package com.pelvonor.chat.customview.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LuckyBagPurchaseDialog extends AppCompatDialog {

    private Typeface typeface;
    private ScrollGrideView gridView_recharge;
    public PayAdapter mPayAdapter;
    /**
     * Filled from the "auto_buy" field of the load response as the raw string the server sent.
     */
    public String mAutoBuy;
    public CheckBox mCbAutoBuy;
    private TextView mTvTitle;
    private List<LuckyBag> mData;
    private String mCoins;
    private TextView mTvCoins;
    /**
     * Index into mData of the highlighted option. PayAdapter's constructor overwrites it with the
     * stored preference, and grid taps change it.
     */
    private int mSelectePricePosition = 0;
    /**
     * Optional callback. When it is null, a successful purchase only stores the position and
     * dismisses.
     */
    private OnBuySucListener listener;

    /**
     * The content view is set in the constructor, not in onCreate, so initView can look up views
     * and build the adapter before any show call.
     */
    public LuckyBagPurchaseDialog(Context context) {
        super(context, R.style.LuckyBagDialogStyle);
        setContentView(R.layout.lucky_bag_purchase_dialog_layout);
        // The window fills the screen with a transparent background, so the layout's own
        // rl_outside area acts as the dimmed backdrop that closes the dialog.
        setWindowAttributes();
        setCancelable(true);
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setDimAmount(0.4f);
            // A fully transparent ColorDrawable removes the default dialog frame, so only the
            // inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void show() {
        initData();
    }

    /**
     * An empty or null text keeps the title from the layout. Otherwise the title is replaced
     * before the data request starts.
     */
    public void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvTitle.setText(text);
        }
        initData();
    }

    public interface OnBuySucListener {
        void onBuySucListener();
    }

    private void initView() {

        // The custom font is loaded once here and applied to every grid cell that PayAdapter
        // creates.
        typeface = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "DINCondensedBold.woff.ttf");
        mTvCoins = findViewById(R.id.tv_coins);
        gridView_recharge = findViewById(R.id.gridView_recharge);
        mPayAdapter = new PayAdapter(getContext());
        gridView_recharge.setAdapter(mPayAdapter);
        // The tap updates the adapter's own selected field and the dialog's mSelectePricePosition.
        // getView reads the latter, so the redraw from notifyDataSetChanged moves the highlight.
        gridView_recharge.setOnItemClickListener((parent, view, position, id) -> {
            ((PayAdapter) parent.getAdapter()).setSelected(position);
            mSelectePricePosition = position;
            ((PayAdapter) parent.getAdapter()).notifyDataSetChanged();
        });
        mCbAutoBuy = findViewById(R.id.cb_auto_buy);
        mTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.rl_outside).setOnClickListener(v -> dismiss());
        // Swallows clicks so tapping the dialog body doesn't reach the outside area
        findViewById(R.id.dialog_box).setOnClickListener(v -> {

        });
        findViewById(R.id.ll_buy_container).setOnClickListener(v -> {
            buyBean();
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setAutoBuy();
    }

    private void initData() {
        // The piped field list asks for the three keys read below in a single user-info request.
        final String url = ApiUtils.getApiUserInfo("lucky_bean_options|coins|auto_buy");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                if (!MySingleton.showErrorCode(getContext(), response)) {
                    mCoins = response.optString("coins");
                    mAutoBuy = response.optString("auto_buy");
                    // fastjson maps the JSON array string onto LuckyBag objects. This list is what
                    // PayAdapter displays and what buyBean indexes.
                    mData = JSON.parseArray(response.optString("lucky_bean_options"), LuckyBag.class);
                    // super.show() is called directly so the overridden show() does not start
                    // another request. The dialog becomes visible only after the fields above are
                    // set.
                    super.show();
                    fillContent();
                } else {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        }, error -> {
            MySingleton.showVolleyError(getContext(), error);
            dismiss();
        });
        // Each request waits 5000 ms, retries up to 3 times and uses Volley's default backoff
        // multiplier between attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void fillContent() {
        // The balance string is inserted as received, for example "120" becomes "金币余额：120".
        mTvCoins.setText(String.format("金币余额：%s", mCoins));
        mPayAdapter.refresh(mData);
    }

    private void setAutoBuy() {
        // The checkbox is sent as 1 when checked and 0 otherwise, appended as a "set" query
        // parameter.
        final String url = ApiUtils.setAutoBuy("&set=" + (mCbAutoBuy.isChecked() ? 1 : 0));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {

        }, error -> MySingleton.showVolleyError(getContext(), error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void buyBean() {
        Map<String, String> params = new HashMap<>();
        // Sends the coins value of the highlighted option. mData must already be loaded by
        // initData and mSelectePricePosition must fall within it.
        params.put("coin", mData.get(mSelectePricePosition).getCoins());
        final String url = ApiUtils.buyLuckyBean();
        NormalPostRequest jsonObjectRequest = new NormalPostRequest(url,
                response -> {
                    try {
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            // Remembering the index lets the next dialog's PayAdapter start on the
                            // same option.
                            PreferenceManager.getInstance().setMrBeanBuySelect(mSelectePricePosition);
                            if (listener != null) {
                                listener.onBuySucListener();
                            }
                            // When showErrorCode reports a server error, this branch is skipped
                            // and the dialog stays open for another try.
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismiss();
                    }
                },
                error -> error.printStackTrace(), params);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Grid adapter for the price options. It highlights the cell at the dialog's
     * mSelectePricePosition rather than its own selected field.
     */
    class PayAdapter extends BaseAdapter {

        private Context context;
        private List<LuckyBag> data;
        private int selected;

        PayAdapter(Context context) {
            data = new ArrayList<>();
            this.context = context;
            // The stored index is copied to the dialog field here, so it applies before any data
            // arrives.
            this.selected=PreferenceManager.getInstance().getMrBeanBuySelect();
            mSelectePricePosition = selected;
        }

        public void refresh(List<LuckyBag> list) {
            data.clear();
            data.addAll(list);
            // Keeps selected equal to the dialog's position after each reload. Copying the list
            // into the adapter's own ArrayList means later changes to mData do not reach the grid.
            this.selected= mSelectePricePosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }


        @Override
        public Object getItem(int position) {
            // Returns the position rather than the LuckyBag. Callers needing the option must read
            // from data.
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
                // Rows are inflated once and then reused through the ViewHolder tag, so the
                // typeface is only set on creation.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_lucky_bag_buy_grid_item, null);
                holder = new ViewHolder();
                holder.textView_rmb = convertView.findViewById(R.id.textView_rmb);
                holder.textView_rmb.setTypeface(typeface);
                holder.textView_coin = convertView.findViewById(R.id.textView_coin);
                holder.textView_coin.setTypeface(typeface);
                holder.linear_root = convertView.findViewById(R.id.linear_root);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                LuckyBag luckyBag = data.get(position);
                holder.textView_rmb.setText(luckyBag.getLucky_bean());
                holder.textView_coin.setText(luckyBag.getCoins_text());
                // Two states only: the selected cell gets the checked background and dark text,
                // every other cell gets the default background and translucent text.
                if (position == mSelectePricePosition) {
                    holder.linear_root.setBackgroundResource(R.drawable.icon_pay_check);
                    holder.textView_coin.setTextColor(0xFF333333);
                } else {
                    holder.linear_root.setBackgroundResource(R.drawable.cz_je_default);
                    holder.textView_coin.setTextColor(0x66000000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Only stores the index. The item click listener also updates mSelectePricePosition and
         * calls notifyDataSetChanged.
         */
        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return selected;
        }

        class ViewHolder {
            TextView textView_rmb;
            TextView textView_coin;
            View linear_root;
        }

    }


    public void setOnBuySucListener(OnBuySucListener listener) {
        this.listener = listener;
    }
}
