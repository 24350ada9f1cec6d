/*
 * Shows the VIP purchase and renewal page. It loads the user's profile, pay methods, three VIP
 * tiers and pay settings in one request, then fills the tier panels, the pay-method grid and the
 * stealth toggle from the result. onResume starts the load through initData. setData then
 * preselects the user's current tier through onSelectVipType, which redraws the panels and the pay
 * and stealth views. The tier index in type_id, the grid selection held by TypeAdapter and the
 * loaded user are shared by every handler. doPay reads all three to start a payment with a helper
 * chosen by pay-method code. Two other requests, one to claim the tier's gift and one to set
 * stealth mode, update the page from their replies.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Vip_level_data;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.PullMiPayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.QfWxPayHelper;
import com.pelvonor.chat.thridparty.pay.ShengWxPayHelper;
import com.pelvonor.chat.thridparty.pay.TongLePayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.thridparty.pay.Xqt2PayHelper;
import com.pelvonor.chat.thridparty.pay.XzPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovia.huadeng.R;

import java.util.List;

public class OpenVipFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "OpenVipFragment";
    //参数
    private String created_in = "";
    /**
     * Selected tier as a 1-based string ("1".."3"), or "0" before any tier has been picked. The
     * gift request and the pay helpers are sent this value, and doPay subtracts one to index the
     * tier list.
     */
    private String type_id = "0";
    /**
     * Index into the pay config's vip list, read by doPay as the purchase duration. The shown code
     * only ever sets it to "0", so the first entry is used.
     */
    private String time_id = "0";
    /**
     * True when the page is shown inside a dialog. initView then leaves out the status-bar height
     * from the top margin.
     */
    private boolean isDialog;
    /**
     * Activity kept from onAttach. It serves as the context for the loaders, dialogs, toasts, web
     * view and pay helpers.
     */
    private Activity mActivity;

    /**
     * Agreement checkbox. It is preset from pay_config.agree, and checkAgreement reads it before
     * any payment starts.
     */
    private CheckBox cb_agreement;

    /**
     * Header with avatar, nickname, level icon and expiry. It stays hidden unless the loaded VIP
     * level is "1", "2" or "3".
     */
    private View userInfoLayout;

    private TextView tv_nickname;

    private ImageView iv_level_icon;

    private TextView tv_vip_name;
    private TextView tv_vip_end_at;

    private SimpleDraweeView sdv_avatar;

    /**
     * Label and switch for stealth mode. setStealthView shows them only when the selected tier is
     * the user's current tier and that tier allows stealth.
     */
    private TextView toggle_stealth_label;
    private ToggleButton toggle_stealth;

    /**
     * Main action button, labelled either pay now or renew by setPay.
     */
    private TextView tv_sure_openVip;
    /**
     * Gift button. It is shown only for renewable tiers, and is disabled once the gift is claimed
     * or can no longer be claimed.
     */
    private TextView tv_get_vip_gift;

    /**
     * Adapter for the pay-method grid. It is set only when the loaded pay list is non-empty, and
     * it holds the selected method index that doPay reads.
     */
    private TypeAdapter typeAdapter;
    private ScrollGrideView grideViewVip;

    /**
     * The three tier panels, mapped to indexes 0, 1 and 2 and to entries 0..2 of the
     * vip_level_data list.
     */
    private View vip_level_1;
    private View vip_level_2;
    private View vip_level_3;

    private TextView tv_level_name_1; //等级名称
    private TextView tv_level_name_2;
    private TextView tv_level_name_3;

    private TextView tv_level_price_text_1; //等级价格
    private TextView tv_level_price_text_2;
    private TextView tv_level_price_text_3;

    private TextView vip_detail; //文字介绍
    /**
     * Root view, inflated once and reused, so a recreated view keeps the views that initView bound
     * earlier.
     */
    private View view;
    /**
     * Last profile parsed from the info request. It is null until the first reply arrives, and
     * every setter and pay method reads it.
     */
    private User user;

    /**
     * Builds the fragment and stores the source tag and dialog flag as arguments, so they are
     * restored with the fragment and read back in onCreate.
     */
    public static OpenVipFragment newInstance(String created_in, boolean isDialog) {
        OpenVipFragment fragment = new OpenVipFragment();
        Bundle args = new Bundle();
        args.putString("created_in", created_in);
        args.putBoolean("isDialog", isDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.created_in = args.getString("created_in");
            this.isDialog = args.getBoolean("isDialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.recharge_fragment_open_vip, null);
            initView();
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        //顶部留出标题栏的高度，非弹窗时再加上状态栏高度
        ScrollView scrollView = view.findViewById(R.id.scView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
        // On KitKat and later the status-bar height is added to the 48 dp title bar unless
        // isDialog is set. Older versions use only the 48 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.topMargin = OtherUtils.dpToPx(48) + (isDialog ? 0 : OtherUtils.getStatusBarHeight(getContext()));
        } else {
            layoutParams.topMargin = OtherUtils.dpToPx(48);
        }
        scrollView.setLayoutParams(layoutParams);

        userInfoLayout = view.findViewById(R.id.userInfoLayout);
        // Hidden at start. setData shows the header only once the loaded level is one of the three
        // paid tiers.
        userInfoLayout.setVisibility(View.GONE);

        tv_nickname = view.findViewById(R.id.tv_nickname);

        iv_level_icon = view.findViewById(R.id.iv_level_icon);

        tv_vip_name = view.findViewById(R.id.tv_vip_name);
        tv_vip_end_at = view.findViewById(R.id.tv_vip_end_at);

        sdv_avatar = view.findViewById(R.id.sdv_avatar);

        toggle_stealth_label = view.findViewById(R.id.toggle_stealth_label);
        toggle_stealth = view.findViewById(R.id.toggle_stealth);
        // Each tap sends the new checked state to the server at once. setStealth puts the switch
        // back if the request fails.
        toggle_stealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStealth(toggle_stealth.isChecked());
            }
        });

        tv_sure_openVip = view.findViewById(R.id.tv_sure_openVip);
        tv_get_vip_gift = view.findViewById(R.id.tv_get_vip_gift);
        tv_get_vip_gift.setOnClickListener(this);

        tv_nickname.setText(PreferenceManager.getInstance().getUserNickName());

        sdv_avatar.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));

        cb_agreement = view.findViewById(R.id.cb_agreement);
        TextView tv_agreement = view.findViewById(R.id.tv_agreement);
        // Adds the underline flag to whatever paint flags the link already has, instead of
        // replacing them.
        tv_agreement.getPaint().setFlags(tv_agreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        view.findViewById(R.id.tv_sure_openVip).setOnClickListener(this);

        grideViewVip = view.findViewById(R.id.gridView_open_vip_type);
        grideViewVip.setFocusable(false);

        vip_level_1 = view.findViewById(R.id.vip_level_1);
        vip_level_2 = view.findViewById(R.id.vip_level_2);
        vip_level_3 = view.findViewById(R.id.vip_level_3);

        vip_level_1.setOnClickListener(this);
        vip_level_2.setOnClickListener(this);
        vip_level_3.setOnClickListener(this);

        tv_level_name_1 = view.findViewById(R.id.tv_level_name_1);
        tv_level_name_2 = view.findViewById(R.id.tv_level_name_2);
        tv_level_name_3 = view.findViewById(R.id.tv_level_name_3);

        tv_level_price_text_1 = view.findViewById(R.id.tv_level_price_text_1);
        tv_level_price_text_2 = view.findViewById(R.id.tv_level_price_text_2);
        tv_level_price_text_3 = view.findViewById(R.id.tv_level_price_text_3);

        vip_detail = view.findViewById(R.id.vip_detail);
    }

    private void initData() {
        // The loader is hidden in both the success and error listeners, so every request that
        // returns clears it.
        PopLoading.getInstance().setText("加载中").show(mActivity);
        // The user-info fields are joined with '|' into a single request. The same query also
        // carries the created_in tag of this page.
        String url = ApiUtils.getApiUserInfo(
                "wealth_level" +
                        "|live_level" +
                        "|coins" +
                        "|pay_type_list" +
                        "|vip_data" +
                        "|vip_level_data" +
                        "|pay_config" +
                        "|is_stealth&created_in_action=page&created_in=" + created_in);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(mActivity);
                // A parse or UI error in this block is caught and printed. In that case the loader
                // has already been hidden and the page keeps its previous data.
                user = JSON.parseObject(response.toString(), User.class);
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(mActivity));
        // A 5000 ms timeout with 3 retries and a backoff multiplier of 1.0. Every attempt waits
        // 5000 ms, so there are at most 4 attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 设置页面信息
     */
    private void setData() {
        if (user.getPay_config() != null) {
            String agree = user.getPay_config().getAgree();
            // The checkbox is ticked only when the server sends agree equal to "1". Any other
            // value, including null, leaves it unticked.
            cb_agreement.setChecked(TextUtils.equals("1", agree)); //是否选择协议
        }

        /*设置充值方式*/
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            typeAdapter = new TypeAdapter(mActivity, user.getPay_type_list());
            grideViewVip.setAdapter(typeAdapter);
            // Saves the tapped position as the selected method and redraws the grid so the
            // indicator moves to it.
            grideViewVip.setOnItemClickListener((arg0, arg1, arg2, id) -> {
                typeAdapter.setType(arg2);
                typeAdapter.notifyDataSetChanged();
            });
            typeAdapter.notifyDataSetChanged();
        }

        /*设置vip信息*/
        Vip_level_data level_data;
        // Expects at least three entries, one per fixed panel. With fewer, get throws and the
        // exception is caught and printed in initData's listener.
        if (user.getVip_level_data() != null) {
            level_data = user.getVip_level_data().get(0);
            tv_level_name_1.setText(level_data.getName());  //设置vip等级文本
            // Puts the formatted price between parentheses with the per-month unit.
            tv_level_price_text_1.setText("(" + OtherUtils.format3Num(level_data.getPrice()) + "元/月)");
            level_data = user.getVip_level_data().get(1);
            tv_level_name_2.setText(level_data.getName());  //设置vip等级文本
            tv_level_price_text_2.setText("(" + OtherUtils.format3Num(level_data.getPrice()) + "元/月)");
            level_data = user.getVip_level_data().get(2);
            tv_level_name_3.setText(level_data.getName());  //设置vip等级文本
            tv_level_price_text_3.setText("(" + OtherUtils.format3Num(level_data.getPrice()) + "元/月)");
        }

        if (user.getVip_data() != null) {
            Vip_data userVipData = user.getVip_data();
            // Copies the fresh vip_data into the shared user held by UserHelper, so other screens
            // see the same VIP state.
            User userInfo = UserHelper.getInstance().getUser();
            if (userInfo != null) {
                userInfo.setVip_data(userVipData);
            }
            String vipLevel = userVipData.getLevel();
            if (vipLevel != null) {
                Vip_level_data vipLevelData;
                // Resetting type_id to "0" makes the next onSelectVipType call always redraw, even
                // when the tier is the same as before the reload.
                type_id = "0"; // 重新加载后总是刷新面板
                // Levels "1".."3" select panel 0..2 and show the header. Any other non-null value
                // falls to the default case, which hides the header and selects panel 0.
                switch (vipLevel) {
                    case "1":
                        vipLevelData = user.getVip_level_data().get(0);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(0);
                        break;
                    case "2":
                        vipLevelData = user.getVip_level_data().get(1);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(1);
                        break;
                    case "3":
                        vipLevelData = user.getVip_level_data().get(2);
                        userInfoLayout.setVisibility(View.VISIBLE);
                        onSelectVipType(2);
                        break;
                    default:
                        vipLevelData = user.getVip_level_data().get(0);
                        userInfoLayout.setVisibility(View.GONE);
                        onSelectVipType(0);
                        break;
                }

                iv_level_icon.setImageResource(ImageRes.getVipLevel(userVipData.getLevel()));
                String vipName = userVipData.getName();
                if (!TextUtils.isEmpty(vipName)) tv_vip_name.setText(vipName);
                // The expiry text comes from the tier entry that matches the user's level, not
                // from vip_data. Empty names or dates keep the text set before.
                String vipEndAt = vipLevelData.getEnd_at_text();
                if (!TextUtils.isEmpty(vipEndAt)) tv_vip_end_at.setText(vipEndAt);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement: //用户协议
                openAgreement();
                break;
            case R.id.tv_sure_openVip: //开通会员
                checkAgreement();
                break;
            case R.id.tv_get_vip_gift:
                getVipGift();
                break;

            case R.id.vip_level_1:
                onSelectVipType(0);
                break;
            case R.id.vip_level_2:
                onSelectVipType(1);
                break;
            case R.id.vip_level_3:
                onSelectVipType(2);
                break;
        }
    }

    private void getVipGift() {
        // Claims the gift for the tier currently selected, passing its 1-based type_id. Tier index
        // 1, for example, is sent as level=2.
        String tail = "&level=" + type_id;
        String url = ApiUtils.getApiUserGetVipPrize() + tail;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // If showErrorCode reports an error code in the reply, the method returns, leaving
                // the button and page as they are.
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                User_Vip_Gift giftList = JSON.parseObject(response.toString(), User_Vip_Gift.class);
                // The reward dialog opens only when the status is "ok" and the prize list has
                // items. The button is disabled and the page reloaded after any reply that has no
                // error code.
                if ("ok".equalsIgnoreCase(giftList.getStatus())) {
                    List<PrizeBean> prizes = giftList.getPrize();
                    if (prizes != null && !prizes.isEmpty()) {
                        ReceiveRewardDialog dialog = new ReceiveRewardDialog(getContext(), prizes);
                        dialog.show();
                    }
                }
                if (tv_get_vip_gift != null) {
                    tv_get_vip_gift.setEnabled(false);
                    tv_get_vip_gift.setText("已领取");
                }
                initData(); //刷新
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // Same retry policy as the info load: four attempts at most, 5000 ms each.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 打开充值协议
     */
    private void openAgreement() {
        // Opens the pay agreement page in the app's web view, titled with the agreement string.
        MyWebView.getInstance()
                .setTitle(mActivity.getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay()).show(mActivity);
    }

    /**
     * 检查协议
     */
    private void checkAgreement() {
        // With the box ticked, payment starts right away. Otherwise a confirm popup offers to
        // reread the agreement or accept it.
        if (cb_agreement.isChecked()) {
            doPay();
        } else {
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《用户充值协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(v -> openAgreement())
                    .setYesClickListener(v -> {
                        // Ticks the box first so that the recursive call takes the doPay branch
                        // instead of showing the popup again.
                        cb_agreement.setChecked(true);
                        checkAgreement();
                    }).show(mActivity);
        }
    }

    /**
     * type_id holds the tier as a 1-based string ("1".."3") while the panels use 0-based indexes,
     * so index 1 is stored as "2". It starts at "0", which gives -1 here, so the first call always
     * goes through. After that, picking the tier that is already selected returns at once and the
     * panel, stealth and pay views are not redrawn; setData resets it first, so a reload redraws.
     */
    private void onSelectVipType(int id) {
        if (id == (Integer.parseInt(type_id) - 1)) return;
        updateViewTypeDetailInfo(id);
        type_id = "" + (id + 1);
    }

    /**
     * 设置vip面板信息
     */
    private void updateViewTypeDetailInfo(int id) {

        // Gives the chosen panel its own background and highlight text color, and puts the other
        // two panels in the normal background and gray text.
        switch (id) {
            case 0:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_1);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                tv_level_name_1.setTextColor(Color.parseColor("#FF4FB9"));
                tv_level_name_2.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_3.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                break;
            case 1:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_2);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                tv_level_name_1.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_2.setTextColor(Color.parseColor("#26B4F1"));
                tv_level_name_3.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                break;
            case 2:
                vip_level_1.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_2.setBackgroundResource(R.drawable.shape_vip_btn_bg_normal);
                vip_level_3.setBackgroundResource(R.drawable.shape_vip_btn_bg_3);
                tv_level_name_1.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_2.setTextColor(mActivity.getResources().getColor(R.color.gray_3));
                tv_level_name_3.setTextColor(Color.parseColor("#7D28EF"));
                break;
        }

        Vip_level_data selectVipLevel;
        // Uses the tier entry at the same index as the panel to decide stealth visibility and the
        // pay and gift buttons.
        if (user.getVip_level_data() != null) {
            selectVipLevel = user.getVip_level_data().get(id);
            setStealthView(selectVipLevel);
            setPay(selectVipLevel);
        }
    }

    private void setStealthView(Vip_level_data selectVipLevel) {
        // A null tier or a user with no vip_data leaves the toggle's visibility as it was.
        if (selectVipLevel != null) {
            Vip_data vipData = user.getVip_data();
            if (vipData != null) {
                String selectVipLevelValue = selectVipLevel.getLevel(); //1,2,3
                String vipLevelValue = vipData.getLevel(); //1,2,3
                // Stealth applies only to the tier the user already holds. For any other selected
                // tier the label and switch are hidden.
                if (TextUtils.equals(selectVipLevelValue, vipLevelValue)) {
                    // An is_stealth of "-1" on the tier marks stealth as unavailable, so the
                    // controls are hidden. Otherwise they are shown with the user's own is_stealth
                    // state, checked only for "1".
                    if (TextUtils.equals("-1", selectVipLevel.getIs_stealth())) {
                        toggle_stealth_label.setVisibility(View.GONE);
                        toggle_stealth.setVisibility(View.GONE);
                    } else {
                        toggle_stealth_label.setVisibility(View.VISIBLE);
                        toggle_stealth.setVisibility(View.VISIBLE);
                        toggle_stealth.setChecked(TextUtils.equals("1", user.getIs_stealth()));
                    }
                } else {
                    toggle_stealth_label.setVisibility(View.GONE);
                    toggle_stealth.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setPay(Vip_level_data selectVipLevel) {
        if (selectVipLevel != null) {
            // An is_renew of "0" means a first purchase: the gift button is hidden and the main
            // button says pay. Any other value, including null, gives the renew layout.
            if (TextUtils.equals("0", selectVipLevel.getIs_renew())) {
                tv_get_vip_gift.setVisibility(View.GONE);
                tv_sure_openVip.setText("立即支付");
                tv_sure_openVip.setBackgroundResource(R.drawable.selector_get_vip_gift);
                tv_sure_openVip.setTextColor(Color.WHITE);
            } else {
                // For renewals, can_get equal to "0" means the gift is already used, so the button
                // is disabled and reads as claimed.
                if (TextUtils.equals("0", selectVipLevel.getCan_get())) {
                    tv_get_vip_gift.setEnabled(false);
                    tv_get_vip_gift.setText("已领取");
                } else {
                    tv_get_vip_gift.setEnabled(true);
                    tv_get_vip_gift.setText("领取礼包");
                }
                tv_get_vip_gift.setVisibility(View.VISIBLE);
                tv_sure_openVip.setText("立即续费");
                tv_sure_openVip.setBackgroundResource(R.drawable.shape_open_vip);
                tv_sure_openVip.setTextColor(Color.parseColor("#C18B48"));
            }
        }
    }

    private void doPay() {
        // Works only once the profile and pay config have loaded. Before that, a tap on pay does
        // nothing.
        if (user != null && user.getPay_config() != null) {
            // The price comes from the selected tier, and the duration from the pay config's vip
            // list at time_id. With type_id "2" and time_id "0", price is the parsed price of tier
            // entry 1 and time is the parsed vip entry 0.
            int price = Integer.parseInt(user.getVip_level_data().get(Integer.valueOf(type_id) - 1).getPrice());
            int time = Integer.parseInt(user.getPay_config().getVip().get(Integer.valueOf(time_id)));

            if ((user.getPay_type_list() != null) && (user.getPay_type_list().size() != 0)) {
                try {
                    // The grid's selected position indexes the same list the adapter was built
                    // from, so it maps back to the tapped pay method.
                    PayTypeListBean listBean = user.getPay_type_list().get(typeAdapter.getType());
                    // Codes are matched without regard to case. A code that matches no branch
                    // starts nothing.
                    if (listBean.getCode().equalsIgnoreCase("xqt_wx_wap")) {
                        // 此方式在这里不发起支付
                    } else if (listBean.getCode().equalsIgnoreCase("qf_wx_qr")) {
                        new QfWxPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("sheng_wx_wap")) {
                        new ShengWxPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay1")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay2")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay3")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay4")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("alipay5")) {
                        new AliPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("qpay")) {
                        new QWalletPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_wx")) {
                        // Each WeChat-based method first checks for the app. isWXAppInstalled
                        // returns true when the app is missing, after showing a toast, and the
                        // method then stops.
                        if (isWXAppInstalled())
                            return;
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_ali")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_tenpay")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_bank")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_jd")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("aibei_qpay")) {
                        new AibeiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("pullmi_wx")) {
                        if (isWXAppInstalled()) return;
                        new PullMiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("pullmi_ali")) {
                        new PullMiPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("tongle_wx")) {
                        new TongLePayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                        if (isWXAppInstalled())
                            return;
                        new Xqt2PayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx1")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx2")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx3")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx4")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("wx5")) {
                        if (isWXAppInstalled())
                            return;
                        new WeChatPayHelper().startVipPay(mActivity, price, type_id, time,
                                user.getPay_config().getId(), listBean);
                    } else if (listBean.getCode().equalsIgnoreCase("xz_wx")) {
                        if (isWXAppInstalled())
                            return;
                        // This helper takes only the price, the pay config id and the literal 1.
                        // Unlike the other branches, it is not given the tier or the duration.
                        new XzPayHelper().startPay(mActivity, price, user.getPay_config().getId(), 1, listBean);
                    }
                } catch (Exception e) {
                    // Failures in the helpers or the list lookup are caught and printed, and no
                    // payment screen opens.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查微信
     *
     * @return 未安装微信时返回true
     */
    private boolean isWXAppInstalled() {
        boolean isInstalled = false;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, Constants._WE_CHAT_APP_ID_, true);
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(mActivity, "请先安装微信", Toast.LENGTH_SHORT).show();
            isInstalled = true;
        }
        return isInstalled;
    }

    private void setStealth(boolean checked) {
        // Sends the stealth setting as "1" or "0". The reply's value field is then taken as the
        // state the server stored.
        String url = ApiUtils.getApiUserSettingCreate("&key=stealth&value=" + (checked ? "1" : "0"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                // If the server reports an error code, the switch is put back to its state before
                // the tap, but only while it is visible.
                if (MySingleton.showErrorCode(mActivity, response)) {
                    if (toggle_stealth != null && toggle_stealth.getVisibility() == View.VISIBLE) {
                        toggle_stealth.setChecked(!checked);
                    }
                    return;
                }
                // On success, UserHelper refreshes the shared user, and the local user gets the
                // server's value. The switch is then set from that value, not from the tapped
                // state.
                UserHelper.getInstance().refreshUserInfo();
                String is_stealth = response.optString("value");
                user.setIs_stealth(is_stealth);
                if (toggle_stealth != null && toggle_stealth.getVisibility() == View.VISIBLE) {
                    toggle_stealth.setChecked(TextUtils.equals("1", user.getIs_stealth()));
                }
                try {
                    // Also updates the user in the current room state. Any exception in that chain
                    // is ignored, so it cannot stop the rest of the success handling.
                    RoomController.getInstance().getRoomManager().getRoomStateInfo().getUser().setIs_stealth(is_stealth);
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (toggle_stealth != null && toggle_stealth.getVisibility() == View.VISIBLE) {
                toggle_stealth.setChecked(!checked);
            }
            MySingleton.showVolleyError(mActivity, error);
        });
        // Zero retries means a single 5 s attempt. The error listener shows the error and puts
        // the toggle back to its state before the click.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Backs the pay-method grid. Each row gets a label and icon chosen by the method's code, and
     * the row at the selected index shows the selected indicator.
     */
    class TypeAdapter extends BaseAdapter {
        private List<PayTypeListBean> typeList;
        private Context context;
        /**
         * Index of the selected pay method. It starts at 0, and setType changes it when a row is
         * tapped.
         */
        private int type = 0;  // 默认第一个充值方式

        TypeAdapter(Context context, List<PayTypeListBean> typeList) {
            this.typeList = typeList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position. Callers use the position with the outer pay list
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null entry yields a null row view in place of an inflated one.
            if (typeList.get(position) != null) {
                ViewHolder viewHolder;
                // Inflates a row only when there is none to recycle. The holder is stored in the
                // tag, so recycled rows skip the findViewById lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.recharge_type_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.radioButton = convertView.findViewById(R.id.btn_type);
                    viewHolder.imageView_type = convertView.findViewById(R.id.imageView_type);
                    viewHolder.textView_type = convertView.findViewById(R.id.textView_type);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Codes are compared without regard to case. A code that matches no branch keeps
                // the label and icon already on the view, which on a recycled row are those of an
                // earlier item.
                if (typeList.get(position).getCode().equalsIgnoreCase("xqt_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qf_wx_qr")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx_scan));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("sheng_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt_ali_app")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay1")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay2")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay3")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay4")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("alipay5")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("qpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_ali")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_tenpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_cft));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_caifutong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_bank")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_bank_union));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_yinlian));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_jd")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_jd));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_jingdong));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("aibei_qpay")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("pullmi_ali")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("tongle_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xqt2_wx_wap")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx1")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx2")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx3")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx4")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("wx5")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                } else if (typeList.get(position).getCode().equalsIgnoreCase("xz_wx")) {
                    viewHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                    viewHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
                }
                // Only the row at the selected index shows the selected image, so after setType
                // the grid must be redrawn, as the click listener does.
                viewHolder.radioButton.setImageDrawable(context.getResources().getDrawable((type == position) ?
                        R.drawable.cz_zf_selected : R.drawable.cz_zf_default));
                return convertView;
            } else {
                return null;
            }
        }

        /**
         * Read by doPay as the index into the user's pay type list.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Caches the row's selection indicator, icon and label so recycled rows can be rebound
         * without new lookups.
         */
        class ViewHolder {
            ImageView radioButton;
            ImageView imageView_type;
            TextView textView_type;
        }
    }

}
