/*
 * Fetches a gift catalog from the server once the view exists and splits it into pages of eight in
 * a ViewPager, with a row of indicator images that tracks the current page. It lets the user pick
 * a gift and a quantity from that gift's allowed send numbers, then sends the gift. showGift,
 * onGiftSelected and the quantity popup write the selection state (selected gift, quantity list,
 * chosen index, current quantity), and sendGift reads it. Sending, intro text and end text go
 * through the parent dialog's picker view and effect button. setGiftAction lets outside code start
 * a send or leave combo mode.
 */
package com.pelvonor.chat.modules.giftpicker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.giftpicker.listener.GiftItemClickListener;
import com.pelvonor.chat.modules.happchat.gift.NumberSelectedAdapter;
import com.pelvonor.chat.modules.happchat.gift.SendToSelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click, gift-item and page-change listener; the page fragments built by
 * CommonGiftVpAdapter report picks back through onGiftSelected along with the page they sit on.
 */
public class CommonGiftPickerFragment extends Fragment implements View.OnClickListener, GiftItemClickListener, ViewPager.OnPageChangeListener {

    /**
     * Inflated once and reused across view recreations, so initView and its listener setup run
     * only on the first onCreateView.
     */
    private View mRootView;
    private Button mBtnSend;
    private ViewPager mViewPager;
    private CommonGiftVpAdapter mAdapter;
    private View mViewBottom;
    private LinearLayout mLlIndicator;
    private View mSendToContainerView;
    private TextView mTvSendTo;
    private View mNumberContainerView;
    private TextView mTvCurrentNumber;
    private ProgressBar mProgressBar;
    private PopupWindow mPopupWindowSendTo;
    private PopupWindow mPopupWindow;
    /**
     * Filled in place by resetGiftNumber rather than replaced, and handed directly to the quantity
     * popup's adapter.
     */
    private List<Integer> mGiftNumberList = new ArrayList<>();
    /**
     * Quantity that sendGift sends; stays 1 until a gift's send-number list has been applied.
     */
    private int mCurrentGiftNumber = 1;
    /**
     * Index into mGiftNumberList of the last chosen quantity; resetGiftNumber clamps it into range
     * when a new list arrives.
     */
    private int mGiftNumberSelectedIndex = 0;
    /**
     * Set to the first gift when the catalog loads and to each gift picked afterwards; sendGift
     * reads it.
     */
    private GiftList.GiftItem mSelectedGiftItem;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.common_fragment_gift_layout, container, false);
            initView();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned again, which avoids an IllegalStateException when
            // the fragment re-attaches it.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initView() {
        mViewPager = mRootView.findViewById(R.id.gift_viewpager);
        mLlIndicator = mRootView.findViewById(R.id.layout_scr_bottom);
        mSendToContainerView = mRootView.findViewById(R.id.ll_sendto_container);
        mSendToContainerView.setOnClickListener(this);
        mTvSendTo = mRootView.findViewById(R.id.tv_sendto);
        mNumberContainerView = mRootView.findViewById(R.id.ll_number_container);
        mNumberContainerView.setOnClickListener(this);
        mTvCurrentNumber = mRootView.findViewById(R.id.tv_current_number);
        mBtnSend = mRootView.findViewById(R.id.button_send_gift);
        mViewBottom = mRootView.findViewById(R.id.gift_layout_bottom);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressbar);
        mViewPager.addOnPageChangeListener(this);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is made on every onViewCreated, so a recreated view reloads the catalog into
        // the cached layout.
        requestGift();
    }

    /**
     * Rebuilds all pages from scratch; the old adapter is cleared first so its pages are dropped
     * before the new adapter is set.
     */
    public void showGift(List<GiftList.GiftItem> giftList) {
        mViewPager.setAdapter(null);
        List<List<GiftList.GiftItem>> totalList = new ArrayList<>();

        // gifts are split into pages of 8
        int pageNum = giftList.size() / 8;

        // A partial last page adds one page: 19 gifts give 19 / 8 = 2 full pages plus a remainder
        // of 3, so 3 pages.
        if (giftList.size() % 8 > 0) {
            pageNum = pageNum + 1;
        }

        for (int i = 0; i < pageNum; i++) {
            int total = (i + 1) * 8;

            if (total >= giftList.size()) {
                total = giftList.size();
            }

            // With 19 gifts the pages are the sublist ranges [0,8), [8,16) and [16,19); each is a
            // view over giftList, not a copy.
            totalList.add(giftList.subList(i * 8, total));
        }

        // The offscreen limit equals the page count, so every page stays instantiated while the
        // user swipes.
        mViewPager.setOffscreenPageLimit(totalList.size());
        mAdapter = new CommonGiftVpAdapter(getChildFragmentManager(), totalList, this);
        mViewPager.setAdapter(mAdapter);
        setCurPage(0, mAdapter.getCount());
        mViewBottom.setVisibility(View.VISIBLE);

        // An empty catalog still shows the bottom bar, with every indicator hidden, but sets no
        // selection or quantity.
        if (giftList.isEmpty()) {
            return;
        }
        GiftList.GiftItem giftItem = giftList.get(0);
        resetGiftNumber(giftItem.getSend_number());
        // The recipient label is reset to its prompt text whenever a new catalog is shown.
        mTvSendTo.setText("选择送礼对象");
        mSelectedGiftItem = giftItem;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sendto_container:
                showMemberSelected();
                break;
            case R.id.ll_number_container:
                showNumberSelected();
                break;
            case R.id.button_send_gift:
                sendGift();
                break;
        }
    }

    private void sendGift() {
        // Sending needs the parent dialog's effect button; with none, the press does nothing.
        GiftEffectButton giftEffectButton = ((CommonGiftDialogFragment) getParentFragment()).getGiftEffectButton();

        if (null == giftEffectButton) {
            return;
        }

        int num = mCurrentGiftNumber;
        CommonGiftPickerView giftPickerView = ((CommonGiftDialogFragment) getParentFragment()).getGiftPickerView();

        if (giftPickerView != null) {
            GiftList.GiftItem giftItem = getSelectedGift();

            // Sending is refused when the recipient id equals the logged-in user's id, compared as
            // strings ignoring case.
            if (!String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(getSendToId())) {

                if (giftItem == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }

                // On the first press for a combo gift, the send button is swapped for the effect
                // button and its progress animation starts; later presses while it is visible skip
                // this and only add to the combo.
                if (giftItem.isCombo()) {
                    if (giftEffectButton.getVisibility() != View.VISIBLE) {
                        mBtnSend.setVisibility(View.INVISIBLE);
                        giftEffectButton.setVisibility(View.VISIBLE);
                        giftEffectButton.startProgressAnimation();
                    }
                }

                // Non-combo gifts pass true as the fifth argument; for a combo, the returned
                // sequence number updates the combo count only while the effect button is still
                // visible.
                giftPickerView.sendStoreGift(getSendToId(), num, getSelectedGift().getId(), giftItem.getPack(), !giftItem.isCombo(), model -> {
                    if (model != null) {
                        if (giftEffectButton.getVisibility() == View.VISIBLE) {
                            giftEffectButton.updateCombo(model.getSeq());
                        }
                    }
                });
            } else {
                ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
            }
        }
    }

    /**
     * The recipient id is fixed at "316", the same value requestGift sends as created_in_id.
     */
    private String getSendToId() {
        return "316";
    }

    private GiftList.GiftItem getSelectedGift() {
        return mSelectedGiftItem;
    }

    private void showMemberSelected() {
        View popLayout = LayoutInflater.from(getContext()).inflate(R.layout.chat_gift_sendto_member_list, null, false);
        ListView listView = popLayout.findViewById(R.id.lv_sendto);

        // The member list starts empty, so the popup opens with no rows and the row height adds
        // nothing to the offset below.
        SendToSelectedAdapter adapter = new SendToSelectedAdapter(getContext(), new ArrayList<>(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtils.getInstance().showToast("选择了");
                mPopupWindowSendTo.dismiss();
            }
        });
        mPopupWindowSendTo = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowSendTo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindowSendTo.setFocusable(true);
        mPopupWindowSendTo.setOutsideTouchable(true);
        // Each row is taken as 50dp and the header as 37 + 27 + 6 = 70dp; the negative y offset
        // lifts the popup by that height so it opens above the container instead of below it.
        int totalHeight = adapter.getCount() * OtherUtils.dpToPx(50);
        int titleHeight = (OtherUtils.dpToPx(37) + OtherUtils.dpToPx(27) + OtherUtils.dpToPx(6));

        mPopupWindowSendTo.showAsDropDown(mSendToContainerView, 0, -(totalHeight + titleHeight));
    }

    private void showNumberSelected() {
        View popLayout = LayoutInflater.from(getContext()).inflate(R.layout.chat_gift_number_select_pop, null, false);
        ListView listView = popLayout.findViewById(R.id.lv_number);
        NumberSelectedAdapter adapter = new NumberSelectedAdapter(getContext(), mGiftNumberList, mGiftNumberSelectedIndex);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored index mirrors the tapped row: with three quantities, tapping row 0
                // stores index 3 - 0 - 1 = 2. The quantity itself is read from the adapter at the
                // tapped position.
                int selectedIndex = mGiftNumberList.size() - position - 1;
                mGiftNumberSelectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
                mPopupWindow.dismiss();
                mCurrentGiftNumber = adapter.getItem(position);
                updateSelectedNumber(String.valueOf(mCurrentGiftNumber));
            }
        });
        mPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Centres a 141dp-wide popup on the container: at one pixel per dp over a 100px container,
        // xOffset is 41 and the popup shifts 20px left.
        int xOffset = OtherUtils.dpToPx(141) - mNumberContainerView.getWidth();
        int yOffset = OtherUtils.dpToPx(37);
        // Rows are 44dp each plus a 37dp margin, so five quantities lift the popup by 5 × 44 + 37
        // = 257dp, placing it above the container.
        int totalHeight = mGiftNumberList.size() * OtherUtils.dpToPx(44) + yOffset;
        mPopupWindow.showAsDropDown(mNumberContainerView, -(xOffset / 2), -totalHeight);
    }

    private void updateSelectedNumber(String number) {
        mTvCurrentNumber.setText(number + "个");
    }

    private void requestGift() {
        String gift_url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "&from_track=gift_card" + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=316");
        JsonObjectRequest request = new JsonObjectRequest(gift_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any parse or display exception is printed and then swallowed. The progress
                    // bar is hidden after showGift returns, or in the catch when either step fails.
                    GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                    showGift(giftList.getGift_list());
                    mProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the progress bar; no message is shown and the pager
                // stays empty.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // Volley waits 5 seconds per attempt and retries up to 3 times; a backoff multiplier of
        // 1.0 keeps the timeout from growing between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onGiftSelected(GiftList.GiftItem giftItem, int position, int pagePosition) {
        // The gift is stored before the id check, so a gift with id "20000" still becomes the
        // selection for sendGift, but the button label, quantity and intro keep their previous
        // values.
        mSelectedGiftItem = giftItem;
        if ("20000".equalsIgnoreCase(mSelectedGiftItem.getId())) {
            return;
        }
        // A pack value of "1" switches the send button to its purchase label; any other value uses
        // the give label.
        if ("1".equalsIgnoreCase(giftItem.getPack())) {
            mBtnSend.setText("购买");
        } else {
            mBtnSend.setText("赠送");
        }
        // A non-combo gift resets the quantity to the first entry; a combo gift keeps the previous
        // index, clamped to the new list.
        if (!giftItem.isCombo()) {
            mGiftNumberSelectedIndex = 0;
        }
        resetGiftNumber(giftItem.getSend_number());

        String giftIntro = giftItem.getIntro();
        // Both null and empty intros become "" so the picker view always receives a string.
        if (TextUtils.isEmpty(giftIntro)) {
            giftIntro = "";
        }
        setGiftIntro(giftIntro);

        if (!TextUtils.isEmpty(giftItem.getEnd_at_text())) {
            setGiftEnd(giftItem.getEnd_at_text());
        } else {
            setGiftEnd("");
        }

        // Clears the highlight on every other page so only the page holding this gift shows a
        // selection.
        removeOtherPageSelected(pagePosition);
    }

    private void resetGiftNumber(List<Integer> numberList) {
        // A null list keeps the previous quantities and current number unchanged.
        if (numberList != null) {
            mGiftNumberList.clear();
            mGiftNumberList.addAll(numberList);
            int defaultNumberIndex;
            // The stored index is clamped: index 5 with a three-item list falls back to index 2,
            // the last entry.
            if (mGiftNumberSelectedIndex >= numberList.size()) {
                defaultNumberIndex = numberList.size() - 1;
            } else if (mGiftNumberSelectedIndex < 0) {
                defaultNumberIndex = 0;
            } else {
                defaultNumberIndex = mGiftNumberSelectedIndex;
            }
            mTvCurrentNumber.setText(String.valueOf(numberList.get(defaultNumberIndex)) + "个");
            mCurrentGiftNumber = numberList.get(defaultNumberIndex);
        }
    }

    private void removeOtherPageSelected(int position) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (i != position) {
                mAdapter.getItem(i).unSelected();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the indicator row in step with swipes.
     */
    @Override
    public void onPageSelected(int i) {
        setCurPage(i, mAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Reuses existing indicator images, hides extras and creates missing ones at 10 × 4dp. With 2
     * children and 3 pages, children 0 and 1 are reused and a third is added; with 3 children and
     * 1 page, children 1 and 2 are hidden.
     */
    private void setCurPage(int curPage, int numberPages) {
        int size = mLlIndicator.getChildCount();
        int max = Math.max(size, numberPages);
        for (int i = 0; i < max; i++) {
            ImageView indicator;
            if (numberPages <= size) {
                if (i >= numberPages) {
                    mLlIndicator.getChildAt(i).setVisibility(View.GONE);
                    continue;
                } else {
                    indicator = (ImageView) mLlIndicator.getChildAt(i);
                }
            } else {
                if (i < size) {
                    indicator = (ImageView) mLlIndicator.getChildAt(i);
                } else {
                    indicator = new ImageView(getActivity());
                    indicator.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chat_gift_vp_indicator));
                    mLlIndicator.addView(indicator, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // Each indicator's view id is set to its page index, and only the current page's
            // indicator is marked selected.
            indicator.setId(i);
            indicator.setSelected(i == curPage);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    private void giftButtonClicked() {

    }

    private void setGiftIntro(String intro) {
        // The intro reaches the picker view only when the parent is a CommonGiftDialogFragment;
        // under any other parent it is dropped.
        if (getParentFragment() instanceof CommonGiftDialogFragment) {
            CommonGiftPickerView pickerView = ((CommonGiftDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                pickerView.setGiftIntro(intro);
            }
        }
    }

    private void setGiftEnd(String end) {
        if (getParentFragment() instanceof CommonGiftDialogFragment) {
            CommonGiftPickerView pickerView = ((CommonGiftDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView != null) {
                pickerView.setGiftEnd(end);
            }
        }
    }

    /**
     * Action 1 starts the parent dialog's animator, for either dialog type, and then sends; action
     * 3 hides the effect button and shows the send button again, undoing the combo swap in
     * sendGift; action 4 sends without the animator.
     */
    public void setGiftAction(int action) {
        if (action == 1) {
            if (getParentFragment() instanceof CommonGiftDialogFragment) {
                ((CommonGiftDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            sendGift();
            giftButtonClicked();

        } else if (action == 2) {
            giftButtonClicked();
        } else if (action == 3) {
            if (getParentFragment() instanceof CommonGiftDialogFragment) {
                GiftEffectButton giftEffectButton = ((CommonGiftDialogFragment) getParentFragment()).getGiftEffectButton();

                if (giftEffectButton != null) {
                    giftEffectButton.setVisibility(View.GONE);
                }
            }

            mBtnSend.setVisibility(View.VISIBLE);

        } else if (action == 4) {
            sendGift();

            giftButtonClicked();
        }
    }

}
