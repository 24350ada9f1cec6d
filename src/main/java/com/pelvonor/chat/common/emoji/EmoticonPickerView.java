/*
 * Builds its grid lazily on the first show() call. The grid has seven columns: one cell per
 * EmojiManager tag in table order, then a delete cell. A tap passes the cell's key, either a tag
 * or DELETE_KEY, to the listener stored by the latest show().
 */
package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.utils.OtherUtils;

/**
 * Emoji panel: a grid of the EmojiManager emoji followed by a delete key. Taps go to the listener
 * given to show().
 */
public class EmoticonPickerView extends LinearLayout {
    /**
     * Tags always start with "[", so this key can't match an emoji tag.
     */
    public static final String DELETE_KEY = "/DEL";
    private IEmoticonSelectedListener listener;
    private GridView gridView;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The listener is replaced on every call, but the grid is built only once. Later calls just
     * redirect taps.
     */
    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        if (gridView != null) {
            return;
        }
        gridView = new GridView(getContext());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell for the delete key. With the 27 table entries that makes 28
                // cells, exactly four rows of seven.
                return EmojiManager.getDisplayCount() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < EmojiManager.getDisplayCount() ? EmojiManager.getDisplayText(position) : DELETE_KEY;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int size = OtherUtils.dpToPx(44);
                String key = (String) getItem(position);
                if (DELETE_KEY.equals(key)) {
                    TextView del = new TextView(getContext());
                    del.setText("\u232B");
                    del.setTextSize(22);
                    del.setGravity(Gravity.CENTER);
                    del.setLayoutParams(new GridView.LayoutParams(size, size));
                    return del;
                }
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(EmojiManager.getDrawable(getContext(), key));
                return imageView;
            }
        });
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the field when the tap happens, so the listener passed to the latest show()
            // gets the tap.
            if (this.listener != null) {
                this.listener.onEmojiSelected((String) parent.getAdapter().getItem(position));
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
