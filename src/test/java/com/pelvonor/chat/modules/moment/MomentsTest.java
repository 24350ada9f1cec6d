/*
 * Exercises the tag-filtered material list and the moments screen. Two tests build a MomentTag by
 * hand and pass it to MomentsWithTagActivity as the "moment_tag" extra. One checks that recreating
 * the activity leaves exactly one materials fragment. The other waits for the last list row to
 * show the expected text, opens that row's share dialog and saves the item, which is confirmed by
 * a toast. The third starts the moments screen, taps the right label and checks that the pager
 * moves to its second page, which holds the materials fragment.
 */
package com.pelvonor.chat.modules.moment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.moment.model.MomentTag;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** The material library lists a tag's items, and one can be saved. */
public class MomentsTest extends AppTestCase {

    @Test
    public void aTurnedTagPageHoldsOneList() {
        loginAs(10004, "token10004", 1);
        MomentTag tag = new MomentTag();
        tag.setId("1");
        tag.setName("早安");
        ActivityController<MomentsWithTagActivity> screen = Robolectric.buildActivity(MomentsWithTagActivity.class,
                new Intent().putExtra("moment_tag", tag)).setup().visible();

        // After recreation the count must be exactly 1, so a fragment added again on top of the
        // one restored from saved state would make it 2 and fail.
        screen.recreate(); // the phone is turned
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.pelvonor.chat.modules.moment.fragment.MaterialsFragment).count());
    }

    @Test
    public void aTagsItemsAreListedAndOneIsSaved() {
        loginAs(10004, "token10004", 1);
        MomentTag tag = new MomentTag();
        tag.setId("1");
        tag.setName("早安");
        MomentsWithTagActivity screen = start(MomentsWithTagActivity.class, new Intent().putExtra("moment_tag", tag));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The last adapter position is read again on every poll because the item count changes as
        // data arrives. The view holder stays null until that row is laid out, which the null
        // checks cover.
        waitFor("the items", () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null
                && "早安，今天也要元气满满".equals(((TextView) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.tv_content)).getText().toString()));

        // Clicks the share control on that same last row, so the item saved is the one whose text
        // was just checked.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.ll_share).performClick();
        Dialog share = latestDialog();
        click(share.getWindow().getDecorView(), R.id.share_save);

        waitFor("the save", () -> "图片保存成功".equals(latestToast()));
    }

    @Test
    public void theRightLabelShowsTheMaterialLibrary() {
        loginAs(10004, "token10004", 1);
        MomentsActivity screen = start(MomentsActivity.class);
        click(screen.getWindow().getDecorView(), R.id.tv_moment_right);
        // Page index 1 is the second page. The assert runs straight after the click, with no wait,
        // so the test needs the page switch to happen during the click itself.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor("the library's items", () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.pelvonor.chat.modules.moment.fragment.MaterialsFragment && shownText(f.getView()).contains("晚安，好梦")));
    }
}
