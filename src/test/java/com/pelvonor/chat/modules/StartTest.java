package com.pelvonor.chat.modules;

import android.app.Dialog;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the first launch asks for consent before anything else runs. */
public class StartTest extends AppTestCase {

    @Test
    public void acceptingTheAgreementStoresConsentAndGoesOnToLogin() {
        SplashActivity2 splash = start(SplashActivity2.class);
        Dialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        assertFalse(PreferenceManager.getInstance().isConsentUserAgreement());

        click(agreement.getWindow().getDecorView(), R.id.yes);

        assertTrue(PreferenceManager.getInstance().isConsentUserAgreement());
        next(splash, LoginActivity.class);
    }

    @Test
    public void aLoggedInUserGoesStraightToTheMainScreen() {
        loginAs(10002, "token10002", 1);
        SplashActivity2 splash = start(SplashActivity2.class);
        next(splash, MainActivity.class);
    }
}
