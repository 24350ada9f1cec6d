/*
 * Shows the signed-in user's profile and lets them edit it: photos and avatar, four video or photo
 * lists, seven tag groups, six text rows and question answers. onCreate builds the views and sends
 * one user-info request, whose response is parsed into the shared user object and spread across
 * the sections by setupData. Tapping a section starts an editor activity with a request code.
 * onActivityResult then routes the result by that code to a local view update, to saveData (which
 * posts one field and updates the view on success), or to a re-fetch of a single media list.
 * Avatar changes go through the image picker's crop, an upload task and then an avatar-create
 * request. Most click handlers read user, which the first successful response assigns.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.EditInfoPictureLayout;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.MyInfoItemLayout;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.RoundDrawableLinearLayout;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.UserInfoCommonTitleLayout;
import com.pelvonor.chat.customview.UserInfoTagLayout;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.EditInformationEditorActivity;
import com.pelvonor.chat.modules.me.EditInformationJobActivity;
import com.pelvonor.chat.modules.me.EditInformationPhoneActivity;
import com.pelvonor.chat.modules.me.EditInformationProvinceActivity;
import com.pelvonor.chat.modules.me.EditInformationWechatActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.userinfo.adapter.QuestionAdapter;
import com.pelvonor.chat.modules.userinfo.adapter.SecretPhotoAdapter;
import com.pelvonor.chat.modules.userinfo.adapter.VideoShowAdapter;
import com.pelvonor.chat.modules.userinfo.dialog.TagSelecteBottomSheetFragment;
import com.pelvonor.chat.modules.userinfo.listener.OnQuestionClickListener;
import com.pelvonor.chat.modules.userinfo.model.Question;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.modules.videoauth.AuthVideoListActivity;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener, TagSelecteBottomSheetFragment.OnTagUpdateSuccessListener, OnQuestionClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Codes 1 to 9 are
     * handled only when the result is RESULT_OK. Codes 10 to 13 trigger a media-list re-fetch
     * whatever the result code, so backing out of those screens still refreshes the list.
     */
    private static final int RC_EDIT_BASE_INFO = 1;
    private static final int RC_EDIT_SIGN = 2;
    private static final int RC_EDIT_JOB = 3;
    private static final int RC_EDIT_WECHAT = 4;
    private static final int RC_EDIT_PHONE = 5;
    private static final int RC_EDIT_CITY = 6;
    private static final int RC_EDIT_OFFEN_HAUNTED = 7;
    private static final int RC_ADD_QUESTION = 8;
    private static final int RC_UPDATE_QUESTION = 9;
    private static final int RC_VIDEO_SHOW = 10;
    private static final int RC_SECRET_PHOTO = 11;
    private static final int RC_SECRET_VIDEO = 12;
    private static final int RC_AUTH_VIDEO = 13;

    private TextView mTvName;
    private TextView mTvAge;
    private RoundDrawableLinearLayout mRoundLayoutGender;
    private ImageView mIvGender;
    private LevelView mLevelView;


    private RecyclerView mRvVideoShow;
    private VideoShowAdapter mAdapterVideo;
    private TextView tv_no_question_tip;
    private RecyclerView mRvQuestion;
    private TextView mTvNoVideoTip;
    private RecyclerView mRvSecretPhoto;
    private SecretPhotoAdapter mSecretPhotoAdapter;
    private RecyclerView mRvSecretVideo;
    private VideoShowAdapter mSecretVideoAdapter;
    private View mViewSecretPhotoContainer;
    private TextView mTvNoSecretPhotoTip;
    private View mViewSecretVideoContainer;
    private TextView mTvNoSecreteVideoTip;
    private RecyclerView mRvVideoAuth;
    private VideoShowAdapter mAdapterVideoAuth;
    private TextView mTvNoVideoAuthTip;
    private TextView mTvAuthSatus;

    /**
     * Adapter position of the question row last tapped. onQuesiontClick sets it before opening the
     * answer screen, and handleUpdateQuestion reads it to replace that same row. It starts at 0
     * and is only meaningful after a tap.
     */
    private int mUpdateQuesitonPosition = 0;

    /* 标签布局 */
    private static final int TYPE_FEATURE = 1;
    /**
     * Type codes passed to the tag bottom sheet by showTagSelect and handed back in
     * onUpdateTagSuccess to choose which layout gets the updated tags. Each code pairs with one
     * category string that setupData also uses to bucket tags, so the code, the category string
     * and the layout must stay matched.
     */
    private static final int TYPE_SPORT = 2;
    private static final int TYPE_FOOD = 3;
    private static final int TYPE_MUSIC = 4;
    private static final int TYPE_BOOK = 5;
    private static final int TYPE_TRAVEL = 6;
    private static final int TYPE_MOVIE = 7;
    /**
     * One flow layout per tag category. The feature layout is opened by clicking its container,
     * ll_my_feature; the other six layouts take clicks on themselves.
     */
    private UserInfoTagLayout mTagLayoutFeature, mTagLayoutSport, mTagLayoutFood, mTagLayoutMusic, mTagLayoutBook, mTagLayoutTravel, mTagLayoutMovie;

    /**
     * The six text rows share one InfoClickListener, which dispatches by view id to the matching
     * editor launcher.
     */
    private MyInfoItemLayout myinfo_intro, myinfo_job, myinfo_wechat, myinfo_mobile, myinfo_city, myinfo_often_haunted;
    private InfoClickListener mInfoClickListener;
    private TitleBarLayout mTitleBar;
    private EditInfoPictureLayout mEditInfoPictureLayout;
    /**
     * Loading indicator for the first request, hidden by both its success and its error listener.
     */
    private ProgressBar mProgressBar;

    /**
     * Made visible by setupData once data is bound; handleAddQuestion also scrolls it to the
     * bottom.
     */
    private NestedScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        mTitleBar = findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("个人信息");
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showRightButton(true);

        mProgressBar = findViewById(R.id.progress_bar);
        mScrollView = findViewById(R.id.scrollview);

        initView();
        requestData();
    }

    /**
     * Finds every view and wires every click listener. Each RecyclerView gets an adapter over an
     * empty list, so later refresh calls always have a target. The horizontal media lists and the
     * question list turn off nested scrolling so vertical scrolling is left to the outer
     * NestedScrollView.
     */
    private void initView() {
        mInfoClickListener = new InfoClickListener();

        mTvName = findViewById(R.id.tv_name);
        mTvAuthSatus = findViewById(R.id.tv_auth_status);
        mIvGender = findViewById(R.id.iv_gender);
        mRoundLayoutGender = findViewById(R.id.roundlayout_gender);
        mTvAge = findViewById(R.id.tv_age);
        mLevelView = findViewById(R.id.levelview);

        findViewById(R.id.ll_baseinfo_container).setOnClickListener(this);
        findViewById(R.id.ll_my_video_auth).setOnClickListener(this);

        mTvNoVideoAuthTip = findViewById(R.id.tv_no_video_auth_tip);
        mRvVideoAuth = findViewById(R.id.rv_video_auth_show);
        mAdapterVideoAuth = new VideoShowAdapter(this, new ArrayList<>());
        mRvVideoAuth.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvVideoAuth.setNestedScrollingEnabled(false);
        // Any auth-video item tap ignores its position and takes the same route as tapping the
        // section header.
        mAdapterVideoAuth.setOnVideoShowClickListenr(position -> onMyAuthVideoClick());
        mRvVideoAuth.setAdapter(mAdapterVideoAuth);

        mTvNoVideoTip = findViewById(R.id.tv_no_video_tip);
        mRvVideoShow = findViewById(R.id.rv_video_show);
        mRvVideoShow.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvVideoShow.setNestedScrollingEnabled(false);
        mAdapterVideo = new VideoShowAdapter(this, new ArrayList<>());
        // The position is passed on but ignored; toVideoViewerActivity just opens the video-show
        // list.
        mAdapterVideo.setOnVideoShowClickListenr(position -> toVideoViewerActivity(position));
        mRvVideoShow.setAdapter(mAdapterVideo);

        findViewById(R.id.ll_my_video).setOnClickListener(this);

        mTvNoSecretPhotoTip = findViewById(R.id.tv_no_secret_photo_tip);
        mRvSecretPhoto = findViewById(R.id.rv_secret_photo);
        mRvSecretPhoto.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvSecretPhoto.setNestedScrollingEnabled(false);
        mSecretPhotoAdapter = new SecretPhotoAdapter(this, new ArrayList<>());
        // Tapping any secret photo opens the full secret-photo list, as the container click does.
        mSecretPhotoAdapter.setOnSecretPhotoClickListener(position -> onMySecretPhotoClick());
        mRvSecretPhoto.setAdapter(mSecretPhotoAdapter);
        mViewSecretPhotoContainer = findViewById(R.id.ll_my_secret_photo);
        mViewSecretPhotoContainer.setOnClickListener(this);

        mTvNoSecreteVideoTip = findViewById(R.id.tv_no_secret_video_tip);
        mRvSecretVideo = findViewById(R.id.rv_secret_video);
        mRvSecretVideo.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRvSecretVideo.setNestedScrollingEnabled(false);
        mSecretVideoAdapter = new VideoShowAdapter(this, new ArrayList<>());
        // Secret videos reuse VideoShowAdapter; every item tap opens the secret-video list.
        mSecretVideoAdapter.setOnVideoShowClickListenr(position -> onSecretVideoClick());
        mRvSecretVideo.setAdapter(mSecretVideoAdapter);
        mViewSecretVideoContainer = findViewById(R.id.ll_my_secret_video);
        mViewSecretVideoContainer.setOnClickListener(this);


        mTagLayoutFeature = findViewById(R.id.flowlayout_feature);
        findViewById(R.id.ll_my_feature).setOnClickListener(this);
        mTagLayoutSport = findViewById(R.id.flowlayout_sport);
        mTagLayoutFood = findViewById(R.id.flowlayout_food);
        mTagLayoutMusic = findViewById(R.id.flowlayout_music);
        mTagLayoutBook = findViewById(R.id.flowlayout_book);
        mTagLayoutTravel = findViewById(R.id.flowlayout_travel);
        mTagLayoutMovie = findViewById(R.id.flowlayout_movie);
        mTagLayoutSport.setOnClickListener(this);
        mTagLayoutFood.setOnClickListener(this);
        mTagLayoutMusic.setOnClickListener(this);
        mTagLayoutBook.setOnClickListener(this);
        mTagLayoutTravel.setOnClickListener(this);
        mTagLayoutMovie.setOnClickListener(this);


        myinfo_intro = findViewById(R.id.myinfo_intro);
        myinfo_job = findViewById(R.id.myinfo_job);
        myinfo_wechat = findViewById(R.id.myinfo_wechat);
        myinfo_mobile = findViewById(R.id.myinfo_mobile);
        myinfo_city = findViewById(R.id.myinfo_city);
        myinfo_often_haunted = findViewById(R.id.myinfo_often_haunted);
        myinfo_intro.setOnClickListener(mInfoClickListener);
        myinfo_job.setOnClickListener(mInfoClickListener);
        myinfo_wechat.setOnClickListener(mInfoClickListener);
        myinfo_mobile.setOnClickListener(mInfoClickListener);
        myinfo_city.setOnClickListener(mInfoClickListener);
        myinfo_often_haunted.setOnClickListener(mInfoClickListener);

        tv_no_question_tip = findViewById(R.id.tv_no_question_tip);
        mRvQuestion = findViewById(R.id.rv_question);
        mRvQuestion.setLayoutManager(new LinearLayoutManager(this));
        mRvQuestion.setNestedScrollingEnabled(false);
        mQuestionAdapter = new QuestionAdapter(this, new ArrayList<>());
        mQuestionAdapter.setOnQuestionClickListener(this);
        mRvQuestion.setAdapter(mQuestionAdapter);
        findViewById(R.id.ll_add_question).setOnClickListener(this);


        mEditInfoPictureLayout = findViewById(R.id.editinfo_picture_layout);
        // Adding a picture first shows the explanatory dialog, whose no button starts the layout's
        // own photo upload. Updating the avatar runs the crop-and-upload flow in uploadAvatar. The
        // menu callback does nothing here.
        mEditInfoPictureLayout.setOnEditPictureClickListener(new EditInfoPictureLayout.OnEditPictureClickListener() {
            @Override
            public void onClickToAddPiture(int position) {
                showAvatarDialog();
            }

            @Override
            public void onClickToUpdateAvatar() {
                uploadAvatar();
            }

            @Override
            public void onClickShowMenu(int position) {

            }
        });
    }

    private void showAvatarDialog() {
        // The yes button opens the user's optimize-avatar page in a web view, so user must already
        // be loaded. The no button, labelled "上传照片" by the last setNoText call, hands off to the
        // picture layout to upload a photo.
        PopConfirmView.getInstance().setTitle("优化照片获得更多异性回复").
                setLayoutId(R.layout.customview_popconfirmview3).
                setText("1. 上传多张本人高清/美颜照<br />" +
                                "2. 完善个人资料",
                        true).
                setNoText("").
                setYesText("怎样优化照片").
                setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppChromeActivity.showWebView(EditUserInfoActivity.this, "怎样优化照片", user.getOptimiza_avatar_url());
                    }
                }).setNoText("上传照片").setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEditInfoPictureLayout.uploadPhoto();
                    }
                }).show(this);
    }

    private void showHowToAvatar() {
        // Same popup shape as showAvatarDialog, but with a different layout and only a yes button
        // that opens the optimize-avatar page. setupData shows it only while the stored preference
        // flag is still false.
        PopConfirmView.getInstance().setTitle("优化头像获得更多异性回复").
                setLayoutId(R.layout.how_calculate_popconfirmview).
                setText("1. 上传多张本人高清/美颜照<br />" +
                                "2. 完善个人资料",
                        true).
                setNoText("").
                setYesText("怎样优化头像").
                setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppChromeActivity.showWebView(EditUserInfoActivity.this, "怎样优化头像", user.getOptimiza_avatar_url());
                    }
                }).
                show(this);
    }

    /**
     * Fills the feature-section title and the six text rows from user. Gender 2 gets the
     * "你是哪种类型的女生" title; gender 1 and any other value share the second title. For job, wechat,
     * phone, city and often-haunted, TextUtils.isEmpty treats null and "" alike and shows a
     * prompt. The sign row shows the raw value with no prompt.
     */
    private void setupUserInfo() {
        String myfeature_title;
        if (user.getGender() == 2) { //女
            myfeature_title = "你是哪种类型的女生";
        } else if (user.getGender() == 1) { //男
            myfeature_title = "你喜欢哪种类型的女生";
        } else { //未知
            myfeature_title = "你喜欢哪种类型的女生";
        }
        UserInfoCommonTitleLayout titleLayoutMyfeature = findViewById(R.id.title_layout_my_feature);
        titleLayoutMyfeature.setTitle(myfeature_title);

        myinfo_intro.setContent(user.getSign());

        if (TextUtils.isEmpty(user.getJob())) {
            myinfo_job.setContent("添加一下让他人更了解你吧~");

        } else {
            myinfo_job.setContent(user.getJob());
        }

        if (TextUtils.isEmpty(user.getDetail_wechat())) {
            myinfo_wechat.setContent("请添加你的微信号");
        } else {
            myinfo_wechat.setContent(user.getDetail_wechat());
        }


        if (TextUtils.isEmpty(user.getDetail_phone())) {
            myinfo_mobile.setContent("请添加你的手机号~");
        } else {
            myinfo_mobile.setContent(user.getDetail_phone());
        }

        if (TextUtils.isEmpty(user.getCity())) {
            myinfo_city.setContent("请添加你的城市~");
        } else {
            myinfo_city.setContent(user.getCity());
        }

        if (TextUtils.isEmpty(user.getDetail_often_haunted())) {
            myinfo_often_haunted.setContent("请添加你经常出没的地方~");
        } else {
            myinfo_often_haunted.setContent(user.getDetail_often_haunted());
        }

    }

    /**
     * Builds the list for the picture layout with the avatar always at index 0, wrapped as a Photo
     * with public_at 1. The layout therefore always receives at least one entry, even with no
     * public photos.
     */
    private void setupPicture() {
        List<Photo> photos = user.getPublic_photo_list();
        if (photos == null) {
            photos = new ArrayList<>();
        }

        // 头像作为第一张照片
        Photo photo = new Photo();
        photo.public_at = 1;
        photo.filename = user.getAvatar();
        // Both branches put the avatar first; on an empty list, add and add(0, ...) give the same
        // result.
        if (photos.size() == 0) {
            photos.add(photo);
        } else {
            photos.add(0, photo);
        }
        // The count includes the avatar. Two public photos make 3 entries, so the tip is hidden.
        // Zero public photos make 1 entry, so the tip stays visible.
        if (photos.size() >= 3) {
            findViewById(R.id.tv_picture_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_picture_tip).setVisibility(View.VISIBLE);
        }


        mEditInfoPictureLayout.bindData(photos);

    }

    /**
     * A null or empty list shows the empty tip, hides the list, and refreshes the adapter with a
     * new empty list so items from an earlier bind are cleared.
     */
    private void setupVideo(List<Video> videos) {
        if (videos == null || videos.size() == 0) {
            mTvNoVideoTip.setVisibility(View.VISIBLE);
            mRvVideoShow.setVisibility(View.GONE);
            mAdapterVideo.refresh(new ArrayList<>());
        } else {
            mTvNoVideoTip.setVisibility(View.GONE);
            mRvVideoShow.setVisibility(View.VISIBLE);
            mAdapterVideo.refresh(videos);
        }
    }

    /**
     * Same pattern as setupVideo. The adapter's item count filled here also decides which screen
     * onMyAuthVideoClick opens.
     */
    private void setupVideoAuth(List<Video> videos) {
        if (videos == null || videos.size() == 0) {
            mTvNoVideoAuthTip.setVisibility(View.VISIBLE);
            mRvVideoAuth.setVisibility(View.GONE);
            mAdapterVideoAuth.refresh(new ArrayList<>());
        } else {
            mTvNoVideoAuthTip.setVisibility(View.GONE);
            mRvVideoAuth.setVisibility(View.VISIBLE);
            mAdapterVideoAuth.refresh(videos);
        }
    }

    /**
     * 展示秘密照片，仅女性用户可见
     */
    private void setupSecretPhoto(List<Photo> photos) {
        // For any gender other than 2, the whole secret-photo container is hidden and its adapter
        // is left as it was.
        if (user.getGender() != 2) {
            mViewSecretPhotoContainer.setVisibility(View.GONE);
            return;
        }
        mViewSecretPhotoContainer.setVisibility(View.VISIBLE);
        if (photos == null || photos.size() == 0) {
            mTvNoSecretPhotoTip.setVisibility(View.VISIBLE);
            mRvSecretPhoto.setVisibility(View.GONE);
            mSecretPhotoAdapter.refresh(new ArrayList<>());
        } else {
            mTvNoSecretPhotoTip.setVisibility(View.GONE);
            mRvSecretPhoto.setVisibility(View.VISIBLE);
            mSecretPhotoAdapter.refresh(photos);
        }
    }

    private void setupSecretVideo(List<Video> videos) {
        // Same gender gate as setupSecretPhoto; the secret-video section shows only for gender 2.
        if (user.getGender() != 2) {
            mViewSecretVideoContainer.setVisibility(View.GONE);
            return;
        }
        mViewSecretVideoContainer.setVisibility(View.VISIBLE);
        if (videos == null || videos.size() == 0) {
            mTvNoSecreteVideoTip.setVisibility(View.VISIBLE);
            mRvSecretVideo.setVisibility(View.GONE);
            mSecretVideoAdapter.refresh(new ArrayList<>());
        } else {
            mTvNoSecreteVideoTip.setVisibility(View.GONE);
            mRvSecretVideo.setVisibility(View.VISIBLE);
            mSecretVideoAdapter.refresh(videos);
        }
    }

    /**
     * Binds the full user object after the first response. It reveals the scroll view, then fills
     * the pictures, name, age and gender badge, the four media lists, the tags, the text rows and
     * the questions. Gender 1 gets the male badge and the wealth level. Every other value,
     * including unknown, gets the female badge and the live level.
     */
    private void setupData() {
        mScrollView.setVisibility(View.VISIBLE);
        setupPicture();
        mTvName.setText(user.getNickname());
        mTvAge.setText(user.getAge() + "");
        if (1 == user.getGender()) { //男
            mRoundLayoutGender.setRoundBgColor(ContextCompat.getColor(mRoundLayoutGender.getContext(), R.color.gender_male_bg));
            mIvGender.setImageResource(R.drawable.icon_male);
            mLevelView.setWealthLevel(user.getWealth_level());
        } else { //女
            mRoundLayoutGender.setRoundBgColor(ContextCompat.getColor(mRoundLayoutGender.getContext(), R.color.gender_female_bg));
            mIvGender.setImageResource(R.drawable.icon_female);
            mLevelView.setLiveLevel(user.getLive_level());
        }

        setupVideo(user.getPublic_video_list());
        setupVideoAuth(user.getAuth_video_list());
        setupSecretPhoto(user.getPhoto_list());
        setupSecretVideo(user.getVideo_list());


        // Buckets tags by their category string; a category matching none of the seven cases is
        // dropped. Example: [特点, 音乐, 音乐] gives the feature layout 1 tag, the music layout 2, and
        // the other five empty lists. If there are no tags at all, every layout shows its empty
        // tip instead.
        List<UserTag> tagList = user.getSelect_tag_list();
        if (tagList != null && tagList.size() > 0) {
            List<UserTag> tagListFeature = new ArrayList<>();
            List<UserTag> tagListSport = new ArrayList<>();
            List<UserTag> tagListFood = new ArrayList<>();
            List<UserTag> tagListMusic = new ArrayList<>();
            List<UserTag> tagListBook = new ArrayList<>();
            List<UserTag> tagListTravel = new ArrayList<>();
            List<UserTag> tagListMovie = new ArrayList<>();

            for (int i = 0; i < tagList.size(); i++) {
                UserTag userTag = tagList.get(i);
                switch (userTag.getCategory()) {
                    case "特点":
                        tagListFeature.add(userTag);
                        break;
                    case "运动":
                        tagListSport.add(userTag);
                        break;
                    case "美食":
                        tagListFood.add(userTag);
                        break;
                    case "音乐":
                        tagListMusic.add(userTag);
                        break;
                    case "书籍":
                        tagListBook.add(userTag);
                        break;
                    case "旅游地":
                        tagListTravel.add(userTag);
                        break;
                    case "影视":
                        tagListMovie.add(userTag);
                        break;
                }
            }

            mTagLayoutFeature.addTags(tagListFeature);
            mTagLayoutSport.addTags(tagListSport);
            mTagLayoutFood.addTags(tagListFood);
            mTagLayoutMusic.addTags(tagListMusic);
            mTagLayoutBook.addTags(tagListBook);
            mTagLayoutTravel.addTags(tagListTravel);
            mTagLayoutMovie.addTags(tagListMovie);
        } else {
            mTagLayoutFeature.showNoTip(true);
            mTagLayoutSport.showNoTip(true);
            mTagLayoutFood.showNoTip(true);
            mTagLayoutMusic.showNoTip(true);
            mTagLayoutBook.showNoTip(true);
            mTagLayoutTravel.showNoTip(true);
            mTagLayoutMovie.showNoTip(true);
        }

        setupUserInfo();

        setupQuestionList();

        // After a 200 ms delay on the current thread's looper, the how-to-avatar popup is shown
        // only if the flag is still false. The flag is then set true either way, so later loads
        // never show it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PreferenceManager.getInstance().getHasUploadPublicPicture()) {
                    showHowToAvatar();
                }
                PreferenceManager.getInstance().setHasUploadPublicPicture(true);
            }
        }, 200);
    }

    /**
     * With no questions, the tip is shown and the list hidden without refreshing the adapter. The
     * adapter keeps its empty initial list, or whatever handleAddQuestion added.
     */
    private void setupQuestionList() {
        List<Question> list = user.getQuestion_log_list();
        if (list == null || list.size() == 0) {
            tv_no_question_tip.setVisibility(View.VISIBLE);
            mRvQuestion.setVisibility(View.GONE);
        } else {
            tv_no_question_tip.setVisibility(View.GONE);
            mRvQuestion.setVisibility(View.VISIBLE);
            mQuestionAdapter.refresh(list);
        }
    }

    private void requestData() {
        // Requests a pipe-separated list of user fields, and fastjson maps the response onto User.
        // The progress bar is hidden before parsing, so it disappears even if parsing or binding
        // throws. Such an exception is only printed, leaving any sections not yet bound empty.
        String url = ApiUtils.getApiUserInfo("auth_video_list|avatar_list|nickname|gender|birthday|birthday_type|sign" +
                "|introduction|job|avatar|province|city|detail_phone|detail_height|detail_weight" +
                "|detail_love|detail_sex|detail_mate|detail_mate_require|background|chat_background|room_background" +
                "|tag_list|room_cover|phone_gift|is_show|detail_wechat|select_tag_list|detail_often_haunted|question_log_list|public_photo_list" +
                "|public_video_list|age|optimiza_avatar_url|photo_list|video_list|wealth_level|live_level");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            user = JSON.parseObject(response.toString(), User.class);
                            setupData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Volley's DefaultRetryPolicy takes an initial timeout in ms, a retry count and a backoff
        // multiplier. Each retry adds timeout × multiplier, so with multiplier 1 the attempts wait
        // 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Creates a new bottom sheet on every call, with this activity as its update listener. The tag
     * string is the fragment-manager tag. Every call site passes isEdit false and isMuti true.
     */
    private void showTagSelect(String title, String category, boolean isEdit, boolean isMuti, int type, String tag) {
        TagSelecteBottomSheetFragment tagSelecteBottomSheetFragment = new TagSelecteBottomSheetFragment();
        tagSelecteBottomSheetFragment.setOnTagUpdateSuccessListener(this);
        tagSelecteBottomSheetFragment.setData(title, category, isEdit, isMuti, type);
        tagSelecteBottomSheetFragment.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_baseinfo_container:
                editBaseInfo();
                break;
            case R.id.ll_my_video_auth:
                onMyAuthVideoClick();
                break;
            case R.id.ll_my_video:
                onMyVideoShowClick();
                break;
            case R.id.ll_my_secret_video:
                onSecretVideoClick();
                break;
            case R.id.ll_my_secret_photo:
                onMySecretPhotoClick();
                break;
            case R.id.ll_my_feature:
                editMyFeature();
                break;
            case R.id.flowlayout_sport:
                showTagSelect("你喜欢哪些运动？", "运动", false, true, TYPE_SPORT, "sport");
                break;
            case R.id.flowlayout_food:
                showTagSelect("你喜欢哪些美食？", "美食", false, true, TYPE_FOOD, "food");
                break;
            case R.id.flowlayout_music:
                showTagSelect("你喜欢哪些音乐？", "音乐", false, true, TYPE_MUSIC, "music");
                break;
            case R.id.flowlayout_book:
                showTagSelect("你喜欢哪些书籍？", "书籍", false, true, TYPE_BOOK, "book");
                break;
            case R.id.flowlayout_travel:
                showTagSelect("你喜欢去哪些地方旅行？", "旅游地", false, true, TYPE_TRAVEL, "travel");
                break;
            case R.id.flowlayout_movie:
                showTagSelect("你喜欢看哪些电影？", "影视", false, true, TYPE_MOVIE, "movie");
                break;
            case R.id.ll_add_question:
                addQuestion();
                break;
        }
    }

    /**
     * Opens the same VideoListActivity as onMyVideoShowClick. The two differ only in that the
     * video-show route adds the is_video_show extra.
     */
    private void onSecretVideoClick() {
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        startActivityForResult(intent, RC_SECRET_VIDEO);
    }

    private void onMySecretPhotoClick() {
        Intent intent = new Intent(this, PhotoListActivity.class);
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        startActivityForResult(intent, RC_SECRET_PHOTO);
    }

    /**
     * With no auth videos bound, opens the auth-video list screen; otherwise plays the adapter's
     * video for the current user id. Both routes use RC_AUTH_VIDEO, so returning re-fetches
     * auth_video_list.
     */
    private void onMyAuthVideoClick() {
        if (mAdapterVideoAuth == null || mAdapterVideoAuth.getItemCount() <= 0) {
            startActivityForResult(new Intent(this, AuthVideoListActivity.class), RC_AUTH_VIDEO);
        } else {
            AuthVideoPlayActivity.playWithResult(this, RC_AUTH_VIDEO, String.valueOf(PreferenceManager.getInstance().getUserId()), mAdapterVideoAuth.getVideoPath());
        }
    }

    private void onMyVideoShowClick() {
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        intent.putExtra("is_video_show", true);
        startActivityForResult(intent, RC_VIDEO_SHOW);
    }

    private void addQuestion() {
        // The chosen question comes back as a serializable "question" extra and is appended in
        // handleAddQuestion.
        startActivityForResult(new Intent(this, QuesitonListActivity.class), RC_ADD_QUESTION);
    }

    /**
     * Picks the title with the same gender rule as setupUserInfo, then opens the feature-tag sheet
     * with category "特点".
     */
    private void editMyFeature() {
        String title;
        if (user.getGender() == 2) { //女
            title = "你是哪种类型的女生";
        } else if (user.getGender() == 1) { //男
            title = "你喜欢哪种类型的女生";
        } else { //未知
            title = "你喜欢哪种类型的女生";
        }
        showTagSelect(title, "特点", false, true, TYPE_FEATURE, "myfeature");
    }

    /**
     * Sends the whole user object as a serializable extra. If the editor returns a "user" extra,
     * handleEditBaseInfoBack swaps it in as the shared user.
     */
    private void editBaseInfo() {
        Intent intent = new Intent(this, EditBaseInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_EDIT_BASE_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_EDIT_BASE_INFO:
                    handleEditBaseInfoBack(data);
                    break;
                case RC_EDIT_SIGN:
                    handleEditSign(data);
                    break;
                case RC_EDIT_JOB:
                    handleEditJob(data);
                    break;
                case RC_EDIT_WECHAT:
                    handleEditWebchat(data);
                    break;
                case RC_EDIT_PHONE:
                    handleEditPhone(data);
                    break;
                case RC_EDIT_CITY:
                    handleEditCity(data);
                    break;
                case RC_EDIT_OFFEN_HAUNTED:
                    hadnleEditOffenHaunted(data);
                    break;
                case RC_ADD_QUESTION:
                    handleAddQuestion(data);
                    break;
                case RC_UPDATE_QUESTION:
                    handleUpdateQuestion(data);
                    break;
            }
        }

        if (requestCode == RC_VIDEO_SHOW || requestCode == RC_SECRET_VIDEO || requestCode == RC_SECRET_PHOTO || requestCode == RC_AUTH_VIDEO) {
            handleUpdateVideoOrPhoto(requestCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新视频秀、认证视频、秘密照片和秘密视频后，刷新数据重新展示
     */
    private void handleUpdateVideoOrPhoto(int requestcode) {
        // The nested ternary maps the request code to one field name; RC_SECRET_VIDEO and any
        // other code fall through to "video_list". Example: RC_AUTH_VIDEO, 13, asks only for
        // "auth_video_list".
        String url = ApiUtils.getApiUserInfo(requestcode == RC_VIDEO_SHOW ? "public_video_list" : requestcode == RC_SECRET_PHOTO ? "photo_list" : requestcode == RC_AUTH_VIDEO ? "auth_video_list" : "video_list");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            User userResp = JSON.parseObject(response.toString(), User.class);
                            // Only the requested list is re-bound, from the fresh response object;
                            // the shared user object keeps its older list.
                            switch (requestcode) {
                                case RC_VIDEO_SHOW:
                                    setupVideo(userResp.getPublic_video_list());
                                    break;
                                case RC_SECRET_PHOTO:
                                    setupSecretPhoto(userResp.getPhoto_list());
                                    break;
                                case RC_SECRET_VIDEO:
                                    setupSecretVideo(userResp.getVideo_list());
                                    break;
                                case RC_AUTH_VIDEO:
                                    setupVideoAuth(userResp.getAuth_video_list());
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1));

        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Created in initView and used for appending, replacing and refreshing question rows.
     */
    private QuestionAdapter mQuestionAdapter;

    private void handleUpdateQuestion(Intent data) {
        // Replaces the row at the position stored by onQuesiontClick with the edited question from
        // the result.
        Question question = (Question) data.getSerializableExtra("question");
        mQuestionAdapter.updateQuestion(question, mUpdateQuesitonPosition);
    }

    private void handleAddQuestion(Intent data) {
        Question question = (Question) data.getSerializableExtra("question");
        // On the first question, the list is still GONE with the tip showing, so the two are
        // swapped before appending.
        if (mRvQuestion.getVisibility() == View.GONE) {
            mRvQuestion.setVisibility(View.VISIBLE);
            tv_no_question_tip.setVisibility(View.GONE);
        }
        mQuestionAdapter.addNewOne(question);

        // The 50 ms delay lets the new row be added to the layout before the scroll, so FOCUS_DOWN
        // reaches it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
            }
        }, 50);
    }

    private void hadnleEditOffenHaunted(Intent data) {
        // Nothing changes locally here; saveData type 5 updates user and the row only after the
        // server accepts it.
        String content = data.getStringExtra("content");
        saveData(5, content);

    }

    private void handleEditCity(Intent data) {
        // Province and city are written to user before the request, because saveData type 4 reads
        // them from user; the empty string argument is not used for that type.
        String province = data.getStringExtra("province");
        String city = data.getStringExtra("city");
        user.setProvince(province);
        user.setCity(city);
        saveData(4, "");
    }


    private void handleEditPhone(Intent data) {
        // Updates user and the row locally only; no request is sent from this path.
        String phone = data.getStringExtra("editphone");
        user.setDetail_phone(phone);
        if (TextUtils.isEmpty(phone)) {
            myinfo_mobile.setContent("请添加你的手机号~");
        } else {
            myinfo_mobile.setContent(user.getDetail_phone());
        }
    }

    private void handleEditWebchat(Intent data) {
        // Updates user and the row locally only. Unlike setupUserInfo, an empty value is shown as
        // is rather than replaced by the prompt.
        String wechat = data.getStringExtra("wechat");
        user.setDetail_wechat(wechat);
        myinfo_wechat.setContent(user.getDetail_wechat());
    }

    private void handleEditJob(Intent data) {
        // The job row changes only after saveData's request succeeds.
        String job = data.getStringExtra("job");
        saveData(2, job);
    }

    private void handleEditSign(Intent data) {
        // The sign text comes back under "editor_content"; the sign row changes only after
        // saveData's request succeeds.
        String sign = data.getStringExtra("editor_content");
        saveData(1, sign);
    }

    private void handleEditBaseInfoBack(Intent data) {
        // Only if the editor returned a "user" extra does the shared user get replaced; just the
        // name and age views are refreshed from it.
        if (data.hasExtra("user")) {
            this.user = (User) data.getSerializableExtra("user");
            mTvName.setText(user.getNickname());
            mTvAge.setText(user.getAge() + "");
        }
    }

    @Override
    public void onUpdateTagSuccess(List<UserTag> tagList, int type) {
        switch (type) {
            case TYPE_FEATURE:
                mTagLayoutFeature.addTags(tagList);
                break;
            case TYPE_SPORT:
                mTagLayoutSport.addTags(tagList);
                break;
            case TYPE_FOOD:
                mTagLayoutFood.addTags(tagList);
                break;
            case TYPE_MUSIC:
                mTagLayoutMusic.addTags(tagList);
                break;
            case TYPE_BOOK:
                mTagLayoutBook.addTags(tagList);
                break;
            case TYPE_TRAVEL:
                mTagLayoutTravel.addTags(tagList);
                break;
            case TYPE_MOVIE:
                mTagLayoutMovie.addTags(tagList);
                break;
        }
    }

    /**
     * Inner listener for the six text rows, calling the outer activity's editor launchers by view
     * id.
     */
    class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myinfo_intro:
                    editSign();
                    break;
                case R.id.myinfo_job:
                    editJob();
                    break;
                case R.id.myinfo_wechat:
                    editWechat();
                    break;
                case R.id.myinfo_mobile:
                    editPhone();
                    break;
                case R.id.myinfo_city:
                    editCity();
                    break;
                case R.id.myinfo_often_haunted:
                    editOffenHaunted();
                    break;

            }
        }
    }

    /**
     * The editor screen is told which field it edits via "editor_type"; its result is read back
     * from "editor_content".
     */
    private void editSign() {
        Intent intent = new Intent(this, EditInformationEditorActivity.class);
        intent.putExtra("editor_type", "editor_sign");
        intent.putExtra("editor_sign", user.getSign());
        startActivityForResult(intent, RC_EDIT_SIGN);
    }

    private void editJob() {
        Intent intent = new Intent(this, EditInformationJobActivity.class);
        intent.putExtra("job", user.getJob());
        startActivityForResult(intent, RC_EDIT_JOB);
    }

    private void editWechat() {
        Intent intent = new Intent(this, EditInformationWechatActivity.class);
        intent.putExtra("wechat", user.getDetail_wechat());
        startActivityForResult(intent, RC_EDIT_WECHAT);
    }

    /**
     * Passes the current phone and the id of user's phone gift. The result comes back under the
     * same "editphone" key.
     */
    private void editPhone() {
        Intent intent = new Intent(this, EditInformationPhoneActivity.class);
        intent.putExtra("editphone", user.getDetail_phone());
        LogUtil.log("editPHONE --> " + user.getDetail_phone());
        if (user != null) {
            intent.putExtra("giftphone", user.getPhone_gift().getId());
            LogUtil.log("giftphone --> " + user.getPhone_gift().getId());
        }
        startActivityForResult(intent, RC_EDIT_PHONE);
    }

    private void editCity() {
        // No current value is passed; the province and city come back as separate extras for
        // handleEditCity.
        startActivityForResult(new Intent(this, EditInformationProvinceActivity.class), RC_EDIT_CITY);
    }

    private void editOffenHaunted() {
        // The same "content" key carries the value in and out of the often-haunted editor.
        Intent intent = new Intent(this, EditOffenHauntedActivity.class);
        intent.putExtra("content", user.getDetail_often_haunted());
        startActivityForResult(intent, RC_EDIT_OFFEN_HAUNTED);
    }

    @Override
    public void onQuesiontClick(Question question, int position) {
        mUpdateQuesitonPosition = position;
        Intent intent = new Intent(this, AnswerQuestionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        intent.putExtras(bundle);
        startActivityForResult(intent, RC_UPDATE_QUESTION);
    }

    /**
     * Type codes: 1 sign, 2 job and 5 often-haunted send key/value pairs to the user-set URL; 4
     * sends province and city to the user-update URL. With no network it toasts and returns at
     * once. Example: type 2 with "教师" posts key=job, value=教师. The loading popup is hidden in both
     * the success and the error listener.
     */
    private void saveData(final int type, final String data) {
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }

        String url = ApiUtils.getApiUserSet();
        final HashMap<String, String> map = new HashMap<>();
        if (type == 1) { //个人介绍
            map.put("key", "sign");
            map.put("value", data);
        } else if (type == 2) { //职业
            map.put("key", "job");
            map.put("value", data);
        } else if (type == 4) { // 地址
            url = ApiUtils.getApiUserUpdate();
            map.put("province", user.getProvince());
            map.put("city", user.getCity());
        } else if (type == 5) { // 经常出没的地方
            map.put("key", "often_haunted");
            map.put("value", data);
        }

        // Any other type, such as 3, builds no parameters and returns here, before the loading
        // popup, so no popup is left showing.
        if (map.isEmpty()) {
            return;
        }
        PopLoading.getInstance().setText("正在保存").show(this);
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                // user and the row change only when showErrorCode returns false for the response;
                // otherwise the success toast is not shown either.
                if (!MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                    if (type == 1) {
                        user.setSign(data);
                        myinfo_intro.setContent(data);
                    } else if (type == 2) {
                        user.setJob(data);
                        myinfo_job.setContent(data);
                    } else if (type == 3) {
                        user.setPhone(data);
                        myinfo_mobile.setContent(data);
                    } else if (type == 4) {
                        // For type 4, user was updated before the request, so only the city row is
                        // refreshed.
                        myinfo_city.setContent(user.getCity());
                    } else if (type == 5) {
                        user.setDetail_often_haunted(data);
                        myinfo_often_haunted.setContent(data);
                    }
                    ToastUtils.getInstance().showToast(EditUserInfoActivity.this, "资料保存成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditUserInfoActivity.this);
            }
        }, map);
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                3,
                1));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    private void toVideoViewerActivity(int position) {
        // The position is ignored; every video-show item opens the same list screen.
        onMyVideoShowClick();
    }

    public void uploadAvatar() {
        // The cropped bitmap arrives in onImageCropCompleteListener, which runs the upload and
        // avatar-save steps.
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Two-step flow: the cropped bitmap is uploaded as a file, then the returned file name is
     * registered as the avatar. The loading popup stays up from crop completion until one of the
     * branches below hides it.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(final Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(EditUserInfoActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, final ArrayList<UploadFile> fileUrlList) {
                    // The upload counts as failed if the list is null or empty, its first entry is
                    // null, or that entry's file name is null or empty. In those cases the popup
                    // is hidden and a failure toast shown.
                    if (fileUrlList == null || fileUrlList.isEmpty() || fileUrlList.get(0) == null || (fileUrlList.get(0).getFile_name() == null || fileUrlList.get(0).getFile_name().isEmpty())) {
                        PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, "上传文件失败");
                        return;
                    }
                    final String file_name = fileUrlList.get(0).getFile_name();
                    // Only the first uploaded file's name is used; it is appended as the avatars
                    // query parameter.
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + file_name);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                        // The popup is hidden before the error check, so it closes
                                        // whether or not the server reports an error.
                                        if (MySingleton.showErrorCode(EditUserInfoActivity.this, response)) {
                                            return;
                                        }

                                        // User, the stored avatar preference and the picture
                                        // layout all get the new file name, so each source shows
                                        // the same avatar afterwards.
                                        EditUserInfoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PopLoading.getInstance().hide(EditUserInfoActivity.this);
                                                user.setAvatar(file_name);
                                                PreferenceManager.getInstance().setUserAvatar(file_name);
                                                mEditInfoPictureLayout.upateAvatar(file_name);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(EditUserInfoActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                            5000,
                            3,
                            1));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }

                @Override
                public void onFailure(int taskId, int statusCode, int currNum) {
                    // The popup is hidden before the toast, so it closes even if the toast has to
                    // be retried on the UI thread.
                    PopLoading.getInstance().hide(EditUserInfoActivity.this);
                    try {
                        ToastUtils.getInstance().showToast(EditUserInfoActivity.this, "图片上传失败，请重新尝试");
                    } catch (Exception e) {
                        // 非主线程调用时，切到主线程显示 Toast
                        EditUserInfoActivity.this.runOnUiThread(() -> ToastUtils.getInstance().showToast(EditUserInfoActivity.this, "图片上传失败，请重新尝试"));
                    }
                }
            });
        }
    };

    @Override
    public void onBarRightButtomClick() {
        super.onBarRightButtomClick();
        finish();
    }
}
