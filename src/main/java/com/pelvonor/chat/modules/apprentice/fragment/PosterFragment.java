/*
 * Shows one poster inside a fragment, with an icon that marks whether it is selected. newInstance
 * packs the poster, share link and initial selection into the arguments, onCreate reads them back,
 * and onCreateView builds the view only once and reuses it afterwards. The embedded PosterView
 * reports height changes to this fragment, which passes them on to an optional HeightListener.
 * changeSelected, getBitmap and the height relay act on the built view, so they only take effect
 * after onCreateView has run.
 */
package com.pelvonor.chat.modules.apprentice.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelvonor.chat.customview.PosterView;
import com.pelvonor.chat.listener.PosterHeightListener;
import com.pelvonor.chat.model.Poster;
import com.quavovia.huadeng.R;

public class PosterFragment extends Fragment implements PosterHeightListener {
    private View mContentView;
    private Poster mPosterInfo;
    private ImageView mIvSelectedStatus;
    private PosterView mPosterView;
    private boolean mIsInitSelected;
    private String mShareLink;

    private HeightListener mListener;

    /**
     * Values go into the arguments Bundle rather than fields so that they survive the fragment
     * being recreated, and onCreate reads them back under the same three keys.
     */
    public static PosterFragment newInstance(Poster poster, String shareLink, boolean isInitSelected) {
        PosterFragment fragment = new PosterFragment();
        Bundle args = new Bundle();
        args.putBoolean("init_selected", isInitSelected);
        args.putSerializable("info", poster);
        args.putString("share_link", shareLink);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosterInfo = (Poster) getArguments().getSerializable("info");
            mIsInitSelected = getArguments().getBoolean("init_selected", false);
            mShareLink = getArguments().getString("share_link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, so the poster is set up only
        // once. When it is reused it is first removed from its old parent, because a View can have
        // only one parent and adding it again would throw IllegalStateException.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.poster_item, container, false);
            setupView();
        }else{
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if(parent != null){
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    private void setupView() {
        mPosterView = mContentView.findViewById(R.id.posterview);
        mPosterView.setData(mPosterInfo, mShareLink);
        mPosterView.setPosterHeightListener(this);
        mIvSelectedStatus = mContentView.findViewById(R.id.iv_selected);
        mIvSelectedStatus.setImageResource(mIsInitSelected ? R.drawable.ic_selected_highlight : R.drawable.ic_selected_normal);
    }

    /**
     * Returns the fragment itself so the call can be chained onto newInstance.
     */
    public PosterFragment setHeightListener(HeightListener listener) {
        mListener = listener;
        return this;
    }

    public void changeSelected(boolean isSelected) {
        // Before onCreateView the icon has not been looked up yet, so the call is ignored. The
        // first state shown then comes from the init_selected argument in setupView.
        if (mIvSelectedStatus == null) {
            return;
        }
        mIvSelectedStatus.setImageResource(isSelected ? R.drawable.ic_selected_highlight : R.drawable.ic_selected_normal);
    }

    public String getPosterUrl() {
        return mPosterInfo.getContent();
    }

    @Override
    public void onHeightChange(int height) {
       if (mListener != null) {
           mListener.onHeightChange(height);
       }
    }

    public interface HeightListener {
        void onHeightChange(int height);
    }

    /**
     * Depends on setupView having found mPosterView, which happens in the first onCreateView.
     */
    public Bitmap getBitmap() {
        return mPosterView.getCacheBitmapFromView();
    }
}
