/*
 * Loads a user's profile with one user/info request for a pipe-joined field list. It maps the JSON
 * answer to User for the header and hands the same raw JSON text to HomePageInfoFragment for the
 * info tab. The fragment is added on the first answer, and later answers refresh it only when
 * mRefreshData was set. Remark edits, voice sign changes, cover picks and returns from the photo
 * and video lists all set that flag and call requestData again. mUser stays null until the first
 * answer, so follow, gift and voice sign do nothing before then, while chat falls back to the
 * nickname and avatar extras.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.VoiceSign;
import com.pelvonor.chat.modules.avchat.GiftPopWindow;
import com.pelvonor.chat.modules.homepage.fragment.HomePageInfoFragment;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.AudioPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

/**
 * A user's profile page. Extras: "uid" (int, long or String), optionally "nickname" and "avatar"
 * shown until the profile loads, "created_in" (where the visit came from, sent with a follow),
 * "voiceroom_online" (opened from a voice room's online list) and "close" (leave this page once a
 * chat with the user is opened).
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Field names joined by '|'; requestData appends "&uid=" plus mUid after them.
     */
    private static final String INFOS = "uid|nickname|avatar|gender|age|sign|city|job|background|is_fav|remark_name"
            + "|photo_count|photo_list|video_count|video_list|select_tag_list|question_log_list|gift_wall"
            + "|detail_phone|detail_height|detail_weight|detail_often_haunted|display_contact|phone_gift"
            + "|distance_text|last_online_at_text|fav_count|follow_count|inviter_number|inviter_son_number"
            + "|in_room|in_room_text|room_cover|room_enter_cover|vip_data|noble_level|wealth_level|live_level"
            + "|avatar_auth_status|voice_sign";
    /**
     * Request code for the cover picker; a reload follows only when it returns RESULT_OK.
     */
    private static final int RC_CONVER = 19;

    /** Set before requestData to rebuild the info tab with the new answer. */
    public boolean mRefreshData;

    /**
     * Always a string: any extra type is turned into text, and a missing extra becomes "".
     */
    private String mUid;
    /**
     * True when mUid equals the logged-in user id as text. It hides the action bar and the more
     * menu, and it enables cover and voice sign editing.
     */
    private boolean mIsMe;
    private boolean mClose;
    private String mCreatedIn;
    /**
     * Null until the first successful answer; the guarded actions check it before use.
     */
    private User mUser;
    private HomePageInfoFragment mInfoFragment;

    private TitleBarLayout mTitleBar;
    private SimpleDraweeView mSdvCover;
    private TextView mTvName;
    private TextView mTvFollow;
    private TextView mTvVoiceSign;
    private GiftPopWindow mGiftPopWindow;
    private AudioPlayer mAudioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_activity);
        Intent intent = getIntent();
        // Reading through getExtras().get accepts int, long or String; the long 1024 becomes
        // "1024", which compares equal to String.valueOf of a stored id of 1024.
        Object uid = intent.getExtras() == null ? null : intent.getExtras().get("uid");
        mUid = uid == null ? "" : String.valueOf(uid);
        mIsMe = mUid.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
        mClose = intent.getBooleanExtra("close", false);
        mCreatedIn = intent.getStringExtra("created_in");
        // An explicit created_in wins; the voice room flag only fills it when it is empty.
        if (TextUtils.isEmpty(mCreatedIn) && intent.getBooleanExtra("voiceroom_online", false)) {
            mCreatedIn = "voiceroom_online";
        }

        mTitleBar = findViewById(R.id.titlebarlayout);
        mTitleBar.setOnBarClickListener(this);
        mSdvCover = findViewById(R.id.sdv_homepage_cover);
        mTvName = findViewById(R.id.tv_homepage_name);
        mTvFollow = findViewById(R.id.tv_homepage_follow);
        mTvVoiceSign = findViewById(R.id.tv_homepage_voice_sign);
        mTvFollow.setOnClickListener(this);
        mTvVoiceSign.setOnClickListener(this);
        findViewById(R.id.tv_homepage_chat).setOnClickListener(this);
        findViewById(R.id.tv_homepage_gift).setOnClickListener(this);
        mSdvCover.setOnClickListener(this);
        // On my own page there is no one to follow, chat with or gift, so the action row and the
        // more menu are hidden.
        findViewById(R.id.ll_homepage_actions).setVisibility(mIsMe ? View.GONE : View.VISIBLE);
        mTitleBar.showRightMoreMenuIcon(!mIsMe);

        String nickname = intent.getStringExtra("nickname");
        String avatar = intent.getStringExtra("avatar");
        // The extras give a provisional name and cover so the header is not blank while the
        // request runs; showUser overwrites them later.
        if (!TextUtils.isEmpty(nickname)) {
            mTvName.setText(nickname);
            mTitleBar.setBarTitle(nickname);
        }
        if (!TextUtils.isEmpty(avatar)) {
            mSdvCover.setImageURI(OtherUtils.getFileUrl(avatar));
        }
        requestData();
    }

    public void requestData() {
        String url = ApiUtils.getApiUserInfo(INFOS + "&uid=" + mUid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // Skips all UI work and the fragment commit when the answer arrives after the page has
            // started finishing.
            if (isFinishing() || MySingleton.showErrorCode(this, response)) {
                return;
            }
            String data = response.toString();
            // The same JSON text is kept in data and passed to the fragment below.
            mUser = JSON.parseObject(data, User.class);
            showUser();
            // The fragment is created only once. commitAllowingStateLoss lets the commit go
            // through even if the activity state was already saved when the answer arrives.
            if (mInfoFragment == null) {
                mInfoFragment = HomePageInfoFragment.newInstance(data, mUid);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_homepage_content, mInfoFragment).commitAllowingStateLoss();
            } else if (mRefreshData) {
                mInfoFragment.refreshData(data);
            }
            // Cleared after every successful answer, so a later call that does not set the flag
            // leaves the info tab as it is.
            mRefreshData = false;
        }, error -> MySingleton.showVolleyError(this, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showUser() {
        // A remark name, when set, replaces the nickname in both the header and the title.
        String name = TextUtils.isEmpty(mUser.getRemark_name()) ? mUser.getNickname() : mUser.getRemark_name();
        mTvName.setText(name);
        mTitleBar.setBarTitle(name);
        // The cover falls back from background to avatar. If both are empty, the image set from
        // the extras stays.
        String cover = TextUtils.isEmpty(mUser.getBackground()) ? mUser.getAvatar() : mUser.getBackground();
        if (!TextUtils.isEmpty(cover)) {
            mSdvCover.setImageURI(OtherUtils.getFileUrl(cover));
        }
        // is_fav 1 means the user is already followed, so the button offers unfollow; any other
        // value offers follow.
        mTvFollow.setText(mUser.getIs_fav() == 1 ? R.string.homepage_unfollow : R.string.homepage_follow);
        VoiceSign voiceSign = mUser.getVoice_sign();
        boolean hasVoice = voiceSign != null && !TextUtils.isEmpty(voiceSign.path);
        mTvVoiceSign.setVisibility(mIsMe || hasVoice ? View.VISIBLE : View.GONE);
        // duration is divided by 1000 before formatting, so 15000 shows as 15.
        mTvVoiceSign.setText(hasVoice ? getString(R.string.homepage_voice_sign_duration, voiceSign.duration / 1000) : getString(R.string.homepage_voice_sign_record));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_homepage_follow) {
            follow();
        } else if (id == R.id.tv_homepage_chat) {
            // Works before the profile loads by using the nickname and avatar extras.
            ChatActivity.navToChat(this, mUid, mUser == null ? getIntent().getStringExtra("nickname") : mUser.getNickname(),
                    mUser == null ? getIntent().getStringExtra("avatar") : mUser.getAvatar());
            // With "close" set, this page finishes once the chat opens.
            if (mClose) finish();
        } else if (id == R.id.tv_homepage_gift) {
            if (mUser == null) return;
            // The popup is created once, anchored to the gift button, and reused on later taps.
            if (mGiftPopWindow == null) mGiftPopWindow = new GiftPopWindow(this, v);
            mGiftPopWindow.show(mUser);
        } else if (id == R.id.tv_homepage_voice_sign) {
            voiceSign();
        } else if (id == R.id.sdv_homepage_cover && mIsMe) {
            startActivityForResult(new Intent(this, HomepageConverActivity.class), RC_CONVER);
        }
    }

    private void voiceSign() {
        if (mUser == null) return;
        VoiceSign voiceSign = mUser.getVoice_sign();
        // My own page opens the recording dialog, passing the current sign only if it has a path.
        // On success, a reload with mRefreshData set updates the info tab too.
        if (mIsMe) {
            new VoiceSignDialog(this).setOnSuccessListener(sign -> {
                mRefreshData = true;
                requestData();
            }).show(voiceSign != null && !TextUtils.isEmpty(voiceSign.path) ? voiceSign : null);
        } else if (voiceSign != null && !TextUtils.isEmpty(voiceSign.path)) {
            // The player is created once and reused, and onDestroy stops it. The URL is the file
            // domain followed by the stored path. Its completion and prepared callbacks do
            // nothing.
            if (mAudioPlayer == null) mAudioPlayer = new AudioPlayer();
            mAudioPlayer.play(this, ApiUtils.getFileDomain() + voiceSign.path, new AudioPlayer.AudioPlayerEvent() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onPrepared(String progress) {
                }
            });
        }
    }

    private void follow() {
        if (mUser == null) return;
        // The direction is captured at tap time, so the callback flips the state to the opposite
        // of what was shown then.
        final boolean unfollow = mUser.getIs_fav() == 1;
        // mUid 42 with created_in voiceroom_online gives "&fuid=42&created_in=voiceroom_online".
        String params = "&fuid=" + mUid + (TextUtils.isEmpty(mCreatedIn) ? "" : "&created_in=" + mCreatedIn);
        String url = unfollow ? ApiUtils.getApiUserFavDelete(params) : ApiUtils.getApiUserFavCreate(params);
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                // Local state and the button change only after the server accepts; no reload
                // follows.
                mUser.setIs_fav(unfollow ? 0 : 1);
                mTvFollow.setText(unfollow ? R.string.homepage_follow : R.string.homepage_unfollow);
                ToastUtils.getInstance().showToast(unfollow ? "已取消关注" : "关注成功");
            }
        }, error -> MySingleton.showVolleyError(this, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBarRightMoreMenuClick() {
        // Item ids 1 to 3 exist only in this menu and are matched in the listener below; the order
        // values set the display order.
        PopupMenu menu = new PopupMenu(this, mTitleBar);
        menu.getMenu().add(0, 1, 0, R.string.homepage_menu_remark);
        menu.getMenu().add(0, 2, 1, R.string.homepage_menu_report);
        menu.getMenu().add(0, 3, 2, R.string.homepage_menu_black);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1:
                    setRemark();
                    break;
                case 2:
                    // Reports the user, passing type "user" and mUid as both the subject id and
                    // the target uid.
                    PopReportView.getInstance().setType("user").setType_id(mUid).setTo_uid(mUid).show(this);
                    break;
                case 3:
                    addBlack();
                    break;
            }
            return true;
        });
        menu.show();
    }

    private void setRemark() {
        SetRemarksDialog dialog = new SetRemarksDialog(this, mUid, R.layout.dialog_live_remark_name_edit);
        // The dialog title and the prefilled text depend on whether a remark already exists. A
        // success reloads the page so the new name shows.
        boolean modify = mUser != null && !TextUtils.isEmpty(mUser.getRemark_name());
        dialog.setTitle(getString(modify ? R.string.remarks_modify : R.string.remarks_add));
        if (modify) {
            dialog.setEditText(mUser.getRemark_name());
        }
        dialog.setOnRemarksSuccessListener(remarkName -> {
            mRefreshData = true;
            requestData();
        });
        dialog.show();
    }

    private void addBlack() {
        // No retry policy is set here, so Volley's default applies. Success only shows a toast,
        // and the page stays open.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserBlacklistCreate("&fuid=" + mUid), null, response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                ToastUtils.getInstance().showToast("已加入黑名单");
            }
        }, error -> MySingleton.showVolleyError(this, error));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The info tab opens the photo and video lists with request code 18; buying or adding
        // there changes what this page shows.
        if (requestCode == 18 || (requestCode == RC_CONVER && resultCode == RESULT_OK)) {
            // The RC_CONVER path needs RESULT_OK, so leaving the picker without choosing does not
            // reload the page.
            mRefreshData = true;
            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and closes the popup before the activity goes away.
        if (mAudioPlayer != null) mAudioPlayer.stop();
        if (mGiftPopWindow != null) mGiftPopWindow.dismiss();
        super.onDestroy();
    }
}
