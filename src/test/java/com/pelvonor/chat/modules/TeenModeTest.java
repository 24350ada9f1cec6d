/*
 * Drives teen mode end to end under Robolectric. turnOn logs in user 10004, opens the teen mode
 * switch from the settings screen and enters one password twice to reach the teen mode screen.
 * Each test then either works the film list or goes back through AdolescentOpenActivity in quit
 * mode. There, the right password (or the date-derived one) leads to MainActivity and sets the
 * per-user quit flag in PreferenceManager, while a wrong one leaves the flag false and starts
 * nothing.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.widget.EditText;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentModelActivity;
import com.pelvonor.chat.modules.adolescent.activity.AdolescentOpenActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.SettingActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Teen mode, turned on with a guardian password from the settings and off with the same password. */
public class TeenModeTest extends AppTestCase {

    /**
     * Types a password into the code field and taps next. Turning on calls it twice (choose, then
     * confirm), and quitting calls it once.
     */
    private static void enter(AdolescentOpenActivity open, String password) {
        ((EditText) open.findViewById(R.id.verification_view)).setText(password);
        click(open.getWindow().getDecorView(), R.id.tv_next_step);
    }

    /** Settings -> teen mode, the password twice: the teen mode screen. */
    private AdolescentModelActivity turnOn(String password) {
        // storage was allowed at login (LoginActivity asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login comes before the settings so the password belongs to uid 10004, the key every
        // quit-flag check below reads.
        loginAs(10004, "token10004", 1);
        SettingActivity settings = start(SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.adolescent_layout);
        AdolescentOpenActivity open = next(settings, AdolescentOpenActivity.class);
        // The next button starts disabled while the field is empty, so the flow cannot move on
        // without a password.
        assertFalse(open.findViewById(R.id.tv_next_step).isEnabled());
        enter(open, password);
        enter(open, password);
        return next(open, AdolescentModelActivity.class);
    }

    @Test
    public void turnedOnFromTheSettingsItHoldsTheSplashUntilThePasswordTurnsItOff() {
        AdolescentModelActivity on = turnOn("135790");
        // Right after turning on, the quit flag for 10004 is still false; it only becomes true
        // after a successful quit.
        assertFalse(PreferenceManager.getInstance().getIsQuitAdolescentModel("10004"));
        // Waits for the first page of ten films so the screen's loading has settled before the
        // splash is started again.
        waitFor("the first page of teen films", () -> on.mFilmAdapter.getItemCount() == 10);

        // Restarting the splash with teen mode on leads straight to the teen mode screen, which
        // shows the mode survives a new launch.
        AdolescentModelActivity teen = next(start(SplashActivity2.class), AdolescentModelActivity.class);
        teen.onBarRightTextClick();   // the title bar's "退出"
        AdolescentOpenActivity quit = next(teen, AdolescentOpenActivity.class);
        // The QUIT_PATTERN extra marks this screen as the quit form, where a single entry is
        // checked against the stored password instead of being asked for twice.
        assertTrue(quit.getIntent().getBooleanExtra(AdolescentOpenActivity.QUIT_PATTERN, false));
        enter(quit, "135790");

        // Only an accepted password moves on to MainActivity, and the quit flag is checked after
        // that move.
        next(quit, MainActivity.class);
        assertTrue(PreferenceManager.getInstance().getIsQuitAdolescentModel("10004"));
    }

    /** The films come ten a page: scrolling to the end of the list brings the next page, not the first one again. */
    @Test
    public void scrollingToTheEndOfTheFilmsLoadsTheNextPage() {
        AdolescentModelActivity teen = turnOn("135790");
        waitFor("the first page of teen films", () -> teen.mFilmAdapter.getItemCount() == 10);
        androidx.recyclerview.widget.RecyclerView films = teen.findViewById(R.id.rv_film);
        // The three events share one down time t and form one gesture: a 500 px drag upward, from
        // y=800 to y=300, within 100 ms.
        long t = android.os.SystemClock.uptimeMillis(); // a page of ten fits the screen: the user drags up at its end
        films.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 800, 0));
        films.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 300, 300, 0));
        films.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        // Twelve rows means the second page added two films to the first ten. Reloading the first
        // page would leave 10 rows or give 20.
        waitFor("the next page", () -> teen.mFilmAdapter.getItemCount() == 12);
    }

    @Test
    public void aWrongPasswordKeepsTeenModeOn() {
        AdolescentModelActivity teen = turnOn("246802");
        teen.onBarRightTextClick();
        AdolescentOpenActivity quit = next(teen, AdolescentOpenActivity.class);
        enter(quit, "111111");

        // A wrong quit password shows the error toast, clears the field for another try, starts no
        // screen and leaves the quit flag false.
        assertEquals("密码错误，请重新输入", latestToast());
        assertEquals("", ((EditText) quit.findViewById(R.id.verification_view)).getText().toString());
        assertNull(Shadows.shadowOf(quit).getNextStartedActivity());
        assertFalse(PreferenceManager.getInstance().getIsQuitAdolescentModel("10004"));
    }

    @Test
    public void theOfficialPasswordOfTheDayAlsoTurnsItOff() {
        AdolescentModelActivity teen = turnOn("112233");
        teen.onBarRightTextClick();
        AdolescentOpenActivity quit = next(teen, AdolescentOpenActivity.class);
        // The code is today's date as six digits (two-digit year, month, day) in the China locale,
        // which fills the six-digit field.
        enter(quit, new java.text.SimpleDateFormat("yyMMdd", java.util.Locale.CHINA).format(new java.util.Date()));
        next(quit, MainActivity.class);
        assertTrue(PreferenceManager.getInstance().getIsQuitAdolescentModel("10004"));
    }

    @Test
    public void aSecondPasswordThatDiffersIsRefused() {
        // Starts the open screen directly, without the settings, since only the two entries are
        // under test.
        loginAs(10004, "token10004", 1);
        AdolescentOpenActivity open = start(AdolescentOpenActivity.class);
        enter(open, "123456");
        // The confirmation differs from the first entry, so the same error toast appears and no
        // screen is started.
        enter(open, "654321");
        assertEquals("密码错误，请重新输入", latestToast());
        assertNull(Shadows.shadowOf(open).getNextStartedActivity());
    }
}
