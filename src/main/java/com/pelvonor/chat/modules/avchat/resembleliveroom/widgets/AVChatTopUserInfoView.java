/*
 * Shows the other user's header in a one-on-one video chat: avatar, nickname, ID, a follow button,
 * location and signature. Tapping the avatar opens a user-info popup. The popup's follow and gift
 * actions come back to this view, and the gift action is passed on to the outer listener. A follow
 * request sends a local "fav" broadcast on success. Every instance registers a receiver for that
 * broadcast in init and hides its follow button when it arrives, so unInit must be called to
 * unregister. setActivity and setUid must be called before setData or any click.
 */
package com.pelvonor.chat.modules.avchat.resembleliveroom.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import org.json.JSONObject;

public class AVChatTopUserInfoView extends ConstraintLayout {
    private SimpleDraweeView sdv_avatar;
    private TextView tv_nickname;
    private TextView tv_id;
    private ImageView tv_fav;
    private TextView tv_location;
    private TextView tv_sign;
    private View layout_avatar_name_id_fav_bg;
    private Activity activity;
    private AVChatUserInfoPopwindow userInfoPopwindow;
    private String nickname;
    private String avatar;
    private String uid;
    /**
     * Optional; when it is null, the gift action from the popup is ignored.
     */
    private OnMenuClickListener onMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;

    }

    public AVChatTopUserInfoView(Context context) {
        super(context);
        init();
    }

    public AVChatTopUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public AVChatTopUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_avchat_top_user_info, this, true);
        layout_avatar_name_id_fav_bg = findViewById(R.id.layout_avatar_name_id_fav_bg);
        // Sets a default background until setData chooses one from the border flag.
        layout_avatar_name_id_fav_bg.setBackgroundResource(R.drawable.shape_avchat_top_user_info_avatar_name_id_fav_bg1);

        sdv_avatar = (SimpleDraweeView) findViewById(R.id.sdv_avatar);
        sdv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAvatar();
            }
        });

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_fav = (ImageView) findViewById(R.id.tv_fav);
        tv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFav();
            }
        });
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_sign = (TextView) findViewById(R.id.tv_sign);

        // Reacts to the follow broadcast, including one sent by this view, so every header on
        // screen hides its follow button together.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("fav".equals(action)) {
                    tv_fav.setVisibility(GONE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fav");
        // The registration stays until unInit is called; the view does not unregister itself when
        // detached.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver;

    public void unInit() {
        if (receiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needed before setData, since the ID text and every follow request use uid.
     */
    public void setUid(String uid) {

        this.uid = uid;
    }

    public void setData(String avatar, String nickname, String uidBorder, String favStatus, String distance, String city, String signContent) {
        this.nickname = nickname;
        this.avatar = avatar;
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(avatar));

        tv_nickname.setText(nickname);
        tv_id.setText("ID:" + uid);
        // A border flag of exactly "1" picks the first background; any other value, null included,
        // picks the second.
        if (TextUtils.equals(uidBorder, "1")) {
            layout_avatar_name_id_fav_bg.setBackgroundResource(R.drawable.shape_avchat_top_user_info_avatar_name_id_fav_bg1);
        } else {
            layout_avatar_name_id_fav_bg.setBackgroundResource(R.drawable.shape_avchat_top_user_info_avatar_name_id_fav_bg2);
        }
        // A status of "1" means the user is already followed, so the button is hidden.
        tv_fav.setVisibility(TextUtils.equals("1", favStatus) ? GONE : VISIBLE);
        StringBuilder builder = new StringBuilder();
        // With distance "2km" and city "X" the text is "距离：2km 城市：X". An empty or null distance
        // leaves only the city part.
        if (!TextUtils.isEmpty(distance)) {
            builder.append("距离：").append(distance).append(" ");
        }
        builder.append("城市：").append(city);
        tv_location.setText(builder.toString());

        tv_sign.setText(signContent);
    }

    private void clickAvatar() {
        // Each tap creates a new popup and replaces the field, so a follow result updates only the
        // latest popup.
        userInfoPopwindow = new AVChatUserInfoPopwindow(activity, activity.getWindow().getDecorView());
        userInfoPopwindow.setOnMenuClickListener(new AVChatUserInfoPopwindow.OnMenuClickListener() {
            @Override
            public void onClickFav() {
                clickFav();
            }

            @Override
            public void onShowGiftView(String uid, String nickname, String avatar) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.showGiftView(uid, nickname, avatar);
                }
            }
        });

        userInfoPopwindow.show(uid, nickname, avatar, uid, null);
    }


    private void clickFav() {
        // The same uid is sent as the followed user, the room and the created-in id, with the
        // dating created-in type.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + uid + "&roomid=" + uid + "&created_in_id=" + uid + "&created_in=" + CreateInType.DATING.getValue());
        final JsonObjectRequest objectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // When this returns true it has already reported the server's error
                            // code, so nothing is shown as followed.
                            if (MySingleton.showErrorCode(activity, response)) {
                                return;
                            }
                            ToastUtils.getInstance().showToast(activity, "关注成功");
                            if (tv_fav != null) {
                                tv_fav.setVisibility(GONE);
                            }
                            // After the local change, the broadcast tells any other registered
                            // header to hide its follow button.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("fav"));
                            if (userInfoPopwindow != null) {
                                userInfoPopwindow.setFav(View.GONE);
                                userInfoPopwindow.setJoinFansGroup(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(activity, error);
                    }
                });
        // Five-second timeout with zero retries, so a slow response fails once and goes to the
        // error listener.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(objectRequest);
    }

    public interface OnMenuClickListener {
        void showGiftView(String uid, String nickName, String avatar);

    }


}
