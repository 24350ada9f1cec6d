/*
 * Bottom-sheet dialog fragment for opening lucky bags. When its view is created it fetches the bag
 * list and the lucky-bean balance, shows the first bag, and lets three tabs switch mCurrentBox
 * among the first three bags. Each of the three open buttons picks an open count from the current
 * bag's num_list and posts an open request. A no_lucky_bean reply shows BlindBoxCoinDialog, whose
 * confirm repeats the request with auto=1. A successful open shows the awarded gifts and updates
 * the balance, and buttonReturn clears the open state of all three buttons after success, a server
 * error or a network failure.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.BlindBoxOpenBtnView;
import com.pelvonor.chat.customview.BlindBoxTabView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.model.LuckyBagGift;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlindBoxDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Format for the balance label; its single %s receives mLuckyBean.
     */
    private static final String MY_LUCKY_COIN = "幸运币：%s";
    private SimpleDraweeView mSdvBox;
    private TextView mTvCoin, mTvUnitPrice;
    /**
     * Inflated once and kept, so onCreateView returns the same view if called again and initView
     * binds listeners only once.
     */
    private View rootView;
    private EmptyDialog mBuyingDialog;
    public GiftAdapter mAdapter;
    private BlindBoxTabView mBoxTab1, mBoxTab2, mBoxTab3;
    private BlindBoxOpenBtnView mBoxOpenBtn1, mBoxOpenBtn2, mBoxOpenBtn3;
    /**
     * Parsed from lucky_bag_data. fillContent and the tab handlers read indices 0 to 2, so it
     * needs at least three bags, each with at least three num_list entries.
     */
    private List<LuckyBag> mData;
    /**
     * Supplies the id and price for the open request. It stays null until fillContent runs, and
     * open clicks are ignored while it is null.
     */
    private LuckyBag mCurrentBox;
    /**
     * mLuckyBean is the balance text from the server. mNumber is the open count chosen by the last
     * open-button click and is sent as open_num.
     */
    private String mLuckyBean, mNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.blind_box_dialog_layout, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, even when the cached rootView is reused, so the data is
        // fetched again each time.
        request();
    }

    private void initView() {
        ScrollGrideView recharge = rootView.findViewById(R.id.gridView_recharge);
        mAdapter = new GiftAdapter();
        recharge.setAdapter(mAdapter);
        mSdvBox = rootView.findViewById(R.id.sdv_box);
        mTvCoin = rootView.findViewById(R.id.tv_coin);
        mTvUnitPrice = rootView.findViewById(R.id.tv_unit_price);

        mBoxTab1 = rootView.findViewById(R.id.box_tab_1);
        mBoxTab2 = rootView.findViewById(R.id.box_tab_2);
        mBoxTab3 = rootView.findViewById(R.id.box_tab_3);
        mBoxTab1.setOnClickListener(this);
        mBoxTab2.setOnClickListener(this);
        mBoxTab3.setOnClickListener(this);

        mBoxOpenBtn1 = rootView.findViewById(R.id.box_open_btn_1);
        mBoxOpenBtn2 = rootView.findViewById(R.id.box_open_btn_2);
        mBoxOpenBtn3 = rootView.findViewById(R.id.box_open_btn_3);
        mBoxOpenBtn1.setOnClickListener(mNoDoubleClickListener);
        mBoxOpenBtn2.setOnClickListener(mNoDoubleClickListener);
        mBoxOpenBtn3.setOnClickListener(mNoDoubleClickListener);

        rootView.findViewById(R.id.tv_buy).setOnClickListener(mNoDoubleClickListener);
        rootView.findViewById(R.id.tv_coin).setOnClickListener(mNoDoubleClickListener);
        rootView.findViewById(R.id.tv_rule).setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Loads lucky_bag_data and lucky_bean in one request. An error code, a parse failure or a
     * network error dismisses the fragment, so it does not stay open without data.
     */
    private void request() {
        String url = ApiUtils.getApiUserInfo("lucky_bag_data|lucky_bean");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
            response -> {
                try {
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        mLuckyBean = response.optString("lucky_bean");
                        // fastjson maps the lucky_bag_data JSON array string into LuckyBag
                        // objects.
                        mData = JSON.parseArray(response.optString("lucky_bag_data"), LuckyBag.class);
                        fillContent();
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                }
            },
            error -> {
                MySingleton.showVolleyError(getActivity(), error);
                dismiss();
            });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    // isAutoBuy: buy the missing lucky coins automatically before opening
    private void buy(boolean isAutoBuy) {
        // No request is sent before a bag has been selected.
        if (mCurrentBox == null) return;
        String url = ApiUtils.openLuckyBag("");
        // Shown before the request is queued, and hidden as the first step of both the response
        // and error handlers.
        showBuyingDialog(true);
        Map<String, String> params = new ArrayMap<>();
        if (isAutoBuy) {
            params.put("auto", "1");
        }
        params.put("type_id", mCurrentBox.getId());
        params.put("open_num", mNumber);
        params.put("coin_price", mCurrentBox.getPrice());

        NormalPostRequest request = new NormalPostRequest(url,
            response -> {
                showBuyingDialog(false);
                try {
                    // no_lucky_bean is checked before the generic error handling. Its
                    // err_msg_detail field need_lucky_bean_num drives the top-up dialog, and the
                    // buttons stay in the open state until that dialog is dismissed.
                    if (TextUtils.equals(response.optString("err_code"), "no_lucky_bean")) {
                        String needLuckyBeanNum = response.getJSONObject("err_msg_detail").optString("need_lucky_bean_num");
                        showNotCoinDialog(needLuckyBeanNum);
                        return;
                    }

                    // showErrorCode returning false means success; the true branch only resets the
                    // buttons.
                    if (!MySingleton.showErrorCode(getContext(), response)) {
                        List<LuckyBagGift> gifts = JSON.parseArray(response.optString("list"), LuckyBagGift.class);
                        LuckyBagAwardDialog dialog = new LuckyBagAwardDialog(getContext(), R.style.dialog);
                        dialog.show();
                        dialog.setData(gifts);
                        // The post-open balance comes from has_lucky_bean in the same response, so
                        // no separate refresh is needed.
                        mLuckyBean = response.optString("has_lucky_bean");
                        mTvCoin.setText(String.format(MY_LUCKY_COIN, mLuckyBean));
                        buttonReturn();
                    } else {
                        buttonReturn();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            },
            error -> {
                MySingleton.showVolleyError(getActivity(), error);
                showBuyingDialog(false);
                buttonReturn();
            }, params);
        // Zero retries: a timed-out open request goes to the error handler instead of being sent
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Reloads only the balance. It updates mLuckyBean and the label only when the response has
     * status "ok"; any other outcome leaves the old value shown.
     */
    private void refreshLuckyCoin() {
        String url = ApiUtils.getApiUserInfo("lucky_bean");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
            response -> {
                try {
                    if (!response.has("status"))
                        return;
                    if (!response.getString("status").equals("ok"))
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    mLuckyBean = response.optString("lucky_bean");
                    mTvCoin.setText(String.format(MY_LUCKY_COIN, mLuckyBean));
                } catch (Exception e) {
                }
            },
            error -> {

            });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Shared click handler for the three open buttons and the buy, balance and rule controls,
     * created as a NoDoubleClickListener with 1000.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.box_open_btn_1:
                    if (mCurrentBox == null) break;
                    // Button 1 uses num_list index 0, button 2 index 1 and button 3 index 2,
                    // matching the data each button receives in fillContent and onClick.
                    mNumber = mCurrentBox.getNum_list().get(0).getNum();
                    // The clicked button is marked open before the request is sent; buttonReturn
                    // later clears it.
                    mBoxOpenBtn1.setIsOpen(true);
                    buy(false);
                    break;
                case R.id.box_open_btn_2:
                    if (mCurrentBox == null) break;
                    mNumber = mCurrentBox.getNum_list().get(1).getNum();
                    mBoxOpenBtn2.setIsOpen(true);
                    buy(false);
                    break;
                case R.id.box_open_btn_3:
                    if (mCurrentBox == null) break;
                    mNumber = mCurrentBox.getNum_list().get(2).getNum();
                    mBoxOpenBtn3.setIsOpen(true);
                    buy(false);
                    break;
                case R.id.tv_buy:
                case R.id.tv_coin:
                    LuckyBagPurchaseDialog dialog = new LuckyBagPurchaseDialog(getContext());
                    dialog.show("购买幸运币");
                    // After a successful coin purchase, refreshLuckyCoin reloads the balance
                    // label.
                    dialog.setOnBuySucListener(() -> refreshLuckyCoin());
                    break;
                case R.id.tv_rule:
                    new BlindBoxRuleDialog(getContext()).show();
                    break;
            }
        }
    };

    /**
     * Fills the balance label, the first bag and the tab names. An exception, such as from fewer
     * than three bags or num_list entries, is only logged and can leave the view partly filled.
     */
    private void fillContent() {
        try {
            mTvCoin.setText(String.format(MY_LUCKY_COIN, mLuckyBean));
            // The first bag becomes the default selection, matching what box_tab_1 shows.
            mCurrentBox = mData.get(0);
            mBoxOpenBtn1.setData(mCurrentBox.getNum_list().get(0));
            mBoxOpenBtn2.setData(mCurrentBox.getNum_list().get(1));
            mBoxOpenBtn3.setData(mCurrentBox.getNum_list().get(2));
            mTvUnitPrice.setText(mCurrentBox.getPrice());
            mAdapter.refreshData(mCurrentBox.getGift_list());
            mSdvBox.setImageURI(OtherUtils.getFileUrl(mCurrentBox.getImg()));
            mBoxTab1.setText(mData.get(0).getName());
            mBoxTab2.setText(mData.get(1).getName());
            mBoxTab3.setText(mData.get(2).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with R.style.dialog. On KitKat and above the status bar is made translucent, and
        // the window is pinned to the bottom at full width with wrap-content height.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    /**
     * An empty amount shows nothing. The dialog is shown before setNeedLuckyBeanNum because that
     * method needs the content view that show creates.
     */
    public void showNotCoinDialog(String num) {
        if (TextUtils.isEmpty(num)) return;
        BlindBoxCoinDialog dialog = new BlindBoxCoinDialog(getContext());
        dialog.show();
        dialog.setNeedLuckyBeanNum(num);
        // Confirm re-sends the open with auto=1, using the same mCurrentBox and mNumber as the
        // failed attempt.
        dialog.setOnConfirmClickListener(() -> {
            buy(true);
        });
        // Closing the coin dialog by any route clears the open state of all three buttons.
        dialog.setOnDismissListener(dialog1 -> {
            buttonReturn();
        });
    }

    private void buttonReturn() {
        mBoxOpenBtn1.setIsOpen(false);
        mBoxOpenBtn2.setIsOpen(false);
        mBoxOpenBtn3.setIsOpen(false);
    }

    /**
     * Tab clicks read mData directly, so they depend on request having loaded at least three bags.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.box_tab_1:
                mCurrentBox = mData.get(0);
                mTvUnitPrice.setText(mCurrentBox.getPrice());
                mSdvBox.setImageURI(OtherUtils.getFileUrl(mCurrentBox.getImg()));
                mBoxOpenBtn1.setData(mCurrentBox.getNum_list().get(0));
                mBoxOpenBtn2.setData(mCurrentBox.getNum_list().get(1));
                mBoxOpenBtn3.setData(mCurrentBox.getNum_list().get(2));
                mAdapter.refreshData(mCurrentBox.getGift_list());
                // Only the clicked tab is marked selected; the other two are cleared.
                mBoxTab1.setIsTabSelect(true);
                mBoxTab2.setIsTabSelect(false);
                mBoxTab3.setIsTabSelect(false);
                break;
            case R.id.box_tab_2:
                mCurrentBox = mData.get(1);
                mTvUnitPrice.setText(mCurrentBox.getPrice());
                mSdvBox.setImageURI(OtherUtils.getFileUrl(mCurrentBox.getImg()));
                mBoxOpenBtn1.setData(mCurrentBox.getNum_list().get(0));
                mBoxOpenBtn2.setData(mCurrentBox.getNum_list().get(1));
                mBoxOpenBtn3.setData(mCurrentBox.getNum_list().get(2));
                mAdapter.refreshData(mCurrentBox.getGift_list());
                mBoxTab1.setIsTabSelect(false);
                mBoxTab2.setIsTabSelect(true);
                mBoxTab3.setIsTabSelect(false);
                break;
            case R.id.box_tab_3:
                mCurrentBox = mData.get(2);
                mTvUnitPrice.setText(mCurrentBox.getPrice());
                mSdvBox.setImageURI(OtherUtils.getFileUrl(mCurrentBox.getImg()));
                mBoxOpenBtn1.setData(mCurrentBox.getNum_list().get(0));
                mBoxOpenBtn2.setData(mCurrentBox.getNum_list().get(1));
                mBoxOpenBtn3.setData(mCurrentBox.getNum_list().get(2));
                mAdapter.refreshData(mCurrentBox.getGift_list());
                mBoxTab1.setIsTabSelect(false);
                mBoxTab2.setIsTabSelect(false);
                mBoxTab3.setIsTabSelect(true);
                break;
        }
    }

    /**
     * Creates one EmptyDialog on first use and reuses it. Any exception thrown by show or dismiss
     * is ignored.
     */
    private void showBuyingDialog(boolean show) {
        if (mBuyingDialog == null) {
            mBuyingDialog = new EmptyDialog(getContext(), R.style.Dialog_Not_Fullscreen);
        }
        try {
            if (show) {
                mBuyingDialog.show();
            } else {
                mBuyingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Grid adapter for the current bag's gift list. It keeps its own list so that refreshData can
     * replace the items in place.
     */
    class GiftAdapter extends BaseAdapter {
        private List<LuckyBag.Numlist> mList = new ArrayList<>();

        public void refreshData(List<LuckyBag.Numlist> list) {
            mList.clear();
            // The passed list must be non-null. Its items are copied, so later changes to the
            // source list do not reach the adapter.
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; getView reads mList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view, and its child views are
            // cached in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_blind_box_gift_item, null);
                holder = new ViewHolder();
                holder.sdv_gift = (SimpleDraweeView) convertView.findViewById(R.id.sdv_gift);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                LuckyBag.Numlist item = mList.get(position);
                holder.sdv_gift.setImageURI(OtherUtils.getFileUrl(item.getImage()));
                // Shows each gift's image and its coin value, using a format with one %s.
                holder.tv_price.setText(String.format("%s金币", item.getCoin()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            SimpleDraweeView sdv_gift;
            TextView tv_price;
        }
    }

    /**
     * Content-free dialog shown while an open request is pending.
     */
    class EmptyDialog extends Dialog {
        public EmptyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
