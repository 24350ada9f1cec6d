/*
 * Shows one page of gifts as a four-column grid, rebuilt from a JSON argument, and reports taps to
 * a listener along with this page's index. The index also decides whether the adapter starts with
 * its first gift selected. unSelected lets the owner clear this page's selection.
 */
package com.pelvonor.chat.modules.giftpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.giftpicker.listener.GiftItemClickListener;
import com.tencent.qcloud.timchat.Interface.OnItemTouchListener;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class CommonGiftFragment extends Fragment {

  private View mContentView;
  private RecyclerView mRecyclerView;
  private CommonGiftAdapter mAdapter;
  private List<GiftList.GiftItem> mGifts;
  /**
   * Page index; only page 0 preselects its first gift.
   */
  private int mIndexInVp;

  private GiftItemClickListener mListener;

  public CommonGiftFragment() {
    // Required empty public constructor
  }

  public void setGiftItemClickListener(GiftItemClickListener listener) {
    mListener = listener;
  }

  /**
   * Gifts and index go into the arguments bundle so they survive the fragment being recreated by
   * the system.
   */
  public static CommonGiftFragment newInstance(String giftsJson, int index) {
    CommonGiftFragment fragment = new CommonGiftFragment();
    Bundle args = new Bundle();
    args.putString("gifts", giftsJson);
    args.putInt("index_in_vp", index);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Parsed with fastjson into gift items. Without arguments the page is empty and the index
      // stays 0.
      mGifts = JSON.parseArray(getArguments().getString("gifts"), GiftList.GiftItem.class);
      mIndexInVp = getArguments().getInt("index_in_vp");
    } else {
      mGifts = new ArrayList<>();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.common_gift_fragment, container, false);
    setupView();
    return mContentView;
  }

  private void setupView() {
    mRecyclerView = mContentView.findViewById(R.id.rv);
    // Four columns, matching the quarter-width square cells that the adapter sizes.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
    mRecyclerView.setLayoutManager(layoutManager);

    mAdapter = new CommonGiftAdapter(getContext(), mGifts, mIndexInVp);
    mRecyclerView.setAdapter(mAdapter);

    mRecyclerView.addOnItemTouchListener(new OnItemTouchListener(mRecyclerView) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder vh, int position) {
        onGfitItemClick(vh, position);
      }

      @Override
      public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
      }
    });
  }

  private void onGfitItemClick(RecyclerView.ViewHolder vh, int position) {
    if (mAdapter != null) {
      // Selection is updated before the listener runs, so the tapped cell is already marked when
      // the listener sees it.
      mAdapter.setSelected(position);
    }
    GiftList.GiftItem gift = mAdapter.getItem(position);
    if (mListener != null) {
      mListener.onGiftSelected(gift, position, mIndexInVp);
    }
  }

  public void unSelected() {
    // Returns without effect if called before the view, and so the adapter, has been created.
    if (mAdapter == null) return;
    mAdapter.unSeleted();
  }
}
