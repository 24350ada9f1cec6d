/*
 * Lists announcements with a red dot for new ones, a title and a yyyy-MM-dd date. It turns a tap
 * on a row into navigation. For "custom" rows, the content is a JSON string whose "action",
 * "title" and "params" select and configure a target: a voice or live room, a web view, recharge,
 * update check, customer contact, a homepage, or one of several profile and task screens. For
 * "link" rows, the title and type_id are passed to AppChromeActivity. Data arrives through addAll
 * and is reset by clear.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.apprentice.ApprenticeActivity;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.ExchargeActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.me.TaskActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.SystemNoticeHolder> {

    private Context mContext;
    private List<Announcement.AnnsBean> mData = new ArrayList<>();

    public SystemNoticeAdapter(Context context){
        mContext = context;
    }

    /**
     * Appends and notifies only the inserted range starting at the old size. For example, 4
     * existing plus 3 new reports inserts at 4 to 6. An empty list makes addAll return false and
     * no notify happens.
     */
    public void addAll(List<Announcement.AnnsBean> announcementBeans) {
        int previousSize = mData.size();
        if (mData.addAll(announcementBeans)) {
            notifyItemRangeInserted(previousSize, announcementBeans.size());
        }
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        // Notifies even when the list was already empty, so all rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public SystemNoticeAdapter.SystemNoticeHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new SystemNoticeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_system_notice,parent,false));
    }

    @Override
    public void onBindViewHolder(final SystemNoticeAdapter.SystemNoticeHolder holder, final int position) {
        if (mData.get(position) != null) {
            // When is_new is null, the dot's visibility is left as it was, so a recycled holder
            // keeps its previous state. "1" shows the dot; any other value hides it.
            if (mData.get(position).getIs_new() != null) {
                holder.sdv_red_point.setVisibility(TextUtils.equals("1",mData.get(position).getIs_new())?View.VISIBLE:View.GONE);
            }

            if (mData.get(position).getTitle() != null) {
                holder.tv_item_title.setText(mData.get(position).getTitle());
            }

            if (mData.get(position).getUpdated_at() != null) {
                // The format uses the device's default locale and time zone.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                // updated_at is in seconds and Date needs milliseconds, so 86400 becomes 86400000.
                // A non-numeric value throws NumberFormatException.
                long time=Long.valueOf(mData.get(position).getUpdated_at());
                String d = format2.format(new Date(time * 1000));
                holder.tv_item_time.setText(d);
            }
        }
        holder.rl_item_system_notice.setOnClickListener(new View.OnClickListener(){
            // These fields belong to the listener created for this bind. If a later click's
            // content lacks a key, the value from an earlier click on the same row is kept.
            private JSONObject params;
            private String action_key;
            private String title;
            @Override
            public void onClick(View v) {
                String type = mData.get(position).getType();
                if ("custom".equals(type)) {
                    if (mData.get(position).getContent() != null) {
                        // Example content: {"action":"url","title":"...","params":...}. params is
                        // read back as a string and parsed a second time into its own JSONObject.
                        JSONObject json_content = JSON.parseObject(mData.get(position).getContent());
                        if (json_content.get("action") != null) {
                            action_key = json_content.getString("action");
                        }
                        if (json_content.get("title") != null) {
                            title = json_content.getString("title");
                        }
                        if (json_content.get("params") != null) {
                            params = JSON.parseObject(json_content.getString("params"));
                        }
                        // Most actions match case-insensitively, but "user/task" and
                        // "room/start-live" use exact TextUtils.equals. An action matching no
                        // branch does nothing.
                        if (action_key.equalsIgnoreCase("live/room")) {
                            if (params != null && params.get("id") != null) {
                                // The Activity passed to startVoiceRoom is obtained from mContext
                                // through OtherUtils.scanForActivity.
                                Activity activity = OtherUtils.scanForActivity(mContext);
                                // params.id is read as a long, then passed on as its decimal
                                // string.
                                RoomController.getInstance().startVoiceRoom(activity, String.valueOf(params.getLong("id")));
                            }
                        } else if (action_key.equalsIgnoreCase("url")) {
                            if (params != null && params.get("link") != null) {
                                Activity activity = OtherUtils.scanForActivity(mContext);
                                // The web view gets the JSON title, params.link as its URL and an
                                // LKJSObject bound to the Activity, then is shown on mContext.
                                MyWebView.getInstance().setTitle(title).setUrl(params.getString("link")).setJSObj(new LKJSObject(activity)).show(mContext);
                            }
                        } else if (action_key.equalsIgnoreCase("pay")) {
                            Intent intent = new Intent(mContext, RechargeActivity.class);
                            // The plain "pay" action tags the launch with the CHAT_ACTIVITY source
                            // value under "from".
                            intent.putExtra("from", CreateInType.CHAT_ACTIVITY.getValue());
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("update")) {
                            // A loading popup with the check_tips text appears before the manual
                            // update check starts. That check casts mContext directly to Activity.
                            PopLoading.getInstance().setText(mContext.getString(R.string.check_tips)).show(mContext);
                            CheckUpdateVersionHelper.checkUpdateManual((Activity) mContext);
                        } else if (action_key.equalsIgnoreCase("kf")) {
                            if (params != null && params.get("id") != null) {
                                OtherUtils.openQQ(mContext, params.getString("id"));
                            }
                        } else if (action_key.equalsIgnoreCase("user/homepage")) {
                            if (params != null && params.get("id") != null) {
                                Intent intent = new Intent(mContext, HomepageActivity.class);
                                // params.id goes to HomepageActivity as an int extra named "uid".
                                intent.putExtra("uid", params.getIntValue("id"));
                                mContext.startActivity(intent);
                            }
                        } else if (action_key.equalsIgnoreCase("withdraw")) {
                            mContext.startActivity(new Intent(mContext, ExchargeActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/profile/edit")) {
                            mContext.startActivity(new Intent(mContext, EditInformationActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/auth/card")) {
                            mContext.startActivity(new Intent(mContext, AuthNameActivity2.class));
                        } else if (action_key.equalsIgnoreCase("photo/create")) {
                            Intent intent = new Intent(mContext, PhotoListActivity.class);
                            // The photo and video screens open for the logged-in user's own id,
                            // taken from PreferenceManager.
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("video/create")) {
                            Intent intent = new Intent(mContext, VideoListActivity.class);
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            mContext.startActivity(intent);
                        } else if (action_key.equalsIgnoreCase("dynamic/create")) {
                            mContext.startActivity(new Intent(mContext, DynamicAddActivity.class));
                        } else if (action_key.equalsIgnoreCase("rank/diamond")) {
                            mContext.startActivity(new Intent(mContext, DiamondRankActivity.class));
                        } else if (action_key.equalsIgnoreCase("pay/vip")) {
                            Intent intent = new Intent(mContext, RechargeActivity.class);
                            // "pay/vip" opens the same RechargeActivity as "pay", but passes
                            // pagerPosition 1 instead of a "from" tag.
                            intent.putExtra("pagerPosition", 1);
                            mContext.startActivity(intent);
                        } else if (TextUtils.equals(action_key, "user/task")) {
                            mContext.startActivity(new Intent(mContext, TaskActivity.class));
                        } else if (action_key.equalsIgnoreCase("user/invite")) {
                            mContext.startActivity(new Intent(mContext, ApprenticeActivity.class));
                        } else if (TextUtils.equals(action_key, "room/start-live")) {
                            RoomController.getInstance().startLiveRoom(mContext);
                        }
                    }
                } else if ("link".equals(type)) {
                    // A link row needs a non-null, non-empty title and a non-null type_id;
                    // otherwise the tap is ignored. The title then serves as the web view title,
                    // and type_id is passed as the last argument.
                    if (mData.get(position) != null && mData.get(position).getTitle() != null && !"".equals(mData.get(position).getTitle()) && mData.get(position).getType_id() !=null) {
                        String url = mData.get(position).getTitle();
                        String title = url;
                        AppChromeActivity.showWebView(mContext, title, mData.get(position).getType_id());
                    }

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // No null check is needed here, since mData is assigned once at its declaration.
        return mData.size();
    }

    /**
     * Looks up the four row views once per holder, so binding does no findViewById calls.
     */
    class SystemNoticeHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView sdv_red_point;
        private RelativeLayout rl_item_system_notice;
        private TextView tv_item_title;
        private TextView tv_item_time;

        SystemNoticeHolder(View itemView) {
            super(itemView);
            sdv_red_point = (SimpleDraweeView) itemView.findViewById(R.id.sdv_red_point);
            rl_item_system_notice = (RelativeLayout) itemView.findViewById(R.id.rl_item_system_notice);
            tv_item_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_item_time = (TextView) itemView.findViewById(R.id.tv_item_time);
        }
    }
}
