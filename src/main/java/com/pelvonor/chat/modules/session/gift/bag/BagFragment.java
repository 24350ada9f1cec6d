/*
 * Shows the user's backpack items as a paged grid inside a gift picker dialog and sends the
 * selected item through that dialog's picker view. Each time the fragment is shown, it requests
 * the bag list from the server and keeps only "gift" and "pack" entries in mBagItemList. It then
 * builds one RecyclerView page per GIFT_PER_PAGE items into mViewList, which the inner pager
 * adapter hands to the ViewPager. mDefaultSelected is a single index into the whole list, and the
 * selected page, the page indicator, the send-number strip and the intro text are all derived from
 * it. The parent fragment's type, either GiftPickerDialogFragment or
 * AVChatGiftPickerDialogFragment, decides where intro text, animations and send requests go.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.session.gift.GiftNumberAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BagFragment extends BaseLazyFragment implements View.OnClickListener {

    private static final int COUNT_DOWN_NUM = 10;
    private static final int COUNT_DOWN_DURATION = 400;
    /**
     * Items per pager page; with the four-column grid used for each page, this makes two rows per
     * page.
     */
    public static final int GIFT_PER_PAGE = 8;
    private ImageView mTiShiYuView;
    private View mIvTipArrowSend;
    private ConstraintLayout mGiftBottomLayout;
    private LinearLayout pageNumberLayout;
    /**
     * Filtered bag items in server order; this is the list the page adapters and every index below
     * refer to.
     */
    public List<BagItemList.BagItem> mBagItemList = new ArrayList<>();
    private List<Integer> mGiftNumberList = new ArrayList<>();
    private ViewPager mGiftViewPager;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * One RecyclerView per pager page, in page order; the ViewPager adapter reads pages from here
     * by position.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private GiftNumberAdapter mGiftAdapter;
    private TextView mNumberText;
    private Button button_send;
    private RecyclerView mGiftRecycler;
    /**
     * Set at the end of initView so show() does not touch views before they exist.
     */
    private boolean isPrepare;
    /**
     * Index into mBagItemList across all pages, not within a page; -1 means nothing is selected.
     */
    private int mDefaultSelected = -1;
    /**
     * Page whose grid adapter last drew the selection, so that page can be redrawn when the
     * selection moves to another page.
     */
    private int mLastSelectedPage = 0;
    /**
     * Number of pages built; the pager adapter reports 1 when this is 0.
     */
    private int pageCount;//礼物的页数

    @Override
    protected void lazyLoad() {
        // Lazy-load hook from the base fragment; it shares show() with onStart, so whichever runs
        // once the fragment is visible and prepared starts the data request.
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView comes from the base fragment; rootView must be set here because initView
        // looks up every child through it.
        rootView = createView(R.layout.fragment_bag_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();

        mIvTipArrowSend = rootView.findViewById(R.id.iv_tip_arrow_send);
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        mNumberText = rootView.findViewById(R.id.gift_layout_number_text);

        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        mGiftRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        mGiftAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGiftRecycler.setLayoutManager(linearLayoutManager);
        mGiftRecycler.setAdapter(mGiftAdapter);

        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        // Pager height is half of (screen width minus 24dp), which leaves room for the two grid
        // rows of a page; for example, 1008px of usable width gives 504px.
        int height = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) * 2 / 4;
        mGiftViewPager.getLayoutParams().height = height;
        mPagerAdapter = new GiftViewPaperAdapter();

        button_send.setOnClickListener(this);

        // Swiping keeps the dot indicator in step with the visible page; the scroll callbacks are
        // not used.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setCurGiftPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mGiftViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side attached, so neighbouring grids are not rebuilt on every
        // swipe.
        mGiftViewPager.setOffscreenPageLimit(1);
        // Marks the views as ready; show() checks this before requesting data.
        isPrepare = true;
        mTiShiYuView = rootView.findViewById(R.id.tishiyu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the bag is fetched again each time the fragment comes back while
        // visible.
        show();
    }

    /**
     * Exposes the global selected index, for example to the page adapters, which each receive this
     * fragment.
     */
    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    private void show() {
        // Both conditions are needed: isVisible comes from the lazy-fragment base and isPrepare
        // from initView; the send button is restored in case a combo session hid it.
        if (isVisible && isPrepare) {
            button_send.setVisibility(View.VISIBLE);
            initData();
        }
    }

    /**
     * Replaces the quantity choices for the selected item; null is ignored, and an empty list
     * hides the bottom bar with INVISIBLE so it still keeps its space.
     */
    public void setGiftViewReset(List<Integer> data) {
        if (data != null) {
            mGiftAdapter.setData(data);
            mGiftAdapter.notifyDataSetChanged();
            mGiftBottomLayout.setVisibility(data.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 隐藏连送提示语
     */
    private void giftButtonClicked() {
        // Hides the combo-send hint and saves the flag as false; sendGift reads this flag before
        // showing the hint, so it will not appear again.
        if (mTiShiYuView.getVisibility() == View.VISIBLE) {
            PreferenceManager.getInstance().setLianSongTiShiYu(false);
            mTiShiYuView.setImageDrawable(null);
            mTiShiYuView.setVisibility(View.GONE);
        }
    }

    public void showGiftGridView(List<BagItemList.BagItem> bagItemList) {
        // Pages are built only once per load: a non-empty mViewList means the grid already exists,
        // and clear() or setEmpty() must empty it before a rebuild.
        if (bagItemList == null || bagItemList.size() == 0 || !mViewList.isEmpty()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        mBagItemList = bagItemList;
        // Rounds up so a partial last page still gets a page; for example, 17 items give ceil(17 /
        // 8.0) = 3 pages.
        pageCount = (int) Math.ceil(mBagItemList.size() / (GIFT_PER_PAGE * 1.0f));//页数
        for (int i = 0; i < pageCount; i++) {
            RecyclerView rvView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // Each page adapter gets the full list plus its starting index, so page 2 starts at
            // item 16.
            BagGiftAdapter adapter = new BagGiftAdapter(this, getActivity(), mBagItemList, i * GIFT_PER_PAGE);
            // Copies the loop counter into an effectively final local so the listener below can
            // use it.
            int finalI = i;
            rvView.addOnItemTouchListener(new OnItemTouchListener(rvView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Turns the page-local tap into a global index; a tap on position 3 of page 1
                    // gives 1 * 8 + 3 = 11, which lies on page 11 / 8 = 1.
                    mDefaultSelected = finalI * GIFT_PER_PAGE + position;
                    int currentSelectedPage = mDefaultSelected / GIFT_PER_PAGE;
                    RecyclerView currentPageView = mViewList.get(currentSelectedPage);
                    RecyclerView.Adapter adapter = currentPageView.getAdapter();
                    if (adapter != null) {
                        // Redraws the current page so the newly selected cell shows as selected.
                        adapter.notifyDataSetChanged();
                    }
                    // When the selection moves to another page, that older page is redrawn too so
                    // its old highlight is cleared, and it then becomes the remembered page.
                    if (mLastSelectedPage != currentSelectedPage) {
                        RecyclerView lastPageView = mViewList.get(mLastSelectedPage);
                        RecyclerView.Adapter lastAdapter = lastPageView.getAdapter();
                        if (lastAdapter != null)
                            lastAdapter.notifyDataSetChanged();
                        mLastSelectedPage = currentSelectedPage;
                    }
                    BagItemList.BagItem bag = getSelectedGift();
                    if (bag != null) {
                        // Packs are opened rather than given, so the send button label follows the
                        // item type.
                        if ("pack".equalsIgnoreCase(bag.getType())) {
                            button_send.setText("打开");
                        } else {
                            button_send.setText("赠送");
                        }
                        // For a non-combo item, the shared static quantity selection on
                        // GiftPickerView is reset to 0.
                        if ("0".equalsIgnoreCase(bag.getItem().getCombo())) {
                            GiftPickerView.selectednumber = 0;
                        }
                        setGiftViewReset(bag.getItem().getSend_number());
                        setGiftIntro(TextUtils.isEmpty(bag.getItem().getIntro()) ? "" : bag.getItem().getIntro());
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {

                }
            });
            rvView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            rvView.setAdapter(adapter);
            mViewList.add(rvView);
        }
        // Tells the pager that the page list has changed; because getItemPosition returns
        // POSITION_NONE, all pages are rebuilt from mViewList.
        mPagerAdapter.notifyDataSetChanged();
        // Opens the page that holds the current selection; with no selection (-1), integer
        // division gives page 0.
        resetGiftPager();
        // After a reload the previous index is kept (clear() does not reset it), so the same
        // position is shown as selected if it is still in range.
        BagItemList.BagItem bag = getSelectedGift();
        if (bag != null) {
            setGiftViewReset(bag.getItem().getSend_number());
            setGiftIntro(TextUtils.isEmpty(bag.getItem().getIntro()) ? "" : bag.getItem().getIntro());
        } else {
            setGiftIntro("");
        }
        showArrowTip();
    }


    private void showArrowTip() {
        // The guide arrow is shown at most while RoomController's flag is set; the flag is cleared
        // after the first call whether or not the arrow was shown.
        if (RoomController.getInstance().isGiftGuide()) {
            mIvTipArrowSend.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tip_arrow_send);
            mIvTipArrowSend.startAnimation(animation);
        }
        RoomController.getInstance().setGiftGuide(false);
    }

    public void hideArrowTip() {
        // clearAnimation stops the repeating arrow animation started in showArrowTip, in addition
        // to hiding the view.
        mIvTipArrowSend.setVisibility(View.GONE);
        mIvTipArrowSend.clearAnimation();
    }

    /**
     * 获取选中的礼物id
     */
    public String getSelectedGiftId() {
        // The bounds check returns null both for -1 and for an index left over from a longer list
        // that has since shrunk.
        if (mDefaultSelected >= 0 && mDefaultSelected < mBagItemList.size()) {
            BagItemList.BagItem bag = mBagItemList.get(mDefaultSelected);
            if (bag != null) {
                return bag.getId();
            }
        }
        return null;
    }

    public BagItemList.BagItem getSelectedGift() {
        // Same bounds rule as getSelectedGiftId; callers must handle null as "nothing selected".
        if (mDefaultSelected >= 0 && mDefaultSelected < mBagItemList.size()) {
            return mBagItemList.get(mDefaultSelected);
        }
        return null;
    }

    /**
     * 设置礼物选中页
     */
    private void resetGiftPager() {
        // Integer division maps the global index to its page: index 9 gives page 1, and -1 gives
        // page 0.
        int selectedPage = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(selectedPage);
        // false jumps to the page without a scroll animation.
        mGiftViewPager.setCurrentItem(selectedPage, false);
    }

    private void setCurGiftPage(int selectedPage) {
        setCurPage(selectedPage, pageCount);
    }

    /**
     * Reuses the existing indicator dots, hides the extra ones and creates missing ones, so the
     * layout always has at least pageCount children.
     */
    private void setCurPage(int selectedPage, int pageCount) {
        int pageCountView = pageNumberLayout.getChildCount();
        // Loops over whichever is larger, the current dot count or pageCount; for example, with 3
        // dots and 5 pages, dots 0 to 2 are reused and 2 new ones are added, while with 3 dots and
        // 2 pages, dot 2 is hidden.
        for (int i = 0; i < Math.max(pageCountView, pageCount); i++) {
            ImageView imageView;
            if (pageCount <= pageCountView) {
                if (i >= pageCount) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
                imageView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < pageCountView) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    // New dots use a selector drawable, so setSelected below switches their look;
                    // each is added at 10dp by 4dp.
                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.view_pager_indicator_selector));
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // The dot's view id is set to its page index.
            imageView.setId(i);
            // Only the dot for the selected page is marked selected, and any dot hidden earlier is
            // shown again.
            imageView.setSelected(i == selectedPage);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Asks the user-info endpoint for the bag list together with the bag's total price field.
        String url = ApiUtils.getApiUserInfo(BagItemList.REQUEST_CODE + "|bag_item_price");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Resets the pages and list before parsing so showGiftGridView's "already
                    // built" check passes; if parsing throws, the catch leaves this cleared state
                    // in place.
                    clear();
                    BagItemList bagItemList;
                    String jsonString = response.toString();
                    String bagItemPrice = response.optString("bag_item_price");
                    // Before any item is selected, the intro area shows the bag's total value,
                    // formatted by OtherUtils.format3Num.
                    setGiftIntro(String.format("背包礼物价值：%s", OtherUtils.format3Num(bagItemPrice)));
                    // The whole response is mapped onto BagItemList with fastjson; a missing item
                    // list counts as an empty bag.
                    bagItemList = JSON.parseObject(jsonString, BagItemList.class);
                    List<BagItemList.BagItem> bagItems = bagItemList.getBag_item_list();
                    if (bagItems == null) {
                        setEmpty();
                        return;
                    }
                    for (BagItemList.BagItem bagItem : bagItems) {
                        // Only "gift" and "pack" entries are kept; entries with any other type are
                        // skipped, so indexes refer to the filtered list.
                        if ("gift".equalsIgnoreCase(bagItem.getType()) || "pack".equalsIgnoreCase(bagItem.getType())) {
                            mBagItemList.add(bagItem);
                        }
                    }
                    if (!mBagItemList.isEmpty()) {
                        showGiftGridView(mBagItemList);
                    } else {
                        setEmpty();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request shows the empty-bag page instead of leaving the previous grid.
                setEmpty();
            }
        });
        // Each attempt times out after 5000 ms, with up to 3 retries; the backoff multiplier of 1
        // keeps the timeout the same on every retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public void setGiftIntro(String intro) {
        // Intro text goes to whichever picker dialog hosts this fragment; under any other parent,
        // the call has no effect.
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(intro);
            }
        }
    }

    private void clear() {
        // Resets the page state; mDefaultSelected is left as it is, and the pager is told about
        // the change at once so it drops the old page views.
        pageCount = 0;
        mLastSelectedPage = 0;
        mBagItemList.clear();
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();
    }

    private void setEmpty() {
        mViewList.clear();
        mPagerAdapter.notifyDataSetChanged();
        // The empty state counts as one page, so the pager and the indicator have exactly one
        // entry.
        pageCount = 1;
        // If the fragment has no activity, mViewList stays empty, and instantiateItem then returns
        // null for page 0.
        if (getActivity() == null) {
            return;
        }
        RecyclerView rvView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
        mViewList.add(rvView);
        // A one-column grid whose adapter reports zero items; this page stands in for the bag grid
        // when there is nothing to show.
        rvView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        rvView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.room_bag_gift_empty, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }

            class ViewHolder extends RecyclerView.ViewHolder {

                public ViewHolder(View itemView) {
                    super(itemView);
                }
            }
        });
        mPagerAdapter.notifyDataSetChanged();
        // Moves the pager to the page for mDefaultSelected, which is page 0 for any index below
        // GIFT_PER_PAGE.
        resetGiftPager();
        // Hides both the page dots and the quantity bar, since neither applies to an empty bag.
        pageNumberLayout.setVisibility(View.INVISIBLE);
        mGiftBottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Action codes from the host: 1 runs the parent's animation, sends, and hides the hint; 2 only
     * hides the hint; 3 ends combo mode by hiding the hint and the effect button and restoring the
     * send button; 4 sends and hides the hint without the animation.
     */
    public void setGiftAction(int action) {
        if (action == 1) {
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            sendGift();
            giftButtonClicked();
        } else if (action == 2) {

            giftButtonClicked();
        } else if (action == 3) {
            // Returns early if initView has not yet assigned the hint view.
            if (mTiShiYuView == null)
                return;
            mTiShiYuView.setVisibility(View.GONE);
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                GiftEffectButton giftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (giftEffectButton != null) {
                    giftEffectButton.setVisibility(View.GONE);
                }
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                GiftEffectButton giftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (giftEffectButton != null) {
                    giftEffectButton.setVisibility(View.GONE);
                }
            }
            button_send.setVisibility(View.VISIBLE);
        } else if (action == 4) {
            sendGift();
            giftButtonClicked();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_send_gift) {
            // A manual tap also dismisses the first-use guide arrow.
            hideArrowTip();
            sendGift();
        }
    }

    /**
     * Branches on the parent dialog type; each branch first needs that dialog's effect button and
     * picker view, and returns without doing anything if the effect button is null.
     */
    private void sendGift() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftEffectButton giftEffectButton = ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (giftEffectButton == null) {
                return;
            }
            // The quantity comes from the number adapter's current choice.
            int giftNum = mGiftAdapter.getGiftNumber();
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                // When all mics are selected there is no single receiver, so the self-send check
                // of the other branch is skipped.
                boolean isAllMic = giftPickerView.isAllMicSelected();
                BagItemList.BagItem selectedGift = getSelectedGift();
                if (isAllMic) {
                    if (selectedGift == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    // The stored count is a string; Integer.parseInt throws NumberFormatException
                    // if it is not numeric. Sending more than is held shows a toast and stops.
                    if (giftNum > Integer.parseInt(selectedGift.getNumber())) {
                        ToastUtils.getInstance().showToast("礼物个数不足");
                        return;
                    }
                    // The first send of a combo item swaps the send button for the combo effect
                    // button and starts its progress animation; later sends while it is visible
                    // skip this block.
                    if (selectedGift.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                        if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                            mTiShiYuView.setVisibility(View.VISIBLE);
                        }
                    }

                    // The callback updates the combo counter with the result's seq value, but only
                    // while the effect button is still showing.
                    giftPickerView.sendAllMicGift(giftNum, getSelectedGiftId(), selectedGift, giftModel -> {
                        if (giftModel != null) {
                            if (giftEffectButton.getVisibility() == View.VISIBLE)
                                giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                } else {
                    // Compares the static receiver id with the current user, so a user cannot send
                    // a gift to themselves.
                    if (GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                        return;
                    }
                    if (selectedGift == null) {
                        ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                        return;
                    }
                    if (giftNum > Integer.parseInt(selectedGift.getNumber())) {
                        ToastUtils.getInstance().showToast("礼物个数不足");
                        return;
                    }
                    if (selectedGift.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                        button_send.setVisibility(View.GONE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                        if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                            mTiShiYuView.setVisibility(View.VISIBLE);
                        }
                    }
                    giftPickerView.sendBagGift(giftNum, getSelectedGiftId(), selectedGift, giftModel -> {
                        if (giftModel != null) {
                            if (giftEffectButton.getVisibility() == View.VISIBLE)
                                giftEffectButton.updateCombo(giftModel.getSeq());
                        }
                    });
                }
            }

        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            GiftEffectButton giftEffectButton = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (giftEffectButton == null) {
                return;
            }
            mGiftAdapter.getGiftNumber();
            // In the AV chat dialog, only the self-target and no-selection checks are made here,
            // followed by the combo button switch; no item count check is made.
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                BagItemList.BagItem selectedGift = getSelectedGift();
                if (AVChatGiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                if (selectedGift == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                if (selectedGift.getItem().getCombo().equalsIgnoreCase("1") && giftEffectButton.getVisibility() != View.VISIBLE) {
                    button_send.setVisibility(View.GONE);
                    giftEffectButton.setVisibility(View.VISIBLE);
                    giftEffectButton.startProgressAnimation();
                    if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                        mTiShiYuView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }


    /**
     * 修改背包数据
     */
    public void refreshBagItem(String id, long num) {
        // Finds the first item whose id matches, ignoring case, and stops after it because of the
        // break at the end.
        for (int i = 0; i < mBagItemList.size(); i++) {
            if (mBagItemList.get(i).getId().equalsIgnoreCase(id)) {
                // Subtracts the sent quantity from the stored string count; for example, "5" minus
                // 2 leaves 3, which is written back as "3".
                long leftNum = (Long.valueOf(mBagItemList.get(i).getNumber()) - num);
                if (leftNum > 0) {
                    mBagItemList.get(i).setNumber("" + leftNum);
                    if (mBagItemList.size() > 0) {
                        // Redraws only the page that holds the current selection; a selection of
                        // -1 maps to page 0.
                        int currentSelectedPage = mDefaultSelected / GIFT_PER_PAGE;
                        RecyclerView currentPageView = mViewList.get(currentSelectedPage);
                        RecyclerView.Adapter adapter = currentPageView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        setEmpty();
                    }
                } else {//礼物数量为0 或者负数
                    // When the count reaches zero or below, the item is not removed here; instead
                    // the whole bag is fetched again, but only while the host dialog still has its
                    // picker view.
                    if (getParentFragment() instanceof GiftPickerDialogFragment) {
                        if (((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView() != null) {
                            initData();
                        }
                    } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                        if (((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView() != null) {
                            initData();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Pager adapter that shows the prebuilt RecyclerViews from mViewList instead of creating pages
     * itself.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always reports at least one page, so the ViewPager is never empty.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creating any page makes the dot indicator visible.
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A View can have only one parent, so the page is detached from any earlier
                // container before it is added again.
                ViewGroup vp = (ViewGroup) mViewList.get(position).getParent();
                if (vp != null) {
                    vp.removeAllViews();
                }
                RecyclerView v = mViewList.get(position);
                container.addView(mViewList.get(position));
                return v;
            }

            // Positions without a prebuilt page return null; isViewFromObject then matches no
            // view.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
            // needed because mViewList is replaced as a whole on each load.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
