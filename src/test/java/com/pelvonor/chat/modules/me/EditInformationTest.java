/*
 * Covers the profile editor's nickname row, which opens a nickname screen that saves through
 * user/set, the five-character limit on new tags, and the refusal of a nickname made only of
 * spaces. openNicknameEditor and saveButton are shared by the nickname tests. The test that
 * changes the nickname writes the old name back, because other tests rely on the seed name.
 */
package com.pelvonor.chat.modules.me;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old profile editor; the nickname row opens its editor, which saves through user/set. */
public class EditInformationTest extends AppTestCase {

    /**
     * Reads the current nickname from the API, then waits until adapter position 5 is bound and
     * shows that nickname, which confirms it is the nickname row before tapping it.
     */
    private EditInformationNicknameActivity openNicknameEditor() {
        loginAs(10004, "token10004", 1);
        String nickname = api(ApiUtils.getApiUserInfo("nickname")).getString("nickname");
        EditInformationActivity editor = start(EditInformationActivity.class);
        // Window focus is delivered by hand before the list is read.
        editor.onWindowFocusChanged(true);
        RecyclerView rows = editor.findViewById(R.id.edit_information_list);
        waitFor("the nickname row", () -> rows.findViewHolderForAdapterPosition(5) != null
                && rows.findViewHolderForAdapterPosition(5).getAdapterPosition() == 5
                && nickname.equals(((TextView) rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.edit_information_item_edit)).getText().toString()));
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        return next(editor, EditInformationNicknameActivity.class);
    }

    /**
     * The save button is taken to be the last child of the top bar.
     */
    private static View saveButton(EditInformationNicknameActivity screen) {
        ViewGroup bar = screen.findViewById(R.id.floatTop);
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void aNewNicknameIsSavedAndReadBack() {
        EditInformationNicknameActivity screen = openNicknameEditor();
        String before = api(ApiUtils.getApiUserInfo("nickname")).getString("nickname");
        // The modulo keeps the suffix between 0 and 999. A nanoTime ending in 123 gives the new
        // nickname plus "123".
        String name = "新昵称" + System.nanoTime() % 1000;
        ((EditText) screen.findViewById(R.id.nickname)).setText(name);

        saveButton(screen).performClick();

        waitFor("the editor to close", screen::isFinishing);
        assertEquals(name, api(ApiUtils.getApiUserInfo("nickname")).getString("nickname"));
        api(ApiUtils.getApiUserSet("&key=nickname&value=" + before)); // other tests know the seed user by name
    }

    @Test
    public void aNewTagStopsAtFiveCharactersWithTheCursorAtItsEnd() {
        loginAs(10004, "token10004", 1);
        EditInformationLabelActivity screen = start(EditInformationLabelActivity.class);
        EditText field = screen.findViewById(R.id.edit_new_label_et);
        // The text goes through an input connection, as a keyboard sends it, so the field's input
        // limits apply to each character.
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());

        for (char c : "阳光开朗爱笑".toCharArray()) {
            // Six characters are committed one by one, and the sixth must be dropped.
            keyboard.commitText(String.valueOf(c), 1);
        }

        assertEquals("阳光开朗爱", field.getText().toString());
        assertEquals(5, field.getSelectionEnd());
    }

    @Test
    public void aBlankNicknameIsRefused() {
        EditInformationNicknameActivity screen = openNicknameEditor();
        String before = api(ApiUtils.getApiUserInfo("nickname")).getString("nickname");
        EditText field = screen.findViewById(R.id.nickname);
        field.setText("");
        // An empty field keeps save disabled.
        assertFalse(saveButton(screen).isEnabled());
        field.setText("   ");

        // Text made only of spaces enables save, but the click is refused with a toast and nothing
        // is sent.
        saveButton(screen).performClick();

        assertEquals("昵称不能为空格", latestToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, api(ApiUtils.getApiUserInfo("nickname")).getString("nickname"));
        // After the refusal the button is enabled again for another try.
        assertTrue(saveButton(screen).isEnabled());
    }
}
