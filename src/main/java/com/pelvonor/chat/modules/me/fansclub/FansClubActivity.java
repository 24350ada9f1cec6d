/*
 * Lists the user's fan-club memberships in a paged, pull-to-refresh list. From each row the user
 * can wear or stop wearing a club badge, renew a membership, open the owner's homepage or enter
 * the owner's live room. getDataFromServer fetches the page held in the shared page field. The
 * refresh and load-more listeners change that field before calling it, and the wear and renew
 * requests reset it to 1 and reload after a successful response. Responses fill fansList, which
 * the inner adapter reads directly, and also store the help text shown by the top-bar icon.
 */
package com.pelvonor.chat.modules.me.fansclub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.widgets.AlertDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansClubActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page number requested next or last loaded, starting at 1; failed or empty loads of later
     * pages step it back.
     */
    private int page = 1;
    private LoadMoreRecyclerView recyclerView;
    private FansListAdapter fansListAdapter;
    /**
     * Backing list read directly by the adapter; page 1 replaces its contents and later pages
     * append to it.
     */
    private List<FansList.FansListBean> fansList = new ArrayList<>();
    private View emptyDataLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set only when page 1 returned items; the error paths roll back the page and stop the
     * spinners only while this is true.
     */
    private boolean hasFansClubData = false;
    /**
     * Help text from the latest successful response; it stays null until one arrives, and until
     * then the help icon does nothing.
     */
    private FansList.ClubHelp club_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_club);

        initView();
        getDataFromServer();

    }

    private void initView() {
        TextView title = findViewById(com.lihang.R.id.title);
        title.setText("粉丝团");

        View backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        //设置页面底部的分割线是否显示
        int bottom_v_id = R.id.bottom_line;
        findViewById(bottom_v_id).setVisibility(View.VISIBLE);

        ImageView topBarRightBtnImg = findViewById(R.id.topBarRightBtnImg);
        topBarRightBtnImg.setOnClickListener(this);
        topBarRightBtnImg.setImageResource(R.drawable.fst_gzsm_hui);
        // Sizes the right-hand icon to 32x20 dp with the image stretched to fill it, the 12 dp
        // right padding counted inside that width.
        topBarRightBtnImg.setPadding(0, 0, OtherUtils.dpToPx(12), 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarRightBtnImg.getLayoutParams();
        layoutParams.width = OtherUtils.dpToPx(32);
        layoutParams.height = OtherUtils.dpToPx(20);
        topBarRightBtnImg.setLayoutParams(layoutParams);
        topBarRightBtnImg.setScaleType(ImageView.ScaleType.FIT_XY);
        topBarRightBtnImg.setVisibility(View.VISIBLE);

        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.GONE);

        emptyDataLayout = findViewById(R.id.emptyDataLayout);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, Color.CYAN, Color.BLUE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                page = 1;
                // Clearing the load-more status together with resetting page to 1 lets the page-1
                // branch replace the list rather than append to it.
                recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                getDataFromServer();
            }
        });

        recyclerView = (LoadMoreRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setOnLoaMoreListener(new LoadMoreRecyclerView.OnLoaMoreListener() {
            @Override
            public void onLoadMore() {
                //加载更多
                if (fansList.size() > 1) {
                    page += 1;
                }
                getDataFromServer();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fansListAdapter = new FansListAdapter();
        recyclerView.setAdapter(fansListAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.topBarRightBtnImg:
                //说明文字显示
                help();
                break;
        }
    }

    private void help() {
        if (club_help == null) {
            return;
        }
        String content = "";
        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the one-argument form; in both
        // cases the markup is reduced to plain text for the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = Html.fromHtml(club_help.content, Html.FROM_HTML_MODE_COMPACT).toString();
        } else {
            content = Html.fromHtml(club_help.content).toString();
        }
        AlertDialog.Builder(this).setTitle(club_help.title)
                .setMessageGravity(Gravity.START)
                .setMessage(content)
                .setButtonText(R.string.iknow)
                .build()
                .show();
    }

    private void getDataFromServer() {
        String url = ApiUtils.getApiFansClubCardList("&page=" + page);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                FansList fansListBean = JSONUtil.fromJSON(response, FansList.class);
                // club_help is replaced on every successful response, even when the page has no
                // items.
                club_help = fansListBean.club_help;

                // Only page 1 chooses between the empty layout and the list; an empty first page
                // hides the list entirely and clears hasFansClubData.
                if (page == 1) {
                    if (fansListBean.data.isEmpty()) {
                        hasFansClubData = false;
                        emptyDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    } else {
                        hasFansClubData = true;
                        emptyDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        if (page == 1) {
                            fansList.clear();
                        }
                        fansList.addAll(fansListBean.data);
                        // A page shorter than 20 items is treated as the last one: 20 items leave
                        // load-more enabled, while 7 items mark the end of the data.
                        if (fansListBean.data.size() < 20) {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }
                        fansListAdapter.notifyDataSetChanged();

                        refreshLayout.setRefreshing(false);
                        recyclerView.loadingComplete();
                    }
                } else {
                    if (!fansListBean.data.isEmpty()) {
                        fansList.addAll(fansListBean.data);
                        if (fansListBean.data.size() < 20) {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                        } else {
                            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                        }
                        fansListAdapter.notifyDataSetChanged();
                    } else {
                        // An empty later page means the previous page was the last, so page steps
                        // back, for example from 3 to 2, and the next load-more asks for page 3
                        // again.
                        page -= 1;
                        recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                    }

                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }

            } else {
                // On a server error code, the page rollback and the spinner stop happen only if
                // the list already has data; before the first successful page, this branch changes
                // nothing.
                if (hasFansClubData) {
                    if (page > 1) {
                        page -= 1;
                    }
                    refreshLayout.setRefreshing(false);
                    recyclerView.loadingComplete();
                }

            }
        }, error -> {
            MySingleton.showVolleyError(FansClubActivity.this, error);
            if (hasFansClubData) {
                if (page > 1) {
                    page -= 1;
                }
                refreshLayout.setRefreshing(false);
                recyclerView.loadingComplete();
            }

        });
        // Listing requests allow up to 3 retries with a 5 second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shared by every row view; each view's tag is its FansListViewHolder, whose data field is set
     * to the row's item by onBindViewHolder.
     */
    private View.OnClickListener onClickListener = v -> {
        FansListViewHolder fansListViewHolder = (FansListViewHolder) v.getTag();
        switch (v.getId()) {
            case R.id.btnFansClubPick://佩戴
                pickFansGroup(fansListViewHolder.data);
                break;
            case R.id.btnFansClubRenewals://续费
                fansGroupRenewals(fansListViewHolder.data);
                break;
            case R.id.sdv_avatar://进入个人主页
                // to_uid is parsed with Integer.parseInt for the uid extra, so a non-numeric id
                // throws NumberFormatException.
                startActivityForResult(new Intent(FansClubActivity.this, HomepageActivity.class)
                        .putExtra("uid", Integer.parseInt(fansListViewHolder.data.to_uid))
                        .putExtra("avatar", fansListViewHolder.data.field_avatar)
                        .putExtra("nickname", fansListViewHolder.data.nickname), 1);
                break;
            // Reached by taps on the row itself, the only other view that carries this listener.
            default://进入个人主页 和进入直播间
                // A room id that is null, empty or "0" means the owner is not live, the same rule
                // onBindViewHolder uses to hide the live label.
                if (fansListViewHolder.data.in_room != null && !fansListViewHolder.data.in_room.isEmpty() && !"0".equals(fansListViewHolder.data.in_room)) {
                    //进入直播间
                    RoomController.getInstance().startVoiceRoom(FansClubActivity.this, fansListViewHolder.data.in_room);
                } else {
                    //进入个人主页
                    startActivityForResult(new Intent(FansClubActivity.this, HomepageActivity.class)
                            .putExtra("uid", Integer.parseInt(fansListViewHolder.data.to_uid))
                            .putExtra("avatar", fansListViewHolder.data.field_avatar)
                            .putExtra("nickname", fansListViewHolder.data.nickname), 1);
                }
                break;
        }
    };

    private void pickFansGroup(FansList.FansListBean model) {
        // The same request is sent whether the button currently reads wear or cancel wearing.
        String url = ApiUtils.getApiFansClubPick("&to_uid=" + model.to_uid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(FansClubActivity.this, response)) {
                    // club_pick is saved to preferences only when the response contains it;
                    // otherwise the stored value is left as it was.
                    if (response.has("club_pick")) {
                        String club_pick = response.optString("club_pick");
                        PreferenceManager.getInstance().setFansClubPick(club_pick);
                    }
                    // hasFansClubData is cleared so that a failed reload neither rolls back the
                    // page nor touches the spinners, and page 1 is then reloaded to show the new
                    // wear state.
                    hasFansClubData = false;
                    page = 1;
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                    getDataFromServer();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(FansClubActivity.this, error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void fansGroupRenewals(FansList.FansListBean model) {
        // Shows a confirm popup with the row's renewal title and text; the join request is sent
        // only when the user confirms.
        PopConfirmView
                .getInstance()
                .setTitle(model.renew_title)
                .setText(model.renew_content)
                .setYesClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String url = ApiUtils.getApiFansClubJoin("&to_uid=" + model.to_uid);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                if (!MySingleton.showErrorCode(FansClubActivity.this, response)) {
                                    ToastUtils.getInstance().showToast("续费成功");
                                    if (response.has("club_pick")) {
                                        String club_pick = response.optString("club_pick");
                                        PreferenceManager.getInstance().setFansClubPick(club_pick);
                                    }
                                    hasFansClubData = false;
                                    page = 1;
                                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
                                    getDataFromServer();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                MySingleton.showVolleyError(FansClubActivity.this, error);
                            }
                        });
                        // No retries, so one confirmation sends the renewal request once.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    }
                })
                .show(this);

    }

    /**
     * Holds one row's views and the item bound to it; the row, the avatar and both buttons carry
     * this holder as their tag for the shared click listener.
     */
    class FansListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv_avatar;
        private ImageView fansGroupLevelView, fansClubPick, fansClubExpire;
        private TextView fansGroupNameView, inLive, exp, expire, fansClubOwner, btnFansClubPick, btnFansClubRenewals;
        private FansList.FansListBean data;

        FansListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);

            sdv_avatar = itemView.findViewById(R.id.sdv_avatar);
            sdv_avatar.setOnClickListener(onClickListener);
            sdv_avatar.setTag(this);

            fansGroupLevelView = itemView.findViewById(R.id.fansGroupLevel);
            fansGroupNameView = itemView.findViewById(R.id.fansGroupName);
            fansClubPick = itemView.findViewById(R.id.fansClubPick);
            fansClubExpire = itemView.findViewById(R.id.fansClubExpire);

            fansClubOwner = itemView.findViewById(R.id.fansClubOwner);
            inLive = itemView.findViewById(R.id.inLive);
            exp = itemView.findViewById(R.id.exp);
            expire = itemView.findViewById(R.id.expire);

            btnFansClubPick = itemView.findViewById(R.id.btnFansClubPick);
            btnFansClubPick.setOnClickListener(onClickListener);
            btnFansClubPick.setTag(this);

            btnFansClubRenewals = itemView.findViewById(R.id.btnFansClubRenewals);
            btnFansClubRenewals.setOnClickListener(onClickListener);
            btnFansClubRenewals.setTag(this);
        }

    }

    class FansListAdapter extends RecyclerView.Adapter<FansListViewHolder> {

        @Override
        public FansListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FansClubActivity.this).inflate(R.layout.item_fans_club_layout, parent, false);
            return new FansListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FansListViewHolder holder, int position) {
            FansList.FansListBean fansListBean = fansList.get(position);
            holder.data = fansListBean;

            holder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(fansListBean.field_avatar));
            // club_level is parsed as an integer to choose the level icon, so a null or
            // non-numeric level throws NumberFormatException.
            holder.fansGroupLevelView.setImageResource(ImageRes.getFransGroupLevel(Integer.valueOf(fansListBean.club_level)));
            holder.fansGroupNameView.setText(fansListBean.club_name);
            holder.fansClubOwner.setText(fansListBean.nickname);
            holder.exp.setText("亲密度 " + fansListBean.exp);
            holder.expire.setText("(" + fansListBean.end_time + ")");
            // "0".equals is false for null, so a null in_room is caught by the second test before
            // isEmpty is reached.
            if ("0".equals(fansListBean.in_room) || fansListBean.in_room == null || fansListBean.in_room.isEmpty()) {
                holder.inLive.setVisibility(View.GONE);
            } else {
                holder.inLive.setText(fansListBean.in_room_text);
                holder.inLive.setVisibility(View.VISIBLE);
            }

            //续费过期状态
            if (TextUtils.equals("1", fansListBean.show_end)) {
                holder.fansClubExpire.setVisibility(View.VISIBLE);
                holder.fansClubExpire.setImageResource(R.drawable.icon_fensituan_guoqi);

            } else {
                holder.fansClubExpire.setVisibility(View.GONE);
                holder.fansClubExpire.setImageBitmap(null);
            }

            //佩戴状态
            if (TextUtils.equals("1", fansListBean.pick)) {
                holder.fansClubPick.setVisibility(View.VISIBLE);
                holder.fansClubPick.setImageResource(R.drawable.icon_peidaizhong);
                holder.btnFansClubPick.setText("取消佩戴");
                holder.btnFansClubPick.getPaint().setFakeBoldText(true);
            } else {
                holder.fansClubPick.setVisibility(View.GONE);
                holder.fansClubPick.setImageBitmap(null);
                holder.btnFansClubPick.setText("佩戴");
                holder.btnFansClubPick.getPaint().setFakeBoldText(false);
            }

        }

        @Override
        public int getItemCount() {
            return fansList.size();
        }
    }

    /**
     * Response shape: data is one page of memberships and club_help is the help dialog text; every
     * field is a string, including the numeric ones such as club_level and to_uid.
     */
    class FansList {
        List<FansListBean> data;
        ClubHelp club_help;

        class FansListBean {
            String club_level;//粉丝团等级
            String to_uid;//用户id
            String field_avatar;//头像
            String nickname;//昵称
            String in_room;//所在房间id
            String in_room_text;//房间文本
            String exp;//亲密度
            String club_name;//粉丝团名称
            String end_time;//到期时间
            String pick;//是否佩戴
            String show_end;//是否显示过期
            String renew_title;//续费标题
            String renew_content;//续费内容
        }

        class ClubHelp {
            String title;//标题
            String content;//内容
        }
    }
}
