/*
 * Drives the help-and-feedback screens the way a user would, from the profile through a chosen
 * category and written text. A real JPEG is placed in the public Pictures folder and handed back
 * as the gallery's answer. The tests then check the compressed copy, the camera permission round
 * trip and a submitted ticket. Each step clicks or types through AppHost, then runs the app until
 * a condition holds or the time in milliseconds runs out. The last test reads the stored ticket
 * back through the app's own FeedbackApi.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import cn.hz.ycqy.wonderlens.api.FeedbackApi;
import cn.hz.ycqy.wonderlens.bean.feedback.CommentListObj;
import cn.hz.ycqy.wonderlens.bean.feedback.Feedback;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** J18 pick and compress a picture from the gallery, the camera once allowed, J23 help and feedback with the helpdesk stand-in. */
public class FeedbackJobsTest extends JobTest {

    /** From the profile: settings, help and feedback, the category "账号问题", writing a text. */
    private static AppHost openWriter(String text) throws Exception {
        AppHost host = ProfileJobsTest.openProfile();
        host.click("settings").run(3000, () -> host.find("setting_feedback") != null);
        // Both category texts must be present, so the wait ends only once the list has loaded.
        host.click("setting_feedback").run(5000, () -> host.texts().contains("账号问题") && host.texts().contains("忘记密码"));
        ProfileJobsTest.tap(host, "账号问题");
        // Typing waits for editText to exist, because the writer opens only after the category
        // tap.
        host.run(3000, () -> host.find("editText") != null).type("editText", text);
        return host;
    }

    /** The user adds a picture: the chooser, gallery, and the gallery's answer handed back as Android does. */
    private static File pickFromGallery(AppHost host) throws Exception {
        // The file must really exist on disk, since the gallery's answer refers to it by path.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_0001.jpg");
        picture.getParentFile().mkdirs();
        // 1440x1080 at JPEG quality 100 makes a file the compressed copy must come out smaller
        // than.
        Bitmap bitmap = Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        host.click("image1").run(1000, () -> host.find("choose_pic") != null);
        host.click("choose_pic").run(1000);           // the storage permission is asked and granted: the gallery opens
        // The counter shows used slots out of four, so "1/4" means exactly one picture was
        // accepted.
        host.answer(picture).run(5000, () -> "1/4".equals(OrderJobsTest.text(host, "imageNum")));
        return picture;
    }

    @Test
    public void galleryPictureIsCompressedShownAndRemovable() throws Exception {
        AppHost host = openWriter("扫描后没有反应");
        File picture = pickFromGallery(host);
        assertEquals("1/4", OrderJobsTest.text(host, "imageNum"));
        assertNotNull("the next slot offers another picture", host.find("image2"));
        // The compressor writes into the cache folder "luban_disk_cache"; exactly one file there
        // means one compressed copy.
        File[] compressed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "luban_disk_cache").listFiles();
        assertEquals(1, compressed.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed[0].getAbsolutePath(), bounds);
        // 1440x1080 divided by 1.5 gives 960x720, which keeps the 4:3 ratio.
        assertEquals(960, bounds.outWidth);
        assertEquals(720, bounds.outHeight);
        assertTrue(compressed[0].length() < picture.length());

        // the preview of the picture removes it
        host.click("image1").run(3000, () -> host.find("delete") != null);
        // Deleting from the preview returns the counter to "0/4".
        host.click("delete").run(3000, () -> "0/4".equals(OrderJobsTest.text(host, "imageNum")));
        assertEquals("0/4", OrderJobsTest.text(host, "imageNum"));
    }

    @Test
    public void allowedCameraOpensOnTheFirstTap() throws Exception {
        AppHost host = openWriter("拍照反馈");
        // Denying the camera first makes the tap on take_photo ask for the permission instead of
        // opening the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.click("image1").run(1000, () -> host.find("take_photo") != null);
        host.click("take_photo");
        // the user allows the camera when asked
        ShadowActivity.PermissionsRequest asked = shadowOf(host.top()).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        // The grant is passed back by calling onRequestPermissionsResult directly, using the
        // request code 0 the app asked with.
        host.top().onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(host.top()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is started for a result with ACTION_IMAGE_CAPTURE and request code 103.
        assertEquals(103, camera.requestCode);
    }

    @Test
    public void ticketWithAPictureReachesTheHelpdeskAndMyTickets() throws Exception {
        AppHost host = openWriter("换手机后登录不了");
        pickFromGallery(host);
        // Submitting returns to the category list; "扫描问题" and the rightText entry to the user's
        // tickets show it has come back.
        host.click("btn").run(8000, () -> host.texts().contains("扫描问题") && host.find("rightText") != null);
        // A non-zero fbUserId shows that submitting stored the requester's id, which the ticket
        // lookup below needs.
        int requester = PrefsStore.getInstance(host.top()).getInt("fbUserId");
        assertNotEquals(0, requester);

        host.click("rightText").run(5000, () -> host.texts().contains("换手机后登录不了"));
        // A newly submitted ticket is listed with the status "尚未受理".
        assertTrue(host.texts().contains("尚未受理"));
        ProfileJobsTest.tap(host, "换手机后登录不了");
        host.run(5000, () -> host.texts().contains("我"));
        assertTrue(host.texts().contains("换手机后登录不了"));
        assertNotNull("the attachment shows", host.find("imageContainer"));

        // what the helpdesk stored, through the app's own FeedbackApi
        java.util.List<Feedback> tickets = NetworkClient.getRetrofit(host.top()).create(FeedbackApi.class)
                .getFeedbackList(requester).toBlocking().single().tickets;
        // The last entry of the requester's list is taken as this test's ticket.
        int ticket = tickets.get(tickets.size() - 1).id;
        CommentListObj comments = NetworkClient.getRetrofit(host.top()).create(FeedbackApi.class)
                .getCommentList(ticket).toBlocking().single();
        assertEquals("换手机后登录不了", comments.comments.get(0).content);
        // The ticket's first comment carries the written text and exactly one attachment, the
        // picked picture.
        assertEquals(1, comments.comments.get(0).attachments.size());
    }
}
