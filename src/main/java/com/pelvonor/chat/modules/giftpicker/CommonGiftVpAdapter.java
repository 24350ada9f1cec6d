/*
 * Pager adapter that turns a list of gift pages into one CommonGiftFragment per page. Every
 * fragment is created up front with its page serialized to JSON by fastjson and its index, and all
 * pages share one click listener. The page count equals the number of lists passed in, so an empty
 * list gives no pages.
 */
package com.pelvonor.chat.modules.giftpicker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.giftpicker.listener.GiftItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CommonGiftVpAdapter extends FragmentPagerAdapter {
    private List<List<GiftList.GiftItem>> mData;
    private List<CommonGiftFragment> mFragments;

    public CommonGiftVpAdapter(FragmentManager fm, List<List<GiftList.GiftItem>> data, GiftItemClickListener listener) {
        super(fm);

        mData = data;
        mFragments = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            CommonGiftFragment fragment = CommonGiftFragment.newInstance(JSON.toJSONString(data.get(i)), i);
            fragment.setGiftItemClickListener(listener);
            mFragments.add(fragment);
        }
    }

    @Override
    public CommonGiftFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
