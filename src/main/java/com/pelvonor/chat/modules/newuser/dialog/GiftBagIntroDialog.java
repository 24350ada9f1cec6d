/*
 * Shows a dialog that lists gift bag items, each with an icon, a title and a description, in a
 * vertical RecyclerView. onCreate builds the list with an empty adapter. setData then replaces the
 * adapter's contents, so it can only be used after the dialog has been created. Every click
 * handled here dismisses the dialog.
 */
package com.pelvonor.chat.modules.newuser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.GlideApp;
import com.pelvonor.chat.modules.newuser.model.GiftBagItemInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class GiftBagIntroDialog extends Dialog implements View.OnClickListener {

    private TextView mTvTitle;
    private RecyclerView mRecyclerView;
    private IntroAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftbag_intro_dialog);

        mTvTitle = findViewById(R.id.tv_title);
        mRecyclerView = findViewById(R.id.recyclerview);
        // Nested scrolling is turned off so the list does not take part in nested scrolling with
        // enclosing scrolling views. Fixed size tells RecyclerView that content changes do not
        // alter its own size.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with its own empty list, and refresh later fills that list in place.
        mAdapter = new IntroAdapter(getContext(), new ArrayList<GiftBagItemInfo>());
        mRecyclerView.setAdapter(mAdapter);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // The close icon and the bottom button share the one click handler, which only dismisses.
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_button).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public void setData(List<GiftBagItemInfo> list) {
        // mAdapter is only created in onCreate, so this call needs the dialog to have been created
        // first.
        mAdapter.refresh(list);
    }

    public GiftBagIntroDialog(Context context) {
        super(context);
    }

    public GiftBagIntroDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GiftBagIntroDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * This is an inner class, not static, so each instance keeps a reference to its dialog.
     */
    class IntroAdapter extends RecyclerView.Adapter<IntroItemHolder> {

        private LayoutInflater mInflater;
        private List<GiftBagItemInfo> mData;

        public IntroAdapter(Context context, List<GiftBagItemInfo> list) {
            mInflater = LayoutInflater.from(context);
            mData = list;
        }

        @Override
        public IntroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new IntroItemHolder(mInflater.inflate(R.layout.giftbag_intro_dialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(IntroItemHolder holder, int position) {
            GiftBagItemInfo info = mData.get(position);
            // The name and count are joined with no separator, so a name "Rose" with num 5 shows
            // as "Rose5".
            holder.tvTitle.setText(info.getName()+info.getNum());
            holder.tvDesc.setText(info.getIntro());
            // The picture path is first turned into a full URL by getFileUrl, then loaded into the
            // icon with Glide.
            GlideApp.with(holder.imageView).load(OtherUtils.getFileUrl(info.getPic())).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Clears and refills the list held by the adapter, then redraws every row.
         */
        public void refresh(List<GiftBagItemInfo> list) {
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    class IntroItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvDesc;
        public IntroItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
        }
    }



}
