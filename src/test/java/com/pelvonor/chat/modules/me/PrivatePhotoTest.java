/*
 * Checks buying another user's private photo in PrivatePhotoViewerActivity. User 10005 adds a
 * photo, a buyer then opens it and taps the pay prompt, and the result is either the photo
 * uncovered with coins taken or a recharge sheet. privatePhotoOf10005 logs in as 10005, so each
 * test must call it before logging in the buyer. payFor opens the viewer and taps the pay button.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.view.View;

import com.pelvonor.chat.AppTestCase;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.utils.ApiUtils;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Another user's private photo is bought with coins (photo/mai); too few coins offers a recharge. */
public class PrivatePhotoTest extends AppTestCase {

    /** A private photo 10005 adds, as her photo list does. */
    private String privatePhotoOf10005() {
        loginAs(10005, "token10005", 2);
        // Takes the id of the first entry in the photo list that photo/create returns.
        return api(ApiUtils.getApiPhotoCreate() + "&photos=upload/image/p.png|").getJSONArray("photo_list").getJSONObject(0).getString("id");
    }

    private PrivatePhotoViewerActivity payFor(String id) {
        PrivatePhotoViewerActivity viewer = start(PrivatePhotoViewerActivity.class, new Intent().putExtra("id", id));
        // The viewer asks for payment through a PromptPayView dialog before showing the photo.
        waitFor("the pay prompt", () -> ShadowDialog.getLatestDialog() instanceof PromptPayView);
        click(latestDialog().getWindow().getDecorView(), R.id.tv_prompt_pay);
        return viewer;
    }

    @Test
    public void enoughCoinsBuyThePhoto() {
        String id = privatePhotoOf10005();
        loginAs(10002, "token10002", 1);
        // The balance is read before paying so the charge can be measured.
        long coins = api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins");

        PrivatePhotoViewerActivity viewer = payFor(id);

        // The fenLayout cover is removed once the photo is bought.
        waitFor("the photo", () -> viewer.findViewById(R.id.fenLayout).getVisibility() == View.GONE);
        // Buying this photo takes exactly 20 coins from the buyer.
        assertEquals(coins - 20, api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins"));
    }

    @Test
    public void aBoughtPhotoLoadsInPlaceOfTheSpinner() {
        String id = privatePhotoOf10005();
        loginAs(10002, "token10002", 1);

        PrivatePhotoViewerActivity viewer = payFor(id);

        // The loading spinner must give way to the photo view once the purchase succeeds.
        waitFor("the photo in place of the spinner", () -> viewer.findViewById(R.id.loadingLayout).getVisibility() == View.GONE
                && viewer.findViewById(R.id.photoView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tooFewCoinsOfferARecharge() {
        String id = privatePhotoOf10005();
        // User 10004 cannot afford the photo.
        loginAs(10004, "token10004", 1);

        PrivatePhotoViewerActivity viewer = payFor(id);

        waitFor("the recharge sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_no_money) != null);
        // The photo stays covered, and user 10004's balance is still 0.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.fenLayout).getVisibility());
        assertEquals(0, api(ApiUtils.getApiUserInfo("coins")).getLongValue("coins"));
    }
}
