/*
 * Runs SettingActivity against the stub server for several users. Switches are set to checked and
 * then clicked, so the click always starts from a known state. Outcomes are checked in MeStore, in
 * PreferenceManager's session, in the toast or in the next started activity. The speed-dating test
 * changes a static flag on MyApplication and resets it in finally so later tests see 0. The
 * account-closing test first makes a fresh phone user through user/sms and user/login, so closing
 * it leaves the seeded users untouched.
 */
package com.pelvonor.chat.modules.me;

import android.view.View;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.WheelView;
import com.pelvonor.chat.customview.dialog.VideoPriceDialog;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings: the switches save on the server; log out goes back to login with the session cleared. */
public class SettingTest extends AppTestCase {

    @Test
    public void switchingANoticeOffSavesIt() {
        loginAs(10005, "token10005", 2);
        SettingActivity setting = start(SettingActivity.class);
        ToggleButton mass = setting.findViewById(R.id.massMsgBtn);
        // Starting from checked makes the single click turn the switch off, which the store must
        // then record as get_mass_msg "0".
        mass.setChecked(true);
        mass.performClick(); // off
        // user_setting may be missing until something is saved, hence the null check before
        // reading the flag.
        waitFor("setting saved", () -> MeStore.user(server, 10005).getJSONObject("user_setting") != null
                && "0".equals(MeStore.user(server, 10005).getJSONObject("user_setting").getString("get_mass_msg")));
    }

    @Test
    public void videoStaysOnWhileSpeedDating() {
        loginAs(10005, "token10005", 2);
        SettingActivity setting = start(SettingActivity.class);
        ToggleButton video = setting.findViewById(R.id.videoOnlineBtn);
        video.setChecked(true);
        // With the flag at 1 the click is refused: the switch stays checked and a toast explains
        // why.
        MyApplication.SpeedDatingState = 1;
        try {
            video.performClick(); // off, refused
        } finally {
            MyApplication.SpeedDatingState = 0;
        }

        assertEquals("当前正在速配，暂不可关闭", latestToast());
        assertTrue(video.isChecked());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        loginAs(10005, "token10005", 2);
        SettingActivity setting = start(SettingActivity.class);
        click(setting.getWindow().getDecorView(), R.id.logout_layout);
        View item = findText(latestDialog().getWindow().getDecorView(), "退出登录");
        assertNotNull(item);
        item.performClick();

        // The session is checked right after the click: the stored id must be 0 and the token
        // empty.
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        assertEquals("", PreferenceManager.getInstance().getUserToken());
        next(setting, LoginActivity.class);
    }

    @Test
    public void aPickedCallPriceIsStored() {
        loginAs(10003, "token10003", 2);
        SettingActivity setting = start(SettingActivity.class);
        setting.onWindowFocusChanged(true);
        // The video switch shows checked only once this user's settings have loaded, so this wait
        // makes sure the screen has its data before the price row is opened.
        waitFor("my settings", () -> ((ToggleButton) setting.findViewById(R.id.videoOnlineBtn)).isChecked());
        click(setting.getWindow().getDecorView(), R.id.rl_set_price);
        waitFor("price list", () -> ShadowDialog.getLatestDialog() instanceof VideoPriceDialog);
        WheelView wheel = latestDialog().findViewById(R.id.wheelview);
        // A maximum of 3 means the four prices, at positions 0 to 3, are in the wheel before a
        // value is chosen.
        waitFor("prices", () -> wheel.getMaxValue() == 3);

        wheel.setValue(3); // 60金币/分钟
        click(latestDialog().getWindow().getDecorView(), R.id.yes);

        waitFor("price stored", () -> "60".equals(MeStore.user(server, 10003).getString("video_chat_price")));
    }

    @Test
    public void closingMyAccountEndsItsSession() {
        // The SMS request makes the store issue a code, which MeStore.smsCode reads back so the
        // login can succeed.
        api(server.getBaseUrl() + "user/sms?phone=13700000077");
        JSONObject account = api(server.getBaseUrl() + "user/login?type=phone&gender=1&phone=13700000077&code=" + MeStore.smsCode(server, "13700000077"));
        int uid = account.getIntValue("uid");
        loginAs(uid, account.getString("token"), 1);
        SettingActivity setting = start(SettingActivity.class);

        click(setting.getWindow().getDecorView(), R.id.close_account);
        click(latestDialog().getWindow().getDecorView(), R.id.tv_confirm);

        next(setting, LoginActivity.class);
        assertEquals(0, PreferenceManager.getInstance().getUserId());
        // The closed account's old token must now fail with uid_or_token_err, showing the server
        // ended the session and not only the app.
        assertEquals("uid_or_token_err", api(server.getBaseUrl() + "user/info?infos=coins&_uid=" + uid + "&token=" + account.getString("token")).getString("err_code"));
    }

    @Test
    public void teenModeIsReachedFromSettings() {
        loginAs(10005, "token10005", 2);
        SettingActivity setting = start(SettingActivity.class);
        click(setting.getWindow().getDecorView(), R.id.adolescent_layout);
        next(setting, com.pelvonor.chat.modules.adolescent.activity.AdolescentOpenActivity.class);
    }
}
