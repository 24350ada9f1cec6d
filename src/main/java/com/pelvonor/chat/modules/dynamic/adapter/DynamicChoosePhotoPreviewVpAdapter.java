/*
 * Pages through locally picked images in a ViewPager, building a new photo fragment for each page.
 * The adapter keeps the caller's list, so its size is the page count and each position indexes
 * straight into it.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.modules.me.PhotoViewFragment;
import com.pelvonor.chat.utils.LogUtil;

import java.util.List;

public class DynamicChoosePhotoPreviewVpAdapter extends FragmentStatePagerAdapter {

    private List<ImageItem> images;

    public DynamicChoosePhotoPreviewVpAdapter(FragmentManager fm, List<ImageItem> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoViewFragment photoViewFragment = new PhotoViewFragment();
        Bundle bundle = new Bundle();
        String path = "file://" + images.get(position).path;
        LogUtil.log("path --> " + path);
        bundle.putString("ImageUrl", path);
        photoViewFragment.setArguments(bundle);
        return photoViewFragment;
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
