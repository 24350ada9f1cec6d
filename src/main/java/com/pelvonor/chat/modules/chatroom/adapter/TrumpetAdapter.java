/*
 * Shows a list of text strings as clickable rows. refresh copies a caller's list into the adapter,
 * and each bound row passes its own string to the registered OnClickItemListener when tapped.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class TrumpetAdapter extends RecyclerView.Adapter<TrumpetAdapter.ViewHolder> {
    private OnClickItemListener mListener;
    /**
     * The adapter owns this list. refresh copies entries in, so later changes to the caller's list
     * are not shown until refresh is called again.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private int select_index = 0;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trumpet,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final at bind time, so a tap reports the string this row was
        // bound with.
        final String item = mList.get(position);
        holder.mTvTrumpet.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time. A listener set after binding still receives
                // clicks, and taps before any listener is set are ignored.
                if (null != mListener)
                    mListener.onClickItemListener(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Clears the list, then copies from list, which must not be null because ArrayList.addAll
     * throws NullPointerException. notifyDataSetChanged then redraws every row.
     */
    public void refresh(ArrayList<String> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvTrumpet;
        public ViewHolder(View itemView) {
            super(itemView);
            mTvTrumpet = itemView.findViewById(R.id.tv_trumpet);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener){
        this.mListener = listener;
    }

    public  interface OnClickItemListener{
        void onClickItemListener(String str);
    }

}
