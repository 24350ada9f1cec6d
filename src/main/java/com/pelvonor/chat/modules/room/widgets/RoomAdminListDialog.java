/*
 * Builds a full-width dialog at the bottom of the screen that lists a room's administrators and
 * lets the user open a member's homepage or revoke an admin. show(activity, roomId) must be called
 * to display it. It stores the activity and room id that later requests read, then starts
 * AdminListView's load. That Volley response fills the list the adapter binds and updates the
 * tab's count. Revoking goes through cancelAdmin, which reloads the same list on success. A
 * second, paginated view for ward members uses the same row layout pattern, the typeface loaded at
 * construction and the current user id to highlight that user's row.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoomAdminListDialog extends AppCompatDialog {
    /**
     * Set only in show and used by every response handler to display errors, so it is null until
     * the dialog has been shown.
     */
    private Activity activity;
    /**
     * Room id from show, sent with cancelAdmin's request.
     */
    private String roomId;
    /**
     * Read once when the dialog is created; a ward row whose id equals it gets a pink background.
     */
    private String myUid = String.valueOf(PreferenceManager.getInstance().getUserId());
    private TextView adminTabView;
    private ViewPager viewPager;
    /**
     * The single page the ViewPager hosts; it exists before the adapter is set, so instantiateItem
     * always has it to hand out.
     */
    private AdminListView adminListView;

    /**
     * Loaded in init before any row exists, because both view holders apply it to the age text
     * when they are created.
     */
    private Typeface typeface;

    public RoomAdminListDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: the layout must be set before initView, which looks up tabAdmin and viewPager
     * in it.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");

        setContentView(R.layout.dialog_room_admin_list);
        setWindowAttributes();
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();

        // No dim and a transparent window background let the layout draw its own shape over the
        // activity without darkening it.
        window.setDimAmount(0f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Full width and content height, anchored to the bottom edge, with enter and exit
        // animations taken from the JifenTaskDialog style.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.JifenTaskDialog);
    }

    private void initView() {
        // Built first because the pager adapter below returns this same instance as its only page.
        adminListView = new AdminListView(getContext());

        adminTabView = findViewById(R.id.tabAdmin);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float tabSize = adminTabView.getLayoutParams().width;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // One-page adapter: instantiateItem attaches the single AdminListView and returns it as
        // its own key. That is why isViewFromObject compares by identity and destroyItem can cast
        // the key back to a View.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = adminListView;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        setOnClickListener();
    }

    /**
     * Tapping the tab selects page 0, the only page the adapter reports.
     */
    private void setOnClickListener() {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tabAdmin) {
                    viewPager.setCurrentItem(0);
                }
            }
        };
        adminTabView.setOnClickListener(onClick);
    }

    /**
     * Each call reloads the list; activity and roomId are replaced before initData, so the new
     * request uses them.
     */
    public void show(Activity activity, String roomId) {
        super.show();
        this.activity = activity;
        this.roomId = roomId;

        // Resets the pager and restyles the tab bold at 16sp on every show.
        viewPager.setCurrentItem(0);
        adminTabView.getPaint().setFakeBoldText(true);
        adminTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        adminListView.initData();
    }

    /**
     * Shape of the admin response; after parsing, room_admin is copied into AdminListView's list.
     */
    class AdminList {

        List<User> room_admin;
    }

    /**
     * Shape of the ward response: ward_count is the total across all pages and ward_list is one
     * page, and getDataFromServer compares the two to decide whether more pages remain.
     */
    class WardList {

        private final int ward_count;
        private final ArrayList<WardListBean> ward_list;

        WardList(int ward_count, ArrayList<WardListBean> ward_list) {
            this.ward_count = ward_count;
            this.ward_list = ward_list;
        }

        /**
         * One ward row; vip_data and ward_data are dereferenced during binding, so each row needs
         * both objects.
         */
        class WardListBean {

            String id;
            String nickname;
            String avatar;
            int wealth_level;
            String age;
            int gender;
            int live_level;
            WardDataBean ward_data;
            String club_name;
            String club_level;
            VipDataBean vip_data;

            WardListBean(String id, String nickname, String avatar, int wealth_level, VipDataBean vip_data, WardDataBean ward_data, String club_name, String club_level) {
                this.id = id;
                this.nickname = nickname;
                this.avatar = avatar;
                this.wealth_level = wealth_level;
                this.vip_data = vip_data;
                this.ward_data = ward_data;
                this.club_name = club_name;
                this.club_level = club_level;
            }

            class WardDataBean {
                /**
                 * level : 0
                 * name :
                 * fans_club_level : 0
                 * signin : 0
                 */

                private final int level;
                private final String name;
                private final int fans_club_level;
                private final int signin;

                WardDataBean(int level, String name, int fans_club_level, int signin) {
                    this.level = level;
                    this.name = name;
                    this.fans_club_level = fans_club_level;
                    this.signin = signin;
                }
            }

            class VipDataBean {
                /**
                 * level : 0
                 */

                private final int level;

                VipDataBean(int level) {
                    this.level = level;
                }
            }
        }

    }

    /**
     * Shared by every ward row: the row's tag holds its WardListBean, set in onBindViewHolder, and
     * its id is passed as the uid extra to HomepageActivity.
     */
    private View.OnClickListener onItemClickListenerWard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WardList.WardListBean bean = (WardList.WardListBean) v.getTag();
            getContext().startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", bean.id));
        }
    };

    /**
     * Paged list of ward members. pageIndex is the page to request: refresh resets it to 1,
     * load-more advances it and a failed load steps it back. This keeps the list, the page number
     * and the footer status in step.
     */
    private class WardListView extends ConstraintLayout {
        private SwipeRefreshLayout refreshLayout;
        private LoadMoreRecyclerView adminRecyclerView;
        /**
         * Starts at 1; getDataFromServer clears the list only when this is 1.
         */
        private int pageIndex = 1;
        private ArrayList<WardList.WardListBean> wardList = new ArrayList<>();
        private WardListAdapter wardListAdapter = new WardListAdapter();
        private String uid = "";

        public WardListView(Context context) {
            super(context, null, 0);

            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_room_admin_ward_list, this, true);

            refreshLayout = findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);

            adminRecyclerView = findViewById(R.id.recyclerView);

            // Resets to page 1 and clears the footer status, so the response replaces the list
            // instead of appending to it.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageIndex = 1;
                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            });

            adminRecyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
                @Override
                public void onLoadMore() {
                    // With one item or none, the page number stays put and the same page is
                    // fetched again.
                    if (wardList.size() > 1) {
                        pageIndex++;
                    }
                    getDataFromServer();
                }
            });

            adminRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adminRecyclerView.setAdapter(wardListAdapter);
        }

        /**
         * Turns on the spinner directly, because setRefreshing(true) from code does not fire
         * onRefresh; pageIndex is left as it was.
         */
        private void initData() {
            refreshLayout.setRefreshing(true);
            adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }

        private void getDataFromServer() {
            // The field list and the uid and page parameters are joined into one string, which
            // getApiUserInfo turns into the URL.
            String url = ApiUtils.getApiUserInfo("ward_count|ward_list&uid=" + uid + "&page=" + pageIndex);
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                // A false result from showErrorCode means the body is a normal payload, so it is
                // parsed; otherwise the page step is undone below.
                if (!MySingleton.showErrorCode(activity, response)) {
                    WardList wardListResponse = JSONUtil.fromJSON(response, WardList.class);

                    if (pageIndex == 1) {
                        wardList.clear();
                    }
                    wardList.addAll(wardListResponse.ward_list);

                    // More pages only while the total isn't reached and the last page was full
                    if (wardList.size() != wardListResponse.ward_count && wardListResponse.ward_list.size() >= 20) {
                        // Example with a total of 45 and pages of 20: after page 1 the list holds
                        // 20 and the page was full, so more is allowed; when page 3 returns 5, the
                        // page is short and the footer shows no more data.
                        adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                    } else {
                        adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    }
                    // Rebinds all rows, since page 1 replaces the list and later pages append to
                    // it.
                    wardListAdapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    // Undoes the step taken in onLoadMore so the next load-more asks for the same
                    // page; page 1 is never lowered.
                    pageIndex--;
                }
                // Both outcomes stop the spinner and end the load-more state.
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            }, error -> {
                MySingleton.showVolleyError(activity, error);
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            });
            // 5000 ms first timeout and up to 3 retries; with a multiplier of 1.0, each retry
            // doubles the timeout, giving 5, 10, 20 and then 40 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        private class WardListAdapter extends RecyclerView.Adapter<WardListViewHolder> {
            private LayoutInflater inflater = LayoutInflater.from(WardListView.this.getContext());

            @Override
            public WardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new WardListViewHolder(inflater.inflate(R.layout.item_room_admin_ward_list, parent, false));
            }

            @Override
            public void onBindViewHolder(WardListViewHolder holder, int position) {
                WardList.WardListBean bean = wardList.get(position);

                // Highlights the current user's own row; the transparent branch resets recycled
                // rows.
                holder.itemView.setBackgroundColor(TextUtils.equals(bean.id, myUid) ? 0xFFFFE2E8 : Color.TRANSPARENT);
                holder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
                holder.nicknameView.setText(bean.nickname);

                // The first three ranks show medal images with empty text. From the fourth on, the
                // image is cleared and the text shows position + 1, so position 3 reads 4.
                if (position == 0) {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_1st);
                    holder.rankTextView.setText("");
                } else if (position == 1) {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_2st);
                    holder.rankTextView.setText("");
                } else if (position == 2) {
                    holder.rankImgView.setImageResource(R.drawable.icon_fst_qmd_3rd);
                    holder.rankTextView.setText("");
                } else {
                    holder.rankImgView.setImageBitmap(null);
                    holder.rankTextView.setText(String.valueOf(position + 1));
                }

                int vipLevel = bean.vip_data.level;
                // Cleared on every bind so a recycled row never keeps an earlier icon.
                holder.vipLevelView.setImageBitmap(null);

                holder.tv_age.setText(String.valueOf(bean.age));
                // Gender 2 selects the girl background and female icon; any other value selects
                // the boy ones.
                holder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                holder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);

                holder.liveLevel.setLiveLevel(bean.live_level);
                holder.wealthLevelView.setWealthLevel(bean.wealth_level);

                // Level 0 shows no ward badge: icon and name are cleared so a recycled row doesn't
                // keep them. Other levels are passed to ImageRes as a string.
                if (bean.ward_data.level != 0) {
                    holder.wardLevelIconView.setImageResource(ImageRes.getWardLevel(String.valueOf(bean.ward_data.level)));
                    holder.wardLevelNameView.setText(bean.ward_data.name);
                } else {
                    holder.wardLevelIconView.setImageBitmap(null);
                    holder.wardLevelNameView.setText("");
                }

                // An empty club level hides both club views. Otherwise the level is parsed with
                // Integer.valueOf, so a non-numeric value throws NumberFormatException during
                // binding.
                if (!TextUtils.isEmpty(bean.club_level)) {
                    holder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(bean.club_level)));
                    holder.fansGroupLevelView.setVisibility(View.VISIBLE);
                    holder.fansGroupNameView.setVisibility(View.VISIBLE);
                    holder.fansGroupNameView.setText(bean.club_name);
                } else {
                    holder.fansGroupLevelView.setVisibility(View.GONE);
                    holder.fansGroupNameView.setVisibility(View.GONE);
                }

                // Fills the sign-in hint template with the signin count from ward_data.
                holder.hintView.setText(getContext().getString(R.string.sign_in_hint, String.valueOf(bean.ward_data.signin)));

                // The tag is what onItemClickListenerWard reads back on click.
                holder.itemView.setTag(bean);
            }

            @Override
            public int getItemCount() {
                return wardList.size();
            }
        }

        /**
         * Looks up each row's views once, when the row is created; the click listener is attached
         * here, and binding only updates the tag that the listener reads.
         */
        private class WardListViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatarView;
            TextView nicknameView;
            ImageView rankImgView;
            TextView rankTextView;
            ImageView vipLevelView;
            View gender_layout;
            SimpleDraweeView sdv_gender;
            TextView tv_age;
            LevelView liveLevel;
            LevelView wealthLevelView;
            TextView hintView;
            ImageView wardLevelIconView;
            TextView wardLevelNameView;
            ImageView fansGroupLevelView;
            TextView fansGroupNameView;

            WardListViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nicknameView = itemView.findViewById(R.id.nickname);
                rankImgView = itemView.findViewById(R.id.rankImg);
                rankTextView = itemView.findViewById(R.id.rankText);
                vipLevelView = itemView.findViewById(R.id.vipLevel);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                tv_age.setTypeface(typeface);
                liveLevel = itemView.findViewById(R.id.liveLevel);
                wealthLevelView = itemView.findViewById(R.id.wealthLevel);
                hintView = itemView.findViewById(R.id.hint);
                wardLevelIconView = itemView.findViewById(R.id.wardLevelIcon);
                wardLevelNameView = itemView.findViewById(R.id.wardLevelName);
                fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
                fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
                // Rank numbers use the same font file, loaded from the application's assets for
                // each holder created.
                rankTextView.setTypeface(Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "DINCondensedBold.woff.ttf"));
                itemView.setOnClickListener(onItemClickListenerWard);
            }
        }
    }

    /**
     * Shared by each row and its cancel button, both tagged with the row's User in
     * onBindViewHolder. The cancel button's id routes to cancelAdmin; any other view opens that
     * user's homepage with the uid extra.
     */
    private View.OnClickListener onItemClickListenerAdmin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel_admin) {
                cancelAdmin(String.valueOf(((User) v.getTag()).getUid()));
            } else {
                String uid = String.valueOf(((User) v.getTag()).getUid());
                getContext().startActivity(new Intent(getContext(), HomepageActivity.class).putExtra("uid", uid));
            }
        }
    };

    /**
     * Unpaged list of admins: each load replaces the whole list and marks the footer as having no
     * more data. Loads run only from initData, pull-to-refresh and cancelAdmin.
     */
    private class AdminListView extends ConstraintLayout {
        private SwipeRefreshLayout refreshLayout;
        private LoadMoreRecyclerView adminRecyclerView;
        private ArrayList<User> adminList = new ArrayList<>();
        private AdminListAdapter adminListAdapter = new AdminListAdapter();

        public AdminListView(Context context) {
            // Inflates its layout into itself and wires its views at construction, which happens
            // in the dialog's initView.
            super(context, null, 0);

            init();
        }

        private void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_room_admin_list, this, true);

            refreshLayout = findViewById(R.id.refreshLayout);
            refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);

            adminRecyclerView = findViewById(R.id.recyclerView);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            });

            adminRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adminRecyclerView.setAdapter(adminListAdapter);
        }

        private void initData() {
            refreshLayout.setRefreshing(true);
            adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        }

        private void getDataFromServer() {
            // Requests the room_admin field alone, with no page parameter, since this list is
            // loaded whole.
            String url =ApiUtils.getApiUserInfo("room_admin");
            JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
                if (!MySingleton.showErrorCode(activity, response)) {
                    AdminList adminListResponse = JSONUtil.fromJSON(response, AdminList.class);

                    // Clearing before adding keeps the list equal to the latest response, so a
                    // revoked admin disappears after cancelAdmin's reload.
                    adminList.clear();
                    adminList.addAll(adminListResponse.room_admin);

                    adminRecyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    // The tab title shows the count; for example, three admins format
                    // R.string.admin_ with "3".
                    adminTabView.setText(getContext().getString(R.string.admin_, String.valueOf(adminList.size())));
                    adminListAdapter.notifyDataSetChanged();
                }
                // Runs on both outcomes, so the spinner stops even when the response carried an
                // error code.
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            }, error -> {
                MySingleton.showVolleyError(activity, error);
                refreshLayout.setRefreshing(false);
                adminRecyclerView.loadingComplete();
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().addToRequestQueue(request);
        }

        private class AdminListAdapter extends RecyclerView.Adapter<AdminListViewHolder> {
            private LayoutInflater inflater = LayoutInflater.from(AdminListView.this.getContext());

            @Override
            public AdminListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AdminListViewHolder(inflater.inflate(R.layout.item_room_admin_list, parent, false));
            }

            @Override
            public void onBindViewHolder(AdminListViewHolder holder, int position) {
                User user = adminList.get(position);

                holder.avatarView.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                holder.nicknameView.setText(user.getNickname());

                TextUtils.equals("0", user.getVip_data().getLevel());
                // Reset on every bind so recycled rows show no leftover icon.
                holder.vipLevelView.setImageBitmap(null);

                holder.tv_age.setText(String.valueOf(user.getAge()));
                holder.gender_layout.setBackgroundResource(user.getGender() == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
                holder.sdv_gender.setImageResource(user.getGender() == 2 ? R.drawable.icon_female : R.drawable.icon_male);

                holder.liveLevel.setLiveLevel(user.getLive_level());
                holder.wealthLevelView.setWealthLevel(user.getWealth_level());

                // The name is set before the visibility check, so it is already in place when a
                // club level makes the views visible.
                holder.fansGroupNameView.setText(user.getClub_name());

                // Same rule as ward rows: empty hides both views; otherwise the level must parse
                // as an integer.
                if (!TextUtils.isEmpty(user.getClub_level())) {
                    holder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(user.getClub_level())));
                    holder.fansGroupLevelView.setVisibility(View.VISIBLE);
                    holder.fansGroupNameView.setVisibility(View.VISIBLE);
                } else {
                    holder.fansGroupLevelView.setVisibility(View.GONE);
                    holder.fansGroupNameView.setVisibility(View.GONE);
                }

                holder.signView.setText(user.getSign());

                holder.itemView.setTag(user);
                // The cancel button carries the same User, so onItemClickListenerAdmin can read
                // the uid from either view.
                holder.tv_cancel_admin.setTag(user);
            }

            @Override
            public int getItemCount() {
                return adminList.size();
            }
        }

        private class AdminListViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatarView;
            TextView nicknameView;
            ImageView vipLevelView;
            View gender_layout;
            SimpleDraweeView sdv_gender;
            TextView tv_age;
            LevelView liveLevel;
            LevelView wealthLevelView;
            TextView signView;
            ImageView fansGroupLevelView;
            TextView fansGroupNameView;
            View tv_cancel_admin;

            AdminListViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nicknameView = itemView.findViewById(R.id.nickname);
                vipLevelView = itemView.findViewById(R.id.vipLevel);
                gender_layout = itemView.findViewById(R.id.gender_layout);
                sdv_gender = itemView.findViewById(R.id.sdv_gender);
                tv_age = itemView.findViewById(R.id.tv_age);
                tv_age.setTypeface(typeface);
                liveLevel = itemView.findViewById(R.id.liveLevel);
                wealthLevelView = itemView.findViewById(R.id.wealthLevel);
                signView = itemView.findViewById(R.id.tv_sign);
                fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
                fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
                tv_cancel_admin = itemView.findViewById(R.id.tv_cancel_admin);
                tv_cancel_admin.setOnClickListener(onItemClickListenerAdmin);
                itemView.setOnClickListener(onItemClickListenerAdmin);
            }
        }
    }

    /**
     * Sends the room set-admin request for this uid and the roomId stored by show. On a response
     * without an error code, the admin list is fetched again.
     */
    private void cancelAdmin(String uid) {
        String url = ApiUtils.getApiRoomSetAdmin("&uid=" + uid + "&id=" + roomId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                // Any exception thrown while handling the response is printed and not rethrown, so
                // the list stays as it was.
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // Calls getDataFromServer directly rather than initData, so no refresh
                        // spinner appears during this reload.
                        adminListView.getDataFromServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is shown and the list is not reloaded.
                MySingleton.showVolleyError(activity, error);
            }
        }

        );
        // Same retry policy as the list loads; the request is added straight to the queue returned
        // by getRequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
