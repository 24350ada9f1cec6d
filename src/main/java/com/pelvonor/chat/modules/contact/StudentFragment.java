/*
 * Loads a paged list of users from the server's inviter_user field, shows the inviter_number count
 * above it, and lets each row open a profile, a voice room, a video call or a chat. A TextView
 * supplied through setMassView switches the list into a selection mode where up to 20 users can be
 * picked and sent a text, a private photo or a private video in one go. The fields page, datas,
 * massViewState and selectedItems are shared by the fetch callbacks, the adapter and the click
 * listener. The adapter reads them only at bind time, so every state change is followed by
 * notifyDataSetChanged or a direct checkbox update. setMassView must be called before the fragment
 * becomes visible, because resetMassView writes to massView without a null check.
 */
package com.pelvonor.chat.modules.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class StudentFragment extends BaseFragment {
    /**
     * 1-based page of the last request. Load-more increments it before fetching, refresh and
     * successful sends reset it to 1, and failed fetches step it back, never below 1.
     */
    private int page = 1;
    /**
     * Cached so that later onCreateView calls return the same layout without inflating it again or
     * refetching.
     */
    private View contentView;
    private TextView massView;
    private Typeface typeface;
    private TextView countView;
    private LayoutInflater inflater;
    private LoadMoreRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows in display order. Duplicates are kept out by Model.Bean.equals, which compares uid
     * only.
     */
    private ArrayList<Model.Bean> datas = new ArrayList<>();

    /**
     * Returns this so it can be chained after construction. Each tap on the given view goes
     * through clickMassView.
     */
    public StudentFragment setMassView(TextView massView) {
        this.massView = massView;
        this.massView.setOnClickListener(v -> {
            clickMassView();
        });
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for Adapter.onCreateViewHolder. The typeface below must also be ready before any
        // ViewHolder is built, because the constructor applies it to the age text.
        this.inflater = inflater;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "DINCondensedBold.woff.ttf");
        // Only the first call inflates, wires the views and starts the first fetch of page 1.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_student, container, false);
            initView();
            getDataFromServer();
        }
        return contentView;
    }

    private void initView() {
        countView = contentView.findViewById(R.id.count);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // A refresh leaves selection mode and clears the selection before reloading page 1, so no
        // picked user can be missing from the reloaded list.
        refreshLayout.setOnRefreshListener(() -> {
            resetMassView();
            page = 1;
            getDataFromServer();
        });
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new Adapter());
        // The page is advanced before the request. Both failure paths in getDataFromServer undo
        // the increment, so the next load-more asks for the same page again.
        recyclerView.setOnLoaMoreListener(() -> {
            page++;
            getDataFromServer();
        });
    }

    /**
     * Fetches the current page and merges it into datas. The response callback works from
     * requestPage, captured here, so a page-1 answer clears the list even if page has changed
     * since the request left.
     */
    private void getDataFromServer() {
        final int requestPage = page;
        String url = ApiUtils.getApiUserInfo("inviter_number|inviter_user&page=" + page);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            boolean hasError = MySingleton.showErrorCode(getContext(), response);
            if (!hasError) {
                Model model = JSONUtil.fromJSON(response, Model.class);
                // The count label is only overwritten when the server sends a non-empty value, so
                // an earlier count stays on screen otherwise.
                if (!TextUtils.isEmpty(model.inviter_number)) {
                    countView.setText("徒弟人数：" + model.inviter_number);
                }
                boolean isAdd = false;
                if (model.inviter_user != null) {
                    if (requestPage == 1) {
                        // A page-1 response replaces the list rather than appending to it, which
                        // is how refresh and the post-send reload discard stale rows.
                        datas.clear();
                    }
                    for (Model.Bean bean : model.inviter_user) {
                        // contains goes through Bean.equals, so users already shown are skipped.
                        // If page 2 returns only uids already on screen, isAdd stays false.
                        if (!datas.contains(bean)) {
                            isAdd = true;
                            datas.add(bean);
                        }
                    }
                    if (!isAdd) {
                        // When nothing new arrived, the list is scrolled back up by 52 dp.
                        recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
                    }
                }
                // An empty page ends loading. So does a list shorter than 10 rows, for example 7
                // rows after page 1. With 10 or more rows the list stays in normal state and
                // load-more can fire again.
                if (model.inviter_user != null && model.inviter_user.size() == 0) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else if (datas.size() < 10) {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NO_MORE_DATA);
                } else {
                    recyclerView.setStatus(LoadMoreRecyclerView.Status.STATUS_NORMAL);
                }
            } else {
                // An error reported inside the response undoes the load-more increment just like a
                // network error, so page keeps pointing at the last page that loaded.
                if (page > 1) {
                    page -= 1;
                }
                recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            }
            // Both the success and the error-code paths stop the refresh spinner and release the
            // load-more state, so either gesture can start again.
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        }, (error) -> {
            if (page > 1) {
                page -= 1;
            }
            recyclerView.smoothScrollBy(0, -OtherUtils.dpToPx(52));
            refreshLayout.setRefreshing(false);
            recyclerView.loadingComplete();
        });
        // Volley timeout of 5000 ms, up to 3 retries, and a backoff multiplier of 1.0, so every
        // retry waits the same 5 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, selection mode is left and the selection is
        // dropped.
        resetMassView();
    }

    // 0 普通模式，1 群发选择模式
    private int massViewState = 0;
    /**
     * Users picked in selection mode, in the order they were picked, capped at 20 by the click
     * listener. It holds User copies built from the row data, not the rows themselves.
     */
    private List<User> selectedItems = new ArrayList<>();

    /**
     * Acts as a two-state switch. From 0 it enters selection mode. From 1 with nothing picked it
     * returns to 0. From 1 with users picked it opens the send menu and stays in mode 1. The rows
     * are then rebound so the checkboxes appear or disappear.
     */
    private void clickMassView() {
        if (massViewState == 0) {
            massViewState = 1;
            // The text colour is left unchanged here; setChatNum turns it pink once something is
            // picked.
            massView.setText("群发(0)");
        } else if (massViewState == 1) {
            if (selectedItems.isEmpty()) {
                massViewState = 0;
                massView.setTextColor(getResources().getColor(R.color.black70));
                massView.setText("群发");
            } else {
                showPopMenu();
            }
        }
        if (recyclerView != null) {
            Adapter adapter = (Adapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns to normal mode with an empty selection and the plain label, then rebinds the rows to
     * hide the checkboxes.
     */
    private void resetMassView() {
        massViewState = 0;
        selectedItems.clear();
        // getResources needs an attached fragment, so when the context is gone only the text is
        // reset.
        if (getContext() != null) {
            massView.setTextColor(getResources().getColor(R.color.black70));
        }
        massView.setText("群发");
        if (recyclerView != null) {
            Adapter adapter = (Adapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the send menu for the current selection. Photo and video open pickers with request
     * codes 111 and 112, whose results come back through onActivityResult to photo() and video().
     */
    private void showPopMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView.addMenu("发送文字消息", view -> {
                    SendMessageView sendMessageView = new SendMessageView(getActivity());
                    // After a text send, the callback shows the spinner, leaves selection mode and
                    // reloads page 1.
                    sendMessageView.setSendMessageResultCallBack(() -> {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                        page = 1;
                        resetMassView();
                        getDataFromServer();
                    });
                    // The picked users are passed both as the comma-joined uid string and as the
                    // User list.
                    sendMessageView.show(getSelectedUidString(), selectedItems);
                    sendMessageView.showDialog();
                })
                .addMenu("发送私照", (View view) -> {
                    Intent intent = new Intent(getActivity(), PhotoListActivity.class);
                    // Opens the picker in select mode over the current user's own photos. The
                    // returned ids are read in onActivityResult under case 111.
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    startActivityForResult(intent, 111);
                })
                .addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", (View view) -> {
                    Intent intent = new Intent(getActivity(), VideoListActivity.class);
                    intent.putExtra("type", "select");
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    // Request code 112 is routed to video() in onActivityResult.
                    startActivityForResult(intent, 112);
                })
                .addMenu(getResources().getString(R.string.cancel), (View view) -> {
                })
                .show(getActivity());
    }

    /**
     * Each holder is set as the tag of both its row and its status button, so the single
     * onClickListener can get it back with getTag and tell the two apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView distanceAndTimeView;
        private SimpleDraweeView avatarView;
        private TextView nicknameView;
        private LevelView liveLevelView;
        private LevelView wealthLevelView;
        private CheckBox cb_mass_message;
        private View gender_layout;
        private SimpleDraweeView sdv_gender;
        private TextView tv_age;
        private TextView signView;
        private ImageView btnStatusView;
        /**
         * Set on every bind; the click listener reads the row's user from here.
         */
        private Model.Bean data;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
            itemView.setTag(this);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            gender_layout = itemView.findViewById(R.id.gender_layout);
            sdv_gender = itemView.findViewById(R.id.sdv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_age.setTypeface(typeface);
            liveLevelView = itemView.findViewById(R.id.liveLevel);
            wealthLevelView = itemView.findViewById(R.id.wealthLevel);
            signView = itemView.findViewById(R.id.sign);
            distanceAndTimeView = itemView.findViewById(R.id.distanceAndTime);
            btnStatusView = itemView.findViewById(R.id.btn_status);
            btnStatusView.setOnClickListener(onClickListener);
            btnStatusView.setTag(this);
            cb_mass_message = itemView.findViewById(R.id.cb_mass_message);
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.student_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Everything is set again on each bind because holders are recycled between rows.
            Model.Bean bean = datas.get(position);
            viewHolder.data = bean;
            viewHolder.avatarView.setImageURI(OtherUtils.getFileUrl(bean.avatar));
            viewHolder.nicknameView.setText(bean.nickname);
            // Gender 2 gets the female background and icon; any other value gets the male ones.
            viewHolder.gender_layout.setBackgroundResource(bean.gender == 2 ? R.drawable.me_gender_box_girl_bg : R.drawable.me_gender_box_boy_bg);
            viewHolder.tv_age.setText(String.valueOf(bean.age));
            viewHolder.sdv_gender.setImageResource(bean.gender == 2 ? R.drawable.icon_female : R.drawable.icon_male);
            viewHolder.liveLevelView.setLiveLevel(bean.live_level);
            viewHolder.wealthLevelView.setWealthLevel(bean.wealth_level);
            viewHolder.signView.setText(bean.sign);
            // The status icon follows the same order as the click handler: live first, then
            // dating, then chat. A user flagged "1" for both is shown as live.
            if (TextUtils.equals("1", bean.is_in_live)) {
                viewHolder.btnStatusView.setImageResource(R.drawable.icon_kantazhibo);
            } else if (TextUtils.equals("1", bean.is_in_dating)) {
                viewHolder.btnStatusView.setImageResource(R.drawable.icon_hetaxiangqin);
            } else {
                viewHolder.btnStatusView.setImageResource(R.drawable.icon_hetasiliao);
            }
            viewHolder.distanceAndTimeView.setText(getString(R.string.distance_and_time,
                    TextUtils.isEmpty(bean.distance_text) ? bean.city : bean.distance_text, bean.last_online_at_text));
            // The checked state comes from selectedItems, looked up by the numeric uid, so a
            // recycled holder never keeps another row's tick.
            viewHolder.cb_mass_message.setChecked(isSelected(Integer.valueOf(bean.uid)));
            // Normal mode shows the status button and the distance line. Selection mode hides both
            // and shows the checkbox.
            if (massViewState == 0) {
                viewHolder.btnStatusView.setVisibility(View.VISIBLE);
                viewHolder.distanceAndTimeView.setVisibility(View.VISIBLE);
                viewHolder.cb_mass_message.setVisibility(View.GONE);
            } else {
                viewHolder.btnStatusView.setVisibility(View.GONE);
                viewHolder.distanceAndTimeView.setVisibility(View.GONE);
                viewHolder.cb_mass_message.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }
    }

    /**
     * Shared by every row and status button. In selection mode any tap toggles that user. In
     * normal mode the status button starts the action its icon shows, and a tap elsewhere on the
     * row opens the profile.
     */
    private View.OnClickListener onClickListener = v -> {
        ViewHolder holder = (ViewHolder) v.getTag();
        Model.Bean bean = holder.data;
        if (massViewState == 1) {
            if (isSelected(Integer.valueOf(bean.uid))) {
                holder.cb_mass_message.setChecked(false);
                removeSelected(Integer.valueOf(bean.uid));
            } else {
                // The cap is checked only when adding. A 21st pick shows a toast and changes
                // nothing, while removing a pick is always allowed.
                if (selectedItems.size() >= 20) {
                    ToastUtils.getInstance().showToast(getActivity(), "一次最多可以选20个");
                    return;
                }
                // The checkbox is updated in place instead of rebinding the row. addSelected then
                // refreshes the count label.
                holder.cb_mass_message.setChecked(true);
                addSelected(bean);
            }
        } else {
            if (v.getId() == R.id.btn_status) {
                if (TextUtils.equals("1", bean.is_in_live)) {
                    RoomController.getInstance().startVoiceRoom(getContext(), bean.uid);
                } else if (TextUtils.equals("1", bean.is_in_dating)) {
                    // 正在速配时先结束速配再发起视频
                    if (MyApplication.SpeedDatingState == 0) {
                        AVChatController.getInstance().startVideoChat(getActivity(), bean.uid, CreateInType.UNKNOWN.getValue(), null);
                    } else {
                        // The video call is started only from the callback, after the current
                        // speed dating has been ended.
                        SpeedDatingConstants.endDating(getActivity(), () -> {
                            AVChatController.getInstance().startVideoChat(getActivity(), bean.uid, CreateInType.UNKNOWN.getValue(), null);
                        });
                    }
                } else {
                    ChatActivity.navToChat(getActivity(), bean.uid, bean.nickname, bean.avatar);
                }
            } else {
                // Started from the host activity with request code 1, so the result goes to the
                // activity and not to this fragment's onActivityResult.
                Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(getActivity(), HomepageActivity.class)
                        .putExtra("uid", Integer.parseInt(bean.uid))
                        .putExtra("avatar", bean.avatar)
                        .putExtra("nickname", bean.nickname), 1);
            }
        }
    };

    /**
     * Joins the selected uids with commas and no trailing separator. For uids 12, 34 and 56 it
     * gives "12,34,56", and for an empty selection it gives "".
     */
    private String getSelectedUidString() {
        StringBuilder uids = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            uids.append(selectedItems.get(i).getUid());
            uids.append(i + 1 == selectedItems.size() ? "" : ",");
        }
        return uids.toString();
    }

    /**
     * Linear scan by uid; the list never holds more than 20 entries.
     */
    private boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first match, then updates the label count.
     */
    private void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
        setChatNum();
    }

    /**
     * The row is copied into a User, the type that SendMessageView and the photo and video senders
     * take.
     */
    private void addSelected(Model.Bean bean) {
        User user = new User();
        user.setUid(Integer.valueOf(bean.uid));
        user.setAvatar(bean.avatar);
        user.setNickname(bean.nickname);
        selectedItems.add(user);
        setChatNum();
    }

    /**
     * With n picked users the label reads "群发(n)" in pink, for example "群发(3)". With none it reads
     * "群发(0)" in black, which keeps selection mode visible, unlike resetMassView's plain label.
     */
    private void setChatNum() {
        int num = selectedItems.size();
        if (massView != null) {
            String chatNumStr = "";
            if (num > 0) {
                chatNumStr = "群发(" + num + ")";
                massView.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                chatNumStr = "群发" + "(0)";
                massView.setTextColor(getResources().getColor(R.color.black70));
            }
            massView.setText(chatNumStr);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two picker request codes are handled. Cancelled results or a missing intent
        // send nothing and leave the selection in place.
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        photo(ids);
                    }
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int[] ids = data.getIntArrayExtra("ids");
                        video(ids);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the first chosen photo to every selected user through one server call. It returns
     * early for a null or empty array, a non-positive first id, or an empty selection.
     */
    private void photo(int[] ids) {
        if (ids == null || ids.length <= 0 || ids[0] <= 0) {
            return;
        }
        int photoId = ids[0];
        JSONObject photo = new JSONObject();
        // JSONObject.put declares a checked JSONException, hence the catch.
        try {
            photo.put("type", "private_photo");
            photo.put("photo_id", photoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uids = getSelectedUidString();
        if (TextUtils.isEmpty(uids)) {
            return;
        }
        // The JSON object's string form becomes the content parameter, next to the comma-joined
        // uid list.
        String url = ApiUtils.getApiCoinGroup("&to_uid=" + uids + "&content=" + photo);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                boolean hasError = MySingleton.showErrorCode(getActivity(), response);
                if (!hasError) {
                    // Any status other than "ok" ends the callback silently, keeping the selection
                    // and the mode.
                    String status = response.getString("status");
                    if (!"ok".equals(status)) {
                        return;
                    }
                    // to_uid lists the recipients the server accepted, and only those selected
                    // users get the photo message. For example, with 12, 34 and 56 selected and
                    // ["12","56"] returned, two messages are sent.
                    List<String> to_uid = JSON.parseArray(response.getString("to_uid"), String.class);
                    // A missing or empty to_uid shows no toast and leaves selection mode as it is.
                    if (to_uid != null && to_uid.size() > 0) {
                        for (User user : selectedItems) {
                            if (to_uid.contains(String.valueOf(user.getUid()))) {
                                PrivatePhotoAction.sendPhoto(getActivity(), user, photoId);
                            }
                        }
                        ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                        page = 1;
                        resetMassView();
                        getDataFromServer();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "消息发送失败");
            }
        }, (error) -> {
            error.printStackTrace();
            ToastUtils.getInstance().showToast(getActivity(), "消息发送失败");
        });
        // Zero retries, so a timed-out send is not issued a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Same flow as photo(), but it builds a private_video content object and sends it with
     * PrivateVideoAction.
     */
    private void video(int[] ids) {
        if (ids == null || ids.length <= 0 || ids[0] <= 0) {
            return;
        }
        int videoId = ids[0];
        JSONObject video = new JSONObject();
        try {
            video.put("type", "private_video");
            video.put("video_id", videoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uids = getSelectedUidString();
        if (TextUtils.isEmpty(uids)) {
            return;
        }
        String url = ApiUtils.getApiCoinGroup("&to_uid=" + uids + "&content=" + video);
        JsonObjectRequest request = new JsonObjectRequest(url, null, (response) -> {
            try {
                boolean hasError = MySingleton.showErrorCode(getActivity(), response);
                if (!hasError) {
                    String status = response.getString("status");
                    if (!"ok".equals(status)) {
                        return;
                    }
                    // As in photo(), only the uids the server returns in to_uid receive the video
                    // message.
                    List<String> to_uid = JSON.parseArray(response.getString("to_uid"), String.class);
                    if (to_uid != null && to_uid.size() > 0) {
                        for (User user : selectedItems) {
                            if (to_uid.contains(String.valueOf(user.getUid()))) {
                                PrivateVideoAction.sendVideo(getActivity(), user, videoId);
                            }
                        }
                        ToastUtils.getInstance().showToast(getActivity(), "消息发送成功");
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(true);
                        }
                        page = 1;
                        resetMassView();
                        getDataFromServer();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                ToastUtils.getInstance().showToast(getActivity(), "消息发送失败");
            }
        }, (error) -> {
            error.printStackTrace();
            ToastUtils.getInstance().showToast(getActivity(), "消息发送失败");
        });
        // Zero retries here as well; a timeout goes to the error callback and shows the failure
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Shape of the server response read by JSONUtil. The field names match the requested JSON keys
     * inviter_number and inviter_user.
     */
    class Model {
        String inviter_number;
        List<Bean> inviter_user;

        /**
         * One listed user. is_in_live and is_in_dating are strings compared against "1".
         */
        class Bean {
            public String uid;
            public String nickname;
            public String avatar;
            public int age;
            public int gender;
            public int live_level;
            public int wealth_level;
            public String sign;
            public String is_in_live;
            public String is_in_dating;
            public String city;
            public String last_online_at_text;
            public String distance_text;

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof Bean) {
                    return this.uid.equals(((Bean) obj).uid);
                }
                return false;
            }
        }
    }
}
