/*
 * Shows a paged two-column grid of dating profiles loaded from the server, with pull-to-refresh,
 * load-more and a back-to-top button that reloads the first page. Each load path sets pageIndex
 * and then calls getDataFromServer. That method allows only one request at a time and merges each
 * response into datas, skipping entries whose uid is already present. It also tells the list
 * whether more pages remain. When a request fails, pageIndex steps back so the next load-more asks
 * for the same page again. The adapter reads datas directly. Each view holder tags its clickable
 * views with itself, so one shared listener can start a video call or open the user's homepage.
 */
package com.pelvonor.chat.modules.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BackTopView;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IndexDatingFragment extends BaseFragment {

    /**
     * Inflated only once and returned again on later onCreateView calls, so the views and the
     * loaded list survive view re-creation.
     */
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;
    private DatingListAdapter adapter;
    /**
     * Page to request next. A value of 1 means a fresh load, which clears datas when the response
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * Read directly by the adapter and changed only in the response callback, which then notifies
     * the adapter.
     */
    private List<DatingListModel.DatingListBean> datas = new ArrayList<>();
    /**
     * Set to true before a request is queued and reset to false on every success, exception and
     * error path.
     */
    private boolean isLoading = false;
    /**
     * Page number of the request that is running.
     */
    private int loadingPage = 1;

    /**
     * Gives each item 12dp of top spacing. Even positions (the left column) get 12dp on the left
     * and 2dp on the right, and odd positions get the mirror. This leaves 4dp between the columns
     * and 12dp at each screen edge.
     */
    private RecyclerView.ItemDecoration decor = new RecyclerView.ItemDecoration() {
        int padding_2 = ScreenUtil.dip2px(2);
        int padding_12 = ScreenUtil.dip2px(12);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Parity picks the column because the grid has two spans and each item takes one.
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition % 2 == 0) {
                outRect.set(padding_12, padding_12, padding_2, 0);
            } else {
                outRect.set(padding_2, padding_12, padding_12, 0);
            }
        }
    };

    private Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_dating, container, false);
            // Reads the font from assets, which needs the fragment to be attached so that
            // getContext is non-null.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
            initView();
        }
        return contentView;
    }

    private void initView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // Pull-to-refresh restarts from page 1. The layout already shows its own spinner.
        refreshLayout.setOnRefreshListener(() -> {
            pageIndex = 1;
            getDataFromServer();
        });

        recyclerView = contentView.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decor);

        adapter = new DatingListAdapter();
        recyclerView.setAdapter(adapter);

        // Raises the page number before fetching. If a request is already running,
        // getDataFromServer puts the number back.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });

        BackTopView backTopView = contentView.findViewById(R.id.backTopView);
        backTopView.setRecyclerView(recyclerView);
        // Shows the spinner by hand because this reload does not come from a pull gesture.
        backTopView.setOnBackTopListener(() -> {
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            getDataFromServer();
        });
    }


    @Override
    protected void innerLazyLoad() {
        pageIndex = 1;
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void getDataFromServer() {
        // A call made while a request is running is dropped. The spinner is cleared and the page
        // number goes back to the page of the running request.
        if (isLoading) {
            // Example: while page 2 loads, a load-more raises pageIndex to 3, and this line sets
            // it back to 2.
            pageIndex = loadingPage;
            refreshLayout.setRefreshing(false);
            return;
        }
        isLoading = true;
        // Records the page being requested so an overlapping call can restore pageIndex to it.
        loadingPage = pageIndex;
        String url = ApiUtils.getApiUserInfo("dating_list" + "&page=" + pageIndex);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                    try {
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            DatingListModel model = JSONUtil.fromJSON(response, DatingListModel.class);
                            // Because overlapping calls restore pageIndex, it still holds the
                            // requested page here, so only a page-1 response clears the list.
                            if (pageIndex == 1) {
                                datas.clear();
                            }
                            LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                            List<DatingListModel.DatingListBean> temps = new ArrayList<>();
                            if (model.dating_list != null) {
                                for (DatingListModel.DatingListBean bean : model.dating_list) {
                                    // contains relies on DatingListBean.equals, which compares
                                    // uid, so profiles repeated across pages are dropped. temps
                                    // counts only the new entries.
                                    if (!datas.contains(bean)) {
                                        datas.add(bean);
                                        temps.add(bean);
                                    }
                                }
                                // Fewer than 10 new entries ends paging. For example, a page of 10
                                // where 3 profiles are already shown gives 7, which marks no more
                                // data.
                                if (temps.size() < 10) {
                                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                                }
                            } else {
                                status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                            }
                            recyclerView.setStatus(status);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The server returned an error code. Stepping back means the next
                            // load-more retries the same page, while page 1 stays at 1.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    } catch (Exception e) {
                        LogUtil.log("异常了");
                        e.printStackTrace();
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    } finally {
                        // Clears the flag on every outcome of the success callback, including
                        // after an exception.
                        isLoading = false;
                    }
                }
                , error -> {
            // Volley calls this after the request has failed, retries included.
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
            isLoading = false;
        });
        // Timeout of 5000 ms with up to 3 retries. A backoff multiplier of 1 keeps each retry at
        // the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(request);

    }


    /**
     * Parsed by JSONUtil from the response, so the field names must match the JSON keys.
     */
    static class DatingListModel {

        List<DatingListBean> dating_list;

        static class DatingListBean {
            int age;
            public String avatar;
            public String city;
            String dating_tag_text;
            String distance_text;
            int gender;
            String id;
            int live_level;
            String nickname;
            public String noble_level;
            String room_cover;
            public String sign;
            String uid;
            public String video_chat_price_text;

            /**
             * Equality is by uid only, which datas.contains uses to drop duplicates. The bean on
             * which equals is called must have a non-null uid.
             */
            @Override
            public boolean equals(@Nullable Object obj) {
                if (obj instanceof DatingListBean) {
                    return uid.equals(((DatingListBean) obj).uid);
                } else {
                    return false;
                }
            }
        }
    }



    /**
     * The tag holds the view holder, whose data is set at bind time. The call button starts a
     * video chat with that uid. Any other tagged view (the card or the avatar) opens the homepage
     * through the activity with request code 1.
     */
    private View.OnClickListener onClickListener = v -> {
        DatingListViewHolder viewHolder = (DatingListViewHolder) v.getTag();
        if (v.getId() == R.id.call) {
            AVChatController.getInstance().startVideoChat(getActivity(), viewHolder.data.uid, CreateInType.MAIN.getValue(), null);
        } else {
            // uid is parsed to an int for the extra, so a non-numeric uid throws
            // NumberFormatException.
            Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class).putExtra("uid", Integer.parseInt(viewHolder.data.uid)).putExtra("avatar", viewHolder.data.avatar).putExtra("nickname", viewHolder.data.nickname), 1);
        }
    };


    private class DatingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        DatingListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.index_dating_list_item, viewGroup, false);
            return new DatingListViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // onCreateViewHolder only builds DatingListViewHolder, so this check passes for every
            // row.
            if (viewHolder instanceof DatingListViewHolder) {
                DatingListViewHolder view = (DatingListViewHolder) viewHolder;
                DatingListModel.DatingListBean data = (DatingListModel.DatingListBean) getItemData(i);
                // Stored so the click listener can read the bound profile from the view tag.
                view.data = data;
                // The image comes from room_cover, not from avatar.
                view.avatarView.setImageURI(OtherUtils.getFileUrl(data.room_cover));
                view.statusView.setText(data.dating_tag_text);
                view.gender_layout.setData(String.valueOf(data.gender), String.valueOf(data.age));
                view.levelView.setLiveLevel(data.live_level);
                // Uses distance_text when it is non-empty and falls back to city otherwise. The
                // second format argument is a fixed status string.
                view.distanceAndTimeView.setText(getString(R.string.distance_and_time2, TextUtils.isEmpty(data.distance_text) ? data.city : data.distance_text, "在线"));
                view.nicknameView.setText(data.nickname);
                view.signView.setText(data.sign);
                view.tvChatPrice.setText(data.video_chat_price_text);
                // A null or "0" level hides the badge. Level n uses imageNoble[n-1], so level 1
                // maps to index 0.
                if (data.noble_level != null && !TextUtils.equals("0", data.noble_level)) {
                    view.iv_noble_level.setVisibility(View.VISIBLE);
                    view.iv_noble_level.setImageResource(ImageRes.imageNoble[Integer.valueOf(data.noble_level) - 1]);
                } else {
                    view.iv_noble_level.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        private Object getItemData(int position) {
            return datas.get(position);
        }
    }

    public class DatingListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView statusView;
        private GenderAndAgeView gender_layout;

        private LevelView levelView;

        private TextView distanceAndTimeView;
        private TextView nicknameView;
        private TextView signView;
        private TextView tvChatPrice;

        private ImageView iv_noble_level;
        private DatingListModel.DatingListBean data;

        DatingListViewHolder(View itemView) {
            super(itemView);
            // The holder is set as the tag on the card, the avatar and the call button, so the
            // shared listener can reach it from any of them.
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);

            avatarView = itemView.findViewById(R.id.avatar);
            // Makes the avatar square at half of the screen width less 28dp, which is the
            // horizontal decoration padding of both columns (12+2+2+12). For example, a
            // 1080px-wide screen at density 3 gives (1080 - 84) / 2 = 498px.
            int widthPX = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(28)) / 2;
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            layoutParams.width = widthPX;
            layoutParams.height = widthPX;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setOnClickListener(onClickListener);
            avatarView.setTag(this);

            statusView = itemView.findViewById(R.id.status);

            gender_layout = itemView.findViewById(R.id.gender_layout);

            levelView = itemView.findViewById(R.id.level);

            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            nicknameView = itemView.findViewById(R.id.nickname);
            signView = itemView.findViewById(R.id.sign);
            tvChatPrice = itemView.findViewById(R.id.tv_chat_price);
            TextView call = itemView.findViewById(R.id.call);
            call.setOnClickListener(onClickListener);
            call.setTag(this);
            iv_noble_level = itemView.findViewById(R.id.iv_noble_level);
        }
    }

}
