/*
 * Shows treasure boxes whose `click` state chooses among a wait label, a running countdown, a
 * claim button, or the opened box's name. Running countdowns share one start time,
 * `mCountDownBase`, set by the first countdown bound after a refresh. Ticks then compute each
 * item's remaining seconds against that shared base. When a countdown reaches zero it swaps itself
 * for the claim button and re-arms the base for the next countdown. Tapping a row while its claim
 * button is shown notifies `OnGetSucListener`, at most once per `TIME_INTERVAL` milliseconds
 * across all rows.
 */
package com.pelvonor.chat.modules.room.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.textview.FuturaTextView;
import com.pelvonor.chat.modules.room.model.WatchInfo;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

public class RoomWatchTheTimeaAdapter extends RecyclerView.Adapter<RoomWatchTheTimeaAdapter.ViewHolder> {

    /**
     * Minimum gap, in milliseconds, between two claim clicks that reach the listener.
     */
    public static final long TIME_INTERVAL = 500;

    private Context mContext;
    /**
     * Value from `SystemClock.elapsedRealtime()` in milliseconds that all countdowns measure their
     * elapsed time from.
     */
    private long mCountDownBase = 0;
    /**
     * True until a countdown tick runs with time left, and set back to true when any countdown
     * ends or the data is refreshed.
     */
    private boolean isFirstCountDown = true;
    /**
     * Shared by every row, so a quick tap on a second box within the interval is ignored too.
     */
    private long mLastClickTime;
    private ArrayList<WatchInfo.Item> mList = new ArrayList<>();
    private OnGetSucListener mListener;

    public RoomWatchTheTimeaAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_watch_treasure_box, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        WatchInfo.Item item = mList.get(i);
        if (null == item) return;
        // Rows whose layout has no chronometer are left unbound.
        if (null == viewHolder.mTvChronometer) {
            return;
        }
        viewHolder.mSdvBox.setImageURI(OtherUtils.getFileUrl(item.getPic()));

        // States are text codes: "0" waits, "1" counts down, "2" can be claimed, and "3" is
        // already claimed. Any other value changes no visibility, so a recycled holder keeps its
        // previous state.
        switch (item.getClick()) {
            case "0":
                //请稍等
                viewHolder.mTvChronometer.setText("请稍等");
                viewHolder.mTvChronometer.stop();
                viewHolder.mTvChronometer.setVisibility(View.VISIBLE);
                viewHolder.mTvGetBtn.setVisibility(View.GONE);
                viewHolder.mTvName.setVisibility(View.GONE);
                break;
            case "1":
                //倒计时
                setCountDownTimeStart(viewHolder, item.getTime());
                viewHolder.mTvChronometer.setVisibility(View.VISIBLE);

                viewHolder.mTvGetBtn.setVisibility(View.GONE);
                viewHolder.mTvName.setVisibility(View.GONE);
                break;
            case "2":
                //领取
                viewHolder.mTvGetBtn.setVisibility(View.VISIBLE);

                //设置开箱后数据还原
                viewHolder.mTvChronometer.setVisibility(View.GONE);
                viewHolder.mTvName.setVisibility(View.GONE);
                break;
            case "3":
                //已领取
                //設置箱子名稱
                viewHolder.mTvName.setText(item.getName());
                viewHolder.mTvGetBtn.setVisibility(View.GONE);

                //设置开箱后数据还原
                viewHolder.mTvChronometer.setVisibility(View.GONE);
                viewHolder.mTvName.setVisibility(View.VISIBLE);
                break;
        }

        // Visibility of the claim button acts as the row's claimable flag. This covers a countdown
        // that has just finished during ticking and has not yet been refreshed from data.
        viewHolder.itemView.setOnClickListener(v -> {
            if (viewHolder.mTvGetBtn.getVisibility() != View.VISIBLE) {
                return;
            }
            long time = System.currentTimeMillis();
            // Example: a click at 1000 ms after one at 700 ms has a gap of 300, which is not more
            // than 500, so it is dropped. The time of the last click is updated only when a click
            // passes.
            if (time - mLastClickTime > TIME_INTERVAL) {
                mLastClickTime = time;
                if (mListener != null) {
                    mListener.onGetSucListener();
                }
            }
        });
    }

    /**
     * `time` is the remaining seconds at the moment the base was taken. A value of zero or less
     * only stops the chronometer and leaves its text unchanged.
     */
    private void setCountDownTimeStart(final ViewHolder viewHolder, final long time) {
        if (time > 0) {
            // Only the first countdown after refreshData sets the shared base; later binds keep
            // mCountDownBase so running countdowns continue.
            if (isFirstCountDown) {
                long base = SystemClock.elapsedRealtime();
                viewHolder.mTvChronometer.setBase(base);
                mCountDownBase = base;
            } else {
                viewHolder.mTvChronometer.setBase(mCountDownBase);
            }
            viewHolder.mTvChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Remaining seconds are the item's time minus the whole seconds elapsed since
                    // the shared base. Example: with `time` 90 and 30 s elapsed, countdown is 60,
                    // so hour is 0, minute is 1, seconds is 0, and the text shows "01:00". Hours
                    // are not printed, so 3700 shows "01:40".
                    long countdown = time - ((SystemClock.elapsedRealtime() / 1000) - mCountDownBase / 1000);
                    int hour = (int) (countdown / 3600);
                    int minute = (int) (countdown - hour * 3600) / 60;
                    int seconds = (int) (countdown - hour * 3600 - minute * 60);
                    String mm = minute < 10 ? "0" + minute : minute + "";
                    String ss = seconds < 10 ? "0" + seconds : seconds + "";
                    viewHolder.mTvChronometer.setText(mm + ":" + ss);
                    //当倒计时等于0时，停止
                    if (hour != 0 || minute != 0 || seconds != 0) {
                        // A skipped tick can jump past zero. Example: a countdown of -1 gives
                        // seconds -1, and the row switches to the claim button just as it does at
                        // zero.
                        if (hour < 0 || minute < 0 || seconds < 0) {
                            viewHolder.mTvChronometer.setText("请稍等");
                            viewHolder.mTvChronometer.stop();
                            viewHolder.mTvChronometer.setVisibility(View.GONE);
                            viewHolder.mTvName.setVisibility(View.GONE);
                            viewHolder.mTvGetBtn.setVisibility(View.VISIBLE);
                            isFirstCountDown = true;
                            return;
                        }
                        // A tick with time left fixes the base, so later binds continue from it
                        // instead of restarting.
                        isFirstCountDown = false;
                    } else {
                        viewHolder.mTvChronometer.setText("请稍等");
                        viewHolder.mTvChronometer.stop();
                        viewHolder.mTvChronometer.setVisibility(View.GONE);
                        viewHolder.mTvName.setVisibility(View.GONE);
                        viewHolder.mTvGetBtn.setVisibility(View.VISIBLE);
                        isFirstCountDown = true;
                    }
                }
            });
            viewHolder.mTvChronometer.start();
        } else { //当倒计时0时，停止
            viewHolder.mTvChronometer.stop();
        }
    }

    public void refreshData(ArrayList<WatchInfo.Item> data) {
        // New times count from now, so the next countdown sets the shared base again.
        isFirstCountDown = true;
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * A single listener is kept; setting another replaces it, and null turns off claim
     * notifications.
     */
    public void setOnGetSucListener(OnGetSucListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSdvBox;
        public Chronometer mTvChronometer;
        public FuturaTextView mTvGetBtn;
        public TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mSdvBox = itemView.findViewById(R.id.sdv_box);
            this.mTvChronometer = itemView.findViewById(R.id.tv_chronometer);
            this.mTvGetBtn = itemView.findViewById(R.id.tv_get_btn);
            this.mTvName = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Called on a throttled tap of a row that currently shows its claim button, with no item or
     * position passed.
     */
    public interface OnGetSucListener {
        void onGetSucListener();
    }
}
