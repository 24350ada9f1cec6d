/*
 * Shows a wheel of up to ten prize slots from an inflated layout. setData walks the prize list in
 * order and hands prize i to slot view i. getItemView finds each slot and turns it to its fixed
 * angle. setItemData then fills the slot either as an "empty" marker or with the prize's name,
 * picture and count text.
 */
package com.pelvonor.chat.modules.turntable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.TurntableModel;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class TurntableView extends ConstraintLayout {

    public TurntableView(Context context) {
        super(context);
        init();
    }

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TurntableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates into this view itself, so item1 to item10 and their child views can be found with
     * findViewById. Each constructor calls this.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_turntable_view, this);
    }

    /**
     * The list must be non-null. The list order decides slot order. A list with more than ten
     * entries gets null views for index 10 and up, and setItemData skips those entries.
     */
    public void setData(List<TurntableModel.Prize> list) {
        for (int i = 0; i < list.size(); i++) {
            setItemData(getItemView(i), list.get(i));
        }
    }

    /**
     * Looks up the slot for index 0 to 9 and sets its rotation, then returns it. Any other index
     * matches no case and returns null. The angles step by 36 degrees, one tenth of a full turn,
     * starting at 216 for index 0 and wrapping past 360. For example, index 3 gives 216 + 3*36 =
     * 324, and index 4 gives 360, which is set as 0. The rotation is applied again on every
     * setData call.
     */
    private ConstraintLayout getItemView(int index) {
        ConstraintLayout itemView = null;
        switch (index) {
            case 0:
                itemView = findViewById(R.id.item1);
                itemView.setRotation(216);
                break;
            case 1:
                itemView = findViewById(R.id.item2);
                itemView.setRotation(252);
                break;
            case 2:
                itemView = findViewById(R.id.item3);
                itemView.setRotation(288);
                break;
            case 3:
                itemView = findViewById(R.id.item4);
                itemView.setRotation(324);
                break;
            case 4:
                itemView = findViewById(R.id.item5);
                itemView.setRotation(0);
                break;
            case 5:
                itemView = findViewById(R.id.item6);
                itemView.setRotation(36);
                break;
            case 6:
                itemView = findViewById(R.id.item7);
                itemView.setRotation(72);
                break;
            case 7:
                itemView = findViewById(R.id.item8);
                itemView.setRotation(108);
                break;
            case 8:
                itemView = findViewById(R.id.item9);
                itemView.setRotation(144);
                break;
            case 9:
                itemView = findViewById(R.id.item10);
                itemView.setRotation(180);
                break;

        }
        return itemView;
    }

    /**
     * A null slot, such as one for an index past 9, or a null prize leaves the slot as it is.
     */
    private void setItemData(ConstraintLayout view, TurntableModel.Prize data) {
        if (view == null || data == null) {
            return;
        }
        TextView emptyTv = view.findViewById(R.id.empty);
        TextView nameTv = view.findViewById(R.id.name);
        SimpleDraweeView pic = view.findViewById(R.id.pic);
        TextView numTv = view.findViewById(R.id.num);

        // TextUtils.equals is null-safe, so a prize with a null type is shown as a normal prize.
        // Each branch sets all four child views, so a reused slot never keeps visibility from an
        // earlier prize.
        if (TextUtils.equals("empty", data.type)) {
            emptyTv.setVisibility(VISIBLE);
            nameTv.setVisibility(GONE);
            pic.setVisibility(GONE);
            numTv.setVisibility(GONE);
        } else {
            emptyTv.setVisibility(GONE);
            nameTv.setVisibility(VISIBLE);
            pic.setVisibility(VISIBLE);
            numTv.setVisibility(VISIBLE);

            nameTv.setText(data.name);
            pic.setImageURI(OtherUtils.getFileUrl(data.pic));
            numTv.setText(data.num_text);
        }
    }
}
