/*
 * After a paid chat ends, this screen rates the other user and sends the rating. onCreate runs
 * init, which finds the views, builds the stars, reads the intent extras and then requests the
 * page data; the response fills the avatar, name and coin text and keeps the star-to-tag lists in
 * mChatInfo. A star click updates the lit stars, clears any chosen tag and rebuilds the tag
 * checkboxes for the new star count. submit sends the lit star count, the chosen tag id or "0",
 * and the typed text. finish is overridden so that closing this screen reopens speed dating while
 * the app-wide speed-dating flag is set.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.model.GradeChatPageInfo;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 男生结束交流
 */

public class MaleEndDatingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by parseIntent; all three are read with getStringExtra, so callers
     * must put them as String extras or they arrive as null.
     */
    public static final String CALL_DURATION = "call_duration";
    public static final String COIN_CHAT_ID = "coin_chat_id";
    public static final String UID = "uid";

    /**
     * Counter text for the comment box; 50 matches the hard length limit applied in the watcher.
     */
    private static final String INPUT_NUMBER_FORMAT = "%d/50";

    private TitleBarLayout mTitleBarLayout;
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    private TextView mTvTime;
    private TextView mTvMoney;
    private LinearLayout mLlStarContainer;  //星星父布局
    private LinearLayout mLlReason;
    private EditText mEtContent;
    private TextView mTvInputNumber;
    private FlowLayout mFlReason;

    /**
     * Parallel to mStarStatus: the same index refers to the same child of the star container, and
     * both lists are filled together in initStar.
     */
    private List<ImageView> mIvStars = new ArrayList<>();

    /**
     * After every clickStar this list is a run of true values followed by false values, which is
     * what lets getStar count only the leading lit stars.
     */
    private List<Boolean> mStarStatus = new ArrayList<>();  //星星状态集合
    /**
     * Null until the first star click; after that it is "0" when no tag is checked, or the server
     * id of the checked tag.
     */
    private String mGradeId;

    /**
     * parseIntent overwrites this default with whatever the extra holds, so it can end up null.
     */
    private String coinChatId = "";
    /**
     * Null until the page request succeeds; while null, showCommentReason hides the tag area.
     */
    private GradeChatPageInfo mChatInfo;
    private String uid;

    /**
     * Index of the checked CheckBox among the children of mFlReason.
     */
    private int mCurrentSelectedTagIndex = -1; //选中评价标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.male_end_dating_activity);
        init();
    }

    /**
     * Views must be looked up before parseIntent, which writes mTvTime, and parseIntent must run
     * before initData, because the request URL is built from uid and coinChatId.
     */
    private void init() {
        mTitleBarLayout = findViewById(R.id.titlebar);
        mTitleBarLayout.setBarTitle("聊天结束");
        mTitleBarLayout.setOnBarClickListener(this);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_nickname);
        mTvTime = findViewById(R.id.tv_time);
        mTvMoney = findViewById(R.id.tv_money);
        initStar();
        mLlReason = findViewById(R.id.ll_reason_container);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mEtContent = findViewById(R.id.et_input);
        mTvInputNumber = findViewById(R.id.tv_input_number);
        mEtContent.addTextChangedListener(watcher);
        mFlReason = findViewById(R.id.fl_reason);
        parseIntent();
        initData();
    }

    /**
     * The call duration is shown exactly as passed; an empty or missing value hides the time view.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra(UID);
            coinChatId = intent.getStringExtra(COIN_CHAT_ID);
            String callDuration = intent.getStringExtra(CALL_DURATION);
            if (!TextUtils.isEmpty(callDuration)) {
                mTvTime.setText(callDuration);
                mTvTime.setVisibility(View.VISIBLE);
            } else {
                mTvTime.setVisibility(View.GONE);
            }
        }
    }
    private void initData() {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(this);

        // uid and coinChatId go into the query string as they are, without URL encoding.
        String apiUserInfo = ApiUtils.getApiUserInfo("grade_chat_page_info&uid=" + uid + "&coin_chat_id=" + coinChatId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUserInfo, null, response -> {
            try {
                PopLoading.getInstance().hide(MaleEndDatingActivity.this);
                // showErrorCode returns true when the response carries a server error; only an
                // error-free response is parsed.
                if (!MySingleton.showErrorCode(MaleEndDatingActivity.this, response)) {
                    GradeChatPageInfo gradeChatPageInfo = JSONUtil.fromJSON(response.optString("grade_chat_page_info"), GradeChatPageInfo.class);
                    setData(gradeChatPageInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(MaleEndDatingActivity.this);
            MySingleton.showVolleyError(MaleEndDatingActivity.this, error);
        });

        // Volley waits 5000 ms first and retries up to 3 times; with multiplier 1 each retry
        // doubles the timeout: 5 s, 10 s, 20 s, 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * A null parse result closes the screen through the overridden finish, so speed dating may
     * reopen.
     */
    private void setData(GradeChatPageInfo gradeChatPageInfo) {
        if (gradeChatPageInfo == null) {
            finish();
            return;
        }
        this.mChatInfo = gradeChatPageInfo;
        GradeChatPageInfo.UserInfoBean userInfo = gradeChatPageInfo.getUser_info();
        //头像
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(userInfo.getAvatar()));
        //昵称
        mTvName.setText(userInfo.getNickname());
        //佣金
        mTvMoney.setText(Html.fromHtml(gradeChatPageInfo.getChat_coins()));
    }

    /**
     * Every child of the star container is cast to ImageView, so the layout must contain only star
     * images; each star's tag is its index, which clickStar reads back.
     */
    private void initStar() {
        mLlStarContainer = findViewById(R.id.ll_star_container);
        mStarStatus.clear();
        mIvStars.clear();
        for (int i = 0; i < mLlStarContainer.getChildCount(); i++) {

            mStarStatus.add(false);

            View starView = mLlStarContainer.getChildAt(i);
            starView.setTag(i);

            mIvStars.add((ImageView) starView);

            starView.setOnClickListener(v -> clickStar(v));
        }
    }

    //点击星星
    private void clickStar(View v) {
        // Any tag chosen earlier is dropped, because the tag list is rebuilt for the new star
        // count.
        mGradeId = "0";
        mCurrentSelectedTagIndex = -1;
        int starPosition = (int) v.getTag();
        boolean currentStarStatus = mStarStatus.get(starPosition);
        // Example with 5 stars and states T,T,T,F,F: tapping index 2 (lit) leaves 0 and 1 lit,
        // giving 2 stars; tapping index 3 (unlit) lights 0 to 3, giving 4 stars. Tapping index 0
        // while only it is lit gives 0 stars.
        if (currentStarStatus) {
            //当前点击星星状态是true,取消当前及右侧星星
            for (int i = 0; i < mStarStatus.size(); i++) {
                if (i < starPosition) {
                    //设置左侧星星为true,右侧为false
                    mStarStatus.set(i, true);
                    mIvStars.get(i).setImageResource(R.drawable.icon_starclick);
                } else {
                    mStarStatus.set(i, false);
                    mIvStars.get(i).setImageResource(R.drawable.icon_stardefault);

                }
            }
        } else {
            //当前点击星星状态是false
            for (int i = 0; i < mStarStatus.size(); i++) {
                if (i <= starPosition) {
                    //设置左侧和当前星星为true,右侧为false
                    mStarStatus.set(i, true);
                    mIvStars.get(i).setImageResource(R.drawable.icon_starclick);
                } else {
                    mStarStatus.set(i, false);
                    mIvStars.get(i).setImageResource(R.drawable.icon_stardefault);
                }
            }
        }
        //刷新标签
        showCommentReason(getStar());
    }

    //显示评价标签
    private void showCommentReason(int star) {
        // Old checkboxes are removed first, so a hidden tag area never keeps stale tags.
        mFlReason.removeAllViews();
        if (mChatInfo == null || mChatInfo.getStar_tag() == null) {
            mLlReason.setVisibility(View.GONE);
            return;
        }
        GradeChatPageInfo.StarTag starTag = mChatInfo.getStar_tag();
        List<GradeChatPageInfo.TagBean> tagBeans = null;
        // A star count of 0, or any count outside 1–5, matches no case, leaves tagBeans null and
        // hides the tag area.
        switch (star) {
            case 5:
                tagBeans = starTag.getStar_5();
                break;
            case 4:
                tagBeans = starTag.getStar_4();
                break;
            case 3:
                tagBeans = starTag.getStar_3();
                break;
            case 2:
                tagBeans = starTag.getStar_2();
                break;
            case 1:
                tagBeans = starTag.getStar_1();
                break;
        }
        if (tagBeans == null || tagBeans.isEmpty()) {
            mLlReason.setVisibility(View.GONE);
            return;
        }
        mLlReason.setVisibility(View.VISIBLE);
        showReasonTag(tagBeans);
    }

    //获取点亮星星数量
    private int getStar() {
        // Counts lit stars from the left and stops at the first unlit one; with the prefix layout
        // kept by clickStar this equals the number of lit stars.
        int star = 0;
        for (int i = 0; i < mStarStatus.size(); i++) {
            if (mStarStatus.get(i)) {
                star++;
            } else {
                break;
            }
        }
        if (star < 0) {
            star = 0;
        }
        return star;
    }

    //显示点亮星星对应的评价标签
    private void showReasonTag(List<GradeChatPageInfo.TagBean> tagBeans) {
        // Each tag gets its own CheckBox, inflated against the flow layout for its layout params
        // but attached by hand, carrying the server tag id and its position as view tags.
        mFlReason.removeAllViews();
        for (int i = 0; i < tagBeans.size(); i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.cb_reason_view, mFlReason, false);
            checkBox.setText(tagBeans.get(i).getContent());
            checkBox.setTag(R.id.av_chat_comment_tag_id, tagBeans.get(i).getId());
            checkBox.setTag(R.id.av_chat_comment_tag_index, i);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only one tag is checked at a time. Checking a tag unchecks the previous one,
                    // and that uncheck fires this listener with isChecked false, which clears the
                    // previous selection before the new one is stored.
                    if (isChecked) {
                        try {
                            //上一次选中当前取消选中
                            if (mCurrentSelectedTagIndex != -1) {
                                ((CheckBox) mFlReason.getChildAt(mCurrentSelectedTagIndex)).setChecked(false);
                            }
                            // The server id is stored as a string because it is concatenated
                            // straight into the submit URL.
                            mGradeId = buttonView.getTag(R.id.av_chat_comment_tag_id).toString();
                            //更新选中的位置
                            mCurrentSelectedTagIndex = Integer.parseInt(buttonView.getTag(R.id.av_chat_comment_tag_index).toString());
                        } catch (Exception e) {
                        }
                    } else if (mCurrentSelectedTagIndex == (int) buttonView.getTag(R.id.av_chat_comment_tag_index)) {
                        mGradeId = "0";
                        mCurrentSelectedTagIndex = -1;
                    }
                }
            });
            mFlReason.addView(checkBox);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * Caps the comment at 50 characters by cutting the text back to its first 50 and moving the
     * cursor to the end.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 50) {
                CharSequence stringBuilder = s.subSequence(0, 50);
                // setText fires this watcher again with the 50-character text; for example,
                // pasting 60 characters leaves the first 50 and the counter reads "50/50".
                mEtContent.setText(stringBuilder.toString());
                mEtContent.setSelection(50);
            }
            // The clamp keeps the counter at 50 on the pass where s still holds the too-long text.
            int number = s.length() > 50 ? 50 : s.length();
            //当前已经输入的字数
            mTvInputNumber.setText(String.format(INPUT_NUMBER_FORMAT, number));
        }
    };

    //提交
    private void submit() {

        int star = getStar();
        // A star rating is required; choosing a tag and writing text are optional.
        if (star == 0) {
            ToastUtils.getInstance().showToast("请先评价");
            return;
        }
        PopLoading.getInstance().setText("提交评价").show(this);
        // mGradeId is "0" when no tag is checked since the last star click. Only the content text
        // is URL-encoded; the other values are appended as they are.
        String apiCoinGrade = ApiUtils.getApiCoinGrade("&to_uid=" + uid + "&star=" + getStar() + "&grade_id=" + mGradeId + "&coin_chat_id=" + coinChatId + "&content=" + Uri.encode(mEtContent.getText().toString()));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiCoinGrade, null, response -> {
            try {
                PopLoading.getInstance().hide(MaleEndDatingActivity.this);
                // Only a response with no server error shows the toast and closes the screen; an
                // error leaves the rating in place so it can be sent again.
                if (!MySingleton.showErrorCode(MaleEndDatingActivity.this, response)) {
                    //提交完成
                    ToastUtils.getInstance().showToast("提交完成");
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            PopLoading.getInstance().hide(MaleEndDatingActivity.this);
            MySingleton.showVolleyError(MaleEndDatingActivity.this, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * SpeedDatingActivity.start may also refuse, ask for confirmation first, or open
     * VideoDatingActivity instead, depending on room state, permissions and gender.
     */
    @Override
    public void finish() {
        super.finish();
        if(!MyApplication.getInstance().isSpeedDating()) return;
        SpeedDatingActivity.start(this);
    }

}
