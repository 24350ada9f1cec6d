/*
 * Lists the cars a user owns, each with image, name, end date, a use/cancel toggle and a preview
 * button. The toggle passes the car id and the new default flag ("1" to use, "0" to cancel) to the
 * owning MyCarFragment, which carries out the change. Preview asks the hosting CarActivity to play
 * the car's animation. Rows are appended through addAll, which skips cars already listed, and
 * removed by clear; getmData exposes the live list.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class MyCarAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<MyCar.LimoBean> mData = new ArrayList<>();

    public void clear() {
        if (mData != null) mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Duplicates are detected with the bean's equals. For example, with 4 rows and 3 incoming cars
     * of which 1 is already listed, 2 are added and positions 4 to 5 are notified.
     */
    public void addAll(List<MyCar.LimoBean> data) {
        int size = this.mData.size();
        for (MyCar.LimoBean dataBean : data) {
            if (!this.mData.contains(dataBean)) {
                this.mData.add(dataBean);
            }
        }

        // The list only grows in this method, so the difference is the number added; nothing is
        // notified when every incoming car was already present.
        if (size != this.mData.size()) {
            notifyItemRangeInserted(size, Math.abs(mData.size() - size));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses MyCarViewHolder.
        return super.getItemViewType(position);
    }

    /**
     * May be null; the toggle click then does nothing.
     */
    private MyCarFragment mMyCarFragment;

    public MyCarAdapter(Context context, MyCarFragment fragment) {
        this.context = context;
        mMyCarFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyCarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_car, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyCarViewHolder myCarViewHolder = (MyCarViewHolder) holder;
        final MyCar.LimoBean dataBean = mData.get(position);
        myCarViewHolder.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        myCarViewHolder.mDriveName.setText(dataBean.getName());
        // The price view is filled with the car's end_at string.
        myCarViewHolder.mDrivePrice.setText(dataBean.getEnd_at());
        // An is_default of "1" marks the car in use and shows the used label; any other value
        // shows the use label. is_default must be non-null or equals throws.
        if (dataBean.getIs_default().equals("1")) {
            myCarViewHolder.mDriveUse.setText(context.getResources().getString(R.string.seat_drive_used));
        } else {
            myCarViewHolder.mDriveUse.setText(context.getResources().getString(R.string.seat_drive_use));
        }
        myCarViewHolder.mDriveUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener changes neither dataBean nor the label; the row shows the new
                // state only after the data is replaced and rebound.
                if (mMyCarFragment != null && !dataBean.getIs_default().equals("1")) {//点击使用这座豪车
                    mMyCarFragment.setDefaultSeat(dataBean.getId(), "1");
                } else if (mMyCarFragment != null) {//取消座驾
                    mMyCarFragment.setDefaultSeat(dataBean.getId(), "0");
                }
            }
        });

        myCarViewHolder.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview works only when the adapter was built with a CarActivity context;
                // otherwise the tap is ignored.
                if (context != null && context instanceof CarActivity) {
                    ((CarActivity) context).setAnimation(dataBean.toRoomDriveCar());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the live list, not a copy, so callers who edit it must notify the adapter
     * themselves.
     */
    public List<MyCar.LimoBean> getmData() {
        return mData;
    }

    class MyCarViewHolder extends RecyclerView.ViewHolder {
        private View leftLine;
        private View rightLine;
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName;
        private TextView mDrivePrice;
        private TextView mDriveUse;
        private TextView mDrivePreview;

        public MyCarViewHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
            mDriveImage = (SimpleDraweeView) itemView.findViewById(R.id.seat_drive_image);
            mDriveName = (TextView) itemView.findViewById(R.id.seat_drive_name);
            mDrivePrice = (TextView) itemView.findViewById(R.id.seat_drive_price);
            mDriveUse = (TextView) itemView.findViewById(R.id.seat_drive_use);
            mDrivePreview = (TextView) itemView.findViewById(R.id.seat_drive_preview);
        }
    }

}
