/*
 * Drives the old profile editor against the stub server. openEditor starts EditInformationActivity
 * and waits until row 5 shows the nickname that user/info returns. row scrolls one row into the
 * RecyclerView and waits for its holder before handing back the view. The test uses both helpers
 * twice: it saves a text in row 19 through the editor activity and reads it back in a fresh
 * editor, then picks a year in row 7's popup and checks birthday and age through the API.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;

/** The old profile editor keeps what its editors save (user/set love as detail_love), and a picked birthday sets the age (user/update). */
public class ProfileDetailsTest extends AppTestCase {

    /** The editor's row at position, scrolled to. */
    private static View row(EditInformationActivity editor, int position) {
        // A holder can exist only after the adapter is set and has more than position items, so
        // this first wait also covers an empty or unattached adapter.
        RecyclerView rows = editor.findViewById(R.id.edit_information_list);
        waitFor("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > position);
        rows.scrollToPosition(position);
        // Scrolling only requests a layout. This wait loops until pending adapter updates are done
        // and the holder found really reports this position, so a holder still bound to another
        // row is never returned.
        waitFor("row " + position, () -> !rows.hasPendingAdapterUpdates() && rows.findViewHolderForAdapterPosition(position) != null
                && rows.findViewHolderForAdapterPosition(position).getAdapterPosition() == position);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditInformationActivity openEditor() {
        EditInformationActivity editor = start(EditInformationActivity.class);
        editor.onWindowFocusChanged(true);
        RecyclerView rows = editor.findViewById(R.id.edit_information_list);
        // The expected nickname comes from the API rather than a constant, so the wait compares
        // the row with the server's own value.
        String nickname = api(ApiUtils.getApiUserInfo("nickname")).getString("nickname");
        // Until user/info answers, the rows show their placeholders and ignore taps.
        waitFor("my data", () -> rows.findViewHolderForAdapterPosition(5) != null && nickname.equals(((TextView)
                rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.edit_information_item_edit)).getText().toString()));
        return editor;
    }

    @Test
    public void aSavedLoveTextShowsAgainAndAPickedBirthdaySetsTheAge() {
        loginAs(10004, "token10004", 1);
        EditInformationActivity editor = openEditor();
        row(editor, 19).performClick();
        EditInformationEditorActivity text = next(editor, EditInformationEditorActivity.class);
        // The nanoTime suffix (0 to 999) makes each run's text differ from earlier saves, e.g. a
        // run ending in 42 appends "42", so a match on reopening points to this save.
        String words = "慢慢了解" + System.nanoTime() % 1000;
        ((EditText) text.findViewById(R.id.editor)).setText(words);
        ViewGroup bar = text.findViewById(R.id.floatTop);
        // The save button is taken as the top bar's last child, so adding a view after it would
        // change what gets clicked.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // The editor's result is handed back to the first activity by hand through Robolectric,
        // and only then does that activity save and show its success toast.
        Shadows.shadowOf(editor).receiveResult(text.getIntent(), Activity.RESULT_OK, Shadows.shadowOf(text).getResultIntent());
        waitFor("the save", () -> "资料保存成功".equals(latestToast()));

        // A new editor loads its rows from the server again, so the text it shows comes from
        // storage and not from the first activity's memory.
        EditInformationActivity again = openEditor();
        TextView love = row(again, 19).findViewById(R.id.edit_information_item_large_subcontent);
        waitFor("the saved text", () -> words.equals(love.getText().toString()));

        row(again, 7).performClick();
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) ((ViewGroup) picker.getContentView().findViewById(R.id.calendar_view)).getChildAt(0)).setValue(2000);
        click(picker.getContentView(), R.id.textView_ok);
        // The popup closing after OK is what marks the birthday as handled before the API is
        // asked.
        waitFor("the birthday saved", () -> !picker.isShowing());
        String birthday = api(ApiUtils.getApiUserInfo("birthday")).getString("birthday");
        // The birthday is read as yyyyMMdd (BASIC_ISO_DATE), so its first four characters are the
        // year.
        assertEquals(2000, Integer.parseInt(birthday.substring(0, 4)));
        // The age is the number of whole years from the birthday to today. For example, 20000115
        // gives 23 on 20240114 and 24 a day later, and the server's age must agree.
        int years = Period.between(LocalDate.parse(birthday, java.time.format.DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
        assertEquals(years, api(ApiUtils.getApiUserInfo("age")).getIntValue("age"));
    }
}
