/*
 * Drives the pre-broadcast screen of a room: it inflates the start layout, loads the saved cover,
 * the tag choice and the tag list from the server, and lets the user pick a cover, a tag and one
 * share target before starting. The constructor runs initViews first, then fires two independent
 * requests, getTag and getTagListFromServer, whose callbacks both write currentTag, liveTags and
 * the adapter selection, so whichever answers last resolves the selected grid position. Tag
 * changes flow from TagListAdpter through its listener into currentTag, the header button and a
 * server update. onStartLive checks cover and tag, optionally shares, then hands off to
 * RoomController.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.LogCollect;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.ShareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.TagUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class StartLiveLayout implements View.OnClickListener {
    private Activity activity;
    private View mRootView;
    public View currentShowLayout;
    private ShareTo shareTo;

    /**
     * Inflating with a non-null parent attaches the layout and returns the parent itself, so
     * mRootView is parentView and setVisibility affects the whole parent. initViews must run
     * before the two requests because their callbacks touch the views and the adapter it creates.
     */
    public StartLiveLayout(Activity activity, View parentView) {
        this.activity = activity;
        mRootView = LayoutInflater.from(activity).inflate(R.layout.start_live_layout, (ViewGroup) parentView);
        initViews();
        getTag();
        getTagListFromServer();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public TextView button_start;
    public ImageButton imageButton_close;
    public ImageButton imageButton_camera;
    public View imageButton_beauty;
    public SimpleDraweeView imageView_avatar;
    public CheckBox checkbox_agreement;
    public TextView tv_agreement;
    public View relativeLayout_avatar;
    public TextView changeCoverHintView;

    private void initViews() {
        View topLine = findViewById(R.id.topLine);
        // Only from API 19 is the top line pushed down: below 21 or on a notch screen it gets the
        // status bar height as top margin, otherwise the margin is 0.
        if (Build.VERSION.SDK_INT >= 19) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            int statusBarHeight = OtherUtils.getStatusBarHeight(topLine.getContext());
            if (Build.VERSION.SDK_INT < 21 || OtherUtils.hasNotchScreen(activity)) {
                layoutParams.topMargin = statusBarHeight;
            } else {
                layoutParams.topMargin = 0;
            }
            topLine.setLayoutParams(layoutParams);
        }
        View.OnClickListener socialShareItemListener;
        final CheckBox shareMoments = (CheckBox) findViewById(R.id.iv_moments);
        // shareTo starts as TIMELINE before any share box is clicked, so a share is attempted on
        // start unless the user unchecks a box.
        shareTo = ShareTo.TIMELINE;
        final CheckBox shareWecat = (CheckBox) findViewById(R.id.iv_wechat);
        final CheckBox shareQQ = (CheckBox) findViewById(R.id.iv_qq);
        final CheckBox shareQQZone = (CheckBox) findViewById(R.id.iv_qqzone);
        // Only one share target can be checked at a time
        socialShareItemListener = v -> {
            CheckBox checkBox = (CheckBox) v;
            boolean checked = checkBox.isChecked();
            // A box that becomes checked clears all four and re-checks itself, then maps its id to
            // a target; unchecking any box sets shareTo to null, which skips sharing in
            // onStartLive.
            if (checked) {
                shareMoments.setChecked(false);
                shareWecat.setChecked(false);
                shareQQ.setChecked(false);
                shareQQZone.setChecked(false);
                checkBox.setChecked(true);
                switch (v.getId()) {
                    case R.id.iv_moments:
                        shareTo = ShareTo.TIMELINE;
                        break;
                    case R.id.iv_wechat:
                        shareTo = ShareTo.WECHAT;
                        break;
                    case R.id.iv_qq:
                        shareTo = ShareTo.QQ;
                        break;
                    case R.id.iv_qqzone:
                        shareTo = ShareTo.QQ_ZONE;
                        break;
                    default:
                        shareTo = null;
                }
            } else {
                shareTo = null;
                checkBox.setChecked(false);
            }
        };
        shareMoments.setOnClickListener(socialShareItemListener);
        shareWecat.setOnClickListener(socialShareItemListener);
        shareQQ.setOnClickListener(socialShareItemListener);
        shareQQZone.setOnClickListener(socialShareItemListener);
        relativeLayout_avatar = findViewById(R.id.relative_avatar);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.imageView_avatar);
        changeCoverHintView = (TextView) findViewById(R.id.changeCoverHint);
        tv_agreement = ((TextView) findViewById(R.id.tv_agreement));
        tv_agreement.getPaint().setFlags(tv_agreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);

        button_start = (TextView) findViewById(R.id.button_start);
        button_start.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Starting is allowed only with the agreement box checked; otherwise a toast is
                // shown and nothing else happens.
                if (checkbox_agreement.isChecked()) {
                    onStartLive();
                } else {
                    ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.start_live_agreement_toast));
                }
            }
        });
        relativeLayout_avatar.setOnClickListener(this);
        imageButton_close = (ImageButton) findViewById(R.id.imageButton_close_room);
        imageButton_camera = (ImageButton) findViewById(R.id.imageButton_camera);
        imageButton_beauty = findViewById(R.id.imageButton_beauty);

        imageButton_close.setOnClickListener(this);
        imageButton_camera.setOnClickListener(this);
        imageButton_beauty.setOnClickListener(this);


        selectTagButton = (TextView) findViewById(R.id.selectTagButton);
        selectTagArrow = (ImageView) findViewById(R.id.selectTagArrow);
        liveTagLayout = findViewById(R.id.liveTagLayout);
        liveTagLayout.setOnClickListener(this);
        selectTagLine = findViewById(R.id.selectTagLine);
        tagListView = (RecyclerView) findViewById(R.id.tagList);
        tagListView.setLayoutManager(new GridLayoutManager(activity, 3));
        tagListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // With padding 5dp, each chip gets 5dp left and right and 10dp top and bottom, so
            // neighbouring columns sit 10dp apart and rows 20dp apart.
            private int padding = OtherUtils.dpToPx(5);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(padding, padding * 2, padding, padding * 2);
            }
        });
        tagListAdpter = new TagListAdpter();
        // The adapter already holds -1, so this call changes nothing and, with no listener set
        // yet, fires no callback.
        tagListAdpter.setCurrentPosition(-1);
        // Runs on every real selection change, from a tap or from setCurrentPosition; -1 clears
        // currentTag and sends an empty tag, any other position reads the name from liveTags, so
        // liveTags must already hold that position.
        tagListAdpter.setOnSelectChangedListener(currentPosition -> {
            if (currentPosition != -1) {
                currentTag = liveTags.get(currentPosition).name;
            } else {
                currentTag = null;
            }
            setSelectTagButtonTag(currentTag);
            setTag(currentTag);
        });
        tagListView.setAdapter(tagListAdpter);

        liveTagHintView = (TextView) findViewById(R.id.liveTagHintView);
        // The hint view is the default shown layout until getTag learns the user may set tags.
        currentShowLayout = liveTagHintView;

        TextView tv_beauty = (TextView) findViewById(R.id.tv_beauty);
        // Without the beauty module loaded, the beauty label is replaced by a fixed text, and
        // tapping the button goes to the version check instead.
        if (!MyApplication.wtEnabled) {
            tv_beauty.setText("美颜(未加载)");
        }
    }

    private void setSelectTagButtonTag(String tagName) {
        // Null and empty both show the default prompt with a transparent background, 12dp left and
        // 0 right padding; a real tag gets its own background from TagUtils, 6dp on both sides and
        // fake bold text.
        if (tagName == null || tagName.isEmpty()) {
            selectTagButton.setText(R.string.edit_information_item_defaultselect);
            selectTagButton.setBackgroundColor(Color.TRANSPARENT);
            selectTagButton.setPadding(OtherUtils.dpToPx(12), selectTagButton.getPaddingTop(), 0, selectTagButton.getPaddingBottom());
            selectTagButton.getPaint().setFakeBoldText(false);
        } else {
            selectTagButton.setText(tagName);
            selectTagButton.setBackground(TagUtils.getLiveRoomTag(tagName));
            selectTagButton.setPadding(OtherUtils.dpToPx(6), selectTagButton.getPaddingTop(), OtherUtils.dpToPx(6), selectTagButton.getPaddingBottom());
            selectTagButton.getPaint().setFakeBoldText(true);
        }
    }

    private void setTag(final String tag) {
        // A null tag is sent as an empty tags value; the response is only checked for an error
        // code, and the 5000 ms policy with 0 retries sends the request once.
        String api_url = ApiUtils.getApiRoomSetLiveTags("&tags=" + (tag == null ? "" : tag));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> MySingleton.showErrorCode(activity, response), error -> MySingleton.showVolleyError(activity, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private RecyclerView tagListView;
    private TagListAdpter tagListAdpter;
    private TextView selectTagButton;
    private ImageView selectTagArrow;
    private View liveTagLayout;
    private View selectTagLine;
    private String currentTag;
    private TextView liveTagHintView;

    private void getTag() {
        String api_url = ApiUtils.getApiUserInfo("room_cover|live_tags_raw|can_set_live_tags|live_tags_tips|is_pre_auth|show_phone");
        // One request fetches cover, saved tags, tag permission, tips and two auth flags together.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            String room_cover = response.optString("room_cover");
            // With no cover the camera placeholder is shown centred and the hint says add; with a
            // cover the image is cropped to fill and the hint says change.
            if (room_cover == null || room_cover.isEmpty()) {
                imageView_avatar.setImageResource(R.drawable.zhibojian_kaishi_xiangji);
                imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                changeCoverHintView.setText(R.string.add_cover);
            } else {
                imageView_avatar.setImageURI(OtherUtils.getFileUrl(room_cover));
                imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                changeCoverHintView.setText(R.string.change_cover);
            }
            JSONArray live_tags_raw = response.optJSONArray("live_tags_raw");
            if (live_tags_raw != null && live_tags_raw.length() != 0) {
                // Only the first saved tag is used. The lookup is posted to the button's queue, so
                // it runs after this callback; if liveTags is still empty, the position stays -1
                // and getTagListFromServer resolves it later from the same currentTag.
                currentTag = live_tags_raw.optString(0, null);
                if (currentTag != null) {
                    selectTagButton.post(() -> {
                        setSelectTagButtonTag(currentTag);
                        int currentPosition = -1;
                        for (int i = 0; i < liveTags.size(); i++) {
                            if (currentTag.equals(liveTags.get(i).name)) {
                                currentPosition = i;
                                break;
                            }
                        }
                        tagListAdpter.setCurrentPosition(currentPosition);
                    });
                }
            }
            // Only a value of 1 shows the tag picker; any other value, or a missing field
            // (defaulting to 0), shows the server tips in the hint view, and currentShowLayout
            // follows whichever is visible.
            if (response.optInt("can_set_live_tags", 0) == 1) {
                liveTagLayout.setVisibility(View.VISIBLE);
                liveTagHintView.setVisibility(View.GONE);
                currentShowLayout = liveTagLayout;
            } else {
                liveTagLayout.setVisibility(View.GONE);
                liveTagHintView.setVisibility(View.VISIBLE);
                liveTagHintView.setText(response.optString("live_tags_tips", ""));
                currentShowLayout = liveTagHintView;
            }
            // The auth dialog is considered only while this layout is visible; a missing
            // is_pre_auth defaults to 1, which shows no dialog.
            if (getVisibility() == View.VISIBLE) {
                showAuthDialog(response.optInt("is_pre_auth", 1), response.optInt("show_phone", 0));
            }
        }, error -> MySingleton.showVolleyError(activity, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shared by the adapter, both request callbacks and the selection listener; it is replaced
     * wholesale on each tag list response.
     */
    private List<LiveTagList.LiveTagListBean> liveTags = new ArrayList<>();

    private void getTagListFromServer() {
        String api_url = ApiUtils.getApiUserInfo("live_tag_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> {
            if (MySingleton.showErrorCode(activity, response)) {
                return;
            }
            // The list is cleared before parsing, so a response without live_tag_list leaves it
            // empty: the exception from addAll is swallowed.
            liveTags.clear();
            LiveTagList liveTagList = JSONUtil.fromJSON(response, LiveTagList.class);
            try {
                liveTags.addAll(liveTagList.live_tag_list);
            } catch (Exception ignored) {
            }
            tagListAdpter.notifyDataSetChanged();
            // Re-matches currentTag after the new list is in place. Example: saved tag found at
            // index 2 moves the selection from -1 to 2, which fires the listener, sets currentTag
            // to the same name, restyles the button and sends the tag to the server again.
            tagListView.post(() -> {
                int currentPosition = -1;
                if (currentTag != null) {
                    for (int i = 0; i < liveTags.size(); i++) {
                        if (currentTag.equals(liveTags.get(i).name)) {
                            currentPosition = i;
                            break;
                        }
                    }
                }
                tagListAdpter.setCurrentPosition(currentPosition);
            });
        }, error -> MySingleton.showVolleyError(activity, error));
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void onStartLive() {
        // Location starts only when permissionCheck reports the needed permissions as granted; the
        // start checks below run either way.
        if (((BaseRoomActivity) activity).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3)) {
            MyApplication.locHelper.start();
        }
        // The cover is required only when room state info exists; with none, this check is
        // skipped.
        if (getRoomStateInfo() != null && (getRoomStateInfo().getRoom_cover() == null || getRoomStateInfo().getRoom_cover().trim().isEmpty())) {
            ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.room_no_cover_warning));
            return;
        }
        if (TextUtils.isEmpty(currentTag)) {
            ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.room_no_tag_warning));
            return;
        }
        // Sharing is fired as its own request and does not delay or block the start.
        if (shareTo != null) {
            share();
        }
        // mSetCover picks the path: true starts with isLoadServer true and no loading view, false
        // shows the loading view first and passes false.
        if (mSetCover) {
            startLive(true);
        } else {
            showLoading();
            startLive(false);
        }
    }

    private void share() {
        final long uid = PreferenceManager.getInstance().getUserId();
        final String app_name = activity.getResources().getString(com.lihang.R.string.app_name);

        String api_url = ApiUtils.getApiUserInfo("share_info&uid=" + PreferenceManager.getInstance().getUserId());
        // The switch reads shareTo when the response arrives, not when share was called. Any parse
        // error is only printed, and network errors are ignored.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(api_url, null, response -> {
            try {
                ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                if (shareInfo != null && shareInfo.getShare_info() != null) {
                    switch (this.shareTo) {
                        case TIMELINE:
                            // For the Wechat helper 1 is passed for TIMELINE and 0 for WECHAT; for
                            // the QQ helper 0 is QQ and 1 is QQ_ZONE.
                            ShareHelper.shareToWechat(activity, uid, 1, shareInfo);
                            break;
                        case WECHAT:
                            ShareHelper.shareToWechat(activity, uid, 0, shareInfo);
                            break;
                        case QQ:
                            ShareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), uid, 0, app_name, shareInfo);
                            break;
                        case QQ_ZONE:
                            ShareHelper.shareToQQ(((BaseRoomActivity) activity).getQqLoginHelper(), uid, 1, app_name, shareInfo);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
        // Unlike the other GETs here, sharing retries up to 3 times with the same 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Set by callers; onStartLive reads it to choose between the two start paths.
     */
    public boolean mSetCover = false;
    /**
     * Decides what the close button does: "live" closes the room, any other value leaves through
     * the voice path.
     */
    private String from = "live";

    private void pickAndCrop() {
        AndroidImagePicker.getInstance().pickAndCrop(activity, true, 1024, onImageCropCompleteListener, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contentLayout:
                // Tapping the content area while the tag grid is open collapses it by replaying
                // the liveTagLayout click, reusing that branch's animation.
                if (tagListView.getVisibility() == View.VISIBLE) {
                    liveTagLayout.performClick();
                }
                break;
            case R.id.imageButton_beauty:
                if (MyApplication.wtEnabled) {
                    showBeautyPanel();
                    // The current info view is hidden while the beauty panel is up.
                    currentShowLayout.setVisibility(View.INVISIBLE);
                } else {
                    CheckUpdateVersionHelper.checkBeautyVersion(activity);
                }
                break;
            case R.id.imageButton_camera:
                switchCamera();
                break;
            case R.id.imageButton_close_room:
                if ("live".equals(from)) {
                    closeRoom();
                } else {
                    closeFromVoice();
                }
                break;
            case R.id.liveTagLayout:
                // Toggles the grid and divider together and turns the arrow to 180 degrees when
                // open and back to 0 when closed, over 200 ms.
                if (tagListView.getVisibility() == View.VISIBLE) {
                    tagListView.setVisibility(View.GONE);
                    selectTagLine.setVisibility(View.GONE);
                    selectTagArrow.animate().rotation(0).setDuration(200).start();
                } else {
                    tagListView.setVisibility(View.VISIBLE);
                    selectTagLine.setVisibility(View.VISIBLE);
                    selectTagArrow.animate().rotation(180).setDuration(200).start();
                }
                break;
            case R.id.relative_avatar:
                // With a speed dating state other than 0, the dating is ended first and the picker
                // opens from its callback.
                if (MyApplication.SpeedDatingState == 0) {
                    pickAndCrop();
                } else {
                    SpeedDatingConstants.endDating(activity, () -> pickAndCrop());
                }
                break;
            case R.id.tv_agreement:
                MyWebView.getInstance().setTitle(activity.getString(R.string.start_live_agreement_line)).setUrl(ApiUtils.getApiUserAgreementGirl()).show(activity);
                break;
        }
    }

    private void closeFromVoice() {
        RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private void showLoading() {
        RoomController.getInstance().getBaseRoomHelper().showLoading();
    }

    private void startLive(boolean isLoadServer) {
        LogCollect.writeLog("开始直播");
        RoomController.getInstance().getBaseRoomHelper().startLive(isLoadServer, from);
    }

    private void pauseCamera() {
        RoomController.getInstance().getRoomManager().pauseCamera();
    }

    private void closeRoom() {
        // The order matters: getActivity must be read to finish the screen before the helper's
        // activity reference is cleared.
        RoomController.getInstance().getBaseRoomHelper().onClose();
        RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    /**
     * 打开美颜面板
     */
    private void showBeautyPanel() {
        RoomController.getInstance().getBaseRoomHelper().showBeautyPanel();
    }

    private void switchCamera() {
        RoomController.getInstance().getRoomManager().switchCamera();
    }

    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            // The loading popup stays up until the upload and the following save request end;
            // every outcome below hides it.
            PopLoading.getInstance().setText("正在保存").show(activity);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> uploadFiles) {
                    // The upload counts as failed unless the first file exists and has a non-empty
                    // name.
                    if (uploadFiles == null || uploadFiles.isEmpty() || uploadFiles.get(0) == null || uploadFiles.get(0).getFile_name() == null || uploadFiles.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(activity);
                        ToastUtils.getInstance().showToast(activity, "上传文件失败");
                        return;
                    }
                    final UploadFile file = uploadFiles.get(0);

                    // The uploaded name is saved as the user's room_cover through a key and value
                    // POST.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("key", "room_cover");
                    params.put("value", file.getFile_name());
                    String api_url = ApiUtils.getApiUserSet();
                    NormalPostRequest normalPostRequest = new NormalPostRequest(api_url, response -> {
                        try {
                            PopLoading.getInstance().hide(activity);

                            // On success the cached user, the room state (if any) and the preview
                            // are all updated, so a later onStartLive cover check passes.
                            if (response.getString("status").equalsIgnoreCase("ok")) {
                                ToastUtils.getInstance().showToast(activity, "设置直播间封面成功！");
                                UserHelper.getInstance().getUser().setRoom_cover(file.getFile_name());
                                if (getRoomStateInfo() != null) {
                                    getRoomStateInfo().setRoom_cover(file.getFile_name());
                                }

                                imageView_avatar.setImageURI(OtherUtils.getFileUrl(file.getFile_name()));
                                imageView_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                changeCoverHintView.setText(R.string.change_cover);

                            } else {
                                String err_code = response.getString("err_code");
                                String err_msg = response.getString("err_msg");
                                // A uid_or_token_err failure shows no toast; any other error shows
                                // the server message.
                                if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                                    ToastUtils.getInstance().showToast(activity, err_msg, 0).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, error -> {
                        PopLoading.getInstance().hide(activity);
                        MySingleton.showVolleyError(activity, error);
                    }, params);
                    // The save POST retries up to 3 times, each with a 5000 ms timeout.
                    normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                    MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                }

                @Override
                public void onFailure(int taskId, int errNo, int failedCount) {
                    PopLoading.getInstance().hide(activity);
                    // This callback may run on a thread without a Looper, and a toast needs one,
                    // so the toast is shown on the UI thread.
                    activity.runOnUiThread(() -> ToastUtils.getInstance().showToast(activity, "图片上传失败，请重新尝试"));
                }
            });
        }
    };

    /**
     * Mapped from the tag list response by JSONUtil through its public fields; live_tag_list is
     * what fills liveTags.
     */
    public static class LiveTagList {
        public String status;
        public List<LiveTagListBean> live_tag_list;

        public static class LiveTagListBean {
            public int id;
            public String name;
        }
    }

    private void showAuthDialog(int isPreAuth, int showPhone) {
        // The dialog appears only for isPreAuth 0; showPhone 1 is passed on as true, any other
        // value as false.
        if (isPreAuth == 0) {
            new AuthDialog(activity).show(showPhone == 1);
        }
    }

    /**
     * Keeps one selected position, -1 for none, and renders each tag as a checkable chip whose
     * checked state is derived from that position on every bind.
     */
    private class TagListAdpter extends RecyclerView.Adapter<TagListViewHolder> {
        private int currentPosition = -1;
        private OnSelectChangedListener onSelectChangedListener;
        // Clicking the selected tag again clears the selection
        private View.OnClickListener onClickListener = view -> {
            // The position comes from the view tag set in onBindViewHolder, so it stays correct
            // for recycled views.
            int targetPosition = (int) view.getTag();
            if (targetPosition != currentPosition) {
                currentPosition = targetPosition;
            } else {
                currentPosition = -1;
            }
            if (onSelectChangedListener != null) {
                onSelectChangedListener.onSelectChanged(currentPosition);
            }
            // A full refresh is needed because the tapped box toggled itself and the old selection
            // must be unchecked too.
            notifyDataSetChanged();
        };

        @NonNull
        @Override
        public TagListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox checkBox = new AppCompatCheckBox(parent.getContext());
            checkBox.setOnClickListener(onClickListener);
            return new TagListViewHolder(checkBox);
        }

        @Override
        public void onBindViewHolder(@NonNull TagListViewHolder holder, int position) {
            String tagName = liveTags.get(position).name;
            holder.checkBox.setText(tagName);
            holder.checkBox.setBackground(TagUtils.getLiveRoomTag(tagName));
            holder.checkBox.setTag(position);
            // Rebinding overrides any state the box set on its own click, so only currentPosition
            // decides which chip is checked.
            holder.checkBox.setChecked(position == currentPosition);
        }

        @Override
        public int getItemCount() {
            // Reads the shared liveTags list, so notifyDataSetChanged must follow every change to
            // it.
            return liveTags.size();
        }

        public void setCurrentPosition(int currentPosition) {
            // Setting the same value again is a no-op with no refresh and no callback, which is
            // what keeps repeated lookups of an unchanged tag from resending it.
            if (currentPosition != this.currentPosition) {
                this.currentPosition = currentPosition;
                notifyDataSetChanged();
                if (onSelectChangedListener != null) {
                    onSelectChangedListener.onSelectChanged(this.currentPosition);
                }
            }
        }

        /**
         * Only one listener is kept; a new one replaces the old.
         */
        public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
            this.onSelectChangedListener = onSelectChangedListener;
        }
    }

    /**
     * Receives the new selected position after each change, -1 meaning none.
     */
    private interface OnSelectChangedListener {
        void onSelectChanged(int currentPosition);
    }

    /**
     * Turns a bare check box into a tag chip: the check mark is removed so only the per-tag
     * background shows.
     */
    private class TagListViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private int leftRightPadding = OtherUtils.dpToPx(6);
        private int topPadding = OtherUtils.dpToPx(4);
        private int bottomPadding = OtherUtils.dpToPx(3);
        /**
         * Each chip fills the width of its grid cell.
         */
        private RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        public TagListViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView;
            // Minimum sizes are dropped so the chip is sized by its 12sp white text and its 6dp,
            // 4dp and 3dp padding.
            checkBox.setMinWidth(0);
            checkBox.setMinHeight(0);
            checkBox.setButtonDrawable(null);
            checkBox.setTextColor(Color.WHITE);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            checkBox.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
            checkBox.setLayoutParams(params);
        }
    }

    /**
     * The share targets the start screen can send to; a null value in shareTo means no share.
     */
    private enum ShareTo {
        TIMELINE, WECHAT, QQ, QQ_ZONE
    }
}
