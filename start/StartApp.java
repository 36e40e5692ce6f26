import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixsario.qcgy.command.MyApplication;
import com.ixsario.qcgy.ui.BaseActivity;
import com.ixsario.qcgy.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import example.shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would, under Robolectric. MyApplication starts, then the
 * launcher SplashActivity, which runs until it has moved on; it prints the screen reached and the
 * URL its web view loaded. The app starts twice: the first run reaches the welcome guide, whose
 * button stores that the guide was seen; the second, a returning user, gets the splash ad from
 * the shop stand-in server (the JVM's http.proxyHost/http.proxyPort point the app's API URLs at
 * it) and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            System.out.println("== first run ==");
            Activity guide = launch();
            System.out.println("tap the guide's button");
            guide.findViewById(com.ixsario.qcgy.R.id.action).performClick();
            follow(guide);
            System.out.println("== returning user ==");
            launch();
        } finally {
            server.stop();
        }
    }

    /** Starts the launcher, answers the permission dialog with "allow", and follows it on. */
    private Activity launch() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission() == null ? null
                : shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("splash asks for " + asked.length + " permissions: allowed");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            splash.onRequestPermissionsResult(1, asked, granted);
        }
        shadowOf(splash).clearNextStartedActivities(); // the permission dialog
        for (int i = 0; i < 300 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            View skip = splash.findViewById(com.ixsario.qcgy.R.id.goAction);
            if (skip.getVisibility() == View.VISIBLE && skip.getTag() == null) {
                skip.setTag(Boolean.TRUE);
                System.out.println("splash ad shown with its skip button");
            }
        }
        return follow(splash);
    }

    /** Starts the screen the activity opened and prints it with the URL its web view loaded. */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = null;
        if (activity instanceof BaseActivity) {
            Field field = BaseActivity.class.getDeclaredField("myWebView");
            field.setAccessible(true);
            View web = ((com.tencent.smtt.sdk.WebView) field.get(activity)).getView();
            url = shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
        }
        System.out.println("reached " + screen.getSimpleName() + (url == null ? "" : ", web view loaded " + url));
        return activity;
    }
}
