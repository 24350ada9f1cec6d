/*
 * Shows a paged, searchable list of factions the user can apply to join, with any pending
 * invitations listed above it under a header row. getDataFromServer fetches one page of squad_list
 * and squad_invitation from the user-info endpoint. On page 1 it also asks for squad_detail, and
 * when that is present the host FactionActivity is told to reload instead. Refresh, a new keyword
 * and a refused invite reset pageIndex to 1 and rebuild both lists, while load-more appends the
 * next page. The adapter reads the shared inviteList, squadList and itemCount, and itemCount is
 * recomputed only after a successful load.
 */
package com.pelvonor.chat.modules.faction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SquadListModel;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

public class FactionListFragment extends Fragment {

    private Activity activity;
    /**
     * Inflated root, cached so that later onCreateView calls return the same view with its adapter
     * and listeners instead of running initView again.
     */
    private View view;
    private Typeface typeface;
    private InputMethodManager imm;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerView recyclerView;

    private List<SquadListModel.SquadInvitationBean> inviteList = new ArrayList<>();
    private List<SquadListModel.SquadListBean> squadList = new ArrayList<>();
    private int pageIndex = 1;// 页码
    private String kwd = "";
    private FactionLisAdapter adapter;
    /**
     * Row count the adapter reports. With 2 invitations and 10 squads it is 13 (header, 2 invites,
     * 10 squads). With no invitations it is just the 10 squads.
     */
    private int itemCount;
    /**
     * A page that comes back with fewer entries than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 50;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        // Everything inside this block runs only for the first inflation, so the font and input
        // manager are set before initView creates any view holder that uses them.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_faction_list, container, false);
            typeface = Typeface.createFromAsset(activity.getAssets(), "DINCondensedBold.woff.ttf");
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            initView();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner is switched on by hand here because setRefreshing(true) does not fire the
        // refresh listener, and the first load is started directly.
        refreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    private void initView() {
        view.findViewById(R.id.createFactionButton).setOnClickListener(noDoubleClickListener);

        EditText searchEditText = (EditText) view.findViewById(R.id.searchBox);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchEditText.clearFocus();
                search(searchEditText.getText().toString().trim());
                return true;
            }
            return false;
        });

        view.findViewById(R.id.searchButton).setOnClickListener(v -> {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.clearFocus();
            search(searchEditText.getText().toString().trim());
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        refreshLayout.setOnRefreshListener(() -> {
            // A pull-to-refresh restarts paging and clears any no-more-data status, so load-more
            // works again after the end of the list was reached.
            pageIndex = 1;
            recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NONE);
            getDataFromServer();
        });

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter = new FactionLisAdapter();
        recyclerView.setAdapter(adapter);
        // Scrolling to the end asks for the next page. A failed load steps the page back again.
        recyclerView.setOnLoaMoreListener(() -> {
            pageIndex++;
            getDataFromServer();
        });
    }

    /**
     * Reloads only when the trimmed keyword differs from the last one used. Repeating the same
     * search does nothing, and clearing the box after a search reloads with an empty keyword,
     * which removes the filter.
     */
    private void search(String _kwd) {
        if (!kwd.equals(_kwd)) {
            kwd = _kwd;
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            getDataFromServer();
        }
    }

    /**
     * On success, marks the squad as submitted in place and redraws, so its button turns into a
     * disabled "applied" label without a reload. The loading popup is hidden on both the success
     * and the error path.
     */
    private void applyJoin(SquadListModel.SquadListBean item) {
        PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(activity);
        String url_friend_list = ApiUtils.getApiSquadSubmitJoinReq(item.squad_id);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url_friend_list, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                item.has_submitted = true;
                adapter.notifyDataSetChanged();
            }
            PopLoading.getInstance().hide(activity);
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            PopLoading.getInstance().hide(activity);
        });
        // 5000 ms initial timeout and up to 3 retries, so the request can be sent up to four times
        // in all. The same policy is used by every request in this class.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * On success, reloads from page 1 so the refused invitation drops out. The header row also
     * goes away if it was the last invitation.
     */
    private void refuseInvite(SquadListModel.SquadInvitationBean item) {
        PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(activity);
        String url_friend_list = ApiUtils.getApiSquadRejectInvite(item.event_id);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url_friend_list, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                pageIndex = 1;
                refreshLayout.setRefreshing(true);
                getDataFromServer();
            }
            PopLoading.getInstance().hide(activity);
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            PopLoading.getInstance().hide(activity);
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * On success, the reload is left to FactionActivity, because the user now belongs to a
     * faction. This fragment's own lists are not touched, so nothing refreshes if the host is
     * another activity.
     */
    private void agreeInvite(SquadListModel.SquadInvitationBean item) {
        PopLoading.getInstance().setText(this.getString(R.string.pop_loading)).show(activity);
        String url_friend_list = ApiUtils.getApiSquadAcceptInvite(item.event_id);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url_friend_list, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                if (activity instanceof FactionActivity) {
                    ((FactionActivity) activity).getDataFromServer();
                }
            }
            PopLoading.getInstance().hide(activity);
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            PopLoading.getInstance().hide(activity);
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Builds the field list for the request. Page 1 asks for
     * "squad_detail|squad_list|squad_invitation" and page 3 asks for
     * "squad_list|squad_invitation", so only the first page checks whether the user already has a
     * faction.
     */
    private void getDataFromServer() {
        String field_items = "";
        if (pageIndex == 1) {
            field_items += "squad_detail|";
        }
        field_items += "squad_list|squad_invitation";
        // Paging and search parameters are appended to the field string. The keyword is
        // URI-encoded so spaces or '&' in it cannot break the query.
        String url = ApiUtils.getApiUserInfo(field_items + "&page=" + pageIndex + "&kwd=" + Uri.encode(kwd) + "&pageSize=" + PAGE_SIZE);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(activity, response)) {
                // A JSON null can come back from optString as the text "null", so the check below
                // treats that text as absent as well.
                String squad_detail = response.optString("squad_detail", null);
                // Already in a faction: let the host activity reload instead
                if (squad_detail != null && !"null".equalsIgnoreCase(squad_detail)
                        && activity instanceof FactionActivity) {
                    ((FactionActivity) activity).getDataFromServer();
                    // Returning here leaves the refresh spinner and the load-more state as they
                    // are, because the host activity takes over.
                    return;
                }
                SquadListModel squadListModel = JSONUtil.fromJSON(response, SquadListModel.class);
                // Invitations are replaced only on page 1. Later pages append squads and leave
                // inviteList as it is.
                if (pageIndex == 1) {
                    squadList.clear();
                    inviteList.clear();
                    if (squadListModel.squad_invitation != null && squadListModel.squad_invitation.size() > 0) {
                        inviteList.addAll(squadListModel.squad_invitation);
                    }
                }

                // With 120 matching squads, pages 1 and 2 return 50 each and stay NORMAL. Page 3
                // returns 20, which is below PAGE_SIZE, so it becomes NO_MORE_DATA. An empty or
                // missing list also ends paging.
                LoadMoreRecyclerView.Status status = LoadMoreRecyclerView.Status.STATUS_NORMAL;
                if (squadListModel.squad_list != null && squadListModel.squad_list.size() > 0) {
                    squadList.addAll(squadListModel.squad_list);
                    if (squadListModel.squad_list.size() < PAGE_SIZE) {
                        status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                    }
                } else {
                    status = LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA;
                }
                // The extra 1 is the invitation header row, which exists only when there is at
                // least one invitation.
                itemCount = inviteList.isEmpty() ? squadList.size() : (squadList.size() + inviteList.size() + 1);
                recyclerView.setStatus(status);
                adapter.notifyDataSetChanged();
            } else {
                // On a server error code the page number is rolled back, so the next load-more
                // asks for the same page again. Page 1 is never decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            // The spinner and the load-more flag are cleared after both success and error-code
            // responses, which lets another load start.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, error -> {
            MySingleton.showVolleyError(activity, error);
            if (pageIndex > 1) {
                pageIndex--;
            }
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * One instance is shared by the create button and every row button. It dispatches by view id
     * and reads the row's item from the view tag set in onBindViewHolder.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(1000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.applyJoinButton:
                    applyJoin((SquadListModel.SquadListBean) v.getTag());
                    break;
                case R.id.createFactionButton:
                    // The result for request code 1 (and 101 below) goes to the activity's
                    // onActivityResult, not to this fragment.
                    activity.startActivityForResult(new Intent(activity, CreateFactionActivity.class), 1);
                    break;
                case R.id.moreButton:
                    if (activity != null) {
                        activity.startActivityForResult(new Intent(activity, FactionInviteNoticeActivity.class), 101);
                    }
                    break;
                case R.id.agreeButton:
                    agreeInvite((SquadListModel.SquadInvitationBean) v.getTag());
                    break;
                case R.id.refuseButton:
                    refuseInvite((SquadListModel.SquadInvitationBean) v.getTag());
                    break;
            }
        }
    };

    /**
     * Ordinals serve as the adapter's view-type ints. getItemViewType and onCreateViewHolder both
     * use ordinal(), so they stay in step.
     */
    private enum ViewType {
        TYPE_FACTION_LIST_ITEM,
        TYPE_INVITE_HEADER,
        TYPE_INVITE_LIST_ITEM
    }

    private class FactionListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView nameView, memberCountView, descView, applyJoinButton;
        View line;

        FactionListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            memberCountView = itemView.findViewById(R.id.memberCount);
            // Relies on typeface already being loaded in onCreateView before the adapter creates
            // any holder.
            memberCountView.setTypeface(typeface);
            descView = itemView.findViewById(R.id.desc);
            applyJoinButton = itemView.findViewById(R.id.applyJoinButton);
            applyJoinButton.setOnClickListener(noDoubleClickListener);
            line = itemView.findViewById(R.id.line);
        }
    }

    private class InviteListHeaderViewHolder extends RecyclerView.ViewHolder {

        InviteListHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.moreButton).setOnClickListener(noDoubleClickListener);
        }
    }

    private class InviteListViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView textView;
        View agreeButton, refuseButton, line, line2;

        InviteListViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            textView = itemView.findViewById(com.lihang.R.id.text);
            agreeButton = itemView.findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(noDoubleClickListener);
            refuseButton = itemView.findViewById(R.id.refuseButton);
            refuseButton.setOnClickListener(noDoubleClickListener);
            line = itemView.findViewById(R.id.line);
            line2 = itemView.findViewById(R.id.line2);
        }
    }

    /**
     * Row layout when invitations exist: position 0 is the header, 1 through n are the n
     * invitations, and the squads follow. Without invitations every row is a squad.
     */
    private class FactionLisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        FactionLisAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemViewType(int position) {
            int type = ViewType.TYPE_FACTION_LIST_ITEM.ordinal();
            // Invitation mode is detected by itemCount differing from squadList size. It is not
            // detected from inviteList directly, so this depends on itemCount having been set in
            // getDataFromServer.
            if (getItemCount() != squadList.size()) {
                // With 2 invitations, position 0 is the header, positions 1 and 2 are invite rows,
                // and position 3 onward falls through to squad rows.
                if (position < inviteList.size() + 1) { // 有邀请
                    type = ViewType.TYPE_INVITE_LIST_ITEM.ordinal();
                    if (position == 0) {
                        type = ViewType.TYPE_INVITE_HEADER.ordinal();
                    }
                }
            }

            return type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ViewType.TYPE_INVITE_HEADER.ordinal()) {
                return new InviteListHeaderViewHolder(inflater.inflate(R.layout.faction_invite_list_header, parent, false));

            } else if (viewType == ViewType.TYPE_INVITE_LIST_ITEM.ordinal()) {
                return new InviteListViewHolder(inflater.inflate(R.layout.faction_invite_list_item, parent, false));
            }
            return new FactionListViewHolder(inflater.inflate(R.layout.faction_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FactionListViewHolder) {
                FactionListViewHolder holder1 = (FactionListViewHolder) holder;
                SquadListModel.SquadListBean item;
                if (getItemCount() == squadList.size()) {
                    item = squadList.get(position);
                } else {
                    // Skips the header and invite rows. With 2 invitations, position 5 maps to
                    // squadList index 2.
                    item = squadList.get(position - inviteList.size() - 1);
                }
                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(item.avatar));
                holder1.nameView.setText(item.name);
                holder1.descView.setText(item.desc);
                holder1.memberCountView.setText(String.valueOf(item.users_count));
                if (item.has_submitted) {
                    holder1.applyJoinButton.setEnabled(false);
                    holder1.applyJoinButton.setText(R.string.applied);
                } else {
                    holder1.applyJoinButton.setEnabled(true);
                    holder1.applyJoinButton.setText(R.string.apply_join);
                }
                // The tag carries the squad to applyJoin when the debounced listener fires.
                holder1.applyJoinButton.setTag(item);
                // The divider is hidden under the final row of the whole list.
                if (position == getItemCount() - 1) {
                    holder1.line.setVisibility(View.INVISIBLE);
                } else {
                    holder1.line.setVisibility(View.VISIBLE);
                }

            } else if (holder instanceof InviteListViewHolder) {
                InviteListViewHolder holder1 = (InviteListViewHolder) holder;
                // Minus 1 for the header at position 0.
                SquadListModel.SquadInvitationBean item = inviteList.get(position - 1);
                holder1.avatarView.setImageURI(OtherUtils.getFileUrl(item.avatar));
                holder1.textView.setText(item.message);
                holder1.agreeButton.setTag(item);
                holder1.refuseButton.setTag(item);


                // The last invitation shows line2 as the separator before the squad section and
                // hides its own divider. Other invitations show the normal divider.
                if (inviteList.indexOf(item) == inviteList.size() - 1) {
                    holder1.line2.setVisibility(View.VISIBLE);
                    holder1.line.setVisibility(View.INVISIBLE);
                } else {
                    holder1.line2.setVisibility(View.GONE);
                    holder1.line.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns the cached count rather than summing the lists, so it stays 0 until the
            // first successful load sets it.
            return itemCount;
        }
    }
}
