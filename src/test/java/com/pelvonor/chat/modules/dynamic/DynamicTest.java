/*
 * Tests dynamics (posts) for user 10004 across the post screen, my list, the main feed and the
 * detail page. The server's dynamic_list, read through myDynamics, is the reference for counts and
 * content. Detail-page tests check comments, likes and deletes through the view API. They also
 * check that the list drops a deleted post once the detail's result is handed back. Posts created
 * here are deleted at the end, so each test leaves user 10004 with the posts it started with.
 */
package com.pelvonor.chat.modules.dynamic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pizidea.imagepicker.bean.ImageItem;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Posting a dynamic with a picture, shown in my list and the feed; commenting on, liking and deleting it from its detail page. */
public class DynamicTest extends AppTestCase {

    /**
     * Page 1 of user 10004's own dynamics, newest first as the tests read entry 0.
     */
    private static JSONArray myDynamics() {
        return api(ApiUtils.getApiUserInfo("dynamic_list&type=default&uid=10004&page=1")).getJSONArray("dynamic_list");
    }

    @Test
    public void aPostWithTextAndPictureShowsInMyList() throws Exception {
        loginAs(10004, "token10004", 1);
        int before = myDynamics().size();
        DynamicActivity mine = start(DynamicActivity.class);
        click(mine.getWindow().getDecorView(), R.id.addDynamic);
        // Only the chooser's start is checked. The test then writes its own picture and opens the
        // post screen directly.
        next(mine, DynamicPhotoVideoChooseActivity.class);
        // The chooser hands the picked pictures to the post screen.
        File png = new File(mine.getFilesDir(), "dynamic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 bitmap saved as PNG gives the post a real image file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(new ImageItem(png.getPath(), png.getName(), 0, "image"));
        // The post screen reads the picked pictures from the "images" extra, passed as a
        // Serializable ArrayList of ImageItem.
        DynamicAddActivity add = start(DynamicAddActivity.class, new Intent().putExtra("images", (Serializable) images));
        ((EditText) add.findViewById(com.lihang.R.id.content)).setText("今天天气很好");

        click(add.getWindow().getDecorView(), R.id.view_send);

        // The post screen finishing is the sign that the send went through.
        waitFor("the post to be sent", add::isFinishing);
        // Entry 0 is taken as the new post, and its content and single photo are checked against
        // what was sent.
        JSONObject posted = myDynamics().getJSONObject(0);
        assertEquals(before + 1, myDynamics().size());
        assertEquals("今天天气很好", posted.getString("content"));
        assertEquals(1, posted.getJSONArray("photo_list").size());
        DynamicActivity again = start(DynamicActivity.class);
        RecyclerView list = again.findViewById(R.id.recyclerView);
        // Uses at least before + 1, since the list may already hold more than the server's first
        // page counted.
        waitFor("my list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= before + 1);
        // ... and first in the main screen's dynamics tab
        MainActivity main = start(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.main_tab_dynamic);
        // The dynamics tab's fragment is looked up by its tag "main_tab_2" to reach its pager.
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag("main_tab_2").getView().findViewById(R.id.viewPager);
        waitFor("the feed pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the first page loads once it is selected
        Fragment feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor("the feed", () -> feed.getView() != null && shownText(feed.getView().findViewById(R.id.recyclerView)).contains("今天天气很好"));
        api(ApiUtils.getApiDynamicDelete("&id=" + posted.getString("id"))); // leaves the seed user's posts as they were
    }

    @Test
    public void aCommentALikeAndTheDeleteFromTheDetailPage() {
        loginAs(10004, "token10004", 1);
        // The post is created through the API, so the test starts on the detail page with a known
        // id.
        String id = api(ApiUtils.getApiDynamicCreate("&content=hello")).getString("id");
        // The detail screen takes the id as an int extra, while the API returns it as a string.
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, new Intent().putExtra("id", Integer.parseInt(id)));
        RecyclerView list = detail.findViewById(R.id.lrv_one_to_one_list);
        // The holder at position 1 carries the post's like and more buttons used below.
        waitFor("the post", () -> list.findViewHolderForAdapterPosition(1) != null);

        click(detail.getWindow().getDecorView(), R.id.rl_comment);
        Dialog input = latestDialog();
        // The comment dialog's content holds a row whose child 0 is the text field and child 1 the
        // send view.
        ViewGroup row = (ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText("好看");
        row.getChildAt(1).performClick();
        waitFor("the comment", () -> api(ApiUtils.getApiDynamicView("&id=" + id)).getJSONArray("comment_list").size() == 1);
        assertEquals("好看", api(ApiUtils.getApiDynamicView("&id=" + id)).getJSONArray("comment_list").getJSONObject(0).getString("content"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_fav).performClick();
        waitFor("the like", () -> api(ApiUtils.getApiDynamicView("&id=" + id)).getIntValue("like_count") == 1);
        // The like sets like_count to 1 and stores a positive like_at time.
        assertTrue(api(ApiUtils.getApiDynamicView("&id=" + id)).getLongValue("like_at") > 0);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_more).performClick();
        findText(latestDialog().getWindow().getDecorView(), "删除动态").performClick();
        waitFor("the page to close", detail::isFinishing);
        // After the delete, viewing the post returns err_code dynamic_404.
        assertEquals("dynamic_404", api(ApiUtils.getApiDynamicView("&id=" + id)).getString("err_code"));
    }

    @Test
    public void afterDeletingAPostFromItsDetailTheNextPostOpensItself() {
        loginAs(10004, "token10004", 1);
        // Only the older post's id is kept. The newer one is deleted through the detail page, so
        // only the older needs cleanup.
        String older = api(ApiUtils.getApiDynamicCreate("&content=older")).getString("id");
        api(ApiUtils.getApiDynamicCreate("&content=newer"));
        DynamicActivity mine = start(DynamicActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor("my list", () -> findText(list, "newer") != null && findText(list, "older") != null);
        findText(list, "newer").performClick();
        // The detail is started from the intent the list tap fired, so its result can be sent back
        // to that same request.
        Intent opened = org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity();
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, opened);
        RecyclerView post = detail.findViewById(R.id.lrv_one_to_one_list);
        waitFor("the post", () -> post.findViewHolderForAdapterPosition(1) != null);
        post.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_more).performClick();
        findText(latestDialog().getWindow().getDecorView(), "删除动态").performClick();
        waitFor("the page to close", detail::isFinishing);
        // The detail's result code and intent are delivered to my list by hand, so the list can
        // react to the delete.
        org.robolectric.Shadows.shadowOf(mine).receiveResult(opened, org.robolectric.Shadows.shadowOf(detail).getResultCode(),
                org.robolectric.Shadows.shadowOf(detail).getResultIntent());
        // The list must drop the deleted post but keep the older one.
        waitFor("the deleted post gone", () -> shownText(list).contains("older") && !shownText(list).contains("newer"));
        findText(list, "older").performClick();
        // Tapping the remaining post opens the older post's id, so the list's item was not left
        // pointing at the deleted one.
        assertEquals(Integer.parseInt(older), org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity().getIntExtra("id", 0));
        api(ApiUtils.getApiDynamicDelete("&id=" + older));
    }
}
