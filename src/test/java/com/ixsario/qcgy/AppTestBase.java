package com.ixsario.qcgy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixsario.qcgy.js.JavaScriptClass;
import com.ixsario.qcgy.ui.BaseActivity;
import com.ixsario.qcgy.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.shop.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts screens as the app does, talks to their pages as a page would, runs the shop stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String H = "http://shop.example/html/";
    protected ShopServer server;
    protected Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ShopServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
    }

    /** Grants the permissions the app asks for, as the user would. */
    protected void grantAll() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE");
    }

    /** Starts a screen with the intent the app would send it, as Android would. */
    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the main screen, its permissions granted. */
    protected MainActivity main() {
        grantAll();
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Starts a web screen on a page, as Utils.startActivity does. */
    protected <T extends Activity> T open(Class<T> screen, String url) {
        return start(screen, new Intent(app, screen).putExtra("strUrl", url));
    }

    /** Starts the screen the activity asked for last. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** The system web view that the TBS web view falls back to here. */
    protected static android.webkit.WebView view(Activity activity) {
        try {
            Field field = BaseActivity.class.getDeclaredField("myWebView");
            field.setAccessible(true);
            return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) field.get(activity)).getView();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static ShadowWebView web(Activity activity) {
        return shadowOf(view(activity));
    }

    /** The bridge object the page's JavaScript calls. */
    protected static JavaScriptClass bridge(Activity activity) {
        return (JavaScriptClass) web(activity).getJavascriptInterface("WebViewIxsario");
    }

    /** The page follows a link: the web view's own client decides. */
    protected static void click(Activity activity, String url) {
        web(activity).getWebViewClient().shouldOverrideUrlLoading(view(activity), url);
        idle();
    }

    protected static String lastUrl(Activity activity) {
        return web(activity).getLastLoadedUrl();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, until the condition holds (at most 20 s of real time). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
