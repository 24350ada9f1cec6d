/*
 * Shows the device's local photos in a four-column grid and keeps track of which ones are
 * selected. Building the view the first time creates the adapter, applies any selection passed to
 * newInstance and asks LocalDataSource for media, which comes back through onImagesLoaded; every
 * album is kept and the first one is shown. The host can switch albums with refresh and read the
 * selection with getSelecteds. Tapping a photo opens a preview screen; its result replaces the
 * selection, and the new count is reported to the host, which must be a
 * DynamicPhotoVideoChooseActivity.
 */
package com.pelvonor.chat.modules.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.bean.ImageSet;
import com.pizidea.imagepicker.data.OnImagesLoadedListener;
import com.pizidea.imagepicker.data.impl.LocalDataSource;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.model.ListImages;
import com.pelvonor.chat.model.event.LocalPhotoSelectedChangeEvent;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoChoosePreviewActivity;
import com.pelvonor.chat.modules.dynamic.DynamicPhotoVideoChooseActivity;
import com.pelvonor.chat.modules.dynamic.adapter.LocalPhotoAdapter;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicPhotoChooseFragment extends BaseFragment implements OnImagesLoadedListener, LocalPhotoAdapter.OnLocalPhotoClickListener {

    private List<ImageSet> mImageSets;
    /**
     * Selection handed in through the arguments; it stays null when newInstance got null, and is
     * applied to the adapter in setupView.
     */
    private List<ImageItem> mInitSelecteds;

    private View mContentView;
    private RecyclerView mRecyclerView;
    private LocalPhotoAdapter mAdapter;
    private ImageSet mCurrentImageSet;

    /**
     * A null list adds no "images" key, so onCreate leaves mInitSelecteds null. A non-null list
     * must be Serializable at runtime or the cast throws ClassCastException.
     */
    public static DynamicPhotoChooseFragment newInstance(List<ImageItem> init_selecteds) {
        Bundle args = new Bundle();
        if (init_selecteds != null) {
            args.putSerializable("images", (Serializable) init_selecteds);
        }
        DynamicPhotoChooseFragment fragment = new DynamicPhotoChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments Bundle that newInstance always sets.
        if (getArguments().containsKey("images")) {
            mInitSelecteds = (List<ImageItem>) getArguments().getSerializable("images");
        }
    }

    /**
     * Needs the view to exist, since mAdapter is created in setupView. An album equal to the
     * current one is skipped, so the grid does not reload.
     */
    public void refresh(ImageSet imageSet) {
        if (mCurrentImageSet != null && mCurrentImageSet.equals(imageSet))  return;
        mCurrentImageSet = imageSet;
        mAdapter.refresh(mCurrentImageSet.imageItems);
    }

    public List<ImageSet> getImageSets() {
        return mImageSets;
    }

    public List<ImageItem> getSelecteds() {
        // Returns null until onCreateView has built the adapter.
        return mAdapter == null ? null : mAdapter.getSelecteds();
    }

    public ImageSet getCurrentImageSet() {
        return mCurrentImageSet;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation, so setupView and the media
        // query run only once. A reused view is detached from its old parent first, because a View
        // with a parent cannot be added to another one.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dynamic_photo_choose_fragment, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }

        return mContentView;
    }

    private void setupView() {
        mRecyclerView = mContentView.findViewById(R.id.rv_photo);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(4, OtherUtils.dpToPx(2)));
        mAdapter = new LocalPhotoAdapter(getContext(), new ArrayList<>());
        // Applied while the adapter is still empty, so the selection is in place before loaded
        // photos arrive.
        mAdapter.setSelectedItems(mInitSelecteds);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLocalPhotoClickListener(this);
        // A change duration of 0 makes item changes, such as toggling a selection, redraw without
        // a visible animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        LocalDataSource localDataSource   = new LocalDataSource(getActivity());
        // Results arrive through this fragment's OnImagesLoadedListener callbacks.
        localDataSource.provideMediaItems(this,0);
    }


    @Override
    public void onImagesLoaded(List<ImageSet> imageSets) {
        // A null or empty result leaves the grid empty and the previous mImageSets untouched.
        if (imageSets == null || imageSets.size() == 0) {
            return;
        }
        mImageSets = imageSets;
        mCurrentImageSet = mImageSets.get(0);
        mAdapter.refresh(mCurrentImageSet.imageItems);
    }

    @Override
    public void onVideoLoaded(List<ImageItem> imageList) {
        return;
    }

    @Override
    public void onLocalPhotoItemClick(int position) {
        Intent intent = new Intent(getContext(), DynamicPhotoChoosePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The full photo list goes to the preview through the static ListImages holder, while the
        // selection and the tapped index travel in the Intent.
        ListImages.setImages(mAdapter.getData());
        bundle.putSerializable("selected_images", (Serializable)getSelecteds());
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled preview changes nothing, and the current selection stays.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            List<ImageItem> list_selected = (List<ImageItem>) data.getSerializableExtra("selected_images");
            // The returned list replaces the whole selection, so notifyDataSetChanged rebinds
            // every cell. Its size is then sent to the host activity as the new selection count.
            mAdapter.setSelectedItems(list_selected);
            mAdapter.notifyDataSetChanged();

            ((DynamicPhotoVideoChooseActivity) getActivity()).onPhotoSelectedChange(new LocalPhotoSelectedChangeEvent(list_selected.size()));
        }
    }
}
