/*
 * Robolectric tests of UploadImgActivity's image upload. ask opens a page, sends uploadImage, taps
 * an action-sheet item and returns the activity started for result; the test then plays that
 * activity by feeding a result back. The page answers with a getImageURL JavaScript call once the
 * upload returns. Request codes seen here are 188 for the multi-pick gallery on the evaluate page,
 * 16 for the gallery on the personal centre, 17 for the camera, and 18 for the cropper that
 * follows 16 and 17. answers steps the main looper to catch those calls, and stored reads the
 * uploaded bytes back from the server.
 */
package com.ixsario.qcgy;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixsario.qcgy.ui.UploadImgActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTestBase {
    UploadImgActivity u;

    /** FileProvider keeps the first test's storage root in a static. */
    @Before
    public void freshFileProvider() throws Exception {
        // Reflection is needed because the cache field is private to FileProvider.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** Opens the page, which asks for an image; taps an item of the action sheet. */
    IntentForResult ask(String page, String item, int code) {
        grantAll();
        u = open(UploadImgActivity.class, H + page);
        bridge(u).uploadImage("{\"type\":2,\"count\":3}");
        idle();
        ArrayList<View> v = new ArrayList<>();
        // Finds the item by its text in the latest dialog's view tree and clicks the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(v, item, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        idle();
        return next(code);
    }

    IntentForResult next(int code) {
        IntentForResult r = shadowOf(u).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    Uri file(String name, String text) throws Exception {
        File f = new File(app.getCacheDir(), name);
        // A null text creates no file, which yields a Uri to a missing image.
        if (text != null) Files.write(f.toPath(), text.getBytes());
        return Uri.fromFile(f);
    }

    /** The page's answers as the main looper runs task by task, until n or idle for tries * 50 ms. */
    List<String> answers(int n, int tries) throws Exception {
        List<String> got = new ArrayList<>();
        ShadowLooper l = shadowOf(getMainLooper());
        // i counts only idle waits, so a busy looper never uses up tries. A URL change is recorded
        // at most once per task, by comparing the URL before and after it.
        for (int i = 0; i < tries && got.size() < n; ) {
            String before = lastUrl(u);
            if (l.isIdle()) {
                Thread.sleep(50);
                i++;
            } else l.runOneTask();
            if (!lastUrl(u).equals(before)) got.add(lastUrl(u));
        }
        return got;
    }

    /** Checks an answer; returns what the server stored for it. */
    static String stored(String answer) throws Exception {
        // An answer is a getImageURL call whose first argument is a JSON string, escaped inside
        // double quotes and starting with code 1, and whose last argument is 2.
        assertTrue(answer, answer.startsWith("javascript:getImageURL(\"{\\\"code\\\":1,") && answer.endsWith("\",2)"));
        // The stored name is the first run of 36 hex digits and dashes, the shape of a UUID,
        // followed by .jpg.
        Matcher m = Pattern.compile("[0-9a-f-]{36}\\.jpg").matcher(answer);
        assertTrue(m.find());
        return new String(new URL("http://qcgy.example/uploads/" + m.group()).openStream().readAllBytes());
    }

    @Test
    public void galleryUploadsPicksInTurnUntilOneFails() throws Exception {
        // Three picks in order: A, a file that does not exist, and B.
        IntentForResult r = ask("order/evaluate.html", "从相册中选择", 188);
        ClipData c = ClipData.newRawUri("", file("a.jpg", "A"));
        c.addItem(new ClipData.Item(file("gone.jpg", null)));
        c.addItem(new ClipData.Item(file("b.jpg", "B")));
        Intent data = new Intent();
        data.setClipData(c);
        shadowOf(u).receiveResult(r.intent, RESULT_OK, data);
        // Up to two answers are awaited, but only one arrives, and it holds B; the missing file
        // brings the failure toast.
        List<String> got = answers(2, 60);
        assertEquals("图片上传失败了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, got.size());
        assertEquals("B", stored(got.get(0)));
    }

    /** The cropper writes its output; the page gets the upload's answer. */
    void cropUploads(Uri source) throws Exception {
        IntentForResult c = next(18);
        // The crop request acts on the source Uri and names its output file in EXTRA_OUTPUT, which
        // the test fills with a 9 by 9 JPEG, as a cropper would.
        assertEquals("com.android.camera.action.CROP", c.intent.getAction());
        assertEquals(source, c.intent.getData());
        Uri out = c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // answers(1, 400) below allows up to 400 idle waits of 50 ms, about 20 seconds, for the
        // single upload answer.
        shadowOf(u).receiveResult(c.intent, RESULT_OK, new Intent());
        // the compressed crop is what was sent
        assertEquals(new String(Files.readAllBytes(new File(out.getPath()).toPath())), stored(answers(1, 400).get(0)));
    }

    @Test
    public void cameraPhotoIsCroppedAndUploaded() throws Exception {
        // External storage is reported as mounted before the camera item is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentForResult r = ask("order/evaluate.html", "拍照", 17);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // The camera result has no data; the photo's Uri is the EXTRA_OUTPUT the capture intent
        // named, and it becomes the crop source.
        shadowOf(u).receiveResult(r.intent, RESULT_OK, null);
        cropUploads(r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void personalCenterGalleryIsCroppedAndUploaded() throws Exception {
        IntentForResult r = ask("member/personal_center.html", "从相册中选择", 16);
        // On the personal centre the gallery pick is a plain ACTION_PICK, and its result Uri goes
        // on to the cropper.
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        Uri picked = file("p.jpg", "P");
        shadowOf(u).receiveResult(r.intent, RESULT_OK, new Intent().setData(picked));
        cropUploads(picked);
    }

    @Test
    public void emptyCropUploadsNothing() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from no data
        IntentForResult r = ask("member/personal_center.html", "从相册中选择", 16);
        shadowOf(u).receiveResult(r.intent, RESULT_OK, new Intent().setData(file("p.jpg", "P")));
        IntentForResult c = next(18);
        // The crop output is left as an empty file; with invalid image data disallowed, no bitmap
        // decodes from it, and no answer comes within ten idle waits.
        assertTrue(new File(((Uri) c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile());
        shadowOf(u).receiveResult(c.intent, RESULT_OK, new Intent());
        assertTrue(answers(1, 10).isEmpty());
    }
}
