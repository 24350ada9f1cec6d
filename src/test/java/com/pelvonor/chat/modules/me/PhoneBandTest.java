/*
 * Checks that binding a new phone number works: the screen first shows the number already bound,
 * then the change flow asks for a new number, sends an SMS code and takes that code in a second
 * step. The stub server's MeStore supplies the sent code and the stored phone, so the test can
 * read both back.
 */
package com.pelvonor.chat.modules.me;

import android.widget.EditText;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.stubserver.MeStore;
import com.quavovia.huadeng.R;

import org.junit.Test;

/** Bind (change) my phone with an SMS code. */
public class PhoneBandTest extends AppTestCase {

    @Test
    public void aNewPhoneIsBoundWithTheSmsCode() {
        loginAs(10004, "token10004", 1);
        PhoneBandActivity band = start(PhoneBandActivity.class);
        // Window focus is delivered by hand before waiting for the bound-phone view.
        band.onWindowFocusChanged(true);
        waitFor("bound phone shown", () -> band.findViewById(R.id.alreadyBand).isShown());
        click(band.getWindow().getDecorView(), R.id.changePhone);

        ((EditText) band.findViewById(R.id.phone)).setText("13900000044");
        // Step 1's top-bar button asks the server to send a code to the new number.
        click(band.findViewById(R.id.step1Layout), R.id.topBarRightBtn);
        // The stub server records the code it sent for each number, which lets the test type it
        // in.
        waitFor("sms sent", () -> MeStore.smsCode(server, "13900000044") != null);
        waitFor("code step", () -> band.findViewById(R.id.step2Layout).isShown());
        ((EditText) band.findViewById(R.id.sms_code)).setText(MeStore.smsCode(server, "13900000044"));
        click(band.findViewById(R.id.step2_top_bar), R.id.topBarRightBtn);

        // Binding is finished once the server user's phone matches and the screen closes.
        waitFor("phone bound", () -> "13900000044".equals(MeStore.user(server, 10004).getString("phone")));
        waitFor("screen closed", band::isFinishing);
    }
}
