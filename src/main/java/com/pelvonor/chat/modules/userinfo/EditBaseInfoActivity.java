/*
 * Shows and edits the user's basic profile: nickname, gender icon, birthday, height and weight.
 * The user object arrives as the "user" extra and fills the item rows in onCreate. Tapping a row
 * opens the nickname screen, a birthday popup or a bottom picker list. Height and weight go to the
 * user-set endpoint through saveData, and the birthday goes to the user-update endpoint; each
 * success updates both the user object and its row. Every exit goes through doFinish, which hands
 * the possibly changed user back to the caller as the result.
 */
package com.pelvonor.chat.modules.userinfo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.util.Util;
import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.EditInformationNicknameActivity;
import com.pelvonor.chat.modules.me.task.BottomDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditBaseInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code that onActivityResult matches to recognise the nickname editor's reply.
     */
    private static final int RC_EDIT_NICKNAME =1;
    private TitleBarLayout mTitleBar;
    private BaseInfoEditItemLayout mLayoutNickname;
    private BaseInfoEditItemLayout mLayoutGender;
    private BaseInfoEditItemLayout mLayoutAge;
    private BaseInfoEditItemLayout mLayoutHeight;
    private BaseInfoEditItemLayout mLayoutWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_baseinfo);
        mTitleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitleBar.setBarTitle("基本资料");
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.showRightButton(true);
        // Must run before the block below that reads user; without a "user" extra that block is
        // skipped and the age, height and weight rows keep their layout defaults.
        getDataFromIntent();

        mLayoutNickname = (BaseInfoEditItemLayout) findViewById(R.id.layout_nickname);
        mLayoutGender = (BaseInfoEditItemLayout) findViewById(R.id.layout_gender);
        mLayoutAge = (BaseInfoEditItemLayout) findViewById(R.id.layout_age);
        mLayoutHeight = (BaseInfoEditItemLayout) findViewById(R.id.layout_height);
        mLayoutWeight = (BaseInfoEditItemLayout) findViewById(R.id.layout_weight);
        mLayoutNickname.setOnClickListener(this);
        mLayoutAge.setOnClickListener(this);
        mLayoutHeight.setOnClickListener(this);
        mLayoutWeight.setOnClickListener(this);

        // Nickname and gender come from the stored preferences, not from the user extra. A gender
        // of 2 picks the female icon and any other value the male one. The gender row gets no
        // click listener, so it is display-only here.
        mLayoutNickname.setContent(PreferenceManager.getInstance().getUserNickName());
        int gender = PreferenceManager.getInstance().getUserGender();
        mLayoutGender.setIcon(gender == 2 ? R.drawable.icon_edit_gender_female : R.drawable.icon_edit_gender_male);


        if (user != null) {
            String Birthday;
            // The birthday is an int laid out as year, month and day digits; 0 means unset and
            // shows the prompt text.
            if (user.getBirthday() == 0) {
                Birthday = "请选择";
                mLayoutAge.setContent(Birthday);
            } else {
                // Only values above 10000000 have the eight digits that the substring parsing
                // needs; e.g. 19900315 splits into 1990, 03 and 15, and the month is made
                // zero-based for ChineseCalendar.
                if (user.getBirthday() > 10000000) {
                    int get_year = Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4));
                    int get_month = Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6));
                    int get_day = Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8));
                    ChineseCalendar chineseCalendar = new ChineseCalendar(get_year, get_month - 1, get_day);
                    // 802: lunar month, 803: lunar day
                    int get_month_cal = chineseCalendar.get(802);
                    int get_day_cal = chineseCalendar.get(803);
                    // Birthday type 1 shows the lunar month and day names with a lunar suffix; any
                    // other type shows the stored month and day as Gregorian.
                    if (user.getBirthday_type() == 1) {
                        Birthday = Util.getLunarNameOfMonth(get_month_cal) + "月" + Util.getLunarNameOfDay(get_day_cal) + "（农历）";
                    } else {
                        Birthday = OtherUtils.format2Num(get_month) + "月" + OtherUtils.format2Num(get_day) + "日";
                    }
                    mLayoutAge.setContent(Birthday);
                } else {
                    Birthday = "请选择";
                    mLayoutAge.setContent(Birthday);
                }
            }
            // An empty value or the placeholder '秘密' counts as unset and shows the prompt instead
            // of a number with its unit.
            if (TextUtils.isEmpty(user.getDetail_height()) || "秘密".equalsIgnoreCase(user.getDetail_height())) {
                mLayoutHeight.setContent("请选择");
            } else {
                mLayoutHeight.setContent(user.getDetail_height() + "cm");
            }
            if (TextUtils.isEmpty(user.getDetail_weight()) || "秘密".equalsIgnoreCase(user.getDetail_weight())) {
                mLayoutWeight.setContent("请选择");
            } else {
                mLayoutWeight.setContent(user.getDetail_weight() + "kg");
            }
        }
    }

    /**
     * Leaves user untouched when the extra is absent.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("user")) {
            user = (User) intent.getSerializableExtra("user");
        }
    }

    @Override
    public void onBarRightButtomClick() {
        doFinish();
    }

    @Override
    public void onBarBackClick() {
        doFinish();
    }

    @Override
    public void onBackPressed() {
        ToastUtils.getInstance().cancelToast();
        doFinish();
    }


    /**
     * Always reports RESULT_OK with the current user, even when nothing changed, so the caller can
     * refresh from the returned object. The title bar buttons and the back key all end here.
     */
    public void doFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to the nickname request is handled. The new name updates the
        // row, the user object and the stored preference together, so all three agree. data is
        // read without a null check, so the editor must return an Intent along with RESULT_OK.
        if(resultCode == RESULT_OK){
            if(requestCode == RC_EDIT_NICKNAME){
                String nickname = data.getStringExtra("nickname");
                mLayoutNickname.setContent(nickname);
                user.setNickname(nickname);
                PreferenceManager.getInstance().setUserNickName(nickname);
            }
        }
    }

    private void editName(){
        Intent intent = new Intent(this, EditInformationNicknameActivity.class);
        // Passes the row's current text so the editor opens prefilled.
        intent.putExtra("nickname", mLayoutNickname.getContent());
        startActivityForResult(intent, RC_EDIT_NICKNAME);
    }

    private void editAge(){
        showBirthdayWindow();
    }

    private void editHeight(){
        // An unset height is mapped to an empty string so the picker starts at its middle entry.
        if (TextUtils.isEmpty(user.getDetail_height()) || "秘密".equalsIgnoreCase(user.getDetail_height())) {
            showUserHeightRange("");
        } else {
            showUserHeightRange(user.getDetail_height());
        }
    }

    private void editWeight(){
        // Passed through as is; showUserWeightRange itself treats an empty value or '秘密' as unset.
        showUserWeightRange(user.getDetail_weight());
    }

    @Override
    public void onClick(View v) {
        // Only the four rows registered in onCreate reach here; the title bar reports through its
        // own callbacks.
        switch(v.getId()){
            case R.id.layout_nickname:
                // 编辑昵称
                editName();
                break;
            case R.id.layout_age:
                // 编辑年龄
                editAge();
                break;
            case R.id.layout_height:
                // 编辑身高
                editHeight();
                break;
            case R.id.layout_weight:
                // 编辑体重
                editWeight();
                break;
            default:
                break;
        }
    }

    /**
     * type 1 saves height and type 2 saves weight; data is the bare number without its unit. The
     * network check comes first, so no loading overlay is shown when offline.
     */
    private void saveData(final int type, final String data) {
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
            return;
        }
        String url = ApiUtils.getApiUserSet();

        HashMap<String, String> params = new HashMap<>();
        if (type == 1) {
            params.put("key", "height");
            params.put("value", data);
        } else if (type == 2) {
            params.put("key", "weight");
            params.put("value", data);
        }
        // Any other type leaves params empty, so nothing is sent and no loading overlay is left
        // open.
        if (params.isEmpty()) {
            return;
        }
        PopLoading.getInstance().setText("正在保存").show(EditBaseInfoActivity.this);
        NormalPostRequest stringRequest = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        PopLoading.getInstance().hide(EditBaseInfoActivity.this);
                        // A false return from showErrorCode means the reply carried no error. Only
                        // then are the user object and the row updated, so a rejected save leaves
                        // both unchanged.
                        if (!MySingleton.showErrorCode(EditBaseInfoActivity.this, jsonObject)) {
                            if (type == 1) {
                                user.setDetail_height(data);
                                mLayoutHeight.setContent(data + "cm");
                            } else if (type == 2) {
                                user.setDetail_weight(data);
                                mLayoutWeight.setContent(data + "kg");
                            }
                            ToastUtils.getInstance().showToast(EditBaseInfoActivity.this, "资料保存成功");
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditBaseInfoActivity.this);
                ToastUtils.getInstance().showToast(EditBaseInfoActivity.this, "保存失败，请稍后重试");
            }
        }, params);
        // 5000 ms timeout with up to 3 retries, using Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Builds a bottom picker from the height string array and chooses the entry to pre-select. A
     * known height is matched against the text before 'cm', e.g. an entry '170cm' matches '170';
     * if no entry matches, size stays -1. An unset height starts at the middle index, e.g. 101
     * entries give 50.
     */
    private void showUserHeightRange(String height) {
        int size = -1;
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_height));
        if(!TextUtils.isEmpty(height)&&!"秘密".equalsIgnoreCase(height)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).split("cm")[0].equals(height)) {
                    size = i;
                    break;
                }
            }
        }else{
            size=list.size()/2;
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.CommonDialogStyle, list, height, size, "");
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String age) {
                // Cuts the unit off the picked entry before saving, so the server and user get
                // only the number.
                String height = age.split("cm")[0];
                saveData(1, height);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like the height picker, but for entries ending in 'kg'. An unset weight starts at one
     * third of the list, e.g. 90 entries give 30.
     */
    public void showUserWeightRange(String weight) {
        int size = -1;
        final List<String> list = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_weight));
        if(!TextUtils.isEmpty(weight)&&!"秘密".equalsIgnoreCase(weight)){
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).split("kg")[0].equals(weight)) {
                    size = i;
                    break;
                }
            }
        }else{
            size=list.size()/3;
        }

        final BottomDialog dialog = new BottomDialog(this, R.style.CommonDialogStyle, list, weight, size, "");
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String age) {
                // Strips the 'kg' unit and saves the number as type 2.
                String weight = age.split("kg")[0];
                saveData(2, weight);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Created on first use and then reused, so its radio buttons and calendar start from the
     * user's birthday as it was when the popup was first built.
     */
    private PopupWindow popupWindow_birthday;


    private void showBirthdayWindow() {

        // Nothing to edit without a user, because the popup reads and writes the user's birthday
        // fields.
        if (user == null)
            return;

        if (popupWindow_birthday == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            // Tapping the full-screen background dismisses the popup; the isFinishing check avoids
            // window operations on an activity that is closing.
            view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing()) {
                        popupWindow_birthday.dismiss();
                    }
                }
            });

            // An empty handler on the date box keeps taps inside it from reaching the background's
            // dismiss handler.
            view.findViewById(R.id.date_box).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            final RadioButton radioButton_lunar_calendar = (RadioButton) view.findViewById(R.id.radioButton_lunar_calendar);
            final RadioButton radioButton_gregorian_calendar = (RadioButton) view.findViewById(R.id.radioButton_gregorian_calendar);
            final GregorianLunarCalendarView mGLCView = (GregorianLunarCalendarView) view.findViewById(R.id.calendar_view);

            // Starts from today. A stored eight-digit birthday replaces it, split the same way as
            // in onCreate, with the month made zero-based.
            Calendar calendar = Calendar.getInstance();
            if (user.getBirthday() > 10000000) {
                calendar.set(Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4)),
                        Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6)) - 1,
                        Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8)));
            }

            radioButton_lunar_calendar.setChecked(user.getBirthday_type() == 1);
            radioButton_gregorian_calendar.setChecked(user.getBirthday_type() != 1);
            // The second argument is true for Gregorian mode, that is, whenever the stored type is
            // not 1.
            mGLCView.init(calendar, user.getBirthday_type() != 1);

            TextView textView_cancel = (TextView) view.findViewById(R.id.textView_cancel);
            textView_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFinishing()) {
                        popupWindow_birthday.dismiss();
                    }
                }
            });

            TextView textView_ok = (TextView) view.findViewById(R.id.textView_ok);
            textView_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the picked date from the calendar view; MONTH is zero-based, so 1 is
                    // added before the date is packed.
                    ChineseCalendar cc = mGLCView.getCalendarData().getCalendar();
                    int year = cc.get(ChineseCalendar.YEAR);
                    int month = cc.get(ChineseCalendar.MONTH) + 1;
                    int day = cc.get(ChineseCalendar.DAY_OF_MONTH);

                    // Packs the date as year, month and day digits. The parsing elsewhere reads
                    // fixed positions 0-4, 4-6 and 6-8, so month and day must each add two digits.
                    // The type is 1 for lunar and 0 otherwise. Both are set on user before the
                    // request, so a failed request leaves user holding the picked date while the
                    // row keeps its old text.
                    user.setBirthday(Integer.parseInt(String.valueOf(year) + OtherUtils.format2Num(month) + OtherUtils.format2Num(day)));
                    user.setBirthday_type(radioButton_lunar_calendar.isChecked() ? 1 : 0);

                    PopLoading.getInstance().setText("保存中").show(EditBaseInfoActivity.this);
                    // Birthday and type travel as query parameters appended to the update URL, not
                    // in a request body.
                    String url = ApiUtils.getApiUserUpdate("&birthday="+user.getBirthday()+"&birthday_type="+user.getBirthday_type());
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        PopLoading.getInstance().hide(EditBaseInfoActivity.this);
                                        // On a reply without error the popup closes and
                                        // setBirthday redraws the row from user.
                                        if (!MySingleton.showErrorCode(EditBaseInfoActivity.this, jsonObject)) {
                                            if (!isFinishing()) {
                                                popupWindow_birthday.dismiss();
                                            }
                                            setBirthday();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request only hides the overlay; the popup stays open so the
                            // choice can be saved again.
                            PopLoading.getInstance().hide(EditBaseInfoActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }
            });
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_calendar);
            // Switching the radio buttons only changes the calendar view's display mode; the saved
            // type is read from the lunar button when OK is tapped.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioButton_lunar_calendar.isChecked()) {
                        mGLCView.toLunarMode();
                    } else {
                        mGLCView.toGregorianMode();
                    }
                }
            });

            // Full-screen and focusable, so the popup takes input while shown; it is anchored to
            // the bottom of the decor view.
            popupWindow_birthday = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow_birthday.setFocusable(true);
            popupWindow_birthday.setBackgroundDrawable(new BitmapDrawable());
        }
        // Showing is skipped while the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            popupWindow_birthday.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Redraws the birthday row from user and recomputes the age; values of 10000000 or below leave
     * both untouched. The age is the plain difference of years, the current year minus the birth
     * year, whether or not the birthday has passed this year.
     */
    private void setBirthday() {
        String Birthday;
        if (user.getBirthday() > 10000000) {
            int get_year = Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4));
            int get_month = Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6));
            int get_day = Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8));

            // The month is made zero-based for ChineseCalendar; the lunar month and day are used
            // only when the type is 1.
            ChineseCalendar chineseCalendar = new ChineseCalendar(get_year, get_month - 1, get_day);
            // 802: lunar month, 803: lunar day
            int get_month_cal = chineseCalendar.get(802);
            int get_day_cal = chineseCalendar.get(803);

            if (user.getBirthday_type() == 1) {
                Birthday = Util.getLunarNameOfMonth(get_month_cal) + "月" + Util.getLunarNameOfDay(get_day_cal) + "（农历）";
            } else {
                Birthday = OtherUtils.format2Num(get_month) + "月" + OtherUtils.format2Num(get_day) + "日";
            }
            Calendar calendar = Calendar.getInstance();
            int age = calendar.get(calendar.YEAR) - get_year;
            user.setAge(age);
            mLayoutAge.setContent(Birthday);
        }
    }

}
