/*
 * Binds a list of prizes into rows, each showing an image and a caption of the form name, "x",
 * number. The image URL is built by OtherUtils.getFileUrl from the prize's pic. The list given to
 * the constructor is kept as is, and nothing here changes it or calls notify, so a caller that
 * changes it must notify the adapter itself.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class RoomSignInAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PrizeBean> mDatas;
    private Context context;

    public RoomSignInAdapter(Context context, List<PrizeBean> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the dialog_room_sign_in layout, in which ViewHolder looks up
        // item_sign_in_image and item_sign_in_tv.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_room_sign_in, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mImage.setImageURI(OtherUtils.getFileUrl(mDatas.get(position).getPic()));
        // Plain concatenation with no spaces: name "Coin" and number 5 give "Coinx5".
        viewHolder.mCoin.setText(mDatas.get(position).getName() + "x" + mDatas.get(position).getNumber());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mImage;
        private TextView mCoin;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.item_sign_in_image);
            mCoin = itemView.findViewById(R.id.item_sign_in_tv);
        }
    }
}
