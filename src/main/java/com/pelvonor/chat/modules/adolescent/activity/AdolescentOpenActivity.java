/*
 * Password screen that either sets a guardian password or checks it to leave adolescent mode,
 * chosen by the boolean QUIT_PATTERN extra read in initView. In set mode, onClick takes a first
 * entry, asks for it again and, on a match, stores it for the current user and opens the film
 * catalogue. In quit mode, the entry must equal the stored password or a code built from the
 * current date in onCreate. A match records that the user quit and restarts MainActivity in a
 * cleared task. The next button is enabled only while the input is non-empty.
 */
package com.pelvonor.chat.modules.adolescent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.vcedittext.VerificationView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.ContactUsActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 开启/退出青少年模式密码输入界面
 */
public class AdolescentOpenActivity extends BaseActivity implements View.OnClickListener {
    public static final String QUIT_PATTERN = "QUIT_PATTERN";
    /**
     * Minimum gap in milliseconds between accepted quit submissions.
     */
    public static final long TIME_INTERVAL = 500;
    private TitleBarLayout mBarLayout;
    private VerificationView mViewById;
    private TextView mTvNextStep;
    /**
     * Holds the stored password in quit mode; in set mode the first entry replaces it.
     */
    private String mPassword;
    /**
     * 0 while taking the first entry in set mode, 1 while taking the confirmation.
     */
    private int mNumberOfInput = 0;
    private String mOfficialPassword = null;
    private Vibrator mVibrator;
    private LinearLayout mRelationLayout;
    private Intent mIntent;
    private Boolean mQuitPattern = false;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adolescent_open_activity);
        initView();
        createOfficialQuitPassword();
    }

    /**
     * Joins the two-digit year, month and day into a six-digit code. It is computed once in
     * onCreate, so it stays fixed if the screen remains open past midnight.
     */
    private void createOfficialQuitPassword() {
        SimpleDateFormat formatY = new SimpleDateFormat("yy", Locale.CHINA);
        SimpleDateFormat formatM = new SimpleDateFormat("MM", Locale.CHINA);
        SimpleDateFormat formatD = new SimpleDateFormat("dd", Locale.CHINA);
        mOfficialPassword = formatY.format(new Date()) + formatM.format(new Date()) + formatD.format(new Date());
    }

    private void initView() {
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mBarLayout = (TitleBarLayout) findViewById(R.id.title_bar);
        mBarLayout.setOnBarClickListener(this);
        mBarLayout.setBarTitle("开启青少年模式");
        mRelationLayout = (LinearLayout) findViewById(R.id.relation_layout);
        findViewById(R.id.tv_relation_service).setOnClickListener(this);
        mIntent = getIntent();
        mQuitPattern = mIntent.getBooleanExtra(QUIT_PATTERN, false);
        // Loaded in both modes, but set mode overwrites it on the first press of the next button.
        mPassword = PreferenceManager.getInstance().getAdolescentModelPassword(String.valueOf(PreferenceManager.getInstance().getUserId()));
        if (mQuitPattern) {
            mBarLayout.setBarTitle("退出青少年模式");
            TextView textView = findViewById(R.id.tv_title);
            textView.setText("请输入监护密码");
            // The contact-service link is shown only in quit mode.
            mRelationLayout.setVisibility(View.VISIBLE);
        } else {
            mRelationLayout.setVisibility(View.GONE);
        }
        mTvNextStep = findViewById(R.id.tv_next_step);
        mTvNextStep.setEnabled(false);
        mTvNextStep.setOnClickListener(this);

        mViewById = (VerificationView) findViewById(R.id.verification_view);
        mViewById.setVerifyInputChangeListener(new VerificationView.VerifyInputChangeListener() {
            @Override
            public void onVerifyInputChange(boolean isNotEmpty) {
                if (isNotEmpty) {
                    mTvNextStep.setEnabled(true);
                } else {
                    mTvNextStep.setEnabled(false);
                }
            }
        });
        // The keyboard request is posted 150 ms later, after onCreate returns, when the view is
        // attached and can take focus.
        mViewById.postDelayed(new Runnable() {
            @Override
            public void run() {
                OtherUtils.showSoftInputFromWindow(mViewById);
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_next_step:
                mVibrator.vibrate(30);
                if (!mQuitPattern) {
                    if (mNumberOfInput == 0) {
                        TextView textView = findViewById(R.id.tv_title);
                        textView.setText("请再次确认监护密码");
                        mPassword = mViewById.getContent();
                        mViewById.clear();
                        mNumberOfInput++;
                    } else if (mPassword.equals(mViewById.getContent())) {
                        PreferenceManager.getInstance().setAdolescentModelPassword(String.valueOf(PreferenceManager.getInstance().getUserId()), mPassword);
                        Intent intent = new Intent(this, AdolescentModelActivity.class);
                        mViewById.clear();
                        mNumberOfInput = 0;
                        startActivity(intent);
                        finish();
                    } else {
                        mViewById.clear();
                        ToastUtils.getInstance().showToast("密码错误，请重新输入");
                    }
                } else {
                    // Either the stored password or the date code is accepted.
                    if (mPassword.equals(mViewById.getContent()) || mOfficialPassword.equals(mViewById.getContent())) {
                        long thisMoment = System.currentTimeMillis();
                        // mLastClickTime starts at 0, so the first match always passes. A second
                        // tap 300 ms later gives a gap of 300, which is not above 500, so it is
                        // ignored.
                        if (thisMoment - mLastClickTime > TIME_INTERVAL) {
                            mLastClickTime = thisMoment;
                            PreferenceManager.getInstance().setIsQuitAdolescentModel(String.valueOf(PreferenceManager.getInstance().getUserId()), true);
                            Intent intent = new Intent(this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK clears the existing task, including the
                            // catalogue that ignores back, and starts MainActivity as its only
                            // activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        mViewById.clear();
                        ToastUtils.getInstance().showToast("密码错误，请重新输入");
                    }
                }
                break;
            case R.id.tv_relation_service:
                mVibrator.vibrate(30);
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, for example when the contact screen
        // opens.
        if (mViewById != null) OtherUtils.hideSoftInputFromWindow(mViewById);
    }
}
