/*
 * Handles swipes in the dating card stack. It fades the card while it is dragged, restores the
 * card and stops its loading animations once it is swiped away, and passes only the swipe
 * direction on to SwipeCallBack.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.modules.speeddating.adapter.DatingCardAdapter;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.modules.speeddating.widgets.cardswipelayout.OnSwipeListener;

public class DatingSwipeHelper implements OnSwipeListener<JoinDating> {

    private SwipeCallBack mCallBack;

    public DatingSwipeHelper(Context context, SwipeCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
        // Opacity drops by at most 20 percent: a ratio of 0.5 gives alpha 0.9, and ±1 gives 0.8.
        viewHolder.itemView.setAlpha(1 - Math.abs(ratio) * 0.2f);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, JoinDating dating, int direction) {
        // This cast requires every holder to come from DatingCardAdapter.
        DatingCardAdapter.MyViewHolder holder = (DatingCardAdapter.MyViewHolder) viewHolder;
        // Alpha is reset to 1 because the swiping fade would otherwise remain on the recycled
        // view.
        viewHolder.itemView.setAlpha(1f);
        holder.loadingDrawable.stop();
        holder.loadingDotDrawable.stop();
        mCallBack.onSwiped(direction);
    }

    @Override
    public void onSwipedClear() {

    }

    public interface SwipeCallBack {
        void onSwiped(int direction);
    }
}
