/*
 * Drives the app's face checks under Robolectric, each test logged in as user 10004 with the
 * camera permission granted. The identity-card and avatar tests click the start button and take
 * the screen that click opens. They then idle the main looper for fifteen seconds so that screen
 * ends on its own, and read the toast, the result and which screens are still open. The avatar's
 * validation result is passed back to the calling screen with receiveResult, which lets the failed
 * state be drawn. The last test writes a small file and returns it as the liveness frame, so the
 * app goes on to the face service, and its refusal shows as a toast.
 */
package com.pelvonor.chat.modules.face;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.pelvonor.chat.AppTestCase;
import com.quavovia.huadeng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The face checks: the face SDK's licence and the face service's token are refused; the user is told and nothing is posted. */
public class FaceRecognitionTest extends AppTestCase {

    @Test
    public void theIdentityCheckEndsInTheLivenessTimeoutWithoutALicence() {
        loginAs(10004, "token10004", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdentityCardAuthActivity identity = start(IdentityCardAuthActivity.class, new Intent().putExtra("name", "张三")
                .putExtra("ic_number", "110101199003071234").putExtra("is_personal_auth", true).putExtra("bank_card_number", "6222020200112233445"));

        click(identity.getWindow().getDecorView(), R.id.tv_start_auth);
        OfflineFaceLivenessActivity liveness = next(identity, OfflineFaceLivenessActivity.class);
        // Fifteen seconds of main-looper time lets the liveness screen's own timing run out; the
        // asserts below expect the timeout toast and no result.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);

        assertTrue(liveness.isFinishing());
        assertEquals(liveness.getString(R.string.detect_timeout), latestToast());
        // A null result intent means the identity screen receives nothing to submit, and it stays
        // open.
        assertNull(Shadows.shadowOf(liveness).getResultIntent());
        assertFalse(identity.isFinishing());
    }

    @Test
    public void theAvatarCheckEndsInItsFailureWithoutALicence() {
        loginAs(10004, "token10004", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AvatarAuthActivity avatar = start(AvatarAuthActivity.class);

        click(avatar.getWindow().getDecorView(), R.id.tv_start_auth);
        FaceValidateActivity face = next(avatar, FaceValidateActivity.class);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(face.isFinishing());
        // Hands the validation screen's result code and intent to the avatar screen as the
        // framework would, so the avatar screen draws its failure state.
        Shadows.shadowOf(avatar).receiveResult(face.getIntent(), Shadows.shadowOf(face).getResultCode(), Shadows.shadowOf(face).getResultIntent());

        String shown = shownText(avatar.getWindow().getDecorView());
        // The shown text is the assertion message, so a failure prints what the screen actually
        // held.
        assertTrue(shown, shown.contains("抱歉，头像认证失败|") && shown.contains("更换头像|") && !shown.contains("开始认证"));
    }

    /** After a failed avatar check, 点我人工审核 sends customer service a ticket asking for a review. */
    @Test
    public void theManualReviewLinkSendsCustomerServiceATicket() {
        loginAs(10004, "token10004", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AvatarAuthActivity avatar = start(AvatarAuthActivity.class);
        click(avatar.getWindow().getDecorView(), R.id.tv_start_auth);
        FaceValidateActivity face = next(avatar, FaceValidateActivity.class);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Same hand-back as in the previous test; it brings the screen to the failed state where
        // the customer-service link is shown.
        Shadows.shadowOf(avatar).receiveResult(face.getIntent(), Shadows.shadowOf(face).getResultCode(), Shadows.shadowOf(face).getResultIntent());

        click(avatar.getWindow().getDecorView(), R.id.tv_customer_service);
        waitFor("the review to be sent", () -> "人工审核提交成工，请等待客服操作。".equals(latestToast()));
        // The newest ticket, first on page 1 of user 10004's ticket list, must carry the
        // review-request title.
        assertEquals("头像认证失败，申请人工审核", apiAs(10004, "ticket/list", "page=1").getJSONArray("list").getJSONObject(0).getString("title"));
    }

    @Test
    public void aRefusedFaceServiceIsReportedAndTheCaptureDropped() throws Exception {
        loginAs(10004, "token10004", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceRecognitionActivity face = start(FaceRecognitionActivity.class);

        click(face.getWindow().getDecorView(), R.id.tv_start_auth);
        Intent liveness = Shadows.shadowOf(face).getNextStartedActivity();
        assertEquals(OfflineFaceLivenessActivity.class.getName(), liveness.getComponent().getClassName());
        // The liveness screen hands back the best frame it saved.
        File best = new File(face.getFilesDir(), "best.jpg");
        try (FileOutputStream out = new FileOutputStream(best)) {
            out.write(new byte[]{1, 2, 3});
        }
        // RESULT_OK with a bestimage_path extra plays the part of a finished liveness capture.
        Shadows.shadowOf(face).receiveResult(liveness, Activity.RESULT_OK, new Intent().putExtra("bestimage_path", best.getPath()));

        waitFor("the error toast", () -> "在线活体token获取失败，请重新尝试".equals(latestToast()));
        // After the refusal the recognition screen stays open.
        assertFalse(face.isFinishing());
    }
}
