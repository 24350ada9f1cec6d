// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): page click, with the data position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
