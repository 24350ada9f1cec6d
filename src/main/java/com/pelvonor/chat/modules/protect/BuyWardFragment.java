/*
 * Lets the user pick a contact, a guard level and a duration, shows the resulting coin price, and
 * submits the purchase. onCreateView builds the views once, reads the target user from the
 * arguments and requests the level list, privilege text and notice text; setData then preselects a
 * level and fills the level grid. The level and month grids write the shared fields level,
 * levelName, coin_price, discount and wardTime, and every such change recomputes the price through
 * setCoin. openWard requires a chosen user and asks for confirmation before the purchase request
 * is sent. A successful reply reloads the data and shows a success popup, while choosing a user
 * goes through ProtectChooseFriendActivity and comes back in onActivityResult under request code
 * 101.
 */
package com.pelvonor.chat.modules.protect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.textview.DINTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.WardLevelData;
import com.pelvonor.chat.model.WardTeQuan;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BuyWardFragment extends BaseFragment {

    /**
     * Button label template; its placeholder receives the discounted total already formatted by
     * OtherUtils.format3Num.
     */
    private static final String FORMAT_SPEND_COINS = "开通守护（金币：%s）";
    /**
     * Confirmation text template: the first placeholder is the target's user_name inside a colored
     * font tag, the second is levelName.
     */
    private static final String FORMAT_OPEN_TIP = "确定为 <font color='#FF4D81'>%s</font> 开通%s吗?";

    /**
     * Host activity captured in onAttach and used for assets, resources, popups and the Volley
     * callbacks, so it has to be set before onCreateView runs.
     */
    private Activity activity;

    /**
     * Inflated once and kept, so a re-created view reuses the same widgets and selection state
     * instead of building and loading everything again.
     */
    private View rootView;

    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private TextView btn_open_ward;

    private TextView tv_coin_before_discount;
    private TextView tv_coin;
    private TextView tv_ward_discount_label;

    private TextView tv_tequan_label;
    private TextView tv_tequan;
    private TextView tv_tips_label;
    private TextView tv_tips;

    private WardLevelAdapter wardLevelAdapter;

    /**
     * Target user; openWard proceeds only when both user_id and user_name are non-empty.
     */
    private String user_id = "";
    private String user_name = "";
    private String user_avatar = "";
    /**
     * Selected guard level as sent by the server; it decides which level cell is highlighted and
     * is the level parameter of the purchase request.
     */
    private String level = "";
    private String levelName = "";
    /**
     * Both are parsed with Long.valueOf in every price calculation, so they must hold plain
     * integers; discount is a flat coin amount subtracted once from the total, not once per month.
     */
    private String coin_price = "0";
    private String discount = "0";
    /**
     * Selected duration in months; the default 1 equals the first entry of WardTimeAdapter, so the
     * month grid starts with a highlighted cell.
     */
    private int wardTime = 1;
    /**
     * Optional source tag, added to the purchase request only when non-empty.
     */
    private String created_in = "";

    /**
     * Stores the target user and source tag in the fragment arguments, where initUser reads them
     * back with empty-string defaults.
     */
    public static BuyWardFragment getInstance(String user_id, String user_name, String user_avatar, String created_in) {
        BuyWardFragment fragment = new BuyWardFragment();
        Bundle args = new Bundle();
        args.putString("user_id", user_id);
        args.putString("user_name", user_name);
        args.putString("user_avatar", user_avatar);
        args.putString("created_in", created_in);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Builds the view only on the first call and afterwards returns the cached rootView, first
     * detaching it from any old parent because adding a view that still has a parent throws
     * IllegalStateException. The order matters: initUser needs tv_nickname and sdv_avatar from
     * initView, and setData needs the adapter created there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_buy_ward, container, false);
            initView();
            initUser();
            initData();

        }
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        sdv_avatar = (SimpleDraweeView) rootView.findViewById(R.id.sdv_avatar);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);

        btn_open_ward = (TextView) rootView.findViewById(R.id.btn_open_ward);
        // Both buttons share one listener, which dispatches on view id.
        rootView.findViewById(R.id.btn_choose_friend).setOnClickListener(noDoubleClickListener);
        btn_open_ward.setOnClickListener(noDoubleClickListener);

        tv_ward_discount_label = (TextView) rootView.findViewById(R.id.tv_ward_discount_label);

        RecyclerView recyclerView_ward_level = (RecyclerView) rootView.findViewById(R.id.recyclerView_ward_level);

        RecyclerView recyclerView_ward_time = (RecyclerView) rootView.findViewById(R.id.recyclerView_ward_time);

        tv_coin_before_discount = (TextView) rootView.findViewById(R.id.tv_coin_before_discount);
        //画横线——中划线
        tv_coin_before_discount.setPaintFlags(tv_coin_before_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tv_coin = (TextView) rootView.findViewById(R.id.tv_coin);
        tv_coin.setTypeface(Typeface.createFromAsset(activity.getAssets(), "DINCondensedBold.woff.ttf"));

        recyclerView_ward_level.setLayoutManager(new GridLayoutManager(activity, 3));
        wardLevelAdapter = new WardLevelAdapter();
        // A zero change duration makes the notifyDataSetChanged calls in the level grid move the
        // highlight at once instead of cross-fading.
        recyclerView_ward_level.getItemAnimator().setChangeDuration(0);
        recyclerView_ward_level.setAdapter(wardLevelAdapter);

        recyclerView_ward_time.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView_ward_time.setAdapter(new WardTimeAdapter());


        tv_tequan_label = (TextView) rootView.findViewById(R.id.tv_tequan_label);
        tv_tequan = (TextView) rootView.findViewById(R.id.tv_tequan);

        tv_tips_label = (TextView) rootView.findViewById(R.id.tv_tips_label);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);

    }

    /**
     * Fetches the discount label, level list, privilege and notice in one user-info request, named
     * by pipe-separated field keys. The loading popup is hidden on both success and error, and a
     * parsing exception is caught and printed, leaving the screen as it was.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(activity);

        String uri = ApiUtils.getApiUserInfo("ward_discount_label|ward_level_data|ward_privilege|ward_notice");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(activity);
                    // Only a response that MySingleton.showErrorCode does not flag is parsed.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        String discount_label = response.optString("ward_discount_label");
                        // ward_level_data is read with getString, so a missing key throws and ends
                        // in the catch below; the other three keys use optString.
                        List<WardLevelData> levelList = JSON.parseArray(response.getString("ward_level_data"), WardLevelData.class);
                        WardTeQuan privilege = JSON.parseObject(response.optString("ward_privilege"), WardTeQuan.class);
                        WardTeQuan notice = JSON.parseObject(response.optString("ward_notice"), WardTeQuan.class);
                        setData(discount_label, levelList, privilege, notice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
            }
        });
        // 5-second timeout, up to 3 retries, backoff multiplier 1.0 so every retry keeps the same
        // timeout; this request only reads data.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Applies the fetched texts, then preselects a level and fills the level grid. Privilege and
     * notice texts are updated only when parsed to non-null objects.
     */
    private void setData(String discount_label, List<WardLevelData> levelList, WardTeQuan privilege, WardTeQuan notice) {

        if (tv_ward_discount_label != null) {
            if (!TextUtils.isEmpty(discount_label)) {
                tv_ward_discount_label.setText(discount_label);
            }
            // The label is shown only when non-empty, so an empty value hides the view rather than
            // showing a blank badge.
            tv_ward_discount_label.setVisibility(TextUtils.isEmpty(discount_label) ? View.GONE : View.VISIBLE);
        }

        if (privilege != null) {
            tv_tequan_label.setText(privilege.getTitle());
            tv_tequan.setText(privilege.getContent());
        }

        if (notice != null) {
            tv_tips_label.setText(notice.getTitle());
            tv_tips.setText(notice.getContent());
        }

        // Preselects the second entry (index 1), so the list must hold at least two levels. This
        // replaces any earlier level choice, while wardTime keeps its current value.
        WardLevelData wardLevelData = levelList.get(1);
        level = wardLevelData.getLevel();
        levelName = wardLevelData.getName();
        coin_price = wardLevelData.getCoin_price();
        // An empty discount becomes "0" so that Long.valueOf below can parse it.
        if (TextUtils.isEmpty(wardLevelData.getDiscount())) {
            discount = "0";
        } else {
            discount = wardLevelData.getDiscount();
        }
        // Example: coin_price "300", wardTime 3 and discount "100" give setCoin(900, 100).
        setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));
        // addAll clears the list first, so a reload after a purchase replaces the grid contents
        // instead of appending to them.
        wardLevelAdapter.addAll(levelList);
        wardLevelAdapter.notifyDataSetChanged();
    }

    /**
     * Shows coin as a struck-through original price only when discount is non-zero, and coin minus
     * discount on both the button and tv_coin. Example: setCoin(900, 100) shows 900 struck through
     * and 800 in both places; setCoin(900, 0) hides the struck price and shows 900.
     */
    private void setCoin(long coin, long discount) {
        if (tv_coin_before_discount != null) {
            //总价
            tv_coin_before_discount.setText(OtherUtils.format3Num(coin));
            //是否显示总价
            tv_coin_before_discount.setVisibility(discount == 0 ? View.GONE : View.VISIBLE);
        }
        if (btn_open_ward != null) {
            //折后价
            btn_open_ward.setText(String.format(FORMAT_SPEND_COINS, OtherUtils.format3Num(coin - discount)));
        }
        if (tv_coin != null) {
            tv_coin.setText(OtherUtils.format3Num(coin - discount));
        }
    }

    /**
     * Reads the target user and created_in from the factory arguments; without arguments all of
     * them keep their empty defaults.
     */
    private void initUser() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        setUser(bundle.getString("user_id", ""), bundle.getString("user_name", ""), bundle.getString("user_avatar", ""));
        created_in = bundle.getString("created_in", "");
    }

    /**
     * Each value is stored only when the incoming data is non-empty, so an empty result keeps the
     * earlier values. user_id and user_name are both gated on user_name, and the avatar on
     * user_avatar.
     */
    private void setUser(String user_id, String user_name, String user_avatar) {
        if (!TextUtils.isEmpty(user_name)) {
            this.user_id = user_id;
        }
        if (!TextUtils.isEmpty(user_name)) {
            this.user_name = user_name;
            if (tv_nickname != null)
                tv_nickname.setText(this.user_name);
        }
        if (!TextUtils.isEmpty(user_avatar)) {
            this.user_avatar = user_avatar;
            if (sdv_avatar != null)
                sdv_avatar.setImageURI(OtherUtils.getFileUrl(this.user_avatar));
        }
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_choose_friend:
                    chooseFriend();
                    break;
                case R.id.btn_open_ward:
                    openWard();
                    break;
            }
        }
    };

    /**
     * Opens the contact picker for a result; request code 101 is the one matched in
     * onActivityResult.
     */
    private void chooseFriend() {
        Intent intent = new Intent(activity, ProtectChooseFriendActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Stops with a toast until both user_id and user_name are set; the purchase itself is sent
     * only from the confirmation dialog's yes button.
     */
    private void openWard() {
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(user_name)) {
            ToastUtils.getInstance().showToast("请先选择您要守护的Ta");
            return;
        }
        PopConfirmView.getInstance().setTitle("提示").setText(String.format(FORMAT_OPEN_TIP, user_name, levelName), true).setYesClickListener(v -> {
            requestServerToOpenWard();
        }).show(getActivity());
    }

    /**
     * Sends the purchase with the current user_id, level and wardTime as query parameters, adding
     * created_in only when it is set.
     */
    private void requestServerToOpenWard() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(activity);
        String params = "&to_uid=" + user_id + "&level=" + level + "&number=" + wardTime;
        if (!TextUtils.isEmpty(created_in)) {
            params += "&created_in=" + created_in;
        }
        String uri = ApiUtils.getApiWardCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(activity);
                    // initData is asynchronous, so level still holds the purchased level while the
                    // popup icon and name below are built; when the reload answers, setData moves
                    // the selection back to the second level.
                    if (!MySingleton.showErrorCode(activity, response, CreateInType.WARD.getValue())) {
                        //刷新数据
                        initData();
                        //弹窗
                        int iconRes = ImageRes.getWardLevel(String.valueOf(level));
                        String tips = "您已成功开通" + ImageRes.getWardName(String.valueOf(level), activity);
                        String wardTitle = "守护：" + user_name;
                        new ProtectOpenSuccessPopView().show(activity, iconRes, tips, wardTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Zero retries, so Volley does not resend a timed-out purchase request on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Only request code 101 is handled. A picker closed with its back button finishes without
     * setResult, so dataIntent is null and the current selection stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        switch (requestCode) {
            case 101:
                if (dataIntent != null) {
                    setUser(dataIntent.getStringExtra("user_id"), dataIntent.getStringExtra("user_name"), dataIntent.getStringExtra("user_avatar"));
                }
                break;
        }
    }

    /**
     * Views of one level cell: the optional percent badge, the level icon and the name.
     */
    class WardLevelViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private SimpleDraweeView sdv_percent;
        private ImageView iv_icon;
        private TextView tv_name;

        public WardLevelViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            sdv_percent = (SimpleDraweeView) itemView.findViewById(R.id.sdv_percent);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Level grid backed by its own list copy; the highlighted cell is the one whose level equals
     * the fragment's level field.
     */
    class WardLevelAdapter extends RecyclerView.Adapter<WardLevelViewHolder> {

        private List<WardLevelData> wardLevelDataList = new ArrayList();

        public void addAll(List<WardLevelData> wardLevelDataList) {
            this.wardLevelDataList.clear();
            this.wardLevelDataList.addAll(wardLevelDataList);
        }

        @Override
        public WardLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WardLevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ward_level, parent, false));
        }

        @Override
        public void onBindViewHolder(WardLevelViewHolder holder, int position) {
            final WardLevelData wardLevelData = wardLevelDataList.get(position);
            holder.sdv_percent.setImageURI(OtherUtils.getFileUrl(wardLevelData.getPercent()));
            // The percent value is a file path turned into a URL, and an empty value hides the
            // badge.
            holder.sdv_percent.setVisibility(TextUtils.isEmpty(wardLevelData.getPercent()) ? View.GONE : View.VISIBLE);
            holder.iv_icon.setImageResource(ImageRes.getWardLevel(wardLevelData.getLevel()));
            holder.tv_name.setText(wardLevelData.getName());
            holder.tv_name.setTextColor(activity.getResources().getColor(ImageRes.getWardTextColor(wardLevelData.getLevel())));
            holder.root.setBackgroundResource(TextUtils.equals(level, wardLevelData.getLevel()) ? R.drawable.shouhu_shijian_selected : R.drawable.shape_corners_4_stroke_b06);

            holder.root.setTag(position);
            // A tap copies this entry's level, name, price and discount into the fragment fields,
            // rebinds every cell to move the highlight, then recomputes the price with the current
            // wardTime.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    level = wardLevelData.getLevel();
                    levelName = wardLevelData.getName();
                    coin_price = wardLevelData.getCoin_price();
                    if (TextUtils.isEmpty(wardLevelData.getDiscount())) {
                        discount = "0";
                    } else {
                        discount = wardLevelData.getDiscount();
                    }
                    notifyDataSetChanged();
                    setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));
                }
            });
        }

        @Override
        public int getItemCount() {
            return wardLevelDataList == null ? 0 : wardLevelDataList.size();
        }
    }


    class WardTimeViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private DINTextView tv_time;

        public WardTimeViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tv_time = (DINTextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Fixed month choices 1, 3, 6 and 12; the highlighted cell is the one equal to wardTime.
     */
    class WardTimeAdapter extends RecyclerView.Adapter<WardTimeViewHolder> {

        private List<Integer> timeList = new ArrayList();

        WardTimeAdapter() {
            timeList.clear();
            timeList.add(1);
            timeList.add(3);
            timeList.add(6);
            timeList.add(12);
        }

        @Override
        public WardTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WardTimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ward_time, parent, false));
        }

        @Override
        public void onBindViewHolder(WardTimeViewHolder holder, int position) {

            final int time = timeList.get(position);
            holder.tv_time.setText(time + "个月");
            holder.tv_time.setTextColor(activity.getResources().getColor(wardTime == time ? R.color.pink_1 : R.color.black40));
            holder.root.setBackgroundResource(wardTime == time ? R.drawable.shouhu_shijian_selected : R.drawable.shape_corners_4_stroke_b06);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multiplies by the current level's coin_price; before the first response
                    // arrives coin_price and discount are both "0", so the price shows 0.
                    wardTime = time;
                    setCoin(Long.valueOf(coin_price) * wardTime, Long.valueOf(discount));
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return timeList == null ? 0 : timeList.size();
        }
    }
}
