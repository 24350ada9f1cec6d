/*
 * Shows a debug dialog as a centered, dimmed window with a transparent background, then fills it
 * from a layout of radio groups, a checkbox and two buttons. The constructor sets up the window,
 * sets the layout, and then binds the views. Each radio group starts hidden, with its buttons
 * pre-checked from state read from ApiUtils and RoomApiManager, and its change listener does
 * nothing. Only the log checkbox and the device-ID button take action. show(boolean) is what
 * reveals the groups again.
 */
package com.pelvonor.chat.customview.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.torvalia.roomlibrary.RoomApiManager;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.thridparty.miit.MiitHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.quavovia.huadeng.R;

/**
 * Keeps the four radio groups and the checkbox as fields so show(boolean) can change their
 * visibility after initView has bound them.
 */
public class DebugSettingDialog extends AppCompatDialog {
    private RadioGroup rg_av_user;
    private RadioGroup rg_url;
    private RadioGroup rg_channel;
    private RadioGroup rg_av;
    private CheckBox cb_trtc_log;

    public DebugSettingDialog(Context context) {
        // A theme id of 0 lets AppCompatDialog take its theme from the context's dialog theme
        // attribute.
        super(context, 0);
        setWindowAttributes();
        setContentView(R.layout.dialog_debug_setting);
        // Must follow setContentView, since every findViewById in initView looks up views in the
        // layout set there.
        initView();
    }

    private void setWindowAttributes() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 40dp of horizontal padding on the decor view, with MATCH_PARENT width, narrows the
        // content. On a 360dp-wide screen the dialog body is 280dp wide.
        int padding = OtherUtils.dpToPx(40);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.UniversalDialogAnimationStyle);
        // Darkens whatever is behind the dialog to 40 percent.
        window.setDimAmount(0.4f);
    }

    private void initView() {
        rg_url = findViewById(R.id.rg_url);
        rg_url.setVisibility(View.GONE);
        RadioButton rb_url_online = findViewById(R.id.rb_url_online);
        // Both URL buttons read the same isOnline() result, so exactly one of the two starts
        // checked.
        rb_url_online.setChecked(ApiUtils.isOnline());
        RadioButton rb_url_test = findViewById(R.id.rb_url_test);
        rb_url_test.setChecked(!ApiUtils.isOnline());
        rg_url.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        rg_channel = findViewById(R.id.rg_channel);
        rg_channel.setVisibility(View.GONE);
        RadioButton rb_channel_default = findViewById(R.id.rb_channel_default);
        // The channel buttons are fixed to the default choice, whatever the current state is.
        rb_channel_default.setChecked(true);
        RadioButton rb_channel_dev = findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);
        rg_channel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        rg_av = findViewById(R.id.rg_av);
        rg_av.setVisibility(View.GONE);
        RadioButton rb_av_zego = findViewById(R.id.rb_av_zego);
        // If the API type is neither ZEGO nor TRTC, neither button in this group starts checked.
        rb_av_zego.setChecked(RoomApiManager.getApiType()== RoomApiManager.ApiType.ZEGO);
        RadioButton rb_av_tc = findViewById(R.id.rb_av_tc);
        // The TC button is hidden when isTCValid() is false. It can still be checked by the next
        // line if the type is TRTC.
        rb_av_tc.setVisibility(RoomApiManager.isTCValid()?View.VISIBLE:View.GONE);
        rb_av_tc.setChecked(RoomApiManager.getApiType()== RoomApiManager.ApiType.TRTC);
        rg_av.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        rg_av_user = findViewById(R.id.rg_av_user);
        rg_av_user.setVisibility(View.GONE);
        RadioButton rb_av_user0 = findViewById(R.id.rb_av_user0);
        // trtcGetTCUser() is read once for each button, and each button is checked only when the
        // value equals its index from 0 to 4. A value outside 0 to 4 leaves the group with nothing
        // checked.
        rb_av_user0.setChecked(RoomApiManager.trtcGetTCUser()==0);
        RadioButton rb_av_user1 = findViewById(R.id.rb_av_user1);
        rb_av_user1.setChecked(RoomApiManager.trtcGetTCUser()==1);
        RadioButton rb_av_user2 = findViewById(R.id.rb_av_user2);
        rb_av_user2.setChecked(RoomApiManager.trtcGetTCUser()==2);
        RadioButton rb_av_user3 = findViewById(R.id.rb_av_user3);
        rb_av_user3.setChecked(RoomApiManager.trtcGetTCUser()==3);
        RadioButton rb_av_user4 = findViewById(R.id.rb_av_user4);
        rb_av_user4.setChecked(RoomApiManager.trtcGetTCUser()==4);
        rg_av_user.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        // The checkbox's starting state comes from the layout, not from RoomApiManager.
        cb_trtc_log = findViewById(R.id.cb_trtc_log);
        cb_trtc_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards every toggle straight to RoomApiManager.
                RoomApiManager.trtcSetDebugView(isChecked);
            }
        });

        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.miit_mdid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the application context rather than the dialog's context.
                getMiitMdid(MyApplication.applicationContext);
            }
        });
    }

    /**
     * Static so it can run without a dialog. It builds the callback, registers it on a new
     * MiitHelper, and only then starts the request, so the result has a receiver when it arrives.
     */
    public static void getMiitMdid(Context context) {
        MiitHelper.AppIdsUpdater getter = new MiitHelper.AppIdsUpdater() {
            @Override
            public void onIdsAvalid(boolean a_support, String a_oaid, String a_vaid, String a_aaid) {
                StringBuilder sb = new StringBuilder();
                sb.append("getMiitMdid onIdsAvalid: \n");
                sb.append("support: [ ");
                sb.append(a_support?"true":"false");
                sb.append(" ]\n");
                sb.append("OAID: [ ");
                sb.append(a_oaid);
                sb.append(" ]\n");
                sb.append("VAID: [ ");
                sb.append(a_vaid);
                sb.append(" ]\n");
                sb.append("AAID: [ ");
                sb.append(a_aaid);
                sb.append(" ]\n");
                Log.d(getClass().getSimpleName(), sb.toString());
                // The toast is posted to the main looper because the callback is not guaranteed to
                // arrive on the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()-> ToastUtils.getInstance().showToast(sb.toString()));
            }

            @Override
            public void onError(int a_errCode, String a_errMessage) {
                // The code and the message are joined with no separator. For example, code 5 with
                // message "x" gives "getMiitMdid onError: errCode:5x".
                String msg = "getMiitMdid" + " onError" + ": errCode:" + a_errCode + a_errMessage;
                Log.w(getClass().getSimpleName(), msg);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()->ToastUtils.getInstance().showToast(msg));
            }
        };
        MiitHelper miitHelper = new MiitHelper();
        miitHelper.setOnAppIdsUpdater(getter);
        miitHelper.getDeviceIds(context);
    }

    // When the flag is true the radio groups stay hidden; the log checkbox is always shown.
    public void show(boolean isPaid) {
        super.show();
        // Passing false reveals all four groups that initView hid.
        rg_av_user.setVisibility(isPaid?View.GONE:View.VISIBLE);
        rg_url.setVisibility(isPaid?View.GONE:View.VISIBLE);
        rg_channel.setVisibility(isPaid?View.GONE:View.VISIBLE);
        rg_av.setVisibility(isPaid?View.GONE:View.VISIBLE);
        cb_trtc_log.setVisibility(View.VISIBLE);
    }
}
