/*
 * Shows the gifts won from a lucky bag in a full-screen dialog. After the dialog is created,
 * setData picks a layout by list size. An empty or null list closes the dialog. A single gift goes
 * to a picture and formatted line, and several gifts go to a ListView backed by AwardAdapter.
 * Tapping outside the box or the confirm text dismisses it. setData relies on views that onCreate
 * assigns, so it must be called after the dialog is shown.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.LuckyBagGift;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class LuckyBagAwardDialog extends Dialog implements View.OnClickListener {
    /**
     * The first argument is the gift name, shown in quotes and coloured; the second is the count
     * after an x. A name "Rose" with count 3 renders as the coloured "Rose" followed by x3.
     */
    private static final String SINGLE_GIFT_FORMAT = "<font color='#FF4D4D'>\"%s\"</font>x%s";


    private View mViewSingle;
    private SimpleDraweeView mSdvPic;
    private TextView mTvSingleGift;
    private View mViewMult;
    private ListView mLvAward;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_bag_award_dialog_layout);
        mViewSingle = findViewById(R.id.ll_single_container);
        mSdvPic = findViewById(R.id.sdv_gift_pic);
        mTvSingleGift = findViewById(R.id.tv_single_gift);

        mViewMult = findViewById(R.id.ll_mult);
        mLvAward = findViewById(R.id.lv_award);


        // Taps on the outer container close the dialog.
        findViewById(R.id.rl_outside).setOnClickListener(v -> dismiss());
        // An empty listener makes the box clickable, so taps inside it are consumed there and do
        // not reach the outer container, which would close the dialog.
        findViewById(R.id.dialog_box).setOnClickListener(v -> {

        });

        findViewById(R.id.tv_i_know).setOnClickListener(this);


        Window window = getWindow();
        // Translucent status and navigation bars, together with the size set below, let the dialog
        // cover the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    public void setData(List<LuckyBagGift> giftList) {
        // A null or empty list has nothing to show, so the dialog is closed instead.
        if (giftList == null || giftList.size() == 0) {
            dismiss();
            return;
        }
        if (giftList.size() == 1) {
            showSingle(giftList.get(0));
        } else {
            showMult(giftList);
        }
    }

    private void showMult(List<LuckyBagGift> giftList) {
        // Above five gifts the list area is capped at five rows of dpToPx(52) each, so the
        // ListView scrolls. For example, eight gifts give a height of 5 × dpToPx(52). With five or
        // fewer gifts, the layout's own height is kept.
        if (giftList.size() > 5) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewMult.getLayoutParams();
            lp.height = OtherUtils.dpToPx(13 * 4) * 5;
        }
        mViewSingle.setVisibility(View.GONE);
        mViewMult.setVisibility(View.VISIBLE);
        AwardAdapter awardAdapter = new AwardAdapter(giftList);
        mLvAward.setAdapter(awardAdapter);
    }

    private void showSingle(LuckyBagGift item) {
        mViewSingle.setVisibility(View.VISIBLE);
        mViewMult.setVisibility(View.GONE);
        // Html.fromHtml turns the font tag into coloured text.
        mTvSingleGift.setText(Html.fromHtml(String.format(SINGLE_GIFT_FORMAT, item.getGift_name(), item.getGift_num())));
        mSdvPic.setImageURI(OtherUtils.getFileUrl(item.getImage()));
    }


    public LuckyBagAwardDialog(Context context) {
        super(context);
    }

    public LuckyBagAwardDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LuckyBagAwardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_i_know:
                dismiss();
                break;
        }
    }


    /**
     * Adapts the gift list to the ListView; the list is kept by reference, not copied.
     */
    class AwardAdapter extends BaseAdapter {
        private List<LuckyBagGift> data;

        public AwardAdapter(List<LuckyBagGift> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public LuckyBagGift getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are unique only within the current list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a missing one is inflated; every field is rebound
            // below, so no stale data from an earlier row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lucky_bag_award_item_layout,parent,false);
            }
            SimpleDraweeView sdvPic = convertView.findViewById(R.id.sdv_pic);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvNum = convertView.findViewById(R.id.tv_num);
            LuckyBagGift item = getItem(position);
            sdvPic.setImageURI(OtherUtils.getFileUrl(item.getImage()));
            tvName.setText("\""+item.getGift_name()+"\"");
            tvNum.setText("x"+item.getGift_num());

            return convertView;
        }
    }
}
