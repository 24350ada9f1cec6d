/*
 * Lists cars for sale with an image, a name and a price text, and offers preview and buy actions
 * on each row. Preview hands the car to the hosting screen only when that screen is a CarActivity.
 * Buy first shows a confirm dialog, then sends a create request with the car id; when
 * showErrorCode returns false, it shows a toast and sends a local broadcast. addAll and clear
 * change the list without notifying the view.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SeatDrive;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cars on sale: preview one, or buy it with coins (limo/create).
 */
public class SeatDriveAdapter extends RecyclerView.Adapter<SeatDriveAdapter.ViewHolder> {
    private final Context mContext;
    private final List<SeatDrive.DataBean> mData = new ArrayList<>();

    public SeatDriveAdapter(Context context) {
        mContext = context;
    }

    public void addAll(List<SeatDrive.DataBean> list) {
        mData.addAll(list);
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_car, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SeatDrive.DataBean car = mData.get(position);
        holder.image.setImageURI(OtherUtils.getFileUrl(car.getImage()));
        holder.name.setText(car.getName());
        // The price string takes the price and the number of days as its two format arguments.
        holder.price.setText(mContext.getString(R.string.seat_drive_price, car.getPrice(), car.getDays()));
        // The use button always reads as a buy button in this list.
        holder.use.setText(R.string.seat_drive_buy);
        holder.use.setOnClickListener(v -> confirmBuy(car));
        holder.preview.setOnClickListener(v -> {
            // In any other context the preview tap does nothing.
            if (mContext instanceof CarActivity) {
                ((CarActivity) mContext).setAnimation(car.toRoomDriveCar());
            }
        });
    }

    /**
     * Nothing is sent until the user confirms. The dialog repeats the row's name and its price
     * text.
     */
    private void confirmBuy(SeatDrive.DataBean car) {
        PopConfirmView.getInstance()
                .setTitle(car.getName())
                .setText(mContext.getString(R.string.seat_drive_price, car.getPrice(), car.getDays()))
                .setYesText(mContext.getString(R.string.seat_drive_buy))
                .setYesClickListener(v -> buy(car))
                .show(mContext);
    }

    private void buy(SeatDrive.DataBean car) {
        // The car id is appended to the create endpoint as the id query parameter.
        String url = ApiUtils.getApiLimoCreate("&id=" + car.getId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // A false return from showErrorCode is taken as success; when an error code is shown,
            // no toast or broadcast follows.
            if (!MySingleton.showErrorCode(mContext, response)) {
                ToastUtils.getInstance().showToast(mContext.getString(R.string.seat_drive_bought));
                // The store and my cars reload on this broadcast.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("buyCar"));
            }
        }, error -> MySingleton.showVolleyError(mContext, error));
        // Volley runs the request off the main thread and delivers the reply later, so the
        // callbacks rely on mContext, which the adapter keeps for its whole life.
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView name, price, use, preview;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.seat_drive_image);
            name = itemView.findViewById(R.id.seat_drive_name);
            price = itemView.findViewById(R.id.seat_drive_price);
            use = itemView.findViewById(R.id.seat_drive_use);
            preview = itemView.findViewById(R.id.seat_drive_preview);
        }
    }
}
