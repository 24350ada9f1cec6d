/*
 * Bottom-sheet dialog whose content and one anonymous adapter are set up in the constructor.
 * setDatas replaces the list, refreshes the rows and toggles the empty label. Tapping a row's call
 * button closes the dialog and then passes that card's id to OnCallListener.
 */
package com.pelvonor.chat.modules.speeddating.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidates seen before; each row can be called.
 */
public class SpeedDatingHistoryViewedListDialog extends Dialog {
    /**
     * Backing list for the adapter; only setDatas changes it.
     */
    private final List<JoinDating> datas = new ArrayList<>();
    private OnCallListener onCallListener;

    public interface OnCallListener {
        /**
         * Receives JoinDating.getId(), which is a string.
         */
        void onCall(String uid);
    }

    public SpeedDatingHistoryViewedListDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        // Android requires window feature requests before content is set, so this call must stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_speed_dating_history);
        // The close button only dismisses the dialog.
        findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The holder is an empty anonymous subclass; each bind looks up its views by id.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed_dating_history, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                JoinDating dating = datas.get(position);
                ((SimpleDraweeView) holder.itemView.findViewById(R.id.sdv_avatar)).setImageURI(OtherUtils.getFileUrl(dating.getAvatar()));
                ((TextView) holder.itemView.findViewById(R.id.tv_nickname)).setText(dating.getNickname());
                // The click handler is set again on every bind, so a recycled row reports the
                // entry it currently shows. With no listener, a tap only closes the dialog.
                holder.itemView.findViewById(R.id.tv_call).setOnClickListener(v -> {
                    dismiss();
                    if (onCallListener != null) onCallListener.onCall(dating.getId());
                });
            }

            @Override
            public int getItemCount() {
                return datas.size();
            }
        });
        // Applied after the content is set: the window sits at the bottom, full width, with its
        // height following the content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnCallListener(OnCallListener onCallListener) {
        this.onCallListener = onCallListener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not show here. A null list
     * throws NullPointerException from addAll.
     */
    public void setDatas(List<JoinDating> list) {
        datas.clear();
        datas.addAll(list);
        ((RecyclerView) findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
        // The empty label is visible only when the list is empty, and is hidden otherwise.
        findViewById(R.id.tv_empty).setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
