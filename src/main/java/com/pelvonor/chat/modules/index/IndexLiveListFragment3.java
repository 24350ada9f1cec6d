/*
 * Hosts a row of live-list tabs with one child fragment per tab, plus gift icons chosen by the
 * stored user gender value. The view is inflated and initialised only once and then reused.
 * innerLazyLoad rebuilds the child fragments from the serialized "tabs" argument and selects index
 * 0. changeTab, reached from that path, from tab clicks or from the local "toChosenList"
 * broadcast, hides every child fragment, shows one and lazy-loads it. The new-anchor gift icon's
 * visibility is fetched from the server at init, on resume for gender value 2, and after its
 * dialog closes.
 */
package com.pelvonor.chat.modules.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.firstrecharge.FirstRechargeHelper;
import com.pelvonor.chat.modules.firstrecharge.NewAnchorGiftDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class IndexLiveListFragment3 extends BaseFragment {

    private View contentView;
    private Context context;
    private LinearLayout tabLayout;
    private List<IndexLiveListChildFragment3> childFragments = new ArrayList<>();
    private BroadcastReceiver toChosenListReceiver;
    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams tabLineLayoutParams;

    private FirstRechargeHelper firstRechargeHelper;
    private ImageView newAnchorGiftView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        context = getContext();

        // The view is cached in contentView, so a repeated onCreateView returns the same tree
        // without running initView or initData again.
        if (contentView == null){
            contentView = inflater.inflate(R.layout.fragment_index_live_list3, container, false);
            //初始化view
            initView();
            //初始化数据
            initData();
        }

        //接收显示选项卡广播
        if (toChosenListReceiver != null) {
            // Dropping the receiver from an earlier onCreateView keeps only one registration, so a
            // single broadcast does not trigger several tab changes.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(toChosenListReceiver);
        }
        toChosenListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 0 and is ignored. A value of 1 selects tab index 2, and
                // any other non-zero value selects index 1.
                int type = intent.getIntExtra("chosen",0);
                if (type != 0){
                    // An index at or past childFragments' size throws inside changeTab, and that
                    // exception is dropped here.
                    try {
                        if(type==1){
                            changeTab(2);
                        }else{
                            changeTab(1);
                        }
                    }catch (Exception e){

                    }
                }
            }
        };

        //注册广播，指定监听的广播名为"toChosenList"
        LocalBroadcastManager.getInstance(context).registerReceiver(toChosenListReceiver,new IntentFilter("toChosenList"));
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (firstRechargeHelper != null) {
            firstRechargeHelper.onDestroy();
        }

        // context is set only in onCreateView, so a null context means no receiver was registered
        // through this fragment.
        if (toChosenListReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(toChosenListReceiver);
            toChosenListReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only gender value 2 refreshes the icon here. Value 1 relies on FirstRechargeHelper
        // instead.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            updateNewAnchorGiftViewStatus();
        }
    }

    @Override
    protected void innerLazyLoad() {
        // Clears the old tab views, the fragment list and every existing child fragment, so a
        // repeated lazy load does not stack duplicates.
        tabLayout.removeAllViews();
        childFragments.clear();

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction1 = getChildFragmentManager().beginTransaction();
        for (Fragment f : fragmentList){
            fragmentTransaction1.remove(f);
        }
        fragmentTransaction1.commitAllowingStateLoss();



        Bundle bundle = getArguments();

        if (bundle != null) {

            // This is an unchecked cast. The caller must put a serializable list of
            // MenuConfigModel.Children under "tabs".
            List<MenuConfigModel.Children> tabs = (List<MenuConfigModel.Children>) bundle.getSerializable("tabs");

            if (tabs == null || tabs.size() == 0){
                return;
            }



                // add tabs
                if (tabs.size() > 0) {
                    // Only the first tab gets a child fragment, and its name is passed in the
                    // "type" argument.
                    MenuConfigModel.Children firstTab = tabs.get(0);
                    IndexLiveListChildFragment3 fragment = new IndexLiveListChildFragment3();

                    childFragments.add(fragment);

                    bundle = new Bundle();
                    bundle.putString("type", firstTab.getName());
                    fragment.setArguments(bundle);

                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment, fragment)
                            .commitAllowingStateLoss();

                    if (TextUtils.equals(firstTab.getPick(), "1")) {
                    }
                }

                // Index 0 is the fragment just added, so it is shown and lazy-loaded.
                changeTab(0);



        }
    }

    /**
     * tabIndex counts only LiveIndexTabView children, so other views in the strip do not shift the
     * numbering. For example, with children [tab, divider, tab] and index 1, child 2 is selected.
     * The same index then picks from childFragments and must be less than its size.
     */
    private void changeTab(int index) {
        int tabCount = tabLayout.getChildCount();

        int tabIndex = 0;
        for (int i = 0; i < tabCount; i++) {
            View view = tabLayout.getChildAt(i);
            if (view instanceof LiveIndexTabView) {
                boolean selected = index == tabIndex;
                ((LiveIndexTabView) view).setSelect(selected);
                tabIndex++;
            }
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (IndexLiveListChildFragment3 fragment : childFragments) {
            transaction.hide(fragment);
        }
        IndexLiveListChildFragment3 currentFragment = childFragments.get(index);
        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
        // commitAllowingStateLoss only schedules the transaction, so lazyLoad runs before the show
        // is applied.
        currentFragment.lazyLoad();
    }

    /**
     * 初始化View
     */
    private void initView(){
        tabLayout = contentView.findViewById(R.id.tabLayout);

        ImageView firstRechargeGiftView = contentView.findViewById(R.id.firstRechargeGift);
        ImageView firstRechargeGiftCloseView = contentView.findViewById(R.id.firstRechargeGiftClose);
        newAnchorGiftView = contentView.findViewById(R.id.newAnchorGift);

        // Closing the dialog re-queries the server, so the icon reflects any change the dialog
        // made.
        newAnchorGiftView.setOnClickListener( v -> {
            NewAnchorGiftDialog newAnchorGiftDialog = new NewAnchorGiftDialog(context);
            newAnchorGiftDialog.setOnDismissListener(dialog -> updateNewAnchorGiftViewStatus());
            newAnchorGiftDialog.show((BaseActivity) getActivity());
        });

        // Gender value 1 gets the first-recharge icons through the helper. Any other value hides
        // them.
        if (PreferenceManager.getInstance().getUserGender() == 1) {
            firstRechargeHelper = new FirstRechargeHelper();
            firstRechargeHelper.setView(getActivity(), firstRechargeGiftView,firstRechargeGiftCloseView);
            firstRechargeHelper.initData();

            newAnchorGiftView.setVisibility(View.GONE);
        } else {
            firstRechargeGiftView.setVisibility(View.GONE);
            firstRechargeGiftCloseView.setVisibility(View.GONE);

            // The icon stays hidden until the server response reports that it can be shown.
            newAnchorGiftView.setVisibility(View.GONE);
            updateNewAnchorGiftViewStatus();
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // A width of 0 with weight 1 makes the tabs split the row's width equally.
        // tabLineLayoutParams is a fixed 0.5dp × 20.8dp size.
        tabLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabLayoutParams.weight = 1;
        tabLineLayoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(0.5f),ScreenUtil.dip2px(20.8f));
    }

    private View.OnClickListener tabClickListener = v -> {
        // The clicked view's tag must be an Integer tab index. Any other type throws
        // ClassCastException.
        changeTab((Integer)v.getTag());
    };

    /**
     * 更新新手礼包图标显隐状态
     */
    private void updateNewAnchorGiftViewStatus() {
        String url = ApiUtils.getApiUserInfo("can_show_spree_task");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                response -> {
                    if (!MySingleton.showErrorCode(context, response)) {
                        // The icon is updated only when showErrorCode returns false. A missing or
                        // non-boolean field reads as false, which hides the icon.
                        boolean canShow = response.optBoolean("can_show_spree_task", false);

                        if (canShow) {
                            newAnchorGiftView.setVisibility(View.VISIBLE);
                        } else {
                            newAnchorGiftView.setVisibility(View.GONE);
                        }
                    }
                },
                error -> MySingleton.showVolleyError(context, error));
        // Volley adds the current timeout times the multiplier after each failure. With 5000 ms, 3
        // retries and 1f, that gives timeouts of 5, 10, 20 and 40 seconds across up to four
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
