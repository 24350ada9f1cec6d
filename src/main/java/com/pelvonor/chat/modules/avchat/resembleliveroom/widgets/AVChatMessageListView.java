/*
 * Shows call messages as a vertical list with one white text row per message, and keeps the newest
 * message in view. The backing list and the adapter live inside the view, and addMessage is the
 * only way to append.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The call's message list: one line per message, kept scrolled to the newest.
 */
public class AVChatMessageListView extends RecyclerView {
    /**
     * Backs the adapter; it only grows and is never cleared here.
     */
    private final List<CharSequence> messages = new ArrayList<>();

    public AVChatMessageListView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is a plain TextView built in code: white, 13sp, with 8dp side padding
                // and 3dp top and bottom padding.
                TextView textView = new TextView(parent.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setPadding(OtherUtils.dpToPx(8), OtherUtils.dpToPx(3), OtherUtils.dpToPx(8), OtherUtils.dpToPx(3));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(messages.get(position));
            }

            @Override
            public int getItemCount() {
                return messages.size();
            }
        });
    }

    public void addMessage(CharSequence message) {
        // Only the new row is announced to the adapter, then the list scrolls to it; the third
        // message goes in at index 2 and becomes the scroll target.
        messages.add(message);
        getAdapter().notifyItemInserted(messages.size() - 1);
        scrollToPosition(messages.size() - 1);
    }
}
