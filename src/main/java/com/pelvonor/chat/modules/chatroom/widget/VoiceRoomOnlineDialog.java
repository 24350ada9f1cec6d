/*
 * Singleton full-screen dialog that shows a voice room's header (title, avatar with optional
 * frame, background) above a ViewPager of member, queue and, in the user's own room, admin pages.
 * A row of radio buttons switches the pages and is kept in step with swipes. showOnlineDialog must
 * run first: it stores the room id, seat and talk list, then builds the page views, and the member
 * page reads the room id back through getInstance. Later calls such as kickUserRefresh,
 * removeAdmin, addAdmin and updateWantTalkUser push changes into the pages already built. An
 * optional listener, cleared on every dismissal, lets the member page signal back after an
 * invitation attempt; closeDialog only hides the dialog, while close also drops the singleton.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.AvatarView;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quavovia.huadeng.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Shared instance, created lazily by getInstance and reset to null only by close, so other
     * widgets reach the same dialog state through it.
     */
    private static VoiceRoomOnlineDialog mInstance;

    private long mRoomId;//用户id和创建者id
    private Dialog mDialog;
    private ViewPager mViewPager;
    private AvatarView online_avator;
    private TextView online_roomname;


    private RadioButton number_radiobtn;
    private RadioButton order_radiobtn;
    private RadioButton admin_radiobtn;

    private List<View> mViewList;
    private IOnClickDistoryedViewListener listener;

    private VoiceRoomOnlineNumberView mNumberView;
    private VoiceRoomOnlineOrderView mOrderView;
    private VoiceRoomOnlineAdminView mAdminView;
    private ArrayList<TalkUserList.TalkUser> mTalklist;

    private int mSeat;//申请位置

    /**
     * Page indexes that match the order in which pages are added to mViewList; index 2 exists only
     * when the admin page is added.
     */
    private static final int TAB_NUMBER_PAGEE = 0;
    private static final int TAB_ORDER_PAGEE = 1;
    private static final int TAB_ADMIN_PAGEE = 2;

    /**
     * Creates the instance on first use and returns that same one until close clears it.
     */
    public static VoiceRoomOnlineDialog getInstance() {
        if (mInstance == null)
            mInstance = new VoiceRoomOnlineDialog();
        return mInstance;
    }

    /**
     * Dismisses the dialog and forgets the singleton, but only when context is an Activity that is
     * not finishing; otherwise nothing is cleared. Exceptions from dismiss are printed and
     * swallowed.
     */
    public void close(Context context) {
        try {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mInstance = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setOnClickDistoryedViewListener(IOnClickDistoryedViewListener listener) {
        this.listener = listener;
    }

    public IOnClickDistoryedViewListener getListener() {
        return listener;
    }

    /**
     * Returns at once when context or room info is null. context must be an Activity, because it
     * is cast to one before the dialog is shown.
     */
    public void showOnlineDialog(Context context, RoomStateInfo mRoomStateInfo, ArrayList<TalkUserList.TalkUser> talkUserList, int seat) {
        if (context == null || mRoomStateInfo == null)
            return;

        // A showing dialog is dismissed and nulled, so a fresh one is built below. A dialog that
        // exists but is no longer showing keeps its reference and is reused together with its
        // views.
        closeDialog();
        if (mDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_room_voice_online, null);
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            // Translucent status is set on API 19+, then on API 21+ it is cleared and replaced by
            // fullscreen layout with system-bar backgrounds, so content draws behind the status
            // bar; setStatusBarStyle adjusts this further on API 23+.
            if (Build.VERSION.SDK_INT >= 19) {
                mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mDialog.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            setStatusBarStyle(mDialog.getWindow(), true, true);
            mDialog.setContentView(view);
            // Sizes the top spacer to the status bar height, so the header sits below the bar that
            // the content now draws under.
            if (Build.VERSION.SDK_INT >= 19) {
                View titleView = mDialog.findViewById(R.id.topLine);
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                layoutParams.height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);
            }

            // Any dismissal clears the listener, which switches the member page's tap handling
            // from mic invitation back to user operations.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener = null;
                }
            });

            mViewPager = (ViewPager) mDialog.findViewById(R.id.activity_voice_room_online_viewpager);
            online_avator = (AvatarView) mDialog.findViewById(R.id.activity_voice_room_online_avator);
            online_roomname = (TextView) mDialog.findViewById(R.id.activity_voice_room_online_roomname);
            number_radiobtn = (RadioButton) mDialog.findViewById(R.id.activity_voice_room_online_number);
            order_radiobtn = (RadioButton) mDialog.findViewById(R.id.activity_voice_room_online_order);
            admin_radiobtn = (RadioButton) mDialog.findViewById(R.id.activity_voice_room_online_admin);

            number_radiobtn.setOnClickListener(VoiceRoomOnlineDialog.this);
            order_radiobtn.setOnClickListener(VoiceRoomOnlineDialog.this);
            admin_radiobtn.setOnClickListener(VoiceRoomOnlineDialog.this);
        }

        // Each showing starts on the member tab, even when the dialog is reused.
        number_radiobtn.setChecked(true);

        mRoomId = mRoomStateInfo.getId();
        mTalklist = talkUserList;
        mSeat = seat;
        // The room id equals the current user id only in the user's own room. Only then is the
        // admin tab shown, and the queue button takes the middle-segment background instead of the
        // right-end one, because it is no longer the last button.
        if (mRoomId == PreferenceManager.getInstance().getUserId()) {//如果是个人房间，即为我的房间
            admin_radiobtn.setVisibility(View.VISIBLE);
            order_radiobtn.setBackgroundResource(R.drawable.online_middle_bg);
        } else {
            admin_radiobtn.setVisibility(View.GONE);
            order_radiobtn.setBackgroundResource(R.drawable.online_right_bg);
        }

        mDialog.findViewById(R.id.activity_voice_room_online_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        online_roomname.setText(mRoomStateInfo.getRoom_title());
        online_avator.setAvatar(OtherUtils.getFileUrl(mRoomStateInfo.getAvatar()));
        // With a frame, the ornament is shown and the avatar is padded 10dp to fit inside it;
        // without one, the ornament is hidden and the padding drops to 6dp.
        if (!TextUtils.isEmpty(mRoomStateInfo.getDefault_avatar_frame())) {    //显示头像框
            this.online_avator.showOrnament(mRoomStateInfo.getDefault_avatar_frame());
            online_avator.setPadding(OtherUtils.dpToPx(10));
        } else {
            this.online_avator.getSdvOrnament().setVisibility(View.GONE);
            online_avator.setPadding(OtherUtils.dpToPx(6));
        }
        setBackground(context, (ImageView) mDialog.findViewById(R.id.iv_voice_room_bg), mRoomStateInfo.getRoom_background());

        // Pages are rebuilt on every call, even for a reused dialog. The member page's constructor
        // reads mRoomId through getInstance, so mRoomId must be assigned above first.
        mViewList = new ArrayList<>();

        mNumberView = new VoiceRoomOnlineNumberView(context);
        mOrderView = new VoiceRoomOnlineOrderView(context);
        mAdminView = new VoiceRoomOnlineAdminView(context);

        mViewList.add(mNumberView.getRootView());
        mViewList.add(mOrderView.getRootView());

        if (mRoomId == PreferenceManager.getInstance().getUserId())
            mViewList.add(mAdminView.getRootView());

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setOnPageChangeListener(VoiceRoomOnlineDialog.this);
        mViewPager.setOffscreenPageLimit(0);

        // Showing is skipped while the Activity is finishing, so no window is attached to an
        // Activity that is going away.
        if (mDialog != null && !mDialog.isShowing() && !((Activity) context).isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Removes a kicked user from the member and queue lists. Index i follows the page order, and
     * mViewList must already have been built by showOnlineDialog.
     */
    public void kickUserRefresh(long userId) {
        for (int i = 0; i < mViewList.size(); i++) {
            if (i == 0 && mNumberView != null && mNumberView.getmVoiceRoomOnlineAdapter() != null) {
                mNumberView.getmVoiceRoomOnlineAdapter().removeUserById(userId);
            } else if (i == 1 && mOrderView != null && mOrderView.getmVoiceRoomOnlineAdapter() != null) {
                mOrderView.getmVoiceRoomOnlineAdapter().removeUserById(userId);
            } else if (i == 2 && mAdminView != null) {
                mAdminView.getmVoiceRoomOnlineAdapter();
            }
        }
    }

    /**
     * Acts only while the dialog is showing, and removes the user from the admin page's list.
     */
    public void removeAdmin(long userId) {
        if (mDialog != null && mDialog.isShowing()) {
            if (admin_radiobtn != null && mAdminView != null) {
                if (mAdminView.getmVoiceRoomOnlineAdapter() != null) {
                    mAdminView.getmVoiceRoomOnlineAdapter().removeUserById(userId);
                }
            }
        }
    }

    /**
     * Reloads the admin page's data only while the dialog is showing and only in the user's own
     * room, which are the same conditions under which that page is added.
     */
    public void addAdmin() {
        if (mDialog != null && mDialog.isShowing()) {
            if (admin_radiobtn != null && mAdminView != null) {
                if (mRoomId == PreferenceManager.getInstance().getUserId()) {
                    mAdminView.initOnlineAdminData();
                }
            }
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Unlike close, this leaves the singleton and its fields in place, and it does nothing when
     * the dialog is not showing.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Loads the room background URL with the default drawable as placeholder; an empty or null
     * name shows that drawable directly.
     */
    private void setBackground(Context context,ImageView mBackgroundView, String room_background) {
        if (!TextUtils.isEmpty(room_background))    //显示背景图
        {
            OtherUtils.displayImage(context,OtherUtils.getFileUrl(room_background), mBackgroundView, R.drawable.zhibojian_end_bg);
        } else {
            mBackgroundView.setImageResource(R.drawable.zhibojian_end_bg);
        }
    }

    /**
     * Acts only on API 23+. darkFont sets the light-status-bar flag (dark icons) together with
     * fullscreen layout; otherwise all UI flags are cleared. fitSystemWindow adds translucent
     * status back.
     */
    private void setStatusBarStyle(Window window, boolean fitSystemWindow, boolean darkFont) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (darkFont) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
            if (fitSystemWindow) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Vendor-specific dark-status-bar flags are applied by reflection. Where a class,
            // field or method is missing, the exception is swallowed and that step has no effect.
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The mask is always the dark-mode flag, so the value passed either sets that flag
                // or clears it.
                extraFlagField.invoke(window, darkFont ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
            }
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the static bit and the per-window flag word, sets or clears the bit, then
                // writes the attributes back so the window applies the change.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkFont) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tab buttons drive the pager, and onPageSelected then checks the matching button, so taps and
     * swipes end in the same state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_voice_room_online_number:
                mViewPager.setCurrentItem(TAB_NUMBER_PAGEE);
                break;
            case R.id.activity_voice_room_online_order:
                mViewPager.setCurrentItem(TAB_ORDER_PAGEE);
                break;
            case R.id.activity_voice_room_online_admin:
                mViewPager.setCurrentItem(TAB_ADMIN_PAGEE);
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int
            positionOffsetPixels) {

    }

    /**
     * Maps a page reached by swiping back to its radio button; position 2 occurs only when the
     * admin page was added.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            number_radiobtn.setChecked(true);
        } else if (position == 1) {
            order_radiobtn.setChecked(true);
        } else if (position == 2) {
            admin_radiobtn.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public long getmRoomId() {
        return mRoomId;
    }

    /**
     * Seat passed to showOnlineDialog; the member page uses it as the target seat for mic
     * invitations.
     */
    public int getSeat() {
        return mSeat;
    }


    /**
     * Forwards the queue list to the order page; before the first showOnlineDialog there is no
     * page and the call is ignored.
     */
    public void updateWantTalkUser(List<TalkUserList.TalkUser> list) {
        if (mOrderView != null) {
            mOrderView.updateWantTalkUser(list);
        }
    }

    /**
     * Serves the views in mViewList by position. Each page object is its own view, so
     * isViewFromObject is an identity check.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view itself rather than a new one, and destroyItem removes that same
            // view again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Fired by the member page after it handles a tap while the dialog is being used to invite
     * someone to a seat.
     */
    public interface IOnClickDistoryedViewListener {
        void onDistoryView();
    }
}
