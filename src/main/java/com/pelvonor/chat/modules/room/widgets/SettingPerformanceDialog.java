/*
 * Lets the user create a skill from three inputs: a text, a gift picked from a paged grid and a
 * gift count, which are posted to the server. onCreateView builds the layout in code and starts
 * loadGifts. Its response fills gifts, and showPages turns them into one grid RecyclerView per
 * page inside the ViewPager. A tap on a cell turns the cell's position into an index in the full
 * gifts list, and select stores it in defaultSelected. createSkill later reads defaultSelected to
 * pick the gift id, so gifts, pages and defaultSelected are the state these steps share.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.room.adapter.SettingPerformanceAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The anchor sets up a skill: what is performed, for which gift (picked from pages of eight) and
 * how many of it.
 */
public class SettingPerformanceDialog extends AppCompatDialogFragment {

    /**
     * Filled only by loadGifts. Every page's adapter is given this whole list plus its start
     * offset, so indexes here are the ones select and createSkill use.
     */
    private final List<GiftList.GiftItem> gifts = new ArrayList<>();
    private final List<RecyclerView> pages = new ArrayList<>();
    /**
     * Index into gifts, not into a page. It stays 0 until a cell is tapped, so the first gift is
     * sent when nothing is picked.
     */
    private int defaultSelected = 0;
    private ViewPager viewPager;
    private EditText contentView;
    private EditText countView;

    /**
     * Returns the index select last stored; the page adapters receive this dialog, so they can
     * read it.
     */
    public int getDefaultSelected() {
        return defaultSelected;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = OtherUtils.dpToPx(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        title.setText("设置才艺");
        title.setTextSize(16);
        root.addView(title);

        viewPager = new ViewPager(getContext());
        // The pager gets a fixed 220dp height because its pages are added later, after the gift
        // list loads.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(220)));

        contentView = new EditText(getContext());
        contentView.setHint("才艺内容");
        root.addView(contentView);

        countView = new EditText(getContext());
        countView.setHint("礼物数量");
        countView.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(countView);

        TextView submit = new TextView(getContext());
        submit.setText("确定");
        submit.setPadding(pad, pad / 2, pad, pad / 2);
        submit.setOnClickListener(v -> createSkill());
        root.addView(submit);

        // The request starts as soon as the view exists; the pager stays empty until the response
        // arrives.
        loadGifts();
        return root;
    }

    private void loadGifts() {
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // showErrorCode returns true when the server reported an error, and then the list is
            // left untouched.
            if (MySingleton.showErrorCode(getActivity(), response)) return;
            GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
            // The list is cleared before the null checks, so a response without a gift list leaves
            // no pages at all.
            gifts.clear();
            if (giftList != null && giftList.getGift_list() != null) {
                gifts.addAll(giftList.getGift_list());
            }
            showPages();
        }, error -> MySingleton.showVolleyError(getActivity(), error));
        // 5000ms timeout and 3 retries; loading the list can be repeated without side effects.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void showPages() {
        // The response can arrive after the dialog is detached, when there is no context to
        // inflate pages with.
        if (getContext() == null) return;
        pages.clear();
        // One page per block of GIFT_PER_PAGE gifts. If that is 8, then 10 gifts give pages
        // starting at 0 and 8.
        for (int start = 0; start < gifts.size(); start += SettingPerformanceAdapter.GIFT_PER_PAGE) {
            RecyclerView page = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.room_setting_performance_view, viewPager, false);
            page.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // Copied into a final local because the click lambda below needs a fixed value, and
            // start keeps changing in the loop.
            final int pageStart = start;
            page.setAdapter(new SettingPerformanceAdapter(this, getContext(), gifts, start));
            page.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Turns the cell's position on its page into a list index: with pages of 8,
                    // the third cell on the second page gives 8 + 2 = 10. The listener is set when
                    // the child attaches, so recycled cells always get the offset of their own
                    // page.
                    view.setOnClickListener(v -> select(pageStart + page.getChildAdapterPosition(v)));
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    // Clears the listener so a detached cell no longer holds a lambda for this
                    // page.
                    view.setOnClickListener(null);
                }
            });
            pages.add(page);
        }
        // A new adapter is set on every load, so the pager shows exactly the pages just built.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void select(int index) {
        // Ignores indexes outside gifts, so defaultSelected always stays a valid index while the
        // list is unchanged.
        if (index < 0 || index >= gifts.size()) return;
        defaultSelected = index;
        // Every page is redrawn, not just the tapped one, because the old selection may sit on
        // another page.
        for (RecyclerView page : pages) {
            if (page.getAdapter() != null) page.getAdapter().notifyDataSetChanged();
        }
    }

    private void createSkill() {
        String content = contentView.getText().toString().trim();
        String count = countView.getText().toString().trim();
        // All three must be present: the text, the count and at least one loaded gift, since the
        // gift id is read from the list.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(count) || gifts.isEmpty()) {
            ToastUtils.getInstance().showToast(getContext(), "请填写才艺内容和礼物数量");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        // defaultSelected is 0 or an index that select checked, so this reads an existing gift.
        params.put("gift_id", gifts.get(defaultSelected).getId());
        params.put("count", count);
        NormalPostRequest request = new NormalPostRequest(ApiUtils.getApiUserCreateSkill(), response -> {
            if (!MySingleton.showErrorCode(getActivity(), response)) {
                // The dialog closes only on success; on error it stays open with the inputs kept.
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
                // state has been saved.
                dismissAllowingStateLoss();
            }
        }, error -> MySingleton.showVolleyError(getActivity(), error), params);
        // With 0 retries, Volley does not send the create request again after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(request);
    }
}
