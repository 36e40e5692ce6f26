/*
 * Robolectric tests for device features that the page reaches through the bridge: location, QR
 * scanning and saving an image. Location and scanning are checked on the main screen and again on
 * screens reached by following page links, and each result comes back as a javascript: URL loaded
 * into the page. Image saving must happen on the customer-service page and write one non-empty jpg
 * under external storage.
 */
package com.ixsario.qcgy;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

import com.ixsario.qcgy.ui.LocationActivity;
import com.ixsario.qcgy.ui.MainActivity;
import com.ixsario.qcgy.ui.SimpleActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.app.Activity.RESULT_OK;
import static android.location.LocationManager.GPS_PROVIDER;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTestBase {
    @Test
    public void locationGoesToPage() throws Exception {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(30.5);
        l.setLongitude(104.25);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        // The GPS provider is enabled and given a fixed last known position.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, l);
        // The page gets longitude before latitude, as strings, and the text null as the third
        // argument.
        String js = "javascript:getLocation('104.25','30.5','null',1)";
        MainActivity m = main();
        bridge(m).startLocation();
        idle();
        assertEquals(js, lastUrl(m));
        // Following the nearby-sellers link must start LocationActivity, which must report the
        // same location.
        click(m, H + "seller/nearby.html");
        Activity n = follow(m);
        assertTrue(n instanceof LocationActivity);
        bridge(n).startLocation();
        idle();
        assertEquals(js, lastUrl(n));
    }

    /** Answers the scanner started for result with a text. */
    static String scan(Activity a, String text) {
        bridge(a).scanQRCode();
        idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
        // The scanner must be started for a result with request code 100.
        assertEquals(100, r.requestCode);
        // Answers with the text under codedContent, as the scanner would, then returns what was
        // loaded into the page.
        shadowOf(a).receiveResult(r.intent, RESULT_OK, new Intent().putExtra("codedContent", text));
        return lastUrl(a);
    }

    static void stop(Activity a) {
        // Pauses and stops the screen so it is no longer in front, then clears its queued starts
        // so that later checks see only the next screen's.
        getInstrumentation().callActivityOnPause(a);
        getInstrumentation().callActivityOnStop(a);
        shadowOf(a).clearNextStartedActivities();
    }

    @Test
    public void scanGoesToPage() throws Exception {
        MainActivity m = main();
        // the web view percent-decodes a javascript: URL before it runs it
        assertEquals("javascript:sweepCodeSuccess('a\\'b%20c')", Uri.decode(scan(m, "a'b%20c")));
        click(m, H + "goods/list.html");
        Activity s = follow(m);
        stop(m);
        // Pages on other screens get a double-quoted string instead.
        assertEquals("javascript:sweepCodeSuccess(\"a'b%20c\")", Uri.decode(scan(s, "a'b%20c")));
        click(s, H + "goods/other.html");
        Activity t = follow(s);
        stop(s);
        // With nothing to encode, the URL matches without decoding.
        assertEquals("javascript:sweepCodeSuccess(\"x\")", scan(t, "x"));
        // stopped screens open no scanner
        assertNull(shadowOf(t).peekNextStartedActivityForResult());
    }

    @Test
    public void saveImageOnServicePageOnly() throws Exception {
        // A list page is opened first, and the toast count below must still be one.
        open(SimpleActivity.class, H + "goods/list.html"); // saves nothing
        Activity s = open(SimpleActivity.class, H + "customer_service/wx_service.html");
        bridge(s).saveImage("http://qcgy.example/api/home/public/advert.png");
        // Saving finishes asynchronously, so the test polls for the saved toast.
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ShadowToast.shownToastCount());
        // The image must be written to a dearxy folder under external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "dearxy").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }
}
