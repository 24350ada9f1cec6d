/*
 * Shows a paged gift picker: the parent dialog fragment supplies the gift list, which is split
 * into pages of eight, each page a four-column RecyclerView inside a ViewPager with a row of
 * indicator dots. The selection is one global index across all pages, and the quantity is one
 * entry of the selected gift's send-number list, with its position stored in the static
 * ChatGiftPickerView.selectednumber. Selecting or paging pushes the selected gift's intro and end
 * text to the parent's picker view. Sending is delegated to the parent's ChatGiftPickerView, and
 * combo gifts swap the send button for the parent's effect button.
 */
package com.pelvonor.chat.modules.happchat.gift;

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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.happchat.dialog.GiveRedPacketDialog;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.GiftSelectedListener;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that is nested in one of the gift picker dialog fragments and reads most of its data
 * from that parent through getParentFragment().
 */
public class ChatGiftFragment extends BaseLazyFragment implements View.OnClickListener,GiftSelectedListener{
    private static final int COUNT_DOWN_NUM = 10;
    private static final int COUNT_DOWN_DURATION = 400;
    private static final String SEND_TO_FORMAT = "送给%s";
    private Button button_send;
    /**
     * Page size used for the page count, the adapter offset and the global index math; for
     * example, global index 13 lies on page 13 / 8 = 1 at position 5.
     */
    public static final int GIFT_PER_PAGE = 8;
    private ConstraintLayout mGiftBottomLayout;
    private LinearLayout pageNumberLayout;
    private ViewPager mGiftViewPager;
    /**
     * Replaced by the parent's list reference in showGiftGridView, so until then it stays empty
     * and getSelectedGift returns null.
     */
    private List<GiftList.GiftItem> mGiftItemList = new ArrayList<>();
    /**
     * One RecyclerView per page, built once; a non-empty list also stops showGiftGridView from
     * rebuilding on later calls.
     */
    private ArrayList<RecyclerView> mViewList = new ArrayList<>();
    private List<Integer> mGiftNumberList = new ArrayList<>();//礼物数量集合
    /**
     * Global index into mGiftItemList across all pages, not a position within one page; a negative
     * value is reset to 0 when read.
     */
    private int mDefaultSelected = 0;
    /**
     * Page whose adapter was last refreshed, kept so its highlight can be redrawn when the
     * selection moves to another page.
     */
    private int mLastSelectedPage = 0;
    private GiftViewPaperAdapter mPagerAdapter;
    /**
     * Equals ceil(gift count / 8) once the grid is built and stays 0 before that, when the pager
     * adapter still reports one page.
     */
    private int pageCount;
    private TextView mTvCurrentNumber;//当前选择的个数
    private TextView mTvSendToName;//送礼的用户
    private View mNumberContainerView;//选择数量的布局
    private View mSendToContainerView;//送给
    /**
     * Quantity passed to sendStoreGift; it starts at 1 and changes when quantity options are
     * applied or one is picked in the popup.
     */
    private int mCurrentGiftNumber = 1;
    /**
     * Both popups are created anew each time they are opened; the fields let the row click
     * listeners dismiss them.
     */
    private PopupWindow mPopupWindow,mPopupWindowSendTo;
    private ImageView mTiShiYuView;//提示语

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.chat_fragment_gift_layout, inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Runs the same visibility-guarded setup as onStart, so the grid is built on whichever
        // path runs first.
        show();
    }

    @Override
    protected void initView() {
        super.initView();
        //送给
        mSendToContainerView = rootView.findViewById(R.id.gift_layout_bottom);
        mTvSendToName = rootView.findViewById(R.id.tv_sendto);
        mSendToContainerView.setOnClickListener(this);

        //显示数字
        mTvCurrentNumber = rootView.findViewById(R.id.tv_current_number);
        //数字选择
        mNumberContainerView = rootView.findViewById(R.id.ll_number_container);
        mNumberContainerView.setOnClickListener(this);
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        mPagerAdapter = new GiftViewPaperAdapter();
        button_send.setOnClickListener(this);
        // A swipe only updates the indicator dots and the intro text; the selected gift does not
        // change.
        mGiftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurGiftPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mGiftViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side attached, so neighbouring pages are not destroyed right away
        // by destroyItem.
        mGiftViewPager.setOffscreenPageLimit(1);
        mTiShiYuView = rootView.findViewById(R.id.tishiyu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls show again on every start; showGiftGridView skips rebuilding once mViewList holds
        // pages.
        show();
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    /**
     * Does nothing until the fragment is visible and nested; only the two known parent types
     * supply a list, but the intro and end text are still pushed for the current selection.
     */
    private void show() {
        if (isVisible) {
            if (getParentFragment() != null) {
                button_send.setVisibility(View.VISIBLE);
                if (getParentFragment() instanceof GiftPickerDialogFragment) {
                    showGiftGridView(((GiftPickerDialogFragment) getParentFragment()).getGiftItemList());
                } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                    showGiftGridView(((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftItemList());
                }
                GiftList.GiftItem giftItem = getSelectedGift();
                if (giftItem != null) {
                    if (!TextUtils.isEmpty(giftItem.getIntro())) {
                        setGiftIntro(giftItem.getIntro());
                    } else {
                        setGiftIntro("");
                    }
                    if (!TextUtils.isEmpty(giftItem.getEnd_at_text())) {
                        setGiftEnd(giftItem.getEnd_at_text());
                    } else {
                        setGiftEnd("");
                    }
                }
            }
        }
    }

    /**
     * Installs the quantity options for the selected gift and picks the remembered position; a
     * null list leaves everything unchanged.
     */
    public void setGiftViewReset(List<Integer> data) {
        if (data != null) {
            mGiftNumberList.clear();
            mGiftNumberList.addAll(data);
            int tempSize;
            // Clamps the shared position into range: with 3 options a stored 5 becomes 2 and a
            // stored -1 becomes 0. On an empty list this gives -1, so the isEmpty check below must
            // guard the lookup.
            if (ChatGiftPickerView.selectednumber >= data.size()) {
                tempSize = data.size() - 1;
            } else if (ChatGiftPickerView.selectednumber < 0) {
                tempSize = 0;
            } else {
                tempSize = ChatGiftPickerView.selectednumber;
            }
            if (!data.isEmpty()) {
                mTvCurrentNumber.setText(String.valueOf(data.get(tempSize)) + "个");
                mCurrentGiftNumber = data.get(tempSize);
            }
            // The bottom bar is hidden when the gift offers no quantity options.
            mGiftBottomLayout.setVisibility(data.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 更新选择的数量
     */
    private void updateSelectedNumber(String data) {
        mTvCurrentNumber.setText(data + "个");
    }


    /**
     * Builds the pages once from the parent's list; it returns early on null or empty data, when
     * pages already exist, or when the fragment is not attached to an activity.
     */
    public void showGiftGridView(List<GiftList.GiftItem> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (!mViewList.isEmpty()) {
            return;
        }
        if (getActivity() == null)
            return;
        mGiftItemList = data;
        // The float division rounds up, so 13 gifts give ceil(1.625) = 2 pages, the second holding
        // five gifts.
        pageCount = (int) Math.ceil(data.size() / (float) GIFT_PER_PAGE);
        for (int i = 0; i < pageCount; ++i) {
            RecyclerView giftView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.room_setting_performance_view, null, false);
            // Each adapter receives the whole list plus the index of its page's first gift, i * 8.
            ChatGiftAdapter adapter = new ChatGiftAdapter(this,getActivity(), mGiftItemList, i * GIFT_PER_PAGE);
            final int pageIndex = i;
            giftView.addOnItemTouchListener(new OnItemTouchListener(giftView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Turns the tapped cell into a global index; page 1, position 3 gives 11.
                    // selectPos is then the page that holds that cell.
                    mDefaultSelected = pageIndex * GIFT_PER_PAGE + position;
                    int selectPos = mDefaultSelected / GIFT_PER_PAGE;
                    //滑动到其他页面时，把原先的去掉，选择当前的样式
                    RecyclerView.Adapter adapter = mViewList.get(selectPos).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // When the selection moves to another page, the old page is also redrawn so
                    // that its highlight is cleared.
                    if (mLastSelectedPage != selectPos) {
                        adapter = mViewList.get(mLastSelectedPage).getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        mLastSelectedPage = selectPos;
                    }
                    GiftList.GiftItem giftItem = getSelectedGift();
                    if (giftItem != null) {
                        // 红包礼物
                        if ("20000".equalsIgnoreCase(giftItem.getId())) {
                            showRedPacketDialog();
                        } else {
                            if ("1".equalsIgnoreCase(giftItem.getPack())) {
                                button_send.setText("购买");
                            } else {
                                button_send.setText("赠送");
                            }
                            // Non-combo gifts reset the shared quantity position so that
                            // setGiftViewReset picks the first option.
                            if (!giftItem.isCombo()) {
                                //设置默认
                                ChatGiftPickerView.selectednumber = 0;
                            }
                            setGiftViewReset(giftItem.getSend_number());
                            setGiftIntro(TextUtils.isEmpty(giftItem.getIntro()) ? "" : giftItem.getIntro());
                            if (!TextUtils.isEmpty(giftItem.getEnd_at_text())) {
                                setGiftEnd(giftItem.getEnd_at_text());
                            } else {
                                setGiftEnd("");
                            }
                        }
                    }
                }

                @Override
                public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
                }
            });
            // Four columns with eight gifts per page give two rows per page.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            giftView.setLayoutManager(gridLayoutManager);
            giftView.setAdapter(adapter);
            mViewList.add(giftView);
        }
        //选中指定礼物
        mPagerAdapter.notifyDataSetChanged();
        // Moves the pager to the page that holds the current selection before the quantity and
        // text for that gift are applied.
        resetGiftPager();
        GiftList.GiftItem giftItem = getSelectedGift();
        if (giftItem != null) {
            setGiftViewReset(giftItem.getSend_number());
            if (!TextUtils.isEmpty(giftItem.getIntro())) {
                setGiftIntro(giftItem.getIntro());
            } else {
                setGiftIntro("");
            }
            if (!TextUtils.isEmpty(giftItem.getEnd_at_text())) {
                setGiftEnd(giftItem.getEnd_at_text());
            } else {
                setGiftEnd("");
            }
        }
    }

    private void showRedPacketDialog() {
        GiveRedPacketDialog dialog = new GiveRedPacketDialog(getContext(), R.style.CommonDialogStyle);
        dialog.show();
    }


    /**
     * Returns null when the index is at or past the end of the list, which includes the time
     * before the grid is built.
     */
    public String getSelectedGiftId() {
        String giftId = null;
        if (mDefaultSelected < mGiftItemList.size()) {
            if (mDefaultSelected < 0) {
                mDefaultSelected = 0;
            }
            GiftList.GiftItem item = mGiftItemList.get(mDefaultSelected);
            if (item != null) {
                giftId = item.getId();
            }
        }
        return giftId;
    }

    /**
     * 获取选中的礼物item
     */
    public GiftList.GiftItem getSelectedGift() {
        GiftList.GiftItem giftItem = null;
        if (mDefaultSelected < mGiftItemList.size()) {
            if (mDefaultSelected < 0) {
                mDefaultSelected = 0;
            }
            giftItem = mGiftItemList.get(mDefaultSelected);
        }
        return giftItem;
    }

    /**
     * Derives the page from the global index; for example, index 9 gives page 1, which is shown
     * without a scroll animation.
     */
    private void resetGiftPager() {
        int page = mDefaultSelected / GIFT_PER_PAGE;
        setCurGiftPage(page);
        mGiftViewPager.setCurrentItem(page, false);
    }

    private void setCurGiftPage(int page) {
        setCurPage(page, pageCount);
        GiftList.GiftItem giftItem = getSelectedGift();
        if (giftItem != null) {
            if (!TextUtils.isEmpty(giftItem.getIntro())) {
                setGiftIntro(giftItem.getIntro());
            } else {
                setGiftIntro("");
            }
            if (!TextUtils.isEmpty(giftItem.getEnd_at_text())) {
                setGiftEnd(giftItem.getEnd_at_text());
            } else {
                setGiftEnd("");
            }
        }
    }

    /**
     * Reuses the existing dot views, hides any beyond total and adds 10x4 dp dots when too few
     * exist; for example, 3 dots with total 2 hides the third, and 2 dots with total 4 adds two.
     * Only the dot at cur is marked selected.
     */
    private void setCurPage(int cur, int total) {
        int childCount = pageNumberLayout.getChildCount();
        int length = Math.max(childCount, total);
        for (int i = 0; i < length; i++) {
            ImageView imageView;
            if (total <= childCount) {
                if (i >= total) {
                    pageNumberLayout.getChildAt(i).setVisibility(View.GONE);// 设置多余pageView不可见
                    continue;
                }
                imageView = (ImageView) pageNumberLayout.getChildAt(i);
            } else {
                if (i < childCount) {
                    imageView = (ImageView) pageNumberLayout.getChildAt(i);
                } else {
                    imageView = new ImageView(getActivity());
                    imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.chat_gift_vp_indicator));
                    pageNumberLayout.addView(imageView, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
                }
            }
            // Each dot's id is set to its index.
            imageView.setId(i);
            imageView.setSelected((i == cur) ? true : false);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the text to the parent's picker view; any other parent type, or a missing picker view,
     * ignores it.
     */
    private void setGiftIntro(String text) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(text);
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftIntro(text);
            }
        }
    }

    /**
     * Same routing as setGiftIntro, for the end-time text.
     */
    private void setGiftEnd(String text) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView giftPickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftEnd(text);
            }
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView giftPickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                giftPickerView.setGiftEnd(text);
            }
        }
    }

    /**
     * Hides the combo hint image and stores false for its preference, so sendGift will not show
     * the hint again.
     */
    private void giftButtonClicked() {
        if (mTiShiYuView.getVisibility() == View.VISIBLE) {
            PreferenceManager.getInstance().setLianSongTiShiYu(false);
            mTiShiYuView.setImageDrawable(null);
            mTiShiYuView.setVisibility(View.GONE);
        }
    }

    /**
     * Action codes: 1 starts the parent's animation and sends, 2 only clears the hint, 3 hides the
     * hint and the effect button and brings back the send button, and 4 sends without the
     * animation; any other value does nothing.
     */
    public void setGiftAction(int action) {
        if (action == 1) {//发送礼物
            if (getParentFragment() instanceof ChatGiftPickerDialogFragment) {
                ((ChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            sendGift();
            giftButtonClicked();
        } else if (action == 2) {
            giftButtonClicked();
        } else if (action == 3) {
            // The hint view exists only after initView, so an early call returns before touching
            // any views.
            if (mTiShiYuView == null) return;
            mTiShiYuView.setVisibility(View.GONE);
            if (getParentFragment() instanceof ChatGiftPickerDialogFragment) {
                GiftEffectButton button = ((ChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            }
            button_send.setVisibility(View.VISIBLE);
        } else if (action == 4) {
            //送礼
            sendGift();
            giftButtonClicked();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_send_gift:
                sendGift();
                break;
            case R.id.ll_number_container:
                //显示数量选择
                showNumberSelected();
                break;
            case R.id.gift_layout_bottom:
                //显示送给
                showMemberSelected();
                break;
        }
    }

    private void showMemberSelected() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.chat_gift_sendto_member_list, null, false);
        ListView giftView = (ListView) rootView.findViewById(R.id.lv_sendto);
        SendToSelectedAdapter adapter = new SendToSelectedAdapter(getContext(), new ArrayList<>(), ChatGiftPickerView.selectednumber);
        giftView.setAdapter(adapter);
        giftView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtils.getInstance().showToast("选择了");
                mPopupWindowSendTo.dismiss();
            }
        });
        // Outside touches dismiss the popup because it is focusable and outside-touchable and has
        // a background drawable set.
        mPopupWindowSendTo = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindowSendTo.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindowSendTo.setFocusable(true);
        mPopupWindowSendTo.setOutsideTouchable(true);
        int xPopupMarginLeft = OtherUtils.dpToPx(16);
        // Height is 50 dp per row plus 37 + 27 + 6 dp of fixed parts; the negative y offset lifts
        // the popup so that it appears above the anchor.
        int height = OtherUtils.dpToPx(50) * adapter.getCount() + OtherUtils.dpToPx(37) + OtherUtils.dpToPx(27) + OtherUtils.dpToPx(6);
        mPopupWindowSendTo.showAsDropDown(mSendToContainerView, xPopupMarginLeft, -height);
    }

    /**
     * 显示数量选择框
     */
    private void showNumberSelected() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.chat_gift_number_select_pop, null, false);
        ListView giftView = (ListView) rootView.findViewById(R.id.lv_number);
        NumberSelectedAdapter adapter = new NumberSelectedAdapter(getContext(), mGiftNumberList, ChatGiftPickerView.selectednumber);
        giftView.setAdapter(adapter);
        giftView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Popup rows are listed in reverse order of mGiftNumberList: with 4 options, row 0
                // maps to position 3 and row 3 to position 0.
                int position = mGiftNumberList.size() - i - 1;
                position = position < 0 ? 0 : position;
                ChatGiftPickerView.selectednumber = position;
                mPopupWindow.dismiss();
                // The quantity comes from the adapter's row value, while the stored position is
                // the reversed index.
                mCurrentGiftNumber = adapter.getItem(i);
                updateSelectedNumber(String.valueOf(mCurrentGiftNumber));
            }
        });
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        int popupWidth = OtherUtils.dpToPx(141);
        // Centers the 141 dp popup over the anchor; if the anchor is 100 dp wide, the offset is
        // -(141 - 100) / 2 dp in pixels.
        int xPopupMarginLeft = -(popupWidth - mNumberContainerView.getWidth()) / 2;
        //计算高度
        int height = OtherUtils.dpToPx(44) * mGiftNumberList.size() + OtherUtils.dpToPx(37);
        mPopupWindow.showAsDropDown(mNumberContainerView, xPopupMarginLeft, -height);
    }

    /**
     * 发送礼物
     */
    private void sendGift() {
        // Only a ChatGiftPickerDialogFragment parent is handled here; it must supply both the
        // effect button and a picker view, or nothing is sent.
        if (getParentFragment() instanceof ChatGiftPickerDialogFragment) {
            GiftEffectButton giftEffectButtonView = ((ChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
            if (giftEffectButtonView == null) {
                return;
            }
            // The quantity is read once, before the checks and the asynchronous callback.
            int selectValue = mCurrentGiftNumber;
            ChatGiftPickerView giftPickerView = ((ChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (giftPickerView != null) {
                GiftList.GiftItem giftItem = getSelectedGift();
                // Sending to the current user's own id is refused with a toast before any gift
                // check.
                if (ChatGiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                if (giftItem == null) {
                    ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
                    return;
                }
                //礼物是连送
                if (giftItem.isCombo()) {
                    // The first send of a combo gift swaps the send button for the effect button
                    // and starts its progress; later sends while it is visible skip this step.
                    if (giftEffectButtonView.getVisibility() != View.VISIBLE) {
                        //如果是连击，显示连击按钮
                        button_send.setVisibility(View.GONE);
                        giftEffectButtonView.setVisibility(View.VISIBLE);
                        giftEffectButtonView.startProgressAnimation();
                        // The hint appears only while its preference is still true, which
                        // giftButtonClicked clears.
                        if (PreferenceManager.getInstance().getLianSongTiShiYu()) {
                           mTiShiYuView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The callback updates the combo count from the result's sequence number only
                // while the effect button is still visible.
                giftPickerView.sendStoreGift(selectValue, getSelectedGiftId(), giftItem.getPack(), (GiftModel model) -> {
                    if (model != null && giftEffectButtonView.getVisibility() == View.VISIBLE) {
                        giftEffectButtonView.updateCombo(model.getSeq());
                    }
                });
            }
        }
    }

    @Override
    public void onGiftSelected(int position, String intro, String extra) {
        if (position / GIFT_PER_PAGE == mGiftViewPager.getCurrentItem()) {
            setGiftIntro(intro);
        }
    }

    /**
     * Serves the prebuilt page views from mViewList instead of inflating pages.
     */
    private class GiftViewPaperAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports at least one page, so before the grid is built position 0 is requested and
            // instantiateItem returns null for it.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pageNumberLayout.setVisibility(View.VISIBLE);
            if (mViewList.size() > position) {
                // A page view that is still attached elsewhere is detached before it is added,
                // because a view can have only one parent; removeAllViews clears every child of
                // that parent.
                ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                View v = mViewList.get(position);
                container.addView(mViewList.get(position));
                return v;
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all
            // attached pages.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matching is by identity, since instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }
    }
}
