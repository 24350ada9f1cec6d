/*
 * Shows a list of users fetched from the "mass_list" endpoint with a checkbox per row, and sends
 * one text message, private photo or private video to the selected users at once. Each load
 * replaces data and preselects every returned user. Row taps toggle selection, with at most 20
 * added by tapping, and setChatNum keeps the top-bar button's count and enabled state in step with
 * selectedItems. The button opens a menu. Text goes through SendMessageView, while photos and
 * videos come back from a picker activity and are posted by photo() or video() to the coin-group
 * API with the comma-joined uids. On server confirmation, local chat messages are sent to the
 * accepted users and the list is reloaded, which resets the selection to everyone. The inner
 * adapter reads and changes the activity's data and selectedItems lists directly.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.widget.SendMessageView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新人列表
 */

public class MassMessageActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Backs the rows; its size is the adapter's item count.
     */
    private MassListAdapter adapter;
    private List<User> data = new ArrayList<>();
    /**
     * Users currently chosen as recipients. After a load it holds the same User objects as data,
     * but membership checks compare uid, not identity.
     */
    private List<User> selectedItems = new ArrayList<>();
    /**
     * Top-bar text button that opens the send menu and shows how many users are selected.
     */
    private TextView btn_group_chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mass_message);

        // initView must run first, because initData's callbacks use refreshLayout and adapter.
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(com.lihang.R.id.title)).setText("新人列表");
        findViewById(R.id.backBtn).setOnClickListener(this);
        View mBottomLine = findViewById(R.id.bottom_line);
        mBottomLine.setVisibility(View.VISIBLE);
        View topBarRightBtnImg = findViewById(R.id.topBarRightBtnImg);
        topBarRightBtnImg.setVisibility(View.GONE);
        btn_group_chat = (TextView) findViewById(R.id.topBarRightBtnTxt);
        btn_group_chat.setOnClickListener(this);
        btn_group_chat.setTextSize(12f);
        btn_group_chat.setTextColor(getResources().getColor(R.color.black70));
        btn_group_chat.setText("群发");
        btn_group_chat.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Four ARGB colours cycled by the refresh spinner.
        refreshLayout.setColorSchemeColors(0xFFFF4D81, 0xFFFFA940, 0xFF00FFFF, 0xFF0000FF);
        // The spinner is started by hand because the first load is not triggered by a swipe.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MassListAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    private void initData() {
        String api = ApiUtils.getApiUserInfo("mass_list");
        JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The spinner stops before the error check, so it stops whether or not the
                    // server reports an error.
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (!MySingleton.showErrorCode(MassMessageActivity.this, response)) {
                        // If the response has no "mass_list" field, org.json's getString throws,
                        // the exception is printed and the list stays unchanged.
                        setData(JSON.parseArray(response.getString("mass_list"), User.class));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(MassMessageActivity.this, volleyError);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData(List<User> users) {
        // An empty result still falls through to clear both lists, so stale rows disappear after
        // the toast.
        if (users.isEmpty()) {
            ToastUtils.getInstance().showToast(this, "暂无数据");
        }
        data.clear();
        selectedItems.clear();
        data.addAll(users);
        // Every returned user starts selected, whatever the count.
        selectedItems.addAll(users);
        // The button label is updated before the rows are redrawn.
        setChatNum();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtnTxt:
                //群发
                showPopMenu();
                break;
            default:
                break;
        }
    }

    private void showPopMenu() {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.setLineColor(R.color.gray_line);
        popMenuView
                .addMenu("发送文字消息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发消息
                        SendMessageView sendMessageView = new SendMessageView(MassMessageActivity.this);
                        // After a successful text send, the spinner is shown and the list
                        // reloaded, which also reselects all returned users.
                        sendMessageView.setSendMessageResultCallBack(new SendMessageView.SendMessageResultCallBack() {
                            @Override
                            public void onSendMessageSuccess() {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(true);
                                }
                                initData();
                            }
                        });
                        // Passes the comma-joined uid string and the live selection list itself.
                        sendMessageView.show(getSelectedUidString(), getSelectedUser());
                        sendMessageView.showDialog();
                    }
                })
                .addMenu("发送私照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发图
                        Intent intent = new Intent(MassMessageActivity.this, PhotoListActivity.class);
                        // The "select" type and the current user's uid are passed to the picker,
                        // whose result returns under request code 111 to onActivityResult.
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        startActivityForResult(intent, 111);
                    }
                })
                .addMenu(OtherUtils.dpToPx(6), R.color.black, "发送视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //发视频
                        Intent intent = new Intent(MassMessageActivity.this, VideoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        // Video picker result returns under request code 112.
                        startActivityForResult(intent, 112);
                    }
                })
                .addMenu(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                    }
                }).show(this);
    }

    public List<User> getSelectedUser() {
        // Returns the live list, so callers see later taps and reloads.
        return selectedItems;
    }

    /**
     * Joins selected uids with commas and no trailing separator: uids 12 and 34 give "12,34", and
     * an empty selection gives "".
     */
    public String getSelectedUidString() {
        List<User> users = getSelectedUser();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            builder.append((long) users.get(i).getUid());
            builder.append(i + 1 == users.size() ? "" : ",");
        }
        return builder.toString();
    }

    /**
     * Linear scan by uid, stopping at the first match.
     */
    public boolean isSelected(int uid) {
        boolean flag = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Removes only the first matching entry; breaking right after remove avoids continuing with
     * shifted indices.
     */
    public void removeSelected(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * With 3 selected the label becomes "群发(3)" in pink and the button is enabled; with 0 it reads
     * "群发" in grey and is disabled.
     */
    private void setChatNum() {
        int chatNum = selectedItems.size();

        String title = "群发";

        if (btn_group_chat != null) {

            if (chatNum > 0) {
                title += "(" + chatNum + ")";

                btn_group_chat.setEnabled(true);
                btn_group_chat.setTextColor(getResources().getColor(R.color.pink_1));
            } else {
                btn_group_chat.setEnabled(false);
                btn_group_chat.setTextColor(getResources().getColor(R.color.black70));

            }

            btn_group_chat.setText(title);
        }
    }

    /**
     * Renders data row by row and toggles selectedItems on row taps.
     */
    class MassListAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mass_message, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemHolder viewHolder, int position) {
            final User user = data.get(position);
            viewHolder.sdv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            viewHolder.sdv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MassMessageActivity.this, HomepageActivity.class);
                    // Tapping the avatar opens that user's homepage, keyed by uid.
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                }
            });
            viewHolder.tv_nickname.setText(user.getNickname());
            viewHolder.ll_gender_box.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));
            // The checkbox is recomputed on every bind because holders are recycled. It is made
            // non-clickable so taps reach the row handler, which owns the selection state.
            viewHolder.cb_mass_message.setChecked(isSelected(user.getUid()));
            viewHolder.cb_mass_message.setClickable(false);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelected(user.getUid())) {
                        viewHolder.cb_mass_message.setChecked(false);
                        removeSelected(user.getUid());
                        setChatNum();
                    } else {
                        // Adding is refused with a toast once 20 users are selected; deselecting
                        // is always allowed.
                        if (selectedItems.size() >= 20) {
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "一次最多可以选20个");
                            return;
                        }
                        viewHolder.cb_mass_message.setChecked(true);
                        selectedItems.add(user);
                        setChatNum();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the row's views once, so binding does no repeated lookups.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView sdv_avatar;
        private final TextView tv_nickname;
        private final GenderAndAgeView ll_gender_box;
        private final CheckBox cb_mass_message;

        ItemHolder(View itemView) {
            super(itemView);
            sdv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            ll_gender_box = (GenderAndAgeView) itemView.findViewById(R.id.ll_gender_box);
            cb_mass_message = (CheckBox) itemView.findViewById(R.id.cb_mass_message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only with RESULT_OK and a non-null intent, reading just the "ids" int
        // array. 111 is the photo picker and 112 the video picker.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int[] photo_ids = data.getIntArrayExtra("ids");
                photo(photo_ids);
            }
        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int[] video_ids = data.getIntArrayExtra("ids");
                video(video_ids);
            }
        }
    }

    //发送新人私照
    private void photo(int[] photo_ids) {
        if (photo_ids != null && photo_ids.length > 0) {
            // Only the first picked id is sent; a non-positive id stops here.
            final int photo_id = photo_ids[0];
            if (photo_id <= 0) return;
            JSONObject photo = new JSONObject();
            try {
                // The content is a small JSON object; with photo id 7 its text is
                // {"type":"private_photo","photo_id":7}.
                photo.put("type", "private_photo");
                photo.put("photo_id", photo_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String to_uid = getSelectedUidString();
            if (to_uid == null) return;
            // Example: uids 12 and 34 with photo 7 produce
            // "&to_uid=12,34&content={"type":"private_photo","photo_id":7}".
            String api = ApiUtils.getApiCoinGroup("&to_uid=" + to_uid + "&content=" + photo);
            JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(MassMessageActivity.this, response))
                            return;
                        // Only the status "ok" goes on; the server's "to_uid" array lists the
                        // uids, as strings, that it accepted.
                        if ("ok".equals(response.getString("status"))) {
                            List<String> privatephoto_to_uid = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (privatephoto_to_uid == null || privatephoto_to_uid.size() <= 0)
                                return;
                            //处理本地消息
                            List<User> selectedUsers = getSelectedUser();
                            for (User user : selectedUsers) {
                                // Uids are compared as strings, so a local chat message goes only
                                // to selected users the server accepted.
                                if (privatephoto_to_uid.contains(String.valueOf(user.getUid()))) {
                                    PrivatePhotoAction.sendPhoto(MassMessageActivity.this, user, photo_id);
                                }
                            }
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            // Reloading after a send resets the list and selects every returned
                            // user again.
                            initData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Failures are only printed; no toast is shown and the spinner is not touched.
                    volleyError.printStackTrace();
                }
            });
            // With zero retries, a send that times out is not issued again by Volley.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    //发送新人视频
    private void video(int[] video_ids) {
        if (video_ids != null && video_ids.length > 0) {
            // Only the first picked video id is sent; a non-positive id stops here.
            final int video_id = video_ids[0];
            if (video_id <= 0) return;
            JSONObject video = new JSONObject();
            try {
                video.put("type", "private_video");
                video.put("video_id", video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String to_uid = getSelectedUidString();
            if (to_uid == null) return;
            // Same request shape as photo(), with content {"type":"private_video","video_id":N}.
            String api = ApiUtils.getApiCoinGroup("&to_uid=" + to_uid + "&content=" + video);
            JsonObjectRequest request = new JsonObjectRequest(api, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(MassMessageActivity.this, response))
                            return;
                        if ("ok".equals(response.getString("status"))) {
                            // Uids the server accepted for the video, as strings.
                            List<String> privatevideo_to_uid = JSON.parseArray(response.getString("to_uid"), String.class);
                            if (privatevideo_to_uid == null || privatevideo_to_uid.size() <= 0)
                                return;
                            List<User> selectedUsers = getSelectedUser();
                            for (User user : selectedUsers) {
                                // Local video messages go only to selected users whose uid string
                                // the server returned.
                                if (privatevideo_to_uid.contains(String.valueOf(user.getUid()))) {
                                    PrivateVideoAction.sendVideo(MassMessageActivity.this, user, video_id);
                                }
                            }
                            ToastUtils.getInstance().showToast(MassMessageActivity.this, "消息发送成功");
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            initData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            // No retries, matching the photo send.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

}
