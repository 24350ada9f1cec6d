/*
 * Covers paging in PhotoListActivity and the add-and-delete flow for a photo, always for user
 * 10004 viewing their own list. Counts shown on screen are compared with photo_list from the API,
 * so the list and the server must agree after each step. The add flow opens the image picker, then
 * hands it a real PNG file through AndroidImagePicker's completion callback, as if a user had
 * picked it.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.utils.ApiUtils;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** My private photos; a picked photo is uploaded (upload/file), added (photo/create) and deleted. */
public class PhotoListTest extends AppTestCase {

    @Test
    public void loadMoreAddsTheNextPageOnly() {
        loginAs(10004, "token10004", 1);
        // Twenty-five photos are added in one call, with their paths separated by "|", so there is
        // more than one page.
        api(ApiUtils.getApiPhotoCreate() + "&photos=" + "upload/image/p.png|".repeat(25));
        int total = api(ApiUtils.getApiUserInfo("photo_list&uid=10004")).getJSONArray("photo_list").size();
        PhotoListActivity list = start(PhotoListActivity.class, new Intent().putExtra("uid", 10004));
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The first page shows at least 20 rows.
        waitFor("the first page", () -> grid.getAdapter().getItemCount() >= 20);
        int first = grid.getAdapter().getItemCount();

        // Scrolling far past the end makes the list load its next page.
        grid.scrollBy(0, 100000);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() > first);
        // After one load the list matches the server total exactly, so the next page added no
        // repeats or gaps.
        assertEquals(total, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPickedPhotoIsUploadedListedAndDeleted() throws Exception {
        loginAs(10004, "token10004", 1);
        int before = api(ApiUtils.getApiUserInfo("photo_list&uid=10004")).getJSONArray("photo_list").size();
        PhotoListActivity list = start(PhotoListActivity.class, new Intent().putExtra("uid", 10004));
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The list must first show every photo the server had before the add.
        waitFor("the list", () -> grid.getAdapter().getItemCount() >= before);

        click(list.getWindow().getDecorView(), R.id.addButton);
        next(list, ImagesGridActivity.class);
        File png = new File(list.getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG is written so the upload has a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Completing the pick in code skips the picker's grid UI and starts the upload and create
        // flow.
        AndroidImagePicker.getInstance().notifyImagePickComplete(
                Collections.singletonList(new ImageItem(png.getPath(), png.getName(), 0, "image")));

        waitFor("the new photo in the list", () -> grid.getAdapter().getItemCount() > before);
        // The server list grows by exactly one.
        assertEquals(before + 1, api(ApiUtils.getApiUserInfo("photo_list&uid=10004")).getJSONArray("photo_list").size());

        // A long press on it offers delete (photo/delete).
        waitFor("the new photo shown", () -> grid.findViewHolderForAdapterPosition(before) != null);
        // The new photo is appended, so it sits at position before, the old count.
        grid.findViewHolderForAdapterPosition(before).itemView.findViewById(R.id.thumb).performLongClick();
        // The long-press sheet's first child of its content view holds the actions in order.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) latestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(0).performClick();
        waitFor("the photo deleted", () -> grid.getAdapter().getItemCount() == before);
        // After the delete, both the list and the server return to the old count.
        assertEquals(before, api(ApiUtils.getApiUserInfo("photo_list&uid=10004")).getJSONArray("photo_list").size());
    }
}
