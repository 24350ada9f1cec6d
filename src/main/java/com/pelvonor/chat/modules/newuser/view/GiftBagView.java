/*
 * Shows one gift bag as a box: a top strip with rounded top corners, a title, a coloured centre
 * area holding four fixed item slots, and a pill-shaped buy button. bindData stores the model and
 * takes the colours, the price label and the slot contents from it. Clicks on the centre area or
 * the intro icon open an intro dialog with the model's item list. A click on the buy button posts
 * a FirstPayEvent on the default EventBus, but only while the model marks the bag as buyable.
 */
package com.pelvonor.chat.modules.newuser.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvonor.chat.model.event.FirstPayEvent;
import com.pelvonor.chat.modules.newuser.dialog.GiftBagIntroDialog;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.modules.newuser.model.GiftBagModel;
import com.pelvonor.chat.modules.newuser.model.GiftBagViewAttrs;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftBagView extends ConstraintLayout implements View.OnClickListener {

    private View mViewTop;
    private TextView mTvTitle;
    private View mViewCenter;
    private TextView mTvBuy;
    /**
     * The four item slots in layout order; bindData fills slot i from list entry i.
     */
    private List<GiftBagItemView> itemViews;

    /**
     * Corner radius of the top strip in pixels, 14dp converted once in init.
     */
    private int mRadius;

    /**
     * Corner radius of the buy button in pixels (100dp), large enough that the ends of a
     * normal-height button are fully rounded.
     */
    private int mRadiusBottom;

    /**
     * Set by bindData; clickBuy checks it for null, but showIntroDialog reads it directly, so
     * bindData must run before the intro can be opened.
     */
    private GiftBagModel mModel;

    /**
     * init runs in the constructor, before onFinishInflate, so the list and the radii are ready
     * when the slots are added and the drawables are built.
     */
    private void init() {
        inflate(getContext(), R.layout.newuser_giftbag_box_view, this);
        mRadius = dpToPx(14);
        mRadiusBottom = dpToPx(100);
        itemViews = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewTop = findViewById(R.id.view_top);
        mTvTitle = findViewById(R.id.tv_title);
        mViewCenter = findViewById(R.id.center_container);
        // Cleared first so that a second onFinishInflate cannot add the four slots twice.
        itemViews.clear();
        itemViews.add((GiftBagItemView) findViewById(R.id.item_intro_1));
        itemViews.add((GiftBagItemView) findViewById(R.id.item_intro_2));
        itemViews.add((GiftBagItemView) findViewById(R.id.item_intro_3));
        itemViews.add((GiftBagItemView) findViewById(R.id.item_intro_4));
        mTvBuy = findViewById(R.id.tv_buy);
        findViewById(R.id.iv_giftbag_intro).setOnClickListener(this);
        mViewCenter.setOnClickListener(this);
        mTvBuy.setOnClickListener(this);
    }

    public GiftBagView(Context context) {
        super(context);
        init();
    }

    public GiftBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Color.parseColor throws IllegalArgumentException on an unknown colour string, so
     * title_color, bg_color and button_color must be valid colour strings. When button_click is 1,
     * a price of 6 gives the label "￥6购买"; any other value greys the button and shows "已购买".
     */
    public void bindData(GiftBagModel bagModel) {
        this.mModel = bagModel;
        GiftBagViewAttrs attr = bagModel.getAttr();
        mViewTop.setBackground(getTopRoundDrawable(attr.getTitle_color()));
        mViewCenter.setBackgroundColor(Color.parseColor(attr.getBg_color()));
        if (bagModel.getButton_click() == 1) {
            mTvBuy.setBackground(getBuyBgDrawable(attr.getButton_color()));
            mTvBuy.setText("￥" + bagModel.getPrice() +"购买");
        } else {
            mTvBuy.setBackground(getBuyBgDrawable("#C4C4C4"));
            mTvBuy.setText("已购买");
        }
        mTvTitle.setText(bagModel.getTitle());

        List<GiftBagItemInfo> list = bagModel.getList();
        // An empty list hides all four slots with INVISIBLE, so they still keep their space in the
        // layout.
        if (list.size() == 0) {
            for (GiftBagItemView itemView : itemViews) {
                itemView.setVisibility(INVISIBLE);
            }
            return;
        }
        // Entries past the fourth are dropped, and slots past the list length are hidden with
        // INVISIBLE.
        for (int i = 0; i < itemViews.size(); i++) {
            if (i < list.size()) {
                itemViews.get(i).setVisibility(VISIBLE);
                itemViews.get(i).bindData(list.get(i));
            } else {
                itemViews.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    private Drawable getTopRoundDrawable(String color) {
        PaintDrawable paintDrawable = new PaintDrawable(Color.parseColor(color));
        // The radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the two top corners are rounded. At density 3, for example, each is
        // 42px.
        paintDrawable.setCornerRadii(new float[]{mRadius, mRadius, mRadius, mRadius, 0, 0, 0, 0});
        return paintDrawable;
    }

    private Drawable getBuyBgDrawable(String color) {
        PaintDrawable paintDrawable = new PaintDrawable(Color.parseColor(color));
        paintDrawable.setCornerRadius(mRadiusBottom);
        return paintDrawable;
    }

    private int dpToPx(int dp) {
        // Uses the system display density and truncates the result: at density 2.75, 14dp gives
        // 38.5, stored as 38px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the centre area and tapping the intro icon do the same thing.
            case R.id.center_container:
            case R.id.iv_giftbag_intro:
                showIntroDialog();
                break;
            case R.id.tv_buy:
                clickBuy();
                break;
        }
    }

    /**
     * Any subscriber to FirstPayEvent receives the bag's id, price and category; nothing is posted
     * before bindData or once the bag is marked as bought.
     */
    private void clickBuy() {
        if (mModel != null){
            if (mModel.getButton_click() == 1){
                EventBus.getDefault().post(new FirstPayEvent(mModel.getId(), mModel.getPrice(), mModel.getCategory()));
            }
        }

    }

    private void showIntroDialog() {
        GiftBagIntroDialog dialog = new GiftBagIntroDialog(getContext(), R.style.CommonDialogStyle);
        dialog.show();
        // The list is passed after show(), so the dialog is already showing when it receives its
        // data.
        dialog.setData(mModel.getList());
    }
}
