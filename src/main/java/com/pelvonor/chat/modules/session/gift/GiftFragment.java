/*
 * Shows a gift list taken from the parent dialog, which is either the room picker or the call
 * picker, as pages of 8 in a 4-column grid. It also shows a dot row, a row of counts and a send
 * button. mDefaultSelected is an index into the whole mGiftItems copy, and each page adapter adds
 * its start offset to its cell positions. Changing the selection refreshes every page, reloads the
 * count row from the gift's send numbers and pushes the gift's intro to the parent's picker view.
 * Sending checks the selection and the parent's combo button, then calls the parent's picker view.
 * Combo gifts swap the send button for the combo button, and setGiftAction drives that button's
 * later steps.
 */
package com.pelvonor.chat.modules.session.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.resembleliveroom.fragment.AVChatGiftPickerDialogFragment;
import com.pelvonor.chat.modules.avchat.resembleliveroom.widgets.AVChatGiftPickerView;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store tab of the gift picker: pages of 8 gifts, a count row and the send button. Sending
 * goes through the picker view of the parent dialog (room or 1:1 call); combo gifts switch to the
 * combo button. EggFragment and BoxFragment are the same page over the egg and box lists.
 */
public class GiftFragment extends BaseLazyFragment implements View.OnClickListener, GiftSelectedListener {
    public static final int GIFT_PER_PAGE = 8;

    /**
     * A private copy of the parent's list, replaced on every showGiftGridView, so indexes here
     * stay fixed while pages are shown.
     */
    protected List<GiftList.GiftItem> mGiftItems = new ArrayList<>();
    /**
     * The same list object is given to mNumberAdapter and refilled in place, so the adapter always
     * sees the current counts.
     */
    private final List<Integer> mGiftNumberList = new ArrayList<>();
    private final List<RecyclerView> mViewList = new ArrayList<>();
    private GiftNumberAdapter mNumberAdapter;
    private ViewPager mGiftViewPager;
    private PagerAdapter mPagerAdapter;
    private LinearLayout pageNumberLayout;
    private View mGiftBottomLayout;
    private Button button_send;
    private ImageView mTiShiYuView;
    /**
     * Set at the end of initView; show does nothing before the views exist.
     */
    private boolean isPrepare;
    private int mDefaultSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_bag_layout, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mGiftBottomLayout = rootView.findViewById(R.id.gift_layout_bottom);
        button_send = rootView.findViewById(R.id.button_send_gift);
        button_send.setOnClickListener(this);
        mTiShiYuView = rootView.findViewById(R.id.tishiyu);
        pageNumberLayout = rootView.findViewById(R.id.layout_scr_bottom);
        RecyclerView numberRecycler = rootView.findViewById(R.id.gift_layout_recycler);
        mNumberAdapter = new GiftNumberAdapter(getActivity(), mGiftNumberList);
        numberRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        numberRecycler.setAdapter(mNumberAdapter);
        mGiftViewPager = rootView.findViewById(R.id.gift_viewpager);
        // Two rows of a 4-column grid: each cell is (width − 24dp) / 4 wide, and two cells make
        // the height. For 1080px at 3x density: (1080 − 72) × 2 / 4 = 504px.
        mGiftViewPager.getLayoutParams().height = (ScreenUtil.getDisplayWidth() - OtherUtils.dpToPx(24)) * 2 / 4;
        mPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = mViewList.get(position);
                // The same RecyclerView objects are reused, and one can still be attached when the
                // pager asks for it again. addView on a view that already has a parent would
                // throw.
                if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Makes notifyDataSetChanged drop and re-add every page, so a rebuilt mViewList
                // replaces the old pages.
                return POSITION_NONE;
            }
        };
        mGiftViewPager.setAdapter(mPagerAdapter);
        mGiftViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurPage(position);
            }
        });
        isPrepare = true;
    }

    @Override
    protected void lazyLoad() {
        // show runs both on lazy load and on every onStart, and its guards decide whether anything
        // is built.
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
        show();
    }

    /**
     * Fills the pages from the parent dialog's list once it is loaded.
     */
    public void show() {
        if (!isPrepare || !isVisible) {
            return;
        }
        // The list comes from whichever parent dialog hosts this fragment; other parents give
        // null, and nothing is shown.
        List<? extends GiftList.GiftItem> items = getItemsFromParent();
        if (items != null && !items.isEmpty()) {
            showGiftGridView(items);
        }
    }

    protected List<? extends GiftList.GiftItem> getItemsFromParent() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            return ((GiftPickerDialogFragment) getParentFragment()).getGiftItemList();
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            return ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftItemList();
        }
        return null;
    }

    public void showGiftGridView(List<? extends GiftList.GiftItem> data) {
        if (data == null || getActivity() == null || rootView == null) {
            return;
        }
        // The data is copied so that the parent's later changes to its list do not move the
        // indexes used here.
        mGiftItems = new ArrayList<>(data);
        mViewList.clear();
        // Rounds the page count up: 17 gifts give 17 / 8 = 2.125, so 3 pages starting at 0, 8 and
        // 16.
        int pageCount = (int) Math.ceil(mGiftItems.size() / (GIFT_PER_PAGE * 1.0f));
        for (int i = 0; i < pageCount; i++) {
            RecyclerView page = new RecyclerView(getActivity());
            page.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            page.setAdapter(new PageAdapter(i * GIFT_PER_PAGE));
            mViewList.add(page);
        }
        // A selection past the new list's end goes back to the first gift; one that is still in
        // range is kept across reloads.
        if (mDefaultSelected >= mGiftItems.size()) mDefaultSelected = 0;
        mPagerAdapter.notifyDataSetChanged();
        // Opens the page that holds the selection: index 10 / 8 = page 1. The dots are drawn
        // directly after, because setCurrentItem to the page already shown fires no page change.
        mGiftViewPager.setCurrentItem(mDefaultSelected / GIFT_PER_PAGE, false);
        setCurPage(mDefaultSelected / GIFT_PER_PAGE);
        onSelectedChanged();
    }

    public int getDefaultSelected() {
        return mDefaultSelected;
    }

    public GiftList.GiftItem getSelectedGift() {
        // Returns null for an empty list or an index out of range, and callers treat null as no
        // selection.
        return mDefaultSelected >= 0 && mDefaultSelected < mGiftItems.size() ? mGiftItems.get(mDefaultSelected) : null;
    }

    public String getSelectedGiftId() {
        GiftList.GiftItem item = getSelectedGift();
        return item == null ? null : item.getId();
    }

    @Override
    public void onGiftSelected(int position, String intro, String extra) {
        // position is an index in the full list, because PageAdapter already added its start
        // offset.
        mDefaultSelected = position;
        // Every page is refreshed, because the marker of the old selection may be on another page.
        for (RecyclerView page : mViewList) {
            if (page.getAdapter() != null) page.getAdapter().notifyDataSetChanged();
        }
        onSelectedChanged();
    }

    private void onSelectedChanged() {
        GiftList.GiftItem item = getSelectedGift();
        // With no gift, only the intro is cleared; the count row keeps what it had.
        if (item == null) {
            setGiftIntro("");
            return;
        }
        if (!item.isCombo()) {
            // A non-combo gift resets the shared count choice to the first entry. A combo gift
            // keeps the count chosen before, and setData below still clamps it into range.
            GiftPickerView.selectednumber = 0;
        }
        List<Integer> numbers = item.getSend_number();
        mGiftNumberList.clear();
        if (numbers != null) mGiftNumberList.addAll(numbers);
        mNumberAdapter.setData(mGiftNumberList);
        mNumberAdapter.notifyDataSetChanged();
        // INVISIBLE keeps the row's space, so the layout does not jump when a gift has no counts.
        mGiftBottomLayout.setVisibility(mGiftNumberList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // A null or empty intro is passed on as an empty string.
        setGiftIntro(TextUtils.isEmpty(item.getIntro()) ? "" : item.getIntro());
    }

    private void setCurPage(int selectedPage) {
        pageNumberLayout.removeAllViews();
        // One dot per page is drawn here, even when there is only one page.
        for (int i = 0; i < mViewList.size(); i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageResource(R.drawable.view_pager_indicator_selector);
            dot.setSelected(i == selectedPage);
            pageNumberLayout.addView(dot, OtherUtils.dpToPx(10), OtherUtils.dpToPx(4));
        }
    }

    private void setGiftIntro(String intro) {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView view = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            // The picker view can be null; then the intro is not shown.
            if (view != null) view.setGiftIntro(intro);
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView view = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (view != null) view.setGiftIntro(intro);
        }
    }

    /**
     * 1: combo tap (animate and send), 2: hide the combo hint, 3: combo over (back to the send
     * button), 4: send without the animation.
     */
    public void setGiftAction(int action) {
        if (action == 1) {
            if (getParentFragment() instanceof GiftPickerDialogFragment) {
                ((GiftPickerDialogFragment) getParentFragment()).launchAnimator();
            } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
                ((AVChatGiftPickerDialogFragment) getParentFragment()).launchAnimator();
            }
            // The animation starts on the parent before the gift is sent.
            sendGift();
            hideTip();
        } else if (action == 2) {
            hideTip();
        } else if (action == 3) {
            // Going back to the send button hides the tip but, unlike hideTip, leaves the stored
            // tip flag as it is.
            if (mTiShiYuView != null) mTiShiYuView.setVisibility(View.GONE);
            GiftEffectButton button = getGiftEffectButton();
            if (button != null) button.setVisibility(View.GONE);
            if (button_send != null) button_send.setVisibility(View.VISIBLE);
        } else if (action == 4) {
            sendGift();
            hideTip();
        }
    }

    private void hideTip() {
        // The flag is written only when the tip was on screen, and sendGift reads that flag before
        // it shows the tip again.
        if (mTiShiYuView != null && mTiShiYuView.getVisibility() == View.VISIBLE) {
            PreferenceManager.getInstance().setLianSongTiShiYu(false);
            mTiShiYuView.setVisibility(View.GONE);
        }
    }

    private GiftEffectButton getGiftEffectButton() {
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            return ((GiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            return ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftEffectButton();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_send_gift) {
            sendGift();
        }
    }

    private void sendGift() {
        GiftList.GiftItem item = getSelectedGift();
        if (item == null) {
            ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_select_limit));
            return;
        }
        final GiftEffectButton effectButton = getGiftEffectButton();
        // Without a combo button from the parent, nothing is sent at all, not even non-combo
        // gifts.
        if (effectButton == null) {
            return;
        }
        // Only the first send of a combo gift swaps the buttons and starts the progress. Later
        // sends while the combo button is visible skip this block and just send again.
        if (item.isCombo() && effectButton.getVisibility() != View.VISIBLE) {
            button_send.setVisibility(View.GONE);
            effectButton.setVisibility(View.VISIBLE);
            effectButton.startProgressAnimation();
            if (PreferenceManager.getInstance().getLianSongTiShiYu() && mTiShiYuView != null) {
                mTiShiYuView.setVisibility(View.VISIBLE);
            }
        }
        // The count comes from the shared count choice, or 1 when the gift has no counts.
        int number = mNumberAdapter.getGiftNumber();
        if (getParentFragment() instanceof GiftPickerDialogFragment) {
            GiftPickerView pickerView = ((GiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView == null) return;
            // Sending to the user's own id is refused unless the gift goes to all mics. to_uid is
            // a static field on GiftPickerView, shared with the picker.
            if (!pickerView.isAllMicSelected() && GiftPickerView.to_uid == PreferenceManager.getInstance().getUserId()) {
                ToastUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.send_gift_to_own_tips));
                return;
            }
            send(pickerView, number, item, model -> updateCombo(effectButton, model));
        } else if (getParentFragment() instanceof AVChatGiftPickerDialogFragment) {
            AVChatGiftPickerView pickerView = ((AVChatGiftPickerDialogFragment) getParentFragment()).getGiftPickerView();
            if (pickerView == null) return;
            // Any pack value other than "1", null included, is sent as "0", so the server gets
            // only these two values.
            pickerView.sendStoreGift(number, item.getId(), "1".equals(item.getPack()) ? "1" : "0", model -> updateCombo(effectButton, model));
        }
    }

    private static void updateCombo(GiftEffectButton button, GiftModel model) {
        // The combo count is updated only while the combo button is still shown; a reply after the
        // combo has ended is ignored.
        if (model != null && button.getVisibility() == View.VISIBLE) {
            button.updateCombo(model.getSeq());
        }
    }

    /**
     * Sends the selected item through the room picker; the egg and box pages send their own kind.
     */
    protected void send(GiftPickerView pickerView, int number, GiftList.GiftItem item, GiftPickerView.onGifSendSuccessListener listener) {
        pickerView.sendStoreGift(number, item.getId(), "1".equals(item.getPack()) ? "1" : "0", listener);
    }

    private class PageAdapter extends RecyclerView.Adapter<PageAdapter.Holder> {
        /**
         * The full-list index of this page's first cell; mGiftItems is read at start + position.
         */
        private final int start;

        PageAdapter(int start) {
            this.start = start;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getActivity()).inflate(R.layout.chat_gift_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final int index = start + position;
            GiftList.GiftItem item = mGiftItems.get(index);
            holder.image.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
            holder.name.setText(item.getName());
            holder.price.setText(String.format(getString(R.string.setting_performance_price), OtherUtils.format3Num(item.getPrice())));
            holder.selected.setVisibility(index == mDefaultSelected ? View.VISIBLE : View.GONE);
            // The full-list index is passed, so onGiftSelected needs no page arithmetic.
            holder.itemView.setOnClickListener(v -> onGiftSelected(index, item.getIntro(), item.getEnd_at_text()));
        }

        @Override
        public int getItemCount() {
            // The last page may be short: with 17 gifts, the page starting at 16 shows min(1, 8) =
            // 1 cell.
            return Math.min(mGiftItems.size() - start, GIFT_PER_PAGE);
        }

        class Holder extends RecyclerView.ViewHolder {
            final SimpleDraweeView image;
            final TextView name;
            final TextView price;
            final View selected;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.item_imge);
                name = itemView.findViewById(R.id.item_name);
                price = itemView.findViewById(R.id.item_price);
                selected = itemView.findViewById(R.id.item_selected);
            }
        }
    }
}
