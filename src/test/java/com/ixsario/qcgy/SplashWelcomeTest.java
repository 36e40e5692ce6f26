/*
 * Robolectric tests of the launch path. SplashActivity asks for permissions, waits, and then hands
 * over: to the welcome guide on a first run, or for a returning user to MainActivity after showing
 * an ad fetched from the test server. A true isFirst preference marks the guide as seen, and
 * returning sets it and grants every permission before starting the splash. next asserts and
 * consumes the next started activity, and tick advances the main looper's clock by whole seconds.
 */
package com.ixsario.qcgy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ixsario.qcgy.ui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.example.weight.utils.StringUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashWelcomeTest extends AppTestBase {
    Activity splash() {
        return start(SplashActivity.class, new Intent(app, SplashActivity.class));
    }

    Activity returning() {
        saveBooleanSharePerferences(app, "isFirst", true);
        grantAll();
        return splash();
    }

    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void tick(int s) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void firstRunWelcomeGuide() throws Exception {
        Activity s = splash();
        PermissionsRequest r = shadowOf(s).getLastRequestedPermission();
        assertEquals(6, r.requestedPermissions.length);
        shadowOf(s).clearNextStartedActivities();
        // Request code 1 with an all-zero result array, since zero is PERMISSION_GRANTED, for each
        // of the six permissions.
        s.onRequestPermissionsResult(1, r.requestedPermissions, new int[6]);
        // The guide opens after more than three and at most five seconds following the permission
        // answer.
        tick(3);
        assertFalse(s.isFinishing());
        tick(2);
        Activity w = follow(s);
        ViewPager p = w.findViewById(R.id.myViewPager);
        assertEquals(4, p.getAdapter().getCount());
        // Turning to the fourth page makes the pager build its views. Only the view showing
        // welcome_4 takes clicks, and its click stores isFirst, finishes the guide and opens main.
        p.setCurrentItem(3);
        idle();
        for (int i = 0; i < p.getChildCount(); i++) {
            ImageView v = (ImageView) p.getChildAt(i);
            boolean last = shadowOf(v.getDrawable()).getCreatedFromResId() == R.mipmap.welcome_4;
            assertEquals(last, v.hasOnClickListeners());
            if (last) v.performClick();
        }
        assertTrue(getBooleanSharedPreferences(app, "isFirst") && w.isFinishing());
        next(w, MainActivity.class);
    }

    @Test
    public void welcomeActionButton() {
        Activity w = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        w.findViewById(R.id.action).performClick();
        assertTrue(getBooleanSharedPreferences(app, "isFirst"));
        next(w, MainActivity.class);
    }

    @Test
    public void returningUserAd() throws Exception {
        Activity s = returning();
        ImageView img = s.findViewById(R.id.imgSplash);
        waitFor(() -> s.findViewById(R.id.goAction).getVisibility() == View.VISIBLE);
        // A created-from id of -1 means the drawable did not come from a resource, so the ad image
        // was loaded rather than taken from the app's resources.
        waitFor(() -> img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() == -1);
        img.performClick();
        assertEquals("http://shop.example/html/goods/goods_detail.html?id=1",
                next(s, MainActivity.class).getStringExtra("jump_url"));
        // The five seconds after the tap start nothing more, so the countdown does not open main a
        // second time.
        tick(5);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void skipOpensMainOnce() throws Exception {
        Activity s = returning();
        View go = s.findViewById(R.id.goAction);
        waitFor(() -> go.getVisibility() == View.VISIBLE);
        go.performClick();
        next(s, MainActivity.class);
        tick(5);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void backStopsCountdown() throws Exception {
        Activity s = returning();
        waitFor(() -> s.findViewById(R.id.goAction).getVisibility() == View.VISIBLE);
        // Back followed by destroy must keep the pending countdown from starting main.
        s.onBackPressed();
        getInstrumentation().callActivityOnDestroy(s);
        tick(5);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void adFailureStillCountsDown() throws Exception {
        // With the server stopped the ad never loads: the skip button stays gone, yet the splash
        // still finishes and opens main.
        server.stop();
        Activity s = returning();
        waitFor(s::isFinishing);
        assertEquals(View.GONE, s.findViewById(R.id.goAction).getVisibility());
        next(s, MainActivity.class);
    }
}
