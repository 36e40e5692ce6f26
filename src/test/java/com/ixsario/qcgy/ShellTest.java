/*
 * Robolectric tests of the app's web-view shell, built on AppTestBase. They click URLs, press keys
 * and call JavaScriptClass bridge methods. Then they check the URL each activity's web view loaded
 * last, the intent started next, the latest toast, and what ended up in the clipboard or shared
 * preferences. The helpers turn each check into one call: next consumes Robolectric's record of
 * started activities, is compares an intent's action and data or its target class, key sends a
 * key-down, and js posts an execJS request and then calls idle before the asserts run.
 */
package com.ixsario.qcgy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.ixsario.qcgy.js.JavaScriptClass;
import com.ixsario.qcgy.ui.*;

import org.junit.Test;

import static android.content.Intent.*;
import static android.view.KeyEvent.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class ShellTest extends AppTestBase {
    /**
     * JS is the URL a web view must load after an execJS request with funcname f and params p: the
     * function is looked up on window by name and called with the params quoted.
     */
    static final String HOME = H + "index.html", JS = "javascript:window['f']('p')";

    Activity page(Class<? extends Activity> c, String p) {
        return open(c, H + p);
    }

    static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so successive calls see successive starts;
        // null means nothing more was started, which the tab loop relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    static void is(Activity a, String action, String data) {
        Intent i = next(a);
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
    }

    static void is(Intent i, Class<?> c) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static boolean key(Activity a, int k) {
        // The result is onKeyDown's return value, true when the activity consumed the key.
        return a.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
    }

    static void js(Activity from, String url) {
        // The url is pasted into the JSON unescaped, so it must hold no quote or backslash;
        // funcname f and params p yield the JS constant above.
        bridge(from).execJS("{\"url\":\"" + url + "\",\"funcname\":\"f\",\"params\":\"p\"}");
        idle();
    }

    String clip() {
        ClipData c = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // No primary clip gives null; otherwise the first item's text is returned, and
        // String.valueOf turns a missing text into the string null.
        return c == null ? null : String.valueOf(c.getItemAt(0).getText());
    }

    boolean reload() {
        // The reload flag lives in the IXSARIO_CAR_AD preferences and reads as false until
        // written.
        return app.getSharedPreferences("IXSARIO_CAR_AD", 0).getBoolean("reload", false);
    }

    @Test
    public void mainShell() throws Exception {
        MainActivity m = main();
        assertEquals(HOME, lastUrl(m));
        for (String t : new String[]{"seller/", "shopping_cart/", "found/", "member/", "goods/goods_class", ""}) {
            // Paths ending in a slash, and the empty one, get index.html, while the others get
            // .html. So goods/goods_class becomes goods/goods_class.html, and the empty path is
            // the home page, which makes the last round a return home.
            String u = H + t + (t.endsWith("/") || t.isEmpty() ? "index.html" : ".html");
            click(m, u);
            assertEquals(u, lastUrl(m));
            // Each of these tab pages loads inside the main activity and starts nothing.
            assertNull(next(m));
        }
        click(m, H + "order/list.html");
        // order/list.html is not a tab, so it opens in a new SimpleActivity instead.
        Activity s = follow(m);
        assertTrue(s instanceof SimpleActivity);
        assertEquals(H + "order/list.html", lastUrl(s));
        // A URL on another host becomes an ACTION_VIEW intent and a tel: URL becomes ACTION_DIAL,
        // instead of loading in a web view.
        click(m, "http://other.example/a");
        is(m, ACTION_VIEW, "http://other.example/a");
        click(m, "tel:123");
        is(m, ACTION_DIAL, "tel:123");
        // The first back press is consumed and only shows the press-again toast; the second
        // finishes the main activity together with the SimpleActivity opened from it.
        assertTrue(key(m, KEYCODE_BACK));
        assertEquals("再点击一次退出", getTextOfLatestToast());
        assertFalse(m.isFinishing());
        key(m, KEYCODE_BACK);
        assertTrue(m.isFinishing() && s.isFinishing());

        String g = H + "goods/goods_detail.html?id=1";
        // With a jump_url extra, main still loads the home page and opens the goods detail target
        // in ShareActivity, passing the URL as strUrl.
        Activity j = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("jump_url", g));
        assertEquals(HOME, lastUrl(j));
        Intent i = next(j);
        is(i, ShareActivity.class);
        assertEquals(g, i.getStringExtra("strUrl"));
    }

    @Test
    public void routingOrderAndDefault() {
        MainActivity m = main();
        // Each row pairs a page with the activity it must open. The first row shows that a login
        // path anywhere in the URL, even in the query string, wins over the goods_detail rule.
        // Under pay/, only pay.html goes to PayActivity; success and pay_results go to
        // SimpleActivity.
        Object[][] r = {{"goods/goods_detail.html?f=/html/login/login.html", LoginActivity.class},
                {"LOGIN/Binding.html", BindActivity.class}, {"pay/pay.html", PayActivity.class},
                {"pay/success.html", SimpleActivity.class}, {"pay/pay_results.html", SimpleActivity.class},
                {"customer_service/wx_service.html", SimpleActivity.class}, {"goods/goods_detail.html", ShareActivity.class},
                {"member/personal_center.html", UploadImgActivity.class}, {"order/evaluate.html", UploadImgActivity.class},
                {"seller/nearby.html", LocationActivity.class}};
        for (Object[] c : r) {
            click(m, H + c[0]);
            Intent i = next(m);
            is(i, (Class<?>) c[1]);
            // Every routed intent carries the full URL as strUrl.
            assertEquals(H + c[0], i.getStringExtra("strUrl"));
        }
    }

    @Test
    public void pageBackCloseRefresh() {
        MainActivity m = main();
        Activity a = page(SimpleActivity.class, "order/list.html"), b = page(SimpleActivity.class, "order/info.html");
        // The request reaches only the activity whose page matches index.html, which is main; the
        // order/list page keeps its own URL.
        js(b, "index.html");
        assertEquals(JS, lastUrl(m));
        assertEquals(H + "order/list.html", lastUrl(a));
        // pageBack(true) finishes the page and sets the reload flag; on restart, main reloads the
        // home page and clears the flag again.
        bridge(a).pageBack(true);
        assertTrue(a.isFinishing() && reload());
        getInstrumentation().callActivityOnRestart(m);
        assertEquals(HOME, lastUrl(m));
        assertFalse(reload());
        js(b, "index.html");
        // After exitApp is called from another page, main is back on the home page instead of the
        // JS URL it held.
        bridge(b).exitApp();
        idle();
        assertEquals(HOME, lastUrl(m));
        // pageClose finishes the page whose URL holds the given text, here order/info, and leaves
        // main open.
        bridge(m).pageClose("order/info");
        idle();
        assertTrue(b.isFinishing());
        assertFalse(m.isFinishing());
    }

    @Test
    public void locationAndSimplePagesReachedFromOthers() {
        MainActivity m = main();
        Activity l = page(LocationActivity.class, "seller/nearby.html");
        // nearby matches the LocationActivity page, so only that activity runs the call.
        js(m, "nearby");
        assertEquals(JS, lastUrl(l));
        assertEquals(HOME, lastUrl(m));
        bridge(m).pageClose("nearby");
        idle();
        assertTrue(l.isFinishing());
        // A tab URL clicked in a secondary page loads in main's web view.
        click(page(SimpleActivity.class, "order/list.html"), H + "member/index.html");
        assertEquals(H + "member/index.html", lastUrl(m));
    }

    @Test
    public void clipboard() {
        MainActivity m = main();
        // Plain text is copied and confirmed with a toast.
        bridge(m).copyContent("x");
        assertEquals("x", clip());
        assertEquals("已复制到粘贴版", getTextOfLatestToast());
        // Text of the number= form does not stay in the clipboard: the next page opened gets a
        // passwordDistinguish call with it, and the clipboard is left holding an empty string.
        bridge(m).copyContent("number=a1");
        assertEquals("javascript:passwordDistinguish('number=a1')", lastUrl(page(SimpleActivity.class, "order/list.html")));
        assertEquals("", clip());
    }

    @Test
    public void copiedNumberText() {
        MainActivity m = main();
        bridge(m).copyContent("number=a'b");
        getInstrumentation().callActivityOnRestart(m);
        // The single quote arrives escaped with a backslash, so it cannot end the JS string
        // literal early.
        String p = "javascript:passwordDistinguish('number=a\\'b')";
        assertEquals(p, lastUrl(m));
        assertEquals("", clip());
        // These texts only resemble the number= form (a letter missing, too short, or number= not
        // at the start). So they stay in the clipboard, main keeps its last URL, and a new page
        // loads its own address.
        for (String t : new String[]{"numbe=1", "num", "a number=1"}) {
            bridge(m).copyContent(t);
            getInstrumentation().callActivityOnRestart(m);
            assertEquals(p, lastUrl(m));
            assertEquals(H + "cart.html", lastUrl(page(SimpleActivity.class, "cart.html")));
            assertEquals(t, clip());
        }
    }

    @Test
    public void phoneBrowserMap() {
        MainActivity m = main();
        JavaScriptClass b = bridge(m);
        b.telePhone("123");
        is(m, ACTION_DIAL, "tel:123");
        b.jumpBrowser("http://other.example/a");
        is(m, ACTION_VIEW, "http://other.example/a");
        b.openUrl("http://other.example/b");
        is(m, ACTION_VIEW, "http://other.example/b");
        String map = "{\"latitude\":\"30.5\",\"longitude\":\"104.1\",\"address\":\"A\"}";
        // Without the Baidu map package, a toast says so and the market page for that package is
        // opened.
        b.mapNavigation(map);
        assertEquals("您尚未安装百度地图", getTextOfLatestToast());
        is(m, ACTION_VIEW, "market://details?id=com.baidu.BaiduMap");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Once the package is installed, the intent targets it with a bdapp direction URI:
        // latitude 30.5, longitude 104.1 and address A give latlng:30.5,104.1|name:A.
        b.mapNavigation(map);
        Intent i = next(m);
        assertEquals("com.baidu.BaiduMap", i.getPackage());
        assertTrue(i.getDataString(), i.getDataString().startsWith("bdapp://map/direction?destination=latlng:30.5,104.1|name:A"));
    }

    @Test
    public void backKeys() {
        MainActivity m = main();
        js(m, "index");
        Activity l = page(LoginActivity.class, "login/login.html");
        // Back on the login page is consumed and closes it, and main returns from the JS URL set
        // above to the home page.
        assertTrue(key(l, KEYCODE_BACK));
        idle();
        assertTrue(l.isFinishing());
        assertEquals(HOME, lastUrl(m));
        Activity p = page(SimpleActivity.class, "pay/success.html");
        // Back on the payment success page does not finish it; it starts MainActivity instead.
        key(p, KEYCODE_BACK);
        assertFalse(p.isFinishing());
        is(next(p), MainActivity.class);
        Activity s = page(SimpleActivity.class, "order/list.html");
        // Keys other than back leave the page open.
        key(s, KEYCODE_VOLUME_DOWN);
        assertFalse(s.isFinishing());
        key(s, KEYCODE_BACK);
        assertTrue(s.isFinishing());
    }

    @Test
    public void badJsonChangesNothing() {
        MainActivity m = main();
        JavaScriptClass b = bridge(m);
        // This one valid call stores UserID 7. The broken or incomplete inputs after it must start
        // nothing, show no toast, change no URL, and neither overwrite nor clear that ID, not even
        // the empty object.
        b.setUserInfo("{\"id\":\"7\"}");
        b.execJS("not json");
        b.execJS("{\"url\":\"index\"}");
        b.mapNavigation("{");
        b.mapNavigation("{\"latitude\":1}");
        b.setUserInfo("x");
        b.setUserInfo("{}");
        idle();
        assertEquals(HOME, lastUrl(m));
        assertNull(next(m));
        assertNull(getTextOfLatestToast());
        assertEquals("7", app.getSharedPreferences("IXSARIO_HOUSEKEPPING_BIRD", 0).getString("UserID", ""));
    }
}
