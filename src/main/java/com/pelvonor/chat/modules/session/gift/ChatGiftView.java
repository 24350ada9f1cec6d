/*
 * Loads the gift list from the server and shows it in a given ViewPager as pages of a four-column
 * grid, with a dot per page when there is more than one page. Nothing appears until showGifts is
 * called. Its response replaces gifts, and buildPages rebuilds every page and the pager adapter. A
 * cell tap stores the gift id, passes the gift's amounts and intro to the GiftPopWindow, and
 * redraws all pages so the highlight follows the id. Because selection is kept by id and not by
 * position, it survives a reload that returns the same id.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.avchat.GiftPopWindow;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift pages of the chat gift window: eight gifts a page, a dot per page. Picking a gift
 * shows its amounts and its intro in the window.
 */
public class ChatGiftView {
    /**
     * With 4 columns this fills two rows per page.
     */
    private static final int PAGE_SIZE = 8;
    private final Context context;
    private final ViewPager viewPager;
    private final LinearLayout pageNumberLayout;
    private final GiftPopWindow popWindow;
    private final List<GiftList.GiftItem> gifts = new ArrayList<>();
    private final List<RecyclerView> pages = new ArrayList<>();
    /**
     * Holds the id of the selected gift. A cell is tinted only when its id equals this value, so
     * at the start no cell is tinted unless a gift has this id.
     */
    private String selectedGiftId = "-1";

    public ChatGiftView(Context context, ViewPager viewPager, LinearLayout pageNumberLayout, GiftPopWindow popWindow) {
        this.context = context;
        this.viewPager = viewPager;
        this.pageNumberLayout = pageNumberLayout;
        this.popWindow = popWindow;
        // Redraws the dots on each page change. The first set is drawn by buildPages, since this
        // listener fires only when the page changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
    }

    public String getSelectedGiftId() {
        return selectedGiftId;
    }

    public void showGifts() {
        // The response is applied inside a try block, so a parse or build failure is printed and
        // the current pages stay as they are.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("gift_list"), null, response -> {
            try {
                if (MySingleton.showErrorCode(context, response)) return;
                GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                gifts.clear();
                if (giftList != null && giftList.getGift_list() != null) gifts.addAll(giftList.getGift_list());
                buildPages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        // Volley adds timeout × multiplier to the timeout on each retry, so the four tries wait
        // about 5, 10, 20 and 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void buildPages() {
        pages.clear();
        // Each start offset opens a page. With 10 gifts the pages hold items 0–7 and 8–9; Math.min
        // keeps the last subList inside the list.
        for (int start = 0; start < gifts.size(); start += PAGE_SIZE) {
            RecyclerView page = new RecyclerView(context);
            page.setLayoutManager(new GridLayoutManager(context, 4));
            // subList is a view over gifts, not a copy, so gifts may only change through
            // showGifts, which rebuilds every page right after.
            page.setAdapter(new PageAdapter(gifts.subList(start, Math.min(gifts.size(), start + PAGE_SIZE))));
            pages.add(page);
        }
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
        // This draws the dots for the first page.
        showDots(0);
    }

    private void showDots(int current) {
        // The dots are optional; without a layout, paging still works.
        if (pageNumberLayout == null) return;
        pageNumberLayout.removeAllViews();
        // The pages.size() > 1 condition leaves a single page with no dots: 1 page gives none, 3
        // pages give three.
        for (int i = 0; pages.size() > 1 && i < pages.size(); i++) {
            View dot = new View(context);
            // Only the dot of the current page is white.
            dot.setBackgroundColor(i == current ? Color.WHITE : Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(OtherUtils.dpToPx(6), OtherUtils.dpToPx(6));
            params.setMargins(OtherUtils.dpToPx(3), 0, OtherUtils.dpToPx(3), 0);
            pageNumberLayout.addView(dot, params);
        }
    }

    private void select(GiftList.GiftItem item) {
        selectedGiftId = item.getId();
        // A gift without amounts hands the window an empty list instead of null.
        popWindow.setGiftViewReset(item.getSend_number() == null ? new ArrayList<>() : item.getSend_number());
        popWindow.setGiftIntro(item.getIntro());
        // Redraws every page because the cell tinted before may be on another page than the tapped
        // one.
        for (RecyclerView page : pages) page.getAdapter().notifyDataSetChanged();
    }

    /**
     * Binds one page's slice of gifts to cells built in code. The items field is the subList view
     * made in buildPages.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<GiftList.GiftItem> items;

        PageAdapter(List<GiftList.GiftItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The cell is built in code: a vertical box whose child 0 is the image and child 1 is
            // the text, which onBindViewHolder reads by index.
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, OtherUtils.dpToPx(6), 0, OtherUtils.dpToPx(6));
            ImageView image = new ImageView(context);
            cell.addView(image, new LinearLayout.LayoutParams(OtherUtils.dpToPx(48), OtherUtils.dpToPx(48)));
            TextView name = new TextView(context);
            name.setTextColor(Color.WHITE);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
            // The ViewHolder class is abstract, so an empty anonymous subclass is made.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GiftList.GiftItem item = items.get(position);
            LinearLayout cell = (LinearLayout) holder.itemView;
            OtherUtils.displayImage(context, item.getFilename(), (ImageView) cell.getChildAt(0));
            ((TextView) cell.getChildAt(1)).setText(item.getName() + "\n" + item.getPrice() + "金币");
            // The tint is chosen by id, so the same gift stays highlighted on any page and after a
            // rebind.
            cell.setBackgroundColor(item.getId() != null && item.getId().equals(selectedGiftId) ? 0x33FB396F : Color.TRANSPARENT);
            // The listener is reset on each bind, so a recycled cell selects the item it now
            // shows.
            cell.setOnClickListener(v -> select(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
