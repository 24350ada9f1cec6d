/*
 * Pages through a user's header pictures and videos in a ViewPager and drives an auto-advance
 * loop. The adapter registers itself as the pager's page listener and also acts as the Runnable
 * posted on a main-looper Handler. Each page selection cancels the pending post, updates the
 * optional "n/total" counter and posts again, so the pager moves one page forward every 2 seconds.
 * startLoop and stopLoop let the host resume or pause the cycle, and getItemPosition makes
 * notifyDataSetChanged rebuild every page.
 */
package com.pelvonor.chat.modules.userinfo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderPictureAdapter extends PagerAdapter implements Runnable, ViewPager.OnPageChangeListener {

    /**
     * 2000 ms between automatic page advances.
     */
    private static final int DEFAULT_DELAY_MILLIS = 1000 * 2;

    private int mCurrentIndex = 0;

    private TextView textView;

    private int mDelayMillis = DEFAULT_DELAY_MILLIS;

    private ViewPager mViewPager;

    /**
     * The Handler uses the main looper so run executes on the UI thread, where the ViewPager may
     * be touched.
     */
    private Handler mHandler;

    /**
     * The adapter keeps its own list, filled from the constructor argument, so later changes to
     * the caller's list are not seen; getData exposes this internal list.
     */
    private List<UserHeaderPic> mData = new ArrayList<>();

    private LayoutInflater mInflater;

    private OnBannerItemClickListener mListener;

    public List<UserHeaderPic> getData() {
        return mData;
    }

    public HeaderPictureAdapter(ViewPager viewPager, Context context, List<UserHeaderPic> data) {
        mData.clear();
        mData.addAll(data);
        mInflater = LayoutInflater.from(context);
        this.mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final UserHeaderPic userHeaderPic = mData.get(position);
        // The view is inflated without a parent and added to the container by hand. The returned
        // view is the page key, which isViewFromObject compares by identity.
        View convertView = mInflater.inflate(R.layout.pic_item_in_user_home_page, null);
        SimpleDraweeView simpleDraweeView = convertView.findViewById(R.id.sdv_picture);
        simpleDraweeView.setImageURI(OtherUtils.getFileUrl(userHeaderPic.getPictureUrl()));
        ImageView ivVideoPlay = convertView.findViewById(R.id.iv_video_play);
        // The play icon is shown only for entries that are not pictures.
        ivVideoPlay.setVisibility(userHeaderPic.isPicture() ? View.GONE : View.VISIBLE);
        container.addView(convertView);

        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBannerItemClick(userHeaderPic, v);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view, because instantiateItem returned that view itself as the key.
        container.removeView((View) object);
    }

    @Override
    public void run() {
        int current = mViewPager.getCurrentItem();
        // Smooth-scrolls one page ahead. The resulting onPageSelected schedules the next step, so
        // run does not need to post itself.
        mViewPager.setCurrentItem(current + 1, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // Clearing any pending post before posting again keeps only one advance queued, even when
        // the user swipes by hand.
        mHandler.removeCallbacks(this);
        if (textView != null) {
            // The counter is 1-based; for example, item 0 of 5 reads "1/5".
            textView.setText((mViewPager.getCurrentItem() + 1) + "/" + mData.size());
        }
        autoScroll();
    }

    public void autoScroll() {
        // autoScroll does not remove an existing post, so calling it by itself can queue a second
        // advance.
        mHandler.postDelayed(this, mDelayMillis);
    }

    public void stopLoop() {
        mHandler.removeCallbacks(this);
    }

    public void startLoop() {
        // Removing first means repeated calls to startLoop still leave a single pending advance.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, mDelayMillis);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale after notifyDataSetChanged, so each visible page
        // goes through destroyItem and instantiateItem again.
        return POSITION_NONE;
    }
}
