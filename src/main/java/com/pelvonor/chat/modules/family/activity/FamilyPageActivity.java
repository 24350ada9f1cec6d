/*
 * Shows one family's home page. onCreate reads the family id from the launching intent. initView
 * then binds the views, fills the header, the chief row and the member preview with fixed values,
 * and makes this activity the click listener for the page and the title bar. Clicks pass through
 * onClick to the member list, the join-reason dialog, sign-in, the share sheet and the join-apply
 * dialog, while the title bar's more icon opens the chief's menu. hasJoined switches between the
 * joined and not-joined layouts, and the page is always put in the joined state.
 */
package com.pelvonor.chat.modules.family.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.family.dialog.CreateFamilyDialog;
import com.pelvonor.chat.modules.family.dialog.EditAnnDialog;
import com.pelvonor.chat.modules.family.dialog.FamilyAnnDialgo;
import com.pelvonor.chat.modules.family.dialog.JoinApplyDialog;
import com.pelvonor.chat.modules.family.dialog.JoinInputDialog;
import com.pelvonor.chat.modules.family.view.FamilyMemberViewInPreview;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quavovia.huadeng.R;

/**
 * Acts as the one View.OnClickListener for page views, the title bar and the share sheet buttons,
 * so a new clickable view needs a case in onClick before it does anything.
 */
public class FamilyPageActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView mSdvHeaderBg;
    private TitleBarLayout mTitleBar;
    private ImageView mIvZuZhangNoble;
    private GenderAndAgeView mGenderZuZhang;
    private LevelView mLevelZuZhang;
    private SimpleDraweeView mSdvZuZhangAvatar;
    private TextView mTvZuZhangName;
    private FamilyMemberViewInPreview mMemberViewInPreview;
    private ImageView mIvJoin;
    private View mViewProgress;
    /**
     * Replaced on every showShareDialog call, so the cancel button dismisses the sheet built last;
     * it stays null until the invite row is first tapped.
     */
    private BottomSheetDialog mShareDialog;
    /**
     * Null when the intent has no "family_id" extra, and passed on unchanged to the member list.
     */
    private String mFamilyId;
    /**
     * Bottom bar shown only in the joined state; mIvJoin takes its place otherwise.
     */
    private View mViewHasJoinBottomContainer;
    private ImageView mIvSign;
    private TextView mTvSign;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView because every findViewById there resolves
        // against this layout, and the intent is read first so mFamilyId is set before any click
        // can use it.
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.framily_page_activity);
        getDataFromIntent();
        initView();
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // getIntent normally returns the launching intent; the guard leaves mFamilyId null rather
        // than failing on a missing one.
        if (intent == null) {
            return;
        }
        mFamilyId = intent.getStringExtra("family_id");
    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle("糯米守护");
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
        mTitleBar.setBarTitleColor(ContextCompat.getColor(this, R.color.white));
        mTitleBar.setOnBarClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            // Moves the title bar down by the status-bar height, so a 72 px status bar gives a 72
            // px top margin and the bar starts below that area; the cast holds only while the
            // bar's parent in the layout is a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
        }
        mSdvHeaderBg = findViewById(R.id.sdv_family_bg);
        mSdvHeaderBg.setImageURI("https://cdn.pixabay.com/photo/2019/09/10/11/51/women-4465904_960_720.jpg");

        mViewProgress = findViewById(R.id.view_progress);
        // Must come after mViewProgress is bound, since it edits that view's layout params.
        updateLevelProgress();

        mSdvZuZhangAvatar = findViewById(R.id.sdv_zuzhang_avatar);
        mTvZuZhangName = findViewById(R.id.tv_zuzhang_name);
        mIvZuZhangNoble = findViewById(R.id.iv_zuzhang_noble);
        // Takes the fourth entry of ImageRes.imageNoble, so that array needs at least four
        // elements.
        mIvZuZhangNoble.setImageResource(ImageRes.imageNoble[3]);
        mGenderZuZhang = findViewById(R.id.zuzhang_gender);
        mLevelZuZhang = findViewById(R.id.zuzhang_level);
        mGenderZuZhang.setData("2", "18");
        mLevelZuZhang.setLiveLevel(63);

        View memberLayout = findViewById(R.id.cl_family_member);
        // A tap anywhere in the member block opens the member list through onClick.
        memberLayout.setOnClickListener(this);


        mMemberViewInPreview = findViewById(R.id.ll_memenber_preview);
        mMemberViewInPreview.bindData();

        mIvJoin = findViewById(R.id.iv_join);
        mViewHasJoinBottomContainer = findViewById(R.id.fl_join_bottom);
        mIvJoin.setOnClickListener(this);

        View fl_sign = findViewById(R.id.ll_sign);
        View fl_invite = findViewById(R.id.ll_invite);
        View ll_chat_room = findViewById(R.id.ll_chat_room);
        fl_sign.setOnClickListener(this);
        fl_invite.setOnClickListener(this);
        ll_chat_room.setOnClickListener(this);

        mIvSign = findViewById(R.id.iv_sign);
        mTvSign = findViewById(R.id.tv_sign);

        // Called with true, so the page opens joined: more icon shown, bottom bar visible, join
        // button gone; it must run after mTitleBar, mIvJoin and mViewHasJoinBottomContainer are
        // bound.
        hasJoined(true);

    }

    private void updateLevelProgress() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mViewProgress.getLayoutParams();
        // Sets the bar to half the screen width; a 1080 px screen gives 540 px, and the int cast
        // truncates odd widths, so 1081 also gives 540.
        layoutParams.width = (int) (OtherUtils.getScreenWidth(this) * 0.5);
    }

    private void hasJoined(boolean joined) {
        // The two branches set the same three views to opposite states, so the join button and the
        // bottom bar are never visible together.
        if (joined) {
            mTitleBar.showRightMoreMenuIcon(true);
            mViewHasJoinBottomContainer.setVisibility(View.VISIBLE);
            mIvJoin.setVisibility(View.GONE);
        } else {
            mViewHasJoinBottomContainer.setVisibility(View.GONE);
            mIvJoin.setVisibility(View.VISIBLE);
            mTitleBar.showRightMoreMenuIcon(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case here, such as the share sheet targets, fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.cl_family_member:
                toMemenberListActivity();
                break;
            case R.id.iv_join:
                showJoinDialog();
                break;
            case R.id.ll_sign:
                sign();
                break;
            case R.id.ll_invite:
                showShareDialog();
                break;
            case R.id.ll_chat_room:
                showJoinApply();
                break;
            case R.id.tv_cancel:
                // mShareDialog is set whenever this id can be clicked, because the cancel view
                // exists only in the sheet that showShareDialog builds and stores.
                mShareDialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 点击更多按钮
     */
    @Override
    public void onBarRightMoreMenuClick() {
        // showMoreMenu always opens the chief's menu; showNormalMoreMenu is not reached from here.
        showMoreMenu();
    }

    /**
     * 跳转至成员列表
     */
    private void toMemenberListActivity() {
        // The list activity gets the id under the key "id", not "family_id", and a null mFamilyId
        // is passed as null.
        Intent intent = new Intent(this, FamilyMemenberListActivity.class);
        intent.putExtra("id", mFamilyId);
        startActivity(intent);
    }

    /**
     * 签到
     */
    private void sign() {
        // Always passes true, so repeated taps keep the signed look and nothing on this page turns
        // it back to unsigned.
        signStatus(true);
    }

    /**
     * 根据签到状态更新签到按钮
     *
     * @param isSigned 是否已签到
     */
    private void signStatus(boolean isSigned) {
        // true gives the signed icon, the signed label and light gray text; false gives the plain
        // icon, the sign label and pink text.
        mIvSign.setImageResource(isSigned ? R.drawable.ic_family_signed : R.drawable.ic_family_sign);
        mTvSign.setText(isSigned ? "已签到" : "签到");
        int colorRes = isSigned ? R.color.common_light_gray : R.color.family_pink;
        mTvSign.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /**
     * 加入家族填写原因弹窗
     */
    private void showJoinDialog() {
        JoinInputDialog dialog = new JoinInputDialog(this, R.style.CommonDialogStyle);
        dialog.setJoinDialogClickListener(inputText -> {
            // TextUtils.isEmpty is true for null and for an empty string, so missing input shows a
            // toast and keeps the dialog open; any other text closes it.
            if (TextUtils.isEmpty(inputText)) {
                ToastUtils.getInstance().showToast("请输入理由");
                return;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * 加入家族成功申请圈弹窗
     */
    private void showJoinApply() {
        JoinApplyDialog dialog = new JoinApplyDialog(this, R.style.CommonDialogStyle);
        // bindData comes after show(), by which point the dialog's onCreate has run and its
        // content view exists; the edit and announcement dialogs use the same order.
        dialog.show();
        dialog.bindData();
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // A new sheet is built on every tap rather than reused, and it is stored so onClick can
        // dismiss it.
        mShareDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        mShareDialog.setContentView(view);

        // Cancel and the four share targets report to this activity's onClick, while the save
        // option is hidden instead of wired.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_to_moments).setOnClickListener(this);
        view.findViewById(R.id.share_to_qq).setOnClickListener(this);
        view.findViewById(R.id.share_to_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_save).setVisibility(View.GONE);

        // Finds the sheet's container through the window by the material design_bottom_sheet id,
        // which resolves once setContentView has run, and clears its background so only the
        // inflated layout's own background shows.
        mShareDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mShareDialog.show();
    }

    /**
     * 点击更多按钮 显示更多菜单
     */
    private void showMoreMenu() {
        showZuZhangMoreMenu();
    }

    /**
     * 【成员】显示在右上角的弹窗
     */
    private void showNormalMoreMenu() {
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, "退出家族");
        builder.setOnItemClickListener((which) -> {

        });
        BSheetDialog build = builder.build();
        build.show();
    }

    /**
     * 【酋长】显示在右上角的弹窗
     */
    private void showZuZhangMoreMenu() {
        // Items are added with ids 1 to 3, and the switch below matches those same numbers against
        // the value the listener receives.
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);
        builder.addItem(1, "解散家族");
        builder.addItem(2, "编辑资料");
        builder.addItem(3, "公告");
        builder.setOnItemClickListener((which) -> {
            switch (which) {
                case 1:
                    break;
                case 2:
                    showEditFamilyDialog();
                    break;
                case 3:
                    showEditAnnDialog();
                    break;
            }
        });
        BSheetDialog build = builder.build();
        build.show();
    }

    /**
     * 【酋长】编辑家族的dialog
     */
    private void showEditFamilyDialog() {
        CreateFamilyDialog dialog = new CreateFamilyDialog(this, R.style.CommonDialogStyle);
        // setActivity runs before show() here, while MyFamilyActivity calls it after show();
        // bindData(true) follows show so the dialog's views exist.
        dialog.setActivity(this);
        dialog.show();
        dialog.bindData(true);
    }

    /**
     * 【成员】显示公告的dialog
     */
    private void showAnnDialog() {
        FamilyAnnDialgo dialgo = new FamilyAnnDialgo(this, R.style.CommonDialogStyle);
        dialgo.show();
        dialgo.bindData("这是公告内容");
    }

    /**
     * 【酋长】显示编辑公告的dialog
     */
    private void showEditAnnDialog() {
        EditAnnDialog annDialog = new EditAnnDialog(this, R.style.CommonDialogStyle);
        annDialog.show();
        annDialog.bindData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; this page opens the member list with startActivity, not
        // for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
