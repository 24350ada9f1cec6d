/*
 * Sets a woman's call price through SettingActivity and VideoPriceDialog. The price is read from
 * the server with user/info video_chat_price before and after, and compared with what the settings
 * screen shows.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.customview.WheelView;
import com.pelvonor.chat.customview.dialog.VideoPriceDialog;
import com.pelvonor.chat.modules.me.SettingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A woman sets her call price in the settings (chat_price_list, user/set-chat-price). */
public class CallPriceTest extends AppTestCase {

    @Test
    public void thePickedPriceIsStoredAndShown() {
        loginAs(10003, "token10003", 2);
        // The settings load their data when the window first gains focus.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().windowFocusChanged(true).get();
        TextView price = settings.findViewById(R.id.tv_video_price);
        String before = storedPrice();
        waitFor("the current price", () -> price.getText().length() > 0);
        // startsWith, because the shown price may carry text after the number.
        assertTrue(price.getText() + " shows " + before, price.getText().toString().startsWith(before));

        click(settings.getWindow().getDecorView(), R.id.rl_set_price);
        waitFor("the price list", () -> ShadowDialog.getLatestDialog() instanceof VideoPriceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheelview);
        String[] prices = {"0", "20", "40", "60"};
        // Always picks a wheel index other than the current one, so the save changes the value:
        // from index 3 it picks 1 ("20"), otherwise 3 ("60").
        int pick = wheel.getSelected() == 3 ? 1 : 3;
        wheel.setDefault(pick);
        click(dialog.getWindow().getDecorView(), R.id.yes);

        waitFor("the new price on the screen", () -> price.getText().toString().startsWith(prices[pick]));
        // The server must hold the same text as the picked entry of prices.
        assertEquals(prices[pick], storedPrice());
    }

    private static String storedPrice() {
        return api(ApiUtils.getApiUserInfo("video_chat_price")).getString("video_chat_price");
    }
}
