/*
 * Shows speed-dating cards where only the first item is bound to data: avatar, name, city and age,
 * signature and a live stream. Binding it stops the previous stream, adds a fresh
 * PLVideoTextureView, passes it with the play URL and mic value to the shared
 * SpeedDatingPullHelper and starts a countdown whose length comes from PreferenceManager. The
 * countdown and the change/accept buttons sit outside the list and arrive through setDisplayView,
 * which must run before that bind or before clear(). Playback flag 0 reveals them and hides the
 * card's loading views, and a countdown reaching zero notifies the CountDownCallBack.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvalia.wtbeautylibrary.widgets.ViewLive;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.List;

public class DatingCardAdapter extends RecyclerView.Adapter {

    public static final String TAG = DatingCardAdapter.class.getSimpleName();
    /**
     * Backing list shared by reference: addAll and clear change it in place, and getList returns
     * this same object.
     */
    private List<JoinDating> list;
    private Context mContext;
    /**
     * These views come from outside the RecyclerView through setDisplayView. Of them, only the
     * countdown and ll_change_accept are used here, by the first card's bind and by the countdown
     * methods.
     */
    private TextView tv_name;
    private TextView tv_id;
    private TextView tv_fav;
    private SimpleDraweeView sd_avator;
    private CircleTextProgressbar tv_count_down;
    private LinearLayout ll_change_accept;
    /**
     * Replaced by a newly created view every time the first card is bound with a play URL.
     */
    private PLVideoTextureView mPl_video;
    private SpeedDatingPullHelper speedDatingPullHelper;

    private CountDownCallBack mCountDownCallBack;
    /**
     * Countdown length in seconds. It is read once here and again in initCountDown, so each new
     * stream uses the current setting.
     */
    private int count_down = PreferenceManager.getInstance().getDatingNextTime();

    public DatingCardAdapter(Context mContext, List<JoinDating> list, SpeedDatingPullHelper speedDatingPullHelper) {
        this.list = list;
        this.mContext = mContext;
        this.speedDatingPullHelper = speedDatingPullHelper;
    }

    public void setDisplayView(TextView tv_name, TextView tv_id, TextView tv_fav
            , SimpleDraweeView sd_avator, CircleTextProgressbar tv_count_down, LinearLayout ll_change_accept) {
        this.tv_name = tv_name;
        this.tv_id = tv_id;
        this.tv_fav = tv_fav;
        this.sd_avator = sd_avator;
        this.tv_count_down = tv_count_down;
        this.ll_change_accept = ll_change_accept;
    }

    /**
     * Appends and announces only the new range: with 3 items and 2 added, items 3 and 4 are
     * reported as inserted. An empty input makes List.addAll return false, so nothing is
     * announced.
     */
    public void addAll(List<JoinDating> list) {
        int lastIndex = this.list.size();
        if (this.list.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    /**
     * Stops and resets the countdown before emptying the list, which needs tv_count_down to have
     * been set.
     */
    public void clear() {
        countDownEnd();
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dating_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        // Only position 0 gets data and video; every other position just has its loading views
        // adjusted.
        if (position == 0) {
            final JoinDating joinDating = list.get(position);
            myHolder.sd_avator.setImageURI(OtherUtils.getFileUrl(joinDating.getAvatar()));
            myHolder.tv_name.setText(joinDating.getNickname());
            myHolder.tv_locate_age.setText(joinDating.getCity() + " " + joinDating.getAge() + "岁");
            myHolder.tv_sign.setText(joinDating.getSign());
            myHolder.tv_sign.setVisibility(joinDating.getSign() != null && !joinDating.getSign().isEmpty() ? View.VISIBLE : View.GONE);

            // Drops the texture view from an earlier bind so only one player view sits in the
            // card.
            myHolder.fl_video_layout.removeAllViews();

            // The helper is shared, so the previous stream is stopped before a new one is
            // attached.
            speedDatingPullHelper.stopPlay();
            //判断拉流地址是否为空
            if (joinDating.getDating_play_url() == null || joinDating.getDating_play_url().isEmpty()) {
                noListData(myHolder);
            } else {
                initCountDown();
                speedDatingPullHelper.setOnPlayCallback(new SpeedDatingPullHelper.OnPlayCallback() {
                    @Override
                    public void onPlay(int flag) {
                        // Flag 0 is the only value acted on. It shows the countdown and
                        // change/accept buttons, null-checked because they come from
                        // setDisplayView, and it stops and hides the loading animations.
                        if (flag == 0) {
                            //显示倒计时
                            if (tv_count_down != null) {
                                tv_count_down.setVisibility(View.VISIBLE);
                            }
                            //显示换、接按钮
                            if (ll_change_accept != null) {
                                ll_change_accept.setVisibility(View.VISIBLE);
                            }
                            myHolder.ll_speeding_loading.setVisibility(View.GONE);
                            myHolder.loadingDrawable.stop();
                            myHolder.loadingDotDrawable.stop();
                            myHolder.ll_loading.setVisibility(View.GONE);
                        }
                    }
                });
                mPl_video = new PLVideoTextureView(mContext);
                mPl_video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                myHolder.fl_video_layout.addView(mPl_video);

                // The view, URL and mic value are all set on the helper before playVideo starts
                // the stream.
                speedDatingPullHelper.setPLVideoTextureView(mPl_video);
                speedDatingPullHelper.setPlayUrl(joinDating.getDating_play_url());
                speedDatingPullHelper.setMic(joinDating.getMic());
                speedDatingPullHelper.playVideo();
            }
        } else {
            noListData(myHolder);
            // Position 1 keeps its loading animation running; positions 2 and beyond stop it and
            // hide ll_loading.
            if (position != 1) {
                myHolder.loadingDrawable.stop();
                myHolder.loadingDotDrawable.stop();
                myHolder.ll_loading.setVisibility(View.GONE);
            }
        }
    }

    private void noListData(MyViewHolder holder) {
        holder.ll_speeding_loading.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Reports zero when no list was given.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        final MyViewHolder myHolder = (MyViewHolder) holder;

        // Stops both loading animations when a card leaves the window so they do not keep running
        // off screen.
        myHolder.loadingDrawable.stop();
        myHolder.loadingDotDrawable.stop();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout fl_video_layout;
        public AnimationDrawable loadingDrawable;
        public AnimationDrawable loadingDotDrawable;
        public LinearLayout ll_loading;
        public ImageView iv_loading;
        public ImageView iv_loading_dot;
        public LinearLayout ll_speeding_loading;
        public TextView tv_loading;
        public TextView tv_name;
        public TextView tv_locate_age;
        public TextView tv_sign;
        public SimpleDraweeView sd_avator;
        public ViewLive viewLive;


        MyViewHolder(View view) {
            super(view);
            fl_video_layout = (FrameLayout) view.findViewById(R.id.fl_video_layout);
        }
    }

    private void initCountDown() {
        // Reloads the length and shows it as text before the progress bar starts.
        count_down = PreferenceManager.getInstance().getDatingNextTime();
        tv_count_down.setText(String.valueOf(count_down));
        countDownUpdate();
    }

    private void countDownUpdate() {
        // The setting is in seconds and the bar takes milliseconds, so 15 becomes 15000.
        tv_count_down.setTimeMillis(count_down * 1000);
        tv_count_down.start();
        tv_count_down.setCountdownProgressListener(0, new CircleTextProgressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, int progress) {
                // At progress 0 the callback fires and the bar is stopped. With no callback
                // registered, neither happens.
                if (progress == 0) {
                    if (mCountDownCallBack != null) {
                        mCountDownCallBack.onCountDownEnd();
                        tv_count_down.stop();
                    }
                }
            }
        });
    }

    public void setCountDownCallBack(CountDownCallBack countDownCallBack) {
        mCountDownCallBack = countDownCallBack;
    }

    /**
     * Implemented by the host to learn when a card's countdown has run out.
     */
    public interface CountDownCallBack {
        void onCountDownEnd();
    }

    /**
     * Stops the bar and sets its progress back; used by clear().
     */
    private void countDownEnd() {
        tv_count_down.stop();
        tv_count_down.resetProgress();
    }

    public List<JoinDating> getList() {
        return list;
    }
}
