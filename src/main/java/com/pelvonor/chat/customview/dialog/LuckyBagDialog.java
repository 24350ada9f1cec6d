/*
 * Shows a full-screen dialog where the user picks a lucky-bag type and a count, then opens bags
 * for lucky beans. onViewCreated calls request, which loads the bag list and the bean balance in
 * one call and hands them to fillContent. fillContent builds one pager page and one tab per bag
 * and restores the last bag and count saved by buy. mCurrentBag follows the selected page and
 * mNumberSelectPos follows the count popup; buy reads both to post the open request. The balance
 * label is refreshed after a purchase, after the bean purchase dialog succeeds, and on resuming
 * from the rules page.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.LuckyBag;
import com.pelvonor.chat.model.LuckyBagGift;
import com.pelvonor.chat.modules.room.fragments.LuckyBagFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LuckyBagDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The %s is filled with one string from the current bag's getNum() list.
     */
    private static final String NUMBER_FORMAT = "数量：%s个";
    /**
     * Filled with mLuckyBean exactly as the server sent it, with no number parsing.
     */
    private static final String MY_LUCKY_BEAN = "幸运币：%s";
    private TextView mTvPrice;
    private TextView mTvLuckyBean;
    private TextView mTvNumber;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Page i, tab i and entry i all refer to the same bag, because VpAdapter builds its fragments
     * from this list in order. Null until request succeeds.
     */
    private List<LuckyBag> mData;
    private VpAdapter mVpAdapter;
    /**
     * An index into mCurrentBag.getNum(), not a count. It is restored from preferences in
     * fillContent and changed only by the count popup.
     */
    private int mNumberSelectPos = 0;
    /**
     * Set in fillContent and onPageSelected. It stays null until data arrives, which is why buy
     * and popNumber return early on null.
     */
    private LuckyBag mCurrentBag;
    private EmptyDialog mBuyingDialog;
    private View mNumContainer;
    /**
     * Initial value only; onCreateView replaces it with a width derived from the screen.
     */
    private int mPopWindowWidth = OtherUtils.dpToPx(108);
    private String mRuleUrl;
    private TextView mTvLink;
    /**
     * Set when the rules link opens so onResume knows to refresh the balance on return. It is
     * cleared in onCreateView, onViewCreated and onResume.
     */
    private boolean mIsClickLink = false;
    private String mLuckyBean;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mIsClickLink = false;
        View layout = inflater.inflate(R.layout.lucky_bag_dialog_layout, container);
        mTvPrice = layout.findViewById(R.id.tv_price);
        mTvLuckyBean = layout.findViewById(R.id.tv_coins);
        mTvNumber = layout.findViewById(R.id.tv_number);
        mTabLayout = layout.findViewById(R.id.tablayout);
        mViewPager = layout.findViewById(R.id.viewpager);
        // Keeps up to five pages on each side alive, so bag fragments are not destroyed while
        // swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);
        // The tabs take their titles from VpAdapter.getPageTitle, so they appear only once
        // fillContent sets the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false jumps straight to the page without the smooth-scroll animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Stops the scale animation on the page being left. The empty catch also covers
                // the case where mVpAdapter is still null.
                try {
                    LuckyBagFragment item = (LuckyBagFragment) mVpAdapter.getItem(tab.getPosition());
                    item.scaleBagAnimation(false);
                } catch (Exception e) {}
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mTabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#FFFF07"));
        mNumContainer = layout.findViewById(R.id.ll_num_container);
        mNumContainer.setOnClickListener(this);
        layout.findViewById(R.id.rl_outside).setOnClickListener(this);
        layout.findViewById(R.id.iv_close).setOnClickListener(this);
        // Registered so taps on the content are consumed here and do not reach rl_outside behind
        // it, which dismisses. In onClick no case matches this id.
        layout.findViewById(R.id.ll_content).setOnClickListener(this);
        // A normal purchase; buy(true) is sent only after the shortage dialog is confirmed.
        layout.findViewById(R.id.ll_buy_container).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                buy(false);
            }
        });
        int screenWidth = OtherUtils.getScreenWidth(getContext());
        // Example at a density of 3 with a 1080 px screen: (1080 - 60) / 2 = 510, then 510 - 162 -
        // 9 = 339 px for the count popup.
        mPopWindowWidth = (screenWidth - 2 * OtherUtils.dpToPx(10)) / 2 - OtherUtils.dpToPx(18) * 3 - OtherUtils.dpToPx(3);
        mTvLink = layout.findViewById(R.id.tv_link);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // turned back on afterwards.
        mTvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLink.getPaint().setAntiAlias(true);
        mTvLink.setOnClickListener(this);
        layout.findViewById(R.id.tv_buy).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the bean purchase dialog with no required amount; its success callback
                // refreshes the balance.
                showLuckyBean("");
            }
        });
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mIsClickLink = false;
        // Runs after the views exist because fillContent writes into them.
        request();
    }

    public void setRuleUrl(String ruleUrl) {
        this.mRuleUrl = ruleUrl;
    }

    private void fillContent() {
        // With no bags the dialog shows a toast and closes before any adapter is built.
        if (mData == null || mData.size() == 0) {
            ToastUtils.getInstance().showToast("数据没空");
            this.dismiss();
            return;
        }
        // Uses the child manager so the bag fragments share this dialog's lifecycle.
        mVpAdapter = new VpAdapter(getChildFragmentManager(), mData);
        mViewPager.setAdapter(mVpAdapter);
        mTvLuckyBean.setText(String.format(MY_LUCKY_BEAN, mLuckyBean));
        int defaultPosition = 0;
        // buy saves the name of the last opened bag. It is matched case-insensitively and the
        // first match wins; if nothing matches, page 0 stays selected.
        String luckyBagOpenTitle = PreferenceManager.getInstance().getLuckyBagOpenTitle();
        if (!TextUtils.isEmpty(luckyBagOpenTitle)) {
            for (int i = 0; i < mData.size(); i++) {
                LuckyBag luckyBag = mData.get(i);
                if (luckyBagOpenTitle.equalsIgnoreCase(luckyBag.getName())) {
                    defaultPosition = i;
                    break;
                }
            }
        }
        mCurrentBag = mData.get(defaultPosition);
        mTvPrice.setText("价格：" + mCurrentBag.getPrice() + "幸运币/个");
        // A new adapter already starts at page 0. A jump to another page fires onPageSelected,
        // which sets mCurrentBag and the price again.
        if (defaultPosition > 0) {
            mViewPager.setCurrentItem(defaultPosition, false);
        }

        //初始化个数，需要在打开的时候加载上次选中的个数
        mNumberSelectPos = PreferenceManager.getInstance().getLuckyBagOpenIndex();
        // Example: with counts ["1","10","100"] and a saved index of 2, the label shows the count
        // 100.
        if (mNumberSelectPos < mCurrentBag.getNum().size()) {
            mTvNumber.setText(String.format(NUMBER_FORMAT, mCurrentBag.getNum().get(mNumberSelectPos)));
        }
    }

    private void request() {
        // One call asks for both fields read below: the balance and the bag list.
        String url = ApiUtils.getApiUserInfo("lucky_bag_data|lucky_bean");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, (jsonObject) -> {
            try {
                // When showErrorCode reports an error, the dialog closes without filling.
                if (MySingleton.showErrorCode(getContext(), jsonObject)) {
                    dismiss();
                    return;
                }
                mLuckyBean = jsonObject.optString("lucky_bean");
                // Any parse or fill exception is caught below and closes the dialog.
                mData = JSON.parseArray(jsonObject.optString("lucky_bag_data"), LuckyBag.class);
                fillContent();
            } catch (Exception e) {
                e.printStackTrace();
                dismiss();
            }
        }, (VolleyError error) -> {
            MySingleton.showVolleyError(getActivity(), error);
            dismiss();
        });
        // Volley policy with a 5 s first timeout and 3 retries. With multiplier 1.0 each retry
        // doubles the timeout, giving 10 s, 20 s and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // From API 19 the status and navigation bars are made translucent. MATCH_PARENT makes the
        // window fill the screen so rl_outside can catch taps around the content.
        Dialog cutoutDialog = new Dialog(getActivity(), R.style.dialog);
        Window window = cutoutDialog.getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return cutoutDialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page index is also the mData index, because the adapter was built from mData in
        // order.
        mCurrentBag = mData.get(position);
        mTvPrice.setText("价格：" + mCurrentBag.getPrice() + "幸运币/个");
        // Returns the instance stored in the adapter's list, not one looked up from the
        // FragmentManager.
        LuckyBagFragment fragment = (LuckyBagFragment) mVpAdapter.getItem(position);
        fragment.scaleBagAnimation(true);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.rl_outside:
                dismiss();
                break;
            case R.id.ll_num_container:
                popNumber();
                break;
            case R.id.tv_link:
                // Set before launching the page so onResume refreshes the balance on return.
                mIsClickLink = true;
                // Used when setRuleUrl was not called; ApiUtils.isOnline chooses between two fixed
                // addresses.
                if (TextUtils.isEmpty(mRuleUrl)) {
                    mRuleUrl = ApiUtils.isOnline() ? "https://api.luckyapp.example/game/lucky-bag-page" : "http://apitest.luckyapp.example/game/lucky-bag-page";
                }
                AppChromeActivity.showWebView(getContext(), "福袋概率公示", mRuleUrl);
                break;
        }
    }

    /**
     * Lists the current bag's count strings and highlights the row at mNumberSelectPos.
     */
    class NumberAdapter extends BaseAdapter {

        private List<String> data;

        public NumberAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_number_select_item, parent, false);
            }
            TextView tvNumberItem = convertView.findViewById(R.id.tv_number_item);
            tvNumberItem.setText(getItem(position) + "个");
            if (mNumberSelectPos == position) {
                // There are four backgrounds, selected or normal crossed with last row or not; the
                // last row uses the bottom-rounded variants.
                if (position == data.size() - 1) {
                    convertView.setBackgroundResource(R.drawable.pop_bottom_selected_bg);
                } else {
                    convertView.setBackgroundResource(R.drawable.pop_item_selected_bg);
                }
            } else {
                if (position == data.size() - 1) {
                    convertView.setBackgroundResource(R.drawable.pop_bottom_normal_bg);
                } else {
                    convertView.setBackgroundResource(R.color.white);
                }
            }
            return convertView;
        }
    }

    /**
     * Saves the chosen bag and count before sending, so the next opening restores them even if the
     * request fails.
     */
    private void buy(boolean isAuto) {
        if (mCurrentBag == null) {
            return;
        }
        PreferenceManager.getInstance().setLuckyBagOpenTitle(mCurrentBag.getName());
        PreferenceManager.getInstance().setLuckyBagOpenIndex(mNumberSelectPos);
        // Starts the current page's shake. Both the response and the error paths stop it.
        shake(true);
        String url = ApiUtils.openLuckyBag("");
        // Shows an empty overlay that blocks touches until the request ends.
        showBuyingDialog(true);
        Map<String, String> map = new ArrayMap<>();
        if (isAuto) {//强制购买
            map.put("auto", "1");
        }
        map.put("type_id", mCurrentBag.getId());
        // Sends the count string at the chosen index; for example, counts ["1","10"] with index 1
        // sends "10".
        map.put("open_num", mCurrentBag.getNum().get(mNumberSelectPos));
        map.put("coin_price", mCurrentBag.getPrice());
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, (response) -> {
            showBuyingDialog(false);
            shake(false);
            try {
                String errCode = response.optString("err_code");
                // A bean shortage is checked before showErrorCode so it gets its own dialog
                // instead of the generic error handling.
                if (TextUtils.equals(errCode, "no_lucky_bean")) {
                    // getJSONObject throws when the detail is missing; the catch below only logs
                    // it.
                    JSONObject errMsgDetail = response.getJSONObject("err_msg_detail");
                    String needLuckyBeanNum = errMsgDetail.optString("need_lucky_bean_num");
                    showNotCoinDialog(needLuckyBeanNum);
                } else {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    List<LuckyBagGift> luckyBagGifts = JSON.parseArray(response.optString("list"), LuckyBagGift.class);
                    // The award dialog is shown first and then given the won gifts.
                    LuckyBagAwardDialog luckyBagAwardDialog = new LuckyBagAwardDialog(getContext(), R.style.LuckyBagDialogStyle);
                    luckyBagAwardDialog.show();
                    luckyBagAwardDialog.setData(luckyBagGifts);
                    // The balance after opening replaces the stored value and the label.
                    mLuckyBean = response.optString("has_lucky_bean");
                    mTvLuckyBean.setText(String.format(MY_LUCKY_BEAN, mLuckyBean));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (error) -> {
            // On a network failure the shake stops and the overlay closes, just as on a response.
            shake(false);
            MySingleton.showVolleyError(getActivity(), error);
            showBuyingDialog(false);
        }, map);
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(normalPostRequest);
    }

    public void showNotCoinDialog(String needLuckyBeanNum) {
        // Without an amount no dialog appears, so a forced purchase cannot start from here.
        if (TextUtils.isEmpty(needLuckyBeanNum)) {
            return;
        }
        BlindBoxCoinDialog notCoin = new BlindBoxCoinDialog(getContext());
        notCoin.show();
        notCoin.setNeedLuckyBeanNum(needLuckyBeanNum);
        // Confirming repeats the purchase with auto=1 for the same bag and count.
        notCoin.setOnConfirmClickListener(() -> {
            buy(true);
        });
    }

    private void showLuckyBean(String needLuckyBeanNum) {
        LuckyBagPurchaseDialog luckyBagPurchaseDialog = new LuckyBagPurchaseDialog(getContext());
        luckyBagPurchaseDialog.show(needLuckyBeanNum);
        luckyBagPurchaseDialog.setOnBuySucListener(() -> {
            refreshLuckyBean();
        });
    }

    private void shake(boolean isShake) {
        // mVpAdapter is always set here, because buy runs only with a non-null mCurrentBag, which
        // is assigned after the adapter.
        int currentItem = mViewPager.getCurrentItem();
        LuckyBagFragment item = (LuckyBagFragment) mVpAdapter.getItem(currentItem);
        item.shake(isShake);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from the rules page refreshes the balance; other resumes skip it.
        if (mIsClickLink) {
            refreshLuckyBean();
        }
        mIsClickLink = false;
    }

    /**
     * Fetches only the balance. Any failure, a missing status or a status other than "ok" leaves
     * the label unchanged.
     */
    private void refreshLuckyBean() {
        String url2 = ApiUtils.getApiUserInfo("lucky_bean");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url2, null, (response) -> {
            try {
                if (response.has("status")) {
                    String status = response.getString("status");
                    if (!status.equals("ok")) {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                mLuckyBean = response.optString("lucky_bean");
                mTvLuckyBean.setText(String.format(MY_LUCKY_BEAN, mLuckyBean));
            } catch (Exception e) {}
        }, (error) -> {});
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void popNumber() {
        // There are no counts to list before the data arrives.
        if (mCurrentBag == null) {
            return;
        }
        PopupWindow popupWindow = new PopupWindow(getContext());
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_number_selecte_layout, null);
        ListView listView = popView.findViewById(R.id.lv_number);
        // The rows are the current bag's count strings, so after a page change the popup shows
        // that bag's counts.
        listView.setAdapter(new NumberAdapter(mCurrentBag.getNum()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the index, redraws the rows to move the highlight, updates the label and
                // closes the popup.
                mNumberSelectPos = position;
                ((NumberAdapter) listView.getAdapter()).notifyDataSetChanged();
                mTvNumber.setText(String.format(NUMBER_FORMAT, ((NumberAdapter) listView.getAdapter()).getItem(position)));
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(popView);
        // Uses the width computed in onCreateView. The height is fixed at 140 dp and the list
        // scrolls inside it.
        popupWindow.setWidth(mPopWindowWidth);
        popupWindow.setHeight(OtherUtils.dpToPx(140));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Focusable plus outside-touchable with a transparent background lets a tap outside close
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Drops down under the count label.
        popupWindow.showAsDropDown(mTvNumber);
    }

    class VpAdapter extends FragmentPagerAdapter {
        /**
         * Every fragment is created up front, one per bag, and kept here. getItem returns these
         * same instances, which the dialog also calls directly.
         */
        private List<LuckyBagFragment> fragments = new ArrayList<>();

        public VpAdapter(@NonNull FragmentManager fm, List<LuckyBag> data) {
            super(fm);
            for (LuckyBag datum : data) {
                fragments.add(LuckyBagFragment.newInstance(datum));
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Read from the list: a fragment gets its bag from its arguments only once created.
            return mData.get(position).getName();
        }
    }

    //空dialog，购买请求期间显示
    class EmptyDialog extends Dialog {
        /**
         * Has no content; it only covers the screen with its theme while a purchase request runs.
         */
        public EmptyDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }
    }

    /**
     * The overlay is created on first use and then reused. Exceptions from show or dismiss are
     * swallowed so a late response cannot crash the dialog.
     */
    private void showBuyingDialog(boolean isShow) {
        if (mBuyingDialog == null) {
            mBuyingDialog = new EmptyDialog(getContext(), R.style.Dialog_Not_Fullscreen);
        }
        try {
            if (isShow) {
                mBuyingDialog.show();
            } else {
                mBuyingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
