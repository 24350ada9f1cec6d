/*
 * Previews picked images in a ViewPager, lets the user toggle each one in or out of a selection
 * capped at nine, and then either returns the selection or moves on to DynamicAddActivity. The
 * image list comes from the ListImages holder when set, else from the intent, and the starting
 * selection and position come from the intent. checked, onPageSelected, back and onFinishClick all
 * read or change the same mSelectedImages list. Every page change updates the "n/total" title and
 * the check icon.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.ListImages;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicChoosePhotoPreviewVpAdapter;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.util.List;

public class DynamicPhotoChoosePreviewActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private List<ImageItem> mImages;
    /**
     * Edited in place by checked; contains and remove match items through ImageItem's equality.
     */
    private List<ImageItem> mSelectedImages;
    private int mPosition;
    /**
     * The title shows the one-based page and the total, for example "3/12" on index 2 of twelve
     * images.
     */
    private static final String TITLE_FORMAT = "%d/%d";
    /**
     * The finish label shows the current selection count out of the nine-image cap.
     */
    private static final String FINISH_FORMAT = "完成（%d/9）";

    private TextView mTvTitle;
    private TextView mTvFinish;
    private ImageView mIvChecked;
    private ViewPager mViewPager;
    private DynamicChoosePhotoPreviewVpAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_choose_photo_preview_activity);
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        // The static holder takes precedence, and the "images" extra is read only when the holder
        // returns null.
        if(ListImages.getImages()!=null){
            mImages = ListImages.getImages();
        }else{
            mImages = (List<ImageItem>) intent.getSerializableExtra("images");
        }
        mSelectedImages = (List<ImageItem>) intent.getSerializableExtra("selected_images");
        mPosition = intent.getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back_titlebar).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title_titlebar);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
        mIvChecked = (ImageView) findViewById(R.id.iv_right_choose);

        mTvTitle.setText(String.format(TITLE_FORMAT, mPosition + 1, mImages.size()));
        mTvFinish.setText(String.format(FINISH_FORMAT, mSelectedImages.size()));

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new DynamicChoosePhotoPreviewVpAdapter(getSupportFragmentManager(), mImages);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
        // Calling onPageSelected directly makes sure the title and check icon match the starting
        // page even if the pager does not report the initial selection.
        onPageSelected(mViewPager.getCurrentItem());

        mIvChecked.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_titlebar:
                back();
                break;
            case R.id.iv_right_choose:
                checked();
                break;
            case R.id.tv_finish:
                onFinishClick();
                break;
        }
    }

    private void onFinishClick() {
        // A null or empty selection leaves the screen open and starts nothing.
        if (mSelectedImages==null||mSelectedImages.size()==0){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) mSelectedImages);
        Intent intent = new Intent(DynamicPhotoChoosePreviewActivity.this, DynamicAddActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity, leaving DynamicAddActivity on top.
        finishAffinity();
    }

    private void checked() {
        int index = mViewPager.getCurrentItem();
        ImageItem imageItem = mImages.get(index);
        // Tapping toggles the current page's image. When nine are already selected, a new image is
        // refused with a toast and the icon stays unchecked.
        if (mSelectedImages.contains(imageItem)) {
            mSelectedImages.remove(imageItem);
            mIvChecked.setImageResource(R.drawable.ic_photo_check_e);
        } else {
            if (mSelectedImages.size() == 9) {
                ToastUtils.getInstance().showToast("最多能选择9张图片");
                return;
            }
            mSelectedImages.add(imageItem);
            mIvChecked.setImageResource(R.drawable.ic_photo_checked);
        }
        // For example, after a third image is picked, the label shows 3 of 9.
        mTvFinish.setText(String.format(FINISH_FORMAT, mSelectedImages.size()));
    }

    @Override
    public void onBackPressed() {
        // System back goes through back() so the caller still receives the current selection.
        back();
    }

    private void back() {
        // The selection is returned with RESULT_OK every time, whether or not it changed.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_images", (Serializable) mSelectedImages);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The check icon reflects whether the newly shown image is in mSelectedImages.
        mTvTitle.setText(String.format(TITLE_FORMAT, position + 1, mImages.size()));
        ImageItem imageItem = mImages.get(position);
        if (mSelectedImages.contains(imageItem)) {
            mIvChecked.setImageResource(R.drawable.ic_photo_checked);
        } else {
            mIvChecked.setImageResource(R.drawable.ic_photo_check_e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
