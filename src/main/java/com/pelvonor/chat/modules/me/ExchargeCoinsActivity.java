/*
 * Screen for exchanging the user's balance into coins, either for the user or for another user
 * picked from a favourites list. onResume calls initData, which loads the balance and both option
 * sets into money_exchange and fills mList through setExchangData. PayAdapter draws mList as a
 * grid, and drawing or clicking the selected cell stores its raw amount in the field money. The
 * confirm button sends that amount, plus to_uid in the other-user mode, through exChargeCoins,
 * which reloads via initData on success. The two tabs flip rechargeToMe, swap the option set, and
 * switch between the paged favourites list (getFavListData) and the grid.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Money_exchange;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.ExchangeFavListAdapter;
import com.pelvonor.chat.modules.me.fragment.ScrollGrideView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchargeCoinsActivity  extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the tips text of to_exchange_data; it is visible only in the other-user mode and
     * hidden when the self tab is chosen.
     */
    public TextView mExchangeDesc;
    /**
     * Container of the favourites list; initView sizes its height, and showFavList/hideFavList
     * swap it with the grid.
     */
    public View mClRecyclerView;

    /**
     * Sends the current money value with row=money. For example, money 100 for picked user 42
     * gives "&money=100&row=money&to_uid=42". In the self mode, or with no picked user, no to_uid
     * is added.
     */
    private void exChargeCoins() {
        String params = "&money=" + money + "&row=money";

        if (!rechargeToMe && otherUser != null) {
            params = params + "&to_uid=" + otherUser.getUid();
        }

        String url = ApiUtils.getApiPayExchange(params);

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a present status equal to "ok" counts as success; every other reply
                    // goes to the error branch.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        // RESULT_OK tells the launching screen that an exchange succeeded.
                        setResult(RESULT_OK);
                        String msg = response.getString("msg");
                        // optString yields an empty string when has_money is absent, and that
                        // value is still passed to the formatter.
                        String hasMoney = response.optString("has_money");

                        if (user != null) {
                            // This local TextView named money shadows the long field money inside
                            // this block.
                            TextView money = (TextView) findViewById(R.id.tv_coins);
                            if (money != null) {
                                money.setText(OtherUtils.defaultformatMoney(hasMoney));
                            }

                        }
                        if (msg != null && !msg.trim().isEmpty()) {
                            ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, msg, 1).show();
                        }

                        // Reloads the balance and options so the grid and the amount match the
                        // server after the exchange.
                        initData();
                    } else {
                        // A missing err_code becomes "", which matches no case and so falls to the
                        // default toast.
                        String errCode = response.has("err_code") ? response.getString("err_code") : "";
                        String errMsg = response.has("err_msg") ? response.getString("err_msg") : "";
                        switch (errCode) {
                            case "no_auth":
                            // Both codes open a confirm popup whose button leads to the
                            // name-authentication screen.
                            case "no_bank_id": {
                                PopConfirmView.getInstance()
                                        .setText(errMsg)
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ExchargeCoinsActivity.this, AuthNameActivity2.class));
                                            }
                                        })
                                        .setYesText("去设置")
                                        .show(ExchargeCoinsActivity.this);
                                break;
                            }
                            default: {
                                if (errMsg != null) {
                                    ToastUtils.getInstance().showToast(ExchargeCoinsActivity.this, errMsg, 1).show();
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, so the user sees no message for a malformed
                    // reply.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(null, error);
            }
        });
        // Five-second timeout with zero retries, so Volley sends this exchange request once and
        // does not repeat it after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Preformatted display strings for one grid cell. setExchangData puts the bean's coin into
     * coreMoney and the bean's money into jifen.
     */
    class PayDataList {
        public String coreMoney;
        public String jifen;
        public String intro;

        public PayDataList(String coreMoney, String jifen, String intro) {
            this.coreMoney = coreMoney;
            this.jifen = jifen;
            this.intro = intro;
        }

        public String getCoreMoney() {
            return coreMoney;
        }

        public String getJifen() {
            return jifen;
        }

        public String getIntro() {
            return intro;
        }
    }

    /**
     * Grid adapter over the outer mList with a single selected index; selecting a cell also writes
     * the outer money field through setMoney.
     */
    class PayAdapter extends BaseAdapter {

        private Context context;
        /**
         * Starts at index 1, so the second cell is highlighted first. With fewer than two items no
         * cell matches, and money keeps its previous value.
         */
        private int selected = 1;

        PayAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the outer mList directly, so any change to that list must be followed by
            // notifyDataSetChanged.
            return mList.size();
        }

        @Override
        public PayDataList getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Views are inflated and looked up once and then reused through the tag; the
                // typeface is set only here because reused views keep it.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_exchange_grid_item, null);
                holder = new ViewHolder();
                holder.textView_rmb = (TextView) convertView.findViewById(R.id.textView_rmb);
                holder.textView_rmb.setTypeface(typeface);
                holder.rmbHintView = (TextView) convertView.findViewById(R.id.rmbHint);
                holder.textView_coin = (TextView) convertView.findViewById(R.id.textView_coin);
                holder.textView_coin.setTypeface(typeface);
                holder.coinHintView = (TextView) convertView.findViewById(R.id.coinHint);
                holder.textView_coin_encourage = (TextView) convertView.findViewById(R.id.textView_coin_encourage);
                holder.linear_root = convertView.findViewById(R.id.linear_root);
                holder.encourageLayout = convertView.findViewById(R.id.encourageLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // textView_rmb shows coreMoney and textView_coin shows jifen, following how
                // setExchangData fills those fields.
                holder.textView_rmb.setText(getItem(position).getCoreMoney());
                holder.textView_coin.setText(getItem(position).getJifen());
                // The encourage badge appears only for a non-empty intro and is hidden otherwise.
                if (!TextUtils.isEmpty(getItem(position).getIntro())) {
                    holder.encourageLayout.setVisibility(View.VISIBLE);
                    holder.textView_coin_encourage.setText(getItem(position).getIntro());
                } else {
                    holder.encourageLayout.setVisibility(View.GONE);

                }
                // Binding the selected cell also calls setMoney, so after each data reload money
                // follows the highlighted cell without a click.
                if (position == selected) {
                    holder.linear_root.setBackgroundResource(R.drawable.cz_je_selected_bg);
                    holder.textView_coin.setTextColor(0xff333333);
                    holder.coinHintView.setTextColor(0xff333333);

                    if (money_exchange != null) {
                        this.setMoney(position);
                    }
                } else {
                    holder.linear_root.setBackgroundResource(R.drawable.cz_je_default_bg);
                    holder.textView_coin.setTextColor(0x66000000);
                    holder.coinHintView.setTextColor(0x66000000);
                }

                // The listener is set on every bind so it captures this position;
                // notifyDataSetChanged then redraws all cells to move the highlight.
                holder.linear_root.setOnClickListener(v -> {
                    selected = position;
                    if (money_exchange != null) {
                        this.setMoney(position);
                    }
                    notifyDataSetChanged();
                });
            } catch (Exception e) {
                // Any binding error is only logged, and the cell is returned partly bound.
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Reads the raw money string at the same position from the list that matches the current
         * mode. This relies on mList being built from that list in the same order. For example, an
         * entry money of "100" gives money 100.
         */
        public void setMoney(int position) {
            if (rechargeToMe) {
                money = Long.parseLong(money_exchange.getMoney_exchange_data().getList().get(position).getMoney());
            } else {
                money = Long.parseLong(money_exchange.getTo_exchange_data().getList().get(position).getMoney());
            }
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return selected;
        }

        class ViewHolder {
            TextView textView_rmb;
            TextView rmbHintView;
            TextView textView_coin;
            TextView coinHintView;
            TextView textView_coin_encourage;
            View linear_root;
            View encourageLayout;
        }
    }

    /**
     * Adapter for the amount grid; created in initView before any data arrives.
     */
    private PayAdapter myAdaptor;
    /**
     * Amount sent by exChargeCoins, in the server's raw units. It is 0 until setMoney runs for a
     * selected cell.
     */
    private long money = 0;

    /**
     * Read from the EARNINGS_ITEM extra with a default of 1. Only the value 1 sets the title and
     * balance label and fills the grid.
     */
    public int mCoinsType;

    /**
     * Cells shown by PayAdapter; setExchangData rebuilds it on each data load or tab switch.
     */
    private ArrayList<PayDataList> mList = new ArrayList<>();

    public ScrollGrideView mGridView;
    public View mLoading;

    private TextView tv_exchange_me;
    private TextView tv_exchange_ta;
    private View indicator_me;
    private View indicator_ta;

    private Typeface typeface;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private ExchangeFavListAdapter adapter;
    /**
     * Page of the favourites list, starting at 1; getFavListData rolls it back after a failed
     * later page.
     */
    private int pageIndex;
    /**
     * Recipient picked from the favourites list; null means none is picked yet.
     */
    private User otherUser;
    /**
     * True means exchanging for the user with money_exchange_data; false means exchanging for
     * otherUser with to_exchange_data.
     */
    private boolean rechargeToMe = true;
    public View mLlBtn;

    private View to_user_layout;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private View gender_layout;
    private SimpleDraweeView sdv_gender;
    private TextView tv_age;
    private LevelView level;

    /**
     * Parsed from the last initData reply; null until the first success, which is why the tab
     * handlers check it.
     */
    private Money_exchange money_exchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_coins_activity2);
        // The font is loaded once here and applied by PayAdapter to the amount texts.
        typeface = Typeface.createFromAsset(getAssets(), "DINCondensedBold.woff.ttf");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the balance and options when returning from another
        // screen, such as the authentication screen.
        initData();
    }

    private void initView() {

        // Defaults to 1 when the extra is absent.
        mCoinsType = getIntent().getIntExtra("EARNINGS_ITEM", 1);

        if (mCoinsType == 1) {
            ((TextView) findViewById(R.id.title)).setText("积分兑换金币");
            ((TextView) findViewById(R.id.tv_left1)).setText("我的积分：");
        }

        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        mLlBtn = findViewById(R.id.ll_btn);

        findViewById(R.id.btn_sure_charge).setOnClickListener(this);
        myAdaptor = new PayAdapter(this);
        mGridView = findViewById(R.id.gridView_me_excharge_core);
        mGridView.setAdapter(myAdaptor);

        mLoading = findViewById(R.id.vs_one_to_one_loading);

        /**
         * user favourite data query and display
         */
        tv_exchange_me = (TextView) findViewById(R.id.tv_exchange_me);
        tv_exchange_me.getPaint().setFakeBoldText(true);
        tv_exchange_me.setOnClickListener(this);

        tv_exchange_ta = (TextView) findViewById(R.id.tv_exchange_ta);
        tv_exchange_ta.setOnClickListener(this);

        indicator_me = findViewById(R.id.indicator_me);
        indicator_ta = findViewById(R.id.indicator_ta);

        mClRecyclerView = findViewById(R.id.cl_recyclerView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mClRecyclerView.getLayoutParams();
        // Height is the screen height minus 110dp minus the status bar. On a 2000px screen where
        // 110dp is 330px and the status bar is 75px, that gives 1595px.
        params.height = OtherUtils.getScreenHeight(this) - OtherUtils.dpToPx(110) - OtherUtils.getStatusBarHeight(this);
        mClRecyclerView.setLayoutParams(params);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940,
                Color.CYAN, Color.BLUE);
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh restarts at page 1, which makes getFavListData clear the list before
            // adding.
            pageIndex = 1;
            getFavListData();
        });
        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExchangeFavListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoaMoreListener(() -> {
            // Load-more advances the page before the request; getFavListData steps it back if the
            // request fails.
            pageIndex = pageIndex + 1;
            getFavListData();
        });

        adapter.setOnClickSelectListener(new ExchangeFavListAdapter.OnClickSelectListener() {
            @Override
            public void onClickSelectListener(User user) {
                // Picking a favourite stores it, returns to the grid, and fills the recipient
                // card.
                otherUser = user;

                // 选择好友后隐藏列表，显示充值选项板块
                hideFavList();

                setPayToUser();
            }
        });

        mExchangeDesc = (TextView) findViewById(R.id.exchange_desc);

        to_user_layout = findViewById(R.id.to_user_layout);
        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        gender_layout = findViewById(R.id.gender_layout);
        sdv_gender = (SimpleDraweeView) findViewById(R.id.sdv_gender);
        tv_age = (TextView) findViewById(R.id.tv_age);
        // The same asset font is loaded again here for the age text.
        tv_age.setTypeface(Typeface.createFromAsset(tv_age.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        level = (LevelView) findViewById(R.id.level);
        findViewById(R.id.changeAnother).setOnClickListener(this);
    }

    /**
     * Fetches the balance, both option sets and the show flag in one request. The same JSON is
     * parsed into User and into Money_exchange.
     */
    private void initData() {

        PopLoading.getInstance().setText("加载中").show(this);

        String url = ApiUtils.getApiUserInfo("money|money_exchange_data|to_exchange_data|show_to_exchange");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                    User user = JSON.parseObject(response.toString(), User.class);
                    // The exchange section is visible only when show_to_exchange is exactly "1";
                    // an empty or any other value hides it.
                    if (!TextUtils.isEmpty(user.getShow_to_exchange())) {
                        findViewById(R.id.cl_exchange)
                                .setVisibility(TextUtils.equals(user.getShow_to_exchange(), "1") ? View.VISIBLE : View.GONE);
                    } else {
                        findViewById(R.id.cl_exchange).setVisibility(View.GONE);
                    }

                    // The balance is written only for coin type 1.
                    if (mCoinsType == 1) {
                        ((TextView) findViewById(R.id.tv_coins)).setText(OtherUtils.defaultformatMoney(String.valueOf(user.getMoney())));
                    }

                    money_exchange = JSON.parseObject(response.toString(), Money_exchange.class);
                    // Chooses the option set by the current mode; in the other-user mode the tips
                    // text is refreshed as well.
                    if (rechargeToMe == true) {
                        setExchangData(money_exchange.getMoney_exchange_data());
                    } else {
                        setExchangData(money_exchange.getTo_exchange_data());

                        mExchangeDesc.setText(money_exchange.getTo_exchange_data().getTips());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(ExchargeCoinsActivity.this);
                MySingleton.showVolleyError(null, error);
            }
        });
        // This read request gets three retries, while the exchange request in exChargeCoins gets
        // none.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.btn_sure_charge:
                exChargeCoins();
                break;
            // Self tab: swaps in the self option set, then flips the mode, hides the tips, the
            // favourites list and the recipient card.
            case R.id.tv_exchange_me: {
                if (money_exchange != null) {
                    setExchangData(money_exchange.getMoney_exchange_data());
                }
                rechargeToMe = true;
                mExchangeDesc.setVisibility(View.GONE);
                tv_exchange_me.setTextColor(getResources().getColor(R.color.pink_1));
                tv_exchange_me.getPaint().setFakeBoldText(true);
                tv_exchange_ta.setTextColor(getResources().getColor(R.color.black6));
                tv_exchange_ta.getPaint().setFakeBoldText(false);

                indicator_me.setVisibility(View.VISIBLE);
                indicator_ta.setVisibility(View.GONE);

                hideFavList();
                to_user_layout.setVisibility(View.GONE);
                break;
            }

            // Other-user tab: swaps in the other option set and tips, then shows the favourites
            // list from page 1 if no recipient is picked, or the recipient card otherwise.
            case R.id.tv_exchange_ta: {
                if (money_exchange != null) {
                    setExchangData(money_exchange.getTo_exchange_data());
                }
                // The tips text is set here and in initData. Its visibility follows whether
                // tips is non-null.
                if (money_exchange != null && money_exchange.getTo_exchange_data().getTips() != null) {
                    mExchangeDesc.setText(money_exchange.getTo_exchange_data().getTips());
                    mExchangeDesc.setVisibility(View.VISIBLE);
                } else {
                    mExchangeDesc.setVisibility(View.GONE);
                }
                rechargeToMe = false;

                tv_exchange_me.setTextColor(getResources().getColor(R.color.black6));
                tv_exchange_me.getPaint().setFakeBoldText(false);
                tv_exchange_ta.setTextColor(getResources().getColor(R.color.pink_1));
                tv_exchange_ta.getPaint().setFakeBoldText(true);

                indicator_me.setVisibility(View.GONE);
                indicator_ta.setVisibility(View.VISIBLE);

                if (otherUser == null) {
                    showFavList();
                    pageIndex = 1;
                    getFavListData();
                } else {
                    setPayToUser();
                }

                break;
            }

            case R.id.changeAnother:
                // Clearing the recipient first makes setPayToUser hide the card before the list
                // reloads from page 1.
                otherUser = null;
                setPayToUser();
                showFavList();
                pageIndex = 1;
                getFavListData();

                break;
            default:
                break;
        }
    }

    /**
     * Sets the ratio text and rebuilds mList from the given set. Cells are added only for coin
     * type 1, so any other type leaves the grid empty.
     */
    private void setExchangData(Money_exchange.MoneyExchangeDataBean exchangData) {
        ((TextView) findViewById(R.id.tv_ratio)).setText(exchangData.getRatio());

        mList.clear();
        for (Money_exchange.MoneyExchangeDataBean.ListBean bean : exchangData.getList()) {
            if (mCoinsType == 1) {
                mList.add(new PayDataList(OtherUtils.format3Num(Long.valueOf(bean.getCoin())), OtherUtils.format3Num(Long.valueOf(bean.getMoney())), bean.getIntro()));
            }
        }
        // Notifying rebinds the grid; binding the selected cell then updates money for the new
        // set.
        myAdaptor.notifyDataSetChanged();

    }

    /**
     * 获取关注列表
     */
    private void getFavListData() {
        // The loading overlay appears only while the list is empty, so paging does not cover items
        // already shown.
        if (adapter != null && adapter.getItemCount() == 0)
            mLoading.setVisibility(View.VISIBLE);
        String url = ApiUtils.getApiUserInfo("fav_list&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // A true result from showErrorCode marks an error reply; the else branch then rolls
            // back the page.
            if (!MySingleton.showErrorCode(ExchargeCoinsActivity.this, response)) {
                User data = JSONUtil.fromJSON(response, User.class);

                // Page 1 replaces the list contents; later pages append to it.
                if (pageIndex == 1)
                    adapter.clear();
                LoadMoreRecyclerView.Status status;
                if (data.getFav_list() != null) {
                    adapter.addAll(data.getFav_list());
                    // A page with fewer than 10 items counts as the last one. For example, 7 items
                    // stop load-more, while 10 leave it enabled; a following empty page then stops
                    // it.
                    status = data.getFav_list().size() < 10 ? LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA : LoadMoreRecyclerView.Status.STATUS_NORMAL;
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }

                recyclerView.setStatus(status);
                adapter.notifyDataSetChanged();
            } else {
                if (pageIndex > 1)
                    pageIndex = pageIndex - 1;
            }
            // Loading indicators are cleared on every outcome so refresh and load-more can fire
            // again.
            mLoading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            // A network error also rolls back a later page so the same page is requested next
            // time.
            if (pageIndex > 1)
                pageIndex = pageIndex - 1;
            mLoading.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The recipient card shows only in the other-user mode with a picked user; in all other cases
     * it is hidden.
     */
    private void setPayToUser() {
        if (rechargeToMe) {
            to_user_layout.setVisibility(View.GONE);
        } else {

            if (otherUser == null) {
                to_user_layout.setVisibility(View.GONE);
            } else {
                to_user_layout.setVisibility(View.VISIBLE);
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(otherUser.getAvatar()));
                tv_nickname.setText(otherUser.getNickname());
                tv_age.setText(String.valueOf(otherUser.getAge()));
                // Gender 2 selects the female background and icon; any other value selects the
                // male ones.
                gender_layout.setBackgroundResource(otherUser.getGender() == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                sdv_gender.setImageResource(otherUser.getGender() == 2 ? R.drawable.icon_female : R.drawable.icon_male);
                level.setWealthLevel(otherUser.getWealth_level());
            }
        }
    }

    /**
     * 展示联系人列表
     */
    private void showFavList() {
        // The list takes the place of the grid and the confirm button while a recipient is being
        // chosen.
        mClRecyclerView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);

        mLlBtn.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
    }

    /**
     * 展示充值界面
     */
    private void hideFavList() {
        // Reverses showFavList, bringing back the grid and the confirm button.
        mClRecyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);

        mGridView.setVisibility(View.VISIBLE);
        mLlBtn.setVisibility(View.VISIBLE);
    }

}
