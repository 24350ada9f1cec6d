/*
 * Covers the ticket screens against the stub server: creating a ticket, finding it in the list,
 * opening it, replying, and attaching photos. Photos are added without a real picker. The test
 * taps the grid's add cell, chooses the photo option in the dialog, lets ImagesGridActivity start,
 * writes a small PNG into the app's files dir and reports it through
 * AndroidImagePicker.notifyImagePickComplete. The adapter's data size is read again before each
 * tap, because the add cell sits right after the current photos.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.me.adapter.AddQuestionGvAdapter;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customer service tickets: create one, see it in my tickets, open it and reply. */
public class TicketTest extends AppTestCase {

    @Test
    public void photosPickedTwiceAreBothAttached() throws Exception {
        loginAs(10004, "token10004", 1);
        AddQuestionActivity add = start(AddQuestionActivity.class);
        GridView grid = add.findViewById(R.id.gridview);
        AddQuestionGvAdapter photos = (AddQuestionGvAdapter) grid.getAdapter();
        for (int i = 1; i <= 2; i++) {
            // getDataSize is the number of photos, so that position is the add cell: position 0
            // with no photos, 1 after the first pick.
            grid.performItemClick(null, photos.getDataSize(), 0); // the add cell after the photos
            findText(latestDialog().getWindow().getDecorView(), "添加照片").performClick();
            next(add, ImagesGridActivity.class);
            // A separate file each round, q1.png then q2.png, makes the two picks distinct items.
            File png = new File(add.getFilesDir(), "q" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // A blank 8x8 bitmap is enough here, since only a readable image file is needed.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AndroidImagePicker.getInstance().notifyImagePickComplete(
                    Collections.singletonList(new ImageItem(png.getPath(), png.getName(), 0, "image")));
        }
        // Both rounds must add to the list; if the second pick replaced the first, the size would
        // be 1.
        assertEquals(2, photos.getDataSize());
    }

    @Test
    public void photosPickedInTwoGoesAreAllKeptInTheReply() throws Exception {
        loginAs(10004, "token10004", 1);
        // The ticket is made through the API so this test starts right at its detail screen with a
        // known id.
        String id = apiAs(10004, "ticket/create", "title=tixian").getString("id");
        ContactUsDetailActivity detail = start(ContactUsDetailActivity.class, new android.content.Intent().putExtra("id", id));
        Shadows.shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        click(detail.getWindow().getDecorView(), R.id.tv_reply);
        waitFor("reply form", () -> detail.findViewById(R.id.fl_reply_container).findViewById(R.id.gridview) != null);
        GridView grid = detail.findViewById(R.id.fl_reply_container).findViewById(R.id.gridview);
        for (int i = 0; i < 2; i++) { // one photo, then one more
            int added = ((AddQuestionGvAdapter) grid.getAdapter()).getDataSize();
            grid.performItemClick(null, added, added); // the add tile
            findText(latestDialog().getWindow().getDecorView(), "添加照片").performClick();
            next(detail, ImagesGridActivity.class);
            File png = new File(detail.getFilesDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                photo.eraseColor(i == 0 ? Color.RED : Color.BLUE); // two different photos
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AndroidImagePicker.getInstance().notifyImagePickComplete(Collections.singletonList(new ImageItem(png.getPath(), png.getName(), 0, "image")));
        }
        // Two photos after two separate picks show the second pick was appended rather than
        // replacing the first.
        assertEquals(2, ((AddQuestionGvAdapter) grid.getAdapter()).getDataSize());

        ((EditText) detail.findViewById(R.id.fl_reply_container).findViewById(R.id.et_content)).setText("截图两张");
        click(detail.findViewById(R.id.fl_reply_container), R.id.tv_submit);
        com.alibaba.fastjson.JSONArray[] entries = new com.alibaba.fastjson.JSONArray[1];
        // The ticket's view list holds the opening entry and the reply, so a size of 2 means the
        // reply arrived; entry 1 is the reply and must carry both photos.
        waitFor("reply sent", () -> (entries[0] = apiAs(10004, "ticket/view", "id=" + id + "&page=1").getJSONArray("list")).size() == 2);
        assertEquals(2, entries[0].getJSONObject(1).getJSONArray("photo_list").size());
    }

    @Test
    public void aTicketIsCreatedListedOpenedAndAnswered() {
        loginAs(10004, "token10004", 1);
        PreferenceManager.getInstance().setUploadingLog(false); // settings: no app log goes with tickets
        AddQuestionActivity add = start(AddQuestionActivity.class);
        ((EditText) add.findViewById(R.id.et_content)).setText("充值没有到账");
        click(add.getWindow().getDecorView(), R.id.tv_submit);
        waitFor("ticket sent", add::isFinishing);

        ContactUsActivity list = start(ContactUsActivity.class);
        waitFor("my ticket", () -> findText(list.getWindow().getDecorView(), "充值没有到账") != null);
        View row = findText(list.getWindow().getDecorView(), "充值没有到账");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ContactUsDetailActivity detail = next(list, ContactUsDetailActivity.class);
        waitFor("ticket opened", () -> findText(detail.getWindow().getDecorView(), "充值没有到账") != null);

        Shadows.shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        click(detail.getWindow().getDecorView(), R.id.tv_reply);
        waitFor("reply form", () -> detail.findViewById(R.id.fl_reply_container).findViewById(R.id.et_content) != null);
        ((EditText) detail.findViewById(R.id.fl_reply_container).findViewById(R.id.et_content)).setText("订单号123");
        click(detail.findViewById(R.id.fl_reply_container), R.id.tv_submit);
        waitFor("reply shown", () -> findText(detail.getWindow().getDecorView(), "订单号123") != null);
        // The check asks for at least one ticket rather than exactly one, which leaves room for
        // other tickets of this user.
        assertTrue(apiAs(10004, "ticket/list", "page=1").getJSONArray("list").size() >= 1);
    }
}
