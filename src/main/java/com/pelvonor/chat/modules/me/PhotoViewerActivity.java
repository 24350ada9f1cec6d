package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.base.BaseActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;

/**
 * Pages through the pictures of "photo_list" (full URLs), starting at index "id".
 */
public class PhotoViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_viewer_activity);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photo_list") == null
                ? new ArrayList<>() : getIntent().getStringArrayListExtra("photo_list");
        final TextView tvIndex = findViewById(R.id.tv_photo_index);
        ViewPager viewPager = findViewById(R.id.vp_photo_viewer);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                PhotoViewFragment fragment = new PhotoViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ImageUrl", photos.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + photos.size());
            }
        });
        int start = Math.max(0, Math.min(getIntent().getIntExtra("id", 0), photos.size() - 1));
        tvIndex.setText(photos.isEmpty() ? "" : (start + 1) + "/" + photos.size());
        viewPager.setCurrentItem(start, false);
    }
}
