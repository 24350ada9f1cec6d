/*
 * Tests the profile editor of user 10004 against the stub server, checking each save by reading
 * the user's info back through the API. openEditor builds the editor through a controller kept in
 * a field, so a test can drive its lifecycle. It then waits until BaseActivity's private user
 * field, read by reflection, is set before any click. Height is picked in a dialog of the
 * base-info screen, and a haunt is typed and its result handed back to the editor. Sport tags are
 * chosen in a sheet fragment tagged "sport", once after the screen went through pause, stop and
 * restart. A question's answer is saved from the question list.
 */
package com.pelvonor.chat.modules.userinfo;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.customview.BaseInfoEditItemLayout;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The new profile editor; a height picked in the base info screen, tags picked in a category (user/set) and a question answered (user/set-question) are saved. */
public class EditUserInfoTest extends AppTestCase {

    /**
     * Kept so the lifecycle test can pause, stop and restart the same screen whose sheet it has
     * opened.
     */
    private ActivityController<EditUserInfoActivity> screen;

    private EditUserInfoActivity openEditor() {
        loginAs(10004, "token10004", 1);
        screen = Robolectric.buildActivity(EditUserInfoActivity.class).setup().visible();
        EditUserInfoActivity editor = screen.get();
        waitFor("my profile", () -> {
            try {
                // A missing field ends the wait with a RuntimeException, failing the test instead
                // of polling for ever.
                java.lang.reflect.Field f = com.pelvonor.chat.base.BaseActivity.class.getDeclaredField("user");
                f.setAccessible(true);
                return f.get(editor) != null;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return editor;
    }

    /** Opens the sport tags' sheet and checks its first tag; gives the sheet. */
    private static View pickFirstSportTag(EditUserInfoActivity editor) {
        click(editor.getWindow().getDecorView(), R.id.flowlayout_sport);
        // The fragment and its view are both awaited, since a fragment can be found by tag before
        // its view is created.
        waitFor("the sheet", () -> editor.getSupportFragmentManager().findFragmentByTag("sport") != null
                && editor.getSupportFragmentManager().findFragmentByTag("sport").getView() != null);
        View sheet = editor.getSupportFragmentManager().findFragmentByTag("sport").getView();
        RecyclerView tags = sheet.findViewById(R.id.recyclerview);
        // The first holder exists only once the sheet's list has been laid out with its data, so
        // it is awaited before the click.
        waitFor("the sport tags", () -> tags.findViewHolderForAdapterPosition(0) != null);
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        return sheet;
    }

    @Test
    public void aPickedHeightIsSavedAndShown() {
        EditUserInfoActivity editor = openEditor();
        click(editor.getWindow().getDecorView(), R.id.ll_baseinfo_container);
        EditBaseInfoActivity base = next(editor, EditBaseInfoActivity.class);

        click(base.getWindow().getDecorView(), R.id.layout_height);
        Dialog picker = latestDialog();
        // The picker is saved without changing it, so whatever height it opens on is what gets
        // saved.
        click(picker.getWindow().getDecorView(), R.id.tv_bottom_dialog_save);

        BaseInfoEditItemLayout row = base.findViewById(R.id.layout_height);
        waitFor("the saved height", () -> row.getContent() != null && row.getContent().endsWith("cm"));
        // The row shows the server's detail_height followed by "cm".
        assertEquals(row.getContent(), api(ApiUtils.getApiUserInfo("detail_height")).getString("detail_height") + "cm");
    }

    @Test
    public void aSavedHauntOpensItsEditorWithTheNewPlaceCounted() {
        EditUserInfoActivity editor = openEditor();
        click(editor.getWindow().getDecorView(), R.id.myinfo_often_haunted);
        EditOffenHauntedActivity place = next(editor, EditOffenHauntedActivity.class);
        ((android.widget.EditText) place.findViewById(R.id.et_input)).setText("西湖");
        place.onBarRightButtomClick();
        // Robolectric does not route a finished activity's result to its caller, so the place
        // screen's result intent is handed to the editor here.
        org.robolectric.Shadows.shadowOf(editor).receiveResult(new android.content.Intent(editor, EditOffenHauntedActivity.class),
                android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(place).getResultIntent());
        waitFor("the save", () -> "资料保存成功".equals(latestToast()));

        click(editor.getWindow().getDecorView(), R.id.myinfo_often_haunted);
        EditOffenHauntedActivity again = next(editor, EditOffenHauntedActivity.class);
        assertEquals("西湖", ((android.widget.EditText) again.findViewById(R.id.et_input)).getText().toString());
        // The counter shows the saved text's length over the limit: "西湖" is 2 characters out of
        // 25.
        assertEquals("2/25", ((android.widget.TextView) again.findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void sportTagsPickedInTheSheetAreSavedUnderTheirCategory() {
        EditUserInfoActivity editor = openEditor();
        View sheet = pickFirstSportTag(editor);
        click(sheet, R.id.tv_ok);

        waitFor("the save", () -> "标签修改成功".equals(latestToast()));
        JSONObject tag = api(ApiUtils.getApiUserInfo("tag_list")).getJSONArray("tag_list").stream()
                .map(o -> (JSONObject) o).filter(t -> "运动".equals(t.getString("category"))).findFirst().orElse(null);
        assertEquals("跑步", tag == null ? null : tag.getString("name"));
    }

    @Test
    public void aTagPickedBeforeTheAppWentAwayIsStillSaved() {
        EditUserInfoActivity editor = openEditor();
        View sheet = pickFirstSportTag(editor);

        // The screen goes through pause, stop, restart, start and resume while the sheet stays
        // open.
        screen.pause().stop().restart().start().resume();
        long back = System.currentTimeMillis();
        // The wait is measured in real time, so over two seconds pass after returning before the
        // picked tag is confirmed.
        waitFor("a while back in the app", () -> System.currentTimeMillis() - back > 2000);
        click(sheet, R.id.tv_ok);

        waitFor("the save", () -> "标签修改成功".equals(latestToast()));
        JSONObject tag = api(ApiUtils.getApiUserInfo("tag_list")).getJSONArray("tag_list").stream()
                .map(o -> (JSONObject) o).filter(t -> "运动".equals(t.getString("category"))).findFirst().orElse(null);
        assertEquals("跑步", tag == null ? null : tag.getString("name"));
    }

    @Test
    public void anAnsweredQuestionIsKeptForTheProfile() {
        EditUserInfoActivity editor = openEditor();
        click(editor.getWindow().getDecorView(), R.id.ll_add_question);
        QuesitonListActivity list = next(editor, QuesitonListActivity.class);
        RecyclerView questions = list.findViewById(R.id.recyclerview);
        waitFor("the questions", () -> questions.findViewHolderForAdapterPosition(0) != null);
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();

        AnswerQuestionActivity answer = next(list, AnswerQuestionActivity.class);
        ((android.widget.EditText) answer.findViewById(R.id.et_input_answer)).setText("一起看电影");
        answer.onBarRightButtomClick();
        // Saving finishes the answer screen, so finishing marks the request as done; the first
        // kept entry must then hold the shown question and the typed answer.
        waitFor("the answer to be saved", answer::isFinishing);
        JSONObject kept = api(ApiUtils.getApiUserInfo("question_log_list")).getJSONArray("question_log_list").getJSONObject(0);
        assertEquals(((android.widget.TextView) answer.findViewById(R.id.tv_question)).getText().toString(), kept.getString("question"));
        assertEquals("一起看电影", kept.getString("answer"));
    }
}
