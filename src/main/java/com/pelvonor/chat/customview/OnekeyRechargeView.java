/*
 * Shows one shared bottom-sheet dialog for a quick recharge. It loads the user's pay types, price
 * list, daily spending totals and an optional package offer from the server, then lets the user
 * pick a pay type and a price or the package. The flow runs show() to initData(); the success
 * callback then calls setData(), setFirstPayItem() and showDialog(). So the sheet appears only
 * after the response arrives. The confirm button checks the agreement and the daily limit. It then
 * dismisses the sheet, calls the caller's yes listener and passes the amount, the config id and
 * the chosen pay type bean to a pay helper class picked by the bean's client string.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.adapter.PayPriceAdapter;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.model.PayTypeListBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.newuser.dialog.GiftBagIntroDialog;
import com.pelvonor.chat.modules.newuser.model.CoinsTipItem;
import com.pelvonor.chat.thridparty.pay.AibeiPayHelper;
import com.pelvonor.chat.thridparty.pay.AliPayHelper;
import com.pelvonor.chat.thridparty.pay.QWalletPayHelper;
import com.pelvonor.chat.thridparty.pay.WeChatPayHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WechatUtil;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;
import com.quavovia.huadeng.R;

import java.util.List;

import org.json.JSONObject;

public class OnekeyRechargeView implements View.OnClickListener {
    /**
     * Created once and then reused. getInstance() resets only the title and both listeners. The
     * context, the dialog, created_in and the loaded user data carry over from one use to the
     * next.
     */
    private static OnekeyRechargeView _instance;
    /**
     * Null whenever no sheet is bound. show() creates it, and both dismiss() and the dismiss
     * listener clear it, so the next show() inflates a fresh layout.
     */
    private BottomSheetDialog mDialog;
    /**
     * Holds the context of the last show() call. Every dialog, intent, pay helper and loading
     * popup uses it, and pay helpers cast it to Activity.
     */
    private Context context;
    private GridView gridView_recharge;
    private String title;
    private CheckBox cb_agreement;
    /**
     * Sent to the server as the created_in query value and passed to RechargeActivity as the
     * "from" extra. It is reset to "" whenever the sheet is dismissed.
     */
    private String created_in = "";
    /**
     * The response of each initData() call replaces it wholesale. setData() then overwrites its
     * pay config with the config of the selected pay type.
     */
    private User user = new User();
    private PayPriceAdapter payPriceAdapter;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onDismissClickListener;
    /**
     * Holds the config of the pay type currently shown. Its id goes to every pay helper, so it
     * must follow the pay type selection.
     */
    private PayConfig payConfig; // 充值方式
    /**
     * The dismiss listener resets it to true each time it runs. The pay paths set it to false
     * right after dismiss(), so that a pending dismiss report of the current sheet does not also
     * fire onDismissClickListener.
     */
    private boolean mNeedHandleDismiss = true;


    /**
     * Because the title and listeners are cleared here, callers must chain setTitle() and the
     * listener setters after this call and before show(). Example:
     * getInstance().setTitle(t).setYesClickListener(l).show(ctx, "x").
     */
    public static OnekeyRechargeView getInstance() {
        if (_instance == null) {
            _instance = new OnekeyRechargeView();
        }
        _instance.title = "";
        _instance.onYesClickListener = null;
        _instance.onDismissClickListener = null;
        return _instance;
    }

    /**
     * Each setter returns the shared instance, which is this same object, so the calls can be
     * chained.
     */
    public OnekeyRechargeView setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public OnekeyRechargeView setYesClickListener(View.OnClickListener onYesClickListener) {
        this.onYesClickListener = onYesClickListener;
        return _instance;
    }

    public OnekeyRechargeView setDismissClickListener(View.OnClickListener onDismissClickListener) {
        this.onDismissClickListener = onDismissClickListener;
        return _instance;
    }

    /**
     * A null context is ignored. A new context dismisses the old sheet first. Every call rebinds
     * all views and listeners and starts a new request, even when the sheet already exists.
     */
    public void show(Context context, String created_in) {
        if (context == null) {
            return;
        }
        // The sheet is tied to the context it was inflated with. Switching contexts drops the old
        // sheet, and the block below then inflates a new one for the new context.
        if (this.context != context) {
            dismiss();
            this.context = context;
        }
        // The layout is inflated only when no sheet exists. A repeat call with the same
        // undismissed context reuses the views.
        if (mDialog == null) {
            ViewGroup views = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.onekey_recharge_layout, null); //自定义的布局文件
            mDialog = new BottomSheetDialog(context);
            mDialog.setContentView(views);
            //修改底部弹框透明
            mDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        // A null argument keeps the previous value. An empty string overwrites it.
        if (created_in != null) {
            this.created_in = created_in;
        }

        // The back key cannot cancel the sheet, but a touch outside it does. Either way, closing
        // goes through the dismiss listener.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        gridView_recharge = (GridView) mDialog.findViewById(R.id.gridView_recharge);
        // Picking a price records its index for later pay type switches, highlights that cell and
        // unselects the package block.
        gridView_recharge.setOnItemClickListener((parent, v, position, id) -> {
            lastSelectedPosition = position;
            ((PayPriceAdapter) parent.getAdapter()).setSelected(position);
            ((PayPriceAdapter) parent.getAdapter()).notifyDataSetChanged();
            // A price cell and the package block are mutually exclusive. The package click sets
            // the price selection to -1, and doPay() uses that value to choose between the two
            // payment routes.
            cl_newuser_guide.setSelected(false);
        });

        TextView tv_no_money = mDialog.findViewById(R.id.tv_no_money);

        View rl_pay_agreement = mDialog.findViewById(R.id.rl_pay_agreement);
        cb_agreement = mDialog.findViewById(R.id.cb_agreement);

        rl_pay_agreement.setOnClickListener(this);

        TextView tv_agreement = mDialog.findViewById(R.id.tv_agreement);
        // OR-ing keeps the existing paint flags and adds the underline.
        tv_agreement.getPaint().setFlags(tv_agreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);

        cl_newuser_guide = mDialog.findViewById(R.id.cl_newuser_guide);
        tv_newuser_title = mDialog.findViewById(R.id.tv_newuser_title);
        tv_newuser_tip = mDialog.findViewById(R.id.tv_newuser_tip);
        tv_newuser_intro = mDialog.findViewById(R.id.tv_newuser_intro);

        mDialog.findViewById(R.id.iv_newuser_tip_icon).setOnClickListener(this);
        cl_newuser_guide.setOnClickListener(this);

        // 点中空白位置
        mDialog.findViewById(R.id.layout).setOnClickListener(this);
        // These clicks all land in onClick(), which dispatches on the view id.
        mDialog.findViewById(R.id.btn_more).setOnClickListener(this);
        mDialog.findViewById(R.id.tv_one_key).setOnClickListener(this);
        mDialog.findViewById(R.id.textView_ok).setOnClickListener(this);

        // Lists the pay types. The adapter is attached in setData() once data has arrived.
        mRechargeRecyclerview = (RecyclerView) mDialog.findViewById(R.id.RecyclerView_charge_type);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRechargeRecyclerview.getItemAnimator();
        // With change animations off, the notifyItemChanged() calls in TypeAdapter.setType() swap
        // the radio icon in place without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        mRechargeRecyclerview.setHasFixedSize(true);
        mRechargeRecyclerview.setLayoutManager(new LinearLayoutManager(context));

        // getInstance() resets title to "", so the layout's default text stays unless setTitle()
        // was called with a non-empty value.
        if (!"".equals(title)) {
            tv_no_money.setText(title);
        }

        // Only a report from the current sheet clears the shared state and may call the dismiss
        // callback.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog != mDialog) { // a sheet replaced by show() in another context: its late report would drop the new one
                    mNeedHandleDismiss = true;
                    return;
                }
                // Clearing the dialog makes the next show() inflate a fresh sheet.
                mDialog = null;
                title = "";
                OnekeyRechargeView.this.created_in = "";
                if (mNeedHandleDismiss && OnekeyRechargeView.this.onDismissClickListener != null) {
                    OnekeyRechargeView.this.onDismissClickListener.onClick(null);
                }
                mNeedHandleDismiss = true;
            }
        });
        // This lambda captures the context passed to this show() call, not the field.
        mDialog.setOnShowListener((dialog) -> {
            //通过dialog拿到设计文件
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.fy.tablayout.R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            //把折叠高度设为屏幕高度，弹出时即完整显示
            behavior.setPeekHeight(OtherUtils.getScreenHeight(context));
        });
        // Nothing is displayed yet; the request's success callback calls showDialog().
        initData();
    }

    private boolean isWXAppInstalled() {
        return WechatUtil.isWXAppInstalled(context);
    }

    /**
     * A loading popup covers the request. On success the response fills the views and shows the
     * sheet. On failure the popup is hidden and the error is reported, and the sheet stays bound
     * but unshown.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(context);
        // The pipe-separated list names the fields the server should return: the daily limit
        // flags, the pay types, the pay config and the package offer.
        String url = ApiUtils.getApiUserInfo("today_is_limit|today_pay_total|today_pay_limit|pay_type_list|pay_config|coins_tip_item&created_in_action=box&created_in=" + created_in);
        JsonObjectRequest r = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // The whole response is mapped onto User, which carries the daily
                            // totals, pay_type_list and pay_config that the rest of this class
                            // reads.
                            user = JSON.parseObject(response.toString(), User.class);
                            // setData() must run before showDialog() so the lists are filled. Any
                            // exception here is only printed, and the sheet is then never shown.
                            setData();
                            // When the key is absent, mFirstPayItem is cleared so the package
                            // block is hidden.
                            if (response.has("coins_tip_item")) {
                                mFirstPayItem = JSON.parseObject(response.optString("coins_tip_item"), CoinsTipItem.class);
                            } else {
                                mFirstPayItem = null;
                            }
                            setFirstPayItem();
                            showDialog();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(context);
                        MySingleton.showVolleyError(context, error);
                    }
                }
        );
        // Volley allows 3 retries after the first attempt. With a 5000 ms start and the default
        // multiplier of 1, the timeouts run 5 s, 10 s, 20 s and 40 s.
        r.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(r);
    }

    /**
     * Holds the package offer shown in cl_newuser_guide. When it is null the block is hidden and
     * payGoods() does nothing.
     */
    private CoinsTipItem mFirstPayItem;
    private View cl_newuser_guide;
    private TextView tv_newuser_title;
    private TextView tv_newuser_tip;
    private TextView tv_newuser_intro;

    /**
     * Shows or hides the package block to match mFirstPayItem. It runs after every response, so a
     * missing offer hides a block left over from an earlier load.
     */
    private void setFirstPayItem() {
        if (mFirstPayItem == null) {
            cl_newuser_guide.setVisibility(View.GONE);
        } else {
            cl_newuser_guide.setVisibility(View.VISIBLE);
            tv_newuser_title.setText(mFirstPayItem.getTitle());
            tv_newuser_tip.setText(mFirstPayItem.getNotice());
            tv_newuser_intro.setText(mFirstPayItem.getList());
        }
    }

    private TypeAdapter typeAdapter;
    private RecyclerView mRechargeRecyclerview;

    /**
     * Builds the pay type list and the price grid from user. Both parts are skipped when their
     * data is missing, and the previous adapters are then left in place.
     */
    private void setData() {
        // The price list comes from the config of the pay type that TypeAdapter preselects from
        // the last used type, replacing the pay_config sent by the server.
        if (user.getPay_type_list() != null && user.getPay_type_list().size() > 0) {
            //按上次使用的支付方式预选
            String lastPayType = PreferenceManager.getInstance().getLastPayType();
            // The stored last pay type chooses the initial row. With no match, row 0 is used.
            typeAdapter = new TypeAdapter(context, user.getPay_type_list(), lastPayType);
            mRechargeRecyclerview.setAdapter(typeAdapter);
            mRechargeRecyclerview.addOnItemTouchListener(new OnItemTouchListener(mRechargeRecyclerview) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Moves the radio mark first, then swaps the price list to that pay type's
                    // config and keeps the currently chosen price index.
                    typeAdapter.setType(position);
                    refreshCoinsByPayTypeChange(typeAdapter.getItem(position).getPay_config());

                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }
            });
            // Example: the list is [alipay, wx] and the last type was "wx". getType() returns 1,
            // so item 1's config replaces whatever pay_config the server sent.
            payConfig = user.getPay_type_list().get(typeAdapter.getType()).getPay_config();
            user.setPay_config(payConfig);
        }

        // The price grid needs a config that has a list. Without one, payPriceAdapter keeps its
        // earlier value, which may be null, and checkAgreement() then does nothing.
        if (user.getPay_config() != null && user.getPay_config().getList() != null) {

            String agreement = user.getPay_config().getAgree();
            // Only the exact string "1" pre-checks the box. Null or any other value leaves it
            // unchecked.
            boolean isAgreement = TextUtils.equals("1", agreement);
            cb_agreement.setChecked(isAgreement);

            payConfig = user.getPay_config();
            // The server's checked_id becomes the starting index carried over when the pay type
            // changes.
            lastSelectedPosition = payConfig.getChecked_id();
            payPriceAdapter = new PayPriceAdapter(context, payConfig);
            gridView_recharge.setAdapter(payPriceAdapter);
        }
    }


    /**
     * Updated by grid taps and by setData(). refreshCoinsByPayTypeChange() passes it on so the
     * same index stays chosen in the new price list.
     */
    private int lastSelectedPosition = 0; // 上次选中的选项

    /**
     * Keeps user, payConfig and the grid on the same config, so the price index later read in
     * doPay() refers to the list on screen.
     */
    private void refreshCoinsByPayTypeChange(PayConfig payConfig) {
        user.setPay_config(payConfig);
        this.payConfig = payConfig;
        if (payPriceAdapter != null) {
            payPriceAdapter.refresh(user.getPay_config(), lastSelectedPosition);
        }
    }

    /**
     * Any exception from show() is discarded, and the sheet then simply does not appear.
     */
    public void showDialog() {
        if (mDialog != null && context != null) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The state is cleared even when no sheet exists, so show() and the pay paths can call this
     * freely.
     */
    private void dismiss() {
        if (mDialog != null && context != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
        }
        mDialog = null;
        title = "";
        created_in = "";
    }


    /**
     * Handles every click wired in show().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The intro dialog is shown only when a package offer was loaded. Its data is set
            // after show().
            case R.id.iv_newuser_tip_icon:
                if (mFirstPayItem != null) {
                    GiftBagIntroDialog giftBagIntroDialog = new GiftBagIntroDialog(context, R.style.CommonDialogStyle);
                    giftBagIntroDialog.show();
                    giftBagIntroDialog.setData(mFirstPayItem.getInfo());
                }
                break;
            // Selecting the package clears the price selection to -1, which makes doPay() take the
            // package route through payGoods().
            case R.id.cl_newuser_guide:
                cl_newuser_guide.setSelected(true);
                if (payPriceAdapter != null) {
                    payPriceAdapter.setSelected(-1);
                    payPriceAdapter.notifyDataSetChanged();
                }
                break;
            // The intent reads created_in before dismiss(), because dismiss() resets it to "".
            case R.id.btn_more:
                Intent intent = new Intent(context, RechargeActivity.class);
                intent.putExtra("from", created_in);
                context.startActivity(intent);
                dismiss();
                break;
            // Opens RechargeActivity with pagerPosition 1 instead of the "from" extra.
            case R.id.tv_one_key:
                Intent intent2 = new Intent(context, RechargeActivity.class);
                intent2.putExtra("pagerPosition", 1);
                context.startActivity(intent2);
                dismiss();
                break;
            case R.id.tv_agreement:
                openAgreement();
                break;
            // Tapping anywhere on the agreement row toggles the checkbox.
            case R.id.rl_pay_agreement:
                cb_agreement.performClick();
                break;
            case R.id.textView_ok:
                checkAgreement(v);
                break;

        }
    }

    private void openAgreement() {
        MyWebView.getInstance()
                .setTitle(context.getString(R.string.pay_agreement_line))
                .setUrl(ApiUtils.getApiUserAgreementPay())
                .show(context);
    }

    /**
     * Confirming requires the agreement box. Once it is ticked, the selected index is checked
     * against the price list. A warning can then interrupt before doPay().
     */
    private void checkAgreement(View vv) {
        if (cb_agreement.isChecked()) {
            if (payPriceAdapter == null) {
                return;
            }
            // A selected index of -1 passes this check, since no size is at most -1. An index
            // equal to or past the list size stops here. Example: with 6 prices, index 6 returns.
            if (user == null || user.getPay_config() == null ||
                    user.getPay_config().getList() == null ||
                    user.getPay_config().getList().size() <= payPriceAdapter.getSelected()) {
                return;
            }

            // The warning appears when today_is_limit is not 1 and today's total has reached the
            // limit. Example: a total of 500 with a limit of 500 warns, and confirming still pays.
            // A today_is_limit of 1 skips the warning.
            if (user.getToday_is_limit() != 1 && user.getToday_pay_total() >= user.getToday_pay_limit()) {
                PopConfirmView.getInstance()
                        .setTitle("提示")
                        .setLayoutId(R.layout.customview_popconfirmview_no_cancel)
                        .setText(String.format("您今日充值已超<font color='#FF5353'>%s</font>元，请适度娱乐，理性消费，点击确认将继续充值", user.getToday_pay_limit()), true)
                        .setShowRightTopIcon(true)
                        .setNoText("")
                        .setYesText("确定")
                        .setYesClickListener(v -> doPay(vv))
                        .show(context);
                return;
            }

            doPay(vv);
        } else {
            // With the box unchecked, a prompt offers to reread the agreement or to accept it.
            // Accepting ticks the box and re-runs this method, which then takes the checked
            // branch.
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview_pay_agreement)
                    .setText("请确认已阅读并同意\n《用户充值协议》")
                    .setNoText("重新阅读")
                    .setYesText("已阅读并同意")
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAgreement();
                        }
                    })
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_agreement.setChecked(true);
                            checkAgreement(vv);
                        }
                    })
                    .show(context);
        }
    }

    /**
     * A price index of 0 or more pays that price's rmb amount. The package's -1 pays the package
     * instead.
     */
    private void doPay(View v) {
        if (payPriceAdapter.getSelected() >= 0) {
            doPay_type(user.getPay_config().getList().get(payPriceAdapter.getSelected()).getRmb(), v);
        } else {
            payGoods(v);
        }
    }

    /**
     * Pays for the package with the selected pay type. It requires a loaded offer and a non-empty
     * pay type list.
     */
    private void payGoods(View vv) {
        if (user == null || mFirstPayItem == null) {
            return;
        }
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }
        try {
            // The sheet is dismissed and the yes callback runs before the price is parsed. A
            // non-numeric price therefore throws after that point and is only printed.
            dismiss();
            mNeedHandleDismiss = false;
            if (this.onYesClickListener != null) {
                this.onYesClickListener.onClick(vv);
            }

            int rmb = Integer.parseInt(mFirstPayItem.getPrice());
            PayTypeListBean bean = user.getPay_type_list().get(typeAdapter.getType());
            String client = bean.getClient();
            if (client == null) return;
            // The client is matched in lower case. The wx and weixin_app codes go to
            // WeChatPayHelper.buy() and the alipay codes to AliPayHelper.buy(). Any other client,
            // such as an h5 type, starts no payment.
            switch (client.toLowerCase()) {
                case "wx":
                case "wx1":
                case "wx2":
                case "wx3":
                case "wx4":
                case "wx5":
                case "weixin_app":
                    if (isWXAppInstalled()) {
                        return;
                    }
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                    // The arguments are the amount, the package category and goods id, a count of
                    // 1, the current config id and the pay type bean.
                    weChatPayHelper.buy((Activity) context, rmb, mFirstPayItem.getCategory(), mFirstPayItem.getGoods_id(), 1, payConfig.getId(), bean);
                    break;
                case "alipay":
                case "alipay1":
                case "alipay2":
                case "alipay3":
                case "alipay4":
                case "alipay5":
                    AliPayHelper aliPayHelper = new AliPayHelper();
                    aliPayHelper.buy((Activity) context, rmb, mFirstPayItem.getCategory(), mFirstPayItem.getGoods_id(), 1, payConfig.getId(), bean);
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Pays a grid price with the selected pay type. It dismisses the sheet, calls the yes
     * callback, saves the pay type and hands off to the helper matching its client.
     */
    private void doPay_type(int rmb, View vv) {
        if (user == null) {
            return;
        }
        if (user.getPay_type_list() == null || user.getPay_type_list().size() == 0) {
            return;
        }
        try {
            dismiss();
            mNeedHandleDismiss = false;
            if (this.onYesClickListener != null) {
                this.onYesClickListener.onClick(vv);
            }

            PayTypeListBean bean = user.getPay_type_list().get(typeAdapter.getType());
            // Saving happens before the dispatch, so the TypeAdapter constructor preselects this
            // type on the next open even if no helper runs.
            PreferenceManager.getInstance().setLastPayType(bean.getClient());
            // The client is compared case-insensitively. weixin_h5 and ali_h5 go to
            // AibeiPayHelper, qpay_h5 to QWalletPayHelper, the wx and weixin_app codes to
            // WeChatPayHelper and the alipay codes to AliPayHelper. A client matching none of
            // these starts nothing.
            if (bean.getClient().equalsIgnoreCase("weixin_h5")) {
                if (isWXAppInstalled()) {
                    return;
                }
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("qpay_h5")) {
                QWalletPayHelper qWalletPayHelper = new QWalletPayHelper();
                qWalletPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("weixin_app")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx1")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx2")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx3")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx4")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("wx5")) {
                if (isWXAppInstalled()) {
                    return;
                }
                WeChatPayHelper weChatPayHelper = new WeChatPayHelper();
                weChatPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay1")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay2")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay3")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay4")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("alipay5")) {
                AliPayHelper aliPayHelper = new AliPayHelper();
                aliPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            } else if (bean.getClient().equalsIgnoreCase("ali_h5")) {
                AibeiPayHelper aibeiPayHelper = new AibeiPayHelper();
                aibeiPayHelper.startPay((Activity) context, rmb, payConfig.getId(), 1, bean);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Single-choice list of pay types. It tracks one selected row and redraws only the rows whose
     * radio icon changes.
     */
    class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<PayTypeListBean> typeList;
        private Context context;
        /**
         * currentSeelctedPos is the row read by getType(). lastSelectedPos is the row to redraw
         * when the selection moves.
         */
        private int currentSeelctedPos = 0;
        private int lastSelectedPos = currentSeelctedPos;

        /**
         * Selects the first row whose client equals lastPayType ignoring case. An empty
         * lastPayType or no match leaves row 0 selected.
         */
        TypeAdapter(Context context, List<PayTypeListBean> list, String lastPayType) {
            this.typeList = list;
            this.context = context;
            if (typeList != null && typeList.size() > 0 && !TextUtils.isEmpty(lastPayType)) {
                for (int i = 0; i < typeList.size(); i++) {
                    if (lastPayType.equalsIgnoreCase(typeList.get(i).getClient())) {
                        this.currentSeelctedPos = i;
                        this.lastSelectedPos = i;
                        break;
                    }
                }
            }
        }

        public PayTypeListBean getItem(int position) {
            return typeList.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_recharge_type_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder goodHolder = (ViewHolder) holder;
            if (typeList.get(position).getClient().equalsIgnoreCase("weixin_h5")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("weixin_app")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("weixin")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx1")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx2")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx3")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx4")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getCode().equalsIgnoreCase("wx5")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_wx));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_weixin));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay1")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay2")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay3")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay4")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("alipay5")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("ali_h5")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("ali_app")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_zfb));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_zhifubao));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("qpay_h5")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("qpay")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            } else if (typeList.get(position).getClient().equalsIgnoreCase("qpay_app")) {
                goodHolder.textView_type.setText(context.getString(R.string.recharge_type_qq));
                goodHolder.imageView_type.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_chongzhi_qq));
            }
            // The description is rendered as HTML. An empty one uses INVISIBLE, so the row keeps
            // its height.
            String desc = typeList.get(position).getDesc();
            if (TextUtils.isEmpty(desc)) {
                goodHolder.tv_desc.setText("");
                goodHolder.tv_desc.setVisibility(View.INVISIBLE);
            } else {
                goodHolder.tv_desc.setText(Html.fromHtml(desc));
                goodHolder.tv_desc.setVisibility(View.VISIBLE);
            }
            // The selected row shows the selected drawable and every other row the hover drawable.
            // setType() redraws the two rows that change.
            goodHolder.radioButton.setImageDrawable(context.getResources().getDrawable(currentSeelctedPos == position ? R.drawable.cz_zf_selected : R.drawable.cz_zf_hover));
        }

        @Override
        public int getItemCount() {
            return typeList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView radioButton;
            private ImageView imageView_type;
            private TextView textView_type, tv_desc;

            public ViewHolder(View view) {
                super(view);
                radioButton = (ImageView) view.findViewById(R.id.btn_type);
                imageView_type = (ImageView) view.findViewById(R.id.imageView_type);
                textView_type = (TextView) view.findViewById(R.id.textView_type);
                tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            }
        }

        //获取当前选中的支付类型
        public int getType() {
            return currentSeelctedPos;
        }

        //设置选中的支付类型
        public void setType(int type) {
            currentSeelctedPos = type;
            if (currentSeelctedPos != lastSelectedPos) {
                notifyItemChanged(currentSeelctedPos);
                if (lastSelectedPos != -1) {
                    notifyItemChanged(lastSelectedPos);
                }
                lastSelectedPos = currentSeelctedPos;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
