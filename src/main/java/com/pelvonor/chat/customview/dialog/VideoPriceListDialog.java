/*
 * Explains a refused price change by showing the user's call minutes, a notice text and a
 * two-column table of price rules. setData must be called after show(), because the views it fills
 * are looked up in onCreate. The first row of the supplied range list becomes the column headings.
 * The remaining rows are shown through an inner RecyclerView adapter.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.me.model.VideoChatPriceDesc;
import com.quavovia.huadeng.R;

import java.util.List;

public class VideoPriceListDialog extends Dialog {

    /**
     * Format with a single %s slot, which is filled with the total call minutes.
     */
    private static final String CHAT_TIME_FROMAT = "你当前通话时长：%s分钟";

    private TextView mTvHasCalledMinute;
    private TextView mTvErrorMsg;

    private TextView mTvTitleLeft;
    private TextView mTvTitleRight;
    private TextView mTvWarning;

    private RecyclerView mRvPriceList;


    public VideoPriceListDialog(Context context) {
        super(context);
    }

    public VideoPriceListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VideoPriceListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_price_list_dialog);
        mTvHasCalledMinute = (TextView) findViewById(R.id.tv_has_called_minute);
        mTvErrorMsg = (TextView) findViewById(R.id.tv_error_msg);
        mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvWarning = (TextView) findViewById(R.id.tv_warning);
        mRvPriceList = (RecyclerView) findViewById(R.id.rv_price_tip);
        mRvPriceList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The only button just closes the dialog.
        findViewById(R.id.yes).setOnClickListener(v -> dismiss());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * chat_price_range must hold at least one row, and every row at least two strings; otherwise
     * remove or get throws. The heading row is removed from the list held by priceDesc, so calling
     * this twice with the same object turns a data row into headings.
     */
    public void setData(VideoChatPriceDesc priceDesc) {
        mTvHasCalledMinute.setText(String.format(CHAT_TIME_FROMAT, priceDesc.getTotal_coin_chat()));
        List<List<String>> chatPriceRange = priceDesc.getChat_price_range();
        // For rows [[Price, Minutes], [a, b], [c, d]], the headings become Price and Minutes, and
        // the adapter gets the two remaining rows.
        List<String> titles = chatPriceRange.remove(0);
        mTvTitleLeft.setText(titles.get(0));
        mTvTitleRight.setText(titles.get(1));
        mTvWarning.setText(priceDesc.getChat_price_notice());
        VideoPriceTipAdapter adapter = new VideoPriceTipAdapter(getContext(), chatPriceRange);
        mRvPriceList.setAdapter(adapter);
    }

    /**
     * Binds each row of the range list to one item view, with the row's first string on the left
     * and its second on the right.
     */
    private class VideoPriceTipAdapter extends RecyclerView.Adapter<VideoPriceTipAdapter.VideoPriceHolder> {

        private LayoutInflater mInflater;
        private List<List<String>> mData;

        public VideoPriceTipAdapter(Context context, List<List<String>> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public VideoPriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoPriceHolder(mInflater.inflate(R.layout.video_price_tip_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoPriceHolder holder, int position) {
            List<String> data = mData.get(position);
            holder.tvLeft.setText(data.get(0));
            holder.tvRight.setText(data.get(1));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Holds the two text views of an item so binding does not look them up again.
         */
        class VideoPriceHolder extends RecyclerView.ViewHolder {
            public VideoPriceHolder(View itemView) {
                super(itemView);
                tvLeft = (TextView) itemView.findViewById(R.id.tv_left);
                tvRight = (TextView) itemView.findViewById(R.id.tv_right);
            }

            TextView tvLeft;
            TextView tvRight;
        }
    }
}
