/*
 * Hosts a two-page picker: the first page chooses photos, and an optional second page chooses a
 * video. A title bar holds the tabs, a sliding indicator and a next/finish button that shows the
 * selected count. Intent extras decide whether the video page exists ("show_type"), whether the
 * selection goes back to the caller ("for_result"), and which images start selected ("images").
 * Tab clicks and pager callbacks keep the tab colors, the indicator offset and the button text in
 * step, and selection counts arrive through EventBus while the activity is resumed. The photo tab
 * or its arrow opens a folder popup that reloads the photo page with the chosen image set.
 * Finishing passes the photo fragment's selection either back as the result or on to
 * DynamicAddActivity.
 */
package com.pelvonor.chat.modules.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.ImageSet;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicPhotoVideoVpAdapter;
import com.pelvonor.chat.modules.dynamic.adapter.LocalImageSetAdapter;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicPhotoChooseFragment;
import com.pelvonor.chat.modules.dynamic.fragment.DynamicVideoChooseFragment;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发动态：照片，视频选择
 */
public class DynamicPhotoVideoChooseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Both formats take the current selected count through String.format; the finish form is used
     * when the caller expects a result.
     */
    private static final String FINISH_FORMAT = "完成（%d/9）";
    private static final String NEXT_FORMAT = "下一步（%d）";

    private TextView mTvPhotoTab;//选择材质的照片tab
    private TextView mTvVideoTab;//选择材质的视频tab
    private ImageView mIvPhotoMore; //选择 照片 的更多（切换目录）
    private TextView mTvNext;//下一步，或者是完成（已选图片数/9）
    private ViewPager mViewPager;
    private View mViewIndicator;
    private View mViewAnchor;//选择目录的PopuWindow显示的锚点
    private View mViewPopShowBg;

    private DynamicPhotoChooseFragment mPhotoChooseFragment;
    private DynamicVideoChooseFragment mVideoChooseFragment;
    private DynamicPhotoVideoVpAdapter mVpAdapter;

    /**
     * Replaced in onCreate once the extras are read; every later count refresh formats with
     * whichever value is set then.
     */
    private String mNextOrFinishFormat = NEXT_FORMAT;

    /**
     * Window coordinates measured after layout. They stay 0 until measured, so indicator math run
     * before then works from zeros.
     */
    private int mPhotoTabLeft;//“照片”tab的left
    private int mPhotoTabWidth;//“照片”tab的宽度
    private int mVideoTabLeft;
    private int mVideoTabWith;
    private int mIndicatorWidth;//indicator宽度

    private List<ImageItem> mInitSelecteds;//打开界面的时候，已经选中的

    private PopupWindow mFolderPopupWindow;
    private ListView mLvFolder;
    private LocalImageSetAdapter mImageSetAdapter;
    private int mWidth;
    private int mHeight;

    /**
     * A non-zero value leaves the video fragment out of the pager and hides both the video tab and
     * the indicator.
     */
    private int mShowType = 0;//默认0，图片和视频都显示，非0：只显示图片
    //如果是true,点击“完成”，把选中的图片传回去
    private boolean mIsForResult = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_photo_video_choose);
        mIndicatorWidth = OtherUtils.dpToPx(20);
        Intent intent = getIntent();
        mShowType = intent.getIntExtra("show_type", 0);
        mIsForResult = intent.getBooleanExtra("for_result", false);
        if (intent.hasExtra("images")) {
            // Unchecked cast of whatever list the caller serialized; the field stays null when the
            // extra is absent.
            mInitSelecteds = (List<ImageItem>) intent.getSerializableExtra("images");
        }
        // Must run after the extras are read, because the fragments are built from mInitSelecteds
        // and mIsForResult and the pager contents depend on mShowType.
        initView();
        mNextOrFinishFormat = mIsForResult ? FINISH_FORMAT : NEXT_FORMAT;
        if (mInitSelecteds != null && mInitSelecteds.size() > 0) {
            mTvNext.setText(String.format(mNextOrFinishFormat, mInitSelecteds.size()));
        } else {
            mTvNext.setText(String.format(mNextOrFinishFormat, 0));
        }

        mViewIndicator.setVisibility(View.GONE);
        if (mShowType != 0) {
            mViewIndicator.setVisibility(View.GONE);
            return;
        }
        mViewIndicator.setVisibility(View.VISIBLE);
        //获取“照片”有关尺寸
        mTvPhotoTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPhotoTabWidth = mTvPhotoTab.getWidth();
                int[] location = new int[2];
                mTvPhotoTab.getLocationInWindow(location);

                mPhotoTabLeft = location[0];
                mTvPhotoTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setIndicatorLeft();
            }
        });
        //获取“视频”有关尺寸
        mTvVideoTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoTabWith = mTvVideoTab.getWidth();
                int[] location = new int[2];
                mTvVideoTab.getLocationInWindow(location);
                mVideoTabLeft = location[0];
                mTvVideoTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 设置 “照片”Indicator的位置
     */
    private void setIndicatorLeft() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewIndicator.getLayoutParams();
        // Centers the indicator under the tab: left 100, width 80 and indicator 60 px give 100 +
        // (80 - 60) / 2 = 110.
        params.leftMargin = mPhotoTabLeft + (mPhotoTabWidth - mIndicatorWidth) / 2;
        mViewIndicator.setLayoutParams(params);
    }

    private void initView() {
        mTvPhotoTab = (TextView) findViewById(R.id.tv_photo_tab);
        mTvVideoTab = (TextView) findViewById(R.id.tv_video_tab);
        mIvPhotoMore = (ImageView) findViewById(R.id.iv_photo_more);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewIndicator = findViewById(R.id.viewPagerIndicator);
        mViewAnchor = findViewById(R.id.rl_title_container);
        mViewPopShowBg = findViewById(R.id.view_bg);
        mViewPopShowBg.setVisibility(View.GONE);

        // Receives the initial selection, which may be null.
        mPhotoChooseFragment = DynamicPhotoChooseFragment.newInstance(mInitSelecteds);
        // Created even in photo-only mode, but it is added to the pager only when mShowType is 0.
        mVideoChooseFragment = DynamicVideoChooseFragment.newInstance(mIsForResult);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mPhotoChooseFragment);
        if (mShowType == 0) {
            fragments.add(mVideoChooseFragment);
            mTvVideoTab.setVisibility(View.VISIBLE);
        } else {
            mTvVideoTab.setVisibility(View.GONE);
        }

        mVpAdapter = new DynamicPhotoVideoVpAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mVpAdapter);
        mViewPager.addOnPageChangeListener(this);

        // With at most two pages, a limit of 2 keeps both fragments attached while switching
        // between them.
        mViewPager.setOffscreenPageLimit(2);

        mTvNext.setOnClickListener(this);
        mTvPhotoTab.setOnClickListener(this);
        mTvVideoTab.setOnClickListener(this);
        mIvPhotoMore.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // Screen size in pixels; only the height is used, to size the folder popup.
        mWidth = getResources().getDisplayMetrics().widthPixels;
        mHeight = getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * 切换图片目录
     */
    private void showAlbumWindow() {
        // Builds a new popup and adapter on each call, so each opening uses a fresh list.
        createPopupFolderList(mWidth, mHeight);
        // Index 0 is always the photo fragment, because it is added first in initView.
        DynamicPhotoChooseFragment photoFragment = (DynamicPhotoChooseFragment) mVpAdapter.getItem(0);
        List<ImageSet> imageSets = photoFragment.getImageSets();
        // Returns before showing anything while no folders are loaded.
        if (imageSets == null || imageSets.size() == 0) return;

        ImageSet imageSet = photoFragment.getCurrentImageSet();
        // Falls back to the first folder when the current set is not in the list.
        int position = 0;
        for (int i = 0; i < imageSets.size(); i++) {
            if (imageSet.equals(imageSets.get(i))) {
                position = i;
                break;
            }
        }
        mImageSetAdapter.refreshData(imageSets, position);

        if (mFolderPopupWindow.isShowing()) {
            mFolderPopupWindow.dismiss();
        } else {
            mFolderPopupWindow.showAsDropDown(mViewAnchor);
            mViewPopShowBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-measures after a folder change, because the photo tab text becomes the folder name and
     * its width changes. post defers the reads until the pending layout has run.
     */
    private void refreshViewIndicator() {
        if (mShowType != 0) {
            return;
        }
        //获取“照片”有关尺寸
        mTvPhotoTab.post(() -> {
            mPhotoTabWidth = mTvPhotoTab.getMeasuredWidth();
            int[] location = new int[2];
            mTvPhotoTab.getLocationInWindow(location);

            mPhotoTabLeft = location[0];
            setIndicatorLeft();
        });
        //获取“视频”有关尺寸
        mTvVideoTab.post(() -> {
            int[] location = new int[2];
            mTvVideoTab.getLocationInWindow(location);
            mVideoTabLeft = location[0];
        });
    }

    /**
     * 创建ImageSet列表PopupWindow
     */
    private void createPopupFolderList(int width, int height) {
        View view = LayoutInflater.from(this).inflate(R.layout.photo_folder_pop_layout, null);
        mLvFolder = (ListView) view.findViewById(R.id.lv_folder);

        mImageSetAdapter = new LocalImageSetAdapter(this);
        mLvFolder.setAdapter(mImageSetAdapter);
        mLvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row, reloads the photo page with that set, and renames the tab. The
                // "全部图片" set maps back to the default "照片" label.
                mImageSetAdapter.setSelectIndex(position);
                ImageSet imageSet = mImageSetAdapter.getItem(position);
                mPhotoChooseFragment.refresh(imageSet);
                mTvPhotoTab.setText("全部图片".equals(imageSet.name)
                        ? "照片" : imageSet.name);
                mFolderPopupWindow.dismiss();
                // The new tab text changes its width, so the indicator has to be centered again.
                refreshViewIndicator();
            }
        });

        mFolderPopupWindow = new PopupWindow(this);
        mFolderPopupWindow.setContentView(view);
        mFolderPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Takes five eighths of the screen height, for example 1600 px gives 1000 px.
        mFolderPopupWindow.setHeight(height * 5 / 8);
        // The transparent background plus focusable and outside-touchable settings let a tap
        // outside the list dismiss it.
        mFolderPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mFolderPopupWindow.setFocusable(true);
        mFolderPopupWindow.setOutsideTouchable(true);
        // Hides the dim layer that showAlbumWindow made visible.
        mFolderPopupWindow.setOnDismissListener(() -> {
            if(mViewPopShowBg !=null)
            mViewPopShowBg.setVisibility(View.GONE);
        });

    }

    /**
     * 显示图片目录列表，每个目录下，都可以选择照片
     */
    private void onPhotoTabClick() {
        // On the photo page a tap toggles the folder list. From the video page it only switches
        // pages without animation, and onPageSelected then updates the tabs.
        if (mViewPager.getCurrentItem() == 0) {
            showAlbumWindow();
        } else {
            mViewPager.setCurrentItem(0, false);
        }
    }

    private void updateTabTextColor(int index) {
        if (index == 0) {
            mTvPhotoTab.setTextColor(Color.parseColor("#FB396F"));
            mTvVideoTab.setTextColor(Color.parseColor("#353535"));
            mIvPhotoMore.setVisibility(View.VISIBLE);
            // Reads the count from the fragment, because the video page overwrote the button text
            // with 0.
            int selectedSize = mPhotoChooseFragment.getSelecteds() == null ? 0 : mPhotoChooseFragment.getSelecteds().size();
            mTvNext.setText(String.format(mNextOrFinishFormat, selectedSize));
        } else {
            mTvPhotoTab.setTextColor(Color.parseColor("#353535"));
            mTvVideoTab.setTextColor(Color.parseColor("#FB396F"));
            mIvPhotoMore.setVisibility(View.INVISIBLE);
            mViewPopShowBg.setVisibility(View.GONE);
            // Shows 0 because next() ignores clicks while the video page is current.
            mTvNext.setText(String.format(mNextOrFinishFormat, 0));
        }
    }

    /**
     * 点击下一步，或者完成
     */
    private void next() {
        // Any page after 0 is the video page.
        if (mViewPager.getCurrentItem() > 0) {//选择视频的时候，不能点击下一步
            return;
        }
        List<ImageItem> selecteds = mPhotoChooseFragment.getSelecteds();
        if (selecteds == null || selecteds.size() == 0) {
            return;
        }
        Bundle extra = new Bundle();
        // The list is stored as Serializable, so its runtime type must implement it or the cast
        // throws.
        extra.putSerializable("images", (Serializable) selecteds);
        if (mIsForResult) {
            Intent intent = new Intent();
            intent.putExtras(extra);
            setResult(Activity.RESULT_OK, intent);
        } else {
            Intent intent = new Intent(this, DynamicAddActivity.class);
            intent.putExtras(extra);
            startActivity(intent);
        }
        // Closes the picker in both branches, after setting the result or starting the next
        // screen.
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_photo_tab:
            case R.id.iv_photo_more:
                onPhotoTabClick();
                break;
            case R.id.tv_video_tab:
                // Page 1 exists only when mShowType is 0; otherwise this tab is hidden and cannot
                // be clicked.
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.tv_next:
                next();
                break;
        }
    }

    private void translateIndicator(int position, float positionOffset) {

        if (mViewIndicator == null) return;

        // The translation is the distance between the centered spot under the video tab and the
        // one under the photo tab; leftMargin already places the indicator at the photo spot. With
        // a photo spot of 110 and a video spot of 250 the distance is 140. Halfway from page 0
        // (position 0, offset 0.5) gives 70, and settled on page 1 gives 140.
        int startPoint = mVideoTabLeft + (mVideoTabWith - mIndicatorWidth) / 2;
        int endPoint = mPhotoTabLeft + (mPhotoTabWidth - mIndicatorWidth) / 2;
        float translationX = startPoint - endPoint;

        mViewIndicator.setTranslationX(translationX * position + translationX * positionOffset);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        translateIndicator(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabTextColor(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so count events sent while
        // paused are missed. Switching to the photo page resets the count from the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSelectedChange(LocalPhotoSelectedChangeEvent event) {
        // Replaces the button text with the count carried by the event, using the current next or
        // finish format.
        mTvNext.setText(String.format(mNextOrFinishFormat, event.count));
    }

}
