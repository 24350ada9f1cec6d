/*
 * Renders live-room chat messages as single TextViews, with the sender name in colour followed by
 * the message content. Each row is built from an HTML string and parsed with Html.fromHtml.
 * Tapping a row passes that message's type to an optional AdapterItemClickListener, which decides
 * the reaction, such as TYPT_CLICK_TO_SEND_BROADCAST. There is one view type, and rows are read
 * straight from the shared mData list.
 */
package com.pelvonor.chat.adapter.live;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.model.live.LivingMessage;
import com.quavovia.huadeng.R;

import java.util.List;

public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first %s is the name and the second is the content. For example, "A" and "hi" give a
     * yellow "A: " followed by "hi". Both values are inserted unescaped, so tags in them render as
     * markup.
     */
    private static final String MSG_FORMAT = "<font color='#FFCA37'>%s: </font>%s";

    /**
     * TYPT_NORMAL and TYPT_CLICK_TO_SEND_BROADCAST are the values compared with
     * LivingMessage.getType() by listeners.
     */
    public static final int TYPT_NORMAL = 0;

    /**
     * 文字广播 ： 点击回到输入
     */
    public static final int TYPT_CLICK_TO_SEND_BROADCAST = 1;

    private LayoutInflater mInflater;
    private List<LivingMessage> mData;

    private AdapterItemClickListener mListener;

    public LiveMessageAdapter(Context context, List<LivingMessage> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setOnAdapterItemClickListener(AdapterItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveMessageViewHolder(mInflater.inflate(R.layout.live_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LivingMessage livingMessage = mData.get(position);

        LiveMessageViewHolder liveMessageViewHolder = (LiveMessageViewHolder) holder;
        liveMessageViewHolder.tvContent.setText(Html.fromHtml(String.format(MSG_FORMAT, livingMessage.getName(), livingMessage.getContent())));

        liveMessageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored.
                if (mListener != null) {
                    mListener.onAdapterItemClick(livingMessage.getType());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class LiveMessageViewHolder extends RecyclerView.ViewHolder {

        TextView tvContent;

        public LiveMessageViewHolder(View itemView) {
            super(itemView);
            // The root of live_message_item must itself be a TextView, otherwise this cast throws
            // ClassCastException.
            tvContent = (TextView) itemView;
        }
    }

    public interface AdapterItemClickListener {
        void onAdapterItemClick(int type);
    }
}
