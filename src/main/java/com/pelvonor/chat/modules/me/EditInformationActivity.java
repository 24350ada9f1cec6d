/*
 * Lets the current user view and edit their profile. It loads the profile from the server the
 * first time the window gains focus, flattens it into a positional list of strings that
 * EditInformationAdapter renders, and counts how many fields are filled in each of three sections
 * plus an overall total. Edits arrive through onActivityResult, bottom-sheet pickers, a birthday
 * popup and image crops. Each one updates the shared user object, sends one request and, on
 * success, patches the list, the counters and the adapter. Cached m* fields hold the last loaded
 * or saved value of each field, and saveData compares them against user to decide what changed.
 * When started with a type extra of upload_avatar or set_birthday, the screen runs that action at
 * once and finishes with RESULT_OK after it succeeds.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.util.Util;
import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.EditInformationAdapter;
import com.pelvonor.chat.modules.me.task.BottomDialog;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top bar. The user field it reads and replaces throughout
 * is inherited from BaseActivity and is not declared here.
 */
public class EditInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key strings exposed to other classes. The same literals (height, weight, job, phone, sign,
     * introduction, mate, love, sex, mate_require) are what saveData sends as the key parameter.
     * EDIT_KEY, EDIT_VALUE and EDIT_KEY_PHONE_CODE match the key, value and code parameter names.
     */
    public static final String EDIT_KEY = "key";
    public static final String EDIT_KEY_CITY = "city";
    public static final String EDIT_KEY_DETAIL_HEIGHT = "height";
    public static final String EDIT_KEY_DETAIL_LOVE = "love";
    public static final String EDIT_KEY_DETAIL_MATE = "mate";
    public static final String EDIT_KEY_DETAIL_MATE_REQUIRE = "mate_require";
    public static final String EDIT_KEY_DETAIL_SEX = "sex";
    public static final String EDIT_KEY_DETAIL_WEIGHT = "weight";
    public static final String EDIT_KEY_INTRODUCTION = "introduction";
    public static final String EDIT_KEY_JOB = "job";
    public static final String EDIT_KEY_NICKNAME = "nickname";
    public static final String EDIT_KEY_PHONE = "phone";
    public static final String EDIT_KEY_PHONE_CODE = "code";
    public static final String EDIT_KEY_PROVINCE = "province";
    public static final String EDIT_KEY_SIGN = "sign";
    public static final String EDIT_KEY_WECHAT = "wechat";
    public static final String EDIT_VALUE = "value";

    private EditInformationAdapter mEditInformationAdapter;
    private RecyclerView mEditinformationListview;
    /**
     * Starts true so the profile is fetched the first time the window gains focus. It is cleared
     * right after, so later focus changes, such as coming back from a child screen, do not fetch
     * again.
     */
    private boolean needRefresh = true;
    /**
     * Row position and text that saveData's success handler pushes to the adapter. When several
     * fields change in one call, the last changed field in saveData's order wins. It stays -1
     * until a change is recorded.
     */
    int index = -1;
    String valuesContext="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information_my);
        initView();
        initData();
    }

    /**
     * Moves the first network load out of onCreate to the first moment the window has focus.
     * Because needRefresh is cleared in the same step, this runs only once per activity instance.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (needRefresh && hasFocus) {
            initDataForNet();
            needRefresh = false;
        }
    }

    private void initView() {
        TextView textView = findViewById(com.lihang.R.id.title);
        textView.getPaint().setFakeBoldText(true);
        textView.setText(getResources().getString(R.string.edit_information_item_data_title));
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("设置");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        mEditinformationListview = findViewById(R.id.edit_information_list);

    }

    /**
     * Creates the empty list and the adapter before any data arrives, so addRequestUserData and
     * the edit handlers can fill them later. The adapter receives the inherited user, which
     * initDataForNet later replaces with the server copy.
     */
    private void initData() {
        userEditInformation = new ArrayList<>();
        actionType = getIntent().getStringExtra("type");
        mEditInformationAdapter = new EditInformationAdapter(this, user);
        mEditinformationListview.setLayoutManager(new LinearLayoutManager(this));
        mEditinformationListview.setAdapter(mEditInformationAdapter);

        actionType = getIntent().getStringExtra("type");
        // A type extra starts its action straight away. upload_avatar opens the image picker, and
        // set_birthday opens the birthday popup, which returns without showing if user is still
        // null. Any other value, or none, leaves the screen in plain edit mode.
        if (actionType != null && actionType.length() > 0) {
            switch (actionType) {
                case "upload_avatar":
                    uploadAvatar();
                    break;
                case "set_birthday":
                    showBirthdayWindow();
                    break;

            }
        }
    }

    /**
     * Fetches the full profile with the listed fields, parses it into a new User that replaces the
     * inherited user, and hands it to addRequestUserData. On a network error it only hides the
     * loading popup, so the list keeps whatever it held before.
     */
    private void initDataForNet() {
        PopLoading.getInstance().setText("加载中").show(EditInformationActivity.this);

        String url = ApiUtils.getApiUserInfo("avatar_list|nickname|gender|birthday|birthday_type|sign|introduction|job|avatar|province|city|detail_phone|detail_height|detail_weight|detail_love|detail_sex|detail_mate|detail_mate_require|background|chat_background|room_background|tag_list|room_cover|phone_gift|is_show");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // fastjson maps the whole response onto User. Any exception here, including
                    // one thrown from addRequestUserData, is only printed, after the loading popup
                    // has already been hidden.
                    User userResp = JSON.parseObject(response.toString(), User.class);
                    user = userResp;

                    addRequestUserData(user);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditInformationActivity.this);

            }
        });
        // Uses Volley's DefaultRetryPolicy with a 5000 ms initial timeout, up to 3 retries and the
        // default backoff multiplier. Every request in this class uses the same settings.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    private static final String TAG = EditInformationActivity.class.getSimpleName();
    //存放用户资料值
    private List<String> userEditInformation;

    /**
     * Cached copies of the last loaded or saved field values. saveData compares each one against
     * user to detect a change. The image and birthday handlers check them for an empty string to
     * decide whether a newly filled field adds to a counter.
     */
    private String mAvatar = "";//头像
    private String mCoverBackground = "";//封面背景图
    private String mRoomBackground = "";//房间背景图
    private String mNickName = "";//昵称
    private String mSex = "";//性别
    private String mAge = "";//生日

    private String mHeight = "";//身高
    private String mWeight = "";//体重
    private ArrayList<Tag> mLabelList = new ArrayList<>();//标签
    private String mSign = "";//个性签名
    private String mJob = "";//职业
    private String mPhone = "";//手机号
    private String mIntroduction = "";//自我介绍
    private String mProvince = "";//省区
    private String mCity = "";//地区
    private String mEmotion = "";//情感
    private String mLove = "";//选缘
    private String mSexLook = "";//性爱
    private String mRequire = "";//期望
    private String mPhoneGift = "";
    private boolean mIsBoy = false;//是否是男孩
    public String actionType = ""; //编辑类型，上传头像(upload_avatar)或者设置生日(set_birthday)
    /**
     * The section counters only ever move up or down from their current value. addRequestUserData
     * adds to them without clearing them first, and they start at zero. mTotalFinishedWrite is
     * their sum, stored as a double and shown as an int.
     */
    private int mPersonalNumber = 0;//个人信息填写个数
    private int mFrendlNumber = 0;//交友信息填写个数
    private int mEmotionNumber = 0;//情感信息填写个数
    private double mTotalFinishedWrite = 0;//完成度数量

    /**
     * Turns a User into the 22-entry list the adapter shows and computes the section counters.
     * Positions 0, 1, 11 and 17 hold header placeholders that are overwritten at the end.
     * Positions 2 to 10 are personal fields, 12 to 16 friend fields and 18 to 21 emotion fields.
     * When mUser is null it returns without touching the list.
     */
    private void addRequestUserData(User mUser) {
        if (mUser == null) {
            com.pelvonor.common.log.Log.e(TAG, "--------addRequestUserData----user == null");
            return;
        } else {
            userEditInformation.clear();
            mAvatar = mUser.getAvatar();
            mCoverBackground = mUser.getRoom_cover();
            mRoomBackground = mUser.getRoom_background();
            mNickName = mUser.getNickname();
            int sex = mUser.getGender();
            // Birthday is an int of the form yyyymmdd. Only values above 10000000 (eight digits)
            // are parsed, so 0 leaves mAge empty. For 19900315 the slices give 1990, 3 and 15, and
            // ChineseCalendar receives month 2 because it takes a zero-based month.
            if (mUser.getBirthday() > 10000000) {
                String str = String.valueOf(mUser.getBirthday());
                int yyyy = Integer.parseInt(str.substring(0, 4));
                int mm = Integer.parseInt(str.substring(4, 6));
                int dd = Integer.parseInt(str.substring(6, 8));
                ChineseCalendar cc = new ChineseCalendar(yyyy, mm - 1, dd);
                // 802: 农历月，803: 农历日
                int m = cc.get(802);
                int d = cc.get(803);
                // Lunar birthdays (type 1) show the library's lunar month and day names with a
                // lunar suffix. Any other type shows the Gregorian month and day passed through
                // format2Num, for example 3 and 15 for the value above.
                mAge = mUser.getBirthday_type() == 1 ? Util.getLunarNameOfMonth(m) + "月" + Util.getLunarNameOfDay(d) + "（农历）" : OtherUtils.format2Num(mm) + "月" + OtherUtils.format2Num(dd) + "日";
            }
            mJob = mUser.getJob();
            mPhone = mUser.getPhone();
            mProvince = mUser.getProvince();

            mHeight = mUser.getDetail_height();
            mWeight = mUser.getDetail_weight();
            mCity = mUser.getCity();
            mSign = mUser.getSign();
            // mPhone was set from getPhone a few lines earlier. This later value from
            // getDetail_phone is the one kept and listed, and it is what saveData compares
            // against.
            mPhone = mUser.getDetail_phone();
            mIntroduction = mUser.getIntroduction();
            mEmotion = mUser.getDetail_mate();
            mLove = mUser.getDetail_love();
            mSexLook = mUser.getDetail_sex();
            mRequire = mUser.getDetail_mate_require();
            // Needs a non-null phone gift, since its id is read directly.
            mPhoneGift = mUser.getPhone_gift().getId();
            // Gender 1 counts as a boy. This picks the boy variant of the personal header string
            // and removes a filled cover image from the personal count below.
            mIsBoy = sex == 1 ? true : false;

            // The order of these adds is the row layout that the adapter and the loop below depend
            // on. Inserting or moving an entry shifts every later position, including the literal
            // 11 and 17 used for the friend and emotion headers.
            userEditInformation.add("0");
            userEditInformation.add(String.valueOf(mPersonalNumber));
            userEditInformation.add(mAvatar);
            userEditInformation.add(mCoverBackground);
            userEditInformation.add(mRoomBackground);
            userEditInformation.add(mNickName);
            // Gender is listed as its number, so the counting loop treats 0 as unfilled and any
            // other code as filled.
            userEditInformation.add(String.valueOf(sex));
            userEditInformation.add(mAge);
            userEditInformation.add(mHeight);
            userEditInformation.add(mWeight);
            // The tag slot stays empty so the loop never counts it. Tags are counted separately
            // from getTag_list below.
            userEditInformation.add("");//标签栏
            userEditInformation.add(String.valueOf(mFrendlNumber));
            userEditInformation.add(mJob);
            // Province and city are joined by a space and trimmed. A user with only a city shows
            // just the city, and one with neither shows an empty string that does not count.
            userEditInformation.add((mProvince + " " + mCity).trim());
            userEditInformation.add(mPhone);
            userEditInformation.add(mSign);
            userEditInformation.add(mIntroduction);
            userEditInformation.add(String.valueOf(mEmotionNumber));
            userEditInformation.add(mEmotion);
            userEditInformation.add(mLove);
            userEditInformation.add(mSexLook);
            userEditInformation.add(mRequire);

            //计算各模块个数
            for (int i = 1; i < userEditInformation.size(); i++) {
                // Walks positions 1 to 21 and skips header slots 11 and 17. Positions below 11 add
                // to the personal count, 12 to 16 to the friend count, and above 17 to the emotion
                // count. Empty strings and "0" never count, and the personal and friend sections
                // also ignore 秘密. Every value must be non-null because equals is called on it.
                // Position 1 holds the personal counter as text, which is "0" on first load, so it
                // is skipped. Example: a woman with avatar, nickname, gender 2 and birthday, and
                // nothing else, scores 4 personal, 0 friend and 0 emotion.
                if (i != 11 && i != 17) {
                    if (i >= 11) {
                        if (i < 17) {
                            if (!"".equals(userEditInformation.get(i)) && !"秘密".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0"))
                                mFrendlNumber++;
                        } else {
                            if (!"".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0"))
                                mEmotionNumber++;
                        }
                    } else {
                        if (!"".equals(userEditInformation.get(i)) && !"秘密".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0"))
                            mPersonalNumber++;
                    }
                }
            }

            //计算个人信息模块填写个数
            if (mIsBoy && !mCoverBackground.equals("")) {
                // For boys, a filled cover image is taken back out of the personal count, so for
                // them the cover adds nothing.
                mPersonalNumber--;
            }
            // A non-empty tag list adds one personal item, however many tags there are. It also
            // becomes the baseline that saveLabelData compares against to detect a switch between
            // no tags and some tags. getTag_list must be non-null.
            if (mUser.getTag_list().size() > 0) {
                mLabelList = mUser.getTag_list();
                mPersonalNumber++;
            }

            // Overall progress is the plain sum of the three sections, for example 4 + 0 + 0 = 4
            // for the case above. It is written into the progress slot as an integer string.
            mTotalFinishedWrite = mPersonalNumber + mFrendlNumber + mEmotionNumber;
            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PROGRESS, String.valueOf((int) mTotalFinishedWrite));
            // The personal header uses one format string for boys and another for everyone else;
            // both take the personal count. This same branch recurs wherever the personal count
            // changes.
            if (!mIsBoy) {
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, mPersonalNumber));
            } else {
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, mPersonalNumber));
            }
            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_FRIEND, getString(R.string.edit_information_item_title_friend, mFrendlNumber));
            // Position 17 is the emotion header. Both here and in saveData's success handler it is
            // addressed by its literal index.
            userEditInformation.set(17, getString(R.string.edit_information_item_title_emotion, mEmotionNumber));
            // Pushes the whole list together with the User to the adapter in one call.
            mEditInformationAdapter.updateApter(userEditInformation, mUser);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Opening settings also finishes this screen, so going back from settings does not
            // return here.
            case R.id.topBarRightBtn:
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Request codes are the adapter's item constants. Any result other than RESULT_OK is ignored.
     * Most cases copy the returned value into user and call saveData, which detects the change
     * against the cached fields and sends it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_NICKNAME://昵称
                // Nickname sends no request in this case. The list, the adapter row and the cache
                // are updated directly.
                user.setNickname(data.getStringExtra("nickname"));
                mNickName = user.getNickname();
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_NICKNAME, mNickName);
                mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_NICKNAME, mNickName);
                mEditInformationAdapter.notifyDataSetChanged();
                break;
            case EditInformationAdapter.ME_EDIT_LABEL://标签
                // Tags arrive as a serialized ArrayList under the label extra. saveLabelData saves
                // them and also adjusts the counters.
                ArrayList<Tag> label_list = (ArrayList<Tag>) data.getSerializableExtra("label");
                saveLabelData(label_list);
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_JOB://职业
                user.setJob(data.getStringExtra("job"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_LOCATION://地址
                // Province and city are set together before a single saveData call. saveData sends
                // each one to the update endpoint if it differs from its cached value.
                user.setProvince(data.getStringExtra("province"));
                user.setCity(data.getStringExtra("city"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_PHONE://手机号
                user.setDetail_phone(data.getStringExtra("editphone"));
                // phone_code must be set before saveData, which adds it as the code parameter when
                // it is not empty.
                phone_code = data.getStringExtra("codephone");
                // -1 is the default when no giftname extra is present. Any other number becomes
                // the gift id on user, and the adapter is refreshed with the whole User before the
                // phone number is saved.
                if (data.getIntExtra("giftname", -1) != -1) {
                    user.getPhone_gift().setId(data.getIntExtra("giftname", -1) + "");
                    updateGiftName();
                }
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_SIGN://签名
                user.setSign(data.getStringExtra("editor_content"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_SELF_INTRODUCTION://自我介绍
                user.setIntroduction(data.getStringExtra("editor_content"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_LOVE://选缘
                user.setDetail_love(data.getStringExtra("editor_content"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_SEXS://性爱
                user.setDetail_sex(data.getStringExtra("editor_content"));
                saveData();
                break;
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_REQUIRE://理想中伴侣
                user.setDetail_mate_require(data.getStringExtra("editor_content"));
                saveData();
                break;
            // No data is read from this result. uploadSpeekBackground fetches the new room
            // background from the server instead.
            case EditInformationAdapter.EDIT_INFORMATION_ITEM_SPEEK_BG://房间背景图
                uploadSpeekBackground();
                break;
        }
    }

    private void updateGiftName() {
        mEditInformationAdapter.updateApter(user);
    }

    /**
     * Diffs user against the cached fields in a fixed order: height, weight, job, province, city,
     * phone, sign, introduction, mate, love, sex, mate_require. For each changed field it writes
     * the value into the list, sets index and valuesContext, bumps the section counter when the
     * old value was empty, and updates the cache. All of this happens before any request is sent,
     * and only one request is made per call.
     */
    public void saveData() {

        // Without a network it only shows a toast. user keeps the new value, but the cache and the
        // list stay untouched.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }
        // With no user there is nothing to diff, so the profile is reloaded and the edit is not
        // sent.
        if (user == null) {
            initDataForNet();
            return;
        }
        // The default endpoint takes a key/value pair. A province or city change switches to the
        // update endpoint below.
        String url = ApiUtils.getApiUserSet();
        HashMap<String, String> maps = new HashMap<>();
        if (user != null) {
            // Every branch writes the same key and value entries. If two of these fields differed
            // in one call, only the later one in this order would be sent.
            if (!mHeight.equals(user.getDetail_height())) {
                maps.put("key", "height");
                maps.put("value", user.getDetail_height());

                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_HEIGHT, user.getDetail_height());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_HEIGHT;
                valuesContext = user.getDetail_height();
                // An old value of empty or 秘密 did not count as filled on load, so replacing it
                // adds one to the personal count. Replacing one filled height with another leaves
                // the count unchanged.
                if (mHeight.equals("")||"秘密".equals(mHeight)) {
                    mPersonalNumber++;
                }

                mHeight = user.getDetail_height();
            }
            if (!mWeight.equals(user.getDetail_weight())) {
                maps.put("key", "weight");
                maps.put("value", user.getDetail_weight());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_WEIGHT, user.getDetail_weight());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_WEIGHT;
                valuesContext = user.getDetail_weight();
                if (mWeight.equals("")||"秘密".equals(mWeight)) {
                    mPersonalNumber++;
                }
                mWeight = user.getDetail_weight();
            }
            // Job belongs to the friend section, matching position 12 in the load loop, and uses
            // the same empty-or-秘密 rule.
            if (!mJob.equals(user.getJob())) {
                maps.put("key", "job");
                maps.put("value", user.getJob());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_JOB, user.getJob());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_JOB;
                valuesContext = user.getJob();
                if (mJob.equals("")||"秘密".equals(mJob)) {
                    mFrendlNumber++;
                }

                mJob = user.getJob();
            }
            // A province change is sent under its own parameter on the update endpoint. It does
            // not touch the list or counters; the city branch updates those.
            if (!mProvince.equals(user.getProvince())) {
                url = ApiUtils.getApiUserUpdate();
                maps.put("province", user.getProvince());
                mProvince = user.getProvince();
            }
            // The location row shows province and city joined without the space used on load. The
            // friend count rises only when the cached city was empty. A change of province alone
            // leaves the location row as it was.
            if (!mCity.equals(user.getCity())) {
                url = ApiUtils.getApiUserUpdate();
                maps.put("city", user.getCity());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_LOCATION, user.getProvince() + user.getCity());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_LOCATION;
                valuesContext = user.getProvince() + user.getCity();
                if (mCity.equals("")) {
                    mFrendlNumber++;
                }
                mCity = user.getCity();
            }
            if (!mPhone.equals(user.getDetail_phone())) {
                maps.put("key", "phone");
                maps.put("value", user.getDetail_phone());
                // phone_code is the verification code from the phone editor. It is sent as the
                // code parameter beside key phone, and only when it is non-empty.
                if (!phone_code.isEmpty()) {
                    maps.put("code", phone_code);
                }
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PHONE, user.getDetail_phone());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_PHONE;
                valuesContext = user.getDetail_phone();
                if (mPhone.equals("")) {
                    mFrendlNumber++;
                }
                mPhone = user.getDetail_phone();
            }
            if (!mSign.equals(user.getSign())) {
                maps.put("key", "sign");
                maps.put("value", user.getSign());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_SIGN, user.getSign());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_SIGN;
                valuesContext = user.getSign();
                if (mSign.equals("")) {
                    mFrendlNumber++;
                }
                mSign = user.getSign();
            }
            if (!mIntroduction.equals(user.getIntroduction())) {
                maps.put("key", "introduction");
                maps.put("value", user.getIntroduction());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_SELF_INTRODUCTION, user.getIntroduction());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_SELF_INTRODUCTION;
                valuesContext = user.getIntroduction();
                if (mIntroduction.equals("")) {
                    mFrendlNumber++;
                }
                mIntroduction = user.getIntroduction();
            }

            // The last four branches feed the emotion section (positions 18 to 21 on load). Only
            // an empty previous value adds to mEmotionNumber.
            if (!mEmotion.equals(user.getDetail_mate())) {
                maps.put("key", "mate");
                maps.put("value", user.getDetail_mate());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_EMOTION, user.getDetail_mate());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_EMOTION;
                valuesContext = user.getDetail_mate();
                if (mEmotion.equals("")) {
                    mEmotionNumber++;
                }
                mEmotion = user.getDetail_mate();
            }
            if (!mLove.equals(user.getDetail_love())) {
                maps.put("key", "love");
                maps.put("value", user.getDetail_love());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_LOVE, user.getDetail_love());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_LOVE;
                valuesContext = user.getDetail_love();
                if (mLove.equals("")) {
                    mEmotionNumber++;
                }
                mLove = user.getDetail_love();
            }
            if (!mSexLook.equals(user.getDetail_sex())) {
                maps.put("key", "sex");
                maps.put("value", user.getDetail_sex());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_SEXS, user.getDetail_sex());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_SEXS;
                valuesContext = user.getDetail_sex();
                if (mSexLook.equals("")) {
                    mEmotionNumber++;
                }
                mSexLook = user.getDetail_sex();
            }

            if (!mRequire.equals(user.getDetail_mate_require())) {
                maps.put("key", "mate_require");
                maps.put("value", user.getDetail_mate_require());
                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_REQUIRE, user.getDetail_mate_require());
                index = EditInformationAdapter.EDIT_INFORMATION_ITEM_REQUIRE;
                valuesContext = user.getDetail_mate_require();
                if (mRequire.equals("")) {
                    mEmotionNumber++;
                }
                mRequire = user.getDetail_mate_require();
            }

            // Nothing differed, for example the same height was picked again, so no request is
            // sent and no loading popup is shown.
            if (maps.isEmpty()) return;
            PopLoading.getInstance().setText("正在保存").show(this);
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // A false result from showErrorCode is treated as success. The counters were
                    // already changed above; here the total is recomputed from them, and the
                    // headers and the changed row are redrawn.
                    if (!MySingleton.showErrorCode(EditInformationActivity.this, response)) {
                        mTotalFinishedWrite = mPersonalNumber + mFrendlNumber + mEmotionNumber;
                        mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_PROGRESS, String.valueOf((int) mTotalFinishedWrite));
                        if (!mIsBoy) {
                            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, mPersonalNumber));
                        } else {
                            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, mPersonalNumber));
                        }
                        mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_FRIEND, getString(R.string.edit_information_item_title_friend, mFrendlNumber));
                        mEditInformationAdapter.updateApter(17, getString(R.string.edit_information_item_title_emotion, mEmotionNumber));
                        // index and valuesContext carry the row and text of the last changed field
                        // from the diff above. A province-only change does not set them.
                        mEditInformationAdapter.updateApter(index, valuesContext);
                        mEditInformationAdapter.notifyDataSetChanged();
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                        // RESULT_OK tells the screen that started this one that the profile
                        // changed.
                        setResult(RESULT_OK);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                }
            }, maps);
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
        } else {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
        }
    }

    /**
     * Opens the picker in crop mode. The cropped bitmap goes to onImageCropCompleteListener, which
     * onDestroy removes again.
     */
    public void uploadAvatar() {
        AndroidImagePicker.getInstance().pickAndCrop(EditInformationActivity.this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Avatar pipeline. The cropped bitmap is uploaded through UploadTaskManager, and the first
     * returned file name is registered with the avatar-create endpoint. On success the screen
     * either finishes (when started with a type extra) or updates the avatar row and the personal
     * count. The loading popup stays up across both steps and is hidden by whichever step ends the
     * flow.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {

            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            UploadFileTask2 task = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int taskid, ArrayList<UploadFile> result) {
                    // The upload counts as failed unless the first result has a non-empty file
                    // name. Only that first file is used.
                    if (result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(EditInformationActivity.this);
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                        return;
                    }
                    final String _fileName = result.get(0).getFile_name();
                    // The uploaded file name is passed as the avatars query parameter.
                    String url = ApiUtils.getApiAvatarCreate("&avatars=" + _fileName);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                if (!MySingleton.showErrorCode(EditInformationActivity.this, response)) {
                                    // A type extra means the screen was opened just for this
                                    // action (see initData), so it reports RESULT_OK and closes
                                    // instead of redrawing.
                                    if (actionType != null && actionType.length() > 0) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                                // Only a first avatar, when the cached value was
                                                // empty, adds to the personal count. Replacing an
                                                // existing avatar does not.
                                                if (mAvatar.equals("")) {
                                                    if (!mIsBoy) {
                                                        userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                                                    } else {
                                                        userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                                                    }
                                                }
                                                mAvatar = _fileName;
                                                mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_HEAD_PORTRAIT, _fileName);
                                                mEditInformationAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }


                @Override
                public void onFailure(int taskid, int progress, int status) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "图片上传失败，请重新尝试");
                }
            });
        }
    };

    /**
     * 获取并显示房间背景图
     */
    private void uploadSpeekBackground() {
        // Runs after the room background editor returns OK. Instead of reading the result, it asks
        // the server for room_background and shows that.
        PopLoading.getInstance().setText("保存中").show(EditInformationActivity.this);

        String url = ApiUtils.getApiUserInfo("room_background");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // getString throws JSONException when the field is absent. That exception is
                    // caught below, after the popup has already been hidden.
                    String speech_background_url = response.getString("room_background");
                    // A room background set for the first time adds one to the personal count,
                    // mirroring position 4 in the load loop.
                    if (mRoomBackground.equals("")) {
                        if (!mIsBoy) {
                            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                        } else {
                            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                        }
                    }
                    mRoomBackground = speech_background_url;
                    user.setRoom_background(mRoomBackground);
                    // The room background goes to the EDIT_INFORMATION_ITEM_COVER_BG row. The
                    // cover image uses the separate EDIT_INFORMATION_ITEM_COVER_MAP row.
                    mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_COVER_BG, speech_background_url);
                    mEditInformationAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(EditInformationActivity.this);

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    //封面切图并上传
    public void uploadCover() {
        // The result is delivered to onImageCropCompleteCoverListener, which is removed in
        // onDestroy.
        AndroidImagePicker.getInstance().pickAndCrop(EditInformationActivity.this, true, 1024, onImageCropCompleteCoverListener,true);
    }

    /**
     * Built once by showBirthdayWindow and then reused. Later openings keep the picker state left
     * by the previous one.
     */
    private PopupWindow popupWindow_birthday;

    /**
     * 生日设置
     */
    public void showBirthdayWindow() {

        // Needs user both to seed the picker and to store the result. When user is null the popup
        // is not shown.
        if (user == null) return;

        if (popupWindow_birthday == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            // A tap on the outer layout dismisses the popup unless the activity is finishing.
            view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing())
                        (popupWindow_birthday).dismiss();
                }
            });
            view.findViewById(R.id.date_box).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击，避免点到日期区域时关闭弹窗
                }
            });
            final RadioButton radioButton_lunar_calendar = view.findViewById(R.id.radioButton_lunar_calendar);
            final RadioButton radioButton_gregorian_calendar = view.findViewById(R.id.radioButton_gregorian_calendar);
            final GregorianLunarCalendarView mGLCView = view.findViewById(R.id.calendar_view);
            Calendar calendar = Calendar.getInstance();
            // The picker starts on today's date unless a stored yyyymmdd birthday exists. That
            // birthday is sliced as in addRequestUserData, with the month made zero-based.
            if (user.getBirthday() > 10000000) {
                String str = String.valueOf(user.getBirthday());
                calendar.set(Integer.parseInt(str.substring(0, 4)), Integer.parseInt(str.substring(4, 6)) - 1, Integer.parseInt(str.substring(6, 8)));
            }

            // Type 1 checks the lunar button; any other type, including 0, checks Gregorian. init
            // receives birthday_type != 1, which is true exactly when the Gregorian button is
            // checked.
            radioButton_lunar_calendar.setChecked(user.getBirthday_type() == 1 ? true : false);
            radioButton_gregorian_calendar.setChecked(user.getBirthday_type() == 1 ? false : true);

            mGLCView.init(calendar, user.getBirthday_type() != 1);

            view.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing())
                        (popupWindow_birthday).dismiss();
                }
            });

            view.findViewById(R.id.textView_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the Gregorian fields of the picker's selection. birthday_type, set
                    // below, separately records which mode to display.
                    ChineseCalendar calendar = mGLCView.getCalendarData().getCalendar();
                    int yyyy = calendar.get(Calendar.YEAR);
                    int mm = calendar.get(Calendar.MONTH) + 1;//这里转为阳历进行储存，不现在直接使用农历day
                    int dd = calendar.get(Calendar.DAY_OF_MONTH);
                    // Builds the yyyymmdd int from the year followed by format2Num of month and
                    // day; for 1990, 3 and 15 this is meant to give 19900315. The parsing
                    // elsewhere reads month and day from fixed slices 4 to 6 and 6 to 8 of this
                    // number.
                    user.setBirthday(Integer.parseInt(String.valueOf(yyyy) + OtherUtils.format2Num(mm) + OtherUtils.format2Num(dd)));
                    // From here on user holds the new birthday and type, whether or not the
                    // request below succeeds.
                    user.setBirthday_type(radioButton_lunar_calendar.isChecked() ? 1 : 0);

                    PopLoading.getInstance().setText("保存中").show(EditInformationActivity.this);

                    // Both values go to the update endpoint as query parameters in one request.
                    String url = ApiUtils.getApiUserUpdate("&birthday=" + user.getBirthday() + "&birthday_type=" + user.getBirthday_type());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                if (!MySingleton.showErrorCode(EditInformationActivity.this, response)) {
                                    if (!isFinishing())
                                        (popupWindow_birthday).dismiss();
                                    // When started for set_birthday, the screen returns RESULT_OK
                                    // and closes. Otherwise setBirthday redraws the row from the
                                    // new user values.
                                    if (actionType != null && actionType.length() > 0) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        setBirthday();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }
            });

            ((RadioGroup) view.findViewById(R.id.radioGroup_calendar)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioButton_lunar_calendar.isChecked()) {
                        mGLCView.toLunarMode();
                    } else {
                        mGLCView.toGregorianMode();
                    }
                }
            });
            // Full-screen and focusable. Below it is shown anchored to the bottom of the decor
            // view.
            popupWindow_birthday = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_birthday.setFocusable(true);
            popupWindow_birthday.setBackgroundDrawable(new BitmapDrawable());
        }
        // Showing is skipped while the activity is finishing, just as the dismiss calls are.
        if (!isFinishing())
            (popupWindow_birthday).showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Rebuilds the birthday text the same way addRequestUserData does and writes it into the age
     * row. A value not above 10000000 leaves the row unchanged.
     */
    private void setBirthday() {
        if (user.getBirthday() > 10000000) {
            String str = String.valueOf(user.getBirthday());
            int yyyy = Integer.parseInt(str.substring(0, 4));
            int mm = Integer.parseInt(str.substring(4, 6));
            int dd = Integer.parseInt(str.substring(6, 8));
            ChineseCalendar cc = new ChineseCalendar(yyyy, mm - 1, dd);
            // 802: 农历月，803: 农历日
            int m = cc.get(802);
            int d = cc.get(803);
            String result = user.getBirthday_type() == 1 ? Util.getLunarNameOfMonth(m) + "月" + Util.getLunarNameOfDay(d) + "（农历）" : OtherUtils.format2Num(mm) + "月" + OtherUtils.format2Num(dd) + "日";
            // Only a first birthday, when mAge was still empty, adds to the personal count.
            if (mAge.equals("")) {
                if (!mIsBoy) {
                    userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                } else {
                    userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                }
            }
            userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_AGE, result);
            mEditInformationAdapter.notifyDataSetChanged();
            mAge = result;
        }
    }

    /**
     * Cover pipeline, parallel to the avatar one. It uploads the crop, then stores the first file
     * name as room_cover through the user-set endpoint. On success it updates the cover row and,
     * for a first cover, the personal count, or finishes when started with a type extra.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {

            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            UploadFileTask2 task = new UploadFileTask2(bmp);
            UploadTaskManager.getInstance().addTask(task, new IUploadCallback() {
                @Override
                public void onSuccess(int taskid, ArrayList<UploadFile> result) {
                    if (result == null || result.isEmpty() || result.get(0) == null || result.get(0).getFile_name() == null || result.get(0).getFile_name().isEmpty()) {
                        PopLoading.getInstance().hide(EditInformationActivity.this);
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                        return;
                    }
                    final UploadFile uploadFile = result.get(0);
                    // uid comes from PreferenceManager, and the file name is sent as the value for
                    // key room_cover, all in the query string.
                    String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_cover&value=" + uploadFile.getFile_name());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                if (!MySingleton.showErrorCode(EditInformationActivity.this, response)) {
                                    if (actionType != null && actionType.length() > 0) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                                // A first cover, when the cached value was empty,
                                                // adds one to the personal count.
                                                if (mCoverBackground.equals("")) {
                                                    if (!mIsBoy) {
                                                        userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                                                    } else {
                                                        userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                                                    }
                                                }
                                                mCoverBackground = uploadFile.getFile_name();
                                                mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_COVER_MAP, uploadFile.getFile_name());
                                                mEditInformationAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }


                @Override
                public void onFailure(int taskid, int progress, int status) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "图片上传失败，请重新尝试");
                }
            });
        }
    };

    /**
     * 手机号验证码
     */
    private String phone_code = "";

    /**
     * 显示身高
     */
    public void showUserHeightRange(final String value) {
        // Each entry is split on cm and the part before it is compared with value. A stored height
        // of 170 therefore matches an entry written as 170cm.
        List list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_height));
        int i = -1;
        if (!value.isEmpty()) {
            // When nothing matches, i ends at list.size() and is turned back into -1 below. An
            // empty value skips the search and also passes -1 to BottomDialog.
            for (i = 0; i < list.size(); i++) {
                String s = list.get(i).toString();
                String[] n = s.split("cm");
                String m = n[0];
                if (m.equals(value)) {
                    break;
                }
            }
            if (i >= list.size()) {
                i = -1;
            }
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, list, value, i, "");
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String hight) {
                // The chosen entry has its cm suffix stripped, so user holds just the number.
                // saveData then sees that it differs from mHeight and sends it under key height.
                hight = hight.split("cm")[0];
                user.setDetail_height(hight);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示体重
     */
    public void showUserWeightRange(final String value) {
        // Same lookup and save as height, with kg as the suffix and weight as the key.
        List list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_weight));
        int i = -1;
        if (!value.isEmpty()) {
            for (i = 0; i < list.size(); i++) {
                String s = list.get(i).toString();
                String[] n = s.split("kg");
                String m = n[0];
                if (m.equals(value)) {
                    break;
                }
            }
            if (i >= list.size()) {
                i = -1;
            }
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, list, value, i, "");
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String hight) {
                hight = hight.split("kg")[0];
                user.setDetail_weight(hight);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示婚姻状况
     */
    public void showUserEmotionRange(final String value) {
        // Marital status entries are compared whole, with no suffix to strip. This dialog also
        // gets a title string, while the height and weight dialogs pass an empty one.
        List list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_emotion));
        int i = -1;
        if (!value.isEmpty()) {
            for (i = 0; i < list.size(); i++) {
                String s = list.get(i).toString();
                if (s.equals(value)) {
                    break;
                }
            }
            if (i >= list.size()) {
                i = -1;
            }
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, list, value, i, getResources().getString(R.string.edit_information_dialog_emotion));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String hight) {

                // Stored as detail_mate and sent by saveData under key mate, which feeds the
                // emotion section.
                user.setDetail_mate(hight);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     保存标签到服务器
    */
    private void saveLabelData(final ArrayList<Tag> labelList) {
        // Sends the tags as one comma-separated list of names under key tag. On success it applies
        // the count changes, stores the cached list and updates the adapter. A null or empty list
        // sends an empty value. Unlike saveData, there is no loading popup or network check.
        String label = "";
        if (labelList != null && !labelList.isEmpty()) {
            StringBuilder labelBuilder = new StringBuilder();
            for (int i = 0; i < labelList.size(); ) {
                // i advances inside the append, so the separator is chosen after the increment.
                // For names a, b and c the result is a,b,c with no trailing comma.
                labelBuilder.append(labelList.get(i).getName() + (++i == labelList.size() ? "" : ","));
            }
            label = labelBuilder.toString();
        }

        // uid comes from PreferenceManager rather than from user.
        String url = ApiUtils.getApiUserSet("&uid=" + PreferenceManager.getInstance().getUserId() + "&key=tag&value=" + label);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(EditInformationActivity.this, response)) {
                        // Going from no tags to some tags adds one to both the total and the
                        // personal count. Going from some tags to none takes one off both.
                        if (mLabelList.size() == 0 && labelList.size() > 0) {
                            mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_PROGRESS, String.valueOf((int) ++mTotalFinishedWrite));
                            if (!mIsBoy) {
                                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                            } else {
                                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                            }
                        }
                        if (labelList.size() == 0 && mLabelList.size() > 0) {
                            mEditInformationAdapter.updateApter(EditInformationAdapter.EDIT_INFORMATION_ITEM_PROGRESS, String.valueOf((int) --mTotalFinishedWrite));
                            if (!mIsBoy) {
                                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_self, --mPersonalNumber));
                            } else {
                                userEditInformation.set(EditInformationAdapter.EDIT_INFORMATION_ITEM_PERSONAL, getString(R.string.edit_information_item_title_boy, --mPersonalNumber));
                            }
                        }
                        // The saved list becomes the baseline for the next no-tags versus
                        // some-tags check.
                        mLabelList = labelList;
                        mEditInformationAdapter.updateApter(labelList);
                        mEditInformationAdapter.notifyDataSetChanged();
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Label failures are only logged. No toast is shown, and the counters and cached list
            // stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                com.pelvonor.common.log.Log.e(TAG, "---------saveLabelData-----volleyError:" + error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the crop listeners registered by uploadAvatar and uploadCover when the activity
        // goes away.
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(onImageCropCompleteListener);
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(onImageCropCompleteCoverListener);
    }

}
