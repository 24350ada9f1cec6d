/*
 * Feeds poster pages to a ViewPager. The page count is the list's size, but the list's Integer
 * values are never read, and every page shows the same fixed image URI. Each page is its own key
 * object: instantiateItem adds the inflated view to the container and returns it, destroyItem
 * removes that view, and isViewFromObject compares by identity.
 */
package com.pelvonor.chat.modules.apprentice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavovia.huadeng.R;

import java.util.List;

public class PosterViewPager extends PagerAdapter {


    private List<Integer> mData;
    private LayoutInflater mInflater;

    public PosterViewPager(Context context, List<Integer> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.poster_item, container, false);
        SimpleDraweeView sdvPoster = view.findViewById(R.id.sdv_poster);
        // Fresco's aspect ratio is width divided by height, so 0.5625 makes each poster's height
        // 16/9 of its width.
        sdvPoster.setAspectRatio(0.5625f);
        sdvPoster.setImageURI("http://e.hiphotos.baidu.com/image/pic/item/dc54564e9258d1092f7663c9db58ccbf6c814d30.jpg");

        container.addView(view);
        return  view;
    }

    @Override
    public void destroyItem(@NonNull  ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
